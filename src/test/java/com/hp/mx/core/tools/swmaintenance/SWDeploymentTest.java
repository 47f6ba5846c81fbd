/*
 * Drives one Software Deployment run against a local HTTPS agent and the test repository database,
 * then feeds the agent's completion event back through the event receiver. The order of setup
 * matters: the global settings and the SSL key store are written first, and the device, notice and
 * URL rows exist before the task runs. The test then polls the SWComponentEvents and notices
 * tables until the first target's request is recorded, and checks the state of each target. It
 * then builds a servlet request whose caller taskid is the recorded notice id, so the event
 * completes target 51.
 */
package com.hp.mx.core.tools.swmaintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.mx.core.alertmanager.receivers.CpqEvent;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.criteria.SWComponentObject;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxRunnableAutomationTask;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.devtool.dbinit.InitUrlTypes;
import com.hp.mx.devtool.dbinit.RegisterDatNotices;
import com.hp.mx.utilities.MxGetHostName;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HttpAgent;

/**
 * The Software Deployment task posts the install request through the signed STE proxy of the
 * system's version control agent (the HTTP agent stand-in over HTTPS on the agents' SSL port
 * setting) and records the accepted download (status 3) for the job's target; the agent's
 * component event, posted to /cpqevent, then completes the target. The task runs on each of its
 * target alerts, with the alert's system.
 */
class SWDeploymentTest {

    /**
     * Temporary directory managed by JUnit for this test; it holds the generated key store and the
     * page files the agent serves.
     */
    @TempDir
    Path ourAgent;

    @Test
    void installRequestIsPostedToTheAgentAndTracked() throws Exception {
        // Set up before any database, manager or task use below, all of which work against this
        // repository.
        MxTestRepository.create();
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the agent
        // can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        Path base = Paths.get(System.getProperty("mx.base.dir"));
        // Appended to the base directory's global settings, so the agents' SSL port read later is
        // the free port just chosen.
        Files.write(base.resolve("config/globalsettings.props"), ("HttpAgentSSLPort=" + port + "\nDeviceLinkFormat=2\n").getBytes(), StandardOpenOption.APPEND);
        String ks = ourAgent.resolve("agent.jks").toString();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "agent", "-keyalg", "RSA",
            "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-storetype", "JKS", "-keystore", ks, "-storepass", "agentpw",
            "-keypass", "agentpw").start().waitFor();
        // The same key store is the JVM-wide key store and trust store, so the agent presents this
        // key and the client side trusts it; these properties stay set for the rest of this JVM.
        for (String p : new String[] {"keyStore", "trustStore"}) {
            System.setProperty("javax.net.ssl." + p, ks);
            System.setProperty("javax.net.ssl." + p + "Password", "agentpw");
        }
        // Response files under Proxy; the STE file answers InstallPackages with status 0.
        Path pages = Files.createDirectories(ourAgent.resolve("pages/Proxy"));
        Files.writeString(pages.resolve("GetKey"), "4711");
        Files.writeString(pages.resolve("STE"), "<method name=\"InstallPackages\" type=\"response\"><output><status>0</status></output></method>");
        // The agent is rooted at the pages directory, the parent of Proxy.
        HttpAgent agent = new HttpAgent(pages.getParent().toFile());
        // Must be listening before the task runs, since the deployment posts its request to it.
        agent.start(port, true);
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("SWDeploymentTest");
        try {
            // the CMS itself, which the deployment skips
            c.createStatement().execute("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (50, '"
                + MxGetHostName.getHostname().toLowerCase() + "', 1, 'Server');"
                + "insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (51, 'agent51', 1, 'Server');"
                + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (51, 0, '127.0.0.1', 2130706433);"
                + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, HTTP, PrimaryAddress) values (51, 1, 1, '127.0.0.1');"
                + "insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (52, 'agent52', 1, 'Server');"
                + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (52, 0, '127.0.0.2', 2130706434);"
                + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, HTTP, PrimaryAddress) values (52, 1, 1, '127.0.0.2')");
            // Registers the alert types from the dat file, so the getAlertType lookup of
            // compaq.task.SWDeploymentOperation below finds a key.
            new RegisterDatNotices().buildNotices("cmsalerttypes.dat");
            // the task's targets are alerts: 51's discovery and a deployment alert of 52, which the deployment refuses
            c.createStatement().execute("insert into notices (NoticeId, DeviceKey, NoticeType) values (5101, 51, "
                + AlertController.DISCOVERY_NOTICE_TYPE + "), (5201, 52, " + AlertController.getDefaultController()
                .getAlertType("compaq.task.SWDeploymentOperation").getKey() + ")");
            // Called only for their side effect of creating the default device manager and
            // automation engine before the task runs; the results are ignored.
            Device.getDefaultDeviceManager();
            ConstructionStorage.getDefaultAutomationEngine();
            // Registers URL types so that getUrlTypeByName below finds compaq.hmmo.vcagent.
            InitUrlTypes.registerUrlTypes_32();
            // Both targets get the same vcagent URL, so target 52's failure comes from its alert
            // type and not from a missing URL.
            for (int key = 51; key <= 52; key++)
                NodeUrlManager.getDefaultManager().addDeviceUrl(new DeviceUrl(key,
                    NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmmo.vcagent"), ":2301/vcagent"));

            // The tool exists only in memory; only its name and message id are set.
            MxAutomationTool tool = new MxAutomationTool(new MxToolName("Software Deployment"), null);
            tool.setMessageId("core.task.SWDeployment");
            MxRunnableAutomationTask task = new MxRunnableAutomationTask(tool);
            task.setName("Deploy agent update");
            task.setTaskOwner("mxadmin");
            SWDeploymentDataModel model = new SWDeploymentDataModel();
            // One component, keyed by its file name.
            model.addComponentToList("cp001234.scexe", new SWComponentObject("cp001234", "linux", "proliant", "7.2.0", 1));
            task.setToolParameters(model);
            // Targets are alert ids, not devices: 5101 belongs to device 51 and 5201 to device 52.
            task.addAlertId(new Integer(5101));
            task.addAlertId(new Integer(5201));
            // runTool returns the job id, which is used below to find the job and its
            // SWComponentEvents rows.
            String job = TaskController.getDefaultController().runTool(new MxCoreTransaction(new MxObjectID(new MxUserName("mxadmin"))), task);

            // the task's notice becomes active once the requests of all targets are answered
            String row = "";
            // Polls up to 300 times, 100 ms apart (about 30 s), until the joined row shows state
            // 0; the sleep sits in the update part, so it also runs once after the successful
            // pass.
            for (int i = 0; i < 300 && !row.startsWith("0|"); i++, Thread.sleep(100)) {
                ResultSet rs = c.createStatement().executeQuery("select n.State, e.statusValue from SWComponentEvents e, notices n"
                    + " where n.NoticeId = e.noticeId and e.DeviceKey = 51 and e.jobId = '" + job + "'");
                // The row is the notice state and the status joined by a bar, e.g. state 0 and
                // status 3 give "0|3"; with no row yet it is empty and the loop goes on.
                row = rs.next() ? rs.getInt(1) + "|" + rs.getInt(2) : "";
            }
            // If the loop ran out, this fails with the last value seen, either empty or a non-zero
            // state.
            assertEquals("0|3", row);
            // Target 51 stays RUNNING after the accepted download because it is waiting for the
            // agent's event, while target 52 has already FAILED.
            assertEquals("RUNNING", MxJobManager.getJobIfc(job).getJob().getTargetStatus(Device.getDeviceById(new Integer(51)).getObjectID()).getState().toString());
            assertEquals("FAILED", MxJobManager.getJobIfc(job).getJob().getTargetStatus(Device.getDeviceById(new Integer(52)).getObjectID()).getState().toString());

            // The notice id of 51's row is the taskid the agent's event must quote in its caller
            // element.
            ResultSet rs = c.createStatement().executeQuery("select noticeId from SWComponentEvents where DeviceKey = 51 and jobId = '" + job + "'");
            rs.next();
            // Event body for the same method with status 1.
            ByteArrayInputStream event = new ByteArrayInputStream(("<method version=\"1.0\" name=\"InstallPackages\" type=\"event\"><caller taskid=\""
                + rs.getInt(1) + "\"/><output><status>1</status></output></method>").getBytes());
            // One dynamic proxy implements both the servlet request and the response; every method
            // not listed in the switch returns null.
            Object post = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class, HttpServletResponse.class},
                (p, m, a) -> switch (m.getName()) {
                    // read returns the next byte, or -1 at the end, as ByteArrayInputStream does.
                    case "getInputStream" -> new ServletInputStream() { public int read() { return event.read(); } };
                    case "getMethod" -> "POST";
                    // Only eventType is answered, with CIMXE; any other parameter is null.
                    case "getParameter" -> "eventType".equals(a[0]) ? "CIMXE" : null;
                    case "getRemoteAddr" -> "127.0.0.1";
                    default -> null;
                });
            // init is called by hand, as a servlet container would do before service.
            CpqEvent receiver = new CpqEvent();
            receiver.init();
            receiver.service((HttpServletRequest) post, (HttpServletResponse) post);
            // The event's status 1 replaces the recorded 3 in 51's row, and the target then counts
            // as complete.
            assertEquals("1;", MxTestRepository.query("select statusValue from SWComponentEvents where DeviceKey = 51 and jobId = '" + job + "'"));
            assertEquals("COMPLETE", MxJobManager.getJobIfc(job).getJob().getTargetStatus(Device.getDeviceById(new Integer(51)).getObjectID()).getState().toString());
        } finally {
            // Runs even when an assertion fails, so the connection is released and the agent's
            // port is freed.
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
            agent.stop();
        }
    }
}
