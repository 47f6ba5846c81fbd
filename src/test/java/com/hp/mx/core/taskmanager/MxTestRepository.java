/*
 * Helpers for the tests that need the repository or the server. makeBase builds a base directory
 * from the dist trees. configure and create point mx.base.dir at such a base, and create also
 * builds the mxrepotest database from the schema file, once per JVM. startServer and startedServer
 * launch MxServer as a child process, and waitFor reads its output. update and query run SQL
 * through the default database, so they are used after configure or create has set mx.base.dir.
 */
package com.hp.mx.core.taskmanager;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.mx.core.repository.MxConfigOperator_t;
import com.hp.mx.core.repository.MxConfigRepository;
import com.hp.mx.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * For the tests that need the repository or the server: base directories copied from src/main/dist
 * and target/dist that point at a database on the PostgreSQL of MX_PG_PORT, free ports, and the
 * server in a JVM of its own.
 */
public final class MxTestRepository {

    /**
     * The base made by create, null until create first succeeds; later calls reuse it.
     */
    private static Path ourBase = null;

    private MxTestRepository() {
    }

    /** The port of the test PostgreSQL: MX_PG_PORT, else 55432. */
    public static String pgPort() {
        // A system property overrides the environment variable, and the environment variable
        // overrides 55432.
        return System.getProperty("MX_PG_PORT", System.getenv().getOrDefault("MX_PG_PORT", "55432"));
    }

    public static String url(String database) {
        return "jdbc:postgresql://127.0.0.1:" + pgPort() + "/" + database;
    }

    public static int freePort() throws IOException {
        // Port 0 makes the OS choose; the socket closes on return, leaving the number free for the
        // caller.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static int freeUdpPort() throws IOException {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Copies src/main/dist and the built target/dist into the base directory, points config/database.props at the database on
     * the port (unless the database is null) and appends the settings to config/mx.properties and
     * config/globalsettings.props (where not null).
     */
    public static Path makeBase(Path base, String database, String port, String mxProperties, String globalSettings)
        throws IOException {
        // target/dist is copied second, so its files replace those of src/main/dist that have the
        // same path.
        for (Path dist : List.of(Paths.get("src/main/dist"), Paths.get("target/dist"))) {
            // Files.walk also yields the root, which relativizes to an empty path, so base itself
            // gets created.
            try (Stream<Path> files = Files.walk(dist)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    // Resolved from a string, so the relative path does not need to belong to
                    // base's file system.
                    Path target = base.resolve(dist.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (database != null) {
            Path props = base.resolve("config/database.props");
            // Each pattern replaces the rest of its line, because . does not match a line break.
            Files.writeString(props, Files.readString(props).replaceAll("Database.port=.*", "Database.port=" + port)
                .replaceAll("Databasename=.*", "Databasename=" + database));
        }
        // Only APPEND is given, so these files must already exist in the copied dist or the write
        // throws.
        if (mxProperties != null) Files.writeString(base.resolve("config/mx.properties"), mxProperties, StandardOpenOption.APPEND);
        if (globalSettings != null)
            Files.writeString(base.resolve("config/globalsettings.props"), globalSettings, StandardOpenOption.APPEND);
        return base;
    }

    /** makeBase on the PostgreSQL of MX_PG_PORT; then mx.base.dir names it and its database is configured. */
    public static void configure(Path base, String database, String mxProperties, String globalSettings) throws Exception {
        // The property is set before configRepository so that the configuration reads the new
        // base.
        System.setProperty("mx.base.dir", makeBase(base, database, pgPort(), mxProperties, globalSettings).toString());
        MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG);
    }

    /** Starts MxServer in a JVM of its own on the base directory and the RMI port. */
    public static Process startServer(Path base, int rmiPort, String... jvmArgs) throws IOException {
        // Uses the same java as this JVM; the export opens sun.net to code in the unnamed module.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.base/sun.net=ALL-UNNAMED"));
        // Extra JVM arguments go before the -D settings and the main class.
        cmd.addAll(List.of(jvmArgs));
        cmd.addAll(List.of("-Dmx.base.dir=" + base, "-DMX_PORT=" + rmiPort, "-cp", System.getProperty("java.class.path"),
            "com.hp.mx.startup.MxServer"));
        // Standard error is merged into the output that waitFor reads.
        return new ProcessBuilder(cmd).redirectErrorStream(true).start();
    }

    /** Reads the process's output into the lines until a line contains the text (true) or the output ends. */
    public static boolean waitFor(Process p, List<String> lines, String text) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        // readLine blocks until a line arrives, so a server that neither prints the text nor exits
        // blocks the caller.
        while ((line = in.readLine()) != null) {
            lines.add(line);
            if (line.contains(text)) return true;
        }
        return false;
    }

    /** Starts the server on a free RMI port, which MX_PORT names in this JVM too, and waits until it has started. */
    public static Process startedServer(Path base, List<String> output) throws IOException {
        // The RMI port is also set as MX_PORT in this JVM, so clients here connect to the child
        // server.
        int rmiPort = freePort();
        System.setProperty("MX_PORT", Integer.toString(rmiPort));
        Process p = startServer(base, rmiPort);
        // If the start message never appears, the whole captured output becomes the failure
        // message.
        assertTrue(waitFor(p, output, "MxServer started"), String.join("\n", output));
        return p;
    }

    /** Runs the SQL on the default database. */
    public static void update(String sql) throws Exception {
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("MxTestRepository");
        try {
            c.createStatement().execute(sql);
        } finally {
            // Released in finally, so a failing statement still returns the connection.
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
    }

    /** The rows of the query on the default database, the values trimmed, joined by ',' and each row ended by ';'. */
    public static String query(String sql) throws Exception {
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("MxTestRepository");
        try {
            ResultSet rs = c.createStatement().executeQuery(sql);
            StringBuffer sb = new StringBuffer();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    sb.append(i > 1 ? "," : "").append(String.valueOf(rs.getString(i)).trim());
                sb.append(';');
            }
            return sb.toString();
        } finally {
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
    }

    /**
     * Creates the database and the base directory once for all the tests of the run, and
     * points mx.base.dir at that directory.
     */
    public static synchronized void create() throws Exception {
        // Later calls only set mx.base.dir again, because other tests may have pointed it
        // elsewhere.
        if (ourBase != null) {
            System.setProperty("mx.base.dir", ourBase.toString());
            return;
        }
        String database = "mxrepotest";
        try (Connection c = DriverManager.getConnection(url("postgres"), "mx", "mx"); Statement s = c.createStatement()) {
            // Connects to the postgres database, because PostgreSQL cannot drop a database while a
            // session is connected to it.
            s.execute("DROP DATABASE IF EXISTS " + database);
            s.execute("CREATE DATABASE " + database);
        }
        String schema = new String(Files.readAllBytes(Paths.get("src/main/dist/config/mxschema.pgsql")));
        try (Connection c = DriverManager.getConnection(url(database), "mx", "mx"); Statement s = c.createStatement()) {
            // Whole-line -- comments are removed first; statements are then split at a ; that ends
            // a line, and blank pieces are skipped.
            for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (sql.trim().length() > 0) {
                    s.execute(sql);
                }
            }
        }
        // No extra settings are appended, and the base lives in a new temporary directory.
        Path base = makeBase(Files.createTempDirectory("mxbase"), database, pgPort(), null, null);
        System.setProperty("mx.base.dir", base.toString());
        System.setProperty("MX_MAC_ADDRESS", "00163E000001");
        // Set last, so a failure above leaves it null and the next call starts over.
        ourBase = base;
    }
}
