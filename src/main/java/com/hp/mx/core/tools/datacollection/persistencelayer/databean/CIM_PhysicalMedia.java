/*
 * Holds one collected physical-media record as a data bean. Each field has a getter and setter
 * that access it directly. getPrimaryKeys passes three field names to the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_PhysicalMedia; every declared field is a column (see ObjectDissector). */
public class CIM_PhysicalMedia extends DataBean {
    public Long PhysicalMedia_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String Tag;
    public String Name;
    /**
     * Capacity is a Long and MediaType a Short. Both can be null, and neither is range-checked by
     * its setter.
     */
    public Long Capacity;
    public Short MediaType;

    public Long getPhysicalMedia_LUID() { return PhysicalMedia_LUID; }
    public void setPhysicalMedia_LUID(Long v) { PhysicalMedia_LUID = v; }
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
    public Short getMediaType() { return MediaType; }
    public void setMediaType(Short v) { MediaType = v; }
    /**
     * The key is PhysicalMedia_LUID, nodeID and snapshotID. Tag and Name are not part of it.
     */
    public ArrayList getPrimaryKeys() { return keys("PhysicalMedia_LUID", "nodeID", "snapshotID"); }
}
