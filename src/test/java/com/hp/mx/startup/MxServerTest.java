package com.hp.mx.startup;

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
import com.hp.mx.utilities.MxManagerInitialization;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.rmi.Naming;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S1 and S2: the server started as MxRC starts it (its own JVM running MxServer) on a base
 * directory and a fresh database configured through the code's own path, reached over RMI; and its
 * stop through InsightXE.shutdown when the database cannot be reached. Needs the PostgreSQL of
 * MX_PG_PORT (default 55432) on 127.0.0.1 with the role mx/mx.
 */
class MxServerTest {

    @TempDir
    static Path ourBase;

    private static final String PG_PORT = System.getProperty("MX_PG_PORT",
        System.getenv("MX_PG_PORT") != null ? System.getenv("MX_PG_PORT") : "55432");

    private static Process ourServer;
    private static final List<String> ourOutput = new ArrayList<>();

    /** Copies src/main/dist to the base directory and points database.props at the test's database. */
    private static void makeBase(Path base, String dbName, String dbPort) throws IOException {
        Path dist = Paths.get("src/main/dist");
        try (Stream<Path> files = Files.walk(dist)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = base.resolve(dist.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path props = base.resolve("config/database.props");
        String text = new String(Files.readAllBytes(props))
            .replaceAll("(?m)^compaq.Database.port=.*$", "compaq.Database.port=" + dbPort)
            .replaceAll("(?m)^compaq.Database.Databasename=.*$", "compaq.Database.Databasename=" + dbName);
        Files.write(props, text.getBytes());
        Files.write(base.resolve("config/mx.properties"),
            ("MX_MAC_ADDRESS=0000000000A1\nMX_MIB_COMPILE=false\nMX_WEB_PORT=" + freePort() + "\n").getBytes(),
            java.nio.file.StandardOpenOption.APPEND);
        Files.write(base.resolve("config/globalsettings.props"),
            ("SnmpTrapPort=" + freePort() + "\nWBEM_Indications_Listener_Port=" + freePort() + "\n").getBytes(),
            java.nio.file.StandardOpenOption.APPEND);
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Process startServer(Path base, int rmiPort) throws IOException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("--add-exports");
        cmd.add("java.base/sun.net=ALL-UNNAMED");
        cmd.add("--add-opens");
        cmd.add("java.base/java.lang=ALL-UNNAMED");
        cmd.add("--add-opens");
        cmd.add("java.base/java.util=ALL-UNNAMED");
        cmd.add("-Dmx.base.dir=" + base);
        cmd.add("-DMX_PORT=" + rmiPort);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(MxServer.class.getName());
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Reads the server's output until a line contains the text or the server ends. */
    private static boolean waitFor(Process p, List<String> lines, String text) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = in.readLine()) != null) {
            lines.add(line);
            if (line.contains(text)) return true;
        }
        return false;
    }

    @BeforeAll
    static void configureAndStart() throws Exception {
        makeBase(ourBase, "mxs1test", PG_PORT);
        System.setProperty("mx.base.dir", ourBase.toString());
        // configured, unconfigured (its view must not keep the tables) and configured again
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        MxConfigRepository.unconfigRepository(MxConfigOperator_t.OPERATOR_UNCONFIG);
        assertFalse(MxSQLPersistentDataManager.isRepoConfigured());
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
        assertTrue(MxSQLPersistentDataManager.isRepoConfigured());

        int rmiPort = freePort();
        System.setProperty("MX_PORT", Integer.toString(rmiPort));
        ourServer = startServer(ourBase, rmiPort);
    }

    @AfterAll
    static void stop() throws Exception {
        if (ourServer != null) {
            ourServer.destroy();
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
        mgr.removeSession(session.getNextTransaction());
    }

    @Test
    void serverWithoutItsDatabaseShutsDownWithTheConnectionCode(@TempDir Path base) throws Exception {
        int deadPort = freePort();
        makeBase(base, "mxs2test", Integer.toString(deadPort));
        Process p = startServer(base, freePort());
        List<String> lines = new ArrayList<>();
        assertFalse(waitFor(p, lines, "MxServer started"), String.join("\n", lines));
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // the process status keeps the low 8 bits of the exit code
        assertEquals(InsightXE.SHUTDOWN_CANT_GET_DB_CONNECTION & 0xff, p.exitValue(), String.join("\n", lines));
        assertTrue(String.join("\n", lines).contains("shutting down: Cannot connect to the database"));
    }
}
