/*
 * Holds one collected host record, keyed by node and snapshot, in public wrapper-typed fields that
 * DataBean reads by reflection. populateBean fills a field from a string found by case-insensitive
 * name, toString lists the fields that are not null, and getPrimaryKeys names the three columns
 * that identify a row. The getters and setters read and write those same fields, so either route
 * leaves them consistent.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table DC_ProliantHost; every declared field is a column (see ObjectDissector). */
public class DC_ProliantHost extends DataBean {
    /**
     * Surrogate key of the row; getClassIndexId names its key sequence by simple class name,
     * giving "DC_ProliantHostKeys".
     */
    public Long ProliantHost_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String dc_SystemCreationClassName;
    public String dc_SystemName;
    public String OverallCondition;
    public String RomVersion;
    public String ServerName;
    public String AssetTag;
    public String ProductID;
    public String SystemUuid;
    /**
     * populateBean trims the string and parses it with Long.valueOf, so " 42 " stores 42, while a
     * non-numeric value makes populateBean return false and leaves the field as it was.
     */
    public Long BootTime;
    /**
     * A value out of Integer range, such as "3000000000", fails Integer.valueOf, so populateBean
     * returns false for it.
     */
    public Integer PowerOnHours;
    public String HostType;
    public Integer CpuCount;

    public Long getProliantHost_LUID() { return ProliantHost_LUID; }
    public void setProliantHost_LUID(Long v) { ProliantHost_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getDc_SystemCreationClassName() { return dc_SystemCreationClassName; }
    public void setDc_SystemCreationClassName(String v) { dc_SystemCreationClassName = v; }
    public String getDc_SystemName() { return dc_SystemName; }
    public void setDc_SystemName(String v) { dc_SystemName = v; }
    public String getOverallCondition() { return OverallCondition; }
    public void setOverallCondition(String v) { OverallCondition = v; }
    public String getRomVersion() { return RomVersion; }
    public void setRomVersion(String v) { RomVersion = v; }
    public String getServerName() { return ServerName; }
    public void setServerName(String v) { ServerName = v; }
    public String getAssetTag() { return AssetTag; }
    public void setAssetTag(String v) { AssetTag = v; }
    public String getProductID() { return ProductID; }
    public void setProductID(String v) { ProductID = v; }
    public String getSystemUuid() { return SystemUuid; }
    public void setSystemUuid(String v) { SystemUuid = v; }
    public Long getBootTime() { return BootTime; }
    public void setBootTime(Long v) { BootTime = v; }
    public Integer getPowerOnHours() { return PowerOnHours; }
    public void setPowerOnHours(Integer v) { PowerOnHours = v; }
    public String getHostType() { return HostType; }
    public void setHostType(String v) { HostType = v; }
    public Integer getCpuCount() { return CpuCount; }
    public void setCpuCount(Integer v) { CpuCount = v; }
    /**
     * Each call builds a new list, so a caller may change the result without affecting later
     * calls.
     */
    public ArrayList getPrimaryKeys() { return keys("ProliantHost_LUID", "nodeID", "snapshotID"); }
}
