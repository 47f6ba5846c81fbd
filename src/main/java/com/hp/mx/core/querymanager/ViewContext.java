package com.hp.mx.core.querymanager;

import java.io.Serializable;
import java.util.Locale;

/**
 * What a user's view is built for: the locale its query is built in.
 */
public class ViewContext implements Serializable {
    static final long serialVersionUID = -5570103734917000315L;

    private Locale myLocale;

    /**
     * The locale is fixed for this context; a different locale needs a new ViewContext.
     */
    public ViewContext(Locale locale) {
        myLocale = locale;
    }

    public Locale getLocale() {
        return myLocale;
    }
}
