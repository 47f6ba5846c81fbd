/*
 * Turns one job into display strings for a result view: status, base job ID, run-by user, start
 * and end times, a duration and, for MSA tool jobs, an exit code. initTaskInstanceResultInfo
 * stores the job and then runs the save methods in a fixed order. Each save method overwrites one
 * string field, and a plain getter returns that field. Times are formatted with the locale and
 * time zone given to the constructor. The "not applicable" text and the unit labels come from a
 * resource bundle built for the same locale.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobIDUtil;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MxTaskInstanceResultInfo 
{
    private final static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem(
            "MxTaskResult", "Task Result Info");
    
    private MxTaskAndJobResourceBundle myRB = null;

    /**
     * Each field starts as "" and holds the text last built by its save method, so a getter called
     * before initTaskInstanceResultInfo returns these defaults.
     */
    private String myStatus = "";
    private String myID = "";
    private String myRunBy = "";
    private String myStartTime = "";
    private String myEndTime = "";
    private String myDuration = "";
    /**
     * No method here assigns this field, so getExecutionNode always returns this initial value.
     */
    private String myExecutionNode = "CMS";
    /**
     * The exit code stays "-1" unless saveExitCode reads a target status.
     */
    private String myExitCode = "-1";

    private MxJob myJob = null;

    private MxTool myTool = null;
    private int  myToolType = 0;

    private ScheduleObject myScheduleObject = null;

    private MxJobIDUtil myJobIDUtil = new MxJobIDUtil();
    private MxStatus myStatusStr = new MxStatus();
    
    private boolean myUseImages = true;

    private Locale myLocale = null;
    private TimeZone myTimeZone = null;
    
    private MxDateAndTime myDateAndTime = null;
    
    /**
     * Both formatters are built once here, so a later change of locale or time zone needs a new
     * instance.
     */
    public MxTaskInstanceResultInfo(Locale locale, TimeZone timezone)
    {
    	myLocale = locale;
    	myTimeZone = timezone;
    	myDateAndTime = new MxDateAndTime(myLocale, myTimeZone);
        myRB = new MxTaskAndJobResourceBundle(myLocale);
    }
    
    /**
     * This function creates a string of the formatted date and the
     * formatted time with its time zone, with a " - " between them.
     * @param date
     * @return String of the formatted date and time and time zone
     */
    private String buildDateTimeString(Date date)
    {
        // The date part and the time-with-zone part are formatted separately and joined by " - ".
        StringBuffer str = new StringBuffer();
        
        str.append(myDateAndTime.getFormattedDateString (date, 3));
        str.append(" - ");
        str.append(myDateAndTime.getFormattedTimeStringWithTimeZone(date, 3, false));
        
        return str.toString();
    }
    
    /**
     * saveStatus reads this flag, so it must be set before initTaskInstanceResultInfo to affect
     * the status text.
     */
    public void setUseImages(boolean on)
    { 
        myUseImages = on; 
    }
   
    public void initTaskInstanceResultInfo(MxJob job) 
    {
        // A null job returns at once and keeps every previous value. The exit code is saved only
        // when the tool type is "MSA", so for other jobs it keeps its earlier value, which is "-1"
        // on a fresh instance or the exit code of an earlier MSA job if the object is reused.
        if (job == null) return;

        // Save the job
        myJob = job;
        
        // Save the status
        saveStatus();
        
        // Save the job's ID
        saveID();
        
        // Save the run-by
        saveRunBy();
        
        // Save the start time
        saveStartTime();
        
        // Save the end time
        saveEndTime();
        
        // Save the duration
        saveDuration();
        
        // Save the tool's exit code - only MSA tool instances
        if (myJob.getToolType().equals("MSA"))
            saveExitCode();
    }
    
    public String getExecutionNode() { return myExecutionNode;}
    
    private void saveExitCode()
    {
        // The field is reset first, so an empty status array or a caught failure both leave "-1".
        myExitCode = "-1";
        
        try
        {
            MxTargetStatus[] status = myJob.getTargetStatusArrayReadOnly();
            
            if (status.length == 0)
                return;
                
            // Only the first target's exit code is reported, even when the job has several
            // targets.
            myExitCode = Integer.toString(status[0].getExitCode());
            
            status = null;
        }
        catch (Throwable e)
        {
            System.out.println("saveExitCode() failed: " + e);
            e.printStackTrace();
        }
    }
    
    public String getExitCode() { return myExitCode;}
    
    private void saveStatus()
    {
        MxJobState_t tState = null;
        String status = null;
        
        // If getState throws, tState stays null and that null is still passed to getJobStatus.
        try {tState = myJob.getState();}
        catch (Throwable e)
        {
            System.out.println("myJob.getState() failed: " + e);
            e.printStackTrace();
        }

        myStatus = myStatusStr.getJobStatus(tState, myUseImages, myLocale);
    }
    
    public String getStatus() { return myStatus;}
    
    private void saveID()
    {
        // The ID is reset first, so a failed lookup shows an empty ID instead of the previous
        // job's ID.
        myID = "";
        try 
        {
            myID = myJobIDUtil.getBaseJobID(myJob.getJobID());
        }
        catch (Throwable e)
        {
            System.out.println("myJobIDUtil.getBaseJobID(myJob.getJobID()) failed: " + e);
            e.printStackTrace();
        }
    }
    
    public String getID() { return myID;}
    
    private void saveRunBy()
    {
        // The reset means a failure leaves an empty string rather than a stale user.
        myRunBy = "";
        
        try {myRunBy = myJob.getTaskRunBy();}
        catch (Throwable e)
        {
            System.out.println("myJob.getTaskRunBy() failed: " + e);
            e.printStackTrace();
        }
    }
    
    public String getRunBy() { return myRunBy;}

    private void saveStartTime()
    {
        myStartTime = "";
        // This call is not inside a try block, so an exception here leaves saveStartTime and
        // initTaskInstanceResultInfo before the remaining fields are saved.
        MxJobState_t tState = myJob.getState();
        
        // check if job is PENDING
        if(MxJobState_t.Values.PENDING.equals(tState))
        {
                // A PENDING job keeps an empty start time. That differs from a start time of 0,
                // which shows the bundle's NOT_APPLICABLE text.
                myDebug.log(15,"job is PENDING - no start time to display");
                return;
        }
        
        // The value is taken as epoch milliseconds, since it goes straight into new Date(long).
        long startTime = myJob.getStartTime();
        
       // if the start time is 0, we did not run yet - no start time available
       if ( startTime == 0)
          myStartTime = myRB.getString("NOT_APPLICABLE");
       else
       	  myStartTime = this.buildDateTimeString(new Date(startTime));
    }
    
    public String getStartTime() {return myStartTime;} 
    
    /**
     * Returns true only for PENDING or RUNNING. If getState throws, it returns false, so the end
     * time and duration are still computed.
     */
    private boolean isJobCancelable()
    {
        // check if job is PENDING or RUNNING
        boolean cancelable = false;
        
        try
        {
            MxJobState_t tState = myJob.getState();
            
            if(MxJobState_t.Values.PENDING.equals(tState) ||
                    MxJobState_t.Values.RUNNING.equals(tState))
            {
                        cancelable = true;
            }
        }
        catch (Throwable e)
        {
            System.out.println("myJob.getState() failed: " + e);
            e.printStackTrace();
        }
        
        return cancelable;
    }

    private void saveEndTime()
    {
        // check if job is PENDING or RUNNING, if so then end time not
        // shown. if not, grab end time, if end time 0 then not
        // applicable, otherwise show end time.

        myEndTime = "";
        
        // check if job is PENDING or RUNNING
        if(isJobCancelable())
        {
            myDebug.log(15,"job is CANCELABLE - no end time to display");
            return;
        }

        // Unlike the state check, this call is not guarded, so an exception propagates to
        // initTaskInstanceResultInfo.
        long endTime = myJob.getEndTime();

        // if the end time is 0, no end time available
        if( endTime == 0)
           myEndTime = myRB.getString("NOT_APPLICABLE");
        else
        	myEndTime = this.buildDateTimeString(new Date(endTime));
    }

    public String getEndTime() { return myEndTime;} 
    
    private void saveDuration()
    {
        StringBuffer dur = new StringBuffer();
        
        // A PENDING or RUNNING job returns just below and keeps this empty string.
        myDuration = "";
        
        // check if job is PENDING or RUNNING
        if(isJobCancelable()) return;
        
        try
        {
            long startTime = myJob.getStartTime();
            long endTime = myJob.getEndTime();
            
            // If either time is 0 the bundle's NOT_APPLICABLE text is stored and the return skips
            // the final assignment below.
            if(startTime == 0 || endTime == 0)
            {
                myDuration = myRB.getString("NOT_APPLICABLE");
                return;
            }
            
            // duration in milliseconds
            long duration = endTime - startTime;
            
            // Durations under one second print as raw milliseconds, for example 250 becomes "250 "
            // plus the SHORT_MILLISECOND text.
            if(duration < 1000)
            {
                dur.append(duration);
                dur.append(" ");
                dur.append(myRB.getString("SHORT_MILLISECOND"));
            }
            else
            {
                // Leftover milliseconds are dropped by integer division. For example, start 1000
                // and end 3725500 give 3724500 ms, then sec 3724, hour 1, min 2 and finalSec 4, so
                // the result is "1 SHORT_HOUR, 2 SHORT_MINUTE, 4 SHORT_SECOND" using the bundle's
                // texts.
                int sec = (int)(duration/1000);
                int hour = sec/3600;
                int min = (sec%3600)/60;
                int finalSec = (sec%3600)%60;
                
                // A ", " is added only when a later nonzero part follows. So exactly 60000 ms
                // gives "1" plus the minute label, with no trailing separator.
                if(hour > 0)
                {
                    dur.append(hour);
                    dur.append(" ");
                    dur.append(myRB.getString("SHORT_HOUR"));
                    
                    if(min > 0 || finalSec > 0)
                    {
                        dur.append(", ");
                    }                    
                }
                if(min > 0)
                {
                    dur.append(min);
                    dur.append(" ");
                    dur.append(myRB.getString("SHORT_MINUTE"));
                    
                    if(finalSec > 0)
                    {
                        dur.append(", ");
                    }         
                } 
                if(finalSec > 0)
                {
                    dur.append(finalSec);
                    dur.append(" ");
                    dur.append(myRB.getString("SHORT_SECOND"));
                }
            }
        }
        catch (Throwable e)
        {
    		System.out.println("MxTaskView.getTaskDuration error: " + e);
    		e.printStackTrace();
        }
        
        // This also runs after a caught exception, so the stored text is whatever was built before
        // the failure, often empty.
        myDuration = dur.toString();
    }
    
    public String getDuration() { return myDuration;}
}
