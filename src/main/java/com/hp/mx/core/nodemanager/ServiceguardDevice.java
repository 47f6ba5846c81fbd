/*
 * Builds lower-case lookup names for Serviceguard devices by the same rules as the rack class.
 * initStatics sets the prefix to null, so after it runs every name is the device name itself,
 * lower-cased and, except in the static getDeviceTDN, trimmed. The static forms return null for a
 * null name.
 */
package com.hp.mx.core.nodemanager;

public class ServiceguardDevice extends NonAddressableDevice {

	private static String baseNameSource;

	protected static void initStatics(){
		baseNameSource = null;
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

		return tdn.trim().toLowerCase();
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

		// This result is lower-cased but not trimmed, so " PkgA " becomes " pkga ", while the
		// other forms give "pkga".
		return lookupName.toLowerCase();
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
