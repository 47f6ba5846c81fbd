/*
 * Starts a remote data collection for one session and then polls the session manager from a daemon
 * thread, turning each batch of results into events for the registered listeners. The thread is
 * created by the first start whose remote call returns and runs until stop() or an ending
 * exception; later starts reuse it. Each delivery iterates a copy of the listeners, and one
 * failing listener does not keep the event from the others.
 */
package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.tools.datacollection.detached.DcParameters;
import com.hp.mx.core.tools.datacollection.detached.DcResults;
import com.hp.mx.core.tools.datacollection.exception.DcInvalidTransactionException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The server's client of one detached collection session. Results of the session are fetched
 * every second and handed to the listeners as DATA_COLLECTION_EVENT events carrying DcResults.
 */
public class DcClient {
    private static final MxTracer dbg = new MxTracer("DcClient");
    private static final long POLL_MS = 1000;
    private final DcSessionManagerIfc myManager;
    private final DcTransaction mySession;
    /**
     * Vector's methods are synchronized, so the poller can copy the list while addListener runs.
     */
    private final Vector myListeners = new Vector();
    private Thread myPoller = null;
    /**
     * Volatile so that the poller thread sees the flag set by stop() without taking a lock.
     */
    private volatile boolean myStopped = false;

    public DcClient(DcSessionManagerIfc manager, DcTransaction session) {
        myManager = manager;
        mySession = session;
    }

    public void addListener(MxEventListener l) {
        if (!myListeners.contains(l))
            myListeners.add(l);
    }

    /** @return 0 when the collection started, 1 when the process could not be reached */
    public synchronized int startDataCollection(DcParameters params) throws DcInvalidTransactionException {
        try {
            // If the remote call throws, no poller is started and 1 is returned; any other code is
            // the manager's own result, passed through unchanged.
            int rc = myManager.startDataCollection(mySession, params);
            if (myPoller == null) {
                myPoller = new Thread("DcClient-" + mySession.getSessionID()) {
                    public void run() {
                        poll();
                    }
                };
                myPoller.setDaemon(true);
                myPoller.start();
            }
            return rc;
        } catch (RemoteException e) {
            dbg.exception(e);
            return 1;
        }
    }

    private void poll() {
        while (!myStopped) {
            try {
                Thread.sleep(POLL_MS);
                DcResults[] results = myManager.getResults(mySession);
                for (int i = 0; i < results.length; i++) {
                    MxEvent e = new MxEvent(this, MxEventType_t.Values.DATA_COLLECTION_EVENT, results[i]);
                    // The copy lets listeners be added during a delivery; a RuntimeException from
                    // one listener is logged and the rest still receive the event.
                    for (Iterator l = new Vector(myListeners).iterator(); l.hasNext();) {
                        try {
                            ((MxEventListener) l.next()).processEvent(e);
                        } catch (RuntimeException ex) {
                            dbg.exception(ex);
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            } catch (RemoteException e) {
                dbg.exception(e);
            } catch (Exception e) {
                dbg.log(10, "session " + mySession + " ended: " + e);
                return;
            }
        }
    }

    public void setNodeDeleted(String devName) throws DcInvalidTransactionException, MxFailedAuthenticationException {
        try {
            myManager.setNodeDeleted(mySession, devName);
        } catch (RemoteException e) {
            dbg.exception(e);
        }
    }

    void stop() {
        // The flag is set before the interrupt, so a poller that is inside a remote call rather
        // than sleeping still exits at its next loop check.
        myStopped = true;
        if (myPoller != null)
            myPoller.interrupt();
    }
}
