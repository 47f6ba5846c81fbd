package com.hp.mx.core.utilities;

/**
 * A counting lock: up to maxLocks holders at once. waitForSingleObject takes a lock, waiting while
 * all are held; releaseSemaphore gives locks back.
 */
public class Semaphore
{
    private int myLocks;
    private final int myMaxLocks;

    public Semaphore(int initialLocks, int maxLocks)
    {
        // initialLocks counts as already held: new Semaphore(0, 2) lets two callers in and makes
        // the third wait.
        myLocks = initialLocks;
        myMaxLocks = maxLocks;
    }

    /**
     * @return 0 once the lock is taken, -1 when the wait was interrupted
     */
    public synchronized int waitForSingleObject()
    {
        while (myLocks >= myMaxLocks) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        myLocks++;
        return 0;
    }

    public synchronized void releaseSemaphore(int count)
    {
        // Never drops below 0, even when more locks are released than were held.
        myLocks = Math.max(0, myLocks - count);
        // Wakes all waiters, because a release of several locks can admit several.
        notifyAll();
    }

    public synchronized int getCurrentLocks() { return myLocks; }
}
