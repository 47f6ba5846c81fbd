/*
 * Converts users to and from user elements under a user-list root, while MxXMLObjectBinder loops
 * over the list or the root's children. Rights, privileges and IP ranges are attributes, and
 * client attributes are child elements. MxXMLFormat maps the user-list root to this binder.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.exceptions.MxException;

import org.jdom.Element;

/**
 * Marshalling of MxUser objects (setup user files), after userlist.dtd:
 * &lt;user name= guid= full-rights= privileges= ip-ranges=&gt; client attributes &lt;/user&gt;
 */
public class MxXMLUserBinder extends MxXMLObjectBinder {

    static final String DTD_FILE_NAME = "userlist.dtd";
    static final String ROOT_ELEMENT_TAG = "user-list";

    public MxXMLUserBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    protected Element createObjectElement(Object object) {
        MxUser user = (MxUser) object;
        Element element = new Element("user");
        if (user.getName() != null) element.setAttribute("name", user.getName().toString());
        if (user.getGUID() != null) element.setAttribute("guid", user.getGUID().toString());
        // full-rights and privileges are always written, and ip-ranges is written only when it is
        // not empty.
        element.setAttribute("full-rights", String.valueOf(user.isFullRights()));
        element.setAttribute("privileges", String.valueOf(user.getPrivileges()));
        if (user.getIPRanges() != null && user.getIPRanges().length() > 0) {
            element.setAttribute("ip-ranges", user.getIPRanges());
        }
        return createClientAttributeElements(user, element);
    }

    protected Object unmarshalObject(Element element) throws MxException {
        String name = element.getAttributeValue("name");
        // A missing name builds the user with the no-argument constructor rather than a named one.
        MxUser user = (name == null) ? new MxUser() : new MxUser(new MxUserName(name));
        String guid = element.getAttributeValue("guid");
        if (guid != null) user.setGUID(new MxGUID(parseGUID(guid)));
        // Boolean.valueOf gives false for a missing or non-true value and ignores case, but this
        // text is not trimmed, so " true " reads as false.
        user.setFullRights(Boolean.valueOf(element.getAttributeValue("full-rights")).booleanValue());
        String privileges = element.getAttributeValue("privileges");
        try {
            // The value is trimmed before parsing; a missing value leaves the user's own
            // privileges, and a non-number is rejected with the parse error as its cause.
            if (privileges != null) user.setPrivileges(Integer.parseInt(privileges.trim()));
        } catch (NumberFormatException e) {
            throw new MxXMLFileProcessingException("invalid privileges \"" + privileges + "\"", e);
        }
        // An empty IP range string is never written, so both an empty and a missing range list
        // read back as null.
        user.setIPRanges(element.getAttributeValue("ip-ranges"));
        return unmarshalClientAttributeElements(element, user);
    }
}
