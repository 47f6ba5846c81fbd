package com.hp.mx.core.taskmanager;

import com.hp.mx.core.daemon.MxTransaction;

import java.io.Serializable;

/**
 * Data of the "runSingleTask" automation message (the task to run and the transaction
 * to run it with) and of its reply (the job started or the exception of the run).
 */
public class TaskRunMessageData implements Serializable {

    static final long serialVersionUID = 1L;

    private TaskObject myTask;
    /**
     * Transient: the transaction does not travel with a serialized message and is null after
     * reading.
     */
    private transient MxTransaction myTransaction;
    private String myJobIdStarted;
    private Exception myException;

    /**
     * No-argument form: the task and transaction stay null.
     */
    public TaskRunMessageData() {
    }

    public TaskRunMessageData(TaskObject task, MxTransaction transaction) {
        myTask = task;
        myTransaction = transaction;
    }

    public TaskObject getTaskObject() { return myTask; }
    public MxTransaction getMxTransaction() { return myTransaction; }
    public String getJobIdStarted() { return myJobIdStarted; }
    public void setJobIdStarted(String id) { myJobIdStarted = id; }
    public Exception getExceptionFromRun() { return myException; }
    public void setExceptionFromRun(Exception e) { myException = e; }
}
