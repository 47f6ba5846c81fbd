package com.hp.mx.core.taskmanager;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.GenericReplyEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.querymanager.UndefinedQueryException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.XeDateAndTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 *  A XE object to run tasks, handles timer based tasks and tasks that have query based deltas.
 */
public class TaskSchedulerEngine extends ManagementAutomatableAdapter {

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("TaskEngine","This debug level is for the task scheduler and handles manual execution of the task ");

    /*
    * the internal event that the engine is currently processing
    */
    private AutomationEvent myDrivingEvent = null;
    private boolean myHasRunStartupTasks = false;
    private long lastRunTimeMs = 0;
    private TaskController myTaskController = null;
    private ComputeTaskQueryDeltas myTaskDeltaWorker = null;

    /**
     * During a timer based traversal of the tasks, this will hold the tasks with add or remove
     * delta type schedules, they will be run after the entire list is traversed.
     */
    private ArrayList myQueryBasedTasks = null;

    public TaskSchedulerEngine() {

        super();
        try
        {
            myTaskController = TaskController.getDefaultController();
            myTaskDeltaWorker = new ComputeTaskQueryDeltas();
            ArrayList curTasksWithAddOrRemovedSchedules = new ArrayList();
            List allScheduledTasks = myTaskController.getScheduledTaskList();

            /*
            * Loop over the tasks here and collect the tasks that have delta
            * schedules (schedule types 1 and 2) as the baseline
            */
            Iterator iter = allScheduledTasks.iterator();
            while (iter.hasNext()) {
                TaskObject aTaskToCheck = (TaskObject) iter.next();
                // Types 1 and 2 are the add/remove delta schedules, the same test as in
                // checkTaskSchedule.
                if ((aTaskToCheck.getSchedule().getScheduleType() == 1)
                    || (aTaskToCheck.getSchedule().getScheduleType() == 2)) {
                    curTasksWithAddOrRemovedSchedules.add(aTaskToCheck);
                }
            }
            // This baseline of delta-schedule tasks is what the first delta computation is
            // compared against.
            myTaskDeltaWorker.setBaseLine(curTasksWithAddOrRemovedSchedules);
        }
        catch (MxException ex)
        {
            myDebug.log(1,"Fatal error, could not get default task controller ");
            myDebug.exception(ex);
        }
    }

    public String ComponentName() {
        return "Task Scheduler Engine";
    }

    public void destroy() {
    }

    public void start() {
        super.start();
    }

    public void stop() {
        super.stop();
    }

    public void setEvent(AutomationEvent e) {
        myDrivingEvent = e;
    }

    /**
     * Handles the driving event. An event with id 2, or an event without data, checks all
     * task schedules. An event carrying a TaskRunMessageData runs that single task and fires
     * a "runSingleTask.reply" event with the result.
     * @param comingFromPath - not used
     * @return the result of checking the schedules, false for unexpected event data,
     *         true after a single task run
     */
    public boolean determineOutputState(boolean comingFromPath) {
        boolean returnValue = false;
        // This list is rebuilt for every driving event. checkTaskSchedule fills it during a full
        // pass, and runTheQueryBasedTasks reads it afterwards, so the list must be reset before
        // any traversal.
        myQueryBasedTasks = new ArrayList(10);

        // Event id 2 checks all schedules regardless of the event data.
        if (myDrivingEvent.getEventId() == 2) {
            returnValue = checkAllTaskSchedules();
        } else if (myDrivingEvent.getData() == null) {
            myDebug.log(10,"Got a message to run tasks, but no data - check all then ");
            returnValue = checkAllTaskSchedules();
        } else if (myDrivingEvent.getData() instanceof TaskRunMessageData == false) {
            myDebug.log(10,"Got a message to run tasks, the data was not a TaskRunMessageData - error ");
            returnValue = false;
        } else {
            TaskRunMessageData taskRunData = (TaskRunMessageData) myDrivingEvent.getData();
            TaskRunMessageData raskRespData =
                runASingleTask(taskRunData.getTaskObject(), taskRunData.getMxTransaction());
            // The reply references the driving event and carries the job id or the exception from
            // the run.
            GenericReplyEvent reply = new GenericReplyEvent(this, "runSingleTask.reply", myDrivingEvent, raskRespData);
            InterconnectEngine.getDefaultEngine().fireEvent(reply);
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * check the schedule attribute for each of the scheduled tasks
     */
    private boolean checkAllTaskSchedules() {
        myDebug.log(10,"Task engine checking all task schedules ");

        // A pass is skipped when the previous completed pass ended less than 1000 ms ago.
        // lastRunTimeMs is set only at the end of a completed pass, so skipped passes don't push
        // the window forward. Its initial 0 lets the first pass always run.
        if ((System.currentTimeMillis() - lastRunTimeMs) < 1000) {
            myDebug.log(10,"The task scheduler engine skipped a timer message, things are backing up ");
            return false;
        }

        List allScheduledTasks = myTaskController.getScheduledTaskList();
        Iterator iter = allScheduledTasks.iterator();
        while (iter.hasNext()) {
            TaskObject aTaskToCheck = (TaskObject) iter.next();
            myDebug.log(15,"TaskSchedule engine, checking task " + aTaskToCheck.getName().toString());
            if (checkTaskSchedule(aTaskToCheck)) {
                aTaskToCheck.getSchedule();
                // If building the owner transaction fails, transaction stays null and
                // runASingleTask builds its own from the owner.
                MxCoreTransaction transaction = null;
                /**
                 * The transaction needed to run the task, For scheduled tasks the owner is the user that created
                 * the task, the locale is the task's locale.
                 */
                try {
                    MxObjectID userObjectId = new MxObjectID(new MxUserName(aTaskToCheck.getTaskOwner()));
                    transaction = new MxCoreTransaction(userObjectId);
                    transaction.setLocale(aTaskToCheck.getTaskLocale());
                } catch (Exception ex) {
                    myDebug.exception(ex);
                }
                // Run count, last run time and the save to the DB all happen inside
                // runASingleTask.
                runASingleTask(aTaskToCheck,transaction);
            }
        }
        runTheQueryBasedTasks();
        // This is set only after the first completed pass, so run-on-startup schedules fire on
        // that first pass only.
        myHasRunStartupTasks = true;
        lastRunTimeMs = System.currentTimeMillis();

        return true;
    }

    /**
     * Called for a scheduled task, this compares the current time to the schedule and run
     * date. The schedule attribute is evaluated to determine if the task should be run now for
     * this particular schedule type the times stored in this object are assumed to be UTC
     * @param aTaskToCheck
     * @return true if the task should be run at this point, false if not
     */
    private boolean checkTaskSchedule(TaskObject aTaskToCheck) {
        ScheduleObject schedObj = aTaskToCheck.getSchedule();
        Calendar rightNowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        MxTool theTool = aTaskToCheck.getMxTool();

        /*
        * Null out the seconds value, this allows tasks to be run with a time of exactly xx:xx
        */
        rightNowCal.set(Calendar.SECOND,0);
        rightNowCal.set(Calendar.MILLISECOND,0);

        if (schedObj.getScheduleIsDisabled() == true) {
            myDebug.log(15,"Schedule is disabled ");
            return false;
        }

        // schedule types 1 and 2 are the add / remove delta schedules
        if (((schedObj.getScheduleType() != 1)
             && (schedObj.getScheduleType() != 2)) == false) {
            myQueryBasedTasks.add(aTaskToCheck);
            myDebug.log(15,"Schedule is add remove, added task to list ");
            return false;
        }

        /*
        * If it is a time ranged schedule, then check the max run count, this test is not relevant for the add
        * or remove based schedules
        */
        if ((schedObj.getMaxRunCount() != 0) && (schedObj.getMaxRunCount() <= aTaskToCheck.getRunCount())) {
            myDebug.log(15,"Hit max run count! ");
            return false;
        }

        // A null stop date, or one at 0 ms or earlier, means there is no end date.
        if ((schedObj.getWhenToStop() != null) && (schedObj.getWhenToStop().getTimeInMillis() > 0) && (schedObj.getWhenToStop().getTimeInMillis() < rightNowCal.getTimeInMillis())) {
           myDebug.log(15,"Task has Passed the run until date " + schedObj.getWhenToStop());
            return false;
       }

        /*
        * Special handling for the discovery tasks: if discovery is not configured, we should not run them
        */
        String toolId = theTool.getClientAttribute("tool-id");
        // Discovery tasks stay idle until the discoveryConfigured setting is "yes". A missing
        // setting counts as not configured.
        if (((toolId != null) && toolId.equals("DISCOVER_SYSTEMS")) && !GlobalSettings.getProperty("discoveryConfigured","").equals("yes")) {
            myDebug.log(15,"Have discovery task, but it is not configured yet ");
            return false;
        }

        /** run a run on startup schedule if the engine has not run
            startup tasks yet, regardless of the next execution time
        */
        if (!myHasRunStartupTasks && schedObj.getShouldRunOnStartup()) {
            myDebug.log(15,"run on startup is set ");
            return true;
        }

        // A null next date means the schedule has no further runs.
        Calendar executionTime = schedObj.getNextValidExecutionDate(aTaskToCheck.getRunCount());
        if (executionTime == null) {
            myDebug.log(15,"Task Schedule engine no next run ");
            return false;
        }

        // A changed schedule is saved before the due-time comparison. Save errors are only logged,
        // and the check goes on with the in-memory schedule.
        if (schedObj.getScheduleHasChanged()) {
            MxObjectID userObjectId = null;
            try {
                userObjectId = new MxObjectID(new MxUserName(aTaskToCheck.getTaskOwner()));
                MxCoreTransaction coreTransaction = new MxCoreTransaction(userObjectId);
                coreTransaction.setLocale(aTaskToCheck.getTaskLocale());
                myTaskController.modifyScheduledTask(coreTransaction, aTaskToCheck);
            } catch (UndefinedQueryException ex1) {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(ex1);
            } catch (DuplicateTaskException ex1) {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(ex1);
            } catch (MxUndefinedUserException ex1) {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(ex1);
            } catch (MxUndefinedToolException ex1) {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(ex1);
            } catch (MxInvalidTransactionException ex1) {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(ex1);
            } catch (MxObjectPersistenceException pex) {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(pex);
            } catch (UndefinedTaskException udex) {
                myDebug.log(1,"Error saving task schedule update to DB!!, removed ");
                myDebug.exception(udex);
            } catch (MxInvalidObjectNameException ex) {
            }
        }

        /*
        * need to clear the seconds value from the calendar so the comparison below works as expected,
        * the rightNowCal had the seconds cleared in a previous step
        */
        executionTime.set(Calendar.SECOND,0);
        executionTime.set(Calendar.MILLISECOND,0);

        /*
        * OK runit, the next scheduled time occurs in the past, or is right now
        */
        if (executionTime.before(rightNowCal) || executionTime.equals(rightNowCal)) {
            if (myDebug.check(25)) {
                myDebug.log(25,"Task Schedule engine will run: now= " + XeDateAndTime.getDateAndTimeWithDay(rightNowCal.getTime(), true) + " next exe time " + XeDateAndTime.getDateAndTimeWithDay(executionTime.getTime(), true));
            }
        } else {
            if (myDebug.check(25)) {
                myDebug.log(25,"Task Schedule engine will not run, now= " + XeDateAndTime.getDateAndTimeWithDay(rightNowCal.getTime(), true) + " next exe time " + XeDateAndTime.getDateAndTimeWithDay(executionTime.getTime(), true));
            }
            // The next execution time is still in the future, so the task is not due.
            return false;
        }

        /*
        * Interval type 7 runs only once until the has run deltas flag is cleared,
        * interval type 8 is never run from here.
        */
        if (schedObj.getIntervalType() == 7) {
            if (schedObj.getHasRunDeltasFlag()) {
                return false; /**<---- has run once, return from here */
            }

            schedObj.setHasRunDeltasFlag(true);
        } else if (schedObj.getIntervalType() == 8) {
            return false;
        }

        /*
        * set the base schedule time to the current time
        */
        schedObj.setBaseScheduleTime(rightNowCal);
        return true;
    }

    /**
     * Run the query based tasks, these are stored in the myQueryBasedTasks member variable,
     * which was filled in checkTaskSchedule
     */
    private void runTheQueryBasedTasks() {
        // With no delta tasks in this pass, the delta computation and flag saving are skipped
        // entirely.
        if (myQueryBasedTasks.size() > 0) {
            myTaskDeltaWorker.setCurrentTasksToCheck(myQueryBasedTasks);
            List queryTasksWithResults = myTaskDeltaWorker.getRunnableTasksThatHaveDeltas();

            /**
             * Now have a list of the runnable tasks that have deltas,
             * loop over this list and run each of the tools
             */
            Iterator iter = queryTasksWithResults.iterator();
            while (iter.hasNext())
            {
                MxRunnableTask curRunnableTask = (MxRunnableTask) iter.next();
                try {

                    /**
                    * Note, the code below sets the HasRunDeltasFlag to true, so we need to fetch it first
                    */
                    boolean hasRunFlag = curRunnableTask.getSourceTask().getSchedule().getHasRunDeltasFlag();

                    MxObjectID userObjectId = null;
                    userObjectId =
                      new MxObjectID(new MxUserName(curRunnableTask.getTaskOwner()));
                    MxCoreTransaction coreTransaction =
                      new MxCoreTransaction(userObjectId);
                    coreTransaction.setLocale(curRunnableTask.getTaskLocale());

                    // The flag is set on the in-memory schedule here and saved by
                    // modifyScheduledTask below, whether or not the tool runs.
                    curRunnableTask.getSourceTask().getSchedule().setHasRunDeltasFlag(true);

                    /**
                     * Run the tool only if the flag was already set before this pass and the
                     * schedule's time filter passes for the current time.
                     */
                    Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    if (hasRunFlag && curRunnableTask.getSourceTask().getSchedule().passesTimeFilter(rightNow))
                    {
                        /*
                        * Increment the run count and set the last run time of the source task
                        */
                        curRunnableTask.getSourceTask().incrRunCount();
                        curRunnableTask.getSourceTask().setLastRunTime(rightNow);

                        /**
                         * Run the tool now
                         */
                        try {
                            myTaskController.runTool(coreTransaction, curRunnableTask);
                        }
                        catch (MxInvalidTransactionException invTrans) {
                            myDebug.log(1,"Error running task!! ");
                            myDebug.exception(invTrans);
                        }
                    }

                    try {
                        myTaskController.modifyScheduledTask(coreTransaction, curRunnableTask.getSourceTask());
                    } catch (MxObjectPersistenceException pex) {
                        myDebug.log(1,"Error saving task schedule update to DB!! ");
                        myDebug.exception(pex);
                    } catch (UndefinedTaskException udex) {
                        myDebug.log(1,"Error saving task schedule update to DB!!, removed ");
                        myDebug.exception(udex);
                    }
                }
                catch (Throwable th)
                {
                    myDebug.log(1,"Error running task !! ");
                    myDebug.exception(th);
                }
            }

            /*
            * persist the has run deltas flag for the query tasks that do not have it set yet
            */
            iter = myQueryBasedTasks.iterator();
            while (iter.hasNext()) {
                TaskObject aTask = (TaskObject) iter.next();
                // Delta tasks that never had the flag get it set and saved even when no deltas
                // were found. This way the first delta seen after this pass is treated as already
                // baselined.
                if (aTask.getSchedule().getHasRunDeltasFlag() == false) {

                    myDebug.log(10,"Update task to set has run deltas " + aTask.getNameString());

                    aTask.getSchedule().setHasRunDeltasFlag(true);
                    MxObjectID userObjectId = null;
                    try {
                        userObjectId = new MxObjectID(new MxUserName(aTask.getTaskOwner()));
                    } catch (MxInvalidObjectNameException ex) {
                    }
                    MxCoreTransaction coreTransaction =
                        new MxCoreTransaction(userObjectId);
                    coreTransaction.setLocale(aTask.getTaskLocale());
                    try {
                        myTaskController.modifyScheduledTask(coreTransaction, aTask);
                    } catch (MxObjectPersistenceException pex) {
                        myDebug.log(1,"Error saving task schedule update to DB!! ");
                        myDebug.exception(pex);
                    } catch (Exception udex) {
                        myDebug.log(1,"Error saving task schedule update to DB!!, removed ");
                        myDebug.exception(udex);
                    }
                }
            }
        }
    }

    /**
     * Run a single task. This is used by the entire task checking cycle, starting at the Timer,
     * and also the runNow message.
     * @return the response data holding the started job id or the exception from the run.
     */
    private TaskRunMessageData runASingleTask(TaskObject aTask, MxTransaction preferredTransaction) {
        String jobId = null;
        TaskRunMessageData respData = new TaskRunMessageData();

        try {
            myDebug.log(10,"---> Will try to run scheduled task " + aTask.getName().toString());
            MxRunnableTask theTaskToRun = MxRunnableTaskFactory.getInstance(aTask);
            theTaskToRun.setGUID(aTask.getGUID());
            theTaskToRun.setName(aTask.getName());

            /**
             * The transaction needed to run the task, if none was given the owner of the task is used
             */
            MxTransaction transaction = null;
            // A single-task message supplies its own transaction. Otherwise a transaction for the
            // task owner is built without setting a locale.
            if (preferredTransaction != null) {
                transaction = preferredTransaction;
            } else {
                MxObjectID userObjectId =
                    new MxObjectID(new MxUserName(aTask.getTaskOwner()));
                transaction = new MxCoreTransaction(userObjectId);
            }

            theTaskToRun.setTransaction(transaction);
            theTaskToRun.setTaskLocale(transaction.getLocale());

            /*
            * When the task is run, for any type of schedule, we need to increment the run count
            * and set the last run time.
            */
            aTask.setLastRunTime(Calendar.getInstance(TimeZone.getTimeZone("GMT")));
            aTask.incrRunCount();

            try {
                myTaskController.modifyScheduledTask(transaction, aTask);
            }
            catch (MxObjectPersistenceException pex)
            {
                myDebug.log(1,"Error saving task schedule update to DB!! ");
                myDebug.exception(pex);
                respData.setExceptionFromRun(pex);
            }
            catch (UndefinedTaskException udex)
            {
                myDebug.log(1,"Error saving task schedule update to DB!!, removed ");
                myDebug.exception(udex);
                respData.setExceptionFromRun(udex);
            }

            // If runTool throws, no job id is set, and the response carries only the exception, or
            // nothing for the catch-all case.
            jobId = myTaskController.runTool(transaction, theTaskToRun);
            respData.setJobIdStarted(jobId);
        }
        catch (MxUndefinedToolException udt)
        {
            myDebug.exception(udt);
            respData.setExceptionFromRun(udt);
        }
        catch (EmptyQueryResultsException emptyRes)
        {
            /**
            * Note, if a task runs at a scheduled time, and the query result size is zero,
            * the run count has still been incremented
            */
            myDebug.log(15,"Tried to run scheduled task - no results in query, did not create job" + aTask.getName().toString());
            respData.setExceptionFromRun(emptyRes);
        }
        catch (Throwable th)
        {
            myDebug.exception(th);
        }

        return (respData);
    }
}
