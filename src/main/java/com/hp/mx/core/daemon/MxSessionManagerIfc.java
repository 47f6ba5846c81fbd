/*
 * Remote interface through which a client reaches the server. A client first gets an
 * MxClientSession from getSession, then builds each transaction with its getNextTransaction and
 * passes it to the lease calls and controller getters. A session must see a verified transaction
 * within the lease period, or later calls fail with MxInvalidTransactionException.
 * MxSessionManagerImpl implements it, and MxUtility returns either a local instance or the RMI
 * stub.
 */
package com.hp.mx.core.daemon;

import com.hp.mx.core.controllers.AlertControllerIfc;
import com.hp.mx.core.controllers.DiscoveryControllerIfc;
import com.hp.mx.core.controllers.FolderControllerIfc;
import com.hp.mx.core.controllers.MxAuthControllerIfc;
import com.hp.mx.core.controllers.MxInventoryControllerIfc;
import com.hp.mx.core.controllers.MxJobControllerIfc;
import com.hp.mx.core.controllers.MxNodeControllerIfc;
import com.hp.mx.core.controllers.MxNodeGroupControllerIfc;
import com.hp.mx.core.controllers.MxQueryControllerIfc;
import com.hp.mx.core.controllers.MxServerControllerIfc;
import com.hp.mx.core.controllers.MxToolBoxControllerIfc;
import com.hp.mx.core.controllers.MxToolControllerIfc;
import com.hp.mx.core.controllers.MxUserControllerIfc;
import com.hp.mx.core.controllers.MxWMIProxyControllerIfc;
import com.hp.mx.core.controllers.TaskControllerIfc;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A user's entry to the server: sessions, their leases, and the controllers. Every controller is
 * handed out for a valid transaction only.
 */
public interface MxSessionManagerIfc extends Remote
{
    /**
     * Registers a callback for the events the server dispatches remotely; the implementation
     * ignores a duplicate registration.
     */
    void addListener(MxRemoteEventListener listener) throws RemoteException;

    void removeListener(MxRemoteEventListener listener) throws RemoteException;

    /** Waits until the server's database population has finished. */
    void blockUntilSetupComplete() throws RemoteException;

    /**
     * Milliseconds a session stays valid after its last verified transaction; renewLease or
     * another verified transaction must arrive within this time.
     */
    long getLeasePeriod() throws RemoteException;

    /**
     * Opens a new session for the user this manager was created for; the returned object numbers
     * its transactions from 1.
     */
    MxClientSession getSession() throws RemoteException;

    /**
     * The implementation returns itself.
     */
    MxDaemonDebugIfc getDebugIfc() throws RemoteException;

    /**
     * Verifies the transaction, which renews its lease, and returns the user it runs as.
     */
    MxUser getSessionUser(MxTransaction transaction) throws MxInvalidTransactionException, RemoteException;

    /**
     * Fails if the session is already unknown or expired; after it succeeds the session ID is no
     * longer accepted.
     */
    void removeSession(MxTransaction transaction) throws MxInvalidTransactionException, RemoteException;

    /**
     * Verifies the transaction only for its side effect of renewing the session's lease.
     */
    void renewLease(MxTransaction transaction) throws MxInvalidTransactionException, RemoteException;

    /**
     * Each controller getter first verifies the transaction. MxSessionManagerImpl declares only
     * the invalid-transaction and persistence exceptions, but callers going through this interface
     * must still handle every exception listed here.
     */
    AlertControllerIfc getAlertControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxAuthControllerIfc getAuthControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    DiscoveryControllerIfc getDiscoveryControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException, RemoteException;

    FolderControllerIfc getFolderControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxInventoryControllerIfc getInventoryControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxJobControllerIfc getJobControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException,
               NotBoundException, RemoteException;

    MxNodeControllerIfc getNodeControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxNodeGroupControllerIfc getNodeGroupControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxQueryControllerIfc getQueryControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException, RemoteException;

    MxServerControllerIfc getServerControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    TaskControllerIfc getTaskControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException,
               NotBoundException, RemoteException;

    MxToolBoxControllerIfc getToolBoxControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxToolControllerIfc getToolControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxUserControllerIfc getUserControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;

    MxWMIProxyControllerIfc getWmiProxyControllerIfc(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException, RemoteException;
}
