/*
 * Publishes the saved-query operations to RMI clients. Each call is forwarded, with its arguments
 * in order, to the MxQueryController singleton fetched once at construction. Exporting happens in
 * the UnicastRemoteObject constructor, and the listener methods store nothing.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Locale;

/**
 * The remote object of the controller of the saved queries: forwards each call to the
 * server's MxQueryController.
 */
public class MxQueryControllerImpl extends UnicastRemoteObject implements MxQueryControllerIfc {
    /**
     * Shared by all remote calls and assigned only in the constructor.
     */
    private MxQueryController myController;

    public MxQueryControllerImpl() throws RemoteException {
        myController = MxQueryController.getDefaultController();
    }

    public List executeQuery(MxTransaction transaction, String queryName)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException, InvalidQueryException {
        // The row list comes back to the client through RMI serialization, so the client gets its
        // own copy.
        return myController.executeQuery(transaction, queryName);
    }

    public Query getQuery(MxTransaction transaction, String queryName)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException {
        return myController.getQuery(transaction, queryName);
    }

    public Query getQuery(MxTransaction transaction, int queryID)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException {
        return myController.getQuery(transaction, queryID);
    }

    public void removeQuery(MxTransaction transaction, String queryName, Locale locale)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException {
        // locale is forwarded exactly as received.
        myController.removeQuery(transaction, queryName, locale);
    }

    /**
     * A registered listener is dropped without being kept.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
