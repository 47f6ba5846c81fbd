package com.hp.mx.utilities.xml;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxNameValuePair;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.List;

import org.jdom.Element;

/**
 * Mx provides marshalling of MxNode objects.
 * This allows a node to be represented in XML.
 * Class that extends the MxXMLObjectBinder and provides the specific marshalling
 * implementations for an MxXMLNodeBinder.
 *
 */

public class MxXMLNodeBinder extends MxXMLObjectBinder {
    /**
     * The tracer name matches this class, so its trace output can be told apart from the other
     * binders.
     */
    private static final String TRACER_NAME = "MxXMLNodeBinder";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    static final String DTD_FILE_NAME = "nodelist.dtd";
    /**
     * The ROOT element name
     */
    static final String ROOT_ELEMENT_TAG = "node-list";
    /**
     * The NODE element name
     */
    static final String NODE_ELEMENT_NAME = "node";
    /**
     * The HOST_NAME attribute name
     */
    static final String HOST_NAME_ATTRIBUTE_NAME = "host-name";
	/**
	* The SW Attribute Element name
	*/
	static final String SW_ATTRIBUTE_ELEMENT_TAG = "sw-attribute";

	/**
	* The HW Attribute Element name
	*/
	static final String HW_ATTRIBUTE_ELEMENT_TAG = "hw-attribute";


    /**
     * Construct the XML Binder for MxNode Objects
     */
    public MxXMLNodeBinder() {
        // The DTD file name and the root tag go to the base binder, which wraps every node element
        // under "node-list".
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

	/**
	* Method to marshal a specific object. In this case, the Object is expected to be an MxNode
	* @return Element
	*/
	protected Element createObjectElement(Object object) {
		// The trace label reads "unmarshalObject(Object)" even though this method marshals, so its
		// trace lines look like entries of the unmarshal path.
		final String METHOD_NAME="unmarshalObject(Object)";
        DEBUG.enter(METHOD_NAME);

		// A ClassCastException is thrown if anything other than an MxNode is passed in.
		MxNode node=(MxNode) object;

		// create the node Element
		Element element = new Element(NODE_ELEMENT_NAME);
 
		MxNodeName nodeName=node.getName();
		// A null or empty name writes no attribute at all, so on the way back the node keeps
		// whatever name its constructor sets.
		if ((nodeName!=null) && (nodeName.length()!=0)) {
			element.setAttribute("name", nodeName.toString());
		}

		// set GUID as attribute
		MxGUID guid = node.getGUID();
		if (guid != null) {
			element.setAttribute("guid", guid.toString());
		}

		String hostname=node.getHostName();
		if ((hostname!=null) && (hostname.length()!=0)) {
			element.setAttribute(HOST_NAME_ATTRIBUTE_NAME, hostname.toString());
		}

        // create Hardware Attribute subelement
		MxNameValuePair[] hwAttributeList=node.getXMLHWAttributes();
		// The hardware list is read without a null check, so getXMLHWAttributes must return an
		// array, possibly empty.
		int listSize=hwAttributeList.length;
		for (int i=0; i<listSize; i++) {
			MxNameValuePair hwAttribute=hwAttributeList[i];
			String value=hwAttribute.getValue();
			
			// attributes without a value are skipped
			if ((value!=null) && (value.length()!=0)) {
				Element hwAttributeElement=new Element(HW_ATTRIBUTE_ELEMENT_TAG);
				hwAttributeElement.setAttribute("name",hwAttribute.getName());
				hwAttributeElement.setText(hwAttribute.getValue());
				element.addContent(hwAttributeElement);
			}

		}

        // create Software Attribute subelement
		MxNameValuePair[] swAttributeList=node.getXMLSWAttributes();
		// The software list must likewise be non-null, since its length is read directly.
		listSize=swAttributeList.length;
		for (int i=0; i<listSize; i++) {
			MxNameValuePair swAttribute=swAttributeList[i];
			String name=swAttribute.getName();
			String value=swAttribute.getValue();

			// attributes without a value are skipped
			if ((value!=null) && (value.length()!=0)) {
				Element swAttributeElement=new Element(SW_ATTRIBUTE_ELEMENT_TAG);
				swAttributeElement.setAttribute("name", name);
				swAttributeElement.setText(value);
				element.addContent(swAttributeElement);
			}
		}

  
		DEBUG.exit(METHOD_NAME);
		return element;
	}

	/**
	* Method to unmarshal a specific object. In this case, the Object is expected to be an MxNode
	* @return an Object that should be an MxNode
	*/
	protected Object unmarshalObject(Element objectElement) throws MxException {
		final String METHOD_NAME="unmarshalObject(Element)";
		DEBUG.enter(METHOD_NAME);

		MxNode node = new MxNode();

		// set GUID
		String guidString = objectElement.getAttributeValue("guid");
		if (guidString != null) {
			 // parseGUID, from the base binder, rewrites the attribute text before it goes to the
			 // MxGUID constructor.
			 String goodGUID = parseGUID(guidString);
			MxGUID guid = new MxGUID(goodGUID); 
			node.setGUID(guid);
		}
		
		// set name
		String nameString = objectElement.getAttributeValue("name");
		if (nameString != null) {
			MxNodeName nodeName= new MxNodeName(nameString);
			node.setName(nodeName);
		}

		// set hostname
		String hostString=objectElement.getAttributeValue(HOST_NAME_ATTRIBUTE_NAME);
		if (hostString!=null) {
			node.setHostName(hostString);
		}

		// set Hardware Attributes
		List hwAttributeElementList=objectElement.getChildren(HW_ATTRIBUTE_ELEMENT_TAG);
		int listSize=hwAttributeElementList.size();
		// Hardware attributes are applied in document order with setHWAttribute; a repeated name
		// is handed to the node again.
		for (int i=0; i<listSize; i++) {
			Element hwAttributeElement=(Element) hwAttributeElementList.get(i);
			String hwAttributeName=hwAttributeElement.getAttributeValue("name");
			String hwAttributeValue=hwAttributeElement.getText();
			node.setHWAttribute(hwAttributeName, hwAttributeValue);
		}

		// set Software Attributes
		List swAttributeElementList=objectElement.getChildren(SW_ATTRIBUTE_ELEMENT_TAG);
		listSize=swAttributeElementList.size();
		for (int i=0; i<listSize; i++) {
			Element swAttributeElement=(Element) swAttributeElementList.get(i);
			String swAttributeName=swAttributeElement.getAttributeValue("name");
			String swAttributeValue=swAttributeElement.getText();
			// Software attributes go through addSWAttribute rather than a setter, so each element
			// is passed to the node in order, repeats included.
			node.addSWAttribute(swAttributeName, swAttributeValue);
		}

		DEBUG.exit(METHOD_NAME);
        return node;
    }

}
