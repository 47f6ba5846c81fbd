package com.hp.mx.core.repository;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseManagerInfo;

import java.io.File;

/**
 * Saves the repository database into a file with pg_dump: MxPgSQLBackup -f &lt;file&gt;.
 */
public class MxPgSQLBackup
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 2 || !args[0].equals("-f")) {
            System.err.println("usage: MxPgSQLBackup -f <file>");
            throw new IllegalArgumentException("usage: MxPgSQLBackup -f <file>");
        }
        DatabaseManagerInfo info = DatabaseManager.getDefaultDatabase().getDbManagerInfo();
        if (info == null) {
            throw new IllegalStateException("No database information");
        }
        File out = new File(args[1]);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        // An empty server or port falls back to localhost and 5432.
        ProcessBuilder pb = new ProcessBuilder(new String[] { "pg_dump",
            "-h", info.getServer().length() > 0 ? info.getServer() : "localhost",
            "-p", info.getPort().length() > 0 ? info.getPort() : "5432",
            "-U", info.getUserName(), "-f", out.getPath(), info.getDatabaseName() });
        // The password goes through the PGPASSWORD environment variable rather than the command
        // line.
        pb.environment().put("PGPASSWORD", info.getPassword());
        // pg_dump's output and errors appear on this process's console.
        pb.inheritIO();
        int rc = pb.start().waitFor();
        if (rc != 0) {
            throw new Exception("pg_dump ended with " + rc);
        }
    }
}
