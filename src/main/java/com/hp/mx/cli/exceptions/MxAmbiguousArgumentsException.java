package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * Arguments that can be read in more than one way. A usage error (exit code 1).
 */
public class MxAmbiguousArgumentsException extends MxException {
    public MxAmbiguousArgumentsException(String detail) {
        // The detail fills both the English text and the single message parameter.
        super("Ambiguous arguments: " + detail + ".", "AMBIGUOUS_ARGUMENTS_MESSAGE", 1);
        setMessageParameterList(new String[] { detail });
    }
}
