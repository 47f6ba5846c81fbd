package com.hp.mx.core.repository;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Finds the views of the schema files that exist in the database. They depend on the schema's
 * tables, so PostgreSQL refuses to drop those tables while the views exist; dropping the views
 * first lets a setup or unsetup drop and create every table (setup creates the views again).
 */
public class MxRepositoryRecovery
{
    private static final MxTracer DEBUG = new MxTracer(MxRepositoryRecovery.class);

    /**
     * @return the view objects of the schema files that the database holds
     */
    private List existingViews(Connection c) throws SQLException, IOException
    {
        List views = new ArrayList();
        Vector files = DatabaseManager.getDefaultDatabase().getDbManagerInfo().getDbSchemaFileNames();
        // One prepared lookup is reused for every view of every schema file.
        PreparedStatement s = c.prepareStatement("select 1 from information_schema.views where table_name = ?");
        for (Iterator f = files.iterator(); f.hasNext();) {
            Vector objects = MxSchemaFile.readScripts((String) f.next());
            for (Iterator o = objects.iterator(); o.hasNext();) {
                MxSchemaObj obj = (MxSchemaObj) o.next();
                if ("view".equalsIgnoreCase(obj.getObjectType())) {
                    // Lower-cased because PostgreSQL stores unquoted names in lower case, and
                    // information_schema lists them that way.
                    s.setString(1, obj.getObjectName().toLowerCase());
                    ResultSet rs = s.executeQuery();
                    // A view that a file declares but the database lacks is left out, so
                    // fixDependence does not try to drop it.
                    if (rs.next()) {
                        views.add(obj);
                    }
                    rs.close();
                }
            }
        }
        s.close();
        return views;
    }

    /**
     * @return whether views of the schema files exist, which keep their tables from being dropped
     */
    public boolean checkDependence(Connection c) throws SQLException, IOException
    {
        List views = existingViews(c);
        for (Iterator i = views.iterator(); i.hasNext();) {
            DEBUG.log("Dependent view: " + ((MxSchemaObj) i.next()).getObjectName());
        }
        // True when at least one view of the schema files exists.
        return !views.isEmpty();
    }

    /**
     * Drops the views of the schema files that exist.
     */
    public void fixDependence(Connection c) throws SQLException, IOException
    {
        Statement s = c.createStatement();
        // Views are dropped in the order their files and statements list them.
        for (Iterator i = existingViews(c).iterator(); i.hasNext();) {
            MxSchemaObj obj = (MxSchemaObj) i.next();
            DEBUG.log("Dropping view: " + obj.getObjectName());
            s.executeUpdate("Drop view " + obj.getObjectName());
        }
        s.close();
    }
}
