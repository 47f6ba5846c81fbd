package com.hp.mx.portal.ui;

import com.hp.mx.portal.res.MxResourceBean;
import com.hp.mx.utilities.InvalidCharCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspWriter;

/**
 * Base of the form beans of the pages: the logged-in user, the strings of the page (resource
 * bundle com.hp.mx.portal.res.<page>), the error messages the page shows, and HTML helpers.
 */
public class MxBean
{
    protected MxLoginBean myLoginBean;
    protected MxResourceBean myResourceBean;
    /**
     * Messages build up until clearAllErrorMessages is called.
     */
    protected List errorMessageList = new ArrayList();

    public void initialize(MxLoginBean loginBean, String pageName)
    {
        // loginBean must not be null because its locale is read here.
        initialize(loginBean, new MxResourceBean(loginBean.getLocale(), pageName));
    }

    public void initialize(MxLoginBean loginBean, MxResourceBean resourceBean)
    {
        myLoginBean = loginBean;
        myResourceBean = resourceBean;
    }

    public String getResourceString(String key)
    {
        // Before initialize, the key itself is returned.
        return myResourceBean == null ? key : myResourceBean.getString(key);
    }

    public void addErrorMessage(String message) { errorMessageList.add(message); }

    public void clearAllErrorMessages() { errorMessageList.clear(); }

    public List getErrorMessages() { return errorMessageList; }

    public boolean hasErrorMessages() { return !errorMessageList.isEmpty(); }

    /** @return the text escaped for HTML; null gives "" */
    public static String htmlSafe(String s) { return s == null ? "" : InvalidCharCheck.transformHTML(s); }

    /** @return the HTML text, or a non-breaking space when it is empty (so table cells keep their borders) */
    public String fixBlankHtmlString(String s)
    {
        // Trimming is used only for the test. Non-blank text is returned unchanged.
        return (s == null || s.trim().length() == 0) ? "&nbsp;" : s;
    }

    /** Opens the table of a bean's properties (debug display). */
    protected void debugTableStart(JspWriter out, String title) throws IOException
    {
        out.println("<table border='1' cellspacing='0' cellpadding='2'><tr><th colspan='2'>" + htmlSafe(title) + "</th></tr>");
    }

    /** @param value the property's value as HTML */
    protected void displayDebugTableRow(JspWriter out, String name, String value) throws IOException
    {
        // The name is escaped but value is written raw, so callers must pass HTML.
        out.println("<tr><td>" + htmlSafe(name) + "</td><td>" + value + "</td></tr>");
    }

    protected void debugTableFinish(JspWriter out) throws IOException
    {
        out.println("</table>");
    }

    /** Writes a failure of a bean's work to the log with the class it happened in. */
    public static void printExceptionInfo(Throwable e, Class where)
    {
        // Written to standard output, followed by the stack trace.
        System.out.println((where == null ? "" : where.getName() + ": ") + e);
        e.printStackTrace(System.out);
    }
}
