package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.DuplicateTaskException;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.TaskFilter;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TimeFilter;
import com.hp.mx.core.taskmanager.UndefinedTaskException;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.exceptions.MxException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote interface of the controller of the tasks, their schedules and time filters, and their runs, as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface TaskControllerIfc extends MxControllerIfc {
    /**
     * Adds the task to the schedule and returns its object id. Besides an invalid transaction, a
     * duplicate task, an undefined task or a persistence failure can refuse it.
     */
    public MxObjectID addScheduledTask(MxTransaction transaction, TaskObject task)
        throws RemoteException, MxInvalidTransactionException, DuplicateTaskException, UndefinedTaskException, MxObjectPersistenceException;

    /**
     * Replaces a scheduled task with the given one. Refusals also include undefined query, user
     * and tool exceptions, so a caller must handle more cases than for adding.
     */
    public void modifyScheduledTask(MxTransaction transaction, TaskObject task)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException, DuplicateTaskException, MxUndefinedUserException, MxUndefinedToolException, MxObjectPersistenceException, UndefinedTaskException;

    public void deleteTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException;

    public TaskObject getTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException;

    /**
     * Returns a raw List, so the element type is not fixed by this signature and callers cast each
     * element.
     */
    public List getScheduledTaskList(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException;

    /**
     * Tasks chosen by the filter, as a raw List like getScheduledTaskList.
     */
    public List getTaskList(MxTransaction transaction, TaskFilter filter)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException;

    public List getTimeFilterList(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException;

    public void addTimeFilter(MxTransaction transaction, TimeFilter filter)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public void modifyTimeFilter(MxTransaction transaction, TimeFilter filter)
        throws RemoteException, MxInvalidTransactionException, MxException;

    /**
     * Time filters are removed by name, while addTimeFilter and modifyTimeFilter take the whole
     * filter.
     */
    public void deleteTimeFilter(MxTransaction transaction, String filterName)
        throws RemoteException, MxInvalidTransactionException, MxException;

    /**
     * Runs the stored task of the id on request and returns a String to the client.
     */
    public String manuallyRunTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public String runTool(MxTransaction transaction, MxRunnableTask task)
        throws RemoteException, MxInvalidTransactionException, MxException;

    public MxRunnableTask previewTool(MxTransaction transaction, MxRunnableTask task)
        throws RemoteException, MxInvalidTransactionException, MxException;

    /**
     * Same as previewTool, but the user name is given explicitly instead of coming only from the
     * transaction.
     */
    public MxRunnableTask previewToolForUser(MxTransaction transaction, MxRunnableTask task, MxUserName userName)
        throws RemoteException, MxInvalidTransactionException, MxException;
}
