/*
 * Holds one collected physical-element record as a data bean. It has strings for identity and part
 * details, a Short for dc_Type and a String for dc_TypeDescription. Each field has a direct getter
 * and setter. getPrimaryKeys names three fields for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_PhysicalElement; every declared field is a column (see ObjectDissector). */
public class CIM_PhysicalElement extends DataBean {
    public Long PhysicalElement_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    /**
     * Tag, SerialNumber and PartNumber are free-form strings. None is part of the key, so
     * duplicates across rows are not prevented here.
     */
    public String Tag;
    public String Name;
    public String Manufacturer;
    public String Model;
    public String SerialNumber;
    public String Version;
    public String PartNumber;
    /**
     * dc_Type is a Short code and dc_TypeDescription is a separate String. Setting one does not
     * update the other. A null dc_Type unboxed to short throws NullPointerException.
     */
    public Short dc_Type;
    public String dc_TypeDescription;

    public Long getPhysicalElement_LUID() { return PhysicalElement_LUID; }
    public void setPhysicalElement_LUID(Long v) { PhysicalElement_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getTag() { return Tag; }
    public void setTag(String v) { Tag = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getManufacturer() { return Manufacturer; }
    public void setManufacturer(String v) { Manufacturer = v; }
    public String getModel() { return Model; }
    public void setModel(String v) { Model = v; }
    public String getSerialNumber() { return SerialNumber; }
    public void setSerialNumber(String v) { SerialNumber = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public String getPartNumber() { return PartNumber; }
    public void setPartNumber(String v) { PartNumber = v; }
    /**
     * The getter returns the Short object unchanged, null included.
     */
    public Short getDc_Type() { return dc_Type; }
    public void setDc_Type(Short v) { dc_Type = v; }
    public String getDc_TypeDescription() { return dc_TypeDescription; }
    public void setDc_TypeDescription(String v) { dc_TypeDescription = v; }
    /**
     * The literals must match PhysicalElement_LUID, nodeID and snapshotID exactly, since a renamed
     * field is not caught at compile time.
     */
    public ArrayList getPrimaryKeys() { return keys("PhysicalElement_LUID", "nodeID", "snapshotID"); }
}
