package com.hp.mx.core.tools.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.core.tools.identification.mgmtproc.MgmtProcessorParser;
import com.hp.mx.database.DatabaseManager;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.HttpAgent;

/**
 * Identification finds a management processor on a web port (the HTTP agent stand-in) and
 * then gathers its licence from /xmldata on that port into deviceLicenseInfo; a later gathering
 * stores what the system reports then (here a licence without a key: no row); a server that does not
 * answer (nothing listens on its web port) keeps its rows.
 */
class GatherLicenseDataTest {

    /**
     * The page directory handed to HttpAgent; rewriting a file changes the next answer.
     */
    @TempDir
    Path ourPages;

    @Test
    void managementProcessorLicenceIsReportedAndStored() throws Exception {
        MxTestRepository.create();
        // The All page carries the product name and firmware that identification reads; the CpqKey
        // page carries the licence.
        Files.writeString(ourPages.resolve("xmldata_item=All"), "<RIMP><MP><PN>Integrated Lights-Out 2</PN><FWRI>1.70</FWRI></MP></RIMP>");
        Files.writeString(ourPages.resolve("xmldata_item=CpqKey"), "<RIMP><PROLIANTKEY><KVER>2</KVER>"
            + "<KEY>AAAAABBBBBCCCCCDDDDDEEEEE</KEY><LTYPE>ADVANCED</LTYPE><IDATE>2006-05-01</IDATE></PROLIANTKEY></RIMP>");
        int port;
        // The port of a just-closed socket is reused for the agent.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        HttpAgent agent = new HttpAgent(ourPages.toFile());
        agent.start(port, false);
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("GatherLicenseDataTest");
        try {
            c.createStatement().execute("insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (41, 'ilo41', 12, 'MgmtProc');"
                + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (41, 0, '127.0.0.1', 2130706433);"
                + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, PrimaryAddress) values (41, 1, '127.0.0.1');"
                + "insert into devices (DeviceKey, Name, ProductType, ProductTypeStr) values (42, 'server42', 1, 'Server');"
                + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, PrimaryAddress) values (42, 1, '127.0.3.10');"
                + "insert into deviceLicenseInfo (DeviceKey, urlName, licKey) values (42, 'Server', 'KEPT')");
            Device.getDefaultDeviceManager();
            Device ilo = Device.getDeviceById(new Integer(41));
            // Identification must succeed first; the gatherer then finds the management processor
            // on this port.
            assertTrue(new MgmtProcessorParser().identifyMgmtProcessor(ilo, new DeviceIdentificationData(),
                "http://127.0.0.1:" + port + "/", ":" + port + "/"));

            assertEquals(1, new GatherLicenseData().run(ilo));
            ResultSet rs = c.createStatement().executeQuery("select urlName, licKey, keyVer, licType, licDate from deviceLicenseInfo where DeviceKey = 41");
            assertTrue(rs.next());
            // The 25-character key is stored in groups of five, AAAAABBBBB… becoming
            // AAAAA-BBBBB-CCCCC-DDDDD-EEEEE, and urlName is Integrated Lights-Out followed by
            // Advanced, the LTYPE of the page.
            assertEquals("Integrated Lights-Out Advanced|AAAAA-BBBBB-CCCCC-DDDDD-EEEEE|2|ADVANCED|2006-05-01", rs.getString(1) + "|"
                + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));

            // An empty KEY must give 0 and leave no row for 41; the query returns "" when there
            // are no rows.
            Files.writeString(ourPages.resolve("xmldata_item=CpqKey"), "<RIMP><PROLIANTKEY><KVER>2</KVER><KEY></KEY><LTYPE>ADVANCED</LTYPE></PROLIANTKEY></RIMP>");
            assertEquals(0, new GatherLicenseData().run(ilo));
            assertEquals("", MxTestRepository.query("select urlName from deviceLicenseInfo where DeviceKey = 41"));

            // No answer from 42 gives 0 and leaves its row in place; "KEPT;" is that single row as
            // the query returns it.
            assertEquals(0, new GatherLicenseData().run(Device.getDeviceById(new Integer(42))));
            assertEquals("KEPT;", MxTestRepository.query("select licKey from deviceLicenseInfo where DeviceKey = 42"));
        } finally {
            // The connection is released and the agent stopped even when an assertion fails.
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
            agent.stop();
        }
    }
}
