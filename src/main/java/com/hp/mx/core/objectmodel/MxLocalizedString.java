package com.hp.mx.core.objectmodel;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A string that is either plain text or a reference "@bundle@key" to a resource bundle entry.
 * The non-localized form is what is stored; the localized form is the bundle text for a locale
 * (the default locale until localize is called).
 */
public class MxLocalizedString implements Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private static final String MARK = "@";

    private final String myValue;
    private Locale myLocale = null;

    public MxLocalizedString(String value)
    {
        // Null is stored as empty, so myValue is never null.
        myValue = value == null ? "" : value;
    }

    public String getNonLocalizedString() { return myValue; }

    public String getLocalizedString()
    {
        // Looked up on every call; without a bundle text, the raw value, "@bundle@key" included,
        // is returned.
        String text = lookup(myLocale == null ? Locale.getDefault() : myLocale);
        return text == null ? myValue : text;
    }

    /**
     * @return whether the string is a bundle reference with a text for the locale
     */
    public boolean isLocalizable(Locale locale)
    {
        return lookup(locale) != null;
    }

    public void localize(Locale locale)
    {
        // Only sets the locale for later lookups; the stored value is unchanged.
        myLocale = locale;
    }

    private String lookup(Locale locale)
    {
        if (!myValue.startsWith(MARK)) {
            return null;
        }
        // Searching from 1 skips the opening mark: "@app.Msgs@title" gives bundle app.Msgs and key
        // title. Without a second mark the value is plain text.
        int end = myValue.indexOf(MARK, 1);
        if (end < 0) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(myValue.substring(1, end), locale).getString(myValue.substring(end + 1));
        }
        catch (MissingResourceException e) {
            return null;
        }
    }

    public String toString() { return getLocalizedString(); }
}
