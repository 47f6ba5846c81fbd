package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * An operation that needs nodes was given none. A usage error (exit code 1).
 */
public class MxNoNodesException extends MxException {
    public MxNoNodesException() {
        // No message parameters are set, because the text names nothing.
        super("No nodes were given.", "NO_NODES_MESSAGE", 1);
    }
}
