package com.hp.mx.nodesecurity;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when the node security file can't be read or written, or holds no
 * credential for a protocol.
 */
public class MxProtocolException extends MxException {

    /**
     * Carries only a message; no cause is kept.
     */
    public MxProtocolException(String message) {
        super(message);
    }
}
