/*
 * Holds one collected sensor record as a data bean. Each field has a getter and setter that read
 * or write it directly. getPrimaryKeys passes three field names to the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_Sensor; every declared field is a column (see ObjectDissector). */
public class CIM_Sensor extends DataBean {
    public Long Sensor_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String SystemName;
    public String DeviceID;
    public String Name;
    /**
     * SensorType is a Short code. A null value unboxed to short throws NullPointerException.
     */
    public Short SensorType;
    /**
     * CurrentReading is a signed Long stored as given. No unit conversion or range check is
     * applied here.
     */
    public Long CurrentReading;

    public Long getSensor_LUID() { return Sensor_LUID; }
    public void setSensor_LUID(Long v) { Sensor_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getSystemName() { return SystemName; }
    public void setSystemName(String v) { SystemName = v; }
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String v) { DeviceID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public Short getSensorType() { return SensorType; }
    public void setSensorType(Short v) { SensorType = v; }
    public Long getCurrentReading() { return CurrentReading; }
    public void setCurrentReading(Long v) { CurrentReading = v; }
    /**
     * The key is Sensor_LUID plus nodeID and snapshotID. SensorType and DeviceID do not take part.
     */
    public ArrayList getPrimaryKeys() { return keys("Sensor_LUID", "nodeID", "snapshotID"); }
}
