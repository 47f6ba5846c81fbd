/*
 * Runs each licence reporting algorithm on a device, gathers all their licences into one Vector,
 * and only after every algorithm has finished writes them to deviceLicenseInfo through store.
 * store deletes the device's rows first, then inserts one row per licence that has a key, stamping
 * each with the current time. Any failure is logged and reported as 0 stored. A failure while
 * collecting returns before store runs, so the delete never happens.
 */
package com.hp.mx.core.tools.licensing;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Collects the licences of a managed system with every licence reporting algorithm that applies
 * to it and stores them in deviceLicenseInfo, one row per product (urlName) that has a key, in
 * place of the system's earlier rows; when an algorithm fails (a device timeout) the rows stay.
 */
public class GatherLicenseData {
    /**
     * Failures are logged at level 5 and the stored count at level 10.
     */
    public static DebugSubsystem debugSubsystem = DebugOutput.getDebugSubsystem("LicenseReporting");

    /**
     * Each name is loaded and instantiated on every run and must implement
     * HPLicenseReportingAlgorithm. The array order is the order in which licences are collected
     * and inserted.
     */
    private static final String[] ALGORITHMS = {
        "com.hp.mx.core.tools.licensing.GrommitLicenseReportingAlgorithm",
        "com.hp.mx.core.tools.licensing.ServerLicenseReportingAlgorithm",
        "com.hp.mx.core.tools.licensing.lmLicenseReportingAlgorithm"
    };

    /** @return the number of licences stored */
    public int run(Device device) {
        // Everything is collected before anything is stored, so one failing algorithm leaves all
        // of the device's earlier rows in place.
        Vector reported = new Vector();
        for (int i = 0; i < ALGORITHMS.length; i++) {
            try {
                // A missing class, a failed cast or a failed constructor is caught by the
                // Throwable handler below, just like an error in the algorithm itself.
                HPLicenseReportingAlgorithm alg = (HPLicenseReportingAlgorithm) Class.forName(ALGORITHMS[i]).newInstance();
                // An algorithm that does not apply to this device adds nothing and is not a
                // failure.
                if (!alg.isDeviceValidForSchema(device))
                    continue;
                // A null result contributes no licences.
                Vector licenses = alg.getLicenseInformation(device, Locale.getDefault());
                if (licenses != null)
                    reported.addAll(licenses);
            } catch (Throwable e) {
                DebugOutput.log(debugSubsystem, 5, "licence data of " + device.getDeviceName() + " by " + ALGORITHMS[i] + ": " + e);
                // The count is 0 here, and also when nothing was stored, so a caller cannot tell
                // the two cases apart.
                return 0;
            }
        }
        try {
            // store runs even when no licences were reported: the device's rows are then deleted
            // and 0 is returned.
            return store(device, reported);
        } catch (SQLException e) {
            DebugOutput.log(debugSubsystem, 5, "licence data of " + device.getDeviceName() + " not stored: " + e);
            return 0;
        }
    }

    private int store(Device device, Vector licenses) throws SQLException {
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("licensing.GatherLicenseData");
        int n = 0;
        try {
            PreparedStatement d = c.prepareStatement("delete from deviceLicenseInfo where DeviceKey = ?");
            d.setInt(1, device.getDeviceDbKey());
            d.executeUpdate();
            d.close();
            for (Iterator i = licenses.iterator(); i.hasNext();) {
                LicenseReportingInfo l = (LicenseReportingInfo) i.next();
                // Licences with a null or empty key are skipped and not counted. For example,
                // three licences with one blank key give two rows and n = 2.
                if (s(l.getLicenseKey()).length() == 0)
                    continue;
                PreparedStatement p = c.prepareStatement("insert into deviceLicenseInfo (DeviceKey, urlName, keyVer, licKey, licType, licDate, collectDate)"
                    + " values (?, ?, ?, ?, ?, ?, ?)");
                p.setInt(1, device.getDeviceDbKey());
                // s() turns null fields into "", so none of these columns receives NULL.
                p.setString(2, s(l.getProductName()));
                p.setString(3, s(l.getKeyVersion()));
                p.setString(4, s(l.getLicenseKey()));
                p.setString(5, s(l.getLicenseType()));
                p.setString(6, s(l.getFirstActivationDate()));
                // Each row takes its own clock reading, so rows from one run can differ by a few
                // milliseconds.
                p.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
                n += p.executeUpdate();
                p.close();
            }
        } finally {
            // The connection is released even when a statement throws, and the SQLException then
            // reaches run.
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
        DebugOutput.log(debugSubsystem, 10, n + " licences stored for " + device.getDeviceName());
        return n;
    }

    private static String s(String v) {
        return (v == null) ? "" : v;
    }
}
