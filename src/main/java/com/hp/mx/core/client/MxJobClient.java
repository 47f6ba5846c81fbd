/*
 * Declares the job operations a presentation reaches through its session: read a job in full or in
 * small form, read only its state, list job IDs overall, for one task or for one user, and cancel
 * or delete a job by its string ID. MxJobClientImpl carries each call to the server under a fresh
 * transaction of the session.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import java.util.List;

/**
 * What the presentations (portal, command line) reach of the jobs (the runs of tasks).
 *
 * @see MxClient
 */
public interface MxJobClient extends MxClient {
    public MxJob getJob(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    public MxJob getJobSmall(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    public MxJobState_t getJobState(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    /**
     * The three list methods declare no MxException, only authentication and transaction failures.
     */
    public List getJobIDList()
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public List getJobIDListForTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public List getJobIDListForUser(MxUserName userName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public void cancelJob(String jobID, boolean kill)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    public void deleteJob(String jobID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;
}
