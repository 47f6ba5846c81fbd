/*
 * Forwards each job operation to the remote job controller, adds the session's next transaction as
 * the first argument and returns the controller's result as is. A RemoteException is traced and
 * replaced by MxSessionClosedException, a subtype of MxInvalidTransactionException, so callers see
 * a lost connection as an ended session. Every other exception from the controller passes through
 * unchanged. MxSessionClientImpl.getJobClient builds one with itself as the session and a
 * controller it fetched under that same session.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxJobControllerIfc;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The client of the jobs (the runs of tasks): calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class MxJobClientImpl extends MxClientImpl implements MxJobClient {
    private static final String TRACER_NAME = "MxJobClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * This is the same object the superclass keeps as myControllerIfc, held here with its job type
     * so the calls need no cast.
     */
    protected MxJobControllerIfc myController;
    /**
     * Source of every call's transaction, shared with the other clients this session builds, so
     * all their calls take transactions from the same MxClientSession.
     */
    protected MxSessionClientImpl mySession;

    public MxJobClientImpl(MxSessionClientImpl session, MxJobControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }

    public MxJob getJob(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // The argument is evaluated before the remote call, so a transaction is drawn even
            // when the call then fails.
            return myController.getJob(mySession.nextTransaction(), jobID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            // The RemoteException is only traced, not attached as a cause, so its details survive
            // only in the trace output.
            throw new MxSessionClosedException();
        }
    }

    public MxJob getJobSmall(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            return myController.getJobSmall(mySession.nextTransaction(), jobID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxJobState_t getJobState(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            return myController.getJobState(mySession.nextTransaction(), jobID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getJobIDList()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // Unlike the single-job methods, no MxException is declared here.
            return myController.getJobIDList(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getJobIDListForTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getJobIDListForTask(mySession.nextTransaction(), taskID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getJobIDListForUser(MxUserName userName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            return myController.getJobIDListForUser(mySession.nextTransaction(), userName);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void cancelJob(String jobID, boolean kill)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // kill is passed on unchanged, and what a cancel with or without it does is left to
            // the controller.
            myController.cancelJob(mySession.nextTransaction(), jobID, kill);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void deleteJob(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            myController.deleteJob(mySession.nextTransaction(), jobID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
