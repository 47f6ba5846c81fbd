package com.hp.mx.core.daemon;

import java.io.Serializable;
import java.util.Locale;

/**
 * A client's session with the server, handed out by MxSessionManagerIfc.getSession. Each request
 * is made with the session's next transaction.
 */
public class MxClientSession implements Serializable
{
    static final long serialVersionUID = 1L;

    private final long mySessionID;
    private final String myUserName;
    private final Locale myLocale;
    /**
     * Sequence of the last transaction handed out. The first transaction gets 1.
     */
    private long mySequence = 0;

    MxClientSession(long sessionID, String userName, Locale locale)
    {
        mySessionID = sessionID;
        myUserName = userName;
        myLocale = locale;
    }

    public long getSessionID() { return mySessionID; }

    public String getUserName() { return myUserName; }

    public Locale getLocale() { return myLocale; }

    /**
     * Synchronized so threads sharing a session never get the same sequence number.
     */
    public synchronized MxTransaction getNextTransaction()
    {
        return new MxTransaction(mySessionID, ++mySequence, myLocale);
    }
}
