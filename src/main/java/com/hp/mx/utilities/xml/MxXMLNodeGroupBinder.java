/*
 * Converts node groups to and from node-group elements under a node-group-list root.
 * MxXMLObjectBinder loops over the list or over the root's children and calls createObjectElement
 * or unmarshalObject once for each group. MxXMLFormat.getFormat maps the node-group-list root to
 * this format, and its getBinder returns a new instance. Members are stored only by node name, so
 * reading gives member nodes that hold just a name.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.nodegroupmanager.MxMemberNode;
import com.hp.mx.core.nodegroupmanager.MxNodeGroup;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupName;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.exceptions.MxException;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Marshalling of MxNodeGroup objects (setup node group files), after nodegrouplist.dtd:
 * &lt;node-group name= guid=&gt;&lt;description/&gt;&lt;member name=/&gt;... client attributes&lt;/node-group&gt;
 * The members are named; the population resolves the names to nodes.
 */
public class MxXMLNodeGroupBinder extends MxXMLObjectBinder {

    static final String DTD_FILE_NAME = "nodegrouplist.dtd";
    /**
     * MxXMLFormat reads this to recognise the format, and unmarshal compares it against the
     * document's root element.
     */
    static final String ROOT_ELEMENT_TAG = "node-group-list";

    public MxXMLNodeGroupBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    protected Element createObjectElement(Object object) {
        MxNodeGroup group = (MxNodeGroup) object;
        Element element = new Element("node-group");
        if (group.getNameString() != null) element.setAttribute("name", group.getNameString());
        if (group.getGUID() != null) element.setAttribute("guid", group.getGUID().toString());
        String description = group.getDescription();
        // An empty description writes no element, so it reads back as no description rather than
        // as an empty one.
        if (description != null && description.length() > 0) {
            Element d = new Element("description");
            d.setText(description);
            element.addContent(d);
        }
        MxMemberNode[] members = group.getMemberNodes();
        // A null member array writes no member elements, the same as an empty array.
        for (int i = 0; members != null && i < members.length; i++) {
            Element m = new Element("member");
            m.setAttribute("name", members[i].getNodeName().toString());
            element.addContent(m);
        }
        // Client-attribute elements follow the members, and the base class finds them by tag when
        // reading.
        return createClientAttributeElements(group, element);
    }

    protected Object unmarshalObject(Element element) throws MxException {
        MxNodeGroup group = new MxNodeGroup(new MxNodeGroupName(element.getAttributeValue("name")));
        String guid = element.getAttributeValue("guid");
        // parseGUID strips separators and rejects a malformed value with
        // MxXMLFileProcessingException before any GUID object is built.
        if (guid != null) group.setGUID(new MxGUID(parseGUID(guid)));
        String description = element.getChildText("description");
        if (description != null) group.setPersistedDescription(description);
        // Members are added in document order, and children other than description, member and
        // client-attribute are not read.
        for (Iterator it = element.getChildren("member").iterator(); it.hasNext();) {
            Element m = (Element) it.next();
            group.addMemberNode(new MxMemberNode(new MxNodeName(m.getAttributeValue("name"))));
        }
        return unmarshalClientAttributeElements(element, group);
    }
}
