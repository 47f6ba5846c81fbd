package com.hp.mx.core.querymanager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.mx.core.controllers.MxQueryController;
import com.hp.mx.core.daemon.MxSessionManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.criteria.DeviceComparisonCriteria;
import com.hp.mx.core.querymanager.criteria.IPRangeListDataObject;
import com.hp.mx.core.querymanager.criteria.MgmtTypeCriteria;
import com.hp.mx.core.querymanager.criteria.OperatingSystemCriteria;
import com.hp.mx.core.querymanager.criteria.OperationMode;
import com.hp.mx.core.querymanager.criteria.StatusCriteria;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxTestRepository;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On the server side: a saved query is stored, read back by name and run by the query
 * controller as SQL over the repository; and the criteria rules the SQL rests on. Needs the
 * PostgreSQL of MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class QueryTest {

    @TempDir
    static Path ourBase;

    @BeforeAll
    static void repository() throws Exception {
        MxTestRepository.configure(ourBase, "mxquerytest", "MX_MAC_ADDRESS=0000000000A4\n", null);

        MxTestRepository.update(
            "insert into devices (DeviceKey, Name, fullDNSName, ProductType, ProductTypeStr, OverallStatus) values "
            + "(1, 'alpha', 'alpha.example', 1, 'Server', 1), (2, 'beta', '', 2, 'Desktop', 5), (3, 'gamma', '', 1, 'Server', 5);"
            + "insert into DB_DeviceInfoEx (DeviceKey, OSName) values (1, 'Linux'), (2, 'Linux'), (3, 'Linux');"
            + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values "
            + "(1, 0, '10.0.0.5', 167772165), (2, 0, '10.0.0.7', 167772167), (3, 0, '10.0.1.7', 167772423)");
    }

    /** The device names of the rows, the header row left out. */
    private static List names(List rows) {
        // The column is looked up by name in the header row; if DeviceName is absent, indexOf
        // gives -1 and get throws.
        int col = ((List) rows.get(0)).indexOf("DeviceName");
        List names = new ArrayList();
        for (int i = 1; i < rows.size(); i++) names.add(((List) rows.get(i)).get(col));
        return names;
    }

    @Test
    void savedQueryRunsThroughTheQueryController() throws Exception {
        StatusCriteria notCritical = new StatusCriteria();
        // Leaves out status 5, which removes beta and gamma.
        notCritical.addCriteriaValue("5", OperationMode.EXCLUDE);
        IPRangeListDataObject subnet = new IPRangeListDataObject();
        subnet.addCriteriaValue("10.0.0.0-10.0.0.255", OperationMode.INCLUDE);
        OperatingSystemCriteria linux = new OperatingSystemCriteria();
        linux.addCriteriaValue("Linux", OperationMode.INCLUDE);
        // All three criteria must hold, and only alpha passes them all.
        Query.addQuery(new Query("Healthy Linux", "Systems", QueryType.DEVICE, Arrays.asList(notCritical, subnet, linux)));

        MxSessionManager sessions = MxSessionManager.getDefaultManager();
        // Runs as the full-rights user; the name is given in lower case and still finds the query
        // stored as Healthy Linux.
        List rows = MxQueryController.getDefaultController().executeQuery(
            sessions.createSession(new MxObjectID(new MxUserName(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME)),
                                   Locale.US).getNextTransaction(), "healthy linux");
        assertEquals(Arrays.asList("alpha"), names(rows));
    }

    @Test
    void comparisonOfExclusionsOnlyLeavesTheMatchesOut() throws Exception {
        DeviceComparisonCriteria notA = new DeviceComparisonCriteria();
        // With h_ every device is kept, alpha included although it ends in ha, so the underscore
        // is matched as itself and not as a one-character wildcard.
        notA.addCriteriaValue("h_", 7);
        Query q = Query.addQuery(new Query("Not ending in h_", "Systems", QueryType.DEVICE, Arrays.asList(notA)));
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), names(Query.getQuery(q.getId()).execute(Locale.US)));

        DeviceComparisonCriteria notHa = new DeviceComparisonCriteria();
        // HA in upper case does leave alpha out, so the match ignores case.
        notHa.addCriteriaValue("HA", 7);
        q = Query.addQuery(new Query("Not ending in ha", "Systems", QueryType.DEVICE, Arrays.asList(notHa)));
        assertEquals(Arrays.asList("beta", "gamma"), names(Query.getQuery(q.getId()).execute(Locale.US)));
    }

    @Test
    void comparisonOfInclusionsAndExclusionsKeepsBoth() throws Exception {
        DeviceComparisonCriteria aNotHa = new DeviceComparisonCriteria();
        // Two conditions in one criteria object: code 2 with a, and code 7 with HA. All three
        // names contain a, so only the HA condition removes alpha, and both conditions apply
        // together.
        aNotHa.addCriteriaValue("a", 2);
        aNotHa.addCriteriaValue("HA", 7);
        Query q = Query.addQuery(new Query("Containing a, not ending in ha", "Systems", QueryType.DEVICE, Arrays.asList(aNotHa)));
        assertEquals(Arrays.asList("beta", "gamma"), names(Query.getQuery(q.getId()).execute(Locale.US)));
    }

    @Test
    void managementTypeSnmpReadsTheCounterAsTheDeviceDoes() throws Exception {
        // SNMP counters of 5, 3 and 0 for alpha, beta and gamma.
        MxTestRepository.update("insert into deviceProtocolInfo (DeviceKey, SNMP) values (1, 5), (2, 3), (3, 0)");
        MgmtTypeCriteria snmp = new MgmtTypeCriteria();
        snmp.addCriteriaValue("SNMP", OperationMode.INCLUDE);
        Query q = Query.addQuery(new Query("SNMP managed", "Systems", QueryType.DEVICE, Arrays.asList(snmp)));
        // Any non-zero counter counts as SNMP-managed.
        assertEquals(Arrays.asList("alpha", "beta"), names(Query.getQuery(q.getId()).execute(Locale.US)));

        MgmtTypeCriteria notSnmp = new MgmtTypeCriteria();
        notSnmp.addCriteriaValue("SNMP", OperationMode.EXCLUDE);
        q = Query.addQuery(new Query("Not SNMP managed", "Systems", QueryType.DEVICE, Arrays.asList(notSnmp)));
        // Excluding SNMP leaves exactly the device whose counter is 0.
        assertEquals(Arrays.asList("gamma"), names(Query.getQuery(q.getId()).execute(Locale.US)));
    }
}
