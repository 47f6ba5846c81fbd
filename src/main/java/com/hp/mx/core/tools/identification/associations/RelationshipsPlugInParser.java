/*
 * Reads XML plug-in files from the NODERELATIONSHIP directory into two static tables. The first
 * maps each handler name to a DeviceAssociationObject holding its device type, subtype, product
 * model and data handler name. The second holds the relationship type names. getDefaultManager
 * creates one instance lazily, and the constructor loads the files only while the handler table is
 * empty. Both getters hand out the live tables.
 */
package com.hp.mx.core.tools.identification.associations;

import com.hp.mx.core.nodemanager.DeviceAssociationObject;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.xml.MxXMLFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * RelationshipsPlugInParser parses the node relationship plug in files and caches
 * the association handlers and relationship types they define.
 *
 */
public class RelationshipsPlugInParser {

    /**
     * Debug channel for all loading messages.
     */
    public DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("ContainerDevice");

	// Association handler name to DeviceAssociationObject.
	private static Hashtable ourObjectCache = new Hashtable();
	// The available node relationship types.
	private static Hashtable ourNodeRelationshipTypes = new Hashtable();
    private static RelationshipsPlugInParser ourRelationshipTypes = null;

    /**
     * Default constructor.
     */
	private RelationshipsPlugInParser() {
		// The tables are static, so once the handler table has entries, creating the instance does
		// not reload the files.
		if (ourObjectCache.isEmpty()){
            loadPlugInFiles();
		}
	}

	/**
	 * Retrieve the shared RelationshipsPlugInParser instance.
	 * @return RelationshipsPlugInParser
	 */
	public static synchronized RelationshipsPlugInParser getDefaultManager() {
		// Synchronized so that concurrent first calls create and load only one instance.
		if(null == ourRelationshipTypes){
			ourRelationshipTypes = new RelationshipsPlugInParser();
		}				
		return ourRelationshipTypes;
	}

	/**
	 * loadPlugInFiles gets the location of the node relationship files and reads each one.
	 * The method creates a DeviceAssociationObject for each association handler and
	 * collects the relationship types.
	 */
    public void loadPlugInFiles() {
		ResourceBundle ksTranslatedText = null;
        try {
			myDebug.log(10, "Loading Association/node relationship plug in files.");
                        // If the path is not a readable directory, listFiles returns null and the
                        // else branch below only logs it.
                        File mxPollingFilesDir =  MxPathProperty.getExpandedPath("NODERELATIONSHIP");
			FilenameFilter filter = new MxXMLFilenameFilter();
			DebugOutput.log(myDebug, 10, new StringBuffer().append("Filter : ").append(mxPollingFilesDir.toString()).toString());
			
			// Only the files accepted by the XML filename filter are read.
			File[] xmlFiles = mxPollingFilesDir.listFiles(filter);
			Element rootElement = null;
			if (null!=xmlFiles){
				Document doc = null;
				for (int i = 0; i < xmlFiles.length; i++) {
					DebugOutput.log(myDebug, 10, new StringBuffer().append("File Name : ").append(xmlFiles[i].toString()).toString());
					// A new builder per file, so the two feature settings are applied again for
					// every parse.
					SAXBuilder saxBuilder = new SAXBuilder();
					// do not resolve external entities
					saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					try{
						// A parse or read failure is logged and skips only this file, and the loop
						// moves on to the next one.
						rootElement = saxBuilder.build(xmlFiles[i]).getRootElement();
						List nodes = rootElement.getChildren("associationHandler");
						myDebug.log(10, new StringBuffer().append("Size of nodes retrieved : ").append(nodes.size()).toString());
						try {
						     //loop through all XML node
						     Iterator j = nodes.iterator();
						     while ( j.hasNext() ) {
                                 // Each associationHandler element becomes one object. A missing
                                 // child element simply leaves the matching setter uncalled.
                                 DeviceAssociationObject dao = new DeviceAssociationObject();
                                 Element attribute = (Element)j.next();
							     //*** GET THE ASSOCIATION HANDLER NAME ***//
							     String nameOfHandler = attribute.getChildText("name");
								 myDebug.log(10, new StringBuffer().append("Value of associationHandler Name ").append(nameOfHandler).toString());
								if ( null != nameOfHandler ) {
                                    dao.setAssociationType(nameOfHandler);              
								}
							    //*** GET THE DEVICE TYPE ***//
							    String attributeName = attribute.getChildText("devicetype");
								myDebug.log(10, new StringBuffer().append("Value of associationHandler devicetype ").append(attributeName).toString());
								 if ( null != attributeName ){
                                     dao.setProductType(attributeName);
								}
							    //*** GET THE DEVICE SUB TYPE  ***//
							    attributeName = attribute.getChildText("devicesubtype");
								myDebug.log(10, new StringBuffer().append("Value of associationHandler devicesubtype ").append(attributeName).toString());
								 if ( null != attributeName ){
                                     dao.setProductSubType(attributeName);
								}
							    //*** GET THE DEVICE PRODUCT NAME ***//
							    attributeName = attribute.getChildText("productname");
								myDebug.log(10, new StringBuffer().append("Value of associationHandler productname ").append(attributeName).toString());
								 if ( null != attributeName ){
                                     dao.setProductModel(attributeName);
								}
							    //*** GET THE DATA HANDLER NAME ***//
							    attributeName = attribute.getChildText("associationdatahandler");
								myDebug.log(10, new StringBuffer().append("Value of associationHandler datahandlerName ").append(attributeName).toString());
								 if ( null != attributeName ){
                                     dao.setHandlerName(attributeName);
								}
                                // Hashtable rejects null keys, so an entry without a name element
                                // throws here. The Throwable handler then skips that file's
                                // remaining entries.
                                ourObjectCache.put(nameOfHandler,dao);

                                List associationTypeList = attribute.getChildren("associationtypelist");
 						        Iterator k = associationTypeList.iterator();
						        while ( k.hasNext() ) {
                                     Element associationAttribute = (Element)k.next();
									//*** GET THE ASSOCIATION TYPE  ***//
									attributeName = associationAttribute.getChildText("associationtype");
                                    // Types from every handler in every file collect in this one
                                    // shared table.
                                    ourNodeRelationshipTypes.put(attributeName, attributeName);
						        }
						    }					
                        }catch (Throwable ex) {
				                // Any error inside the entry loop ends the remaining entries of
				                // this file, but entries already cached stay in the tables.
				                myDebug.log(10, "Exception while processing DMICollectionAttributes");
					            myDebug.log(10, new StringBuffer().append("Exception while processing DMICollectionAttributes").append( ex.getMessage() ).toString());
                            }
					} catch (JDOMException e) {
						myDebug.log(10, new StringBuffer().append(" ").append(xmlFiles[i]).append(" is not a well formed XML document.").toString() );
					} catch (IOException e) {
						myDebug.log(10, new StringBuffer().append(" ").append(xmlFiles[i]).append(" IO Exception. ").append(e).toString());
					}		
				}	
			} else {
			    DebugOutput.log(myDebug, 10, "XML Files LIst is null");
            }
        }catch (Exception ioe) {
		     // Errors outside the per-file handling, such as resolving the directory path, end the
		     // whole load after logging.
		     DebugOutput.log(myDebug, 10, new StringBuffer().append("Error loading Polling Plugins").append(ioe).toString());
		}
	}

	/**
	 * getRelationshipTypes returns the object cache containing the available relationship types.
	 * @see java.util.Hashtable
	 */
	public Hashtable getRelationshipTypes()
	{
		// Returns the shared static table itself, so changes made by callers affect every user.
		return ourNodeRelationshipTypes;
	}

	/**
	 * getRelationshipTypeDataHandlers returns the object cache containing the available relationship
	 * data handlers.
	 * @see java.util.Hashtable
	 */
	public Hashtable getRelationshipTypeDataHandlers()
	{
		// Also the live shared table, keyed by handler name as filled during loading.
		return ourObjectCache;
	}

}
