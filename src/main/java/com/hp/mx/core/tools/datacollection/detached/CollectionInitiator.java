/*
 * Runs one detached data-collection pass for a single node on its own thread and reports the
 * outcome to a DcController as a DcResults event. The constructor or the setters supply the
 * parameters, session id and dispatcher. run() then copies the node identity from the parameters
 * and picks exactly one CIM protocol by fixed precedence. It collapses numbered duplicate
 * attribute names, hands a Platform and the CollectorControls to NodeCollector, and maps its
 * return code to an error code in DcRes. isNodeDeleted is checked before and after collection;
 * when it fires it purges stored data for the node and sends its own event, and otherwise the
 * finally block of run sends the single event.
 */
package com.hp.mx.core.tools.datacollection.detached;

import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;
import com.hp.mx.core.tools.datacollection.collectors.NodeCollector;
import com.hp.mx.core.tools.datacollection.collectors.Platform;
import com.hp.mx.core.tools.datacollection.dataMapper.ParsedDetachedData;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.rmi.DcController;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class CollectionInitiator extends Thread {

    private static final MxTracer dbg = new MxTracer("CollectorInitiator");
    /**
     * Starts as an empty instance so clear() and getDcParameters work before parameters are
     * supplied; run reads whatever object is here when the thread starts.
     */
    private DcParameters DcParams = new DcParameters();
    /**
     * One results object per initiator, reused across runs; the same instance is filled by run,
     * passed to sendEvent and returned by getResults.
     */
    private DcResults DcRes = new DcResults();
    /**
     * Stays null until the three-argument constructor or setDispatcher supplies it; isNodeDeleted
     * and run both call it, so it must be set before start().
     */
    private DcController Dispatcher = null;
    // values from parameters (DcParams)
    private long SnapShotId = -1;
    /**
     * These node fields are reloaded from DcParams at the top of run, so values set before run are
     * overwritten.
     */
    private boolean HistoricalState = false;
    private String DevName = null;
    private String DevIpAddr = null;
    private int DevKey = 0;
    /**
     * Within this class the session id only labels log lines; the copy in DcRes is what reaches
     * the dispatcher.
     */
    private long SessionId = 0L;

    
    static { dbg.log("CollectionInitiator() inited"); }
    
    
    // Constructors
    public CollectionInitiator() {
    }

    /**
     * Sets the session id in DcRes here as well, so the event carries it even if setSessionId is
     * never called.
     */
    public CollectionInitiator(DcParameters dcp, long sessId, DcController dcCtlr) {
        DcParams = dcp;
        SessionId = sessId;
        DcRes.setSessionId(sessId);
        Dispatcher = dcCtlr;
    }

    
    /**
     * Resets parameters, results and node fields so the object can be reused, but keeps SessionId
     * and Dispatcher.
     */
    public void clear() {
        DcParams.clear();
        DcRes.clear();
        SnapShotId = -1;
        HistoricalState = false;
        DevName = null;
        DevIpAddr = null;
        DevKey = 0;
        dbg.log(" CollectionInitiator.clear() called");
    }

    
    /**
     * Replaces the reference rather than copying values; must be called before start() to affect
     * the run.
     */
    public void setDcParams(DcParameters dcp) {
        DcParams = dcp;
    }

    public DcParameters getDcParameters() {
        return DcParams;
    }

    /**
     * Keeps the session id in DcRes in step with this field.
     */
    public void setSessionId(long sessionId) {
        SessionId = sessionId;
        DcRes.setSessionId(sessionId);
    }

    public void setDispatcher(DcController dcCtlr) {
        Dispatcher = dcCtlr;
        dbg.log(" CollectionInitiator.setDispatcher(DcController) called");
    }

    public DcResults getResults() {
        return DcRes;
    }

    public String getNodeName() {
        return DevName;
    }

    
    
    public synchronized void cleanup(boolean forceCleanup) {
    }

    
    
    /**
     * Asks the dispatcher whether DevName was deleted; if so it purges the node's stored data by
     * DevKey, sets error 4, marks the deletion handled and sends DcRes at once. A true result
     * means the event is already sent, so callers must not send another. DevName and DevKey are
     * only loaded by run, so before run they are null and 0.
     */
    public boolean isNodeDeleted() {
        String m = "CollectionIniator(" + SessionId + ").isNodeDeleted(), " + DevName;
        if (Dispatcher.isNodeDeleted(DevName)) {
            DataOperations dataOp = new DataOperations();
            try {
                // A purge failure is logged and swallowed so the dispatcher is still told about
                // the deletion.
                dataOp.purgeNode(new Long(DevKey));
            } catch (Exception e) {
                dbg.log(m + " -- exception in dataOp.purgeNode(" + DevKey + ")");
                e.printStackTrace();
            }
            dbg.log(m + " -- " + DevName + ", " + DevKey + " was deleted");
            DcRes.setError(4);
            Dispatcher.setDeletedNodeHandled(DevName);
            Dispatcher.sendEvent(DcRes);
            return true;
        }
        return false;
    }

    
    
    public void run() {
        // Taken before the deleted-node check, so the reported total time covers every exit path
        // of run.
        long startTime = System.currentTimeMillis();
        // Guards the finally block: set wherever an event has already been sent so the dispatcher
        // receives only one.
        boolean eventSent = false;
        SnapShotId = DcParams.getSnapShotId();
        HistoricalState = DcParams.getHistoricalFlag();
        DevName = DcParams.getDevName();
        DevIpAddr = DcParams.getDevIpAddr();
        DevKey = DcParams.getDevKey();
        String m = " CollectionInitiator(" + SessionId + ").run(): " + DevName;
        dbg.log("ENTER " + m + ", ip=" + DevIpAddr + ", devKey=" + DevKey
                   + ", snapshotID=" + SnapShotId + ", Hist=" + HistoricalState);

        try {
            // An early return here still passes through the finally block, which skips its event
            // when isNodeDeleted has already sent one.
            if (isNodeDeleted()) {
                eventSent = true;
            	dbg.log("EXIT  " + m + ", since node deleted!");
            	return;
            }
            // setup basic Platform and CollectorControl objects
            // from parameters
            Platform platform = new Platform();
            // - reset protocol flags to 'false', set below
            platform.setCollectHPUXDMI(Boolean.FALSE);
            platform.setCollectWBEMHPUX(Boolean.FALSE);
            platform.setCollectWBEMLinux(Boolean.FALSE);
            platform.setCollectWMI(Boolean.FALSE);
            // - set node specific values
            DcRes.setDevName(DevName);
            DcRes.setDevIpAddr(DevIpAddr);
            DcRes.setDevKey(DevKey);
            // - get one CIM method to use from flags
            if (DcParams.getCollectWmi()) {
                platform.setCollectWMI(Boolean.TRUE);
                DcRes.setAttemptedWmiDc(true);
            } else
                if (DcParams.getCollectWbemOnHpux()) {
                    platform.setCollectWBEMHPUX(Boolean.TRUE);
                    DcRes.setAttemptedHpuxWbemDc(true);
                } else
                    if (DcParams.getCollectWbemOnLinux()) {
                        platform.setCollectWBEMLinux(Boolean.TRUE);
                        DcRes.setAttemptedLinuxWbemDc(true);
                    } else
                        if (DcParams.getCollectHpuxDmi()) {
                            platform.setCollectHPUXDMI(Boolean.TRUE);
                            DcRes.setAttemptedHpuxDmiDc(true);
                        } else {
                            // none of our CIM protocols were set in DcParams
                            DcRes.setError(9);
                            dbg.log("EXIT  " + m + " -- no protocol set!");
                            // Sent here with error 9 and eventSent set, so the finally block only
                            // records the time and logs.
                            Dispatcher.sendEvent(DcRes);
                            eventSent = true;
                            return;
                        }

            dbg.log(m + " -- protocol settings in platform obj: WMI=" + platform.getCollectWMI()
                        + ", WBEMHPUX=" + platform.getCollectWBEMHPUX() + ", WBEMLINUX=" + platform.getCollectWBEMLinux()
                        + "' HPUXDMI=" + platform.getCollectHPUXDMI());

            // get control object from parameters and add remaining data
            CollectorControls DcCtls = DcParams.getDcControls();

            // A fresh Vector gives the collector somewhere to put collected values; null tells it
            // that no values are returned to the caller.
            if (DcParams.getReturnDataValues()) {
                DcCtls.setUserStorage(new Vector());
            } else {
                DcCtls.setUserStorage(null);
            }

            // UpdateObjList passed in parameters should be empty; log its contents if not
            Collection updateObjList = DcCtls.getUpdateObjList();
            // Only logs the unexpected entries; the list is passed on to the collector unchanged.
            if ((null != updateObjList) && !updateObjList.isEmpty()) {
                dbg.log(m + " -- incoming UpdateObjList should be empty but is not!");
                String s = m + "  -- ";
                for (Iterator i = updateObjList.iterator(); i.hasNext();) {
                    s += i.next() + ", ";
                }
                dbg.log(s);
            }

            dbg.log(m + " -- wbemUser=" + DcCtls.getWbemUser());

            // Change names of double attribs, ie change 'myAttrib#2' to 'myAttrib'
            Collection attrNames = DcParams.getDcItemList();
            // Names are turned into DcAttribute objects, then numbered variants are merged, e.g.
            // "cpu#1" and "cpu#2" become one "cpu" attribute that lists both original names.
            Collection dcAttrs = DcPendingItems.StringListToDcAttributeList(attrNames);
            DcDuplicateAttribs.replaceDupAttrsWithRepAttrInList(dcAttrs);
            // insert list of attributes into control object
            DcCtls.setDcItemList(dcAttrs);

            // Execute data collection
            int rc;
            NodeCollector nodeCollector = new NodeCollector();
            dbg.log(m + " -- calling nodeCollector.startCollection(platform, DcCtls) ..");
            // The return code is only examined after the results are copied below; a thrown
            // exception skips straight to the catch block.
            rc = nodeCollector.startCollection(platform, DcCtls);
            dbg.log(m + " -- returned from nodeCollector.startCollection(platform, DcCtls)");

            // convert results to package object that goes to DcController
            // set assigned data values to returned DcResults
            DcRes.setUserStorage(DcCtls.getUserStorage());

            // set update obj entries, if any, to returned DcResults
            DcRes.setUpdateObjList(DcCtls.getUpdateObjList());
            Collection resultUpdateObjList = DcRes.getUpdateObjList();
            if ((null != resultUpdateObjList) && !resultUpdateObjList.isEmpty()) {
                String resultLog;
                dbg.log(m + " -- resulting UpdateObjList contains ..");
                resultLog = m + "  -- ";
                for (Iterator i = resultUpdateObjList.iterator(); i.hasNext();) {
                    // Casts every entry to DcAttrUpdateObjEntry; any other type throws
                    // ClassCastException, which the catch block turns into error 3.
                    DcAttrUpdateObjEntry entry = (DcAttrUpdateObjEntry) i.next();
                    ParsedDetachedData parsed = entry.getObjAttrData();
                    resultLog += (parsed.getAttrName() + "=" + parsed.getParsedValue() + ", ");
                }
                dbg.log(resultLog);
            }

            // Records the attributes the collector did not gather so the dispatcher can see what
            // is left.
            DcRes.setResidualAttrList(nodeCollector.getUncollectedList());

            // see what result error to report based upon node collection return code
            switch (rc) {
                case 0: // ok
                    DcRes.setError(0);
                    break;
                case -2: // node was deleted
                    DcRes.setError(4);
                    break;
                case -3:
                    DcRes.setError(1);
                    break;
                case -4:
                    DcRes.setError(5);
                    break;
                default: // other error
                    DcRes.setError(3);
            }

            nodeCollector.cleanUp();

            // Checked again after collection because the node may have been deleted while it ran;
            // finally then does not send a second event.
            if (isNodeDeleted()) {
                eventSent = true;
                dbg.log("EXIT  " + m + ", since node deleted!");
            }
        } catch (Exception e) {
            dbg.log(m + " -- EXCEPTION in Data Collection  -- " + e);
            e.printStackTrace();
            DcRes.setError(3);
        } finally {
            // calculate total time, then always send event back to Dispatcher
            long endTime = System.currentTimeMillis();
            // Elapsed wall-clock milliseconds, e.g. start 1000 and end 3500 give 2500.
            long msElapsed = endTime - startTime;
            DcRes.setTotalTime(msElapsed);
            dbg.log(m + ", ended in " + msElapsed + " ms -- error=" + DcRes.getError());
            // Skipped when an event was already sent above, so the dispatcher gets exactly one
            // event.
            if (!eventSent) {
                Dispatcher.sendEvent(DcRes);
            }
            dbg.log("EXIT  " + m + ", ip=" + DevIpAddr);
        }
    }
    
}
