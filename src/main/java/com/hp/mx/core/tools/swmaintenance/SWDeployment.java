package com.hp.mx.core.tools.swmaintenance;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.utilities.DebugOutput;

/**
 * Deployment of software to one system: sends the install request to the system's version
 * control agent. Error code 3 means the agent accepted the request and is downloading (the result
 * then comes as a component event); any other code is the failure (the request's HTTP status, or
 * 1000-1003 when it could not be sent).
 */
public class SWDeployment implements Runnable {
    /**
     * The error code for a request the agent accepted.
     */
    public static final int STATUS_CONNECTED = 3;
    public static final String AGENT = "vcagent";
    private Device device;
    private AlertObject notice;
    private SWDeploymentDataModel model;
    private String installReq;
    private long startTime;
    private MxUser taskUser;
    private MxRunnableTask runnableTask;
    /**
     * 0 until run has finished.
     */
    private int errorCode = 0;

    public void clear() {
        device = null;
        notice = null;
        model = null;
        installReq = null;
        startTime = 0;
        taskUser = null;
        runnableTask = null;
        errorCode = 0;
    }

    public Device getDevice() { return device; }
    public void setDevice(Device d) { device = d; }
    public void setAssociatedNotice(AlertObject n) { notice = n; }
    public void setSWDModel(SWDeploymentDataModel m) { model = m; }
    public void setInstallReq(String req) { installReq = req; }
    public void setStartTime(long t) { startTime = t; }
    public void setTaskUser(MxUser u) { taskUser = u; }
    public void setRunnableTask(MxRunnableTask t) { runnableTask = t; }
    public int getErrorCode() { return errorCode; }

    /**
     * Blocks until the agent answers; errorCode is only set after the request returns.
     */
    public void run() {
        DebugOutput.log(SWDeploymentComponent.swDeploymentDebug, 10, "SWDeployment: sending install request to " + device.getDeviceName());
        SWMgrXMLHelper.HTTPResponseData resp = new SWMgrXMLHelper().newPostSWDRequest("POST", device, AGENT, installReq, taskUser);
        int status = resp.getOpStatus();
        // Any status from 200 to 206 counts as accepted. Every other status is kept as the error
        // code as it is, e.g. 404 gives 404.
        errorCode = (status >= 200 && status <= 206) ? STATUS_CONNECTED : status;
        DebugOutput.log(SWDeploymentComponent.swDeploymentDebug, 10, "SWDeployment: " + device.getDeviceName() + " answered " + status);
    }
}
