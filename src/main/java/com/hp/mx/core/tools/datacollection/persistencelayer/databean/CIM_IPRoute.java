/*
 * Stores one collected IP route as a data bean. Each field has a getter and a setter that read or
 * write it directly. getPrimaryKeys hands three of the field names to the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_IPRoute; every declared field is a column (see ObjectDissector). */
public class CIM_IPRoute extends DataBean {
    public Long IPRoute_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String SystemName;
    /**
     * Destination, mask and next hop are kept as raw strings. No address format is checked here,
     * so any text or null is accepted.
     */
    public String DestinationAddress;
    public String DestinationMask;
    public String NextHop;
    public String Name;

    public Long getIPRoute_LUID() { return IPRoute_LUID; }
    public void setIPRoute_LUID(Long v) { IPRoute_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getSystemName() { return SystemName; }
    public void setSystemName(String v) { SystemName = v; }
    public String getDestinationAddress() { return DestinationAddress; }
    public void setDestinationAddress(String v) { DestinationAddress = v; }
    public String getDestinationMask() { return DestinationMask; }
    public void setDestinationMask(String v) { DestinationMask = v; }
    public String getNextHop() { return NextHop; }
    public void setNextHop(String v) { NextHop = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    /**
     * The key is IPRoute_LUID plus nodeID and snapshotID. None of the address fields appears in
     * it, so two rows are told apart by key only through these three values.
     */
    public ArrayList getPrimaryKeys() { return keys("IPRoute_LUID", "nodeID", "snapshotID"); }
}
