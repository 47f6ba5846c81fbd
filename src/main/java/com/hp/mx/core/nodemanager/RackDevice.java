/*
 * Builds lower-case lookup names for rack devices by putting the "Rack." prefix set by initStatics
 * in front of a name. Until initStatics runs the prefix is null and the name is used alone. The
 * static forms take a name and return null for null, while the instance forms use the deviceName
 * or deviceFullDNSName fields.
 */
package com.hp.mx.core.nodemanager;

public class RackDevice extends NonAddressableDevice {

	private static String baseNameSource;

	protected static void initStatics() {
		baseNameSource = "Rack.";
	}

	protected static String getDeviceTDN(String name) {
		if (name == null)
			return null;

		String lookupName;

		if (baseNameSource == null) {
			lookupName = name;
		} else {
			lookupName = new StringBuffer().append(baseNameSource).append(name).toString();
		}

		// Unlike the other three forms, this result is not trimmed: " Node7 " gives "rack. node7
		// ".
		return lookupName.toLowerCase();
	}

	protected static String getDeviceFullTDN(String name) {
		if (name == null)
			return null;

		String tdn;

		if (baseNameSource == null) {
			tdn = name;
		} else {
			tdn = new StringBuffer().append(baseNameSource).append(name).toString();
		}

		// For example, "Node7 " gives "rack.node7", because the trailing blank is trimmed after
		// the prefix is added.
		return tdn.trim().toLowerCase();
	}

	protected String getDeviceTDN() {
		String tdn;
		if (baseNameSource == null)
			tdn = deviceName;
		else {
			tdn = new StringBuffer().append(baseNameSource).append(deviceName).toString();
		}
		return tdn.trim().toLowerCase();
	}

	protected String getDeviceFullTDN() {
		String tdn;
		if (baseNameSource == null)
			tdn = deviceFullDNSName;
		else {
			tdn = new StringBuffer().append(baseNameSource).append(deviceFullDNSName).toString();
		}
		return tdn.trim().toLowerCase();
	}

}
