/*
 * Wraps one server session for the presentations. The constructor fetches the session and its
 * lease period from the session manager, nextTransaction supplies each call's transaction, and the
 * get...Client methods fetch a controller under a transaction and wrap it in a new client that
 * keeps this object for its own calls. Every remote call outside the constructor and close turns a
 * RemoteException into MxSessionClosedException. Each client getter builds a new client with a
 * fresh controller lookup on every call, so callers that want one client should keep it.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.DiscoveryControllerIfc;
import com.hp.mx.core.daemon.MxClientSession;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxSessionManagerIfc;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * A session with the server, as its session manager gave it: hands out the transactions of the
 * session's calls and the clients of the controllers, renews the lease and ends the session.
 */
public class MxSessionClientImpl {
    private static final String TRACER_NAME = "MxSessionClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Remote session manager. Every call to it except the two in the constructor carries a
     * transaction.
     */
    private final MxSessionManagerIfc myManager;
    private final MxClientSession mySession;
    private final long myLeasePeriod;

    /**
     * Both remote calls here run once, in this order, and a RemoteException from either escapes
     * the constructor as is, not as MxSessionClosedException.
     */
    public MxSessionClientImpl(MxSessionManagerIfc manager) throws RemoteException {
        myManager = manager;
        mySession = manager.getSession();
        // Read once, and getLeasePeriod returns this cached value with no remote call.
        myLeasePeriod = manager.getLeasePeriod();
    }

    /** The transaction of the session's next call. */
    public MxTransaction nextTransaction() {
        // A local call with no RemoteException declared. Every remote call of this session and of
        // its clients draws its transaction here.
        return mySession.getNextTransaction();
    }

    /** How long (ms) the session lives without a call or a renewal. */
    public long getLeasePeriod() {
        return myLeasePeriod;
    }

    public void renewLease() throws MxInvalidTransactionException {
        try {
            // Renewing uses up a transaction of its own, like any other call.
            myManager.renewLease(nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxUser getSessionUser() throws MxInvalidTransactionException {
        try {
            return myManager.getSessionUser(nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public String getSessionUserName() throws MxInvalidTransactionException {
        // Costs a remote call each time, since the user is not cached.
        return getSessionUser().getNameString();
    }

    /** Ends the session on the server; failures only trace. */
    public void close() {
        try {
            // Catches Exception, so MxInvalidTransactionException and runtime failures are traced
            // too, and the caller cannot tell whether the session really ended.
            myManager.removeSession(nextTransaction());
        } catch (Exception e) {
            DEBUG.exception(e);
        }
    }

    public DiscoveryClient getDiscoveryClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            // One transaction fetches the controller, and the new client then draws a fresh one
            // for each of its own calls.
            DiscoveryControllerIfc controller = myManager.getDiscoveryControllerIfc(nextTransaction());
            return new DiscoveryClientImpl(this, controller);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxNodeClient getNodeClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            // Each getter returns a new client, so two calls give two clients sharing this
            // session.
            return new MxNodeClientImpl(this, myManager.getNodeControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxToolClient getToolClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            return new MxToolClientImpl(this, myManager.getToolControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxQueryClient getQueryClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            return new MxQueryClientImpl(this, myManager.getQueryControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxUserClient getUserClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            return new MxUserClientImpl(this, myManager.getUserControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxAuthClient getAuthClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            return new MxAuthClientImpl(this, myManager.getAuthControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public TaskClient getTaskClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            // The task and job lookups can also throw NotBoundException, which is handled exactly
            // like a lost connection.
            return new TaskClientImpl(this, myManager.getTaskControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        } catch (NotBoundException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxJobClient getJobClient()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            return new MxJobClientImpl(this, myManager.getJobControllerIfc(nextTransaction()));
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        } catch (NotBoundException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
