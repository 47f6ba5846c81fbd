package com.hp.mx.utilities.xml;

import com.hp.mx.core.utilities.resourcestring.ResourceStringObj;
import com.hp.mx.core.utilities.resourcestring.langList;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Mx provides marshalling of resource strings. This allows a ResourceStringObj to be represented in XML.
 * A ResourceStringObj contains a resource name, a class, a subclass and a list of localized values.
 *
 * @see MxXMLObjectBinder
 */
public class MxXMLResourceStringBinder extends MxXMLObjectBinder {
	/**
	 * This tracer name says "MxXMLReportBinder", so trace output from this class shows up under
	 * that name.
	 */
	private static final String TRACER_NAME = "MxXMLReportBinder";
	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

	static final String DTD_FILE_NAME = "resourcestringlist.dtd";
	static final String ROOT_ELEMENT_TAG = "resourcestringlist";
	static final String RESOURCE_ELEMENT_TAG = "resourcestring";
	static final String RESOURCE_NAME_ELEMENT_TAG = "resourceName";
	static final String RESOURCE_CLASS_ELEMENT_TAG = "class";
	static final String RESOURCE_SUBCLASS_ELEMENT_TAG = "subclass";
	static final String RESOURCE_LANG_ELEMENT_TAG = "langlist";
	static final String RESOURCE_LANG_NAME_ATTRIBUTE = "name";
	/**
	 * The four language tags are public and match the language codes tested in
	 * createObjectElement.
	 */
	public static final String RESOURCE_EN_ELEMENT_TAG = "en";
	public static final String RESOURCE_FR_ELEMENT_TAG = "fr";
	public static final String RESOURCE_JP_ELEMENT_TAG = "jp";
	public static final String RESOURCE_ES_ELEMENT_TAG = "es";

	/**
	 * Construct the XML Binder for ResourceStringObj Objects
	 */
	public MxXMLResourceStringBinder() {
		super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
	}
	
	/**
	 * Method to marshal a specific object. 
	 * @param object - The Object to be marshalled into the specific XML schema of MxXMLObjectBinder.
	 * @return The XML Element representation of the input Object.
	 */
	protected Element createObjectElement(Object object) {
		final String METHOD_NAME="createObjectElement(MxObject)";
		DEBUG.enter(METHOD_NAME);

		ResourceStringObj rObj = (ResourceStringObj)object;
		// create the object Element
		Element element = new Element(RESOURCE_ELEMENT_TAG);
		Element tempElement;
		// The langlist element and its four children are created up front, so each language tag
		// can appear at most once in the output.
		Element langElement = new Element(RESOURCE_LANG_ELEMENT_TAG);
		Element tempENElement = new Element(RESOURCE_EN_ELEMENT_TAG);
		Element tempJPElement = new Element(RESOURCE_JP_ELEMENT_TAG);
		Element tempFRElement = new Element(RESOURCE_FR_ELEMENT_TAG);
		Element tempESElement = new Element(RESOURCE_ES_ELEMENT_TAG);		

		// A null object still returns an empty "resourcestring" element and does not throw.
		if (rObj != null) {
			// Class, name and subclass are each written only when non-empty, in the order class,
			// resourceName, subclass.
			if (rObj.getResourceClass() != null && rObj.getResourceClass().length() > 0) {
				tempElement= new Element(RESOURCE_CLASS_ELEMENT_TAG);
				tempElement.addContent(rObj.getResourceClass());
				element.addContent(tempElement);
			}
			
			if (rObj.getResourceName() != null && rObj.getResourceName().length() > 0) {
				tempElement= new Element(RESOURCE_NAME_ELEMENT_TAG);
				tempElement.addContent(rObj.getResourceName());
				element.addContent(tempElement);
			}
			
			if (rObj.getSubClass() != null && rObj.getSubClass().length() > 0) {
				tempElement= new Element(RESOURCE_SUBCLASS_ELEMENT_TAG);
				tempElement.addContent(rObj.getSubClass());
				element.addContent(tempElement);
			}
			
			if (rObj.getLocoList() != null ) {
			// Use the locoList to get elements to add here.
				ArrayList tempList = rObj.getLocoList();
				int size = tempList.size();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						// A null entry in the list is skipped.
						langList ltemp = (langList)tempList.get(i);
						if (ltemp != null) {
							// getLanguage must not return null here; any code other than en, jp,
							// fr or es is dropped silently.
							if (ltemp.getLanguage().equals("en")) {
								tempENElement.addContent(ltemp.getValue());
								// If a language appears twice, the second value is appended as
								// more text to the same child element. That element is already
								// attached to langlist, so addContent is called on it again.
								langElement.addContent(tempENElement);
							}

							if (ltemp.getLanguage().equals("jp")) {
								tempJPElement.addContent(ltemp.getValue());
								langElement.addContent(tempJPElement);
							}

							if (ltemp.getLanguage().equals("fr")) {
								tempFRElement.addContent(ltemp.getValue());
								langElement.addContent(tempFRElement);
							}

							if (ltemp.getLanguage().equals("es")) {
								tempESElement.addContent(ltemp.getValue());
								langElement.addContent(tempESElement);
							}
						}
					}
				}
			}
			  
			// langElement is never null at this point, so "langlist" is always written, even with
			// no children.
			if ( langElement != null) {
				element.addContent(langElement);
			}
		}

		return element;

	}

	/**
	 * Method to unmarshal a specific object. 
	 * @param objectElement - The XML Element to be interpreted as a Mx Object within the MxXMLObjectBinder schema
	 * @return Object
	 * @throws MxException 
	 */
	protected Object unmarshalObject(Element objectElement) throws MxException {
		final String METHOD_NAME= "unmarshalObject(Element)";
		DEBUG.enter(METHOD_NAME);

		ResourceStringObj rObj = new ResourceStringObj();

		Element name = objectElement.getChild(RESOURCE_NAME_ELEMENT_TAG);
		if (name != null) {
			rObj.setResourceName(name.getText());
		}

		Element myClassNameElement = objectElement.getChild(RESOURCE_CLASS_ELEMENT_TAG);
		if (myClassNameElement != null) {
			rObj.setResourceClass(myClassNameElement.getText());
		}

		Element mySubClassNameElement = objectElement.getChild(RESOURCE_SUBCLASS_ELEMENT_TAG);
		if (mySubClassNameElement != null) {
			rObj.setsubClass(mySubClassNameElement.getText());
		}
		
		ArrayList alist = new ArrayList();
		Element myLangRoot = objectElement.getChild(RESOURCE_LANG_ELEMENT_TAG);
		if (myLangRoot != null) {
			// Every child of langlist is read, whatever its tag. The language is taken from a
			// "name" attribute when present, else from the tag name, which is what
			// createObjectElement writes.
			List langElemList = myLangRoot.getChildren();
			Iterator iter = langElemList.iterator();
			while (iter.hasNext()) {
				Element curLangElem = (Element)iter.next();
				langList ltemp = new langList();
				String lang = curLangElem.getAttributeValue(RESOURCE_LANG_NAME_ATTRIBUTE);
				ltemp.setLanguage(lang != null ? lang : curLangElem.getName());
				ltemp.setValue(curLangElem.getText());
				alist.add(ltemp);
			}
		}
		// An absent or empty langlist leaves the object's loco list as the constructor set it.
		if (!alist.isEmpty()){
			rObj.setLocoList(alist);
		}

		return rObj;

	}
}
