/*
 * Starts a WBEM indication listener on a configured port once the CIM client has been pointed at
 * its properties file and the JVM's SSL layer at a keystore. receiveIt calls setupCim first so
 * these system properties exist before the listener is built, then registers one
 * NimbusIndicationConsumer and starts it.
 */
package com.hp.mx.core.jigsaw;

import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.MxKeystore;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.IOException;

import org.snia.wbem.listener.CIMHTTPListener;

/**
   WBEM Indication Consumer for listening event from device

*/

public class IndConsumer
{
    int listenerPortNo = GlobalSettings.getPropertyAsInt("WBEM_Indications_Listener_Port",50004);
    String sysCreationName = "primary";

    public IndConsumer(){
    }

    public void receiveIt(String name, boolean isSSL){
	setupCim();
	CIMHTTPListener myCIML = null;
	try {
	    CIMHTTPListener ccl =  new CIMHTTPListener(listenerPortNo, isSSL);
	    NimbusIndicationConsumer consumer1 = new NimbusIndicationConsumer("1");
	    ccl.addConsumer(consumer1);
	    ccl.start();
	}
	catch (Exception e) {
	    System.out.println(e);
	    e.printStackTrace();
	    // Startup failure is rethrown with the port number, so callers cannot go on as if
	    // listening had started.
	    throw new IllegalStateException("WBEM indication listener failed to start on port " + listenerPortNo, e);
	}
	System.out.println("Ok -  waiting for events " + sysCreationName);
    }

    private void setupCim(){
	final String TRUST_STORE_NAME = "hp.keystore";
	final String CIM_PROPERTIES_NAME = "cimclient.properties";

	// These relative defaults stay in force whenever the lookups below fail.
	String cimpropertyFN = "." + File.separator + CIM_PROPERTIES_NAME;
	String truststoreFN = "." + File.separator + TRUST_STORE_NAME;

	try{
	    File cimpropertyFile = MxPathProperty.getExpandedFilePath("IDENTIFICATION", CIM_PROPERTIES_NAME);
	    if (!cimpropertyFile.exists()) {
		cimpropertyFN = "." + File.separator + CIM_PROPERTIES_NAME;
	    } else {
		cimpropertyFN = cimpropertyFile.getCanonicalPath();
	    }

	    File truststorefile = MxPathProperty.getExpandedFilePath("CERTSTOR", TRUST_STORE_NAME);
	    try {
		// When the canonical path cannot be resolved, the absolute path is used instead.
		truststoreFN = truststorefile.getCanonicalPath();
	    } catch(IOException ex) {
		truststoreFN = truststorefile.getAbsolutePath();
	    }
	}
	catch (java.io.IOException io) {
	    cimpropertyFN = "." + File.separator + CIM_PROPERTIES_NAME;
	    truststoreFN = "." + File.separator + TRUST_STORE_NAME;
	}



	// These are process-wide system properties, so they affect every later SSL connection in this
	// JVM.
	System.setProperty("org.snia.wbem.cimom.properties", cimpropertyFN);

	System.setProperty("javax.net.ssl.keyStore",truststoreFN);
	String ksPass = new String(MxKeystore.getDefaultKeyStore().getKeystorePassword());
	System.setProperty("javax.net.ssl.keyStorePassword", ksPass);
    }
}
