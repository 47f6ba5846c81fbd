package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * An option the command does not take, or takes only with other options. A usage error (exit code 1).
 */
public class MxInvalidOptionException extends MxException {
    public MxInvalidOptionException(char option) {
        super("The option -" + option + " is not valid here.", "INVALID_OPTION_MESSAGE", 1);
        // The bare option letter is the message parameter, without the leading dash.
        setMessageParameterList(new String[] { String.valueOf(option) });
    }
}
