/*
 * Runs the server the way MxRC does, as a separate JVM launched by MxTestRepository.startServer on
 * a base directory built by makeBase, and checks it over RMI. The all-tests setup configures the
 * repository in this JVM, unconfigures it and configures it again, then starts one shared server
 * that the RMI test reaches through the session manager. The second test builds its own base
 * pointing at a port where nothing listens, and expects the server to exit with the
 * connection-failure code instead of starting.
 */
package com.hp.mx.startup;

import static com.hp.mx.core.taskmanager.MxTestRepository.freePort;
import static com.hp.mx.core.taskmanager.MxTestRepository.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.daemon.MxClientSession;
import com.hp.mx.core.daemon.MxSessionManagerIfc;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.core.repository.MxConfigOperator_t;
import com.hp.mx.core.repository.MxConfigRepository;
import com.hp.mx.core.repository.MxSQLPersistentDataManager;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.taskmanager.MxTestRepository;
import com.hp.mx.utilities.MxManagerInitialization;

import java.io.IOException;
import java.rmi.Naming;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server started as MxRC starts it (its own JVM running MxServer) on a base
 * directory and a fresh database configured through the code's own path, reached over RMI; and its
 * stop through InsightXE.shutdown when the database cannot be reached. Needs the PostgreSQL of
 * MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class MxServerTest {

    @TempDir
    static Path ourBase;

    private static Process ourServer;
    /**
     * Output lines of the shared server, filled by waitFor and joined into the assertion message
     * so a failed start shows what the server printed.
     */
    private static final List<String> ourOutput = new ArrayList<>();

    /** The test's base directory, its database.props pointing at the database on the port. */
    private static void makeBase(Path base, String dbName, String dbPort) throws IOException {
        // Every listener port comes from freePort, so the web, trap and indication ports of this
        // server cannot collide with each other or with another test's server.
        MxTestRepository.makeBase(base, dbName, dbPort, "MX_MAC_ADDRESS=0000000000A1\nMX_MIB_COMPILE=false\nMX_WEB_PORT=" + freePort()
            + "\n", "SnmpTrapPort=" + freePort() + "\nWBEM_Indications_Listener_Port=" + freePort() + "\n");
    }

    private static Process startServer(Path base, int rmiPort) throws IOException {
        return MxTestRepository.startServer(base, rmiPort, "--add-opens", "java.base/java.lang=ALL-UNNAMED", "--add-opens",
            "java.base/java.util=ALL-UNNAMED");
    }

    @BeforeAll
    static void configureAndStart() throws Exception {
        makeBase(ourBase, "mxservertest", MxTestRepository.pgPort());
        // Set before the repository calls below so that they, and the URL built later in this JVM,
        // use the test's base directory rather than a real installation.
        System.setProperty("mx.base.dir", ourBase.toString());
        // configured, unconfigured (its view must not keep the tables) and configured again
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        MxConfigRepository.unconfigRepository(MxConfigOperator_t.OPERATOR_UNCONFIG);
        assertFalse(MxSQLPersistentDataManager.isRepoConfigured());
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        assertTrue(MxSQLPersistentDataManager.isRepoConfigured());

        int rmiPort = freePort();
        // The same port is given to the child process and recorded in this JVM, so the later RMI
        // lookup can build its URL against the port the server listens on.
        System.setProperty("MX_PORT", Integer.toString(rmiPort));
        ourServer = startServer(ourBase, rmiPort);
    }

    @AfterAll
    static void stop() throws Exception {
        // The server is null when setup failed before startServer, and then nothing needs
        // stopping.
        if (ourServer != null) {
            ourServer.destroy();
            // Bounded wait so that a server that ignores destroy cannot hang the test run.
            ourServer.waitFor(30, TimeUnit.SECONDS);
        }
    }

    @Test
    void serverStartsAndServesASessionOverRmi() throws Exception {
        assertTrue(waitFor(ourServer, ourOutput, "MxServer started"), String.join("\n", ourOutput));
        MxSessionManagerIfc mgr = (MxSessionManagerIfc) Naming.lookup(
            MxManagerInitialization.constructServerURL(MxUtility.SESSION_MANAGER_NAME));
        MxClientSession session = mgr.getSession();
        assertEquals(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME,
                     mgr.getSessionUser(session.getNextTransaction()).getNameString());
        // Removing the session leaves the shared server without the session this test opened.
        mgr.removeSession(session.getNextTransaction());
    }

    @Test
    void serverWithoutItsDatabaseShutsDownWithTheConnectionCode(@TempDir Path base) throws Exception {
        // No database listens on a port freePort hands out, so the server's connection attempt
        // fails.
        int deadPort = freePort();
        makeBase(base, "mxnodbtest", Integer.toString(deadPort));
        Process p = startServer(base, freePort());
        List<String> lines = new ArrayList<>();
        // waitFor must return without the start line, because the process ends before reaching it.
        assertFalse(waitFor(p, lines, "MxServer started"), String.join("\n", lines));
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // the process status keeps the low 8 bits of the exit code
        assertEquals(InsightXE.SHUTDOWN_CANT_GET_DB_CONNECTION & 0xff, p.exitValue(), String.join("\n", lines));
        assertTrue(String.join("\n", lines).contains("shutting down: Cannot connect to the database"));
    }
}
