package com.hp.mx.core.daemon;

import java.io.Serializable;
import java.util.Locale;

/**
 * One request of a client session: the session it belongs to, its sequence number in the
 * session, and the locale the answers are wanted in.
 */
public class MxTransaction implements Serializable
{
    static final long serialVersionUID = 1L;

    private final long mySessionID;
    private final long mySequence;
    private Locale myLocale;

    protected MxTransaction(long sessionID, long sequence, Locale locale)
    {
        mySessionID = sessionID;
        mySequence = sequence;
        // A null locale becomes the JVM default, so getLocale never returns null.
        myLocale = locale == null ? Locale.getDefault() : locale;
    }

    public long getSessionID() { return mySessionID; }

    public long getSequence() { return mySequence; }

    public Locale getLocale() { return myLocale; }

    /**
     * Uses the same null rule as the constructor.
     */
    public void setLocale(Locale locale) { myLocale = locale == null ? Locale.getDefault() : locale; }

    /**
     * Shows only the sequence, not the session.
     */
    public String toString() { return "MxTransaction[" + mySequence + "]"; }
}
