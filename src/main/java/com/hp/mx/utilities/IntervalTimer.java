package com.hp.mx.utilities;

import com.hp.mx.core.utilities.TimerEvent;
import com.hp.mx.core.utilities.TimerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The server's one-second timer thread. A listener added here is triggered every
 * getInterval() seconds (read again each second, so the interval may change) until it is removed;
 * an interval of 0 or less never triggers. Listeners run on the timer thread, one after another.
 */
public final class IntervalTimer extends Thread {

    private static final DebugSubsystem ourDebug =
        DebugOutput.getDebugSubsystem("IntervalTimer", "The one second timer of the server");

    /** the timer; it starts when this class is first used */
    public static final IntervalTimer oneSecondTimer = new IntervalTimer();

    // listener -> seconds since it was last triggered
    private final Map myListeners = new HashMap();

    private IntervalTimer() {
        super("IntervalTimer");
        setDaemon(true);
        start();
    }

    public static void addTimerListener(TimerListener listener) {
        synchronized (oneSecondTimer.myListeners) {
            // Adding a listener again restarts its count at 0.
            oneSecondTimer.myListeners.put(listener, Integer.valueOf(0));
        }
    }

    public static void removeTimerListener(TimerListener listener) {
        synchronized (oneSecondTimer.myListeners) {
            oneSecondTimer.myListeners.remove(listener);
        }
    }

    public void run() {
        long next = System.currentTimeMillis();
        while (true) {
            // The next tick is scheduled from the last one, not from now, so time spent in
            // listeners does not make the timer drift.
            next += 1000;
            long wait = next - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                // When behind, the schedule restarts from now and ticks at once; missed seconds
                // are not caught up.
                next = System.currentTimeMillis();
            }
            tick();
        }
    }

    private void tick() {
        // Due listeners are called after the lock is released, so a listener may add or remove
        // listeners without deadlock.
        List due = new ArrayList();
        synchronized (myListeners) {
            Iterator it = myListeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TimerListener listener = (TimerListener) entry.getKey();
                int elapsed = ((Integer) entry.getValue()).intValue() + 1;
                int interval = listener.getInterval();
                // With an interval of 5, the listener fires on the fifth tick after it was added,
                // then every five.
                if (interval > 0 && elapsed >= interval) {
                    due.add(listener);
                    elapsed = 0;
                }
                entry.setValue(Integer.valueOf(elapsed));
            }
        }
        for (int i = 0; i < due.size(); i++) {
            TimerListener listener = (TimerListener) due.get(i);
            try {
                listener.timerTriggered(new TimerEvent(this));
            } catch (Throwable t) {
                DebugOutput.log(ourDebug, 1, "IntervalTimer: listener failed: " + t);
            }
        }
    }
}
