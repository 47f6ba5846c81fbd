package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * An option that cannot be combined with the others given. A usage error (exit code 1).
 */
public class MxUnexpectedOptionException extends MxException {
    public MxUnexpectedOptionException(char option) {
        super("The option -" + option + " cannot be combined with the other options given.", "UNEXPECTED_OPTION_MESSAGE", 1);
        // The parameter has the same form as the invalid-option error: the bare letter, no dash.
        setMessageParameterList(new String[] { String.valueOf(option) });
    }
}
