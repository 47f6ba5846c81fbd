package com.hp.mx.core.taskmanager;

import com.hp.mx.exceptions.MxException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** A task name is empty, too long or holds characters that are not allowed. */
public class InvalidTaskNameException extends MxException {

    /**
     * The JVM's default locale applies until setLocale is called.
     */
    private Locale myLocale = Locale.getDefault();

    public InvalidTaskNameException(String name) {
        super("The task name is not valid: " + name, "TASK_INVALID_NAME_MESSAGE", DEFAULT_EXIT_CODE);
        setMessageParameterList(new String[] {name});
    }

    public void setLocale(Locale locale) {
        myLocale = locale;
    }

    /** The message in the locale set, from this class's bundle when it holds one. */
    public String getLocalizedMessage() {
        try {
            // Looks up a bundle named after this class; a missing bundle or key falls back to
            // getMessage(). The task name fills {0}.
            ResourceBundle rb = ResourceBundle.getBundle(InvalidTaskNameException.class.getName(), myLocale);
            return MessageFormat.format(rb.getString(getMessageKey()), (Object[]) getMessageParameterList());
        } catch (MissingResourceException e) {
            return getMessage();
        }
    }
}
