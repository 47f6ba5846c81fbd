/*
 * Declares the task operations a presentation calls: adding, changing, deleting and reading
 * scheduled tasks, listing tasks with or without a filter, managing time filters, and starting or
 * previewing runs. Every method declares MxFailedAuthenticationException and
 * MxInvalidTransactionException besides its own failures. The task methods name specific failures
 * such as undefined or duplicate tasks. The time filter and run methods declare only the general
 * MxException.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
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
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import java.util.List;

/**
 * What the presentations (portal, command line) reach of the tasks, their schedules and time filters, and their runs.
 *
 * @see MxClient
 */
public interface TaskClient extends MxClient {
    /**
     * Gives back an MxObjectID for the added task, which deleteTask and getTask then take.
     */
    public MxObjectID addScheduledTask(TaskObject task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, DuplicateTaskException, UndefinedTaskException, MxObjectPersistenceException;

    /**
     * Declares the widest set of failures in the interface: undefined query, user, tool and task,
     * duplicate task, and persistence.
     */
    public void modifyScheduledTask(TaskObject task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException, DuplicateTaskException, MxUndefinedUserException, MxUndefinedToolException, MxObjectPersistenceException, UndefinedTaskException;

    public void deleteTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException;

    public TaskObject getTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException;

    public List getScheduledTaskList()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException;

    /**
     * The filtered form of the task list; getScheduledTaskList takes no filter.
     */
    public List getTaskList(TaskFilter filter)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException;

    /**
     * Declares no persistence failure, unlike the task lists.
     */
    public List getTimeFilterList()
        throws MxFailedAuthenticationException, MxInvalidTransactionException;

    public void addTimeFilter(TimeFilter filter)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    public void modifyTimeFilter(TimeFilter filter)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    /**
     * Time filters are added and changed as TimeFilter objects but deleted by their String name.
     */
    public void deleteTimeFilter(String filterName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    /**
     * Names a stored task by its ID, whereas runTool takes an MxRunnableTask directly; both give
     * back a String.
     */
    public String manuallyRunTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    public String runTool(MxRunnableTask task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    public MxRunnableTask previewTool(MxRunnableTask task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;

    /**
     * Like previewTool, with an MxUserName sent alongside the task.
     */
    public MxRunnableTask previewToolForUser(MxRunnableTask task, MxUserName userName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException;
}
