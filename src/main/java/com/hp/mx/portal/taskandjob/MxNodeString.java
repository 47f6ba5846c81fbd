package com.hp.mx.portal.taskandjob;

import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.ui.MxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a set of target systems for a page: the first names, as links to their system pages
 * unless plain text is asked for, then "and N more".
 */
public class MxNodeString
{
    private boolean mySafeQuotes = false;
    private boolean myPlainText = false;

    public MxNodeString() { }

    /** The size of the screen the text is laid out for (the count of names is given per call). */
    public MxNodeString(int screenWidth, int screenHeight) { }

    /** @param safe whether quotes are escaped for a JavaScript string */
    public void setSafeQuotes(boolean safe) { mySafeQuotes = safe; }

    public void setPlainText(boolean plain) { myPlainText = plain; }

    /** @param nodes the selected systems; at most maxNames are named */
    public String saveSelectedNodesString(MxObjList nodes, int maxNames, String more)
    {
        List names = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            // A system whose node could not be read is shown by its guid.
            names.add(nodes.get(i).getMxNode() == null ? nodes.get(i).getGuid() : nodes.get(i).getMxNode().getNameString());
        }
        return saveSelectedNodesString(names, maxNames, more);
    }

    /** @param nodes the names of the systems; at most maxNames are named */
    public String saveSelectedNodesString(List nodes, int maxNames, String more)
    {
        StringBuffer sb = new StringBuffer();
        // Example: 5 names with maxNames 3 give three names, then " and 2 more". A maxNames of 0
        // names none.
        int n = Math.min(nodes.size(), maxNames);
        for (int i = 0; i < n; i++) {
            String name = String.valueOf(nodes.get(i));
            if (i > 0) sb.append(", ");
            if (myPlainText) {
                sb.append(name);
            }
            else {
                // The name is escaped for HTML only and is not URL-encoded.
                sb.append("<a href='/mxportal/DevicePage/devicepage.jsp?nodeName=")
                  .append(MxBean.htmlSafe(name)).append("'>")
                  .append(MxBean.htmlSafe(name)).append("</a>");
            }
        }
        if (nodes.size() > n) {
            // When more is given, it replaces the whole tail, count included.
            sb.append(more != null ? more : " and " + (nodes.size() - n) + " more");
        }
        String s = sb.toString();
        // Backslashes are escaped first, so the backslashes added before quotes are not doubled.
        // Example: it's becomes it\'s.
        return mySafeQuotes ? s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"") : s;
    }
}
