package com.hp.mx.utilities.osinterfaces;

import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.enum_.MxBasicEnum;

/**
 * This file contains the basic common definitions for the "files"
 * abstraction (ish) for the various OS interfaces.
 * It's odd in that it is more than just an interface, it's something
 * that is to be used as a constant.
 * It addresses:
 *   file ownership
 */
public class MxFileOwnerIfc extends MxBasicEnum
{
    static public final String TRACER_NAME
    						   = "MxFileOwnerIfc";
    static private final MxTracer DEBUG
    						   = new MxTracer( TRACER_NAME );

    // the int rep for UX
    private int myUxOwner = -1;
    // the String (SID) rep for Win
    private String myWinOwner = null;

    /**
     * uxOwner is the numeric Unix id; winOwner is a Windows SID string, null where no owner is
     * set.
     */
    private MxFileOwnerIfc( String label, int uxOwner, String winOwner )
    {
    	super( label );

    	myUxOwner = uxOwner;
    	myWinOwner = winOwner;
    }

    public int getUxOwner( )
    {
    	return( myUxOwner );
    }

    public String getWinOwner( )
    {
    	return( myWinOwner );
    }

    // this should do as an owner enum since "root" indicates
    //  no external identity, so no lookups

	public static final MxFileOwnerIfc ROOT = new MxFileOwnerIfc( "root", 0, "S-1-5-32-544" );
	/**
	 * Shares the label "root" and Unix id 0 with ROOT; only the SID differs, so a label comparison
	 * cannot tell them apart.
	 */
	public static final MxFileOwnerIfc EVERYONE = new MxFileOwnerIfc( "root", 0, "S-1-1-0" );
    /**
     * Unix id -1 and null SID stand for leaving ownership untouched.
     */
    public static final MxFileOwnerIfc NOCHANGE = new MxFileOwnerIfc( "noChange", -1, null );

}
