/*
 * Converts authorizations to and from "authorization" elements, passing the DTD file and root tag
 * to the superclass. Each element holds the user and toolbox names, plus either a node or a
 * node-group attribute. Which one is written depends on the authorization's class; which one is
 * read depends on which attribute is present. Only names are stored, so reading builds name
 * objects without resolving them.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.authorizationmanager.MxAuthorization;
import com.hp.mx.core.authorizationmanager.MxNodeAuthorization;
import com.hp.mx.core.authorizationmanager.MxNodeGroupAuthorization;
import com.hp.mx.core.nodegroupmanager.MxNodeGroupName;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.toolboxmanager.MxToolBoxName;
import com.hp.mx.exceptions.MxException;

import org.jdom.Element;

/**
 * Marshalling of authorizations (setup authorization files), after authorizationlist.dtd:
 * &lt;authorization user= toolbox= node=/&gt; or &lt;authorization user= toolbox= node-group=/&gt;.
 * Everything is named; the population resolves the names.
 */
public class MxXMLAuthorizationBinder extends MxXMLObjectBinder {

    static final String DTD_FILE_NAME = "authorizationlist.dtd";
    static final String ROOT_ELEMENT_TAG = "authorization-list";

    public MxXMLAuthorizationBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    protected Element createObjectElement(Object object) {
        MxAuthorization auth = (MxAuthorization) object;
        Element element = new Element("authorization");
        element.setAttribute("user", auth.getUserName().toString());
        element.setAttribute("toolbox", auth.getToolBoxName().toString());
        // An authorization of neither subclass gets an element with only user and toolbox, which
        // unmarshalObject rejects when it is read back.
        if (auth instanceof MxNodeAuthorization) {
            element.setAttribute("node", ((MxNodeAuthorization) auth).getNodeName().toString());
        } else if (auth instanceof MxNodeGroupAuthorization) {
            element.setAttribute("node-group", ((MxNodeGroupAuthorization) auth).getNodeGroupName().toString());
        }
        return element;
    }

    protected Object unmarshalObject(Element element) throws MxException {
        MxUserName user = new MxUserName(element.getAttributeValue("user"));
        MxToolBoxName toolbox = new MxToolBoxName(element.getAttributeValue("toolbox"));
        String node = element.getAttributeValue("node");
        // The node attribute is checked first, so an element carrying both node and node-group
        // becomes a node authorization and the group is ignored.
        if (node != null) return new MxNodeAuthorization(user, toolbox, new MxNodeName(node));
        String group = element.getAttributeValue("node-group");
        if (group != null) return new MxNodeGroupAuthorization(user, toolbox, new MxNodeGroupName(group));
        // Reached when neither attribute is present, such as for an element written from an
        // authorization of another kind.
        throw new MxXMLFileProcessingException("an authorization names neither a node nor a node group");
    }
}
