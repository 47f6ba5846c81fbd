/*
 * Creates system-defined periodic tasks, one per TASKS row, all on one transaction from the
 * full-rights user's session. Each task's tool is found by name in MxToolManager, and every task
 * targets the "All Systems" query and is owned by the full-rights user. A row whose tool or target
 * query is missing is printed and skipped. A DuplicateTaskException means the task already exists
 * and is ignored, so a rerun is harmless.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.taskmanager.DuplicateTaskException;
import com.hp.mx.core.taskmanager.ScheduleIntervals;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.core.tools.datacollection.DCTaskModel;

import java.util.Calendar;
import java.util.Locale;

/**
 * Adds the system-defined default tasks: the automation tools of the SETUP tool files run
 * periodically on the query of all systems; data collection collects every category over SNMP and WBEM.
 */
public class InitTaskInfo
{
    /** Task and tool name, interval type and interval. */
    private static final Object[][] TASKS = {
        {"Data Collection", "Data Collection", ScheduleIntervals.WEEKLY, 1},
        {"Hardware Status Polling", "Hardware Status Polling", ScheduleIntervals.MINUTES, 10} };

    /**
     * Must equal the query name InitQueryInfo.registerDefaultQueries adds; registering the tasks
     * before that query exists skips every task.
     */
    private static final String TARGET_QUERY = "All Systems";

    public static void RegisterDefaultTasks() throws Exception
    {
        // One transaction is taken up front and shared by every task added below.
        MxTransaction transaction = MxUtility.getSessionMgrIfc(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME,
            Locale.getDefault()).getSession().getNextTransaction();
        Query target = Query.getQuery(TARGET_QUERY);
        for (int i = 0; i < TASKS.length; i++) {
            MxTool tool = MxToolManager.getDefaultManager().find((String) TASKS[i][1]);
            if (tool == null || target == null) {
                System.out.println("  task " + TASKS[i][0] + " not added: no tool " + TASKS[i][1]
                                   + " or no query " + TARGET_QUERY);
                continue;
            }
            TaskObject task = new TaskObject();
            task.setName((String) TASKS[i][0]);
            task.setMxTool(tool);
            // Only the data collection task gets tool parameters, the default model.
            if ("Data Collection".equals(TASKS[i][1])) {
                task.setToolParameters(DCTaskModel.getDefaultModel());
            }
            task.setQueryId(target.getId());
            task.setIsSystemDefined(true);
            task.setTaskOwner(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
            ScheduleObject schedule = new ScheduleObject();
            schedule.setScheduleType(ScheduleTypesIfc.PERIODIC);
            // Row values are autoboxed Integers; the polling row yields interval type MINUTES with
            // interval 10, i.e. every ten minutes.
            schedule.setIntervalType(((Integer) TASKS[i][2]).intValue());
            schedule.setInterval(((Integer) TASKS[i][3]).intValue());
            // The first run is scheduled for the moment of registration.
            schedule.setTimeShouldRunAt(Calendar.getInstance());
            task.setSchedule(schedule);
            try {
                TaskController.getDefaultController().addScheduledTask(transaction, task);
                System.out.println("  added task " + TASKS[i][0]);
            } catch (DuplicateTaskException e) { // already there
            }
        }
    }
}
