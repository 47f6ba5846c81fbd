package com.hp.mx.utilities;

/**
 * Thrown by MxPropertyFile; unchecked, since property lookups are made everywhere.
 * The argument is the pair concerned.
 */
public class MxValueMismatchException extends RuntimeException {

    /**
     * A null argument appears in the message as the text null.
     */
    public MxValueMismatchException(String property) {
        super("The property value \"" + property + "\" does not match.");
    }
}
