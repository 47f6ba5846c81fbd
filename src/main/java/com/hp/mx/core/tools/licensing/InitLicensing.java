package com.hp.mx.core.tools.licensing;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.devtool.dbinit.InitLM;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Database initialization of the licence reports: the product name and licence type lists that
 * the report's codes refer to.
 */
public class InitLicensing {

    public void Initialize_32() {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("licensing.InitLicensing");
            // Both lists use one connection; if the product names fail, the licence types are not
            // set up.
            InitLM.setupProductNameList(c);
            InitLM.setupLicenseTypeList(c);
        } catch (SQLException e) {
            // A failure is only printed, not passed to the caller.
            System.out.println("Error on licensing init " + e);
        } finally {
            try {
                if (c != null)
                    DatabaseManager.getDefaultDatabase().releaseConnection(c);
            } catch (SQLException e) {
            }
        }
    }
}
