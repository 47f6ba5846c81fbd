/*
 * Caps the length of string values produced by the CimBasicParser parse and merge routines at 512
 * characters and rejects null or empty results with code 6. Each override calls the superclass and
 * then sanityCheck, which edits the ParsedDetachedData in place and returns the final code. Unlike
 * the number and merge parsers, this class also runs the check when the base returns 9, so that
 * code is replaced by the 0 or 6 from sanityCheck.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;

public class CimStringTruncator extends CimBasicParser {

   public static MxTracer dbg = new MxTracer("CimStringTruncator");
   


   /**
    * Returns 0 after storing the value, shortened if needed, or 6 when there is nothing to store;
    * after a 6 the parsed value is untouched. A 600-character string is stored as its first 512
    * characters, and one of exactly 512 is stored whole.
    */
   public int sanityCheck(String attrName, ParsedDetachedData parsedData) {

      String strVal = parsedData.getParsedValue();
      // The message is built before the null test, which is harmless because string concatenation
      // renders a null value as "null" rather than throwing.
      String logMsg = " CimStringTruncator.sanityCheck("+ attrName +", ) -- StringTrucator="+ strVal;

      // check if the string is null or empty
      if ((null == strVal) || (strVal.equalsIgnoreCase(""))) {
         dbg.log(logMsg +" problem encountered, just return incoming s1="+ strVal);
         return 6;
      }

      // truncate if necessary
      if (strVal.length() > 512) {
      
         // substring counts UTF-16 chars, so a surrogate pair that straddles position 512 is split
         // in two.
         String truncatedVal = strVal.substring(0,512);
         parsedData.setParsedValue(truncatedVal);

      } else {

         parsedData.setParsedValue(strVal);

      }

      return 0;
   }  // sanityCheck()


   
   public int parseRawWmiData( String catName, String attrName, 
                               String rawAttrVal, String parsedIndex, 
                               boolean pure, ParsedDetachedData parsedData) {

      // Both 0 and 9 from the superclass are handed to sanityCheck, so a 9 never reaches the
      // caller from here, and any other code is returned as is. The remaining parse and merge
      // overrides use the same rule.
      int rc = super.parseRawWmiData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }  

      return rc;
   }


   public int parseRawHpuxWbemData( String catName, String attrName, 
                                   String rawAttrVal, String parsedIndex, 
                                   boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawHpuxWbemData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int parseRawLinuxWbemData( String catName, String attrName, 
                                     String rawAttrVal, String parsedIndex, 
                                     boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawLinuxWbemData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int parseRawHpuxDmiData( String catName, String attrName, 
                                   String rawAttrVal, String parsedIndex, 
                                   boolean pure, ParsedDetachedData parsedData) {

      int rc = super.parseRawHpuxDmiData( catName, attrName, rawAttrVal, parsedIndex, pure, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }




   /**
    * Merge variant with the same 0-or-9 rule; the length cap applies to the one value the
    * superclass leaves in parsedData.
    */
   public int mergeRawWmiData( String catName, String attrName, 
                               Collection rawAttrVals, String parsedIndex, 
                               ParsedDetachedData parsedData) {

      int rc = super.mergeRawWmiData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int mergeRawHpuxWbemData( String catName, String attrName, 
                                    Collection rawAttrVals, String parsedIndex, 
                                    ParsedDetachedData parsedData) {

      int rc = super.mergeRawHpuxWbemData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int mergeRawLinuxWbemData( String catName, String attrName, 
                                     Collection rawAttrVals, String parsedIndex, 
                                     ParsedDetachedData parsedData) {

      int rc = super.mergeRawLinuxWbemData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }


   public int mergeRawHpuxDmiData( String catName, String attrName, 
                                   Collection rawAttrVals, String parsedIndex, 
                                   ParsedDetachedData parsedData) {

      int rc = super.mergeRawHpuxDmiData( catName, attrName, rawAttrVals, parsedIndex, parsedData );

      if ((0 == rc) || (9 == rc)) {
         rc = sanityCheck( attrName, parsedData );
      }

      return rc;
   }




} // class CimStringTruncator
