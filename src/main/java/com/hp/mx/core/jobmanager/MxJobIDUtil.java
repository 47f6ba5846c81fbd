package com.hp.mx.core.jobmanager;

import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

public class MxJobIDUtil
{
   // Use this  separator to separate Task ID's
   final static public String TASK_ID_SEPARATOR = "_";
   private static final String TRACER_NAME = "MxJobIDUtil";
   private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

  /**
   * This method will take a JobID of the form jobID or jobID_hostname and convert
   * it to the form jobID string to the form jobIDString_hostname.
   *
   * @param baseJobID The JobID to convert of the form jobID or jobID_hostname.
   *
   * @return A string of the form jobIDString_hostname.
   *
   * @exception a NumberFormatException thrown if the baseJobID is not numeric.
   */
   static public String getFullJobID(String baseJobID)
   {
      final String METHOD_NAME = "getFullJobID(String)";
      DEBUG.enter(METHOD_NAME);

      // initialize local variables.
      String result = null;

      //temporary message
      DEBUG.log("JobID to convert is " + baseJobID);

      // split takes a regular expression, but "_" has no special meaning there. A null ID throws
      // NullPointerException here. An empty ID gives one empty element and then fails the numeric
      // check.
      String[] idStr = baseJobID.split(MxJobIDUtil.TASK_ID_SEPARATOR);
      // Only a bare ID with no separator is checked and extended. An ID that already contains "_"
      // is returned as given, with no numeric check, so "7_a_b" comes back unchanged.
      if( idStr.length == 1 )
      {
         // check to make sure the JobID is numeric
         try
         {
            // The parsed value is discarded. The call only rejects non-numeric bare IDs, and the
            // caller receives the NumberFormatException.
            Long.parseLong(baseJobID);
         }
         catch( NumberFormatException e )
         {
            DEBUG.log("Error:  JobID " + baseJobID + " is not numeric.");
            DEBUG.exception(e);

            DEBUG.exit("getFullJobID(String)");
            throw e;
         }

         String hostName = MxGetHostName.getHostname();
         // For example, "42" on host "srv1" becomes "42_srv1".
         result = baseJobID + MxJobIDUtil.TASK_ID_SEPARATOR + hostName;
      }
      else
      {
         result = baseJobID;
      }

      DEBUG.exit("getFullJobID(String)");

      return result;
   }  // end public String getFullJobID()

  /**
   * This method will take a JobID of the form jobID or jobID_hostname and convert
   * it to the form jobIDString in which jobIDstring is the string representation of
   * the jobID.  If the FullJobID does not begin with a numnber, or the jobIDString
   * cannot be converted in to a number, the method will throw a NumberFormatException.
   *
   * @param fullJobID The JobID to convert of the form jobID or jobID_hostname.
   *
   * @return A string of the form jobIDString.
   *
   * @exception a NumberFormatException thrown if the jobIDString in fullJobID is not numeric
   * or it is null.
   */
   static public String getBaseJobID(String fullJobID)
   {
      final String METHOD_NAME = "getBaseJobID";
      DEBUG.enter(METHOD_NAME);

      //temporary message
      DEBUG.log("JobID to convert is " + fullJobID);

      // Only the part before the first "_" matters. "42_srv1" gives "42". "_srv1" gives an empty
      // first element, which fails the parse below.
      String[] idStr = fullJobID.split(MxJobIDUtil.TASK_ID_SEPARATOR);

      // check to make sure the JobID is string representation a number
      try
      {
         // This checks that the value fits a long. The string itself is what gets returned, so
         // "007_h" returns "007", not "7".
         Long.parseLong(idStr[0]);
      }
      catch( NumberFormatException e )
      {
         DEBUG.log("Error:  JobID " + fullJobID + " is not valid.");
         DEBUG.exception(e);

         DEBUG.exit(METHOD_NAME);
         throw e;
      }

      DEBUG.exit(METHOD_NAME);

      return idStr[0];
   }  // end public String getBaseJobID()

  /**
   * This method will take a JobID of the form jobID or jobID_hostname and convert
   * it to the form jobIDString.
   *
   * @param fullJobID The JobID string to convert of the form jobIDString or jobIDString_hostname.
   *
   * @return A string of the form jobIDString.
   *
   * @exception a NumberFormatException thrown if the JobIDString is not valid.
   */
   static public String getNumericJobID(String fullJobID)
   {
      // Same result as getBaseJobID, including the same exceptions.
      return getBaseJobID(fullJobID);
   }  // end public String getNumericJobID()
   
   /**
    * Orders two job IDs by their numeric base part, ignoring the host. The sign gives the order:
    * "5_a" against "3" gives 2.
    */
   static public int compareJobID(String id1, String id2)
   {
       String idStr1 = getBaseJobID(id1);
       String idStr2 = getBaseJobID(id2);
       
       // The base was checked as a long, but here it must also fit an int. A larger value throws
       // NumberFormatException at this point.
       int idVal1 = Integer.valueOf(idStr1);
       int idVal2 = Integer.valueOf(idStr2);
       
       return (idVal1-idVal2);
   }   
}
