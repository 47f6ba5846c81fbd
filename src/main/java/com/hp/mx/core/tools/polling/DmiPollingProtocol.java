/*
 * Polls one device's hardware error status over DMI and stores the worst severity found, or
 * removes the stored DMI status when polling does not apply. Product type 6 devices only have
 * their DMI status removed. Otherwise polling runs only when the server is Windows and the device
 * OS type is WINNT. From there the device must have an address and answer a ping; if either check
 * fails the method returns early, and after the ping the global setting and the device's DMI flag
 * decide whether a DMI request is sent at all. The request first asks one named MIF for its
 * Current Error Status table and, when no entry reaches 3, repeats it for any component. The
 * shared static status source is looked up on the first call and keys every status read and the
 * stored result.
 */
package com.hp.mx.core.tools.polling;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.protocol.dmi.DmiRequest;
import com.hp.mx.core.protocol.dmi.DmiResponse;
import com.hp.mx.core.protocol.dmi.DmiResponseAttr;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxCMS;

/**
 * Title:        DmiPollingProtocol
 * Description:  Hardware status polling plugin that reads the operational error
 * status of Windows devices over DMI and stores the worst status found.
 */

public class DmiPollingProtocol implements HardwareStatusPollingIfc
 {

    /**
     * Shared by every instance and looked up lazily in startPolling, so it stays null until the
     * first poll; the getNodeStatus lookups and the stored worst status are keyed by it.
     */
    public static DeviceStatusSource statusSrcDMI = null ;
    /**
     * Logging is gated by level: 1 for unhandled failures, 5 for parse and request errors, 8 for
     * no response, 10 and 15 for progress and raw responses.
     */
    public DebugSubsystem devicePollingDebug = DebugOutput.getDebugSubsystem("HardwareStatusPolling") ;
    /**
     * And empty contructor
     */
   public DmiPollingProtocol ()
     {
    //This constructor creates the DmiPollingProtocol object
    }

    /**
     * Does nothing; the loader calls it once right after creating the instance by reflection.
     */
    public void initializePlugIn()
      {
     //Placeholder for extending the class
      }
    /** This is the entry point to the thread, it sets up the DMI call and hadles the response
     *  @param   Device theDevice - reference to the device this poller is running against
     *  @param   HardwareStatusPollingTaskModel theDataModel - the poller configuration
     */
    public void startPolling (Device theDevice, HardwareStatusPollingTaskModel theDataModel)
     {

      // The lookup is done only once and the result is reused by later polls on any device.
      if ( statusSrcDMI == null )
        {
          statusSrcDMI = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.DMIStatus") ;
        }

    //check for a peripheral device
       if (theDevice.getProductType() == 6)
         {

        // If the device is a peripheral, then get the node status off the
        // device and delete it:  DMI is not valid with this type
          try
            {
              // DMI is not polled for product type 6, so any existing DMI status is read and
              // removed; a persistence failure is only printed, and the method still returns.
              NodeStatus nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(theDevice.getDeviceDbKey(), statusSrcDMI) ;
              // There may not be an existing status structure, so test for null for safetly:
              if ( nodeStatus != null )
                {
                  NodeStatusManager.getDefaultManager().removeDeviceStatus(nodeStatus) ;
                }
            }
           catch ( NodeStatusPersistenceException ex )
            {
              // Removal of DMIStatus value didn't work, so log the exception.
               ex.printStackTrace() ;
            }
           // Ends the poll here, so peripherals never reach the address, ping or request steps.
           return ;
         }
       // Only DMI poll Windows based machines.  Note this test requires the server to run on Windows
       else if ( MxCMS.isWindows() && theDevice.getOSType().equalsIgnoreCase("WINNT") )
         {
           DebugOutput.log(devicePollingDebug, 10, "About to run HTTP status polling") ;

           // Initialize the response
           String response = "" ;
           // Check whether DMI polling is globally enabled
           boolean isDmiGloballyEnabled = true ;
           // A missing setting defaults to "checked", so only an explicitly different value, such
           // as "unchecked", turns DMI off; the address and ping steps still run and the removal
           // happens only after a successful ping.
           String dmiGloballyEnabled = GlobalSettings.getProperty("dmi_check_state" , "checked") ;
           if ( !dmiGloballyEnabled.equalsIgnoreCase("checked") )
             {
               DebugOutput.log(devicePollingDebug, 10, "DMI Status polling: DMI has been globally disabled, ping only") ;
               isDmiGloballyEnabled = false ;
             }


          // Any exception escaping the steps below is logged at level 1 and swallowed, so
          // startPolling never throws to its caller from here.
          try
            {
              // Get the address to poll
              DebugOutput.log(devicePollingDebug, 5, "DMI Status Polling: Beginning on device " + theDevice.getDeviceName());
              // Only the first address of the device is polled.
              String address = theDevice.getIpAddress(0);
              // A null first address means the device has no working address: the stored values
              // are cleared, and the device's DMI flag is set to 0. After that, later polls that
              // pass the ping take the branch that only removes the DMI status.
              if (address == null)
                {
                  //If the  working address is empty, we use that to tell us to zero the nodestatus values out.
                  NodeStatus nodeStatus = new NodeStatus();
                  nodeStatus.setDeviceKey(theDevice.getDeviceDbKey());
                  // The status written here carries the device key and no values.
                  NodeStatusManager.getDefaultManager().update(nodeStatus);
                  // The existing DMI entry is removed only when it has values, so an absent or
                  // empty status is left alone.
                  nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(theDevice.getDeviceDbKey(), statusSrcDMI) ;
                   if ( nodeStatus != null && !nodeStatus.getStatusValues().isEmpty()  )
                    {
                      NodeStatusManager.getDefaultManager().removeDeviceStatus( nodeStatus ) ;
                    }
                  // Set the dmiEnabled to = 0
                  theDevice.setDmiEnabled(0);
                  DebugOutput.log(devicePollingDebug, 10, "DMI Status Polling: No working address for device " + theDevice.getDeviceName());
                  return ;
                }


               // A failed ping returns without touching the stored status, so the last known DMI
               // result stays in place.
               if ( !theDevice.Ping() )
                {
                  return ;
                }
               else
                {
                   NodeStatus nodeStatus = new NodeStatus( theDevice.getDeviceDbKey() ) ;

              // If the global state is disabled, remove any existing data:
                 DebugOutput.log(devicePollingDebug, 5, "DMI Status Polling, ping OK: global state = " + isDmiGloballyEnabled) ;
                   // When DMI is globally disabled, a reachable device only loses its stored DMI
                   // status; no request is sent.
                   if ( !isDmiGloballyEnabled )
                    {
                      nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(theDevice.getDeviceDbKey(), statusSrcDMI) ;
                      if ( nodeStatus != null && !nodeStatus.getStatusValues().isEmpty()  )
                        {
                          NodeStatusManager.getDefaultManager().removeDeviceStatus( nodeStatus ) ;
                        }
                     // return out of the object
                      return ;
                    }


                 // Any nonzero flag allows the request; 0, set by the no-address branch above,
                 // sends execution to the removal branch below.
                 if (!(theDevice.getDmiEnabled() == 0))
                  {
                   // The request object is shared by both query passes and is closed in the
                   // finally block whatever happens.
                   DmiRequest reqObj = new DmiRequest();
                   try
                    {
                      reqObj.setNetAddress(address);
                      reqObj.setRpcType("dce");
                      reqObj.setTransportType("ncacn_ip_tcp");//ncacn_ip_tcp or ncacn_spx
                      // The address, DCE RPC type and TCP transport must be set before connect;
                      // the attribute is added and sent afterwards over this one connection, which
                      // the generic pass reuses.
                      reqObj.connect();

                      //Add the attribute to be polled to the request
                      reqObj.addDmiAttribute("Compaq PC Systems MIF", "DMTF|Operational State|*", "", "Current Error Status", true);

                      // Checking the level first avoids building the log string when level 10 is
                      // off.
                      if ( devicePollingDebug.check( 10 ) )
                        {
                          DebugOutput.log(devicePollingDebug, 10, " DMI Status polling for " + reqObj + " on " + theDevice.getDeviceName()) ;
                         }

                       // Send the request and get the response
                      reqObj.Send();
                      // The raw response text is kept only for logging; the parsed response below
                      // drives the result.
                      response = reqObj.getResponse();

                      // Parse the response
                      DmiResponse statResp = reqObj.parseResponseData();

                      if ( devicePollingDebug.check( 15 ) )
                        {
                          DebugOutput.log(devicePollingDebug, 15, " DMI Status poll response " + response) ;
                        }

                      // Only a non-error response with a first attribute leads to a stored status;
                      // otherwise the else branch removes the existing DMI status.
                      if (!statResp.getIsError() && statResp.getFirst()!=null)
                       {

                        if ( devicePollingDebug.check( 10 ) )
                          {
                            DebugOutput.log(devicePollingDebug, 10, "DMI Status Polling: Got response from device " + theDevice.getDeviceName() + " at " + address);
                            DebugOutput.log(devicePollingDebug, 15, "DMI response: " + response);
                          }
                         String genRespErrStat = null;
                         boolean bCompaqDmi = false;
                         // Becomes true once any entry parses to 3 or more; while it stays false
                         // the generic request below is sent.
                         boolean bValidResponse = false;
                         int status = 0;
                         DeviceStatusType statusEntry = DeviceStatusType.NORMAL ;
                         // Starts at NORMAL, so a table with no parsable entries still stores
                         // NORMAL.
                         DeviceStatusType worstStatus = DeviceStatusType.NORMAL ;


                         DmiResponseAttr curResp = statResp.getFirst();
                         // Only a table attribute is read; any other first attribute leaves
                         // worstStatus NORMAL and bValidResponse false, so the generic pass runs.
                         if (curResp.getIsTable())
                           {
                            DmiResponseAttr attrRespVal = null;
                            attrRespVal = curResp.getFirstTableItem();
                            for (; attrRespVal!=null; attrRespVal=curResp.getNextTableItem())
                             {
                               // Blank entries are skipped and the loop goes on to the next item,
                               // unlike the generic loop below, which stops at the first blank.
                               if (attrRespVal.getValue().equalsIgnoreCase(""))
                                {
                                 continue;
                                }
                               try
                                {
                                  // A value that is not an integer is caught below and that entry
                                  // is skipped without changing worstStatus.
                                  status = Integer.parseInt(attrRespVal.getValue());
                                  DebugOutput.log(devicePollingDebug, 5, "Value of attrRespVal " + attrRespVal.getValue());
                                  if ( status >= 0 )
                                    {
                                      bCompaqDmi = true;
                                    }
                                  // Values 1 and 2 map to NORMAL but do not count as a valid
                                  // reading; for example a table of 2, 2 stores nothing yet and
                                  // triggers the generic request, while 3, 4 is valid and yields
                                  // MINOR.
                                  if ( status >= 3 )
                                    {
                                      bValidResponse = true;
                                    }

                                  // 1 to 3 map to NORMAL, 4 to MINOR, 5 and 6 to MAJOR, and
                                  // anything else, including 0, negatives and 7 or more, to
                                  // UNKNOWN.
                                  switch ( status )
                                    {
                                    case 1:
                                      statusEntry = DeviceStatusType.NORMAL ;
                                      break ;
                                    case 2:
                                      statusEntry = DeviceStatusType.NORMAL ;
                                      break;
                                    case 3:
                                      statusEntry = DeviceStatusType.NORMAL ;
                                      break;
                                    case 4:
                                      statusEntry = DeviceStatusType.MINOR ;
                                      break;
                                    case 5:
                                      statusEntry = DeviceStatusType.MAJOR ;
                                      break;
                                    case 6:
                                      statusEntry = DeviceStatusType.MAJOR ;
                                      break;
                                    default :
                                      statusEntry = DeviceStatusType.UNKNOWN ;
                                    }
                                  // worstStatus only moves up under DeviceStatusType's ordering;
                                  // for entries 3, 5, 4 it becomes NORMAL, then MAJOR, and stays
                                  // MAJOR.
                                  if ( statusEntry.greaterThan( worstStatus ) )
                                    {
                                      worstStatus = statusEntry ;
                                    }
                                }
                              catch (NumberFormatException nfe)
                                {
                                  if ( devicePollingDebug.check( 5 ) )
                                    {
                                      DebugOutput.log(devicePollingDebug, 5, " DMI Status polling nfe on " + theDevice.getDeviceName() + " " + nfe ) ;
                                      nfe.printStackTrace() ;
                                    }
                                }
                              catch (StringIndexOutOfBoundsException stre)
                                {
                                  if ( devicePollingDebug.check( 5 ) )
                                    {
                                      DebugOutput.log(devicePollingDebug, 5, " DMI Status polling stre on " + theDevice.getDeviceName() + " " + stre ) ;
                                      stre.printStackTrace() ;
                                    }
                                }
                            }
                         }

                      // If we don't have a valid response with the "Compaq PC Systems MIF",
                      // then we come in here to do the generic request
                      if ( !bValidResponse )
                        {
                        // Create a new request
                        	reqObj.clearRequest();
                        	// Clearing the request drops the named MIF attribute, and the same
                        	// Operational State attribute is then asked for from any component.
                        	reqObj.addDmiAttribute("*", "DMTF|Operational State|*", "", "Current Error Status", true) ;

                        	// Send the new request
                        	if ( devicePollingDebug.check( 15 ) )
                           {
                             DebugOutput.log(devicePollingDebug, 15, " DMI Status poll2 request " + reqObj) ;
                           }

                        	reqObj.Send();
                        	// This copy of the second response is used only for logging.
                        	genRespErrStat = reqObj.getResponse();

                        	if ( devicePollingDebug.check( 15 ) )
                           {
                             DebugOutput.log(devicePollingDebug, 15, " DMI Status poll2 response " + genRespErrStat) ;
                           }

                        	response = reqObj.getResponse();
                        	// statResp now holds the generic reply, and the checks below look only
                        	// at this response.
                        	statResp = reqObj.parseResponseData();
                        	if ( devicePollingDebug.check( 15 ) )
                           {
                             DebugOutput.log(devicePollingDebug, 15, "2nd Generic DMI Status poll response " + response + " from " + theDevice.getDeviceName()) ;
                           }
                            // Check the generic request
                             if (!statResp.getIsError() && (statResp.getFirst() != null) && !statResp.getFirst().isEmpty())
                               {
                                  // If we get a good response, then do the processing
                              if ( devicePollingDebug.check( 15 ) )
                                {
                                 DebugOutput.log(devicePollingDebug, 15, "DMI Status Polling: Parsing generic Error Status on " + theDevice.getDeviceName() + " at " + address) ;
                                }

                                     // Process the generic response rather than the first one
                                     curResp = statResp.getFirst();
                                     // As in the first pass, only a table is read; worstStatus
                                     // keeps whatever the first pass found, so the stored value is
                                     // the worst across both passes.
                                     if (curResp.getIsTable())
                                         {
                                          DmiResponseAttr attrRespVal = null;
                                          attrRespVal = curResp.getFirstTableItem();
                                          // We keep this routine very simple:  if there's data, then do the processing.
                                          // We'll go until we reach the end of the table or an empty value
                                          for (; (attrRespVal!=null && (attrRespVal.getValue().trim().length() > 0)); attrRespVal=curResp.getNextTableItem() )
                                              {
                                                // This loop ends at the table's end or at the first
                                                // blank value; for entries 5, blank, 6 only the 5 is
                                                // read, giving MAJOR.
                                                try
                                                    {
                                                     status = Integer.parseInt(attrRespVal.getValue());
                                                     if ( status >= 3 )
                                                       {
                                                         bValidResponse = true;
                                                       }
                                                     // Same mapping as the first pass: 1 to 3 NORMAL, 4
                                                     // MINOR, 5 and 6 MAJOR, else UNKNOWN.
                                                     switch ( status )
                                                    {
                                                    case 1:
                                                      statusEntry = DeviceStatusType.NORMAL ;
                                                      break ;
                                                    case 2:
                                                      statusEntry = DeviceStatusType.NORMAL ;
                                                      break;
                                                    case 3:
                                                      statusEntry = DeviceStatusType.NORMAL ;
                                                      break;
                                                    case 4:
                                                      statusEntry = DeviceStatusType.MINOR ;
                                                      break;
                                                    case 5:
                                                      statusEntry = DeviceStatusType.MAJOR ;
                                                      break;
                                                    case 6:
                                                      statusEntry = DeviceStatusType.MAJOR ;
                                                      break;
                                                    default :
                                                      statusEntry = DeviceStatusType.UNKNOWN ;
                                                    }
                                                  if ( statusEntry.greaterThan( worstStatus ) )
                                                    {
                                                      worstStatus = statusEntry ;
                                                    }

                                                    }
                                                 catch (NumberFormatException nfe)
                                                    {
                                                      if ( devicePollingDebug.check( 5 ) )
                                                        {
                                                          DebugOutput.log(devicePollingDebug, 5, " DMI Status polling NFE on " + theDevice.getDeviceName() + " " + nfe ) ;
                                                          nfe.printStackTrace() ;
                                                        }
                                                    }
                                                catch (StringIndexOutOfBoundsException stre)
                                                  {
                                                   if ( devicePollingDebug.check( 5 ) )
                                                     {
                                                       DebugOutput.log(devicePollingDebug, 5, " DMI Status polling stre on " + theDevice.getDeviceName() + " " + stre ) ;
                                                       stre.printStackTrace() ;
                                                     }
                                                  }
                                          }//for-DmiResponseAttr
                                      }//if-isTable

                               } //if attrRespVal okay
                            else
                             {
                               // An error or empty generic response leaves worstStatus at the
                               // first pass result, which is still stored below.
                               genRespErrStat = null;
                             }
                        } // if bValid has no data
                         // A fresh status holding only the DMI source and its worst value is
                         // written; an earlier DMI value is therefore never merged into the new
                         // one.
                         nodeStatus = new NodeStatus( theDevice.getDeviceDbKey() ) ;
                         nodeStatus.getStatusValues().put( statusSrcDMI, worstStatus ) ;
                         NodeStatusManager.getDefaultManager().update( nodeStatus ) ;
                        }
                       //Otherwise, there's no valid node status, so remove all existing data
                      else
                        {
                          // With no usable first response, the existing DMI status is removed when
                          // it has values, so the device shows no DMI state rather than a stale
                          // one.
                          nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(theDevice.getDeviceDbKey(), statusSrcDMI) ;
                            if ( nodeStatus != null && !nodeStatus.getStatusValues().isEmpty()  )
                             {
                               NodeStatusManager.getDefaultManager().removeDeviceStatus( nodeStatus ) ;
                             }


                           // Logged at level 8, below the level 10 progress messages.
                           if ( devicePollingDebug.check( 8 ) )
                             {
                               DebugOutput.log(devicePollingDebug, 8, "DMI Status Polling: No DMI response from device " + theDevice.getDeviceName() + " at " + address);
                             }

                        }
                    }
                    catch (Exception ex1)
                     {
                       // A failure during connect, send or parsing is logged only at level 5 or
                       // above; any status update not yet reached is skipped.
                       if ( devicePollingDebug.check( 5 ) )
                         {
                           DebugOutput.log(devicePollingDebug, 5, " DMI Status polling ex1 on " +  theDevice.getDeviceName() + " " + ex1 ) ;
                           ex1.printStackTrace() ;
                         }
                     } finally
                     {
                       // Runs on success and failure alike, so each poll closes the connection it
                       // opened.
                       reqObj.close();
                    } // try/catch DMIrequest
                  } // if DMI enabled
                 else
                   {
                     // With the device's DMI flag at 0, any stored DMI status with values is
                     // removed and no request is made.
                     nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(theDevice.getDeviceDbKey(), statusSrcDMI) ;
                         if ( nodeStatus != null && !nodeStatus.getStatusValues().isEmpty() )
                          {
                          NodeStatusManager.getDefaultManager().removeDeviceStatus( nodeStatus ) ;
                          }
                   }
                } // if ping passed
            }
         catch(Exception e)
            {
             // Only the exception text is logged here, without a stack trace.
             DebugOutput.log(devicePollingDebug, 1, "DMI Status Polling: Unhandled exception on device " + theDevice.getDeviceName()) ;
             DebugOutput.log(devicePollingDebug, 1, "  Exception: " + e) ;
            }

           }  //windows/osType
  }
}
