package com.hp.mx.core.utilities;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * A named pool of worker threads. getThread hands a Runnable to an idle worker, starts a new one
 * while fewer than the cache size exist (or always, when it may grow), or else waits for one.
 * Idle workers beyond the minimum end after the idle timeout.
 */
public class ThreadCache
{
    /**
     * Used as the prefix of every worker's thread name.
     */
    private final String myName;
    /**
     * Limits the workers only while growth is off; while it is on, getThread never waits.
     */
    private int myCacheSize = 10;
    private int myMinCacheSize = 0;
    private boolean myGrowAsNeeded = true;
    private long myIdleTimeout = 60 * 1000L;
    private boolean myShutDown = false;

    /**
     * Counts workers started and not yet ended, busy or idle. myInUse counts the Runnables handed
     * out and not yet finished.
     */
    private int myThreads = 0;
    private int myInUse = 0;
    /**
     * A worker is here only while it has no work: hand is only called on a worker just taken off
     * this list.
     */
    private final LinkedList myIdle = new LinkedList();
    private int myCount = 0;
    private final List myRunning = new ArrayList();

    public ThreadCache(String name)
    {
        myName = name;
    }

    /**
     * Kept at least 1, so a cache that may not grow can still start a worker.
     */
    public synchronized void setCachesize(int size) { myCacheSize = Math.max(1, size); }

    public synchronized void setMinCacheSize(int size) { myMinCacheSize = size; }

    public synchronized void setGrowAsNeeded(boolean grow) { myGrowAsNeeded = grow; }

    /** @param timeout milliseconds an idle worker waits for work */
    public synchronized void setIdleTimeout(long timeout) { myIdleTimeout = timeout; }

    /**
     * Starts the minimum number of workers.
     */
    public synchronized void initialize()
    {
        myShutDown = false;
        // With the default minimum of 0 no worker is started here.
        while (myThreads < myMinCacheSize) {
            startWorker(null, null);
        }
    }

    public synchronized int getThreadsInUse() { return myInUse; }

    /**
     * @return the Runnables the workers are running now
     */
    public synchronized Vector getThreadsInUseList() { return new Vector(myRunning); }

    public boolean getThread(Runnable r, boolean wait)
    {
        return getThread(r, wait, null, 0);
    }

    /**
     * Runs r on a worker.
     * @param wait wait for a worker when none is free
     * @param callback told when r has finished, or null
     * @param timeout seconds to wait at most; 0 waits as long as it takes
     * @return false when no worker could be had
     */
    public synchronized boolean getThread(Runnable r, boolean wait, ThreadCacheCallback callback, long timeout)
    {
        // The timeout is in seconds; 30 gives now + 30000 ms. A timeout of 0 or less gives
        // Long.MAX_VALUE, a deadline that is never reached.
        long end = timeout > 0 ? System.currentTimeMillis() + timeout * 1000 : Long.MAX_VALUE;
        while (!myShutDown) {
            if (!myIdle.isEmpty()) {
                Worker w = (Worker) myIdle.removeFirst();
                w.hand(r, callback);
                myInUse++;
                return true;
            }
            // A new worker counts toward myThreads at once, so the size check sees it on the next
            // call.
            if (myGrowAsNeeded || myThreads < myCacheSize) {
                startWorker(r, callback);
                myInUse++;
                return true;
            }
            long left = end - System.currentTimeMillis();
            // Without wait, a full cache answers false at once.
            if (!wait || left <= 0) {
                return false;
            }
            try {
                // Woken by notifyAll when a worker finishes or on shutDown; each wait is at most a
                // minute, and the loop then checks the clock again.
                wait(Math.min(left, 60000));
            }
            catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, who gets false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // Reached only after shutDown: no Runnable is taken then.
        return false;
    }

    /**
     * Lets the workers end once their present work is done.
     */
    public synchronized void shutDown()
    {
        myShutDown = true;
        notifyAll();
    }

    private void startWorker(Runnable r, ThreadCacheCallback callback)
    {
        // Names run "name 1", "name 2" and so on; numbers are never reused.
        Worker w = new Worker(myName + " " + (++myCount));
        myThreads++;
        w.myWork = r;
        w.myCallback = callback;
        w.start();
        // A worker started with work joins the idle list only after that work is done.
        if (r == null) {
            myIdle.addLast(w);
        }
    }

    private class Worker extends Thread
    {
        Runnable myWork;
        ThreadCacheCallback myCallback;

        Worker(String name)
        {
            super(name);
            // Daemon, so idle workers do not keep the JVM alive.
            setDaemon(true);
        }

        /** Called with the cache locked. */
        void hand(Runnable r, ThreadCacheCallback callback)
        {
            myWork = r;
            myCallback = callback;
            // Every worker waits on the cache's monitor, so all are woken. Only the one whose
            // myWork is now set goes on; the others wait again.
            ThreadCache.this.notifyAll();
        }

        public void run()
        {
            while (true) {
                Runnable r;
                ThreadCacheCallback callback;
                synchronized (ThreadCache.this) {
                    // A timeout of 0 or less means waiting without end. Halving Long.MAX_VALUE
                    // keeps the addition of the current time from overflowing.
                    long end = System.currentTimeMillis() + (myIdleTimeout > 0 ? myIdleTimeout : Long.MAX_VALUE / 2);
                    while (myWork == null) {
                        long left = end - System.currentTimeMillis();
                        // Only workers beyond the minimum end on timeout; after shutDown every
                        // idle worker ends.
                        if (myShutDown || (left <= 0 && myThreads > myMinCacheSize)) {
                            myIdle.remove(this);
                            myThreads--;
                            return;
                        }
                        // At least one second. wait(0) would wait forever and a negative value
                        // throws, so a worker held at the minimum checks again each second.
                        try { ThreadCache.this.wait(Math.max(left, 1000)); } catch (InterruptedException e) { }
                    }
                    r = myWork;
                    callback = myCallback;
                    myRunning.add(r);
                }
                // setThread is called before run and clearThread after it, on this worker.
                if (r instanceof Runnable2) ((Runnable2) r).setThread(this);
                try {
                    r.run();
                }
                catch (Throwable t) {
                    System.out.println(getName() + ": " + t);
                    t.printStackTrace();
                }
                if (r instanceof Runnable2) ((Runnable2) r).clearThread();
                // The callback runs after clearThread and outside the lock; its failures are only
                // printed.
                if (callback != null) {
                    try { callback.threadCompletedRun(r); } catch (Throwable t) { t.printStackTrace(); }
                }
                synchronized (ThreadCache.this) {
                    myRunning.remove(r);
                    myWork = null;
                    myCallback = null;
                    myInUse--;
                    // Wakes callers of getThread that wait for a free worker.
                    ThreadCache.this.notifyAll();
                    // After shutDown a finished worker ends instead of going back to the idle
                    // list.
                    if (myShutDown) {
                        myThreads--;
                        return;
                    }
                    myIdle.addLast(this);
                }
            }
        }
    }
}
