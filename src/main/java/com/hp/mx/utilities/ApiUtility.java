/*
 * Reads and writes string resources held in two tables joined by id, and caches one UIBundle per
 * class and language. getAString queries a single string directly, falling back to English, while
 * getResourceClassBundle goes through the cache and its loader. Every write drops the cached
 * bundles of its class. setSQLBatch moves writers onto one shared, uncommitted connection until it
 * is turned off, when the whole batch commits and the cache is emptied. Writes and batch changes
 * share the ApiUtility.class monitor.
 */
package com.hp.mx.utilities;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.applet.utilities.resources.UIBundle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * The resource strings kept in the database: each string is a row of stringResource
 * (id, ResourceClassName, subClass, resourceName, language) with its text in the stringTableLarge
 * row of the same id. The bundle of a class is cached until a string of that class changes.
 */
public final class ApiUtility {

    public static DebugSubsystem myDebug =
        DebugOutput.getDebugSubsystem("ApiUtility", "Resource strings kept in the database");

    /**
     * Bundles are keyed by lower-cased "class_language" and stay until invalidate or the end of a
     * batch removes them.
     */
    private static final Hashtable ourClassBundles = new Hashtable();
    private static final ResourceClassBundleLoader ourClassLoader = new ResourceClassBundleLoader();

    // while batch mode is on, strings are added on this one connection and committed together
    private static Connection ourBatchConnection = null;

    private ApiUtility() {
    }

    /**
     * The bundle of every string of the class in the language (with English where the language
     * has none), keyed "class_subclass_name" in lower case; null when the class has no strings.
     */
    public static UIBundle getResourceClassBundle(String resourceClass, String language) {
        return (UIBundle) getCached(ourClassBundles, ourClassLoader, resourceClass + "_" + language);
    }

    /**
     * A miss asks the loader and stores only a non-null result, so a class without strings is
     * queried again on every call.
     */
    private static Object getCached(Hashtable cache, com.hp.mx.core.utilities.cache.CachedItemLoader loader, String key) {
        String k = key.toLowerCase();
        Object bundle = cache.get(k);
        if (null == bundle) {
            bundle = loader.get(k);
            if (null != bundle) cache.put(k, bundle);
        }
        return bundle;
    }

    private static void invalidate(String resourceClass) {
        // The prefix drops every language of the class: "Foo" removes "foo_en" and "foo_de", and
        // it also matches the keys of a class named "foo_bar".
        String prefix = resourceClass.trim().toLowerCase() + "_";
        // The lock is the table itself, which is the monitor Hashtable's own methods use, so no
        // get or put runs while the iterator walks the keys.
        synchronized (ourClassBundles) {
            Iterator it = ourClassBundles.keySet().iterator();
            while (it.hasNext()) {
                if (((String) it.next()).startsWith(prefix)) it.remove();
            }
        }
    }

    public static String getAString(String resourceClass, String subClass, String name, Locale locale, String defaultValue) {
        return getAString(resourceClass, subClass, name, locale.getLanguage(), defaultValue);
    }

    /**
     * One string in the language (else in English), or the default when there is none.
     */
    public static String getAString(String resourceClass, String subClass, String name, String language, String defaultValue) {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("ApiUtility.getAString");
            // Matches on trimmed, lower-cased columns and returns the rows of both the asked
            // language and English.
            PreparedStatement stmt = c.prepareStatement(
                "select RTRIM(t.LargeValue), LOWER(RTRIM(s.language)) from stringResource s, stringTableLarge t"
                + " where s.id = t.id and LOWER(RTRIM(s.ResourceClassName)) = ? and LOWER(RTRIM(s.subClass)) = ?"
                + " and LOWER(RTRIM(s.resourceName)) = ? and (LOWER(RTRIM(s.language)) = ? or LOWER(RTRIM(s.language)) = 'en')");
            stmt.setString(1, resourceClass.trim().toLowerCase());
            stmt.setString(2, subClass.trim().toLowerCase());
            stmt.setString(3, name.trim().toLowerCase());
            stmt.setString(4, language.trim().toLowerCase());
            ResultSet rs = stmt.executeQuery();
            String value = null;
            // The first row is taken, and any row in the asked language replaces it: with "de" and
            // the rows en "Hello" and de "Hallo", the result is "Hallo" in either row order.
            while (rs.next()) {
                if (null == value || language.equalsIgnoreCase(rs.getString(2))) value = rs.getString(1);
            }
            rs.close();
            stmt.close();
            // No row gives the default; a database error also gives the default, after it is
            // logged.
            return (null == value) ? defaultValue : value;
        } catch (SQLException e) {
            DebugOutput.log(myDebug, 1, "ApiUtility.getAString: " + e);
            return defaultValue;
        } finally {
            // release ignores null, which is what c still holds when getConnection threw.
            release(c);
        }
    }

    public static boolean addResourceString(String resourceClass, String subClass, String name, Locale locale, String value) {
        return addResourceString(resourceClass, subClass, name, locale.getLanguage(), value, null);
    }

    /**
     * Adds the string, or replaces its text when it is already there.
     * @param conn the connection to use, or null for one of the pool (or the batch's)
     * @return false when the database refused it
     */
    public static boolean addResourceString(String resourceClass, String subClass, String name,
                                            String language, String value, Connection conn) {
        // The connection is the caller's, else the batch's, else a pooled one that own marks for
        // release at the end.
        Connection c = conn;
        boolean own = false;
        try {
            synchronized (ApiUtility.class) {
                if (null == c) c = ourBatchConnection;
            }
            if (null == c) {
                c = DatabaseManager.getDefaultDatabase().getConnection("ApiUtility.addResourceString");
                own = true;
            }
            // One lock around the lookup and the insert keeps two writers in this JVM from reading
            // the same max(id); it is also the monitor that setSQLBatch holds.
            synchronized (ApiUtility.class) {
                // Unlike getAString, this lookup matches the columns exactly, without trimming or
                // lower-casing.
                PreparedStatement find = c.prepareStatement(
                    "select id from stringResource where ResourceClassName = ? and subClass = ? and resourceName = ? and language = ?");
                find.setString(1, resourceClass);
                find.setString(2, subClass);
                find.setString(3, name);
                find.setString(4, language);
                ResultSet rs = find.executeQuery();
                // -1 means not found; an existing row only has its text replaced.
                int id = rs.next() ? rs.getInt(1) : -1;
                rs.close();
                find.close();
                if (id >= 0) {
                    PreparedStatement upd = c.prepareStatement("update stringTableLarge set LargeValue = ? where id = ?");
                    upd.setString(1, value);
                    upd.setInt(2, id);
                    upd.executeUpdate();
                    upd.close();
                } else {
                    PreparedStatement max = c.prepareStatement("select max(id) from stringResource");
                    rs = max.executeQuery();
                    // max(id) of an empty table is SQL NULL, which getInt reads as 0, so the first
                    // string gets id 1; when the largest id is 41, the new one is 42.
                    id = (rs.next() ? rs.getInt(1) : 0) + 1;
                    rs.close();
                    max.close();
                    PreparedStatement ins = c.prepareStatement(
                        "insert into stringResource (id, ResourceClassName, subClass, resourceName, language) values (?, ?, ?, ?, ?)");
                    ins.setInt(1, id);
                    ins.setString(2, resourceClass);
                    ins.setString(3, subClass);
                    ins.setString(4, name);
                    ins.setString(5, language);
                    ins.executeUpdate();
                    ins.close();
                    // The text row goes in under the same id, so the join in getAString finds it.
                    ins = c.prepareStatement("insert into stringTableLarge (id, LargeValue) values (?, ?)");
                    ins.setInt(1, id);
                    ins.setString(2, value);
                    ins.executeUpdate();
                    ins.close();
                }
            }
            // Cached bundles of the class are dropped after every successful write, even inside a
            // batch whose rows are not yet committed.
            invalidate(resourceClass);
            return true;
        } catch (SQLException e) {
            DebugOutput.log(myDebug, 1, "ApiUtility.addResourceString " + resourceClass + "/" + name + ": " + e);
            return false;
        } finally {
            // Only a pooled connection is released; the caller's and the batch's stay open.
            if (own) release(c);
        }
    }

    /**
     * Removes every string of the class in the language.
     * @param conn the connection to use, or null for one of the pool
     */
    public static boolean removeAllStringsByClass(String resourceClass, String language, Connection conn) {
        Connection c = conn;
        try {
            if (null == c) c = DatabaseManager.getDefaultDatabase().getConnection("ApiUtility.removeAllStringsByClass");
            // Text rows are deleted first because their ids are found through stringResource;
            // deleting stringResource first would leave nothing to match them by.
            PreparedStatement del = c.prepareStatement(
                "delete from stringTableLarge where id in (select id from stringResource where ResourceClassName = ? and language = ?)");
            del.setString(1, resourceClass);
            del.setString(2, language);
            del.executeUpdate();
            del.close();
            del = c.prepareStatement("delete from stringResource where ResourceClassName = ? and language = ?");
            del.setString(1, resourceClass);
            del.setString(2, language);
            del.executeUpdate();
            del.close();
            invalidate(resourceClass);
            return true;
        } catch (SQLException e) {
            DebugOutput.log(myDebug, 1, "ApiUtility.removeAllStringsByClass " + resourceClass + ": " + e);
            return false;
        } finally {
            // Released only when it was taken here from the pool.
            if (null == conn) release(c);
        }
    }

    /**
     * Turns batch mode on or off. While it is on, the strings added without a connection of the
     * caller's go through one connection in a single transaction, committed when it is turned off.
     */
    public static synchronized void setSQLBatch(boolean on) {
        try {
            // A second true while a batch is open, or a false when none is, does nothing. With
            // auto-commit off, every later add on this connection joins one transaction.
            if (on && null == ourBatchConnection) {
                ourBatchConnection = DatabaseManager.getDefaultDatabase().getConnection("ApiUtility.setSQLBatch");
                ourBatchConnection.setAutoCommit(false);
            } else if (!on && null != ourBatchConnection) {
                Connection c = ourBatchConnection;
                // Cleared before the commit, so batch mode ends even when the commit fails.
                ourBatchConnection = null;
                try {
                    c.commit();
                    // Bundles loaded while the batch was open could not see its uncommitted rows,
                    // so the whole cache is emptied once they are committed.
                    ourClassBundles.clear();
                } catch (SQLException e) {
                    // A failed commit rolls the batch back and is rethrown to the outer catch,
                    // which logs it.
                    c.rollback();
                    throw e;
                } finally {
                    try {
                        // Auto-commit is restored before the connection goes back to the pool, and
                        // the inner finally returns the connection even when that call fails.
                        c.setAutoCommit(true);
                    } finally {
                        release(c);
                    }
                }
            }
        } catch (SQLException e) {
            DebugOutput.log(myDebug, 1, "ApiUtility.setSQLBatch(" + on + "): " + e);
        }
    }

    /**
     * Accepts null, and logs rather than throws when the pool refuses the connection.
     */
    private static void release(Connection c) {
        try {
            if (null != c) DatabaseManager.getDefaultDatabase().releaseConnection(c);
        } catch (SQLException e) {
            DebugOutput.log(myDebug, 1, "ApiUtility: release failed: " + e);
        }
    }
}
