/*
 * Handles rack name change traps: once normal rack handling returns 1, it reads the rack UID and
 * the new name from the trap's varbinds and finds the rack device by its agent GUID. It then
 * writes the new name into the container record of each device the rack holds, and renames the
 * rack device itself. The two static helpers are shared with other handlers: one scans varbinds by
 * name prefix, the other writes one column of a device's container record. The trap's own result
 * is returned unchanged, so the rename is a side effect on top of normal rack processing.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.core.querymanager.TableModelHandler;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

public class RackNameChangeTrapRuleHandler extends GenericTrapRuleHandler
{
  public static DebugSubsystem snmpTrapDebug = DebugOutput.getDebugSubsystem(
      "SNMPTraps");

  /*
   * Sets the given container name column of a device's
   * devContainerAndRole record.
   */
  public static void updateContainerName(int deviceKey, String newName, String fieldName)
  {
    // Both are declared outside the try so the finally block can close the statement and release
    // the connection whether the update succeeded or threw.
    PreparedStatement myStatement = null;
    Connection myConnection = null;

    try
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection(
          "device.updatedevContainerAndRole() 3878");
      // The column name is joined into the SQL text because a column cannot be a bound parameter;
      // for example, RackName gives update devContainerAndRole set RackName=? where deviceKey=?.
      String execStmt = "update devContainerAndRole set " + fieldName +
          "=? where deviceKey=?";
      DebugOutput.log(snmpTrapDebug, 40,
          "in RackNameChangeTrapRuleHandler.updateRackName - sql statement: " +
          execStmt);
      myStatement = myConnection.prepareStatement(execStmt);
      myStatement.setString(1, String.valueOf(newName));
      myStatement.setInt(2, deviceKey);

      // The count of changed rows is not checked, so a device with no container record is left as
      // it is and nothing is logged.
      myStatement.executeUpdate();

    }
    catch (SQLException myException)
    {
      // Failures are logged at level 5 and swallowed, so callers get no signal and carry on with
      // the next device.
      DebugOutput.log(snmpTrapDebug, 5, "failed to update rackName " +
                      myException);
    }
    finally
    {
      if (myStatement != null)
      {
        try
        {
          myStatement.close();
        }
        catch (SQLException myException)
        {
        }
      }
      if (myConnection != null)
      {
        try
        {
          // The connection is handed back to the database manager rather than closed directly;
          // errors while closing or releasing are ignored.
          DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
        }
        catch (SQLException myException)
        {
        }
      }
    }
  }

  /**
   * Returns the value of the first varbind whose name starts with the given prefix, or null if
   * none matches; a trap with two matching varbinds yields only the first.
   */
  public static String getVarbindValue(TrapInfo trap, String value)
  {
    String rackSerial = null;

    for (int i = 0; i < trap.getTrapVarbindCount(); i++)
    {
      String varbindName = trap.getTrapVarbindName(i);
      if (varbindName.startsWith(value))
      {
        rackSerial = trap.getTrapVarbindValue(i);
        break;
      }
    }
    return rackSerial;
  }

  public int filterTrap(TrapInfo trap, AlertSeverity severity_id,
                        boolean bService, TrapProcessor trapProc,
                        TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding)
  {
    RackTrapRuleHandler rackHandler = new RackTrapRuleHandler();

    int retval = rackHandler.filterTrap(trap, severity_id, bService, trapProc,
                                        dbData, trapForwarding);

    //if the rack trap was handled, update the rack name in the db
    if (retval == 1)
    {
      if (snmpTrapDebug.check(40))
      {
        DebugOutput.log(snmpTrapDebug, 40,
                        "in RackNameChangeTrapRuleHandler - changing rack names in db");
      }
      String rackUID = getVarbindValue(trap, "1.3.6.1.4.1.232.22.2.2.1.1.3");

      // An empty UID is treated as missing; a UID of ABC, for example, is looked up under the
      // agent GUID Rack_ABC.
      if (rackUID != null && rackUID.equals("") == false)
      {
        //get the rack device associated with this rackUID
        Device rackDev = Device.getDeviceByAgentGuid("Rack_" + rackUID);

        //change rack device name and in associated servers
        if (rackDev != null)
        {
          String rackName = RackNameChangeTrapRuleHandler.getVarbindValue(trap,
              "1.3.6.1.4.1.232.22.2.2.1.1.2");

          //get all devices in the rack
          Vector devsInRack = null;
          NodeAssociationsManager myNodeAssociationsManager = null;
          // If the associations manager cannot be loaded, the member list stays null, so members
          // keep their old rack name while the rack device itself is still renamed below.
          try
          {
            myNodeAssociationsManager = NodeAssociationsManager.
                getDefaultManager();
            devsInRack = myNodeAssociationsManager.getAllDevsInContainer(
                rackDev.getDeviceDbKey());
          }
          catch (NodeAssociationsPersistenceException nape)
          {
            DebugOutput.log(snmpTrapDebug, 25,
                            "NodeAssociationsPersistenceException in rackNameChangetraprulehandler " +
                            nape);
          }
          //update names in their db records to match the rack name
          if (devsInRack != null)
          {
            for (int i = 0; i < devsInRack.size(); i++)
            {
              Integer devKey = (Integer) devsInRack.get(i);
              Device dev = Device.getDeviceById(devKey);
              if (dev != null)
              {
                // Each member's container record gets the new rack name before the rack's own
                // record changes and before views are told the topology has changed.
                updateContainerName(dev.getDeviceDbKey(), rackName, "RackName");
                if (snmpTrapDebug.check(40))
                {
                  DebugOutput.log(snmpTrapDebug, 40,
                                  "in RackNameChangeTrapRuleHandler - updating Rack name for device " +
                                  dev.getDeviceName());
                }
              }
            }
          }

          //update the main record of the rack
          rackDev.setDeviceName(rackName);
          rackDev.update();

          //notify views that the topology has changed
          TableModelHandler.notifyViewTopoHasChanged();
        }

        else if (snmpTrapDebug.check(40))
        {
          DebugOutput.log(snmpTrapDebug, 40,
                          "in RackNameChangeTrapRuleHandler - couldn't find device for rackUID " +
                          rackUID);
        }

      }

      else if (snmpTrapDebug.check(40))
      {
        DebugOutput.log(snmpTrapDebug, 40,
                        "in RackNameChangeTrapRuleHandler - couldn't get rackUID");
      }

    }

    return retval;

  }

}
