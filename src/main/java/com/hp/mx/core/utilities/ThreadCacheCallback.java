package com.hp.mx.core.utilities;

/**
 * Is told by a ThreadCache when a Runnable it handed over has finished.
 */
public interface ThreadCacheCallback
{
    /**
     * Called on the worker thread, after r has run, whether r ended normally or threw.
     */
    void threadCompletedRun(Runnable r);
}
