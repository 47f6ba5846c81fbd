package com.hp.mx.cli.utilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The localized CLI messages (com/hp/mx/cli/utilities/MxCLIMsgBundle*.properties); a key the
 * bundle lacks gives the caller's default text.
 */
public class MxCLIMsgBundle {
    private static final String BUNDLE_NAME = "com.hp.mx.cli.utilities.MxCLIMsgBundle";

    private ResourceBundle myBundle;

    public MxCLIMsgBundle() {
        try {
            myBundle = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException e) {
            // Without the bundle, every lookup returns the caller's default.
            myBundle = null;
        }
    }

    public String getString(String key, String defaultValue) {
        // containsKey avoids the MissingResourceException that getString throws for an absent key.
        if (null != myBundle && myBundle.containsKey(key)) {
            return myBundle.getString(key);
        }
        return defaultValue;
    }
}
