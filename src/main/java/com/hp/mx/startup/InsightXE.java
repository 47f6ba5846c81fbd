/*
 * Starts and stops the management server. startUp records the root thread group and the start
 * time, then starts the timer, object collector and data-collection JVMs and registers a shutdown
 * hook. Next it loads devices, ensures the CMS device and its built-in node groups exist, caches
 * alert types and views, and removes orphaned device and notice rows. It then prepares XML
 * population, applies the services settings and fires an initialization event. The order matters:
 * the table cleanup uses the CMS device and the alert controller set up before it. The static
 * fields it fills back getAllThreads and the start-time getters, and shutdown logs the reason and
 * exits the JVM with the given code.
 */
package com.hp.mx.startup;

import com.hp.mx.config.MxDBPopulationStrategy;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.automation.ConstructionStorage;
import com.hp.mx.core.automation.InitializationEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.controllers.VCRepositoryController;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupManager;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.querymanager.View;
import com.hp.mx.core.tools.datacollection.rmi.DcUtility;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.core.tools.reporting.SQLBase;
import com.hp.mx.core.utilities.SystemCapabilities;
import com.hp.mx.core.wmiproxymanager.checkWMIProxy;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.devtool.dbinit.InitServiceQuery;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.IntervalTimer;
import com.hp.mx.utilities.osinterfaces.MxOS;
import com.hp.mx.utilities.osinterfaces.MxSyslog_t;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class InsightXE
{
  

  // the object garbage collector
  static garbageCollector collector;
  
  /**
   * Exit codes for shutdown: the 1000s cover database info and driver failures, and the 2000s
   * cover connection failures.
   */
  public static int SHUTDOWN_NORMAL              = 0;
  public static int SHUTDOWN_GENERAL_ERROR       = 1;
  
  public static int SHUTDOWN_CANT_GET_DB_INFO    = 1000;
  public static int SHUTDOWN_CANT_LOAD_DB_DRIVER = 1001;
  
  public static int SHUTDOWN_CANT_GET_DB_CONNECTION  = 2000;
  public static int SHUTDOWN_LOST_DB_CONNECTION      = 2001;
  
  
  //
  // Start-up occurs here.
  //
  public static void startUp(String[] args)
  {

    // Walking up the parents until null reaches the JVM's root group, so getTheThreads can list
    // every thread and not just this new group's.
    ThreadGroup myTg = new ThreadGroup("CMS Top Thread Group");
    ThreadGroup curTg = myTg;
    // walk up to the root thread group
    while (curTg.getParent() != null)
    {
      curTg = curTg.getParent();
    }
    theTopThreadGroup = curTg;

    // Take note of the time.
    MapleStartTime = new Date();
    
    // The start time is kept both as a Date and as a millisecond string, and resetMapleStartTime
    // updates both together.
    MapleStartTimeString = Long.toString(MapleStartTime.getTime() );
        

    // Start up the thread that keeps track of the time.
    IntervalTimer test = IntervalTimer.oneSecondTimer;
    SystemCapabilities.addCapability("Maple");

    // Start up the objects garbage collection system
    collector = new garbageCollector();

    DcUtility.startAllDcJVMs();
    //
    // install a shutdown hook
    //
    try
    {
      // The hook only prints a message. If registration throws, for example because of JVM
      // security settings, the error is reported and startup continues.
      Runtime.getRuntime().addShutdownHook(
          new Thread()
          {
            public void run()
            {
              System.out.println("Shutting down HP Systems Insight Manager...");
            }
          });
    }
    catch (Exception ex)
    {
      System.out
          .println("Could not register shutdown hooks, check security settings on the JVM");
    }
    /**
     * Load all nodes in memory
     */
    System.out.println("loading all nodes into cache");
    Device.getDefaultDeviceManager();
    /*
     * Ensure that the CMS (XE) exists in the repository
     */
    System.out.println("Ensuring the CMS exists in repository ");
    DiscoverTheCMSLocalHost.ensureTheXeHostExists(true);
    
    // make sure the built-in node groups exist
    Device cmsDevice = DiscoverTheCMSLocalHost.getTheXeDevice();
    try
    {
      // Node groups use the CMS device's id, so this runs after the CMS is ensured in the
      // repository. A persistence error is printed and startup goes on.
      MxNodeGroupManager.getDefaultManager().initializeBuiltinNodeGroups(cmsDevice.getObjectID());
    }
    catch (MxObjectPersistenceException ex)
    {
      System.out.println("Error initializing node groups");
    }
     
    /**
     * Preload events types
     */
    System.out.println("Caching event types... ");
    try
    {
      // Run for its effect of caching alert types; the table cleanup later adds alerts through
      // this same controller.
      AlertController.getDefaultController();
    }
    catch (MxObjectPersistenceException ex)
    {
      System.out.println("Error loading alert types ");
    }

 

    View.initializeCache();

    
    // Get an automation engine
    ConstructionStorage.getDefaultAutomationEngine();

    
    // Runs after the device cache and the CMS device exist, because it looks devices up by key and
    // compares each key with the CMS key.
    cleanDeviceAndNoticeTables();
    
    MxDBPopulationStrategy.setupXmlFiles(2);
    MxDBPopulationStrategy.setupXmlFiles(0);
    checkServicesDbState(args);
    // add support to read VC files
    
    try{
     // Catching Throwable means even an Error from building this controller does not stop startup.
     VCRepositoryController.getDefaultController();
    }
	catch (Throwable e)
    {
       System.out.println("in HP SIM startup - error retrieving VC Repository controller");
    }  
    
    try{
     	// The WMI proxy is forced only when os.name starts with "WINDOWS", case ignored. Any
     	// exception is printed and startup continues.
     	String os = System.getProperty("os.name");
	    if (os.toUpperCase().startsWith("WINDOWS")) 
    	  checkWMIProxy.forceToAddWMIProxy(); 
    }
	catch (Exception e)
    {
       System.out.println("in HP SIM startup - error add CMS's WMI Proxy");
    }

	checkWMIProxy.getWBEMnonSSLfromProp();

 	 SQLBase.init();

    
    // The initialization event fires only after every step above has run.
    InterconnectEngine.maEngine.fireEvent(new InitializationEvent(new Object()));
    MxOS.syslog(MxSyslog_t.LOG_INFO, "HP Systems Insight Manager started.");
    System.out.println("HP Systems Insight Manager started.");
    
  }
  
  // check whether the services database and Service tab should be added.
  public static void checkServicesDbState(String[] argv)
  {
 
    // check the global settings whether we should launch the services db 
    // initialization query ....
    String ServiceFirstTimeStr = "true";
    // Missing settings default to "no", so with no settings the outer branch is skipped and
    // nothing changes.
    ServiceFirstTimeStr = GlobalSettings.getProperty("ServiceFirstTime", "no");     
    String ServiceComponentExistStr= GlobalSettings.getProperty("ServiceComponentExist", "no");
    String ServiceEnableStr = GlobalSettings.getProperty("ServiceEnable", "no"); 
    String ServiceLinkStr = GlobalSettings.getProperty("ServiceMainPage", ""); 

    if (ServiceComponentExistStr.equalsIgnoreCase("yes") ==  true) 
    {     
    
	    // Initialization runs only when both the enabled and first-time flags are "yes".
	    // ServiceFirstTime becomes "no" only if initialize() succeeds, so a failed initialization
	    // is tried again at the next startup.
	    if (ServiceEnableStr.equalsIgnoreCase("yes") ==  true &&
	            ServiceFirstTimeStr.equalsIgnoreCase("yes") ==  true) 
	    {
	           // first time: initialize the services database
	          InitServiceQuery InitService = new InitServiceQuery();
	            
	          if (InitService.initialize())   
	          {
	            ServiceFirstTimeStr = "no";
	            GlobalSettings.setProperty("ServiceFirstTime", ServiceFirstTimeStr);
	          }    
	    }
	      
	    // Whenever the component exists, the link is added when enabled and removed otherwise on
	    // each startup, whether or not initialization succeeded. For example, ServiceEnable=no
	    // calls removeExternalLink.
	    if (ServiceEnableStr.equalsIgnoreCase("yes") ==  true) 
	      InitServiceQuery.addExternalLink(ServiceLinkStr);
	    else 
	      InitServiceQuery.removeExternalLink();
	  }
  }  




  /**
   * The array may be null, and it may end in null slots; see getTheThreads.
   */
  public static Thread[] getAllThreads()
  {
    return getTheThreads();
  }
  
  private static Thread[] getTheThreads()
  {
    Thread[] allThreads = null;

    try
    {
      // activeCount is only an estimate, and the 30 spare slots absorb threads started before
      // enumerate runs. enumerate drops threads that do not fit, and unused slots stay null.
      // Before startUp, theTopThreadGroup is null, and the caught exception makes this return
      // null.
      int threadCount = theTopThreadGroup.activeCount();
      threadCount += 30; // ok if under-estimated
      allThreads = new Thread[threadCount];
      theTopThreadGroup.enumerate(allThreads, true);
    }
    catch (Exception ex)
    {
      System.out.println("THREAD CODE EX");
    }
    return allThreads;
  }


  // Return the time when Maple was started.
  public static long GetMapleStartTime()
  {
    // Needs startUp or resetMapleStartTime to have set MapleStartTime first.
    return MapleStartTime.getTime();
  }

  public static void resetMapleStartTime()
  {
    MapleStartTime = new Date();
    MapleStartTimeString = Long.toString(MapleStartTime.getTime() );
  }
  
  public static Date GetMapleStartTimeDate()
  {
    return MapleStartTime;
  }

  // Return the time when Maple was started.
  public static String GetMapleStartTimeString()
  {
    return MapleStartTimeString;
  }

  //
  // Start shutting down Maple.
  //
  public static void shutdown(String reason)
  {
    // Exits with SHUTDOWN_GENERAL_ERROR, which is 1.
    shutdown(reason, SHUTDOWN_GENERAL_ERROR);
  }

  public static void shutdown(String reason, int exitCode)
  {
    MxOS.syslog(MxSyslog_t.LOG_CRIT, reason);
    System.out.println("HP Systems Insight Manager shutting down: " + reason);
    // System.exit runs the registered shutdown hooks, including the one from startUp, and does not
    // return.
    System.exit(exitCode);
  }
  
  
  /**
   * Two cleanup passes share one pooled connection, which the finally block releases even when a
   * pass fails.
   */
  private static void cleanDeviceAndNoticeTables()
  {
    
    Statement stmt = null;
    ResultSet rSet = null;
    
    Connection myConnection = null;
    try
    {
      myConnection = DatabaseManager.getDefaultDatabase().getConnection("Device.Device.CleanDeviceAndNoticeTables");
      // first step: devices without a discovery notice are deleted, except the CMS
      // and product types 13 and 14, which get a discovery alert instead
      
      stmt = myConnection.createStatement();
      // Because the query joins with notices, it returns no rows when the notices table is empty;
      // distinct removes the duplicates the join produces.
      rSet = stmt.executeQuery("select distinct devices.devicekey from devices, notices where devices.devicekey not in (select devicekey from notices where noticetype=1)");
      int curDevKey = 0;
      while (rSet.next()) 
      {
        curDevKey = rSet.getInt(1);
        Device dev = Device.getDeviceById(new Integer(curDevKey));
        // Keys that getDeviceById cannot resolve are skipped.
        if (dev != null) {
            int prodType = dev.getProductType();
            // The CMS device and product types 13 and 14 are kept and given an active
            // informational discovered-device alert; every other such device is deleted.
            if (DiscoverTheCMSLocalHost.getTheXeDevice().getDeviceDbKey() != curDevKey &&
                    prodType != 13 &&
                    prodType != 14) {
                try {
                    // A failed delete is printed and the loop goes on with the next key.
                    dev.deleteDevice();
                } catch (MxException mxex) {
                    System.out.println("Error validating and fixing device DB"+mxex);
                }
            } else {
                try {
                    AlertController alertController = AlertController.getDefaultController();
                    alertController.addNewAlert("Insight.DiscoveredDevice", AlertState.ACTIVE,
                            AlertSeverity.INFORMATIONAL,dev);
                } catch (UndefinedAlertTypeException ne) {
                    ne.printStackTrace();
                } catch (MxException mxe) {
                    mxe.printStackTrace();
                }
            }
        }      
      }
      // Each pass closes its own result set and statement before the next pass opens new ones.
      rSet.close();
      rSet = null;
      stmt.close();
      stmt = null;
      //second step: delete devices that have discovery notices but are no longer in the device table
      stmt = myConnection.createStatement();
      rSet = stmt.executeQuery("select distinct notices.devicekey from"+
                               "  notices where noticetype = 1 and notices.devicekey not in (select devicekey from devices)");
      while (rSet.next()) 
      {
        curDevKey = rSet.getInt(1);
        System.out.println("in cleanDeviceAndNoticeTables - device not in device table"+new Integer(curDevKey));
        // These keys have no device row, so a temporary Device is built from the key alone so that
        // deleteDevice can run on it.
        Device dev = Device.createTempDev(curDevKey);
        if (dev != null) {
            try {
                dev.deleteDevice();
            } catch (MxException mxex) {
                System.out.println("Error validating and fixing device DB"+mxex);
            }      
        }
      }
      rSet.close();
      rSet = null;
      stmt.close();
      stmt = null;
      
    }
    catch (SQLException sqle) {
      sqle.printStackTrace();
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
    finally {
      // releaseConnection is called even when getConnection failed and myConnection is still null;
      // release errors are ignored.
      try {DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);}
      catch (SQLException sqle) {}
    }
  }
  
  //
  // The top of the thread group tree.
  //
  static ThreadGroup theTopThreadGroup;

  //
  // When Maple was started.
  //
  static Date MapleStartTime;
  /**
   * Holds MapleStartTime as decimal epoch milliseconds, kept in step with it by startUp and
   * resetMapleStartTime.
   */
  static String MapleStartTimeString;

}
