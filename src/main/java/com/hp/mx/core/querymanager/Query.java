/*
 * Builds and runs the SQL of a saved query, and stores queries in the queries table.
 * getQueryStatement gathers fixed columns plus each criteria's columns, and getFromWhereString
 * adds the base table, the criteria's joins and their ANDed fragments. execute runs that text and
 * returns the rows as lists of strings. The static repository methods read rows through load,
 * which deserializes the criteria list. addQuery and removeQuery update the View cache only after
 * their write succeeds, and being class-synchronized they run the name check, id choice and insert
 * as one step among themselves.
 */
package com.hp.mx.core.querymanager;

import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.querymanager.criteria.CriteriaDataObject;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * A saved query: a name, the category (folder) it is listed under, the kind of objects it returns
 * and its criteria. The criteria are stored serialized in the queries table
 * (QueryId, Name, Category, QueryType, Hidden, Owner, CriteriaData). Running a query ANDs the
 * criteria's WHERE fragments over the devices (or notices) table and returns the rows.
 */
public class Query implements Serializable {
    static final long serialVersionUID = 5290722390745013566L;

    /**
     * Shared with View, which logs its cache size here; query text is logged at level 15 and
     * failures at level 5.
     */
    static DebugSubsystem viewDebug = DebugOutput.getDebugSubsystem("QuerySystem", "for details on the queries that are created ");

    private int myId;
    private String myName;
    private String myCategory;
    private QueryType myQueryType;
    private boolean myHidden;
    private String myOwner;
    /**
     * Copied from the constructor's list, so later changes to the caller's list do not reach the
     * query; getCriteriaList returns this Vector itself.
     */
    private Vector myCriteriaList;

    public Query(String name, String category, QueryType queryType, List criteriaList) {
        myName = name;
        myCategory = category;
        myQueryType = queryType;
        myCriteriaList = new Vector(criteriaList);
    }

    public int getId() { return myId; }
    public String getName() { return myName; }
    /**
     * The locale is not used; the stored name comes back for every locale.
     */
    public String getDisplayName(Locale locale) { return myName; }
    public String getCategory() { return myCategory; }
    public QueryType getQueryType() { return myQueryType; }
    public boolean isHidden() { return myHidden; }
    public void setHidden(boolean hidden) { myHidden = hidden; }
    public String getOwner() { return myOwner; }
    public void setOwner(String owner) { myOwner = owner; }
    public List getCriteriaList() { return myCriteriaList; }

    /**
     * The FROM and WHERE clauses of the query: the base table of its type, the joins its criteria
     * need and the AND of the criteria's fragments. Event queries join the devices of the events,
     * device queries each system's discovery alert, the alert a task on the system takes.
     */
    public String getFromWhereString(Locale locale) {
        // Keeps joins in first-added order and drops repeats; JoinDataObject equality is by table
        // name ignoring case, so two criteria needing the same table add its join once.
        Set joins = new LinkedHashSet();
        StringBuffer where = new StringBuffer();
        // Cluster queries begin the WHERE text with a product-type test, and criteria fragments
        // are ANDed after it.
        if (myQueryType.equals(QueryType.CLUSTER)) {
            where.append("(devices.ProductType = 6)");
        }
        Iterator iter = myCriteriaList.iterator();
        while (iter.hasNext()) {
            CriteriaDataObject cdo = (CriteriaDataObject) iter.next();
            // Each criteria resolves its values for this locale before its joins and WHERE text
            // are read.
            cdo.resolveCriteriaValues(locale);
            joins.addAll(cdo.getJoinDataObjects());
            String clause = cdo.getWhereString(locale);
            // Empty fragments are skipped; fragments A and B on a cluster query give
            // (devices.ProductType = 6) AND (A) AND (B).
            if (clause.length() > 0) {
                where.append(where.length() > 0 ? " AND " : "").append("(").append(clause).append(")");
            }
        }
        StringBuffer sb = new StringBuffer(" FROM ");
        // Event queries return one row per notice with its device. Other types return devices,
        // each left-joined to at most one notice: the lowest NoticeId of the discovery type for
        // that device. A device without such a notice still appears, with null notice columns.
        sb.append(myQueryType.equals(QueryType.EVENT)
                  ? "notices LEFT OUTER JOIN devices ON notices.DeviceKey = devices.DeviceKey"
                  : "devices LEFT OUTER JOIN notices ON notices.DeviceKey = devices.DeviceKey AND notices.NoticeId IN"
                    + " (SELECT MIN(d.NoticeId) FROM notices d WHERE d.NoticeType = "
                    + AlertController.DISCOVERY_NOTICE_TYPE + " GROUP BY d.DeviceKey)");
        iter = joins.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next().toString());
        }
        // With no condition at all, no WHERE keyword is written.
        if (where.length() > 0) {
            sb.append(" WHERE ").append(where);
        }
        return sb.toString();
    }

    /** The whole SELECT statement of the query. */
    public String getQueryStatement(Locale locale) {
        // Select expressions are deduplicated by exact string, so a criteria column whose text
        // equals a fixed column appears once.
        Set columns = new LinkedHashSet();
        if (myQueryType.equals(QueryType.EVENT)) {
            columns.add("notices.NoticeId AS \"NoticeId\"");
            columns.add("notices.NoticeType AS \"NoticeType\"");
        }
        columns.add("devices.DeviceKey AS \"DeviceKey\"");
        columns.add("devices.Name AS \"DeviceName\"");
        columns.add("devices.fullDNSName AS \"fullDNSName\"");
        columns.add("devices.ProductTypeStr AS \"ProductTypeStr\"");
        columns.add("devices.OverallStatus AS \"OverallStatus\"");
        Iterator iter = myCriteriaList.iterator();
        while (iter.hasNext()) {
            CriteriaDataObject cdo = (CriteriaDataObject) iter.next();
            Iterator cols = cdo.getColumnDataObjects().iterator();
            while (cols.hasNext()) {
                columns.add(((ColumnDataObject) cols.next()).getSelectString());
            }
        }
        StringBuffer sb = new StringBuffer("SELECT DISTINCT ");
        iter = columns.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next()).append(iter.hasNext() ? ", " : "");
        }
        // DISTINCT removes identical rows that the joins can repeat; every query type is ordered
        // by device name.
        return sb.append(getFromWhereString(locale)).append(" ORDER BY devices.Name").toString();
    }

    /**
     * Runs the query. The first row holds the column labels, each further row the column values
     * as trimmed strings (null for SQL NULL).
     */
    public List execute(Locale locale) throws InvalidQueryException {
        String sql = getQueryStatement(locale);
        DebugOutput.log(viewDebug, 15, "Query " + myName + ": " + sql);
        List rows = new ArrayList();
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Query.execute()");
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            List header = new ArrayList();
            // JDBC columns are numbered from 1; the header takes the labels, which carry the AS
            // aliases.
            for (int i = 1; i <= md.getColumnCount(); i++) {
                header.add(md.getColumnLabel(i));
            }
            rows.add(header);
            while (rs.next()) {
                List row = new ArrayList();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    // Surrounding spaces are trimmed, and SQL NULL stays null rather than becoming
                    // an empty string.
                    row.add(value == null ? null : value.trim());
                }
                rows.add(row);
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException e) {
            DebugOutput.log(viewDebug, 5, "Query " + myName + " failed: " + e);
            // Any SQL failure becomes code 3 with the query name and driver message; rows read so
            // far are discarded.
            throw new InvalidQueryException(3, myName + ": " + e.getMessage());
        }
        finally {
            try {
                // Release errors are swallowed so they cannot replace the returned rows or the
                // exception already thrown.
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException e) {
            }
        }
        return rows;
    }

    // ------------------------------------------------------------------ repository

    private static final String SELECT = "select QueryId, RTRIM(Name), RTRIM(Category), QueryType, Hidden, RTRIM(Owner), CriteriaData from queries";

    /** Returns the stored query with that id, or null. */
    public static Query getQuery(int id) {
        // An Integer parameter makes load bind with setInt; an empty list means no such id.
        List l = load(SELECT + " where QueryId = ?", new Integer(id));
        return l.isEmpty() ? null : (Query) l.get(0);
    }

    /** Returns the stored query with that name (case ignored), or null. */
    public static Query getQuery(String name) {
        // Both sides are lowercased in SQL, so the match ignores case; if several rows match, the
        // first one returned wins.
        List l = load(SELECT + " where lower(Name) = lower(?)", name);
        return l.isEmpty() ? null : (Query) l.get(0);
    }

    /** Returns every stored query, by category and name. */
    public static List getAllQueries() {
        return load(SELECT + " order by Category, Name", null);
    }

    /**
     * Stores a new query, with its criteria values resolved, and gives it the next free id.
     *
     * @throws InvalidQueryException when a query of that name exists or the store fails
     */
    public static synchronized Query addQuery(Query q) throws InvalidQueryException {
        // The duplicate check ignores case, so "Disks" is refused when "disks" exists; the error
        // uses code 0.
        if (getQuery(q.getName()) != null) {
            throw new InvalidQueryException(0, q.getName());
        }
        // Criteria are resolved with the default locale before serializing, so the stored bytes
        // hold resolved values.
        Iterator iter = q.myCriteriaList.iterator();
        while (iter.hasNext()) {
            ((CriteriaDataObject) iter.next()).resolveCriteriaValues(Locale.getDefault());
        }
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Query.addQuery()");
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("select max(QueryId) from queries");
            // The new id is the current maximum plus one. On an empty table MAX yields NULL, which
            // getInt reads as 0, so the first id is 1.
            q.myId = rs.next() ? rs.getInt(1) + 1 : 1;
            rs.close();
            stmt.close();
            PreparedStatement ps = con.prepareStatement(
                "insert into queries (QueryId, Name, Category, QueryType, Hidden, Owner, CriteriaData) values (?, ?, ?, ?, ?, ?, ?)");
            ps.setInt(1, q.myId);
            ps.setString(2, q.myName);
            // A null category and a null owner are both stored as empty strings.
            ps.setString(3, q.myCategory == null ? "" : q.myCategory);
            ps.setInt(4, q.myQueryType.getOrdinal());
            ps.setInt(5, q.myHidden ? 1 : 0);
            ps.setString(6, q.myOwner == null ? "" : q.myOwner);
            // The criteria Vector is stored as Java serialization bytes, so reading it back
            // depends on the criteria classes keeping serialization-compatible forms.
            ps.setBytes(7, serialize(q.myCriteriaList));
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e) {
            // Exception is caught, not only SQLException, because serializing can throw
            // IOException; both map to code 3.
            DebugOutput.log(viewDebug, 5, "Storing query " + q.getName() + " failed: " + e);
            throw new InvalidQueryException(3, q.getName() + ": " + e.getMessage());
        }
        finally {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException e) {
            }
        }
        // An exception above skips this line, so the cache never gains a query that was not
        // stored.
        View.addView(q);
        return q;
    }

    /** Deletes the stored query with that name; returns whether one was deleted. */
    public static synchronized boolean removeQuery(String name) {
        // The name lookup ignores case, and the row is then deleted by its id.
        Query q = getQuery(name);
        if (q == null) {
            return false;
        }
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Query.removeQuery()");
            PreparedStatement ps = con.prepareStatement("delete from queries where QueryId = ?");
            ps.setInt(1, q.getId());
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e) {
            DebugOutput.log(viewDebug, 5, "Removing query " + name + " failed: " + e);
            return false;
        }
        finally {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException e) {
            }
        }
        // The cached view is dropped only after the delete succeeded; a failed delete returns
        // false above and leaves the cache as it was.
        View.removeView(q.getId());
        return true;
    }

    private static List load(String sql, Object param) {
        List result = new ArrayList();
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("Query.load()");
            PreparedStatement ps = con.prepareStatement(sql);
            // An Integer is bound as int, any other non-null value is cast to String, and null
            // binds nothing, for SQL without a placeholder.
            if (param instanceof Integer) {
                ps.setInt(1, ((Integer) param).intValue());
            } else if (param != null) {
                ps.setString(1, (String) param);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Columns are read by position: 1 id, 2 name, 3 category, 4 type ordinal, 5 hidden
                // flag, 6 owner, 7 serialized criteria list.
                Query q = new Query(rs.getString(2), rs.getString(3), QueryType.getByOrdinal(rs.getInt(4)),
                                    (List) deserialize(rs.getBytes(7)));
                q.myId = rs.getInt(1);
                // Any nonzero Hidden value counts as hidden.
                q.myHidden = rs.getInt(5) != 0;
                q.myOwner = rs.getString(6);
                result.add(q);
            }
            rs.close();
            ps.close();
        }
        catch (Exception e) {
            // Any failure, deserialization included, is logged and the rows loaded before it are
            // returned, so callers get a shorter or empty list instead of an exception.
            DebugOutput.log(viewDebug, 5, "Loading queries failed: " + e);
        }
        finally {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (SQLException e) {
            }
        }
        return result;
    }

    private static byte[] serialize(Object o) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the object stream flushes its buffer into bos before the bytes are taken.
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(o);
        oos.close();
        return bos.toByteArray();
    }

    private static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    public String toString() {
        return myName;
    }
}
