package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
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
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

/**
 * The remote object of the controller of the tasks, their schedules and time filters, and their runs: forwards each call to the
 * server's TaskController.
 */
public class TaskControllerImpl extends UnicastRemoteObject implements TaskControllerIfc {
    /**
     * Set only in the constructor. The object keeps no other state, so every decision, including
     * checking the transaction, belongs to TaskController. Nothing here is synchronized, and RMI
     * may deliver calls on several threads at once.
     */
    private TaskController myController;

    /**
     * UnicastRemoteObject's constructor runs before this body and exports the object. A
     * RemoteException there, or a persistence failure while getting the default controller, fails
     * construction.
     */
    public TaskControllerImpl() throws MxObjectPersistenceException, RemoteException {
        myController = TaskController.getDefaultController();
    }

    /**
     * The transaction is passed through unchanged. No check is added here, so refusals come only
     * from TaskController.
     */
    public MxObjectID addScheduledTask(MxTransaction transaction, TaskObject task)
        throws RemoteException, MxInvalidTransactionException, DuplicateTaskException, UndefinedTaskException, MxObjectPersistenceException {
        return myController.addScheduledTask(transaction, task);
    }

    public void modifyScheduledTask(MxTransaction transaction, TaskObject task)
        throws RemoteException, MxInvalidTransactionException, UndefinedQueryException, DuplicateTaskException, MxUndefinedUserException, MxUndefinedToolException, MxObjectPersistenceException, UndefinedTaskException {
        myController.modifyScheduledTask(transaction, task);
    }

    public void deleteTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException {
        myController.deleteTask(transaction, taskID);
    }

    public TaskObject getTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException {
        return myController.getTask(transaction, taskID);
    }

    public List getScheduledTaskList(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException {
        return myController.getScheduledTaskList(transaction);
    }

    public List getTaskList(MxTransaction transaction, TaskFilter filter)
        throws RemoteException, MxInvalidTransactionException, MxObjectPersistenceException {
        return myController.getTaskList(transaction, filter);
    }

    public List getTimeFilterList(MxTransaction transaction)
        throws RemoteException, MxInvalidTransactionException {
        return myController.getTimeFilterList(transaction);
    }

    public void addTimeFilter(MxTransaction transaction, TimeFilter filter)
        throws RemoteException, MxInvalidTransactionException, MxException {
        myController.addTimeFilter(transaction, filter);
    }

    public void modifyTimeFilter(MxTransaction transaction, TimeFilter filter)
        throws RemoteException, MxInvalidTransactionException, MxException {
        myController.modifyTimeFilter(transaction, filter);
    }

    public void deleteTimeFilter(MxTransaction transaction, String filterName)
        throws RemoteException, MxInvalidTransactionException, MxException {
        myController.deleteTimeFilter(transaction, filterName);
    }

    /**
     * Each method forwards the same arguments and lets the same exceptions through. Signatures
     * must stay in step with TaskControllerIfc and TaskController.
     */
    public String manuallyRunTask(MxTransaction transaction, MxObjectID taskID)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.manuallyRunTask(transaction, taskID);
    }

    public String runTool(MxTransaction transaction, MxRunnableTask task)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.runTool(transaction, task);
    }

    public MxRunnableTask previewTool(MxTransaction transaction, MxRunnableTask task)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.previewTool(transaction, task);
    }

    public MxRunnableTask previewToolForUser(MxTransaction transaction, MxRunnableTask task, MxUserName userName)
        throws RemoteException, MxInvalidTransactionException, MxException {
        return myController.previewToolForUser(transaction, task, userName);
    }

    /**
     * The listener is not kept, and no exception is thrown, so registering always appears to
     * succeed.
     */
    public void addListener(MxRemoteEventListener in_Listener) throws RemoteException {
        // no events are forwarded to clients
    }

    /**
     * addListener keeps nothing, so there is nothing to remove. Any argument, null included, is
     * accepted.
     */
    public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException {
    }
}
