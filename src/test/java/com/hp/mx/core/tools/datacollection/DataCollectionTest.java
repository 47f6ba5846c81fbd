/*
 * Prepares one repository shared by every test: a temp base directory and database, an snmpd child
 * process on a free UDP port, an RMI registry on a free TCP port, and two CIM servers built from
 * the same data file with different credentials. It then seeds four devices and one stale output
 * row. Each test drives DcCoordinator through collect, or calls a handler or component directly,
 * and reads the resulting rows back with query. Rows written by one test, such as the removed
 * stale value or the WBEM rows of node 2, stay in the shared database for the tests that follow.
 */
package com.hp.mx.core.tools.datacollection;

import static com.hp.mx.core.taskmanager.MxTestRepository.query;
import static com.hp.mx.core.taskmanager.MxTestRepository.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.tools.datacollection.detached.DcRMIWatcher;
import com.hp.mx.core.tools.datacollection.detached.DetachedDataCollectionProcessImpl;
import com.hp.mx.core.tools.datacollection.handlers.DevInfoExDCHandler;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.devtool.dbinit.InitPhaseTwo;
import com.hp.mx.startup.InsightXE;
import com.hp.mx.utilities.rmi.MxRMIUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.CimServer;

/**
 * The data collection worker (DcCoordinator, as DataCollectorComponent runs it), with the
 * definitions DB init loads from DATACOL/dcdata.dat. A system's SNMP categories from Debian's
 * snmpd on a loopback port go to DB_DeviceInfo, DC_Output and CIM_ComputerSystem. A Linux
 * system's CIM attributes are collected by a detached collector JVM (started by DcUtility, reached
 * over the RMI registry of MX_PORT) from the CIM server stand-in on 127.0.0.1:5988, which takes
 * the second default WBEM login, and stored; a second system (127.0.0.2:5988) that refuses every
 * login is not collected.
 * Needs the PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class DataCollectionTest {

    @TempDir
    static Path ourBase;
    /**
     * Kept so stop can end the snmpd process; it stays null if setup failed before launching it.
     */
    static Process ourSnmpd;
    static CimServer ourCim;
    static CimServer ourRefusingCim;

    @BeforeAll
    static void repository() throws Exception {
        // Both ports are chosen free at run time, so repeated or parallel runs do not collide; the
        // RMI port becomes MX_PORT and is the port createRegistry opens below.
        int snmpPort = MxTestRepository.freeUdpPort(), rmiPort = MxTestRepository.freePort();
        MxTestRepository.configure(ourBase, "mxsnmpdctest", "MX_MAC_ADDRESS=0000000000D9\nMX_PORT=" + rmiPort + "\n",
            "SnmpPort=" + snmpPort + "\nWBEMnonSSLEnabled=true\nDataCollectionInitiatorTimeout=2\n");
        // Loads the collection definitions that categories 1 and 2 and the poll ids checked later
        // (102, 201, 202) refer to; it runs after configure has set up the base directory and
        // database.
        new InitPhaseTwo().initialize();

        Path conf = ourBase.resolve("snmpd.conf");
        Files.writeString(conf, "rocommunity public 127.0.0.1\nsysLocation lab 7\nsysContact ops@example\n");
        // -f keeps snmpd in the foreground so destroy on the Process ends it, -C skips the default
        // config files so only conf applies, and -M points at a missing directory so no MIB files
        // are loaded; output goes to snmpd.log for diagnosis.
        ourSnmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lo", "-C", "-c", conf.toString(), "-M", "/nonexistent",
            "udp:127.0.0.1:" + snmpPort).redirectErrorStream(true).redirectOutput(new File(ourBase.toFile(), "snmpd.log")).start();

        // Created in this JVM and never closed, so it lasts until the JVM exits; the watcher test
        // looks it up again.
        LocateRegistry.createRegistry(rmiPort);
        Files.writeString(ourBase.resolve("config/nodesecurity.xml"), "<nodesecurity><default protocol=\"wbem\" username=\"cimuser\""
            + " password=\"old\"/><default protocol=\"wbem\" username=\"cimuser\" password=\"cimpw\"/></nodesecurity>");
        // The data file is copied twice, differing only in the credentials added to its root
        // element, so both servers report the same content and differ only in which login they
        // accept.
        String data = Files.readString(Path.of(DataCollectionTest.class.getResource("cimdata.xml").toURI()));
        Files.writeString(ourBase.resolve("cim1.xml"), data.replace("<CIMDATA>", "<CIMDATA USER=\"cimuser\" PASSWORD=\"cimpw\">"));
        Files.writeString(ourBase.resolve("cim2.xml"), data.replace("<CIMDATA>", "<CIMDATA USER=\"cimuser\" PASSWORD=\"changed\">"));
        ourCim = new CimServer(ourBase.resolve("cim1.xml").toFile());
        ourCim.start(5988);
        ourRefusingCim = new CimServer(ourBase.resolve("cim2.xml").toFile());
        ourRefusingCim.start("127.0.0.2", 5988);

        update("insert into devices (DeviceKey, Name, Guid, Discovered, ProductSubType, ProductType, ProductTypeStr, ProductName, "
            + "LockFlags, OverallStatus, fullDNSName, timeStamp) values (1, 'snmpbox', '', 0, '', 1, 'Server', '', 0, 0, '', 0);"
            + "insert into DB_DeviceInfoEx (DeviceKey) values (1);"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (1, 0, '127.0.0.1', 2130706433);"
            + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, SNMP, DMI, WBEM, PrimaryAddress) values (1, 1, 1, 0, 0, '127.0.0.1');"
            + "insert into devices (DeviceKey, Name, Guid, Discovered, ProductSubType, ProductType, ProductTypeStr, ProductName, "
            + "LockFlags, OverallStatus, fullDNSName, timeStamp) values (2, 'wbembox', '', 0, '', 1, 'Server', '', 0, 0, '', 0);"
            + "insert into DB_DeviceInfoEx (DeviceKey, OSName) values (2, 'Linux');"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (2, 0, '127.0.0.1', 2130706433);"
            + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, SNMP, DMI, WBEM, PrimaryAddress) values (2, 1, 0, 0, 1, '127.0.0.1');"
            + "insert into devices (DeviceKey, Name, Guid, Discovered, ProductSubType, ProductType, ProductTypeStr, ProductName, "
            + "LockFlags, OverallStatus, fullDNSName, timeStamp) values (3, 'lockedbox', '', 0, '', 1, 'Server', '', 0, 0, '', 0);"
            + "insert into DB_DeviceInfoEx (DeviceKey, OSName) values (3, 'Linux');"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (3, 0, '127.0.0.2', 2130706434);"
            + "insert into deviceProtocolInfo (DeviceKey, IPAddressable, SNMP, DMI, WBEM, PrimaryAddress) values (3, 1, 0, 0, 1, '127.0.0.2');"
            // a system without a DB_DeviceInfoEx row yet
            + "insert into devices (DeviceKey, Name, Guid, Discovered, ProductSubType, ProductType, ProductTypeStr, ProductName, "
            + "LockFlags, OverallStatus, fullDNSName, timeStamp) values (4, 'newbox', '', 0, '', 1, 'Server', '', 0, 0, '', 0);"
            // a value of an interface that is gone: the collection of its table must remove it
            + "insert into DC_Output (DeviceKey, PollId, IndexStr, DataValue, DeletedFlag) values (1, 201, '999', 'gone0', 0)");
        // Gives snmpd time to bind its port, since start returns as soon as the process is
        // launched.
        Thread.sleep(500);
    }

    @AfterAll
    static void stop() {
        // The null checks cover a setup that failed partway; the RMI registry is left open until
        // the JVM exits.
        if (ourSnmpd != null) ourSnmpd.destroy();
        if (ourCim != null) ourCim.stop();
        if (ourRefusingCim != null) ourRefusingCim.stop();
    }

    /**
     * Runs one collection on the calling thread, so every result is stored by the time it returns.
     * clear resets the coordinator before device, categories and storage are set, and
     * getDefaultDeviceManager is called before getDeviceById, as the other tests also do.
     */
    static DcCoordinator collect(int deviceKey, Vector categories, Vector storage) {
        Device.getDefaultDeviceManager();
        DcCoordinator dc = new DcCoordinator();
        dc.clear();
        dc.setDevice(Device.getDeviceById(new Integer(deviceKey)));
        dc.setCategoryList(categories);
        // Storage may be null, as the WBEM test passes it; when given, it receives the
        // PolledDataResponse objects of the run.
        dc.setUserStorage(storage);
        dc.run();
        return dc;
    }

    @Test
    void snmpCollectionFillsTheInventoryTables() throws Exception {
        Vector storage = new Vector();
        // Categories 1 and 2 together cover the system values (poll id 102, the location) and the
        // interface table (poll ids 201 and 202).
        DcCoordinator dc = collect(1, new Vector(Arrays.asList(new Integer(1), new Integer(2))), storage);

        assertEquals(0, dc.getErrorCode());
        assertTrue(dc.getSnmpDataAttempted());
        assertEquals("lab 7;", query("select Location from DB_DeviceInfo where DeviceKey = 1"));
        assertEquals("ops@example;", query("select PrimaryOwnerContact from CIM_ComputerSystem where nodeID = 1 and snapshotID = -1"));
        // query returns each value followed by a semicolon, for example "lo;" for one row, so
        // results from a multi-row table are checked with contains.
        assertTrue(query("select DataValue from DC_Output where DeviceKey = 1 and PollId = 201").contains("lo;"));
        assertTrue(query("select DataValue from DC_Output where DeviceKey = 1 and PollId = 202").contains("softwareLoopback (24);"));
        // The seeded row with IndexStr 999 sits under poll id 201; collecting the interface table
        // removes index values the agent no longer reports.
        assertFalse(query("select DataValue from DC_Output where DeviceKey = 1").contains("gone0"), "stale table value cleaned");
        // The match is ORed across every response, so one matching item among many is enough; the
        // parsed string has no trailing semicolon, unlike query results.
        boolean location = false;
        for (Iterator i = storage.iterator(); i.hasNext();) {
            PolledDataResponse r = (PolledDataResponse) i.next();
            location |= r.getPolledItem().getPollId() == 102 && "lab 7".equals(r.getParsedResponseString());
        }
        assertTrue(location, "the caller's storage gets the parsed responses");
    }

    @Test
    void firstExtendedInfoValueOfASystemCreatesItsRow() throws Exception {
        Device.getDefaultDeviceManager();
        // Device 4 was seeded without a DB_DeviceInfoEx row, so the update must insert one; the
        // row then holds the ROMVersion and a TotalMemory of 0.
        assertTrue(DevInfoExDCHandler.updateDevInfoEx(4, 0, "P58 v2.10", "ROMVersion", false));
        assertEquals("P58 v2.10,0;", query("select ROMVersion, TotalMemory from DB_DeviceInfoEx where DeviceKey = 4"));
    }

    @Test
    void aCollectionStartedSinceTheServerStartIsStillRunning() throws Exception {
        Device.getDefaultDeviceManager();
        Device d = Device.getDeviceById(new Integer(4));
        // Moves the recorded server start to now, so the state row inserted below is newer than
        // the start and counts as a running collection, not a leftover from an earlier start.
        InsightXE.resetMapleStartTime();
        DataCollectorComponent.getDeviceCollectedState(d); // loads the class, whose start-up reset has run then
        // The pause makes LastDCTimeStarted strictly later than the reset start time, even at the
        // database's timestamp resolution.
        Thread.sleep(50);
        update("insert into DC_DeviceDCState (DeviceKey, LastDCTimeStarted, collectionState, DCFlags) values (4, current_timestamp, 1, 0)");
        assertEquals(DataCollectorComponent.DEVICE_DC_STATE_STARTED, DataCollectorComponent.getDeviceCollectedState(d));
    }

    @Test
    void wbemCollectionThroughTheDetachedCollectorLogsInAndStoresCimRows() throws Exception {
        // Device 2 has only WBEM enabled, so category 1 goes to the detached collector; a connect
        // status of 0 means a login was accepted, here the second default.
        DcCoordinator dc = collect(2, new Vector(Arrays.asList(new Integer(1))), null);
        assertTrue(dc.getWbemDataAttempted());
        assertEquals(0, dc.getProtocolConnectStatus());
        assertEquals("Debian GNU/Linux 12;", query("select Caption from CIM_OperatingSystem where nodeID = 2 and snapshotID = -1"));
        // order by gives a stable "CPU0;CPU1;" whatever order the rows were inserted in.
        assertEquals("CPU0;CPU1;", query("select DeviceID from CIM_Processor where nodeID = 2 order by DeviceID"));
        assertEquals("6.1.0;", query("select OSVersion from DB_DeviceInfoEx where DeviceKey = 2"));

        dc = collect(3, new Vector(Arrays.asList(new Integer(1))), null);
        assertEquals(5, dc.getProtocolConnectStatus(), "no login is taken");
        assertEquals(DcCoordinator.ERROR_TIMEOUT, dc.getErrorCode(), "the refused system is not collected");
        // No row exists for node 3, so query returns the empty string.
        assertEquals("", query("select Caption from CIM_OperatingSystem where nodeID = 3"));
    }

    @Test
    void theRmiWatcherGivesUpOnlyAfterFailuresInARow() throws Exception {
        // Reaches the registry created in repository, through the port MxRMIUtil reports.
        Registry reg = LocateRegistry.getRegistry(MxRMIUtil.getPort());
        // each check finds the object unbound (its rebind fails after binding it) or bound (the check's ping unbinds it)
        DetachedDataCollectionProcessImpl ro = new DetachedDataCollectionProcessImpl("DetachedROwatched") {
            public String ping() throws RemoteException {
                try { reg.unbind(myServiceName); } catch (java.rmi.NotBoundException e) { }
                return myServiceName;
            }
            public void bind() throws RemoteException {
                reg.rebind(myServiceName, this);
                throw new RemoteException("registry busy");
            }
        };
        // The watcher starts its own thread at start and is stopped explicitly below.
        DcRMIWatcher watcher = new DcRMIWatcher(ro, 1, 1);
        watcher.start();
        // 4.5 seconds allows several checks; failures and successes alternate, so a watcher that
        // gives up only after consecutive failures must still be alive.
        Thread.sleep(4500);
        assertTrue(watcher.isAlive(), "a check that finds the object bound ends the run of failures");
        watcher.stopThread();
        // Forced unexport closes the remote object's listener so it does not outlive the test.
        UnicastRemoteObject.unexportObject(ro, true);
    }
}
