/*
 * Seeds the cluster monitor's database rows and its alert type. initialize_41 runs init_40, then
 * registerNotices. init_40 inserts each identification algorithm and each node CMX type only when
 * no row for it exists yet. registerNotices adds the notice alert type only when the alert
 * controller does not know it. Failed inserts and registrations are logged to the CmDB debug
 * subsystem and the rest goes on, so running it again can fill in what is missing. clearDB works
 * apart from these: it deletes all rows of the monitor's tables over a connection the caller
 * supplies.
 */
package com.hp.clustermonitor.install;

import com.hp.clustermonitor.cmx.SnmpThresholdCmx;
import com.hp.clustermonitor.database.ClusterAlgorithm;
import com.hp.clustermonitor.database.CmxType;
import com.hp.clustermonitor.identification.CpqClusterIdentification;
import com.hp.clustermonitor.identification.ServiceguardIdentification;
import com.hp.clustermonitor.mam.cmxmanager.automation.CmxNoticeHandler;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Database initialization of the cluster monitor: the identification
 * algorithms in their sequence, the CMX types and the cluster monitor alert
 * type.
 */
public class AddClusterMonitor
{
    static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("CmDB");

    /** The alert type of the cluster monitor notices. */
    public static final String CLUSTER_NOTICE_TYPE = "compaq.clustermonitor.notice";

    /**
     * The array order fixes each algorithm's sequence, stored as index + 1:
     * CpqClusterIdentification gets 1 and ServiceguardIdentification gets 2. Reordering affects
     * only algorithms not yet inserted, because rows that already exist are left as they are.
     */
    private static final String[] ALGORITHMS = {
        CpqClusterIdentification.class.getName(),
        ServiceguardIdentification.class.getName()
    };

    /** The node CMXes of the ClusterMonitor construction (name, description), for every cluster type. */
    private static final String[][] NODE_CMXES = {
        {"CPU", "CPU utilization of the cluster nodes"}
    };

    /**
     * The tables clearDB empties, in this order; a table missing from this list keeps its rows.
     */
    private static final String[] TABLES = {
        "clusterNodeInfo", "clusterInfo", "clusterDeviceCmx", "cmEventText", "cmxType",
        "clusterType", "clusterAlgorithm"
    };

    /** Empties the cluster monitor tables. */
    public static void clearDB(Connection c) throws SQLException
    {
        Statement s = c.createStatement();
        // The statement is closed in the finally block even when a delete fails. A failing delete
        // ends the loop and leaves the later tables untouched.
        try {
            for (int i = 0; i < TABLES.length; i++) {
                s.executeUpdate("delete from " + TABLES[i]);
            }
        } finally {
            s.close();
        }
    }

    /** Registers the alert type whose notices CmxNoticeHandler shows. */
    public static void registerNotices()
    {
        try {
            // The lookup serves as an existence test. Only its UndefinedAlertTypeException leads
            // to building and adding the type, so calling this again changes nothing.
            AlertController.getDefaultController().getAlertType(CLUSTER_NOTICE_TYPE);
        } catch (UndefinedAlertTypeException e) {
            AlertTypeObject type = new AlertTypeObject();
            type.setTypeIdStr(CLUSTER_NOTICE_TYPE);
            type.setHandlerClassName(CmxNoticeHandler.class.getName());
            type.setShortDescription("Cluster Monitor");
            type.setLongDescription("Cluster Monitor resource status");
            // The descriptions are registered under the server's default locale.
            type.setLocale(Locale.getDefault());
            try {
                AlertController.getDefaultController().addAlertType(type);
            } catch (Exception ex) {
                DebugOutput.log(myDebug, 0, "AddClusterMonitor.registerNotices: " + ex);
            }
        } catch (Exception e) {
            DebugOutput.log(myDebug, 0, "AddClusterMonitor.registerNotices: " + e);
        }
    }

    /** Adds the identification algorithms and the CMX types that are not there yet. */
    public static void init_40()
    {
        for (int i = 0; i < ALGORITHMS.length; i++) {
            // Algorithms already recorded are skipped, so a rerun neither duplicates them nor
            // changes their stored sequence.
            if (ClusterAlgorithm.getClusterAlgorithm(ALGORITHMS[i]) == null) {
                ClusterAlgorithm alg = new ClusterAlgorithm();
                alg.setClusterAlgorithmClassName(ALGORITHMS[i]);
                alg.setSequence(new Integer(i + 1));
                try {
                    alg.insert();
                } catch (Exception e) {
                    DebugOutput.log(myDebug, 0, "AddClusterMonitor.init_40: " + e);
                }
            }
        }
        for (int i = 0; i < NODE_CMXES.length; i++) {
            try {
                // Each type has its own try, so one failing type does not stop the next. The name
                // doubles as the alias.
                if (!hasCmxType(NODE_CMXES[i][0])) {
                    CmxType type = new CmxType();
                    type.setCMXName(NODE_CMXES[i][0]);
                    type.setAlias(NODE_CMXES[i][0]);
                    type.setDescription(NODE_CMXES[i][1]);
                    type.setStatusProp(new Integer(CmxType.STATUSPROP_NODE));
                    type.setDeviceSupportClass(SnmpThresholdCmx.class.getName());
                    type.setHasNodalProperties(new Integer(1));
                    type.insert();
                }
            } catch (Exception e) {
                DebugOutput.log(myDebug, 0, "AddClusterMonitor.init_40: " + e);
            }
        }
    }

    /**
     * Counts the cmxType rows whose CMX_Name equals the name, on a connection borrowed from the
     * default database. The connection is released in finally, whether the query succeeds or
     * throws. A count query always yields one row, so the single rs.next() needs no check.
     */
    private static boolean hasCmxType(String name) throws SQLException
    {
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("AddClusterMonitor.hasCmxType");
        try {
            PreparedStatement ps = c.prepareStatement("select count(*) from cmxType where CMX_Name = ?");
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getInt(1) > 0;
        } finally {
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
    }

    /**
     * Database rows come first, then the alert type. The two steps do not depend on each other.
     */
    public static void initialize_41()
    {
        init_40();
        registerNotices();
    }
}
