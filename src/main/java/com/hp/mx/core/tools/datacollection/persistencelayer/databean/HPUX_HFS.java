/*
 * Holds one file system record of a node in a snapshot. The two size columns are Longs, so
 * populateBean parses them after trimming, and a non-numeric text fails the whole call.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_HFS; every declared field is a column (see ObjectDissector). */
public class HPUX_HFS extends DataBean {
    public Long HFS_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String Root;
    /**
     * Parsed with Long.valueOf, so " 1024" becomes 1024, while "1.5" fails and populateBean
     * returns false.
     */
    public Long FileSystemSize;
    public Long AvailableSpace;

    public Long getHFS_LUID() { return HFS_LUID; }
    public void setHFS_LUID(Long v) { HFS_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getRoot() { return Root; }
    public void setRoot(String v) { Root = v; }
    public Long getFileSystemSize() { return FileSystemSize; }
    public void setFileSystemSize(Long v) { FileSystemSize = v; }
    public Long getAvailableSpace() { return AvailableSpace; }
    public void setAvailableSpace(Long v) { AvailableSpace = v; }
    /**
     * The key sequence for this table is named "HPUX_HFSKeys" by getClassIndexId.
     */
    public ArrayList getPrimaryKeys() { return keys("HFS_LUID", "nodeID", "snapshotID"); }
}
