package com.hp.mx.core.tools.datacollection.exception;

/**
 * A call to a detached data collection process carried a transaction of no open session.
 */
public class DcInvalidTransactionException extends Exception {

    /**
     * Carries only a message; no cause is kept.
     */
    public DcInvalidTransactionException(String message) {
        super(message);
    }
}
