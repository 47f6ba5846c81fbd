package com.hp.mx.utilities.xml;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxNameValuePair;
import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.exceptions.MxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Base of the binders between objects and the XML files of one format: a root element holding one
 * element per object, with the format's DTD named in the document type. A subclass marshals one
 * object (createObjectElement) and unmarshals one element (unmarshalObject). Client attributes of
 * an MxObject are written as client-attribute elements (name attribute, value as text).
 */
public abstract class MxXMLObjectBinder {

    /**
     * Every format writes its client attributes under this tag, and reading finds them by it.
     */
    static final String CLIENT_ATTRIBUTE_ELEMENT_TAG = "client-attribute";

    private final String myDtdFileName;
    private final String myRootElementTag;

    protected MxXMLObjectBinder(String dtdFileName, String rootElementTag) {
        myDtdFileName = dtdFileName;
        myRootElementTag = rootElementTag;
    }

    /** one object as its element */
    protected abstract Element createObjectElement(Object object);

    /** one element as its object */
    protected abstract Object unmarshalObject(Element objectElement) throws MxException;

    /**
     * Names the format's DTD in the document.
     */
    public Document setDocType(Document doc) {
        // The root tag and the DTD file name become the document type's root name and system ID.
        doc.setDocType(new DocType(myRootElementTag, myDtdFileName));
        return doc;
    }

    /**
     * The document of the objects.
     */
    public Document marshal(List objects) {
        // One child per object, in list order; an empty list gives an empty root.
        Element root = new Element(myRootElementTag);
        for (Iterator it = objects.iterator(); it.hasNext();) {
            root.addContent(createObjectElement(it.next()));
        }
        return setDocType(new Document(root));
    }

    /**
     * The objects of the document, one per child of its root.
     * @throws MxXMLFileProcessingException when the root is not this format's
     */
    public List unmarshal(Document doc) throws MxException {
        Element root = doc.getRootElement();
        // Checked before any child is read, so a file of another format yields no objects at all.
        if (!myRootElementTag.equals(root.getName())) {
            throw new MxXMLFileProcessingException("the root element is <" + root.getName()
                                                   + ">, not <" + myRootElementTag + ">");
        }
        // Every child element counts as an object whatever its name; an empty root gives an empty
        // list.
        List children = root.getChildren();
        List objects = new ArrayList(children.size());
        for (Iterator it = children.iterator(); it.hasNext();) {
            objects.add(unmarshalObject((Element) it.next()));
        }
        return objects;
    }

    /**
     * The 32 hex digits of a GUID written with or without separators ("-", blanks, braces).
     * @throws MxXMLFileProcessingException when that is not a GUID
     */
    protected String parseGUID(String guidString) throws MxXMLFileProcessingException {
        // Strips whitespace, braces, dashes and colons, so
        // "{00112233-4455-6677-8899-AABBCCDDEEFF}" becomes "00112233445566778899AABBCCDDEEFF"; the
        // error message quotes the text as written.
        String digits = guidString.replaceAll("[\\s{}\\-:]", "");
        if (!MxGUID.isValidFormat(digits)) {
            throw new MxXMLFileProcessingException("invalid GUID \"" + guidString + "\"");
        }
        return digits;
    }

    /**
     * Adds the client attributes of the object to its element.
     */
    protected Element createClientAttributeElements(Object object, Element element) {
        // The object must be an MxObject; a null array adds nothing.
        MxNameValuePair[] pairs = ((MxObject) object).getClientAttributes();
        for (int i = 0; null != pairs && i < pairs.length; i++) {
            Element attr = new Element(CLIENT_ATTRIBUTE_ELEMENT_TAG);
            attr.setAttribute("name", pairs[i].getName());
            attr.setText(pairs[i].getValue());
            element.addContent(attr);
        }
        return element;
    }

    /**
     * Gives the object the client attributes of its element.
     */
    protected Object unmarshalClientAttributeElements(Element element, Object object) {
        // Client attributes are added in the order their elements appear.
        List attrs = element.getChildren(CLIENT_ATTRIBUTE_ELEMENT_TAG);
        for (Iterator it = attrs.iterator(); it.hasNext();) {
            Element attr = (Element) it.next();
            ((MxObject) object).addClientAttribute(attr.getAttributeValue("name"), attr.getText());
        }
        return object;
    }
}
