/*
 * Turns raw collected attribute values for one device and protocol into ParsedDetachedData
 * records. It looks each attribute up in DcAllAttribCats and hands the attribute's CIM table
 * entries and update-object entries to DataPacker or DataMergePacker. Each request first passes
 * basicChecks, moreChecks and listChecks, which return a numeric code. terminate turns any nonzero
 * code into an error record in the returned list instead of an exception. CIM entry records go
 * into a new list on each call, while update-object records accumulate in the shared UpdateObjList
 * across calls. The mapper passes itself to the packers, so they can reach appendUserStg and the
 * device fields.
 */
package com.hp.mx.core.tools.datacollection.dataMapper;

import com.hp.mx.core.tools.datacollection.detached.DcAllAttribCats;
import com.hp.mx.core.tools.datacollection.detached.DcAttribute;
import com.hp.mx.core.tools.datacollection.detached.DcIngrAttrSet;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class DataMapper implements DataMapperIntf {

   /**
    * OBJTYPE_TMP is used when a set member's value is parsed on its own, and the other two are
    * used for the update-object and CIM-entry packs. Each one is passed straight through as the
    * first packer argument.
    */
   public static final int OBJTYPE_TMP = 0;
   public static final int OBJTYPE_UPDATEOBJS = 1;
   public static final int OBJTYPE_CIMENTRIES = 2;

   private final static MxTracer dbg = new MxTracer("DataMapper");

   private String DevName = null;
   private int    DevKey = 0;
   private int    Protocol = 0;

   /**
    * UserStg is supplied by the caller and filled only through appendUserStg. UpdateObjList
    * receives every update-object record packed by parseValue and parseValueCollection, and
    * nothing here clears it between calls.
    */
   private Collection UserStg = null;
   private Collection UpdateObjList = null;


   /**
    * Leaves UpdateObjList and UserStg null, and neither has a setter. moreChecks then returns 4
    * for every request, and appendUserStg returns false.
    */
   public DataMapper() {
   }

   public DataMapper(int devKey, int protocol, Collection userStg, Collection updateObjList) {
      DevKey = devKey;
      Protocol = protocol;
      UserStg = userStg;
      UpdateObjList = updateObjList;

      // A non-empty incoming list is logged and replaced by a new Vector rather than cleared. The
      // caller's collection keeps its contents, and getUpdateObjList returns a different object
      // from the one passed in.
      if ((null != UpdateObjList) && (!UpdateObjList.isEmpty())) {
         dbg.log( "DataMapper -- incoming UpdateObjList should be empty but is not!" );
         String s = "DataMapper  -- ";

         Iterator iter = UpdateObjList.iterator();
         while ( iter.hasNext() ) {
            s += iter.next() +", ";
         } // while

         dbg.log( s +" -- settint it to empty!");
         UpdateObjList = new Vector();
      }
   }

   public void setDevName(String devName) {
      DevName = devName;
   }
   public String getDevName() {
      return DevName;
   }
 
   public void setDevKey(int devKey) {
      DevKey = devKey;
   }
   public int getDevKey() {
      return DevKey;
   }
 
   public void setProtocol(int protocol) {
      Protocol = protocol;
   }
   public int getProtocol() {
      return Protocol;
   }
 
   public Collection getUserStorage() {
      return UserStg;
   }

   
   public Collection getUpdateObjList() {
      return UpdateObjList;
   }


   /**
    * Single-value entry point with no index and full processing. An attribute that belongs to a
    * set is rejected with code 1 by moreChecks and has to go through parseTmpSetIngrValue instead.
    */
   public Collection parseValue( String catName, String attrName, String rawAttrVal) {
      return parseValue( catName, attrName, rawAttrVal, "", false);
   }


   /**
    * Returns a new list with the CIM entry records built by the packer, or a single error record
    * when a check fails. Update objects go to UpdateObjList, not into the returned list.
    */
   private Collection parseValue( String catName, String attrName, 
                                  String rawAttrVal, String parsedIndex, 
                                  boolean tmpIngrValOnly) {

      Collection parsedDataList = new Vector(); 

      int rc = basicChecks( catName, attrName, rawAttrVal, tmpIngrValOnly);
      if ( 0 != rc) {
         terminate( catName, attrName, rawAttrVal, rc, parsedDataList);
         return parsedDataList;
      }

      DataPacker pkr = new DataPacker( DevKey, Protocol, catName, attrName, rawAttrVal);
      DcAttribute dcAttr = DcAllAttribCats.getAttribute( attrName);
      // moreChecks also accepts a name that is only an ingredient set, so such a name passes the
      // checks but fails here with code 6.
      if (null == dcAttr) {
         terminate( catName, attrName, rawAttrVal, 6, parsedDataList);
         return parsedDataList;
      }

      Collection cimEntries = dcAttr.getCimTableEntries();

      // For set members moreChecks returns 0 without testing the CIM entries, so cimEntries may be
      // null or empty on this path.
      if (tmpIngrValOnly) {

         pkr.packDataObjs( OBJTYPE_TMP, this, parsedIndex, dcAttr, cimEntries, parsedDataList);

      } else { // non-set/non-ingr processing continues

         pkr.packDataObjs( OBJTYPE_CIMENTRIES, this, parsedIndex, dcAttr, cimEntries, parsedDataList);  
         // Update objects are optional, and a null or empty collection just skips the second pack.
         Collection updateObjs = dcAttr.getUpdateObjEntries();
         if ((null != updateObjs) && (!updateObjs.isEmpty())) {
            pkr.packDataObjs( OBJTYPE_UPDATEOBJS, this, parsedIndex, dcAttr, updateObjs, UpdateObjList);
         }
      }

      dbg.log( DevKey +".parseValue("+ catName +", "+ attrName +", "+ rawAttrVal + ", "+ parsedIndex +", "+ tmpIngrValOnly 
	       +") -- parsedDataList.size()="+ parsedDataList.size() );

      Iterator itr = parsedDataList.iterator();  
      ParsedDetachedData parsedData = null;

      while( itr.hasNext()) {
         // The cast relies on parsedDataList holding only ParsedDetachedData; the error records
         // that terminate builds are of that type too.
         parsedData = (ParsedDetachedData) itr.next();   
         dbg.log( "  .. cimTable="+ parsedData.getCimTableName()
               +", cimColumn="+ parsedData.getCimTableCol() +", index="+ parsedData.getIndexString() 
               +", parsedValue="+  parsedData.getParsedValue() );
      }

      return parsedDataList;

   } // parseValue() 

   

   /**
    * Entry point for a whole collection of raw values, taking the merge path; it behaves the same
    * as parseMergeSetValues.
    */
   public Collection parseValueCollection( String catName, String attrName, Collection rawAttrVals) {
      return parseValueCollection( catName, attrName, rawAttrVals, true);
   }

   /**
    * mergeOnly true hands the whole collection to DataMergePacker. false trims the merging objects
    * and then packs each element separately with DataPacker. The shown callers both pass true.
    */
   private Collection parseValueCollection( String catName, String attrName, 
                                            Collection rawAttrVals, boolean mergeOnly) {

      Collection parsedDataList = new Vector();

      // The collection form checks the raw list for null or empty and then calls moreChecks with
      // tmpIngrValOnly true, so set members are accepted here.
      int rc = basicChecks( catName, attrName, rawAttrVals);

      if ( 0 != rc) {
         // There is no single raw value to record, so the error record carries the literal text
         // "rawAttrVals" in its place.
         terminate( catName, attrName, "rawAttrVals", rc, parsedDataList);
         return parsedDataList;
      }

      Collection cimEntries = null;
      Collection updateObjs = null;
      DcIngrAttrSet dcSet = null;
      DcAttribute dcAttr = DcAllAttribCats.getAttribute( attrName);

      if (null == dcAttr) {
         // moreChecks has already returned 6 when neither an attribute nor a set exists under this
         // name, so dcSet is non-null here.
         dcSet = DcAllAttribCats.getIngrAttrSet(attrName);
         cimEntries = dcSet.getCimTableEntries();
         updateObjs = dcSet.getUpdateObjEntries();
      } else {
         cimEntries = dcAttr.getCimTableEntries();
         updateObjs = dcAttr.getUpdateObjEntries();
      }

      boolean doUpdateObjs = false;
      if ((null != updateObjs) && (!updateObjs.isEmpty())) {
         doUpdateObjs = true;
      }


      DataMergePacker mrgPkr = new DataMergePacker( DevKey, Protocol, catName, attrName, rawAttrVals);

      if (mergeOnly) {
         if (null == dcAttr) {
            // false is passed together with the set object, and true together with the attribute
            // object.
            mrgPkr.packDataObjs( OBJTYPE_CIMENTRIES, this, "", dcSet, false, cimEntries, parsedDataList);
            if (doUpdateObjs) { 
               mrgPkr.packDataObjs( OBJTYPE_UPDATEOBJS, this, "", dcSet, false, updateObjs, UpdateObjList);
            }
         } else {
         
            mrgPkr.packDataObjs( OBJTYPE_CIMENTRIES, this, "", dcAttr, true, cimEntries, parsedDataList);
            if (doUpdateObjs) { 
               mrgPkr.packDataObjs( OBJTYPE_UPDATEOBJS, this, "", dcAttr, true, updateObjs, UpdateObjList);
            }
         }
       
      } else {

         mrgPkr.trimMergingDataObjs( OBJTYPE_CIMENTRIES, this, dcAttr, cimEntries, parsedDataList);
         if (doUpdateObjs) {

             mrgPkr.trimMergingDataObjs( OBJTYPE_UPDATEOBJS, this, dcAttr, updateObjs, UpdateObjList);
         } // 

         // Created with a null raw value, which setRawAttrVal replaces for each element in the
         // loop below.
         DataPacker pkr = new DataPacker( DevKey, Protocol, catName, attrName, null);
         Iterator itr = rawAttrVals.iterator();
         String rawAttrVal = "";
         String parsedIndex = "";
         int i = 0;

         while (itr.hasNext()) {
            parsedIndex = ""+ i;  
            rawAttrVal = (String) itr.next();

            // A null element adds an error record with code 6 and the loop moves on, so one bad
            // value does not stop the rest.
            if (null == rawAttrVal) {
               terminate( catName, attrName, rawAttrVal, 6, parsedDataList);
               continue;
            }

            pkr.setRawAttrVal(rawAttrVal);        
            pkr.packDataObjs( OBJTYPE_CIMENTRIES, this, parsedIndex, dcAttr, cimEntries, parsedDataList);
            if (doUpdateObjs) { 
               pkr.packDataObjs( OBJTYPE_UPDATEOBJS, this, parsedIndex, dcAttr, updateObjs, UpdateObjList);
            }
         }

      } // (mergeOnly) else 

      return parsedDataList;

   } // parseValueCollection()


   /**
    * Identical to the public parseValueCollection; the raw values go to the merge packer as given.
    */
   public Collection parseMergeSetValues( String catName, String attrName, 
                                          Collection rawPrecursorAttrVals) {

      return parseValueCollection( catName, attrName, rawPrecursorAttrVals, true);
   }


   /**
    * Parses one set member's value on its own. It produces OBJTYPE_TMP records and no update
    * objects, and moreChecks accepts set members on this path.
    */
   public Collection parseTmpSetIngrValue( String catName, String tmpAttrName, 
                                           String rawTmpAttrVal) {

      return parseValue( catName, tmpAttrName, rawTmpAttrVal, "", true);
   }

   /**
    * catName is not used. attrName must name a known attribute, because a null lookup result makes
    * the getCohortsNames call throw NullPointerException.
    */
   public Collection getSetIngrAttrNames( String catName, String attrName) {

      DcAttribute attr = DcAllAttribCats.getAttribute( attrName);
      return attr.getCohortsNames();
   }

 
   /**
    * Returns false without storing anything when no user storage was supplied, as with the
    * no-argument constructor.
    */
   public boolean appendUserStg( ParsedDetachedData parsedData ) {

      boolean appended;
      if (null != UserStg) {
         UserStg.add(parsedData);
         dbg.log( "  DataMapper.appendUserStg() -- appended attr="+ parsedData.getAttrName() +", pid="+ parsedData.getPollid() +" to UserStg");
         appended = true;
      } else {
         appended = false;
      }
      return appended;
   }


   /**
    * A null raw value gives 6 before moreChecks runs, while an empty string is passed on.
    */
   public int basicChecks( String catName, String attrName, String rawAttrVal, boolean tmpIngrValOnly) {
      if ( null == rawAttrVal ) {
         dbg.log( " DataMapper.basicChecks() -- null rawAttrVal!" );
         return 6;
      } else {
         return moreChecks( catName, attrName, tmpIngrValOnly);
      }
   }

   /**
    * listChecks never returns a negative value, so this returns any failure code it reports and
    * goes on to moreChecks only on 0.
    */
   public int basicChecks( String catName, String attrName, Collection rawAttrVals) {
      int rc = listChecks ( rawAttrVals, 0);
      if ( 0 < rc) {
         return rc;
      } else {
         return moreChecks( catName, attrName, true); // tmpIngrValOnly always true in this case
      }
   }


   /**
    * Checks run in a fixed order and the first failure wins. A missing UpdateObjList gives 4, a
    * null name gives 6, and a name that is neither an attribute nor a set gives 6. A set, or an
    * attribute outside any set, with null or empty CIM entries gives 5. A set member gives 0 only
    * when tmpIngrValOnly is true, and 1 otherwise.
    */
   public int moreChecks( String catName, String attrName, boolean tmpIngrValOnly) {

      int rc = listChecks( UpdateObjList, 1);
      if ( 0 < rc) {
         return rc;
      } 

      if ((null == catName) || (null == attrName)) {
         dbg.log( " DataMapper.moreChecks() -- null catName or attrName!" ); 
         return 6;
      } else {
         DcAttribute dcAttr = DcAllAttribCats.getAttribute(attrName);
         if (null == dcAttr) {
            dbg.log( " DataMapper.moreChecks() -- null dcAttr for attrName="+ attrName + "");
 
            DcIngrAttrSet dcSet = DcAllAttribCats.getIngrAttrSet(attrName);
            if (null == dcSet) {
               dbg.log( " DataMapper.moreChecks() -- null dcSet for attrSetName="+ attrName + "");
               return 6;
            } else {
               dbg.log( " DataMapper.moreChecks() -- got dcSet for attrSetName="+ attrName + "");
               Collection cimEntries = dcSet.getCimTableEntries();
               return listChecks(cimEntries, 2);
            }
         } else {
            String setName = dcAttr.getSetName();
            // A null or empty set name means the attribute stands alone, and its own CIM entries
            // are checked instead.
            if ((null != setName) && (!setName.equalsIgnoreCase(""))) {
               if (tmpIngrValOnly) {
                  return 0;   
               } else {
                  return 1;
               }
            } else {
               Collection cimEntries = dcAttr.getCimTableEntries();
               return listChecks(cimEntries, 2);
            }
         } // (null == dcattr) else
      } // (null == catName) else
   } // moreChecks()


   // cType: 0 = raw values, 1 = update objects, 2 = CIM table entries
   public int listChecks( Collection c, int cType) {

      // A null collection gives 4 for update objects, 5 for CIM entries and 6 for raw values. An
      // empty collection is accepted only for update objects; empty CIM entries give 5 and empty
      // raw values give 6. Any non-empty collection gives 0.
      if ( null == c ) {
         if ( 1 == cType ) {
            return 4;
         } else if ( 2 == cType ) {
            return 5;
         } else {
            dbg.log(" DataMapper.listChecks() -- null rawAttrVals Collection!" );
            return 6;
         }
      } else if ((1 != cType) 
                 && ( c.isEmpty() )
                ) {
         if ( 2 == cType ) {
            return 5;
         } else {
            dbg.log(" DataMapper.listChecks() -- empty rawAttrVals Collection!" );
            return 6;
         }
      } else {
         return 0;
      }

   } // listChecks()


   public void terminate( String catName, String attrName, String rawAttrVal, 
                          int error, Collection parsedDataList) {

      // The error record carries the mapper's current Protocol. Callers return the list right
      // after this call, except the per-element loop, which keeps going.
      ParsedDetachedData parsedData = new ParsedDetachedData( rawAttrVal, attrName, catName, Protocol);
      parsedData.setErrorCode( error);
      parsedDataList.add( parsedData);

   }

}
