package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * An argument value the command cannot use. A usage error (exit code 1).
 */
public class MxInvalidArgumentException extends MxException {
    public MxInvalidArgumentException(String argument) {
        // The argument is quoted in the text and passed as the one message parameter.
        super("The argument \"" + argument + "\" is not valid.", "INVALID_ARGUMENT_MESSAGE", 1);
        setMessageParameterList(new String[] { argument });
    }
}
