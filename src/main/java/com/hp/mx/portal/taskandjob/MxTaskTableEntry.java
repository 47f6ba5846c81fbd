package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.taskmanager.ScheduleIntervals;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.portal.core.MxTool_i18n;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Class to contain all the data that shows up in a row on the Task Table panel
 * of the Task Tab.
 */
public class MxTaskTableEntry {

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxTaskTableEntry", "");

    /**
     * A next run this many calendar years or more ahead of the current year is shown as NEVER.
     */
    public static final int TASK_MAX_YEAR_GAP = 3;

    protected MxLoginBean myUser = null;
    protected Locale myLocale = null;
    /**
     * Replaced in the constructor by the user's zone; the default only applies before that.
     */
    protected TimeZone myTimeZone = TimeZone.getDefault();
    protected TaskObject myTaskObject = null;
    protected List myJobIDs = null;
    protected MxJobClient myJobClient = null;
    protected boolean myTaskIsRunning = false;
    protected List myTableEntry = null;
    protected String myTaskName = null;
    protected String myTaskToolName = null;
    protected String myTaskLastRun = null;
    protected String myTaskSchedule = null;
    private MxTaskAndJobResourceBundle myRB = null;
    private MxDateAndTime myDateAndTime = null;

    /**
     * Constructor for MxTaskTableEntry
     * @param user The loginBean
     */
    public MxTaskTableEntry(MxLoginBean user) {
        myUser = user;
        myLocale = myUser.getLocale();
        myTimeZone = myUser.getTimeZone();
        myDateAndTime = new MxDateAndTime(myLocale, myTimeZone);
        myJobClient = myUser.getJobCtlr();
        myRB = new MxTaskAndJobResourceBundle(myLocale);
    }

    /**
     * Format all the information needed to show up on the MxTaskTable line and save it.
     * @param taskObj The taskObject
     * @param jobIDs The JobIDs that had previously been searched through to find any that still
     * exist for the selected task.
     * @return A list containing the task name, tool name, last run and schedule strings.
     */
    public synchronized List formatTaskTableLine(TaskObject taskObj, List jobIDs) {
        // Synchronized with getTaskTableLine() because the list and per-task fields are rebuilt
        // here and read there.
        String METHOD_NAME = "formatTaskTableLine()";
        myDebug.enter(METHOD_NAME);
        myJobIDs = jobIDs;
        // A fresh list each call; with a null task it is returned empty and earlier task fields
        // are left as they were.
        myTableEntry = new Vector();
        if (taskObj != null) {
            myTaskObject = taskObj;
            // Order must match the table columns: name, tool, last run, schedule.
            myTableEntry.add(getTaskName());
            myTableEntry.add(getTaskToolName());
            // Must run before getTaskSchedule(), which reads myTaskIsRunning set here.
            myTableEntry.add(getTaskLastRun());
            myTableEntry.add(getTaskSchedule());
        }
        myDebug.exit(METHOD_NAME);
        return myTableEntry;
    }

    /**
     * Get the list containing the row information.
     * @return The list with the formatted data.
     */
    public synchronized List getTaskTableLine() {
        return myTableEntry;
    }

    /**
     * Return the task display name.
     * @return A String containing the task display name.
     */
    private String getTaskName() {
        myTaskName = myTaskObject.getDisplayName();
        return myTaskName;
    }

    /**
     * Return the task's tool display name.
     * @return A String containing the task tool display name.
     */
    private String getTaskToolName() {
        // This local hides the field of the same name, so the field is never set; on failure an
        // empty name is returned.
        String myTaskToolName = "";
        try {
            MxTool_i18n i18n = new MxTool_i18n( myTaskObject.getMxTool(), myLocale);
            myTaskToolName = i18n.getName();
        } catch (Throwable e) { System.out.println("get myTaskToolName failed: " + e); e.printStackTrace(); }
        return myTaskToolName;
    }

    /**
     * Determine if the passed in job ID can be cancelled, which means it had to
     * be pending or running (vs. Killed, Finished, or Canceled) at that moment.
     * @param jobID The jobID to check on
     * @return True if the job can be cancelled, false if not
     */
    private boolean isJobCancelable(String jobID) {
        boolean cancelable = false;
        try {
            // Only PENDING and RUNNING count; any lookup failure yields false.
            MxJobState_t tState = myJobClient.getJobState(jobID);
            if ( (MxJobState_t.Values.PENDING.equals(tState)) || (MxJobState_t.Values.RUNNING.equals(tState)) ) {
                cancelable = true;
            }
        } catch (MxInvalidJobIDException ex) {
            // Nothing to do here  job id already is invalid, return false
        } catch (Throwable e) { System.out.println("myJobClient.getJobState() failed: " + e); e.printStackTrace(); }
        return cancelable;
    }

    /**
     * Determine if the passed in job ID is currently running.
     * @param jobID The jobID to check on
     * @return True if the job is running, False if not.
     */
    private boolean isJobRunning(String jobID) {
        boolean running = false;
        try {
            MxJobState_t tState = myJobClient.getJobState(jobID);
            if (MxJobState_t.Values.RUNNING.equals(tState)) {
                running = true;
            }
        } catch (MxInvalidJobIDException ex) {
            // Job ID must be invalid, so nothing to do here - return false
        } catch (Throwable e) { System.out.println("myJobClient.getJobState() failed: " + e); e.printStackTrace(); }
        return running;
    }

    /**
     * Compile the string for the Last Run column
     * @return A string containing the LastRun data
     */
    private String getTaskLastRun() {
        myTaskLastRun = "";
        myTaskIsRunning = false;
        MxJob job = null;

        // Walk through the jobs to see if any are running.  If so, save the MxJob object for percent complete
        // later.  Also note in a boolean that the task is running.
        if (myJobIDs != null) {
            for (int i = 0; i < myJobIDs.size(); i++) {
                // The first running job ends the loop, so only that job's percentage is shown.
                if (isJobRunning(myJobIDs.get(i).toString())) {
                    myTaskIsRunning = true;
                    // Only check for this if the task is running (performance)
                    try {
                        job = myJobClient.getJobSmall(myJobIDs.get(i).toString());
                    } catch (MxInvalidJobIDException ex) {
                        // Job ID must be invalid, so nothing to do here - break and go on
                        job = null;
                        // If the job vanished between the state check and this fetch, the task is
                        // still marked running but the last-run date is shown.
                        break;
                    } catch (Throwable e) { System.out.println("myJobClient.getJob() failed: " + e); e.printStackTrace(); }
                    break;
                }
            }
        }

        // If there's a job running, just display the running percentage.  If not, display the date it last ran.
        if ( job != null ) {
            myTaskLastRun =  myRB.getString("RUNNING") + ": " + job.getPercentComplete() + "%";
            return myTaskLastRun;
        }

        Calendar time = null;
        try {
            time = myTaskObject.getLastRunTime();
        } catch (Throwable e) { System.out.println("task.getListRunTime() failed: " + e); e.printStackTrace(); }
        // A zero timestamp is treated the same as no last run.
        if (time == null || time.getTimeInMillis() == 0) {
            myTaskLastRun = myRB.getString("NEVER");
        } else {
            myTaskLastRun = buildDateTimeString(time.getTime());
        }
        
        return myTaskLastRun;
    }

    /**
     * Compile the string for the Task Schedule column.
     * @return String containing the task schedule.
     */
    private String getTaskSchedule() {
        String METHOD_NAME = "getTaskSchedule()";
        myDebug.enter(METHOD_NAME);

        String taskSchedule = "";
        StringBuffer finalTaskSchedule = new StringBuffer();
        StringBuffer taskNextRun = new StringBuffer();
        ScheduleObject sched = null;
        boolean displayNextRun = true;

        try {
            sched = myTaskObject.getSchedule();
        } catch (Throwable e) { System.out.println("task.getSchedule() failed: " + e); e.printStackTrace(); }

        if (sched != null) {
            // Codes here follow MxTaskScheduleParams: 5 manual, 1 and 2 event driven, 4 periodic;
            // 0 is also treated as not scheduled.
            switch (sched.getScheduleType()) {
                // not scheduled
                case ScheduleTypesIfc.NO_SCHEDULE:
                case ScheduleTypesIfc.MANUAL:
                    taskSchedule = myRB.getString("NOT_SCHEDULED");
                    break;
                // event driven
                case ScheduleTypesIfc.WHEN_ADDED_TO_QUERY:
                case ScheduleTypesIfc.WHEN_REMOVED_FROM_QUERY:
                    taskSchedule = myRB.getString("EVENT_DRIVEN");
                    break;
                // periodic
                case ScheduleTypesIfc.PERIODIC:
                // Interval 7 is the run-once code set by the dialog; 8 is read as a run-once task
                // that has already started.
                switch ( sched.getIntervalType() ) {
                    // run once, not yet run
                    case ScheduleIntervals.RUN_ONLY_ONCE_AT:
                        taskSchedule = myRB.getString("RUN_ONCE");
                        taskNextRun.append(" ");
                        taskNextRun.append(myRB.getString("SCHED_LOWER_ON"));
                        taskNextRun.append(" ");
                        taskNextRun.append(getScheduleNextRun(myTaskObject));
                        break;

                    // run once, already started
                    case ScheduleIntervals.HAS_RUN_ONCE:
                        if (myTaskIsRunning) {
                            taskSchedule = myRB.getString("RUN_ONCE");
                        } else {
                            // We have the task schedule, which will say Run Once, but this task is finished, so...
                            taskSchedule = myRB.getString("RUN_ONCE_RAN");
                        }
                        break;

                    default:
                        taskSchedule = myRB.getString("PERIODIC");
                        taskNextRun.append(" - ");
                        taskNextRun.append(myRB.getString("NEXT_RUN"));
                        taskNextRun.append(": ");
                        taskNextRun.append(getScheduleNextRun(myTaskObject));
                        // Indicate if the max number of runs or date-time complete has been reached
                        displayNextRun = checkPeriodicLimits(sched);
                    break;
                }
            }
            // If the task was disabled, put that information up
            if (sched.getScheduleIsDisabled()) {
                // A disabled task shows no next-run text even when its limits are not reached.
                finalTaskSchedule.append("<b>");
                finalTaskSchedule.append(myRB.getString("TASK_DISABLED"));
                finalTaskSchedule.append("</b> - ");
                finalTaskSchedule.append(taskSchedule);
            // otherwise don't display if the periodic runs are complete
            } else if (displayNextRun) {
                finalTaskSchedule.append(taskSchedule);
                finalTaskSchedule.append(taskNextRun);
            } 
            
            // Wrap the schedule in html tags.
            myTaskSchedule = "<html>" + finalTaskSchedule.toString() + "</html>";
            
        }
        myDebug.exit(METHOD_NAME);
        return myTaskSchedule;
    }

    /** 
     * Determine if the maximum number of runs has been hit, or a date-time
     * limit has been reached for the task.
     * @param sched The task schedule to check on
     * @return True if all is clear, False if the maximum tasks runs has been reached
     * or the date and time limit is set and goes by it.  False means don't show the
     * next run.
     */
    private boolean checkPeriodicLimits(ScheduleObject sched) {
        // Time zone does not matter here since only millisecond instants are compared.
        Calendar rightNowCal = Calendar.getInstance(TimeZone.getDefault());

        // A max run count of 0 means no limit; e.g. max 5 with 5 runs done hides the next run.
        if ((sched.getMaxRunCount() != 0) && (sched.getMaxRunCount() <= myTaskObject.getRunCount())) {
            return false;
        }
        // A stop time of 0 or less means none is set; otherwise it must already be in the past.
        if ((sched.getWhenToStop() != null) && (sched.getWhenToStop().getTimeInMillis() > 0) &&
            (sched.getWhenToStop().getTimeInMillis() < rightNowCal.getTimeInMillis()) )
        {
            return false;
        }
        return true;
    }

    /**
     * Return the string representing the next time the task will run.
     * @param aTask The taskObject in question
     * @return The time of the next run.
     */
    private String getScheduleNextRun(TaskObject aTask) {
        String METHOD_NAME = "getScheduleNextRun()";
        myDebug.enter(METHOD_NAME);

        Calendar cal;
        String nextRun = "";

        if ( aTask != null ) {
    
            // Get the current year
            cal = Calendar.getInstance(myTimeZone, myLocale);
            int thisYear = cal.get(Calendar.YEAR);

            // Get the year of the next run to check against showing NEVER
            cal.setTime(aTask.getNextValidExecutionDate().getTime());
            int taskYear = cal.get(Calendar.YEAR);
            // E.g. this year 2024 and next run 2027 gives a gap of 3, so NEVER is shown.
            if ((taskYear - thisYear) >= TASK_MAX_YEAR_GAP) {
                nextRun = myRB.getString("NEVER");
            } else {
                cal = aTask.getNextValidExecutionDate();
                nextRun = buildDateTimeString(cal.getTime());
            }

        }

        myDebug.exit(METHOD_NAME);
        return nextRun;
    }

    /**
     * Return a date/time string formatted according to how the logged in user's locale is set.
     * @param date
     * @return A String with the formatted date
     */
    private String buildDateTimeString(Date date) {
        StringBuffer str = new StringBuffer();

        // Both parts use the SHORT style in the user's locale and zone, joined by " - ".
        str.append(myDateAndTime.getFormattedDateString(date, DateFormat.SHORT));
        str.append(" - ");
        str.append(myDateAndTime.getFormattedTimeString(date, DateFormat.SHORT, false));
        return str.toString();
    }

}
