/*
 * Records one run of a runnable task: its id, state, times, percent complete, exception text and
 * one status per target host. The getters that read the task return null when there is no task,
 * except getToolType, which then gives SSA. Target statuses sit in a list guarded by the job's
 * lock. Adding a status recomputes the percent complete, and computeFinalState derives COMPLETE,
 * FAILED or SOME_FAILURES from the statuses. updateStatus copies progress from another copy of the
 * same job.
 */
package com.hp.mx.core.jobmanager;

import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxRunnableCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableSSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.toolmanager.MxFileCopyPair;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.dtf.MxInvalidTargetException;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One run of a task: its state, start and end times, progress and the status of each
 * target. A job's state follows its targets when they all end.
 */
public class MxJob implements Serializable {

    static final long serialVersionUID = 1L;

    private String myJobID;
    private MxRunnableTask myRunnableTask;
    /**
     * A new job starts PENDING; the state alone is read and written through synchronized getState
     * and setState.
     */
    private MxJobState_t myState = MxJobState_t.Values.PENDING;
    private long myStartTime;
    private long myEndTime;
    private int myPercentComplete;
    private String myExceptionText;
    /**
     * Target statuses in insertion order, at most one per host name; every method touching the
     * list holds this job's lock.
     */
    private final List myTargets = new ArrayList();

    public MxJob(MxRunnableTask task) {
        myRunnableTask = task;
        myJobID = task != null ? task.getJobID() : null;
    }

    public String getJobID() { return myJobID; }
    /**
     * Sets the id on the task as well, so the job and its task report the same id.
     */
    public void setJobID(String id) {
        myJobID = id;
        if (myRunnableTask != null) {
            myRunnableTask.setJobID(id);
        }
    }
    public MxRunnableTask getRunnableTask() { return myRunnableTask; }
    public synchronized MxJobState_t getState() { return myState; }
    public synchronized void setState(MxJobState_t s) { myState = s; }
    public long getStartTime() { return myStartTime; }
    public void setStartTimeNow() { myStartTime = System.currentTimeMillis(); }
    public long getEndTime() { return myEndTime; }
    public void setEndTimeNow() { myEndTime = System.currentTimeMillis(); }
    public int getPercentComplete() { return myPercentComplete; }
    public void setPercentComplete(int p) { myPercentComplete = p; }
    public String getExceptionText() { return myExceptionText; }
    public void setExceptionText(String t) { myExceptionText = t; }

    /**
     * The task's name becomes the object id; null when there is no task or the task has no name.
     */
    public MxObjectID getTaskID() {
        return myRunnableTask != null && myRunnableTask.getName() != null ? new MxObjectID(myRunnableTask.getName()) : null;
    }

    public String getTaskRunBy() { return myRunnableTask != null ? myRunnableTask.getCreatedBy() : null; }
    public String getToolName() { return myRunnableTask != null ? myRunnableTask.getMxTool().getNameString() : null; }

    /** "MSA" for a multi-system aware tool, else "SSA". */
    public String getToolType() {
        return myRunnableTask != null && myRunnableTask.getMxTool() instanceof MxMSACommandTool ? "MSA" : "SSA";
    }

    /** Whether the tool logs its output (a command tool saving its output to the log). */
    public boolean isLogEnabled() {
        return myRunnableTask != null && myRunnableTask.getMxTool() instanceof com.hp.mx.core.toolmanager.MxCommandTool
            && ((com.hp.mx.core.toolmanager.MxCommandTool) myRunnableTask.getMxTool()).getSaveOutputToLog();
    }

    /**
     * Only command tasks have a command line. Any exception while reading it is swallowed and
     * gives null, as in the two URL getters below.
     */
    public String getCommandLine() {
        try {
            return myRunnableTask instanceof MxRunnableCommandTask ? ((MxRunnableCommandTask) myRunnableTask).getCommandLine() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getMainURL() {
        try {
            return myRunnableTask instanceof MxRunnableWebLaunchTask ? ((MxRunnableWebLaunchTask) myRunnableTask).getMainURL() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getStatusURL() {
        try {
            return myRunnableTask instanceof MxRunnableWebLaunchTask ? ((MxRunnableWebLaunchTask) myRunnableTask).getStatusURL() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each pair gives its source path; tasks that are not MxRunnableSSACommandTask give an empty
     * array, not null.
     */
    public String[] getFileCopySources() {
        MxFileCopyPair[] p = files();
        String[] s = new String[p.length];
        for (int i = 0; i < p.length; i++) s[i] = p[i].getSourcePath();
        return s;
    }

    public String[] getFileCopyDestinations() {
        MxFileCopyPair[] p = files();
        String[] s = new String[p.length];
        for (int i = 0; i < p.length; i++) s[i] = p[i].getDestinationPath();
        return s;
    }

    private MxFileCopyPair[] files() {
        return myRunnableTask instanceof MxRunnableSSACommandTask ? ((MxRunnableSSACommandTask) myRunnableTask).getExpandedFiles()
            : new MxFileCopyPair[0];
    }

    /** Adds the status of a target, or replaces the one of the same host. */
    public synchronized void addTargetStatus(MxTargetStatus status) {
        // Searches linearly by host name; a status for a host already listed replaces the old one
        // in place, keeping its position.
        for (int i = 0; i < myTargets.size(); i++) {
            if (((MxTargetStatus) myTargets.get(i)).getHostname().equals(status.getHostname())) {
                myTargets.set(i, status);
                updatePercent();
                return;
            }
        }
        myTargets.add(status);
        updatePercent();
    }

    /**
     * Percent of targets in a terminal state, by integer division: 2 of 3 done gives 200 / 3 = 66.
     * An empty list gives 0 rather than dividing by zero. Called only from addTargetStatus, under
     * the job's lock.
     */
    private void updatePercent() {
        int done = 0;
        for (Iterator i = myTargets.iterator(); i.hasNext();) {
            if (((MxTargetStatus) i.next()).isTerminal()) done++;
        }
        myPercentComplete = myTargets.isEmpty() ? 0 : done * 100 / myTargets.size();
    }

    /**
     * Matches host names exactly with String.equals; an unknown host throws
     * MxInvalidTargetException rather than returning null.
     */
    public synchronized MxTargetStatus getTargetStatus(String hostname) throws MxInvalidTargetException {
        for (Iterator i = myTargets.iterator(); i.hasNext();) {
            MxTargetStatus t = (MxTargetStatus) i.next();
            if (t.getHostname().equals(hostname)) return t;
        }
        throw new MxInvalidTargetException("No target " + hostname + " in job " + myJobID);
    }

    /**
     * Looks up by node id instead of host name; an unknown id throws MxInvalidTargetException.
     */
    public synchronized MxTargetStatus getTargetStatus(MxObjectID nodeID) throws MxInvalidTargetException {
        for (Iterator i = myTargets.iterator(); i.hasNext();) {
            MxTargetStatus t = (MxTargetStatus) i.next();
            if (nodeID.equals(t.getNodeID())) return t;
        }
        throw new MxInvalidTargetException("No target " + nodeID + " in job " + myJobID);
    }

    /**
     * A new array each call, but its elements are the job's own status objects; the read-only
     * variant gives clones instead.
     */
    public synchronized MxTargetStatus[] getTargetStatusArray() {
        return (MxTargetStatus[]) myTargets.toArray(new MxTargetStatus[myTargets.size()]);
    }

    /** Copies of the target statuses, safe to read while the job runs. */
    public synchronized MxTargetStatus[] getTargetStatusArrayReadOnly() {
        return getTargetStatusArray(this);
    }

    /**
     * Clones each status of the snapshot into a new array in the same order, so changes to the
     * returned statuses leave the job's list untouched.
     */
    public static MxTargetStatus[] getTargetStatusArray(MxJob job) {
        MxTargetStatus[] a = job.getTargetStatusArray();
        MxTargetStatus[] c = new MxTargetStatus[a.length];
        for (int i = 0; i < a.length; i++) c[i] = (MxTargetStatus) a[i].clone();
        return c;
    }

    /**
     * Host names in the order their targets were first added.
     */
    public synchronized String[] getTargetNames() {
        String[] n = new String[myTargets.size()];
        for (int i = 0; i < n.length; i++) n[i] = ((MxTargetStatus) myTargets.get(i)).getHostname();
        return n;
    }

    /** Takes the state, times, progress and exception of another copy of this job. */
    public synchronized void updateStatus(MxJob other) {
        myState = other.getState();
        if (other.myStartTime != 0) myStartTime = other.myStartTime;
        if (other.myEndTime != 0) myEndTime = other.myEndTime;
        myPercentComplete = other.myPercentComplete;
        if (other.myExceptionText != null) myExceptionText = other.myExceptionText;
    }

    /** The terminal state the targets give: COMPLETE, FAILED or SOME_FAILURES (some failed). */
    public synchronized MxJobState_t computeFinalState() {
        int failed = 0;
        for (Iterator i = myTargets.iterator(); i.hasNext();) {
            MxTargetState_t s = ((MxTargetStatus) i.next()).getState();
            if (!MxTargetState_t.COMPLETE.equals(s)) failed++;
        }
        if (failed == 0) return MxJobState_t.Values.COMPLETE;
        return failed == myTargets.size() ? MxJobState_t.Values.FAILED : MxJobState_t.Values.SOME_FAILURES;
    }
}
