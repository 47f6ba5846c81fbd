package com.hp.mx.core.automation;

import com.hp.mx.portal.session.UserSession;

/**
 * An event exchanged with a portal session (applet support): requests come from the
 * browser, replies are queued back to the session they answer.
 */
public class NetAutomationEvent extends GenericEvent {

    static final long serialVersionUID = 1L;

    /**
     * Not serialized. A received event has no session until setSession runs, which GuaranteeSender
     * calls before firing the event.
     */
    protected transient UserSession session;

    public NetAutomationEvent(Object source, String messageKey, Object data) {
        super(source, messageKey, data);
    }

    public UserSession getSession() {
        return session;
    }

    public void setSession(UserSession session) {
        this.session = session;
    }
}
