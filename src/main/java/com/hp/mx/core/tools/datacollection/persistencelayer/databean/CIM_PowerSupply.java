/*
 * Holds one collected power-supply record as a data bean. Each field has a direct getter and
 * setter, and getPrimaryKeys names three fields for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_PowerSupply; every declared field is a column (see ObjectDissector). */
public class CIM_PowerSupply extends DataBean {
    public Long PowerSupply_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String SystemName;
    public String DeviceID;
    public String Name;
    /**
     * TotalOutputPower is a Long. Null means unset, distinct from 0, and the setter accepts any
     * value, negative included.
     */
    public Long TotalOutputPower;

    public Long getPowerSupply_LUID() { return PowerSupply_LUID; }
    public void setPowerSupply_LUID(Long v) { PowerSupply_LUID = v; }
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
    public Long getTotalOutputPower() { return TotalOutputPower; }
    public void setTotalOutputPower(Long v) { TotalOutputPower = v; }
    /**
     * The key is PowerSupply_LUID plus nodeID and snapshotID. DeviceID and Name do not take part.
     */
    public ArrayList getPrimaryKeys() { return keys("PowerSupply_LUID", "nodeID", "snapshotID"); }
}
