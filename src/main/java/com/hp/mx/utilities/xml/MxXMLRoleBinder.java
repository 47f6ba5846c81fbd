package com.hp.mx.utilities.xml;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.toolboxmanager.MxToolBox;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import org.jdom.Element;

/**
 * Mx provides marshalling of MxToolBox objects. This allows a role to be represented in XML.
 * createObjectElement() is responsible for creating a role element from a role object.
 * A role is represented in XML according to the rolelist.dtd.
 *
 */

public class MxXMLRoleBinder extends MxXMLObjectBinder {
	private static final String TRACER_NAME = "MxXMLRoleBinder";
	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

	/** file name of the dtd schema*/
	static final String DTD_FILE_NAME = "rolelist.dtd";
	/** The ROOT element name*/
	static final String ROOT_ELEMENT_TAG = "role-list";
	/** The ROLE element name*/
	static final String ROLE_ELEMENT_TAG = "role";
	/** The ROLE ENABLED element name*/
	static final String ENABLEMENT_ELEMENT_TAG = "enabled";


	/**
	 * Construct the XML Binder for MxToolBox Objects
	 */
	public MxXMLRoleBinder() {
		super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
	}

	/**
	 * Method to marshal a specific object. In this case, the Object is expected to be an role
	 * @param object 
	 * @return Element
	 */
	protected Element createObjectElement(Object object) {
		final String METHOD_NAME="createObjectElement(Object)";
		DEBUG.enter(METHOD_NAME);

		// A ClassCastException is thrown if the object is not an MxToolBox.
		MxToolBox toolbox=(MxToolBox) object;

		// create the role Element
		Element element = new Element(ROLE_ELEMENT_TAG);

		// Set the name
		MxToolBoxName toolboxName=toolbox.getName();
		if (toolboxName!=null) {
			element.setAttribute("name", toolboxName.toString());
		}

		// Set the GUID
		MxGUID guid = toolbox.getGUID();
		if (guid != null) {
			element.setAttribute("guid", guid.toString());
		}

		// Set the Enabled State
		Element enabledElement=new Element(ENABLEMENT_ELEMENT_TAG);
		if (toolbox.getIsEnabled()) {
			enabledElement.setAttribute("value",Boolean.TRUE.toString());
		} else {
			enabledElement.setAttribute("value",Boolean.FALSE.toString());
		}
		element.addContent(enabledElement);

		// Set the Description Element
		String description=toolbox.getDescription();
		if ((description!=null) && (description.length()>0)) {
			Element descriptionElement=new Element("description");
			descriptionElement.setText(description);
			element.addContent(descriptionElement);
		}

		// create ClientAttribute list if set
		element = createClientAttributeElements(toolbox, element);

		DEBUG.exit(METHOD_NAME);
		return element;

	}

	/**
	 * Method to unmarshal a specific object. In this case, the Object is expected to be an MxToolBox
	 * @param objectElement 
	 * @return Object
	 * @throws MxException 
	 */
	protected Object unmarshalObject(Element objectElement) throws MxException {
		final String METHOD_NAME="unmarshalObject(Element)";
		DEBUG.enter(METHOD_NAME);

		MxToolBox toolbox = new MxToolBox();

		// set role name
		String nameString=objectElement.getAttributeValue("name");
		if (nameString!=null) {
			MxToolBoxName toolboxName=new MxToolBoxName(nameString);
			toolbox.setName(toolboxName);
		}

		// unmarshal GUID
		String guidString = objectElement.getAttributeValue("guid");
		if (guidString != null) {
			 // parseGUID rewrites the GUID text before it is passed to MxGUID, as in the other
			 // binders.
			 String goodGUID = parseGUID(guidString);
			MxGUID guid = new MxGUID(goodGUID); 
			toolbox.setGUID(guid);
		}

		// set role enable state
		Element enablementElement=objectElement.getChild(ENABLEMENT_ELEMENT_TAG);
		if (enablementElement != null) {
			 // new Boolean(String) gives true only for "true" in any case; anything else, or a
			 // missing value attribute, gives false.
			 Boolean enabled= new Boolean(enablementElement.getAttributeValue("value"));
			toolbox.setIsEnabled(enabled);
		}

		// set role description
		Element descriptionElement=objectElement.getChild("description"); 
		if (descriptionElement != null) {
			 toolbox.setDescription(descriptionElement.getText());
		}

		// unmarshal ClientAttribute list internally
		toolbox=(MxToolBox) unmarshalClientAttributeElements(objectElement, toolbox);

		DEBUG.exit(METHOD_NAME);
		return toolbox;
	}

}
