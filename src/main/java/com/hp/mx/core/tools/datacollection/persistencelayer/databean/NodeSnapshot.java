/*
 * Holds the per-node record of one snapshot: when the node was collected and with what status and
 * return code. It has no LUID column, so the node and the snapshot together identify the row.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table NodeSnapshot; every declared field is a column (see ObjectDissector). */
public class NodeSnapshot extends DataBean {
    public Long nodeID;
    public Long snapshotID;
    public Long collectionDateTime;
    public String status;
    /**
     * A Short, so populateBean fails for values outside -32768 to 32767; "40000" makes it return
     * false and leaves the field unchanged.
     */
    public Short returnCode;

    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public Long getCollectionDateTime() { return collectionDateTime; }
    public void setCollectionDateTime(Long v) { collectionDateTime = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public Short getReturnCode() { return returnCode; }
    public void setReturnCode(Short v) { returnCode = v; }
    /**
     * Two key columns, unlike the three used by the collected-data beans.
     */
    public ArrayList getPrimaryKeys() { return keys("nodeID", "snapshotID"); }
}
