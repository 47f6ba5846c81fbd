package com.hp.mx.core.alertmanager;

import com.hp.mx.portal.alerts.handlers.NoticeHandlerInterface;

import java.io.Serializable;
import java.util.Locale;

/**
 * A type of alert: its key, its type id string (such as "Trap.cpqHe3..." or
 * "compaq.task.SWDeploymentOperation"), descriptions, the keyword formatting string of
 * trap types and the class that displays alerts of the type.
 */
public class AlertTypeObject implements Serializable {

    static final long serialVersionUID = 1L;

    private int myKey;
    private String myTypeIdStr;
    private String myShortDescription;
    private String myLongDescription;
    private String myFormattingString;
    /**
     * Alerts of a type display with the generic handler unless another class is set.
     */
    private String myHandlerClassName = "com.hp.mx.portal.alerts.handlers.GenericNoticeHandler";
    /**
     * The JVM default locale at construction.
     */
    private Locale myLocale = Locale.getDefault();

    public int getKey() { return myKey; }
    public void setKey(int key) { myKey = key; }
    public String getTypeIdStr() { return myTypeIdStr; }
    public void setTypeIdStr(String s) { myTypeIdStr = s; }
    /** The type id string names the type. */
    public String getNameString() { return myTypeIdStr; }
    public String getShortDescription() { return myShortDescription; }
    public void setShortDescription(String s) { myShortDescription = s; }
    public String getLongDescription() { return myLongDescription; }
    public void setLongDescription(String s) { myLongDescription = s; }
    public String getFormattingString() { return myFormattingString; }
    public void setFormattingString(String s) { myFormattingString = s; }
    public String getHandlerClassName() { return myHandlerClassName; }
    public void setHandlerClassName(String s) { myHandlerClassName = s; }
    public Locale getLocale() { return myLocale; }
    public void setLocale(Locale l) { myLocale = l; }

    /** A new instance of the display handler class of this type. */
    public NoticeHandlerInterface getHandlerClass() {
        try {
            // The class needs a public no-argument constructor and must implement
            // NoticeHandlerInterface. Each call creates a new instance.
            return (NoticeHandlerInterface) Class.forName(myHandlerClassName).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Every failure, including a class of the wrong type, becomes an unchecked exception
            // naming both the class and the type.
            throw new IllegalStateException("Cannot create the handler " + myHandlerClassName + " of " + myTypeIdStr + ": " + e);
        }
    }
}
