/*
 * Collects a server's CPU type. The enumerated SNMP value is first parsed by the enum handler, and
 * its label is replaced by a shorter display name. writeData runs the inherited write first. It
 * then updates the CpuName column of the DB_DeviceCpu row keyed by device and CPU index, inserts
 * that row if none exists, and marks the device info as changed. The result set, statement and
 * connection are opened, closed and released within the one call.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.InvalidCharCheck;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class NetServerCpuTypeDCHandler extends GenericEnumHandler
{

    public PolledDataResponse parseRetrievedSNMPData(SnmpResponseVarBind vb, DCPolledItems dcObject)
    {
        // The inherited enum parse supplies the label text. Each branch below needs an exact
        // match, so a label not listed passes through unchanged.
        PolledDataResponse pResp = super.parseRetrievedSNMPData(vb, dcObject);
        // Several labels share a display name: codes 9 and 13 both become "486", Dual Pentium
        // (254) becomes "Pentium", and both the Itanium label and a bare "25" become "Itanium".
        if(0 == pResp.getParsedResponseString().compareTo("CPU_80286 (0)"))
            pResp.setParsedResponseString("80286");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_8088 (1)"))
            pResp.setParsedResponseString("8088");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_8086 (2)"))
            pResp.setParsedResponseString("8086");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_80386 (3)"))
            pResp.setParsedResponseString("80386");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_80386_SX (4)"))
            pResp.setParsedResponseString("80386 SX");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_486_DX (5)"))
            pResp.setParsedResponseString("486 DX");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_486_SX (6)"))
            pResp.setParsedResponseString("486 SX");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_486_DX2_or_OverDrive (8)"))
            pResp.setParsedResponseString("486 DX2 or OverDrive");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_487_SX (10)"))
            pResp.setParsedResponseString("487 SX");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_486_P23T (9)") || 0 == pResp.getParsedResponseString().compareTo("CPU_486_24C (13)"))
            pResp.setParsedResponseString("486");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_486_SL (18)"))
            pResp.setParsedResponseString("486 SL");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_486_SX2 (17)"))
            pResp.setParsedResponseString("486 SX2");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium (11)"))
            pResp.setParsedResponseString("Pentium");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_OverDrive (12)"))
            pResp.setParsedResponseString("Pentium OverDrive");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_Series_P54C (14)"))
            pResp.setParsedResponseString("Pentium Series P54C");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_Series_P54CT (15)"))
            pResp.setParsedResponseString("Pentium Series P54CT");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_Series_P54CM (16)"))
            pResp.setParsedResponseString("Pentium Series P54CM");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Dual_Pentium (254)"))
            pResp.setParsedResponseString("Pentium");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_Series_P6 (19)"))
            pResp.setParsedResponseString("Pentium P6");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_II (20)"))
            pResp.setParsedResponseString("Pentium II");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_II_Xeon (21)"))
            pResp.setParsedResponseString("Pentium II Xeon");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_III (22)"))
            pResp.setParsedResponseString("Pentium III");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Pentium_III_Xeon (23)"))
            pResp.setParsedResponseString("Pentium III Xeon");
        else if(0 == pResp.getParsedResponseString().compareTo("CPU_Itanium(25)"))
            pResp.setParsedResponseString("Itanium");
        else if(0 == pResp.getParsedResponseString().compareTo("25"))
            pResp.setParsedResponseString("Itanium");
        else if(0 == pResp.getParsedResponseString().compareTo("notPresent (253)"))
            pResp.setParsedResponseString("Not Present");
        else
        if(0 == pResp.getParsedResponseString().compareTo("CPU_Unknown (255)"))
            pResp.setParsedResponseString("Unknown");
        // The response is changed in place and the same object is returned.
        return pResp;
    }

    /**
     * Returns the inherited writeData result unless the CPU table step throws, in which case it
     * returns false. The inherited write has already run by then.
     */
    public boolean writeData(int DeviceKey, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage, MxRunnableTask myTask)
    {
        Connection myConnection = null;
        ResultSet rSet = null;
        Statement stmt = null;
        boolean retVal = true;
        String fieldName = null;
        String InsBlanksFieldName = null;
        Device theDevice = Device.getDeviceById(new Integer(DeviceKey));
        // The timestamp expression depends on the configured database: getDate() for the default
        // MSSQL setting and current_timestamp for PostgreSQL. It is placed verbatim into the SQL
        // text.
        String dbType = GlobalSettings.getProperty("dbType", "MSSQL");
        String dateStr = "getDate()";
        if(dbType.equalsIgnoreCase("PostgreSQL"))
            dateStr = "current_timestamp";
        retVal = super.writeData(DeviceKey, parsedResponse, dcObject, optStorage, myTask);
        // fieldName is fixed to CpuName here, so the empty check and the position lookup below
        // always pass and every write targets the CpuName column.
        fieldName = "CpuName";
        if(fieldName == null || fieldName.length() == 0)
            return retVal;
        String AllFields = "CpuName CpuSpeed";
        // Removing fieldName from AllFields leaves the other columns. With CpuName at position 0
        // this gives " CpuSpeed", which the insert lists after CpuName.
        int pos1 = AllFields.indexOf(fieldName);
        if(pos1 == -1)
            return retVal;
        // The remaining column names, filled with blanks on insert
        InsBlanksFieldName = (new StringBuffer()).append(AllFields.substring(0, pos1)).append(AllFields.substring(pos1 + fieldName.length())).toString();
        // CpuIndex defaults to 0 when the index string is not a number, including the empty index
        // of an unindexed item, so such values share row 0.
        int CpuIndex = 0;
        try
        {
            CpuIndex = Integer.parseInt(parsedResponse.getIndexString());
        }
        catch(NumberFormatException ex) { }
        int catClass = 0;
        try
        {
            myConnection = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCSysInfoWriteHandler");
            stmt = myConnection.createStatement();
            // Looks for an existing row for this device and CPU index to choose between update and
            // insert.
            rSet = stmt.executeQuery((new StringBuffer()).append("select DeviceKey from DB_DeviceCpu where DeviceKey=").append(DeviceKey).append(" and CpuIndex=").append(CpuIndex).toString());
            if(rSet.next())
            {
                // The result set and statement are closed and nulled before a fresh statement is
                // made, so the finally block does not close them a second time.
                rSet.close();
                rSet = null;
                stmt.close();
                stmt = null;
                stmt = myConnection.createStatement();
                // The text passes through sqlSafeThis before being embedded in a quoted SQL
                // literal. It is trimmed to its first 254 characters when longer than 255.
                String textToWrite = InvalidCharCheck.sqlSafeThis(parsedResponse.getParsedResponseString());
                if(textToWrite.length() > 255)
                    textToWrite = textToWrite.substring(0, 254);
                // Only the quoted else branch runs, since fieldName is CpuName. It sets the name
                // and refreshes UpdateTime.
                if(fieldName.equals("CpuSpeed"))
                    stmt.executeUpdate((new StringBuffer()).append("update DB_DeviceCpu set ").append(fieldName).append("=").append(textToWrite).append(", UpdateTime = ").append(dateStr).append(" where DeviceKey=").append(DeviceKey).append(" and CpuIndex=").append(CpuIndex).toString());
                else
                    stmt.executeUpdate((new StringBuffer()).append("update DB_DeviceCpu set ").append(fieldName).append("='").append(textToWrite).append("', UpdateTime = ").append(dateStr).append(" where DeviceKey=").append(DeviceKey).append(" and CpuIndex=").append(CpuIndex).toString());
            } else
            {
                rSet.close();
                rSet = null;
                stmt.close();
                stmt = null;
                stmt = myConnection.createStatement();
                if(parsedResponse.getCategory() != null)
                    catClass = parsedResponse.getCategory().getClassId();
                String textToWrite = InvalidCharCheck.sqlSafeThis(parsedResponse.getParsedResponseString());
                if(textToWrite.length() > 255)
                    textToWrite = textToWrite.substring(0, 254);
                // As fieldName is CpuName, the insert supplies DeviceKey, UpdateTime, CpuIndex and
                // the quoted name, plus 0 for the CpuSpeed column from InsBlanksFieldName. For
                // example, device 12, index 1 and name Pentium III produce a row with those values
                // and a zero speed.
                if(fieldName.equals("CpuSpeed"))
                    stmt.executeUpdate((new StringBuffer()).append("insert into DB_DeviceCpu (DeviceKey, UpdateTime, CpuIndex, ").append(fieldName).append(",").append(InsBlanksFieldName).append(") ").append(" values (").append(DeviceKey).append(", ").append(dateStr).append(", ").append(CpuIndex).append(",").append(textToWrite).append(", '')").toString());
                else
                    stmt.executeUpdate((new StringBuffer()).append("insert into DB_DeviceCpu (DeviceKey, UpdateTime, CpuIndex, ").append(fieldName).append(",").append(InsBlanksFieldName).append(") ").append(" values (").append(DeviceKey).append(", ").append(dateStr).append(", ").append(CpuIndex).append(",'").append(textToWrite).append("', 0)").toString());
            }
            // The device is marked as changed only after the update or insert succeeds. A device
            // key with no Device object skips the mark but the row is still written.
            if(theDevice != null)
                theDevice.markDeviceInfoAsChanged();
        }
        catch(SQLException sqle)
        {
            // Any failure in the table step is logged at level 4 and turns the result false.
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, new StringBuffer().append("DC:CPUH: SQL Exception ").append(sqle).toString());
            retVal = false;
        }
        catch(Exception sqle)
        {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 4, new StringBuffer().append("DC:CPUH: Exception ").append(sqle).toString());
            retVal = false;
        }
        finally
        {
            try
            {
                // Closes whatever the try block left open. Errors here are logged but do not
                // change the result.
                if(rSet != null)
                {
                    rSet.close();
                    rSet = null;
                }
                if(stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            }
            catch(SQLException sqle)
            {
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 1, (new StringBuffer()).append("DatabaseError:Data Collection gen handler  ").append(sqle).toString());
            }
            try
            {
                // The connection is released on every path, including after a failure, and errors
                // on release are ignored.
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            }
            catch(SQLException sqle) { }
        }
        return retVal;
    }
}
