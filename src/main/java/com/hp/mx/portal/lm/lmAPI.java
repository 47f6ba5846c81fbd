package com.hp.mx.portal.lm;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Licence queries of add-on features of managed systems, answered from the certificates the
 * systems reported (LMCertificateList).
 */
public class lmAPI
{
    /**
     * The lockdown feature's licence of a system, by its name or address: {result, licensed,
     * licenseKey, productName, status}. result is "0" when the certificates could be read;
     * licensed is "0" only when the system holds a certificate whose seats and days in use are
     * within its maximum (a maximum of 0 days has no limit), else "1".
     * @throws SQLException when the certificates cannot be read
     */
    public String[] lmBlueLightLicense(String linkName) throws SQLException
    {
        // Defaults are: read succeeded, not licensed, and empty key, name and status. They are
        // returned as is when no row qualifies.
        String[] result = { "0", "1", "", "", "" };
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("lmAPI.lmBlueLightLicense");
            PreparedStatement ps = con.prepareStatement("select licenseKey, productName, status, seatsMax, seatsUsed,"
                + " daysMax, daysUsed from LMCertificateList where nodeName = ? or deviceIP = ?");
            ps.setString(1, linkName);
            ps.setString(2, linkName);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Seats use a strict maximum, while a day maximum of 0 means no limit. The first
                // row that passes wins and later rows are not read.
                if (within(rs.getString(5), rs.getString(4), false) && within(rs.getString(7), rs.getString(6), true)) {
                    result[1] = "0";
                    result[2] = rs.getString(1);
                    result[3] = rs.getString(2);
                    result[4] = rs.getString(3);
                    break;
                }
            }
            rs.close();
            ps.close();
        }
        finally {
            // Runs on every path. An SQLException still propagates to the caller afterwards.
            lmBean.release(con);
        }
        DebugOutput.log(lmBean.lmDebug, 10, "Lockdown licence of " + linkName + ": " + result[1]);
        return result;
    }

    /**
     * Parsed after trimming. A null or non-numeric value gives false. Example: used 3, max 5
     * passes, and used 6, max 5 fails.
     */
    private static boolean within(String used, String max, boolean zeroUnlimited)
    {
        try {
            int m = Integer.parseInt(max.trim());
            if (zeroUnlimited && m == 0) return true;
            // The m > 0 test makes a maximum of 0 or less fail whenever zero is not unlimited.
            return Integer.parseInt(used.trim()) <= m && m > 0;
        }
        catch (Exception e) {
            return false;
        }
    }
}
