/*
 * Holds one collected computer-system record as a plain data bean. Each field is a boxed or String
 * object, so any column is null until a setter or a direct assignment fills it. Every getter and
 * setter reads or writes its public field directly. getPrimaryKeys passes three of the field names
 * to the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_ComputerSystem; every declared field is a column (see ObjectDissector). */
public class CIM_ComputerSystem extends DataBean {
    /**
     * With nodeID and snapshotID this forms the three-part key named in getPrimaryKeys.
     */
    public Long ComputerSystem_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String Name;
    public String Caption;
    public String Description;
    public String PrimaryOwnerContact;
    public String PrimaryOwnerName;
    public String dc_Location;

    /**
     * Accessors neither validate nor convert. Because the fields are public, writing a field
     * directly has the same effect as calling its setter.
     */
    public Long getComputerSystem_LUID() { return ComputerSystem_LUID; }
    public void setComputerSystem_LUID(Long v) { ComputerSystem_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getCaption() { return Caption; }
    public void setCaption(String v) { Caption = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    public String getPrimaryOwnerContact() { return PrimaryOwnerContact; }
    public void setPrimaryOwnerContact(String v) { PrimaryOwnerContact = v; }
    public String getPrimaryOwnerName() { return PrimaryOwnerName; }
    public void setPrimaryOwnerName(String v) { PrimaryOwnerName = v; }
    public String getDc_Location() { return dc_Location; }
    public void setDc_Location(String v) { dc_Location = v; }
    /**
     * The literals must match the field names exactly, case included. The compiler does not check
     * string contents, so renaming a key field without editing this line leaves a stale name
     * behind. The return type is a raw ArrayList, so the compiler does not check the type of its
     * elements.
     */
    public ArrayList getPrimaryKeys() { return keys("ComputerSystem_LUID", "nodeID", "snapshotID"); }
}
