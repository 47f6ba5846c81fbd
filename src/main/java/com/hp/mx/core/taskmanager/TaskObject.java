/*
 * Keeps a task's persistent state in plain fields with accessors. Only setName(String) checks its
 * input, and getNextValidExecutionDate hands the run count to the schedule. A new task starts with
 * a fresh schedule and the JVM default locale; its other fields start empty, zero or false.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.toolmanager.MxTool;

import java.util.Calendar;
import java.util.Locale;

/**
 * A task: a tool with its parameters, a schedule, an owner and the query (view) whose
 * systems or events it runs on. Stored by the task manager, run by the TaskSchedulerEngine.
 */
public class TaskObject extends MxObject {

    static final long serialVersionUID = 1L;

    private int myKey;
    private MxTool myTool;
    private TaskUserParameters myToolParameters;
    private ScheduleObject mySchedule = new ScheduleObject();
    private String myTaskOwner;
    private Calendar myLastRunTime;
    /**
     * Counts runs; incrRunCount adds one, and getNextValidExecutionDate passes the count to the
     * schedule.
     */
    private int myRunCount;
    private boolean myIsSystemDefined;
    /**
     * 0 means no query. MxRunnableTask.validateHasTargets then demands explicit targets instead of
     * leaving them to the query.
     */
    private int myQueryId;
    /**
     * Taken from the JVM default when the object is built, not when the task runs.
     */
    private Locale myTaskLocale = Locale.getDefault();
    private String myDisplayName;

    public TaskObject() {
        super();
    }

    /**
     * Each name matches a get/set pair of this class; the object name is not listed here.
     */
    private static final String[] PERSISTENT_ATTRIBUTES = {"Key", "MxTool", "ToolParameters", "Schedule", "TaskOwner",
        "LastRunTime", "RunCount", "IsSystemDefined", "QueryId", "TaskLocale", "DisplayName"};

    public String[] getPersistentAttrs() { return PERSISTENT_ATTRIBUTES; }
    public String getCategoryName() { return "hpmxTask"; }
    public TaskName getName() { return (TaskName) getObjectName(); }
    public void setName(TaskName name) { setObjectName(name); }

    /** Names the task; the name must not be empty nor longer than 256 characters. */
    public void setName(String name) throws InvalidTaskNameException {
        // Null is tested first so trim cannot fail, and blank names are rejected. The length limit
        // counts untrimmed characters and the stored name keeps its spaces: " a " is stored as
        // given, while any 257-character name fails.
        if (name == null || name.trim().length() == 0 || name.length() > 256) {
            throw new InvalidTaskNameException(name);
        }
        setObjectName(new TaskName(name));
    }
    /**
     * Falls back to the object name when no display name was set.
     */
    public String getDisplayName() { return myDisplayName != null ? myDisplayName : getNameString(); }
    public void setDisplayName(String name) { myDisplayName = name; }
    public int getKey() { return myKey; }
    public void setKey(int key) { myKey = key; }
    public MxTool getMxTool() { return myTool; }
    public void setMxTool(MxTool tool) { myTool = tool; }
    public TaskUserParameters getToolParameters() { return myToolParameters; }
    public void setToolParameters(TaskUserParameters p) { myToolParameters = p; }
    public ScheduleObject getSchedule() { return mySchedule; }
    public void setSchedule(ScheduleObject s) { mySchedule = s; }
    public String getTaskOwner() { return myTaskOwner; }
    public void setTaskOwner(String owner) { myTaskOwner = owner; }
    public Calendar getLastRunTime() { return myLastRunTime; }
    public void setLastRunTime(Calendar c) { myLastRunTime = c; }
    public int getRunCount() { return myRunCount; }
    public void setRunCount(int n) { myRunCount = n; }
    public void incrRunCount() { myRunCount++; }
    public boolean getIsSystemDefined() { return myIsSystemDefined; }
    public void setIsSystemDefined(boolean b) { myIsSystemDefined = b; }
    public int getQueryId() { return myQueryId; }
    public void setQueryId(int id) { myQueryId = id; }
    public Locale getTaskLocale() { return myTaskLocale; }
    public void setTaskLocale(Locale l) { myTaskLocale = l; }

    /** The next time the schedule runs the task, or null when it runs no more. */
    public Calendar getNextValidExecutionDate() {
        // setSchedule accepts null even though the field starts with an object, hence the check.
        return mySchedule != null ? mySchedule.getNextValidExecutionDate(myRunCount) : null;
    }
}
