package com.hp.mx.utilities;

/**
 * Thrown by MxPropertyFile; unchecked, since property lookups are made everywhere.
 * The argument is the property concerned.
 */
public class MxDefinedPropertyException extends RuntimeException {

    public MxDefinedPropertyException(String property) {
        // The property is quoted as given; null prints as "null".
        super("The property \"" + property + "\" is already defined.");
    }
}
