package com.hp.mx.core.automation;

/**
 * The answer to an earlier event; keeps the request it answers.
 */
public class GenericReplyEvent extends GenericEvent {

    static final long serialVersionUID = 1L;

    /**
     * Serialized with the reply, so after deserialization the request's source is null as well.
     */
    protected AutomationEvent request;

    public GenericReplyEvent(Object source, String messageKey, AutomationEvent request, Object data) {
        super(source, messageKey, data);
        this.request = request;
    }

    public AutomationEvent getRequest() {
        return request;
    }
}
