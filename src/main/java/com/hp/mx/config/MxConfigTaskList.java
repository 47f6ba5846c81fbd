package com.hp.mx.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered configuration tasks, the level to run them at, the force flag
 * and the logger they write to.
 */
public class MxConfigTaskList {

    private final List myTasks = new ArrayList();
    private final int myLevel;
    private final boolean myForce;
    private final MxLogger myLog;

    public MxConfigTaskList(MxLogger log, int level, boolean force) {
        myLog = log;
        myLevel = level;
        myForce = force;
    }

    public void add(MxConfigurableTask task, int level) {
        // The list's logger and the level from the file overwrite whatever the task held.
        task.setLevel(level);
        task.setLog(myLog);
        myTasks.add(task);
    }

    /** The tasks at or below the level, in configuration order. */
    public List getConfigTasksForLevel() {
        List list = new ArrayList();
        for (int i = 0; i < myTasks.size(); i++) {
            MxConfigurableTask task = (MxConfigurableTask) myTasks.get(i);
            // Inclusive: at level 2, tasks of levels 1 and 2 run and tasks of level 3 do not.
            if (task.getLevel() <= myLevel) {
                list.add(task);
            }
        }
        return list;
    }

    /** The same tasks; MxInitConfig walks them in reverse to unconfigure. */
    public List getUnconfigTasksForLevel() {
        // The order is the same as for configuring; reversing is left to the caller.
        return getConfigTasksForLevel();
    }

    public List getAllTasks() {
        // A copy, so callers cannot change the list.
        return new ArrayList(myTasks);
    }

    public boolean isForce() {
        return myForce;
    }

    public MxLogger getLog() {
        return myLog;
    }

    public String toString() {
        return "Tasks (level " + myLevel + ", force " + myForce + "): " + myTasks;
    }
}
