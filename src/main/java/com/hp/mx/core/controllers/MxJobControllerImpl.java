/*
 * Exposes the server-side job controller to remote clients over RMI. The UnicastRemoteObject
 * constructor exports the object, and the constructor body then fetches the controller once from
 * MxJobController.getDefaultController(). Each remote method hands its arguments unchanged to that
 * controller and returns its result, so transaction checks and job lookups happen there, and any
 * exception it throws reaches the client as declared. The listener methods keep no state.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.exceptions.MxException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * The remote object of the controller of the jobs (the runs of tasks): forwards each call to the
 * server's MxJobController.
 */
public class MxJobControllerImpl extends UnicastRemoteObject implements MxJobControllerIfc {
    /**
     * Set once in the constructor and shared by every remote call on this object; no method
     * reassigns it.
     */
    private MxJobController myController;

    /**
     * The RemoteException comes from the implicit UnicastRemoteObject superclass constructor,
     * which exports the object before this body fetches the controller.
     */
    public MxJobControllerImpl() throws RemoteException {
        myController = MxJobController.getDefaultController();
    }

    public MxJob getJob(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.getJob(transaction, jobID);
    }

    public MxJob getJobSmall(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.getJobSmall(transaction, jobID);
    }

    public MxJobState_t getJobState(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.getJobState(transaction, jobID);
    }

    /**
     * The raw List is whatever the controller returns; this method neither filters nor wraps it,
     * and RMI serializes it to the client.
     */
    public List getJobIDList(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getJobIDList(transaction);
    }

    public List getJobIDListForTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getJobIDListForTask(transaction, taskID);
    }

    public List getJobIDListForUser(MxTransaction transaction, MxUserName userName)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getJobIDListForUser(transaction, userName);
    }

    /**
     * The kill flag is passed through as given; its effect is decided entirely by the controller.
     */
    public void cancelJob(MxTransaction transaction, String jobID, boolean kill)
        throws RemoteException, MxInvalidTransactionException, MxException {
        myController.cancelJob(transaction, jobID, kill);
    }

    public void deleteJob(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException {
        myController.deleteJob(transaction, jobID);
    }

    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    /**
     * Nothing to undo, since addListener registers nothing.
     */
    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
