/*
 * Rewrites the deviceStatusSource rows for a fixed list of status sources. Each source's id, name
 * and handler class come from NodeStatusSourceManager's default manager. Each source is first
 * deleted by id or by name and then inserted, so a rerun replaces rows instead of duplicating
 * them. All work runs on one pooled connection; an SQLException is printed and ends the loop
 * early.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.StatusSourcesIfc;
import com.hp.mx.database.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Registers the device status sources (deviceStatusSource: SourceId, Name, HandlerClassName)
 * the status pollers and identifiers report under.
 */
public class InitStatusInfo implements StatusSourcesIfc
{
    /**
     * These constants come from StatusSourcesIfc, which this class implements.
     */
    private static final String[] SOURCES = {
        DEVICE_STATUS_SOURCE_OVERALL, DEVICE_STATUS_SOURCE_PING, DEVICE_STATUS_SOURCE_SNMP,
        DEVICE_STATUS_SOURCE_DMI, DEVICE_STATUS_SOURCE_HTTP, DEVICE_STATUS_SOURCE_INSIGHTAGENT,
        DEVICE_STATUS_SOURCE_SOFTWARE, DEVICE_STATUS_SOURCE_CM, DEVICE_STATUS_SOURCE_CMNODE,
        DEVICE_STATUS_SOURCE_CMCADMIN, DEVICE_STATUS_SOURCE_CMDISK, DEVICE_STATUS_SOURCE_CMMSCS,
        DEVICE_STATUS_SOURCE_CMCPU, DEVICE_STATUS_SOURCE_CMENV };

    public static void registerStatusSources()
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("InitStatusInfo.registerStatusSources()");
            // Matching either column also clears a stale row that shares only one of them, such as
            // a source renamed under the same id.
            PreparedStatement del = c.prepareStatement("delete from deviceStatusSource where SourceId = ? or Name = ?");
            PreparedStatement ins = c.prepareStatement(
                "insert into deviceStatusSource (SourceId, Name, HandlerClassName) values (?, ?, ?)");
            NodeStatusSourceManager mgr = NodeStatusSourceManager.getDefaultManager();
            for (int i = 0; i < SOURCES.length; i++) {
                DeviceStatusSource src = mgr.getDeviceStatusSource(SOURCES[i]);
                del.setInt(1, src.getStatusSourceId());
                del.setString(2, src.getName());
                del.executeUpdate();
                ins.setInt(1, src.getStatusSourceId());
                ins.setString(2, src.getName());
                ins.setString(3, src.getHandlerClassName());
                ins.executeUpdate();
            }
            del.close();
            ins.close();
        } catch (SQLException e) {
            System.out.println("Error adding status sources: " + e);
        } finally {
            try {
                // The connection goes back to the pool in the finally block, so it is released on
                // failure too.
                DatabaseManager.getDefaultDatabase().releaseConnection(c);
            } catch (SQLException s) { }
        }
    }
}
