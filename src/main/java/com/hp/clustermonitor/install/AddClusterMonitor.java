package com.hp.clustermonitor.install;

import com.hp.clustermonitor.database.ClusterAlgorithm;
import com.hp.clustermonitor.identification.CpqClusterIdentification;
import com.hp.clustermonitor.identification.ServiceguardIdentification;
import com.hp.clustermonitor.mam.cmxmanager.automation.CmxNoticeHandler;
import com.hp.mx.core.alertmanager.AlertTypeObject;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Database initialization of the cluster monitor: the identification
 * algorithms in their sequence and the cluster monitor alert type.
 */
public class AddClusterMonitor
{
    static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("CmDB");

    /** The alert type of the cluster monitor notices. */
    public static final String CLUSTER_NOTICE_TYPE = "compaq.clustermonitor.notice";

    private static final String[] ALGORITHMS = {
        CpqClusterIdentification.class.getName(),
        ServiceguardIdentification.class.getName()
    };

    private static final String[] TABLES = {
        "clusterNodeInfo", "clusterInfo", "clusterDeviceCmx", "cmEventText", "cmxType",
        "clusterType", "clusterAlgorithm"
    };

    /** Empties the cluster monitor tables. */
    public static void clearDB(Connection c) throws SQLException
    {
        Statement s = c.createStatement();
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
            AlertController.getDefaultController().getAlertType(CLUSTER_NOTICE_TYPE);
        } catch (UndefinedAlertTypeException e) {
            AlertTypeObject type = new AlertTypeObject();
            type.setTypeIdStr(CLUSTER_NOTICE_TYPE);
            type.setHandlerClassName(CmxNoticeHandler.class.getName());
            type.setShortDescription("Cluster Monitor");
            type.setLongDescription("Cluster Monitor resource status");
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

    /** Adds the identification algorithms that are not there yet. */
    public static void init_40()
    {
        for (int i = 0; i < ALGORITHMS.length; i++) {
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
    }

    public static void initialize_41()
    {
        init_40();
        registerNotices();
    }
}
