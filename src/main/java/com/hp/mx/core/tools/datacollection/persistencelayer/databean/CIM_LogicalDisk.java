/*
 * Holds one collected logical-disk record as a data bean. Strings carry the identifying and
 * descriptive columns, and Longs carry the sizes and block counts. Each field has a getter and
 * setter that read or write it directly. getPrimaryKeys names LogicalDisk_LUID, nodeID and
 * snapshotID for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_LogicalDisk; every declared field is a column (see ObjectDissector). */
public class CIM_LogicalDisk extends DataBean {
    /**
     * First part of the three-field key; nodeID and snapshotID complete it.
     */
    public Long LogicalDisk_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String DeviceID;
    public String SystemCreationClassName;
    public String SystemName;
    public String Name;
    public String Description;
    public String FileSystem;
    /**
     * Size, FreeSpace, BlockSize and NumberOfBlocks are set independently and none is computed
     * from the others. For example, with BlockSize 512 and NumberOfBlocks 1000 the product is
     * 512000, but Size still holds whatever value was set, and FreeSpace is not checked against
     * Size.
     */
    public Long Size;
    public Long FreeSpace;
    public Long BlockSize;
    public Long NumberOfBlocks;

    public Long getLogicalDisk_LUID() { return LogicalDisk_LUID; }
    public void setLogicalDisk_LUID(Long v) { LogicalDisk_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getDeviceID() { return DeviceID; }
    public void setDeviceID(String v) { DeviceID = v; }
    public String getSystemCreationClassName() { return SystemCreationClassName; }
    public void setSystemCreationClassName(String v) { SystemCreationClassName = v; }
    public String getSystemName() { return SystemName; }
    public void setSystemName(String v) { SystemName = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    public String getFileSystem() { return FileSystem; }
    public void setFileSystem(String v) { FileSystem = v; }
    /**
     * Getters return the boxed object, which may be null. Unboxing a null result to long throws
     * NullPointerException.
     */
    public Long getSize() { return Size; }
    public void setSize(Long v) { Size = v; }
    public Long getFreeSpace() { return FreeSpace; }
    public void setFreeSpace(Long v) { FreeSpace = v; }
    public Long getBlockSize() { return BlockSize; }
    public void setBlockSize(Long v) { BlockSize = v; }
    public Long getNumberOfBlocks() { return NumberOfBlocks; }
    public void setNumberOfBlocks(Long v) { NumberOfBlocks = v; }
    /**
     * The literals must match the field names exactly, because renaming a key field is not caught
     * by the compiler.
     */
    public ArrayList getPrimaryKeys() { return keys("LogicalDisk_LUID", "nodeID", "snapshotID"); }
}
