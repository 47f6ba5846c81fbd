/*
 * Keeps tasks in the object store under the kind "task", keyed by task name, and starts runs
 * through the job manager. Each public call that takes a transaction verifies it with the session
 * manager first, and updates the session only after the work succeeds, so a call that throws
 * leaves the session untouched. Reads go through load and find, which rescan the whole store on
 * every call. Writes go through store, which enforces unique names and assigns keys. Every run
 * goes through runTool, which fills in the creator and owner, validates the task, authorizes it
 * for non-core transactions and starts the job; time filters are handed on to TimeFilterManager.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.authorizationmanager.MxUnauthorizedUserException;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.DuplicateTaskException;
import com.hp.mx.core.taskmanager.EmptyQueryResultsException;
import com.hp.mx.core.taskmanager.MxNullParamStringFacade;
import com.hp.mx.core.taskmanager.MxObjectStore;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.TaskFilter;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TimeFilter;
import com.hp.mx.core.taskmanager.TimeFilterManager;
import com.hp.mx.core.taskmanager.UndefinedTaskException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The controller of the tasks (a tool with its targets, parameters and schedule, kept in the
 * object store under their names) and of their runs: runTool hands a
 * runnable task to the job manager, which starts it as a job and returns the job's id.
 */
public class TaskController extends MxController {
    private static final String TRACER_NAME = "TaskController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Lazily created single instance; only getDefaultController assigns it, and it does so under
     * the class lock.
     */
    private static TaskController ourController = null;

    private TaskController() {
    }

    /**
     * Synchronized so that two first callers cannot each build an instance.
     */
    public static synchronized TaskController getDefaultController() throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new TaskController();
        }
        return ourController;
    }

    // ------------------------------------------------------------ repository

    private static final String KIND = "task";

    /**
     * Reads every stored task again on each call. Any failure, checked or unchecked, is traced and
     * rewrapped, so callers only ever see a persistence exception.
     */
    private static List load() throws MxObjectPersistenceException {
        try {
            return MxObjectStore.getAll(KIND);
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        }
    }

    /** The stored task of the id; one that cannot be read counts as not defined. */
    private static TaskObject find(MxObjectID taskID) throws UndefinedTaskException {
        List tasks;
        try {
            // A read failure becomes UndefinedTaskException carrying the ID and the cause's
            // message, so callers of find never get a persistence error from it.
            tasks = load();
        } catch (MxObjectPersistenceException e) {
            throw new UndefinedTaskException(String.valueOf(taskID) + ": " + e.getMessage());
        }
        for (Iterator i = tasks.iterator(); i.hasNext(); ) {
            TaskObject task = (TaskObject) i.next();
            // An ID with a GUID matches by GUID only and never falls back to its name, so a GUID
            // that matches nothing throws even when a task has the same name.
            if ((null != taskID.getGUID()) ? taskID.getGUID().equals(task.getGUID())
                                          : String.valueOf(taskID.getObjectName()).equals(task.getNameString())) {
                return task;
            }
        }
        throw new UndefinedTaskException(String.valueOf(taskID));
    }

    /** Stores the task under its name; a new one gets the next key and a GUID. */
    private static synchronized void store(TaskObject task, boolean isNew)
        throws DuplicateTaskException, UndefinedTaskException, MxObjectPersistenceException {
        // One pass over the list finds both the highest key and the stored task that conflicts
        // with or matches the given one.
        List tasks = load();
        int maxKey = 0;
        TaskObject stored = null;
        for (Iterator i = tasks.iterator(); i.hasNext(); ) {
            TaskObject t = (TaskObject) i.next();
            maxKey = Math.max(maxKey, t.getKey());
            // A new task matches by name, which is a conflict. An existing task matches by key,
            // and any other task already holding its name means the rename would collide.
            if (isNew ? t.getNameString().equals(task.getNameString()) : t.getKey() == task.getKey()) {
                stored = t;
            } else if (!isNew && t.getNameString().equals(task.getNameString())) {
                throw new DuplicateTaskException("The task " + task.getNameString() + " already exists.");
            }
        }
        if (isNew && null != stored) {
            throw new DuplicateTaskException("The task " + task.getNameString() + " already exists.");
        }
        if (!isNew && null == stored) {
            throw new UndefinedTaskException(task.getNameString());
        }
        try {
            if (isNew) {
                // The key is the highest stored key plus one: stored keys 3 and 7 give 8, and an
                // empty store gives 1. Keys come from the current contents, so deleting the task
                // with the highest key frees that key for the next new task.
                task.setKey(maxKey + 1);
                if (null == task.getGUID()) {
                    // A GUID is built from the task and its new key only when the caller did not
                    // supply one.
                    task.setGUID(MxGUID.getNewInstance(task, task.getKey()));
                }
            } else if (!stored.getNameString().equals(task.getNameString())) {
                // Entries are keyed by name, so on a rename the old entry must be removed;
                // otherwise the put below would leave a second copy under the old name.
                MxObjectStore.remove(KIND, stored.getNameString());
            }
            MxObjectStore.put(KIND, task.getNameString(), task);
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        }
    }

    // ------------------------------------------------------------ tasks

    public TaskObject getTask(MxObjectID taskID, Locale locale)
        throws UndefinedTaskException, MxObjectPersistenceException {
        TaskObject task = find(taskID);
        // The locale is filled in only when the task has none, so a stored locale wins over the
        // caller's. This method does not write the change back to the store.
        if (null == task.getTaskLocale()) {
            task.setTaskLocale(locale);
        }
        return task;
    }

    public TaskObject getTask(MxTransaction transaction, MxObjectID taskID)
        throws MxInvalidTransactionException, UndefinedTaskException {
        // No privilege is passed here, unlike deleteTask and the time filter changes.
        mySessionManager.verifyTransaction(transaction, null);
        TaskObject task = find(taskID);
        mySessionManager.updateSession(transaction);
        return task;
    }

    /** Every stored task (each carries its schedule); none when the store cannot be read. */
    public List getScheduledTaskList() {
        try {
            return load();
        } catch (MxObjectPersistenceException e) {
            return new ArrayList();
        }
    }

    public List getScheduledTaskList(MxTransaction transaction)
        throws MxInvalidTransactionException, MxObjectPersistenceException {
        mySessionManager.verifyTransaction(transaction, null);
        return getScheduledTaskList();
    }

    /**
     * The stored tasks the filter passes: owned by its user, of its tools or tool groups
     * (toolboxes), with one of its schedule types; a criterion the filter leaves empty passes all.
     */
    public List getTaskList(MxTransaction transaction, TaskFilter filter)
        throws MxInvalidTransactionException, MxObjectPersistenceException {
        mySessionManager.verifyTransaction(transaction, null);
        List tasks = new ArrayList();
        for (Iterator i = getScheduledTaskList().iterator(); i.hasNext(); ) {
            TaskObject task = (TaskObject) i.next();
            // A null filter passes every task.
            if (null == filter || passes(filter, task)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    private static boolean passes(TaskFilter filter, TaskObject task) {
        MxTool tool = task.getMxTool();
        // Compares the filter user's name with the owner string, so a task with no owner fails
        // whenever the filter names a user.
        if (null != filter.getFilteredUser()
            && !filter.getFilteredUser().getNameString().equals(task.getTaskOwner())) {
            return false;
        }
        List tools = filter.getAllFilterTools();
        if (null != tools && !tools.isEmpty()) {
            boolean found = false;
            for (Iterator i = tools.iterator(); !found && i.hasNext(); ) {
                // Stops at the first listed tool whose object ID equals the task tool's ID; a task
                // without a tool fails any non-empty tool list.
                found = null != tool && tool.getObjectID().equals(((MxTool) i.next()).getObjectID());
            }
            if (!found) {
                return false;
            }
        }
        HashMap groups = filter.getAllFilteredToolGroups();
        if (null != groups && !groups.isEmpty()) {
            boolean found = false;
            // Only the keys of the groups map matter; they are compared with the tool's toolbox
            // names.
            String[] boxes = (null == tool) ? null : tool.getToolBoxes();
            for (int i = 0; !found && null != boxes && i < boxes.length; i++) {
                found = groups.containsKey(boxes[i]);
            }
            if (!found) {
                return false;
            }
        }
        HashMap types = filter.getAllFilteredScheduleTypes();
        // A task without a schedule passes the schedule type check whatever types are set.
        return null == types || types.isEmpty() || null == task.getSchedule()
            || filter.hasScheduledType(task.getSchedule().getScheduleType());
    }

    public MxObjectID addScheduledTask(MxTransaction transaction, TaskObject task)
        throws MxInvalidTransactionException, DuplicateTaskException, UndefinedTaskException,
               MxObjectPersistenceException {
        MxUser user = mySessionManager.verifyTransaction(transaction, null);
        if (null == task.getTaskOwner()) {
            // The caller's owner is kept if given. The verified user always becomes the creator
            // (next line).
            task.setTaskOwner(user.getNameString());
        }
        task.setCreatedBy(user.getNameString());
        // Called before getObjectID so that the returned ID is read after store has assigned the
        // key and any missing GUID to this same object.
        store(task, true);
        mySessionManager.updateSession(transaction);
        return task.getObjectID();
    }

    /** Stores the changed task (its schedule and run counts as the scheduler updates them). */
    public void modifyScheduledTask(MxTransaction transaction, TaskObject task)
        throws UndefinedQueryException, DuplicateTaskException, MxUndefinedUserException,
               MxUndefinedToolException, MxInvalidTransactionException, MxObjectPersistenceException,
               UndefinedTaskException {
        mySessionManager.verifyTransaction(transaction, null);
        // A query id of 0 means no query; any other id must name an existing query.
        if (0 != task.getQueryId() && null == Query.getQuery(task.getQueryId())) {
            throw new UndefinedQueryException(String.valueOf(task.getQueryId()));
        }
        if (0 == task.getKey()) {
            // A key of 0 means the caller's copy has none. It is taken from the stored task found
            // by ID, because store matches existing tasks by key.
            task.setKey(find(task.getObjectID()).getKey());
        }
        store(task, false);
        mySessionManager.updateSession(transaction);
    }

    public void deleteTask(MxTransaction transaction, MxObjectID taskID)
        throws MxInvalidTransactionException, UndefinedTaskException, MxObjectPersistenceException {
        // Among the task calls, only deletion demands the task modification privilege.
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
        TaskObject task = find(taskID);
        try {
            // Removed under the stored task's name rather than through the ID passed in, because
            // entries are keyed by name.
            MxObjectStore.remove(KIND, task.getNameString());
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        }
        mySessionManager.updateSession(transaction);
    }

    /** The FROM ... WHERE part of the SQL of the task's query, null when it has none. */
    public String getSqlStringForTaskQuery(TaskObject task) {
        // A query id of 0 means no query. The default locale is used when the task has none.
        Query query = (0 == task.getQueryId()) ? null : Query.getQuery(task.getQueryId());
        return (null == query) ? null : query.getFromWhereString(
            null == task.getTaskLocale() ? Locale.getDefault() : task.getTaskLocale());
    }

    /** The nodes (keyed and valued by MxObjectID) on which the user may run the tool. */
    public HashMap buildAuthorizedNodeSet(MxObjectID toolID, MxUserName userName) {
        // Failures are traced and swallowed, so the caller gets whatever nodes were added before
        // the failure, possibly none.
        HashMap nodes = new HashMap();
        try {
                MxUser user = MxUserManager.getDefaultManager().read(new MxObjectID(userName));
            List names = MxAuthorizationManager.getDefaultManager().listNodeNamesForTool(user.getObjectID(), toolID);
            for (Iterator i = names.iterator(); i.hasNext(); ) {
                // Each listed name is stringified and read back through the node manager to get
                // the node's full ID.
                MxObjectID id = MxNodeManager.getDefaultManager().read(
                    new MxObjectID(new MxNodeName(String.valueOf(i.next())))).getObjectID();
                // Key and value are the same ID, so the map works as a set.
                nodes.put(id, id);
            }
        } catch (MxException e) {
            DEBUG.exception(e);
        }
        return nodes;
    }

    // ------------------------------------------------------------ runs

    /** Starts the runnable task as a job and returns the job's id. */
    public String runTool(MxTransaction transaction, MxRunnableTask task)
        throws MxInvalidTransactionException, MxUndefinedToolException, EmptyQueryResultsException,
               MxException {
        final String METHOD_NAME = "runTool(MxTransaction,MxRunnableTask)";
        DEBUG.enter(METHOD_NAME);
        MxUser user = mySessionManager.verifyTransaction(transaction, null);
        task.setTransaction(transaction);
        if (null == task.getCreatedBy()) {
            task.setCreatedBy(user.getNameString());
        }
        // a task run now without an owner runs as the user who runs it
        if (null == task.getTaskOwner()) {
            task.setTaskOwner(user.getNameString());
        }
        task.validate(false);
        // a session user's run is held to the user's rights; the server's own runs (core transactions) are not
        if (!(transaction instanceof MxCoreTransaction)) authorize(user.getName(), task);
        String jobID;
        try {
            // MxExceptions from the job manager pass through unchanged. Any other exception is
            // traced and wrapped with the message key and code shown; a null message becomes
            // "null".
            jobID = MxJobManager.startJob(task);
        } catch (MxException e) {
            throw e;
        } catch (Exception e) {
            DEBUG.exception(e);
            throw new MxException(String.valueOf(e.getMessage()), "TASK_START_FAILED_MESSAGE", 255, e);
        }
        // The session is updated only after the job has started.
        mySessionManager.updateSession(transaction);
        DEBUG.exit(METHOD_NAME);
        return jobID;
    }

    /** Runs a new one-off task (made by the caller from a tool) and returns the job's id. */
    public String addRunNowTask(MxTransaction transaction, MxRunnableTask task) throws MxException {
        // Adds nothing of its own; it behaves exactly like runTool.
        return runTool(transaction, task);
    }

    /** Runs a stored task now and returns the job's id. */
    public String manuallyRunTask(MxTransaction transaction, MxObjectID taskID) throws MxException {
        // The stored task is looked up before the transaction is verified, so an unknown ID fails
        // even when the transaction is invalid.
        TaskObject task = find(taskID);
        MxRunnableTask runnable = com.hp.mx.core.taskmanager.MxRunnableTaskFactory.getInstance(task);
        return runTool(transaction, runnable);
    }

    /**
     * The task with its parameterized strings expanded for preview, nothing run; a run the
     * session's user may not make (the tool on each of its systems) is refused.
     */
    public MxRunnableTask previewTool(MxTransaction transaction, MxRunnableTask task) throws MxException {
        MxUser user = mySessionManager.verifyTransaction(transaction, null);
        // Validation and authorization come before expansion, so a refused preview expands
        // nothing.
        task.validate(true);
        authorize(user.getName(), task);
        task.previewStrings(new MxNullParamStringFacade());
        return task;
    }

    public MxRunnableTask previewToolForUser(MxTransaction transaction, MxRunnableTask task, MxUserName userName)
        throws MxException {
        // The execute-as user is set before previewTool runs, so validation and expansion see it.
        // Authorization then runs twice, once for the session user inside previewTool and once for
        // userName here, so both users must be allowed.
        task.setExecuteAsUser(userName.toString());
        previewTool(transaction, task);
        authorize(userName, task);
        return task;
    }

    /**
     * Refuses the run unless the user may run its tool on each of its systems, as the user's tools are listed;
     * a run on a list (no systems of its own), unless the user may run the tool on some system.
     */
    private static void authorize(MxUserName userName, MxRunnableTask task) throws MxException {
        // getRawTargets must not return null, since isEmpty is called on it; an empty list is
        // passed to the authorization manager as null.
        if (!MxAuthorizationManager.getDefaultManager().isToolAuthorized(new MxObjectID(userName),
                task.getMxTool().getObjectID(), task.getRawTargets().isEmpty() ? null : task.getRawTargets())) {
            throw new MxUnauthorizedUserException(userName);
        }
    }

    // ------------------------------------------------------------ time filters

    public List getTimeFilterList(MxTransaction transaction) throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        // Any failure gives an empty list rather than an exception.
        try {
            return TimeFilterManager.getDefaultManager().getTemplateList();
        } catch (Exception e) {
            DEBUG.exception(e);
            return new ArrayList();
        }
    }

    /**
     * MxExceptions are returned as they are and anything else becomes a persistence exception; the
     * exception is traced in both cases.
     */
    private static MxException wrap(Exception e) {
        DEBUG.exception(e);
        return (e instanceof MxException) ? (MxException) e : new MxObjectPersistenceException(e);
    }

    public void addTimeFilter(MxTransaction transaction, TimeFilter filter) throws MxException {
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
        try {
            TimeFilterManager.getDefaultManager().addTemplate(filter);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void modifyTimeFilter(MxTransaction transaction, TimeFilter filter) throws MxException {
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
        try {
            // The replacement is keyed by the new filter's name, so changing a filter's name
            // through this call leaves the filter under the old name in place.
            TimeFilterManager.getDefaultManager().removeTemplate(filter.getName());
            TimeFilterManager.getDefaultManager().addTemplate(filter);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void deleteTimeFilter(MxTransaction transaction, String filterName) throws MxException {
        mySessionManager.verifyTransaction(transaction, MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
        try {
            TimeFilterManager.getDefaultManager().removeTemplate(filterName);
        } catch (Exception e) {
            throw wrap(e);
        }
    }
}
