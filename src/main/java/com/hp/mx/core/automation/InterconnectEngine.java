/*
 * Keeps two registries of listener lists, one keyed by Integer event id and one by a category
 * string that is matched as a prefix of the message key. fireEvent gathers the matching listeners
 * under the registries' locks, then calls them outside the locks in that order, logging and
 * skipping any listener that throws. maEngine is the shared instance that ConstructionStorage
 * returns and that components use when they are not in a construction.
 */
package com.hp.mx.core.automation;

import com.hp.mx.utilities.DebugOutput;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The event bus of the automation engine. Listeners register for an event id or for a
 * category (a prefix of the message names); fireEvent hands each event to every
 * listener registered for it.
 */
public class InterconnectEngine {

    public static InterconnectEngine maEngine = new InterconnectEngine();

    private final Hashtable idSinks = new Hashtable();
    private final Hashtable categorySinks = new Hashtable();

    public static InterconnectEngine getDefaultEngine() {
        return maEngine;
    }

    public void addEventSink(AutomationListener al, int eventId) {
        add(idSinks, Integer.valueOf(eventId), al);
    }

    public void addEventSink(AutomationListener al, String category) {
        add(categorySinks, category, al);
    }

    public void removeEventSink(AutomationListener al, int eventId) {
        remove(idSinks, Integer.valueOf(eventId), al);
    }

    public void removeEventSink(AutomationListener al, String category) {
        remove(categorySinks, category, al);
    }

    /**
     * Creates the list on first use and ignores a listener already present under the same key,
     * though one listener may sit under several keys.
     */
    private static void add(Hashtable sinks, Object key, AutomationListener al) {
        synchronized (sinks) {
            Vector v = (Vector) sinks.get(key);
            if (v == null) {
                v = new Vector(2);
                sinks.put(key, v);
            }
            if (!v.contains(al)) {
                v.addElement(al);
            }
        }
    }

    private static void remove(Hashtable sinks, Object key, AutomationListener al) {
        synchronized (sinks) {
            Vector v = (Vector) sinks.get(key);
            if (v != null) {
                v.removeElement(al);
                // Empty lists are removed, so the category scan in fireEvent does not test
                // prefixes that have no listeners.
                if (v.isEmpty()) {
                    sinks.remove(key);
                }
            }
        }
    }

    public void fireEvent(AutomationEvent ae) {
        if (ae == null) {
            return;
        }
        // Targets are copied so listeners run without holding the locks and may register or remove
        // sinks while handling the event. The copy is not deduplicated: a listener registered for
        // the id and for a matching category is called twice.
        Vector targets = new Vector();
        synchronized (idSinks) {
            Vector v = (Vector) idSinks.get(Integer.valueOf(ae.getEventId()));
            if (v != null) {
                targets.addAll(v);
            }
        }
        String key = ae.getMessageKey();
        if (key != null) {
            synchronized (categorySinks) {
                Enumeration e = categorySinks.keys();
                while (e.hasMoreElements()) {
                    String category = (String) e.nextElement();
                    // Prefix match: categories "Tim" and "Timer" both match key "Timer", and an
                    // empty category matches every key.
                    if (key.startsWith(category)) {
                        targets.addAll((Vector) categorySinks.get(category));
                    }
                }
            }
        }
        // The level check skips building the log text when level 20 is off.
        if (ConstructionStorage.automationEngine.check(20)) {
            DebugOutput.log(ConstructionStorage.automationEngine, 20, "fireEvent " + ae + " to " + targets.size() + " listeners");
        }
        for (int i = 0; i < targets.size(); i++) {
            try {
                ((AutomationListener) targets.elementAt(i)).eventOccurred(ae);
            } catch (Throwable t) {
                DebugOutput.log(ConstructionStorage.automationEngine, 1, "Listener failed on " + ae + ": " + t);
                ConstructionStorage.automationEngine.exception(t);
            }
        }
    }
}
