/*
 * Carries out MxUserClient for one session, with the same steps in both methods: draw a
 * transaction from the session, call the user controller with it and return the controller's
 * answer unchanged. Checked exceptions from the controller reach the caller as they are. Only
 * RemoteException is caught; it is traced and then replaced, so its details survive in the trace
 * only.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxUserControllerIfc;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The client of the users: calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class MxUserClientImpl extends MxClientImpl implements MxUserClient {
    private static final String TRACER_NAME = "MxUserClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Holds the same controller that the constructor hands to the base class, kept here under its
     * user-specific type.
     */
    protected MxUserControllerIfc myController;
    protected MxSessionClientImpl mySession;

    public MxUserClientImpl(MxSessionClientImpl session, MxUserControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }

    public MxUser getUser(MxObjectID userID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedUserException {
        try {
            // The transaction is drawn before the remote call starts, so a failure in
            // nextTransaction means no controller call is made.
            return myController.getUser(mySession.nextTransaction(), userID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            // The new exception is built without the RemoteException as its cause; only the DEBUG
            // trace above keeps it.
            throw new MxSessionClosedException();
        }
    }

    public List getUsers(boolean includeHidden)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getUsers(mySession.nextTransaction(), includeHidden);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
