/*
 * Holds one collected operating-system record as a data bean. Strings carry names, version and
 * times, a Short carries OSType, and Longs carry memory sizes and counts. Each field has a getter
 * and setter that read or write it directly, with no checks or conversion. getPrimaryKeys names
 * OperatingSystem_LUID, nodeID and snapshotID for the inherited keys helper. Because every field
 * is an object type, any column can be null until it is filled.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_OperatingSystem; every declared field is a column (see ObjectDissector). */
public class CIM_OperatingSystem extends DataBean {
    public Long OperatingSystem_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    /**
     * CSCreationClassName and CSName are separate strings. Nothing here links them to a
     * CIM_ComputerSystem row.
     */
    public String CSCreationClassName;
    public String CSName;
    public String Name;
    public String Caption;
    public String Description;
    /**
     * OSType is a Short, holding -32768 to 32767. A wider int cast to short wraps, so 40000
     * becomes 40000 - 65536 = -25536. dc_OSType is a separate String, and no setter keeps the two
     * in step.
     */
    public Short OSType;
    public String dc_OSType;
    public String OtherTypeDescription;
    public String Version;
    /**
     * TotalVisibleMemorySize and FreePhysicalMemory are set independently. Free is not checked
     * against total.
     */
    public Long TotalVisibleMemorySize;
    public Long FreePhysicalMemory;
    public Long NumberOfProcesses;
    public Long NumberOfUsers;
    /**
     * LastBootUpTime and LocalDateTime are kept as unparsed text. Comparing or sorting them is
     * string comparison unless a caller parses them first.
     */
    public String LastBootUpTime;
    public String LocalDateTime;

    public Long getOperatingSystem_LUID() { return OperatingSystem_LUID; }
    public void setOperatingSystem_LUID(Long v) { OperatingSystem_LUID = v; }
    public Long getNodeID() { return nodeID; }
    public void setNodeID(Long v) { nodeID = v; }
    public Long getSnapshotID() { return snapshotID; }
    public void setSnapshotID(Long v) { snapshotID = v; }
    public String getCreationClassName() { return CreationClassName; }
    public void setCreationClassName(String v) { CreationClassName = v; }
    public String getCSCreationClassName() { return CSCreationClassName; }
    public void setCSCreationClassName(String v) { CSCreationClassName = v; }
    public String getCSName() { return CSName; }
    public void setCSName(String v) { CSName = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public String getCaption() { return Caption; }
    public void setCaption(String v) { Caption = v; }
    public String getDescription() { return Description; }
    public void setDescription(String v) { Description = v; }
    public Short getOSType() { return OSType; }
    public void setOSType(Short v) { OSType = v; }
    public String getDc_OSType() { return dc_OSType; }
    public void setDc_OSType(String v) { dc_OSType = v; }
    public String getOtherTypeDescription() { return OtherTypeDescription; }
    public void setOtherTypeDescription(String v) { OtherTypeDescription = v; }
    public String getVersion() { return Version; }
    public void setVersion(String v) { Version = v; }
    public Long getTotalVisibleMemorySize() { return TotalVisibleMemorySize; }
    public void setTotalVisibleMemorySize(Long v) { TotalVisibleMemorySize = v; }
    public Long getFreePhysicalMemory() { return FreePhysicalMemory; }
    public void setFreePhysicalMemory(Long v) { FreePhysicalMemory = v; }
    public Long getNumberOfProcesses() { return NumberOfProcesses; }
    public void setNumberOfProcesses(Long v) { NumberOfProcesses = v; }
    public Long getNumberOfUsers() { return NumberOfUsers; }
    public void setNumberOfUsers(Long v) { NumberOfUsers = v; }
    public String getLastBootUpTime() { return LastBootUpTime; }
    public void setLastBootUpTime(String v) { LastBootUpTime = v; }
    public String getLocalDateTime() { return LocalDateTime; }
    public void setLocalDateTime(String v) { LocalDateTime = v; }
    /**
     * The key is OperatingSystem_LUID plus nodeID and snapshotID. Name and Version take no part in
     * it.
     */
    public ArrayList getPrimaryKeys() { return keys("OperatingSystem_LUID", "nodeID", "snapshotID"); }
}
