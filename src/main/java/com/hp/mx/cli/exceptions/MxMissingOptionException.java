package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * A required option is missing; the text names it, or the options of which one is required.
 * A usage error (exit code 1).
 */
public class MxMissingOptionException extends MxException {
    public MxMissingOptionException(char option) {
        // A single option letter is named with its dash, for example "-e".
        this("-" + option);
    }

    public MxMissingOptionException(String options) {
        super("A required option is missing: " + options + ".", "MISSING_OPTION_MESSAGE", 1);
        // The parameter keeps the text exactly as given, dashes included.
        setMessageParameterList(new String[] { options });
    }
}
