/*
 * Tracks one session's packet numbers. receivedPacket skips a packet whose non-negative number is
 * not above the last one handled, unless it is a resend, and fires the NetAutomationEvents of any
 * other packet on the engine with the session set. sendingPacket numbers outgoing packets from 0
 * upward.
 */
package com.hp.mx.core.automation.appletsupport;

import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.portal.session.UserSession;

import java.io.Serializable;
import java.util.Vector;

/**
 * The per-session packet bookkeeping of the applet channel: packets received from the
 * applet are handled once, in sequence (a repeated packet is skipped), and their events
 * are fired on the engine with the session set; packets sent back are numbered.
 */
public class GuaranteeSender implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Starts at -1 so that the first packet, numbered 0, is accepted.
     */
    private int lastReceived = -1;
    private int nextSend = 0;

    public synchronized Vector receivedPacket(NetSupportPacket packet, Object sessionId, UserSession session, boolean resend) {
        Vector toSend = new Vector(0);
        // Example: with lastReceived at 4, packets 3 and 4 are skipped and packet 5 is handled.
        // With resend set, packet 4 is handled again. A negative number, like the -1 from
        // buildEmpty, always passes and leaves lastReceived unchanged.
        if (packet == null || (!resend && packet.getSequence() <= lastReceived && packet.getSequence() >= 0)) {
            return toSend;
        }
        if (packet.getSequence() >= 0) {
            lastReceived = packet.getSequence();
        }
        Vector events = packet.getEvents();
        for (int i = 0; i < events.size(); i++) {
            Object o = events.elementAt(i);
            // Elements that are not NetAutomationEvents are ignored.
            if (o instanceof NetAutomationEvent) {
                ((NetAutomationEvent) o).setSession(session);
                InterconnectEngine.maEngine.fireEvent((NetAutomationEvent) o);
            }
        }
        return toSend;
    }

    public synchronized NetSupportPacket sendingPacket(Vector events) {
        // The post-increment numbers the first packet 0. The method is synchronized so two callers
        // never get the same number.
        return new NetSupportPacket(nextSend++, events);
    }

    /**
     * Numbered -1, which receivedPacket neither checks as a duplicate nor records. This method
     * leaves both counters unchanged.
     */
    public NetSupportPacket buildEmpty() {
        return new NetSupportPacket(-1, null);
    }
}
