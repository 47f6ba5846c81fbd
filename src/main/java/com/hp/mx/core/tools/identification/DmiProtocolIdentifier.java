/*
 * Probes a device for DMI support and records the verdict on the Device as a flag (1 or 0) plus a
 * version string ("2.0" or empty), persisted with update(). The global "dmi_check_state" setting
 * and the device's working address are checked first, and failing either leaves the device
 * untouched. The probe used depends on the management server's platform: on HP-UX it registers a
 * DmiCall and reads a general-information table, and on Windows it sends a DCE RPC DmiRequest over
 * TCP. On any other platform it only logs. On either supported platform, a known OS type that does
 * not match the server's family is marked disabled without probing.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.dmi.DmiRequest;
import com.hp.mx.core.protocol.dmi.DmiResponse;
import com.hp.mx.core.tools.datacollection.collectors.CollectorException;
import com.hp.mx.core.tools.datacollection.collectors.dmi.UXDMIConstants;
import com.hp.mx.core.tools.datacollection.collectors.dmi.platformux.DmiCall;
import com.hp.mx.core.tools.datacollection.collectors.dmi.platformux.DmiTable;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxCMS;

public class DmiProtocolIdentifier extends BaseIdentifier implements UXDMIConstants {

	/**
	 * Each path that reaches a verdict sets both the flag and the version string, then calls
	 * update(). The two early returns for a disabled setting or a missing address change nothing
	 * on the device.
	 */
	public void identifyNode(Device deviceObject, DeviceIdentificationData stateObject)
	{
		String modelName = "";
        String deviceTypeStr = null;

        dbgIdStr = "ID#" + myThreadIdentifier + " " + deviceObject.getDeviceName();

		// The default "checked" means a missing setting counts as enabled; any other stored value
		// skips detection.
		String dmiEnabled = GlobalSettings.getProperty("dmi_check_state", "checked");
		
		if(!dmiEnabled.equals("checked"))
		{
			DebugOutput.log(IdentificationComponent.identificationDebug, 20, "DMI Device Identification skiped (DMI DISABLED GLOBALLY) on " + dbgIdStr);
			return;
		}
		
		// Both a nonzero address count and a non-null working address are needed, because the
		// working address is the target of every probe below.
		if (deviceObject.getIpAddressCount() == 0 || deviceObject.getWorkingAddress() == null) {
			DebugOutput.log(IdentificationComponent.identificationDebug, 20, "DMI Device Identification skiped no IP address for " + dbgIdStr);
			return;
		}
		
		DebugOutput.log(IdentificationComponent.identificationDebug, 15, "DMI Protocol detection Identification starting for " + dbgIdStr);

		// check for non windows systems

		if( MxCMS.isWindows() && 
			( stateObject.getOSType()!=null &&
			  !stateObject.getOSType().trim().equals("") && 
			  !stateObject.getOSType().startsWith("WIN") ) )
		{
			// device is not a windows system
			deviceObject.setDmiEnabled(0);
			// Reached only when the OS type is non-null, not blank and lacks the "WIN" prefix. For
			// example, "LINUX" stops here, while a null or "" OS type falls through to the probe.
			deviceObject.setDmiVersionString("");
			deviceObject.update();
			DebugOutput.log(IdentificationComponent.identificationDebug, 15, "Found non-windows system from windows CMS, will not continue with DMI ");
			return;
		}
		
		
		// This branch ends in an unconditional return, so an HP-UX server never reaches the
		// Windows probe below.
		if ( MxCMS.isHPUX() ) 
		{
			DebugOutput.log(IdentificationComponent.identificationDebug, 15, "hpux dmi cms ");
			
			// Same rule as the Windows check, using the "HPUX" prefix: an unknown (null or blank)
			// OS type is still probed.
			if( stateObject.getOSType()!=null &&
			    !stateObject.getOSType().trim().equals("") && 
			    !stateObject.getOSType().startsWith("HPUX") )
			{
				// device is not a hpux system
				deviceObject.setDmiEnabled(0);
				deviceObject.setDmiVersionString("");
				deviceObject.update();
				return;
				
			}
			
			DmiCall dmi = new DmiCall();
			boolean retval = false;
			
			// set up the dmi calls and check it they work
			try {
				// An exception during registration is treated exactly like a false result, so the
				// device is marked as not supporting DMI.
				retval = dmi.registerDmi(deviceObject.getWorkingAddress());
			} catch (Exception ex) {
				retval = false;
				DebugOutput.log(IdentificationComponent.identificationDebug, 20, "UX DMI Call resulted in an Exception during connect " + dbgIdStr);
			}
			if (retval) {
				DmiTable csTable = null;

				try {
					// DMI counts as available only if this table comes back non-null. A
					// CollectorException leaves csTable null, which leads to the disabled branch.
					csTable = dmi.getInformation("HP-UX Standard Groups Definition","General Information");
				} catch (CollectorException ex) {
					DebugOutput.log(IdentificationComponent.identificationDebug, 15, "Exception in UX DMI Call during General Information Collection " + dbgIdStr);
				}

				if (csTable != null) {
					deviceObject.setDmiEnabled(1);
					deviceObject.setDmiVersionString("2.0");
					deviceObject.update();
					DebugOutput.log(IdentificationComponent.identificationDebug, 15, "DMI is available on HPUX CMS ");
				}
				else {
					deviceObject.setDmiEnabled(0);
					deviceObject.setDmiVersionString("");
					deviceObject.update();
					DebugOutput.log(IdentificationComponent.identificationDebug, 15, "DMI is not available on HPUX CMS ");
				}
				// Unregistration happens only on the path where registerDmi succeeded.
				dmi.unregisterDmi();
			} 
			else {
				deviceObject.setDmiEnabled(0);
				deviceObject.setDmiVersionString("");
				deviceObject.update();
				DebugOutput.log(IdentificationComponent.identificationDebug, 15, "DMI is not available on HPUX CMS ");
			}
			return;
		}
		
		if (MxCMS.isWindows())
		{
			DebugOutput.log(IdentificationComponent.identificationDebug, 15, "windows dmi cms ");


			DmiRequest dmiReq = new DmiRequest ();
			dmiReq.setNetAddress(deviceObject.getWorkingAddress());
			dmiReq.setRpcType       ("dce");
			dmiReq.setTransportType ("ncacn_ip_tcp");
			dmiReq.setUseEnumStrings(true);
			// One attribute request is enough here: any non-error response with at least one
			// attribute is taken as proof of DMI support.
			dmiReq.addDmiAttribute("*", "DMTF|ComponentID|*", "DMTF|Processor|*", "2", false);
			

			DmiResponse dmiRespObj = null;

			try
			{
				boolean dmiInstrumented;

				if(null != dmiReq)
				{
					//Connect to the device and make the request.
					dmiInstrumented = dmiReq.connect();
					if(dmiInstrumented == false)
						DebugOutput.log(IdentificationComponent.identificationDebug, 5, "DMI Identification: Failed to connect.");
				}
				else
				{
					dmiInstrumented = false;
					DebugOutput.log(IdentificationComponent.identificationDebug, 5, "DMI Identification: Probable database error as object is null.");
				}

				if(dmiInstrumented)
				{
					try {
						// Send and parse failures are turned into a null response, so they count
						// as "not instrumented" instead of reaching the outer catch.
						dmiReq.Send();
						dmiRespObj = dmiReq.parseResponseData();
					}
					catch (Exception e) {
						dmiRespObj = null;
					}

					if(dmiRespObj != null)
					{
						if(dmiRespObj.getIsError())
							dmiInstrumented = false;
						else
						{
							// A response that is not an error but has no first attribute still
							// counts as unsupported.
							if(dmiRespObj.getFirst() != null)
								dmiInstrumented = true;
							else
								dmiInstrumented = false;
						}
					}
					else
						dmiInstrumented = false;
				}

				if(dmiInstrumented == false)
				{
					deviceObject.setDmiEnabled(0);
					deviceObject.setDmiVersionString("");
					deviceObject.update();
					DebugOutput.log(IdentificationComponent.identificationDebug, 20, "Device does NOT supports windows DMI " + " " + dbgIdStr);
				}
				else
				{
					deviceObject.setDmiEnabled(1);
					deviceObject.setDmiVersionString("2.0");
					deviceObject.update();
					DebugOutput.log(IdentificationComponent.identificationDebug, 20, "Device supports windows DMI " + " " + dbgIdStr);
				}
			}
			catch (Exception ex) {
				// Exceptions from connect or from the device updates are only logged, and no
				// further verdict is written.
				DebugOutput.log(IdentificationComponent.identificationDebug, 20, "EXCEPTION in DMI Device protocol detection   " +  ex);
			}
			finally
			{
				// Runs on every exit from the Windows branch, including a failed connect.
				dmiReq.close();
			}
		}
		else
		{
			// On a server that is neither Windows nor HP-UX, the device's DMI fields are left as
			// they were.
			DebugOutput.log(IdentificationComponent.identificationDebug, 15, "non windows dmi/non hpux cms ");			
		}
	}
}
