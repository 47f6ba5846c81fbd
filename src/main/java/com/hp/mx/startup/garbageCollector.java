package com.hp.mx.startup;

/**
 * The server's object garbage collection: a daemon thread that has the JVM collect unreachable
 * objects every ten minutes, so long-lived caches give back what they dropped.
 */
class garbageCollector extends Thread
{
    static final long INTERVAL_MS = 10 * 60 * 1000L;

    garbageCollector()
    {
        super("Object garbage collector");
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
        // The thread starts in the constructor, so creating the object is all it takes; as a
        // daemon it never keeps the JVM running.
        start();
    }

    public void run()
    {
        while (true) {
            try {
                Thread.sleep(INTERVAL_MS);
            }
            catch (InterruptedException e) {
                // An interrupt ends the thread for good; no further collection is requested.
                return;
            }
            System.gc();
        }
    }
}
