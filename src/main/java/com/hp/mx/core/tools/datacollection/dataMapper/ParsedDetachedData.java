/*
 * Carries one parsed value from the packers to their consumers. It records the attribute, category
 * and protocol it came from, the raw value, and the table and column, or update object attribute,
 * it is meant for. An error code of 0 means the parsed value is usable, and the class is
 * Serializable.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import java.io.Serializable;

/**
 * One value of a detached collection after parsing: the attribute it came from, its raw and parsed
 * value, the CIM table column (or update object attribute) it goes to, and an error code (0 = ok).
 */
public class ParsedDetachedData implements Serializable {
    private String rawValue;
    private String attrName;
    private String catName;
    private int protocol;
    private String parsedValue;
    private int errorCode = 0;
    private String cimTableName;
    private String cimTableCol;
    /**
     * Starts as "" and the setter maps null to "", so getIndexString never returns null. An empty
     * index marks an unindexed value, which trimMergingDataObjs relies on.
     */
    private String indexString = "";
    private String pollid;

    public ParsedDetachedData(String rawValue, String attrName, String catName, int protocol) {
        this.rawValue = rawValue;
        this.attrName = attrName;
        this.catName = catName;
        this.protocol = protocol;
    }

    public String getRawValue() { return rawValue; }
    public String getAttrName() { return attrName; }
    public String getCatName() { return catName; }
    public int getProtocol() { return protocol; }
    public String getParsedValue() { return parsedValue; }
    public void setParsedValue(String v) { parsedValue = v; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int e) { errorCode = e; }
    public String getCimTableName() { return cimTableName; }
    public void setCimTableName(String s) { cimTableName = s; }
    public String getCimTableCol() { return cimTableCol; }
    public void setCimTableCol(String s) { cimTableCol = s; }
    public String getIndexString() { return indexString; }
    public void setIndexString(String s) { indexString = (s == null) ? "" : s; }
    public String getPollid() { return pollid; }
    public void setPollid(String s) { pollid = s; }

    /**
     * For attribute A, index 2, value x, table T, column C and error 3 this gives "A[2]=x -> T.C
     * error 3". With error 0 the suffix is left off.
     */
    public String toString() {
        return attrName + "[" + indexString + "]=" + parsedValue + " -> " + cimTableName + "." + cimTableCol
            + (errorCode == 0 ? "" : " error " + errorCode);
    }
}
