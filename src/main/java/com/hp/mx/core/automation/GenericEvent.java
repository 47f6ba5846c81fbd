package com.hp.mx.core.automation;

/**
 * An event named by its message key and carrying any data object.
 */
public class GenericEvent extends AutomationEvent {

    static final long serialVersionUID = 1L;

    public GenericEvent(Object source, String messageKey) {
        super(source, messageKey);
    }

    public GenericEvent(Object source, String messageKey, Object data) {
        super(source, messageKey);
        this.data = data;
    }

    /**
     * Built from an id, so the message name is looked up from it. The other constructors do the
     * reverse.
     */
    public GenericEvent(Object source, int eventId, Object data) {
        super(source, eventId);
        this.data = data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
