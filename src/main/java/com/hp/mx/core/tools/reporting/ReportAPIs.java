/*
 * Each public method runs its SQL through withConnection, which borrows a database connection,
 * runs a Work callback, releases the connection and turns any SQLException into MxReportException.
 * Adding a category or report uses idFor: an existing row with the same name is deleted and its id
 * reused, otherwise the id becomes max + 1; a new row is then inserted and the id written back
 * into the caller's object. Items follow the same rule, matched by category and name, after their
 * category id has been resolved by name when it is not positive.
 */
package com.hp.mx.core.tools.reporting;

import com.hp.mx.database.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The report catalog in the database: categories (ReportCategories), items (ReportItems) and
 * reports (Reports). Adding a name that exists replaces its definition and keeps its id.
 */
public class ReportAPIs {

    /**
     * Each method supplies only its SQL, while withConnection handles getting the connection,
     * releasing it and translating errors. The callback may also throw MxReportException directly.
     */
    private interface Work {
        int run(Connection c) throws SQLException, MxReportException;
    }

    /**
     * Returns the callback's int. Errors while releasing are swallowed, so they never hide the
     * result or the original exception.
     */
    private int withConnection(Work w) throws MxReportException {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("reporting.ReportAPIs");
            return w.run(c);
        } catch (SQLException e) {
            // Only the message is carried over; the SQLException is not attached as a cause.
            throw new MxReportException(e.getMessage());
        } finally {
            try {
                if (c != null)
                    DatabaseManager.getDefaultDatabase().releaseConnection(c);
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Returns the int in the first column of the first row, or -1 when there is no row. Arguments
     * are bound by position, starting at 1.
     */
    private static int queryInt(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement p = c.prepareStatement(sql);
        try {
            for (int i = 0; i < args.length; i++)
                p.setObject(i + 1, args[i]);
            ResultSet rs = p.executeQuery();
            return rs.next() ? rs.getInt(1) : -1;
        } finally {
            p.close();
        }
    }

    /**
     * Null arguments are bound as "", so columns written through this helper never receive NULL.
     */
    private static void update(Connection c, String sql, Object[] args) throws SQLException {
        PreparedStatement p = c.prepareStatement(sql);
        try {
            for (int i = 0; i < args.length; i++)
                p.setObject(i + 1, (args[i] == null) ? "" : args[i]);
            p.executeUpdate();
        } finally {
            p.close();
        }
    }

    /** Gives the name its existing id, or the next free one. */
    private static int idFor(Connection c, String table, String idCol, String nameCol, String name) throws SQLException {
        // Only the table and column names are concatenated into the SQL, and callers pass
        // constants for them; the name itself is bound as a parameter.
        int id = queryInt(c, "select " + idCol + " from " + table + " where " + nameCol + " = ?", new Object[] {name});
        if (id >= 0) {
            // The old row is removed so that the following insert can reuse its id. Until that
            // insert runs, the name has no row.
            update(c, "delete from " + table + " where " + idCol + " = ?", new Object[] {new Integer(id)});
            return id;
        }
        // With ids 1, 2 and 5, max is 5 and the new id is 6. On an empty table, max is SQL NULL,
        // which getInt reads as 0, so the id is 1. Math.max also covers the -1 case.
        id = queryInt(c, "select max(" + idCol + ") from " + table, new Object[0]);
        return Math.max(id, 0) + 1;
    }

    /**
     * Null and whitespace-only names are rejected before any connection is opened.
     */
    private static void checkName(String name, String what) throws MxReportException {
        if (name == null || name.trim().length() == 0)
            throw new MxReportException(what + " has no name");
    }

    /** @return the id of the category */
    public int addReportCategory(final ReportCategoryObj cat) throws MxReportException {
        checkName(cat.getCategoryName(), "report category");
        return withConnection(new Work() {
            public int run(Connection c) throws SQLException {
                int id = idFor(c, "ReportCategories", "CategoryId", "CategoryName", cat.getCategoryName());
                update(c, "insert into ReportCategories (CategoryId, CategoryName, DbViewName, DisplayName, DisplayLocale) values (?,?,?,?,?)",
                       new Object[] {new Integer(id), cat.getCategoryName(), cat.getDbViewName(), cat.getCategoryDisplayName(),
                                     String.valueOf(cat.getCategoryDisplayNameLocale())});
                // The id is written back into the caller's object, so a later addReportItem can
                // use it.
                cat.setCategoryId(id);
                return id;
            }
        });
    }

    /** @return the id of the category of that name */
    public int getReportCategoryId(final String categoryName) throws MxReportException {
        int id = withConnection(new Work() {
            public int run(Connection c) throws SQLException {
                return queryInt(c, "select CategoryId from ReportCategories where CategoryName = ?", new Object[] {categoryName});
            }
        });
        // -1 from queryInt means no category has that name.
        if (id < 0)
            throw new MxReportException("no report category " + categoryName);
        return id;
    }

    /** @return the id of the item; its category must exist */
    public int addReportItem(final ReportItemObj item) throws MxReportException {
        checkName(item.getItemName(), "report item");
        // A category id of 0 or less is treated as unresolved and looked up by name, in its own
        // connection. An unknown category name throws here, before anything is written.
        if (item.getCategoryId() <= 0)
            item.setCategoryId(getReportCategoryId(item.getCategoryName()));
        return withConnection(new Work() {
            public int run(Connection c) throws SQLException {
                // Items are matched within their category, so the same item name under two
                // categories gives two rows.
                int id = queryInt(c, "select ItemId from ReportItems where CategoryId = ? and ItemName = ?",
                                  new Object[] {new Integer(item.getCategoryId()), item.getItemName()});
                if (id >= 0)
                    update(c, "delete from ReportItems where ItemId = ?", new Object[] {new Integer(id)});
                else
                    id = Math.max(queryInt(c, "select max(ItemId) from ReportItems", new Object[0]), 0) + 1;
                update(c, "insert into ReportItems (ItemId, CategoryId, ItemName, DbViewName, DbViewColumnName, DisplayName, DisplayLocale, AccessPrivilege)"
                       + " values (?,?,?,?,?,?,?,?)",
                       new Object[] {new Integer(id), new Integer(item.getCategoryId()), item.getItemName(), item.getDbViewName(),
                                     item.getDbViewColumnName(), item.getItemDisplayName(), String.valueOf(item.getItemDisplayNameLocale()),
                                     new Integer(item.getAccessPrivilege())});
                item.setItemId(id);
                return id;
            }
        });
    }

    /** @return the id of the report */
    public int addReport(final ReportConfigObj report) throws MxReportException {
        checkName(report.getReportName(), "report");
        return withConnection(new Work() {
            public int run(Connection c) throws SQLException {
                // A report with an existing name keeps its id, and its whole row is replaced.
                int id = idFor(c, "Reports", "ReportId", "ReportName", report.getReportName());
                update(c, "insert into Reports (ReportId, ReportName, QueryId, ViewOption, ItemList) values (?,?,?,?,?)",
                       new Object[] {new Integer(id), report.getReportName(), new Integer(report.getQueryId()), report.getViewOption(),
                                     ReportUtil.instance().listToString(report.getItemList())});
                report.setReportId(id);
                return id;
            }
        });
    }

    /** @return the number of report categories in the catalog */
    public int getReportCategoryCount() throws MxReportException {
        return withConnection(new Work() {
            public int run(Connection c) throws SQLException {
                // count(*) always returns one row, so the result is 0 for an empty catalog, never
                // -1.
                return queryInt(c, "select count(*) from ReportCategories", new Object[0]);
            }
        });
    }
}
