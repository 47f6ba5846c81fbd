/*
 * Buffers outgoing items per portal session in one shared instance until that session fetches
 * them. queueItem appends to the session's Vector and creates it on first use, and getQueuedItems
 * removes and returns the whole Vector, so every fetch drains the session.
 */
package com.hp.mx.core.automation.appletsupport.server;

import com.hp.mx.portal.session.UserSession;

import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Holds, per portal session, the automation replies waiting to be fetched by the
 * session's next post (MxNetInterfacePostByte).
 */
public class NetEventHandlerServer {

    public static final NetEventHandlerServer NetHandler = new NetEventHandlerServer();

    private static long lastTouched = 0;

    /**
     * Weak keys: an entry disappears once its session object is no longer referenced elsewhere.
     */
    private final WeakHashMap queues = new WeakHashMap();

    public static void touch() {
        lastTouched = System.currentTimeMillis();
    }

    public synchronized void queueItem(UserSession session, Object item) {
        Vector v = (Vector) queues.get(session);
        if (v == null) {
            v = new Vector(4);
            queues.put(session, v);
        }
        v.addElement(item);
    }

    public synchronized Vector getQueuedItems(UserSession session) {
        Vector v = (Vector) queues.remove(session);
        return v != null ? v : new Vector(0);
    }
}
