package com.hp.mx.utilities.authenticate;

/**
 * A key file is missing or unreadable.
 */
public class MxUndefinedKeyException extends RuntimeException {

    public MxUndefinedKeyException() {
        super("The key is not defined.");
    }

    /**
     * Lets subclasses, such as the CMS key exception, give their own message.
     */
    public MxUndefinedKeyException(String message) {
        super(message);
    }
}
