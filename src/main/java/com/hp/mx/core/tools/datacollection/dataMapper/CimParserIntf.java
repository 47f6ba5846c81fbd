package com.hp.mx.core.tools.datacollection.dataMapper;

import java.util.Collection;

/**
 * A value parser named by an attribute's handler. allOps holds the operation of each protocol,
 * e.g. "#wmi:+123;#linuxwbem:=;"; the parse methods set parsedData's value and return 0 or an
 * error code.
 */
public interface CimParserIntf {
    /**
     * DataPacker always passes true for last.
     */
    int parseRawWmiData(String catName, String attrName, String rawValue, String allOps, boolean last, ParsedDetachedData parsedData);
    int parseRawHpuxWbemData(String catName, String attrName, String rawValue, String allOps, boolean last, ParsedDetachedData parsedData);
    int parseRawLinuxWbemData(String catName, String attrName, String rawValue, String allOps, boolean last, ParsedDetachedData parsedData);
    int parseRawHpuxDmiData(String catName, String attrName, String rawValue, String allOps, boolean last, ParsedDetachedData parsedData);
    /**
     * The merge methods turn all the raw values of an attribute or set into one value, written
     * into parsedData.
     */
    int mergeRawWmiData(String catName, String attrName, Collection rawValues, String allOps, ParsedDetachedData parsedData);
    int mergeRawHpuxWbemData(String catName, String attrName, Collection rawValues, String allOps, ParsedDetachedData parsedData);
    int mergeRawLinuxWbemData(String catName, String attrName, Collection rawValues, String allOps, ParsedDetachedData parsedData);
    int mergeRawHpuxDmiData(String catName, String attrName, Collection rawValues, String allOps, ParsedDetachedData parsedData);
    void setRawDataError(int errorVal, int protoType, String attrName, String catName, Collection optStg);
}
