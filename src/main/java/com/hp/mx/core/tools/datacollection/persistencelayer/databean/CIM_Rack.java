/*
 * Holds one collected rack record as a data bean. Each field has a direct getter and setter, and
 * getPrimaryKeys names three fields for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_Rack; every declared field is a column (see ObjectDissector). */
public class CIM_Rack extends DataBean {
    public Long Rack_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String Tag;
    public String Name;
    /**
     * SerialNumber and Tag are free-form strings and neither is in the key.
     */
    public String SerialNumber;

    public Long getRack_LUID() { return Rack_LUID; }
    public void setRack_LUID(Long v) { Rack_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getTag() { return Tag; }
    public void setTag(String v) { Tag = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getSerialNumber() { return SerialNumber; }
    public void setSerialNumber(String v) { SerialNumber = v; }
    /**
     * The literals must match Rack_LUID, nodeID and snapshotID exactly, since the compiler does
     * not check string contents.
     */
    public ArrayList getPrimaryKeys() { return keys("Rack_LUID", "nodeID", "snapshotID"); }
}
