package com.hp.mx.core.automation;

import java.io.Serializable;

/**
 * Base of every event carried by the automation engine. An event has a numeric id,
 * the message name the id stands for (see Message), a source and optional data.
 */
public class AutomationEvent implements Serializable {

    static final long serialVersionUID = 1L;

    protected transient Object source;
    protected int eventId;
    protected String messageKey;
    protected Object data;

    public AutomationEvent(Object source, int eventId) {
        this.source = source;
        this.eventId = eventId;
        this.messageKey = Message.getMessageName(eventId);
    }

    public AutomationEvent(Object source, String messageKey) {
        this.source = source;
        this.messageKey = messageKey;
        this.eventId = Message.getMessageId(messageKey);
    }

    public Object getSource() {
        return source;
    }

    public int getEventId() {
        return eventId;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object getData() {
        return data;
    }

    public String toString() {
        return getClass().getName() + "[" + messageKey + "(" + eventId + ")]";
    }
}
