/*
 * Receives each list found by the query enumeration and writes an HTML radio button for the lists
 * of one query type, with a category heading before them. State carries across calls: myCategory
 * remembers the last heading written, and myContext holds the selection that decides which button
 * is checked. setQueryContext must be called before the enumeration for a selection to show.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.foldermanager.QueryEnumerator;
import com.hp.mx.core.querymanager.QueryType;
import com.hp.mx.core.querymanager.View;
import com.hp.mx.portal.core.MxObj;
import com.hp.mx.portal.core.MxObjList;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

/**
 * Writes the lists the task wizard offers as targets, grouped by category: one radio button a
 * list of the wanted kind ("device" or "event"), the selected list checked.
 */
public class MxTaskWizardQueryListener implements QueryEnumerator.Listener
{
    private final JspWriter myOut;
    private final QueryType myType;
    private final Locale myLocale;
    private MxObjList myContext = new MxObjList();
    private String myCategory = null;

    public MxTaskWizardQueryListener(MxLoginBean user, String listType, String language, JspWriter out)
    {
        myOut = out;
        // Any list type other than "event", compared without case, selects device lists.
        myType = "event".equalsIgnoreCase(listType) ? QueryType.EVENT : QueryType.DEVICE;
        myLocale = new Locale(language);
    }

    public void setQueryContext(MxObjList selectedLists) { myContext = selectedLists; }

    public void queryFound(String category, View view)
    {
        if (!myType.equals(view.getQuery().getQueryType())) return;
        try {
            // A heading is written only when the category differs from the previous call, so a
            // category reached again after another one gets a second heading.
            if (!String.valueOf(category).equals(myCategory)) {
                myCategory = String.valueOf(category);
                myOut.println("<div class='mxlist-category'>" + MxBean.htmlSafe(myCategory) + "</div>");
            }
            // The id is compared as text because list selections store the view id as a string
            // (MxObjSelections.addQuery).
            String id = String.valueOf(view.getId());
            boolean checked = myContext.getFiltered(MxObj.LIST).listIterator().hasNext()
                && myContext.get(0).getGuid().equals(id);
            myOut.println("<div><input type='radio' name='listID' value='" + id + "'" + (checked ? " checked" : "")
                + ">" + MxBean.htmlSafe(view.getDisplayName(myLocale)) + "</div>");
        }
        catch (IOException e) {
        }
    }
}
