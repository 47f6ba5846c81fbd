/*
 * Holds fixed build identification constants and a settings table that starts from the JVM system
 * properties. When the class loads, MxVersion.props from the CONFIG path is read into it.
 * getProperty returns a setting or the caller's default. main prints the product name, revision
 * and build time, letting the file override each constant.
 */
package com.hp.mx.utilities.version;

import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class MxVersion {

	/**
	 * Identification string as shown by the what(1) utility
	 */
	public static final String WHAT = "@(#)Example Vendor Corp "
			+ "Systems Insight Manager " + "C.04.01.00.00%20040902 ( "
			+ "2004-09-02 10:43" + " )";

	public final static String REVISION = "C.04.01.00.00%20040902";

	/** Display revision string */
	public static final String DISPLAY = "Systems Insight Manager 4.1 - Windows";

	public static final String PRODUCT = "Systems Insight Manager";

	public static final String DISTRIBUTION = "Example Vendor Corp";

	/** The date we built it */
	public static final String TIMESTAMP = "2004-09-02 10:43";

	public static final String OWNER = "builder";

	static Properties mxVersionSettings;

	static {
		// System properties act as defaults, so keys missing from the file still resolve to them.
		mxVersionSettings = new Properties(System.getProperties());
		load();
	}

	public static Properties getSettings() {
		return mxVersionSettings;
	}

	public static String getProperty(String key, String defaultValue) {
		// Returns null only when the key is missing from both the file and the system properties.
		String value = mxVersionSettings.getProperty(key);

		if (value == null) {
			return defaultValue;
		}

		return value;
	}

	private static void load() {
		try {
			File path = MxPathProperty.getExpandedPath("CONFIG");

			File propfile = new File(path, "MxVersion.props");

			// Any failure, such as a missing path or file or a read error, is swallowed, leaving
			// only system defaults.
			mxVersionSettings.load(new FileInputStream(propfile));
		} catch (Exception e) {
			// silently return
		}
	}

	public static void main(String[] args) {
		String externalName = MxVersion.getProperty("SimExternalName",
				PRODUCT);
		String revision = MxVersion.getProperty("SimInternalRevision", REVISION);
		String timestamp = MxVersion.getProperty("SimBuildDate", MxVersion.TIMESTAMP);

		// "-r" prints just the revision, "-d" appends OWNER after the timestamp, and anything else
		// prints name, revision and timestamp.
		if ((args.length > 0) && (args[0].equals("-r"))) {
			System.out.println(revision);
		} else if ((args.length > 0) && (args[0].equals("-d"))) {
			System.out.println(externalName + " " + revision + " ( " + timestamp
					+ ":" + OWNER + " )");
		} else {
			System.out.println(externalName + " " + revision + " ( " + timestamp
					+ " )");
		}
	}
}
