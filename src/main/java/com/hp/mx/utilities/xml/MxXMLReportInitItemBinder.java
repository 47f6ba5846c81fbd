/*
 * Converts report items to and from empty item elements under a report-item-list root, while
 * MxXMLObjectBinder handles the list and the root check. The category, item name, view and view
 * column are optional string attributes. The access privilege is a number that is written as text
 * and parsed back when read.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.tools.reporting.ReportItemObj;
import com.hp.mx.exceptions.MxException;

import org.jdom.Element;

/**
 * Marshalling of report items (CONSTRUCTION/reportinititems.xml), after reportitemlist.dtd:
 * &lt;item category= name= db-view= db-view-column= access-privilege=/&gt;
 */
public class MxXMLReportInitItemBinder extends MxXMLObjectBinder {

    static final String DTD_FILE_NAME = "reportitemlist.dtd";
    static final String ROOT_ELEMENT_TAG = "report-item-list";

    public MxXMLReportInitItemBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    protected Element createObjectElement(Object object) {
        ReportItemObj item = (ReportItemObj) object;
        Element element = new Element("item");
        if (item.getCategoryName() != null) element.setAttribute("category", item.getCategoryName());
        if (item.getItemName() != null) element.setAttribute("name", item.getItemName());
        if (item.getDbViewName() != null) element.setAttribute("db-view", item.getDbViewName());
        if (item.getDbViewColumnName() != null) element.setAttribute("db-view-column", item.getDbViewColumnName());
        // The privilege is always written, unlike the string attributes, which are skipped when
        // null.
        element.setAttribute("access-privilege", String.valueOf(item.getAccessPrivilege()));
        return element;
    }

    protected Object unmarshalObject(Element element) throws MxException {
        ReportItemObj item = new ReportItemObj();
        item.setCategoryName(element.getAttributeValue("category"));
        item.setItemName(element.getAttributeValue("name"));
        item.setDbViewName(element.getAttributeValue("db-view"));
        item.setDbViewColumnName(element.getAttributeValue("db-view-column"));
        String privilege = element.getAttributeValue("access-privilege");
        try {
            // The value is trimmed before parsing, so " 3 " gives 3, and a missing attribute
            // leaves the item's own default privilege.
            if (privilege != null) item.setAccessPrivilege(Integer.parseInt(privilege.trim()));
        } catch (NumberFormatException e) {
            // A non-numeric value becomes MxXMLFileProcessingException with the
            // NumberFormatException as its cause, and that exception ends the whole unmarshal
            // loop.
            throw new MxXMLFileProcessingException("invalid access-privilege \"" + privilege + "\"", e);
        }
        return item;
    }
}
