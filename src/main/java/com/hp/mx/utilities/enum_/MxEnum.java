package com.hp.mx.utilities.enum_;

/**
 * An enum value with a label and an ordinal, as kept by MxDynamicPersistedMap.
 */
public class MxEnum extends MxBasicEnum
{
    private final int myOrdinal;

    public MxEnum( String label, int ordinal )
    {
        super( label );
        myOrdinal = ordinal;
    }

    public int getOrdinal( )
    {
        return( myOrdinal );
    }

    public boolean equals( Object obj )
    {
        // Both the label and the ordinal must match; super.equals checks the class first, so the
        // cast cannot fail.
        return( super.equals( obj ) && ( ( MxEnum )obj ).myOrdinal == myOrdinal );
    }

    public int hashCode( )
    {
        // Mixes the label hash with the ordinal, as equals requires both to match.
        return( super.hashCode( ) * 31 + myOrdinal );
    }
}
