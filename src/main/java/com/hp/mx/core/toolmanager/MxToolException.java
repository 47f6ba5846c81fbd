package com.hp.mx.core.toolmanager;

import com.hp.mx.exceptions.MxException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the tool exceptions; localized text comes from the MxToolException bundle.
 */
public class MxToolException extends MxException {

    public MxToolException(String defaultMessage, String messageKey) {
        super(defaultMessage, messageKey, DEFAULT_EXIT_CODE);
    }

    public MxToolException(String defaultMessage, String messageKey, String[] parameters) {
        // Same as the four-argument form with no cause.
        this(defaultMessage, messageKey, parameters, null);
    }

    public MxToolException(String defaultMessage, String messageKey, String[] parameters, Throwable cause) {
        super(defaultMessage, messageKey, DEFAULT_EXIT_CODE, cause);
        setMessageParameterList(parameters);
    }

    /** The bundle of this exception's messages, or null when none is installed. */
    protected ResourceBundle getResourceBundle() {
        try {
            // Named after MxToolException itself, not the runtime class, so every subclass reads
            // one bundle, in the default locale.
            return ResourceBundle.getBundle(MxToolException.class.getName());
        } catch (MissingResourceException e) {
            // A missing bundle is not an error here.
            return null;
        }
    }
}
