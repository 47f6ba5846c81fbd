package com.hp.mx.core.utilities;

/**
 * A Runnable that knows the thread running it, as set by runThis or by a ThreadCache.
 */
public abstract class Runnable2 implements Runnable
{
    /**
     * volatile so the running thread sees the value set before start.
     */
    private volatile Thread myThread;

    /**
     * Runs the Runnable on a new daemon thread.
     */
    public static void runThis(Runnable r)
    {
        // Named after the class, and daemon so it never keeps the JVM alive.
        Thread t = new Thread(r, r.getClass().getName());
        t.setDaemon(true);
        if (r instanceof Runnable2) {
            ((Runnable2) r).setThread(t);
        }
        t.start();
    }

    public Thread getThread() { return myThread; }

    public void setThread(Thread thread) { myThread = thread; }

    /** Forgets the thread (when the run is over). */
    public void clearThread() { myThread = null; }

    public void setPriority(int priority)
    {
        // Does nothing when no thread is set.
        Thread t = myThread;
        if (t != null) {
            t.setPriority(priority);
        }
    }
}
