/*
 * Holds one volume group of a node in a snapshot with its total and free sizes. DataBean's
 * reflection fills and prints these fields, and getPrimaryKeys tells the update which columns
 * identify the row.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_VolumeGroup; every declared field is a column (see ObjectDissector). */
public class HPUX_VolumeGroup extends DataBean {
    public Long VolumeGroup_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String DeviceID;
    /**
     * Both sizes are Longs parsed from trimmed text; a null value stores null without error.
     */
    public Long Size;
    public Long FreeSpace;

    public Long getVolumeGroup_LUID() { return VolumeGroup_LUID; }
    public void setVolumeGroup_LUID(Long v) { VolumeGroup_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String v) { DeviceID = v; }
    public Long getSize() { return Size; }
    public void setSize(Long v) { Size = v; }
    public Long getFreeSpace() { return FreeSpace; }
    public void setFreeSpace(Long v) { FreeSpace = v; }
    /**
     * The key names must be spelled exactly as the fields are, since they are used as column
     * names.
     */
    public ArrayList getPrimaryKeys() { return keys("VolumeGroup_LUID", "nodeID", "snapshotID"); }
}
