/*
 * Matches a newly discovered device, given by name and IP or IPX address, against the devices
 * already stored, then reuses, renames or creates an AddressableDevice and moves the address onto
 * the winner. The constructor derives a short host name and loads the identifier plugins.
 * startNodeResolving may first probe the system through a temporary device for a unique
 * identifier. It then looks up existing devices by that identifier, by name and by address, and
 * compares the three results by identity to choose what to create, rename or move. The plugin
 * lists, the virtual partner names, the node access controller and the lock are static and shared
 * by every instance. Call setIsCmsNodeResolving, if needed, before startNodeResolving.
 */
package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.dns.InetXe;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.tools.identification.IdentifierIfc;
import com.hp.mx.core.tools.identification.IdentifierPluginData;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.nodesecurity.MxCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DiscoverySystemResolver {
	/**
	 * Standard SNMP sysName.0 object, queried only for devices a virtual partner claims.
	 */
	private static String SNMPSYSNAME_OID = "1.3.6.1.2.1.1.5.0";
	/**
	 * Every instance locks on this one static object in resolveByJustNameAndAddress, so lookups
	 * and device creation run one resolver at a time.
	 */
	private static Integer syncAdds = new Integer(0); // This need always be a
														// unique object
	static Vector listOfRegisteredVirtualDevicePartners = new Vector(5);

	/**
	 * The result returned by startNodeResolving, set by whichever resolution branch wins.
	 */
	private AddressableDevice theDiscoveredDevice;
	/**
	 * The three lookup results, compared by reference identity to tell whether the GUID, name and
	 * address point at the same stored device.
	 */
	private AddressableDevice deviceByGUID;
	private AddressableDevice deviceByAddress;
	private AddressableDevice deviceByName;

	private String dnsName;
	private String hostName;
	private String Address;
	/**
	 * Filled from name slot 1 of the temporary device after the identifier plugins run; while it
	 * is null, assignNameToDevice takes its non-SNMP path.
	 */
	private String myDevSnmpSysName = null;
	private String theUniqueIdentifierFromSystem = null;

	private boolean isAddressIp;
	boolean mySnmpHasError = false;
	private boolean isThisDeviceACluster = false;

	/**
	 * Starts true so that a device already named after its SNMP sysName keeps that name; it is set
	 * to false before a losing device is renamed, so later renames are not blocked.
	 */
	private boolean bypassDnsNameCheckFlag = true;
	private boolean isCmsAdd = false;
	private boolean isPassedInNameFullDns = false;
	/**
	 * Once set, this stays true for the rest of the instance, so later renames and createNewDevice
	 * use the full DNS name instead of the short host name.
	 */
	private boolean haveSameHostNameDiffDomain = false;

	private static DebugSubsystem myDebug = DebugOutput
			.getDebugSubsystem("DiscoveryResolver",
					"This handles resolving the device with existing systems, via a GUID, name, etc");

	private static List ourListOfIdentifierPluginDataObjects = null;
	private List myListOfIdentifierClasses;

	private static MxNodeAccessController ourNodeAccessController = null;

	private synchronized void loadPluginClasses() {

		// The plugin definitions are fetched from the controller once and cached statically. Each
		// instance still builds its own list of fresh IdentifierIfc objects.
		if (ourListOfIdentifierPluginDataObjects == null)
			ourListOfIdentifierPluginDataObjects = 
				DiscoveryController.getDefaultController().getLoadedIdentifierList();
		myListOfIdentifierClasses = new ArrayList();
		Iterator iter = ourListOfIdentifierPluginDataObjects.iterator();
		while (iter.hasNext()) {
			IdentifierPluginData curPluginDef = (IdentifierPluginData) iter.next();
			String curClassName = curPluginDef.getPluginClassName();
			Class c = null;
			try {
				// A class that fails to load, fails to instantiate, or does not implement
				// IdentifierIfc is logged and skipped, so the list may hold fewer entries than the
				// definitions.
				c = Class.forName(curClassName);
			} catch (Exception ex) {
				myDebug.log(5, "Identifer class load error on " + curClassName + " " + ex);
				c = null;
			}

			if (c != null)
				if (IdentifierIfc.class.isAssignableFrom(c))
					try {
						IdentifierIfc curIdClass = (IdentifierIfc) c.newInstance();
						myListOfIdentifierClasses.add(curIdClass);
						myDebug.log(15, "Identifer class added to list " + curClassName);
					} catch (InstantiationException ex) {
						myDebug.log(5, "Identifer class create error on " + curClassName + " " + ex);

					} catch (Exception ex) {
						myDebug.log(5, "Identifer class create error on " + curClassName + " " + ex);
					} else
					myDebug.log(5, "Identifer class does not support the  IdentifierIfc interface " + curClassName);
		}

		// If the factory throws, the controller stays null and the next constructor call tries
		// again; createNewDevice then finds no credentials.
		if (ourNodeAccessController == null)
			try {
				new MxNodeAccessControllerFactory();
				ourNodeAccessController = MxNodeAccessControllerFactory.getNodeAccessController();
			} catch (MxProtocolException e) {
				myDebug.log(10, " -- no wbem credential defined in the nodesecurity.xml file --\n" + e);
				myDebug.exception(e);
			} catch (Exception e) {
				myDebug.log(10, " -- exception --\n" + e);
				myDebug.exception(e);
			}
	}

	/**
	 * This is for plugins that use virtual devices. The interface
	 * VirtualDeviceInterface must be implemented
	 */
	public static void RegisterVirtualDevicePartnerClass(String className) {
		// Duplicate names are ignored, so a partner class is consulted at most once per
		// resolution.
		Enumeration e = listOfRegisteredVirtualDevicePartners.elements();
		while (e.hasMoreElements()) {
			String s = (String) e.nextElement();
			if (s.equals(className))
				return;
		}

		listOfRegisteredVirtualDevicePartners.addElement(className);
	}

	/**
	 * Must be called before startNodeResolving. It disables the GUID probe, renames a device found
	 * by short name to the host name, and skips the split of same-named hosts in different
	 * domains.
	 */
	public void setIsCmsNodeResolving() {
		isCmsAdd = true;
	}

	/**
	 * Constructor for Discovery Resolving DNS name and address
	 * 
	 * @param dnsName
	 *            the dnsName String
	 * @param Address
	 *            the Address
	 * @param isAddressIp
	 *            a true value means the address string is an ip
	 *            address
	 * Assign the given parameters to local variables
	 * Calls loadPluginClasses method to load all plugins
	 * If the given dns name equals the address the hostname value is the dns name
	 * If not, 
	 * 		If the dns name exists: 
	 * 				the hostname is everything up to a period from the dns name
	 * 		else the hostname value is the address
	 */
	public DiscoverySystemResolver(String dnsName, String Address, boolean isAddressIp) {
		this.dnsName = dnsName;
		this.Address = Address;
		this.isAddressIp = isAddressIp;
		this.deviceByGUID = null;
		this.deviceByName = null;
		this.deviceByAddress = null;
		theDiscoveredDevice = null;
		theUniqueIdentifierFromSystem = null;
		this.hostName = null;

		loadPluginClasses();
		myDebug.log(10, "Discovery Resolver called with an initial name of " + dnsName + " and address of "
				+ Address);

		if ((dnsName != null) && dnsName.equals(Address))
			hostName = dnsName;
		else if (dnsName != null) {
			// DNS Name passed in
			int nLength = dnsName.length();
			// The short name is built character by character until the first dot.
			hostName = "";
			for (int i = 0; i < nLength; i++) {
				char wrkChar = dnsName.charAt(i);
				if (wrkChar == '.') {
					isPassedInNameFullDns = true;
					break;
				}
				hostName = hostName + wrkChar;
			}
		} else
			hostName = Address;
	}

	/**
	 * Set an address of the given device
	 * 
	 * @param address
	 *            String containing the address
	 * @param deviceObj
	 *            AddressableDevice object
	 * If the given AddressableDevice parameter is NOT null
	 *    Log the name and address
	 *    If isAddressIp is true, set the IP address of the device to the given address parameter
	 *    If isAddressIp is false, set the IPX address of the device to the given address parameter
	 *    Then verify the addresses
	 * Otherwise log that the device object was null
	 */
	private void assignAddressToDevice(String address, AddressableDevice deviceObj) {
		if (deviceObj != null) {
			DebugOutput.log(myDebug, 25, "device object " + deviceObj.getDeviceName() + " assigned address "
					+ address);
			// The address kind is chosen by the constructor flag, not by parsing the string.
			if (isAddressIp)
				deviceObj.setIpAddress(address);
			else
				deviceObj.setIpxAddress(address);
			deviceObj.verifyIPAddresses();
			deviceObj.update();
		} else
			DebugOutput.log(myDebug, 25, "device object in assign address:Discovery Resolver returned null");
	}

	private void assignAddressAsNameToDevice(String address, AddressableDevice deviceObj) {
		// Makes a device that lost its name to another device take its own address as its name,
		// and blanks name slot 4 or slot 2 depending on the address kind.
		deviceObj.setDeviceName(address);
		if (isAddressIp)
			deviceObj.setDeviceName(4, "");
		else
			deviceObj.setDeviceName(2, "");
		deviceObj.update();
	}

	/**
	 * Set a name of the given device
	 * 
	 * @param name
	 *            String containing the name
	 * @param deviceObj
	 *            AddressableDevice object
	 * If the given AddressableDevice parameter is NOT null
	 *    Log the name
	 *    If the device has the nonuniquehostname property, its full DNS name is used as the name
	 *    If the snmp sys name is known
	 *    		If the current name matches the snmp sys name (or is null), the given name does not
	 *    		match it and the DNS name check is bypassed, the device is not renamed
	 *    		Otherwise the name is applied where it does not replace a real name with an address,
	 *    		and the DNS name (IP) or IPX name is recorded
	 *    Otherwise
	 *    		If the current name is not an address, rename when the name differs
	 *    		else rename the device
	 *    		Record the DNS name (IP) or IPX name
	 *    Call update on the device
	 * Otherwise log that the device object was null
	 */
	private void assignNameToDevice(String name, AddressableDevice deviceObj) {
		String tmpName;

		if (deviceObj != null) {
			DebugOutput.log(myDebug, 25, "device object " + deviceObj.getDeviceName()
					+ " may be renamed to " + name);
			// The current name is captured before any rename so that the later rules can compare
			// the old name with the proposed one.
			tmpName = deviceObj.getDeviceName();

			String pp = deviceObj.getDeviceProperty("nonuniquehostname");
			if (pp != null)
				haveSameHostNameDiffDomain = true;
			// With duplicate short names in play, the device is named by its full DNS name: the
			// passed-in dnsName when only the short part was offered, otherwise the name already
			// stored on the device.
			if (haveSameHostNameDiffDomain) {
				String fullName = deviceObj.getDeviceFullDNSName();
				if (isPassedInNameFullDns && name.equals(hostName))
					name = dnsName;
				else if (fullName != null)
					name = fullName;

			}

			if (myDevSnmpSysName != null) {
				// The name from SNMP wins: a device still named after its sysName, or unnamed, is
				// not renamed to anything else while bypassDnsNameCheckFlag is true, and only the
				// name slots below are written.
				if (((tmpName == null) || tmpName.equalsIgnoreCase(myDevSnmpSysName))
						&& !name.equalsIgnoreCase(myDevSnmpSysName) && bypassDnsNameCheckFlag) {
					DebugOutput.log(myDebug, 15, "device object " + deviceObj.getDeviceName()
							+ " not renamed to " + name + " cur name matches SNMP sysname " + tmpName);
					name = tmpName;
				} else if (isAddressIp) {
					if (InetXe.isValidIp(tmpName) && !InetXe.isValidIp(name)) {
						deviceObj.setDeviceName(name);
						DebugOutput.log(myDebug, 15, "Current name (TMPNAME) was " + tmpName + " and now it is "
								+ name);
					} else if (!InetXe.isValidIp(tmpName) && !InetXe.isValidIp(name)) {
						deviceObj.setDeviceName(name);
						DebugOutput.log(myDebug, 15, "Current name (TMPNAME) was " + tmpName + " and now it is "
								+ name);
					} else if (((tmpName == null) || InetXe.isValidIp(tmpName)) && (deviceByName == null)) {
						deviceObj.setDeviceName(name);
						DebugOutput.log(myDebug, 15, "Current name (TMPNAME) was " + tmpName + " and now it is "
								+ name);
					}
					// Name slot 4 receives dnsName when it differs from the address, or when no
					// device matched by name.
					if (((dnsName != null) && !dnsName.equals(Address)) || (deviceByName == null))
						deviceObj.setDeviceName(4, dnsName);
				} else {
					// The IPX branch mirrors the IP rules using isValidIPX and always records the
					// given name in slot 2.
					if (isValidIPX(tmpName) && !isValidIPX(name)) {
						deviceObj.setDeviceName(name);
						DebugOutput.log(myDebug, 15, "Current name (TMPNAME) was " + tmpName + " and now it is "
								+ name);
					} else if (!isValidIPX(tmpName) && !isValidIPX(name)) {
						deviceObj.setDeviceName(name);
						DebugOutput.log(myDebug, 15, "Current name (TMPNAME) was " + tmpName + " and now it is "
								+ name);
					}
					deviceObj.setDeviceName(2, name);
				}
			} else {
				// Without a sysName, a real current name is replaced only by a different name, and
				// an address-like current name is replaced as well.
				if (!InetXe.isValidIp(tmpName) && !isValidIPX(tmpName)) {
					if (!tmpName.equals(name))
						deviceObj.setDeviceName(name);
				} else if (!InetXe.isValidIp(name) || !isValidIPX(name))
					deviceObj.setDeviceName(name);
				if (isAddressIp) {
					if ((dnsName != null) && !dnsName.equals(Address))
						deviceObj.setDeviceName(4, dnsName);
				} else
					deviceObj.setDeviceName(2, name);
			}
			deviceObj.update();
		} else
			DebugOutput.log(myDebug, 25, "device object in assign name:Discovery Resolver returned null");
	}

	private final AddressableDevice findDeviceByName() {
		AddressableDevice searchDevice = null;
		Device fullDnsDev = null;
		DebugOutput.log(myDebug, 25, "In findDeviceByName : dnsName = " + dnsName);
		// The full DNS lookup comes first because it is unambiguous. A hit gets the short host
		// name, which assignNameToDevice widens back to the full name if the device is marked as
		// having a non-unique host name.
		if (isPassedInNameFullDns) {
			fullDnsDev = Device.getDeviceByFullDNSName(dnsName);
			myDebug.log(15, "findDeviceByName: search dns name=" + dnsName + " host name=" + hostName
					+ " is dns flag=" + isPassedInNameFullDns);
			if ((fullDnsDev != null) && (fullDnsDev instanceof AddressableDevice)) {
				myDebug.log(25, "Device found by full dns name is not null and it is : "
						+ fullDnsDev.getDeviceFullDNSName());
				searchDevice = (AddressableDevice) fullDnsDev;
				String pp = searchDevice.getDeviceProperty("nonuniquehostname");
				if (pp != null)
					haveSameHostNameDiffDomain = true;
				assignNameToDevice(hostName, searchDevice);
			} else
				DebugOutput
						.log(myDebug, 25,
								"Device not found by full DNS name, and the name passed in was a full dns name "
										+ fullDnsDev);
		}

		if (searchDevice == null) {

			Device simpleNameDev = null;
			myDebug.log(25, "Resolver Didn't get it by full dns so lets get it the by just host name "
					+ hostName);
			boolean hadTildaName = false;
			String AlternateWinsName;
			// The alternate name toggles an "is~" prefix: "srv1" also tries "is~srv1", and
			// "is~srv1" also tries "srv1". hadTildaName is true only when the alternate is the
			// prefixed form, and such a hit is renamed to the plain host name.
			if (!hostName.startsWith("is~")) {
				AlternateWinsName = new String("is~" + hostName);
				hadTildaName = true;
			} else
				AlternateWinsName = new String(hostName.substring(3));
			if (myDebug.check(25))
				myDebug.log(25, "Discovery Resolver looking for device named " + hostName + " or alt name "
						+ AlternateWinsName);
			try {
				simpleNameDev = Device.getDeviceByName(hostName);
				if ((simpleNameDev != null) && (simpleNameDev instanceof AddressableDevice)) {
					searchDevice = (AddressableDevice) simpleNameDev;
					if (isCmsAdd)
						assignNameToDevice(hostName, searchDevice);
				}
				if (searchDevice == null) {
					simpleNameDev = Device.getDeviceByName(AlternateWinsName);
					if ((simpleNameDev != null) && (simpleNameDev instanceof AddressableDevice))
						searchDevice = (AddressableDevice) simpleNameDev;
					if (searchDevice != null) {
						if (hadTildaName)
							assignNameToDevice(hostName, searchDevice);
					} else {
						// As a last resort, a device whose name is the address string is taken and
						// given the host name. Any failure here, including a non-addressable
						// result, is caught below and leaves searchDevice unchanged.
						searchDevice = (AddressableDevice) Device.getDeviceByName(Address);
						if (searchDevice != null)
							assignNameToDevice(hostName, searchDevice);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// fullDnsDev is looked up here when the first branch did not set it. The split below runs
		// only when no stored device owns dnsName as its full DNS name.
		if (fullDnsDev == null)
			fullDnsDev = Device.getDeviceByFullDNSName(dnsName);

		if (searchDevice != null)
			myDebug.log(25, "Discovery Resolver checking for device by name " + hostName
					+ " Found possible device object " + searchDevice);
		// Two hosts can share a short name in different domains. For example, with "srv1" stored
		// as "srv1.a.example" and "srv1.b.example" passed in, the stored device is renamed to its
		// full DNS name, marked "nonuniquehostname", and dropped as a match. createNewDevice then
		// names the new device with the full dnsName.
		if (!isCmsAdd && (fullDnsDev == null) && (searchDevice != null) && isPassedInNameFullDns) {
			if (searchDevice.getDeviceFullDNSName() == null)
				return searchDevice;

			boolean isFullDns = checkIfIsFullDns(searchDevice.getDeviceFullDNSName());
			if (isFullDns) {
				searchDevice.setDeviceName(searchDevice.getDeviceFullDNSName());
				searchDevice.setDeviceProperty("nonuniquehostname", "true");
				searchDevice.update();
				searchDevice = null;
				haveSameHostNameDiffDomain = true;
				myDebug.log(20, "The device found by name had a DNS name and it was not found by the passed in DNS name - will not use "
						+ hostName);
			}
		}
		return searchDevice;
	}

	private boolean checkIfIsFullDns(String someName) {
		if (someName.length() == 0)
			return false;
		int dotCnt = 0;
		boolean hasNonNumber = false;
		for (int i = 0; i < someName.length(); i++) {
			char wrkChar = someName.charAt(i);
			if (wrkChar == '.')
				dotCnt++;
			if (!Character.isDigit(wrkChar))
				hasNonNumber = true;
		}

		if (hasNonNumber && (dotCnt > 0))
			return true;
		else
			return false;
	}

	private String getSysnameFromSNMP(Device deviceToResolve) {

		SnmpResponseVarBind vb;
		SnmpRequest reqObj = new SnmpRequest(deviceToResolve);
		String devSnmpSysName = null;
		// Returns null when SNMP is disabled on the device, on an error in the response, or on any
		// exception. A timeout also sets SNMP to disabled on the device, so later requests through
		// it return at once.
		if (deviceToResolve.getSnmpEnabled() == 0)
			return null;
		try {
			reqObj.setRequestType(1);
			reqObj.addSnmpGetVarbind(SNMPSYSNAME_OID);
			reqObj.SnmpGet();
			SnmpResponse curResp = reqObj.getResponseVarbinds();
			vb = curResp.findResponse(SNMPSYSNAME_OID);
			if (vb != null) {
				if (!vb.isError())
					devSnmpSysName = vb.getValue();
				else if (vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
					deviceToResolve.setSnmpEnabled(0);
			}
		} catch (Exception ex) {
		}

		return devSnmpSysName;
	}

	/**
	 * Resolve the device given to the constructor against the existing
	 * devices and return it.
	 * 
	 * @return AddressableDevice refers to the discovered/added/resolved device.
	 */
	public AddressableDevice startNodeResolving() {
		// All work, including the choice between the probing and the name-only path, happens in
		// discoveryByUniqueId. The cluster flag it found is stamped on the winner afterwards,
		// because the winner may be an existing device.
		discoveryByUniqueId();
		if (isThisDeviceACluster)
			theDiscoveredDevice.setDeviceProperty("isThisACluster", "yes");
		return theDiscoveredDevice;
	}

	/**
	 * Gets the unique id and SNMP sys name from the system through a
	 * temporary device (unless the GUID check is disabled), then resolves by
	 * name and address.
	 */
	private void discoveryByUniqueId() {
		int errorCode = 0, isSNMPForDeviceEnabled = -1;
		DebugOutput.log(myDebug, 15, "Beginning discovery resolver for :" + this.dnsName + " "
				+ this.Address);
		boolean isGuidCheckDisabled = false;
		// The probe is skipped unless the "DiscoveryGuidCheck" setting equals "enabled", ignoring
		// case, and for CMS additions. Resolution then uses names and addresses only, with no
		// identifier.
		String tmpS = GlobalSettings.getProperty("DiscoveryGuidCheck", "enabled");
		if (!tmpS.equalsIgnoreCase("enabled") || isCmsAdd)
			isGuidCheckDisabled = true;
		if (isGuidCheckDisabled) {
			DebugOutput.log(myDebug, 10, "THE GUID CHECK IS DISABLED " + hostName + " " + Address);
			resolveByJustNameAndAddress();
			return;
		}

		AddressableDevice tempDeviceForIdChecks = null;
		AddressableDevice foundDeviceForIdChecks = null;
		boolean isThisDeviceVirtual = false;

		String preferredComStr = SnmpRequest.getDefaultSystemMonitorCommunity();
		// The temporary device exists only for the probes: it carries the address, the name, the
		// SNMP defaults and any settings copied from an existing device, and it is deleted before
		// resolution starts.
		tempDeviceForIdChecks = new AddressableDevice(true);
		tempDeviceForIdChecks.setDeviceName(this.dnsName);
		tempDeviceForIdChecks.setSnmpMonitorCommunityString(preferredComStr);

		if (isAddressIp) {
			tempDeviceForIdChecks.setIpAddress(this.Address);
			foundDeviceForIdChecks = AddressableDevice.getDeviceByIpAddress(this.Address);
		} else {
			tempDeviceForIdChecks.setIpxAddress(this.Address);
			foundDeviceForIdChecks = AddressableDevice.getDeviceByIpxAddress(this.Address);
		}

		// When a device already holds this address, its product and OS details and its SNMP and
		// WBEM credentials are copied. The default-use bits are cleared so that the probes use the
		// copied credentials instead of the system defaults.
		if (foundDeviceForIdChecks != null) {
			tempDeviceForIdChecks.setProductType(foundDeviceForIdChecks.getProductTypeStr());
			tempDeviceForIdChecks.setProductSubType(foundDeviceForIdChecks.getProductSubTypeStr());
			tempDeviceForIdChecks.setProductModel(foundDeviceForIdChecks.getProductModel());
			tempDeviceForIdChecks.setOSName(foundDeviceForIdChecks.getOSName());
			tempDeviceForIdChecks.setOSType(foundDeviceForIdChecks.getOSType());
			tempDeviceForIdChecks.setOSVersion(foundDeviceForIdChecks.getOSVersion());
			preferredComStr = foundDeviceForIdChecks.getSnmpMonitorCommunityString();
			tempDeviceForIdChecks.setSnmpMonitorCommunityString(preferredComStr);
			tempDeviceForIdChecks.setWbemUserName(foundDeviceForIdChecks.getWbemUserName());
			tempDeviceForIdChecks.setWbemPassword(foundDeviceForIdChecks.getWbemPassword());
			tempDeviceForIdChecks.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_READ);
			tempDeviceForIdChecks.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_USER);
			tempDeviceForIdChecks.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD);
			foundDeviceForIdChecks = null;
		}

		// These values of 1 retry and a timeout of 5 apply only if reading or parsing the system
		// defaults throws.
		int defRetries = 1;
		int defTimeout = 5;
		try {
			defRetries = Integer.parseInt(SnmpRequest.getDefaultNumberOfRetries());
			defTimeout = Integer.parseInt(SnmpRequest.getDefaultSystemTimeout());
		} catch (Exception ex) {

		}
		tempDeviceForIdChecks.setSnmpRetries(defRetries);
		tempDeviceForIdChecks.setSnmpNetworkTimeout(defTimeout);

		// See any virtual agent wants to claim this device
		Enumeration e = listOfRegisteredVirtualDevicePartners.elements();
		// The first partner class that claims the device stops the loop. Load, instantiation and
		// check failures are ignored silently, and the next class is tried.
		while (e.hasMoreElements()) {
			String s = (String) e.nextElement();
			Class c = null;
			try {
				c = Class.forName(s);
				if ((c != null) && VirtualDeviceInterface.class.isAssignableFrom(c)) {
					VirtualDeviceInterface curHandler = (VirtualDeviceInterface) c.newInstance();
					myDebug.log(15, "Checking for virtual device via " + s);
					isThisDeviceVirtual = curHandler.isThisDeviceVirtual(tempDeviceForIdChecks);

					if (isThisDeviceVirtual) {
						DebugOutput.log(myDebug, 15, "VIRTUAL DEVICE RECOGNIZED : "
								+ tempDeviceForIdChecks.getWorkingAddress());
						break;
					}
				}
			} catch (Exception ie) {
			}
		}

		// The cluster property is read from the temporary device after the partner checks and is
		// stored in a field, because the temporary device is deleted before resolution.
		String devProp = tempDeviceForIdChecks.getDeviceProperty("isThisACluster");
		if ((devProp != null) && (devProp.equals("yes"))) {
			isThisDeviceACluster = true;
			myDebug.log(15, "isThisACluster property value : yes " + Address);
		} else
			myDebug.log(15, "isThisACluster property value : no or don't know " + Address);

		if (isThisDeviceVirtual == false) {
			Iterator iter = myListOfIdentifierClasses.iterator();
			// Identifier plugins are tried in load order until one returns a non-null identifier.
			// A plugin that throws is logged, and the next one is tried.
			while (iter.hasNext() && (theUniqueIdentifierFromSystem == null)) {
				try {
					IdentifierIfc curIdentifier = (IdentifierIfc) iter.next();
					myDebug.log(15,
							"Calling get unique id code for " + curIdentifier.getClass().getName());
					theUniqueIdentifierFromSystem = curIdentifier.getUniqueIdentifierFromSystem(tempDeviceForIdChecks);
				} catch (Exception exAll) {
					myDebug.log(2, "EXCEPTION in get uniue ID   " + exAll);
					myDebug.exception(exAll);
				}

				if (theUniqueIdentifierFromSystem != null)
					myDebug.log(10, "Discovery resolver got unique Identifer from system of "
							+ theUniqueIdentifierFromSystem + " for "
							+ tempDeviceForIdChecks.getWorkingAddress());
				else
					myDebug.log(10, "No unique identifer found for "
							+ tempDeviceForIdChecks.getWorkingAddress());
			}
			myDevSnmpSysName = tempDeviceForIdChecks.getDeviceName(1);
		} else {
			// Virtual devices skip the identifier plugins, so theUniqueIdentifierFromSystem stays
			// null; their sysName is stored on the temporary device, and myDevSnmpSysName stays
			// null.
			String devSnmpSysName = getSysnameFromSNMP(tempDeviceForIdChecks);
			tempDeviceForIdChecks.setDeviceName(1, devSnmpSysName);
		}

		try {
			// A failed delete is only logged, and resolution continues.
			tempDeviceForIdChecks.deleteDevice();
		} catch (MxException mex) {
			DebugOutput.log(myDebug, 1, "Error deleteing temp device from GUID code ");
		}

		resolveByJustNameAndAddress();

	}

	/**
	 * The IP address and name, together with the unique device id when one
	 * was found, are used in conjunction with the information in the database
	 * for this device to attempt resolution.
	 */
	private void resolveByJustNameAndAddress() {
		DebugOutput.log(myDebug, 30,
				"Starting resolveByJustNameAndAddress of Discovery Resolver " + Address + " name "
						+ hostName);
		// Both the lookups and the following create-or-update steps run under the static lock, so
		// two resolvers for the same host cannot both see no match and each create a device.
		synchronized (syncAdds) {
			DebugOutput.log(myDebug, 30,
					"In resolveByJustNameAndAddress of Discovery Resolver " + Address + " name "
							+ hostName);

			this.deviceByName = findDeviceByName();
			if (isAddressIp)
				deviceByAddress = AddressableDevice.getDeviceByIpAddress(Address);
			else
				deviceByAddress = AddressableDevice.getDeviceByIpxAddress(Address);

			// A stored device with this identifier that is not addressable is logged and ignored,
			// so resolution falls back to the name and address matches.
			if ((theUniqueIdentifierFromSystem != null) && (theUniqueIdentifierFromSystem.length() > 0)) {
				
				Device tmpGuidDev = Device
						.getDeviceByAgentGuid(theUniqueIdentifierFromSystem);
				
				if ((tmpGuidDev != null) && !(tmpGuidDev instanceof AddressableDevice)) {
					DebugOutput.log(myDebug, 2, "**** Dup Guid in non addressable device "
							+ theUniqueIdentifierFromSystem);
				} else
					deviceByGUID = (AddressableDevice) tmpGuidDev;

				DebugOutput.log(myDebug, 30,
						"resolveByJustNameAndAddress checking GUID dev hash again " + deviceByGUID);
			}

			DebugOutput.log(myDebug, 20, "resolveByJustNameAndAddress devbyGuid = " + deviceByGUID
					+ " byname= " + deviceByName + " by  address= " + deviceByAddress);

			// Decision table: with no GUID match and no name match, a new device is created, or
			// the device found by address is reused. With a name match, that device is reused and
			// takes the address. A GUID match always goes to handleDeviceByIdentierResolving.
			if (deviceByGUID == null) {
				if (deviceByName == null) {
					if (deviceByAddress == null)
						createNewDevice();
					else {
						// An address match that carries a different non-empty agent GUID belongs
						// to another system. A new device is created, and the address is moved off
						// the old one.
						if ((deviceByAddress.getAgentGuid() != null)
								&& (theUniqueIdentifierFromSystem != null)
								&& (deviceByAddress.getAgentGuid().length() > 0)
								&& !deviceByAddress.getAgentGuid().equals(theUniqueIdentifierFromSystem)) {
							myDebug.log(10, "Have device with different guid than in DB by addr - create new ");
							createNewDevice();
							moveAddressFromDeviceOneToDeviceTwo(deviceByAddress, theDiscoveredDevice);
							return;
						}

						theDiscoveredDevice = deviceByAddress;
						assignNameToDevice(hostName, theDiscoveredDevice);
						if ((theUniqueIdentifierFromSystem != null)
								&& (theUniqueIdentifierFromSystem.length() > 0))
							deviceByAddress.setDeviceGuid(theUniqueIdentifierFromSystem);
						theDiscoveredDevice.update();
					}
				} else {
					// A name match with a conflicting GUID is replaced by a new device, which is
					// then treated as the GUID match so that the old device is demoted by name and
					// address.
					if ((deviceByName.getAgentGuid() != null)
							&& (theUniqueIdentifierFromSystem != null)
							&& (deviceByName.getAgentGuid().length() > 0)
							&& !deviceByName.getAgentGuid().equals(theUniqueIdentifierFromSystem)) {
						myDebug.log(10, "Have device with different guid than in DB by name - create new ");
						createNewDevice();
						deviceByGUID = theDiscoveredDevice;
						handleDeviceByIdentierResolving();
						return;
					}

					theDiscoveredDevice = deviceByName;
					// The device found by name takes the address directly when no device holds it;
					// otherwise the address is moved from its current holder.
					if (deviceByAddress == null)
						assignAddressToDevice(Address, theDiscoveredDevice);
					else {
						assignNameToDevice(hostName, theDiscoveredDevice);
						if (theDiscoveredDevice != deviceByAddress)
							moveAddressFromDeviceOneToDeviceTwo(deviceByAddress, theDiscoveredDevice);
					}

					if ((theUniqueIdentifierFromSystem != null)
							&& (theUniqueIdentifierFromSystem.length() > 0))
						theDiscoveredDevice.setDeviceGuid(theUniqueIdentifierFromSystem);
					theDiscoveredDevice.update();
				}
			} else
				handleDeviceByIdentierResolving();
		}
	}

	private void createNewDevice() {
		myDebug.log(10, "Create new device ");
		theDiscoveredDevice = new AddressableDevice();
		// A fresh GUID is generated first and then overwritten by the system identifier when one
		// was found.
		theDiscoveredDevice.createNewGuid();

		try {
			if (isThisDeviceACluster)
				theDiscoveredDevice.setDeviceProperty("isThisACluster", "yes");
			if (haveSameHostNameDiffDomain) {
				theDiscoveredDevice.setDeviceName(dnsName);
				theDiscoveredDevice.setDeviceProperty("nonuniquehostname", "true");
			} else
				theDiscoveredDevice.setDeviceName(hostName);
			if ((dnsName != null) && !dnsName.equals(Address))
				theDiscoveredDevice.setDeviceName(4, dnsName);
			if ((theUniqueIdentifierFromSystem != null)
					&& (theUniqueIdentifierFromSystem.length() > 0))
				theDiscoveredDevice.setDeviceGuid(theUniqueIdentifierFromSystem);
			if (isAddressIp)
				theDiscoveredDevice.setIpAddress(Address);
			else
				theDiscoveredDevice.setIpxAddress(Address);
			if (deviceByAddress != null)
				moveAddressFromDeviceOneToDeviceTwo(deviceByAddress, theDiscoveredDevice);

			// If ourNodeAccessController is null, the call throws inside this try and the
			// credential stays null. Only an entry with a username causes the SNMP default-use
			// bits to be cleared.
			MxCredential snmpCred = null;
			try {
				snmpCred = ourNodeAccessController.getNodeCredential(
						theDiscoveredDevice.getDeviceNameStandard(), "snmp");
			} catch (Exception ex) {
			}
			if ((snmpCred != null) && (snmpCred.getUsername() != null)) {
				// this has an existing map entry
				myDebug.log(15, "node security has existing entry for a node, will not use defaults initially ");
				theDiscoveredDevice
						.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_READ | AddressableDevice.USE_DEFAULT_SNMP_WRITE);
			}

			// The WBEM lookup follows the same rule as SNMP but clears the WBEM user and password
			// default-use bits.
			MxCredential wbemCred = null;
			try {
				wbemCred = ourNodeAccessController.getNodeCredential(
						theDiscoveredDevice.getDeviceNameStandard(), "wbem");
			} catch (Exception ex) {
			}
			if ((wbemCred != null) && (wbemCred.getUsername() != null)) {
				// this has an existing map entry
				myDebug.log(15,
						"node security has existing wbemCred entry for a node, will not use defaults initially ");
				theDiscoveredDevice
						.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD | AddressableDevice.USE_DEFAULT_WBEM_USER);
			}
		} catch (Exception ex) {
			DebugOutput.log(myDebug, 3, "GUID: Exception on create/update device " + ex);
			myDebug.exception(ex);
		}
	}

	private void handleDeviceByIdentierResolving() {
		DebugOutput.log(myDebug, 30, "handleDeviceByIdentierResolving, aka GUID ID " + Address
				+ " name " + hostName);

		theDiscoveredDevice = deviceByGUID;
		if (deviceByName == null) {
			assignNameToDevice(hostName, deviceByGUID);
			if (deviceByAddress == null)
				assignAddressToDevice(Address, deviceByGUID);
			else if (deviceByGUID != deviceByAddress)
				moveAddressFromDeviceOneToDeviceTwo(deviceByAddress, deviceByGUID);
		} else if (deviceByAddress == null) {
			if (deviceByName == deviceByGUID)
				assignAddressToDevice(Address, deviceByGUID);
			else {
				// The flag is cleared first so that the SNMP sysName guard in assignNameToDevice
				// cannot block the orphan rename or the GUID device's rename.
				bypassDnsNameCheckFlag = false;
				if (deviceByName.getWorkingAddress() != null)
					assignAddressAsNameToDevice(deviceByName.getWorkingAddress(), deviceByName);
				else
					assignNameToDevice("ORPHAN_" + deviceByName.getDeviceDbKey(), deviceByName);
				assignAddressToDevice(Address, deviceByGUID);
				assignNameToDevice(hostName, deviceByGUID);
			}
		} else
			canWeIdentifyDeviceByGuidPart4();
	}

	private void canWeIdentifyDeviceByGuidPart4() {
		DebugOutput.log(myDebug, 30, "Starting part 4 of GUID ID " + Address + " name " + hostName
				+ " Guid Dev " + deviceByGUID + " IP dev " + deviceByAddress + " name dev "
				+ deviceByName);

		// Here all three matches are non-null. The four branches cover every equality combination:
		// the GUID device is moved the address, or renamed, or both, and any different name holder
		// is demoted as in handleDeviceByIdentierResolving.
		if ((deviceByGUID == deviceByName) && (deviceByGUID != deviceByAddress))
			moveAddressFromDeviceOneToDeviceTwo(deviceByAddress, deviceByGUID);
		else if ((deviceByGUID != deviceByName) && (deviceByGUID == deviceByAddress)) {
			bypassDnsNameCheckFlag = false;
			if (deviceByName.getWorkingAddress() != null)
				assignAddressAsNameToDevice(deviceByName.getWorkingAddress(), deviceByName);
			else
				assignNameToDevice("ORPHAN_" + deviceByName.getDeviceDbKey(), deviceByName);
			assignNameToDevice(hostName, deviceByGUID);
		} else if ((deviceByGUID != deviceByName) && (deviceByGUID != deviceByAddress)) {
			moveAddressFromDeviceOneToDeviceTwo(deviceByAddress, deviceByGUID);
			bypassDnsNameCheckFlag = false;
			if (deviceByName.getWorkingAddress() != null)
				assignAddressAsNameToDevice(deviceByName.getWorkingAddress(), deviceByName);
			else
				assignNameToDevice("ORPHAN_" + deviceByName.getDeviceDbKey(), deviceByName);
			assignNameToDevice(hostName, deviceByGUID);
		} else if ((deviceByGUID == deviceByName) && (deviceByGUID == deviceByAddress))
			assignNameToDevice(hostName, deviceByGUID);
	}

	private void moveAddressFromDeviceOneToDeviceTwo(AddressableDevice fromDevice, AddressableDevice toDevice) {
		DebugOutput.log(myDebug, 20, "Moving IP " + Address + " from dev1 " + fromDevice.getDeviceName()
				+ " to two " + toDevice.getDeviceName());
		// The address is removed from the source before it is added to the target, and the source
		// is saved first; only the target's addresses are verified afterwards.
		if (isAddressIp) {
			fromDevice.removeIpAddress(Address);
			toDevice.setIpAddress(Address);
		} else {
			fromDevice.removeIpxAddress(Address);
			toDevice.setIpxAddress(Address);
		}
		fromDevice.update();
		toDevice.update();
		toDevice.verifyIPAddresses();
	}

	/**
	 * This method is to validate the given string is of a valid IPX address
	 * 
	 * @param IPXAddress
	 *            IPX address string: 8 hexadecimal digits, a ':' or '.'
	 *            separator, then 12 hexadecimal digits
	 * @return A truth value indicating if the string is valid.
	 */
	private boolean isValidIPX(String IPXAddress) {
		int index = 0;
		boolean validIpx = false;
		char ch;

		if (IPXAddress != null) {
			validIpx = true;

			try {
				// Accepts exactly 21 characters with ':' or '.' at index 8 and uppercase hex
				// everywhere else. For example, "0000ABCD:0011223344AB" is valid, while the same
				// string in lowercase or with the separator elsewhere is not. Null returns false.
				if (IPXAddress.length() == 21) {
					if ((IPXAddress.indexOf(":") != 8) && (IPXAddress.indexOf(".") != 8))
						validIpx = false;
					else
						for (index = 0; (validIpx == true) && (index < IPXAddress.length()); index++)
							if (index != 8)

							{
								ch = IPXAddress.charAt(index);
								if (((ch < '0') || (ch > '9')) && ((ch < 'A') || (ch > 'F')))
									validIpx = false;
							}
				} else
					validIpx = false;
			} catch (StringIndexOutOfBoundsException sioobe) {
				validIpx = false;
			}
		}

		return validIpx;
	}

}
