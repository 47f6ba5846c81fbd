/*
 * Runs one SQL query on the default database and copies every row into memory. It returns a
 * BrowserResultSet built from the column labels and a Vector of row Vectors. The connection is
 * obtained and released inside the call, so callers read rows that need no open connection.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.applet.browsersidedatabase.BrowserResultSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Runs a criteria's look-up SQL on the repository and hands back the rows as a detached
 * BrowserResultSet, so the connection is released before the rows are read.
 */
public class DatabaseQueryExecutor {
    public static BrowserResultSet execute(String sql) throws SQLException {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("DatabaseQueryExecutor.execute()");
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            Vector columnNames = new Vector();
            // JDBC numbers columns from 1, and column labels keep any aliases given in the SQL.
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columnNames.add(md.getColumnLabel(i));
            }
            Vector rows = new Vector();
            while (rs.next()) {
                Vector row = new Vector();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // getObject keeps each value as the driver's Java type instead of converting
                    // it to text.
                    row.add(rs.getObject(i));
                }
                rows.add(row);
            }
            rs.close();
            stmt.close();
            return new BrowserResultSet(columnNames, rows);
        }
        finally {
            // Returns the connection even when the query or a row read throws SQLException, which
            // still propagates to the caller.
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        }
    }
}
