/*
 * Holds one collected process record as a data bean. Strings carry names, handle and the CPU
 * figure, while Longs and a Short carry priority, memory and state. Each field has a getter and
 * setter that read or write it directly, without conversion. getPrimaryKeys names Process_LUID,
 * nodeID and snapshotID for the inherited keys helper.
 */
package com.hp.mx.core.tools.datacollection.persistencelayer.databean;

import java.util.ArrayList;

/** Row of table CIM_Process; every declared field is a column (see ObjectDissector). */
public class CIM_Process extends DataBean {
    public Long Process_LUID;
    public Long nodeID;
    public Long snapshotID;
    public String CreationClassName;
    public String CSCreationClassName;
    public String CSName;
    /**
     * OSCreationClassName and OSName, like the CS pair above them, are plain strings. No link to
     * another bean's row is enforced here.
     */
    public String OSCreationClassName;
    public String OSName;
    /**
     * Handle is stored as a String, not a number, so any text is accepted and ordering by it is
     * textual.
     */
    public String Handle;
    public String Name;
    public Long Priority;
    public Short ExecutionState;
    /**
     * dc_PercentCPU is a String, not a numeric type. Arithmetic or numeric sorting needs parsing
     * first, and parsing non-numeric text would fail at that point, not here.
     */
    public String dc_PercentCPU;
    /**
     * dc_RealMemory is a Long, unlike the CPU figure, so it can be unboxed directly once null is
     * ruled out.
     */
    public Long dc_RealMemory;

    public Long getProcess_LUID() { return Process_LUID; }
    public void setProcess_LUID(Long v) { Process_LUID = v; }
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
    public String getOSCreationClassName() { return OSCreationClassName; }
    public void setOSCreationClassName(String v) { OSCreationClassName = v; }
    public String getOSName() { return OSName; }
    public void setOSName(String v) { OSName = v; }
    public String getHandle() { return Handle; }
    public void setHandle(String v) { Handle = v; }
    public String getName() { return Name; }
    public void setName(String v) { Name = v; }
    public Long getPriority() { return Priority; }
    public void setPriority(Long v) { Priority = v; }
    public Short getExecutionState() { return ExecutionState; }
    public void setExecutionState(Short v) { ExecutionState = v; }
    public String getDc_PercentCPU() { return dc_PercentCPU; }
    public void setDc_PercentCPU(String v) { dc_PercentCPU = v; }
    public Long getDc_RealMemory() { return dc_RealMemory; }
    public void setDc_RealMemory(Long v) { dc_RealMemory = v; }
    /**
     * The literals must match the field names exactly. Handle is not one of them, so the key does
     * not depend on it.
     */
    public ArrayList getPrimaryKeys() { return keys("Process_LUID", "nodeID", "snapshotID"); }
}
