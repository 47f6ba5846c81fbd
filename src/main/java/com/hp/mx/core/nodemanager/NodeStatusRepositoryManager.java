/*
 * Moves device status values between NodeStatus objects and the deviceStatusValue table, with one
 * row per device and status source. Each statement opens its own connection and releases it
 * afterwards. Reads turn the stored source names and numbers into DeviceStatusSource and
 * DeviceStatusType objects through NodeStatusSourceManager and DeviceStatusType. Writes store the
 * source's name and the type's number. Every write goes through execute, which binds the
 * parameters according to the statement's first word.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.repository.MxDBOperationFailedException;
import com.hp.mx.core.repository.MxUndefinedObjectException;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes the status values of devices: one row of deviceStatusValue
 * (DeviceKey, StatusSource, StatusValue) per device and status source.
 */
public class NodeStatusRepositoryManager
{
    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("NodeStatus");

    /**
     * Loads every stored status value of a device.
     *
     * @throws MxUndefinedObjectException when the device has no stored status
     */
    public static NodeStatus getAllDeviceStatusValues(Integer deviceKey)
        throws MxUndefinedObjectException, MxDBOperationFailedException
    {
        NodeStatus status = new NodeStatus(deviceKey.intValue());
        HashMap values = new HashMap();
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("NodeStatusRepositoryManager.getAllDeviceStatusValues()");
            PreparedStatement stmt = con.prepareStatement(
                "select RTRIM(StatusSource), StatusValue from deviceStatusValue where DeviceKey = ?");
            stmt.setInt(1, deviceKey.intValue());
            ResultSet rs = stmt.executeQuery();
            // The source manager registers an unknown name on the spot, so a stored source is not
            // dropped just for being new.
            NodeStatusSourceManager sources = NodeStatusSourceManager.getDefaultManager();
            while (rs.next()) {
                DeviceStatusSource src = sources.getDeviceStatusSource(rs.getString(1));
                DeviceStatusType type = DeviceStatusType.getStatusTypeByVal(rs.getInt(2));
                // Rows for which either lookup gives null are skipped rather than failing the
                // load.
                if (src != null && type != null) {
                    values.put(src, type);
                }
            }
            rs.close();
            stmt.close();
        }
        catch (SQLException sqle) {
            DebugOutput.log(myDebug, 1, "Load status of device " + deviceKey + ": " + sqle);
            throw new MxDBOperationFailedException(5, sqle);
        }
        finally {
            release(con);
        }
        // Checked after the connection is released: a device with no rows, or with only skipped
        // rows, is reported as undefined instead of returning an empty status.
        if (values.isEmpty()) {
            throw new MxUndefinedObjectException();
        }
        status.setStatusValues(values);
        return status;
    }

    /** Deletes every status value of a device. */
    public static void deleteAllNodeStatus(int deviceKey) throws MxDBOperationFailedException
    {
        // A null source binds only the device key, so every row of the device is deleted.
        execute("delete from deviceStatusValue where DeviceKey = ?", deviceKey, null, null);
    }

    /** Writes the changed status values of the node status. */
    public void update(NodeStatus nodeStatus) throws MxDBOperationFailedException, MxUndefinedObjectException
    {
        Iterator iter = nodeStatus.getStatusValues().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            // execute binds the value first here because the statement starts with "update".
            int count = execute("update deviceStatusValue set StatusValue = ? where DeviceKey = ? and StatusSource = ?",
                                nodeStatus.getDeviceKey(), (DeviceStatusSource) e.getKey(), (DeviceStatusType) e.getValue());
            // An update that touches no rows means the device has no row for that source. The loop
            // stops at that point, so earlier sources stay updated and later ones are not tried.
            if (count == 0) {
                throw new MxUndefinedObjectException();
            }
        }
    }

    /** Inserts the status values of the node status. */
    public void insert(NodeStatus nodeStatus) throws MxDBOperationFailedException, MxUndefinedObjectException
    {
        Iterator iter = nodeStatus.getStatusValues().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry e = (Map.Entry) iter.next();
            // The row count is not checked; an SQL failure comes back from execute as
            // MxDBOperationFailedException.
            execute("insert into deviceStatusValue (DeviceKey, StatusSource, StatusValue) values (?, ?, ?)",
                    nodeStatus.getDeviceKey(), (DeviceStatusSource) e.getKey(), (DeviceStatusType) e.getValue());
        }
    }

    /** Deletes the status values of the node status for its sources. */
    public void deleteNodeStatus(NodeStatus nodeStatus) throws MxDBOperationFailedException
    {
        Iterator iter = nodeStatus.getStatusValues().keySet().iterator();
        while (iter.hasNext()) {
            // Only the keys are used: each source gets its own delete with a null type, which
            // execute never reads for a delete.
            execute("delete from deviceStatusValue where DeviceKey = ? and StatusSource = ?",
                    nodeStatus.getDeviceKey(), (DeviceStatusSource) iter.next(), null);
        }
    }

    /**
     * Runs one statement. The parameters are bound in the order the SQL names them: the value
     * first (update), else the device key, then the source name (insert binds key, source, value).
     */
    private static int execute(String sql, int deviceKey, DeviceStatusSource src, DeviceStatusType type)
        throws MxDBOperationFailedException
    {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("NodeStatusRepositoryManager.execute()");
            PreparedStatement stmt = con.prepareStatement(sql);
            // Holds the next 1-based parameter index while the optional parameters are bound.
            int i = 1;
            // The first word of the statement sets the order: an update binds value, key, name as
            // 1, 2, 3, and an insert binds key, name, value.
            if (sql.startsWith("update")) {
                stmt.setInt(i++, type.getStatusValue());
            }
            stmt.setInt(i++, deviceKey);
            // A null source leaves out the name, as in deleteAllNodeStatus, whose SQL has only the
            // key placeholder.
            if (src != null) {
                stmt.setString(i++, src.getName());
            }
            if (sql.startsWith("insert")) {
                stmt.setInt(i++, type.getStatusValue());
            }
            // The count is returned so that update can tell a missing row from a written one.
            int count = stmt.executeUpdate();
            stmt.close();
            return count;
        }
        catch (SQLException sqle) {
            DebugOutput.log(myDebug, 1, "Status write for device " + deviceKey + " failed: " + sqle);
            throw new MxDBOperationFailedException(5, sqle);
        }
        finally {
            release(con);
        }
    }

    private static void release(Connection con)
    {
        // Release errors are swallowed so they do not hide the operation's own result or
        // exception.
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (SQLException sqle) {
        }
    }
}
