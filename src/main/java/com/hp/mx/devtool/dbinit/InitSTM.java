/*
 * Imports STM rule files through the CLI executor: SNMP rules always, and DMI rules only on
 * Windows. It then resets the user-modified and override flags on the imported rules and rebuilds
 * the device identification tables. An MxException during import returns false before the flag
 * reset and the table rebuilds run.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.cli.executors.MxSTMCLIExecutor;
import com.hp.mx.core.tools.identification.DmiDeviceIdentifyTable;
import com.hp.mx.core.tools.identification.SnmpDeviceIdentifyTable;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.MxCMS;
import com.hp.mx.utilities.MxPathProperty;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class InitSTM {
    public static final String SNMP_RULES_FILE = "stmrules_snmp.xml";
    public static final String DMI_RULES_FILE  = "stmrules_dmi.xml";

    public static boolean importRules(Connection myConnection) {
        try {
            MxSTMCLIExecutor stmExec = new MxSTMCLIExecutor(97);
            stmExec.setIsExecutingInCore(true);
            stmExec.processFile( MxPathProperty.getExpandedFilePath("CONFIG",SNMP_RULES_FILE).getAbsolutePath() ); 
            if (MxCMS.isWindows()) {
                // The operation is set again before the second file, with the same value the
                // constructor received.
                stmExec.setOperation(97);
                stmExec.processFile( MxPathProperty.getExpandedFilePath("CONFIG",DMI_RULES_FILE).getAbsolutePath() ); 
            }
        } catch (MxException ex) {
            System.out.println(ex.getLocalizedMessage());
            return false;
        }
        setInternalFlags(myConnection);

		SnmpDeviceIdentifyTable.BuildSnmpDeviceIdentifyTable();
		if (MxCMS.isWindows()) {
        	DmiDeviceIdentifyTable.BuildDmiDeviceIdentifyTable();
    	}
		return(true);
    }

    private static void setInternalFlags(Connection myConnection) {
        try {
            Statement myStatement = myConnection.createStatement();
            // Sets both flags to 'N' on every SNMP rule except the row with the listed
            // sysObjectId, and on every DMI rule when running on Windows.
            myStatement.executeUpdate("update stm_rules_snmp " +
                                      " set modified_by_user_flag='N', "+
                                      " override_flag='N' WHERE sysObjectId <> '1.3.6.1.4.1.11.2.3.2.6'");
            if (MxCMS.isWindows()) {
                myStatement.executeUpdate("update stm_rules_dmi " +
                                          " set modified_by_user_flag='N', "+
                                          " override_flag='N'");
            }
            myStatement.close();
        } catch (SQLException myException) {
            // A failed update is only printed. importRules still rebuilds the identify tables and
            // returns true.
            System.out.println("update flags failed: [" + myException + "]");
            return;
        }
    }
}
