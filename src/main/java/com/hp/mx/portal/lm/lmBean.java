/*
 * Stores the licence certificates that managed systems report and reads them back for the licence
 * report and the schema check. saveTokenizedCertRow splits a certificate into the fourteen
 * CERT_COLUMNS fields, deletes the system's earlier row with the same licence key, and inserts the
 * new row with device key, address and collection time. lmGetLicenseInformation reads rows back by
 * device key into LicenseReportingInfo objects, and lmIsDeviceValidForSchema tests that result for
 * emptiness. Each database method takes a connection from the default database and hands it back
 * through release in a finally block.
 */
package com.hp.mx.portal.lm;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.tools.licensing.LicenseReportingInfo;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The licence certificates the managed systems report (table LMCertificateList): stores those that
 * come with web events and gives them to the licence report. A certificate is the token string
 * "licenseKey;licenseKeyVer;licenseTypeCode;certificateDate;certificateVersion;productCode;
 * productVcode;productName;productVersion;seatsMax;seatsUsed;daysMax;daysUsed;status".
 */
public class lmBean
{
    /**
     * Shared with lmAPI, which logs its licence checks under the same debug subsystem.
     */
    static final DebugSubsystem lmDebug = DebugOutput.getDebugSubsystem("LicenseManager", "Licence certificates of managed systems");

    /**
     * The order matches the token order of a certificate, so token i is bound to column i; the
     * length, 14, is also the token count a certificate must have.
     */
    static final String[] CERT_COLUMNS = { "licenseKey", "licenseKeyVer", "licenseTypeCode", "certificateDate",
        "certificateVersion", "productCode", "productVcode", "productName", "productVersion", "seatsMax", "seatsUsed",
        "daysMax", "daysUsed", "status" };

    /**
     * Stores the certificate a system sent (replacing the one it sent before for the same key).
     * @return whether it was stored
     */
    public boolean saveTokenizedCertRow(String devname, String cert)
    {
        // The limit -1 keeps trailing empty fields, so a certificate ending in an empty status
        // still splits into 14 tokens rather than 13.
        String[] tokens = cert.split(";", -1);
        // Returns false without touching the database when there is no system name, the token
        // count is not 14, or the licence key is blank, since that key drives the delete below.
        if (devname == null || tokens.length != CERT_COLUMNS.length || tokens[0].trim().length() == 0) {
            DebugOutput.log(lmDebug, 5, "Certificate of " + devname + " not in the expected form: " + cert);
            return false;
        }
        // A failed or throwing lookup leaves dev null; the row is then stored with an empty device
        // key and an empty address.
        Device dev = null;
        try {
            dev = Device.getDeviceByName(devname);
        }
        catch (RuntimeException e) {
            // the device cache is not loaded in this JVM: the certificate is kept under its name
            DebugOutput.log(lmDebug, 5, "No device lookup for " + devname + ": " + e);
        }
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("lmBean.saveTokenizedCertRow");
            // Running the delete before the insert on the same connection keeps one row per system
            // name and licence key.
            PreparedStatement ps = con.prepareStatement("delete from LMCertificateList where nodeName = ? and licenseKey = ?");
            ps.setString(1, devname);
            ps.setString(2, tokens[0].trim());
            ps.executeUpdate();
            ps.close();
            StringBuffer sql = new StringBuffer("insert into LMCertificateList (deviceKey, deviceIP, nodeName, collectDate, source");
            for (int i = 0; i < CERT_COLUMNS.length; i++) sql.append(", ").append(CERT_COLUMNS[i]);
            // The literal 1 fills the source column, which lmGetLicenseInformation returns as
            // licSRC. Parameters 1 to 4 are device key, address, name and collection time, and
            // parameters 5 to 18 are the fourteen tokens.
            sql.append(") values (?, ?, ?, ?, 1");
            for (int i = 0; i < CERT_COLUMNS.length; i++) sql.append(", ?");
            ps = con.prepareStatement(sql.append(")").toString());
            ps.setString(1, dev == null ? "" : String.valueOf(dev.getDeviceDbKey()));
            ps.setString(2, dev == null || dev.getIpAddress(0) == null ? "" : dev.getIpAddress(0));
            ps.setString(3, devname);
            // The collection time is local server time, written as text in year-month-day
            // hours:minutes:seconds form.
            ps.setString(4, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (int i = 0; i < tokens.length; i++) ps.setString(5 + i, tokens[i].trim());
            ps.executeUpdate();
            ps.close();
            return true;
        }
        catch (SQLException e) {
            DebugOutput.log(lmDebug, 2, "Storing the certificate of " + devname + " failed: " + e);
            return false;
        }
        finally {
            release(con);
        }
    }

    /** @return whether the system has reported licence certificates */
    public boolean lmIsDeviceValidForSchema(Device device)
    {
        // A failed read also yields an empty vector, so an error counts as having no certificates.
        return !lmGetLicenseInformation(device, Locale.getDefault()).isEmpty();
    }

    /** @return the system's certificates as LicenseReportingInfo */
    public Vector lmGetLicenseInformation(Device device, Locale locale)
    {
        Vector list = new Vector();
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("lmBean.lmGetLicenseInformation");
            PreparedStatement ps = con.prepareStatement("select licenseKeyVer, licenseKey, licenseTypeCode, certificateDate,"
                + " productName, productVersion, seatsMax, seatsUsed, status, source from LMCertificateList where deviceKey = ?");
            // The key is bound in the same string form that saveTokenizedCertRow stores, so rows
            // saved without a found device, whose deviceKey is "", are never returned here.
            ps.setString(1, String.valueOf(device.getDeviceDbKey()));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                LicenseReportingInfo info = new LicenseReportingInfo();
                info.setDeviceKey(device.getDeviceDbKey());
                info.setKeyVersion(rs.getString(1));
                info.setLicenseKey(rs.getString(2));
                info.setLicenseType(rs.getString(3));
                info.setFirstActivationDate(rs.getString(4));
                info.setProductName(rs.getString(5));
                info.setProductVersion(rs.getString(6));
                info.setNumberOfLicensesPurchased(rs.getString(7));
                info.setNumberOfLicensesUsed(rs.getString(8));
                info.setLicenseStatus(rs.getString(9));
                // The source is read as a number and turned back into text, so a stored 1 becomes
                // "1".
                info.licSRC = String.valueOf(rs.getInt(10));
                list.add(info);
            }
            rs.close();
            ps.close();
        }
        catch (SQLException e) {
            DebugOutput.log(lmDebug, 2, "Reading the certificates of " + device.getDeviceDbKey() + " failed: " + e);
        }
        finally {
            release(con);
        }
        // After an SQL error, the rows read before it are still returned.
        return list;
    }

    /**
     * Package-visible so that lmAPI hands its connections back the same way. Any exception from
     * releasing is swallowed, so a finally block calling it cannot replace the method's result or
     * exception.
     */
    static void release(Connection con)
    {
        try {
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        }
        catch (Exception e) { }
    }
}
