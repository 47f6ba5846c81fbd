package com.hp.mx.core.tools.datacollection.detached;

import java.io.Serializable;

/**
 * Where an attribute's value is stored: a column of a CIM (data bean) table.
 */
public class DcAttrCimTableEntry implements Serializable {
    private String cimTableName;
    private String cimTableCol;

    public DcAttrCimTableEntry(String tableName, String tableCol) {
        cimTableName = tableName;
        cimTableCol = tableCol;
    }

    public String getCimTableName() { return cimTableName; }
    public String getCimTableCol() { return cimTableCol; }

    /**
     * For example, "CIM_OperatingSystem.Caption". A part missing from the XML shows as "null".
     */
    public String toString() { return cimTableName + "." + cimTableCol; }
}
