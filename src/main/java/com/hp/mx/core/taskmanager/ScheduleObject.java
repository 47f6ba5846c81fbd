package com.hp.mx.core.taskmanager;

import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.XeDateAndTime;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
<p> Provide scheduling details for a selection.</p>

<p> This class provides all routines necessary to compute the next --- and if necessary validate the run time of a scheduled
task.</p>

**/
public class ScheduleObject implements Serializable, ScheduleTypesIfc, ScheduleIntervals {

    public static DebugSubsystem ourDebug = DebugOutput.getDebugSubsystem("TaskSchedule", "Debug for the task scheduling options ");

    /*
     * What kind of scheduling is done: 0 none, 1 when new devices or events meet the query, 2 when devices or events
     * no longer meet the query, 3 execute now, 4 time based, 5 manual.
     */
    private int myScheduleType = 0;

    /**
    The number of minutes, hours, days, weeks or months between runs, as indicated by myIntervalType.
    **/
    private int myInterval = 0;

    private int myIntervalType = 0;

    /*
     * What day to execute on: valid days range from 1-7 if run weekly, 1-31 if running every nth month on a specific day.
     */
    private int myExecutionDay = Calendar.MONDAY;

    /**
    The last time that our schedule was run. This is used as a base of reference for finding the next execution time. This may
    be time that the task last ran successfully, or barring that, when the schedule was created.
    **/
    private Calendar myLastBaseDateTime = null;
    private long myLastBaseDateTimeEpoc = 0;

    /**
    When the schedule package should execute the task. More often than not this is used to specify the time of day that a task
    should run, as opposed to the date it should run.
    **/
    private Calendar myRunAtTime = null;
    private long myRunAtTimeEpoc = 0;
    private Calendar myWhenToStop = null;
    private long myWhenToStopEpoc = 0 ;

    /**
    Whether this task should run each time the task master starts up.
    **/
    private boolean myShouldRunOnStartup = false;

    /**
    Whether this task should be executed as soon as possible.
    **/
    private boolean myExecuteNow = false;

    /** Whether the first deltas run of this schedule has already occurred. **/
    private boolean myHasRunFlag = false;

    /**
    Set once the schedule has been loaded; only then do changes recompute the base time.
    **/
    private boolean myIsLoaded = false;

    /**
    Whether the schedule has changed since it was last saved.
    **/
    private boolean myHasHadChanges = false;
    private int myMaxRunCount = 0;

    public static final int NO_MAX_RUN_COUNT = 0 ;

   /**
    * Whether or not to apply a time of day filter to the schedule
    */
    private boolean myIsTimeFilterEnabled = false;
    
    /**
     *  Schedule whose valid times are defined by myTimeFilterName
     */
    private TimeFilter myScheduleTimeFilter = null;

    /**
     *  Time filter to apply when calculating the next execution time
     */
    private String myTimeFilterName = new String();

    /**
     * Disable a schedule without removing it all together
     */
    private boolean myScheduleIsDisabled = false;

    /**
     * Empty constructor.
     */
    public ScheduleObject () {

    }

    /**
     Set the type of interval that is used together with the <code>myInterval</code> value.
     */
    public void setIntervalType (int period) {
        myIntervalType = period;
        myHasHadChanges = true;
        recomputeBaseTimeDueToChange();
        return;
    }

    /**
     * Returns what type of interval this schedule uses
     * @return scheduleType The one of valid interval types Minutes, Hours, Days, Daily, Weekly, Monthly, RunOnceAt
     */
    public int getIntervalType () {
        return myIntervalType;
    }

    /**
     * Set the number of minutes, hours days, week, months.. between executions of this task.
     * @param interval the number of times of type specified by <code>myIntervalType</code> for interval between executions.
     */
    public void setInterval (int interval) {
        myInterval = interval;
        myHasHadChanges = true;
        recomputeBaseTimeDueToChange();
        return;
    }

    /**
     * The number of minutes, hours, days, week, months.. between executions of this task. The interval is considered to be a
     * Calendar class type of entry
     * @return interval the number of times of type specified by <code>myIntervalType</code> for interval between executions.
     */
    public int getInterval () {
        return myInterval;
    }

    /**
     * Day of the week when weekly, day of the month when monthly; default Calendar.MONDAY
     */
    public void setExecutionDay (int d) {
        myExecutionDay = d;
        myHasHadChanges = true;
        recomputeBaseTimeDueToChange();
        return;
    }

    /**
     * Day of the week when weekly, day of the month when monthly; default Calendar.MONDAY
     */
    public int getExecutionDay () {
        return myExecutionDay;
    }

    /**
     * Set the latest time at which to base the scheduling of the task.
     * @param lastRunTime The last time this task was run non-scan, that is, not
     * for delta changes. This may be as long ago as when the task was scheduled, if the task has never run before.
     */
    public void setBaseScheduleTime (Calendar lastRunTime) {
        myLastBaseDateTime = lastRunTime;
        myLastBaseDateTimeEpoc =  myLastBaseDateTime.getTimeInMillis() ;
        myHasHadChanges = true;
        return;
    }

    /**
     * Get the latest base time at which to base the scheduling of the task
     * @return lastRunTime The last time this task had run, that is non scan, that is non delta
     */
    public Calendar getBaseScheduleTime () {
        return myLastBaseDateTime;
    }

    /**
     * Set the time at which this task should be scheduled to run at. Used for DAILY, WEEKLY and for MONTHLY schedules This
     * value is a time when it is converted to GMT
     * @param runAtDate The time this task next should run if it is a DAILY, WEEKLY or MONTHLY scheduled
     */
    public void setTimeShouldRunAt (Calendar runAtDate) {
        // Save as a GMT time in January 1970.
        Calendar wrkCal = (Calendar) runAtDate.clone();
        if (ourDebug.check(10)) {
            ourDebug.log(10, " settime hour in = " + wrkCal.get(Calendar.HOUR) + " epoch is "
                    + wrkCal.getTimeInMillis() + " tz " + wrkCal.getTimeZone());
        }
        // The run-at time is re-expressed in GMT so the stored hour and minute are the GMT
        // wall-clock values of the caller's instant, whatever time zone the caller's calendar
        // used.
        myRunAtTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        myRunAtTime.setTimeInMillis(wrkCal.getTimeInMillis());

        // convert back to hour and minutes GMT
        int hr = myRunAtTime.get(Calendar.HOUR);

        if (ourDebug.check(10)) {
            ourDebug.log(10, " settime hour from milli = " + hr);
        }
        // Pinning month and year to January 1970 keeps only the time of day, the day of month and
        // the day of week meaningful; readers must not use the date part as a real date.
        myRunAtTime.set(Calendar.MONTH, Calendar.JANUARY);
        myRunAtTime.set(Calendar.YEAR, 1970);

        myRunAtTime.set(Calendar.MILLISECOND, 0);
        myRunAtTime.set(Calendar.SECOND, 0);

        // The caller's day of month is carried over so monthly schedules can read the run day
        // back, e.g. a run-at on the 15th stays on the 15th of January 1970.
        if (wrkCal.get(Calendar.DAY_OF_MONTH) != 0) {
            myRunAtTime.set(Calendar.DAY_OF_MONTH, wrkCal.get(Calendar.DAY_OF_MONTH));
        } else {
            myRunAtTime.set(Calendar.DAY_OF_MONTH, 1);
        }
        // Setting DAY_OF_WEEK after DAY_OF_MONTH lets the weekday win when the calendar resolves,
        // so weekly schedules read back the caller's weekday; the day of month may then shift
        // within that week.
        if (wrkCal.get(Calendar.DAY_OF_WEEK) != 0) {
            myRunAtTime.set(Calendar.DAY_OF_WEEK, wrkCal.get(Calendar.DAY_OF_WEEK));
        }
        // The epoch copy is read only after both day fields are set, so it reflects the final
        // resolved date.
        myRunAtTimeEpoc = myRunAtTime.getTimeInMillis() ;
        if (ourDebug.check(10)) {
            ourDebug.log(10, " settime hour gmt = " + myRunAtTime.get(Calendar.HOUR) + " epoch is "
                    + myRunAtTimeEpoc + " tz " + myRunAtTime.getTimeZone());
        }
        // A new run-at time means the next run has not happened yet, so the has-run flag is
        // cleared before the base time is recomputed.
        setHasRunDeltasFlag(false);

        myHasHadChanges = true;
        // This is a no-op until setIsLoaded has been called, so schedules built during loading
        // keep their stored base time.
        recomputeBaseTimeDueToChange();

        return;
    }

    /**
     * Set the time and date at which this task should be scheduled to run at time for correct storage, No assumtions made
     * about date. If runat is not a daily, weekly, monthly, etc. This runat value is expected to be an Exact time value. The
     * given date will be stored in its exact form.
     *
     * @param runAtDate The time this task next should run if it is a RUN_ONLY_ONCE_AT or similar type of schedule.
     */
    public void setTimeAndDateShouldRunAt (Calendar runAtDate) {
        // The date is kept as given, unlike setTimeShouldRunAt, because a run-once schedule needs
        // the full instant.
        myRunAtTime = (Calendar) runAtDate.clone();
        myRunAtTimeEpoc = myRunAtTime.getTimeInMillis() ;

        setHasRunDeltasFlag(false);
        myHasHadChanges = true;
        recomputeBaseTimeDueToChange();

        return;
    }

    /**
     * Get the time at which this task should be scheduled to run at as a calendar value. No Date portion is assumed
     *
     * @return The time at which this task executes as a calendar value.
     */
    public Calendar getTimeShouldRunAt () {
        Calendar wrkCal = null;

        if (myRunAtTime != null) {

            // This should be in GMT
            wrkCal = (Calendar) myRunAtTime.clone();
            if (ourDebug.check(10)) {
                ourDebug.log(10, " gettime hour1 = " + wrkCal.get(Calendar.HOUR) + " epoch is "
                        + wrkCal.getTimeInMillis() + " tz " + wrkCal.getTimeZone());
            }
        }
        return wrkCal;
    }

    /**
     * Schedules triggered by query results (types 1 and 2) can not be executed by this call.
     * @param bVal true if this task should run at this time just as soon as possible.
     */
    public void setExecuteNow (boolean bVal) {
        // Query-triggered schedules (types 1 and 2) silently ignore the request and keep their
        // current flag; getCanExecuteManually reports the same rule.
        if (myScheduleType == 1 || myScheduleType == 2) {
            return;
        }
        myExecuteNow = bVal;
        return;
    }

    /**
     * Set to true, to disable running schedule
     * @param disableFlag, true to disable schedule execution.
     */
    public void setScheduleIsDisabled (boolean disableFlag) {
        myScheduleIsDisabled = disableFlag;
        myHasHadChanges = true;
    }

    /**
     * Get the indication if this schedule execution is disabled.
     * @return true is schedule is not to run
     */
    public boolean getScheduleIsDisabled () {
        return myScheduleIsDisabled;
    }

    /**
     * Get the indication if this task can be executed manually
     * @return true, if this task can be executed manually, ie executeNow
     */
    public boolean getCanExecuteManually () {
        if (myScheduleType == 1 || myScheduleType == 2) {
            return false;
        }
        return true;
    }

    /**
     * Get the indication if this task should be executed now
     * @return true, if this task should execute at this time
     */
    public boolean getExecuteNow () {
        return myExecuteNow;
    }

    /**
     * What type of schedule determines how and what way this object will compute the next execution time for a task.
     * @param scheduleType One of the schedule type values
     */
    public void setScheduleType (int scheduleType) {

        // Switching to a different type starts a new history, so the has-run flag is cleared;
        // setting the same type again keeps it.
        if (myScheduleType != scheduleType) {
            myHasRunFlag = false;
        }
        myScheduleType = scheduleType;
        // manual and execute now schedules can't apply a date filter
        if (myScheduleType == 5 || myScheduleType == 3) {
            setIsTimeFilterEnabled(false);
        }
        // Interval type 8 is what a finished run-once schedule becomes (see setHasRunDeltasFlag),
        // so no base time is recomputed for it.
        if (myIntervalType == 8) {
            myHasHadChanges = true;
        } else {
            recomputeBaseTimeDueToChange();
            myHasHadChanges = true;
        }
        return;
    }

    /**
     * What type of schedule determines how and what way this object will compute the next execution time for a task.
     * @return scheduleType One of the schedule type values
     */
    public int getScheduleType () {

        return myScheduleType;
    }

    /**
     * Should the task always run when the task master starts up?
     *
     * @param bVal true if this task should run each time the task master starts.
     */
    public void setShouldRunOnStartup (boolean bVal) {
        myShouldRunOnStartup = bVal;
        myHasHadChanges = true;
        return;
    }

    /**
     * Should the task always run when the task master starts up?
     * @return bVal true if this task should run each time the task master starts.
     */
    public boolean getShouldRunOnStartup () {
        return myShouldRunOnStartup;
    }

    /**
    Is this Schedule manual?
    **/
    public boolean getIsManual () {
        if (getScheduleType() == 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
    Tag this schedule if it has an associate time filter
    */
    public void setIsTimeFilterEnabled (boolean b) {
        myIsTimeFilterEnabled = b;

    }

    /**
     * TimeFilter is filtering
     */
    public boolean getIsTimeFilterEnabled () {
        return myIsTimeFilterEnabled;
    }

    /**
     * Set the name of the time filter to apply when the time filter is enabled.
     * @param filterName is an existing template name.
     */
    public void setTimeFilterName (String filterName) {
        assert (filterName != null);
        myTimeFilterName = filterName;
        // The cached filter belongs to the old name, so it is dropped and fetched again by name on
        // next use.
        myScheduleTimeFilter = null;
        myHasHadChanges = true;
        return;
    }

    /**
     * Get the name of the time filter to apply when the time filter is enabled.
     */
    public String getTimeFilterName () {
        return myTimeFilterName;
    }

     /**
     * Set whether this reports first deltas run has already occurred.
     * @param hasRunFlag True if this report has run its deltas already.
     */
    protected void setHasRunDeltasFlag (boolean hasRunFlag) {
        myHasRunFlag = hasRunFlag;
        // a time based run-once schedule that has run moves to interval type 8
        if (hasRunFlag && myIntervalType == 7 && myScheduleType == 4) {
            myIntervalType = 8;
        }
        myHasHadChanges = true;
    }

    /**
     * Get whether this schedule has already been run.
     * @return True if this schedule has run.
     */
    public boolean getHasRunDeltasFlag () {
        return myHasRunFlag;
    }

    /**
    * Check the time of day filter after offsetting first
    */
    protected boolean passesTimeFilter( Calendar timeToCheck ) {

        // When the filter is disabled, cannot be loaded, or resolves to null, every time passes,
        // so a missing filter never blocks a run.
        if ( getIsTimeFilterEnabled() ) {
            if (myScheduleTimeFilter  == null){
                try {
                    // The template is looked up by name once and cached until setTimeFilterName
                    // changes the name.
                    myScheduleTimeFilter = TimeFilterManager.getDefaultManager().getTemplate(myTimeFilterName);
                } catch (Exception ex) {
                    return true;
                }
            }

            if (myScheduleTimeFilter != null) {
                int count = 0;
                return myScheduleTimeFilter.isValidDate(timeToCheck);
            }

        }
        return true;
    }
    /**
     * After a change to a loaded schedule, move the base time forward to the last execution time that lies before now.
    */
    private void recomputeBaseTimeDueToChange () {
        // Before loading, the stored base time is the authority and is left untouched.
        if (!myIsLoaded) {
            return;
        }

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        now.set(Calendar.MILLISECOND, 0); // for fairness

        // A base time in the future would make the loop below step forward from the wrong point,
        // so it is clamped to now.
        if (myLastBaseDateTime.after(now)) {
            myLastBaseDateTime = now;
        }

        // The last argument false means no forced advance; a run time still ahead of the base is
        // returned as is.
        Calendar nextExecutionTime = computeNextExecuteDate(myLastBaseDateTime, now, false);

        Calendar lastExeTimeCal = null;

        // Step through the execution times until one lies after now; the one before it becomes the base time.
        while (nextExecutionTime.getTimeInMillis() < now.getTimeInMillis()) {
            lastExeTimeCal = nextExecutionTime;
            nextExecutionTime = computeNextExecuteDate(nextExecutionTime, now, false);
            // Interval types that do not advance, such as a run-once time, return the same instant
            // again; stopping here prevents an endless loop.
            if (nextExecutionTime.getTimeInMillis() == lastExeTimeCal.getTimeInMillis()) {
                ourDebug.log(5, "Note the next exectution time was the same as last - aborting loop");
                break;
            }
        }

        // When the first computed run already lies at or after now, the base time stays as it was.
        if (lastExeTimeCal != null) {
            setBaseScheduleTime(lastExeTimeCal);
        }
        return;
    }

    /**
     * Mark this schedule as loaded, so that later changes recompute the base time.
     */
    protected void setIsLoaded () {
        myIsLoaded = true;

    }

    /**
    Convert the GMT time to run at to the same time of day on the date of rightNow, using the local time zone for the
    conversion, and return it as a GMT calendar.
    **/
    private Calendar convertFromGMTWhenToRunToNow (Calendar timeToRunAt, Calendar rightNow) {
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour = " + timeToRunAt.get(Calendar.HOUR));
        }
        // The default time zone is the local zone, so the GMT instant is read as local time of day
        // before the date is moved to rightNow's date.
        Calendar wrkCal = Calendar.getInstance(); // now time.
        wrkCal.setTimeInMillis(timeToRunAt.getTimeInMillis()); // when to run, time as offset from GMT
        // convert offset to current time slot for that time
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour : after hour1= " + wrkCal.get(Calendar.HOUR));
        }
        // Moving only month, day and year keeps the local hour and minute, e.g. a run-at of 02:30
        // local lands at 02:30 local on rightNow's date, and the GMT calendar returned then
        // carries that instant.
        wrkCal.set(Calendar.MONTH, rightNow.get(Calendar.MONTH));
        wrkCal.set(Calendar.DAY_OF_MONTH, rightNow.get(Calendar.DAY_OF_MONTH));
        wrkCal.set(Calendar.YEAR, rightNow.get(Calendar.YEAR));
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour : after hour2= " + wrkCal.get(Calendar.HOUR));
        }

        Calendar wrkCal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        wrkCal2.setTimeInMillis(wrkCal.getTimeInMillis()); // when to run, time
        // as offset from
        // GMT
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour : after hour3= " + wrkCal2.get(Calendar.HOUR));
        }
        return wrkCal2;
    }
    
    /**
    Convert a day of week or day of month (as chosen by dowOrDom) for the time to run at on the date of rightNow from local
    time to GMT.
    **/
    private int convertFromGMTDaoyOfWeekToRunToNow (Calendar timeToRunAt, int dow, Calendar rightNow, int dowOrDom) {
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: day of week to run at = " + dow);
        }
        if (timeToRunAt == null) {
            return dow;
        }
        Calendar wrkCal = Calendar.getInstance(); // now time.
        wrkCal.setTimeInMillis(timeToRunAt.getTimeInMillis()); // when to run,
        // time as offset
        // from GMT
        // convert offset to current time slot for that time
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour : after hour1= " + wrkCal.get(Calendar.HOUR));
        }
        wrkCal.set(Calendar.MONTH, rightNow.get(Calendar.MONTH));
        wrkCal.set(Calendar.DAY_OF_MONTH, rightNow.get(Calendar.DAY_OF_MONTH));
        wrkCal.set(Calendar.YEAR, rightNow.get(Calendar.YEAR));
        // The requested weekday or day of month is applied in local time, and the value read back
        // in GMT can differ by one when the time zone offset crosses midnight, e.g. Monday 23:00
        // local in a zone behind GMT reads back as Tuesday.
        wrkCal.set(dowOrDom, dow); // set day of week or day of month

        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour : after hour2= " + wrkCal.get(Calendar.HOUR));
        }

        Calendar wrkCal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        wrkCal2.setTimeInMillis(wrkCal.getTimeInMillis()); // when to run, time
        // as offset from
        // GMT
        if (ourDebug.check(10)) {
            ourDebug.log(10, "days: compute hour : after hour3= " + wrkCal2.get(Calendar.HOUR));
        }
        return wrkCal2.get(dowOrDom);
    }

     /**
     Compute the next scheduled run time after the given last execution time, according to the interval type of this
     schedule.
     **/
    private Calendar computeNextExecuteDate (Calendar lastExeDate, Calendar rightNow, boolean timeFilterAdj) {
        // The input is cloned so the caller's calendar is not changed; rightNow, in contrast, has
        // its milliseconds cleared in place.
        Calendar nextExeTime = (Calendar) lastExeDate.clone();
        // A zero instant marks a schedule with no base yet, so the current GMT time is used
        // instead.
        if (nextExeTime == null || nextExeTime.getTimeInMillis() == 0) {
            // new task, must need to base off current time.
            nextExeTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            ourDebug.log(10, "New task, using current time for last exe date ");
            
        }
        // both have seconds;
        nextExeTime.set(Calendar.MILLISECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        int exDay = myExecutionDay;
        int hr1 = 0;
        int hr2 = 0;
        

        // An IllegalArgumentException from calendar field arithmetic is logged and the partly
        // updated time is returned rather than thrown.
        try {
        switch (myIntervalType) {
            case 1: { // minutes
                hr1 = (nextExeTime.get(Calendar.HOUR_OF_DAY));
                int mn1 = (nextExeTime.get(Calendar.MINUTE));
                nextExeTime.add(Calendar.MINUTE, myInterval);

                hr2 = nextExeTime.get(Calendar.HOUR_OF_DAY);
                // The extra two hours apply only when the step crossed an hour boundary (e.g.
                // minute 50 plus 15) yet the hour of day did not grow, and only at hour 3 or
                // earlier.
                if ((hr2 <= hr1) && (mn1 + myInterval) >= 60 && hr1 <= 3) {
                    // the hour did not advance in the early morning hours, add 2
                    nextExeTime.add(Calendar.HOUR_OF_DAY, 2);
                }

                break;
            }
            case 2: { // hours
                hr1 = nextExeTime.get(Calendar.HOUR_OF_DAY);
                nextExeTime.add(Calendar.HOUR, myInterval);

                hr2 = nextExeTime.get(Calendar.HOUR_OF_DAY);
                // Same rule as the minute case: if adding hours leaves the hour of day at or below
                // its start during hours 0 to 3, two more hours are added.
                if ((hr2 <= hr1) && hr1 <= 3 && hr2 != (hr1 + myInterval) % 24) {
                    // the hour did not advance in the early morning hours, add 2
                    nextExeTime.add(Calendar.HOUR_OF_DAY, 2);
                }
                break;
            }
            case 3: { // every n days
                if (ourDebug.check(10)) {
                    ourDebug.log(10, " compute: hour = " + getTimeShouldRunAt().get(Calendar.HOUR));
                }
                // Hour, minute and AM_PM are set together because HOUR is the 12-hour field;
                // setting HOUR alone would keep the old half of the day.
                if (this.getTimeShouldRunAt() != null) {
                    Calendar convertedTime = convertFromGMTWhenToRunToNow(getTimeShouldRunAt(), rightNow);
                    nextExeTime.set(Calendar.HOUR, convertedTime.get(Calendar.HOUR));
                    nextExeTime.set(Calendar.MINUTE, convertedTime.get(Calendar.MINUTE));
                    nextExeTime.set(Calendar.AM_PM, convertedTime.get(Calendar.AM_PM));
                }
                // The interval is added only when the day's run time has already passed, or when
                // timeFilterAdj forces a step past a time the filter rejected.
                if (nextExeTime.before(rightNow) || timeFilterAdj) {
                    if (ourDebug.check(10)) {
                        ourDebug.log(10, "int days : add interval " + myInterval);
                    }
                    nextExeTime.add(Calendar.DATE, myInterval);

                }
                break;
            }
            case 4: { // daily at a time
                if (getTimeShouldRunAt() != null) {
                    Calendar convertedTime = convertFromGMTWhenToRunToNow(getTimeShouldRunAt(), rightNow);
                    nextExeTime.set(Calendar.HOUR, convertedTime.get(Calendar.HOUR));
                    nextExeTime.set(Calendar.MINUTE, convertedTime.get(Calendar.MINUTE));
                    nextExeTime.set(Calendar.AM_PM, convertedTime.get(Calendar.AM_PM));
                }

                if (nextExeTime.before(rightNow) || timeFilterAdj) {
                    if (ourDebug.check(10)) {
                        ourDebug.log(10, "int daily : add interval " + myInterval);
                    }

                    // Daily schedules always step by one day; myInterval is only logged here.
                    nextExeTime.add(Calendar.DATE, 1);
                }
                break;
            }
            case 5: { // weekly on a day at a time
                // exday valid 1-7
                if (exDay <= 0) {
                    exDay = 1;
                } else if (exDay > 7) {
                    exDay = 7;
                }

                if (this.getTimeShouldRunAt() != null) {
                    Calendar convertedTime = convertFromGMTWhenToRunToNow(getTimeShouldRunAt(), rightNow);
                    nextExeTime.set(Calendar.HOUR, convertedTime.get(Calendar.HOUR));
                    nextExeTime.set(Calendar.MINUTE, convertedTime.get(Calendar.MINUTE));
                    nextExeTime.set(Calendar.AM_PM, convertedTime.get(Calendar.AM_PM));
                }
                
                // The wanted weekday is converted to its GMT weekday for today's date, so a run
                // time near midnight can move to the neighbouring day.
                exDay = convertFromGMTDaoyOfWeekToRunToNow(getTimeShouldRunAt(), exDay, rightNow, Calendar.DAY_OF_WEEK);
                if (exDay != nextExeTime.get(Calendar.DAY_OF_WEEK)) {
                    // this assumes exday (desired is between 1-7);
                    int dom = nextExeTime.get(Calendar.DAY_OF_MONTH) + (exDay - nextExeTime.get(Calendar.DAY_OF_WEEK));
                    nextExeTime.set(Calendar.DAY_OF_MONTH, dom);
                    nextExeTime.set(Calendar.DAY_OF_WEEK, exDay);
                }
                if (nextExeTime.before(rightNow) || timeFilterAdj) {
                    if (ourDebug.check(10)) {
                        ourDebug.log(10, "int week : add interval " + myInterval);
                    }
                    // add the interval in weeks, as days
                    nextExeTime.add(Calendar.DATE, myInterval * 7);

                }
                break;
            }
            case 6: { // monthly on a day at a time
                // make sure we are on the correct day of month
                if (exDay <= 0) {
                    exDay = 1; // the first day.
                } else if (exDay > 31) {
                    exDay = 31;
                }

                if (this.getTimeShouldRunAt() != null) {
                    Calendar convertedTime = convertFromGMTWhenToRunToNow(getTimeShouldRunAt(), rightNow);
                    nextExeTime.set(Calendar.HOUR, convertedTime.get(Calendar.HOUR));
                    nextExeTime.set(Calendar.MINUTE, convertedTime.get(Calendar.MINUTE));
                    nextExeTime.set(Calendar.AM_PM, convertedTime.get(Calendar.AM_PM));
                }
                int dom = nextExeTime.get(Calendar.DAY_OF_MONTH);
                exDay = convertFromGMTDaoyOfWeekToRunToNow(getTimeShouldRunAt(), exDay, rightNow, Calendar.DAY_OF_MONTH);
                // Adding the difference first keeps the month when it fits; if the target day does
                // not exist in this month, the day field is set directly.
                if (dom != exDay) {
                    // this assumes exday (desired is between 1-31);
                    nextExeTime.add(Calendar.DAY_OF_MONTH, exDay - dom);
                    if (nextExeTime.get(Calendar.DAY_OF_MONTH) != exDay) {
                        // the add moved into another month
                        nextExeTime.set(Calendar.DAY_OF_MONTH, exDay);
                    }
                }
                if (nextExeTime.before(rightNow) || timeFilterAdj) {
                    // Adding months can shorten the day, e.g. the 31st plus one month lands on the
                    // 30th or earlier, so the day is corrected again below.
                    nextExeTime.add(Calendar.MONTH, myInterval);
                }
                dom = nextExeTime.get(Calendar.DAY_OF_MONTH);
                if (dom != exDay) {
                    // this assumes exday (desired is between 1-31);
                    nextExeTime.add(Calendar.DAY_OF_MONTH, exDay - dom);
                    if (nextExeTime.get(Calendar.DAY_OF_MONTH) != exDay) {
                        // the add moved into another month
                        nextExeTime.set(Calendar.DAY_OF_MONTH, exDay);
                    }

                }

                break;

            }
            case 7: { // once at the run at time
                // A copy of the stored run-at instant is returned, and the last base time
                // plays no part.
                nextExeTime = (myRunAtTime == null) ? null : (Calendar) myRunAtTime.clone();

            }
        }
        } catch (IllegalArgumentException ie) {
            ourDebug.exception(ie);
        }

        return nextExeTime;
    }

    /**
     * Answer the next valid execution time as specified by this schedule based upon now and the last base time, taking
     * the time filter, the maximum run count and the stop time into account.
     * @param 
     * runCount How many times this report has already run.
     * @return nextRuntime, or null if this is not a time based schedule
     */
    protected Calendar getNextValidExecutionDate (int runCount) {
        Calendar lastExecutionTime = myLastBaseDateTime;

        ourDebug.log(5, "checking schedule ");
        // Only time-based schedules (type 4) have a next run time; all others return null.
        if (getScheduleType() != 4) {
            return null;
        }

        Calendar nextExecutionTime = myLastBaseDateTime;

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        now.set(Calendar.MILLISECOND, 0); // for fairness

        // A missing or zero base time is replaced by now so the computation has a starting point;
        // the change marks the schedule as changed.
        if (myLastBaseDateTime == null || myLastBaseDateTime.getTimeInMillis() == 0) {
            ourDebug.log(5, "Hey got null base time again, ui? ");
            setBaseScheduleTime((Calendar) now.clone());
            nextExecutionTime = computeNextExecuteDate(myLastBaseDateTime, now, false);

        }
        nextExecutionTime = computeNextExecuteDate(myLastBaseDateTime, now, false);

        // check to make sure that the execution time is within the time filter
        // if applicable.  It not, then reprocess to the next valid date.
        if (  getIsTimeFilterEnabled() )  {

            if (myScheduleTimeFilter == null) {
                try {
                    myScheduleTimeFilter = TimeFilterManager.getDefaultManager().getTemplate(myTimeFilterName);
                } catch (Exception ex) {
                    ourDebug.exception(ex);
                }
            }

            if (myScheduleTimeFilter != null) {
                int count = 0;
                // Each rejected time is pushed one step ahead with a forced advance, using that
                // time as both base and now.
                while (!myScheduleTimeFilter.isValidDate( nextExecutionTime ) ) {
                    nextExecutionTime = computeNextExecuteDate( nextExecutionTime, nextExecutionTime, true);
                    if (ourDebug.check(5) ) {
                        ourDebug.log(5,
                                "\t  Filtering, ScheduleObject.Count " + count + " next " + nextExecutionTime.getTimeInMillis());
                    }
                    // give up and push the run out to 2030
                    if (++count > 1000) {
                        nextExecutionTime.set(Calendar.YEAR, 2030);
                        ourDebug.log(1,
                                "ScheduleObject.getNextValidExecutionDate: failed to find nextRunTime to qualify the time filter "
                                        + myLastBaseDateTime);
                        break;
                    }

                }
            
                if (ourDebug.check(10)) {
                    ourDebug.log(10, "ScheduleObject.getValidNextExecutionDate: Last " + lastExecutionTime + " next "
                            + nextExecutionTime);
                }
            } else {
                ourDebug.log(10, "ScheduleObject.getValidNextExecutionDate: TimeFilter is enabled but scheduleTimeFilter is invalid.");
            }
        }

        // A max run count of zero (NO_MAX_RUN_COUNT) means no limit; once runCount reaches the
        // limit the year is set to 2030.
        if (this.getMaxRunCount() > 0 && runCount >= this.getMaxRunCount()) {
            // this schedule has a max run count that has been reached
            ourDebug.log(10,"max run count exceeded - mark as never run again");
            nextExecutionTime.set(Calendar.YEAR, 2030);
        }
        
        // A stop time of null or zero means no end; a next run after the stop time is pushed to
        // 2030.
        if (this.getWhenToStop() != null && this.getWhenToStop().getTimeInMillis() > 0 && nextExecutionTime.after(this.getWhenToStop())) {
            // this schedule has a when to stop date that has passed
            ourDebug.log(10,"Next run after when to stop - mark as never run again");
            nextExecutionTime.set(Calendar.YEAR, 2030);
        }
        
        if (ourDebug.check(5) ) {
            String lastExe = "";
            String nextExe = "";
            if (lastExecutionTime == null) {
                lastExe = "never";
            } else {
                lastExe = XeDateAndTime.getDateAndTimeWithDay(lastExecutionTime.getTime(), true);
            }
            if (nextExecutionTime == null) {
                nextExe = "null";
            } else {
                nextExe = XeDateAndTime.getDateAndTimeWithDay(nextExecutionTime.getTime(), true);
            }

            if (ourDebug.check(10)) {
                ourDebug.log(5, "ScheduleObject.getValidNextExecutionDate: Last " + lastExe + " next exe time " + nextExe);
            }
        }
        return nextExecutionTime;
    }

    /**
     * Is this an empty schedule - ie one that was never set?
     */
    public boolean isEmpty () {

        if (getScheduleType() == 0) {
            return true;
        }
        return false;

    }

    /**
     * Indicate if this schedule has had any changes that a GUI would indicate that the schedule information has been updated
     * and needs to be saved.
     * @return true, if the schedule has had changes since the last time changes
     */
    protected boolean getScheduleHasChanged () {
        return myHasHadChanges;
    }

    /**
     * Set the changed flag for this schedule. We would use this call after the schedule had been saved at some storage location
     * so we could reset the uidirty stuff.
     * @param has true if the schedule has changed and does need to be saved.
     */
    protected void setScheduleHasChanged (boolean has) {
        myHasHadChanges = has;
        return;
    }

    /**
     * Clone the schedule.
     */
    public Object clone () {
        // Calendars and the cached filter are cloned so that editing the copy does not change this
        // schedule; the flags, including the loaded flag, are copied as they are.
        ScheduleObject copy = new ScheduleObject();
        copy.myExecuteNow = myExecuteNow;
        copy.myHasHadChanges = myHasHadChanges;
        copy.myHasRunFlag = myHasRunFlag;
        copy.myIsLoaded = myIsLoaded;
        copy.myIsTimeFilterEnabled = myIsTimeFilterEnabled;
        copy.myScheduleIsDisabled = myScheduleIsDisabled;
        copy.myShouldRunOnStartup = myShouldRunOnStartup;

        copy.myExecutionDay = myExecutionDay;
        copy.myInterval = myInterval;
        copy.myIntervalType = myIntervalType;
        copy.myMaxRunCount = myMaxRunCount;

        copy.myScheduleType = myScheduleType;

        if (myLastBaseDateTime != null) {
            copy.myLastBaseDateTime = (Calendar) myLastBaseDateTime.clone();
        }

        if (myRunAtTime != null) {
            copy.myRunAtTime = (Calendar) myRunAtTime.clone();
        }

        if (myWhenToStop != null) {
            copy.myWhenToStop = (Calendar) myWhenToStop.clone();
        }
        copy.myLastBaseDateTimeEpoc = myLastBaseDateTimeEpoc;
        copy.myRunAtTimeEpoc = myRunAtTimeEpoc;
        copy.myWhenToStopEpoc = myWhenToStopEpoc;
        
        if (myScheduleTimeFilter != null) {
            copy.myScheduleTimeFilter = (TimeFilter) myScheduleTimeFilter.clone();
        }
        copy.myTimeFilterName = new String(myTimeFilterName);

        return copy;
    }

    /**
     How many times a report can run.
     **/
    public int getMaxRunCount() {
        return myMaxRunCount;
    }

    /**
     How many times a report can run.
     **/
    public void setMaxRunCount( int maxRunCount) {
        myMaxRunCount = maxRunCount;
    }

    /**
     What time this report should stop running.
     **/
    public Calendar getWhenToStop() {
        return myWhenToStop;
    }

    /**
     What time this report should stop running.
     **/
    public void setWhenToStop( Calendar whenToStop ) {
        // The epoch copy is taken at once, so a null stop time here throws a NullPointerException
        // instead of clearing the stop time.
        myWhenToStop = whenToStop ;
        myWhenToStopEpoc = myWhenToStop.getTimeInMillis() ;
    }
    
    /**
    * Describe this schedule in readable text.
    */
    public String toString () {
        String startupText = "";
        if (myShouldRunOnStartup) {
            startupText = " and on startup";
        }

        switch (getScheduleType()) {

            case 1: {
                return ( " When new devices or events meet the query criteria");
            }
            case 2: {
                return (" When devices or events no longer meet the query criteria");
            }
            case 3: {
                return (" Execute the task now" + startupText);
            }
            case 4: {
                SimpleDateFormat sdformat = new SimpleDateFormat();
                // getShortWeekdays is indexed by Calendar day constants 1 to 7, which matches the
                // DAY_OF_WEEK value stored in the run-at time.
                String[] dayStrs = sdformat.getDateFormatSymbols().getShortWeekdays(); // names

                switch (getIntervalType()) {
                    case 1: {
                        return (" Every " + getInterval() + " minute(s)" + startupText);
                    }

                    case 2: {
                        return (" Every " + getInterval() + " hour(s)" + startupText);
                    }
                    case 3: {
                        return (" Every " + getInterval() + " day(s) at "
                                + XeDateAndTime.getXeTime(getTimeShouldRunAt().getTime(), true) + startupText);
                    }
                    case 4: {
                        return (" Every " + getInterval() + " day(s) at "
                                + XeDateAndTime.getXeTime(getTimeShouldRunAt().getTime(), true) + startupText);
                    }
                    case 5: {
                        return (" Every " + getInterval() + " week(s) on " + dayStrs[getTimeShouldRunAt().get(Calendar.DAY_OF_WEEK)]
                                + " at " + XeDateAndTime.getXeTime(getTimeShouldRunAt().getTime(), true) + startupText);
                    }
                    case 6: {
                        int exDay = getTimeShouldRunAt().get(Calendar.DAY_OF_MONTH);
                        String st = "";
                        // Days 10 to 20 all take "th" so 11, 12 and 13 read as 11th, 12th and
                        // 13th; other days follow the last digit, e.g. 21st, 22nd, 23rd.
                        if ((exDay >= 10) && (exDay <= 20)) {
                            st = "th";
                        } else {
                            switch (exDay % 10) {
                                case 1:
                                    st = "st";
                                    break;
                                case 2:
                                    st = "nd";
                                    break;
                                case 3:
                                    st = "rd";
                                    break;
                                default:
                                    st = "th";
                            }
                        }
                        return (" Every " + getInterval() + " month(s) on the " + exDay + st + " at "
                                + XeDateAndTime.getXeTime(getTimeShouldRunAt().getTime(), true) + startupText);
                    }
                    case 7: {
                        return ("Execute once on " + XeDateAndTime.getDateAndTimeWithDay(getTimeShouldRunAt().getTime(), true) + startupText);
                    }

                }
                // An interval type with no text, such as 8, falls back to the same text as an
                // unset schedule.
                return ("Schedule not set");

            }
            case 5: {
                return (" Manually executed" + startupText);
            }
            default:
                return ("Schedule not set");
        }

    }
}
