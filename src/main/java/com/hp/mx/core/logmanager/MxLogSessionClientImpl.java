package com.hp.mx.core.logmanager;

/**
 * Adds entries to the audit log of this JVM. When the log's queue is full the entry is offered
 * again up to the given number of retries, waiting a second between tries when asked to.
 */
public class MxLogSessionClientImpl implements MxLogSessionClient
{
    private final boolean myWait;
    private final int myRetries;

    public MxLogSessionClientImpl(boolean waitBetweenRetries, int retries)
    {
        myWait = waitBetweenRetries;
        myRetries = retries;
    }

    public boolean addLogEntry(MxLog entry)
    {
        // retries + 1 tries in all. With retries 2 and waiting, that is up to 3 tries and 3 s,
        // since it also sleeps after the last failed try. A negative count makes no try at all.
        for (int i = 0; i <= myRetries; i++) {
            if (MxLogManager.addLogEntry(entry)) {
                return true;
            }
            if (myWait) {
                // An interrupt stops the retries and the entry is reported as not queued.
                try { Thread.sleep(1000); } catch (InterruptedException e) { break; }
            }
        }
        return false;
    }
}
