package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * A command-line value the command takes no value for. A usage error (exit code 1).
 */
public class MxUnexpectedArgumentException extends MxException {
    public MxUnexpectedArgumentException(String argument) {
        // The argument is quoted in the text and passed unquoted as the parameter.
        super("The argument \"" + argument + "\" was not expected.", "UNEXPECTED_ARGUMENT_MESSAGE", 1);
        setMessageParameterList(new String[] { argument });
    }
}
