/*
 * Keeps a fixed table of named SQL statements and runs them against the default database on a
 * connection borrowed for each call. A caller names a statement and passes its parameters as a
 * Vector. prepare looks up the text and binds each element as a string, from position 1 upward.
 * The two runners execute the statement, log any SQLException and report failure as -1. Each call
 * releases its connection in a finally block, so no connection is held between calls.
 */
package com.hp.mx.core.protocol.snmp.mibmgr.db;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * The named SQL statements of the MIB compiler and the two ways it runs them: performQuery for
 * updates and performIntQuery for one int column of the first row. Parameters are strings, bound
 * in order.
 */
public class DbSql
{
    public static DebugSubsystem mibDebug = DebugOutput.getDebugSubsystem("MibCompiler");

    /**
     * Maps statement names to SQL text; filled once in the static block and only read afterwards.
     * Numeric columns use CAST(? AS INTEGER) or CAST(? AS BIGINT) because every parameter is bound
     * with setString.
     */
    private static final HashMap ourStatements = new HashMap();
    static
    {
        // max() over an empty table yields SQL NULL, which performIntQuery reports as -1.
        ourStatements.put("sqlMibItems_maxMibId", "select max(mib_id) as mib_id from mibItems");
        ourStatements.put("sqlMibItems_mibIdFromMibName", "select mib_id from mibItems where mib_name = ?");
        ourStatements.put("sqlMibItems_addRecord", "insert into mibItems (mib_id, mib_name, mib_oid, module_name, syntax, access, description)"
            + " values (CAST(? AS INTEGER), ?, ?, ?, ?, ?, ?)");
        ourStatements.put("sqlMibIndixes_mibId_addIndex", "insert into mibIndexes (mib_id, index_number, index_mib_id)"
            + " values (CAST(? AS INTEGER), CAST(? AS INTEGER), CAST(? AS INTEGER))");
        ourStatements.put("sqlMibEnumXrefs_addRecord", "insert into mibEnumXrefs (mib_id, idx, enum_val, enum_text)"
            + " values (CAST(? AS INTEGER), CAST(? AS INTEGER), CAST(? AS INTEGER), ?)");
        ourStatements.put("sqlTrapSyntaxRanges_addRecord", "insert into trapSyntaxRanges (mib_id, high_value, low_value)"
            + " values (CAST(? AS INTEGER), CAST(? AS BIGINT), CAST(? AS BIGINT))");
        ourStatements.put("sqlMibFiles_addRecord", "insert into mibFiles (mib_file, module_name) values (?, ?)");
        ourStatements.put("sqlTrapItems_maxTrapId", "select max(trap_id) as trap_id from trapItems");
        ourStatements.put("sqlTrapItems_delete", "delete from trapItems where enterprise = ? and generic_id = CAST(? AS INTEGER)"
            + " and specific_id = CAST(? AS INTEGER)");
        ourStatements.put("sqlTrapItems_addRecord", "insert into trapItems (trap_id, trap_name, enterprise, generic_id, specific_id,"
            + " severity, trap_handler, description) values (CAST(? AS INTEGER), ?, ?, CAST(? AS INTEGER), CAST(? AS INTEGER),"
            + " CAST(? AS INTEGER), ?, ?)");
        ourStatements.put("sqlTrapVarbinds_addRecord", "insert into trapVarbinds (trap_id, vb_index, mib_id)"
            + " values (CAST(? AS INTEGER), CAST(? AS INTEGER), CAST(? AS INTEGER))");
    }

    /** Runs the named update; returns the row count, or -1 when it fails. */
    public int performQuery(String sqlName, Vector parms, int returnCount)
    {
        // Declared outside the try so that the finally block can reach it.
        Connection con = null;
        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("DbSql." + sqlName);
            PreparedStatement ps = prepare(con, sqlName, parms);
            // executeUpdate gives the affected row count, so a delete that matches nothing returns
            // 0, which stays distinct from the -1 of a failure.
            returnCount = ps.executeUpdate();
            ps.close();
            return returnCount;
        }
        catch (SQLException e)
        {
            // The log line carries the statement name and the parameter values.
            DebugOutput.log(mibDebug, 5, "SQL " + sqlName + " " + parms + " failed: " + e);
            return -1;
        }
        finally
        {
            // A failure to release is swallowed so that it cannot replace the value already being
            // returned.
            try { DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (SQLException e) { }
        }
    }

    /** The int of column in the first row of the named query; -1 when there is no row or value. */
    public int performIntQuery(String sqlName, Vector parms, String column)
    {
        Connection con = null;
        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("DbSql." + sqlName);
            PreparedStatement ps = prepare(con, sqlName, parms);
            ResultSet rs = ps.executeQuery();
            // -1 stands both for "no row" and for a NULL value; the trap id lookup relies on this
            // to start numbering at 1.
            int v = -1;
            if (rs.next())
            {
                v = rs.getInt(column);
                // getInt returns 0 for SQL NULL, so wasNull is what tells a stored 0 apart from a
                // missing value.
                if (rs.wasNull())
                    v = -1;
            }
            rs.close();
            ps.close();
            return v;
        }
        catch (SQLException e)
        {
            DebugOutput.log(mibDebug, 5, "SQL " + sqlName + " " + parms + " failed: " + e);
            return -1;
        }
        finally
        {
            try { DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (SQLException e) { }
        }
    }

    private static PreparedStatement prepare(Connection con, String sqlName, Vector parms) throws SQLException
    {
        // An unknown name is thrown as an SQLException so it takes the same log-and-return -1 path
        // as a database error.
        String sql = (String)ourStatements.get(sqlName);
        if (sql == null)
            throw new SQLException("No SQL statement named " + sqlName);
        PreparedStatement ps = con.prepareStatement(sql);
        // A null Vector binds nothing and a null element binds SQL NULL; any other element binds
        // its toString, e.g. Integer 5 as "5".
        for (int i = 0; parms != null && i < parms.size(); i++)
            ps.setString(i + 1, parms.elementAt(i) == null ? null : parms.elementAt(i).toString());
        return ps;
    }
}
