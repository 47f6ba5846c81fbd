package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.tools.identification.DeviceIdentificationEventData;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxGetHostName;

public class DiscoverTheCMSLocalHost 
{
	
	// STATIC MEMBERS
	
	static String theCmsHostName;
	static String[] theCmsIpAddresses;
	static AddressableDevice theCmsDevice;
	public static DebugSubsystem discoveryDebug = DebugOutput.getDebugSubsystem("Discovery");

	// One time setup: look up the local host name and all of its IP addresses
	static
	{
		try
		{
			// A failure here is only logged, leaving the name and address list null; the loop in
			// ensureTheXeHostExists then does not run and the null host name goes to the resolver.
			theCmsHostName = MxGetHostName.getHostname().toLowerCase();

			theCmsIpAddresses = MxGetHostName.getAllIPs();
			discoveryDebug.log(5,"CMS Host name is " + theCmsHostName);
			if (null  == theCmsIpAddresses)
			{
				discoveryDebug.log(1,"WARNING: could not get local hosts IP Address");
			}
		}
		catch (Exception ex)
		{
			DebugOutput.log(discoveryDebug, 3, "ADD CMS Device error " + ex);
		}
		// Called for its side effect so the device manager exists before any device lookups or
		// adds made by this class.
		Device.getDefaultDeviceManager();
	}

	
	

	public static String getTheXeLocalHostName()
	{
		return theCmsHostName;
	}

	
	/**
	 * getTheXeLocalHostIp -
	 * Return all of our IP addresses as Strings.
	 */
	public static String[] getTheXeLocalHostIp() 
	{
		return theCmsIpAddresses;
	}


	
	/**
	 * getTheXeDevice -
	 * Return our Device record, creating it first if it does not exist yet.
	 */
	public static Device getTheXeDevice() 
	{
		if (theCmsDevice == null)
		{
			ensureTheXeHostExists(false);
		}
		
		if (theCmsDevice != null)
		{
			DebugOutput.log(discoveryDebug, 13,"THE CMS Device is " + theCmsDevice + " ID " + theCmsDevice.getDeviceDbKey());
		}
		else
		{
			DebugOutput.log(discoveryDebug, 5, "THE CMS Device was not created/set ");
		}
		return theCmsDevice;
	}



	/**
	 * ensureTheXeHostExists
	 * Assume there is only ONE CMS Device record corresponding to the localhost.
	 * It might have multiple IPs; loop over them, resolve, and ADD the device if never
	 * before added. Returns true if the device was added.
	 */

	public static boolean ensureTheXeHostExists(boolean isStartup)
	{
		boolean oneAdded = false;
		boolean cmsServerExists = false;

		// Only the first non-loopback address that yields a device sets theCmsDevice; every later
		// address is just set on that same device with setIpAddress.
		for (int i=0; theCmsIpAddresses != null && i < theCmsIpAddresses.length; i++)
		{
			String curIp = theCmsIpAddresses[i];
			discoveryDebug.log(15, "ensure CMS exists, cur IP " + curIp + " host " + theCmsHostName);
			
			// skip the loopback address
			if (!curIp.equals("127.0.0.1"))
			{
				
				AddressableDevice tmpDev = null;
		
				//see if a device with this IP has already been loaded
				tmpDev = AddressableDevice.getDeviceByIpAddress(curIp);
				try 
				{
						// An already loaded device is reused and re-resolved but not added again,
						// so oneAdded stays false on this path.
						if (tmpDev != null && theCmsDevice == null)
						{
							//found an existing device for this ip, use it
							theCmsDevice = tmpDev;
							DiscoverySystemResolver gm = new DiscoverySystemResolver(theCmsHostName, curIp, true);
							gm.setIsCmsNodeResolving();
							gm.startNodeResolving();
							cmsServerExists = true;
							//now persist the key
							GlobalSettings.setProperty("CMSDeviceKey", "" + theCmsDevice.getDeviceDbKey());
						}
						else if (theCmsDevice == null)
						{
							DiscoverySystemResolver gm = new DiscoverySystemResolver(theCmsHostName, curIp, true);
							gm.setIsCmsNodeResolving();
							theCmsDevice = gm.startNodeResolving();

							// No identification event is fired at startup; verifyXeHostIdState
							// fires it later for the current device.
							if (isStartup == false)
							{
								DeviceIdentificationEventData idData = new DeviceIdentificationEventData (theCmsDevice, null, null);
								GenericEvent identifyEvent = new GenericEvent(idData, DiscoveryController.AUTOMATION_EVENT_FOR_DISCOVERY_ID_REQUEST, idData);
								InterconnectEngine.maEngine.fireEvent(identifyEvent);
							}
							
							// persist to the db and store the key
							theCmsDevice.addDevice();
							GlobalSettings.setProperty("CMSDeviceKey", "" + theCmsDevice.getDeviceDbKey());
							oneAdded = true;
							cmsServerExists = true;
						}
						else
						{ 
							theCmsDevice.setIpAddress(curIp);
							cmsServerExists = true;
						}

				} 
				catch (Exception ex) 
				{
						discoveryDebug.log(3, "ADD XE Device error " + ex);
				}
			}
		}

		// no usable IP, resolve once without an IP
		if (!cmsServerExists) 
		{
			try 
			{
				DiscoverySystemResolver gm = new DiscoverySystemResolver(theCmsHostName, null, true);
				gm.setIsCmsNodeResolving();
				theCmsDevice = gm.startNodeResolving();
				if (isStartup == false)
				{
					DeviceIdentificationEventData idData = new DeviceIdentificationEventData (theCmsDevice, null, null);
					GenericEvent identifyEvent = new GenericEvent(idData, DiscoveryController.AUTOMATION_EVENT_FOR_DISCOVERY_ID_REQUEST, idData);
					InterconnectEngine.maEngine.fireEvent(identifyEvent);
				}
				if (theCmsDevice.isDevicePending() == true)// only add when pending
				{
					theCmsDevice.addDevice();
				}
				oneAdded = true;
				cmsServerExists = true;
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		return oneAdded;
	}
	public static void verifyXeHostIdState ()
	{
		// theCmsDevice may still be null here if the CMS device was never found or created.
		DeviceIdentificationEventData idData = new DeviceIdentificationEventData (theCmsDevice, null, null);
		GenericEvent identifyEvent = new GenericEvent(idData, DiscoveryController.AUTOMATION_EVENT_FOR_DISCOVERY_ID_REQUEST, idData);
		InterconnectEngine.maEngine.fireEvent(identifyEvent);
	}

}
