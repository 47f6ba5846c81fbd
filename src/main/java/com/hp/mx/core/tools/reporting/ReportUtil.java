package com.hp.mx.core.tools.reporting;

import com.hp.mx.core.querymanager.Query;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helpers of report registration.
 */
public class ReportUtil {
    /** Optional bundle of localized report category and item names, keyed by name. */
    public static final String DISPLAY_NAMES = "com.hp.mx.core.tools.reporting.reportDisplayNames";
    private static final ReportUtil ourInstance = new ReportUtil();

    public static ReportUtil instance() {
        return ourInstance;
    }

    /** @return the id of the named query, or -1 when there is none */
    public int FindQuery(String queryName) {
        // A null name skips the lookup and gives -1.
        Query q = (queryName == null) ? null : Query.getQuery(queryName);
        return (q == null) ? -1 : q.getId();
    }

    /** @return the localized display name of a category or item, or the name itself */
    public String getDisplayName(String name, Locale locale) {
        // A missing bundle and a missing key both throw MissingResourceException, so either way
        // the name itself comes back.
        try {
            return ResourceBundle.getBundle(DISPLAY_NAMES, locale).getString(name);
        } catch (MissingResourceException e) {
            return name;
        }
    }

    /**
     * Joins with "," and no spaces: [a, b] gives "a,b", an empty list gives "". A first element
     * that prints as "" leaves no separator before the next one, so ["", "b"] gives "b".
     */
    public String listToString(List list) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = list.iterator(); i.hasNext();)
            sb.append(sb.length() == 0 ? "" : ",").append(i.next());
        return sb.toString();
    }

    public String localeToString(Locale locale) {
        // A null locale gives "".
        return (locale == null) ? "" : locale.toString();
    }
}
