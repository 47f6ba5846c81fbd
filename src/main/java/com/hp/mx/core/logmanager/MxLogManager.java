package com.hp.mx.core.logmanager;

import com.hp.mx.utilities.MxLogProperty;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.LinkedList;

/**
 * The audit log: entries are queued here and written by one MxLoggingThread to
 * LOG/&lt;MX_LOG_FILENAME&gt;.&lt;MX_LOG_FILEEXT&gt;, rolled over to .&lt;MX_LOG_ROLLFILEEXT&gt; at
 * MX_LOG_FILESIZE megabytes (settings of log.properties). Entries beyond MX_LOG_QUEUESIZE waiting
 * are refused.
 */
public class MxLogManager
{
    private static final MxTracer DEBUG = new MxTracer("MxLogManager");

    /** Set to end the logging thread; it writes what is queued, then stops. */
    static volatile boolean shutdownLoggingThread = false;

    /**
     * Guarded by its own monitor, not the class lock, so queuing never waits on startup or
     * shutdown.
     */
    private static final LinkedList ourQueue = new LinkedList();
    /**
     * Used until startup reads MX_LOG_QUEUESIZE.
     */
    private static int ourMaxQueueSize = 300;
    private static MxLoggingThread ourThread;

    /**
     * Starts the logging thread once per JVM.
     */
    public static synchronized void startup()
    {
        // addLogEntry calls this every time, so once the thread runs this is the usual path.
        if (ourThread != null) {
            return;
        }
        MxLogProperty props = new MxLogProperty();
        String name = props.getProperty("MX_LOG_FILENAME");
        String dir = MxPathProperty.getExpandedPath("LOG").getPath();
        String file = dir + "/" + name + "." + props.getProperty("MX_LOG_FILEEXT");
        String rollFile = dir + "/" + name + "." + props.getProperty("MX_LOG_ROLLFILEEXT");
        ourMaxQueueSize = props.getIntProperty("MX_LOG_QUEUESIZE");
        new MxLogBundle_t();
        // Cleared again so the log can be restarted after shutdown.
        shutdownLoggingThread = false;
        ourThread = new MxLoggingThread(file, rollFile, props.getIntProperty("MX_LOG_FILESIZE"));
        // As a daemon it does not keep the JVM alive. Entries still queued at exit without
        // shutdown are not written.
        ourThread.setDaemon(true);
        ourThread.start();
        DEBUG.log("Audit log started: " + file);
    }

    /**
     * Stops the logging thread after it has written the queued entries.
     */
    public static void shutdown()
    {
        MxLoggingThread thread;
        // The thread is taken and cleared under the lock, but joined outside it, so startup
        // callers are not held for up to 10 s. The next addLogEntry then starts a new thread.
        synchronized (MxLogManager.class) {
            thread = ourThread;
            ourThread = null;
        }
        if (thread != null) {
            shutdownLoggingThread = true;
            // Interrupting ends any sleep or wait so the thread sees the flag at once.
            thread.interrupt();
            // Waits at most 10 s; an interrupt of the caller is swallowed.
            try { thread.join(10000); } catch (InterruptedException e) {}
        }
    }

    /**
     * Queues an entry; starts the log when it has not been.
     * @return false when the queue is full
     */
    public static boolean addLogEntry(MxLog entry)
    {
        startup();
        synchronized (ourQueue) {
            // A full queue refuses the entry instead of blocking. MxLogSessionClientImpl retries
            // in that case.
            if (ourQueue.size() >= ourMaxQueueSize) {
                return false;
            }
            ourQueue.addLast(entry);
            return true;
        }
    }

    static int getQueueSize()
    {
        synchronized (ourQueue) {
            return ourQueue.size();
        }
    }

    /**
     * @return the oldest queued entry, or null when none is queued
     */
    static MxLog deque()
    {
        synchronized (ourQueue) {
            return ourQueue.isEmpty() ? null : (MxLog) ourQueue.removeFirst();
        }
    }
}
