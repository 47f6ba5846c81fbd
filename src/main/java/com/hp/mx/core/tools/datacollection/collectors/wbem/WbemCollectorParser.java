package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.collectors.CollectorConstants;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;

/**
 * The <code>WbemCollectorParser</code>
 * 
 */
public class WbemCollectorParser implements CollectorConstants {

    private static final String UX_WBEM_COLLECTOR_XML = "collector-uxwbem.xml";
    private static final String LIN_WBEM_COLLECTOR_XML = "collector-linwbem.xml";
    private static final String WMI_COLLECTOR_XML = "collector-wmi.xml";
    
    /** Used For Tracing Standard Message Output(s) **/
    private static DebugSubsystem dcDebug;
    /** DBG Tracer **/
    private static final String TRACER_NAME = "WBEMCollectorParser";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);  
	
	/** Collector configuration Document instance */
	Document collectorDocument = null;

	/** Root element of the Document (not to be confused with the Document's root, which is invisible, ie "#document" element) */
	Element rootElement = null;
	
	/**  Converts JDOM Documents to W3C DOM format for use in XSL transformations */
	DOMOutputter domOutputter = null;
	
	CollectionTable collectionTable;
	
    /**
	 * Default constructor.
	 */
	public WbemCollectorParser() {
        dcDebug = DebugOutput.getDebugSubsystem("DeviceDataCollection");
	}

	/**
	 * This method loads the given collector configuration file using JDOM builders for parsing
	 */
	private void loadXML (String configFileName) {

	  	/* Check the standard location first */
        File myFile = MxPathProperty.getExpandedFilePath("DATACOL", configFileName);
        String myFilePath = null;
        try{
          // When the file is missing from the DATACOL path, a fixed development path is tried; if
          // that is missing too, the build below fails with an IOException that is only logged.
          if(!myFile.exists()){
            //try in d:\nimbus\src\config\datacol\
            myFilePath = "D:\\nimbus\\src\\config\\datacol\\" + File.separator + configFileName;
            dbg.log (10, " Loading file from non standard location");
            DebugOutput.log(dcDebug, 5, "Loading file from non standard location");
            myFile = new File(myFilePath);
          }else{
            myFilePath = myFile.getCanonicalPath();
            dbg.log (10, " Loading file from standard location");
            DebugOutput.log(dcDebug, 5, "Loading file from standard location");
         }		
        }catch(Exception ex){}
		Element jdomElement = null;
		
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DOMBuilder domBuilder = new DOMBuilder();

		try {
			jdomElement = null;
			rootElement = null;
			// build JDOM Document, get JDOM root element
			collectorDocument = saxBuilder.build(myFile);
			domOutputter = new DOMOutputter();				
			rootElement = collectorDocument.getRootElement();
		} catch (JDOMException e) {
           dbg.log (10," " + configFileName + " is not a well formed XML document.");
		} catch (IOException e) {
          dbg.log (10," " +configFileName + " IO Exception. " + e);
		}
		// Set here, not in the constructor, so the table is fetched before every walk that uses
		// it.
		collectionTable = CollectionTable.getInstance();
	}
	
	/**
	 * Loads the values from XML file into the HashTable.
	 */
	public void loadWBeMValues (int type) {
	  dbg.log (10, " the type is " + type);
	  // Type 1 selects UX WBEM, type 2 WMI, and every other value falls through to the Linux file.
	  if (type == 1) {
	     dbg.log (10, "Loading UXWBeM");
	     loadXML(UX_WBEM_COLLECTOR_XML);
	  }
	  else if (type == 2) {
	     dbg.log (10, "Loading WMI");
    	 loadXML(WMI_COLLECTOR_XML);
	  }
	  else {
         dbg.log (10, "Loading Lin");
    	 loadXML(LIN_WBEM_COLLECTOR_XML);
      }
	  // The same type is passed on so entries land under the platform whose file was just read.
	  if (rootElement != null) {
	     WalkAndPopulateHashMapWithXMLObjects(type);
	  }
	}
	
	/**
	 * Method that walks through the XML file and puts the objects into the hash table.
	 * Each attribute element holds a name and a datasource with
	 * namespace, classname and property children.
	 * @param type the collector type the attributes are stored under.
	 * also used if LIN !!
	 * */
	@SuppressWarnings("unchecked")
    private void WalkAndPopulateHashMapWithXMLObjects (int type) {
	  List nodes = rootElement.getChildren("attribute");
      Iterator i = nodes.iterator();
      while (i.hasNext()) {
      	Element attribute = (Element) i.next();
      	String attributeName =  attribute.getChildText("name");
      	// An attribute without a datasource child makes the next line throw; missing namespace,
      	// classname or property children give null values.
      	Element datasource = attribute.getChild("datasource");
	  	String ns = datasource.getChildText("namespace");
	  	String cn = datasource.getChildText("classname");
	  	String pn = datasource.getChildText("property");
	  	dbg.log (10, "the values are " + ns + " : " + cn + " : " + pn);
	  	CollectionAttribute ca = new CollectionAttribute(ns, cn, pn);
	  	// Each attribute name is stored with the type, so entries with the same name from
	  	// different platform files are kept apart by the table.
	  	collectionTable.putCollectionAttribute(attributeName, ca, type);
      }
	}
	// ------------------------------------------------
	
    /**
     * Method that walks through the XML (tracing)
     */
    @SuppressWarnings("unchecked")
	private void walkXMLTree (Element e) {
        // Recursive dump of an element, its attributes and all descendants to standard output, for
        // tracing.
        System.out.println("*Element, name:" +e.getName()+", text:"+e.getText());
        List attribtues = e.getAttributes();
        Iterator i = attribtues.iterator();
        while (i.hasNext()){
           Attribute attribute = (Attribute)i.next();
           System.out.println(" Attribute Name:" + attribute.getName() + " value  "+ attribute.getValue());
        }
        List nodes = e.getChildren();
        Iterator childIterator = nodes.iterator();
        while (childIterator.hasNext()){
           Element n = (Element)childIterator.next();
           walkXMLTree(n);		 
       }
    }
}
// END Of Class
