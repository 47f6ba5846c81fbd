package com.hp.mx.core.tools.datacollection.rmi;

import java.io.Serializable;

/**
 * Identifies a call of a detached data collection session: the session id and the call's number.
 */
public class DcTransaction implements Serializable {
    /**
     * Immutable and Serializable, since it is passed by value over RMI.
     */
    private final long mySessionID;
    /**
     * DcSessionManagerImpl compares only the session id; the sequence is carried but not checked.
     */
    private final long mySequence;

    public DcTransaction(long sessionID, long sequence) {
        mySessionID = sessionID;
        mySequence = sequence;
    }

    public long getSessionID() {
        return mySessionID;
    }

    public long getSequence() {
        return mySequence;
    }

    public String toString() {
        return "DcTransaction[" + mySessionID + "#" + mySequence + "]";
    }
}
