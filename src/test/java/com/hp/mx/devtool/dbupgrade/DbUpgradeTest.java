/*
 * Creates two databases with the shipped schema, each in a child JVM through main. The old
 * database gets two devices, an address, a notice and an index counter. The new one gets notice
 * types whose keys differ from the old ones. dbupgradeApp then runs from 3.0 to 4.1. PRE must copy
 * the old rows and give the notice its new type key, and POST must then succeed. After usermap.ini
 * is removed from the new base, PRE must exit with 100.
 */
package com.hp.mx.devtool.dbupgrade;

import static com.hp.mx.devtool.dbinit.MxPopulationTest.connect;
import static com.hp.mx.devtool.dbinit.MxPopulationTest.makeBase;
import static com.hp.mx.devtool.dbinit.MxPopulationTest.one;
import static com.hp.mx.devtool.dbinit.MxPopulationTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hp.mx.core.repository.MxConfigOperator_t;
import com.hp.mx.core.repository.MxConfigRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * dbupgradeApp PRE then POST from an older installation's database into a new one, both on
 * the PostgreSQL of MX_PG_PORT; and its stop when the new installation has no user map.
 */
class DbUpgradeTest {

    /** Creates the database of the base directory with the shipped schema. */
    public static void main(String[] args) throws Exception {
        // Only the schema step runs, with no content or population, so the test inserts exactly
        // the rows it needs.
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        System.exit(0);
    }

    /**
     * Each database gets its own base directory whose props point at it, and is dropped first so
     * the schema is created fresh.
     */
    private static void newDatabase(Path base, String db) throws Exception {
        makeBase(base, db);
        try (Connection c = connect("postgres")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + db);
        }
        List<String> out = new ArrayList<>();
        assertEquals(0, run(base, out, DbUpgradeTest.class.getName()), String.join("\n", out));
    }

    @Test
    void upgradeMovesDevicesAndNoticesAndRemapsNoticeTypes(@TempDir Path prev, @TempDir Path cur) throws Exception {
        newDatabase(prev, "mxp9old");
        newDatabase(cur, "mxp9new");
        try (Connection c = connect("mxp9old")) {
            // Type 4 in the old database and type 3 in the new one share the id
            // hp.nodestatus.unreachable; device 2 has guid g2 and product type 6.
            c.createStatement().execute("insert into noticeType (NoticeType, TypeId, TypeIdStr) values"
                + " (4, 'hp.nodestatus.unreachable', 'hp.nodestatus.unreachable');"
                + "insert into devices (DeviceKey, Name, Guid, ProductType) values (1, 'oldhost', 'g1', 1), (2, 'oldclus', 'g2', 6);"
                + "insert into IPAddress (DeviceKey, ipindex, IPAddress, IPAddressNumber) values (1, 0, '127.0.0.2', 2130706434);"
                + "insert into notices (NoticeId, DeviceKey, NoticeType) values (1, 1, 4);"
                + "insert into tableIndexes (indexKey, indexValue) values ('DeviceKeys', 2)");
        }
        try (Connection c = connect("mxp9new")) {
            c.createStatement().execute("insert into noticeType (NoticeType, TypeId, TypeIdStr) values"
                + " (1, 'Insight.DiscoveredDevice', 'Insight.DiscoveredDevice'),"
                + " (3, 'hp.nodestatus.unreachable', 'hp.nodestatus.unreachable')");
        }
        String main = dbupgradeApp.class.getName();
        List<String> out = new ArrayList<>();
        // Arguments are the old and new versions, the old and new base directories, and the phase;
        // the child runs in the new base.
        assertEquals(0, run(cur, out, main, "3.0", "4.1", prev.toString(), cur.toString(), "PRE"), String.join("\n", out));
        try (Connection c = connect("mxp9new")) {
            assertEquals("oldhost", one(c, "select Name from devices where DeviceKey = 1"));
            // Device 2's guid g2 is not carried over, and the copied row has an empty guid.
            assertEquals("", one(c, "select Guid from devices where DeviceKey = 2"));
            assertEquals("127.0.0.2", one(c, "select IPAddress from IPAddress where DeviceKey = 1"));
            // Notice 1 was of old type 4 and now has type 3, the key that shares its type id in
            // the new database.
            assertEquals("3", one(c, "select NoticeType from notices where NoticeId = 1"));
            // The DeviceKeys counter is carried over, so later keys continue after 2.
            assertEquals("2", one(c, "select indexValue from tableIndexes where indexKey = 'DeviceKeys'"));
        }
        // PRE leaves a database1.props in the new base's config directory.
        assertEquals(true, Files.exists(cur.resolve("config/database1.props")));
        out.clear();
        assertEquals(0, run(cur, out, main, "3.0", "4.1", prev.toString(), cur.toString(), "POST"), String.join("\n", out));

        // Without usermap.ini, PRE must stop with exit code 100 instead of 0.
        Files.delete(cur.resolve("usermap.ini"));
        out.clear();
        assertEquals(100, run(cur, out, main, "3.0", "4.1", prev.toString(), cur.toString(), "PRE"), String.join("\n", out));
    }
}
