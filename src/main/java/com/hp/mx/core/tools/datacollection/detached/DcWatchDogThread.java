/*
 * Watches a detached data-collection process from a daemon thread and ends the whole JVM with
 * status 1 when any of several conditions holds. Each pass of run() checks how old the
 * controller's last collect time is, checks heap size, sleeps, probes a local HTTP port, then
 * makes sure the watched RMI object is still bound. A heap over the limit unbinds the service once
 * and starts a grace period that ends in stopProcess. The fields stopRequested, goAway and
 * OnceThrough carry state between passes, and setServerObj must have been called before start
 * because checkRMI uses myRMIObject.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.core.tools.datacollection.rmi.DcUtility;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.osinterfaces.MxOS;
import com.hp.mx.utilities.osinterfaces.MxSyslog_t;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.UnmarshalException;

public class DcWatchDogThread extends Thread {
   
    /**
     * Used to turn the fixed 20-second pass delay into milliseconds for sleep.
     */
    private static long MILLISECONDS_PER_SECOND = 1000;
    
    private static String TRACER_NAME = "DcWatchDogThread";
    private static MxTracer dbg = new MxTracer(TRACER_NAME);
    
    /**
     * Static, so it is shared by every instance; it is set after the first successful HTTP probe
     * and gates the stop on ConnectException, so an endpoint that was never reached does not end
     * the process.
     */
    private static boolean OnceThrough = false;
    
    /**
     * Seconds added to myElapsedTimeOut for each failed RMI check; the loop itself always sleeps
     * 20 seconds, so this only feeds the count and a log line.
     */
    private long myWaitTime = 60;
    
    /**
     * Seconds of failed checks allowed (900 by default); with the default wait of 60, 15 failures
     * give 900, which is not over the limit, and the 16th gives 960 and stops the process.
     */
    private long myTimeOut = 15 * 60;
    
    /**
     * Cleared by any checkRMI pass that throws nothing, so only failures in a row add up.
     */
    private int myElapsedTimeOut; 
    
    private DetachedDataCollectionProcessImpl myRMIObject;

    private String myServiceName;
    
    /**
     * Loop condition, set by both stopProcess and stopThread.
     */
    private boolean stopRequested = false;
     
    /**
     * Set once the heap limit is passed and the service is unbound; from then on, run() waits out
     * the grace period.
     */
    private boolean goAway = false;
    
    private long collTime = 0;
    
    /**
     * Passed to DcUtility.clear in stopProcess; set only through setRoName.
     */
    private String roName = null;
    
    private int savCount = 0;

    //******************************************************************
    // Constructor that only traces; the server object is set later
    // via setServerObj.
    //******************************************************************
    public DcWatchDogThread( DetachedDataCollectionProcessImpl theRMIObject ) {
        // myRMIObject stays null here, so a thread made this way needs setServerObj before start;
        // otherwise the NullPointerException in checkRMI falls into its general catch and stops
        // the process.
        dbg.enter("DcWatchDogThread()");
        dbg.exit("DcWatchDogThread()");
    }
   
  
   
    //******************************************************************
    // Constructor that takes a watch dog wait time, a timeout to die 
    // and a handle to the server object that we watch over.
    //******************************************************************
    public DcWatchDogThread( DetachedDataCollectionProcessImpl theRMIObject, long theWaitTime, long theTimeOut ) {
        dbg.enter("DcWatchDogThread()");
        dbg.log( "theWaitTime: " + theWaitTime + 
                 "theTimeOut:  " + theTimeOut );
        setWaitTime( theWaitTime );
        setTimeOut( theTimeOut );
        setServerObj( theRMIObject );
        
        // A daemon thread does not keep the JVM alive once the other non-daemon threads end.
        setDaemon( true );
        dbg.exit("DcWatchDogThread()");
    }
    
    
    //******************************************************************
    // Constructor that takes the service URL and a handle to the
    // server object that we watch over.
    //******************************************************************
    public DcWatchDogThread( String roName, String theServerURL, DetachedDataCollectionProcessImpl theRMIObject) {
        dbg.enter("DcWatchDogThread()");
        dbg.log(10, "theServerURL " + theServerURL );
        // The URL is the name later passed to Naming.unbind; the wait time and timeout keep their
        // defaults of 60 and 900.
        setServiceName( theServerURL );
        setServerObj( theRMIObject );
        setDaemon( true );
        dbg.exit("DcWatchDogThread()");
    }
    
    
    //******************************************************************
    // Set the time added to the elapsed timeout for each failed
    // RMI check.
    //******************************************************************
    public void setWaitTime( long time ) {
        dbg.enter("setWaitTime");
        dbg.log(10, "time : " + time );
        myWaitTime =  time;
        dbg.exit("setWaitTime");
    }
   
    //******************************************************************
    // Set the time after which we will kill the server object.
    //
    //******************************************************************
    public void setTimeOut( long time ) {
        myTimeOut = time;
    }
    
  
    /**
     * Removes the registry binding so new lookups fail while the process keeps running; every
     * failure is only logged.
     */
    public void unBind(){
        try{
            Naming.unbind(myServiceName);
            dbg.log(10, "unBInd finished" + myServiceName);
        }
        catch (java.rmi.NotBoundException nbe)
        {dbg.log(10, "Object not in registry");

        }
        catch (java.rmi.RemoteException re)
        {
            dbg.log(10, "Couldn't locate Registry");
        }
        catch (java.net.MalformedURLException mue)
        {
            dbg.log(10, "Couldn't parse URL string");
        }
        
         
    }
    
    
    //******************************************************************
    // Set the name the RMI service is bound under
    //
    //******************************************************************
    public void setServiceName( String theServiceName ) {
        dbg.enter("setServiceName");
        dbg.log(10, "theServiceName : " + theServiceName );
        myServiceName = theServiceName;
        dbg.exit("setServiceName");
    }

     
   //******************************************************************
   // Set the name of the RO being collected
   //
   //******************************************************************
   public void setRoName( String roNameIn ) {
       dbg.enter("setRoName");
       dbg.log(10, "theRoName : " + roNameIn);
       roName = roNameIn;
       dbg.exit("setRoName");
   }

  
    
    //******************************************************************
    // Set the handle for the server object that we are watching over
    //
    //******************************************************************
    public void setServerObj(DetachedDataCollectionProcessImpl theServerObj) {
        myRMIObject = theServerObj;
    }

    
    //******************************************************************
    // Watch loop; runs until a stop is requested.
    //******************************************************************
    public void run() throws ThreadDeath {
        
            
        dbg.enter("Entering run"); 
        // Both settings are read once when the thread starts; a non-numeric value makes parseInt
        // throw, which ends the thread before the loop begins.
        String ciTimeout = GlobalSettings.getProperty( "DataCollectionInitiatorTimeout", "30");
        String ciMem = GlobalSettings.getProperty( "DataCollectionDetachedMemSize", "600");
        dbg.log(10, "ciTimeout " + ciTimeout + " ciMemSize " + ciMem );
        
        // Minutes of grace after a memory unbind; the default 30 gives 30 * 60000 = 1,800,000 ms.
        int intCiTimeout = Integer.parseInt( ciTimeout );
        
        long timeUnbound = 0;
        
        // Heap limit in units of 1,000,000 bytes; the default 600 gives 600,000,000 bytes.
        int intMemSize = Integer.parseInt(ciMem );
        
        int count = 0;
            
        Runtime rt = Runtime.getRuntime();
        while (!stopRequested) {
            // totalMemory is the heap the JVM currently has reserved, not the part in use.
            long x =rt.totalMemory();  
            long y =rt.freeMemory();  
            
            long collectTime = DcController.getCollectTime();
            
            dbg.log(10, "memory " + x + "Freemem " + y  + " collectTime " + collectTime + " timeunbound " + timeUnbound + " " + System.currentTimeMillis() + " goAway " + goAway + " roName "  + roName);
            
            // A collect time of 0 means none is recorded; otherwise the JVM exits at once if the
            // last collect time is more than 360000000 ms (100 hours) old, without unbinding or
            // clearing.
            if ( (collectTime + 360000000 < System.currentTimeMillis() && collectTime != 0) ) {
                     dbg.log(10, "CI TimeOut GOING AWAY *******");
                     System.exit(1);    
            }
            // Only after a memory unbind, and only once the grace period measured from timeUnbound
            // has passed.
            if ( ( goAway)  && (( timeUnbound +  (intCiTimeout * 60000 ) < (System.currentTimeMillis()) ))) {
                dbg.log(10,"timeout");
                    
                    stopProcess();
            }
            
            dbg.log( 10, "DC WatchDog thread: total memory " + x );
            
            // Testing goAway makes the unbind and timestamp happen only once, so later passes do
            // not restart the grace period.
            if ( ( x > (intMemSize * 1000000)) && ( goAway == false ) ) {
               
                unBind();               
                dbg.log(10,"Memory size two large -Unbound " );
                goAway = true;
               timeUnbound =  System.currentTimeMillis(); 
            }
            
         try {
                dbg.log( 10, "Sleeping for " + myWaitTime + " seconds"); 
                // An interrupt from stopThread wakes this early; the exception is logged and the
                // pass carries on rather than leaving.
                sleep( 20 * MILLISECONDS_PER_SECOND );
            }
            catch( InterruptedException e ) {
                dbg.exception( e );
            }
            try {
                // Only whether the stream opens matters; nothing is read from it.
                URL url = new URL("http://localhost:280/");
                InputStream in = url.openStream();
                in.close();
                dbg.log(10, "inputStream" + url);
                OnceThrough = true;
            } catch (MalformedURLException mue) {
                dbg.log(10, "Invalid URL");
            } catch (IOException ioe) {
                dbg.log(10, "I/O Error ============- " + ioe);
                // Only a refused connection after at least one earlier success stops the process;
                // other I/O errors are just logged.
                if((ioe instanceof ConnectException) && (OnceThrough)) {
                    stopProcess();
                }
            }

            // Runs on every pass, including the one in which stopThread was called, because
            // stopRequested is checked only at the top of the loop.
            checkRMI();
            dbg.exit("DcWatchDogThread run");
            
        }
    }
    
    //******************************************************************
    // Rebind the watched object if it is no longer bound; a check
    // without an error resets the timeout.
    //******************************************************************
    private void checkRMI() {
        dbg.enter("checkRMI" );
        try { 
            if(!myRMIObject.isBound()){
            dbg.log( "Bind" );
            myRMIObject.bind();
            }
            // Reached only when the bound check and any rebind throw nothing.
            myElapsedTimeOut = 0;
        } catch ( java.rmi.UnmarshalException e ) {
            dbg.exception( e );
            checkTimeOut();
        } catch ( UnknownHostException e ) {
            dbg.exception( e );
            stopProcess();
        } catch ( RemoteException e ) {  
               dbg.exception( e );
               checkTimeOut();
        } catch (Exception e) {
                dbg.log(10, "mxdomainmgr went away, stop process");
                MxOS.syslog(MxSyslog_t.LOG_ERR, "mxdomainmgrcaught RMI Object has gone away, stop MxInventory, it will restart");
                stopProcess();
                      
        }
        dbg.exit("checkRMI");
    }

    
    //******************************************************************
    // No contact with the RMI server object has been made so add to
    // the elapsed time and stop the process once the timeout has
    // passed.
    //******************************************************************
    private void checkTimeOut() {
        dbg.enter("checkTimeOut");
        myElapsedTimeOut += myWaitTime;
        
        dbg.log( 10, "myElapsedTimeOut: " + myElapsedTimeOut );
        
        // Strictly greater, so reaching the timeout exactly does not stop yet.
        if ( myTimeOut < myElapsedTimeOut ) {
            dbg.log(10, "WatchDog thread has timed out!");
         dbg.exit("checkTimeOut");
            stopProcess();
        }
        dbg.exit("checkTimeOut");
    }
    
    
    //******************************************************************
    // Stop the service and shutdown the process.
    //
    //******************************************************************
    public final void stopProcess() {
        stopRequested = true;
        dbg.exit("stopProcess====================" + roName);
        // Drops state held for this RO before the JVM goes down.
        DcUtility.clear(roName);
        // Unbind failures are ignored because the process exits right after.
        try {
            Naming.unbind(myServiceName);
        } catch (MalformedURLException ex) {
        } catch (NotBoundException ex) {
        } catch (RemoteException ex) {
        }
        
     // System.exit does not return normally, so the interrupt below runs only if exit throws.
     System.exit(1);

     // Interrupt the thread so that if it is in an interrupted sleep, it will wake up.
     interrupt();
    }
    
    //******************************************************************
    // Stop the watch loop.
    //
    //******************************************************************
    public final void stopThread() {
        // Unlike stopProcess, this leaves the binding and the JVM alone; the loop ends once the
        // current pass finishes.
        stopRequested = true;
        // Interrupt the thread so that if it is in an interrupted sleep, it will wake up.
        interrupt();
    }
}
