package com.hp.mx.core.taskmanager;

import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.dtf.MxTargetStatus;

import java.rmi.RemoteException;

/** A job run by the automation engine: its components report job and target state. */
public interface MxAutomationJobIfc extends MxJobIfc {
    /**
     * The remote view of this job; clients read the job through it.
     */
    MxJobIfc getJobIfc() throws RemoteException;
    void updateJobStatus(MxJob job) throws RemoteException;
    void updateTargetStatus(MxTargetStatus status) throws RemoteException;
}
