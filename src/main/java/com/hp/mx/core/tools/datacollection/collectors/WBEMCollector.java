/*
 * Base for WBEM-based collectors. The one collection pass in performCollection connects to the
 * node, or through a WMI proxy, and tries the node's own credentials before the default ones in
 * list order. It then builds a DataMapper and asks CollectionList which source classes to gather.
 * Each class that exists on the node is read and written through WbemWriteDatabase. Attributes
 * that cannot be gathered build up, without duplicates, in uncollectedAttributes, which
 * getUncollectedList exposes. Subclasses supply platformType and mapperPlatform.
 */
package com.hp.mx.core.tools.datacollection.collectors;

import com.hp.mx.core.tools.datacollection.collectors.wbem.CollectionList;
import com.hp.mx.core.tools.datacollection.collectors.wbem.CollectionListElement;
import com.hp.mx.core.tools.datacollection.collectors.wbem.CollectionListElementContent;
import com.hp.mx.core.tools.datacollection.collectors.wbem.CollectionTable;
import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemConnect;
import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemConstants;
import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemGatherData;
import com.hp.mx.core.tools.datacollection.collectors.wbem.WbemWriteDatabase;
import com.hp.mx.core.tools.datacollection.dataMapper.DataMapper;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class WBEMCollector implements Collector, CollectorConstants, WbemConstants {

	protected WbemConnect wbemConnect;
	protected CollectionTable collectionTable; 
	/**
	 * Compared with 2 to choose the proxy path, and passed to CollectionList.create to shape the
	 * list of classes.
	 */
	protected int platformType;
	protected int mapperPlatform;
	/**
	 * Holds attribute names, each added once, and is not cleared between calls on the same
	 * instance.
	 */
	protected ArrayList uncollectedAttributes = new ArrayList();
	protected DataMapper dataMapper;
		
	// Constants
	private final static String TRACER_NAME = "WBEMCollector";
	private final static MxTracer dbg = new MxTracer(TRACER_NAME);
	
	public int performCollection(CollectorControls collectorControl) {
		
		// Default namespace; on the proxy path the translated node name is prefixed to it.
		String ns = "root/cimv2";
		
		CollectorControls myCollectorControl = collectorControl;
		
		Long nodeID = new Long(myCollectorControl.getDevKey());
		Long snapshotID = new Long(myCollectorControl.getSnapShotId());
		
		String deviceName = myCollectorControl.getDevName();
		
		boolean isConnected = false;
		
		collectionTable = CollectionTable.getInstance();
		
		wbemConnect = new WbemConnect();
		
		dbg.enter("WBEMCollector.performCollection");
		
		String deviceNameorIP =null;

		// The device name is preferred; the IP address is used only when no name is set.
		if (deviceName != null) {
			deviceNameorIP = deviceName;
		}
		else {
			deviceNameorIP = myCollectorControl.getDevIpAddr();
		}
		
		// Connect through the proxy when one is set for the platform
		if (platformType == 2 && myCollectorControl.getWmiProxySvrIpAddr() != null) {
			// change the name space to include the real name of the system
			ns = translateName(deviceNameorIP) + "/" + ns;
			wbemConnect.setManagedSystem(myCollectorControl.getWmiProxySvrIpAddr());
			dbg.log(10, "WBEMCollector.end of check if proxy is available");
		}
		else {
			wbemConnect.setManagedSystem(deviceNameorIP);
			dbg.log(10, "WBEMCollector.end of set user and password");
		}
		
		wbemConnect.setNamespace(ns);
		dbg.log(10, " The namespace is " + ns);
		
		wbemConnect.setUser(myCollectorControl.getWbemUser());
		
		// A null password is sent as an empty string; default credentials below follow the same
		// rule.
		if (myCollectorControl.getWbemPw() != null) {
			wbemConnect.setPasswd(myCollectorControl.getWbemPw());	  
		    dbg.log(10, " WBEMCollector Password is available");
		} else {
			wbemConnect.setPasswd("");	  
		    dbg.log(10, " WBEMCollector Password is blank");
		}
		
		dbg.log(10, " WBEMCollector Username is " + myCollectorControl.getWbemUser());
		dbg.log(10, " WBEMCollector Hostname is " + deviceName);
		
		// The configuration file is read before the port is determined.
		wbemConnect.initializeConfigFile();
		dbg.log(10, " WBEMCollector initializeConfigFile ");
		
		// determineConnectionPort doubles as the login test: a CollectorException means these
		// credentials did not connect.
		try {
			wbemConnect.determineConnectionPort();
			isConnected = true;
		}
		catch (CollectorException ex) {
			dbg.log("Exception trying to connect using the node specific username and password");
		}
		
		
		List defaultCredrentialList = myCollectorControl.getDefaultWbemCredentials();
		
		String defaultName = null;
		String defaultPwd = null;
		
		// Default credentials are tried only after the node's own credentials fail. They are tried
		// in list order, entries with a null username are skipped, and the loop stops at the first
		// that connects.
		if (isConnected == false && defaultCredrentialList != null) {
		
			Iterator it = defaultCredrentialList.iterator();
		
			while (it.hasNext()) {
		
				MxDefaultCredential localCredential = (MxDefaultCredential) it.next();
				
				if (localCredential.getUsername() != null) {
		
					defaultName = localCredential.getUsername();
					wbemConnect.setUser(defaultName);
					dbg.log(10, " Default Username is " + defaultName);
				
					if (localCredential.getPassword() != null) {
						defaultPwd = localCredential.getPassword();
						dbg.log(10, " Default Password is available");
					}
					else {
						defaultPwd = "";
						dbg.log(10, " Default Password is blank");						
					}
					wbemConnect.setPasswd(defaultPwd);
					
					try {
					   wbemConnect.determineConnectionPort();
					   isConnected = true;
					   break;
					}
					catch (CollectorException ex) {
						dbg.log("Exception trying to connect using the default username and password");
						defaultName = null;
						defaultPwd = null;
					}
				}
			}
		}
		
		
		// No credential worked: the connection is released and -4 tells the caller the collection
		// did not run; 0 at the end means it completed.
		if (isConnected == false) {
			dbg.log("cannot connect using the default username and passwords");
		    dbg.exit("WBEMCollector.performCollection");
		    wbemConnect.disconnect();
		    return -4;
		} 
		
		/**
		 * get data mapper caches
		 */
		dbg.log(10, " The Datamapper for platform " + mapperPlatform);
		// The DataMapper is built only after a connection succeeds and is shared by every writer
		// in the loop below.
		dataMapper = new DataMapper (nodeID.intValue(), mapperPlatform, myCollectorControl.getUserStorage(), myCollectorControl.getUpdateObjList());
		dataMapper.setDevName(deviceName);
		dbg.log(10,  " WBEMCollector DataMapper has been initialized");
		
		CollectionList collectionList = new CollectionList();
		
		ArrayList collectionArray = collectionList.create(myCollectorControl, collectionTable, platformType);
				
		dbg.log(10,  " WBEMCollector collectionArray " + collectionArray.size());
		
		// Attributes that CollectionList could not place are reported as uncollected before any
		// data is gathered.
		if (collectionList.getUncollectedList() != null) {
			addUncollectedAttributesWithCheck(collectionList.getUncollectedList());
			dbg.log(10,  " the total uncollected items are " + collectionList.getUncollectedList().size());
		}
		
		WbemGatherData gatherData = new WbemGatherData();
		dbg.log(10,  " WBEMCollector gatherData ");
		
		Iterator it = collectionArray.iterator();
		
		while(it.hasNext())
		{
            
            
			CollectionListElement clElement = (CollectionListElement)it.next();
            
            // If the source class is absent on the node, every original attribute of every content
            // entry for it is marked uncollected and no query is made.
            if (gatherData.doesClassExist(wbemConnect.getConnectHandle(),ns,clElement.getSourceClassName()) == false)
            {
                dbg.log(10,clElement.getSourceClassName()+" class doesnt not exist");
                
                // We have to uncollect all the attributes on this class.
                Iterator itElement = clElement.getElementContent().iterator();
                while (itElement.hasNext())
                {
                    CollectionListElementContent cleContent = (CollectionListElementContent)itElement.next();
                    addUncollectedAttributesWithCheck(cleContent.getOriginalAttributes());
                }
            }
            else
            {
                dbg.log(10, " WBEMCollector getPropertyMultiValue ");
		  	                
                Vector myInstances = gatherData.getPropertyMultiValue(wbemConnect.getConnectHandle(),ns,clElement.getSourceClassName());
				
                dbg.log(10, "The retrieved CIM Instanace Values are " + myInstances.toString());
		  	
                // A new writer is built for each class; all of them share the same node, snapshot
                // and DataMapper.
                WbemWriteDatabase writeDatabase = new 
              WbemWriteDatabase(nodeID, snapshotID,myCollectorControl.getUpdateCimTables());
                writeDatabase.setDataMapper(dataMapper);
                writeDatabase.populateAndStoreCIMData(myInstances, clElement);	
			
                // Check to see if there are any attributes we missed in the poll
                if ((writeDatabase.getMissedAttributes() != null) && (writeDatabase.getMissedAttributes().size() > 0)) {
                    addUncollectedAttributesWithCheck(writeDatabase.getMissedAttributes());
			
                }
            }

		}	
		
		wbemConnect.disconnect();
			
		dbg.exit("WBEMCollector.performCollection");
		
		return 0;
	}
	
	
	public Collection getUncollectedList() {
		return uncollectedAttributes;
	}
	
	/**
	 * contains is a linear scan, so duplicates are avoided at the cost of a pass over the list for
	 * each name.
	 */
	private void addUncollectedAttributeWithCheck(String originalAttribute)
	{
		if (uncollectedAttributes.contains(originalAttribute) == false) {
			uncollectedAttributes.add(originalAttribute);
			 dbg.log(10,originalAttribute + "was added to uncollected list");
		}
	}
	
	private void addUncollectedAttributesWithCheck(Collection list) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			addUncollectedAttributeWithCheck((String)it.next());
		}
	}
	
	/**
	 * Turns the given address into namespace path form.
	 * @param address : an IP address or a network name in text form
	 * @return the dotted parts joined by "/", each part prefixed with "_" when the address is numeric
	 */
	private String translateName(String address)
	{
		StringBuffer resolvedAddress = new StringBuffer(16);
		boolean isDNS = false;
		
		// extract the substrings 
		String[] splitAdrress = address.split("\\.");
		
		// check if the string contains an IP Address
	   	for (int i=0; i< splitAdrress.length; i++) {
	   		// \d* also matches an empty part, so 10..3 counts as numeric and gives _10/_/_3.
	   		if (!(splitAdrress[i].matches("\\d*"))) {
	   			isDNS = true;	
	   			break;			
	   		}
	   	} 
	   	
	   	if (!isDNS) {
	   		for (int i=0; i< splitAdrress.length; i++) {
	   			resolvedAddress.append("_");
	   			resolvedAddress.append(splitAdrress[i]);
	   			if (i != (splitAdrress.length-1)) {
	   				resolvedAddress.append("/");	   			
	   			}
	   		}
	   	} else {
	   		for (int i=0; i< splitAdrress.length; i++) {
	   			resolvedAddress.append(splitAdrress[i]);
	   			if (i != (splitAdrress.length-1)) {
	   				resolvedAddress.append("/");	   			
	   			}
	   		}
	   	}
	   	
	   	return resolvedAddress.toString(); 
	}
}
