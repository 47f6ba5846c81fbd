/*
 * Entry point for a detached data collection process. main takes a name and a collection time
 * string from the first two arguments and loads the authentication keys. The constructor then
 * parses the time, creates and starts the RMI server object named from both arguments, and passes
 * the parsed time to DcController.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * DataCollection main class.
 * Starts a detached data collection process.
 */
public class DetachedCollectorService {
     
    
    private static final String TRACER_NAME = "DetachedCollectorService";
    
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);
    
    private static final String DBG = "DcROManager";
    
    /**
     * Stays 0 when the time string is not a valid long, and that 0 is still passed to
     * DcController.setCollectTime.
     */
    private long collTime = 0;
        
    DcWatchDogThread watchThread;
   
    private static String serverURL = null;
  
   
    public DetachedCollectorService( String roName, String collTimeS) {
        String METHOD_NAME = "DetachedCollectorService()";
     
        dbg.log( 10, "Starting DetachedCollectorService() for " + roName  + " Time "  + collTime );
        dbg.enter( METHOD_NAME );
        
        try {
            // trim lets padded input such as " 30 " parse as 30. A null string throws
            // NullPointerException, which this catch does not handle.
            collTime = Long.parseLong(collTimeS.trim());
        } catch (NumberFormatException e) {
             dbg.log( 10, "Error" );
        }  
          
        dbg.log(10, "RoName " + roName + "collTime " + collTime);
        
        try {
          
            // Create the server object
            String serverName = "DetachedRO" + roName + collTimeS;

            // The untrimmed string is used in the name, so roName "A" with collTimeS "30" gives
            // "DetachedROA30".
            DetachedDataCollectionProcessIfc detach = new DetachedDataCollectionProcessImpl(serverName);
           
            // startRMI binds the object and exits the process itself on I/O or property errors.
            detach.startRMI(roName, collTimeS);
    
            dbg.log( 10, "New Watch Dog thread " + roName + " " + collTime );
           
            DcController.setCollectTime(collTime);

        } catch (Exception e ) {
            dbg.log(10, "Trouble: " + e);  
            
        }
        
   
        dbg.exit( METHOD_NAME );
    }
    
    
    
    public static void main( String [] args ) {
        // Fewer than two arguments throws ArrayIndexOutOfBoundsException before any setup.
        String name = args[0];
        String collTimeS =args[1];

        try {
            // A key setup failure is ignored and startup continues.
            MxAuthenticate.setKeys();
        } catch (Exception e) {

        }
    
        new DetachedCollectorService( name, collTimeS);

     
    }
      
}
