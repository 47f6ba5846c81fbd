/*
 * Turns raw CIM attribute values into parsed values by applying a per-protocol operation taken
 * from a rule string such as "#wmi:+3;#hpuxwbem:,,;". Each protocol method finds its own entry
 * with getProtocolOp, screens it with checkOperation, and then passes the operator (the op's first
 * character) and the operand (the rest) to parseRawData. For a collection of values it uses
 * mergeRawData instead, which folds each later value into a running result. Results are written
 * into the caller's ParsedDetachedData, which also holds the running value between merge steps.
 * The code returns 0 on success and 7 each time the raw value had to be kept. A 9 from
 * checkOperation means no operation; the protocol methods turn it into 0.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class CimBasicParser implements CimParserIntf {
    
    /**
     * Shared static tracer used for the log lines below.
     */
    public static MxTracer dbg = new MxTracer("CimBasicParser");
    
    /**
     * Separates one protocol's entry from the next in the rule string, e.g. the ';' in
     * "#wmi:+3;#hpuxwbem:-1;".
     */
    public static final String    DELIMIT_PROTOCOL_DEF        = ";";
    /**
     * Splits an entry into protocol label and operation; only the first ':' counts, so "#wmi:a:b"
     * yields the op "a:b".
     */
    public static final char      DELIMIT_PROTOCOL_OP         = ':';
    
    /**
     * Labels compared case-insensitively with the part before ':' in each entry; each protocol
     * method below looks up exactly one of them.
     */
    public static final String    PROTOCOL_WMI_DEF            = "#wmi";
    public static final String    PROTOCOL_HPUXWBEM_DEF       = "#hpuxwbem";
    public static final String    PROTOCOL_LINUXWBEM_DEF      = "#linuxwbem";
    public static final String    PROTOCOL_HPUXDMI_DEF        = "#hpuxdmi";
    
    public CimBasicParser() {}
    
    /**
     * @param String protocol, e.g., #wmi
     * @param String allOps, string containing all the ops for all the protocols
     * @return String the protocol op specific to the param protocol
     * 
     * Example:
     *
     *   if protocol = "#wmi", call
     *      getProtocolOp("#wmi", "#wmi:+3;#hpuxwbem:-1;");
     *   and "+3" returned
     */
    public String getProtocolOp(String protocol, String allOps) {
        String m = "cimBasicParser.getProtocolOp(" + protocol + ", "
              + allOps + ") -- ";
        dbg.log(" ENTER " + m);
        
        String      protocolOp      = null;
        
        // StringTokenizer skips empty pieces, so the gap after a trailing ';' produces no token
        // and "#wmi:+3;" gives one entry.
        StringTokenizer st = new StringTokenizer(allOps, DELIMIT_PROTOCOL_DEF);
         
        while (st.hasMoreTokens()) {
            String s1 = st.nextToken();
            if (null != s1) {
                s1 = s1.trim();
            }
            dbg.log(m + s1);
            // An entry without ':' is only logged and skipped; the search goes on with the next
            // entry.
            int c = s1.indexOf(DELIMIT_PROTOCOL_OP);
            if (0 <= c) {
                String protocolLabel = s1.substring(0, c); 
                // The first entry whose label matches wins; the break means later entries with the
                // same label are never read.
                if (protocolLabel.equalsIgnoreCase(protocol)) {
                    c++;
                    protocolOp = s1.substring(c);
                    
                    // Padding these one-character ops with a space keeps them at least two
                    // characters long, so checkOperation returns 0 instead of 7. The space also
                    // becomes part of the operand: ",," turns into operator ',' with operand ", ",
                    // which parseRawData uses as the separator. "=" and "$" get the operand " ".
                    if (protocolOp.equals(",,")) {
                        protocolOp = ",, "; // trailing space allowed for finding operand when the op is ",,"
                    } else if (protocolOp.equals("=")) {
                        protocolOp = "= "; // trailing space allowed for finding operand when the op is "="
                    } else if (protocolOp.equals("$")) {
                        protocolOp = "$ "; // trailing space allowed for finding operand when the op is "$"
                    } else if (0 < protocolOp.length() && '@' == protocolOp.charAt(0)) {
                        protocolOp = protocolOp + protocolLabel;
                    }
                    
                    dbg.log(
                            m + s1 + " -> " + protocolLabel + ", "
                            + protocolOp + " <=== operation for "
                            + protocol
                            );
                    break;
                }
            } else {
                dbg.log(
                    m + s1
                    + " -> contains no operation delimiter (\'"
                    + DELIMIT_PROTOCOL_OP
                    + "\') <== please fix!!"
                    );
            }
        }
        
        dbg.log(" EXIT  " + m + "rtn protocolOp=" + protocolOp);
        // Null when no entry carries the requested label; an entry like "#wmi:" yields the empty
        // string, which checkOperation treats like null.
        return protocolOp;
    }
    
    /**
     * format "<op><operand>"
     */
    public int checkOperation(
        String catName,
        String attrName,
        String rawValue,
        String operation,
        ParsedDetachedData parsedData
        ) {
        
        String m = "cimBasicParser.checkOperation(" + catName + ", " + attrName
                + ", " + rawValue + ", " + operation + ", " + ") -- ";
        dbg.log(" ENTER " + m);
        
        // A null or empty op returns 9 and a one-character op returns 7; both store rawValue as
        // the parsed value. A usable op returns 0 and leaves parsedData untouched, so the caller
        // still has to produce the value.
        if ((null != operation)
            && (!operation.equalsIgnoreCase(""))
            ) {
            if (2 > operation.length()) {
                dbg.log(
                    m + "operation contains no operand ==> parsedValue=rawValue <== please fix!"
                    );
                parsedData.setParsedValue(rawValue);
                return 7;
            }
            return 0;
        } else {
            dbg.log(m + "operation is null or empty => parsedValue=rawValue");
            parsedData.setParsedValue(rawValue);
            return 9;
        }
    }
    
    /**
     * Applies one operator to rawValue and stores the outcome in parsedData. The text operators $,
     * @, ',', = and ? are handled first and return 0. Every other operator needs both strings to
     * parse as numbers, otherwise rawValue is kept and 7 returned. '+' and '-' work on truncated
     * longs, '*' and '/' on floats.
     */
    public int parseRawData(
        String catName,
        String attrName,
        String rawValue,
        char    operator,
        String  operand,
        boolean last,
        ParsedDetachedData parsedData
        ) {
        String m = "cimBasicParser.parseRawData(" + catName + ", " + attrName
            + ", " + rawValue +  ", " + operator + ", " + operand + ", " + last
            + ", " + ") -- ";
        dbg.log(" ENTER " + m);
        
        String  parsedValue = null;
        float   operandfloat, rawfloat;
        long    operandlong, rawlong;
        boolean nonnumeric  = false;
        int     rc          = 0;
        String datetimeVal;
        
        switch (operator) {
        case '$':
            // '$' ignores rawValue and stores the operand as a constant.
            parsedValue = operand;
            nonnumeric = true;
            break;
            
        case '@':
            String lookupValue;
 
            // '@' maps rawValue through the enumeration named by the operand; a value with no
            // mapping passes through unchanged.
            lookupValue = DCEnumMapper.lookup(operand, rawValue);
            dbg.log(m + "lookupValue=" + lookupValue);
            
            if (null == lookupValue) {
                parsedValue = rawValue;
            } else {
                parsedValue = lookupValue;
            }
            nonnumeric = true;
            break;
            
        case ',':
            // ',' appends rawValue to the value already held in parsedData, followed by the
            // operand as separator unless last is set. For example, held "a", raw "b", operand ",
            // " and last false give "ab, ". A null or empty rawValue replaces the accumulated text
            // with that rawValue.
            if ((null != rawValue) && (0 != rawValue.length())) {
                parsedValue = parsedData.getParsedValue();
                if ((null == parsedValue)
                    || (0 == parsedValue.length())
                    ) {
                    parsedValue = "";
                }
                if (last) {
                    parsedValue = parsedValue + rawValue;
                } else {
                    parsedValue = parsedValue + rawValue + operand;
                }
            } else {
                dbg.log(m + "rawValue is null or empty, set parsedValue to rawValue");
                parsedValue = rawValue;
            }
            nonnumeric = true;
            break;
            
        case '=':
            // '=' uses the operand as a default only when rawValue is null or empty; any other
            // rawValue is kept as is.
            if ((null != rawValue)
                && (!rawValue.equalsIgnoreCase(""))) {
                    parsedValue = rawValue;
            } else {
                parsedValue = operand;
            }
            nonnumeric = true;
            break;
            
        case '?':
            // '?' stores the date-time mapping of rawValue, falling back to rawValue itself when
            // the mapper returns null.
            datetimeVal = CimDateTimeMapper.map(operand, rawValue);
            if (null == datetimeVal) {
                parsedValue = rawValue;
                rc = 7;
            } else {
                parsedValue = datetimeVal;
                if (datetimeVal.equalsIgnoreCase(rawValue)
                    || datetimeVal.equalsIgnoreCase("-12345") ) {
                    
                    rc = 7;
                } 
            }
            nonnumeric = true;
            break;
        }
        
        // Text operators store their result and return 0 here, so the numeric parsing below is
        // reached only for other operators.
        if (nonnumeric) {
            parsedData.setParsedValue(parsedValue);
            return 0;
        }
        
        // Both strings go through Float before the long conversion, so whole numbers above 2^24
        // lose precision: "16777217" becomes 16777216.
        try {
            Float operandFloat = new Float(operand);
            Float rawFloat = new Float(rawValue);
            
            operandfloat    = operandFloat.floatValue();
            rawfloat        = rawFloat.floatValue();
            
            operandlong = operandFloat.longValue();
            rawlong     = rawFloat.longValue();
            
        } catch (NumberFormatException e) {
            parsedData.setParsedValue(rawValue);
            dbg.log(m + "rawValue=" + rawValue + " or operand="
                + operand + " caused exception ==> parsedValue=rawValue <== please fix!"
                );
            e.printStackTrace();
            return 7;
        } catch (Exception e) {
            parsedData.setParsedValue(rawValue);
            dbg.log(m + "rawValue=" + rawValue + " or operand="
                + operand + " caused exception ==> " + e + " ==> parsedValue=rawValue <== please fix!"
                );
            return 7;
        }
         
        switch (operator) {
        case '+':
            // Addition and subtraction truncate toward zero first: raw "10.7" with operand "3"
            // gives "13", not "13.7".
            parsedValue = String.valueOf(rawlong + operandlong);
            break;
            
        case '-':
            parsedValue = String.valueOf(rawlong - operandlong);
            break;
            
        case '*':
            // Multiplication keeps float form: raw "2" times operand "1.5" gives "3.0".
            parsedValue = String.valueOf(rawfloat * operandfloat);
            break;
            
        case '/':
            // A zero divisor keeps rawValue and, unlike the other failures, still returns 0.
            if (0 != operandfloat) {
                parsedValue = String.valueOf(rawfloat / operandfloat);
            } else {
                parsedValue = rawValue;
                dbg.log(m + "division by 0 attempted"
                    + " ==> parsedValue=rawValue <== please fix!"
                    );
            }
            break;
            
        default:
            // Any unknown operator keeps rawValue and returns 7.
            parsedValue = rawValue;
            rc = 7;
            dbg.log(m + "uncognized operator=" + operator
                + " ==> parsedValue=rawValue <== please fix!"
                );
            break;
        }
        parsedData.setParsedValue(parsedValue);

        return rc;
    }
    
    /**
     * Folds a collection of values into one. The first value is screened by checkOperation and
     * becomes the running value. Each later value goes to parseRawData as the operand, with the
     * running value as rawValue. With op "+0", the values "10", "5", "2" give 15 and then 17; the
     * op's own operand is never used. Return codes add up, so two failing steps give 14. An empty
     * collection changes nothing and returns 0.
     */
    public int mergeRawData(
        String catName,
        String attrName,
        Collection rawValues,
        String op,
        ParsedDetachedData parsedData
        ) {
        int rc = 0;
        boolean firstTime = true;
        
        // Evaluated before the loop, so a null op throws here before checkOperation can report 9;
        // an empty op is left for checkOperation to report.
        char operator = (0 < op.length()) ? op.charAt(0) : ' '; // first member is op
        String operand = (0 < op.length()) ? op.substring(1) : ""; // 2nd is operand, "" if not exists
        
        Iterator itr = rawValues.iterator(); 
        // more is read before each parseRawData call, so last is true exactly for the final
        // element.
        boolean more = itr.hasNext();
        while (more) {
            String nextVal = (String)itr.next();            
            if (firstTime) {
                rc += checkOperation(catName, attrName, nextVal, op, parsedData);
                // A 9 comes only from checkOperation on the first pass, which has already stored
                // the first value.
                if (9 == rc) {
                    return 0;
                }
                firstTime = false;
                // Stored even after a 7 from checkOperation, so a one-character op still goes on
                // to merge the later values.
                parsedData.setParsedValue(nextVal);
                more = itr.hasNext();
            } else {
                more = itr.hasNext();
                rc += parseRawData(
                    catName,
                    attrName,
                    parsedData.getParsedValue(),
                    operator,
                    nextVal,
                    !more,
                    parsedData
                    );
            }
        }
        
        return rc;
            
    }
    
    /**
     * @param allOps e.g., "#wmi:+123;#hpuxwbem:",,;#x11:$; or "#wmi:=;#linuxwbem:;"
     */
    public int parseRawWmiData(
            String catName,
            String attrName,
            String rawValue,
            String allOps,
            boolean last,
            ParsedDetachedData parsedData
            ) {
        
        // Resolves the #wmi entry, then screens and applies it like the other parseRaw methods;
        // only this one adds the name pruning below.
        String op               = getProtocolOp(PROTOCOL_WMI_DEF, allOps);
        int rc = checkOperation(catName, attrName, rawValue, op, parsedData);
        if (9 == rc) {
            
            // With no op, an attribute whose name contains CIM_OperatingSystem.Name keeps only the
            // text before its first '|' (char 124): "abc|def|1" becomes "abc".
            if (-1 < attrName.indexOf("CIM_OperatingSystem.Name")) {
                String parsedVal = parsedData.getParsedValue();
                int p = (null == parsedVal) ? -1 : parsedVal.indexOf(124);
                if (-1 < p) {
                    String parsedStr = parsedVal.substring(0, p);
                    parsedData.setParsedValue(parsedStr);
                    dbg.log(
                        "  CimBasicParser.parseRawWmiData() -- pruned \"" + parsedVal + "\" to \""
                            + parsedStr + "\"");
                }
            }
            
            return 0;
        } else if (0 != rc) {
            return rc;
        }
        
        // checkOperation returned 0, so op has at least two characters here.
        char operator = op.charAt(0); // first member is op
        String operand = op.substring(1); // 2nd is operand, "" if not exists
        
        rc = parseRawData(catName, attrName, rawValue, operator, operand, last, parsedData);
        
        dbg.log(" CimBasicParser.parseRawWmiData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    /**
     * @param allOps e.g., "#wmi:+123;#hpuxwbem:",,;#x11:$; or "#wmi:=;#linuxwbem:;"
     */
    public int mergeRawWmiData(
            String catName,
            String attrName,
            Collection rawValues,
            String allOps,
            ParsedDetachedData parsedData
            ) {
        
        // A missing entry stores the first element directly. This path casts rawValues to Vector
        // and reads index 0, so it needs a non-empty Vector. An empty op goes on to mergeRawData,
        // where checkOperation gives the same first-element result.
        String op               = getProtocolOp(PROTOCOL_WMI_DEF, allOps);
        if (null == op) {
            String firstRawStr = (String)((Vector)rawValues).elementAt(0);
            parsedData.setParsedValue(firstRawStr);
            dbg.log(
                "  CimBasicParser.mergeRawWmiData() -- null protocol op  -- set parsedVal to \""
                    + firstRawStr + "\"");
            return 0;
        }
        
        int rc = mergeRawData(catName, attrName, rawValues, op, parsedData);
        
        dbg.log(" CimBasicParser.mergeRawWmiData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    /**
     * @param allOps e.g., "#wmi:+123;#hpuxwbem:",,;#x11:$; or "#wmi:=;#linuxwbem:;"
     */
    public int parseRawHpuxWbemData(
            String catName,
            String attrName,
            String rawValue,
            String allOps,
            boolean last,
            ParsedDetachedData parsedData
            ) {

        // Same sequence as parseRawWmiData without the name pruning: a 9 from checkOperation
        // becomes 0, with rawValue already stored.
        String op = getProtocolOp(PROTOCOL_HPUXWBEM_DEF, allOps);
        int rc = checkOperation(catName, attrName, rawValue, op, parsedData);
        if (9 == rc) {
            return 0;
        } else if (0 != rc) {
            return rc;
        }
        
        char operator = op.charAt(0); // first member is op
        String operand = op.substring(1); // 2nd is operand, "" if not exists
        
        rc = parseRawData(catName, attrName, rawValue, operator, operand, last, parsedData);
        
        dbg.log(" CimBasicParser.parseRawHpuxWbemData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    public int mergeRawHpuxWbemData(
            String catName,
            String attrName,
            Collection rawValues,
            String allOps,
            ParsedDetachedData parsedData
            ) {
        
        // Same as mergeRawWmiData, using the #hpuxwbem entry.
        String op = getProtocolOp(PROTOCOL_HPUXWBEM_DEF, allOps);
        if (null == op) {
            String firstRawStr = (String)((Vector)rawValues).elementAt(0);
            parsedData.setParsedValue(firstRawStr);
            dbg.log(
                "  CimBasicParser.mergeRawHpuxWbemData() -- null protocol op  -- set parsedVal to \""
                    + firstRawStr + "\"");
            return 0;
        }
        
        int rc = mergeRawData(catName, attrName, rawValues, op, parsedData);
        
        dbg.log(" CimBasicParser.mergeRawHpuxWbemData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    /**
     * @param allOps e.g., "#wmi:+123;#hpuxwbem:",,;#x11:$; or "#wmi:=;#linuxwbem:;"
     */
    public int parseRawLinuxWbemData(
            String catName,
            String attrName,
            String rawValue,
            String allOps,
            boolean last,
            ParsedDetachedData parsedData
            ) {
        
        // Same sequence as parseRawHpuxWbemData, using the #linuxwbem entry.
        String op = getProtocolOp(PROTOCOL_LINUXWBEM_DEF, allOps);
        int rc = checkOperation(catName, attrName, rawValue, op, parsedData);
        if (9 == rc) {
            return 0;
        } else if (0 != rc) {
            return rc;
        }
        
        char operator = op.charAt(0); // first member is op
        String operand = op.substring(1); // 2nd is operand, "" if not exists
        
        rc = parseRawData(catName, attrName, rawValue, operator, operand, last, parsedData);
        dbg.log(" CimBasicParser.parseRawLinuxWbemData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    public int mergeRawLinuxWbemData(
            String catName,
            String attrName,
            Collection rawValues,
            String allOps,
            ParsedDetachedData parsedData
            ) {
        
        // Same as mergeRawWmiData, using the #linuxwbem entry.
        String op = getProtocolOp(PROTOCOL_LINUXWBEM_DEF, allOps);
        if (null == op) {
            String firstRawStr = (String)((Vector)rawValues).elementAt(0);
            parsedData.setParsedValue(firstRawStr);
            dbg.log(
                "  CimBasicParser.mergeRawLinuxWbemData() -- null protocol op  -- set parsedVal to \""
                    + firstRawStr + "\"");
            return 0;
        }
        
        int rc = mergeRawData(catName, attrName, rawValues, op, parsedData);
        
        dbg.log(" CimBasicParser.mergeRawLinuxWbemData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    /**
     * @param allOps e.g., "#wmi:+123;#hpuxwbem:",,;#x11:$; or "#wmi:=;#linuxwbem:;"
     */
    public int parseRawHpuxDmiData(
            String catName,
            String attrName,
            String rawValue,
            String allOps,
            boolean last,
            ParsedDetachedData parsedData
            ) {
        
        // Same sequence as parseRawHpuxWbemData, using the #hpuxdmi entry.
        String op = getProtocolOp(PROTOCOL_HPUXDMI_DEF, allOps);
        int rc = checkOperation(catName, attrName, rawValue, op, parsedData);
        if (9 == rc) {
            return 0;
        } else if (0 != rc) {
            return rc;
        }
        
        char operator = op.charAt(0); // first member is op
        String operand = op.substring(1); // 2nd is operand, "" if not exists
        
        rc = parseRawData(catName, attrName, rawValue, operator, operand, last, parsedData);
        dbg.log(" CimBasicParser.parseRawHpuxDmiData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    public int mergeRawHpuxDmiData(
            String catName,
            String attrName,
            Collection rawValues,
            String allOps,
            ParsedDetachedData parsedData
            ) {
        
        // Same as mergeRawWmiData, using the #hpuxdmi entry.
        String op = getProtocolOp(PROTOCOL_HPUXDMI_DEF, allOps);
        if (null == op) {
            String firstRawStr = (String)((Vector)rawValues).elementAt(0);
            parsedData.setParsedValue(firstRawStr);
            dbg.log(
                "  CimBasicParser.mergeRawHpuxDmiData() -- null protocol op  -- set parsedVal to \""
                    + firstRawStr + "\"");
            return 0;
        }
        
        int rc = mergeRawData(catName, attrName, rawValues, op, parsedData);
        
        dbg.log(" CimBasicParser.mergeRawHpuxDmiData() -- parsedData.getParsedValue()="
            + parsedData.getParsedValue() + ", rtn rc=" + rc
            );
        return rc;
    }
    
    /**
     * Has no effect; every argument is ignored.
     */
    public void setRawDataError(int errorVal, int protoType, String attrName,
        String catName, Collection optStg) {
    }
}
