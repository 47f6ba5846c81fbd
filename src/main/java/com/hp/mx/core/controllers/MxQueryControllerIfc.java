package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

/**
 * The remote interface of the controller of the saved queries, as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface MxQueryControllerIfc extends MxControllerIfc {
    /**
     * The first element of the list holds the column names, and each later element holds one row's
     * values as strings.
     */
    public List executeQuery(MxTransaction transaction, String queryName)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException, InvalidQueryException;

    public Query getQuery(MxTransaction transaction, String queryName)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException;

    /**
     * Looks up a query by numeric id. An unknown id is reported with the id as text.
     */
    public Query getQuery(MxTransaction transaction, int queryID)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException;

    public void removeQuery(MxTransaction transaction, String queryName, Locale locale)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException;
}
