/*
 * Converts report definitions to and from report elements under a report-list root, one element
 * per ReportConfigObj. MxXMLObjectBinder drives the loop over the list or the root's children and
 * checks the root. The report name, query and view are attributes, and the item list becomes item
 * children in list order. No client-attribute elements are written or read for reports.
 */
package com.hp.mx.utilities.xml;

import com.hp.mx.core.tools.reporting.ReportConfigObj;
import com.hp.mx.exceptions.MxException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Marshalling of report definitions (CONSTRUCTION/reportlist.xml), after reportlist.dtd:
 * &lt;report name= query= view=&gt;&lt;item&gt;item name&lt;/item&gt;...&lt;/report&gt;
 */
public class MxXMLReportBinder extends MxXMLObjectBinder {

    static final String DTD_FILE_NAME = "reportlist.dtd";
    static final String ROOT_ELEMENT_TAG = "report-list";

    public MxXMLReportBinder() {
        super(DTD_FILE_NAME, ROOT_ELEMENT_TAG);
    }

    protected Element createObjectElement(Object object) {
        ReportConfigObj report = (ReportConfigObj) object;
        Element element = new Element("report");
        // Each attribute is written only when it is set, so a missing one reads back as null.
        if (report.getReportName() != null) element.setAttribute("name", report.getReportName());
        if (report.getQueryName() != null) element.setAttribute("query", report.getQueryName());
        if (report.getViewOption() != null) element.setAttribute("view", report.getViewOption());
        if (report.getItemList() != null) {
            for (Iterator it = report.getItemList().iterator(); it.hasNext();) {
                Element item = new Element("item");
                // String.valueOf writes a null list entry as the text null and uses toString for
                // any other entry.
                item.setText(String.valueOf(it.next()));
                element.addContent(item);
            }
        }
        return element;
    }

    protected Object unmarshalObject(Element element) throws MxException {
        ReportConfigObj report = new ReportConfigObj();
        report.setReportName(element.getAttributeValue("name"));
        report.setQueryName(element.getAttributeValue("query"));
        report.setViewOption(element.getAttributeValue("view"));
        List items = new ArrayList();
        for (Iterator it = element.getChildren("item").iterator(); it.hasNext();) {
            // Item text is trimmed, so blanks around an item name do not survive a read.
            items.add(((Element) it.next()).getTextTrim());
        }
        // An item list is always set, and it is empty when the report has no item children.
        report.setItemList(items);
        return report;
    }
}
