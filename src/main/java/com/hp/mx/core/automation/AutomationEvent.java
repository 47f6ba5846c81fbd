package com.hp.mx.core.automation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Base of every event carried by the automation engine. An event has a numeric id,
 * the message name the id stands for (see Message), a source and optional data.
 * Ids are numbered per JVM: a deserialized event takes the id of its name in this JVM.
 */
public class AutomationEvent implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized event has a null source.
     */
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

    /**
     * Ids are numbered per JVM, so after reading the fields the id is looked up again from the
     * message name. An event without a name keeps its serialized id.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (messageKey != null) {
            eventId = Message.getMessageId(messageKey);
        }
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
