/*
 * Handles rack traps by finding the device that sent them and passing it to the common
 * infrastructure handler, whose result is returned. The device is first sought by the rack UID
 * varbind, turned into an agent GUID, and failing that by the trap's stack address. If neither
 * lookup finds a device, nothing is processed and 0 is returned.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

public class RackTrapRuleHandler extends GenericTrapRuleHandler
{
  public static DebugSubsystem snmpTrapDebug = DebugOutput.getDebugSubsystem(
      "SNMPTraps");

  /*
   * Returns the rack UID varbind value of the trap, or an empty string
   * if the trap has none.
   */
  public static String getRUID(TrapInfo trap)
  {
    // Starting from an empty string means a trap without the rack UID varbind yields an empty
    // string rather than null.
    String rackSerial = "";
    for (int i = 0; i < trap.getTrapVarbindCount(); i++)
    {
      String varbindName = trap.getTrapVarbindName(i);
      if (varbindName.startsWith("1.3.6.1.4.1.232.22.2.2.1.1.3"))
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

    Device sourceDev = null;
    int retval = 0;

    // lookup source using Rack serial number
    String rackSerial = null;
    rackSerial = getRUID(trap);

    // Because getRUID returns an empty string when the varbind is absent, this check only skips a
    // null varbind value; an empty UID is still looked up as the GUID Rack_.
    if (rackSerial != null)
    {
      sourceDev = Device.getDeviceByAgentGuid("Rack_" + rackSerial);
    }

    //the last resort solution
    if (sourceDev == null)
    {
      sourceDev = AddressableDevice.getDeviceByIpAddress(trap.
          getTrapStackAddress());
    }
    if (snmpTrapDebug.check(40))
    {
      DebugOutput.log(snmpTrapDebug, 40,
                      "in RackTrapRuleHandler - rackSerial: " + rackSerial +
                      " sourceDev: " +
                      (sourceDev != null ? sourceDev.getDeviceName() : null));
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

    return retval;
  }
}
