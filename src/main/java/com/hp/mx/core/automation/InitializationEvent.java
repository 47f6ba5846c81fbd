package com.hp.mx.core.automation;

/**
 * Fired once when the server has finished starting.
 */
public class InitializationEvent extends AutomationEvent {

    static final long serialVersionUID = 1L;

    public InitializationEvent(Object source) {
        // The id is always Message.INITIALIZATION_ID, so sinks added for that id receive this
        // event.
        super(source, Message.INITIALIZATION_ID);
    }
}
