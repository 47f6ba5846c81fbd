package com.hp.mx.core.taskmanager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * For the tests that need the repository: a fresh database with the shipped schema on the
 * PostgreSQL of MX_PG_PORT, and a base directory copied from src/main/dist that points at it.
 */
public final class MxTestRepository {

    private static Path ourBase = null;

    private MxTestRepository() {
    }

    public static String url(String database) {
        String port = System.getProperty("MX_PG_PORT", System.getenv().getOrDefault("MX_PG_PORT", "55432"));
        return "jdbc:postgresql://127.0.0.1:" + port + "/" + database;
    }

    /**
     * Creates the database and the base directory once for all the tests of the run, and
     * points mx.base.dir at that directory.
     */
    public static synchronized void create() throws Exception {
        if (ourBase != null) {
            System.setProperty("mx.base.dir", ourBase.toString());
            return;
        }
        String database = "mxp6test";
        try (Connection c = DriverManager.getConnection(url("postgres"), "mx", "mx"); Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + database);
            s.execute("CREATE DATABASE " + database);
        }
        String schema = new String(Files.readAllBytes(Paths.get("src/main/dist/config/mxschema.pgsql")));
        try (Connection c = DriverManager.getConnection(url(database), "mx", "mx"); Statement s = c.createStatement()) {
            for (String sql : schema.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
                if (sql.trim().length() > 0) {
                    s.execute(sql);
                }
            }
        }
        Path base = Files.createTempDirectory("mxbase");
        Path dist = Paths.get("src/main/dist");
        try (Stream<Path> files = Files.walk(dist)) {
            for (Iterator i = files.iterator(); i.hasNext();) {
                Path p = (Path) i.next();
                Files.copy(p, base.resolve(dist.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path props = base.resolve("config/database.props");
        String port = url("").replaceAll(".*:(\\d+)/$", "$1");
        Files.write(props, new String(Files.readAllBytes(props)).replaceAll("Database.port=.*", "Database.port=" + port)
            .replaceAll("Databasename=.*", "Databasename=" + database).getBytes());
        System.setProperty("mx.base.dir", base.toString());
        System.setProperty("MX_MAC_ADDRESS", "00163E000001");
        ourBase = base;
    }
}
