package com.hp.mx.core.taskmanager;

/** The interval kinds of a periodic schedule (ScheduleObject.getIntervalType). */
public interface ScheduleIntervals {
    /**
     * Values start at 1; 0 is none of these kinds.
     */
    int MINUTES = 1;
    int HOURS = 2;
    int DAYS = 3;
    int DAILY = 4;
    int WEEKLY = 5;
    int MONTHLY = 6;
    int RUN_ONLY_ONCE_AT = 7;
    int HAS_RUN_ONCE = 8;
}
