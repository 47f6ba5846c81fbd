/*
 * Holds one bundle record of a node in a snapshot. Its fields are filled by name through
 * DataBean.populateBean and printed by DataBean.toString.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table HPUX_Bundle; every declared field is a column (see ObjectDissector). */
public class HPUX_Bundle extends DataBean {
    public Long Bundle_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String Version;
    public String Description;

    public Long getBundle_LUID() { return Bundle_LUID; }
    public void setBundle_LUID(Long v) { Bundle_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    /**
     * The key names must match the field names exactly, because the field lookup in populateBean
     * ignores case but these names do not.
     */
    public ArrayList getPrimaryKeys() { return keys("Bundle_LUID", "nodeID", "snapshotID"); }
}
