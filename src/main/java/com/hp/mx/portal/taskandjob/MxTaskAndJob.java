package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.jobmanager.MxBaseJobFormatter;
import com.hp.mx.core.jobmanager.MxDefaultJobFormatter;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobIDUtil;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.CommandToolParameters;
import com.hp.mx.core.taskmanager.ScheduleIntervals;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.TimeFilter;
import com.hp.mx.core.taskmanager.UndefinedTaskException;
import com.hp.mx.core.toolmanager.MxAppLaunchTool;
import com.hp.mx.core.toolmanager.MxCommandTool;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.html.table.MxTableController;
import com.hp.mx.portal.core.MxTool_i18n;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import javax.servlet.jsp.JspWriter;
import javax.swing.ListSelectionModel;

/**
 * This class is the main task/job status class which encapsulates all of the
 * information the UI display by supplying process logic and communication with
 * the Controller API
 */
public class MxTaskAndJob {
    //********************************************************************
    // DEBUGGING
    //********************************************************************

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem(
        "TaskAndJob", "TaskAndJob Status UI");

    /** help ID for all tasks page */
    private static final String ALL_TASKS_HELP_ID = "manageTasks_allScheduledTaskPage";
    
    /** help ID for all jobs page */
    private static final String ALL_JOBS_HELP_ID = "manageTasks_scheduled_viewResults";
    
    /**
     * Whether schedule includes a date and time
     */
    private static final int DATE_AND_TIME = 0;
    /**
     * Whether schedule includes only a time
     */
    private static final int TIME_ONLY = 1;
    /**
     * Whether schedule includes a day of week and time
     */
    private static final int DOW_AND_TIME = 2;
    /**
     * Whether schedule includes a day of month and time
     */
    private static final int DOM_AND_TIME = 3;
    
    /** 
     * Whether this task has a "can-be-killed" attribute 
     */
    public static final int NO_EXPLICIT = 0;
    /** 
     * Whether this task has a "can-be-killed" attribute set to false 
     */
    public static final int CANCEL = 1;
    /** 
     * Whether this task has a "can-be-killed" attribute set to true 
     */
    public static final int CANCEL_KILL = 2;
    
    /**
     * One eighth second in milliseconds
     */
    public static final int ONE_EIGHTH_SECOND = 125;
    
    /**
     * One quarter second in milliseconds
     */
    public static final int ONE_QUARTER_SECOND = 250;
    
    /**
     * One half second in milliseconds
     */
    public static final int ONE_HALF_SECOND = 500;
    
    /**
     * One second in milliseconds
     */
    public static final int ONE_SECOND = 1000;
    
    /**
     * One minute in milliseconds
     */
    public static final int ONE_MINUTE = 60 * ONE_SECOND;
    
    //
    // MxTaskAndJob class constants
    //
    
    /** 
     * Refresh timer interval in milliseconds 
     */
    public static final int REFRESH_TIMER_INTERVAL = 10 * ONE_SECOND;

    /** 
     * Timeout timer interval in milliseconds 
     */
    public static final int TIMEOUT_TIMER_INTERVAL = ONE_MINUTE;
    
    // Job button states
    
    /** stop job button array index */
    private static final int STOP_JOB_BUTTON_INDEX = 0;
    /** delete job button array index */
    private static final int DELETE_JOB_BUTTON_INDEX = 1;
    /** number of job buttons */
    private static final int NUM_JOB_BUTTONS = 2;

    // Task button states
    
    /** run now task button array index */
    private static final int RUN_NOW_TASK_BUTTON_INDEX = 0;
    /** edit task button array index */
    private static final int EDIT_TASK_BUTTON_INDEX = 1;
    /** delete task button array index */
    private static final int DELETE_TASK_BUTTON_INDEX = 2;
    /** number of all tasks page buttons */
    private static final int NUM_ALL_TASKS_BUTTONS = 3;
    
    // Table column indices
    
    /** long format job ID column index */
    private static final int JOB_LONG_FORMAT_JOBID_INDEX = 0;
    /** short format job ID column index */
    private static final int JOB_SHORT_FORMAT_JOBID_INDEX = 2;

    //********************************************************************
    // VARIABLES
    //********************************************************************

    /**
     * Task controller for communication with the MxCore
     */
    private TaskClient myTaskClient = null;

    /**
     * The tool controller for communication with the MxCore
     */
    private MxToolClient myToolClient = null;
    
    /**
     * Job controller for communication with the MxCore
     */
    private MxJobClient myJobClient = null;
    
    /**
     * An MxJobIDUtil instance.
     */
    private MxJobIDUtil myJobIDUtil = null;

    /**
     * Table controller for the tasks table
     */
    private MxTableController myTasksTableController = null;

    /**
     * Selection model for the tasks table
     */
    private MxDefaultTableSelectionModel myTasksSelectionModel = null;
    
    /**
     * Table controller for the jobs table
     */
    private MxTableController myJobsTableController = null;

    /**
     * Selection model for the jobs table
     */
    private MxDefaultTableSelectionModel myJobsSelectionModel = null;
    
    /**
     * Logged in user that corresponds to the jsp pages
     */
    private MxLoginBean myUser = null;

    /**
     * True if task list is showing, false if job list is showing
     */
    private boolean myTaskListSelected = true;
    
    /**
     * Timer used to refresh task/job status data on a regular basis
     */
    private Timer myRefreshTimer = null;

    /** 
     * Timer that checks for recent activity
     */
    private Timer myTimeoutTimer = null;

    /**
     * The last refresh time.
     */
    private long myLastRefreshTime = 0;
    
    /**
     * A flag to denote recent activity by the UI to indicate that the timers
     * shouldn't be killed when checkIdle next runs.
     */
    private boolean myRecentActivity = false;

    /**
     * The task list house that we use to organize task lists data received from
     * the MxCore.
     */
    private MxTaskListHouse myTaskListHouse = null;

    /**
     * Our task list.
     */
    private MxTaskList myTaskList = null;
    
    /**
     * States of the task buttons: run now, edit, delete
     */
    private boolean[] mySelectedTaskButtonStates = new boolean[NUM_ALL_TASKS_BUTTONS];

    /**
     * The job list house that we use to organize job lists data received from
     * the MxCore.
     */
    private MxJobListHouse myJobListHouse = null;

    /**
     * Our job list.
     */
    private MxJobList myJobList = null;
    
    /**
     * States of the job buttons: stop, delete
     */
    private boolean[] mySelectedJobButtonStates = new boolean[NUM_JOB_BUTTONS];
    
    /**
     * The job formatter used to format results HTML
     */
    private MxBaseJobFormatter myJobFormatter = null;
        
    /**
     * The messages object that captures the latest message to be sent the the
     * user
     */
    private MxTaskAndJobMessages myMessages = new MxTaskAndJobMessages();
    
    /** 
     * Did the refresh of task information return an error - like
     * task disappeared? 
     */
    private boolean myTaskRefreshError = false;
    
    /** 
     * Did the refresh of job information return an error - like
     * job disappeared? 
     */
    private boolean myJobRefreshError = false;
    
    /**
     * Display an error condition?
     */
    private boolean myDisplayErrorMessage = false;
    
    /**
     * Our resource bundle.
     */
    private MxTaskAndJobResourceBundle myRB = null;
    
    /**
     * This object is used to sync consumption of data from the underlying
     * media objects so updates don't conflict in separate threads and so
     * updates don't conflict with consumers.
     */
    private Object mySyncObject = new Object();

    //********************************************************************
    // MxTaskAndJob Public Methods
    //********************************************************************

    public MxTaskAndJob() 
    {
        myTasksSelectionModel = new MxDefaultTableSelectionModel();
        myTasksSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        myTasksTableController = new MxTableController();
        myTasksTableController.setSelectionModel(myTasksSelectionModel);
        
        myJobsSelectionModel = new MxDefaultTableSelectionModel();
        myJobsSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        myJobsTableController = new MxTableController();
        myJobsTableController.setSelectionModel(myJobsSelectionModel);
    }

    /**
     * Returns the help ID for the all tasks page.
     * @return the help ID for the all tasks page
     */
    public String getAllTasksHelpID()
    {
        return ALL_TASKS_HELP_ID;
    }

    /**
     * Returns the help ID for the all jobs page.
     * @return the help ID for the all jobs page
     */
    public String getAllJobsHelpID()
    {
        return ALL_JOBS_HELP_ID;
    }

    /**
     * Determine whether the task list or the job list is showing.
     * @return true if the task list is showing, false if the job list is 
     *         showing
     */
    public boolean isTaskListShowing() { return myTaskListSelected; }

    /**
     * Returns an instance of {@link MxTaskAndJobMessages} which is used to
     * easily provide a message to the jsp page with type and message details 
     * @return the messages object
     */
    public MxTaskAndJobMessages getMessages() { return myMessages; }

    /**
     * Sets the instance of {@link MxTaskAndJobMessages} copying in the details
     * allowing the jsp pages to access them with more ease
     * 
     * @param messages Pass in a message instance
     */
    public void setMessages(MxTaskAndJobMessages messages) 
    {
        myMessages = messages;
    }

    /**
     * Returns the number of jobs.
     * @return the number of jobs
     */
    public int getNumJobs()
    {
        return myJobList.numJobs();
    }

    /**
     * Returns the total number of jobs.
     * @return the total number of jobs
     */
    public int getTotalNumJobs()
    {
        return myJobListHouse.getTotalNumJobs();
    }

    /**
     * Returns the number of tasks.
     * @return the number of tasks
     */
    public int getNumTasks()
    {
        return myTaskList.numTasks();
    }

    /**
     * Returns the total number of tasks.
     * @return the total number of tasks
     */
    public int getTotalNumTasks()
    {
        return myTaskListHouse.getTotalNumTasks();
    }

    /**
     * Returns the tasks table controller.
     * @return the tasks table controller
     */
    public MxTableController getTasksTableController()
    {
        return myTasksTableController;
    }

    /**
     * Returns the job table controller.
     * @return the job table controller
     */
    public MxTableController getJobsTableController()
    {
        return myJobsTableController;
    }
    
    public MxTaskAndJobResourceBundle getRB() 
    { 
        return myRB; 
    }
    
    //********************************************************************
    // MxTaskAndJob Methods
    //********************************************************************

    /**
     * Initialize our Task and Job managers.
     * @param loginBean our logged in user
     */
    private void initialize(MxLoginBean loginBean)
    {
        String METHOD_NAME = "initialize()";
        myDebug.enter(METHOD_NAME);
        
        if (myUser == null)
        {
            myUser = loginBean;
        }

        // Create a new resource bundle, passing in the Locale
        if (myRB == null)
        {
            myRB = new MxTaskAndJobResourceBundle(myUser.getLocale());
        }

        if (myTaskListHouse == null)
        {
            myTaskListHouse = new MxTaskListHouse(myUser.getLocale());
        }

        if (myJobListHouse == null)
        {
            myJobListHouse = new MxJobListHouse(myUser.getLocale());
        }

        if (myTaskClient == null)
        {
            myTaskClient = myUser.getTaskCtlr();
        }
        
        if (myToolClient == null)
        {
            myToolClient = myUser.getToolCtlr();
        }
        
        if (myJobClient == null)
        {
            myJobClient = myUser.getJobCtlr();
        }

        myDebug.exit(METHOD_NAME);
    }

    /**
     * Checks that there has been recent user activity.  Timer thread.
     * If user has not been idle its clears the activity flag so its been 
     * checked again next time checkIdle runs a minute later.
     */
    protected void checkIdle()
    {
        String METHOD_NAME = "checkIdle";
        myDebug.enter(METHOD_NAME);
        
        // Runs once a minute. A flag set by checkTimers survives one check; if no page activity
        // sets it again before the next check, both timers are cancelled and the next checkTimers
        // call restarts them.
        if (myRecentActivity)
        {
            // user active and we're on our periodic check to 
            // make sure they are still active
            // clear flag so say no activity until its reset again
            myRecentActivity = false;
        }
        else
        {
            // user not active kill timers, user will have
            // to re-enter page to get timers restarted
            killTimers();
        }
        
        myDebug.exit(METHOD_NAME);
    }

    /**
     * Get the refresh timers started for this user.
     */
    private void initTimers()
    {
        // refresh timer not running start it
        if (myRefreshTimer == null)
        {
            myRefreshTimer = new Timer();
            myRefreshTimer.schedule(new MxTimerTaskRefreshData(this),
                REFRESH_TIMER_INTERVAL, REFRESH_TIMER_INTERVAL);
        }

        // timeout timer not running, start it
        if (myTimeoutTimer == null)
        {
            myTimeoutTimer = new Timer();
            myTimeoutTimer.schedule(new MxTimerTaskCheckIdle(this),
                TIMEOUT_TIMER_INTERVAL, TIMEOUT_TIMER_INTERVAL);        
        }
    }

    /**
     * Kill the timer threads for this user instance.
     */
    private void killTimers()
    {
        // kill refresh timer 
        if (myRefreshTimer != null)
        {
            myRefreshTimer.cancel();
            // Nulling the field is what lets initTimers and checkTimers tell that the timer must
            // be recreated; a cancelled Timer cannot be scheduled again.
            myRefreshTimer = null;
        }

        // kill timeout timer 
        if (myTimeoutTimer != null)
        {
            myTimeoutTimer.cancel();
            myTimeoutTimer = null;
        }
    }

    /**
     * Get the latest updates to task and job information.
     */
    protected void refreshData()
    {
        String METHOD_NAME = "refreshData()";
        myDebug.enter(METHOD_NAME);

        if (myUser == null || 
            myUser.isLoggedIn() == false)
        {
            // we aren't logged in
            myDebug.exit(METHOD_NAME);
            return;
        }

        // Only allow the call to proceed if a third of the refresh timer
        // period has passed since the last refresh.
        if (System.currentTimeMillis() - myLastRefreshTime <= (REFRESH_TIMER_INTERVAL / 3))
        {
            // Bypass, not enough time has passed yet.
            myDebug.log(15, "task and job refresh bypassed, chasing tail..");
            myDebug.exit(METHOD_NAME);
            return;
        }

        // Refreshes run on the refresh timer thread while page requests select, delete and
        // reinitialise lists; holding the sync object keeps the list and house replacements from
        // interleaving.
        synchronized (mySyncObject)
        {
            if (myTaskListSelected == true)
            {
                refreshTasksInfo();
            }
            else
            {
                refreshJobsInfo();
            }
        }
        
        // The timestamp is taken after the refresh completes, so the 3.3 second gate is measured
        // from the end of the last refresh, not its start.
        myLastRefreshTime = System.currentTimeMillis();

        myDebug.exit(METHOD_NAME);
    }

    /**
     * Make sure that the timers are checked.
     */
    public void checkTimers()
    {
        // user just did something set flag to true
        myRecentActivity = true;
        
        // refresh timer not running start it
        if (myRefreshTimer == null)
        {
            initTimers();
        }
    }

    /**
     * Get the tool job formatter.
     *
     * @param jobFormatter the fully qualified class name of the formatter
     */
    private void getToolJobFormatter(String jobFormatter)
    {
        // A null or empty class name, or any failure loading or instantiating the class, falls
        // back to the default formatter, so after this call myJobFormatter is never null.
        myJobFormatter = null;

        if (jobFormatter != null && !jobFormatter.equals(""))
        {
            try
            {
                // Instantiate the JobFormatter for the selected job.
                Class t = Class.forName(jobFormatter);
                myJobFormatter = (MxBaseJobFormatter)t.newInstance();
            }
            catch (Throwable e)
            {
                System.out.println("getToolJobFormatter() failed: " + e);
                e.printStackTrace();
            }
        }

        if (myJobFormatter == null)
        {
            myJobFormatter = new MxDefaultJobFormatter();
        }
    }

    /**
     * Returns the button states for the run now, edit and delete buttons for
     * the state of the selected task.  The following are the button states:
     *
     * 1. Run Now button
     *    if (task is not running AND task is not disabled AND task is not
     *        criteria driven)
     * 2. Edit Task button
     *    if (task.IsOwnedByUser() OR user has task modification privileges)
     * 3. Delete Task button
     *    if (task is deletable)
     *
     * @return an array of button states arranged as follows:
     *         0: run now button, 1: edit button, 2:delete button
     */
    public boolean[] getButtonStateForSelectedTask()
    {
        boolean enable = false;
        
        // Initialize all the buttons to false.
        for (int i = 0; i < NUM_ALL_TASKS_BUTTONS; i++)
        {
            mySelectedTaskButtonStates[i] = false;
        }
        
        // Only calculate button states if a task is selected.
        if (myTaskList.isTaskSelected() == true)
        {
            // Calculate run-now button state for selected task.
            enable = !myTaskList.isSelectedTaskRunning() &&
                     !myTaskList.isSelectedTaskDisabled() &&
                     !myTaskList.isSelectedTaskCriteriaDriven();
            mySelectedTaskButtonStates[RUN_NOW_TASK_BUTTON_INDEX] = enable;
            
            // Calculate task editing button state for selected task.
            enable = myTaskList.isSelectedTaskOwnedByUser() ||
                     myUser.getMxUser().hasPrivilege(MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE);
            mySelectedTaskButtonStates[EDIT_TASK_BUTTON_INDEX] = enable;
    
            // Set task delete button state for selected task.
            enable = myTaskList.isSelectedTaskDeletable();
            mySelectedTaskButtonStates[DELETE_TASK_BUTTON_INDEX] = enable;
        }

        return mySelectedTaskButtonStates;
    }

    /**
     * Returns the button states for the stop and delete buttons for the state
     * of the selected job.  The following are the button states:
     *
     * 1. Stop Job button
     *    if (job is running)
     * 2. Delete Job button
     *    always
     *
     * @return an array of button states arranged as follows:
     *         0: stop button, 1: delete button
     */
    public boolean[] getButtonStateForSelectedJob()
    {
        // Initialize all the buttons to false.
        for (int i = 0; i < NUM_JOB_BUTTONS; i++)
        {
            mySelectedJobButtonStates[i] = false;
        }
        
        // Only calculate button states if a job is selected.
        if (myJobList.isJobSelected() == true)
        {
            // Calculate stop button state for selected job.
            boolean selectedJobRunning = myJobList.isSelectedJobRunning();
            mySelectedJobButtonStates[STOP_JOB_BUTTON_INDEX] = selectedJobRunning;

            // Calculate delete button state for selected job.
            mySelectedJobButtonStates[DELETE_JOB_BUTTON_INDEX] = true;
        }
        
        return mySelectedJobButtonStates;
    }

    /**
     * Select the indicated row in the tasks table.
     * @return true if there's a task to select in the indicated row,
     *         false otherwise
     */
    public boolean selectTask()
    {
        String METHOD_NAME = "selectTask()";
        myDebug.enter(METHOD_NAME);

        boolean success = false;
        
        // Initialize the job formatter because the selected task has changed.
        myJobFormatter = null;

        synchronized (mySyncObject)
        {
            if (myTaskList.numTasks() > 0)
            {
                int[] indices = myTasksSelectionModel.getSelectedIndices();
                if (indices.length > 0 && myTaskList.selectTask(indices[0]) == true)
                {
                    MxTaskData taskData = myTaskList.getSelectedTaskData();
                    myJobListHouse.initialize(myJobsTableController, myJobsSelectionModel, 
                        myUser, 0, taskData, null);
                    myJobListHouse.start();
        
                    myJobList = 
                        myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
    
                    getToolJobFormatter(myTaskList.getSelectedTaskObject().getMxTool().getDisplayHandler());
        
                    success = true;
                }
            }
            else
            {
                myTaskList.clearSelection();
            }
        }

        myDebug.exit(METHOD_NAME);
        
        return success;
    }

    /**
     * Select the indicated row in the jobs table.
     * @return true if there's a job to select in the indicated row,
     *         false otherwise
     */
    public boolean selectJob()
    {
        String METHOD_NAME = "selectJob()";
        myDebug.enter(METHOD_NAME);

        boolean success = false;
        
        synchronized (mySyncObject)
        {
            if (myJobList.numJobs() > 0)
            {
                int[] indices = myJobsSelectionModel.getSelectedIndices();
                if (indices.length > 0 && myJobList.selectJob(indices[0]) == true)
                {
                    // Job format 1 is the one used by the all-jobs view; only then does the
                    // formatter follow the selected job's tool, since the task view sets it from
                    // the selected task.
                    if (myJobList.getJobFormat() == 1)
                    {
                        MxTool tool = getSelectedJobMxTool();
                        if (tool != null)
                        {
                            getToolJobFormatter(tool.getDisplayHandler());
                        }
                    }
                    success = true;
                }
            }
            else
            {
                myJobList.clearSelection();
            }
        }

        myDebug.exit(METHOD_NAME);
        
        return success;
    }

    /**
     * Get the selected job's parent MxTool.
     *
     * @return the MxTool
     */
    private MxTool getSelectedJobMxTool()
    {
        MxJob jobObj = myJobList.getSelectedJobObject();
        TaskObject taskObj = myJobList.getSelectedJobParentTask();

        MxTool tool = null;

        // A job without a parent task in the list is resolved by its tool name through the tool
        // client; any failure in that lookup leaves the result null.
        if (taskObj == null)
        {
            try
            {
                // See if we can get to the desired MxTool.
                String toolName = jobObj.getToolName();
                MxToolName mxToolName = new MxToolName(toolName);
                MxObjectID mxToolID = new MxObjectID(mxToolName);
                tool = myToolClient.getTool(mxToolID);
            }
            catch (Throwable e)
            {
                // We don't have the tool.
            }
        }
        else
        {
            tool = taskObj.getMxTool();
        }

        return tool;
    }
    
    /**
     * Refresh job information.
     */
    private void refreshJobsInfo()
    {
        String METHOD_NAME = "refreshJobsInfo";
        myDebug.enter(METHOD_NAME);
        
        // The refresh error flag makes the missing-job message appear only once; it stays set
        // until clearRefreshError, which the initialize methods call.
        if (myJobRefreshError == false &&
            myJobList.isJobSelected() && 
            !myJobList.doesSelectedJobStillExist())
        {
            // Report selected job is missing, set refresh error flag as we
            // need to tell the user about the missing selected job only once.
            myJobRefreshError = true;
            
            // If we have a single selected job, we may need to display one
            // or more error messages.
            if (myJobList.getSelectedJobObject().isLogEnabled() == true)
            {
                // Set ourselves to display the error.
                myDisplayErrorMessage = true;

                myMessages.setMessageType(3);

                // Build the error message.
                StringBuffer msg = new StringBuffer();
    
                // First build the error message string
                msg.append(myRB.getString("SEL_JOB_DELETED_1"));
        
                // Add the selected job
                msg.append(" '");
                // The job list here uses the long job ID format column, whereas the task view
                // reports the short format column.
                msg.append(myJobList.getSelectedJobData().getJobTableEntry().get(JOB_LONG_FORMAT_JOBID_INDEX).toString());
                msg.append("' ");
                
                msg.append(myRB.getString("SEL_JOB_DELETED_2"));
        
                myMessages.setMessage(msg.toString());
            }

            // Update the job table.
            if (myJobListHouse.getTotalNumJobs() == 0)
            {
                myJobList = myJobListHouse.initialize(myJobsTableController, myJobsSelectionModel, 
                    myUser, myJobListHouse.getJobFormat(), myJobListHouse.getTaskData(), null);
                myJobListHouse.start();
            }
            else
            {
                // The row is moved up before the update so that the refreshed list keeps a valid
                // selection near the vanished job.
                selectPreviousTableRow(myJobsSelectionModel);

                myJobListHouse.update();

                myJobList = 
                    myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
            }
            
            // Cleared regardless of the branch taken, because the previously selected job no
            // longer exists.
            myJobList.clearSelection();
        }
        else
        {
            myJobListHouse.update();

            myJobList = 
                myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
        }
        
        myDebug.exit(METHOD_NAME);
    }

    /**
     * Did the refresh of task informaton cause an error
     */
    public boolean getTaskRefreshError()
    {
        return myTaskRefreshError;
    }

    /**
     * Did the refresh of job informaton cause an error
     */
    public boolean getJobRefreshError()
    {
        return myJobRefreshError;
    }


    /**
     * Clear the refresh errors for task and job information
     */
    public void clearRefreshError()
    {
        myTaskRefreshError = false;
        myJobRefreshError = false;
        myDisplayErrorMessage = false;
    }

    /**
     * Refresh task information.
     */
    private void refreshTasksInfo()
    {
        String METHOD_NAME = "refreshTasksInfo";
        myDebug.enter(METHOD_NAME);
        
        // Reports a vanished task only once; unlike the job case, the message is always set but
        // myDisplayErrorMessage is not raised here.
        if (myTaskRefreshError == false &&
            myTaskList.isTaskSelected() && 
            !myTaskList.doesSelectedTaskStillExist())
        {
            // Get the name of the selected task so we can display an error
            // message.
            String taskName = myTaskList.getSelectedTaskObject().getNameString();

            myMessages.setMessageType(3);

            // Build the error message.
            StringBuffer msg = new StringBuffer();

            // First build the error message string
            msg.append(myRB.getString("SEL_TASK_DELETED_1"));
    
            // Add the selected task
            msg.append(" '");
            msg.append(taskName);
            msg.append("' ");

            msg.append(myRB.getString("SEL_TASK_DELETED_2"));

            myMessages.setMessage(msg.toString());
    
            // Report selected task is missing, set refresh error flag as we
            // need to tell the user about the missing selected task only once.
            myTaskRefreshError = true;

            myTaskList.clearSelection();

            // Update the task table.
            selectPreviousTableRow(myTasksSelectionModel);

            myTaskListHouse.update();

            myTaskList = 
                myTaskListHouse.getUpdate(myTasksTableController, myTasksSelectionModel);
        }
        else
        {
            // First we update based on the user selection.
            myTaskListHouse.update();

            myTaskList = 
                myTaskListHouse.getUpdate(myTasksTableController, myTasksSelectionModel);

            // Now we update based on the selected task.
            if (myTaskList.isTaskSelected() == true)
            {
                // We didn't disappear from the MxCore, but maybe our job
                // did?  If so, let's show a message about that.
                if (myJobRefreshError == false &&
                    myJobList.isJobSelected() == true &&
                    !myJobList.doesSelectedJobStillExist())
                {
                    // Report selected job is missing, set refresh error flag as we
                    // need to tell the user about the missing selected job only once.
                    myJobRefreshError = true;
                    
                    // If we have a single selected job, we may need to display one
                    // or more error messages.
                    if (myJobList.getSelectedJobObject().isLogEnabled() == true)
                    {
                        // Set ourselves to display the error.
                        myDisplayErrorMessage = true;

                        myMessages.setMessageType(3);

                        // Build the error message.
                        StringBuffer msg = new StringBuffer();

                        // First build the error message string
                        msg.append(myRB.getString("SEL_JOB_DELETED_1"));

                        // Add the selected job
                        msg.append(" '");
                        // In the task view the job ID is taken from the short format column.
                        msg.append(myJobList.getSelectedJobData().getJobTableEntry().get(JOB_SHORT_FORMAT_JOBID_INDEX).toString());
                        msg.append("' ");

                        msg.append(myRB.getString("SEL_JOB_DELETED_2"));

                        myMessages.setMessage(msg.toString());
                    }

                    // Update the job table.
                    if (myJobListHouse.getTotalNumJobs() == 0)
                    {
                        myJobList = myJobListHouse.initialize(myJobsTableController, 
                            myJobsSelectionModel, myUser, 
                            myJobListHouse.getJobFormat(), myJobListHouse.getTaskData(), null);
                        myJobListHouse.start();
                    }
                    else
                    {
                        selectPreviousTableRow(myJobsSelectionModel);
        
                        myJobListHouse.update();
        
                        myJobList = 
                            myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
                    }
                    
                    myJobList.clearSelection();
                }
                else
                {
                    myJobListHouse.update();
    
                    myJobList = 
                        myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
                }
            }
        }        
        
        myDebug.exit(METHOD_NAME);
    }

    /**
     * Do we need to display an error notification back to the user?
     */
    public boolean getDisplayError()
    {
        return myDisplayErrorMessage;
    }

    /**
     * Dump all selected task instance result information.
     *
     * @param out writer to output to
     */
    public void dumpTaskInstanceResultInfo(JspWriter out)
    {
        myJobList.dumpSelectedJobResultInfo(out);
    }

    /**
     * Dump all the selected task result information.
     * 
     * @param out writer to output to
     */
    public void dumpTaskResultInfo(JspWriter out)
    {
        myTaskList.dumpSelectedTaskResultInfo(out);
    }
    
    /**
     * Dump all the selected job result information.
     * 
     * @param out writer to output to
     */
    public void dumpFullTaskResultInfo(JspWriter out)
    {
        myJobList.dumpSelectedJobResultInfo(out);
    }
    
    /**
     * Stop the selected job.
     *
     * @param killJob force stop if true
     */
    public boolean stopJob(boolean killJob)
    {
        String METHOD_NAME = "stopJob()";
        myDebug.enter(METHOD_NAME);
        
        boolean success = true;
        
        try
        {
            myJobClient.cancelJob(myJobList.getSelectedJobData().getJobID(), killJob);
        }
        catch (Throwable e)
        {
            success = false;
            myMessages.setMessageType(3);
            myMessages.setMessage(e.getLocalizedMessage());
        }

        if (success)
        {
            myJobListHouse.update();

            myJobList = 
                myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
        }
        
        myDebug.exit(METHOD_NAME);
        
        return success;
    }

    /**
     * Delete the currently selected job.
     */
    public boolean deleteJob()
    {
        String METHOD_NAME = "deleteJob()";
        myDebug.enter(METHOD_NAME);
        
        boolean success = true;

        String jobID = myJobList.getSelectedJobObject().getJobID();

        try
        {
            myJobClient.deleteJob(jobID);
        }
        catch (MxInvalidJobIDException ex)
        {
            success = false;

            myMessages.setMessageType(3);
            myMessages.setMessage(ex.getLocalizedMessage());
        }
        catch (Throwable e)
        {
            System.out.println("deleteJob() threw exception --> " + e.getClass());
            success = false;

            myMessages.setMessageType(3);
            // Some exceptions carry no localized message; the class name is shown instead so the
            // user never sees an empty message.
            myMessages.setMessage((e.getLocalizedMessage() == null) ? e.getClass().toString() :
                e.getLocalizedMessage());
        }
        
        if (success)
        {
            // Deletion on the server already succeeded; only the local lists are rebuilt under the
            // lock.
            synchronized (mySyncObject)
            {
                myJobList.clearSelection();

                // Update the job table.
                if (myJobListHouse.getTotalNumJobs() == 0)
                {
                    myJobList = myJobListHouse.initialize(myJobsTableController, myJobsSelectionModel, myUser, 
                        myJobListHouse.getJobFormat(), myJobListHouse.getTaskData(), null);
                    myJobListHouse.start();
                }
                else
                {
                    selectPreviousTableRow(myJobsSelectionModel);
    
                    myJobListHouse.update();
    
                    myJobList = 
                        myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
                }
            }
        }
        
        myDebug.exit(METHOD_NAME);
        
        return success;
    }
    
    /**
     * Initializes a job list based on the selected task.
     */
    private void initializeJobListForSelectedTask()
    {
        MxTaskData taskData = myTaskList.getSelectedTaskData();
        
        if (taskData == null)
        {
            return;
        }
        
        int jobFormat = 0;
        
        if (!myTaskListSelected)
        {
            // The job list is showing, so use its job format.
            jobFormat = 1;
        }

        myJobListHouse.initialize(myJobsTableController, myJobsSelectionModel, myUser, 
            jobFormat, taskData, null);
        myJobListHouse.start();

        myJobList = 
            myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
    }

    /**
     * Takes a table model, gets the selected row index and subtracts one from
     * it.  If that row number is less than zero, then it sets the index to
     * one.
     */
    private void selectPreviousTableRow(MxDefaultTableSelectionModel tableModel)
    {
        int[] indicesShim = tableModel.getSelectedIndicesShim();
        int indexShim = 0;
        
        if (indicesShim.length > 0)
        {
            // Moves the selection one row up so that after a removal the selection lands on the
            // row before the one that was removed.
            indexShim = indicesShim[0] - 1;
        }
        
        // Covers both an empty selection and a removed first row (index 0 minus 1 gives -1); in
        // either case row 1 is selected instead.
        if (indexShim < 0)
        {
            // The row we wanted to select has been deleted, so select the
            // next higher row.
            indexShim = 1;
        }

        tableModel.setSelectedIndexShim(indexShim, true);
    }
    
    /**
     * Delete the currently selected task.
     */
    public boolean deleteTask()
    {
        String METHOD_NAME = "deleteTask()";
        myDebug.enter(METHOD_NAME);
        
        boolean success = true;

        MxObjectID taskID = myTaskList.getSelectedTaskObject().getObjectID();

        try
        {
            myTaskClient.deleteTask(taskID);
        }
        catch (UndefinedTaskException ex)
        {
            // We don't report errors if the task isn't found
            // as some other user may have deleted it.
        }
        catch (Throwable e)
        {
            success = false;
            
            myMessages.setMessageType(3);
            myMessages.setMessage(e.getLocalizedMessage());
        }
        
        if (success == true)
        {
            synchronized (mySyncObject)
            {
                myTaskList.clearSelection();

                if (myTaskListHouse.getTotalNumTasks() == 0)
                {
                    myTaskList = myTaskListHouse.initialize(myTasksTableController, 
                        myTasksSelectionModel, myUser, null);
                    myTaskListHouse.start();
                }
                else
                {
                    selectPreviousTableRow(myTasksSelectionModel);
    
                    myTaskListHouse.update();
    
                    myTaskList = 
                        myTaskListHouse.getUpdate(myTasksTableController, myTasksSelectionModel);
                }
            }
        }
        
        myDebug.exit(METHOD_NAME);
        
        return success;
    }

    /**
     * Sleep for the given time in milliseconds.
     */
    private void sleep(long waitTime)
    {
        try
        {
            Thread.sleep(waitTime);
        }
        catch (Throwable e)
        {
            System.out.println("Thread.sleep() failed: " + e);
            e.printStackTrace();
        }
    }
    
    /**
     * Run the selected task now.
     */
    public boolean runTaskNow(MxTaskWizard taskWizardBean)
    {
        String METHOD_NAME = "runTaskNow()";
        myDebug.enter(METHOD_NAME);

        boolean success = false;
        
        TaskObject taskObj = myTaskList.getSelectedTaskObject();
        taskWizardBean.initialize(myUser);
        
        // Authorization fails fast with a message; the method returns here without calling
        // myDebug.exit.
        if (!taskWizardBean.authorizeTask(taskObj, null, false))
        {
            myMessages.setMessageType(3);
            myMessages.setMessage(myRB.getString("NO_AUTH_ERROR_1"));
            return success;
        }

        try
        {
            myTaskClient.manuallyRunTask(myTaskList.getSelectedTaskData().getTaskID());
            success = true;
        }
        catch (Throwable e)
        {
            System.out.println("myTaskController.manuallyRunTask() failed: " + e);
            e.printStackTrace();

            myMessages.setMessageType(3);
            myMessages.setMessage(e.getLocalizedMessage());
        }

        if (success)
        {
            synchronized (mySyncObject)
            {
                myTaskListHouse.update();

                myTaskList = 
                    myTaskListHouse.getUpdate(myTasksTableController, 
                         myTasksSelectionModel);

                myJobListHouse.update();

                myJobList = 
                    myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
            }
        }
        
        myDebug.exit(METHOD_NAME);
        
        return success;
    }

    /**
     * Initialize the TaskAndJob UI manager for task display.
     * 
     * @param loginBean our user
     * @param taskToSelect the task to select if we find it in the list
     */
    public void initializeAllTasks(MxLoginBean loginBean, String taskToSelect)
    {
        String METHOD_NAME = "initializeAllTasks()";
        myDebug.enter(METHOD_NAME);
        
        // Timers are cancelled and errors cleared before reinitialising so a refresh cannot run
        // against half-built lists; checkTimers restarts them at the end.
        killTimers();
        clearRefreshError();
        
        initialize(loginBean);
        myTaskListSelected = true;

        synchronized (mySyncObject)
        {
            myTaskListHouse.initialize(myTasksTableController, 
                                       myTasksSelectionModel, 
                                       myUser, 
                taskToSelect);
            myTaskListHouse.start();
    
            myTaskList = 
                myTaskListHouse.getUpdate(myTasksTableController, myTasksSelectionModel);
    
            // The job list is reset with no task so the task view starts with an empty job table
            // until a task is selected.
            myJobList = myJobListHouse.initialize(myJobsTableController, myJobsSelectionModel, 
                myUser, 0, null, null);
        }
        
        checkTimers();

        myDebug.exit(METHOD_NAME);
    }

    /**
     * Initialize the TaskAndJob UI manager for job display.
     *
     * @param loginBean our user
     * @param jobToSelect a job to select if we see it when pulling job info
     */
    public void initializeAllJobs(MxLoginBean loginBean, String jobToSelect)
    {
        String METHOD_NAME = "initializeAllJobs()";
        myDebug.enter(METHOD_NAME);
        
        killTimers();
        clearRefreshError();
        
        initialize(loginBean);
        myTaskListSelected = false;
        
        synchronized (mySyncObject)
        {
            // In the job view the task list is reset empty while jobs are loaded in format 1,
            // optionally preselecting jobToSelect.
            myTaskList = myTaskListHouse.initialize(myTasksTableController, 
                                                    myTasksSelectionModel, 
                                                    myUser, 
                null);
    
            myJobListHouse.initialize(myJobsTableController, myJobsSelectionModel, 
                myUser, 1, null, jobToSelect);
            myJobListHouse.start();
    
            myJobList = 
                myJobListHouse.getUpdate(myJobsTableController, myJobsSelectionModel);
        }
            
        checkTimers();
        
        myDebug.exit(METHOD_NAME);
    }

    /**
     * Get formatted output from a job with the job formatter.
     *
     * @param out writer to output to
     */
    public void dumpJobFormatter(JspWriter out)
    {
        MxJob theJob = myJobList.getSelectedJobObject();
        if (theJob == null)
        {
            return;
        }

        // A non-empty exception text takes precedence over formatted output.
        if (theJob.getExceptionText() != null &&
            !theJob.getExceptionText().equalsIgnoreCase(""))
        {
            // Dump the exception text for the selected job as it's been
            // set
            dumpJobExceptionText(theJob, out);
        }
        else
        {
            if (myJobFormatter == null)
            {
                return;
            }
    
            // Replace mode is set only on the default formatter; custom formatters are used as
            // they are.
            if (myJobFormatter instanceof MxDefaultJobFormatter)
            {
                ((MxDefaultJobFormatter)myJobFormatter).setReplace(true);
            }
    
            // Ask the job formatter to format the job output data, which
            // is written to the supplied writer.
            myJobFormatter.getHTML(theJob, out, 
                myUser.getLocale(), myUser.getTimeZone(), myUser.getMxUser(), 
                1);
        }
    }

    /**
     * Dumps the currently selected job's exception text.
     */
    private void dumpJobExceptionText(MxJob job, JspWriter out)
    {
        StringBuffer buf = new StringBuffer();
    
        buf.append("<html>");
        buf.append("<head>");
        buf.append("<meta http-equiv='content-type' content='text/html; charset=UTF-8'>");
        buf.append("</head>");
        buf.append("<body>");
        
        buf.append("<br>");
        
        buf.append("<table border='0' cellpadding='0' cellspacing='0' style='width:100%'>");
        
        buf.append("<tr>");
        buf.append("<td nowrap>");
        buf.append("<b>");
        buf.append(myRB.getString("FAILURE_EXCEPTION"));
        buf.append(":</b>&nbsp;");
        buf.append("</td>");
        buf.append("<td nowrap style='width:100%'>");
        // Exception text is escaped as HTML character data so that markup in it is shown literally
        // inside the table cell.
        appendHtmlText(buf, job.getExceptionText());
        buf.append("</td>");
        buf.append("</tr>");
        
        buf.append("</table>");

        buf.append("</body>");
        buf.append("</html>");

        try
        {
            out.println(buf.toString());
        }
        catch (Throwable e)
        {
            System.out.println("out.println() failed: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Appends the given plain text to the buffer as HTML character data.
     */
    private static void appendHtmlText(StringBuffer buf, String text)
    {
        // A null text is written as the literal word "null".
        if (text == null)
        {
            buf.append("null");
            return;
        }
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
            case '&':
                buf.append("&amp;");
                break;
            case '<':
                buf.append("&lt;");
                break;
            case '>':
                buf.append("&gt;");
                break;
            case '"':
                buf.append("&quot;");
                break;
            case '\'':
                buf.append("&#39;");
                break;
            default:
                buf.append(c);
                break;
            }
        }
    }
    
    /**
     * True if single job is running in the table, false otherwise.
     *
     * @return true if the job is running.
     */
    public boolean isSelectedJobRunning()
    {
        return myJobList.isSelectedJobRunning();
    }
    
    /**
     * Determine if the selected job's parent MxTool is an X-Window job.
     * @return true is the parent MxTool is an X-Window job
     */
    public boolean isSelectedJobXWindows()
    {
        boolean isXWindow = false;
        
        if (myJobList.isJobSelected() == false)
        {
            return isXWindow;
        }
        
        MxJob theJob = myJobList.getSelectedJobObject();
        String toolName = theJob.getToolName();
        MxTool tool = null;
        
        try
        {
            MxToolName mxToolName = new MxToolName(toolName);
            MxObjectID mxToolID = new MxObjectID(mxToolName);
            tool = myToolClient.getTool(mxToolID);
        }
        catch (Throwable e)
        {
            // We don't have the tool.
        }
    
        // Only these three tool kinds are command tools whose command type is checked; any other
        // tool, or a failed lookup, reports false.
        if (tool != null &&
            (tool instanceof MxMSACommandTool ||
             tool instanceof MxSSACommandTool ||
             tool instanceof MxAppLaunchTool))
        {
            MxCommandTool cmdTool = (MxCommandTool)tool;
            isXWindow = ("x-window".equals(cmdTool.getCommandType()));
        }
    
        return isXWindow;
    }

    /**
     * True if single task is running in the table, false otherwise.
     * @return true is the task is running
     */
    public boolean isSelectedTaskRunning()
    {
        return myTaskList.isSelectedTaskRunning();
    }

    /**
     * Return the name of the selected task.
     * @return the name of the selected task
     */
    public String getSelectedTaskName()
    {
        TaskObject taskObj = myTaskList.getSelectedTaskObject();
        return taskObj == null ? "" : taskObj.getNameString();
    }

    /**
     * Return the localized name of the selected task's tool.
     * @return the localized name of the selected task's tool
     */
    public String getSelectedTaskToolName()
    {
        TaskObject taskObj = myTaskList.getSelectedTaskObject();
        if (taskObj == null) return "";

        MxTool_i18n i18nTool = new MxTool_i18n(taskObj.getMxTool(), 
                                             myUser.getLocale());

        return i18nTool.getName();
    }

    /**
     * Return a list of the arguments for URL creation
     * @return a list of the arguments for URL creation
     */
    public String getSelectedTaskMxParams()
    {
        // The created object is not kept; the escaping below uses the static bsEscape.
        new InvalidCharCheck();

        TaskObject taskObj = myTaskList.getSelectedTaskObject();
        if (taskObj == null) return null;

        TaskUserParameters paramObj = taskObj.getToolParameters();
        if (paramObj == null) return null;

        // The cast assumes the selected task's parameters are command tool parameters; other
        // parameter types throw ClassCastException.
        CommandToolParameters toolParams = (CommandToolParameters)paramObj;

        List args = toolParams.getArgumentValues();
        StringBuffer urlParams = new StringBuffer();

        for (int i = 0; i < args.size(); i++)
        {
            urlParams.append("&PARAM_");
            urlParams.append(i);
            urlParams.append("=");

            // Escape backslashes, then prefix double quotes with a backslash
            String temp = InvalidCharCheck.bsEscape((String)args.get(i));
            StringBuffer tempBuf = new StringBuffer();					
            // After backslashes are escaped each double quote gets a backslash prefix, so a"b
            // becomes a\"b.
            for (int j=0; j<temp.length(); j++)
            {
                if (temp.charAt(j) == '"')
                    tempBuf.append("\\");
                tempBuf.append(temp.charAt(j));
            }
            urlParams.append(tempBuf);
        }

        // add on end= so that urlParams will be non-empty even when there
        // are no params
        urlParams.append("&end=1");

        return urlParams.toString();
    }

    /**
     * Returns a URL parameter string, containing the parameters used to view the
     * schedule settings of a task.
     * 
     * @return
     * 			The URL formatted schedule properties
     */
    public String getSelectedTaskScheduleOptions()
    {
        StringBuffer urlParams = new StringBuffer();

        TaskObject taskObj = myTaskList.getSelectedTaskObject();
        
        ScheduleObject schedObj = taskObj.getSchedule();
        
        urlParams.append(getScheduleType(schedObj));
            
        urlParams.append(getCheckBoxOptions(schedObj));

        return urlParams.toString();
    }
    
    /**
     * Returns the display name of the time filter of the selected task's schedule
     * 
     * @return
     *      The filter display name, or null if no filter is enabled
     */
    public String getSelectedTaskScheduleTimeFilter()
    {   
        ScheduleObject sched = myTaskList.getSelectedTaskObject().getSchedule();
        
        // By default the timeFilter is null incase there is no filter set
        String tf = null;

        if (sched.getIsTimeFilterEnabled())
        {        
            // We have a filter, so get the filter name.
            tf = getFilterName(sched);
        }
        
        return tf;
    }
    
    /**
     * Return the checkbox options of a schedule for URL creation
     * @return the checkbox options of a schedule for URL creation
     **/
    private String getCheckBoxOptions(ScheduleObject schedObj)
    {
        StringBuffer urlParams = new StringBuffer();

        if (schedObj.getShouldRunOnStartup())
        {
            urlParams.append("&runOnStartup=1");
        }
        if (schedObj.getScheduleIsDisabled())
        {
            urlParams.append("&disableTask=1");
        }

        return urlParams.toString();
    }

    /**
     * Return the display name of a MxTimeFilter associated with a schedule specified
     * by the name.  If the identifier's value is null or empty, then we don't
     * use a filter.
     * @param schedObj
     *      A sceduleObject describing timefilters.
     * @return
     *      the display name of the filter, or null if not found
     */
    private String getFilterName(ScheduleObject schedObj) {
    	String filterName = schedObj.getTimeFilterName();
    	String filterDisplayName = null;
        // We will have a limited amount of timefilters, so for now
        // we will simply do a brute force comparison.
        if (filterName != null && !filterName.equals(""))
        {
            try {
                List timeFilters = myUser.getTaskCtlr().getTimeFilterList();
	            for (int i=0; i<timeFilters.size(); i++)
	            {
	                TimeFilter tf = (TimeFilter)timeFilters.get(i);
	                if (tf.getName().equalsIgnoreCase(filterName))
	                {
	                    filterDisplayName = tf.getDisplayName();
	                    break;
	                }
	            }
            } catch (Throwable e) {
                // we couldn't get access to the controller
            }
        }

        return filterDisplayName;
    }

    /**
     * Return the date and time when the schedule should be initiated
     * @param schedObj
     *      This is a schedule object which will describe date and time filters.
     * @param format
     *      one of DATE_AND_TIME, TIME_ONLY, DOW_AND_TIME, DOM_AND_TIME
     * @return
     *      a String object containing URL parameters for the date and time
     */
    public String getIntervalDateAndTime(ScheduleObject schedObj, int format) {
        Calendar cal = schedObj.getTimeShouldRunAt();

        StringBuffer url = new StringBuffer("");
        Date date = cal.getTime();
        DateFormat dateFormat =
            SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, myUser.getLocale());
            dateFormat.setTimeZone(myUser.getTimeZone());

        String dateString = dateFormat.format(date);
        // The split assumes the SHORT date-time pattern yields date, time and optionally an AM/PM
        // marker separated by single spaces; tokens[0] is the date and tokens[1] the time, so a
        // locale whose pattern differs shifts or drops these fields.
        String[] tokens = dateString.split(" ");

        // fill in the appropriate date field
        if (format == DATE_AND_TIME)
            url.append("&intervalDate="+tokens[0]);
        if (format == DOW_AND_TIME)
            url.append("&intervalDOW="+schedObj.getExecutionDay());
        if (format == DOM_AND_TIME)
            url.append("&intervalDOM="+schedObj.getExecutionDay());

        // fill in the time fields						
        url.append("&intervalTime="+tokens[1]);
        // A third token only appears for locales using a 12-hour clock; any marker other than "am"
        // (case-insensitive) is treated as PM.
        if (tokens.length == 3)
        {
            if (tokens[2].equalsIgnoreCase("am"))
                url.append("&intervalAM=AM");
            else
                url.append("&intervalAM=PM");
        }
        return url.toString();
    }

    /**
     * Return the date and time when the schedule should stop running
     * @param schedObj
     *      This is a schedule object which will describe date and time filters.
     * @return
     *      a String object containing URL parameters for the date and time,
     *      or an empty string if no stop time is set
     */
    public String getRunUntilDateAndTime(ScheduleObject schedObj) {
        Calendar cal = null;

        cal = schedObj.getWhenToStop();
        if (cal == null) // No valid date, so return an empty string.
            return "";
        
        // A stop time of epoch zero is treated the same as no stop time.
        if (cal.getTimeInMillis() == 0)
            return "";
        
        StringBuffer url = new StringBuffer("");
        Date date = cal.getTime();
        DateFormat dateFormat =
            SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, myUser.getLocale());
        dateFormat.setTimeZone(myUser.getTimeZone());

        String dateString = dateFormat.format(date);
        String[] tokens = dateString.split(" ");

        url.append("&runUntilDate="+tokens[0]);
        url.append("&runUntilTime="+tokens[1]);
        if (tokens.length == 3)
        {
            if (tokens[2].equalsIgnoreCase("am"))
                url.append("&runUntilAM=AM");
            else
                url.append("&runUntilAM=PM");
        }
        return url.toString();
    }

    /**
     * This method iterates through the various schedule types
     * returning the appropriate attributes for the given type
     * as URL parameters
     * @param schedObj
     *      A ScheduleObject object used to initialize values in the string
     * @return
     *      a String object containing the schedule URL parameters
     */
    private String getScheduleType(ScheduleObject schedObj) {
        StringBuffer schedType = new StringBuffer();
        switch(schedObj.getScheduleType())  {
        case ScheduleTypesIfc.WHEN_ADDED_TO_QUERY:
            schedType.append("&scheduleType=meetCriteria");
            break;
        case ScheduleTypesIfc.WHEN_REMOVED_FROM_QUERY:
            schedType.append("&scheduleType=notMeetCriteria");
            break;
        case ScheduleTypesIfc.PERIODIC:
            int intervalType = schedObj.getIntervalType();
            // Interval types 7 and 8 fall through to the one-time schedule branch below; every
            // other interval type in schedule type 4 is periodical.
            if (intervalType != ScheduleIntervals.HAS_RUN_ONCE && intervalType != ScheduleIntervals.RUN_ONLY_ONCE_AT) {
                schedType.append("&scheduleType=periodical");
                schedType.append(getSchedInterval(schedObj));
                switch(intervalType) {
                case ScheduleIntervals.MINUTES:
                    schedType.append("&intervalType=0");
                    break;
                case ScheduleIntervals.HOURS:
                    schedType.append("&intervalType=1");
                    break;
                case ScheduleIntervals.DAYS:
                // Interval types 3 and 4 both map to URL interval type 2 with a time only.
                case ScheduleIntervals.DAILY:
                    schedType.append("&intervalType=2");

                    schedType.append(getIntervalDateAndTime(schedObj,TIME_ONLY));
                    break;                                
                case ScheduleIntervals.WEEKLY:
                    schedType.append("&intervalType=3");
                    schedType.append(getIntervalDateAndTime(schedObj,DOW_AND_TIME));
                    break;
                case ScheduleIntervals.MONTHLY:
                    schedType.append("&intervalType=4");
                    schedType.append(getIntervalDateAndTime(schedObj,DOM_AND_TIME));
                    break;
                }
                schedType.append(getRunUntilDateAndTime(schedObj));
                // A max run count of zero is left out of the URL.
                if (schedObj.getMaxRunCount() != 0) {
                    schedType.append("&maxRuns="+schedObj.getMaxRunCount());
                }
                break;
            }
            // One-time schedule
            schedType.append("&scheduleType=once");
            schedType.append("&intervalType=5");
            schedType.append(getIntervalDateAndTime(schedObj,DATE_AND_TIME));
            break;
        default:
            // Any schedule type other than 1, 2 or 4 is shown as manual.
            schedType.append("&scheduleType=manual");
            break;
        }
        return schedType.toString();
    }

    /**
     * Return the interval between runs
     * @param schedObj
     *      A scedule object which describes the interval, in seconds
     * @return
     *      A String object containing a description of the interval for between runs
     **/
    public String getSchedInterval(ScheduleObject schedObj) {
        return ("&interval="+String.valueOf((schedObj.getInterval())));
    }

    /**
     * Return the selected task ID, or an empty string if no task is selected
     * @return the selected task ID
     */
    public String getSelectedTaskID()
    {
        TaskObject taskObj = myTaskList.getSelectedTaskObject();
        return taskObj == null ? "" : taskObj.getObjectID().toString();
    }
    
    protected TaskObject getSelectedTaskObject() 
    {
        return myTaskList.getSelectedTaskObject();
    }

    /**
     * returns the can be killed status
     * @return
     *      an int value describing the current kill status of a job
     */	
    public int getSelectedJobParentTaskCanBeKilled()
    {
        TaskObject taskObj = myJobList.getSelectedJobParentTask();

        // Assumes the selected job has a parent task; getClientAttribute returning null means no
        // explicit setting.
        MxTool tool = taskObj.getMxTool();

        int killStatus = NO_EXPLICIT;

        String explicit = tool.getClientAttribute("can-be-killed" );
        if (explicit != null) {
            // Any value other than "true", ignoring case, including "false", gives CANCEL.
            if (explicit.equalsIgnoreCase("true"))
            {
                killStatus = CANCEL_KILL;
            }
            else
            {
                killStatus = CANCEL;
            }
        }
        return killStatus;
    }

    /**
     * Return the parent task's schedule type
     * @return the parent task's schedule type
     */	
    public int getSelectedJobParentTaskType()
    {
        int parentTaskStatus = myJobList.getSelectedJobParentTaskType();		
        return parentTaskStatus;
    }

    /**
     * Returns a guaranteed base job id
     * @return the base job id of the selected job, or null if none is selected
     */
    public String getSelectedJobID() {
        MxJobData jobData = myJobList.getSelectedJobData();
        // Returns the base job ID even when the selected job's ID is in a longer form.
        return jobData == null ? null : MxJobIDUtil.getBaseJobID(jobData.getJobID());
    }
}
