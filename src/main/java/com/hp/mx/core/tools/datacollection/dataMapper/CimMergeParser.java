/*
 * Post-processes values produced by the CimBasicParser parse and merge routines for two kinds of
 * attribute, and leaves every other attribute's value untouched. Each of the eight parse and merge
 * overrides calls the superclass first and runs sanityCheck only when that call returns 0, so a
 * nonzero base result is passed back unchanged. sanityCheck rewrites the ParsedDetachedData in
 * place. It maps one enumerated attribute through DCEnumMapper and turns the fractional value of
 * any attribute whose name contains dc_PercentSpaceUsed into an integer percentage. The static
 * tracer is shared by all instances.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;

public class CimMergeParser extends CimBasicParser {

   public static MxTracer dbg = new MxTracer("CimMergeParser");


   /**
    * Returns 0 when the value was left alone or rewritten, or 7 when a dc_PercentSpaceUsed value
    * does not parse as a float; in that case the parsed value keeps its text. The enum case
    * matches the whole name, ignoring case, while the percentage case matches a substring. A null
    * attrName throws before either test.
    */
   public int sanityCheck(String attrName, ParsedDetachedData parsedData) {
      
      String parsedVal = parsedData.getParsedValue();

      if (attrName.equalsIgnoreCase("HPUX_NISServerService.ServerType.HPUXDMI")) {
         // The lookup key is the fixed attribute name rather than attrName, so the caller's casing
         // does not affect it. An unmapped value becomes "0" instead of keeping the raw text.
         String lookupValue = DCEnumMapper.lookup("HPUX_NISServerService.ServerType.HPUXDMI",parsedVal);
         if (null == lookupValue)
            parsedData.setParsedValue("0");
         else
            parsedData.setParsedValue(lookupValue);

      } else if (-1 <  attrName.indexOf("dc_PercentSpaceUsed")) {

         try {
            // Float.parseFloat throws on non-numeric text and on a null value, and the catch below
            // handles both.
            float parsedfloat = Float.parseFloat(parsedVal);
            // turn the incoming fraction into a whole-number percentage of (1 - fraction)
            Float floatValObj = new Float(100 * (1 - parsedfloat)); 
            // intValue truncates toward zero. "0.25" gives 100 * 0.75 = 75.0 and is stored as
            // "75", while "0.255" gives about 74.5 and is stored as "74".
            String parsedIntVal = String.valueOf(floatValObj.intValue());
    
            parsedData.setParsedValue(String.valueOf(parsedIntVal));
            dbg.log( " for dc_PercentSpaceUsed, parsedVal=\""+ parsedVal +"\", parsed to "+ parsedIntVal);
         } catch (Exception e) {
            dbg.log( "  CimMergeParser.sanityCheck() -- parsedVal="+ parsedVal +" caused "+e+" <== please fix!" );
            // The parsed value is not reset here, so the caller sees 7 together with the unparsed
            // text.
            return 7;
         }

      }

      return 0;
   } // sanityCheck()


   
   
   /**
    * Runs the superclass parse first, and only a result of 0 goes on to sanityCheck, whose result
    * then becomes the return value. The other three parse overrides and the four merge overrides
    * below follow the same pattern for their protocols.
    */
   public int parseRawWmiData(String catName, String attrName, 
                              String rawAttrVal, String parsedIndex, 
                              boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawWmiData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int parseRawHpuxWbemData( String catName, String attrName, 
                                    String rawAttrVal, String parsedIndex, 
                                    boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawHpuxWbemData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int parseRawLinuxWbemData( String catName, String attrName, 
                                     String rawAttrVal, String parsedIndex, 
                                     boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawLinuxWbemData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int parseRawHpuxDmiData( String catName, String attrName, 
                                   String rawAttrVal, String parsedIndex, 
                                   boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawHpuxDmiData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }




   /**
    * Merge variant: the superclass receives a whole collection of raw values, and the check then
    * runs on the single value it leaves in parsedData.
    */
   public int mergeRawWmiData( String catName, String attrName, 
                               Collection rawAttrVals, String parsedIndex, 
                               ParsedDetachedData parsedData) {

      int rc = super.mergeRawWmiData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int mergeRawHpuxWbemData( String catName, String attrName, 
                                    Collection rawAttrVals, String parsedIndex, 
                                    ParsedDetachedData parsedData) {

      int rc = super.mergeRawHpuxWbemData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int mergeRawLinuxWbemData( String catName, String attrName, 
                                     Collection rawAttrVals, String parsedIndex, 
                                     ParsedDetachedData parsedData) {

      int rc = super.mergeRawLinuxWbemData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int mergeRawHpuxDmiData( String catName, String attrName, 
                                   Collection rawAttrVals, String parsedIndex, 
                                   ParsedDetachedData parsedData) {

      int rc = super.mergeRawHpuxDmiData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if (0 == rc) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }

  

} // class CimMergeParser
