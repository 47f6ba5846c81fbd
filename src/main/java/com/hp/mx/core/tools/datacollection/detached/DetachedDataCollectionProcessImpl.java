/*
 * RMI server object for a detached data collection process. startRMI installs an RMI security
 * manager, configures the watchdog thread and calls bind. bind rebinds this object under
 * myServiceName in the registry on the MxRMIUtil port and then starts the watchdog; unbind stops
 * the watchdog and removes the binding. Remote callers use getSessionMgrIfcRMI, which checks a
 * signature over the user name and time when DcUtility's authentication flag is set, then returns
 * a new DcSessionManagerImpl. isBound detects a live binding by looking up the name and pinging
 * it, using a static registry reference shared by all instances.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.rmi.DcSessionManagerIfc;
import com.hp.mx.core.tools.datacollection.rmi.DcSessionManagerImpl;
import com.hp.mx.core.tools.datacollection.rmi.DcTransaction;
import com.hp.mx.core.tools.datacollection.rmi.DcUtility;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.MxManagerInitialization;
import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.MxUndefinedPropertyException;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.osinterfaces.MxOS;
import com.hp.mx.utilities.osinterfaces.MxSyslog_t;
import com.hp.mx.utilities.rmi.MxRMIUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Signature;
import java.security.SignatureException;

/**
 * RMI server object of a detached data collection process.
 */
public class DetachedDataCollectionProcessImpl extends UnicastRemoteObject implements DetachedDataCollectionProcessIfc {

    /** 
     * The daemon's name. 
     */
    public static final String DAEMON_NAME = "mxdomainmgr";
    
    /**
     * Used for the diagnostic tracer.
     */
    public static final String TRACER_NAME = "DetachedDataColelctionProcessImpl";
   
    
    private static final String DEBUG_FILENAME = "Data_Collection";
    
    /**
     * Used for the diagnostic tracer.
     */
    private static final MxTracer dbg = new MxTracer( TRACER_NAME );

    
    private static final String DBG = "DcROManager";
    
    /**
     * Set by the static initializer and overwritten on every getLocalRegistry call. getIfc reads
     * it, so isBound uses whichever registry was located last.
     */
    private static Registry ourLocalRegistry;
    
    /**
     * Read once at class load and used for every registry lookup.
     */
    private static int ourRMIPort = MxRMIUtil.getPort();
    
    /**
     * Registry key used by bind and unbind, and the value ping returns.
     */
    protected String myServiceName;
    
    private DcWatchDogThread watchThread;
  
    private DcResults dcResults = null;
   
   /**
    * While false, bind first checks isBound for an existing live service.
    */
   private boolean myAllowOverbind = false;
   
   /**
    * When true, bind starts the watchdog after a successful rebind.
    */
   private boolean myAllowWatchRebind = true;
    
    
    static {
        try {
            // LocateRegistry.getRegistry only builds a stub without contacting the registry, so
            // reachability is not checked here.
            Registry reg =  LocateRegistry.getRegistry(ourRMIPort);
            ourLocalRegistry = reg;
        } catch (Exception e) {
            dbg.exception(e);
        }
    }

    
    /**
     * Constructs an instance of the class.
     */
    public DetachedDataCollectionProcessImpl( String serviceName ) throws RemoteException {
        myServiceName = serviceName;
   
        // Runs on every construction, including the second instance that startRMI creates.
        MxManagerInitialization.initDebug( DEBUG_FILENAME );   
        // Each instance owns its own watchdog, which is given this object.
        watchThread = new DcWatchDogThread( this );
    }
    
    
    /**
     * <code>getSessionMgrIfcRMI</code>
     *
     * @param userName The <code>String</code> user name;
     * @param dateTime The <code>long</code> time the request was signed;
     * @param sig The request's signature.
     */
    public DcSessionManagerIfc  getSessionMgrIfcRMI(String userName, 
                                                    long dateTime, 
                                                    byte[] sig )
    	throws RemoteException, MxFailedAuthenticationException {
        
        String METHOD_NAME = "getSessionMgrIfcRMI(String,long,byte[])";
        dbg.log ( 10, "ENTER" + METHOD_NAME);
        DcSessionManagerImpl aSessionManagerImpl = null;

        dbg.log ( 10, "userName: '"  + userName + "' dateTime: " + dateTime);
             
        // When the flag is false, no signature is checked and any caller receives a session
        // manager.
        if ( true == DcUtility.getAuthenticationFlag ()) { 
	    authenticateRequest (userName, dateTime, sig); 
        }
      

        dbg.log( 10, "Initializing the Session Manager Server" );
        
            // A new session manager is created for every call; nothing is cached per user.
            aSessionManagerImpl = new DcSessionManagerImpl(userName);
            
            dbg.log( 10, "Done." );
            dbg.log ( 10, "EXIT" + METHOD_NAME);
         
        return aSessionManagerImpl;
    }

    
    private void authenticateRequest (String userName, 
                                      long dateTime, 
                                      byte[] sig )
	throws MxFailedAuthenticationException {
      

        String METHOD_NAME = "authenticateRequest(String,long,byte[])";
        dbg.log ( 10, "ENTER" + METHOD_NAME);
        
        // An unsigned request is rejected before any verifier is fetched.
        if(sig == null) {
            MxFailedAuthenticationException e = new 
		MxFailedAuthenticationException("FAILED_AUTHENTICATION_DUE_TO_REQUEST_NOT_SIGNED_MESSAGE");
            dbg.log( 10, "Exception " + e);
            dbg.log ( 10, "EXIT" + METHOD_NAME);
            throw e;
        }
        
        dbg.log( 10, "GotoMxAuthenticate with hostname " + MxGetHostName.getHostname() );
        // A null verifier is handled as a failed verification by the else branch below.
        Signature verifier = MxAuthenticate.getVerifyCMS();
        
        if ( verifier != null ) {
            try {
                // The signed data is the user name bytes followed by the decimal text of dateTime,
                // both in the platform default charset. For user "admin" and dateTime 1700, the
                // bytes of "admin" then "1700" are verified. Callers must sign exactly this
                // sequence in this order.
                verifier.update( userName.getBytes() );
                
                String tmpString = String.valueOf(dateTime);
               
                verifier.update( tmpString.getBytes() );
                
                dbg.log( 10, "verifier.update " + tmpString + " " + userName + " " + sig);
                
		// A mismatch raises the same exception type as the other failures, so callers see only
		// MxFailedAuthenticationException.
		if ( false == verifier.verify (sig) ) {
		    MxFailedAuthenticationException e = new 
			MxFailedAuthenticationException("FAILED_AUTHENTICATION_DUE_TO_SIGNATURE_NOT_VERIFIED_MESSAGE");
		    dbg.log( 10, "Exception " + e);
		    dbg.log ( 10, "EXIT" + METHOD_NAME);
		    throw e;
                }
              
                
                
            } catch ( SignatureException e ) {
                dbg.log( 10, "Eexception " + e );
                // Converts the library's SignatureException into the authentication failure type
                // declared by this method.
                MxFailedAuthenticationException x = new 
		    MxFailedAuthenticationException("FAILED_AUTHENTICATION_DUE_TO_SIGNATURE_EXCEPTION_MESSAGE");
                dbg.log( 10, "Exception " + x );
                dbg.log ( 10, "ENTER" + METHOD_NAME);
                throw x;
            }
            dbg.log ( 10, "EXIT" + METHOD_NAME);
        } else {
	    // Without a verifier no request can pass while authentication is enabled.
	    MxFailedAuthenticationException e = new 
		MxFailedAuthenticationException("FAILED_AUTHENTICATION_DUE_TO_SIGNATURE_NOT_VERIFIED_MESSAGE");
	    dbg.log( 10, "Exception " + e);
	    dbg.log ( 10, "EXIT" + METHOD_NAME);
	    throw e;
        }
        return;
    }

    

   
    
    public void startRMI(String RoName, String RoNameExt ) {
      
        try {
           
           //  Set up the SecurityManager  and insure all is kosher
              System.setSecurityManager( new RMISecurityManager() );
 
              MxServerProperty masterProperties = new MxServerProperty();
              String hostname = InetAddress.getLocalHost().toString();
    
              // Create the server object
              String serverName = "DetachedRO" + RoName + RoNameExt; 
              
              // The watchdog gets the same "DetachedRO" + RoName + RoNameExt string that
              // DetachedCollectorService passes to the constructor.
              watchThread.setName(serverName); 
              watchThread.setServiceName(myServiceName);
              watchThread.setRoName( RoName+RoNameExt);
              // This second server object is only handed to the watchdog. The object actually
              // bound below is this one.
              DetachedDataCollectionProcessImpl detachedObj = new DetachedDataCollectionProcessImpl(serverName);
              watchThread.setServerObj(detachedObj);
              
              // RemoteException extends IOException, so any that escapes bind lands in the
              // IOException handler.
              bind();
      
  
              
  
      } catch (IOException x) {
               
            // Also covers UnknownHostException from getLocalHost. Every failure here is sent to
            // syslog and ends the process with status 1.
            MxOS.syslog(MxSyslog_t.LOG_ERR, "mxdomainmgr(error): Received IO exception: " + x.getMessage() + ".");
      
          dbg.log( 10, "I/O Exception" );
          dbg.log( 10, x.getMessage() );
          System.exit(1);
       
      } catch (MxUndefinedPropertyException x) {
          
          MxOS.syslog(MxSyslog_t.LOG_ERR, "mxdomainmgr(error): Received undefined property exception.");
       
          dbg.log( 10, "MX_PORT not defined!!" );
          dbg.log( 10, "Can not find the RMI port number!!" );
          // The process cannot run without the property, so it exits with status 1.
          System.exit(1);
      }    
   }

    
   /**
     * Lease renewal; does nothing in the detached process.
     * <p>
     * @param transaction The uniquely identifiable transaction's Id that is to
     * have it's lease renewed.
     * @see DcTransaction
     */
    public void renewLease(DcTransaction transaction) throws RemoteException {
       
    }
    
    
    //******************************************************************
    // Bind the service into the RMI registry.
    
    // If the registry cannot be contacted, the process exits.
    //******************************************************************
    public void bind() throws RemoteException {
        String METHOD_NAME = "bind";
        dbg.enter( METHOD_NAME );

        // When a live service already answers under the name, only a log line is written and
        // execution continues to rebind.
        if (!myAllowOverbind && isBound()) {
           // there is a pre-exiting service in world
           dbg.log("Service already exists: Exiting");
        }
        try {
            Registry reg = getLocalRegistry(ourRMIPort );
    
          dbg.log( new StringBuffer().append( "Binding to : " ).append( myServiceName ).toString() );

            // rebind replaces any existing binding under myServiceName instead of failing on it.
            reg.rebind(myServiceName, this);
    
        } catch ( RemoteException e ) {
      // We have big problems because we were not even able to contact
      // the publicly available RMI registry. Lets exit.
            MxOS.syslog(MxSyslog_t.LOG_ERR, "mxdomainmgr(error): Received an remote exception while binding to RMI registry.");
      
            dbg.log( "I caught a RemoteException in calling Naming.rebind()" );
            dbg.log( e.toString() );
            dbg.exit( METHOD_NAME );
            // Exits with status 1 when the registry cannot be reached; the return is never reached
            // in practice.
            System.exit(1);
            return;
        } 
        
        // Once we've bound the RMI object, make sure the watchdog thread is running.
        if( myAllowWatchRebind ) {
            // The watchdog starts only after a successful rebind.
            watchThread.start();
        }
        dbg.exit( METHOD_NAME );
    }

    public void unbind() throws RemoteException {
         
         
        String METHOD_NAME = "unbind";
        dbg.enter( METHOD_NAME );
        Registry reg = getLocalRegistry(ourRMIPort);

      dbg.log( new StringBuffer().append( "Unbinding to : " ).append( myServiceName ).toString() );
    //Stop watch dog thread.
        watchThread.stopThread();
          
        try {
            // A missing binding is ignored; other RemoteExceptions propagate to the caller.
            reg.unbind(myServiceName);
        } catch (NotBoundException e) {
      // We are stopping anyway so don't worry that we are not currently bound.
        }
    
        dbg.log( "Done" );
        dbg.exit( METHOD_NAME );
    }
    
    
    
    public String ping() throws java.rmi.RemoteException {
    
        // isBound uses this reply as a liveness check.
        return myServiceName;
    }
    

    private Registry getLocalRegistry(int port) 
      throws RemoteException {
         
        String METHOD_NAME = "getLocalRegistry";
        dbg.enter( METHOD_NAME );

        Registry reg = null;

        try {
            // list() forces a round trip so that an unreachable registry shows up here. On failure
            // only a message is logged and the stub is still returned, so the error surfaces later
            // in rebind or unbind.
            reg =  LocateRegistry.getRegistry(port);
            // Check that the registry is reachable
            reg.list();
        } catch (Exception e) {
            dbg.log(new StringBuffer().append("Creating a new registry for : ").append(myServiceName).toString());
        } finally {
            dbg.exit("getLocalRegistry");
        }

      // Updates the static reference shared with getIfc and all other instances.
      ourLocalRegistry = reg;
        dbg.log( new StringBuffer().append( "RMI registry : " ).append( reg.toString()).toString() );

      return reg;
    }
       
    private DetachedDataCollectionProcessIfc getIfc() 
      throws RemoteException, NotBoundException {
        
        String METHOD_NAME = "getIfc";
        dbg.enter( METHOD_NAME );
        
        // Throws NotBoundException when nothing is registered under the name.
        DetachedDataCollectionProcessIfc service = 
            (DetachedDataCollectionProcessIfc) ourLocalRegistry.lookup(myServiceName);
    
        dbg.exit( METHOD_NAME );
    
        return service;
    }

    boolean isBound() {
        String METHOD_NAME = "isBound";
        dbg.enter( METHOD_NAME );
        
        boolean retval = false;
        try {
            // Returns true only when the lookup succeeds and the remote object answers ping. A
            // stale binding whose server is gone gives RemoteException and false.
            DetachedDataCollectionProcessIfc service = getIfc();
          service.ping();
          retval = true;
        } catch (NotBoundException e) {
           retval = false;
        } catch (RemoteException e) {
           retval = false;
        }
        dbg.exit( METHOD_NAME );
        return retval;
    }
    
}
