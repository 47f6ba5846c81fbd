/*
 * Holds one collected processor record as a data bean. It has strings for identity and Stepping, a
 * Short for Family and Longs for the clock speeds. Each field has a getter and setter that access
 * it directly. getPrimaryKeys passes three field names to the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_Processor; every declared field is a column (see ObjectDissector). */
public class CIM_Processor extends DataBean {
    public Long Processor_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String SystemName;
    public String DeviceID;
    public String Name;
    public Short Family;
    /**
     * CurrentClockSpeed and MaxClockSpeed are set independently. Current is not checked against
     * max.
     */
    public Long CurrentClockSpeed;
    public Long MaxClockSpeed;
    /**
     * Stepping is free text, not a number, so no numeric ordering applies.
     */
    public String Stepping;

    public Long getProcessor_LUID() { return Processor_LUID; }
    public void setProcessor_LUID(Long v) { Processor_LUID = v; }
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
    public Short getFamily() { return Family; }
    public void setFamily(Short v) { Family = v; }
    public Long getCurrentClockSpeed() { return CurrentClockSpeed; }
    public void setCurrentClockSpeed(Long v) { CurrentClockSpeed = v; }
    public Long getMaxClockSpeed() { return MaxClockSpeed; }
    public void setMaxClockSpeed(Long v) { MaxClockSpeed = v; }
    public String getStepping() { return Stepping; }
    public void setStepping(String v) { Stepping = v; }
    /**
     * The key is Processor_LUID plus nodeID and snapshotID. DeviceID does not take part.
     */
    public ArrayList getPrimaryKeys() { return keys("Processor_LUID", "nodeID", "snapshotID"); }
}
