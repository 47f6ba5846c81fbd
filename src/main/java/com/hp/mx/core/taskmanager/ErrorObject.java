package com.hp.mx.core.taskmanager;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;

/**
 * The outcome of an automation task on one device, logged against the task's notice:
 * a status, a resource id of the message, details and the exception if any.
 */
public class ErrorObject {

    /**
     * The notice is fixed at construction.
     */
    private final AlertObject myNotice;
    private AlertSeverity myErrorStatus;
    private String myErrResourceId;
    /**
     * Details start empty; status, resource id and exception stay null until set.
     */
    private String myErrorDetails = "";
    private Exception myErrorException;

    public ErrorObject(AlertObject notice) {
        myNotice = notice;
    }

    public AlertObject getNoticeObject() { return myNotice; }
    public AlertSeverity getErrorStatus() { return myErrorStatus; }
    public void setErrorStatus(AlertSeverity s) { myErrorStatus = s; }
    public String getErrResourceId() { return myErrResourceId; }
    public void setErrResourceId(String id) { myErrResourceId = id; }
    public String getErrorDetails() { return myErrorDetails; }
    public void setErrorDetails(String d) { myErrorDetails = d; }
    public Exception getErrorException() { return myErrorException; }
    public void setErrorException(Exception e) { myErrorException = e; }
}
