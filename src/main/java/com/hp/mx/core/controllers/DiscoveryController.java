/*
 * Takes discovery requests for single nodes, checks them, and hands them on as events. It also
 * loads the list of identification plugins from XML files and orders it. A request normalizes the
 * node and verifies the caller's transaction. It reads the event-discovery settings and drops
 * event-based requests that are disabled or whose address falls in the exclusion range. It then
 * fires a node discovery event on the interconnect engine and writes a log entry. The plugin list
 * is built lazily on first request and sorted so each plugin follows its predecessor. The list and
 * the global settings are held as shared state until reset.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.cli.exceptions.MxUnknownHostException;
import com.hp.mx.cli.utilities.MxIdentifyUtility;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.logmanager.MxLog;
import com.hp.mx.core.logmanager.MxLogAction_t;
import com.hp.mx.core.logmanager.MxLogCategory_t;
import com.hp.mx.core.logmanager.MxLogType_t;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.core.tools.discovery.components.ParseIpRanges;
import com.hp.mx.core.tools.identification.IdentifierPluginData;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxDefaultUser;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.xml.MxXMLFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sun.net.InetAddressCachePolicy;

/**
 * This controller is the one-stop-shop for discovery requests. Discovery can be initiated from
 * any of several sources. In all cases this controller will be invoked to utilize the
 * common discovery/identification process for only one discovery mechanism.
 *
 *
 */
public class DiscoveryController extends MxController {

	/** source indicators **/
	static public String DISC_SOURCE_PING = "Ping";
	static public String DISC_SOURCE_IPX = "IPX SAP";
	static public String DISC_SOURCE_TRAP= "SNMP Trap";
	static public String DISC_SOURCE_WBEMEV = "WBEM Event";
	static public String DISC_SOURCE_GENEV = "Generic Event";
	static public String DISC_SOURCE_SOAP = "Soap";
	static public String DISC_SOURCE_MAN = "Manual";
	static public String DISC_SOURCE_OTHER = "Other";
	/**
	 * Together with the ping and IPX sources, this source lets an invalid IP address found during
	 * normalization be ignored instead of failing the request.
	 */
	static public String DISC_SOURCE_SETUP = "setup";
	
	/** Event to fire when complete **/
	static public String AUTOMATION_EVENT_FOR_DISCOVERY_ID_REQUEST="core.discover.identify";
	
	
    /** Global settings for event based discovery **/
    private static ParseIpRanges discardIPRange = null;
    /**
     * Set on every request from the property read in loadGlobalSettings; it is true only when that
     * property equals "checked", so it defaults to false.
     */
    private static boolean okToDiscoveryFromEvent = false;
    /**
     * Starts true so the first request always builds the exclusion range; later requests rebuild
     * it only after resetGlobalSettings.
     */
    private static boolean needUpdateRange = true;
    
    
    /** Static variables for global handling **/
    private static DiscoveryController ourDiscoveryController;
    /**
     * Null until first requested; stays null again after resetLoadedIdentifierList until the next
     * request reloads it from disk.
     */
    private List myIdentifierList = null;
    private MxNodeController myNodeController;
    
    
    static private DebugSubsystem discoveryDebug =
        DebugOutput.getDebugSubsystem("Discovery","This handles the discovery process in general");
    
    
    /**
	 * Private as singleton.
	 * @throws MxObjectPersistenceException 
	 */
	private DiscoveryController() throws MxObjectPersistenceException {
	    // The node controller is needed by getTheCmsNode; a failure is logged and rethrown so no
	    // half-built instance becomes the singleton.
	    try {
	    	myNodeController = MxNodeController.getDefaultController();
	    }catch(MxObjectPersistenceException ex) {
	        discoveryDebug.log(2,"Error getting reference to the node controller!"+ex);
	        throw ex;
	    }
	}
	
	/**
	 * Lazy singleton creation is synchronized. If the constructor fails, the error is logged and
	 * null is returned, and a later call tries again.
	 */
	public synchronized static DiscoveryController getDefaultController() {
		if (ourDiscoveryController == null) {
		    try {
		        ourDiscoveryController = new  DiscoveryController();
		        // report the current name lookup cache policies
		        discoveryDebug.log(2,"Current ttl policy cache time is (-1 = cache forever) "+InetAddressCachePolicy.get());
		        // The negative policy is the cache time for failed name lookups; both values are
		        // logged only for diagnosis.
		        discoveryDebug.log(2,"Current neg policy cache time is (-1 = cache forever) "+InetAddressCachePolicy.getNegative());
		    }catch(MxObjectPersistenceException ex) {
		        discoveryDebug.log(2,"Error getting reference to the node controller!"+ex);
		    }
		}// end if not created
		return ourDiscoveryController;
	} // end getDefaultController
	
	
	public void discoverASystem(MxTransaction transaction,MxNode aNode,boolean runIdentification, String discSource)
    throws MxInvalidNodeNameException,MxInvalidTransactionException,MxInvalidIPAddressException {
	    // Convenience form: not event based and no originating event, so the exclusion checks in
	    // the full method are skipped.
	    discoverASystem(transaction, aNode, runIdentification, false,null,discSource);
	}
	/**
	 * Startup a discovery event for the specified node. This discovery event in turn will be consumed by the discovery engine and retrieve properties and new nodes.
	 * @param transaction The transaction.
	 * @param aNode The node to discover
	 * @param runIdentification whether to run the identification routines on this node
	 * @param discSource the source that requested the discovery
	 * @throws MxInvalidNodeNameException 
	 * @throws MxInvalidTransactionException 
	 * @throws MxInvalidIPAddressException 
	 */
	public void discoverASystem(MxTransaction transaction,MxNode aNode,
            boolean runIdentification,boolean isEventBased,
            AutomationEvent origEvent,
            String discSource)
    throws MxInvalidNodeNameException,MxInvalidTransactionException,MxInvalidIPAddressException {
		
	    String METHOD_NAME="discoverASystem()";
		assert transaction != null;
		assert aNode != null;
		assert discSource != null;
		
		// A node without a name is rejected before any normalization or transaction work.
		if (aNode.getName() == null) {
			MxInvalidNodeNameException e = new MxInvalidNodeNameException(0,null);
			discoveryDebug.log(10,"Invalid / no node name provided ");
			throw e;
		}
		// Nodes with IPX addresses skip IP normalization entirely, since they are not expected to
		// carry an IP address.
		if ((aNode.getIPXAddressList() != null)&&(aNode.getIPXAddressList().size() > 0)) {
			// IPX based discovery, no address entry is expected
			discoveryDebug.log(10,"Discovery using IPX node ");
			
		}else {
			// normalize
		    try {
				MxIdentifyUtility.normalize(aNode);
			} catch (MxUnknownHostException e) {
				// Unknown host and invalid name errors from normalization are only logged;
				// discovery continues with the node as it is.
				discoveryDebug.exception(e);
			} catch (MxInvalidNodeNameException e) {
				discoveryDebug.exception(e);
			} catch (MxInvalidIPAddressException e) {
				discoveryDebug.exception(e);
				//now if a Ping, IPX or within setup, not an error so swallow it,
				// otherwise propagate it!
				if (
						(discSource != null) &&
						(!discSource.equals(DISC_SOURCE_PING)) &&
						(!discSource.equals(DISC_SOURCE_IPX)) &&
						(!discSource.equals(DISC_SOURCE_SETUP))
				) {
					// not ping etc
					throw e; // re-throw
				}
			}
		}
		
		MxLog logObject = createDefaultLogObject(MxLogAction_t.MX_RUN , 
				MxLogType_t.MX_DISCOVERY );
		
		MxUser sessionUser = null;
		try {
			if(transaction != null) {
				// The caller must hold node modification privilege. The user becomes the node's
				// modifier, and also its creator if none is set yet.
				sessionUser = mySessionManager.verifyTransaction(transaction,MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE);
				logObject.setUser(sessionUser);
				aNode.setModifiedBy(sessionUser.getNameString());
				if (aNode.getCreatedBy() == null) {
					aNode.setCreatedBy(sessionUser.getNameString());
				}
			}else {
				// callers without a transaction get a core transaction for the default full rights user
				discoveryDebug.log(5,"Warning no transaction provided!!? created core default ");
				// A missing transaction is replaced by a core transaction for the default full
				// rights user.
				MxUser defaultAdminUser = MxDefaultUser.getDefaultUser(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
				transaction = new MxCoreTransaction(defaultAdminUser.getObjectID());
			}
			aNode.setTransaction(transaction);
			logObject.setTransaction(transaction);

      // load up current controller global settings, so we don't need to get restarted to update
      loadGlobalSettings();
      
			// Check if the automation was generated by an event driven way and where we don't want to discover.
			if(isEventBased) {
				// Event-based requests are dropped silently when event discovery is off, before
				// any event is fired or success logged.
				if (! okToDiscoveryFromEvent) {
					discoveryDebug.log(10,"This was an event based discovery request, auto discovery on events is disabled");
					return;
				}
				// check IP range.
				String ipAddressToUse = null;
				String curIp = null;
				if(aNode.getPrimaryIPAddress() != null)
				{
					ipAddressToUse = aNode.getPrimaryIPAddress();
				}else {
					List allIps = aNode.getIPAddressList();
					if (allIps != null) {
						Iterator iter = allIps.iterator();
						while (iter.hasNext()) {
							curIp = (String)iter.next();
							if (curIp != null) {
								ipAddressToUse = curIp;
								break;
							}
						}
					}
				}
				// if the address is in the exclusion range - don't accept
				if (discardIPRange.isInRange(ipAddressToUse)) {
					discoveryDebug.log(10,"Event based IP is not in the allow range");
					return;
				}
			}
	
			//	Discover the system using the event, the discoveryEventHandler will consume this event.
			DiscoveryEventData discoveryEventData =new DiscoveryEventData(aNode,runIdentification,discSource,origEvent,transaction);
			// The singleton, not the receiver, is used as the event source; the event carries the
			// node, the identification flag, the source, the original event and the transaction.
			GenericEvent myDiscoveryEvent = new GenericEvent(ourDiscoveryController,
					"core.discover.node",discoveryEventData) ;
			InterconnectEngine.getDefaultEngine().fireEvent(myDiscoveryEvent);
			
			// The log type name combines source and node name, for example "Manual:host1".
			logObject.setTypeName(discSource+":"+aNode.getName().toString());
			logObject.setLogCategory(MxLogCategory_t.MX_CONFIGURATION);
			logSuccessfulResult(logObject, transaction);
		} catch (MxInvalidTransactionException e) {
			// Only transaction failures are logged as failed results and rethrown; other paths
			// return normally.
			logFailedResult(logObject, transaction,e, METHOD_NAME);
			discoveryDebug.exception(e);
			throw e;
		}
		
	}//end discoverASystem
	
	/**
	 * Return the device for this controller
	 * @return the Device for the CMS
	 */
	public Device getTheCmsDevice()  {
		return DiscoverTheCMSLocalHost.getTheXeDevice();
	}
	/**
	 * return the node for this os
	 * @return the Node for the CMS
	 */
	public MxNode getTheCmsNode() throws MxUndefinedNodeException {
		// The node is looked up by an object ID built from the local device's guid, so the device
		// and its node share that ID.
		Device cmsDeviceObject = DiscoverTheCMSLocalHost.getTheXeDevice();
		MxObjectID devNodeObjecID = new MxObjectID(cmsDeviceObject.getGuid());
		return myNodeController.getNode(devNodeObjecID);
	}
	/**
	 * Loads the identifier plugins on first call and returns the held list itself, already sorted
	 * by predecessor. At debug level 25 it also dumps each id with its predecessor.
	 */
	public synchronized List getLoadedIdentifierList() {
		if (myIdentifierList == null) {
			loadIdentifiers();
		}
		if (discoveryDebug.check(25)) {
			Iterator iter = myIdentifierList.iterator();
			while (iter.hasNext()) {
				IdentifierPluginData curId = (IdentifierPluginData)iter.next();
				discoveryDebug.log(25,"Id is "+curId.getMyPluginId()+" it's predicessor is "+curId.getPredicessor());
			}
		}
		return myIdentifierList;
	}
	/** resets the loaded list, first call to getLoadedIdentifier list will reload on disk **/
	public synchronized void resetLoadedIdentifierList() {
		myIdentifierList = null;
	}
    
    /** the exclusion range is only reloaded from the settings after this is called **/
    static public void resetGlobalSettings() {
      // Takes effect on the next discovery request, when loadGlobalSettings rebuilds the exclusion
      // range.
      needUpdateRange = true;
    }
    
    private static void loadGlobalSettings() {
      // The enable flag is re-read on every call so changes apply without a restart.
      String addDevByTrap = GlobalSettings.getProperty("snmpTrapDisc_enabled_state","NOT");
      okToDiscoveryFromEvent = (addDevByTrap.equals("checked"));
      if (needUpdateRange) {
        String globalIpExclude = GlobalSettings.getProperty("exclusion_range_string","");
        //reload exclude list
        discardIPRange = new ParseIpRanges();
        // The exclusion setting holds several ranges separated by semicolons, and all of them go
        // into a fresh range object.
        discardIPRange.add(globalIpExclude,';');
        needUpdateRange = false;
      }
    }
	
	private void loadIdentifiers() {
		myIdentifierList = new ArrayList();
		try {
			// Every XML file in the identifiers directory is parsed. listFiles returns null when
			// the directory is missing, and then the list stays empty.
			File mxIdentFilesDir = MxPathProperty.getExpandedFilePath("IDENTIFICATION","identifiers");
			discoveryDebug.log(10,"Loading Identification Plugin List from "+mxIdentFilesDir.getAbsolutePath());
			FilenameFilter filter = new MxXMLFilenameFilter();
			
			File[] xmlFiles = mxIdentFilesDir.listFiles(filter);
			if(xmlFiles != null) {
				Document doc = null;
				for(int i=0;i<xmlFiles.length;i++) {
					discoveryDebug.log(10,"File Name : " + xmlFiles[i].toString());
					doc = parsePluginXml(xmlFiles[i]);
					// now grab the data we need and process it
					if(doc!= null) {
						// Files that fail to parse return null and are skipped; every identifier
						// element in the rest is appended.
						processIdentifierFile(doc);
					}
				}// end for each file
			}
		} catch(Exception ioe) {
			// An exception stops loading the remaining files, but the identifiers already read are
			// still sorted and kept.
			discoveryDebug.log(10,"Error loading Identification Plugins"+ioe);
			discoveryDebug.exception(ioe);
		}
		// sort the list of identifiers by predicessor identifier
		sortIdentifiers(myIdentifierList);
	}//end loadIdentifiers
	/**
	 * Parse the XML document
	 */
	private Document parsePluginXml(File xmlFile) {
		Document doc = null;
		try {		
			// Obtain the XML Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entity features are switched off, and entity references are not expanded. A
			// parser that rejects the features only logs the error and still parses.
			dbf.setValidating(false);
			// do not resolve external entities
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException pce) {
				discoveryDebug.exception(pce);
			}
			dbf.setExpandEntityReferences(false);
			// Create a DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// use the file
			doc = db.parse(xmlFile);
		}catch(Exception ex) {
			// Any failure, including non-Exception throwables, yields a null document, so the
			// caller skips that file.
			discoveryDebug.log(5,"ERROR parsing XML "+ex);
			discoveryDebug.exception(ex);
		}catch(Throwable e) {
			// other failures are ignored as well, no document is returned
		}// end try parse xml file
		return doc;
	}
	
	/**
	 * Processes the identifier document from the file
	 * @param doc
	 */
	private void processIdentifierFile(Document doc) {
		// for this xml file get all the identifier tags and parse them out
		NodeList pluginsInFile = doc.getElementsByTagName("identifier");
		String curPluginId;
		if(pluginsInFile != null) {
			int curPluginPos = 0;
			Element curPluginElement = null;
			for(curPluginPos=0; curPluginPos < pluginsInFile.getLength(); curPluginPos++) {						
				curPluginElement = (Element)pluginsInFile.item(curPluginPos);
				// get the plugin id
				curPluginId = curPluginElement.getAttribute("name");
				String className = getNameAttributeForTag(curPluginElement,"deviceIdentifier");
				// The predecessor is null without a predecessor tag and empty when the tag has no
				// name. The sort treats both as a plugin with no predecessor.
				String predecessorId = getNameAttributeForTag(curPluginElement,"predecessor");
				IdentifierPluginData curPluginData = new IdentifierPluginData(curPluginId,className,predecessorId);
				discoveryDebug.log(15,"Plugin ID= "+curPluginId+", class name is "+className+" predecessor= "+predecessorId);
				NodeList classPathList = curPluginElement.getElementsByTagName("classPathList");
				
				if (classPathList != null) {
					// Class path entries are read only when exactly one classPathList exists; with
					// zero or several the plugin has no URLs or jars.
					if (classPathList.getLength() == 1) {
						Element curClassPathElement = (Element)classPathList.item(0);
						NodeList classPathUrlList = curClassPathElement.getElementsByTagName("classPathUrl");
						int curClassLoaderPos = 0;
						if (classPathUrlList != null) {
							curClassLoaderPos = 0;
							for (curClassLoaderPos=0; curClassLoaderPos < classPathUrlList.getLength(); curClassLoaderPos++) {
								// Each classPathUrl and defaultLibJar contributes its name
								// attribute, in document order.
								String classPathUrl = ((Element)classPathUrlList.item(curClassLoaderPos)).getAttribute("name");
								curPluginData.addClassPathUrl(classPathUrl);
								discoveryDebug.log(15,"class path url = "+classPathUrl);
							}//end for each url
						}// end if not url elements
		
						NodeList classPathJarList = curClassPathElement.getElementsByTagName("defaultLibJar");
						if (classPathJarList != null) {
							curClassLoaderPos = 0;
							for (curClassLoaderPos=0; curClassLoaderPos < classPathJarList.getLength(); curClassLoaderPos++) {
								String classLibJar = ((Element)classPathJarList.item(curClassLoaderPos)).getAttribute("name");
								curPluginData.addJarFile(classLibJar);
								discoveryDebug.log(15,"class libjar is "+classLibJar);
							}//end for each jar
						} // end if not class lib jar elements
					}// end if size == 1
				} // end if not classloaderlists
			
				// add to List of Plugins!
				myIdentifierList.add(curPluginData);
			}//end for each plugindefinition
				
		}
	}//end processIdentifierFile
	
	/**
	 * Method that obtains the name attribute of the first tag specified
	 */
	private String getNameAttributeForTag(Element curElement,String tagName) {
		// Searches all descendants, not just direct children, and uses the first match in document
		// order.
		NodeList nodeElementsForTag = curElement.getElementsByTagName(tagName);
		// if found a tag return its name attribute
		if(nodeElementsForTag != null ) {
			if(nodeElementsForTag.getLength() >0) {
				Element classElement = (Element)nodeElementsForTag.item(0);
				String Cname = classElement.getAttribute("name");
				return Cname;
			}
		}
		// This log line is written for any missing tag, including predecessor, not only for the
		// class name.
		discoveryDebug.log(15,"Class Name not sent in identification plugin file");
		return null;
	}// end getNameAttributeForTag
	
	/**
	 * Returns the trimmed text of the node's first child, only when the node is an element with
	 * the given tag name; otherwise null.
	 */
	private String getTagValue(Node dataNode,String tagName) {
		// Check if current node is an element
		if (dataNode instanceof Element) {
			Element dataElement = (Element)dataNode;
			if (dataElement.getTagName().equals(tagName)) {
				// Obtain the first child node of the element
				Node valNode = dataElement.getFirstChild();
				if(valNode != null) {
					// Obtain the content of the node as a string and return it
					String valueString = valNode.getNodeValue();
					if (valueString != null) {
						discoveryDebug.log(15,"Value of  "+tagName+" IS "+valueString);
						return valueString.trim();
					}
				}
			}
		}
		return null;
		
	}// end gettag value
	
	/**
	 * Sorts in place so that each plugin follows its predecessor, with matching ids compared
	 * case-insensitively. It also moves plugins without a predecessor to the front.
	 */
	private void sortIdentifiers(List identifierList) {
		boolean haveAStarter = false;
		int iterCount = 0;
		// work forwards adding the lowest so far to the top.
		//  this limits the amount of work needed!
		for (int pos = 0; pos < identifierList.size(); pos++) {
			iterCount++;
			// Caps the work at n squared passes. Cyclic predecessors, such as A after B and B
			// after A, would otherwise swap forever.
			if(iterCount > (identifierList.size()*identifierList.size()) ) {
				discoveryDebug.log(1,"Error Likely Loop detected ");
				break; // safety out
			}
			if(pos < 0) {
				discoveryDebug.log(1,"Error on sort predicessors, pos < 0! ");
				continue;
			}
			// For example, take [B with predecessor A, A with none]. At pos 0, A is found below,
			// moved up to give [A, B], cntMoved is 1, and pos becomes -1. The loop then revisits
			// pos 0, so A is checked next.
			IdentifierPluginData curPlugin = (IdentifierPluginData)identifierList.get(pos);
			if ((curPlugin.getPredicessor() == null) ||
				(curPlugin.getPredicessor().length() == 0)) {
				haveAStarter = true;
				if (pos!= 0) {
					// move this one to the top of the list
					identifierList.add(0,identifierList.remove(pos));
				}
			}
			int cntMoved = 0;
			for (int searchPred = pos+1; searchPred < identifierList.size(); searchPred++) {
				discoveryDebug.log(55,"Sort inner loop start pos = "+pos);
				IdentifierPluginData searchPlugin = (IdentifierPluginData)identifierList.get(searchPred);
				if ((curPlugin.getPredicessor() != null) &&
					curPlugin.getPredicessor().equalsIgnoreCase(searchPlugin.getMyPluginId())) {
					discoveryDebug.log(55,"Sort move up the search item at "+searchPred+" to "+pos);
					// this has my predecessor below me in the list, move it up to me
					identifierList.add(pos,identifierList.remove(searchPred));
					cntMoved++;
				}
			}
			// all the ones below me that needed to come above me are now moved.
			// this thus always move from the bottom up to the int position to leave us
			// pointing at the position item in advancing the for loop!
			pos = pos - cntMoved;
		}
		// With no plugin lacking a predecessor, the list is still returned; only an error is
		// logged.
		if (!haveAStarter) {
			// need at least one plugin that has no predecessor.
			discoveryDebug.log(1,"Error there is no starting plugin found ");
		}
	}
	
}// end DiscoveryController Class
