package com.hp.mx.core.daemon;

import com.hp.mx.core.objectmodel.MxObjectID;

import java.util.Locale;

/**
 * A transaction the server makes for its own work on behalf of a user, without a client session.
 * It is only accepted in the JVM that made it: one that arrives through RMI is refused.
 */
public class MxCoreTransaction extends MxTransaction
{
    static final long serialVersionUID = 1L;

    private final MxObjectID myUserID;

    /** False in a copy that was deserialized. */
    private transient boolean myIsLocal = true;

    public MxCoreTransaction(MxObjectID userID)
    {
        // Session id 0 is never issued by MxSessionManager.createSession, so this transaction
        // cannot name a client session.
        super(0, 0, Locale.getDefault());
        myUserID = userID;
    }

    public MxObjectID getUserID() { return myUserID; }

    /**
     * Read by MxSessionManager. Deserialization does not run field initializers, so a transient
     * copy holds false.
     */
    boolean isLocal() { return myIsLocal; }

    public String toString() { return "MxCoreTransaction[" + myUserID.logString() + "]"; }
}
