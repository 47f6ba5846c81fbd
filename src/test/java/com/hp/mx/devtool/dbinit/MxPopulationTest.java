/*
 * Runs the server's database population in a separate JVM started by run, with this class's main
 * as its entry point. The first run passes config so the schema and content tasks go first; the
 * second run leaves them out and acts as a restart. The test reads results over JDBC through
 * connect and one, and compares a string of four table counts before and after the restart to show
 * nothing is seeded twice.
 */
package com.hp.mx.devtool.dbinit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.config.MxConfigTask_DBContent;
import com.hp.mx.config.MxInit;
import com.hp.mx.core.daemon.MxSessionManager;
import com.hp.mx.core.repository.MxConfigOperator_t;
import com.hp.mx.core.repository.MxConfigRepository;
import com.hp.mx.core.taskmanager.MxTestRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Database population as the server start runs it (MxInit.setup, after the
 * configuration's schema and SETUP content), in a JVM of its own on a fresh base directory and
 * database; then a restart, which must not seed again. Needs the PostgreSQL of MX_PG_PORT.
 */
public class MxPopulationTest {

    /** The base directory of src/main/dist, its database.props pointing at the database. */
    public static void makeBase(Path base, String db) throws IOException {
        // MX_MIB_COMPILE=false goes into the base properties; the database name comes from the
        // caller, so each test gets its own.
        MxTestRepository.makeBase(base, db, MxTestRepository.pgPort(), "MX_MAC_ADDRESS=0000000000A9\nMX_MIB_COMPILE=false\n", null);
    }

    /** Runs a main of this class path in a JVM on the base directory; returns its exit code. */
    public static int run(Path base, List<String> out, String... mainAndArgs) throws Exception {
        // The child uses this JVM's java binary and class path, runs headless, exports sun.net to
        // unnamed modules, and finds its base through mx.base.dir; its working directory is the
        // base as well.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.base/sun.net=ALL-UNNAMED", "-Djava.awt.headless=true", "-Dmx.base.dir=" + base,
            "-cp", System.getProperty("java.class.path")));
        cmd.addAll(List.of(mainAndArgs));
        Process p = new ProcessBuilder(cmd).directory(base.toFile()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so the child cannot stall on a full pipe;
        // readAllBytes returns only once the child closes its output.
        out.addAll(new String(p.getInputStream().readAllBytes()).lines().toList());
        // If the child has not ended in 300 seconds the assertion fails before exitValue, which
        // would throw for a process still running.
        assertTrue(p.waitFor(300, TimeUnit.SECONDS));
        return p.exitValue();
    }

    public static Connection connect(String db) throws Exception {
        return DriverManager.getConnection(MxTestRepository.url(db), "mx", "mx");
    }

    /**
     * Returns the first column of the first row as a string, or null when the result is empty.
     */
    public static String one(Connection c, String sql) throws Exception {
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The configuration's schema and content tasks, then the population of the server start. */
    public static void main(String[] args) throws Exception {
        // With "config", the repository is configured and the database content loaded first, as on
        // a fresh install; without it only the start-up population runs.
        if (args.length > 0 && args[0].equals("config")) {
            MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
            new MxConfigTask_DBContent().configure();
        }
        MxSessionManager.getDefaultManager();
        MxInit.setup();
        // System.exit ends the child even if setup left non-daemon threads running, and gives run
        // the exit code 0.
        System.exit(0);
    }

    @Test
    void populationSeedsAFreshDatabaseOnceAndARestartKeepsIt(@TempDir Path base) throws Exception {
        makeBase(base, "mxp9population");
        // the system-type rules, their file naming a DTD that is not there, are read without it
        Path rules = base.resolve("config/stmrules_snmp.xml");
        Files.writeString(rules, Files.readString(rules).replace("<stm-rules>", "<!DOCTYPE stm-rules SYSTEM \"stmrules.dtd\">\n<stm-rules>"));
        try (Connection c = connect("postgres")) {
            // Dropped over a connection to the postgres database, since PostgreSQL cannot drop the
            // database a session is connected to; the config run then starts from nothing.
            c.createStatement().execute("DROP DATABASE IF EXISTS mxp9population");
        }
        List<String> out = new ArrayList<>();
        assertEquals(0, run(base, out, MxPopulationTest.class.getName(), "config"), String.join("\n", out));
        String status = new String(Files.readAllBytes(base.resolve("config/init.status")));
        // The run writes init.status to the base; both completion values must be present.
        assertTrue(status.contains("MX_IS_INIT_COMPLETED=true") && status.contains("MX_INIT_PERCENT_COMPLETE=100"), status);

        // Each line starting with "ITEM|" in dcdata.dat is one polled item, so DC_PolledItems must
        // hold exactly that many rows: 300 such lines must give 300 rows.
        long items = Files.readAllLines(base.resolve("datacollection/dcdata.dat")).stream()
            .filter(l -> l.startsWith("ITEM|")).count();
        // The four counts joined with "/" form one string such as 12/40/3/9, so a single equality
        // compares all of them.
        String counts = "select (select count(*) from noticetype) || '/' || (select count(*) from queries) || '/'"
            + " || (select count(*) from mxobjects) || '/' || (select count(*) from deviceUrlTypes)";
        String before;
        try (Connection c = connect("mxp9population")) {
            assertEquals("1", one(c, "select NoticeType from noticetype where TypeIdStr = 'Insight.DiscoveredDevice'"));
            // Both the account running the test and root must get full rights.
            assertEquals("1", one(c, "select FullRights from users where UserName = '" + System.getProperty("user.name") + "'"));
            assertEquals("1", one(c, "select FullRights from users where UserName = 'root'"));
            assertEquals("Systems", one(c, "select Category from queries where Name = 'All Systems'"));
            assertEquals(String.valueOf(items), one(c, "select count(*) from DC_PolledItems"));
            assertEquals("2", one(c, "select count(*) from mxobjects where kind = 'task'"));
            assertEquals("All Tools", one(c, "select name from mxobjects where kind = 'toolbox' and name = 'All Tools'"));
            assertEquals(":2301/vcagent", one(c, "select UrlInfo from deviceUrlTypes where UrlName = 'compaq.hmmo.vcagent'"));
            // Generic trap ids below 6 are the six SNMP generic traps; exactly one row each must
            // be seeded.
            assertEquals("6", one(c, "select count(*) from trapItems where generic_id < 6"));
            assertEquals("Linux", one(c, "select osName from stm_rules_snmp where sysObjectId = '1.3.6.1.4.1.8072.3.2.10'"));
            assertTrue(Integer.parseInt(one(c, "select count(*) from menuElements")) > 0);
            before = one(c, counts);
        }

        out.clear();
        // No "config" argument this time: the restart runs only the population of the server
        // start.
        assertEquals(0, run(base, out, MxPopulationTest.class.getName()), String.join("\n", out));
        try (Connection c = connect("mxp9population")) {
            assertEquals(before, one(c, counts), String.join("\n", out));
        }
    }
}
