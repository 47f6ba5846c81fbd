/*
 * Runs a chain of identifier plugins against one device and writes the highest-confidence
 * identification back onto it. Construction fills the static plugin definitions once, then creates
 * this coordinator's own plugin instances from their class names. A caller sets the device, the
 * identification state data, an optional source node, the discovery source and the responding
 * flag, then calls startIdentification; clear() drops those inputs so the coordinator can be
 * reused. A run seeds the state data from the source node, runs each plugin in list order, chooses
 * a best entry and calls device.update(). getStatusHdr and getStatus render per-plugin timing as
 * HTML table cells.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;

public class IdentifierCoordinator
{
 /**
  * Shared by every coordinator; the first argument to log is a level, and check(10) is used to
  * avoid building a costly message when that level is off.
  */
 public static com.hp.mx.utilities.DebugSubsystem myDebug = com.hp.mx.utilities.DebugOutput.getDebugSubsystem("Identification","The identification tool debugs ");

 private Device device;
 private com.hp.mx.core.taskmanager.MxRunnableTask myCurrentTask;
 private int			errorOcurred				= 0;
 private java.util.Vector		identifierList;
 private String			dbgStr					= "?";

 // collect statistics
 private long				startTime				= 0;
 /**
  * startTime is set when a run begins and reset to 0 when it ends; totAllTime adds up the run
  * durations and cnt counts the runs that reached device.update().
  */
 private long				totAllTime				= 0;
 private long				cnt;

 private com.hp.mx.core.nodemanager.MxNode  mySourceNodeData;
 private String          myDiscSource;
 private DeviceIdentificationData myDeviceIdData;
 private boolean myIsDeviceResponding = true;
 /**
  * Static, so all coordinators share it; it is replaced only while it is empty.
  */
 private static java.util.List ourListOfIdentifierPluginDataObjects = new java.util.ArrayList();
 /**
  * Used during a run to test whether a subtype label is known and to register it if not.
  */
 private static com.hp.mx.core.nodemanager.NodeSubTypeMapper ourNodeSubTypeMapper = null;
 private String myThreadIdentifier;

 /**
  * Each coordinator owns its own plugin objects, and plugins run in the order of their
  * definitions.
  */
 java.util.List myListOfIdentifierClasses = new java.util.ArrayList();

 public IdentifierCoordinator()
 {
   this("");
 }

 /**
  * The definitions must be read before loadPluginClasses, which iterates over them. ID is handed
  * to each BaseIdentifier plugin for its logging.
  */
 public IdentifierCoordinator(String ID)
 {
   myThreadIdentifier = ID;
   readIdentificationPluginXml();
   loadPluginClasses();
 }

 /**
  * Loads the identifier plugin definitions and the subtype mapper, if not already initialized
  */
 public static synchronized void readIdentificationPluginXml()
 {
   // The method is synchronized on the class, so constructors running at the same time do not both
   // fetch. If the controller returns an empty list, the next call fetches again.
   if(ourListOfIdentifierPluginDataObjects.size() == 0)
   {
     ourListOfIdentifierPluginDataObjects = com.hp.mx.core.controllers.DiscoveryController.getDefaultController().getLoadedIdentifierList();
   }
   if(ourNodeSubTypeMapper == null)
   {
     ourNodeSubTypeMapper = com.hp.mx.core.nodemanager.NodeSubTypeMapper.getDefaultMapper();
   }
 }//readIdentificationPluginXml

 /**
  * Each plugin that fails to load, does not implement IdentifierIfc or cannot be built with its
  * no-argument constructor is logged at level 5 and skipped. The list can therefore hold fewer
  * plugins than there are definitions.
  */
 private void loadPluginClasses()
 {
   synchronized(myListOfIdentifierClasses)
   {
     // The list is cleared first so that a second call does not add duplicates.
     myListOfIdentifierClasses.clear();
    java.util.Iterator iter = ourListOfIdentifierPluginDataObjects.iterator();
     while(iter.hasNext())
     {
      IdentifierPluginData curPluginDef = (IdentifierPluginData)iter.next();
      String				curClassName  = curPluginDef.getPluginClassName();
		 java.lang.Class				c			  = null;
     try
     {
			 c							= java.lang.Class.forName(curClassName);
     }
     catch(Exception ex)
     {
       myDebug.log(5,"Identifer class load error on "+curClassName+" "+ex);
       continue;
     }
		 if(com.hp.mx.core.tools.identification.IdentifierIfc.class.isAssignableFrom(c))
		 {
       try
       {
      IdentifierIfc	curIdClass	= (IdentifierIfc)c.newInstance();
       myListOfIdentifierClasses.add(curIdClass);
       // Only BaseIdentifier plugins get a name, which becomes their column header in the status
       // output, and the thread identifier.
       if(curIdClass instanceof BaseIdentifier)
       {
         BaseIdentifier dbgIdentierObj = (BaseIdentifier)curIdClass;
         dbgIdentierObj.setMyName(curPluginDef.getMyPluginId());
         dbgIdentierObj.setThreadIdentifier(myThreadIdentifier);
       }
       myDebug.log(30,"Identifer class added to list "+curClassName);
       }
       catch(InstantiationException ex)
       {
       myDebug.log(5,"Identifer class create error on "+curClassName+" "+ex);
       continue;
       }
       catch(Throwable ex)
       {
       myDebug.log(5,"Identifer class create error on "+curClassName+" "+ex);
       continue;
       }
		 }
     else
     {
       myDebug.log(5,"Identifer class does not support the  IdentifierIfc interface "+curClassName);
       continue;
     }
     }//while
     }//synch
 }//loadPluginClasses

 protected void setDevice(Device d)
 {
   device = d;
 }

 protected void setIdStateData(DeviceIdentificationData devIdData)
 {
   myDeviceIdData = devIdData;
 }
 protected void setSourceNodeData(com.hp.mx.core.nodemanager.MxNode srcNode)
 {
   mySourceNodeData = srcNode;
 }

 protected void setDiscoveryRequestSource(String discSource)
 {
   myDiscSource = discSource;
 }

 protected void setDeviceResponding(boolean isRespondingRightNow)
 {
   myIsDeviceResponding = isRespondingRightNow;
 }
 protected Device getDevice()
 {
   return device;
 }

 /**
  * The plugin list and the timing statistics survive this call; only the inputs for a run are
  * reset.
  */
 public void clear()
 {
   device = null;
   myCurrentTask = null;
   myIsDeviceResponding = true;
   mySourceNodeData = null;
   myDeviceIdData = null;
 }

 /**
  * Writes one cell per BaseIdentifier plugin, holding its name. Other plugins get no cell, which
  * keeps these columns aligned with getStatus, since it skips the same plugins.
  */
 protected void getStatusHdr(StringBuffer sb)
 {
   java.util.Iterator iter = myListOfIdentifierClasses.iterator();
   BaseIdentifier dbgIdentierObj = null;
   while(iter.hasNext())
   {
      IdentifierIfc			curIdentifier  = null;
      curIdentifier = (IdentifierIfc)iter.next();
      dbgIdentierObj = null;
      if(curIdentifier instanceof BaseIdentifier)
      {
        dbgIdentierObj = (BaseIdentifier)curIdentifier;
        sb.append("<td>");
        sb.append(dbgIdentierObj.getMyName());
        sb.append("</td>");
      }
   }//while

 }//getStatusHdr

 /**
  * A non-zero start time means the plugin is running now, and the cell shows milliseconds since it
  * started. Otherwise the cell shows getTotRunTime()/getRunCnt(): for example 900 and 3 give
  * "300(avg)". A plugin with no runs shows "(never ran)".
  */
 protected void getStatus(StringBuffer sb)
 {
   java.util.Iterator iter = myListOfIdentifierClasses.iterator();
   BaseIdentifier dbgIdentierObj = null;
   while(iter.hasNext())
   {
		 IdentifierIfc			curIdentifier  = null;
		 curIdentifier = (IdentifierIfc)iter.next();
     dbgIdentierObj = null;
       if(curIdentifier instanceof BaseIdentifier)
       {
         dbgIdentierObj = (BaseIdentifier)curIdentifier;
         sb.append("<td>");
         if(dbgIdentierObj.getLastStartTime() !=0)
         {// currently running
           sb.append(System.currentTimeMillis()-dbgIdentierObj.getLastStartTime());
          sb.append("<span style='color:blue; font-weight:bold;'>(running)</span>");
         }
         else
         {
          if(dbgIdentierObj.getLastStartTime() > 0)
          {
            sb.append("running "+ (System.currentTimeMillis()-dbgIdentierObj.getLastStartTime()) + ", ");
          }
          if(dbgIdentierObj.getRunCnt() > 0)
          {//has been run
            sb.append(dbgIdentierObj.getTotRunTime()/dbgIdentierObj.getRunCnt());
            sb.append("(avg)");
          }
          else
          {
           sb.append("(never ran)");
          }
         }
         sb.append("</td>");
       }
   }
 }//getStatus

 protected int getErrorCode()
 {
   return errorOcurred;
 }

 protected void setRunnableTaskObject(com.hp.mx.core.taskmanager.MxRunnableTask curTask)
 {
   myCurrentTask = curTask;
 }

 /**
  * myDeviceIdData must already be set, because it is used below without a null check.
  */
 protected void startIdentification()
 {
  if((device==null) || (device.isDeviceDeleted()))
  {
   return;
  }
  startTime = System.currentTimeMillis();
  myDebug.log(10,"Identification Coordinator starting on "+device.getDeviceName());
  dbgStr = "started "+device;

 // A source node that names a type adds a seed entry. With a blank model the entry has confidence
 // 5 and an empty model, for example type "Server" with model " " gives ("Server", subtype, "",
 // 5). With a model present the confidence is 25.
 if(mySourceNodeData != null)
 {
   if((mySourceNodeData.getDeviceType() != null)
     && (mySourceNodeData.getDeviceType().length() > 0) && ((mySourceNodeData.getModel() == null)
      || (mySourceNodeData.getModel().trim().length() == 0)))
   {
     myDeviceIdData.addIdStateInfo(mySourceNodeData.getDeviceType(),mySourceNodeData.getDeviceSubType(),"",5);
   }
   else   if((mySourceNodeData.getDeviceType() != null)
     && (mySourceNodeData.getDeviceType().length() > 0) && (mySourceNodeData.getModel() != null)
     && (mySourceNodeData.getModel().trim().length() > 0))
   {
         myDeviceIdData.addIdStateInfo(mySourceNodeData.getDeviceType(),mySourceNodeData.getDeviceSubType(),mySourceNodeData.getModel(),25);
   }

   // The source node's OS and serial getters must not return null, since equals is called on each
   // result. Only non-empty values are copied.
   if(mySourceNodeData.getOSName().equals("") == false)
   {
     myDeviceIdData.setOSType(mySourceNodeData.getOSName());
   }
   if(mySourceNodeData.getOSNameStr().equals("") == false)
   {
     myDeviceIdData.setOSName(mySourceNodeData.getOSNameStr());
   }
   if(mySourceNodeData.getOSVendor().equals("") == false)
   {
     myDeviceIdData.setOSVendor(mySourceNodeData.getOSVendor());
   }
   if(mySourceNodeData.getOSRevision().equals("") == false)
   {
     myDeviceIdData.setOSVersion(mySourceNodeData.getOSRevision());
   }
   if(mySourceNodeData.getOSRevisionText().equals("") == false)
   {
     myDeviceIdData.setOSDescription(mySourceNodeData.getOSRevisionText());
   }
   // When the revision text is non-empty it is also written as the OS version, replacing any value
   // set from getOSRevision above.
   if(mySourceNodeData.getOSRevisionText().equals("") == false)
   {
     myDeviceIdData.setOSVersion(mySourceNodeData.getOSRevisionText());
   }
   if(mySourceNodeData.getSerialNumber().equals("") == false)
   {
     myDeviceIdData.setSerialNumber(mySourceNodeData.getSerialNumber());
   }

   // Whenever a source node is supplied, the device must be an AddressableDevice, or this cast
   // throws ClassCastException.
   AddressableDevice addressableDevice = (AddressableDevice)device;
   // A non-zero retry or timeout, and each non-empty community string or WBEM value, is copied to
   // the device and clears the matching use-default flag through setDefaultsMask(false, ...).
   if(mySourceNodeData.getSnmpRetry()!=0)
   {
     addressableDevice.setSnmpRetries(mySourceNodeData.getSnmpRetry());
     addressableDevice.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_RETRIES);
   }

   if(mySourceNodeData.getSnmpTimeOut() !=0)
   {
      addressableDevice.setSnmpNetworkTimeout(mySourceNodeData.getSnmpTimeOut());
      addressableDevice.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT);
   }
   if(mySourceNodeData.getReadComm().equals("") == false)
   {
     addressableDevice.setSnmpMonitorCommunityString(mySourceNodeData.getReadComm());
     addressableDevice.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_READ);
   }
   if(mySourceNodeData.getWriteComm().equals("") == false)
   {
     addressableDevice.setSnmpControlCommunityString(mySourceNodeData.getWriteComm());
     addressableDevice.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_SNMP_WRITE);
   }
   if(mySourceNodeData.getWbemUser().equals("") == false)
   {
     addressableDevice.setWbemUserName(mySourceNodeData.getWbemUser());
     addressableDevice.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_WBEM_USER);
   }
   if(mySourceNodeData.getWbemPass().equals("") == false)
   {
     addressableDevice.setWbemPassword(mySourceNodeData.getWbemPass());
     addressableDevice.setDefaultsMask(false,AddressableDevice.USE_DEFAULT_WBEM_PASSWORD);
   }
   // The creator is set only while the device is still pending, but the modifier is set whenever
   // one is given.
   if((mySourceNodeData.getCreatedBy() != null)
       && (mySourceNodeData.getCreatedBy().equals("") == false)
       && (addressableDevice.isDevicePending() == true))
   {
     addressableDevice.setCreatedBy(mySourceNodeData.getCreatedBy());
   }

   if((mySourceNodeData.getModifiedBy() != null)
       && (mySourceNodeData.getModifiedBy().equals("") == false))
   {
     addressableDevice.setModifiedBy(mySourceNodeData.getModifiedBy());
   }

   // getClientAttributes must return an array, which may be empty. Every attribute becomes a
   // device property unless its name starts with "URL:".
   com.hp.mx.core.objectmodel.MxNameValuePair nvPair[] = mySourceNodeData.getClientAttributes();
   for(int idx=0; idx<nvPair.length; idx++)
   {
     String curAttrName = nvPair[idx].getName();
     if(curAttrName.startsWith("URL:") == false)
     {
       device.setDeviceProperty(curAttrName,nvPair[idx].getValue());
     }
   }//for
 }//if a source node supplied

 // The fallback entry has confidence 1, so the best-guess search below always has a candidate, and
 // any plugin entry with a higher level beats it.
 if(myDeviceIdData.getIdStateList().size()==0)
 {// Nothing discovered..set as unmanaged for now
   myDeviceIdData.addIdStateInfo("Unmanaged","None","",1);
 }
 // When the device is not responding, no plugin runs and only the source node seeds and the
 // fallback are available.
 if(myIsDeviceResponding==true)
 {

   java.util.Iterator iter = myListOfIdentifierClasses.iterator();
   BaseIdentifier dbgIdentierObj = null;
   while(iter.hasNext())
   {
       // The deleted check runs before each plugin. Returning here skips device.update() and the
       // statistics.
       if(device.isDeviceDeleted()) return;

		 IdentifierIfc			curIdentifier  = null;
     try
     {
		 curIdentifier = (IdentifierIfc)iter.next();
     dbgIdentierObj = null;
       if(curIdentifier instanceof BaseIdentifier)
       {
         dbgIdentierObj = (BaseIdentifier)curIdentifier;
         // The start time is set before identifyNode and reset to 0 after it, which is how
         // getStatus tells that a plugin is running.
         dbgIdentierObj.setLastStartTime(System.currentTimeMillis());
       }
       myDebug.log(2,"Run Identification plugin "+curIdentifier.getClass().getName());
       // The running plugin's class name is recorded in the state data before the plugin is
       // called.
       myDeviceIdData.setCurrentPluginId(curIdentifier.getClass().getName());
       curIdentifier.identifyNode(device, myDeviceIdData);

       if(dbgIdentierObj != null)
       {
         dbgIdentierObj.incrRunCnt();
         dbgIdentierObj.setTotRunTime(System.currentTimeMillis()-dbgIdentierObj.getLastStartTime());
         dbgIdentierObj.setLastStartTime(0);
       }
       }
       catch (Throwable e)
       {
        myDebug.log(2,"EXCEPTION in Identification  "+e+" plugin = "+curIdentifier);
        myDebug.exception(e);
        // A failed plugin has its start time cleared but its run is not counted, and the loop
        // moves on to the next plugin.
        if(dbgIdentierObj != null)
        {
          dbgIdentierObj.setLastStartTime(0);
        }
       }
   }//while

 }//if device is responding

 // The device is updated when it responded or when a source node exists and the discovery
 // request source is not the ping source constant.
 if( (myIsDeviceResponding == true )
   || ( (mySourceNodeData != null)
     && (com.hp.mx.core.controllers.DiscoveryController.DISC_SOURCE_PING.equals(myDiscSource)==false ))
     )
 {
   // An entry replaces the best guess only when its confidence is positive and strictly higher, so
   // the first of several equal entries wins. For levels 5, 25, 25 the first 25 entry is chosen,
   // and entries at 0 or below are never chosen.
   java.util.List idListData = myDeviceIdData.getIdStateList();
   java.util.Iterator iter = idListData.iterator();
   DeviceIdentificationData.IdStateInfo bestGuessItem = null;
   while(iter.hasNext())
   {
    DeviceIdentificationData.IdStateInfo curItem =(DeviceIdentificationData.IdStateInfo)iter.next();
     if((curItem.getConfidenceLevel()>0)
       &&
       ((bestGuessItem==null)
       ||
       ((bestGuessItem!=null)
         && (curItem.getConfidenceLevel() > bestGuessItem.getConfidenceLevel()))))
     {
       bestGuessItem = curItem;
     }
   }
   if(bestGuessItem != null)
   {
    if(myDebug.check(10))
    {
     myDebug.log(10,"Identification Coordinator, will use type of "+bestGuessItem.getDevTypeId()+" subType of "+bestGuessItem.getDevSubTypeId()+" model name of "+bestGuessItem.getModelName()+" from "+bestGuessItem.getPluginName());
    }
    // A blank or "Unmanaged" type on a device that has any of the four management protocols
    // enabled (value 1) is relabelled "Unknown" with an empty subtype.
    if(    ((bestGuessItem.getDevTypeId()==null) ||(bestGuessItem.getDevTypeId().trim().length()==0) || (bestGuessItem.getDevTypeId().equals("Unmanaged")))
       &&
       (  (device.getSnmpEnabled() == 1)
        || (device.getWbemEnabled() == 1)
        || (device.getDmiEnabled() == 1)
          || (device.getSSHEnabled() == 1)
        )
       )
    {// responds but we do not know the type
     // Set it to Unknown
     bestGuessItem.setDevTypeId("Unknown");
     bestGuessItem.setDevSubTypeId("");
    }
    // The cluster check comes last, so it overrides "Unknown". It applies when the product type is
    // 6 or when the property is exactly "yes".
    String isThisACluster = device.getDeviceProperty("isThisACluster");
    if(    (device.getProductType() == 6)
        || ((isThisACluster != null) && (isThisACluster.equals("yes"))))
    {
      bestGuessItem.setDevTypeId("Cluster");
    }

   try
   {
     // getByLabel is called only as a lookup test and its result is ignored. An exception is taken
     // to mean the label is missing, and addPersistedMap then registers it.
     if((bestGuessItem.getDevSubTypeId() != null) && (bestGuessItem.getDevSubTypeId().length() > 0))
     {
      ourNodeSubTypeMapper.getByLabel(bestGuessItem.getDevSubTypeId());
     }
   }
   catch(Exception ex)
   {
      myDebug.log(5,"subtype map NOT found, try to add it "+bestGuessItem.getDevSubTypeId());
      ourNodeSubTypeMapper.addPersistedMap(bestGuessItem.getDevSubTypeId());
   }
   try
   {
    // A non-blank type is set by label together with its subtype. Otherwise the numeric fallback
    // 0/1 is used. A failure here is only logged, and the model and OS copying below still run.
    if((bestGuessItem.getDevTypeId() != null) && (bestGuessItem.getDevTypeId().trim().length() > 0))
    {
     device.setProductType(bestGuessItem.getDevTypeId());
     device.setProductSubType(bestGuessItem.getDevSubTypeId());
    }
    else
    {
      myDebug.log(5,"Warning, no type actually assigned for node set to unknown ");
      device.setProductType(0);
      device.setProductSubType(1);
    }
   }
   catch(Exception ex)
   {
    myDebug.log(5,"No type/subtype map found ");
    myDebug.exception(ex);
   }

    // The model is copied even when it is null. The vendor check that follows is case-insensitive
    // except for the upper-case "DEC" test, and it sets a flag on the state data.
    device.setProductModel(bestGuessItem.getModelName());
    if((bestGuessItem.getModelName() != null ) &&
          (
          (bestGuessItem.getModelName().toLowerCase().indexOf("compaq") != -1) ||
          (bestGuessItem.getModelName().indexOf("DEC") != -1) ||
          (bestGuessItem.getModelName().toLowerCase().indexOf("digital") != -1) ||
          (bestGuessItem.getModelName().toLowerCase().indexOf("hp") != -1) ||
          (bestGuessItem.getModelName().toLowerCase().indexOf("hewlett") != -1)
          )       )
    {
      myDeviceIdData.setIsCompaqAndHpDevice(true);
    }

    // Each non-null OS or serial value is trimmed before it is stored on the device.
    if(myDeviceIdData.getOSType() != null) device.setOSType(myDeviceIdData.getOSType().trim());
    if(myDeviceIdData.getOSName() != null) device.setOSName(myDeviceIdData.getOSName().trim());
    if(myDeviceIdData.getOSDescription() != null) device.setOSDescription(myDeviceIdData.getOSDescription().trim());
    if(myDeviceIdData.getOSVersion() != null) device.setOSVersion(myDeviceIdData.getOSVersion().trim());
    if(myDeviceIdData.getOSVendor() != null) device.setOSVendor(myDeviceIdData.getOSVendor().trim());
    if(myDeviceIdData.getSerialNumber() != null) device.setSerialNumber(myDeviceIdData.getSerialNumber().trim());
   }//if have a best guess type

       // update() runs whether or not a best guess was found. The timing comes next: a start of
       // 1000 and an end of 1450 add 450 to totAllTime, add 1 to cnt and reset startTime to 0.
       device.update();
       long endTime=System.currentTimeMillis();
       long totalTime = endTime-startTime;
       totAllTime += totalTime;
       startTime = 0;
       cnt++;
       myDebug.log(10,"Identification: Done with "+device.getDeviceName()+" in "+totalTime+ " milli seconds error ocurred "+errorOcurred);
 }//if we clamed to identify the device
 }//startIdentification

}
