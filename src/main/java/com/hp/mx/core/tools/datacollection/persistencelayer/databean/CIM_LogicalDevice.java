/*
 * Holds one collected logical-device record as a data bean. Each field has a direct getter and
 * setter, and getPrimaryKeys names three fields for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_LogicalDevice; every declared field is a column (see ObjectDissector). */
public class CIM_LogicalDevice extends DataBean {
    public Long LogicalDevice_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String SystemName;
    /**
     * DeviceID and SystemName are free-form strings. Nothing here ties them to a row of another
     * bean.
     */
    public String DeviceID;
    public String Name;
    public String Description;

    public Long getLogicalDevice_LUID() { return LogicalDevice_LUID; }
    public void setLogicalDevice_LUID(Long v) { LogicalDevice_LUID = v; }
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
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    /**
     * The key literals must stay spelled exactly like the field declarations, because the compiler
     * cannot check string contents.
     */
    public ArrayList getPrimaryKeys() { return keys("LogicalDevice_LUID", "nodeID", "snapshotID"); }
}
