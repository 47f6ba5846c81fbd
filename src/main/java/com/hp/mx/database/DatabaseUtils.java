package com.hp.mx.database;

import com.hp.mx.utilities.DebugOutput;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One-statement helpers on the default database.
 */
public class DatabaseUtils
{
    /**
     * Runs one statement (DML or DDL) on a connection of its own, in auto-commit mode.
     * @return true when it ran, false when it failed (the error is logged)
     */
    public static boolean executeUpdate(String sql)
    {
        Connection c = null;
        Statement s = null;
        try {
            // Each call borrows and returns its own connection, so two calls never share a
            // transaction.
            c = DatabaseManager.getDefaultDatabase().getConnection("DatabaseUtils.executeUpdate");
            s = c.createStatement();
            s.execute(sql);
            return true;
        }
        catch (SQLException e) {
            // The caller sees only false; the SQL text and the exception go to the log at level 5.
            DebugOutput.log(DatabaseManager.database, 5, "DatabaseUtils.executeUpdate failed: " + sql + ": " + e);
            return false;
        }
        finally {
            try { if (s != null) s.close(); } catch (SQLException e) {}
            // The connection goes back to the pool whether the statement ran or failed.
            try { DatabaseManager.getDefaultDatabase().releaseConnection(c); } catch (SQLException e) {}
        }
    }
}
