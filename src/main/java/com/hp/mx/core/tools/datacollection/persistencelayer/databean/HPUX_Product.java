/*
 * Holds one software product of a node in a snapshot. Apart from its three Long key columns, every
 * column is text, so populateBean stores those values as given and can fail on them only for an
 * unknown name.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_Product; every declared field is a column (see ObjectDissector). */
public class HPUX_Product extends DataBean {
    public Long Product_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String Version;
    /**
     * Matched case-insensitively by populateBean, so "vendor" and "VENDOR" both set this field.
     */
    public String Vendor;
    public String Description;

    public Long getProduct_LUID() { return Product_LUID; }
    public void setProduct_LUID(Long v) { Product_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public String getVendor() { return Vendor; }
    public void setVendor(String v) { Vendor = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    /**
     * The key sequence for this table is named "HPUX_ProductKeys" by getClassIndexId.
     */
    public ArrayList getPrimaryKeys() { return keys("Product_LUID", "nodeID", "snapshotID"); }
}
