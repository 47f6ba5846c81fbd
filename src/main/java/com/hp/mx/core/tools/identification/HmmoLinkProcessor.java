package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlNamesIfc;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HmmoLinkProcessor implements DeviceUrlNamesIfc {

	Vector currentHmmos;

	public static DebugSubsystem hmmoDiscoveryDebug= 
		DebugOutput.getDebugSubsystem("HMMODiscovery", "This is for the requests made to ELM to get the list " +
									  "of HMMOS that are running as well as new params for SSL+");                                      
									

	/**
	 * Rebuilds the hmmo links of a device from ISAPIExtension=/ lines. Any stored compaq.hmmo.*
	 * link not matched by a visible entry is removed at the end.
	 */
	public void process(Device device, LineNumberReader lineReader) {
		String hmmoAliasName = "";

		// Identify all current hmmo links

		// so we need to check all current Urls for compaq.hmmo and delete if
		// missing now

		List durls = NodeUrlManager.getDefaultManager().getAllUrlsForANode(device.getDeviceDbKey());

		Iterator iter = durls.iterator();

		// currentHmmos starts as every stored compaq.hmmo.* link; processLink takes out those
		// still reported, and the rest are deleted below.
		currentHmmos = new Vector(5);

		// Clear flags first
		clearElm30Flags(device);

		while (iter.hasNext()) {

			DeviceUrl deviceUrl = (DeviceUrl) iter.next();
			String hmmoName = deviceUrl.getUrlName();

			if (hmmoName.startsWith("compaq.hmmo.")) {
				currentHmmos.addElement(hmmoName);
			}
		}
		currentHmmos.trimToSize();

		// set smhenabled to not having it 
		device.setSMHEnabled(0);
		device.setSMHVersionString("");
		device.deleteDeviceProperty("compaq.cimom.supported");
		device.deleteDeviceProperty("compaq.commonHomePageSupported");
		device.setSsoSupport("0");
		device.setSteSupport("0");

		try {

			// Now start separating line into
			// HMMOExtensionName

			String buffer = lineReader.readLine();

			// buffer stores last read, we read one line ahead so we can check if
			// agent is hidden

			String readAhead;

			while (buffer != null)
			{
				// Reads one line ahead so the line after an extension can be checked for a hidden
				// marker. The marker line is consumed, so it is never handled as an extension
				// itself.
				readAhead = lineReader.readLine(); // read next

				// check if hmmo is hidden, if it is, then skip next

				boolean hidden = false;

				int pos = buffer.indexOf("ISAPIExtension=/");

				if (pos >= 0) {

					// check the following line for a hidden marker

					if (readAhead != null)
					{
						String readAheadCopy = new String(readAhead.toLowerCase());
						int hidePos = readAheadCopy.indexOf("hidden");
						if (hidePos >= 0)
						{
							// Matches any "yes" after "hidden" on that line, in any case.
							int yesPos = readAheadCopy.indexOf("yes", hidePos);
							if (yesPos >= 0)
							{
								// When hmmo is hidden, skip ahead 1 line

								readAhead = lineReader.readLine();
								hidden = true;

							}
						}
						
					}

					// Skips the 16 characters of "ISAPIExtension=/", so "ISAPIExtension=/foo"
					// gives alias "foo"; the alias is whatever follows, untrimmed.
					hmmoAliasName = buffer.substring(pos + 16);
					processLink(hmmoAliasName, device, hidden);

				}

				// Advance one line % check if another one
				buffer = readAhead;

			} // end while -----------------------------------------------

		} catch (IOException Ex) {
		}

		// Remove all remaining devices names

		int i = currentHmmos.size();
		
		while (i > 0) {

  			String hmmoName = (String) currentHmmos.elementAt(--i);
  			
			DebugOutput
					.log(
						hmmoDiscoveryDebug,
						10,
						"\nhmmoLinkProcessor: Removing HMMO (" + hmmoName + ") from device (" + device.getDeviceName() + " @ "
								+ device.getWorkingAddress() + ")\n");

			DeviceUrlType hmmoType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(hmmoName);

			// delete urls if it exists
			if (hmmoType != null)
				try {
					NodeUrlManager.getDefaultManager().removeDeviceUrl(device.getDeviceDbKey(), hmmoType);
				} catch (MxException ex) {
					// A failed delete is only logged
					DebugOutput.log(hmmoDiscoveryDebug, 1, "Error removing hmmo url " + ex);

				}
		}

	}

	/**
	 * Parses a 3.0 listing made of sections that start with ISAPIExtension=, each followed by
	 * key=value lines. Device-wide SMH, CIMOM, SSO and STE flags come from all sections together.
	 */
	public void processElm30(Device device, LineNumberReader lineReader) {

		int pos = 0;

		boolean useElmNaming = false;

		String hmmoName = null;
		String hmmoAliasName = "";
		String hmmoIsProxy = "";
		String hmmoUrl = "";
		String hmmoState = "";
		String hmmoExtensionName = "";
		String hmmoMarketingName = "";
		String hmmoVersion = "";
		String hmmoType = "";
		String hmmoHidden = "";
		boolean hiddenState = false;

		String ssoSupport = "";
		String steSupport = "";
		String cimomSupport = "";
		String commonHomePageSupport = "";
		String ssoRestrictAccessStr="";

		boolean devHasACimom = false;
		boolean devHasCommonHomePage = false;
		boolean devHasSte = false;
		boolean devHasSso = false;

		DebugOutput.log(hmmoDiscoveryDebug, 10, "GOT A 3.0 ELM at " + device);

		// Each HMMO section starts with an ISAPIExtension= line, followed by
		// lines such as:
		// Proxy=
		// State=
		// ROOTUrl=
		// HMMOName=
		// HMMOVersion=
		// HMMOType=
		// HTTPServer=

		currentHmmos = new Vector(5);

		List durls = NodeUrlManager.getDefaultManager().getAllUrlsForANode(device.getDeviceDbKey());

		Iterator iter = durls.iterator();

		while (iter.hasNext()) {
			DeviceUrl deviceUrl = (DeviceUrl) iter.next();
			hmmoName = deviceUrl.getUrlName();
			if (hmmoName.startsWith("compaq.hmmo.")) {
				currentHmmos.addElement(hmmoName);
			}
		}
		currentHmmos.trimToSize();

		try {

			// Now start separating line into
			// HMMOExtensionName

			String buffer = null;

			hmmoName = null;

			do {
				buffer = lineReader.readLine();

				// A section is collected until the next ISAPIExtension= line or end of input;
				// either one flushes the section gathered so far, so the last section is handled
				// when readLine returns null.
				if ((buffer != null) && ((pos = buffer.indexOf("ISAPIExtension=")) == -1)) {

					// For new tab
					if ((pos = buffer.indexOf("Proxy=")) != -1) {
						// Process stuff here
						hmmoIsProxy = buffer.substring(pos + 6);
					} else if ((pos = buffer.indexOf("ROOTUrl=")) != -1) {
						hmmoUrl = buffer.substring(pos + 8);
					} else if ((pos = buffer.indexOf("State=")) != -1) {
						hmmoState = buffer.substring(pos + 6);
					} else if ((pos = buffer.indexOf("HMMOName=")) != -1) {
						int startNdx = pos + 9;
						String tmpName = buffer.substring(startNdx).toUpperCase();
						DebugOutput.log(hmmoDiscoveryDebug, 16, "HMMO name is " + tmpName);
						if ((pos = tmpName.indexOf("MARKETINGNAME:")) != -1) {
							useElmNaming = true;
							// Reads from the original buffer at the same offset found in the
							// upper-cased copy, so the marketing name keeps its case. Offsets
							// match because upper-casing keeps these characters one for one.
							hmmoMarketingName = buffer.substring(startNdx + pos + 14).trim(); // set the elm name for later processing
						}

					} else if ((pos = buffer.indexOf("HMMOVersion=")) != -1) {
						hmmoVersion = buffer.substring(pos + 12);
					} else if ((pos = buffer.indexOf("HMMOType=")) != -1) {
						hmmoType = buffer.substring(pos + 9);
					} else if ((pos = buffer.indexOf("HTTPServer=")) == -1) {
						if ((pos = buffer.indexOf("Hidden=")) != -1) {
							hmmoHidden = buffer.substring(pos + 7);

							// Only the exact lower-case "yes" hides the section; any other value,
							// including "Yes", leaves it visible.
							if (hmmoHidden.equals("yes")) {
								// set name
								hiddenState = true;
							} else {
								// unset name
								hiddenState = false;
							} // end if

							// do hidden attrs
						} else if ((pos = buffer.indexOf("SSO=")) != -1) {
							// SSO and STE are written to the device as soon as they are seen, so a
							// later section overrides an earlier one; the devHas flags let the end
							// of the method reset them to "0" when absent.
							ssoSupport = buffer.substring(pos + 4);

							device.setSsoSupport(ssoSupport);

              devHasSso = true; // flag that we have a new setting
              
              DebugOutput.log(	hmmoDiscoveryDebug,10,
                      "Setting SSO to " +ssoSupport + " for device "+ device.getDeviceName());
              
						} else if ((pos = buffer.indexOf("STE=")) != -1) {
							steSupport = buffer.substring(pos + 4);

							device.setSteSupport(steSupport);

              devHasSte = true;
              
              DebugOutput.log(	hmmoDiscoveryDebug,10,
                                "Setting STE to " +steSupport + " for device "+ device.getDeviceName());
              
						} else if ((pos = buffer.indexOf("CommonHomePage=")) != -1) {
							commonHomePageSupport = buffer.substring(pos + 15);
							if (commonHomePageSupport.equals("1"))
								devHasCommonHomePage = true;
						} else if ((pos = buffer.indexOf("SSORestrictAccess=")) != -1) {
              ssoRestrictAccessStr = buffer.substring(pos+"SSORestrictAccess=".length());
						} else if ((pos = buffer.indexOf("CIMOM=")) != -1) {
							cimomSupport = buffer.substring(pos + 6);
							if (cimomSupport.equals("1"))
								devHasACimom = true;
						} // End IF
					} //end if server elese if

				} else {
					// find a linkname we're done here with a hmmo

					if (hmmoName != null) {
						if (hmmoName.indexOf("DMI") != -1) // find DMI, unused ATM
							DebugOutput.log(hmmoDiscoveryDebug, 16, "have DMI agent ");

						DebugOutput.log(
							hmmoDiscoveryDebug,
							15,
							"Proccessing data " + device + " hmmo " + hmmoName + " marketing name " + hmmoMarketingName
									+ " is proxy " + hmmoIsProxy + " URL " + hmmoUrl + " state " + hmmoState
									+ " version " + hmmoVersion + " type " + hmmoType + " hidden state " + hiddenState);

						// Only sections whose HMMOName= held "MARKETINGNAME:" and that gave a
						// ROOTUrl= go through processLink30; others fall back to the alias-based
						// processLink.
						if ((useElmNaming) && (hmmoUrl.length() > 0)) {
							processLink30(device, hmmoName, hmmoIsProxy, hmmoUrl, hmmoState, hmmoMarketingName,
									hmmoVersion, hmmoType, hiddenState);

							if ((cimomSupport != null) && cimomSupport.equals("1")) {
								// if got cimom, add it to 'got one' list
								device.setDeviceProperty(hmmoName + ".cimom.supported", "true");
							} else {
								device.deleteDeviceProperty(hmmoName + ".cimom.supported");
							}

						} else {

							DebugOutput.log(hmmoDiscoveryDebug, 15,
									"Proccessing 30 data as old hmmo (noname) " + device + " hmmo " + hmmoName
											+ " hidden state " + hiddenState);

							processLink(hmmoAliasName, device, hiddenState);

							if ((cimomSupport != null) && cimomSupport.equals("1")) {

								device.setDeviceProperty(hmmoName + ".cimom.supported", "true");
							} else {
								device.deleteDeviceProperty(hmmoName + ".cimom.supported");
							}

						}

						// Reset all values when done
						hmmoName = null;
						hmmoIsProxy = "";
						hmmoUrl = "";
						hmmoState = "";
						hmmoMarketingName = "";
						hmmoVersion = "";
						hmmoType = "";
						useElmNaming = false;
						hmmoHidden = "";
						hiddenState = false;
						commonHomePageSupport = "";
						cimomSupport = "";

					} // end-if

					if (buffer != null) {
						// Reuses pos from the ISAPIExtension= test, which failed only here, and
						// skips 16 characters (the key plus one more, normally '/').
						// "ISAPIExtension=/foo" gives alias "foo" and name "compaq.hmmo.foo".
						hmmoAliasName = buffer.substring(pos + 16);
						hmmoName = "compaq.hmmo." + hmmoAliasName;
					} // endif
				} // endif

			} while (buffer != null);

		} catch (IOException Ex) {
		}

		if (hmmoDiscoveryDebug.check(10)) {
			DebugOutput.log(hmmoDiscoveryDebug, 10, "\nhmmoLinkProcessor: CIMOM State " + devHasACimom + " for device "
					+ device.getDeviceName());
		}

		if (devHasACimom) {
			device.setDeviceProperty("compaq.cimom.supported", "true");
		} else {
			device.deleteDeviceProperty("compaq.cimom.supported");
		}

		// Set SMH/Commonpage Support

		if (devHasCommonHomePage) {
			device.setDeviceProperty("compaq.commonHomePageSupported", "true");
      device.setSMHEnabled(1);
      // SSORestrictAccess= becomes the SMH version string when present; otherwise "1" marks SMH as
      // enabled.
      if(ssoRestrictAccessStr.length()> 0) {
        device.setSMHVersionString(ssoRestrictAccessStr);
      } else 
        device.setSMHVersionString("1");
		} else {
			device.deleteDeviceProperty("compaq.commonHomePageSupported");
			device.setSMHEnabled(0);

      // set smhversionstring

      device.setSMHVersionString("");
		}

		// Reset STE/SSO to 0 if no longer supported

		if (!devHasSte)
			device.setSteSupport("0");
		if (!devHasSso)
			device.setSsoSupport("0");

		// Remove all devices names still in list, they no longer exists in new elm
		// 3

		int i = currentHmmos.size();

		// Anything left was not reported by a visible section, so its link and per-hmmo CIMOM
		// property are dropped.
		while (i > 0) {

			hmmoName = (String) currentHmmos.elementAt(--i);

			if (hmmoDiscoveryDebug.check(10)) {
				DebugOutput.log(hmmoDiscoveryDebug, 10, "\nhmmoLinkProcessor: Removing HMMO (" + hmmoName
							+ ") from device (" + device.getDeviceName() + " @ " + device.getWorkingAddress() + ")");
			}

			device.deleteDeviceProperty(hmmoName + ".cimom.supported");

			DeviceUrlType hmmoUrlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(hmmoName);

			// delete urls if it exists
			if (hmmoUrlType != null)
				try {
					NodeUrlManager.getDefaultManager().removeDeviceUrl(device.getDeviceDbKey(), hmmoUrlType);
				} catch (MxException ex) {
					// A failed delete is only logged
					DebugOutput.log(hmmoDiscoveryDebug, 1, "Error removing hmmo " + ex);
				}
		}

	}

	/**
	 * Resets the device-wide flags so parsing only sets the ones reported now.
	 */
	public void clearElm30Flags(Device device) {

		// Set SSO and STE to 0, search code will set which ones,
		// allows erasing of no longer supported types

		device.setSsoSupport("0");
		device.setSteSupport("0");
		device.deleteDeviceProperty("compaq.commonHomePageSupported");
		device.deleteDeviceProperty("compaq.cimom.supported");

	}

	/**
	 * Used when no listing is available: every compaq.hmmo.* link on the device is removed.
	 */
	public void removeAllDevicesHmmos(Device device) {

		clearElm30Flags(device);
		currentHmmos = new Vector(5, 5);

		DebugOutput.log(hmmoDiscoveryDebug, 10, " Remove all hmmos - no elm found " + device);

		List durls = NodeUrlManager.getDefaultManager().getAllUrlsForANode(device.getDeviceDbKey());

		Iterator iter = durls.iterator();

		while (iter.hasNext()) {

			DeviceUrl deviceUrl = (DeviceUrl) iter.next();
			String hmmoName = deviceUrl.getUrlName();

			if (hmmoName.startsWith("compaq.hmmo.")) {
				currentHmmos.addElement(hmmoName);
			}

		}

		// Remove all hmmo urls found for the device

		currentHmmos.trimToSize();

		int i = currentHmmos.size();

		while (i > 0) {

			String hmmoName = (String) currentHmmos.elementAt(--i);

			if (hmmoDiscoveryDebug.check(10)) {
				DebugOutput.log(hmmoDiscoveryDebug, 10, "\nhmmoLinkProcessor: Removing HMMO (" + hmmoName
							+ ") from device (" + device.getDeviceName() + " @ " + device.getWorkingAddress() + ")");
			}

			device.deleteDeviceProperty(hmmoName + ".cimom.supported");

			DeviceUrlType typeToDel = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(hmmoName);

			if (typeToDel != null) {
				DeviceUrl urlToDel = new DeviceUrl(device.getDeviceDbKey(), typeToDel, "");

				try {
					NodeUrlManager.getDefaultManager().removeDeviceUrl(urlToDel);
				} catch (MxException ex) {
					// A failed delete is only logged
					DebugOutput.log(hmmoDiscoveryDebug, 1, "Error removing web url " + ex);
				}
			}

		}

	}

  /**
   * Registers the url type for an alias if needed and attaches it to the device. A hidden entry is
   * never added and stays in currentHmmos, so an existing link for it is removed.
   */
  private void processLink(String hmmoName, Device device, boolean hidden) {

		String urlName = "compaq.hmmo." + hmmoName;

		// An alias of "proxy", in any case, is never treated as hidden.
		if (hmmoName.equalsIgnoreCase("proxy"))
			hidden = false; // always make sure proxy gets added

		try {

			// Remove pairs we setup before

			int i = currentHmmos.size();
			
			while (i > 0) {
				
				// Removes only the first match from the end; names are compared without regard to
				// case.
				if (urlName.equalsIgnoreCase((String) currentHmmos.elementAt(--i)) && (!hidden)) {
					currentHmmos.removeElementAt(i);
					break;
				}
			}

			// Add Urls

			DeviceUrlType urlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(urlName);
			DeviceUrlType u;

			if (urlType == null) {
				// Register type with token :==$HMMOExtensionName

				if (!hidden) // only add hmmo if not hidden

				{

					String title = null;
					String description = null;
					String category = "hmmo";
					u = NodeUrlTypeManager.getDefaultManager().registerUrlType(urlName, 2,
							null, ":2301/" + hmmoName, "com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", null);
					u.setUrlLinkDisplay("en", "Management Module " + hmmoName);

					urlType = u;

				} else {
					DebugOutput.log(hmmoDiscoveryDebug, 10,
							"hmmoLinkProcessor: urlType is null and is marked hidden, stop processing");
					// No registered type and hidden: nothing exists to attach or keep.
					return; // if hidden, just leave, can't be in use
				}
			}

			// Now get DeviceUrl for device
			DeviceUrl ur = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(), urlType);

			if ((ur == null) && (!hidden)) {
				DebugOutput.log(
					hmmoDiscoveryDebug,
					10,
					"\nhmmoLinkProcessor: Adding HMMO (" + urlType.getUrlName() + ") to device (" + device.getDeviceName()
							+ " @ " + device.getWorkingAddress() + ")\n");

				ur = new DeviceUrl(device.getDeviceDbKey(), urlType, "");
				NodeUrlManager.getDefaultManager().addDeviceUrl(ur);
			}

		} catch (Exception Ex) {
			DebugOutput.log(hmmoDiscoveryDebug, 1, "Exception hmmo process  " + Ex);
			hmmoDiscoveryDebug.exception(Ex);
		}

	}

	/**
	 * Like processLink, but hmmoName is already the full "compaq.hmmo." name, and the link path
	 * and title come from ROOTUrl and the marketing name.
	 */
	private void processLink30(
		Device device,
		String hmmoName,
		String hmmoIsProxy,
		String hmmoUrl,
		String hmmoState,
		String hmmoMarketingName,
		String hmmoVersion,
		String hmmoType,
		boolean hidden) {

		// hmmoName is the full prefixed name here, so this test matches only a name exactly
		// "proxy", never a prefixed one.
		if (hmmoName.equalsIgnoreCase("proxy"))
			hidden = false; // always make sure proxy gets added

		DebugOutput.log(hmmoDiscoveryDebug, 15,
				"Got elm 30 hmmo marketing name of " + hmmoMarketingName);

		try {

			// Remove pairs we setup before

			int i = currentHmmos.size();
			
			while (i > 0) {
				if (hmmoName.equalsIgnoreCase((String) currentHmmos.elementAt(--i)) && (!hidden)) {
					currentHmmos.removeElementAt(i);
					break;
				}
			}

			// Add Urls
			// Register type with token :==$HMMOExtensionName

			DeviceUrlType urlType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(hmmoName);
			DeviceUrlType u;

			// Ensures the path begins with '/': "x/y" becomes ":2301/x/y".
			if (!hmmoUrl.startsWith("/"))
				hmmoUrl = "/" + hmmoUrl;

			if (urlType == null) {

				if (!hidden) {

					DebugOutput.log(hmmoDiscoveryDebug, 10,
							"hmmoLinkProcessor: registering new HMMO elm30 " + hmmoName);

					String title = null;
					String description = null;
					String category = "hmmo";
					u = NodeUrlTypeManager.getDefaultManager()
							.registerUrlType(hmmoName, 2, null, ":2301" + hmmoUrl,
									"com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", null);

					u.setUrlLinkDisplay("en", hmmoMarketingName);

					urlType = u;
				} else {
					DebugOutput.log(hmmoDiscoveryDebug, 10,
							"hmmoLinkProcessor: urlType is null and is marked hidden, stop processing");
					return;
				}

			} else {

				// Check if names differ from elm and compaq ones, if so replace the elm one
				// NOTE: If compaq one matched an ELM one, we are correct (HMMOs might sate they
				// compaq as a part of their name, but usually not)

				String curName = urlType.getUrlDescription("en");

				// Re-registers the type when the stored title differs from the marketing name,
				// unless that name contains "compaq" in any case, keeping the existing status
				// source.
				if ((!curName.equals(hmmoMarketingName)) && (hmmoMarketingName.toLowerCase().indexOf("compaq") == -1)) {
					// elmname != mname and mname doesn't have 'compaq' as part of name, these are
					// ELM names so we
					// set the name again to elmName

					DebugOutput.log(hmmoDiscoveryDebug, 10, "Updating HMMO for elm 30 " + hmmoName);

					urlType = NodeUrlTypeManager.getDefaultManager()
							.registerUrlType(hmmoName, 2, null, ":2301" + hmmoUrl,
									"com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", urlType.getStatusSourceName());

					// set name here
					urlType.setUrlLinkDisplay("en", hmmoMarketingName);

				} // end updating name

			} // end else

			// Now get DeviceUrl for device
			DeviceUrl ur = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(), urlType);

			if ((ur == null) && (!hidden)) {
				DebugOutput.log(hmmoDiscoveryDebug, 10,
						"\nhmmoLinkProcessor: Adding HMMO (" + urlType.getUrlName() + ") to device " + "("
								+ device.getDeviceName() + " @ " + device.getWorkingAddress() + ")\n");
				ur = new DeviceUrl(device.getDeviceDbKey(), urlType, "");
				NodeUrlManager.getDefaultManager().addDeviceUrl(ur);
			}

		} catch (Exception Ex) {
			DebugOutput.log(hmmoDiscoveryDebug, 1, "Exception hmmo process  " + Ex);
			hmmoDiscoveryDebug.exception(Ex);
		}

	}

}
