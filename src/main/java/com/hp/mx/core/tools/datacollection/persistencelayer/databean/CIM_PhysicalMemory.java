/*
 * Holds one collected physical-memory record as a data bean. Each field has a getter and setter
 * that read or write it directly. getPrimaryKeys names three fields for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_PhysicalMemory; every declared field is a column (see ObjectDissector). */
public class CIM_PhysicalMemory extends DataBean {
    public Long PhysicalMemory_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String Tag;
    public String Name;
    /**
     * Capacity and Speed are independent Longs. Nothing derives one from the other or checks
     * either for a positive value.
     */
    public Long Capacity;
    public Long Speed;
    public String BankLabel;
    /**
     * MemoryType is a Short code, limited to -32768 to 32767. BankLabel is free text.
     */
    public Short MemoryType;

    public Long getPhysicalMemory_LUID() { return PhysicalMemory_LUID; }
    public void setPhysicalMemory_LUID(Long v) { PhysicalMemory_LUID = v; }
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
    public Long getCapacity() { return Capacity; }
    public void setCapacity(Long v) { Capacity = v; }
    public Long getSpeed() { return Speed; }
    public void setSpeed(Long v) { Speed = v; }
    public String getBankLabel() { return BankLabel; }
    public void setBankLabel(String v) { BankLabel = v; }
    public Short getMemoryType() { return MemoryType; }
    public void setMemoryType(Short v) { MemoryType = v; }
    /**
     * The key literals must match the declared names exactly, because string contents escape
     * compiler checks when fields are renamed.
     */
    public ArrayList getPrimaryKeys() { return keys("PhysicalMemory_LUID", "nodeID", "snapshotID"); }
}
