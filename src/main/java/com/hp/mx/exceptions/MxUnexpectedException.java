package com.hp.mx.exceptions;

/**
 * Wraps any throwable that is not an MxException, so a command still ends with an exit code and
 * one line of text rather than a stack trace.
 */
public class MxUnexpectedException extends MxException {

    public MxUnexpectedException(Throwable cause) {
        super(getDefaultMessage(cause), "UNEXPECTED_EXCEPTION_MESSAGE", DEFAULT_EXIT_CODE, cause);
        // {0} is the cause's toString, or "null" when there is no cause.
        setMessageParameterList(new String[] { String.valueOf(cause) });
    }

    public static String getDefaultMessage(Throwable cause) {
        return "An unexpected error occurred: " + cause;
    }
}
