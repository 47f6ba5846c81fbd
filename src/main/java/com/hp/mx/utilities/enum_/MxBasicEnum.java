package com.hp.mx.utilities.enum_;

import java.io.Serializable;

/**
 * Base of the enum-like constant classes: each constant is an instance with a label. Two
 * constants are equal when they are of the same class and have the same label, so a constant
 * that crossed RMI still equals the local one.
 */
public class MxBasicEnum implements Serializable
{
    private final String myLabel;

    protected MxBasicEnum( String label )
    {
        myLabel = label;
    }

    public String getLabel( )
    {
        return( myLabel );
    }

    public String toString( )
    {
        return( myLabel );
    }

    public boolean equals( Object obj )
    {
        // Needs the exact same class, so a subclass constant never equals a base one;
        // String.valueOf makes two null labels equal instead of throwing.
        return( obj != null && obj.getClass( ) == getClass( )
                && String.valueOf( myLabel ).equals( String.valueOf( ( ( MxBasicEnum )obj ).myLabel ) ) );
    }

    public int hashCode( )
    {
        // Agrees with equals: a null label hashes to 0.
        return( null == myLabel ? 0 : myLabel.hashCode( ) );
    }
}
