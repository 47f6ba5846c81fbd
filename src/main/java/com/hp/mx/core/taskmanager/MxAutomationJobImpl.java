package com.hp.mx.core.taskmanager;

import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.dtf.MxTargetStatus;

/**
 * The job of an automation task; the construction's components update it, and it is
 * stored with the other jobs when it ends.
 */
public class MxAutomationJobImpl implements MxAutomationJobIfc {

    private final MxJob myJob;

    public MxAutomationJobImpl(MxRunnableAutomationTask task) {
        myJob = new MxJob(task);
    }

    public MxJob getJob() {
        return myJob;
    }

    /**
     * The object itself serves as the remote view.
     */
    public MxJobIfc getJobIfc() {
        return this;
    }

    /**
     * The same instance is not copied onto itself. jobEnded runs on every update that finds a
     * terminal state.
     */
    public void updateJobStatus(MxJob job) {
        if (job != myJob) {
            myJob.updateStatus(job);
        }
        if (myJob.getState().isTerminal()) {
            MxJobManager.jobEnded(myJob);
        }
    }

    public void updateTargetStatus(MxTargetStatus status) {
        myJob.addTargetStatus(status);
    }
}
