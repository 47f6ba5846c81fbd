/*
 * Holds one fileset record of a node in a snapshot. Every column except the three key columns is
 * text, so populateBean fails only for a name the bean does not have or for a non-numeric value in
 * a key column.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_Fileset; every declared field is a column (see ObjectDissector). */
public class HPUX_Fileset extends DataBean {
    public Long Fileset_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String Version;
    public String Product;
    /**
     * Stored as given; populateBean does not trim String columns, so " installed" keeps its
     * leading space.
     */
    public String State;

    public Long getFileset_LUID() { return Fileset_LUID; }
    public void setFileset_LUID(Long v) { Fileset_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public String getProduct() { return Product; }
    public void setProduct(String v) { Product = v; }
    public String getState() { return State; }
    public void setState(String v) { State = v; }
    /**
     * A composite key, so all three columns must be set before the row can be identified.
     */
    public ArrayList getPrimaryKeys() { return keys("Fileset_LUID", "nodeID", "snapshotID"); }
}
