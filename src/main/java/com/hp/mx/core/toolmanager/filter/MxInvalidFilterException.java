package com.hp.mx.core.toolmanager.filter;

import com.hp.mx.exceptions.MxException;

/** A filter could not be built; getException gives the cause. */
public class MxInvalidFilterException extends MxException {

    private final Exception myException;

    public MxInvalidFilterException(Exception cause) {
        // The cause must not be null, since its message is read here.
        super("The filter is not valid: " + cause.getMessage());
        myException = cause;
    }

    public Exception getException() {
        return myException;
    }
}
