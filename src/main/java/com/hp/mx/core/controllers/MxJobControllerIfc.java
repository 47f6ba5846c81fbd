/*
 * Declares the remote calls of the job controller. Each takes the session's MxTransaction first
 * and declares RemoteException for a failed remote call. The job reads, cancel and delete may also
 * raise MxException. The three ID-list calls declare only transaction failures.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.exceptions.MxException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote interface of the controller of the jobs (the runs of tasks), as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface MxJobControllerIfc extends MxControllerIfc {
    /**
     * Jobs are named by String IDs throughout, while tasks are named by MxObjectID.
     */
    public MxJob getJob(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public MxJob getJobSmall(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public MxJobState_t getJobState(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public List getJobIDList(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public List getJobIDListForTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException;

    /**
     * The user is given as an MxUserName rather than as a String.
     */
    public List getJobIDListForUser(MxTransaction transaction, MxUserName userName)
        throws RemoteException, MxInvalidTransactionException;

    public void cancelJob(MxTransaction transaction, String jobID, boolean kill)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public void deleteJob(MxTransaction transaction, String jobID)
        throws RemoteException, MxInvalidTransactionException, MxException;
}
