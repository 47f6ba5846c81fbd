/*
 * Holds one report's number, name, query name and id, view option and item list as plain fields
 * with no checks between them; queryName and queryId are set separately, so nothing keeps them
 * matching.
 */
package com.hp.mx.core.tools.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * A report: the items (names) it shows for the systems of a query.
 */
public class ReportConfigObj {
    private int reportId = 0;
    private String reportName;
    private String queryName;
    /**
     * -1 is also what ReportUtil.FindQuery returns when no query has the given name.
     */
    private int queryId = -1;
    private String viewOption;
    private List itemList = new ArrayList();

    public int getReportId() { return reportId; }
    public void setReportId(int id) { reportId = id; }
    public String getReportName() { return reportName; }
    public void setReportName(String s) { reportName = s; }
    public String getQueryName() { return queryName; }
    public void setQueryName(String s) { queryName = s; }
    public int getQueryId() { return queryId; }
    public void setQueryId(int id) { queryId = id; }
    public String getViewOption() { return viewOption; }
    public void setViewOption(String s) { viewOption = s; }
    public List getItemList() { return itemList; }
    public void setItemList(List l) { itemList = l; }
}
