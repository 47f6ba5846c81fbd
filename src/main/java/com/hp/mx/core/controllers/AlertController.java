/*
 * Reads and writes alerts and alert types over JDBC. Each method takes its own connection from the
 * default database and releases it in a finally block. New alert ids and type keys are one above
 * the current maximum, read inside synchronized methods. Times are stored as epoch milliseconds
 * with 0 for unset, and null texts are stored empty, through millis, calendar and text. The
 * transaction variants verify the session before changing anything and update it only after
 * success.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.InvalidAlertException;
import com.hp.mx.core.alertmanager.InvalidAlertTypeNameException;
import com.hp.mx.core.alertmanager.UndefinedAlertException;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Locale;

/**
 * The controller of the alerts (table notices) and their types (table noticetype): adds, reads,
 * updates and removes them. A type is named by TypeIdStr (TypeId holds the same name); the
 * alert of type 1 of a device is its "discovered" alert.
 */
public class AlertController extends MxController {
    private static final String TRACER_NAME = "AlertController";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * The NoticeType key whose alert getDiscoveredDeviceNotice looks up for a device.
     */
    public static final int DISCOVERY_NOTICE_TYPE = 1;

    /**
     * bind fills the placeholders in exactly this column order, and getAlert reads the columns
     * back by the same positions, so the three must change together.
     */
    private static final String NOTICE_COLUMNS =
        "NoticeId, DeviceKey, NoticeType, Severity, State, Generated, Completed, ClearedTime, "
        + "AssignedTo, Comments, RelatedJobId";
    /**
     * readType reads these columns by position. The TypeId column is selected but never read back.
     */
    private static final String TYPE_COLUMNS =
        "NoticeType, TypeId, TypeIdStr, ShortDescription, LongDescription, HandlerClassName, "
        + "FormattingString";

    private static AlertController ourController = null;

    private AlertController() {
    }

    public static synchronized AlertController getDefaultController() throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new AlertController();
        }
        return ourController;
    }

    private static Connection connect(String what) throws SQLException {
        return DatabaseManager.getDefaultDatabase().getConnection("AlertController." + what);
    }

    private static void release(Connection con) {
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException e) {
            DEBUG.exception(e);
        }
    }

    /** Text columns hold "" for an unset value. */
    private static String text(String s) {
        return null == s ? "" : s;
    }

    /**
     * 0 and null map to each other both ways through millis and calendar, so an unset time reads
     * back as null.
     */
    private static long millis(Calendar c) {
        return null == c ? 0 : c.getTimeInMillis();
    }

    private static Calendar calendar(long ms) {
        if (0 == ms) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c;
    }

    /** Creates an alert of the named type on the device and returns its id. */
    public int addNewAlert(String typeName, AlertState state, AlertSeverity severity, Device device)
        throws UndefinedAlertTypeException, MxObjectPersistenceException {
        // Throws UndefinedAlertTypeException when no type has that name, before anything is
        // stored. A null device gives device key 0.
        AlertTypeObject type = getAlertType(typeName);
        AlertObject alert = new AlertObject();
        alert.setType(type.getKey());
        alert.setAlertTypeObj(type);
        alert.setState(state.getEventStateId());
        alert.setSeverity(severity);
        alert.setDeviceKey(null == device ? 0 : device.getDeviceDbKey());
        try {
            return addAlert(alert);
        } catch (InvalidAlertTypeNameException e) {
            // addAlert reports an undefined type with its own exception, which is turned back into
            // the one this method declares.
            throw new UndefinedAlertTypeException(typeName);
        }
    }

    /**
     * Stores a new alert, giving it the next id and its time of generation, and returns the id;
     * an alert whose type is not defined is refused.
     */
    public synchronized int addAlert(AlertObject alert)
        throws MxObjectPersistenceException, InvalidAlertTypeNameException {
        final String METHOD_NAME = "addAlert(AlertObject)";
        DEBUG.enter(METHOD_NAME);
        try {
            // Checks by numeric key that the type exists. An undefined key stops the add before a
            // connection is taken.
            getAlertType(alert.getType(), null);
        } catch (UndefinedAlertTypeException e) {
            DEBUG.exit(METHOD_NAME);
            throw new InvalidAlertTypeNameException(String.valueOf(alert.getType()));
        }
        Connection con = null;
        try {
            con = connect("addAlert");
            ResultSet rs = con.createStatement().executeQuery("select max(NoticeId) from notices");
            // On an empty table max is SQL NULL, which getInt returns as 0, so the first alert
            // gets id 1. Otherwise a max of 41, for example, gives 42.
            int id = rs.next() ? rs.getInt(1) + 1 : 1;
            // Closes the Statement created on the line above through its result set.
            rs.getStatement().close();
            // A generation time the caller already set is kept.
            if (null == alert.getGenerated()) {
                alert.setGenerated(Calendar.getInstance());
            }
            // Set before bind, because bind writes the alert's own id into the NoticeId column.
            alert.setId(id);
            PreparedStatement ps = con.prepareStatement(
                "insert into notices (" + NOTICE_COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?)");
            bind(ps, alert, 1);
            ps.executeUpdate();
            ps.close();
            DEBUG.exit(METHOD_NAME);
            return id;
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        } finally {
            release(con);
        }
    }

    /**
     * Fills 11 placeholders, starting at first, in NOTICE_COLUMNS order. A null severity is stored
     * as 0.
     */
    private static void bind(PreparedStatement ps, AlertObject alert, int first) throws SQLException {
        ps.setInt(first, alert.getAlertId());
        ps.setInt(first + 1, alert.getDeviceKey());
        ps.setInt(first + 2, alert.getType());
        ps.setInt(first + 3, null == alert.getSeverity() ? 0 : alert.getSeverity().getNoticeSeverity());
        ps.setInt(first + 4, alert.getState());
        ps.setLong(first + 5, millis(alert.getGenerated()));
        ps.setLong(first + 6, millis(alert.getCompleted()));
        ps.setLong(first + 7, millis(alert.getClearedTime()));
        ps.setString(first + 8, text(alert.getAssignedTo()));
        ps.setString(first + 9, text(alert.getComments()));
        ps.setString(first + 10, text(alert.getRelatedJobId()));
    }

    /** The alert of the id; one that cannot be read counts as not defined. */
    public AlertObject getAlert(int alertId) throws UndefinedAlertException {
        Connection con = null;
        try {
            con = connect("getAlert");
            PreparedStatement ps = con.prepareStatement(
                "select " + NOTICE_COLUMNS + " from notices where NoticeId = ?");
            ps.setInt(1, alertId);
            ResultSet rs = ps.executeQuery();
            // No row for the id gives UndefinedAlertException.
            if (!rs.next()) {
                throw new UndefinedAlertException(String.valueOf(alertId));
            }
            AlertObject alert = new AlertObject();
            alert.setId(rs.getInt(1));
            alert.setDeviceKey(rs.getInt(2));
            alert.setType(rs.getInt(3));
            try {
                // readType takes a second connection while this one is still held.
                alert.setAlertTypeObj(readType("NoticeType = ?", Integer.valueOf(alert.getType())));
            } catch (UndefinedAlertTypeException e) { // a type removed since: the alert stays readable
            }
            alert.setSeverity(AlertSeverity.getSeverity(rs.getInt(4)));
            alert.setState(rs.getInt(5));
            alert.setGenerated(calendar(rs.getLong(6)));
            alert.setCompleted(calendar(rs.getLong(7)));
            alert.setClearedTime(calendar(rs.getLong(8)));
            alert.setAssignedTo(rs.getString(9));
            alert.setComments(rs.getString(10));
            alert.setRelatedJobId(rs.getString(11));
            ps.close();
            return alert;
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new UndefinedAlertException(alertId + ": " + e.getMessage());
        } finally {
            release(con);
        }
    }

    /** Stores the changed state, severity, times and texts of an alert. */
    public void updateAlert(AlertObject alert) throws UndefinedAlertException, MxObjectPersistenceException {
        Connection con = null;
        try {
            con = connect("updateAlert");
            // Moving to CLEARED stamps the cleared time now unless the caller set one. The change
            // is made on the caller's alert object.
            if (AlertState.CLEARED.getEventStateId() == alert.getState() && null == alert.getClearedTime()) {
                alert.setClearedTime(Calendar.getInstance());
            }
            // NoticeId is both set and matched to the alert's own id, so the update never changes
            // the key.
            PreparedStatement ps = con.prepareStatement(
                "update notices set NoticeId=?, DeviceKey=?, NoticeType=?, Severity=?, State=?, "
                + "Generated=?, Completed=?, ClearedTime=?, AssignedTo=?, Comments=?, RelatedJobId=? "
                + "where NoticeId=?");
            bind(ps, alert, 1);
            // The WHERE placeholder comes after the 11 that bind fills.
            ps.setInt(12, alert.getAlertId());
            int rows = ps.executeUpdate();
            ps.close();
            // Zero rows updated means no alert had that id.
            if (0 == rows) {
                throw new UndefinedAlertException(String.valueOf(alert.getAlertId()));
            }
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        } finally {
            release(con);
        }
    }

    /**
     * Stores a changed alert for a session: its state must be one of the alert states and its
     * type defined.
     */
    public void updateAlert(MxTransaction transaction, AlertObject alert)
        throws MxInvalidTransactionException, InvalidAlertException, UndefinedAlertTypeException,
               UndefinedAlertException, MxObjectPersistenceException {
        // An invalid transaction fails here, before any check or write.
        mySessionManager.verifyTransaction(transaction, null);
        // Passes only when mapping the state id to an AlertState and back gives the same id. Any
        // id that getAlertState maps to a different state is refused.
        if (AlertState.getAlertState(alert.getState()).getEventStateId() != alert.getState()) {
            throw new InvalidAlertException(String.valueOf(alert.getAlertId()));
        }
        // Throws UndefinedAlertTypeException when the type key is not defined.
        getAlertType(alert.getType(), null);
        updateAlert(alert);
        // Reached only after a successful update. Any exception above skips this session update.
        mySessionManager.updateSession(transaction);
    }

    public void removeAlert(MxTransaction transaction, AlertObject alert)
        throws MxInvalidTransactionException, InvalidAlertException, MxObjectPersistenceException {
        // Verified first, and the session is updated only after a delete that removed a row. Zero
        // rows deleted gives InvalidAlertException.
        mySessionManager.verifyTransaction(transaction, null);
        Connection con = null;
        try {
            con = connect("removeAlert");
            PreparedStatement ps = con.prepareStatement("delete from notices where NoticeId = ?");
            ps.setInt(1, alert.getAlertId());
            int rows = ps.executeUpdate();
            ps.close();
            if (0 == rows) {
                throw new InvalidAlertException(String.valueOf(alert.getAlertId()));
            }
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        } finally {
            release(con);
        }
        mySessionManager.updateSession(transaction);
    }

    /** The id of the device's "discovered" alert, 0 when it has none. */
    public int getDiscoveredDeviceNotice(int deviceKey) throws MxException {
        Connection con = null;
        try {
            con = connect("getDiscoveredDeviceNotice");
            PreparedStatement ps = con.prepareStatement(
                "select min(NoticeId) from notices where DeviceKey = ? and NoticeType = ?");
            ps.setInt(1, deviceKey);
            ps.setInt(2, DISCOVERY_NOTICE_TYPE);
            ResultSet rs = ps.executeQuery();
            int id = rs.next() ? rs.getInt(1) : 0;
            ps.close();
            return id;
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        } finally {
            release(con);
        }
    }

    /**
     * The where text holds one placeholder, bound to key with setObject, so callers pass either a
     * String name or an Integer key. No matching row, or any SQL error, gives
     * UndefinedAlertTypeException naming the key.
     */
    private AlertTypeObject readType(String where, Object key) throws UndefinedAlertTypeException {
        Connection con = null;
        try {
            con = connect("getAlertType");
            PreparedStatement ps = con.prepareStatement("select " + TYPE_COLUMNS + " from noticetype where " + where);
            ps.setObject(1, key);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new UndefinedAlertTypeException(String.valueOf(key));
            }
            AlertTypeObject type = new AlertTypeObject();
            type.setKey(rs.getInt(1));
            type.setTypeIdStr(rs.getString(3));
            type.setShortDescription(rs.getString(4));
            type.setLongDescription(rs.getString(5));
            type.setHandlerClassName(rs.getString(6));
            type.setFormattingString(rs.getString(7));
            ps.close();
            return type;
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new UndefinedAlertTypeException(String.valueOf(key));
        } finally {
            release(con);
        }
    }

    public AlertTypeObject getAlertType(String typeName) throws UndefinedAlertTypeException {
        return readType("TypeIdStr = ?", typeName);
    }

    public AlertTypeObject getAlertType(String typeName, Locale locale) throws UndefinedAlertTypeException {
        // The type is read fresh on each call, and the locale is set only on that new object.
        AlertTypeObject type = getAlertType(typeName);
        type.setLocale(locale);
        return type;
    }

    public AlertTypeObject getAlertType(int typeKey, Locale locale) throws UndefinedAlertTypeException {
        AlertTypeObject type = readType("NoticeType = ?", Integer.valueOf(typeKey));
        type.setLocale(locale);
        return type;
    }

    /** Stores a new alert type under the next free key and returns the key. */
    public synchronized int addAlertType(AlertTypeObject type) throws MxObjectPersistenceException {
        Connection con = null;
        try {
            con = connect("addAlertType");
            ResultSet rs = con.createStatement().executeQuery("select max(NoticeType) from noticetype");
            // Uses the same max-plus-one rule as addAlert, so an empty table gives key 1.
            int key = rs.next() ? rs.getInt(1) + 1 : 1;
            rs.close();
            PreparedStatement ps = con.prepareStatement(
                "insert into noticetype (" + TYPE_COLUMNS + ") values (?,?,?,?,?,?,?)");
            ps.setInt(1, key);
            // The name is written to both TypeId and TypeIdStr.
            ps.setString(2, text(type.getTypeIdStr()));
            ps.setString(3, text(type.getTypeIdStr()));
            ps.setString(4, text(type.getShortDescription()));
            ps.setString(5, text(type.getLongDescription()));
            ps.setString(6, text(type.getHandlerClassName()));
            ps.setString(7, text(type.getFormattingString()));
            ps.executeUpdate();
            ps.close();
            // The key is set on the caller's object only after the insert succeeds.
            type.setKey(key);
            return key;
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        } finally {
            release(con);
        }
    }

    /** Removes the alert type of the name. */
    public void removeAlertType(String typeName) throws UndefinedAlertTypeException, MxObjectPersistenceException {
        Connection con = null;
        try {
            con = connect("removeAlertType");
            PreparedStatement ps = con.prepareStatement("delete from noticetype where TypeIdStr = ?");
            ps.setString(1, typeName);
            int rows = ps.executeUpdate();
            ps.close();
            // Zero rows deleted means no type had that name. Alerts of a removed type stay in
            // notices, and getAlert still reads them without a type object.
            if (0 == rows) {
                throw new UndefinedAlertTypeException(typeName);
            }
        } catch (SQLException e) {
            DEBUG.exception(e);
            throw new MxObjectPersistenceException(e);
        } finally {
            release(con);
        }
    }
}
