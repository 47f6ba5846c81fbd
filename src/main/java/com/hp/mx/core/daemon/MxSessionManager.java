/*
 * Keeps the server's session table and checks each transaction against it. createSession stores a
 * fresh random ID with its user; userOf maps a transaction back to a user, accepting a local core
 * transaction directly and otherwise looking up its session ID, expiring or renewing that
 * session's lease. verifyTransaction adds the user lookup and an optional privilege check. One
 * instance per JVM is made lazily by getDefaultManager, and the session map and the
 * remote-listener list are each guarded by their own lock.
 */
package com.hp.mx.core.daemon;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.RemoteException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's sessions. A session belongs to one user and lives while its lease is renewed
 * (any verified transaction renews it); the controllers check each transaction here and get the
 * user it runs as.
 */
public class MxSessionManager
{
    private static final MxTracer DEBUG = new MxTracer("MxSessionManager");

    /** Lease of a session in milliseconds. */
    public static final long LEASE_PERIOD = 10 * 60 * 1000L;

    /**
     * Set by the first getDefaultManager call, so isStarted reports only whether that call has
     * happened in this JVM.
     */
    private static MxSessionManager ourManager;

    /**
     * Maps each session ID, as a Long, to its Session; every access in this class holds this map's
     * monitor.
     */
    private final Map mySessions = new HashMap();
    private final List myRemoteListeners = new ArrayList();
    private final SecureRandom myRandom = new SecureRandom();

    private static class Session
    {
        final MxObjectID myUserID;
        /**
         * Set at creation and refreshed by each accepted transaction and by updateSession; the
         * lease is measured from this time.
         */
        long myLastUse = System.currentTimeMillis();

        Session(MxObjectID userID)
        {
            myUserID = userID;
        }
    }

    private MxSessionManager()
    {
    }

    public static synchronized MxSessionManager getDefaultManager()
    {
        if (ourManager == null) {
            ourManager = new MxSessionManager();
        }
        return ourManager;
    }

    /**
     * @return whether the sessions of this JVM have been started (true in the server)
     */
    public static synchronized boolean isStarted()
    {
        // True once getDefaultManager has been called in this JVM; MxUtility uses this to choose a
        // local MxSessionManagerImpl over an RMI lookup.
        return ourManager != null;
    }

    public long getLeasePeriod() { return LEASE_PERIOD; }

    public MxClientSession createSession(MxObjectID userID, Locale locale)
    {
        long id;
        synchronized (mySessions) {
            // Redraws until the ID is nonzero and unused. Zero is excluded because
            // MxCoreTransaction carries session ID 0, so a non-core transaction with ID 0 never
            // matches a session. The check and the put share one lock, so two callers can't
            // receive the same ID.
            do {
                id = myRandom.nextLong();
            } while (id == 0 || mySessions.containsKey(Long.valueOf(id)));
            mySessions.put(Long.valueOf(id), new Session(userID));
        }
        DEBUG.log("New session for " + userID.logString());
        return new MxClientSession(id, String.valueOf(userID.getObjectName()), locale);
    }

    private MxObjectID userOf(MxTransaction transaction) throws MxInvalidTransactionException
    {
        if (transaction == null) {
            throw new MxInvalidTransactionException("No transaction was given.", "NULL_TRANSACTION_MESSAGE");
        }
        // A core transaction bypasses the session table and is accepted only while isLocal is
        // true, which a deserialized copy is not.
        if (transaction instanceof MxCoreTransaction) {
            MxCoreTransaction core = (MxCoreTransaction) transaction;
            if (!core.isLocal()) {
                throw new MxInvalidTransactionException("A core transaction is not accepted from a client.",
                    "REMOTE_CORE_TRANSACTION_MESSAGE");
            }
            return core.getUserID();
        }
        long now = System.currentTimeMillis();
        synchronized (mySessions) {
            Long key = Long.valueOf(transaction.getSessionID());
            Session session = (Session) mySessions.get(key);
            // Expiry is checked only when a transaction for the session arrives. With LEASE_PERIOD
            // 600000 ms and last use at 0, a transaction at 600000 still passes because the
            // difference is not greater, while one at 600001 removes the session and fails.
            if (session != null && now - session.myLastUse > LEASE_PERIOD) {
                mySessions.remove(key);
                session = null;
            }
            if (session == null) {
                throw new MxInvalidTransactionException("The session is unknown or has expired.",
                    "INVALID_SESSION_MESSAGE");
            }
            // Renewing here is what makes any verified transaction extend its session's lease.
            session.myLastUse = now;
            return session.myUserID;
        }
    }

    /**
     * @return the user the transaction runs as
     */
    public MxUser verifyTransaction(MxTransaction transaction) throws MxInvalidTransactionException
    {
        MxObjectID userID = userOf(transaction);
        // Any failure reading the user, checked or runtime, becomes an
        // MxInvalidTransactionException with the original exception as its cause.
        try {
            return MxUserManager.getDefaultManager().read(userID);
        }
        catch (Exception e) {
            DEBUG.exception(e);
            MxInvalidTransactionException ex = new MxInvalidTransactionException(
                "The user of the transaction is unknown: " + userID.logString(), "INVALID_TRANSACTION_USER_MESSAGE");
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * @return the user the transaction runs as, who must hold the privilege
     */
    public MxUser verifyTransaction(MxTransaction transaction, MxSubjectPrivilege privilege)
        throws MxInvalidTransactionException
    {
        MxUser user = verifyTransaction(transaction);
        // A null privilege means no privilege check, though the user still has to resolve.
        if (privilege != null && !user.hasPrivilege(privilege)) {
            throw new MxInvalidTransactionException("The user " + user.getNameString()
                + " lacks the privilege " + privilege, "INSUFFICIENT_PRIVILEGE_MESSAGE");
        }
        return user;
    }

    /**
     * Marks the transaction's session as in use; transactions of unknown sessions are ignored.
     */
    public void updateSession(MxTransaction transaction)
    {
        // Unlike userOf, this neither checks the lease nor throws, and a core transaction has no
        // session to mark.
        if (transaction == null || transaction instanceof MxCoreTransaction) {
            return;
        }
        synchronized (mySessions) {
            Session session = (Session) mySessions.get(Long.valueOf(transaction.getSessionID()));
            if (session != null) {
                session.myLastUse = System.currentTimeMillis();
            }
        }
    }

    public void renewLease(MxTransaction transaction) throws MxInvalidTransactionException
    {
        // The lookup in userOf renews the lease as a side effect; the user it returns is not
        // needed.
        userOf(transaction);
    }

    public void removeSession(MxTransaction transaction) throws MxInvalidTransactionException
    {
        // Validating first means an unknown or expired session throws here instead of being
        // ignored.
        userOf(transaction);
        synchronized (mySessions) {
            mySessions.remove(Long.valueOf(transaction.getSessionID()));
        }
    }

    public void addListener(MxRemoteEventListener listener)
    {
        synchronized (myRemoteListeners) {
            // A listener already registered, by equals, is not added a second time.
            if (!myRemoteListeners.contains(listener)) myRemoteListeners.add(listener);
        }
    }

    public void removeListener(MxRemoteEventListener listener)
    {
        synchronized (myRemoteListeners) {
            myRemoteListeners.remove(listener);
        }
    }

    /**
     * Hands the event to every remote listener; listeners that cannot be reached are dropped.
     */
    public void dispatchRemoteEvent(MxEvent event)
    {
        Object[] listeners;
        synchronized (myRemoteListeners) {
            // Copies the list under the lock so the remote calls run without holding it, and
            // listeners may register or unregister during dispatch.
            listeners = myRemoteListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((MxRemoteEventListener) listeners[i]).processEvent(event);
            }
            catch (RemoteException e) {
                // A listener whose call fails with RemoteException is unregistered.
                removeListener((MxRemoteEventListener) listeners[i]);
            }
        }
    }
}
