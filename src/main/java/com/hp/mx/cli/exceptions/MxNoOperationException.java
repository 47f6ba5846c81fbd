package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * Options or arguments were given without the operation they belong to. A usage error (exit code 1).
 */
public class MxNoOperationException extends MxException {
    public MxNoOperationException() {
        // No message parameters are set, because the text is fixed.
        super("No operation option was given.", "NO_OPERATION_MESSAGE", 1);
    }
}
