/*
 * A daemon thread, started by its own constructor, that wakes every 60 seconds and scans every
 * wrapper in every list from ConstructionWrapper.getAllConstructions. It forces an exception into
 * the thread of any wrapper that reports running with a start time more than KILL_AGE milliseconds
 * ago.
 */
package com.hp.mx.core.automation;

import com.hp.mx.utilities.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Watches the running constructions once a minute and interrupts any run that has
 * lasted longer than ConstructionWrapper.KILL_AGE.
 */
class ConstructionKiller extends Thread {

    ConstructionKiller() {
        super("Construction killer");
        setDaemon(true);
        start();
    }

    public void run() {
        while (true) {
            try {
                // The first check happens a full minute after the thread starts.
                Thread.sleep(60 * 1000);
                long now = System.currentTimeMillis();
                Enumeration lists = ConstructionWrapper.getAllConstructions().elements();
                while (lists.hasMoreElements()) {
                    Vector v = (Vector) lists.nextElement();
                    for (int i = 0; i < v.size(); i++) {
                        ConstructionWrapper cw = (ConstructionWrapper) v.elementAt(i);
                        // A start time of zero or less is skipped, so a wrapper with no recorded
                        // start is never killed.
                        if (cw.amIRunning() && cw.getTimeStarted() > 0 && now - cw.getTimeStarted() > ConstructionWrapper.KILL_AGE) {
                            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Killing construction " + cw.getConstructionName() + " at " + cw.getLocationStr());
                            cw.ForceExceptionToThread();
                        }
                    }
                }
            } catch (InterruptedException ie) {
                // Interruption ends the thread; any other failure is logged below and scanning
                // goes on.
                return;
            } catch (Throwable t) {
                ConstructionStorage.automationEngine.exception(t);
            }
        }
    }
}
