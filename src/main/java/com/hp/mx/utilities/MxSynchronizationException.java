package com.hp.mx.utilities;

/**
 * Thrown by MxPropertyFile; unchecked, since property lookups are made everywhere.
 * The argument is the filename concerned.
 */
public class MxSynchronizationException extends RuntimeException {

    /**
     * Despite its name, the argument is put in the message as the file's name.
     */
    public MxSynchronizationException(String property) {
        super("The property file \"" + property + "\" was changed by another process.");
    }
}
