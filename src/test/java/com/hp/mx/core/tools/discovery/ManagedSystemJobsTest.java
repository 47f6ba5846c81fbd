/*
 * Starts a server process, an snmpd agent on loopback, a small web server and a UDP sink once for
 * the class, then runs ordered tests against that one managed system. The tests add and identify
 * it, turn traps and a WBEM indication into alerts, set its protocol settings and poll its status.
 * Results appear in the server's database some time after each request, so every check reads
 * through pollQuery. The tests share the static fields and the device rows made by the first test,
 * so later orders depend on earlier ones. @AfterAll stops every process and socket.
 */
package com.hp.mx.core.tools.discovery;

import static com.hp.mx.core.taskmanager.MxTestRepository.freePort;
import static com.hp.mx.core.taskmanager.MxTestRepository.freeUdpPort;
import static com.hp.mx.core.taskmanager.MxTestRepository.makeBase;
import static com.hp.mx.core.taskmanager.MxTestRepository.pgPort;
import static com.hp.mx.core.taskmanager.MxTestRepository.startedServer;
import static com.hp.mx.core.taskmanager.MxTestRepository.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.cli.MxAuxillaryDispatcher;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.mibmgr.mibcompiler.MibCompilerShell;
import com.hp.mx.core.repository.MxConfigOperator_t;
import com.hp.mx.core.repository.MxConfigRepository;
import com.hp.mx.core.tools.polling.HardwareStatusPolling;
import com.hp.mx.core.tools.polling.HardwareStatusPollingTaskModel;
import com.hp.mx.core.tools.protocolsettings.ProtocolSettingsComponent;
import com.hp.mx.core.tools.protocolsettings.ProtocolSettingsConfigObject;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbemcmd.xml.CIMXml;

/**
 * From the server start: a system running Debian's snmpd on loopback is added
 * with mxnode -a, discovered and identified over SNMP; a trap it sends with snmptrap becomes an
 * alert, and so does a WBEM indication posted to the indication listener; its status is polled and its
 * protocol settings set. The server runs on a
 * fresh database of the PostgreSQL of MX_PG_PORT (default 55432).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManagedSystemJobsTest {

    /**
     * Because the field is static, JUnit makes the directory once for the class and removes it
     * after all tests; it is the server's base directory.
     */
    @TempDir
    static Path ourBase;

    /**
     * Child processes that stop() must destroy; snmpd runs in the foreground (-f), so destroying
     * the process ends the agent itself.
     */
    static Process ourServer, ourSnmpd;
    static HttpServer ourWebServer;
    /**
     * Receives the traps the server forwards; its port goes into SnmpTrapForwardAddresses.
     */
    static DatagramSocket ourForwardSink;
    static final List<String> ourServerOutput = new ArrayList<>();
    static int ourTrapPort, ourIndPort;
    static String ourDbUrl;

    @BeforeAll
    static void startServerAndAgent() throws Exception {
        // Ports are chosen free once. snmpPort is needed only here, while the trap and indication
        // ports are kept for the tests that send to them.
        int snmpPort = freeUdpPort();
        ourTrapPort = freeUdpPort();
        ourIndPort = freePort();
        ourForwardSink = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // With a 20 s timeout, receive() in the trap test throws SocketTimeoutException instead of
        // blocking forever when nothing is forwarded.
        ourForwardSink.setSoTimeout(20000);
        // The last text sets the SNMP port, the trap port, the forward address of ourForwardSink
        // and the indication listener port, so every endpoint the tests use is fixed before the
        // server starts.
        makeBase(ourBase, "mxsystemstest", pgPort(), "MX_MAC_ADDRESS=0000000000C7\nMX_WEB_PORT=" + freePort() + "\n",
            "\nSnmpPort=" + snmpPort + "\nSnmpTrapPort=" + ourTrapPort + "\nSnmpTrapForwardAddresses=127.0.0.1:"
            + ourForwardSink.getLocalPort() + "\nWBEM_Indications_Listener_Port=" + ourIndPort
            + "\nNetworkTimeout=1\nNetworkRetries=0\nIcmpTimeout=1\nIcmpRetries=1\n");
        ourDbUrl = url("mxsystemstest");
        // Port 0 lets the system pick a free port; the handler answers every path with the same
        // 200 page titled Agent Home.
        ourWebServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ourWebServer.createContext("/", x -> {
            byte[] page = "<html><head><title>Agent Home</title></head></html>".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        ourWebServer.start();
        // Appending the port to wsdisc.props lists it for web-server discovery; the first test
        // expects it back as compaq.webserver.<port> in deviceUrls.
        Files.writeString(ourBase.resolve("identification/wsdisc.props"), "\n" + ourWebServer.getAddress().getPort()
            + "=Agent, ,true,false\n", StandardOpenOption.APPEND);
        Path conf = ourBase.resolve("snmpd.conf");
        // interface 1 (127.0.0.1) shown as an ethernet adapter with a MAC address, as Wake-on-LAN needs
        Files.writeString(conf, "rocommunity public 127.0.0.1\nsysName managed-box\nsysLocation lab\n"
            + "override .1.3.6.1.2.1.2.2.1.3.1 integer 6\noverride .1.3.6.1.2.1.2.2.1.6.1 octet_str 0x020000000007\n");
        // -C skips snmpd's default config files so only conf is read, -M /nonexistent loads no MIB
        // files so OIDs stay numeric, and -Lo logs to stdout, which goes to snmpd.log.
        ourSnmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.toString(), "-M", "/nonexistent",
            "udp:127.0.0.1:" + snmpPort).redirectErrorStream(true).redirectOutput(ourBase.resolve("snmpd.log").toFile()).start();

        // Set before configRepository so that calls made in this JVM, such as mxnode and the MIB
        // compiler, work on the same base as the server process.
        System.setProperty("mx.base.dir", ourBase.toString());
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        ourServer = startedServer(ourBase, ourServerOutput);
        // Keeps reading the server's output after startedServer returns, so the child does not
        // stall on a full pipe; as a daemon thread it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try { ourServer.getInputStream().transferTo(OutputStream.nullOutputStream()); } catch (Exception e) { }
        });
        drain.setDaemon(true);
        drain.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Each field is checked for null because @BeforeAll can fail before all of them are set;
        // the server gets up to 30 s to exit.
        if (ourServer != null) {
            ourServer.destroy();
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
        if (ourSnmpd != null) ourSnmpd.destroy();
        if (ourWebServer != null) ourWebServer.stop(0);
        if (ourForwardSink != null) ourForwardSink.close();
    }

    /** The first column of the first row of the query, polled until it matches or the time is up. */
    static String pollQuery(String sql, String expected, long millis) throws Exception {
        // Each round runs the query on a fresh connection, one second apart. For example, with
        // expected "3" and 5000 ms, a value that stays "2" is read about five times and then
        // returned, so the caller's assertEquals shows "2".
        long end = System.currentTimeMillis() + millis;
        String v = null;
        while (System.currentTimeMillis() < end) {
            try (Connection c = DriverManager.getConnection(ourDbUrl, "mx", "mx");
                 ResultSet rs = c.createStatement().executeQuery(sql)) {
                // Only the first column of the first row counts. A SQL NULL becomes the text
                // "null" through String.valueOf, which is not null and so ends the wait when
                // expected is null.
                v = rs.next() ? String.valueOf(rs.getString(1)).trim() : null;
            }
            // A null expected value accepts any row. On timeout the last value read, possibly
            // null, is returned for the caller to assert on.
            if (v != null && (expected == null || expected.equals(v))) return v;
            Thread.sleep(1000);
        }
        return v;
    }

    static final String MANAGED_KEY = "(select DeviceKey from IPAddress where IPAddress = '127.0.0.1')";

    @Test
    @Order(1)
    void aSystemAddedWithMxnodeIsDiscoveredAndIdentifiedOverSnmp() throws Exception {
        // Exit code 0 only shows that mxnode accepted the address. Discovery runs in the server,
        // hence the waits that follow: 120 s for SNMP detection and 60 s for each identification
        // result.
        assertEquals(0, MxAuxillaryDispatcher.getInstance().dispatchCommand(new String[] { "mxnode", "-a", "127.0.0.1" }));
        assertEquals("1", pollQuery("select 1 from deviceProtocolInfo where SNMP > 0 and DeviceKey in " + MANAGED_KEY, "1", 120000),
            "SNMP detected on the managed system");
        assertEquals("Linux", pollQuery("select OSName from DB_DeviceInfoEx where DeviceKey in " + MANAGED_KEY, "Linux", 60000));
        assertEquals("Server", pollQuery("select ProductTypeStr from devices where DeviceKey in " + MANAGED_KEY, "Server", 60000));
        String web = "compaq.webserver." + ourWebServer.getAddress().getPort();
        assertEquals(web, pollQuery("select UrlName from deviceUrls where UrlName = '" + web + "' and DeviceKey in " + MANAGED_KEY,
            web, 60000), "the web server found on the system");
        assertEquals("020000000007", pollQuery("select MACaddr from IPAddress where IPAddress = '127.0.0.1' and IFType = '6'"
            + " and IPsubnetMask = '255.0.0.0'", null, 30000), "the Wake-on-LAN data of the system's interface");
    }

    @Test
    @Order(2)
    void aTrapFromTheSystemBecomesAnAlertWithItsVarbinds() throws Exception {
        // the MIB compiler registers the notification under its name, with the severity hint of the MIB
        Path mib = ourBase.resolve("MX-TEST-MIB.txt");
        // diskFailed is number 7 under mxTestTraps, which is enterprises 99999 0, so its trap OID
        // is 1.3.6.1.4.1.99999.0.7; the query below finds it as enterprise 1.3.6.1.4.1.99999 with
        // specific id 7.
        Files.writeString(mib, "MX-TEST-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS enterprises, OBJECT-TYPE, NOTIFICATION-TYPE FROM SNMPv2-SMI;\n"
            + "mxTest OBJECT IDENTIFIER ::= { enterprises 99999 }\n"
            + "mxTestTraps OBJECT IDENTIFIER ::= { mxTest 0 }\n"
            + "mxTestMessage OBJECT-TYPE SYNTAX OCTET STRING (SIZE (0..255)) MAX-ACCESS read-only STATUS current\n"
            + "  DESCRIPTION \"A message.\" ::= { mxTest 1 }\n"
            + "diskFailed NOTIFICATION-TYPE OBJECTS { mxTestMessage } STATUS current\n"
            + "  DESCRIPTION \"A disk failed.\"\n  --#SEVERITY CRITICAL\n  ::= { mxTestTraps 7 }\nEND\n");
        // The compiler runs in this JVM and returns once it is done, so a one-second poll is all
        // the check needs.
        MibCompilerShell.main(new String[] { "-a", mib.toString() });
        assertEquals("diskFailed", pollQuery("select trap_name from trapItems where enterprise = '1.3.6.1.4.1.99999'"
            + " and specific_id = 7", null, 1000));

        // An SNMPv2c trap: the empty string makes snmptrap use the current uptime, then comes the
        // trap OID, then one varbind, sysName.0 of type s with the text disk failed.
        Process p = new ProcessBuilder("/usr/bin/snmptrap", "-v", "2c", "-c", "public", "-M", "/nonexistent",
            "127.0.0.1:" + ourTrapPort, "", "1.3.6.1.4.1.99999.0.7", "1.3.6.1.2.1.1.5.0", "s", "disk failed")
            .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        String notice = pollQuery("select n.NoticeId from notices n, noticeType t where n.NoticeType = t.NoticeType"
            + " and t.TypeIdStr = 'Trap.diskFailed' and n.DeviceKey in " + MANAGED_KEY, null, 60000);
        assertTrue(notice != null, "alert of the trap");
        // The CRITICAL severity hint in the MIB must show as Severity 6 on the alert.
        assertEquals("6", pollQuery("select Severity from notices where NoticeId = " + notice, null, 1000));
        // Decoding as ISO-8859-1 maps each byte to one char, so the text inside the binary packet
        // can be searched without decoding errors.
        DatagramPacket forwarded = new DatagramPacket(new byte[4096], 4096);
        // Blocks for up to the 20 s socket timeout.
        ourForwardSink.receive(forwarded);
        assertTrue(new String(forwarded.getData(), 0, forwarded.getLength(), StandardCharsets.ISO_8859_1).contains("disk failed"),
            "the trap is forwarded to the configured address");
        // The varbind is stored by its OID against the trap record of that notice.
        assertEquals("disk failed", pollQuery("select v.vb_value from trapData d, trapVarBindData v where d.rec_id = v.trap_rec_id"
            + " and d.notice_id = " + notice + " and v.vb_oid = '1.3.6.1.2.1.1.5.0'", null, 10000));

        // an SNMP v1 generic trap (linkDown) is known by its generic id and raised as a major alert
        p = new ProcessBuilder("/usr/bin/snmptrap", "-v", "1", "-c", "public", "-M", "/nonexistent",
            "127.0.0.1:" + ourTrapPort, "1.3.6.1.4.1.8072.3.2.10", "127.0.0.1", "2", "0", "").redirectErrorStream(true).start();
        // The v1 arguments are enterprise, agent address, generic id 2, specific id 0 and an empty
        // uptime; the alert must come out as Severity 5.
        assertEquals(0, p.waitFor());
        assertEquals("5", pollQuery("select n.Severity from notices n, noticeType t where n.NoticeType = t.NoticeType"
            + " and t.TypeIdStr = 'Trap.linkDown' and n.DeviceKey in " + MANAGED_KEY, null, 60000));

        // new kinds of traps arriving at once each get their own definition and alert
        List<Process> senders = new ArrayList<>();
        // All four senders start before any is waited on, so the traps arrive close together. Each
        // OID, from 1.3.6.1.4.1.99998.0.1 to .0.4, is unknown and must get its own Trap.<oid>
        // type.
        for (int i = 1; i <= 4; i++)
            senders.add(snmptrap("2c", "", "1.3.6.1.4.1.99998.0." + i));
        for (Process s : senders) assertEquals(0, s.waitFor());
        // Waits up to 30 s for exactly four alerts; a missed or duplicated definition leaves a
        // different count.
        assertEquals("4", pollQuery("select count(*) from notices n, noticeType t where n.NoticeType = t.NoticeType"
            + " and t.TypeIdStr like 'Trap.1.3.6.1.4.1.99998.%'", "4", 30000));
    }

    @Test
    @Order(2)
    void trapsOfTheMibsCompiledAtPopulationGoToTheirRuleHandlers() throws Exception {
        // Reads what population stored: the description of generic id 0, coldStart, and the rule
        // handler class named for rackDegraded.
        assertEquals("The agent has reinitialized itself; its configuration may have changed.",
            pollQuery("select description from trapItems where generic_id = 0", null, 1000));
        assertEquals("com.hp.mx.core.protocol.snmp.trap.components.RackTrapRuleHandler",
            pollQuery("select trap_handler from trapItems where trap_name = 'rackDegraded'", null, 1000));
        String rackAlerts = "select count(*) from notices n, noticeType t where n.NoticeType = t.NoticeType"
            + " and t.TypeIdStr = 'Trap.rackDegraded' and n.DeviceKey in " + MANAGED_KEY;
        // After the destination: empty uptime, the trap OID, then two string varbinds.
        String[] rackTrap = { "", "1.3.6.1.4.1.232.22.0.2", "1.3.6.1.4.1.232.22.2.2.1.1.2.1", "s", "Rack 1",
            "1.3.6.1.4.1.232.22.2.2.1.1.3.1", "s", "R-UID-1" };
        assertEquals(0, snmptrap("2c", rackTrap).waitFor());
        assertEquals("1", pollQuery(rackAlerts, "1", 30000), "the rack alert of the rule handler");
        // a repeat within the filter time makes no alert; a coldStart after it does
        assertEquals(0, snmptrap("2c", rackTrap).waitFor());
        // A v1 coldStart, generic id 0, sent after the repeat.
        assertEquals(0, snmptrap("1", "1.3.6.1.4.1.8072.3.2.10", "127.0.0.1", "0", "0", "").waitFor());
        // The coldStart alert shows the server has reached the trap sent after the repeat; the
        // extra second that follows gives the repeat time to be handled as well.
        assertTrue(pollQuery("select n.NoticeId from notices n, noticeType t where n.NoticeType = t.NoticeType"
            + " and t.TypeIdStr = 'Trap.coldStart' and n.DeviceKey in " + MANAGED_KEY, null, 30000) != null, "coldStart alert");
        Thread.sleep(1000);
        // Still one rack alert, so the repeat made none.
        assertEquals("1", pollQuery(rackAlerts, null, 1000));
    }

    /** Sends a trap to the server's trap port with snmptrap of that version (1 or 2c) from 127.0.0.1. */
    static Process snmptrap(String version, String... args) throws Exception {
        // No MIBs are loaded, so callers must pass numeric OIDs; their arguments follow the
        // destination.
        List<String> cmd = new ArrayList<>(List.of("/usr/bin/snmptrap", "-v", version, "-c", "public", "-M", "/nonexistent",
            "127.0.0.1:" + ourTrapPort));
        cmd.addAll(List.of(args));
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    @Test
    @Order(3)
    void aWbemIndicationFromTheSystemBecomesAnAlert() throws Exception {
        // The indication names the managed system by its address in NetworkAddresses; with
        // ProviderName Disk, the alert is expected under type hp.wbem.disk.
        CIMInstance ind = new CIMInstance("HP_AlertIndication");
        ind.setProperty("NetworkAddresses", new CIMValue(new Vector(List.of("127.0.0.1"))));
        ind.setProperty("ProviderName", new CIMValue("Disk"));
        ind.setProperty("PerceivedSeverity", new CIMValue("6"));
        // The headers follow CIM operations over HTTP: CIMExport MethodRequest with
        // CIMExportMethod ExportIndication marks the body as the export of one indication.
        HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + ourIndPort + "/").openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
        con.setRequestProperty("CIMExport", "MethodRequest");
        con.setRequestProperty("CIMExportMethod", "ExportIndication");
        try (OutputStream out = con.getOutputStream()) {
            out.write(CIMXml.exportIndication("1", ind).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; 200 means the listener
        // accepted it, and the alert is then polled for.
        assertEquals(200, con.getResponseCode());
        assertTrue(pollQuery("select n.NoticeId from notices n, noticeType t where n.NoticeType = t.NoticeType"
            + " and t.TypeIdStr = 'hp.wbem.disk' and n.DeviceKey in " + MANAGED_KEY, null, 30000) != null,
            "alert of the indication");
    }

    @Test
    @Order(4)
    void protocolSettingsGiveTheSystemItsOwnSnmpSettings() throws Exception {
        // Called for its effect, so the device manager is set up before the device is looked up by
        // address.
        Device.getDefaultDeviceManager();
        AddressableDevice d = AddressableDevice.getDeviceByIpAddress("127.0.0.1");
        ProtocolSettingsConfigObject cfg = new ProtocolSettingsConfigObject();
        // With the default switched off, the values below become the system's own SNMP settings.
        cfg.setSnmpUseDefault(false);
        cfg.setSnmpGetString("public");
        cfg.setSnmpSetString("private");
        cfg.setSnmpTimeout("3");
        cfg.setSnmpRetries("2");
        assertEquals(ProtocolSettingsComponent.COMPLETED, ProtocolSettingsComponent.setProtocolParameters(d, cfg));
        // The stored networkTimeout must be the 3 given.
        assertEquals("3", pollQuery("select networkTimeout from deviceSnmpSettings where DeviceKey = " + d.getDeviceDbKey(), "3", 5000));
        // A retry count that is not a number makes the call report FAILED.
        cfg.setSnmpRetries("two");
        assertEquals(ProtocolSettingsComponent.FAILED, ProtocolSettingsComponent.setProtocolParameters(d, cfg));
    }

    @Test
    @Order(5)
    void statusPollingStoresTheSystemsSnmpStatus() throws Exception {
        Device.getDefaultDeviceManager();
        AddressableDevice d = AddressableDevice.getDeviceByIpAddress("127.0.0.1");
        // run() executes on the test thread; the stored status rows are then read with short
        // polls.
        HardwareStatusPolling poller = new HardwareStatusPolling();
        poller.setDevice(d);
        poller.setDataModel(new HardwareStatusPollingTaskModel());
        poller.run();
        String status = "select StatusValue from deviceStatusValue where StatusSource = '%s' and DeviceKey = " + d.getDeviceDbKey();
        // StatusValue 1 is expected for both the SNMP and the ping source.
        assertEquals("1", pollQuery(String.format(status, "compaq.hmma.SNMPStatus"), "1", 5000), "SNMP status normal");
        assertEquals("1", pollQuery(String.format(status, "compaq.hmma.PingStatus"), "1", 5000), "ping status normal");
    }
}
