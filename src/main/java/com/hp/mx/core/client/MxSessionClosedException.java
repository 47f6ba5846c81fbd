package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;

/**
 * The server could not be reached for a call of the session: the session is over.
 */
public class MxSessionClosedException extends MxInvalidTransactionException {
    /**
     * Built with no message and no cause; only the trace keeps the remote failure.
     */
    public MxSessionClosedException() {
        super();
    }
}
