/*
 * Parses MAC address attributes. Each protocol-specific parse and merge method first runs the
 * CimBasicParser version and, when that returns 0, normalizes the stored value with sanityCheck.
 * When the value contains "0x" or "0X", sanityCheck drops its first two characters. When there is
 * no colon, addDelimeters inserts one between each pair of characters, so "0x0011aabbccdd" becomes
 * "00:11:aa:bb:cc:dd". A 6 is returned for an empty value or one that cannot be split into pairs.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;

public class CimMacAddrParser extends CimBasicParser {
    
    /**
     * Hides the base class tracer so log lines from this class carry its own name; inherited code
     * still logs through CimBasicParser.dbg.
     */
    public static MxTracer dbg = new MxTracer("CimMacAddrParser");
    
    public CimMacAddrParser() {}
    
    /**
     * Works on the value already stored in parsedData, so it must run after a base parse or merge.
     * Returns 6, leaving the value unchanged, for null or empty input or input that addDelimeters
     * cannot split; otherwise returns 0.
     */
    public int sanityCheck(String attrName, ParsedDetachedData parsedData) {
        String s1 = parsedData.getParsedValue();

        String m = " CimMacAddrParser.sanityCheck(" + attrName + ", ) -- MACaddr=" + s1;


        if (null == s1  ||  s1.equalsIgnoreCase("")) {
             dbg.log(m + " problem encountered, just return incoming s1=" + s1);
             return 6;
        }
        
         // if the value contains 0x or 0X, drop its first two characters
         boolean stripedLeading0x = false;
         // The prefix may be found anywhere in the string, but the cut is always at the first two
         // characters, so "ab0x12" loses "ab".
         int c1 = s1.indexOf("0x");
         int c2 = s1.indexOf("0X");
         
         String s2;
         if ((0 > c1) && (0 > c2)) {
             //        no 0x or 0X ==> do nothing
             s2 = s1;
         } else {
            s2 = s1.substring(2);
            stripedLeading0x = true;
         }

         // A value that already contains ':' is left in parsedData as it was; s2 appears only in
         // the log.
         int c3 = s2.indexOf(":");
         if (0 > c3) {
             String s3 = addDelimeters(s2);
             // addDelimeters returns its input unchanged on failure, and a two-character input
             // also comes back equal, so both count as a problem: "ab" returns 6.
             if (s3.equalsIgnoreCase(s2)) {
                 dbg.log(m + " problem encountered, just return incoming s1=" + s1);
                 return 6;    
             }
             parsedData.setParsedValue(s3);          
             dbg.log(m + " replaced by " + s3);
         } else {
             if (stripedLeading0x) {
                 dbg.log(m + " parsed to " + s2);   
             } else { 
                 dbg.log(m + " needs no further processing");
             }
         }
         
         return 0;
    }

    /**
     * Inserts ':' after every two characters: "0011aabbccdd" gives "00:11:aa:bb:cc:dd". An odd
     * length makes the last substring run past the end, and input shorter than two fails on the
     * first substring. Either way the exception is caught and the input returned unchanged, e.g.
     * "abc" comes back as "abc".
     */
    public String addDelimeters(String machMacAddr) {
        String m = "  CimMacAddrParser.addDelimeters(" + machMacAddr + ", ) -- ";
        String  s       = "";
        int     i       = 2;
        int     j       = 4;
        
        
        try {
            s = machMacAddr.substring(0, 2);
            i = 2;
            j = 4;
            while (i < machMacAddr.length()) {
                s = s + ":" + machMacAddr.substring(i, j);
                i += 2;
                j += 2;
            }
            
            return s;
            
        } catch (Exception e) {
            dbg.log(
                m + e
                + " -- s=" + s + ", i=" + i + ", j=" + j
                + " -- just return incoming machMacAddr="
                +  machMacAddr
                );
            
            return machMacAddr;
        }
    }

    /**
     * A 7 from the base parser is returned as is and skips the check; on 0 the result of
     * sanityCheck replaces the code.
     */
    public int parseRawWmiData(
        String catName,
        String attrName,
        String rawValue,
        String allOps,
        boolean last,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.parseRawWmiData(catName, attrName, rawValue, allOps,
                last, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
    
    /**
     * Same wrapping as parseRawWmiData, around the #hpuxwbem parse.
     */
    public int parseRawHpuxWbemData(
        String catName,
        String attrName,
        String rawValue,
        String allOps,
        boolean last,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.parseRawHpuxWbemData(catName, attrName, rawValue,
                allOps, last, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
    
    /**
     * Same wrapping as parseRawWmiData, around the #linuxwbem parse.
     */
    public int parseRawLinuxWbemData(
        String catName,
        String attrName,
        String rawValue,
        String allOps,
        boolean last,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.parseRawLinuxWbemData(catName, attrName, rawValue,
                allOps, last, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            rc = sanityCheck(attrName, parsedData);
        }
        
        return rc;
    }
    
    /**
     * Same wrapping as parseRawWmiData, around the #hpuxdmi parse.
     */
    public int parseRawHpuxDmiData(
        String catName,
        String attrName,
        String rawValue,
        String allOps,
        boolean last,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.parseRawHpuxDmiData(catName, attrName, rawValue,
                allOps, last, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
    
    /**
     * The merged value is checked only when every merge step returned 0, since any 7 makes the
     * summed code nonzero.
     */
    public int mergeRawWmiData(
        String catName,
        String attrName,
        Collection rawValues,
        String allOps,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.mergeRawWmiData(catName, attrName, rawValues, allOps,
                parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
    
    /**
     * Same wrapping as mergeRawWmiData, around the #hpuxwbem merge.
     */
    public int mergeRawHpuxWbemData(
        String catName,
        String attrName,
        Collection rawValues,
        String allOps,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.mergeRawHpuxWbemData(catName, attrName, rawValues,
                allOps, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
    
    /**
     * Same wrapping as mergeRawWmiData, around the #linuxwbem merge.
     */
    public int mergeRawLinuxWbemData(
        String catName,
        String attrName,
        Collection rawValues,
        String allOps,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.mergeRawLinuxWbemData(catName, attrName, rawValues,
                allOps, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
    
    /**
     * Same wrapping as mergeRawWmiData, around the #hpuxdmi merge.
     */
    public int mergeRawHpuxDmiData(
        String catName,
        String attrName,
        Collection rawValues,
        String allOps,
        ParsedDetachedData parsedData
        ) {
        
        int rc = super.mergeRawHpuxDmiData(catName, attrName, rawValues,
                allOps, parsedData);
        
        if ((0 == rc)
            || (9 == rc)) {
            
            rc = sanityCheck(attrName, parsedData);            
        }
        
        return rc;
    }
}
