/*
 * Holds one physical volume of a node in a snapshot, including the name of the group it belongs
 * to. Its fields are its columns, filled from strings by DataBean.populateBean.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_PhysicalVolume; every declared field is a column (see ObjectDissector). */
public class HPUX_PhysicalVolume extends DataBean {
    public Long PhysicalVolume_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String DeviceID;
    /**
     * Plain text, so populateBean stores it untrimmed.
     */
    public String VolumeGroup;
    /**
     * Parsed with Long.valueOf after trimming; an empty string fails the parse, so populateBean
     * returns false.
     */
    public Long Size;

    public Long getPhysicalVolume_LUID() { return PhysicalVolume_LUID; }
    public void setPhysicalVolume_LUID(Long v) { PhysicalVolume_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String v) { DeviceID = v; }
    public String getVolumeGroup() { return VolumeGroup; }
    public void setVolumeGroup(String v) { VolumeGroup = v; }
    public Long getSize() { return Size; }
    public void setSize(Long v) { Size = v; }
    /**
     * A composite key; none of its three columns alone identifies a row.
     */
    public ArrayList getPrimaryKeys() { return keys("PhysicalVolume_LUID", "nodeID", "snapshotID"); }
}
