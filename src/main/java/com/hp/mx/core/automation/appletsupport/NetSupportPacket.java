package com.hp.mx.core.automation.appletsupport;

import java.io.Serializable;
import java.util.Vector;

/**
 * One numbered batch of automation events exchanged between a portal applet and the
 * server (MxNetInterfacePostByte).
 */
public class NetSupportPacket implements Serializable {

    static final long serialVersionUID = 1L;

    private final int sequence;
    private final Vector events;

    public NetSupportPacket(int sequence, Vector events) {
        this.sequence = sequence;
        // Null becomes an empty Vector, so getEvents never returns null. buildEmpty relies on
        // this, passing sequence -1 with no events.
        this.events = events != null ? events : new Vector(0);
    }

    public int getSequence() {
        return sequence;
    }

    public Vector getEvents() {
        return events;
    }
}
