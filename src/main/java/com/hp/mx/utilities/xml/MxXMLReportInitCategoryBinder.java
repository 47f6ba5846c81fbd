/*
 * Converts report categories to and from empty category elements under a report-category-list
 * root, while MxXMLObjectBinder handles the list and the root check. Each category carries only a
 * name and a database view name, both as attributes.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.tools.reporting.ReportCategoryObj;
import com.hp.mx.exceptions.MxException;

import org.jdom.Element;

/**
 * Marshalling of report categories (CONSTRUCTION/reportinitcategories.xml), after
 * reportcategorylist.dtd: &lt;category name= db-view=/&gt;
 */
public class MxXMLReportInitCategoryBinder extends MxXMLObjectBinder {

    static final String DTD_FILE_NAME = "reportcategorylist.dtd";
    static final String ROOT_ELEMENT_TAG = "report-category-list";

    public MxXMLReportInitCategoryBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    protected Element createObjectElement(Object object) {
        ReportCategoryObj category = (ReportCategoryObj) object;
        Element element = new Element("category");
        if (category.getCategoryName() != null) element.setAttribute("name", category.getCategoryName());
        // Attributes are written only when set, and reading sets null for any attribute that is
        // missing.
        if (category.getDbViewName() != null) element.setAttribute("db-view", category.getDbViewName());
        return element;
    }

    protected Object unmarshalObject(Element element) throws MxException {
        ReportCategoryObj category = new ReportCategoryObj();
        category.setCategoryName(element.getAttributeValue("name"));
        category.setDbViewName(element.getAttributeValue("db-view"));
        return category;
    }
}
