package com.hp.mx.core.alertmanager.receivers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Shared steps of the software component events: the notice and job target updates and
 * the release of database resources.
 */
public final class SWComponentEventHandler {

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("SWDeployment",
        "Software and firmware deployment ");

    private SWComponentEventHandler() {
    }

    /** Closes the result set and statement and releases the connection, each when not null. */
    public static void closeConnection(Connection con, Statement stmt, ResultSet rs) {
        try {
            if (rs != null) rs.close();
        } catch (Exception e) {
            myDebug.exception(e);
        }
        try {
            if (stmt != null) stmt.close();
        } catch (Exception e) {
            myDebug.exception(e);
        }
        try {
            if (con != null) DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } catch (Exception e) {
            myDebug.exception(e);
        }
    }

    /**
     * Sets the notice of a deployment from a component status: 1 and 2 (done) clear it,
     * 3 (running) marks it in progress, anything else leaves it active.
     */
    public static void updateNotice(int alertId, int status) {
        try {
            AlertController ac = AlertController.getDefaultController();
            AlertObject notice = ac.getAlert(alertId);
            if (status == 1 || status == 2) {
                notice.setState(AlertState.CLEARED.getEventStateId());
            } else if (status == 3) {
                notice.setState(AlertState.INPROGRESS.getEventStateId());
            } else {
                notice.setState(AlertState.ACTIVE.getEventStateId());
            }
            ac.updateAlert(notice);
        } catch (Exception e) {
            myDebug.exception(e);
        }
    }

    /** Sets the state of the device's target in the job. */
    public static void updateTargetJobStatus(String jobId, Device dev, MxTargetState_t state) {
        try {
            MxAutomationJobIfc jobIfc = (MxAutomationJobIfc) MxJobManager.getJobIfc(jobId);
            MxJob job = jobIfc.getJob();
            MxTargetStatus stat;
            try {
                stat = job.getTargetStatus(dev.getObjectID());
            } catch (com.hp.mx.dtf.MxInvalidTargetException e) {
                stat = new MxTargetStatus(jobId, dev.getDeviceName(), dev.getObjectID());
            }
            stat.setState(state);
            job.addTargetStatus(stat);
            jobIfc.updateTargetStatus(stat);
        } catch (Exception e) {
            myDebug.exception(e);
        }
    }
}
