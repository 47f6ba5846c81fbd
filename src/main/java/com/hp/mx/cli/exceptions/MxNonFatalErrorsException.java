package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * Raised at the end of a command that went on past errors it reported along the way; it exits
 * with the exit code of the first of those errors.
 */
public class MxNonFatalErrorsException extends MxException {
    public MxNonFatalErrorsException(int exitCode) {
        // exitCode is passed through unchanged; the caller supplies the first error's code.
        super("The command completed with errors.", "NON_FATAL_ERRORS_MESSAGE", exitCode);
    }
}
