package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxNameValuePair;
import com.hp.mx.core.objectmodel.MxObjectID;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MxNodeAddressableDeviceMediator
{
	private static NodeUrlManager ourNodeUrlManager = NodeUrlManager.getDefaultManager();
	private static NodeUrlTypeManager ourNodeUrlTypeManager = NodeUrlTypeManager.getDefaultManager();

	/**
	 * given an addressable device object, create an mx node as defined by the
	 * java interface only
	 */
	public static MxNode createMxNode(AddressableDevice device)
	{
		MxNode node = new MxNode();

		// the node always gets a hardware device
		MxHardwareDevice hwDev = new MxHardwareDevice();
		node.setHWDevice(hwDev);

		try
		{
			// node and hardware device get a copy of the device's object id
			MxObjectID copyOfObjectID = new MxObjectID(device.getObjectID());
			node.setObjectID(copyOfObjectID);
			hwDev.setObjectID(copyOfObjectID);

			DeviceStatusType statusType = device.getOverallStatus();
			int statusValue = statusType.getStatusValue();
			String str = new Integer(statusValue).toString();
			node.setHWAttribute("OverallStatus", str);
		}
		catch (MxInvalidNodeNameException e)
		{
		}

		node.setHostName(device.getDeviceFullDNSName());

		int ipAddressCount = device.getIpAddressCount();
		for (int i = 0; i < ipAddressCount; i++)
		{
			String ipAddress = device.getIpAddress(i);
			node.addIPAddress(ipAddress);
		}

		int ipxAddressCount = device.getIpxAddressCount();
		for (int i = 0; i < ipxAddressCount; i++)
		{
			String ipxAddress = device.getIpxAddress(i);
			node.addIPXAddress(ipxAddress);
		}

		node.setCreatedBy(device.getCreatedBy());
		node.setCreatedTime(device.getCreatedTime());
		node.setModifiedBy(device.getModifiedBy());
		node.setModifiedTime(device.getModifiedTime());
		
		node.setOSNameStr(device.getOSName());
		node.setOSName(device.getOSType());
		node.setOSRevision(device.getOSVersion());
		node.setOSRevisionText(device.getOSDescription());
		node.setOSVendor(device.getOSVendor());
		
		node.setTrustStatus(device.getTrustStatus());

		node.setModel(device.getProductModel());
		node.setDeviceType(device.getProductTypeStr());
		node.setDeviceSubType(device.getProductSubTypeStr());		
		node.setSerialNumber(device.getSerialNumber());
		node.setProductId(device.getProductId());
		
		// A protocol is added only when its enabled flag is exactly 1; any other value leaves it
		// out of the node.
		if(device.getSnmpEnabled() == 1)
		{
			node.addProtocolSupport(
				"SNMP",
				device.getSnmpVersionString());
		}

		if(device.getDmiEnabled() == 1)
		{
			node.addProtocolSupport(
				"DMI",
				device.getDmiVersionString());
		}

		if(device.getSSHEnabled() == 1)
		{
			node.addProtocolSupport(
				"SSH",
				device.getSSHVersionString());
		}

		if(device.getWbemEnabled() == 1)
		{
			node.addProtocolSupport(
				"WBEM",
				device.getWbemVersionString());
		}

		if(device.getSMHEnabled() == 1)
		{
			node.addProtocolSupport(
				"SMH",
				device.getSMHVersionString());
		}
		
		node.setWmiProxyIPAddress(device.getWmiProxyIPAddress());
		node.setWmiProxyPort(device.getWmiProxyPort());
		node.setServerRole(device.getServerRole());
		// This stores the numeric status value, distinct from the status value written to the
		// OverallStatus attribute above.
		hwDev.setOverallStatus(new Integer(device.getOverallStatus().getStatusNumValue()));
		node.setDiscoveredDeviceEventId(device.getDiscoveredDeviceEventId());
		
		
		Hashtable propHash = device.getDevicePropertiesHash();
		
		if(null != propHash)
		{
			String propName;
			
			// Every key and value is cast to String, so a non-string entry throws
			// ClassCastException.
			for(Enumeration propNames = propHash.keys(); propNames.hasMoreElements();)
			{
				propName = (String) propNames.nextElement();
				node.addClientAttribute(propName, (String)propHash.get(propName));
			}
		}
		
		// The management URL is taken from the URL of type hp.preferredUrl if the
		// device has one. Otherwise, if the device has a compaq.hmmo URL, the
		// management URL is built from the device link name (https on 2381 when
		// SSL is enabled, http on 2301 otherwise).
		
		DeviceUrlType urlType = ourNodeUrlTypeManager.getUrlTypeByName("hp.preferredUrl");
		boolean bMgmtUrlSet = false;
		
		if(urlType != null)
		{
			DeviceUrl mgmtUrl = ourNodeUrlManager.getDeviceUrl(device.getDeviceDbKey(), urlType);
			
			if(mgmtUrl != null)
			{
				node.setManagementURL(mgmtUrl.getUrl());
				bMgmtUrlSet = true;
			}
			
		}
	
		// The compaq.hmmo.Proxy type is checked first; only when it is absent or has no URL for
		// this device are all URL names scanned for a "compaq.hmmo" prefix, ignoring case.
		if(bMgmtUrlSet == false)
		{
			boolean hasElmHmmo = false;
			urlType = ourNodeUrlTypeManager.getUrlTypeByName("compaq.hmmo.Proxy");
			
			if(urlType != null)
			{
				DeviceUrl mgmtUrl = ourNodeUrlManager.getDeviceUrl(device.getDeviceDbKey(), urlType);
									
				if(mgmtUrl != null)
				{
					hasElmHmmo = true;
				}
			}
			
			if(hasElmHmmo == false)
			{
				List allUrls = ourNodeUrlManager.getAllUrlsForANode(device.getDeviceDbKey());
				DeviceUrl du = null;
				
				for(Iterator i = allUrls.iterator(); i.hasNext() && hasElmHmmo == false;)
				{
					du = (DeviceUrl)i.next();
					if(du.getUrlName().toLowerCase().startsWith("compaq.hmmo") == true)
					{
						hasElmHmmo = true;
					}
				}
			}
	
			if(hasElmHmmo == true)
			{
				String u = "http://" + device.getDeviceLinkName() + ":2301/";
				
				if(device.getSslEnabled() == true)
				{
					u = "https://" + device.getDeviceLinkName() + ":2381/";
				}
				
				node.setManagementURL(u);
			}
		}
		

		// This runs whether or not a management URL was found, so every stored URL appears on the
		// node even when none qualifies as the management URL.
		List allUrls = ourNodeUrlManager.getAllUrlsForANode(device.getDeviceDbKey());
		DeviceUrl curUrl = null;
		
		for(Iterator iter = allUrls.iterator(); iter.hasNext(); )
		{
			curUrl = (DeviceUrl)iter.next();
							
			// every device url becomes a client attribute prefixed by URL:
			
			node.addClientAttribute("URL:" + curUrl.getUrlName(), curUrl.getUrl());
		}

		return node;
	}

	
	/**
	 * given an mx node object, create an adressable device
	 * but only assign fields found in the java interface only
	 */
	public static AddressableDevice createAddressableDevice(MxNode node)
	{
		AddressableDevice device = new AddressableDevice();
		assignAddressableDeviceFields(node, device);

		// add all ip addresses of the node
		String[] ipAddressList = node.getIPAddressArray();
		// Addresses are added in the node's order; updateAddressableDevice relies on that order
		// when comparing.
		for (int i = 0; i < ipAddressList.length; i++)
		{
			device.setIpAddress(ipAddressList[i]);
		}

		return device;
	}
	

	/**
	 * update the passed in addrDevice with the data from the node
	 */
	public static void updateAddressableDevice(MxNode node, AddressableDevice device)
	{
		// update all the fields on the adressable device
		// for anything that is actually available from the Mx node
		// but only ip addresses that have changed
		assignAddressableDeviceFields(node, device);
		// update() runs before the IP addresses are reconciled, so the address changes below are
		// applied after the device has been updated.
		device.update();
		
		// now handle the ip addresses
		String[] nodeIPAddressList = node.getIPAddressArray();
		boolean addressChanged = false;

		// if the ip address count is different from the existing one
		// then assume they changed
		int addressCount = device.getIpAddressCount();
		// A count mismatch counts as a change; with equal counts the comparison is
		// order-sensitive, so the same addresses in a different order still trigger a full
		// replace.
		if (addressCount == nodeIPAddressList.length)
		{
			// length same, verify them all
			for (int i = 0; i < addressCount; i++)
			{
				String deviceIPAddress = device.getIpAddress(i);
				if (!deviceIPAddress.equals(nodeIPAddressList[i]))
				{
					addressChanged = true;
					break;
				}
			}
		}
		else
		{
			addressChanged = true;
		}

		if (addressChanged)
		{
			// The current addresses are copied out first because removing while indexing by
			// getIpAddress(i) would shift the remaining entries and skip some.
			String[] ipList = new String[addressCount];
			for (int i = 0; i < addressCount; i++)
			{
				ipList[i] = device.getIpAddress(i);
			}

			for (int i = 0; i < addressCount; i++)
			{
				device.removeIpAddress(ipList[i]);
			}

			// now add all the new ones from the node
			for (int i = 0; i < nodeIPAddressList.length; i++)
			{
				device.setIpAddress(nodeIPAddressList[i]);
			}
		}
	}

	/**
	 * pulls out the fields from an mx node and assigns them to an addressable device
	 */
	private static void assignAddressableDeviceFields(MxNode node, AddressableDevice device)
	{
		// Name slots 0 and 4 receive the node name and host name respectively.
		device.setDeviceName(0, node.getName().toString());
		device.setDeviceName(4, node.getHostName());

		device.setCreatedTime(node.getCreatedTime());
		device.setCreatedBy(node.getCreatedBy());
		device.setModifiedTime(node.getModifiedTime());
		device.setModifiedBy(node.getModifiedBy());

		device.setOSName(node.getOSNameStr());
		device.setOSType(node.getOSName());
		device.setOSVendor(node.getOSVendor());
		device.setOSVersion(node.getOSRevision());
		device.setOSDescription(node.getOSRevisionText());
		device.setTrustStatus(node.getTrustStatus());

		device.setSerialNumber(node.getSerialNumber());
		device.setProductId(node.getProductId());
		device.setProductModel(node.getModel());
		
		// A device type or subtype the device rejects is ignored, leaving the previous product
		// type values in place.
		try
		{
			device.setProductType(node.getDeviceType());
			device.setProductSubType(node.getDeviceSubType());
		}
		catch (Exception ex)
		{
		}

		List allProtos = node.getProtocolSupportList();

		Iterator iter = allProtos.iterator();
		String curNodeProto = null;

		while (iter.hasNext())
		{
			curNodeProto = (String) iter.next();

			// parse the proto and ver from the proto
			StringTokenizer strtok = new StringTokenizer(curNodeProto, ":");
			int tokens = strtok.countTokens();

			if (tokens == 0)
			{
				continue;
			}

			String protoId = "";
			String protoVer = "";
			protoId = strtok.nextToken();

			if (tokens == 2)
			{
				protoVer = strtok.nextToken();
			}

			// now set the addr device props
			if (protoId.equals("SNMP"))
			{
				device.setSnmpEnabled(1);
				device.setSnmpVersionString(protoVer);
			}
			else if (protoId.equals("DMI"))
			{
				device.setDmiEnabled(1);
				device.setDmiVersionString(protoVer);
			}
			else if (protoId.equals("SSH"))
			{
				device.setSSHEnabled(1);
				device.setSSHVersionString(protoVer);
			}
			else if (protoId.equals("WBEM"))
			{
				device.setWbemEnabled(1);
				device.setWbemVersionString(protoVer);
			}
			else if (protoId.equals("SMH"))
			{
				device.setSMHEnabled(1);
				device.setSMHVersionString(protoVer);
			}
		}

		device.setServerRole(node.getServerRole(), false);
		
		// The OverallStatus attribute must hold an integer string, as written by createMxNode;
		// null or non-numeric text throws NumberFormatException out of this method.
		int status = new Integer(node.getHWAttribute("OverallStatus")).intValue();
		MxHardwareDevice hwDev = node.getHWDevice();
		if ( hwDev != null) {
			device.setOverallStatus(DeviceStatusType.getStatusTypeByNumVal(hwDev.getOverallStatus()));
		}
		
		// This always overrides the status set from the hardware device above, so the attribute
		// value, not the hardware device's numeric value, is what the device keeps.
		device.setOverallStatus(DeviceStatusType.getStatusTypeByVal(status));

		device.setServerRole(node.getServerRole(), false);
		

		// bring over any client attributes
		int idx = 0;
		MxNameValuePair[] nvPair = node.getClientAttributes();
		String curAttrName = null;

		for (; idx < nvPair.length; idx++)
		{
			curAttrName = nvPair[idx].getName();

			// attributes prefixed by URL: are not copied as device properties
			
			if (curAttrName.startsWith("URL:") == false)
			{
				device.setDeviceProperty(curAttrName, nvPair[idx].getValue());
			}
		}
	}
}
