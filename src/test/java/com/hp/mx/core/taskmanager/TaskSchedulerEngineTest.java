/*
 * Tests the task scheduler engine and the task controller against one shared test repository. Each
 * test registers tasks through the default controller, then drives scheduling passes by hand: it
 * gives a TaskSchedulerEngine a timer event and calls determineOutputState. The tests see a run as
 * the runnable task delivered to an automation event sink, which they register for the tool's
 * message id. Passes less than a second apart are refused, so the tests sleep past that between
 * passes. Because the repository, the controller and the sinks are class-wide, tasks and devices
 * added by one test stay visible to the tests that follow.
 */
package com.hp.mx.core.taskmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.authorizationmanager.MxNodeAuthorization;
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
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.Query;
import com.hp.mx.core.querymanager.QueryType;
import com.hp.mx.core.querymanager.criteria.AllDeviceCriteria;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolboxmanager.MxToolBox;
import com.hp.mx.core.toolboxmanager.MxToolBoxManager;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxToolManager;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.utilities.TimerEvent;

import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * Filled only by the sink registered in repository() for the "test.scheduled" message; it
     * holds each event's data, which the first test casts to the runnable task. It is static and
     * shared, so its size checks count every firing of that message since the class started.
     */
    private static final List fired = new ArrayList();

    @BeforeAll
    static void repository() throws Exception {
        // Runs once for the whole class, before any test touches the controller, the engine or the
        // node and user managers, so every test works on the same repository state.
        MxTestRepository.create();
        // Any task whose tool carries the "test.scheduled" message id lands here when it runs; the
        // other tests register their own sinks on other ids, so their runs never reach this list.
        InterconnectEngine.maEngine.addEventSink(new AutomationListener() {
            public void eventOccurred(AutomationEvent ae) {
                fired.add(ae.getData());
            }
        }, Message.getMessageId("test.scheduled"));
    }

    @Test
    void dueTaskRunsOnceAsAJob() throws Exception {
        // Transaction of the admin user; the task is added, and later read back, under this
        // identity.
        MxCoreTransaction admin = new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin")));
        MxAutomationTool tool = new MxAutomationTool(new MxToolName("Probe"), null);
        // Ties the tool to the sink above: running the task raises this message, and its event
        // data is the runnable task.
        tool.setMessageId("test.scheduled");
        TaskObject task = new TaskObject();
        task.setName("Every minute");
        task.setMxTool(tool);
        ScheduleObject schedule = new ScheduleObject();
        schedule.setScheduleType(ScheduleTypesIfc.PERIODIC);
        schedule.setIntervalType(ScheduleIntervals.MINUTES);
        schedule.setInterval(1);
        // Without the start-up flag a periodic task would first fall due a minute after it was
        // added, and the first pass below would run nothing.
        schedule.setShouldRunOnStartup(true);
        task.setSchedule(schedule);
        TaskController.getDefaultController().addScheduledTask(admin, task);

        // A new engine, so its one-second guard starts fresh; the event must be set before
        // determineOutputState, which runs a full pass over the stored tasks.
        TaskSchedulerEngine engine = new TaskSchedulerEngine();
        engine.setEvent(new TimerEvent(this));
        // The pass ran and found the start-up run due, which produces exactly one event and one
        // job.
        assertTrue(engine.determineOutputState(true));
        assertEquals(1, fired.size());
        MxRunnableAutomationTask run = (MxRunnableAutomationTask) fired.get(0);
        assertEquals("Every minute", run.getNameString());
        // The run's job ID resolves through the job manager to an automation job, which shows the
        // run went through the job manager and not straight to the tool.
        assertTrue(MxJobManager.getJobIfc(run.getJobID()) instanceof MxAutomationJobIfc);
        // Read back through the controller, not from the local object, so the check sees the run
        // count the engine stored.
        TaskObject stored = TaskController.getDefaultController().getTask(admin, task.getObjectID());
        assertEquals(1, stored.getRunCount());

        // a timer that comes back within a second is skipped as backed up
        assertFalse(engine.determineOutputState(true));
        // Just over the one-second window, so the next pass is accepted instead of being treated
        // as backed up.
        Thread.sleep(1100);
        // the start-up run is done and the next run is a minute after it
        assertTrue(engine.determineOutputState(true));
        // The accepted pass ran nothing: with the start-up run done and a one-minute interval, the
        // task is not due again for about a minute.
        assertEquals(1, fired.size());
    }

    /** A stored task renamed to the name of another is refused, and the other is kept. */
    @Test
    void taskRenamedToTheNameOfAnotherIsRefused() throws Exception {
        MxCoreTransaction admin = new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin")));
        // Collects the object IDs that addScheduledTask returns, in insertion order: index 0 is
        // the nightly task, index 1 the weekly one.
        List keys = new ArrayList();
        for (String name : new String[] { "Nightly check", "Weekly check" }) {
            TaskObject task = new TaskObject();
            task.setName(name);
            task.setMxTool(new MxAutomationTool(new MxToolName("Probe"), null));
            ScheduleObject schedule = new ScheduleObject();
            // Manual schedules are never due on a timer pass, so these tasks cannot be run by any
            // engine pass in the other tests.
            schedule.setScheduleType(ScheduleTypesIfc.MANUAL);
            task.setSchedule(schedule);
            keys.add(TaskController.getDefaultController().addScheduledTask(admin, task));
        }
        // Re-read from the controller so the copy carries the stored object ID that
        // modifyScheduledTask matches on.
        TaskObject weekly = TaskController.getDefaultController().getTask(admin, (MxObjectID) keys.get(1));
        weekly.setName("Nightly check");
        assertThrows(DuplicateTaskException.class, () -> TaskController.getDefaultController().modifyScheduledTask(admin, weekly));
        // Both stored names are unchanged after the refusal: the failed modify neither overwrote
        // the other task nor applied the rename.
        assertEquals("Nightly check", TaskController.getDefaultController().getTask(admin, (MxObjectID) keys.get(0)).getNameString());
        assertEquals("Weekly check", TaskController.getDefaultController().getTask(admin, (MxObjectID) keys.get(1)).getNameString());
    }

    /**
     * A task on a system query with the added-to-query schedule: the pass after a system joined
     * the query runs it on that system, with the system's discovery alert.
     */
    @Test
    void addedToQueryTaskRunsOnTheNewSystem() throws Exception {
        MxCoreTransaction admin = new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin")));
        final List runs = new ArrayList();
        // A separate message id and list keep this test's runs apart from the `fired` list and
        // from other tasks' runs.
        InterconnectEngine.maEngine.addEventSink(new AutomationListener() {
            public void eventOccurred(AutomationEvent ae) {
                runs.add(ae.getData());
            }
        }, Message.getMessageId("test.added"));
        MxAutomationTool tool = new MxAutomationTool(new MxToolName("Probe"), null);
        tool.setMessageId("test.added");
        TaskObject task = new TaskObject();
        task.setName("On added systems");
        task.setMxTool(tool);
        task.setIsSystemDefined(true);
        // An all-device query, so every system in the repository is a member; the task keeps only
        // the query's id.
        task.setQueryId(Query.addQuery(new Query("Systems to add", "Systems", QueryType.DEVICE,
            Arrays.asList(new AllDeviceCriteria()))).getId());
        ScheduleObject schedule = new ScheduleObject();
        schedule.setScheduleType(ScheduleTypesIfc.WHEN_ADDED_TO_QUERY);
        task.setSchedule(schedule);
        TaskController.getDefaultController().addScheduledTask(admin, task);

        TaskSchedulerEngine engine = new TaskSchedulerEngine();
        engine.setEvent(new TimerEvent(this));
        // The first pass only sees the systems that are already members; nothing is added yet, so
        // the task does not run here.
        assertTrue(engine.determineOutputState(true));
        // A new device 61 with two notices of different types; only the type-1 notice 6101 is
        // expected in the run's alert list.
        MxTestRepository.update("insert into devices (DeviceKey, Name) values (61, 'addedbox');"
            + "insert into notices (NoticeId, DeviceKey, NoticeType) values (6101, 61, 1), (6102, 61, 2)");
        Thread.sleep(1100);
        // The pass after the insert sees device 61 as newly added and runs the task once, on that
        // system alone, although every earlier device is also in the query.
        assertTrue(engine.determineOutputState(true));
        assertEquals(1, runs.size());
        MxRunnableAutomationTask run = (MxRunnableAutomationTask) runs.get(0);
        // The raw targets hold only the new system's node ID, not the query's full membership.
        assertEquals(Arrays.asList(new MxObjectID(new MxNode(), 61)), run.getRawTargets());
        assertEquals(Arrays.asList(6101), run.getAlertList());
        // An added-to-query run counts toward the stored run count like a timer run does.
        assertEquals(1, TaskController.getDefaultController().getTask(admin, task.getObjectID()).getRunCount());
    }

    /**
     * A user's task on the added-to-query schedule runs only on the added systems its owner may
     * run the tool on: a pass whose added system is refused runs nowhere, not on the list. A run on the
     * list is held to the owner's rights, not to those of the tool's run-as user.
     */
    @Test
    void addedToQueryTaskOfAUserRunsOnlyOnItsAddedSystems() throws Exception {
        final List runs = new ArrayList();
        InterconnectEngine.maEngine.addEventSink(new AutomationListener() {
            public void eventOccurred(AutomationEvent ae) {
                runs.add(ae.getData());
            }
        }, Message.getMessageId("test.owned"));
        // Builds the owner's permissions: a toolbox holding the tool, a user, and a node
        // authorization that grants that toolbox on device 71 only.
        MxToolBox box = new MxToolBox();
        box.setName(new MxToolBoxName("Ann Tools"));
        MxToolBoxManager.getDefaultManager().add(box);
        MxAutomationTool tool = new MxAutomationTool(new MxToolName("Probe of ann"), null);
        tool.setMessageId("test.owned");
        tool.setToolBoxes(new String[] { "Ann Tools" });
        MxToolManager.getDefaultManager().add(tool);
        MxUserManager.getDefaultManager().add(new MxUser(new MxUserName("ann")));
        MxTestRepository.update("insert into devices (DeviceKey, Name) values (71, 'annbox')");
        MxNodeAuthorization auth = new MxNodeAuthorization(new MxUserName("ann"), null, new MxNodeName("annbox"));
        // Resolves the authorization's node ID from the device row just inserted; this read needs
        // the node manager to see device 71.
        auth.setNodeID(MxNodeManager.getDefaultManager().read(new MxObjectID(new MxNodeName("annbox"))).getObjectID());
        auth.setToolBoxID(box.getObjectID());
        MxAuthorizationManager.getDefaultManager().add(auth);
        // Refreshes the authorization data after the add, so the checks below see the new grant.
        MxAuthorizationManager.getDefaultManager().updateAuthorizationInfo();
        TaskObject task = new TaskObject();
        task.setName("Ann's added systems");
        task.setMxTool(tool);
        task.setTaskOwner("ann");
        task.setQueryId(Query.addQuery(new Query("Systems of ann", "Systems", QueryType.DEVICE,
            Arrays.asList(new AllDeviceCriteria()))).getId());
        ScheduleObject schedule = new ScheduleObject();
        schedule.setScheduleType(ScheduleTypesIfc.WHEN_ADDED_TO_QUERY);
        task.setSchedule(schedule);
        // Added under the owner's own transaction, with the task owner set to match.
        TaskController.getDefaultController().addScheduledTask(new MxCoreTransaction(new MxObjectID(new MxUserName("ann"))), task);

        TaskSchedulerEngine engine = new TaskSchedulerEngine();
        engine.setEvent(new TimerEvent(this));
        // First pass, which only takes the current query members; its result is not checked, since
        // the test only cares about what runs on the next pass.
        engine.determineOutputState(true);
        // Device 72 joins the query but the owner holds no authorization on it, and device 71 was
        // already a member before the first pass.
        MxTestRepository.update("insert into devices (DeviceKey, Name) values (72, 'otherbox');"
            + "insert into notices (NoticeId, DeviceKey, NoticeType) values (7201, 72, 1)");
        Thread.sleep(1100);
        engine.determineOutputState(true);
        // The only added system is refused, so the task runs nowhere at all; it does not fall back
        // to the systems the owner may use.
        assertEquals(0, runs.size());
        // a run on the list, of a tool run as root too, runs on the systems its owner may run the tool on
        MxSSACommandTool echo = new MxSSACommandTool(new MxToolName("Echo of ann"), null);
        // Run as root, to show that the target filter follows the task owner's rights and not the
        // tool's run-as user.
        echo.setRunAsUser("root");
        echo.setToolBoxes(new String[] { "Ann Tools" });
        MxToolManager.getDefaultManager().add(echo);
        // A one-off run built from the tool, given the same all-device query instead of explicit
        // targets.
        MxRunnableTask run = MxRunnableTaskFactory.getInstance(echo);
        run.setQueryId(task.getQueryId());
        TaskController.getDefaultController().runTool(new MxCoreTransaction(new MxObjectID(new MxUserName("ann"))), run);
        // runTool narrows the query's systems to device 71, the only one the owner's authorization
        // covers.
        assertEquals(Arrays.asList(new MxObjectID(new MxNode(), 71)), run.getTargets());
    }

    /**
     * The shipped constructions' timers, as the engine loads them, count in the one-second timer's
     * seconds: the scheduler looks at the tasks at least once a minute, the repositories refresh hourly.
     */
    @Test
    void shippedTimersTickInSeconds() {
        // Loads the default automation engine, which registers the shipped constructions that are
        // read below.
        ConstructionStorage.getDefaultAutomationEngine();
        Map timers = new HashMap();
        // Maps each construction's name to the component at its start location, which is the timer
        // that drives it.
        for (Object w : (Vector) ConstructionWrapper.getAllConstructions().get(ConstructionStorage.LIST_FILE))
            timers.put(((ConstructionWrapper) w).getConstructionName(), ((ConstructionWrapper) w).getConstruction().getStartLocation().myComponent);
        int scheduler = ((MessageAndTimerListener) timers.get("TaskScheduler")).getInterval();
        // Per the test's doc comment, the value is in seconds; any interval from 1 to 60 passes.
        assertTrue(scheduler > 0 && scheduler <= 60, "scheduler every " + scheduler + " s");
        assertEquals(3600, ((MgmtTimer) timers.get("RefreshRepositories")).getInterval());
    }
}
