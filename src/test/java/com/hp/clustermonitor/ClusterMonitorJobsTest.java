package com.hp.clustermonitor;

import static com.hp.mx.core.taskmanager.MxTestRepository.query;
import static com.hp.mx.core.taskmanager.MxTestRepository.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.hp.clustermonitor.applet.properties.PropertyLabelPanel;
import com.hp.clustermonitor.cmx.ClusterCmx;
import com.hp.clustermonitor.cmx.CmxRequest;
import com.hp.clustermonitor.cmx.CmxResponse;
import com.hp.clustermonitor.install.AddClusterMonitor;
import com.hp.clustermonitor.mam.cmxmanager.automation.CmxNoticeHandler;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.ConstructionWrapper;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.taskmanager.MxTestRepository;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JLabel;

/**
 * K1, a cluster served by Debian's snmpd on loopback (the cluster MIB values of this test) is
 * identified by the association handler the way identification runs it, its members are stored
 * and associated with it; K2, the CPU CMX of the ClusterMonitor construction answers the status
 * request for a cluster node from the value it polls there, and raises a cluster notice; I11, the
 * cluster property header. Needs the PostgreSQL of MX_PG_PORT
 * (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class ClusterMonitorJobsTest {

    @TempDir
    static Path ourBase;
    static Process ourSnmpd;

    @BeforeAll
    static void repositoryAndAgent() throws Exception {
        int snmpPort = MxTestRepository.freeUdpPort();
        MxTestRepository.configure(ourBase, "mxclustertest", "MX_MAC_ADDRESS=0000000000B1\n",
            "\nSnmpPort=" + snmpPort + "\nNetworkTimeout=2\nNetworkRetries=1\n");
        AddClusterMonitor.init_40();
        AddClusterMonitor.registerNotices();

        Path conf = ourBase.resolve("snmpd.conf");
        Files.writeString(conf, "rocommunity public 127.0.0.0/8\n"
            + "override 1.3.6.1.4.1.232.15.2.2.1.0 octet_str \"clu1\"\n"
            + "override 1.3.6.1.4.1.232.15.2.2.3.0 octet_str \"127.0.0.1\"\n"
            + "override 1.3.6.1.4.1.232.15.2.2.8.0 octet_str \"Microsoft\"\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.1.1 unsigned 1\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.1.2 unsigned 2\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.2.1 octet_str \"node1\"\n"
            + "override 1.3.6.1.4.1.232.15.2.3.1.1.2.2 octet_str \"node2\"\n"
            + "override 1.3.6.1.4.1.2021.11.9.0 integer 95\n");
        ourSnmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.toString(), "-M", "/nonexistent",
            "udp:127.0.0.1:" + snmpPort + ",udp:127.0.0.2:" + snmpPort).redirectErrorStream(true)
            .redirectOutput(new File(ourBase.toFile(), "snmpd.log")).start();

        update("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values "
            + "(1, 'clu1', 6, 'Cluster'), (2, 'node1', 1, 'Server'), (3, 'node2', 1, 'Server'), (4, 'other', 1, 'Server');"
            + "insert into DB_DeviceInfoEx (DeviceKey) values (1), (2), (3), (4);"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (1, 0, '127.0.0.1', 2130706433), "
            + "(2, 0, '127.0.0.2', 2130706434), (3, 0, '127.0.0.3', 2130706435), (4, 0, '127.0.0.4', 2130706436);"
            + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, SNMP) values (1, 1, 1), (2, 1, 1), (3, 1, 1), (4, 1, 1)");
        Thread.sleep(500);
    }

    @AfterAll
    static void stop() {
        if (ourSnmpd != null) ourSnmpd.destroy();
    }

    @Test
    void aClusterAndItsMembersAreIdentifiedAndAssociated() throws Exception {
        Device.getDefaultDeviceManager();
        BlockingQueue<AutomationEvent> updates = new LinkedBlockingQueue<>();
        InterconnectEngine.maEngine.addEventSink(e -> updates.offer(e), "compaq.clustermonitor.QueryUpdate");

        NodeAssociationsManager.getDefaultManager().startDeviceAssociations(1);

        assertEquals("1,23200;", query("select ClusterDeviceKey, ClusterType from clusterInfo"));
        assertEquals("23200,Microsoft,Microsoft Cluster Service;",
            query("select ClusterType, ClusterVendor, ClusterProdName from clusterType"));
        assertEquals("1,2;1,3;", query("select ClusterDeviceKey, NodeDeviceKey from clusterNodeInfo order by 2"));
        assertEquals("2,1;3,1;", query("select DeviceKey1, DeviceKey2 from device_associations "
            + "where AssociationTypeNumber = 'NodeToCluster' order by 1"));
        assertNotNull(updates.poll(10, TimeUnit.SECONDS), "the cluster list update event");
    }

    @Test
    void aStatusRequestToAClusterCmxIsAnswered() throws Exception {
        Device.getDefaultDeviceManager();
        BlockingQueue<AutomationEvent> statusUpdates = new LinkedBlockingQueue<>();
        BlockingQueue<AutomationEvent> answers = new LinkedBlockingQueue<>();
        InterconnectEngine engine = InterconnectEngine.maEngine;
        new ConstructionWrapper("ClusterMonitor", ConstructionStorage.LIST_FILE);
        engine.addEventSink(e -> statusUpdates.offer(e), ClusterCmx.UPDATE_EVENT);
        engine.addEventSink(e -> answers.offer(e), ClusterCmx.STATUS_RESP_EVENT);

        CmxRequest start = new CmxRequest(ClusterCmx.START, "clu1", "127.0.0.1", "node1", "127.0.0.2");
        engine.fireEvent(new GenericEvent(this, "compaq.clustermonitor.CPU", start));
        AutomationEvent update = statusUpdates.poll(30, TimeUnit.SECONDS);
        assertNotNull(update, "the status of the node's CPU value");
        assertEquals(DeviceStatusType.MAJOR.getStatusNumValue(), ((CmxResponse) update.getData()).getStatus().getStatus());

        CmxRequest get = new CmxRequest(ClusterCmx.GET_STATUS, "clu1", "127.0.0.1", "node1", "127.0.0.2");
        engine.fireEvent(new GenericEvent(this, "compaq.clustermonitor.CPU", get));
        AutomationEvent answer = answers.poll(30, TimeUnit.SECONDS);
        assertNotNull(answer, "the answer to the status request");
        CmxResponse resp = (CmxResponse) answer.getData();
        assertEquals("CPU", resp.getCmxName());
        assertEquals("node1", resp.getRequest().getNodeName());
        assertEquals(DeviceStatusType.MAJOR.getStatusNumValue(), resp.getStatus().getStatus());
        assertEquals("95", resp.getStatus().getValueText());

        // the change of status is a cluster notice on the node, shown from its event text
        String notice = "";
        for (int i = 0; i < 20 && notice.isEmpty(); i++, Thread.sleep(500))
            notice = query("select n.NoticeId from notices n, noticeType t where n.NoticeType = t.NoticeType "
                + "and t.TypeIdStr = 'compaq.clustermonitor.notice' and n.DeviceKey = 2");
        assertEquals("CPU: the status of node1 changed from NORMAL to MAJOR (value 95).  ",
            new CmxNoticeHandler().findCmxText(Integer.parseInt(notice.replace(";", "")), Locale.ENGLISH));
    }

    @Test
    void thePropertyHeaderShowsTheBundleTitles() {
        PropertyLabelPanel header = new PropertyLabelPanel();
        header.setFirstLabelText("clu1");
        List<String> titles = new ArrayList<>();
        for (Component label : header.getComponents()) titles.add(((JLabel) label).getText());
        assertEquals(List.of("Major", "Reset", "Minor", "Reset", "clu1"), titles);
    }
}
