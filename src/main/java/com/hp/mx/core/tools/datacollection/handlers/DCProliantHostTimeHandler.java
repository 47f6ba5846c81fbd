/*
 * Stores a ProLiant host time, converted to epoch time, as one field of a DC_ProliantHost bean for
 * the polled device and snapshot. Parsing comes from GenericCpqTimeHandler; writeCimData then
 * builds the bean, converts the response and passes it to writeDataBean. A conversion failure is
 * logged and stored as 0 instead of stopping the write.
 */
package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCDateTimeHelper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DC_ProliantHost;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class DCProliantHostTimeHandler extends GenericCpqTimeHandler
{
   public static final String CIM_CLASS_NAME = "DC_ProliantHost";
   /**
    * Passed to writeDataBean as the LUID name of every bean written by this handler.
    */
   public static final String CIM_CLASS_LUID_NAME = "ProliantHost_LUID";

   /** Writes the host time, converted to epoch time, into a DC_ProliantHost bean. **/
   public boolean writeCimData(int DeviceKey, long snapShotId, PolledDataResponse parsedResponse, DCPolledItems dcObject, Vector optStorage,MxRunnableTask myTask,Vector myKeys )
   {

      DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"DC: DCProliantHostTimeHandler.writeCimData begin");

      boolean retVal = true;
      // A null or empty CIM handler field name skips the write, and the method still returns true.
      String fieldName = dcObject.getCimHandlerInfo();
      if ((fieldName != null) && (fieldName.length() != 0))
      {
         Device device = Device.getDeviceById(new Integer(DeviceKey));
         DC_ProliantHost myBean = new DC_ProliantHost();
         myBean.setNodeID(new Long(DeviceKey));
         myBean.setSnapshotID(new Long(snapShotId));
         myBean.setDc_SystemCreationClassName("CIM_ComputerSystem");
         myBean.setDc_SystemName(device.getDeviceNameStandard());
         // The original response string is converted here, not the parsed one, which
         // GenericCpqTimeHandler may already have turned into a readable date.
         String input = parsedResponse.getOrigResponseString();
         Long value;
         try
         {
            value = new Long( DCDateTimeHelper.O7ToEpochTime(input));
         }
         catch(Exception e)
         {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"DC: DCProliantHostTimeHandler.writeCimData exception "+e);
            // Any exception from the conversion stores 0, so a bad time value still produces a
            // row.
            value = new Long(0L);
         }
         // The result of writeDataBean becomes this method's return value.
         retVal = writeDataBean(myBean,CIM_CLASS_LUID_NAME,fieldName,value);
         return retVal;
      }

      return retVal;

   }

}
