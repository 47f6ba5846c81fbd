/*
 * Checks cluster monitoring end to end against a real repository database, a local snmpd agent and
 * a separately started server process. The static setup writes the repository configuration and a
 * shell script whose CPU reading is the current content of a file the tests rewrite. It also
 * writes snmpd overrides that describe a cluster with three members, then seeds four devices with
 * their addresses and notices. The static fields are shared by the tests. The RMI port is set only
 * when the server test starts the server, and the mxnode helper then uses it to reach that server.
 * The helpers poll the database and the applet channel, because the server answers asynchronously.
 */
package com.hp.clustermonitor;

import static com.hp.mx.core.taskmanager.MxTestRepository.query;
import static com.hp.mx.core.taskmanager.MxTestRepository.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.clustermonitor.applet.properties.PropertyLabelPanel;
import com.hp.clustermonitor.cmx.ClusterCmx;
import com.hp.clustermonitor.cmx.CmxData;
import com.hp.clustermonitor.cmx.CmxRequest;
import com.hp.clustermonitor.cmx.CmxResourceInst;
import com.hp.clustermonitor.cmx.DataViewerRequest;
import com.hp.clustermonitor.database.CmEventText;
import com.hp.clustermonitor.install.AddClusterMonitor;
import com.hp.clustermonitor.mam.cmxmanager.automation.CmxTimerHandler;
import com.hp.clustermonitor.mam.mammanager.data.DataManager;
import com.hp.clustermonitor.mam.mammanager.profiles.RunningCMX;
import com.hp.mx.config.MxConfigTask_DBContent;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.automation.appletsupport.NetSupportPacket;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.taskmanager.MxTestRepository;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JLabel;

/**
 * A cluster served by Debian's snmpd on loopback (the cluster MIB values of this test) is
 * identified by the association handler the way identification runs it (its new subtype kept), its
 * members are stored and associated with it; in the server (its own JVM, started on that
 * repository), the cluster monitor's manager starts the CPU CMX on the member whose agent answers,
 * whose status changes raise cluster alerts that the alert page shows, and a data viewer's GetData
 * on the portal's applet channel gets the member's value; a member that mxnode adds, removes and
 * adds again is monitored each time; the cluster property header. Needs the PostgreSQL of MX_PG_PORT
 * (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class ClusterMonitorJobsTest {

    /**
     * One temporary directory serves every test of the class, since it is static; it holds the
     * repository, the scripts and the snmpd files.
     */
    @TempDir
    static Path ourBase;
    static Process ourSnmpd;
    static Process ourServer;
    /**
     * Zero until the server test picks a free port; mxnode passes it to the command line tool as
     * MX_PORT, so mxnode only works once the server is running.
     */
    static int ourRmiPort;

    @BeforeAll
    static void repositoryAndAgent() throws Exception {
        // The UDP port is picked first so that the same number goes into the repository's SnmpPort
        // setting and into every address snmpd listens on.
        int snmpPort = MxTestRepository.freeUdpPort();
        MxTestRepository.configure(ourBase, "mxclustertest", "MX_MAC_ADDRESS=0000000000B1\nMX_MIB_COMPILE=false\n",
            "\nSnmpPort=" + snmpPort + "\nNetworkTimeout=2\nNetworkRetries=1\nTomcat.authentication=false\n");
        AddClusterMonitor.init_40();
        AddClusterMonitor.registerNotices();

        // node1's CPU value (UCD-SNMP ssCpuUser) is read from the file cpu on each request
        Files.writeString(ourBase.resolve("cpu"), "95\n");
        // The script speaks snmpd's pass_persist protocol: PING is answered with PONG, and get
        // echoes the OID, the type integer and whatever the cpu file holds at that moment, so
        // writing 40 into the file changes the next poll; getnext answers NONE and set is refused.
        Files.writeString(ourBase.resolve("cpu.sh"), "while read cmd; do case \"$cmd\" in\n"
            + "PING) echo PONG ;;\n"
            + "get) read oid; printf '%s\\ninteger\\n%s\\n' \"$oid\" \"$(cat " + ourBase.resolve("cpu") + ")\" ;;\n"
            + "getnext) read oid; echo NONE ;;\n"
            + "set) read oid; read value; echo not-writable ;;\nesac; done\n");
        Path conf = ourBase.resolve("snmpd.conf");
        Files.writeString(conf, "rocommunity public 127.0.0.0/8\nsysobjectid 1.3.6.1.4.1.311.1.1.3.1.2\n"
            + "override 1.3.6.1.4.1.232.15.2.2.1.0 octet_str \"clu1\"\n"
            + "override 1.3.6.1.4.1.232.15.2.2.3.0 octet_str \"127.0.0.1\"\n"
            + "override 1.3.6.1.4.1.232.15.2.2.8.0 octet_str \"Microsoft\"\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.1.1 unsigned 1\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.1.2 unsigned 2\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.2.1 octet_str \"node1\"\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.2.2 octet_str \"node2\"\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.1.3 unsigned 3\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.2.3 octet_str \"127.0.0.5\"\n"
            + "pass_persist .1.3.6.1.4.1.2021.11.9 /bin/sh " + ourBase.resolve("cpu.sh") + "\n");
        ourSnmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.toString(), "-M", "/nonexistent",
            "udp:127.0.0.1:" + snmpPort + ",udp:127.0.0.2:" + snmpPort + ",udp:127.0.0.5:" + snmpPort).redirectErrorStream(true)
            .redirectOutput(new File(ourBase.toFile(), "snmpd.log")).start();

        update("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values "
            + "(1, 'clu1', 6, 'Cluster'), (2, 'node1', 1, 'Server'), (3, 'node2', 1, 'Server'), (4, 'other', 1, 'Server');"
            + "insert into DB_DeviceInfoEx (DeviceKey) values (1), (2), (3), (4);"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (1, 0, '127.0.0.1', 2130706433), "
            + "(2, 0, '127.0.0.2', 2130706434), (3, 0, '127.0.0.3', 2130706435), (4, 0, '127.0.0.4', 2130706436);"
            + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, SNMP) values (1, 1, 1), (2, 1, 1), (3, 1, 1), (4, 1, 1);"
            // discovered systems, which the server keeps when it starts, node1 with its overall status
            + "insert into notices (NoticeId, DeviceKey, NoticeType) values (1, 1, 1), (2, 2, 1), (3, 3, 1), (4, 4, 1);"
            + "insert into deviceStatusValue (DeviceKey, StatusSource, StatusValue) values (2, 'compaq.hmma.OverallStatus', 1)");
        // There is no readiness check on snmpd, so the pause gives it time to bind its ports
        // before a test queries it.
        Thread.sleep(500);
    }

    @AfterAll
    static void stop() throws Exception {
        // Only the server test starts the server, so it may be null; the bounded wait keeps
        // teardown from hanging on a server that ignores the signal.
        if (ourServer != null) {
            ourServer.destroy();
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
        if (ourSnmpd != null) ourSnmpd.destroy();
    }

    @Test
    void aClusterAndItsMembersAreIdentifiedAndAssociated() throws Exception {
        Device.getDefaultDeviceManager();
        BlockingQueue<AutomationEvent> updates = new LinkedBlockingQueue<>();
        // The sink is registered before identification starts, so the update event raised during
        // it lands in the queue rather than being lost.
        InterconnectEngine.maEngine.addEventSink(e -> updates.offer(e), "compaq.clustermonitor.QueryUpdate");

        // Identification of device 1 reads the cluster table from the agent at 127.0.0.1.
        NodeAssociationsManager.getDefaultManager().startDeviceAssociations(1);

        // query returns rows joined by ';' with their columns joined by ',', so one row with the
        // values 1 and 23200 reads "1,23200;".
        assertEquals("1,23200;", query("select ClusterDeviceKey, ClusterType from clusterInfo"));
        assertEquals("23200,Microsoft,Microsoft Cluster Service;",
            query("select ClusterType, ClusterVendor, ClusterProdName from clusterType"));
        assertEquals("Microsoft Cluster Service;", query("select label from NodeSubTypesEnum where ordinal > 1"), "the cluster's subtype is kept");
        assertEquals("1,2;1,3;", query("select ClusterDeviceKey, NodeDeviceKey from clusterNodeInfo order by 2"));
        assertEquals("2,1;3,1;", query("select DeviceKey1, DeviceKey2 from device_associations "
            + "where AssociationTypeNumber = 'NodeToCluster' order by 1"));
        // Waits up to 10 seconds, because the update event may arrive after
        // startDeviceAssociations returns.
        assertNotNull(updates.poll(10, TimeUnit.SECONDS), "the cluster list update event");
    }

    /** Posts the packets (none to only fetch the replies) on the portal's applet channel; returns the events of the answer. */
    private static Vector<Object> channel(HttpClient client, String url, Vector<NetSupportPacket> packets) throws Exception {
        // The packet vector is sent as a Java-serialized request body; the servlet's reply is read
        // as a serialized vector of NetSupportPacket, and the events of all packets are flattened
        // into one list.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(packets);
        HttpResponse<byte[]> r = client.send(HttpRequest.newBuilder(URI.create(url + "/mxportal/servlet/MxNetInterfacePostByte"))
            .POST(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        Vector<Object> events = new Vector<>();
        for (Object packet : (Vector<?>) new ObjectInputStream(new ByteArrayInputStream(r.body())).readObject())
            events.addAll(((NetSupportPacket) packet).getEvents());
        return events;
    }

    /** bin/mxnode on the test's base directory and server, as a user runs it. */
    private static int mxnode(String option, String node) throws Exception {
        // The relative path means the test must run from the project root.
        ProcessBuilder mxnode = new ProcessBuilder("bin/mxnode", option, node).redirectErrorStream(true);
        mxnode.environment().put("MX_BASE_DIR", ourBase.toString());
        mxnode.environment().put("MX_JAVA_OPTS", "-DMX_PORT=" + ourRmiPort);
        Process p = mxnode.start();
        // The output is drained so the tool cannot block on a full pipe; the exit status is
        // returned, and the test expects 0.
        p.getInputStream().transferTo(OutputStream.nullOutputStream());
        return p.waitFor();
    }

    /** The cluster notices of the member (id and severity) but the test's own, asked again for up to a minute until there are as many. */
    private static String[] nodeNotices(String member, int count) throws Exception {
        String rows = "";
        // The loop polls every 500 ms for up to 60 seconds and stops as soon as at least count
        // rows exist; on timeout it returns what it saw, so the caller's length assertion shows
        // the shortfall.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            rows = query("select n.NoticeId, n.Severity from notices n, noticeType t where n.NoticeType = t.NoticeType "
                + "and t.TypeIdStr = 'compaq.clustermonitor.notice' and n.DeviceKey = (select DeviceKey from devices where Name = '"
                + member + "') and n.NoticeId > 4 order by n.NoticeId");
            // The isEmpty check is needed because "".split(";") yields one empty element, which
            // would count as a row.
            if (!rows.isEmpty() && rows.split(";").length >= count) break;
        }
        // No rows gives an empty array, so a missing alert reads as length 0 rather than 1.
        return rows.isEmpty() ? new String[0] : rows.split(";");
    }

    @Test
    void theServersClusterMonitorRaisesStatusAlertsAndAnswersTheDataViewer() throws Exception {
        Device.getDefaultDeviceManager();
        NodeAssociationsManager.getDefaultManager().startDeviceAssociations(1);
        // The CMX polls the script's OID every interval of 1 with major 90/85 and minor 75/70
        // limits; with these the test expects 95 to rate MAJOR and 40 NORMAL.
        Files.writeString(ourBase.resolve("compaq/clustermonitor/cmx/properties/CPU.props"),
            "requestType=SnmpGet\nasnNumber=1.3.6.1.4.1.2021.11.9.0\npollingInterval=1\nmajor=90\nmajorReset=85\nminor=75\nminorReset=70\n");
        Path manager = ourBase.resolve("constructions/CmxManager.xml");
        // Every attribute value written exactly as "60" becomes "2"; both file edits and the
        // configuration task run before the server starts, so the server starts with them.
        Files.writeString(manager, Files.readString(manager).replace("\"60\"", "\"2\""));
        new MxConfigTask_DBContent().configure();
        int webPort = MxTestRepository.freePort();
        // The RMI port is kept in the field for mxnode.
        ourRmiPort = MxTestRepository.freePort();
        ourServer = MxTestRepository.startServer(ourBase, ourRmiPort, "--add-opens", "java.base/java.lang=ALL-UNNAMED",
            "--add-opens", "java.base/java.util=ALL-UNNAMED", "-DMX_WEB_PORT=" + webPort);
        List<String> output = new ArrayList<>();
        // The server's output up to the start line is collected and becomes the failure message if
        // the line never appears.
        assertTrue(MxTestRepository.waitFor(ourServer, output, "MxServer started"), String.join("\n", output));
        // After startup the server's output must keep being drained, or the server would block
        // once the pipe fills.
        new Thread(() -> { try { ourServer.getInputStream().transferTo(OutputStream.nullOutputStream()); } catch (Exception e) { } }).start();

        // the manager started the CPU CMX on node1, the member whose agent answers: 95 is MAJOR, then 40 NORMAL
        String[] notices = nodeNotices("node1", 1);
        assertEquals(1, notices.length, "the MAJOR alert");
        assertEquals("5", notices[0].split(",")[1]);
        Files.writeString(ourBase.resolve("cpu"), "40\n");
        notices = nodeNotices("node1", 2);
        assertEquals(2, notices.length, String.join(";", notices));
        assertEquals("2", notices[1].split(",")[1]);
        // The constant 1 only shapes the expected row; one row proves that cluster 1 has a CMX row
        // and node1 (key 2) is its member.
        assertEquals("1,2,1;", query("select ClusterDeviceKey, NodeDeviceKey, 1 from clusterNodeInfo n, clusterDeviceCmx c "
            + "where c.DeviceKey = n.ClusterDeviceKey and NodeDeviceKey = 2"));

        // The cookie manager carries the session across the form login: the portal page first,
        // then j_security_check, then the portal again, before the alert page and the applet
        // channel are used.
        HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
        String url = "http://127.0.0.1:" + webPort;
        client.send(HttpRequest.newBuilder(URI.create(url + "/mxportal/MxPortal.jsp")).build(), HttpResponse.BodyHandlers.ofString());
        client.send(HttpRequest.newBuilder(URI.create(url + "/mxportal/j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString("j_username=mxadmin&j_password=127.0.0.1%3Bx")).build(), HttpResponse.BodyHandlers.ofString());
        client.send(HttpRequest.newBuilder(URI.create(url + "/mxportal/MxPortal.jsp")).build(), HttpResponse.BodyHandlers.ofString());
        // The alert id is taken from the first notice, the MAJOR one.
        String page = client.send(HttpRequest.newBuilder(URI.create(url + "/mxportal/alerts/alertDetails.jsp?alertId="
            + notices[0].split(",")[0])).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(page.contains("CPU: the status of node1 changed from NORMAL to MAJOR (value 95)."), page);

        // a data viewer's GetData for an unknown cluster gets no answer, for node1 its value
        // (the CMX takes them in order; StopData ends node1's values after the first)
        Vector<Object> events = new Vector<>();
        // All three requests go in one packet. GetData for the unknown cluster is expected to
        // yield nothing, GetData for node1 yields one data event with the current reading 40, and
        // StopData ends further values.
        for (DataViewerRequest req : List.of(new DataViewerRequest(ClusterCmx.GET_DATA, "nosuch", "127.0.0.9", "nosuchnode", "127.0.0.9"),
            new DataViewerRequest(ClusterCmx.GET_DATA, "clu1", "127.0.0.1", "node1", "127.0.0.2"),
            new DataViewerRequest(ClusterCmx.STOP_DATA, "clu1", "127.0.0.1", "node1", "127.0.0.2")))
            events.add(new NetAutomationEventRequest(this, "compaq.clustermonitor.CPU", req));
        Vector<Object> answer = channel(client, url, new Vector<>(List.of(new NetSupportPacket(0, events))));
        // Six empty posts 500 ms apart collect replies that arrive later, so exactly one event
        // also shows that no value followed StopData.
        for (int i = 0; i < 6; i++, Thread.sleep(500)) answer.addAll(channel(client, url, new Vector<>()));
        assertEquals(1, answer.size(), answer.toString());
        assertEquals(CmxResourceInst.DATA_EVENT, ((AutomationEvent) answer.get(0)).getMessageKey());
        assertEquals("40", ((CmxData) ((AutomationEvent) answer.get(0)).getData()).getValue());

        // a member added, removed and added again (mxnode) is monitored each time: 95 is MAJOR
        Files.writeString(ourBase.resolve("cpu"), "95\n");
        assertEquals(0, mxnode("-a", "127.0.0.5"));
        assertEquals(1, nodeNotices("127.0.0.5", 1).length, "the MAJOR alert of the added member");
        assertEquals(0, mxnode("-r", "127.0.0.5"));
        // nodeNotices resolves the device by name on each call, so after the remove and re-add one
        // notice again shows that the member is monitored anew.
        assertEquals(0, mxnode("-a", "127.0.0.5"));
        assertEquals(1, nodeNotices("127.0.0.5", 1).length, "the MAJOR alert of the member added again");
        assertEquals(0, mxnode("-r", "127.0.0.5"));
    }

    @Test
    void aRunningCmxIsAskedIsAliveWhenItsTimerCountRunsDown() {
        BlockingQueue<AutomationEvent> asked = new LinkedBlockingQueue<>();
        InterconnectEngine.maEngine.addEventSink(e -> asked.offer(e), "compaq.clustermonitor.TIMED");
        // The CMX's name TIMED matches the sink's event name, and its count is 2.
        RunningCMX cmx = new RunningCMX("TIMED", "scope", new CmxRequest(ClusterCmx.START, "clu1", "127.0.0.1", null, null), 2);
        DataManager.dataManager.getCMXRunningList().addElement(cmx);
        CmxTimerHandler timer = new CmxTimerHandler();
        // A null event is enough here: only the calls to the timer handler are counted.
        timer.eventOccurred(null);
        // poll without a timeout relies on the request being fired during eventOccurred itself.
        assertNull(asked.poll(), "asked before its count ran down");
        timer.eventOccurred(null);
        AutomationEvent isAlive = asked.poll();
        // The CMX is removed from the shared running list before the assertions, so a failure does
        // not leave it for other tests.
        DataManager.dataManager.getCMXRunningList().removeElement(cmx);
        assertNotNull(isAlive, "IsAlive once its count ran down");
        assertEquals("IsAlive", ((CmxRequest) isAlive.getData()).getRequest());
    }

    @Test
    void deletingANoticeTextRowLeavesItsOtherRows() throws Exception {
        new CmEventText(1, 1, "CPU", 0, " ", " ", " ", " ", " ").insert();
        CmEventText second = new CmEventText(1, 2, "CPU", 0, " ", " ", " ", " ", " ");
        second.insert();
        // Deleting the second row, index 2, must leave row index 1 of the same notice.
        second.delete();
        assertEquals("1;", query("select TextIndex from cmEventText where NoticeId = 1"));
        // A new object with the same notice id and index deletes the row, so delete goes by those
        // keys and not by the instance that inserted it.
        new CmEventText(1, 1, "CPU", 0, " ", " ", " ", " ", " ").delete();
        assertEquals("", query("select TextIndex from cmEventText where NoticeId = 1"));
    }

    @Test
    void thePropertyHeaderShowsTheBundleTitles() {
        PropertyLabelPanel header = new PropertyLabelPanel();
        header.setFirstLabelText("clu1");
        List<String> titles = new ArrayList<>();
        for (Component label : header.getComponents()) titles.add(((JLabel) label).getText());
        // Every child is cast to JLabel, so any other component type fails the test; the text set
        // by setFirstLabelText is expected last, after the four titles.
        assertEquals(List.of("Major", "Reset", "Minor", "Reset", "clu1"), titles);
    }
}
