/*
 * Holds one collected network-adapter record as a data bean. It has strings for identity and
 * address, a Long for Speed and a Boolean for FullDuplex. Each field has a getter and setter that
 * read or write it directly. getPrimaryKeys passes three field names to the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_NetworkAdapter; every declared field is a column (see ObjectDissector). */
public class CIM_NetworkAdapter extends DataBean {
    public Long NetworkAdapter_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String SystemCreationClassName;
    public String SystemName;
    public String DeviceID;
    public String Name;
    public String Description;
    /**
     * PermanentAddress is stored as raw text. It is not parsed, normalised or checked for format.
     */
    public String PermanentAddress;
    public Long Speed;
    /**
     * FullDuplex is a Boolean object with three states: true, false and null. Unboxing a null
     * value to boolean, for example in an if condition, throws NullPointerException.
     */
    public Boolean FullDuplex;

    public Long getNetworkAdapter_LUID() { return NetworkAdapter_LUID; }
    public void setNetworkAdapter_LUID(Long v) { NetworkAdapter_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getSystemCreationClassName() { return SystemCreationClassName; }
    public void setSystemCreationClassName(String v) { SystemCreationClassName = v; }
    public String getSystemName() { return SystemName; }
    public void setSystemName(String v) { SystemName = v; }
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String v) { DeviceID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    public String getPermanentAddress() { return PermanentAddress; }
    public void setPermanentAddress(String v) { PermanentAddress = v; }
    public Long getSpeed() { return Speed; }
    public void setSpeed(Long v) { Speed = v; }
    /**
     * The getter returns the Boolean object itself, not a primitive, so a null value passes
     * through.
     */
    public Boolean getFullDuplex() { return FullDuplex; }
    public void setFullDuplex(Boolean v) { FullDuplex = v; }
    /**
     * The literals must stay identical to the field names NetworkAdapter_LUID, nodeID and
     * snapshotID, since the compiler does not check string contents.
     */
    public ArrayList getPrimaryKeys() { return keys("NetworkAdapter_LUID", "nodeID", "snapshotID"); }
}
