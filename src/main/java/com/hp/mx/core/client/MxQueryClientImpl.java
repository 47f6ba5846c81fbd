/*
 * Forwards each saved-query call to the remote query controller, passes the session's next
 * transaction first and returns the controller's result unchanged. A RemoteException is traced and
 * rethrown as MxSessionClosedException. UndefinedQueryException and InvalidQueryException from the
 * controller pass straight through.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxQueryControllerIfc;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;

/**
 * The client of the saved queries: calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class MxQueryClientImpl extends MxClientImpl implements MxQueryClient {
    private static final String TRACER_NAME = "MxQueryClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * This is the same controller as the superclass's myControllerIfc, held with its query type.
     */
    protected MxQueryControllerIfc myController;
    protected MxSessionClientImpl mySession;

    public MxQueryClientImpl(MxSessionClientImpl session, MxQueryControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }

    public List executeQuery(String queryName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException, InvalidQueryException {
        try {
            // Each call uses one transaction, drawn before the remote call starts.
            return myController.executeQuery(mySession.nextTransaction(), queryName);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            // No cause is attached, so the original RemoteException is seen only in the trace.
            throw new MxSessionClosedException();
        }
    }

    public Query getQuery(String queryName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException {
        try {
            return myController.getQuery(mySession.nextTransaction(), queryName);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public Query getQuery(int queryID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException {
        try {
            // Picks the controller's int overload, and the lookups by name and by ID share the
            // same exception handling.
            return myController.getQuery(mySession.nextTransaction(), queryID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void removeQuery(String queryName, Locale locale)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException {
        try {
            // The locale goes to the controller unchanged, with no null check on this side.
            myController.removeQuery(mySession.nextTransaction(), queryName, locale);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
