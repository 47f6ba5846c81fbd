/*
 * Remote contract of the distributed task facility: callers start a tool for a job with a time and
 * signature, stop a running job by ID by cancelling or killing it, and ask hasPermission, which
 * MxDTF answers by pinging its agent.
 */
package com.hp.mx.dtf;

import com.hp.mx.core.taskmanager.MxDTFJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableCommandTask;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The distributed task facility: runs a command tool on its targets and reports to the job.
 */
public interface MxDTFIfc extends Remote {
    void runATool(MxRunnableCommandTask task, MxDTFJobIfc job, long time, byte[] sig)
        throws MxFailedAuthenticationException, RemoteException;
    void cancelJob(String jobID, long time, byte[] sig)
        throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException;
    void killJob(String jobID, long time, byte[] sig)
        throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException;
    boolean hasPermission() throws RemoteException;
}
