/*
 * Adds a display string to an MxEnum, falling back to the label when none is given. Instances are
 * ordered by that string, case ignored, then by ordinal.
 */
package com.hp.mx.utilities.enum_;

/**
 * An MxEnum with the localized text to show for it. Ordered by that text.
 */
public class MxDisplayableEnum extends MxEnum implements Comparable
{
    private final String myDisplayStr;

    public MxDisplayableEnum( String label, String displayStr, int ordinal )
    {
        super( label, ordinal );
        myDisplayStr = ( null == displayStr ) ? label : displayStr;
    }

    public String getDisplayStrValue( )
    {
        return( myDisplayStr );
    }

    public int compareTo( Object obj )
    {
        MxDisplayableEnum other = ( MxDisplayableEnum )obj;
        int ret = String.CASE_INSENSITIVE_ORDER.compare( myDisplayStr, other.myDisplayStr );
        // Display strings that are equal when case is ignored fall back to the ordinal. For
        // example, ordinals 3 and 5 give -2, so the lower ordinal sorts first.
        return( ret != 0 ? ret : getOrdinal( ) - other.getOrdinal( ) );
    }
}
