package com.hp.mx.core.alertmanager.receivers;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.AutomationListener;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.tools.swmaintenance.SWDeploymentComponent;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The handler of the component events the version-control agents post to /cpqevent with the
 * event type of the install request (eventType CIMXE): the agent at the sender's address reports
 * the status of the deployment whose notice id is the caller's taskid, as in
 * &lt;method name="InstallPackages" type="event"&gt;&lt;caller taskid="12"/&gt;&lt;output&gt;&lt;status&gt;1&lt;/status&gt;...
 * The status goes to the system's SWComponentEvents row, its job target and the notice; a final
 * status (any but 3, running) fires SWDeploymentDownLoadCompletedEvent. Also the shared steps of
 * the component events: the notice and job target updates and the release of database resources.
 */
public final class SWComponentEventHandler implements AutomationListener, HTTPEventHandlerInterface {

    public static final String EVENT_TYPE = "CIMXE";

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("SWDeployment",
        "Software and firmware deployment ");

    /**
     * Static, so only the first start in the JVM registers, however many instances are created.
     */
    private static boolean ourStarted = false;

    public synchronized void start() {
        if (!ourStarted) {
            InterconnectEngine.maEngine.addEventSink(this, EVENT_TYPE);
            ourStarted = true;
        }
    }

    public void stop() {
        InterconnectEngine.maEngine.removeEventSink(this, EVENT_TYPE);
    }

    public void eventOccurred(AutomationEvent ae) {
        // Built by CpqEvent: element 0 is the sender's address, element 1 the XML bytes.
        Vector data = (Vector) ((GenericEvent) ae).getData();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element e = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream((byte[]) data.elementAt(1))).getDocumentElement();
            // The first caller element anywhere supplies the notice id. A missing element or a
            // non-numeric taskid throws, and the event is dropped below.
            int noticeId = Integer.parseInt(((Element) e.getElementsByTagName("caller").item(0)).getAttribute("taskid"));
            // The first status element anywhere in the document.
            int status = Integer.parseInt(e.getElementsByTagName("status").item(0).getTextContent().trim());
            // The device is found by the sender's address, so an agent reports only on its own
            // system. An unknown address throws on first use below.
            Device dev = AddressableDevice.getDeviceByIpAddress((String) data.elementAt(0));
            AlertObject notice = AlertController.getDefaultController().getAlert(noticeId);
            // only a target of the deployment's job reports on it
            MxJobManager.getJobIfc(notice.getRelatedJobId()).getJob().getTargetStatus(dev.getObjectID());
            SWDeploymentComponent.logDeviceStatus(dev, notice, status);
            // 3 means still running. Any other value is final and fires the completion event with
            // the notice id and the device's database key.
            if (status != 3) {
                Vector done = new Vector(2);
                done.addElement(new Integer(noticeId));
                done.addElement(new Integer(dev.getDeviceDbKey()));
                InterconnectEngine.maEngine.fireEvent(new GenericEvent(this, SWDeploymentComponent.downLoadCompletedEvent, done));
            }
        } catch (Exception ex) {
            // Every failure ends here. The event is logged at level 2 and dropped, and the sender
            // has already had its 200.
            DebugOutput.log(myDebug, 2, "Component event from " + data.elementAt(0) + " not taken: " + ex);
        }
    }

    /** Closes the result set and statement and releases the connection, each when not null. */
    public static void closeConnection(Connection con, Statement stmt, ResultSet rs) {
        // Each close has its own try, so one failure does not keep the later resources from being
        // released.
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
            // The connection goes back to the default database rather than being closed.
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
            // Stored once, after the state is set. Clearing stamps the cleared time only the first
            // time, so a repeated 1 or 2 keeps the first time.
            ac.updateAlert(notice);
        } catch (Exception e) {
            // Failures, such as an unknown alert id, are only logged; callers are not told.
            myDebug.exception(e);
        }
    }

    /** Sets the state of the device's target in the job. */
    public static void updateTargetJobStatus(String jobId, Device dev, MxTargetState_t state) {
        try {
            // The job must be an automation job. Any other kind throws ClassCastException, which
            // is only logged.
            MxAutomationJobIfc jobIfc = (MxAutomationJobIfc) MxJobManager.getJobIfc(jobId);
            MxJob job = jobIfc.getJob();
            MxTargetStatus stat;
            try {
                stat = job.getTargetStatus(dev.getObjectID());
            } catch (com.hp.mx.dtf.MxInvalidTargetException e) {
                // A device that is not yet a target of the job gets a new status under its name
                // and id.
                stat = new MxTargetStatus(jobId, dev.getDeviceName(), dev.getObjectID());
            }
            stat.setState(state);
            // The status is put on the job object and then passed to the job interface.
            job.addTargetStatus(stat);
            jobIfc.updateTargetStatus(stat);
        } catch (Exception e) {
            myDebug.exception(e);
        }
    }
}
