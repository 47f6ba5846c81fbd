/*
 * Remote object, exported on construction as a UnicastRemoteObject, that the agent calls back for
 * one target. It owns that target's MxTargetStatus, updates it from the agent's signed reports,
 * and sends a clone to the job after each change. The reports that end a target, an exit code or a
 * failure, update the status under the MxDTF's lock and then call MxDTF.targetEnded so the job
 * ends after its last target. getNextFile serves the task's expanded files by index and counts
 * them on the status.
 */
package com.hp.mx.dtf;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.taskmanager.MxDTFJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableSSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.toolmanager.MxFileCopyPair;
import com.hp.mx.dtf.sshClient.MxSshClientImpl;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.exceptions.MxFileIOException;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Locale;

/**
 * The CMS side of one target of a command tool job: hands the agent the tool's files and
 * the output location, and turns the agent's reports into target statuses sent to the job.
 */
public class MxTargetLiaisonImpl extends UnicastRemoteObject implements MxTargetLiaisonIfc {

    private static final MxTracer DEBUG = new MxTracer("MxTargetLiaisonImpl");

    private final MxDTF myDTF;
    private final MxDTFJobIfc myJob;
    private final MxRunnableTask myTask;
    /**
     * Shared with MxDTF, which reads its state to decide whether the target may still start and
     * whether the job is done.
     */
    private final MxTargetStatus myStatus;
    private final String myHostName;

    MxTargetLiaisonImpl(MxDTF dtf, MxDTFJobIfc job, MxRunnableTask task, MxTargetStatus status) throws RemoteException {
        super();
        myDTF = dtf;
        myJob = job;
        myTask = task;
        myStatus = status;
        myHostName = status.getHostname();
    }

    MxTargetStatus getStatus() {
        return myStatus;
    }

    MxDTFJobIfc getJob() {
        return myJob;
    }

    /** Marks a target that has not ended as cancelled and tells the job. */
    void cancel() throws RemoteException {
        // A terminal status is left alone, so cancelling a target that has already ended sends no
        // event.
        if (!myStatus.isTerminal()) {
            myStatus.setState(MxTargetState_t.CANCELLED);
            send();
        }
    }

    public String getFilenamePrefix() {
        // Derived by MxTargetOutput from the status's job ID and node ID.
        return MxTargetOutput.getFilenamePrefix(myStatus.getJobID(), myStatus.getNodeID());
    }

    public String getHostName() {
        return myHostName;
    }

    public Locale getLocale() {
        // The task's locale when set, otherwise the CMS JVM's default locale.
        return myTask.getTaskLocale() != null ? myTask.getTaskLocale() : Locale.getDefault();
    }

    /** Empty: the agent finds the OS of the target itself. */
    public String getOSName() {
        return "";
    }

    public File getOutputDir() {
        return MxPathProperty.getExpandedPath("OUTPUT");
    }

    public MxFileInfo getNextFile(int index, byte[] sig)
        throws MxFileBlockException, MxTaskCancelledException, MxFailedAuthenticationException, MxFileIOException {
        // Each file request must be signed over the job ID and the index as text, e.g. "2" for
        // index 2.
        MxSshClientImpl.verify(sig, myStatus.getJobID(), String.valueOf(index));
        // A cancelled target is refused any further file.
        if (MxTargetState_t.CANCELLED.equals(myStatus.getState())) {
            throw new MxTaskCancelledException();
        }
        // Requires the task to be an MxRunnableSSACommandTask; its expanded copy pairs are indexed
        // from 0.
        MxFileCopyPair[] files = ((MxRunnableSSACommandTask) myTask).getExpandedFiles();
        // Valid indexes are 0 to length - 1; with three files, index 3 throws.
        if (index < 0 || index >= files.length) {
            throw new MxFileBlockException("No file " + index + " in the tool");
        }
        File src = new File(files[index].getSourcePath());
        if (!src.canRead()) {
            throw new MxFileBlockException("Cannot read " + src);
        }
        // Counted only after both checks pass, so the count is of files actually handed out.
        myStatus.incFileCount();
        // The size is read from the source when the agent asks, not when the job started.
        return new MxFileInfo(src.getAbsolutePath(), files[index].getDestinationPath(), files[index].getMode(), src.length());
    }

    public void reportState(MxTargetState_t state, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
        // Signed over the job ID and the state's name, e.g. "RUNNING"; this path never calls
        // targetEnded, so a terminal state reported here does not end the job by itself.
        MxSshClientImpl.verify(sig, myStatus.getJobID(), state.toString());
        DEBUG.log(myHostName + " is " + state);
        myStatus.setState(state);
        send();
    }

    public void reportFailure(Exception e, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
        MxSshClientImpl.verify(sig, myStatus.getJobID(), e.toString());
        DEBUG.log(myHostName + " failed: " + e);
        // The status change and its event happen under the MxDTF lock, which targetEnded's rule
        // relies on; targetEnded is called after the block and takes that lock itself.
        synchronized (myDTF) {
            // A kill from the agent becomes KILLED with the exception kept; any other failure goes
            // through fail.
            if (e instanceof com.hp.mx.dtf.sshClient.MxAgentTaskKilledException) {
                myStatus.setState(MxTargetState_t.KILLED);
                myStatus.setException(e);
            } else {
                myStatus.fail(e);
            }
            myStatus.restoreOutput(getOutputDir());
            send();
        }
        myDTF.targetEnded(myJob, this);
    }

    public void returnResults(int exitCode, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
        MxSshClientImpl.verify(sig, myStatus.getJobID(), String.valueOf(exitCode));
        DEBUG.log(myHostName + " returned " + exitCode);
        synchronized (myDTF) {
            // The exit code decides the completed status; the event follows after the output step
            // below.
            myStatus.complete(exitCode);
            myStatus.restoreOutput(getOutputDir());
            send();
        }
        myDTF.targetEnded(myJob, this);
    }

    private void send() throws RemoteException {
        myJob.processEvent(new MxEvent(this, MxEventType_t.Values.OBJECT_MODIFIED_EVENT, myStatus.clone()));
    }
}
