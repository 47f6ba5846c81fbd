package com.hp.mx.core.automation;

import com.hp.mx.core.utilities.Runnable2;
import com.hp.mx.core.utilities.Semaphore;
import com.hp.mx.core.utilities.ThreadCache;
import com.hp.mx.core.utilities.TimerEvent;
import com.hp.mx.core.utilities.TimerListener;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.IntervalTimer;
import com.hp.mx.utilities.MxPathProperty;
import com.objectspace.jgl.Deque;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConstructionWrapper extends Runnable2 {

    public static int KILL_AGE = 1000 * 60 * 10;
    public static int MAX_ERRORS = 40;
    private static Hashtable allWrappers;
    private static TimerEvent timerEvt;
    private static ConstructionKiller killer;
    private String myDbgLocationStr = "";

    private static ThreadCache localPool;

    public static final int FIFO = 0;
    public static final int LIFO = 1;

    public static int queueType = FIFO;
    public static String queueString = "";

    static {
        queueString = GlobalSettings.getProperty("ConstructionQueue", "FIFO");

        queueType = ConstructionWrapper.queueString.equalsIgnoreCase("LIFO") ? LIFO : FIFO;
        System.out.println("Initializing construction thread cache - " + (ConstructionWrapper.queueType == ConstructionWrapper.FIFO ? "FIFO" : "LIFO"));
    }

    static {
        allWrappers = new Hashtable(50);

        timerEvt = new TimerEvent(allWrappers);
        killer = new ConstructionKiller();

        localPool = new ThreadCache("Local Constructions");
        localPool.setCachesize(50);
        localPool.setMinCacheSize(5);
        localPool.setGrowAsNeeded(false);
        // 5 seconds
        localPool.setIdleTimeout(5 * 1000);
        localPool.initialize();
    }

    private int errorCount = 0;
    //List of events to be processed
    private MyQueue eventsInBound;
    //Construction object to execute
    XMLConstruction myConstruction;
    boolean isLoaded;
    //Event Listener
    baseEventListener eventListener;
    //holds max number of events waiting in queue
    private int maxQueueSize;
    //Name of the construction
    String constructionName;
    private int longestRun;
    private int runCount;
    private int elapsedTime;
    //Time last run
    private long lastTimeRun = 0;
    private long startRunTime = 0;
    private boolean interuptAttempted = false;
    boolean isRunning = false;
    boolean hasCleanedUp = true;
    boolean wantedToRun = false;
    //Most recent errors encountered, newest first
    public Deque errors = new Deque();
    public Construction.Location currentLocation;

    private Semaphore cleanupSequencer = new Semaphore(0, 1);

    public ConstructionWrapper(String constructionName, String listFileName) {
        elapsedTime = 0;
        runCount = 0;
        longestRun = 0;
        lastTimeRun = 0;
        this.constructionName = constructionName;
        //set max queue size is 0
        maxQueueSize = 0;

        // Create event queue  based on type in config file
        eventsInBound = new MyQueue(queueType);
        // Create Event listener -dispatch to this construction, EventListener
        eventListener = this.new baseEventListener(this);
        try {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "Loading construction " + constructionName);
            File con = MxPathProperty.getExpandedFilePath("CONSTRUCTION", constructionName + ".xml");
            FileInputStream conis = new FileInputStream(con);
            myConstruction = new XMLConstruction();
            myConstruction.readScript(conis);
            // just placing the name of the list file in info store
            myConstruction.addInfo("store", listFileName);
            isLoaded = true;
            myConstruction.initialize(InterconnectEngine.maEngine, this);
            //Add Wrapper to the list
            addWrapper();
            conis.close();
        } catch (Throwable e) {
            //Loading failed; report it and leave the construction unusable
            System.out.println("******************************************************************");
            System.out.println("*    ERROR !                                                     *");
            System.out.println("* \u0007                                                 *");
            System.out.println("*    Unable to load " + constructionName + ": " + e);
            System.out.println("*    verify component still exists as a component, and is compiled      *");
            System.out.println("*                                                                *");
            System.out.println("******************************************************************");
            e.printStackTrace();
        }
    }

    /**
     * Returns true if this construction is currently running.
     *
     * @return boolean
     */
    public final boolean amIRunning() {
        return isRunning;
    }

    public void clearThread() {
        try {
            if (wantedToRun && !hasCleanedUp) {
                DebugOutput.log(ConstructionStorage.automationEngine, 10, "wanted to run, but not cleaned " + constructionName);
                wantedToRun = false;
            }
            hasCleanedUp = true;
            super.clearThread();
            if (this.isRunning) {
                DebugOutput.log(ConstructionStorage.automationEngine, 1, "Thread was running during clean " + constructionName);
                this.isRunning = false;
                this.addError("Thread stopped");
            }
        } catch (Throwable e) {
        } finally {
            // let the world know that this construction is not running
            this.cleanupSequencer.releaseSemaphore(1);
        }
    }

    public final void needToRun() {
        boolean tmpFlag = false;
        // force a reload if needed
        if (!this.isLoaded) {
            this.reload();
        }
        if (this.isLoaded && !this.isRunning) {
            try {
                if (this.cleanupSequencer.getCurrentLocks() == 1) {
                    if (ConstructionStorage.automationEngine.check(5)) {
                        DebugOutput.log(ConstructionStorage.automationEngine, 5, "Waiting for cleanup on " + constructionName);
                    }
                    tmpFlag = true;
                }
                this.cleanupSequencer.waitForSingleObject();
                if (tmpFlag) {
                    if (ConstructionStorage.automationEngine.check(10)) {
                        DebugOutput.log(ConstructionStorage.automationEngine, 10, "Going to run " + constructionName + " after wait");
                    }
                }
                // only if we are completely clean , start to run
                if (hasCleanedUp) {
                    if (ConstructionStorage.automationEngine.check(5)) {
                        DebugOutput.log(ConstructionStorage.automationEngine, 5, "Going to run " + constructionName + " Cleanup state " + hasCleanedUp);
                    }
                    this.isRunning = true;
                    this.hasCleanedUp = false;
                    this.myDbgLocationStr = "Allocating thread";
                    if (!localPool.getThread(this, true)) {
                        myDbgLocationStr = "Thread get error";
                        this.isRunning = false;
                        this.hasCleanedUp = true;
                        if (ConstructionStorage.automationEngine.check(1)) {
                            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Error getting thread to run " + constructionName);
                        }
                    } else {
                        this.myDbgLocationStr = "Done with thread";
                    }
                } else // this means that we are not cleaned up and the person said to run
                {
                    if (!hasCleanedUp) {
                        this.wantedToRun = true;
                        //every thing is ok, but the cleanup
                        if (ConstructionStorage.automationEngine.check(10)) {
                            DebugOutput.log(ConstructionStorage.automationEngine, 10, "need to run " + constructionName + " But Cleanup state " + hasCleanedUp);
                        }
                    }
                }
            } catch (Throwable e) {
                return;
            } finally {
                if (ConstructionStorage.automationEngine.check(10)) {
                    DebugOutput.log(ConstructionStorage.automationEngine, 15, "Finished getting thread... " + constructionName);
                }
                this.cleanupSequencer.releaseSemaphore(1);
            }
        }

    }

    public final void run() {
        long start = 0;
        OutputState state = null;
        boolean exception = false;

        if (ConstructionStorage.automationEngine.check(10)) {
            DebugOutput.log(ConstructionStorage.automationEngine, 10, "Running construction wrapper for " + constructionName);
        }

        try {
            this.myDbgLocationStr = "Setup";
            state = new OutputState();
            //use the construction's priority, falling back to normal priority
            setPriority(myConstruction.getPriority());
        } catch (IllegalArgumentException iae) {
            setPriority(Thread.NORM_PRIORITY);
        } catch (SecurityException se) {
        } catch (Exception e) {
            this.addError(e.toString());
            StringWriter err = new StringWriter();
            PrintWriter out = new PrintWriter(err);
            e.printStackTrace(out);
            this.addError(err.toString());
        }
        //Master Loop
        do {
            try {
                this.myDbgLocationStr = "Starting";
                exception = false;
                if (ConstructionStorage.automationEngine.check(5)) {
                    DebugOutput.log(ConstructionStorage.automationEngine, 5, "Starting run of Construction:" + constructionName);
                }
                start = System.currentTimeMillis();
                //add time to this class
                setTimeStarted(start);
                this.currentLocation = myConstruction.getStartLocation();
                this.dispatchNextEvent();
                //increase Run count in the track log
                upRunCount();
                try {
                    //Ask construction to do any overall preparation
                    myConstruction.prepareToRun();
                } catch (Throwable t) {
                    //log error if cannot perform preparation
                    DebugOutput.log(ConstructionStorage.automationEngine, 5, "PrepareToRun Construction exception:" + constructionName + " " + t);
                    exception = true;
                    StringWriter err = new StringWriter();
                    PrintWriter out = new PrintWriter(err);
                    t.printStackTrace(out);
                    this.addError(err.toString());
                }
                //Traversal loop
                while (currentLocation != null) {
                    //stop traversing once the thread has been interrupted
                    if (getThread().isInterrupted() || interuptAttempted) {
                        throw new InterruptedException("Construction marked as interupted");
                    }
                    this.myDbgLocationStr = "Running: " + currentLocation.getComponentName();
                    Vector errInfo = new Vector(1);
                    try {
                        //navigate to next location
                        currentLocation = currentLocation.WhereTo(state, errInfo);
                    } catch (Throwable t) {
                        currentLocation = null;
                        DebugOutput.log(ConstructionStorage.automationEngine, 5, "Construction exception:" + constructionName + " " + t);
                        exception = true;
                        StringWriter err = new StringWriter();
                        PrintWriter out = new PrintWriter(err);
                        t.printStackTrace(out);
                        this.addError(err.toString());
                    }
                    if (errInfo.size() > 0) {
                        String errText;
                        Enumeration eErrors = errInfo.elements();
                        while (eErrors.hasMoreElements()) {
                            errText = (String) eErrors.nextElement();
                            if (ConstructionStorage.automationEngine.check(5)) {
                                DebugOutput.log(ConstructionStorage.automationEngine, 5, "Construction exception:" + constructionName + " " + errText);
                            }
                            exception = true;
                            this.addError(errText);
                        }
                    }
                }
            } catch (Throwable t) {
                DebugOutput.log(ConstructionStorage.automationEngine, 5, "Construction exception:" + constructionName + " " + t);
                exception = true;
                StringWriter err = new StringWriter();
                PrintWriter out = new PrintWriter(err);
                t.printStackTrace(out);
                this.addError(err.toString());
            } finally {
                this.interuptAttempted = false;
                try {
                    // if the log level is sufficiently high enough, then print out the finished event
                    // we do the processing here so that we can print with information from this class
                    this.myDbgLocationStr = "Ending";
                    long end = System.currentTimeMillis();
                    int currentRun = (int) (end - start);
                    addElapsed(currentRun);
                    setLastTimeRun(end);
                    if (ConstructionStorage.automationEngine.check(15)) {
                        DebugOutput.log(ConstructionStorage.automationEngine, 15, "Finished running Construction:" + constructionName + " Qsize left " + this.getEventsLeft());
                    }

                    if (currentRun > 60000) {
                        ConstructionStorage.automationEngine.log(10, "    +++ Construction '" + constructionName + "' took " + currentRun + " milliseconds.");
                    }

                    // if there is any post running activity to be done, then do it in the construction when it
                    // is finished
                    try {
                        myConstruction.finishedRun(exception);
                    } catch (Throwable e) {
                        this.addError(e.toString());
                        StringWriter err = new StringWriter();
                        PrintWriter out = new PrintWriter(err);
                        e.printStackTrace(out);
                        this.addError(err.toString());
                        DebugOutput.log(ConstructionStorage.automationEngine, 1, "FinishedRun construction exception for " + constructionName + " " + e);
                    }
                    // we can die here if there are no events!!
                    this.myDbgLocationStr = "Finished, left=" + this.getEventsLeft();
                    if (this.getEventsLeft() == 0) {

                        if (this.cleanupSequencer.getCurrentLocks() == 1) {
                            DebugOutput.log(ConstructionStorage.automationEngine, 15, "Will wait for lock during run for " + constructionName + " running " + isRunning);
                        }
                        this.cleanupSequencer.waitForSingleObject();
                        // in case an event was added in after I unlocked all holds continue to run
                        if (this.getEventsLeft() == 0) {
                            this.myDbgLocationStr = "No more events ";

                            this.isRunning = false;
                            DebugOutput.log(ConstructionStorage.automationEngine, 10, "Done running construction wrapper for " + constructionName);

                            return;
                        } else {
                            this.cleanupSequencer.releaseSemaphore(1);
                            DebugOutput.log(ConstructionStorage.automationEngine, 5, "After Will wait for lock during run for " + constructionName + " more events arrived");

                        }

                    }

                } catch (Throwable e) {
                    this.addError(e.toString());
                    StringWriter err = new StringWriter();
                    PrintWriter out = new PrintWriter(err);
                    e.printStackTrace(out);
                    this.addError(err.toString());

                    DebugOutput.log(ConstructionStorage.automationEngine, 1, "Construction exception for " + constructionName + " " + e);
                }
                this.myDbgLocationStr = "Resetting";
                if (state != null) {
                    state.reset();
                }
            }
        } while (true);
    }

    public void ForceExceptionToThread() {
        if (this.getThread() != null) {
            System.out.println("Trying to interupt construction " + this.getConstructionName());
            this.interuptAttempted = true;
            this.getThread().interrupt();
            System.out.println("Done  interupt thread ");
        }
    }

    /*
    * Add Error to the list, stamped with the date logged and debug location
    * error list has limited size then the oldest error message is popped out
    */
    protected void addError(String error) {
        errorCount++;
        Date date = new Date();
        errors.pushFront("Date logged: " + date + "\n" + "Debug location: " + this.getLocationStr() + "\n" + error);
        if (errors.size() > MAX_ERRORS) {
            errors.popBack();
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public boolean hasErrors() {
        return errors.size() > 0;
    }

    /***
     * Get Errors with Date Logged and location
     */
    public String getErrors() {
        StringBuffer work = new StringBuffer();
        Object o;
        Enumeration e = errors.elements();
        while (e.hasMoreElements()) {
            o = e.nextElement();
            work.append("<hr><p>");
            work.append((String) o);
            work.append("</p>");
        }
        return work.toString();
    }

    public String getLocationStr() {
        if (this.currentLocation == null) {
            return "ConstructionWrapper:" + this.myDbgLocationStr;
        } else if (this.currentLocation.myComponent != null) {
            return this.currentLocation.myComponent.ComponentName() + " calls=" + this.currentLocation.myComponent.getCallCount();
        } else {
            return this.currentLocation.toString();
        }
    }

    public String GetDebugInfo() {
        if (this.currentLocation == null) {
            return "";
        } else if (this.currentLocation.myComponent != null) {
            return this.currentLocation.myComponent.GetDebugInfo();
        } else {
            return "";
        }

    }

    protected void addWrapper() {
        Object info = myConstruction.getInfo("store");
        if (info == null) {
            info = new String("construction.list");
        }

        Vector clist = (Vector) allWrappers.get(info);
        if (clist == null) {
            clist = new Vector(5, 5);
            allWrappers.put(info, clist);
        }
        clist.addElement(this);
    }

    public void age() {
        if (!isLoaded) {
            return;
        }
        if (myConstruction == null) {
            return;
        }

        if (isRunning) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastTimeRun;
        if (diff > KILL_AGE) {
            this.unload();
        }
    }

    public static Hashtable getAllConstructions() {

        return allWrappers;
    }

    public final Construction getConstruction() {
        return myConstruction;
    }

    public final String getConstructionName() {
        return constructionName;
    }

    public final boolean getIsLoaded() {
        return isLoaded;
    }

    public final void addEvent(AutomationEvent ae) {
        eventsInBound.push(ae);
        this.needToRun();
    }

    public final void dispatchNextEvent() throws EOFException {
        AutomationEvent ae;
        int eSize = eventsInBound.size();
        // nothing to dispatch if another thread already took the last event
        if (eSize == 0) {
            return;
        }

        if (eSize > maxQueueSize) {
            maxQueueSize = eSize;
        }
        ae = (AutomationEvent) eventsInBound.pop();
        AutomationEvent currentEvent = ae;

        /*
        Get all of the other events with a class that can merge
        THIS ONLY WORKS WITH MESSAGES THAT ARE GenericEvent derived currently
        */
        try {
            if (myConstruction.getCanCombineEvents()
                    && (eventsInBound.size() > 0)) {
                if (currentEvent instanceof GenericEvent) {
                    GenericEvent ge = (GenericEvent) currentEvent;
                    if (ge.getData() != null) {
                        DebugOutput.log(ConstructionStorage.automationEngine, 5, "Combine construction data items allowed, event data type is " + ge.getData().getClass().getName());
                        Object data = ge.getData();
                        if (data instanceof ConstructionEventMerge) {
                            ConstructionEventMerge srcObj = (ConstructionEventMerge) data;
                            Enumeration evs = eventsInBound.elements();
                            Vector remList = new Vector(eventsInBound.size());
                            while (evs.hasMoreElements()) {
                                GenericEvent geToMerge = (GenericEvent) evs.nextElement();
                                Object dataToMerge = geToMerge.getData();
                                if (srcObj.mergeData(dataToMerge)) {
                                    remList.addElement(geToMerge);
                                }
                            }
                            evs = remList.elements();
                            while (evs.hasMoreElements()) {
                                GenericEvent geToMerge = (GenericEvent) evs.nextElement();
                                eventsInBound.removeElement(geToMerge);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        eventListener.dispatchEvent(ae);
    }

    public final int getLongestRun() {
        return (this.longestRun);
    }

    public final int getRunCount() {
        return (runCount);
    }

    /***
     * increase Run count in the track log
     */
    public final void upRunCount() {
        runCount ++;
    }

    /*
    * Get time elapsed/more time to set to this instance
    */
    public final void addElapsed(int more) {
        elapsedTime += more;
        if (more > this.longestRun) {
            longestRun = more;
        }
    }

    /*
    * get time elapsed of instance
    */
    public final int getElapsed() {
        return (elapsedTime);
    }

    /*
    * Set the last time run of this instance
    */
    public final void setLastTimeRun(long l) {
        this.lastTimeRun = l;
    }

    /***
     *
     * Get the last time run of this instance
     */
    public final long getLastTimeRun() {
        return (this.lastTimeRun);
    }

    /***
     *
     * Set starting time for run to this instance
     */
    public final void setTimeStarted(long l) {
        this.startRunTime = l;
    }

    /***
     *
     * Get starting time  of this instance
     */
    public final long getTimeStarted() {
        return (this.startRunTime);
    }

    /*
    * get Max queue size of this instance
     */
    public final int getMaxQueueSize() {
        if (this.getQueueSize() > maxQueueSize)
            maxQueueSize = this.getQueueSize();
        return maxQueueSize;
    }

    /***
     *
     * Get the number of events queue to be executed
     */
    public final int getEventsLeft() {
        return eventsInBound.size();
    }

    /***
     *
     * Get size of event queue
     */
    public final int getQueueSize() {
        return this.eventsInBound.size();
    }

    /*
    * Unload all the execution elements of the construction
    * unload the construction.
    */
    public final void unloadFully() {
        this.myConstruction.unloadFully();
    }

    /*
    * release all resources held by the construction
    */
    public final synchronized void unload() {
        DebugOutput.log(ConstructionStorage.automationEngine, 5, "Unloading construction " + constructionName);
        this.myConstruction.unload();
        try {
            eventListener.unloadComponent();
            isLoaded = false;
            myConstruction = null;
        } catch (Exception e) {
            System.out.println("Unable to unload " + constructionName + ": " + e);
            isLoaded = true;
        }
    }

    /***
     * Reload construction
     *
     */

    public final synchronized void reload() {
        DebugOutput.log(ConstructionStorage.automationEngine, 5, "Reloading construction " + constructionName);
        try {
            isLoaded = true;
        } catch (Exception e) {
            System.out.println("Unable to reload " + constructionName + ": " + e);
        }
    }

    /***
     *
     * Add an Event listener to the Construction Wrapper
     */
    public final synchronized void addEventSink(ManagementAutomatableAdapter ae, int eventId) {
        if (isLoaded) {
            eventListener = eventListener.addEventSink(ae, eventId);
        } else {
            /* If we're unloaded, it might be b/c the adapter has a new id, so consider reconnecting it*/
            eventListener.reconnectComponent(ae);
        }
    }

    /*
    * Add Event sink arising from Categories
    */
    public final synchronized void addEventSink(ManagementAutomatableAdapter ae, String category) {
        if (isLoaded) {
            eventListener = eventListener.addEventSink(ae, category);
        } else {
            /* If we're unloaded, it might be b/c the adapter has a new id, so consider reconnecting it*/
            eventListener.reconnectComponent(ae);
        }
    }

    /*
    * remove the event sink
    *
    */
    public final synchronized void removeEventSink(ManagementAutomatableAdapter ae, int eventId) {
        eventListener = eventListener.removeEventSink(ae, eventId);
    }

    /***
     * removes the event sink arising with categories
     */
    public final synchronized void removeEventSink(ManagementAutomatableAdapter ae, String category) {
        eventListener = eventListener.removeEventSink(ae, category);
    }

    /***
     * start the timer  for class
     */
    public final synchronized void startTimer(int interval) {
        eventListener.setInterval(interval, false);
    }

    /*
    * start the timer, optionally firing it immediately
    */
    public final synchronized void startTimer(int interval, boolean runOnStartup) {
        eventListener.setInterval(interval, runOnStartup);
    }

    /***
     * stop the timer
     */
    public final synchronized void stopTimer() {
        eventListener.stopTimer();
    }

    /*
    * default listener with no event sinks; adding sinks returns the specialised listeners
    */
    public class baseEventListener implements AutomationListener, TimerListener {

        ConstructionWrapper construction;
        private int interval;
        private boolean started;

        public baseEventListener(ConstructionWrapper c) {
            construction = c;
            started = false;
        }

        public int getInterval() {
            return interval;
        }

        public void stopTimer() {
            if (started) {
                IntervalTimer.removeTimerListener(this);
                started = false;
            }
        }

        public void setInterval(int i, boolean runOnStartup) {
            interval = i;
            if (!started && interval > 0) {
                IntervalTimer.addTimerListener(this);
                started = true;
            }
            if (interval == 0 && started) {
                stopTimer();
            }
            if (runOnStartup) {
                timerTriggered(new TimerEvent("this"));
            }
        }

        public void timerTriggered(TimerEvent e) {
            eventOccurred(e);
        }

        public baseEventListener addEventSink(ManagementAutomatableAdapter ae, int eventId) {
            return new oneEventListener(construction, ae, eventId, true);
        }

        public baseEventListener addEventSink(ManagementAutomatableAdapter ae, String category) {
            return new oneCategoryEventListener(construction, ae, category, true);
        }

        public baseEventListener removeEventSink(ManagementAutomatableAdapter ae, int eventId) {
            return this;
        }

        public baseEventListener removeEventSink(ManagementAutomatableAdapter ae, String category) {
            return this;
        }

        public void eventOccurred(AutomationEvent ae) {
            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Error:  no handler for events on this construction" + constructionName);
        }

        public void dispatchEvent(AutomationEvent ae) {
            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Error:  no handler for events on this construction" + constructionName);
        }

        public void unloadComponent() {
        }

        public boolean reconnectComponent(ManagementAutomatableAdapter ae) {
            return false;
        }
    }

    protected class oneEventListener extends baseEventListener {

        ManagementAutomatableAdapter listener;
        int eventIdRegistered;
        int componentId;

        public oneEventListener(ConstructionWrapper c, ManagementAutomatableAdapter ae, int eventId, boolean register) {
            super(c);
            if (register) {
                InterconnectEngine.maEngine.addEventSink(this, eventId);
            }
            listener = ae;
            componentId = listener.getComponentId();
            eventIdRegistered = eventId;
        }

        public final baseEventListener addEventSink(ManagementAutomatableAdapter ae, int eventId) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "oneListener: transitioning to multiListener");
            InterconnectEngine.maEngine.removeEventSink(this, eventIdRegistered);

            multiEventListener mel = new multiEventListener(construction, listener, eventIdRegistered, true);

            return mel.addEventSink(ae, eventId);
        }

        public final baseEventListener addEventSink(ManagementAutomatableAdapter ae, String category) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "Error: Cannot add a category listener when a non-category listener is already installed");

            return this;
        }

        public final baseEventListener removeEventSink(ManagementAutomatableAdapter ae, int eventId) {
            if (eventId == eventIdRegistered && ae == listener) {
                InterconnectEngine.maEngine.removeEventSink(this, eventId);
                return new baseEventListener(construction);
            } else {
                DebugOutput.log(ConstructionStorage.automationEngine, 5, "Error: Cannot remove an event that is not registered");
                return this;
            }
        }

        public final baseEventListener removeEventSink(AutomationListener ae, String category) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "Error: Cannot remove a category listener when a non-category listener is already installed");
            return this;
        }

        public final void eventOccurred(AutomationEvent ae) {
            int eventId = ae.getEventId();
            if (ConstructionStorage.automationEngine.check(20)) {
                DebugOutput.log(ConstructionStorage.automationEngine, 20, "oneListener: eventOccurred " + eventId + " for " + construction.getConstructionName());
            }

            if (eventId == eventIdRegistered) {
                addEvent(ae);
            } else {
                if (ConstructionStorage.automationEngine.check(5)) {
                    DebugOutput.log(ConstructionStorage.automationEngine, 5, "Error: received an event that we never registered for");
                }
            }
        }

        public final void dispatchEvent(AutomationEvent ae) {
            listener.eventOccurred(ae);
        }

        public void unloadComponent() {
            super.unloadComponent();
            listener = null;
        }

        public boolean reconnectComponent(ManagementAutomatableAdapter ae) {
            super.reconnectComponent(ae);
            if (componentId != ae.getComponentId()) {
                return false;
            } else {
                listener = ae;
                return true;
            }
        }
    }

    protected class multiEventListener extends baseEventListener {

        transient Vector allOtherListeners;

        public multiEventListener(ConstructionWrapper c, ManagementAutomatableAdapter ae, int eventId, boolean register) {
            super(c);
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "multiEventListener created");
            if (register) {
                InterconnectEngine.maEngine.addEventSink(this, eventId);
            }
            allOtherListeners = new Vector(2, 1);
            allOtherListeners.addElement(this.new externalEventListener(ae, eventId));
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "multiListener: adding event " + eventId);
        }

        public final baseEventListener addEventSink(ManagementAutomatableAdapter ae, int eventId) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "multiListener: adding event " + eventId);
            InterconnectEngine.maEngine.addEventSink(this, eventId);
            allOtherListeners.addElement(this.new externalEventListener(ae, eventId));

            return this;
        }

        public final baseEventListener addEventSink(ManagementAutomatableAdapter ae, String category) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "Error: Cannot add a category listener when a non-category listener is already installed");

            return this;
        }

        public final baseEventListener removeEventSink(ManagementAutomatableAdapter ae, int eventId) {
            Enumeration els = allOtherListeners.elements();
            while (els.hasMoreElements()) {
                externalEventListener eel = (externalEventListener) els.nextElement();
                if (eel.getEventId() == eventId && eel.getListener() == ae) {
                    InterconnectEngine.maEngine.removeEventSink(this, eventId);
                    allOtherListeners.removeElement(eel);
                    break;
                }
            }
            if (allOtherListeners.size() == 1) {
                externalEventListener eel = (externalEventListener) allOtherListeners.elementAt(0);
                InterconnectEngine.maEngine.removeEventSink(this, eel.getEventId());
                return new oneEventListener(construction, eel.getListener(), eel.getEventId(), true);
            } else {
                return this;
            }
        }

        public final baseEventListener removeEventSink(ManagementAutomatableAdapter ae, String category) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "Error: Cannot remove a category listener when a non-category listener is already installed");
            return this;
        }

        public final void eventOccurred(AutomationEvent ae) {
            int eventId = ae.getEventId();

            Enumeration els = allOtherListeners.elements();
            while (els.hasMoreElements()) {
                externalEventListener eel = (externalEventListener) els.nextElement();
                if (eel.getEventId() == eventId) {
                    DebugOutput.log(ConstructionStorage.automationEngine, 5, "multiListener going to run construction event:" + eventId);
                    addEvent(ae);
                    break;
                }
            }
        }

        public final void dispatchEvent(AutomationEvent ae) {
            int eventId = ae.getEventId();

            Enumeration els = allOtherListeners.elements();
            while (els.hasMoreElements()) {
                externalEventListener eel = (externalEventListener) els.nextElement();
                if (eel.getEventId() == eventId) {
                    eel.eventOccurred(ae);
                    break;
                }
            }
        }

        public void unloadComponent() {
            Object o;
            Enumeration e = allOtherListeners.elements();
            while (e.hasMoreElements()) {
                o = e.nextElement();
                ((externalEventListener) o).unloadComponent();
            }
        }

        public boolean reconnectComponent(ManagementAutomatableAdapter ae) {
            Object o;
            Enumeration e = allOtherListeners.elements();
            while (e.hasMoreElements()) {
                o = e.nextElement();
                if (((externalEventListener) o).reconnectComponent(ae)) {
                    return true;
                }
            }
            return false;
        }

        private class externalEventListener implements AutomationListener {

            int eventId;
            ManagementAutomatableAdapter listener;
            int componentId;

            public externalEventListener(ManagementAutomatableAdapter al, int eventId) {
                this.eventId = eventId;
                listener = al;
                componentId = al.getComponentId();
            }

            public final int getEventId() {
                return eventId;
            }

            public final ManagementAutomatableAdapter getListener() {
                return listener;
            }

            public final void eventOccurred(AutomationEvent ae) {
                listener.eventOccurred(ae);
            }

            public final void unloadComponent() {
                this.listener = null;
            }

            public boolean reconnectComponent(ManagementAutomatableAdapter ae) {
                if (componentId != ae.getComponentId()) {
                    return false;
                } else {
                    listener = ae;
                    return true;
                }
            }
        }
    }

    protected class oneCategoryEventListener extends baseEventListener {

        ManagementAutomatableAdapter listener;
        String category;
        int componentId;

        public oneCategoryEventListener(ConstructionWrapper c, ManagementAutomatableAdapter ae, String category, boolean register) {
            super(c);
            componentId = ae.getComponentId();
            if (register) {
                InterconnectEngine.maEngine.addEventSink(this, category);
            }
            listener = ae;
            this.category = category;
        }

        public final baseEventListener addEventSink(ManagementAutomatableAdapter ae, int eventId) {
            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Error: cannot add a single listener when a category listener is installed");
            return this;
        }

        public final baseEventListener addEventSink(ManagementAutomatableAdapter ae, String category) {
            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Error: cannot add more than one category listener");
            return this;
        }

        public final baseEventListener removeEventSink(ManagementAutomatableAdapter ae, int eventId) {
            DebugOutput.log(ConstructionStorage.automationEngine, 1, "Error: cannot add a single listener when a category listener is installed");

            return this;
        }

        public final baseEventListener removeEventSink(ManagementAutomatableAdapter ae, String category) {
            if (category.equals(this.category)) {
                InterconnectEngine.maEngine.removeEventSink(this, category);

                return new baseEventListener(construction);
            } else {
                return this;
            }
        }

        public final void eventOccurred(AutomationEvent ae) {
            DebugOutput.log(ConstructionStorage.automationEngine, 5, "oneCategoryEventListener: going to run construction:" + constructionName);
            addEvent(ae);
        }

        public final void dispatchEvent(AutomationEvent ae) {
            listener.eventOccurred(ae);
        }

        public void unloadComponent() {
            super.unloadComponent();
            listener = null;
        }

        public boolean reconnectComponent(ManagementAutomatableAdapter ae) {
            super.reconnectComponent(ae);
            if (componentId != ae.getComponentId()) {
                return false;
            } else {
                listener = ae;
                return true;
            }
        }
    }

    public class OutputState {
        boolean state = true;

        public final void truePath() {
            state = true;
        }

        public final void falsePath() {
            state = false;
        }

        public final boolean getState() {
            return state;
        }

        public final void reset() {
            state = true;
        }
    }

    /***
     * class to hold Queue of construction events
     */
    class MyQueue {
        private Vector QeventsInBound = null;
        private int queueType = FIFO;

        /*
        * initalize queueType
        */
        MyQueue(int type) {
            queueType = type;
            QeventsInBound = new Vector(10);
        }

        /* get number of queued events
        */
        protected int size() {
            return QeventsInBound.size();
        }

        protected Enumeration elements() {
            return QeventsInBound.elements();
        }

        protected void removeElement(Object ae) {
            synchronized (QeventsInBound) {
                QeventsInBound.remove(ae);
            }
        }

        protected void push(Object ae) {
            synchronized (QeventsInBound) {
                if (queueType == FIFO) {
                    QeventsInBound.addElement(ae);
                } else {
                    QeventsInBound.insertElementAt(ae, 0);
                }
            }
        }

        protected Object pop() {
            Object o = null;

            synchronized (QeventsInBound) {
                o = QeventsInBound.firstElement();
                QeventsInBound.removeElement(o);
            }
            return o;
        }
    }
}
