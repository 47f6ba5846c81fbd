/*
 * Carries the identity of one node's collected snapshot; the constructor sets every value once,
 * and there are no setters. MxDiffReport reads rows by the node and snapshot IDs and puts the node
 * name in its debug log.
 */
package com.hp.mx.core.tools.comparison;

/**
 * One collected snapshot of one node, as chosen for a difference report.
 */
public class MxNodeSnapshot {
    private String nodeName;
    private long nodeID;
    private long snapshotID;
    private long collectionDateTime;
    private String description;

    public MxNodeSnapshot(String nodeName, long nodeID, long snapshotID, long collectionDateTime, String description) {
        this.nodeName = nodeName;
        this.nodeID = nodeID;
        this.snapshotID = snapshotID;
        this.collectionDateTime = collectionDateTime;
        this.description = description;
    }

    public String getNodeName() { return nodeName; }
    public long getNodeID() { return nodeID; }
    public long getSnapshotID() { return snapshotID; }
    /** milliseconds since the epoch */
    public long getCollectionDateTime() { return collectionDateTime; }
    public String getDescription() { return description; }
}
