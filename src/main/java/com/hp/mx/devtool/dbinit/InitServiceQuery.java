package com.hp.mx.devtool.dbinit;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.ApiUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Sets up the optional services component: its view category the first time it is enabled, and
 * the link to its main page among the external links (db_ThirdPartyLink) while it is enabled.
 */
public class InitServiceQuery
{
    static final String SERVICE_CATEGORY = "Service";
    static final String SERVICE_LINK_NAME = "Service";
    static final String SERVICE_EVENTS = "Service Events";

    /** Registers the services' view category; false when the database refused it. */
    public boolean initialize()
    {
        return ApiUtility.addResourceString("QueryCategories", "name", SERVICE_EVENTS, "en", SERVICE_EVENTS, null);
    }

    /** Adds (or points anew) the link to the services' main page. */
    public static void addExternalLink(String url)
    {
        // Removing first keeps at most one row named Service, so a new URL replaces the old one.
        removeExternalLink();
        // A null or blank URL still removes the link and adds none, which disables it.
        if (url == null || url.trim().length() == 0) {
            return;
        }
        update("insert into db_ThirdPartyLink (category, linkName, url) values (?, ?, ?)",
               new String[] {SERVICE_CATEGORY, SERVICE_LINK_NAME, url.trim()});
    }

    public static void removeExternalLink()
    {
        update("delete from db_ThirdPartyLink where linkName = ?", new String[] {SERVICE_LINK_NAME});
    }

    /**
     * Values are bound as parameters in order, so values[0] fills the first '?'.
     */
    private static void update(String sql, String[] values)
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("InitServiceQuery");
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            ps.executeUpdate();
            ps.close();
        } catch (SQLException e) {
            System.out.println("Error updating the service link: " + e);
        } finally {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(c);
            } catch (SQLException s) { }
        }
    }
}
