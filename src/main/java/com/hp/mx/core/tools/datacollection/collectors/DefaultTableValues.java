/*
 * Reads the defaultvalues.xml configuration once into a singleton and turns it into lookup maps
 * keyed by table name. The private constructor parses the file with JDOM and, only when a root
 * element was obtained, walks its tabledefaults elements. Each element fills a LUID entry, a list
 * of default column name/value pairs, and per-protocol lists of set values (name/value pairs) and
 * load values (column names). The public getters only read these maps, returning the stored list
 * or null when the table has no entry.
 */
package com.hp.mx.core.tools.datacollection.collectors;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;

public class DefaultTableValues {

    /**
     * Resolved under the DATACOL path property by loadXML.
     */
    private static final String TABLE_DEFAULT_VALUES = "defaultvalues.xml";
    
    // Constants
    private final static String TRACER_NAME = "DMICollectorParser";
    private final static MxTracer dbg = new MxTracer(TRACER_NAME);
    
    private Document collectorDocument = null;
	/**
	 * Stays null when parsing fails, which the constructor checks before walking.
	 */
	private Element rootElement = null;
	private DOMOutputter domOutputter = null;

	/**
	 * Table name to the text of its luid child element.
	 */
	private HashMap LUIDTable = new HashMap();
	/**
	 * Table name to an ArrayList of KeyValuePair built from defaultValues elements, shared by all
	 * protocols.
	 */
	private HashMap DefaultColumnValues = new HashMap();
	
	/**
	 * Protocol maps come in pairs: the Default maps hold ArrayLists of column-name Strings from
	 * loadValues, and the Set maps hold ArrayLists of KeyValuePair from setValues.
	 */
	private HashMap UXDMIDefaultColumnValues = new HashMap();
	private HashMap UXDMISetColumnValues = new HashMap();
	
	private HashMap WMIDefaultColumnValues = new HashMap();
	private HashMap WMISetColumnValues = new HashMap();
	
	private HashMap UXWBEMDefaultColumnValues = new HashMap();
	private HashMap UXWBEMSetColumnValues = new HashMap();	
	
	/**
	 * The Linux WBEM pair also receives every protocol type that does not match the three names
	 * checked earlier.
	 */
	private HashMap LINWBEMDefaultColumnValues = new HashMap();
	private HashMap LINWBEMSetColumnValues = new HashMap();
	
	
	private static DefaultTableValues _instance;

	/**
	 * Constructor
	 */
	private DefaultTableValues() {
        // Loading must come first because WalkAndPopulateHashMaps reads rootElement, which stays
        // null if the file could not be parsed; then nothing is walked and the tables stay empty.
        loadXML(DefaultTableValues.TABLE_DEFAULT_VALUES);
        
        if (rootElement != null)
            WalkAndPopulateHashMaps();
    }
      
	/**
	 * Synchronized so that the file is parsed by only one caller; the first call pays for the
	 * parse.
	 */
	public static synchronized DefaultTableValues getInstance() {
        if (_instance == null) {
           _instance = new DefaultTableValues();
         }
        
        return _instance;
    }
    
    
    /**
     * Picks the file to parse, then builds the JDOM document; parse and IO errors are only logged,
     * leaving rootElement null and all maps empty.
     */
    private void loadXML(String configFileName) {
        
        File myFile = MxPathProperty.getExpandedFilePath("DATACOL", configFileName);
       
        String myFilePath =  null;
        
        try {
            // When the expanded path does not exist, a fixed directory path ending in
            // configFileName is tried instead; myFilePath only serves to build that replacement
            // File.
            if (myFile.exists() == false) {
                // Try this...
                myFilePath = "d:" ;
                myFilePath = myFilePath + File.separator + "nimbus";
                myFilePath = myFilePath + File.separator + "src";
                myFilePath = myFilePath + File.separator + "config";
                myFilePath = myFilePath + File.separator + "datacol";
                myFilePath = myFilePath + File.separator + configFileName;
                dbg.log(10, " Loading file from non standard location");
                dbg.log(5, "Loading file from non standard location");
                myFile = new File(myFilePath);
            } else {
                myFilePath = myFile.getCanonicalPath();
                dbg.log(10, " Loading file from standard location");
                dbg.log(5, "Loading file from standard location");
            }
        } catch (Exception ex) {
        }
  
        Element jdomElement = null;
        SAXBuilder saxBuilder = new SAXBuilder();
        DOMBuilder domBuilder = new DOMBuilder();
      
        try {
            jdomElement = null;
            
            // Parses the whole file at once; a malformed or unreadable file ends in the catch
            // blocks below with rootElement unchanged.
            collectorDocument = saxBuilder.build(myFile);
            
            domOutputter = new DOMOutputter(); 
            
            rootElement = collectorDocument.getRootElement();
        } catch (JDOMException e) {
            dbg.log(10, " " +  configFileName + " is not a well formed XML document.");
        } catch (IOException ex) {
            dbg.log(10, " " +  configFileName + " IO Exception.");
        }
      
    }
	
	
    /**
     * Makes one pass over the tabledefaults children. For each table it stores the LUID and
     * default pairs, then sorts each protocol child's set and load lists into the maps for that
     * protocol.
     */
    private void WalkAndPopulateHashMaps() {
		
		List nodes = rootElement.getChildren("tabledefaults");
        Iterator i = nodes.iterator();

		LUIDTable = new HashMap();
		DefaultColumnValues = new HashMap();
        
        while (i.hasNext()) {
            Element attribute = (Element) i.next();
			
			String tablename = attribute.getChildText("name");
			String luid = attribute.getChildText("luid");
			
			// A repeated table name replaces the earlier LUID and, further down, the earlier
			// default and protocol lists.
			LUIDTable.put(tablename, luid);
			
			List dataList = attribute.getChildren("defaultValues");
			
            ArrayList listOfValues = new ArrayList();
						
			Iterator valueIterator = dataList.iterator();
			
			while (valueIterator.hasNext()) {
				
				Element datasource = (Element) valueIterator.next();
				
				String key = datasource.getAttributeValue("columnName");
		       	String value = datasource.getAttributeValue("columnValue");
		       	
		        // Both the columnName and columnValue attributes are required; a missing one
		        // leaves key or value null and trim then throws out of the constructor.
		        KeyValuePair kvp = new KeyValuePair(key.trim(),value.trim());
		        
		        listOfValues.add(kvp);
		    
		        key = null;
		       	value = null;
		        kvp = null;
			}
			
			DefaultColumnValues.put(tablename,listOfValues);
			
			// per protocol values
			List protocolList = attribute.getChildren("protocol");
			
			Iterator protocolIterator = protocolList.iterator();
			
			while (protocolIterator.hasNext()) {
				// Fresh lists for each protocol element, so values never carry over from one
				// protocol to the next.
				ArrayList listOfSetValues = new ArrayList();
			    ArrayList listOfLoadValues = new ArrayList();						
				
				Element protocol = (Element) protocolIterator.next();
				
				List setList = protocol.getChildren("setValues");
				List loadList = protocol.getChildren("loadValues");
				
				String currentProtocol = protocol.getChildText("type");
				
				// need to do the set values first
				Iterator it = setList.iterator();
				
				while (it.hasNext()) {
				
				  Element set = (Element) it.next();
				
				  String key = set.getAttributeValue("columnName");
				  String value = set.getAttributeValue("columnValue");
				
				  KeyValuePair kvp = new KeyValuePair(key.trim(),value.trim());
            
				  listOfSetValues.add(kvp);
            
				  key = null;
				  value = null;
				  kvp = null;
				}
			
			    Iterator it1 = loadList.iterator();
			
			   while (it1.hasNext()) {
				  Element columnName = (Element) it1.next();
				  // Load values are plain column names taken from the element text, not from
				  // attributes.
				  String column = columnName.getText();
				  dbg.log(10, " Load Values The protocol is " + currentProtocol + " : " + column);
				  listOfLoadValues.add(column);
			   }
			    
			   

			   
			   // Compared ignoring case, so a type of "wmi" lands in the WMI maps; a type such as
			   // "LINWBEM", or any unrecognised text, falls through to the Linux maps.
			   if (currentProtocol.equalsIgnoreCase("UXDMI")) {
				   
				   // Empty lists are not stored, so the getters return null rather than an empty
				   // list for such a table.
				   if (listOfSetValues.size() > 0){
				      UXDMISetColumnValues.put(tablename,listOfSetValues);
				   }
				   
				   if (listOfLoadValues.size() > 0){
					 UXDMIDefaultColumnValues.put(tablename,listOfLoadValues); 
				   }
				   
			   }
			   else if (currentProtocol.equalsIgnoreCase("WMI")) {
				   
				   if(listOfSetValues.size() > 0){
					   WMISetColumnValues.put(tablename,listOfSetValues);
				   }
				   
				   if(listOfLoadValues.size() > 0){
					  WMIDefaultColumnValues.put(tablename,listOfLoadValues);
				   }
				   
			   } 
			   else if (currentProtocol.equalsIgnoreCase("UXWBEM")) {
				   
				   if(listOfSetValues.size() > 0){
					   UXWBEMSetColumnValues.put(tablename,listOfSetValues);
				   }
				   
				   if(listOfLoadValues.size() > 0){
					  UXWBEMDefaultColumnValues.put(tablename,listOfLoadValues);
				   }
				   
			   }
			   else {
				   if(listOfSetValues.size() > 0){
					   LINWBEMSetColumnValues.put(tablename,listOfSetValues);
				   }
				   
				   if(listOfLoadValues.size() > 0){
					   LINWBEMDefaultColumnValues.put(tablename,listOfLoadValues);
				   }				   
			   }
			}
		}
    }
	
	/**
	 * Null for an unknown table, and for every table when the file could not be loaded.
	 */
	public String getLUID(String key) {
		  String luid = (String) LUIDTable.get(key);
		  return luid;
	}
	
	/**
	 * Returns the stored list itself, so changes made by a caller are seen by later callers.
	 */
	public ArrayList getDefaultKeyValue(String key) {

		ArrayList list = (ArrayList) DefaultColumnValues.get(key);
		return list;
	}
	
	public ArrayList getDMIsetKeyValue(String key) {

		ArrayList list = (ArrayList) UXDMISetColumnValues.get(key);
		return list;
	}
	
	public ArrayList getDMILoadKeyValue(String key) {

		ArrayList list = (ArrayList) UXDMIDefaultColumnValues.get(key);
		return list;
	}
	
	public ArrayList getWMIsetKeyValue(String key) {

		ArrayList list = (ArrayList) WMISetColumnValues.get(key);
		return list;
	}
	
	public ArrayList getWMILoadKeyValue(String key) {

		ArrayList list = (ArrayList) WMIDefaultColumnValues.get(key);
		// Returns null for a table with no WMI load values, like the other getters.
		dbg.log(10, " the list is" + list);
		return list;
	}
	
	public ArrayList getUXWBEMsetKeyValue(String key) {

		ArrayList list = (ArrayList) UXWBEMSetColumnValues.get(key);
		return list;
	}
	
	public ArrayList getUXWBEMLoadKeyValue(String key) {

		ArrayList list = (ArrayList) UXWBEMDefaultColumnValues.get(key);
		return list;
	}
	
	public ArrayList getLINWBEMsetKeyValue(String key) {

		ArrayList list = (ArrayList) LINWBEMSetColumnValues.get(key);
		return list;
	}
	
	public ArrayList getLINWBEMLoadKeyValue(String key) {

		ArrayList list = (ArrayList) LINWBEMDefaultColumnValues.get(key);
		return list;
	}
	
}
