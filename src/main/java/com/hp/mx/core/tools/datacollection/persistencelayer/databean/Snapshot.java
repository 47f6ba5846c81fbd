/*
 * Holds one snapshot as a whole, with its overall status and collection time, identified by
 * snapshotID alone.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table Snapshot; every declared field is a column (see ObjectDissector). */
public class Snapshot extends DataBean {
    public Long snapshotID;
    public String overallStatus;
    /**
     * Parsed with Long.valueOf after trimming.
     */
    public Long collectionDateTime;

    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getOverallStatus() { return overallStatus; }
    public void setOverallStatus(String v) { overallStatus = v; }
    public Long getCollectionDateTime() { return collectionDateTime; }
    public void setCollectionDateTime(Long v) { collectionDateTime = v; }
    /**
     * The only single-column key among these beans, with its key sequence named "SnapshotKeys".
     */
    public ArrayList getPrimaryKeys() { return keys("snapshotID"); }
}
