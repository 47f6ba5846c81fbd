/*
 * Holds one collected software-element record as a data bean. Unlike the other beans in this
 * package, it declares no CreationClassName field. Strings carry name, version, identifiers and
 * descriptions, and Shorts carry state and purpose codes. Each field has a getter and setter that
 * read or write it directly. getPrimaryKeys names three fields for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_SoftwareElement; every declared field is a column (see ObjectDissector). */
public class CIM_SoftwareElement extends DataBean {
    public Long SoftwareElement_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String Name;
    public String Version;
    /**
     * SoftwareElementState is a Short code limited to -32768 to 32767. The setter accepts any such
     * value or null.
     */
    public Short SoftwareElementState;
    /**
     * SoftwareElementID is free text and not part of the key, so repeats across rows are not
     * blocked here.
     */
    public String SoftwareElementID;
    public String TargetOperatingSystem;
    public String Manufacturer;
    public String Description;
    /**
     * DeviceSW_Purpose is a Short code and DeviceSW_PurposeDescription is a separate String. No
     * setter keeps the two in step.
     */
    public Short DeviceSW_Purpose;
    public String DeviceSW_PurposeDescription;

    public Long getSoftwareElement_LUID() { return SoftwareElement_LUID; }
    public void setSoftwareElement_LUID(Long v) { SoftwareElement_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public Short getSoftwareElementState() { return SoftwareElementState; }
    public void setSoftwareElementState(Short v) { SoftwareElementState = v; }
    public String getSoftwareElementID() { return SoftwareElementID; }
    public void setSoftwareElementID(String v) { SoftwareElementID = v; }
    public String getTargetOperatingSystem() { return TargetOperatingSystem; }
    public void setTargetOperatingSystem(String v) { TargetOperatingSystem = v; }
    public String getManufacturer() { return Manufacturer; }
    public void setManufacturer(String v) { Manufacturer = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    public Short getDeviceSW_Purpose() { return DeviceSW_Purpose; }
    public void setDeviceSW_Purpose(Short v) { DeviceSW_Purpose = v; }
    public String getDeviceSW_PurposeDescription() { return DeviceSW_PurposeDescription; }
    public void setDeviceSW_PurposeDescription(String v) { DeviceSW_PurposeDescription = v; }
    /**
     * The key is SoftwareElement_LUID plus nodeID and snapshotID. The literals must match the
     * field names exactly, case included.
     */
    public ArrayList getPrimaryKeys() { return keys("SoftwareElement_LUID", "nodeID", "snapshotID"); }
}
