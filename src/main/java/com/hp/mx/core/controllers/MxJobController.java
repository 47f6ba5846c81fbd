/*
 * A server-side singleton that answers job queries and cancels and deletes jobs, working through
 * the static MxJobManager and MxObjectStore. Each public method first verifies the transaction
 * with the session manager. The reads pass null for the privilege, while cancel and delete pass
 * the task-modification privilege. getJob underlies getJobSmall and getJobState, and the three
 * ID-list methods share one private filter over all the jobs the manager lists.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxDTFJobIfc;
import com.hp.mx.core.taskmanager.MxJobIfc;
import com.hp.mx.core.taskmanager.MxObjectStore;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The controller of the jobs (the runs of tasks), which the job manager runs and keeps.
 */
public class MxJobController extends MxController {
    private static final String TRACER_NAME = "MxJobController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Set on the first call to getDefaultController; the constructor does nothing, so creating it
     * cannot fail.
     */
    private static MxJobController ourController = null;

    private MxJobController() {
    }

    public static synchronized MxJobController getDefaultController() {
        if (null == ourController) {
            ourController = new MxJobController();
        }
        return ourController;
    }

    /** The job; an unknown id is an MxException. */
    public MxJob getJob(MxTransaction transaction, String jobID) throws MxException {
        // Passes null for the privilege, as every read in this class does.
        mySessionManager.verifyTransaction(transaction, null);
        MxJob job;
        try {
            job = MxJobManager.getJob(jobID);
        } catch (Exception e) {
            DEBUG.exception(e);
            // Any failure of the manager lookup is wrapped here with its cause kept; a null result
            // is handled separately below.
            throw new MxObjectPersistenceException(e);
        }
        if (null == job) {
            throw new MxException("The job ID " + jobID + " is not defined.", "JOB_UNDEFINED_MESSAGE", 247);
        }
        return job;
    }

    /** The job without its per-target results. */
    public MxJob getJobSmall(MxTransaction transaction, String jobID) throws MxException {
        return getJob(transaction, jobID);
    }

    public MxJobState_t getJobState(MxTransaction transaction, String jobID) throws MxException {
        // Goes through getJob, so an unknown ID fails the same way before the state is read.
        return getJob(transaction, jobID).getState();
    }

    /** IDs of the jobs of the task (all jobs when taskID is null) run by the user (any when null). */
    private List listJobIDs(MxObjectID taskID, MxUserName userName) {
        // Errors while listing are traced and swallowed, so a failure returns the IDs gathered so
        // far, possibly none.
        List ids = new ArrayList();
        try {
            for (Iterator i = MxJobManager.listJobs().iterator(); i.hasNext(); ) {
                MxJob job = (MxJob) i.next();
                // Both tests must pass, and a null argument skips its test. For example, with
                // taskID set and userName null, every job of that task is kept whoever ran it. The
                // user test compares userName.toString() with getTaskRunBy() using equals.
                if ((null == taskID || taskID.equals(job.getTaskID()))
                    && (null == userName || userName.toString().equals(job.getTaskRunBy()))) {
                    ids.add(job.getJobID());
                }
            }
        } catch (Exception e) {
            DEBUG.exception(e);
        }
        return ids;
    }

    public List getJobIDList(MxTransaction transaction) throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        // Both filters are null, so every job the manager lists is included.
        return listJobIDs(null, null);
    }

    public List getJobIDListForTask(MxTransaction transaction, MxObjectID taskID)
        throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        return listJobIDs(taskID, null);
    }

    public List getJobIDListForUser(MxTransaction transaction, MxUserName userName)
        throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        return listJobIDs(null, userName);
    }

    /** Stops a running command job; with kill set its processes are killed. */
    public void cancelJob(MxTransaction transaction, String jobID, boolean kill) throws MxException {
        // Unlike the reads, this checks for the task-modification privilege.
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
        MxJobIfc job = MxJobManager.getJobIfc(jobID);
        // Only an MxDTFJobIfc is cancelled; any other job, or a null from getJobIfc, fails the
        // instanceof test and the call returns without doing anything.
        if (job instanceof MxDTFJobIfc) {
            try {
                ((MxDTFJobIfc) job).cancel(kill);
            } catch (java.rmi.RemoteException e) {
                DEBUG.exception(e);
                throw new MxObjectPersistenceException(e);
            }
        }
    }

    /** Deletes an ended job's record. */
    public void deleteJob(MxTransaction transaction, String jobID) throws MxException {
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
        try {
            // The stored record is removed before the manager is told; if removal throws,
            // jobDeleted is not called and the failure comes back wrapped with its cause.
            MxObjectStore.remove("job", jobID);
            MxJobManager.jobDeleted(jobID);
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        }
    }
}
