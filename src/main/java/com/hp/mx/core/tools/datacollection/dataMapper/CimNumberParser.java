/*
 * Checks that values produced by the CimBasicParser parse and merge routines are numeric, and
 * scales fractional dc_PercentSpaceUsed values into whole percentages. Every override calls the
 * superclass first and runs sanityCheck only on a 0 result, so base errors pass through untouched.
 * A non-numeric value is replaced by the marker "-12345" and flagged with code 7, both on the
 * ParsedDetachedData and in the return value.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;

public class CimNumberParser extends CimBasicParser {

   public static MxTracer dbg = new MxTracer("CimNumberParser");



   /**
    * Numeric values outside the scaled percentage case keep their original text. The float serves
    * only for the check and the log, so "3e2" stays "3e2" rather than becoming "300.0".
    */
   public int sanityCheck(String attrName,  ParsedDetachedData parsedData) {
      
      String parsedVal = parsedData.getParsedValue();

      try {
         float floatVal = Float.parseFloat(parsedVal);

         // Only values below 1.0 are scaled as fractions: "0.5" becomes "50", while "85" and
         // exactly "1.0" are kept as they are. A negative value is also below 1.0, so "-0.5"
         // becomes "-50".
         if ((-1 <  attrName.indexOf("dc_PercentSpaceUsed")) && (1.0 > floatVal)) {
            Float floatValObj = new Float(100 * floatVal);
            // intValue drops the fractional part, so 0.129 becomes 12.9 and is stored as "12", not
            // "13".
            String parsedIntVal = String.valueOf(floatValObj.intValue());
            parsedData.setParsedValue( parsedIntVal);
            dbg.log( "\n parsedVal=\""+ parsedVal +"\", parsed to "+ parsedIntVal);
         } else {
            dbg.log( "\n parsedVal=\""+ parsedVal +"\", parsed to "+ floatVal);
         }
      } catch (Exception e) {
         // NumberFormatException for non-numeric text and NullPointerException for a null value
         // both end up here. The error code is set on the record as well as returned, so the
         // record itself carries the failure.
         parsedData.setParsedValue( "-12345");
         parsedData.setErrorCode( 7);
         dbg.log( "\n parsedVal=\""+ parsedVal +"\", is non-numeric, set to \"-12345\"");
         return 7;
      }

      return 0;
         
   } // sanityCheck()

   
   
   /**
    * Superclass parse first; only a 0 result is passed to sanityCheck, whose code replaces it. The
    * remaining parse overrides and the four merge overrides repeat this for their protocols.
    */
   public int parseRawWmiData( String catName, String attrName, 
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
    * Merge variant: the superclass handles the collection of raw values, and the numeric check
    * applies to the value it leaves in parsedData.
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



} // class CimNumberParser
