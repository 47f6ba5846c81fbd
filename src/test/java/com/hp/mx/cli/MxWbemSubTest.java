package com.hp.mx.cli;

import static com.hp.mx.core.taskmanager.MxTestRepository.freePort;
import static com.hp.mx.core.taskmanager.MxTestRepository.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.taskmanager.MxTestRepository;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMValue;

import standin.CimServer;

/**
 * mxwbemsub subscribes this CMS on the CIM servers of two systems (stand-ins on
 * 127.0.0.1, which needs the default WBEM login of the node security file, and 127.0.0.2, on the
 * loopback port set in the global settings); an indication from each becomes an alert on that
 * system in the running server; the subscriptions are then listed and removed. Needs the
 * PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class MxWbemSubTest {

    static {
        // Assertions for MxCommand are switched off before that class loads, so the commands run
        // as they would without -ea.
        MxWbemSubTest.class.getClassLoader().setClassAssertionStatus("com.hp.mx.cli.MxCommand", false);
    }

    @TempDir
    static Path ourBase;

    private static final List<CimServer> ourCimServers = new ArrayList<>();
    private static Process ourServer;
    /**
     * Only standard output is captured here; errors still go to the console, and each assertion
     * passes myOut as its message.
     */
    private String myOut;

    @AfterAll
    static void stop() throws Exception {
        for (CimServer s : ourCimServers) s.stop();
        if (ourServer != null) {
            ourServer.destroy();
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
    }

    private int dispatch(String... args) {
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            return MxAuxillaryDispatcher.getInstance().dispatchCommand(args);
        } finally {
            System.setOut(oldOut);
            myOut = out.toString();
        }
    }

    /**
     * Writes a data file with just the root/interop namespace, placing login inside the CIMDATA
     * tag, so " USER=\"cimuser\" PASSWORD=\"cimpw\"" gives <CIMDATA USER="cimuser"
     * PASSWORD="cimpw">. An empty login leaves the tag bare. The server is then started on the
     * address and port and registered for stop.
     */
    private static CimServer cimServer(String address, int port, String login) throws Exception {
        Path data = ourBase.resolve("cim-" + address + ".xml");
        Files.writeString(data, "<CIMDATA" + login + "><NAMESPACEDATA NAME=\"root/interop\"></NAMESPACEDATA></CIMDATA>");
        CimServer s = new CimServer(data.toFile());
        s.start(address, port);
        ourCimServers.add(s);
        return s;
    }

    /**
     * Builds an HP_AlertIndication with PerceivedSeverity 6 typed as uint16 and a single
     * NetworkAddresses entry. The test passes each CIM server's own address, and the later query
     * expects the alert on that system.
     */
    private static CIMInstance indication(String address, String provider) {
        CIMInstance ind = new CIMInstance("HP_AlertIndication");
        ind.setProperty("ProviderName", new CIMValue(provider));
        ind.setProperty("PerceivedSeverity", new CIMValue(Integer.valueOf(6), "uint16"));
        ind.setProperty("NetworkAddresses", new CIMValue(new Vector(List.of(address))));
        return ind;
    }

    /** The rows of the query, polled until there are the number wanted or a minute has passed. */
    private static String pollRows(String sql, int rows) throws Exception {
        String v = "";
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(1000)) {
            v = query(sql);
            if (v.split(";").length >= rows && v.length() > 0) break;
        }
        return v;
    }

    @Test
    void subscriptionsOnTwoSystemsDeliverTheirIndicationsAsAlerts() throws Exception {
        // Both CIM servers listen on this single port on different loopback addresses, and it is
        // written as WBEM_NonSSL_Port.
        int cimPort = freePort();
        // Every other port comes from its own freePort call, so none of them clashes with cimPort.
        MxTestRepository.configure(ourBase, "mxwbemsubtest", "MX_MAC_ADDRESS=0000000000C7\nMX_MIB_COMPILE=false\nMX_WEB_PORT="
            + freePort() + "\n", "WBEM_SSL_Port=" + freePort() + "\nWBEM_NonSSL_Port=" + cimPort + "\nWBEM_Indications_Listener_Port="
            + freePort() + "\nSnmpTrapPort=" + freePort() + "\nNetworkTimeout=1\nNetworkRetries=0\n");
        Files.writeString(ourBase.resolve("config/nodesecurity.xml"),
            "<nodesecurity><default protocol=\"wbem\" username=\"cimuser\" password=\"cimpw\"/></nodesecurity>");
        CimServer one = cimServer("127.0.0.1", cimPort, " USER=\"cimuser\" PASSWORD=\"cimpw\"");
        CimServer two = cimServer("127.0.0.2", cimPort, "");
        List<String> output = new ArrayList<>();
        ourServer = MxTestRepository.startedServer(ourBase, output);
        // Reads the server's output to its end and discards it, so the process does not stall on a
        // full output pipe during the long scenario. As a daemon thread it does not keep the JVM
        // alive.
        Thread drain = new Thread(() -> {
            try { ourServer.getInputStream().transferTo(OutputStream.nullOutputStream()); } catch (Exception e) { }
        });
        drain.setDaemon(true);
        drain.start();

        assertEquals(0, dispatch("mxnode", "-a", "127.0.0.1", "127.0.0.2"), myOut);
        String systems = "select IPAddress from IPAddress where IPAddress in ('127.0.0.1', '127.0.0.2') order by 1";
        // Waits until both systems are in the IPAddress table before subscribing on them.
        assertEquals("127.0.0.1;127.0.0.2;", pollRows(systems, 2));

        assertEquals(0, dispatch("mxwbemsub", "-a", "-n", "127.0.0.1", "127.0.0.2"), myOut);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // exactly how often the text occurs: two, one per system.
        assertEquals(2, myOut.split("Subscription created", -1).length - 1, myOut);
        // Each CimServer is expected to return 1 for the single indication it sends.
        assertEquals(1, one.indicate(indication("127.0.0.1", "HP Fan Provider")));
        assertEquals(1, two.indicate(indication("127.0.0.2", "HP Disk Provider")));
        // The notice type is the provider name in lower case after hp.wbem., so HP Fan Provider
        // becomes hp.wbem.hp fan provider. Each alert has to sit on the system whose address it
        // carried.
        assertEquals("127.0.0.1,hp.wbem.hp fan provider;127.0.0.2,hp.wbem.hp disk provider;", pollRows(
            "select i.IPAddress, t.TypeIdStr from notices n, noticeType t, IPAddress i where n.NoticeType = t.NoticeType"
            + " and i.DeviceKey = n.DeviceKey and t.TypeIdStr like 'hp.wbem.%' order by 1", 2));

        assertEquals(0, dispatch("mxwbemsub", "-l", "-n", "127.0.0.1"), myOut);
        assertTrue(myOut.contains("Query: SELECT * FROM CIM_AlertIndication"), myOut);
        assertEquals(0, dispatch("mxwbemsub", "-r", "-n", "127.0.0.1", "127.0.0.2"), myOut);
        // Each system should report one deleted subscription, counted the same way as the created
        // ones.
        assertEquals(2, myOut.split("Subscriptions deleted: 1", -1).length - 1, myOut);
        assertEquals(0, dispatch("mxwbemsub", "-l", "-n", "127.0.0.2"), myOut);
        assertFalse(myOut.contains("Filter Name"), myOut);
    }
}
