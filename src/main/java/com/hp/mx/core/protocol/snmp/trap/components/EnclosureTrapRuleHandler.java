package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * Finds the enclosure device a trap refers to and hands it to CommonInfrastructureTrapRuleHandler.
 */
public class EnclosureTrapRuleHandler extends GenericTrapRuleHandler
{
  public static DebugSubsystem snmpTrapDebug = DebugOutput.getDebugSubsystem(
      "SNMPTraps");

  /*
   * Filter function for enclosure traps. Resolves the source device from the
   * enclosure serial number, falling back to the trap's stack address.
   *
   * @return result of the common infrastructure handler, or 0 if no device
   */
  public int filterTrap(TrapInfo trap, AlertSeverity severity_id,
                        boolean bService, TrapProcessor trapProc,
                        TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding)
  {
    Device sourceDev = null;
    int retval = 0;

    //get the serial number of the enclosure
    String enclSerial = null;
    // The labelled block stops the search at the first serial varbind, so later ones are ignored.
    varbindLoop:
    {
      for (int i = 0; (i < trap.getTrapVarbindCount()); i++)
      {
        String varbindName = trap.getTrapVarbindName(i);
        // A prefix match, so the varbind name may carry a trailing instance index.
        if (varbindName.startsWith("1.3.6.1.4.1.232.22.2.3.1.1.1.7"))
        {
          enclSerial = trap.getTrapVarbindValue(i);
          break varbindLoop;
        }
      }
    }

    //get the Device number associated with the enclosure serial number
    if (enclSerial != null)
    {
      NodeAssociationsManager myNodeAssociationsManager = null;
      try
      {
        myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();
        // 14 is the enclosure association type.
        int theEnclDeviceKey = myNodeAssociationsManager.
            getAssociatedDeviceKey(enclSerial, 14);
        sourceDev = Device.getDeviceById(new Integer(theEnclDeviceKey));
      }
      catch (NodeAssociationsPersistenceException nape)
      {
        DebugOutput.log(snmpTrapDebug, 25,
                        "NodeAssociationsPersistenceException in bladetraprulehandler " +
                        nape);
      }
    }

    //the last resort solution
    if (sourceDev == null)
    {
      // Used when there is no serial varbind, the association lookup failed, or the key maps to no
      // device.
      sourceDev = AddressableDevice.getDeviceByIpAddress(trap.
          getTrapStackAddress());
    }

    //Call common part with set device
    if (sourceDev != null)
    {
      CommonInfrastructureTrapRuleHandler commonHandler = new
          CommonInfrastructureTrapRuleHandler();
      retval = commonHandler.filterTrap(trap, severity_id,
                                        bService, trapProc,
                                        dbData, trapForwarding, sourceDev);
    }

    // 0 when no device could be found by either route.
    return retval;
  }
}
