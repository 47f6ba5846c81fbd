package com.hp.mx.portal.applet.utilities.resources;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Strings of one resource class in one language, as the string tables hold them. Keys are
 * "<class>_<subclass>_<resourceName>" in lower case; lookups ignore case.
 */
public class UIBundle implements Serializable
{
    static final long serialVersionUID = 4619503312740266014L;

    private final Hashtable myData;
    private final String myLanguage;

    public UIBundle(Hashtable data, String language)
    {
        myData = data;
        myLanguage = language;
    }

    public String getLanguage() { return myLanguage; }

    /** @return the string of the key, or null when the bundle has none */
    public String getString(String key)
    {
        if (key == null) return null;
        // Keys are held in lower case, so lowering the lookup key makes "Alarm_Title" and
        // "alarm_title" the same.
        return (String) myData.get(key.toLowerCase());
    }

    public String getString(String resourceClass, String subClass, String resourceName)
    {
        // The parts are joined with "_", and a null part adds the text "null". For example,
        // ("alerts", "page", "title") looks up "alerts_page_title".
        return getString(resourceClass + "_" + subClass + "_" + resourceName);
    }
}
