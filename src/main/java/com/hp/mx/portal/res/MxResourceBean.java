package com.hp.mx.portal.res;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of one portal resource bundle (com.hp.mx.portal.res.<name>) in the user's locale.
 */
public class MxResourceBean
{
    private ResourceBundle myBundle;
    private Locale myLocale;

    public MxResourceBean(Locale locale, String name)
    {
        // A null locale falls back to the JVM default.
        myLocale = (locale == null) ? Locale.getDefault() : locale;
        // getBundle throws MissingResourceException when the bundle is absent. A bad page name
        // fails here, not on lookup.
        myBundle = ResourceBundle.getBundle("com.hp.mx.portal.res." + name, myLocale);
    }

    public Locale getLocale() { return myLocale; }

    /** @return the string of the key, or the key itself when the bundle has none */
    public String getString(String key)
    {
        return getString(key, key);
    }

    /**
     * Only a missing key gives defaultValue. The bundle's own value is returned as stored.
     */
    public String getString(String key, String defaultValue)
    {
        try {
            return myBundle.getString(key);
        }
        catch (MissingResourceException e) {
            return defaultValue;
        }
    }

    /**
     * Same as getString(key).
     */
    public String get(String key)
    {
        return getString(key);
    }
}
