package com.hp.mx.core.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of listeners and hands each event to all of them, in the order they registered.
 * A listener that throws does not stop the others.
 */
public class MxEventSupport
{
    private final List myListeners = new ArrayList();

    public synchronized void addListener(MxEventListener listener)
    {
        // A listener already present (by equals) is not added again, so it gets each event once.
        if (!myListeners.contains(listener)) {
            myListeners.add(listener);
        }
    }

    public synchronized void removeListener(MxEventListener listener)
    {
        myListeners.remove(listener);
    }

    public void dispatchEvent(MxEvent event)
    {
        Object[] listeners;
        synchronized (this) {
            // Dispatch works on a copy taken under the lock, so listeners may add or remove
            // listeners while it runs. Such changes apply from the next event.
            listeners = myListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((MxEventListener) listeners[i]).processEvent(event);
            }
            catch (RuntimeException e) {
                System.out.println("Event listener failed on " + event + ": " + e);
                e.printStackTrace();
            }
        }
    }
}
