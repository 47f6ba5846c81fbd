package com.hp.mx.devtool.dbinit;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Empties the local tables of the repository so the database can be initialized again. The
 * cluster monitor tables are left to AddClusterMonitor.clearDB and the schema version row stays.
 */
public class InitDatabase
{
    public static void clearOutDatabase(Connection c) throws SQLException
    {
        List tables = new ArrayList();
        DatabaseMetaData md = c.getMetaData();
        // Only tables of the connection's current schema are listed.
        ResultSet rs = md.getTables(null, c.getSchema(), "%", new String[] {"TABLE"});
        while (rs.next()) {
            String name = rs.getString("TABLE_NAME");
            String lc = name.toLowerCase();
            // Names are compared in lower case, so the kept tables are found whatever case the
            // database reports.
            if (!lc.startsWith("cluster") && !lc.startsWith("cmx") && !lc.equals("hpmxschemaversion")) {
                // Names are collected first and the metadata result set closed before any delete
                // runs.
                tables.add(name);
            }
        }
        rs.close();
        Statement s = c.createStatement();
        for (Iterator i = tables.iterator(); i.hasNext(); ) {
            String table = (String) i.next();
            System.out.println("  clearing " + table);
            s.executeUpdate("delete from " + table);
        }
        s.close();
    }
}
