/*
 * Identifies the devices in a discovery's node list by handing each one to a pooled
 * DeviceIdentifyThread object and running it on a fixed-size ThreadCache. start() fills a static
 * job queue, shared by every started instance, with identifier objects. It then sizes the cache,
 * registers this component for construction events and builds the SNMP and DMI identify tables.
 * determineOutputState walks the device list, pops an identifier for each device, loads it and
 * submits it. threadCompletedRun pushes the identifier back and updates static counters.
 * setEventData must run before determineOutputState or GetDebugInfo, because both read eventData.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.ConstructionStateListener;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.utilities.ThreadCache;
import com.hp.mx.core.utilities.ThreadCacheCallback;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.objectspace.jgl.Queue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This class is for component creation as well as distributing the work to the threads that identify devices during discovery.
 */
public class IdentificationDiscoverComponent extends ManagementAutomatableAdapter
    implements ThreadCacheCallback, ConstructionStateListener {

    public static final int DEFAULT_THREAD_COUNT = 8;
    /**
     * Shared by all instances; IdentificationQueueUseCount decides when stop() may drop it.
     */
    public static transient Queue IdentificationJobQueue = new Queue();
    private static transient int IdentificationQueueUseCount = 0; // number of started components sharing the job queue
    private transient ThreadCache IdentificationThreadCache;
    /**
     * Holds every identifier created by any start() call, in creation order; getDetailHtml reports
     * status from this list rather than from the queue.
     */
    private static transient List allIdentifiers;
    public int errCode = 0;
    /**
     * Static, so completions from all instances and all runs add up here; only threadCompletedRun
     * increments it.
     */
    private static int totalDevs = 0;
    private int totalTime = 0;
    /**
     * Counts devices skipped in determineOutputState, devices reported through
     * bypassedOneIdForDiscovery, and completions whose source is ping or IPX.
     */
    private static int curRunDevs = 0; //current discovery's count
    DeviceIdentificationEventData eventData;
    public static DebugSubsystem identificationDebug = DebugOutput.getDebugSubsystem("Identification");

    static {
        allIdentifiers = new ArrayList(10);
    }

    public IdentificationDiscoverComponent() { }

    public void start() {
        super.start();
        IdentificationThreadCache = new ThreadCache("Identification Via Discovery");
        // The setting is read as a string, with "8" as the default; a non-numeric value makes
        // Integer.valueOf throw, which ends start() at this point.
        int ThreadCount = Integer.valueOf(GlobalSettings.getProperty("IdentificationDiscoveryThreadCount", new Integer(DEFAULT_THREAD_COUNT).toString())).intValue();
        if (IdentificationJobQueue == null) {
            IdentificationJobQueue = new Queue();
        }
        // Creates ThreadCount+1 identifiers, one more than the cache size; with the default of 8,
        // nine objects are queued for eight threads.
        for(int x = 0; x < (ThreadCount+1); x++) {
            DeviceIdentifyThread newIdent = new DeviceIdentifyThread("Disc"+x);
            IdentificationJobQueue.add(newIdent);
            allIdentifiers.add(newIdent);
        }
        IdentificationQueueUseCount++;
        IdentificationThreadCache.setCachesize(ThreadCount);
        // Growth is disabled, so at most ThreadCount identifications run at once.
        IdentificationThreadCache.setGrowAsNeeded(false);
        IdentificationThreadCache.setIdleTimeout(600000);

        IdentificationThreadCache.initialize();
        try {
            // Any Throwable from registering the listeners is logged and swallowed, so start()
            // still goes on to build the identify tables.
            this.getConstruction().addConstructionStart(this);
            this.getConstruction().addConstructionEnd(this);
            DebugOutput.log(identificationDebug, 6, "Identification discovery component initted with "+ThreadCount+" threads");
        } catch(Throwable e) {
            identificationDebug.log(15, "in IdentificationDiscoverComponent - attempted to add the same listener multiple times.");
        }
        SnmpDeviceIdentifyTable.BuildSnmpDeviceIdentifyTable();
        DmiDeviceIdentifyTable.BuildDmiDeviceIdentifyTable();
    }

    public void stop() {
        IdentificationThreadCache.shutDown();
        IdentificationThreadCache = null;
        IdentificationQueueUseCount--;
        // The queue is dropped only when the last started instance stops; the null check in
        // start() recreates it.
        if (IdentificationQueueUseCount == 0) {
            IdentificationJobQueue = null;
        }
        this.getConstruction().removeConstructionStart(this);
        this.getConstruction().removeConstructionEnd(this);
        super.stop();
    }

    public String getDetailHtml(boolean checkIfImplemented) {
        if (checkIfImplemented) {
            return "";
        }
        StringBuffer myText = new StringBuffer(8000);

        myText.append("<br>The number of threads running is "+IdentificationThreadCache.getThreadsInUse()+"<br><br>");
        // Loop through all identifiers and display their status
        Iterator iter = allIdentifiers.iterator();
        myText.append("<table border=\"1\" width=\"100%\" cellspacing=\"1\" cellpadding=\"3\">");
        try {
            int i=1;
            while (iter.hasNext()) {
                DeviceIdentifyThread curId = (DeviceIdentifyThread) iter.next();
                // The header row is written once, before the first identifier's row.
                if (i==1) { curId.getStatusHdr(myText); }
                curId.getStatus(myText);
                i++;
            }
        } catch(Exception ex) {
            myText.append("Error getting data... "+ex);
        }
        myText.append("</table>");
        return myText.toString();
    }
    // This class implements the ConstructionStateListener
    public void constructionStarting(ConstructionStateEvent cse) {
    }

    public void constructionCompleted(ConstructionStateEvent cse) {
    }

    /**
     * Use this to set the Event data (which is the nodelist).
     */
    public void setEventData(Object o) {
        try {
            eventData = (DeviceIdentificationEventData)o;
            DebugOutput.log(identificationDebug, 16,"Discovery ID setup, has "+eventData.getDeviceList().size());
        } catch(Exception ex) {
            identificationDebug.log(1, "Wrong device object sent to identify "+ex+" "+o.getClass().getName());
        }
    }

    public int getErrorCode() {
        return errCode;
    }

    public String ComponentName() {
        return new String("IdentificationDiscoverComponent");
    }

    public String GetDebugInfo() {
        // The guard also keeps the integer division in the average from dividing by zero.
        if (totalDevs <= 0)
            return "";
        return "Working on list of "+eventData.getDeviceList().size()+". Ran on "+totalDevs+" devs for "+totalTime+" Secs, Avg " + ( totalTime / totalDevs);
    }
    /**
     * returns the total number of devices this has run on.
     */
    public static int getTotalDeviceCount() { return totalDevs; }
    /**
     * returns the number of devices this has run on in this discovery
     */
    public static int getCurrentRunDeviceCount() { return curRunDevs; }
    /**
     * resets the current ID total
     */
    public static void resetCurrentRunDeviceCount() { curRunDevs = 0; }
    /**
     * in case we don't Id it thru the thread, increase the count
     */
    public static void bypassedOneIdForDiscovery() { curRunDevs++; }

    /**
     * return whether we've finished.
     * <p>
     * @return boolean returns true whenever we're finished.
     */
    public boolean determineOutputState(boolean comingFromPath)  {
        // Cleared on every call; nothing in this method sets it again.
        errCode = 0;
        // get the list and spawn the identification threads for each devices
        Enumeration e = eventData.getDeviceList().elements();
        DebugOutput.log(identificationDebug, 10,"Discovery ID has list Size "+eventData.getDeviceList().size());
        while (e.hasMoreElements()) {
            DeviceIdentificationEventData.discData oneEntry = (DeviceIdentificationEventData.discData)e.nextElement();
            Device device = oneEntry.getDevice();
            // Null or deleted devices are still counted toward the current run, so that count
            // keeps pace with the list size without an identification.
            if (device == null || device.isDeviceDeleted()) {
                curRunDevs++;
                continue;
            }
            DebugOutput.log(identificationDebug, 10,"Discovery ID working on "+device);
            DeviceIdentifyThread theId = popIdentificationObj();
            // Clears state left over from the identifier's previous device before the new data is
            // loaded.
            theId.clear();
            theId.setDevice(device);
            theId.setSourceNodeData(oneEntry.getSourceData());
            theId.setSourceOfDiscoveryRequest(oneEntry.getSourceOfRequest());
            // This component is passed as the callback, so threadCompletedRun gets the identifier
            // back once its run ends.
            IdentificationThreadCache.getThread(theId, true, this, 600);
        }
        DebugOutput.log(identificationDebug, 10,"Done discovery ID ");
        // Returns true once every device has been submitted, not when the identifications have
        // finished.
        return true;

    }
    public synchronized DeviceIdentifyThread popIdentificationObj()  {
        return (DeviceIdentifyThread)IdentificationJobQueue.pop();
    }

    public void threadCompletedRun(Runnable myDc) {
        DeviceIdentifyThread theId = (DeviceIdentifyThread)myDc;
        String discSrc = theId.getSourceOfDiscoveryRequest();
        // Returning the identifier to the queue first makes it available to determineOutputState
        // again before the counters change.
        pushIdentificationObj(theId);
        totalDevs++;
        // Only completions requested by ping or IPX discovery add to the current-run count;
        // completions from other sources add only to totalDevs.
        if (discSrc != null && (discSrc.equals(DiscoveryController.DISC_SOURCE_PING) || discSrc.equals(DiscoveryController.DISC_SOURCE_IPX)))
            curRunDevs++;
    }
    public synchronized void pushIdentificationObj(DeviceIdentifyThread identifyThread)  {
        IdentificationJobQueue.add(identifyThread);
    }
    public void destroy() {
    }
}
