/*
 * Holds one collected media-access-device record as a data bean. Each field is an object type with
 * a getter and setter that access it directly. getPrimaryKeys names three fields for the inherited
 * keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_MediaAccessDevice; every declared field is a column (see ObjectDissector). */
public class CIM_MediaAccessDevice extends DataBean {
    public Long MediaAccessDevice_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String DeviceID;
    public String Name;
    /**
     * SystemCreationClassName and SystemName are plain strings set separately from
     * CreationClassName and Name. No setter keeps these pairs in step.
     */
    public String SystemCreationClassName;
    public String SystemName;
    public String Description;
    /**
     * MaxMediaSize is a Long object, so null (unset) is distinct from 0. Code that unboxes it must
     * handle null first.
     */
    public Long MaxMediaSize;

    public Long getMediaAccessDevice_LUID() { return MediaAccessDevice_LUID; }
    public void setMediaAccessDevice_LUID(Long v) { MediaAccessDevice_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String v) { DeviceID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getSystemCreationClassName() { return SystemCreationClassName; }
    public void setSystemCreationClassName(String v) { SystemCreationClassName = v; }
    public String getSystemName() { return SystemName; }
    public void setSystemName(String v) { SystemName = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    public Long getMaxMediaSize() { return MaxMediaSize; }
    public void setMaxMediaSize(Long v) { MaxMediaSize = v; }
    /**
     * The key is MediaAccessDevice_LUID, nodeID and snapshotID. DeviceID and Name take no part in
     * it.
     */
    public ArrayList getPrimaryKeys() { return keys("MediaAccessDevice_LUID", "nodeID", "snapshotID"); }
}
