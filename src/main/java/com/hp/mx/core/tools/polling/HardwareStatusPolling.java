package com.hp.mx.core.tools.polling;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Title:        HardwareStatusPolling
 * Description:  This worker is run by the HardwareStatusPollingComponent for a device and
 * calls each loaded polling plugin against that device.
 *
 */
public class HardwareStatusPolling implements Runnable
  {
    private Device device ;
    //the reference to the polling plugins.

    private HardwareStatusPollingIfc curPoller = null ;
    private MxTargetStatus myCurrentTargetStatus = null;
    public static DebugSubsystem pollingDebug = DebugOutput.getDebugSubsystem("HardwareStatusPolling") ;
    private HardwareStatusPollingTaskModel theDataModel ;
    private HashMap protocolObjects = new HashMap () ;
    	/** Resource bundle for translated text */
	private static ResourceBundle ksTranslatedText = null;

    /** This is the entry point to the thread, it iterates through a list of plugins to call for
     *  each device.
     */
    public void run()
      {
        DebugOutput.log(pollingDebug, 10, "ABOUT TO RUN THE POLLING PLUGINS") ;
        // When the task model names no protocols, every loaded plugin is run; otherwise only the
        // listed protocols that are enabled run, in list order.
        Vector pollingProt = theDataModel.getPollingProtocols();
        boolean isEnabled = true ;
        if ( pollingProt == null || pollingProt.size() <= 0 )
          {
            Set listOfKeys = protocolObjects.keySet() ;
            Iterator i = listOfKeys.iterator() ;
            while ( i.hasNext() )
              {
                HardwareStatusPollingIfc hspi = (HardwareStatusPollingIfc)protocolObjects.get((String)i.next()) ;
                // The current plugin is recorded so getCurrentRunningPlugin can report it while
                // the thread is running.
                curPoller = hspi ;
                if ( hspi != null )
                  {
                    if (pollingDebug.check(25) )
                      {
                        pollingDebug.log(25,"Calling polling plugin "+hspi) ;
                      }
                    try
                      {
                        hspi.startPolling(device,theDataModel) ;
                      }
                    catch ( Throwable th )
                      {
                        pollingDebug.exception(th) ;
                      }
                  }
                else
                  {
                    DebugOutput.log(pollingDebug, 10, " Polling protocol object was null") ;
                  }
              }
          }
        else
          {
            for ( int j = 0; j < pollingProt.size(); j++ )
              {
                isEnabled = ((PollingProtocols)pollingProt.get(j)).isEnabled() ;
                if ( isEnabled )
                  {

                    // A protocol name with no loaded plugin gives null and is logged rather than
                    // called.
                    HardwareStatusPollingIfc hspi = (HardwareStatusPollingIfc)protocolObjects.get(((PollingProtocols)pollingProt.get(j)).getProtocolName());
                    curPoller = hspi ;
                    if (hspi != null)
                      {
                        if (pollingDebug.check(25) )
                          {
                            pollingDebug.log(25,"Calling polling plugin "+hspi) ;
                          }
                        try
                          {
                            hspi.startPolling(device,theDataModel) ;
                          }
                        catch ( Throwable th )
                          {
                            pollingDebug.exception(th) ;
                          }
                      }
                    else
                      {
                        pollingDebug.log(10, protocolObjects.get(((PollingProtocols)pollingProt.get(j)).getProtocolName())+" object was null") ;
                      }
                  }
               }
          }
        // Cleared once every plugin has run, so a finished worker reports "none".
        curPoller = null ;
      }


    /** This constructor for the Class, it loads and initializes the polling plugins
     */
    public HardwareStatusPolling( )
         {
           try
             {
               pollingDebug.log(10,"Loading Polling Plugins") ;
               PollingProtocolsUtility ppu = PollingProtocolsUtility.getDefaultManager() ;
               Vector pollingProtocols = ppu.getProtocolObjects() ;
               Document doc = null ;
               PollingProtocols popr = new PollingProtocols() ;
               for ( int i = 0 ; i< pollingProtocols.size(); i++)
                 {
                   popr = ((PollingProtocols) pollingProtocols.get(i)) ;
                   try
                     {
                       // Each plugin class is loaded by name and must have a public no-argument
                       // constructor and implement HardwareStatusPollingIfc.
                       Class t = Class.forName( popr.getProtocolClassName() ) ;
                       HardwareStatusPollingIfc hspi = (HardwareStatusPollingIfc) t.newInstance( ) ;
                       // The plugin is stored before it is initialized, keyed by protocol name, so a
                       // later entry with the same name replaces an earlier one.
                       protocolObjects.put( popr.getProtocolName() , hspi ) ;
                       hspi.initializePlugIn() ;
                     }
                   catch ( Exception pe )
                     {
                       DebugOutput.log(pollingDebug, 10,"Error loading Polling Plugin " + popr.getProtocolClassName() + " " + pe);
                     }
                 }
               }
        catch ( Exception ioe )
              {
                 DebugOutput.log(pollingDebug, 10,"Error loading Polling Plugins" + ioe);
               }
        }

    /**the setter for the device to be polled
      */
    public void setDevice(Device d)
      {
        device = d ;
      }


    /**the getter for the device to be polled
     */
   public Device getDevice()
     {
       return device ;
     }

/*   * This method returns the current plugin that is running, primarilly for debugging
    */
   public String getCurrentRunningPlugin()
     {
       if ( curPoller == null )
         {
           return "none" ;
         }
       return (curPoller.getClass().getName()) ;
     }
    /** This sets the object with the PollingDataModel object
      */
    public void setDataModel(HardwareStatusPollingTaskModel theDm)
      {
        theDataModel = theDm ;
      }

    public HardwareStatusPollingTaskModel getDataModel ()
      {
        return theDataModel ;
      }

    /**
     * Gets the target status assigned to this worker.
     *
     *  @return the currently set object
     *  @see            MxTargetStatus
     */
    protected MxTargetStatus getCurrentTargetStatus()
      {
       return myCurrentTargetStatus ;
      }

  /**
   * Sets the target status for this worker.
   */
    protected void setCurrentTargetStatus(MxTargetStatus currentTargetStatus)
      {
        myCurrentTargetStatus = currentTargetStatus;
      }

  }
