/*
 * Maps one CIM_Chassis row to public fields, each with a matching getter and setter. This lets the
 * handlers' bean helpers reach a column either by field name or through its setter. Chassis_LUID,
 * nodeID and snapshotID are the key columns named by getPrimaryKeys.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_Chassis; every declared field is a column (see ObjectDissector). */
public class CIM_Chassis extends DataBean {
    /**
     * Must stay a public field, because the handler helper reads the LUID with getField. A null
     * value here makes that helper insert a new row with a new LUID.
     */
    public Long Chassis_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String Tag;
    public String dc_SystemCreationClassName;
    public String dc_SystemName;
    /**
     * Typed Short, so a value set through setBeanValue must itself be a Short to match
     * setChassisTypes.
     */
    public Short ChassisTypes;
    public String TypeDescriptions;
    public String Manufacturer;
    public String Model;
    public String SerialNumber;
    public String Version;
    public String SKU;
    /**
     * Depth, Height and Width need Integer values when set by reflection through their setters.
     */
    public Integer Depth;
    public Integer Height;
    public Integer Width;

    public Long getChassis_LUID() { return Chassis_LUID; }
    public void setChassis_LUID(Long v) { Chassis_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getTag() { return Tag; }
    public void setTag(String v) { Tag = v; }
    public String getDc_SystemCreationClassName() { return dc_SystemCreationClassName; }
    public void setDc_SystemCreationClassName(String v) { dc_SystemCreationClassName = v; }
    public String getDc_SystemName() { return dc_SystemName; }
    public void setDc_SystemName(String v) { dc_SystemName = v; }
    public Short getChassisTypes() { return ChassisTypes; }
    public void setChassisTypes(Short v) { ChassisTypes = v; }
    public String getTypeDescriptions() { return TypeDescriptions; }
    public void setTypeDescriptions(String v) { TypeDescriptions = v; }
    public String getManufacturer() { return Manufacturer; }
    public void setManufacturer(String v) { Manufacturer = v; }
    public String getModel() { return Model; }
    public void setModel(String v) { Model = v; }
    public String getSerialNumber() { return SerialNumber; }
    public void setSerialNumber(String v) { SerialNumber = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public String getSKU() { return SKU; }
    public void setSKU(String v) { SKU = v; }
    public Integer getDepth() { return Depth; }
    public void setDepth(Integer v) { Depth = v; }
    public Integer getHeight() { return Height; }
    public void setHeight(Integer v) { Height = v; }
    public Integer getWidth() { return Width; }
    public void setWidth(Integer v) { Width = v; }
    /**
     * The key names are given in field spelling, with lower-case nodeID and snapshotID.
     */
    public ArrayList getPrimaryKeys() { return keys("Chassis_LUID", "nodeID", "snapshotID"); }
}
