/*
 * Manages one CIM client connection to a managed system over HTTPS or plain HTTP. Callers set the
 * host, credentials and namespace through setters. determineConnectionPort then probes port 5989
 * with SSL and, if that fails and non-SSL use is enabled in the global settings, port 5988 without
 * it, by fetching the CIM_ComputerSystem class in root/cimv2. The port and SSL flag that worked
 * are stored for later connectSystem() and changeNamespace() calls. initializeConfigFile
 * separately finds the CIM client properties file and the trust store and publishes their paths as
 * JVM system properties.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.collectors.CollectorException;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMClient;

/**
 * The <code>WbemConnect</code>.
 */
public class WbemConnect implements WbemConstants {

   // Member variables.
  /** Connect Port **/
  private int	   m_localPort			= 5989; // default
  /** SSL Port or HTTP(non secure) port ***/
  private boolean  m_isSSLPort			= true;
  /** Managed System **/
  private String   m_localManagedSystem	= null;
  /** CIMClient **/
  private CIMClient m_cimclient			= null;
  /** The namespace is needed when connecting to the CIM server.. */
  private String m_nameSpace			= null;
  /** UserName **/
  private String m_user					= null;
  /** Password **/
  private String m_passwd				= null;
  /**
   * Built by connectSystem from the attach URL and m_nameSpace, and cleared together with
   * m_cimclient whenever a connection attempt fails or the namespace changes.
   */
  private CIMNameSpace m_clientNameSpace= null;
  
  /** Dbg Tracing **/
  private static final String TRACER_NAME ="WbemConnect";
  private static final MxTracer dbg = new MxTracer(TRACER_NAME);
  
  /**
	 * Default constructor.
	 */
  public WbemConnect() {
    m_nameSpace	= null;
	m_user		= null;
	m_passwd	= null;
  }
  
  public int getPort() {
	return m_localPort;    
  }
  
  public boolean isSSLPort() {
	return m_isSSLPort;    
  }
  
  public void setPort( int port, boolean isSSLPort ) {
	m_isSSLPort = isSSLPort;
	m_localPort = port;	
  }
  
  public String getUser() {
	return m_user;  
  }
  
  public void setUser( String nuser ) {
	m_user = nuser;  
  }
  
  public void setPasswd( String pwd ) {
	m_passwd = pwd;
  }
  
  public String getManagedSystem() {
	return m_localManagedSystem;
  }
  
  public void setManagedSystem(String managedSystem) {
	 m_localManagedSystem = managedSystem;
  }
  
  /**
   * Returns null before any successful connect, and again after a failed attempt, since every
   * failure path clears the client.
   */
  public CIMClient getConnectHandle() {
	return m_cimclient;  
  }
  
  public String getNamespace() {
    return m_nameSpace;
  }
  
  public void setNamespace( String ns) {
    m_nameSpace = ns;     
  }
  
  /**
   * If no namespace is set yet, stores ns and connects. If ns differs from the current one, drops
   * the old client and reconnects. If ns is equal, nothing happens and true is returned without
   * checking that a client exists. Otherwise the result is connectSystem()'s success flag. A null
   * ns with a namespace already set throws NullPointerException at equals.
   */
  public boolean changeNamespace( String ns ) {
  	boolean ret = true;
  	String METHOD_NAME = "MxWBEMConnect:changeNameSpace()";

	if ( m_nameSpace == null ) {
		m_nameSpace = ns;
		ret = connectSystem();
    }
	else {
        if ( !ns.equals(m_nameSpace) ) {
			m_nameSpace = ns;
			m_cimclient = null;
			m_clientNameSpace = null;
			ret = connectSystem();
		}
	}

	return ret;
  }

  // determine the correct connection port
  // 1. try the default SSL port -> if pass, set to SSL port
  // 2. if fail, check if non-SSL is enabled in the settings.
  // 3. if enabled, try port 5988, if success, set the SSL flag to false
  // if no port works, throw exception
  public void determineConnectionPort() throws CollectorException {
	String METHOD_NAME = "MxWBEMConnect:determineConnectionPort()";

	dbg.log (10, METHOD_NAME);
	
    String ROOT_NAMESPACE = "root/cimv2";
    String CIM_OPERATINGSYSTEM = "CIM_ComputerSystem";
	int SSL_PORT	= 5989;
	int NONSSL_PORT = 5988;
	boolean connectToSSL = false;
	boolean connectToNonSSL = false;
	CIMException sslErr		= null;
	CIMException nonSSLErr	= null;
	String errMsg			= null;
	String error			= null;

	// try ssl port 5989
	int	sslPort	= 0;
	int	nonSSLPort	= 0;

	// set connection timeout
	String connectionTimeOut = GlobalSettings.getProperty("WBEM_Connection_Timeout", "1000");	
	// The timeout is stored as a JVM-wide system property, so it applies beyond this instance; it
	// defaults to "1000" when the setting is absent.
	System.setProperty("java.net.connectiontimeout", connectionTimeOut);
	
	try {
		// The probe always uses root/cimv2 and replaces any namespace set earlier, so callers
		// needing another namespace must call changeNamespace afterwards.
		m_nameSpace	= ROOT_NAMESPACE;
		sslPort = SSL_PORT;			
		connectSystem(sslPort, true);
		
		CIMObjectPath pa1 = new CIMObjectPath(CIM_OPERATINGSYSTEM, m_nameSpace);
		dbg.log (10, "CIMObjectPath created successfully");
		
	    // set time out for data collection
	    m_cimclient.setTimeout(GlobalSettings.getPropertyAsInt("WBEM_Data_Collection_Timeout", 300000));
		// Only when this class fetch returns does connectToSSL become true; any CIMException from
		// client creation or the fetch lands in the handler below.
		m_cimclient.getClass(pa1,true,true,false,null);
		connectToSSL = true;
	}
	catch (CIMException e) {
		dbg.log (10, "Problem in getting Connection");
		// Each branch of this handler only builds an error text and logs it. Control always
		// continues to the non-SSL check that follows, whatever the error ID.
		if ("CIM_ERR_ACCESS_DENIED".equals(e.getID())) {
            error = "" + m_localManagedSystem + "";
		    new CollectorException ( error );
            dbg.log (10, error);
		}
		else if ("CIMCLIENT_ERR_CONNECTION_FAILED".equals(e.getID())) {
			// The first parameter holds the underlying error text, which is searched for the route
			// or timeout phrases to pick the message.
			errMsg = (String)e.getParams()[0];
			if (errMsg.indexOf("No route to host") != -1 || 
			    errMsg.indexOf("Connection timed out") != -1) {
			    error = "WBEM collector failed on" + m_localManagedSystem + "machine might be down.";
			    new CollectorException ( error );
                dbg.log (10, error);        	
			}
		}
		else if ("CIMCLIENT_ERR_TIMED_OUT".equals(e.getID())) {
			errMsg = (String)e.getParams()[0];
			error = "WBEM collector failed on" + m_localManagedSystem + "machine might be down.";
			new CollectorException ( error );
            dbg.log (10, error);        	
		}
		else if ("CIMCLIENT_ERR_SSL_HANDSHAKE_FAILED".equals(e.getID())) {
			errMsg = (String)e.getParams()[0];
			error = "WBEM collector failed on" + m_localManagedSystem + "machine might be down.";
			new CollectorException ( error );
            dbg.log (10, error);        				
		}
		else if ("CIMCLIENT_ERR_HTTP_ERROR".equals(e.getID())) {
			errMsg = (String)e.getParams()[0];
			if (errMsg.indexOf("find trusted certificate") != -1) {
				error = "WBEM collector failed on" + m_localManagedSystem +"couldn't find trusted certificate";				
				new CollectorException ( error );
            	dbg.log (10, error);        					
			}
		}
        m_clientNameSpace = null;
        m_cimclient = null;
        connectToSSL = false;			
		nonSSLErr = e;
	}
	
	if ( connectToSSL ) {
		// success using secure port
        m_isSSLPort = true;
        m_localPort = sslPort;		
	}
    else {
    	// see if non-SSL port is enabled
    	if (!GlobalSettings.getProperty("WBEMnonSSLEnabled", 
    									"false").trim().equalsIgnoreCase("false")) {
        	m_cimclient = null;
	        m_clientNameSpace = null;
            // try non SSL port
			dbg.log(10, " Trying non SSL Port");
			try {
			    m_nameSpace	= ROOT_NAMESPACE;
			    nonSSLPort = NONSSL_PORT;			    
                this.connectSystem(nonSSLPort, false);			    
			    
				CIMObjectPath pa1 = new CIMObjectPath(CIM_OPERATINGSYSTEM, m_nameSpace);

			    // set time out for data collection
			    m_cimclient.setTimeout(GlobalSettings.getPropertyAsInt("WBEM_Data_Collection_Timeout", 300000));
				m_cimclient.getClass(pa1,true,true,false,null);
				dbg.log (10, " Got CIM_Class");
				connectToNonSSL = true;	// connect to the non-SSL port successfully
			}
            catch (CIMException e) {						
	            dbg.log(" for non-SSL connection - Failed to access CIMOM: Error: "+ e.toString());
				dbg.exception(e);				
				if ("CIM_ERR_ACCESS_DENIED".equals(e.getID())) {
	                // In this handler the checks do throw at once. Access denied, a timeout, or a
	                // connection failure mentioning no route or timed out ends the method with a
	                // CollectorException. Any other error clears the client and falls through to
	                // the final check.
	                error = "WBEM collector failed on" + m_localManagedSystem + "invalid user credential.";
				    CollectorException collectore = new CollectorException ( error );
	                dbg.log (10, error);
		            throw collectore; 
				}
				else if ("CIMCLIENT_ERR_TIMED_OUT".equals(e.getID())) {
					errMsg = (String)e.getParams()[0];
					error = "WBEM collector failed on" + m_localManagedSystem + "machine might be down.";
					CollectorException collectore = new CollectorException ( error );
	                dbg.log (10, error);
		            throw collectore; 				
				}
				else if ("CIMCLIENT_ERR_CONNECTION_FAILED".equals(e.getID())) {
					errMsg = (String)e.getParams()[0];         		
					if (errMsg.indexOf("No route to host") != -1 || 
					    errMsg.indexOf("Connection timed out") != -1) {
					    error = "WBEM collector failed on" + m_localManagedSystem + "machine might be down.";
						CollectorException collectore = new CollectorException ( error );
		                dbg.log (10, error);
			            throw collectore; 										        	
					} 
				}
                m_clientNameSpace = null;
                m_cimclient = null;				
				sslErr = e;
				connectToNonSSL = false;
            }
            
			if ( connectToNonSSL ) {
            	// From here on the stored port is 5988 with SSL off, so the no-argument
            	// connectSystem() and changeNamespace() reconnect over http.
            	m_isSSLPort = false;
                m_localPort = nonSSLPort;                
                dbg.log (10, m_localManagedSystem + " connects to cimserver via the non-SSL port.");
			}    
       	} 
    }
    
    // Reached with both flags false when SSL failed and non-SSL was disabled or failed without an
    // immediate throw. If the non-SSL probe ran, connectSystem has already left m_isSSLPort false.
    if ( !connectToSSL && !connectToNonSSL ) {
    	error = "WBEM collector failed on" + m_localManagedSystem
					+ "WBEM provider might not be installed.";
		CollectorException collectore = new CollectorException ( error );
		throw collectore;						    
    }
  }
  
  /**
   * Connects to the managed system using the current port and SSL setting.
   * @return true if the client was created, false otherwise.
   */

  public boolean connectSystem(){
	try {
	   // Uses the stored port and flag. Without a prior determineConnectionPort or setPort, that
	   // means the default 5989 over https.
	   connectSystem(m_localPort, m_isSSLPort); 
	   return true;
	}
	catch(CIMException e) {
	   return false;	
	}
  }
  
  private void connectSystem(int port, boolean isSSLPort)  
  										throws CIMException {
    String METHOD_NAME = "MxWBEMConnect:connectSystem()";

	String attachName = null;
	try {
		if ( isSSLPort ) {
			m_isSSLPort = true;
			attachName = "https://" + m_localManagedSystem + ":" + port;
		}
		else {
	    	m_isSSLPort = false;			
			attachName = "http://" + m_localManagedSystem + ":" + port;
		}
			
		m_clientNameSpace = new CIMNameSpace(attachName, m_nameSpace);
		dbg.log(10,"attach name= " + attachName);
		m_cimclient = new CIMClient(m_clientNameSpace, m_user, m_passwd, 2);
		dbg.log (10, "CIMClient created successfully");
		// set time out for connection
	    m_cimclient.setTimeout(120000);
	}
	catch(CIMException e) {
		m_clientNameSpace = null;
		m_cimclient = null;
		throw e;								
	}
  }

  // --------------  Utility methods ---------------- //

  /**
   * Closes the CIM client, ignoring any failure.
   */
  public void disconnect() {
	  String METHOD_NAME = "MxWBEMConnect:disconnect()";
	  try {
	    	// When no client exists, m_cimclient is null and the resulting NullPointerException is
	    	// swallowed by the general catch, so this method does not pass exceptions to the
	    	// caller.
	    	m_cimclient.close();
	  } catch (CIMException ex){
	    } catch (Exception ex) { 
	    }	  
  }
  
  /**
   * Resolves cimclient.properties under the IDENTIFICATION path and hp.keystore under CERTSTOR. It
   * falls back to fixed development directories or the current directory, then publishes both
   * paths as system properties.
   */
  public void initializeConfigFile() {
      String METHOD_NAME = "WBEMConnect:initializeConfigFile()";

      dbg.enter ("WBEMConnect:initializeConfigFile()");
      
  	  //put the system properties to point to the cimclient.properties and truststore files	
      final String TRUST_STORE_NAME = "hp.keystore"; //name of certificate file
      final String CIM_PROPERTIES_NAME = "cimclient.properties"; //name of cim client properties file
		
      //variable declaration
      File collectorconfdir = null;
      String collectorconfPath = null;
      String cimpropertyFN = "." + File.separator + CIM_PROPERTIES_NAME;
      String truststorePath = null;
      String truststoreFN = "." + File.separator + TRUST_STORE_NAME;

      //try to read the file from standard location IDENTIFICATION
      //if it fails, try to read from a development location
      collectorconfdir = MxPathProperty.getExpandedPath("IDENTIFICATION");
      try {
           collectorconfPath = collectorconfdir.getCanonicalPath();
          
      	 //cimpropertyFN 
   		 cimpropertyFN = collectorconfPath + File.separator + 
   		 CIM_PROPERTIES_NAME;
   		 File cimpropertyFile = new File ( cimpropertyFN ); 
   		 // When the file is missing, the development path is used without checking that it exists.
   		 if(! cimpropertyFile.exists()){
   		    //try to load cimclient.properties from non-standard location for development
   		    dbg.log (10, "Trying to Load cimclient.properties from non standard location");
   		    //e.g d:\nimbus\src\config\DeliverAuto\identification
   		    cimpropertyFN = "d:\\nimbus\\src\\config\\DeliverAuto\\identification" + 
   		    File.separator + CIM_PROPERTIES_NAME;
   		 }
   		 //get truststore file
   		 truststorePath = MxPathProperty.getExpandedPath("CERTSTOR").getCanonicalPath();

	 	 //truststoreFN
      	 truststoreFN = truststorePath + File.separator + TRUST_STORE_NAME;
      	 File truststorefile = new File ( truststoreFN ); 
         // A missing trust store falls back to "./hp.keystore" in the working directory, unlike
         // the properties file, which falls back to a development directory.
         if(! truststorefile.exists()){
            //try to load the truststore from the current directory
            dbg.log (10, "trying to Load trustsource from non standard location");
            truststoreFN = "." + File.separator + TRUST_STORE_NAME;
         }
       }catch (Exception io){
            //read from development path
         	cimpropertyFN = 
         	"d:\\nimbus\\src\\config\\DeliverAuto\\identification" + 
   		    File.separator + CIM_PROPERTIES_NAME;
         	truststoreFN = 
            "d:\\nimbus\\src\\config\\DeliverAuto\\certstor" + File.separator + TRUST_STORE_NAME;
       }
  	          
      //set the property properly
      //trace variable
      dbg.log (10, cimpropertyFN);
      // Both values are JVM-wide system properties, read by the CIM client library and the default
      // SSL setup.
      System.setProperty("org.snia.wbem.cimom.properties", cimpropertyFN);
      System.setProperty("javax.net.ssl.trustStore", truststoreFN); 
       
      dbg.exit ("WBEMConnect:initializeConfigFile()");
   }
} // END Of Class
