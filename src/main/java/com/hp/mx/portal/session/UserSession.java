package com.hp.mx.portal.session;

import com.hp.mx.core.subjects.usermanager.MxUser;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The portal session of a logged-in user: the user, the language of the pages, the time of the
 * last request and the applet channel's state (the GuaranteeSender of MxNetInterfacePostByte).
 */
public class UserSession
{
    private final String myId;
    private final MxUser myUser;
    private final String myLanguage;
    private final ReentrantLock myLock = new ReentrantLock();
    /**
     * volatile because touched and getLastTouched can run on different threads without the session
     * lock.
     */
    private volatile long myLastTouched = System.currentTimeMillis();
    private Object myNetsupport;

    public UserSession(String id, MxUser user, String language)
    {
        myId = id;
        myUser = user;
        // A null language falls back to "en".
        myLanguage = (language == null) ? "en" : language;
    }

    public Object getId() { return myId; }

    public MxUser getUser() { return myUser; }

    public String getLanguage() { return myLanguage; }

    public void touched() { myLastTouched = System.currentTimeMillis(); }

    public long getLastTouched() { return myLastTouched; }

    /**
     * Every lock must be paired with unlock on the same thread. The lock is reentrant, so the same
     * thread may lock again.
     */
    public void lock() { myLock.lock(); }

    public void unlock() { myLock.unlock(); }

    public Object getNetsupport() { return myNetsupport; }

    public void setNetsupport(Object netsupport) { myNetsupport = netsupport; }
}
