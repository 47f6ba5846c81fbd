package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.core.querymanager.TableModelHandler;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Vector;

/**
 * Handles enclosure name change traps by running EnclosureTrapRuleHandler first, then copying the
 * new name to the enclosure record and to every device it contains.
 */
public class EnclNameChangeTrapRuleHandler extends GenericTrapRuleHandler
{
  public static DebugSubsystem snmpTrapDebug = DebugOutput.getDebugSubsystem(
      "SNMPTraps");

  /*
   * Filter function for enclosure name change traps. Runs the enclosure
   * handler and, on result 1, renames the enclosure and its contained devices.
   *
   * @return result of the enclosure trap handler
   */
  public int filterTrap(TrapInfo trap, AlertSeverity severity_id,
                        boolean bService, TrapProcessor trapProc,
                        TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding)
  {

    EnclosureTrapRuleHandler enclHandler = new EnclosureTrapRuleHandler();

    // The rename happens only when the enclosure handler returns 1; any other result is returned
    // unchanged and leaves the database untouched.
    int retval = enclHandler.filterTrap(trap, severity_id, bService, trapProc,
                                 dbData, trapForwarding);

    //if the enclosure trap was handled, update the enclosure name in the db
    if (retval == 1)
    {
      if (snmpTrapDebug.check(40))
      {
        DebugOutput.log(snmpTrapDebug, 40,
                        "in EnclNameChangeTrapRuleHandler - changing encl names in db");
      }

      NodeAssociationsManager myNodeAssociationsManager = null;
      Device enclDev = null;

      //get the node associations manager
      try
      {
        myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
      }
      catch (NodeAssociationsPersistenceException nape)
      {
        DebugOutput.log(snmpTrapDebug, 25,
                        "NodeAssociationsPersistenceException in enclNameChangetraprulehandler " +
                        nape);
      }

      //get enclosure serial from trap info
      String enclSer = RackNameChangeTrapRuleHandler.getVarbindValue(trap,
          "1.3.6.1.4.1.232.22.2.3.1.1.1.7");
      int theEnclDeviceKey;
      // An absent or empty serial skips the rename, but the enclosure handler's result is still
      // returned.
      if (enclSer != null && enclSer.equals("") == false)
      {
        //get device (14 is the enclosure association type)
        theEnclDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey(
            enclSer, 14);
        // Same lookup EnclosureTrapRuleHandler makes, so the device renamed here is the one the
        // trap was attributed to.
        enclDev = Device.getDeviceById(new Integer(theEnclDeviceKey));

        //change device name
        if (enclDev != null)
        {
          // enclName is null when the trap has no name varbind, and is written as it stands.
          String enclName = RackNameChangeTrapRuleHandler.getVarbindValue(trap,
              "1.3.6.1.4.1.232.22.2.3.1.1.1.9");

          //get all devices in the encl
          Vector devsInEncl = null;
          devsInEncl = myNodeAssociationsManager.getAllDevsInContainer(
              enclDev.getDeviceDbKey());

          //update names in their db records to match the enclosure name
          if (devsInEncl != null)
          {
            for (int i = 0; i < devsInEncl.size(); i++)
            {
              Integer devKey = (Integer) devsInEncl.get(i);
              Device dev = Device.getDeviceById(devKey);
              if (dev != null)
              {
                // Sets the EnclosureName column of each contained device's devContainerAndRole
                // row; keys that no longer resolve to a device are skipped.
                RackNameChangeTrapRuleHandler.updateContainerName(
                    dev.getDeviceDbKey(), enclName, "EnclosureName");

                //debugging info 
                if (snmpTrapDebug.check(40))
                {
                  DebugOutput.log(snmpTrapDebug, 40,
                                  "in EnclNameChangeTrapRuleHandler - updating Rack name for device " +
                                  dev.getDeviceName());
                }
              }
            }
          }

          //update the main record of the encl
          enclDev.setDeviceName(enclName);
          // The enclosure's own record is renamed after its members, and views are then told the
          // topology changed.
          enclDev.update();

          //notify views that the topology has changed
          TableModelHandler.notifyViewTopoHasChanged();
        }

        else if (snmpTrapDebug.check(40))
        {
          DebugOutput.log(snmpTrapDebug, 40,
                          "in EnclNameChangeTrapRuleHandler - couldn't find device for encl serial num " +
                          enclSer);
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
