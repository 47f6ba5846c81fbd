/*
 * Holds the state of one NIS server service on a node in a snapshot. Its layout matches the DNS
 * and NTP service beans, so code filling them by column name works the same way for all three.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_NISServerService; every declared field is a column (see ObjectDissector). */
public class HPUX_NISServerService extends DataBean {
    public Long NISServerService_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String SystemName;
    /**
     * Set through DataBean.convert, where only "1" or "true" in any case give true.
     */
    public Boolean Started;

    public Long getNISServerService_LUID() { return NISServerService_LUID; }
    public void setNISServerService_LUID(Long v) { NISServerService_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getSystemName() { return SystemName; }
    public void setSystemName(String v) { SystemName = v; }
    public Boolean getStarted() { return Started; }
    public void setStarted(Boolean v) { Started = v; }
    /**
     * A row is identified by the LUID together with nodeID and snapshotID, so the same service
     * appears once per snapshot of a node.
     */
    public ArrayList getPrimaryKeys() { return keys("NISServerService_LUID", "nodeID", "snapshotID"); }
}
