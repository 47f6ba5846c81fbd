/*
 * Runs as a task that re-sends one held trap through an SNMP request after screening its target
 * address. The held trap record is changed in place when a default port is added.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.utilities.DebugOutput;

//Forwards a trap unless it is addressed to an empty, loopback or local host address
public class TrapForwarding implements Runnable
{
  protected TrapInfo trapInfo;

  public TrapForwarding(TrapInfo TRAPINFO)
  {
    this.trapInfo = TRAPINFO;
  }

  /**
   * Any Exception, such as a null trap address reaching trim, is caught at the end and logged at
   * level 15, so a failed forward does not escape to the thread running this task.
   */
  public synchronized void run()
  {
    try
    {
      String TmpIPAddress = this.trapInfo.getTrapAddress();
      SnmpRequest snmpRequest;
      snmpRequest = new SnmpRequest();
      TmpIPAddress = TmpIPAddress.trim();

      //check for empty or loop back address
      if ( (TmpIPAddress.length() == 0) ||
          (TmpIPAddress.equalsIgnoreCase("127.0.0.1"))
          )
      {
        DebugOutput.log(TrapProcessor.snmpTrapDebug, 5,
                        "Drop forward Trap to empty address or 127.0.0.1");
        return;
      }
      Device devFromIp = null;
      Device HostIP = null;
      String IPStr;
      // The target address is matched to a known device and compared by reference with the local
      // host device; a missing local host device also stops the forward.
      devFromIp = AddressableDevice.getDeviceByIpAddress(TmpIPAddress);
      HostIP = DiscoverTheCMSLocalHost.getTheXeDevice();

      //check for local host
      if (HostIP == null || devFromIp == HostIP)
      {
        if (HostIP == null)
        {
          IPStr = "null";
        }
        else
        {
          IPStr = DiscoverTheCMSLocalHost.getTheXeLocalHostName();
        }
        DebugOutput.log(TrapProcessor.snmpTrapDebug, 5,
                        "Drop forward Trap to IP= " + TmpIPAddress +
                        " LocalHost=" + IPStr);
        return;
      }

      // These checks run only when the JVM has assertions enabled, and a failed check raises an
      // Error, which the catch of Exception below does not take.
      assert this.trapInfo.getTrapAddress() != null;
      assert this.trapInfo.getTrapCommunity() != null;
      assert this.trapInfo.getTrapEnterprise() != null;
      assert this.trapInfo.getTrapGenericId() != null;
      assert this.trapInfo.getTrapSpecificId() != null;
      assert this.trapInfo.getTrapStackAddress() != null;
      assert this.trapInfo.getTrapTime() != null;

      String trapAddress = this.trapInfo.getTrapAddress();
      if (trapAddress.indexOf(':') == -1)
      {
        this.trapInfo.setTrapAddress(trapAddress + ":162");

      }

      snmpRequest.SnmpSendTrap(this.trapInfo); // send the trap

    }

    catch (Exception e)
    {
      DebugOutput.log(TrapProcessor.snmpTrapDebug, 15,
                      "Exception on trap forwarding..." + e.getMessage());

    }
  }
}
