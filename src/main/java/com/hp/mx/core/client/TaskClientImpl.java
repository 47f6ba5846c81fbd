/*
 * Carries out TaskClient for one session by forwarding each method to the task controller, with a
 * transaction from the session as the first argument. Every method keeps the same order: draw the
 * transaction, make the remote call, and return the controller's result unchanged, or return
 * nothing for the void calls. Checked exceptions from the controller pass straight through.
 * RemoteException is the only one caught; it is traced through DEBUG, so the remote cause ends up
 * in the trace and not in the exception that is thrown.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.controllers.TaskControllerIfc;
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
import com.hp.mx.utilities.debug.MxTracer;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The client of the tasks, their schedules and time filters, and their runs: calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class TaskClientImpl extends MxClientImpl implements TaskClient {
    private static final String TRACER_NAME = "TaskClientImpl";
    /**
     * One tracer for the whole class, so the exception traces of every method here go under the
     * same name.
     */
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * The same object the constructor hands to the base class, kept here under its task-specific
     * type for the calls below.
     */
    protected TaskControllerIfc myController;
    /**
     * Hands out the transaction each call sends; this class never replaces it after construction.
     */
    protected MxSessionClientImpl mySession;

    /**
     * Both arguments are stored as given with no check here, so a null session fails only later,
     * when the first call asks it for a transaction.
     */
    public TaskClientImpl(MxSessionClientImpl session, TaskControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }

    public MxObjectID addScheduledTask(TaskObject task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, DuplicateTaskException, UndefinedTaskException, MxObjectPersistenceException {
        try {
            // The transaction is drawn before the remote call starts, so a failure in
            // nextTransaction means no controller call is made.
            return myController.addScheduledTask(mySession.nextTransaction(), task);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            // The RemoteException is not chained into the new exception; only the DEBUG trace
            // above keeps its details.
            throw new MxSessionClosedException();
        }
    }

    public void modifyScheduledTask(TaskObject task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedQueryException, DuplicateTaskException, MxUndefinedUserException, MxUndefinedToolException, MxObjectPersistenceException, UndefinedTaskException {
        try {
            // Void, so success shows only as a normal return; any of the eight declared exceptions
            // the controller throws reaches the caller unchanged.
            myController.modifyScheduledTask(mySession.nextTransaction(), task);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void deleteTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException {
        try {
            // No local lookup comes before the delete; the ID goes to the controller as given.
            myController.deleteTask(mySession.nextTransaction(), taskID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public TaskObject getTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException {
        try {
            // Returns whatever TaskObject the controller sends, with no null check here.
            return myController.getTask(mySession.nextTransaction(), taskID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getScheduledTaskList()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            // Only the transaction is sent; getTaskList is the filtered form.
            return myController.getScheduledTaskList(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getTaskList(TaskFilter filter)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxObjectPersistenceException {
        try {
            // The filter is passed on untouched; this client does no filtering of its own.
            return myController.getTaskList(mySession.nextTransaction(), filter);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public List getTimeFilterList()
        throws MxFailedAuthenticationException, MxInvalidTransactionException {
        try {
            // Only authentication and transaction failures are declared here, besides the session
            // closing.
            return myController.getTimeFilterList(mySession.nextTransaction());
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void addTimeFilter(TimeFilter filter)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // Any controller failure other than the two named ones comes back as the general
            // MxException.
            myController.addTimeFilter(mySession.nextTransaction(), filter);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void modifyTimeFilter(TimeFilter filter)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // Changes are sent as a whole TimeFilter object, just as in addTimeFilter.
            myController.modifyTimeFilter(mySession.nextTransaction(), filter);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public void deleteTimeFilter(String filterName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // Deletes by name, so the caller does not need to hold the TimeFilter object.
            myController.deleteTimeFilter(mySession.nextTransaction(), filterName);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public String manuallyRunTask(MxObjectID taskID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // The controller's String is returned unchanged.
            return myController.manuallyRunTask(mySession.nextTransaction(), taskID);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public String runTool(MxRunnableTask task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // Unlike manuallyRunTask, the task is sent with the call instead of being named by an
            // ID.
            return myController.runTool(mySession.nextTransaction(), task);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxRunnableTask previewTool(MxRunnableTask task)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // Returns the controller's MxRunnableTask; this method does not update the argument.
            return myController.previewTool(mySession.nextTransaction(), task);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }

    public MxRunnableTask previewToolForUser(MxRunnableTask task, MxUserName userName)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxException {
        try {
            // The user name goes as the third argument, after the transaction and the task.
            return myController.previewToolForUser(mySession.nextTransaction(), task, userName);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw new MxSessionClosedException();
        }
    }
}
