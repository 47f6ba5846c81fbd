/*
 * Keeps a two-way mapping between trimmed labels and integer ordinals for one database table named
 * by the subclass. The constructor loads the stored entries through a repository and rebuilds an
 * ordinal-indexed list from the label map. Each new label is added to both lookups and then
 * written back through the repository. Localized display strings are stored through ApiUtility
 * under two lookup classes, one keyed by label and one by ordinal.
 */
package com.hp.mx.utilities.enum_;

import com.hp.mx.utilities.ApiUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class MxDynamicPersistedMap implements Serializable {

	protected abstract String getDbTableName( );

    /**
     * Created in initializeMap; every newly added entry is written through it.
     */
    MxDynamicPersistedMapRepository myRepository = null;
    /**
     * Ordinal handed out when a caller passes a negative ordinal; it is moved forward past
     * occupied slots after each load or add.
     */
    int myNextOrdinal = 0;
    /**
     * Indexed by ordinal; positions with no entry hold null, so the list can have gaps.
     */
    ArrayList myOrdinalMap;
    HashMap myLabelMap;


	private static String STRING_LOOKUP_CLASS = "dynamicMap", STRING_LOOKUP_ORDCLASS = "dynamicOrdMap";

	// load the existing label/ordinal entries from the repository and build
	// the ordinal lookup list from them
	protected synchronized void initializeMap( ) {
		myOrdinalMap = new ArrayList( );
		myLabelMap = new HashMap( );


		myRepository = new MxDynamicPersistedMapRepository( getDbTableName( ) );

		// This replaces the empty map created above with whatever the repository returns.
		myLabelMap = myRepository.loadExisting( );

		Iterator iter = myLabelMap.keySet( ).iterator( );
		while( iter.hasNext( ) ) {
			String curLabel = ( String )iter.next( );
			MxEnum curEnum = ( MxEnum )myLabelMap.get( curLabel );

			// Pads with nulls so set() has a slot: size 2 and ordinal 4 adds indexes 2, 3 and 4,
			// giving size 5.
			if( curEnum.getOrdinal( ) >= myOrdinalMap.size( ) ) {
				myOrdinalMap.ensureCapacity( curEnum.getOrdinal( )+1 );
				for( int i = myOrdinalMap.size( ); i <= curEnum.getOrdinal( ); i++ ) {
					myOrdinalMap.add( null );
				}
			}

			myOrdinalMap.set( curEnum.getOrdinal( ), curEnum );
		}
		// Stops at the first null gap or at the end: slots 0 and 1 filled and slot 2 null gives 2.
		while( myNextOrdinal < myOrdinalMap.size( ) && myOrdinalMap.get( myNextOrdinal ) != null ) {
			++myNextOrdinal;
		}
	}

	protected MxDynamicPersistedMap( ) {
		initializeMap( );
    }

    protected MxEnum addPersistedMap( String label, int ordinal ) {

		assert( label != null );

		MxEnum aEnum = null;
		// A null label fails here with NullPointerException when assertions are disabled.
		label = label.trim( );
		// The lock is myOrdinalMap, not this object, which initializeMap locks.
		synchronized( myOrdinalMap ) {
			// A known label returns the stored entry; the ordinal argument is ignored and nothing
			// is persisted.
			if( myLabelMap != null && myLabelMap.get( label ) != null ) {
				MxEnum curEnum = ( MxEnum )myLabelMap.get( label );
				return curEnum;
			}

		    // A negative ordinal means take the next free one.
		    if ( ordinal < 0 ) {
				ordinal = myNextOrdinal++;
		    }

			if( ordinal >= myOrdinalMap.size( ) ) {
				myOrdinalMap.ensureCapacity( ordinal+1 );
				for( int i = myOrdinalMap.size( ); i <= ordinal; i++ ) {
					myOrdinalMap.add( null );
				}
			}

		    aEnum = new MxEnum( label, ordinal );

			MxEnum tmpEnum = ( MxEnum )myOrdinalMap.get( ordinal );
			if( tmpEnum != null && ! tmpEnum.toString( ).equals( label ) ) {
				System.out.println( "Error " );
			}
			
			myOrdinalMap.set( ordinal, aEnum );
			myLabelMap.put( label, aEnum );
			// Scans forward from the new ordinal; running off the end is caught, leaving nextVal
			// equal to the size, e.g. three filled slots and ordinal 2 give 3.
			int nextVal = ordinal;
			try {
				while( myOrdinalMap.get( nextVal ) != null ) {
					++nextVal;
				}
			} catch( IndexOutOfBoundsException e ) {
			}
			
			myNextOrdinal = nextVal;
		}

		// The repository write happens after the lock is released.
		myRepository.setEnumMap( aEnum.getOrdinal( ), aEnum.toString( ) );
		
        return aEnum;
    }

    protected MxEnum addPersistedMap( String label, int ordinal, String displayStr, Locale locale ) {
		MxEnum theEnum = addPersistedMap( label, ordinal );
		setLocalizedDisplayString( theEnum.getOrdinal( ), label, displayStr, locale );
		return theEnum;
    }

	public MxEnum addPersistedMap( String label ) {
		MxEnum theEnum = addPersistedMap( label, -1 );
		return theEnum;
    }

    public MxEnum addPersistedMap( String label, String displayStr, Locale locale ) {
		MxEnum theEnum = addPersistedMap( label, -1 );
		setLocalizedDisplayString( theEnum.getOrdinal( ), label, displayStr, locale );
		return theEnum;
    }

    public final MxEnum getByOrdinal( int ordinal ) {
		// An ordinal past the end throws IndexOutOfBoundsException from the list; a gap throws the
		// RuntimeException below.
		MxEnum temp = ( MxEnum )myOrdinalMap.get( ordinal );

		if (null == temp) {
		    throw new RuntimeException( "No instance exists with the ordinal value of "
						+ ordinal );
		}

        return temp;
    }

    public final MxEnum getByLabel( String label ) {
	    assert ( label != null );

		// Trimmed to match how addPersistedMap stores labels.
		MxEnum temp = ( MxEnum )myLabelMap.get( label.trim( ) );

		if (null == temp) {
		    throw new RuntimeException( "No instance exists with the ordinal value of "
						+ label );
		}
		return temp;
    }

    public String getLocalizedDisplayString( String label, Locale locale) {
        return ApiUtility.getAString( 
        		getDbTableName( ), STRING_LOOKUP_CLASS, label, locale, label);
    }

    public void setLocalizedDisplayString( int ordinal, String label, String displayStr, Locale locale) {
        // Two entries are written, keyed by label and by the ordinal in decimal;
        // getLocalizedDisplayString reads only the label-keyed one.
        ApiUtility.addResourceString( 
        		getDbTableName( ), STRING_LOOKUP_CLASS, label, locale, displayStr );

        ApiUtility.addResourceString( 
        		getDbTableName( ), STRING_LOOKUP_ORDCLASS, "" + ordinal, locale, displayStr );
    }

	public List getLocalizedList( Locale locale ) {
		List retList = new ArrayList( );
		Iterator iter = myOrdinalMap.iterator( );
		while( iter.hasNext( ) ) {
			MxEnum curEnum = ( MxEnum )iter.next( );
			// Skips gaps in the ordinal list.
			if( curEnum == null )
				continue;
			
			String dispStr = getLocalizedDisplayString( curEnum.toString( ), locale );
			MxDisplayableEnum dispEnum = new MxDisplayableEnum( curEnum.toString( ), dispStr, curEnum.getOrdinal( ) );
			retList.add( dispEnum );
		}

		// Order comes from MxDisplayableEnum's natural ordering, so it must implement Comparable.
		Collections.sort( retList );
		
		return retList;
	}
}
