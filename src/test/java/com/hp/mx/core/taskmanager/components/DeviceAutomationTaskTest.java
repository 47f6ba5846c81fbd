/*
 * Runs the ProtocolSettings automation through the job manager end to end. Each scenario builds a
 * runnable task from an automation tool whose message id the ProtocolSettings construction listens
 * for, sets its protocol parameters and targets, and starts it as a job. It then polls the job
 * until it reaches a terminal state. The checks cover the job state, the per-device target states,
 * and, for a successful run, the SNMP settings rows written for each device. The devices, the
 * automation engine and the device manager are set up once at the start and shared by all three
 * scenarios.
 */
package com.hp.mx.core.taskmanager.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxRunnableAutomationTask;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.tools.protocolsettings.ProtocolSettingsConfigObject;
import com.hp.mx.dtf.MxTargetState_t;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * An automation task run as a job fires its tool's message; the construction listening for it
 * (ProtocolSettingsTask: NodeIteratorForAutomationTasks feeding a DefaultDeviceAutomationTask)
 * visits each target device and records one target state a device, then closes the job; a failed last
 * target stays Failed; a run on no system (Hardware Status Polling from the home page with none
 * selected) closes its job at once.
 */
class DeviceAutomationTaskTest {

    @Test
    void automationTaskVisitsEachTargetDevice() throws Exception {
        MxTestRepository.create();
        // Inserts the two target devices straight over JDBC, before the device manager is loaded,
        // so it knows them when the job resolves the targets.
        try (Connection c = DriverManager.getConnection(MxTestRepository.url("mxrepotest"), "mx", "mx")) {
            c.createStatement().execute("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values "
                + "(41, 'boxa', 1, 'Server'), (42, 'boxb', 1, 'Server')");
        }
        // The automation engine registers the construction that handles the tool's message, and
        // the device manager resolves node IDs 41 and 42 to devices; both must be loaded before
        // the first job starts.
        ConstructionStorage.getDefaultAutomationEngine();
        Device.getDefaultDeviceManager();

        MxAutomationTool tool = new MxAutomationTool(new MxToolName("Set protocols"), null);
        tool.setMessageId("core.task.ProtocolSettings");
        MxRunnableAutomationTask task = (MxRunnableAutomationTask) MxRunnableTaskFactory.getInstance(tool);
        task.setName("Protocols of two systems");
        ProtocolSettingsConfigObject cfg = new ProtocolSettingsConfigObject();
        // Only ICMP gets explicit values; SNMP and WBEM keep their defaults. The timeout "7" is
        // the value later expected in the settings table.
        cfg.setIcmpUseDefault(false);
        cfg.setIcmpTimeout("7");
        cfg.setIcmpRetries("2");
        cfg.setSnmpUseDefault(true);
        cfg.setWbemUseDefault(true);
        task.setToolParameters(cfg);
        task.setTargets(Arrays.asList(new MxObjectID(new MxNode(), 41), new MxObjectID(new MxNode(), 42)));

        // startJob returns the job ID, which leads through the job's interface to the MxJob whose
        // state is polled.
        MxJob job = MxJobManager.getJobIfc(MxJobManager.startJob(task)).getJob();
        // Waits at most 300 × 100 ms, about 30 seconds, and stops as soon as the job reaches a
        // terminal state.
        for (int i = 0; i < 300 && !job.getState().isTerminal(); i++) {
            Thread.sleep(100);
        }
        assertEquals(MxJobState_t.Values.COMPLETE, job.getState());
        assertEquals(Arrays.asList(MxTargetState_t.COMPLETE, MxTargetState_t.COMPLETE),
            Arrays.asList(job.getTargetStatus("boxa").getState(), job.getTargetStatus("boxb").getState()));
        // Rows are read in DeviceKey order and joined as "key:timeout ", so both devices must have
        // stored timeout 7.
        try (Connection c = DriverManager.getConnection(MxTestRepository.url("mxrepotest"), "mx", "mx");
             ResultSet rs = c.createStatement().executeQuery("select DeviceKey, icmpTimeout from deviceSnmpSettings order by 1")) {
            String rows = "";
            while (rs.next()) rows += rs.getInt(1) + ":" + rs.getInt(2) + " ";
            assertEquals("41:7 42:7 ", rows);
        }

        task = (MxRunnableAutomationTask) MxRunnableTaskFactory.getInstance(tool);
        task.setName("Protocols of two systems, not a number");
        // A timeout that is not a number; the same object is passed to the new task, so both
        // targets are expected to fail.
        cfg.setIcmpTimeout("x");
        task.setToolParameters(cfg);
        task.setTargets(Arrays.asList(new MxObjectID(new MxNode(), 41), new MxObjectID(new MxNode(), 42)));
        job = MxJobManager.getJobIfc(MxJobManager.startJob(task)).getJob();
        for (int i = 0; i < 300 && !job.getState().isTerminal(); i++) {
            Thread.sleep(100);
        }
        // Both targets end Failed, including the last one visited, whose failure must not be
        // overwritten when the job closes.
        assertEquals(Arrays.asList(MxTargetState_t.FAILED, MxTargetState_t.FAILED),
            Arrays.asList(job.getTargetStatus("boxa").getState(), job.getTargetStatus("boxb").getState()), "the last target keeps its failure");

        task = (MxRunnableAutomationTask) MxRunnableTaskFactory.getInstance(tool);
        task.setName("Protocols of no system");
        // No targets are set: the job must still finish, as Complete, with no target names.
        task.setToolParameters(cfg);
        job = MxJobManager.getJobIfc(MxJobManager.startJob(task)).getJob();
        for (int i = 0; i < 300 && !job.getState().isTerminal(); i++) {
            Thread.sleep(100);
        }
        assertEquals(MxJobState_t.Values.COMPLETE, job.getState());
        assertEquals(0, job.getTargetNames().length);
    }
}
