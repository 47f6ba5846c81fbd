/*
 * Starts one CIM server on port 5988 from the bundled cimdata.xml, plus a repository in a temp
 * base, and exercises detached collection without the coordinator. controls builds
 * CollectorControls for a device key with every attribute of every category, and collect runs a
 * NodeCollector for a Linux WBEM platform and fails on any uncollected attribute. Other tests call
 * the DataMapper directly, register the report definitions through ReportInit, and feed two
 * processor snapshots of node 9 to MxDiffReport. Rows written for nodes 7 and 9 stay in the shared
 * database across tests.
 */
package com.hp.mx.core.tools.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.core.tools.comparison.MxDiffReport;
import com.hp.mx.core.tools.comparison.MxDiffReportOutputEngine;
import com.hp.mx.core.tools.comparison.MxDiffReportParams;
import com.hp.mx.core.tools.comparison.MxNodeSnapshot;
import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;
import com.hp.mx.core.tools.datacollection.collectors.NodeCollector;
import com.hp.mx.core.tools.datacollection.collectors.Platform;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapper;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapperIntf;
import com.hp.mx.core.tools.datacollection.dataMapper.ParsedDetachedData;
import com.hp.mx.core.tools.datacollection.detached.DcAllAttribCats;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_OperatingSystem;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Processor;
import com.hp.mx.core.tools.reporting.ReportInit;
import com.hp.mx.database.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.CimServer;

/**
 * A detached WBEM collection of a Linux system (the CIM server stand-in on 127.0.0.1:5988, the
 * port the WBEM collector uses without SSL) stores CIM rows through the data mapper and the
 * persistence layer; the shipped report definitions are registered and a snapshot comparison
 * is written. Needs the PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class DetachedCollectionTest {

    @TempDir
    static Path ourBase;
    static CimServer ourCim;

    @BeforeAll
    static void repository() throws Exception {
        MxTestRepository.configure(ourBase, "mxdctest", "MX_MAC_ADDRESS=0000000000D8\n", "WBEMnonSSLEnabled=true\n");
        ourCim = new CimServer(new File(DetachedCollectionTest.class.getResource("cimdata.xml").toURI()));
        ourCim.start(5988);
    }

    @AfterAll
    static void stop() {
        if (ourCim != null) ourCim.stop();
    }

    /**
     * Every category name from DcAllAttribCats is expanded into its attributes, so one collection
     * asks for the whole catalog; snapshot id -1 is the same id DataCollectionTest queries for
     * stored CIM rows.
     */
    private static CollectorControls controls(int devKey) {
        CollectorControls c = new CollectorControls();
        c.setDevKey(devKey);
        c.setDevName("127.0.0.1");
        c.setDevIpAddr("127.0.0.1");
        c.setSnapShotId(-1);
        c.setWbemUser("mx");
        c.setWbemPw("");
        Vector attrs = new Vector();
        for (Iterator i = DcAllAttribCats.getAllCats().iterator(); i.hasNext();)
            attrs.addAll(DcAllAttribCats.getCatAttributes((String) i.next()));
        c.setDcItemList(attrs);
        // Each call gets fresh storage, so the responses of one collection do not mix with the
        // next.
        c.setUserStorage(new Vector());
        return c;
    }

    private static int collect(int devKey, CollectorControls c) {
        Platform p = new Platform();
        // Only the Linux WBEM flag is set on the platform.
        p.setCollectWBEMLinux(Boolean.TRUE);
        NodeCollector nc = new NodeCollector();
        int rc = nc.startCollection(p, c);
        // On failure the message lists the attributes the collector skipped.
        assertTrue(nc.getUncollectedList().isEmpty(), "uncollected " + nc.getUncollectedList());
        return rc;
    }

    @Test
    void wbemCollectionStoresCimRowsAndReplacesThemNextTime() throws Exception {
        CollectorControls c = controls(7);
        // 0 is the success return; the stored row is then read back by setting only nodeID on an
        // empty bean for DataOperations.read to match.
        assertEquals(0, collect(7, c));
        CIM_OperatingSystem os = new CIM_OperatingSystem();
        os.setNodeID(new Long(7));
        Object[] rows = new DataOperations().read(os);
        assertEquals(1, rows.length);
        assertEquals("Debian GNU/Linux 12", ((CIM_OperatingSystem) rows[0]).getCaption());
        assertEquals(new Long(123), ((CIM_OperatingSystem) rows[0]).getNumberOfProcesses());
        // Besides the CIM rows, the collection queues device-table updates in the controls, here
        // the OS name taken from the CIM caption.
        assertTrue(c.getUpdateObjList().toString().contains("Device.OSName=Debian GNU/Linux 12"), "" + c.getUpdateObjList());

        // A second run with new controls for the same node must replace rows, not append them: two
        // processors and one operating system remain.
        assertEquals(0, collect(7, controls(7)));
        CIM_Processor cpu = new CIM_Processor();
        cpu.setNodeID(new Long(7));
        assertEquals(2, new DataOperations().read(cpu).length, "a second collection replaces the node's rows");
        assertEquals(1, new DataOperations().read(os).length);
    }

    @Test
    void aPlatformWhoseCollectorCannotBeMadeIsAFailedCollection() {
        Platform p = new Platform();
        p.setCollectHPUXDMI(Boolean.TRUE); // the HP-UX DMI collector is not had here
        NodeCollector nc = new NodeCollector();
        // A non-zero result means failure, and then the uncollected list is null rather than
        // empty, unlike after a successful run.
        assertNotEquals(0, nc.startCollection(p, controls(8)));
        assertEquals(null, nc.getUncollectedList());
        // cleanUp is called even after the failed start.
        nc.cleanUp();
    }

    @Test
    void mapperRejectsAttributesOutsideTheCatalog() {
        // A mapper for node 7 and the Linux WBEM protocol, with no controls and an empty vector;
        // each parseValue call returns one ParsedDetachedData carrying an error code.
        DataMapper dm = new DataMapper(7, DataMapperIntf.PROTOCOL_LINUX_WBEM, null, new Vector());
        Collection parsed = dm.parseValue("System Information", "CIM_Unknown.Property", "x");
        assertEquals(1, parsed.size());
        // An attribute outside the catalog gives 6; a known attribute whose value does not parse,
        // such as "many" for a process count, gives 7.
        assertEquals(6, ((ParsedDetachedData) parsed.iterator().next()).getErrorCode());
        parsed = dm.parseValue("System Information", "CIM_OperatingSystem.NumberOfProcesses", "many");
        assertEquals(7, ((ParsedDetachedData) parsed.iterator().next()).getErrorCode());
    }

    @Test
    void reportsRegisterAndSnapshotsCompare() throws Exception {
        // Constructing ReportInit writes the shipped definitions into Reports, ReportCategories
        // and ReportItems of the default database.
        new ReportInit(Locale.US);
        Connection con = DatabaseManager.getDefaultDatabase().getConnection("DetachedCollectionTest");
        try {
            ResultSet rs = con.createStatement().executeQuery(
                "select r.ItemList, c.DbViewName from Reports r, ReportCategories c where r.ReportName = 'Inventory' and c.CategoryName = 'Inventory'");
            assertTrue(rs.next());
            assertTrue(rs.getString(1).startsWith("System Name,Product Name"));
            assertEquals("R_Inventory", rs.getString(2).trim());
            rs = con.createStatement().executeQuery("select count(*) from ReportItems where CategoryId = (select CategoryId from ReportCategories where CategoryName = 'Inventory')");
            rs.next();
            assertEquals(6, rs.getInt(1));
            // Node 9 gets one processor in snapshot 100 and two in snapshot 101: CPU0 changes from
            // Xeon to Opteron and CPU1 is added, so the report must show both.
            con.createStatement().execute("insert into CIM_Processor (Processor_LUID, nodeID, snapshotID, DeviceID, Name) values "
                + "(1, 9, 100, 'CPU0', 'Xeon'), (2, 9, 101, 'CPU0', 'Opteron'), (3, 9, 101, 'CPU1', 'Opteron')");
        } finally {
            // Released in finally, so a failed assertion does not leave the named connection
            // checked out.
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        }
        MxDiffReportParams params = new MxDiffReportParams();
        params.getSnapshots().add(new MxNodeSnapshot("gamma", 9, 100, 0L, "before"));
        params.getSnapshots().add(new MxNodeSnapshot("gamma", 9, 101, 60000L, "after"));
        // Only the processor table is compared.
        params.getCategories().add("CIM_Processor");
        // the portal's report folder exists in an installed base directory; the engine adds the session's folder
        Files.createDirectories(Paths.get(MxDiffReportOutputEngine.getOutputPath(42)).getParent());
        // 42 is the session id; the report is written as report.txt under getOutputPath(42).
        new MxDiffReport(params).run(42);
        String report = new String(Files.readAllBytes(Paths.get(MxDiffReportOutputEngine.getOutputPath(42), "report.txt")));
        assertTrue(report.contains("ID: CPU0"), report);
        assertTrue(report.contains("Opteron"), report);
        assertTrue(report.contains("ID: CPU1"), report);
    }
}
