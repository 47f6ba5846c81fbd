package com.hp.mx.core.taskmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.AutomationListener;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.ConstructionWrapper;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.Message;
import com.hp.mx.core.automation.components.MessageAndTimerListener;
import com.hp.mx.core.automation.components.MgmtTimer;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.utilities.TimerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Scheduled tasks: on the timer the engine runs each due task as its owner, through the
 * task controller and the job manager, and stores the task's new run count.
 */
class TaskSchedulerEngineTest {

    private static final List fired = new ArrayList();

    @BeforeAll
    static void repository() throws Exception {
        MxTestRepository.create();
        InterconnectEngine.maEngine.addEventSink(new AutomationListener() {
            public void eventOccurred(AutomationEvent ae) {
                fired.add(ae.getData());
            }
        }, Message.getMessageId("test.h1"));
    }

    @Test
    void dueTaskRunsOnceAsAJob() throws Exception {
        MxCoreTransaction admin = new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin")));
        MxAutomationTool tool = new MxAutomationTool(new MxToolName("Probe"), null);
        tool.setMessageId("test.h1");
        TaskObject task = new TaskObject();
        task.setName("Every minute");
        task.setMxTool(tool);
        ScheduleObject schedule = new ScheduleObject();
        schedule.setScheduleType(ScheduleTypesIfc.PERIODIC);
        schedule.setIntervalType(ScheduleIntervals.MINUTES);
        schedule.setInterval(1);
        schedule.setShouldRunOnStartup(true);
        task.setSchedule(schedule);
        TaskController.getDefaultController().addScheduledTask(admin, task);

        TaskSchedulerEngine engine = new TaskSchedulerEngine();
        engine.setEvent(new TimerEvent(this));
        assertTrue(engine.determineOutputState(true));
        assertEquals(1, fired.size());
        MxRunnableAutomationTask run = (MxRunnableAutomationTask) fired.get(0);
        assertEquals("Every minute", run.getNameString());
        assertTrue(MxJobManager.getJobIfc(run.getJobID()) instanceof MxAutomationJobIfc);
        TaskObject stored = TaskController.getDefaultController().getTask(admin, task.getObjectID());
        assertEquals(1, stored.getRunCount());

        // a timer that comes back within a second is skipped as backed up
        assertFalse(engine.determineOutputState(true));
        Thread.sleep(1100);
        // the start-up run is done and the next run is a minute after it
        assertTrue(engine.determineOutputState(true));
        assertEquals(1, fired.size());
    }

    /**
     * The shipped constructions' timers, as the engine loads them, count in the one-second timer's
     * seconds: the scheduler looks at the tasks at least once a minute, the repositories refresh hourly.
     */
    @Test
    void shippedTimersTickInSeconds() {
        ConstructionStorage.getDefaultAutomationEngine();
        Map timers = new HashMap();
        for (Object w : (Vector) ConstructionWrapper.getAllConstructions().get(ConstructionStorage.LIST_FILE))
            timers.put(((ConstructionWrapper) w).getConstructionName(), ((ConstructionWrapper) w).getConstruction().getStartLocation().myComponent);
        int scheduler = ((MessageAndTimerListener) timers.get("TaskScheduler")).getInterval();
        assertTrue(scheduler > 0 && scheduler <= 60, "scheduler every " + scheduler + " s");
        assertEquals(3600, ((MgmtTimer) timers.get("RefreshRepositories")).getInterval());
    }
}
