package com.hp.clustermonitor.mam.cmxmanager.automation;

import java.io.Serializable;
import java.util.Vector;

/**
 * The clusters that a "compaq.clustermonitor.QueryUpdate" event tells the
 * cluster monitor about: their device names, the query they came from (-1 for
 * none), the first index, and whether they were deleted or added/updated.
 */
public class ClusterQueryList implements Serializable
{
    private Vector clusterNames;
    private int queryId;
    private int startIndex;
    private boolean deleted;
    private boolean updated;

    /**
     * The names are kept as given, not copied. CmxEventHandler matches them against device names
     * with contains.
     */
    public ClusterQueryList(Vector clusterNames, int queryId, int startIndex,
                            boolean deleted, boolean updated)
    {
        this.clusterNames = clusterNames;
        this.queryId = queryId;
        this.startIndex = startIndex;
        this.deleted = deleted;
        this.updated = updated;
    }

    public Vector getClusterNames()
    {
        return clusterNames;
    }

    /**
     * CmxEventHandler starts CMXes only for lists where this is false.
     */
    public boolean isDeleted()
    {
        return deleted;
    }
}
