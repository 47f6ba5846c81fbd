/*
 * A serializable record of one alert, filled through its setters. Its state is an AlertState id,
 * and its severity is an AlertSeverity instance. The only logic is in setState, which stamps the
 * cleared time, and in getDevice, which resolves the device key.
 */
package com.hp.mx.core.alertmanager;

import com.hp.mx.core.nodemanager.Device;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One alert (notice): its id, type, severity, state, the device it is about, when it was
 * generated, cleared and completed, who it is assigned to, comments and the job it belongs to.
 * Stored by the AlertController.
 */
public class AlertObject implements Serializable {

    static final long serialVersionUID = 1L;

    private int myId;
    private int myType;
    private AlertTypeObject myAlertTypeObj;
    /**
     * Stays UNKNOWN until a severity is set.
     */
    private AlertSeverity mySeverity = AlertSeverity.UNKNOWN;
    /**
     * A new alert starts active, with state id 0.
     */
    private int myState = AlertState.ACTIVE.getEventStateId();
    private int myDeviceKey;
    /**
     * Defaults to the moment the object is created. A loaded alert overwrites it through
     * setGenerated.
     */
    private Calendar myGenerated = Calendar.getInstance();
    private Calendar myClearedTime;
    private Calendar myCompleted;
    private String myAssignedTo;
    private String myComments;
    private String myRelatedJobId;

    public int getId() { return myId; }
    public Integer getAlertId() { return Integer.valueOf(myId); }
    public void setId(int id) { myId = id; }
    public int getType() { return myType; }
    public void setType(int type) { myType = type; }
    public AlertTypeObject getAlertTypeObj() { return myAlertTypeObj; }
    public void setAlertTypeObj(AlertTypeObject t) { myAlertTypeObj = t; }
    public AlertSeverity getSeverity() { return mySeverity; }
    public void setSeverity(AlertSeverity s) { mySeverity = s; }
    public int getState() { return myState; }

    /**
     * The cleared time is stamped only the first time the state becomes cleared (id 2) while no
     * time is set. A later return to active keeps the old time, and a second clear does not move
     * it.
     */
    public void setState(int state) {
        myState = state;
        if (state == AlertState.CLEARED.getEventStateId() && myClearedTime == null) {
            myClearedTime = Calendar.getInstance();
        }
    }

    public int getDeviceKey() { return myDeviceKey; }
    public void setDeviceKey(int key) { myDeviceKey = key; }

    /** The device of the alert, looked up by its key. */
    public Device getDevice() {
        // Looks the device up on every call; the device is not cached in the alert.
        return Device.getDeviceById(Integer.valueOf(myDeviceKey));
    }

    public Calendar getGenerated() { return myGenerated; }
    public void setGenerated(Calendar c) { myGenerated = c; }
    public Calendar getClearedTime() { return myClearedTime; }
    public void setClearedTime(Calendar c) { myClearedTime = c; }
    public Calendar getCompleted() { return myCompleted; }
    public void setCompleted(Calendar c) { myCompleted = c; }
    public String getAssignedTo() { return myAssignedTo; }
    public void setAssignedTo(String s) { myAssignedTo = s; }
    public String getComments() { return myComments; }
    public void setComments(String s) { myComments = s; }
    public String getRelatedJobId() { return myRelatedJobId; }
    public void setRelatedJobId(String id) { myRelatedJobId = id; }
}
