/*
 * Turns SNMP and DMI replies into PolledDataResponse objects and keeps each value as one DC_Output
 * row, keyed by device key, poll id and index string. Stale rows are removed in three steps.
 * markDeviceDataForClean flags every row of a device and poll id, writeData clears the flag on
 * each row it rewrites, and cleanMarkedDeviceData deletes the rows still flagged, so the calls
 * must come in that order. Every row change goes through update, which takes a pooled connection
 * for each call. The bean helpers find a stored CIM row by a bean's populated columns and then
 * update it or insert a new one.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.DataCollectorHandlerInterface;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Base handler: the value is taken as the reply string (an IpAddress in its dotted form) and each
 * (device, poll id, index) value is kept in table DC_Output. CIM handlers override writeCimData and
 * use the bean helpers here.
 */
public class GenericDataCollectorHandler implements DataCollectorHandlerInterface
{
    protected static String indexOf(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        // Unindexed items get the empty index, so each device and poll id has a single DC_Output
        // row.
        if (dcObject.getIndexInfo() == DCPolledItems.DC_INDEX_NONE)
            return "";
        try
        {
            // Drops the item's OID and the dot after it, and assumes the reply OID begins with the
            // item's OID. For example, item "1.3.6.1.2.1.2.2.1.2" has 19 characters, and reply
            // "1.3.6.1.2.1.2.2.1.2.3" gives substring(20) = "3". A reply exactly one character
            // longer than the item OID gives "".
            return vb.getOid().substring(dcObject.getSNMPOid().length() + 1);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            // A reply OID shorter than the item OID plus its dot falls back to the empty index
            // rather than failing the parse.
            return "";
        }
    }

    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        PolledDataResponse thisResp = new PolledDataResponse(vb.getValue(), vb.getIPAddrValue(), indexOf(vb, dcObject), dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_SNMP);
        return thisResp;
    }

    public PolledDataResponse parseRetrievedDMIData(String responseValue, String responseId, DCPolledItems dcObject)
    {
        // DMI values carry no index, so each item keeps one row per device; the reply string
        // serves as both the raw and the parsed value.
        PolledDataResponse thisResp = new PolledDataResponse(responseValue, responseValue, "", dcObject);
        thisResp.setProtocolType(DCPolledItems.DC_PROTO_DMI);
        return thisResp;
    }

    public boolean writeData(int DeviceKey, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask)
    {
        // The response is added before the database write, so it reaches optStorage even when the
        // write fails.
        if (optStorage != null)
            optStorage.addElement(parsedResponse);
        String value = parsedResponse.getParsedResponseString();
        // DataValue keeps at most 255 characters: a 300-character value is stored as its first
        // 255.
        if (value != null && value.length() > 255)
            value = value.substring(0, 255);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Updates first and inserts only when no row matched. DeletedFlag is reset to 0, so a row
        // flagged by markDeviceDataForClean survives the following cleanMarkedDeviceData.
        int rows = update("update DC_Output set DataValue = ?, DeletedFlag = 0, UpdateTime = ? where DeviceKey = ? and PollId = ? and IndexStr = ?",
                          new Object[] {value, now, new Integer(DeviceKey), new Integer(dcObject.getPollId()), parsedResponse.getIndexString()});
        // Only 0 triggers the insert. A -1 from a failed update skips it, and the method then
        // returns false.
        if (rows == 0)
            rows = update("insert into DC_Output (DeviceKey, PollId, IndexStr, DataValue, DeletedFlag, UpdateTime) values (?, ?, ?, ?, 0, ?)",
                          new Object[] {new Integer(DeviceKey), new Integer(dcObject.getPollId()), parsedResponse.getIndexString(), value, now});
        return rows > 0;
    }

    public boolean writeHistoricalData(int DeviceKey, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask)
    {
        // Historical values go to the same current DC_Output row; no separate history is kept
        // here.
        return writeData(DeviceKey, parsedResponse, dcObject, optStorage, myTask);
    }

    /** Generic items have no CIM table; nothing to write. */
    public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask, Vector myKeys)
    {
        return true;
    }

    public void setRetrievedDataError(int errorCode, int protocolType, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask)
    {
        // Only logs. Any stored row keeps its old value and its DeletedFlag.
        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: no data for " + dcObject + " protocol " + protocolType + " error " + errorCode);
    }

    public void markDeviceDataForClean(int DeviceKey, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask)
    {
        update("update DC_Output set DeletedFlag = 1 where DeviceKey = ? and PollId = ?",
               new Object[] {new Integer(DeviceKey), new Integer(dcObject.getPollId())});
    }

    public void cleanMarkedDeviceData(int DeviceKey, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask)
    {
        update("delete from DC_Output where DeletedFlag = 1 and DeviceKey = ? and PollId = ?",
               new Object[] {new Integer(DeviceKey), new Integer(dcObject.getPollId())});
    }

    /** @return the rows changed, or -1 on a database error (logged). */
    protected static int update(String sql, Object[] args)
    {
        Connection con = null;
        PreparedStatement ps = null;
        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.GenericHandler");
            ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            // Arguments bind in order to the 1-based placeholders, and the driver's row count is
            // returned unchanged.
            return ps.executeUpdate();
        }
        catch (Exception e)
        {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC:GH: SQL Exception " + e + " in " + sql);
            // -1 keeps a database error apart from 0 rows matched, which writeData relies on to
            // skip the insert.
            return -1;
        }
        finally
        {
            try { if (ps != null) ps.close(); } catch (SQLException e) { }
            // Runs on every path so the pooled connection is handed back; errors while closing are
            // dropped.
            try { if (con != null) DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (SQLException e) { }
        }
    }

    /**
     * Looks for the stored row matching every populated column of the bean.
     * @return that row's bean (with its LUID and other columns), or the bean itself if none.
     */
    protected DataBean checkDataBean(DataBean myBean, DataOperations dop)
    {
        try
        {
            Object[] found = dop.read(myBean);
            // Only the first match is used when several stored rows fit the bean.
            if (found != null && found.length > 0)
                return (DataBean) found[0];
        }
        catch (Exception e)
        {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC: checkDataBean " + e);
        }
        // On no match or a read error the caller's own bean comes back, so the LUID check in
        // writeDataBean sees whatever the caller put there.
        return myBean;
    }

    /** Updates the bean's row when isUpdate, else inserts it with a new LUID in luidName. */
    protected boolean writeDataBean(DataBean myBean, DataOperations dop, boolean isUpdate, String luidName)
    {
        try
        {
            if (isUpdate)
            {
                Long n = dop.update(myBean);
                // An update counts as done only when at least one row changed; a null count is a
                // failure.
                return n != null && n.longValue() > 0;
            }
            Long luid = dop.insert(myBean, luidName);
            // An insert fails when no LUID, or -1, comes back.
            return luid != null && luid.longValue() != -1L;
        }
        catch (Exception e)
        {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC: writeDataBean " + myBean + " " + e);
            return false;
        }
    }

    /**
     * Sets the bean's column through its setter, which must take the value's type.
     * @throws Exception when the bean has no such setter
     */
    protected void setBeanValue(DataBean bean, String fieldName, Object value) throws Exception
    {
        // The setter name upper-cases only the first letter: "nodeID" gives setNodeID and "SKU"
        // gives setSKU. getMethod needs the exact parameter class, so an Integer value will not
        // find a setter that takes Long or Short. A null value throws NullPointerException.
        bean.getClass().getMethod("set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1), value.getClass())
            .invoke(bean, value);
    }

    /**
     * Sets one column of the row identified by the bean's populated columns: the stored row is
     * updated when there is one, else a new row is inserted.
     */
    protected boolean writeDataBean(DataBean myBean, String luidName, String fieldName, Object value)
    {
        DataOperations dop = new DataOperations();
        DataBean bean = checkDataBean(myBean, dop);
        boolean exists;
        try
        {
            // Reads the LUID from a public field of exactly that name. A non-null value means
            // checkDataBean found a stored row, so the write becomes an update; otherwise it is an
            // insert.
            exists = bean.getClass().getField(luidName).get(bean) != null;
        }
        catch (Exception e)
        {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC: no column " + luidName + " in " + bean);
            return false;
        }
        // The value goes to populateBean as its toString form or as null; a false result stops the
        // write before any database change.
        if (!bean.populateBean(fieldName, value == null ? null : value.toString()))
        {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, "DC: cannot set " + fieldName + "=" + value + " in " + bean);
            return false;
        }
        return writeDataBean(bean, dop, exists, luidName);
    }
}
