package com.hp.mx.utilities;

/**
 * Thrown by MxPropertyFile; unchecked, since property lookups are made everywhere.
 * The argument is the property concerned.
 */
public class MxUndefinedPropertyException extends RuntimeException {

    /**
     * Also thrown by MxPathProperty for an unknown directory key.
     */
    public MxUndefinedPropertyException(String property) {
        super("The property \"" + property + "\" is not defined.");
    }
}
