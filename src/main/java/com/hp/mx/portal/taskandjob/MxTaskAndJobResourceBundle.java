package com.hp.mx.portal.taskandjob;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the tasks and jobs pages and of job output, in the user's locale
 * (bundle com.hp.mx.portal.taskandjob.MxTaskAndJob).
 */
public class MxTaskAndJobResourceBundle
{
    private final ResourceBundle myBundle;

    public MxTaskAndJobResourceBundle(Locale locale)
    {
        // Throws MissingResourceException here when the bundle is absent. A null locale uses the
        // JVM default.
        myBundle = ResourceBundle.getBundle("com.hp.mx.portal.taskandjob.MxTaskAndJob",
            locale == null ? Locale.getDefault() : locale);
    }

    /** @return the text of the key, or the key itself when the bundle has none */
    public String getString(String key)
    {
        try {
            return myBundle.getString(key);
        }
        catch (MissingResourceException e) {
            // A missing key gives the key itself, so the page still shows some text.
            return key;
        }
    }
}
