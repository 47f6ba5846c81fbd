package com.hp.mx.core.taskmanager;

/** The kinds of schedule of a task (ScheduleObject.getScheduleType). */
public interface ScheduleTypesIfc {
    /**
     * NO_SCHEDULE is 0, the value an int field holds when never set.
     */
    int NO_SCHEDULE = 0;
    int WHEN_ADDED_TO_QUERY = 1;
    int WHEN_REMOVED_FROM_QUERY = 2;
    int RUN_NOW = 3;
    int PERIODIC = 4;
    int MANUAL = 5;
}
