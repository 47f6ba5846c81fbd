package com.hp.mx.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base of the product's checked exceptions. Each carries a default (English) message, a message key
 * with optional parameters for the localized text, and the exit code a command line tool returns.
 * The localized text is looked up under the key in the resource bundle named after the exception's
 * class, then after each of its superclasses up to this one; {0}, {1}... take the parameters.
 */
public class MxException extends Exception {

    /** Exit code of an exception that names none. */
    public static final int DEFAULT_EXIT_CODE = 255;

    private String myMessageKey = null;
    /**
     * Never null, so formatting always gets an array; setMessageParameterList keeps it so.
     */
    private String[] myMessageParameterList = new String[0];
    /**
     * Stays DEFAULT_EXIT_CODE unless a constructor names one.
     */
    private int myExitCode = DEFAULT_EXIT_CODE;

    public MxException() {
        super();
    }

    public MxException(String defaultMessage) {
        super(defaultMessage);
    }

    public MxException(String defaultMessage, String messageKey, int exitCode) {
        super(defaultMessage);
        myMessageKey = messageKey;
        myExitCode = exitCode;
    }

    public MxException(String defaultMessage, String messageKey, int exitCode, Throwable cause) {
        this(defaultMessage, messageKey, exitCode);
        // initCause may be called only once, so the cause cannot be replaced afterwards.
        initCause(cause);
    }

    public String getMessageKey() { return myMessageKey; }

    public int getExitCode() { return myExitCode; }

    public String[] getMessageParameterList() { return myMessageParameterList; }

    public void setMessageParameterList(String[] parameters) {
        myMessageParameterList = (null == parameters) ? new String[0] : parameters;
    }

    /**
     * Uses the JVM's default locale.
     */
    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    /**
     * The message for the given locale, or the default message where no bundle holds the key.
     */
    private String getLocalizedMessage(Locale locale) {
        if (null != myMessageKey) {
            // Walks from the concrete class up to MxException, so a subclass's bundle overrides a
            // superclass's text for the same key. For example, MxFileIOException looks in its own
            // bundle first, then in MxException's.
            for (Class c = getClass(); c != null && MxException.class.isAssignableFrom(c); c = c.getSuperclass()) {
                try {
                    ResourceBundle rb = ResourceBundle.getBundle(c.getName(), locale);
                    if (rb.containsKey(myMessageKey)) {
                        // The bundle text follows MessageFormat rules: a single apostrophe must be
                        // doubled to appear in the output.
                        return new MessageFormat(rb.getString(myMessageKey), locale).format(myMessageParameterList);
                    }
                }
                catch (MissingResourceException e) {
                    // no bundle for this class: try its superclass
                }
            }
        }
        // With no key, or no bundle holding it, the default message is used, and the class name
        // when that is null too.
        String msg = getMessage();
        return (null != msg) ? msg : getClass().getName();
    }
}
