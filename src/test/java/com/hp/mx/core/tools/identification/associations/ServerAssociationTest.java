/*
 * Puts a server, a management processor and a second server into the repository, with snmpd
 * answering both servers' addresses. It then runs NodeAssociationsManager on threads to show that
 * deleting one server during its run still lets the next server's associations finish. A pass
 * script delays the deleted server's reply once, which gives the test a window for the delete. The
 * second test checks the associations write lock around the iLO handler; MethodName order runs the
 * association test first.
 */
package com.hp.mx.core.tools.identification.associations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.taskmanager.MxTestRepository;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The association handlers that associations.xml names for servers run on a server whose SNMP
 * agent (Debian's snmpd on loopback) lists a remote console card by address in its associated-device
 * table; the server is then associated with the management processor of that address, also after
 * another server was removed while its associations ran (its agent slow to answer).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ServerAssociationTest {

    @Test
    void serverIsAssociatedWithTheConsoleCardItsAgentNames() throws Exception {
        // Skipped rather than failed where snmpd cannot be run.
        assumeTrue(new File("/usr/sbin/snmpd").canExecute(), "no snmpd here");
        MxTestRepository.create();
        Path base = Paths.get(System.getProperty("mx.base.dir"));
        int port;
        // The port of a just-closed socket is taken as free for snmpd.
        try (DatagramSocket s = new DatagramSocket(0)) { port = s.getLocalPort(); }
        // Points the SNMP code at that port and gives each request 5 s with no retries, longer
        // than the script's 3 s delay.
        Files.writeString(base.resolve("config/globalsettings.props"), "\nSnmpPort=" + port
            + "\nNetworkTimeout=5\nNetworkRetries=0\n", StandardOpenOption.APPEND);
        Path conf = base.resolve("snmpd.conf");
        String table = "override 1.3.6.1.4.1.11.2.36.1.1.3.1.1.";
        // the enclosure table's answer comes 3 s late once the file slow is there
        Files.writeString(base.resolve("walk.sh"), "cd " + base + "; if [ -f slow ]; then rm slow; touch walked; sleep 3; fi; echo NONE\n");
        Files.writeString(conf, "rocommunity public 127.0.0.0/8\n" + table + "2.1 object_id 1.3.6.1.4.1.11.5.5.1.1\n"
            + table + "3.1 integer 1\n" + table + "7.1 octet_str 127.0.0.2\n"
            + "pass .1.3.6.1.4.1.232.2.2.13 /bin/sh " + base.resolve("walk.sh") + "\n");
        Process snmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.toString(), "-M", "/nonexistent",
            "udp:127.0.0.1:" + port + ",udp:127.0.13.12:" + port).redirectErrorStream(true).redirectOutput(base.resolve("snmpd.log").toFile()).start();
        String db = MxTestRepository.url("mxrepotest");
        try (Connection c = DriverManager.getConnection(db, "mx", "mx")) {
            c.createStatement().execute("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values "
                + "(61, 'assoc-server', 1, 'Server'), (62, 'assoc-rcc', 12, 'MgmtProc'), (63, 'assoc-removed', 1, 'Server');"
                + "insert into IPAddress (DeviceKey, IPAddress) values (61, '127.0.0.1'), (62, '127.0.0.2'), (63, '127.0.13.12')");
        }
        try {
            // Gives snmpd a second to bind before associations start.
            Thread.sleep(1000);
            Device.getDefaultDeviceManager();
            NodeAssociationsManager manager = NodeAssociationsManager.getDefaultManager();
            // Created just before the run for 63, so that run is the delayed one.
            Files.writeString(base.resolve("slow"), "");
            Thread removed = new Thread(() -> manager.startDeviceAssociations(63));
            removed.start();
            // Waits at most 200 rounds of 50 ms, 10 s in all, for the script to mark that 63's
            // walk began; the delete then happens during the 3 s delay.
            for (int i = 0; i < 200 && !Files.exists(base.resolve("walked")); i++) Thread.sleep(50);
            assertTrue(Files.exists(base.resolve("walked")), "the removed server's associations walk its enclosure table");
            Device.getDeviceById(63).deleteDevice();
            removed.join(30000);
            Thread next = new Thread(() -> manager.startDeviceAssociations(61));
            next.setDaemon(true);
            next.start();
            // As a daemon thread it cannot keep the JVM alive if it hangs; still running after 30
            // s fails the test.
            next.join(30000);
            assertFalse(next.isAlive(), "the next server's associations wait for the lock");
        } finally {
            snmpd.destroy();
        }
        // order by 1 puts 61-62 before 62-61. Both directions must exist with type
        // MgmtProcToServer_Rcc, and no other row may involve 61.
        try (Connection c = DriverManager.getConnection(db, "mx", "mx");
             ResultSet rs = c.createStatement().executeQuery("select DeviceKey1, DeviceKey2, AssociationTypeNumber from device_associations "
                 + "where 61 in (DeviceKey1, DeviceKey2) order by 1")) {
            String rows = "";
            while (rs.next()) rows += rs.getInt(1) + "-" + rs.getInt(2) + ":" + rs.getString(3) + " ";
            assertEquals("61-62:MgmtProcToServer_Rcc 62-61:MgmtProcToServer_Rcc ", rows);
        }
    }

    @Test
    void theIloHandlerLeavesTheWriteLockOfAnotherHandlerHeld() throws Exception {
        MxTestRepository.create();
        try (Connection c = DriverManager.getConnection(MxTestRepository.url("mxrepotest"), "mx", "mx")) {
            // Server 640 has no address row.
            c.createStatement().execute("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (640, 'assoc-other', 1, 'Server')");
        }
        Device.getDefaultDeviceManager();
        NodeAssociationsManager.getDefaultManager();
        // this test holds the lock while the iLO handler skips a server, as another handler would
        assertTrue(NodeAssociationsManager.isWriteLockForAssociationsAvailable());
        // Runs while this thread holds the lock taken by the check above.
        new IloAssociationDataHandler().getAssociationData(Device.getDeviceById(640));
        // A second thread asks for the lock; if it is still alive after one second, it is blocked
        // and the lock stayed held.
        Thread other = new Thread(NodeAssociationsManager::isWriteLockForAssociationsAvailable);
        other.start();
        other.join(1000);
        boolean held = other.isAlive();
        // Releasing before join lets the blocked thread take the lock and end, otherwise join()
        // would wait forever; the second release matches that thread's take.
        NodeAssociationsManager.releaseWriteLock();
        other.join();
        NodeAssociationsManager.releaseWriteLock();
        assertTrue(held, "the lock is still held by its taker");
    }
}
