package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.ScheduleIntervals;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.util.Calendar;
import java.util.Date;

/**
 * Class for holding and validating data entered by a user on the MxTaskScheduleDialog screen of the Portal Task Tab.
 */
public class MxTaskScheduleParams {

    /**
     * Shared by every instance; only used to trace entry and exit of the validating setters.
     */
    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxTaskScheduleParams", "Task Schedule Params");

    private MxLoginBean myLoginBean = null;
    private String[] myMxParameterStrings = null;
    private String myTaskName = null;
    private String myFilterName = null;
    /**
     * Starts as the same code setScheduleType() assigns for "manual", so an unset schedule behaves
     * as manual.
     */
    private int myScheduleType = ScheduleTypesIfc.MANUAL;  // manual
    private boolean myIsRunOnce = false;
    private boolean myStartWithCMS = false;
    private boolean myRunNow = false;
    private boolean myTaskDisabled = false;
    private String myXWindowLoc = null;
    /**
     * Starts as the code setIntervalType() gives dialog index 0.
     */
    private int myIntervalType = ScheduleIntervals.MINUTES;
    private int myInterval = 0;
    private boolean myUseRunUntilDateTime = false;
    private Calendar myRunUntilDateTime = null;
    private boolean myUseMaxRunCount = false;
    private int myMaxRunCount = 0;
    private int myIntervalDOW = 0;
    private int myIntervalDOM = 0;
    private Calendar myIntervalTime = null;
    private String myNewOwner = null;

    /**
     * Instantiate the object - though really just need the myLoginBean.
     * @param loginBean 
     */
    public MxTaskScheduleParams(MxLoginBean loginBean) {
        myLoginBean = loginBean;
    }

    /**
     * Save the new owner name after validating it as an actual MX+ user.
     * @param ownerName
     */
    public void setNewOwner(String ownerName) {
        MxUser user = null;
        try {
            // Any failure (bad GUID text, unknown user, null user or null controller) lands in the
            // catch and clears the owner, so a non-null getNewOwner() means the lookup succeeded.
            user = myLoginBean.getUserCtlr().getUser(new MxObjectID(new MxGUID(ownerName)));
            myNewOwner = user.getNameString();
        } catch (Throwable e) { myNewOwner = null; }
    }

    /** @return The new owner name. */
    public String getNewOwner() { return myNewOwner; }

    /**
     * Save the filter name.
     * @param filterName
     */
    public void setFilterName(String filterName) {
        if (filterName != null)
            filterName = filterName.trim();
        // Null is stored as null; otherwise leading and trailing blanks are dropped.
        myFilterName = filterName;
    }

    /** @return The filter name. */
    public String getFilterName() { return myFilterName; }

    /** 
     * Break the date, time and a.m./p.m. strings into fields and validate them (check the DOW), then
     * save them in a Calendar object (if they're valid).
     * @return True if valid, False if not.
     */
    public boolean setRunUntilDateTime( String date, String time, String am) {
        String METHOD_NAME = "setRunUntilDateTime()";
        myDebug.enter(METHOD_NAME);
        boolean success = false;
        // Built with the user's locale and time zone so the entered text is parsed the way that
        // user sees dates.
        MxDateAndTime dateAndTime = new MxDateAndTime(myLoginBean.getLocale(), myLoginBean.getTimeZone());
        if (date != null) date = date.trim();
        if (time != null) time = time.trim();
        if (am != null) am = am.trim();
        success = dateAndTime.checkDateTime(date, time, am);
        // On failure the previous run-until value and flag are kept unchanged, not cleared.
        if (success) {
            myUseRunUntilDateTime = true;
            // The Calendar uses the user's locale but the default time zone; the instant comes
            // from the parsed Date, so only field reads depend on that zone.
            myRunUntilDateTime = Calendar.getInstance(myLoginBean.getLocale());
            myRunUntilDateTime.setTime(dateAndTime.getDate());
        }
        myDebug.exit(METHOD_NAME);
        return success;
    }

    /** @return The RunUntilDateTime Calendar object */
    public Calendar getRunUntilDateTime() { return myRunUntilDateTime; }

    /** @return True if the end criteria is a date and time, False if not. */
    public boolean getUseRunUntilDateTime() { return myUseRunUntilDateTime; }

    /** 
     * If valid, save the interval day of month string as an int.
     * @param dom The Day of Month to save.
     */
    public void setIntervalDOM(String dom) {
        // A non-numeric value throws NumberFormatException to the caller; null leaves the old
        // value.
        if (dom != null)
            myIntervalDOM = Integer.parseInt(dom.trim());
    }


    /** @return The Interval Day of the Month */
    public int getIntervalDOM() { return myIntervalDOM; }

    /** 
     * If valid, save the interval day of week string as an int.
     * @param dow The Day of Week to save.
     */
    public void setIntervalDOW(String dow) {
        // A non-numeric value throws NumberFormatException to the caller; null leaves the old
        // value.
        if (dow != null)
            myIntervalDOW = Integer.parseInt(dow.trim());
    }

    /** @return The Interval Day of the Week */
    public int getIntervalDOW() { return myIntervalDOW; }

    /** Same as getIntervalTime().
     * @return The Interval Time object
     */
    public Calendar getIntervalDateTime() { return getIntervalTime(); }

    /**
     * Inserts the values in the passed in date and time strings into the IntervalTime Calendar object
     * @param date The interval date.
     * @param time The interval time.
     * @param am The A.M./P.M. designation if the time isn't 24-hour format.
     * @return True if valid, False if not
     */
    public boolean setIntervalTime( String date, String time, String am) {
        String METHOD_NAME = "setIntervalTime(3)";
        myDebug.enter(METHOD_NAME);
        boolean success = false;
        MxDateAndTime dateAndTime = new MxDateAndTime(myLoginBean.getLocale(), myLoginBean.getTimeZone());
        if (date != null) date = date.trim();
        if (time != null) time = time.trim();
        if (am != null) am = am.trim();
        success = dateAndTime.checkDateTime(date, time, am);
        // Only a valid date and time replaces myIntervalTime; an invalid entry keeps the earlier
        // value.
        if (success) {
            myIntervalTime = Calendar.getInstance(myLoginBean.getLocale());
            myIntervalTime.setTime(dateAndTime.getDate());
        }
        myDebug.exit(METHOD_NAME);
        return success;
    }

    /**
     * Null counts as not expired; otherwise true once the current clock time is strictly past the
     * given time.
     */
    public boolean isTimeExpired(Date time) {
    	if (time == null)
    		return false;
    	Date timeNow = new Date();
    	return timeNow.after(time);
	}
    /**
     * Inserts the values in the passed in time string into the IntervalTime Calendar object.
     * @param time The interval time.
     * @param am The A.M./P.M. designation if the time isn't 24-hour format.
     * @return True if valid, False if not
     */
    public boolean setIntervalTime( String time, String am) {
        String METHOD_NAME = "setIntervalTime(2)";
        myDebug.enter(METHOD_NAME);
        boolean success = false;
        MxDateAndTime dateAndTime = new MxDateAndTime(myLoginBean.getLocale(), myLoginBean.getTimeZone());
        if (time != null) time = time.trim();
        if (am != null) am = am.trim();
        // Only the time is checked here, and the result is read from getCheckDate() rather than
        // getDate() as in the three-argument form.
        success = dateAndTime.checkTime(time, am);
        if (success) {
            myIntervalTime = Calendar.getInstance(myLoginBean.getLocale());
            myIntervalTime.setTime(dateAndTime.getCheckDate());
        }
        myDebug.exit(METHOD_NAME);
        return success;
    }

    /** @return The Interval Time. */
    public Calendar getIntervalTime() { return myIntervalTime; }

    /** 
     * If valid, save the Maximum number of runs string as an int.
     * @param maxRuns The maximum number of run to save.
     * @return True if valid, False if not
     */    
    public boolean setMaxRunCount(String maxRuns) {
        String METHOD_NAME = "setMaxRunCount()";
        myDebug.enter(METHOD_NAME);

        boolean success = true;
        if (maxRuns != null) maxRuns = maxRuns.trim();
        try {
            // A null or non-numeric value throws and is caught, giving false; "0" or "-3" parse
            // and set the flag, then the check below still returns false.
            myMaxRunCount = Integer.parseInt(maxRuns);
            // The flag stays true after a later value fails to parse, so callers must honour the
            // return value.
            myUseMaxRunCount = true;
        } catch (Throwable e) {
            success = false;
        }
        // Should not be zero or less than zero..
        if ((success) && (myMaxRunCount <= 0)) success = false;
        myDebug.exit(METHOD_NAME);
        return success;
    }

    /** @return The Maximum Run Count. */
    public int getMaxRunCount() { return myMaxRunCount; }

    /** @return True if the Maximum run count is being used, False if not. */
    public boolean getUseMaxRunCount() { return myUseMaxRunCount; }

    /** 
     * If valid, save the Interval string as an int.
     * @param interval The interval to save.
     */    
    public void setInterval(String interval) {
        String METHOD_NAME = "setInterval()";
        myDebug.enter(METHOD_NAME);
        if (interval != null) {
            // A non-numeric value throws NumberFormatException to the caller; null leaves the old
            // value.
            myInterval = Integer.parseInt(interval.trim());
        }
        myDebug.exit(METHOD_NAME);
    }

    /** 
     * Get the Interval
     * @return The interval.
     */    
    public int getInterval() { return myInterval; }

    /** 
     * If valid, save the Interval String as an int.
     * @param intervalType The interval type index to convert and save.
     */    
    public void setIntervalType(String intervalType) {
        String METHOD_NAME = "setIntervalType()";
        myDebug.enter(METHOD_NAME);
        if (intervalType != null) {
            // A non-numeric value throws NumberFormatException; an index outside 0..5 leaves the
            // previous type.
            int type = Integer.parseInt(intervalType.trim());
            // Map the dialog's interval index to the schedule interval type
            switch(type) {
                case 0:
                    // Dialog index to stored code: 0->1, 1->2, 2->3, 3->5, 4->6, 5->7; code 4 is
                    // never produced, so the mapping is not index plus one.
                    myIntervalType = ScheduleIntervals.MINUTES;
                    break;
                case 1:
                    myIntervalType = ScheduleIntervals.HOURS;
                    break;
                case 2:
                    myIntervalType = ScheduleIntervals.DAYS;
                    break;
                case 3:
                    myIntervalType = ScheduleIntervals.WEEKLY;
                    break;
                case 4:
                    myIntervalType = ScheduleIntervals.MONTHLY;
                    break;
                case 5:
                    myIntervalType = ScheduleIntervals.RUN_ONLY_ONCE_AT;
                    break;
                default:
                    break;
            }
        }
        myDebug.exit(METHOD_NAME);
    }

    /** 
     * Get the Interval Type.
     * @return IntervalType
     */    
    public int getIntervalType() { return myIntervalType; }
    
    /** 
     * Save an array of strings representing things like the task name and filter name the user has entered.
     * @param params The string array to save.
     */    
    public void setMxParameterStrings(String[] params) { myMxParameterStrings = params; }

    /** @return The Mx parameter string array. */
    public String[] getMxParameterStrings() { return myMxParameterStrings; }

    /** 
     * Save the name of the task the user entered.
     * @param name The task name.
     */    
    public void setTaskName(String name) { myTaskName = name.trim(); }

    /** @return The task name. */
    public String getTaskName() { return myTaskName; }

    /** @return True if the Task is set to run once, False if not. */
    public boolean getIsRunOnce() { return myIsRunOnce; }

    /** 
     * Save the schedule type string, and set things appropriately.
     * @param scheduleType The string representing the schedule type.
     */    
    public void setScheduleType( String scheduleType) {
        String METHOD_NAME = "setScheduleType()";
        myDebug.enter(METHOD_NAME);
        // Reset first so a previous "once" does not persist when the type changes; an unknown or
        // null string keeps the old type but still clears this flag.
        myIsRunOnce = false;
        if (scheduleType != null) {
            if (scheduleType.equalsIgnoreCase("periodical")) {
                myScheduleType = ScheduleTypesIfc.PERIODIC;
            } else if (scheduleType.equalsIgnoreCase("once")) {
                myIsRunOnce = true;
                // "once" shares the periodic code 4 and differs only by myIsRunOnce.
                myScheduleType = ScheduleTypesIfc.PERIODIC;
            } else if (scheduleType.equalsIgnoreCase("meetCriteria")) {
                myScheduleType = ScheduleTypesIfc.WHEN_ADDED_TO_QUERY;
            } else if (scheduleType.equalsIgnoreCase("notMeetCriteria")) {
                myScheduleType = ScheduleTypesIfc.WHEN_REMOVED_FROM_QUERY;
            } else if (scheduleType.equalsIgnoreCase("manual")) {
                myScheduleType = ScheduleTypesIfc.MANUAL;
            }
        }
        myDebug.exit(METHOD_NAME);
    }

    /** @return The Task Schedule type. */
    public int getScheduleType() { return myScheduleType; }

    /** 
     * Save whether the task should run when CMS starts.
     * @param start True or False
     */    
    public void setStartWithCMS( boolean start) { myStartWithCMS = start; }

    /** @return True if the task is set to start when CMS starts, False if not. */
    public boolean getStartWithCMS() { return myStartWithCMS; }

    /**
     * Sets if the task should be started.
     * @param runNow True if the task Should be run now, False if not.
     */
    public void setRunNow( boolean runNow) { myRunNow = runNow; }

    /** @return True if the task should be started now, False if not. */
    public boolean getRunNow() { return myRunNow; }

    /**
     * Set the Task Disabled flag.
     * @param disabled True if Disabled, False if not.
     */
    public void setTaskDisabled(boolean disabled) { myTaskDisabled = disabled; }

    /** @return True if the task is set to disabled, False if not. */
    public boolean getTaskDisabled() { return myTaskDisabled; }

    /**
     * Check the X Window location for invalid characters, and if none, save it.
     * @param XWindowLoc The X Window location.
     */
    public boolean setXWindowLoc(String XWindowLoc) {
        if (XWindowLoc == null) return true;
        XWindowLoc = XWindowLoc.trim();
        // The instance is not used; checkString is called statically.
        new InvalidCharCheck();
        // On rejection the previously saved location is kept and false is returned; null is
        // accepted without changing anything.
        if (!InvalidCharCheck.checkString(XWindowLoc))
            return false;
        myXWindowLoc = XWindowLoc;
        return true;
    }

    /** @return The X Window Location. */
    public String getXWindowLoc() { return myXWindowLoc; }

}
