/*
 * Runs the node collections of one session in the detached process: each startDataCollection call
 * starts its own CollectionInitiator thread, which is given this controller. Results handed to
 * sendEvent queue in myResults until takeResults drains them in one batch. A separate set records
 * device names marked as deleted until they are handled. The collect time is static, so every
 * controller in the process shares it.
 */
package com.hp.mx.core.tools.datacollection.rmi;

import com.hp.mx.core.tools.datacollection.detached.CollectionInitiator;
import com.hp.mx.core.tools.datacollection.detached.DcParameters;
import com.hp.mx.core.tools.datacollection.detached.DcResults;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Runs the collections of one session in a detached process: one CollectionInitiator thread per
 * node, whose results wait here until the server picks them up.
 */
public class DcController {
    private static final MxTracer dbg = new MxTracer("DcController");
    /**
     * Static and guarded by the class lock through its two synchronized accessors.
     */
    private static long ourCollectTime = 0L;
    private final long mySessionId;
    /**
     * The Vector's own lock guards both adding a result and draining the queue.
     */
    private final Vector myResults = new Vector();
    /**
     * Guarded by this controller's monitor; all three methods that use it are synchronized.
     */
    private final Set myDeletedNodes = new HashSet();

    public DcController(long sessionId) {
        mySessionId = sessionId;
    }

    /** Start time of this process (0 = not set); the watchdog ends the process long after it. */
    public static synchronized long getCollectTime() {
        return ourCollectTime;
    }

    public static synchronized void setCollectTime(long time) {
        ourCollectTime = time;
    }

    public void startDataCollection(DcParameters params) {
        dbg.log(10, "session " + mySessionId + " collecting " + params.getDevName());
        // The thread is not kept or joined, so any number of collections can run at once for one
        // session.
        new CollectionInitiator(params, mySessionId, this).start();
    }

    public void sendEvent(DcResults results) {
        dbg.log(10, "session " + mySessionId + " result for " + results.getDevName() + " error " + results.getError());
        // Vector.add locks the Vector, and takeResults holds that same lock, so a result is never
        // lost between the copy and the clear.
        myResults.add(results);
    }

    public DcResults[] takeResults() {
        synchronized (myResults) {
            // With two results queued, this returns both and empties the queue; with none, it
            // returns an empty array.
            DcResults[] r = (DcResults[]) myResults.toArray(new DcResults[myResults.size()]);
            myResults.clear();
            return r;
        }
    }

    public synchronized void setNodeDeleted(String devName) {
        myDeletedNodes.add(devName);
    }

    public synchronized boolean isNodeDeleted(String devName) {
        // A null name always gives false, even though the set could hold null.
        return devName != null && myDeletedNodes.contains(devName);
    }

    public synchronized void setDeletedNodeHandled(String devName) {
        myDeletedNodes.remove(devName);
    }
}
