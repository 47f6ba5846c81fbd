/*
 * Holds one named kernel parameter of a node in a snapshot. All three text columns are Strings, so
 * populateBean stores them untrimmed and as given, and null passes through as null.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_BaseKernelParameter; every declared field is a column (see ObjectDissector). */
public class HPUX_BaseKernelParameter extends DataBean {
    public Long BaseKernelParameter_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String Value;
    public String Description;

    public Long getBaseKernelParameter_LUID() { return BaseKernelParameter_LUID; }
    public void setBaseKernelParameter_LUID(Long v) { BaseKernelParameter_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getValue() { return Value; }
    public void setValue(String v) { Value = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    /**
     * The row is identified by its LUID together with nodeID and snapshotID, not by Name, so two
     * rows may share a name.
     */
    public ArrayList getPrimaryKeys() { return keys("BaseKernelParameter_LUID", "nodeID", "snapshotID"); }
}
