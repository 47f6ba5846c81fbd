/*
 * A reply that delivers itself as it is built: it takes the session of its request and, when there
 * is one, queues itself on NetEventHandlerServer.NetHandler for that session.
 */
package com.hp.mx.core.automation;

import com.hp.mx.core.automation.appletsupport.server.NetEventHandlerServer;

/**
 * The reply to a NetAutomationEventRequest; it goes to the session of the request.
 */
public class NetAutomationEventReply extends NetAutomationEvent {

    static final long serialVersionUID = 1L;

    protected transient NetAutomationEventRequest request;
    protected Object error;

    public NetAutomationEventReply(Object source, String messageKey, Object data, NetAutomationEventRequest request, Object error) {
        super(source, messageKey, data);
        this.request = request;
        this.error = error;
        // A request's session replaces any earlier value; a null request, or a request without a
        // session, leaves the reply unqueued.
        if (request != null) {
            session = request.getSession();
        }
        if (session != null) {
            NetEventHandlerServer.NetHandler.queueItem(session, this);
        }
    }

    public NetAutomationEventRequest getRequest() {
        return request;
    }

    public Object getError() {
        return error;
    }
}
