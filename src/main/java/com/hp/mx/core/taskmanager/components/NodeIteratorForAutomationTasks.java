/*
 * Walks the target devices of a runnable task, one device for each call, so that an automation
 * construction can run its outgoing path once per device. setEvent takes the task from the event's
 * data. setRunnableTask marks the task's job as running and builds a list of ids, either from the
 * task's targets or from the devices of its alerts. It then opens an iterator over that list. Each
 * call to determineOutputState advances the iterator and records the current device key, which
 * getDeviceKey and getDevice then report. Construction start and end events reset the iterator and
 * release the run's references between runs.
 */
package com.hp.mx.core.taskmanager.components;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.UndefinedAlertException;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.ConstructionStateListener;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.taskmanager.MxJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements an iterator that goes over all the nodes or alerts in the event and passes them to its outgoing path.
 */
public class NodeIteratorForAutomationTasks extends ManagementAutomatableAdapter implements ConstructionStateListener {

    protected final static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("TaskExecution",
            "This debug level is for the task execution engine, iterator, etc. ");

    /**
     * Holds the MxObjectID values for the current run and is walked by myIter; getDetailHtml
     * reports its size.
     */
    protected List myListOfNodes = null;

    protected List myListOfAlerts = null;

    protected MxRunnableTask myTaskToRun = null;

    private MxJob myJob = null;

    protected AutomationEvent mySourceEvent = null;

    /**
     * Is null when no run is configured or the run is finished; setEvent installs a new task only
     * while this is null.
     */
    protected Iterator myIter = null;

    /**
     * Holds the key of the last id handed out by determineOutputState and returns to 0 once the
     * list is exhausted.
     */
    protected int myCurDeviceKey = 0;

    protected Device myCurDevice = null;

    protected String dbgStr = null;

    /**
     * cntDone counts the ids taken from myIter and is shown as the current position in
     * getDetailHtml.
     */
    protected int totToDo = 0, cntDone = 0;

    protected AlertController myAlertController = null;

    @Override
    public String ComponentName() {
        return "NodeIteratorForAutomationTasks";
    }

    @Override
    public void destroy() {
    }

    @Override
    public void start() {
        super.start();

		try {
			// setRunnableTask needs the alert controller to map alert ids to devices; a failure
			// here is only logged.
			myAlertController = AlertController.getDefaultController();			
		} catch (Exception ex) {
			myDebug.exception(ex);
		}

        try {
            // A Throwable from registering the listeners is logged and ignored, so the component
            // still starts.
            getConstruction().addConstructionStart(this);
            getConstruction().addConstructionEnd(this);
        } catch (Throwable t) {
            myDebug.log(5, "in node iterator - attempt to add construction start/end listeners already set.");
        }
    }

    @Override
    public void stop() {
        super.stop();
        // With no iterator, determineOutputState returns false until a new event configures a run.
        myIter = null;
        
        getConstruction().removeConstructionStart(this);
        getConstruction().removeConstructionEnd(this);
    }

    public void constructionStarting(ConstructionStateEvent cse) {
        myDebug.log(5, "automation iterator starting...");
        // Clearing the iterator lets the next setEvent install a fresh task.
        myIter = null;
    }

    public void constructionCompleted(ConstructionStateEvent cse) {
        // release references held from the run
        myIter = null;
        mySourceEvent = null;
        myTaskToRun = null;
        myListOfNodes = null;
        myListOfAlerts = null;

        this.myJob = null;
    }

    public void setEvent(AutomationEvent theEvent) {
        if (theEvent == null) {
            myDebug.log(5, "Error event was null in for node iterator. ");
            return;
        }

        Object data = theEvent.getData();

        if (data == null) {
            myDebug.log(5, "Error no event data passed in for node iterator. ");
            return;
        }

        if (data instanceof MxRunnableTask == false) {
            myDebug.log(5, "Error event data was not a RunnableTask ");
            return;
        }

        // An event arriving while a run is in progress is ignored, so it cannot replace the
        // current list mid-walk.
        if (myIter == null) {
            setRunnableTask((MxRunnableTask) data);
        }
    }

    protected void setRunnableTask(MxRunnableTask theRunnableTask) {
        myTaskToRun = theRunnableTask;

        String jobID = myTaskToRun.getJobID();
        try {
            // Any failure in the job lookup or update is logged, and the node list is still built;
            // myJob may stay null in that case.
            MxJobIfc jobIfc = MxJobManager.getJobIfc(jobID);
            this.myJob = jobIfc.getJob();
            myDebug.log(25, "Iterator has Got Job ID of " + jobID);
            myJob.setStartTimeNow(); // mark the job as selected to run
            myJob.setState(MxJobState_t.Values.RUNNING);

            // The RUNNING state is pushed out through updateJobStatus only for automation job
            // interfaces.
            if (jobIfc instanceof MxAutomationJobIfc) {
                MxAutomationJobIfc autoJobIfc = (MxAutomationJobIfc) jobIfc;
                autoJobIfc.updateJobStatus(myJob);
            } else {
                myDebug.log(5, "Error: Job already completed: " + jobID);
            }
        } catch (Exception ex) {
            myDebug.exception(ex);
        }

        // Explicit targets take precedence, and alerts are consulted only when the task has none.
        myListOfNodes = theRunnableTask.getTargets();

        if (myListOfNodes == null) // check if the targets were set on the task
        {
            if (myListOfNodes == null) {
                // if not set, then try to see if an alert specified it
                List alertIds = theRunnableTask.getAlertList();

                // Each alert is mapped to its device key, and an id already in the list is not
                // added again. Alerts that are no longer defined are skipped, so a non-empty alert
                // list can still produce an empty node list.
                if ((alertIds != null) && (alertIds.size() > 0)) {
                    myListOfNodes = new ArrayList();
                    Iterator alertIter = alertIds.iterator();
                    MxNode tmpDev = new MxNode();
                    while (alertIter.hasNext()) {
                        Integer alertId = (Integer) alertIter.next();
                        AlertObject curNotice = null;

                        try {
                            curNotice = myAlertController.getAlert(alertId);
                        } catch (UndefinedAlertException ex) {
                            myDebug.log(4, "Alert no longer defined! ");
                            continue; // on to next one in the list...
                        }

                        if (curNotice != null) {
                            int deviceKey = curNotice.getDeviceKey();
                            MxObjectID aNodeId = new MxObjectID(tmpDev, deviceKey);
                            if (!myListOfNodes.contains(aNodeId)) {
                                myListOfNodes.add(aNodeId);
                            }
                        }
                    }
                }
            }

            // A task with neither targets nor alerts gets an empty list, so the iterator below is
            // never built on null.
            if (myListOfNodes == null) {
                myDebug.log(1, "Error, node iterator was not send any nodes or events in the task object ");
                myListOfNodes = new ArrayList();
            }
        }

        // Setting the iterator here is what makes setEvent ignore later events until construction
        // restarts or the component stops.
        myIter = myListOfNodes.iterator();

        // an empty run finishes at once, and so does its job (no device reaches the task component that ends it)
        if (myListOfNodes.isEmpty() && myJob != null) {
            myJob.setEndTimeNow();
            myJob.setState(MxJobState_t.Values.COMPLETE);
            try {
                ((MxAutomationJobIfc) MxJobManager.getJobIfc(jobID)).updateJobStatus(myJob);
            } catch (Exception ex) {
                myDebug.exception(ex);
            }
        }
    }

    public MxRunnableTask getRunnableTask() {
        return myTaskToRun;
    }

    public int getDeviceKey() {
        return myCurDeviceKey;
    }

    public Device getDevice() {
        if (myCurDevice == null) {
            // looked up lazily and kept until the next device
            myCurDevice = Device.getDeviceById(new Integer(myCurDeviceKey));
        }
        return myCurDevice;
    }

    @Override
    public boolean determineOutputState(boolean comingFromPath) {
        if (myIter == null) {
            myDebug.log(5, "node iterator not configured properly, verify construction setup - needs to be passed event");
            return false;
        }

        try {
            // Calls are serialized on the iterator, so two concurrent callers cannot take the same
            // id.
            synchronized (myIter) {
                if (myIter.hasNext()) {
                    cntDone++;
                    MxObjectID curObjId = (MxObjectID) myIter.next();

                    myDebug.log(5, "node iterator has id of " + curObjId.logString());

                    myCurDeviceKey = curObjId.getKey();
                    // Clearing the cached device makes getDevice look up the device for the new
                    // key.
                    myCurDevice = null; // reset
                    dbgStr = "working on Device " + myCurDeviceKey;

                    // On a cancelled job, the id is still consumed but false is returned, which
                    // stops the path. For example, with 3 nodes and the job cancelled after the
                    // first, the second call returns false with cntDone at 2.
                    if (myJob != null && myJob.getState().equals(MxJobState_t.Values.CANCELLED)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }

            // if get here, then we're done with this iterator - clean up the
            // iterator
            myIter = null;
            // At this point the list is exhausted. The iterator is dropped, so every further call
            // logs and returns false.
            myCurDeviceKey = 0;

            dbgStr = " done ";

            return false;
        } catch (Exception e) {
            // Any exception, such as a list element that is not an MxObjectID, is logged and
            // treated as the end of the path.
            myDebug.log(5, "Warning node iterator exception " + e);
            myDebug.exception(e);
            dbgStr = "exception " + e;
            return false;
        }
    }

    @Override
    public String GetDebugInfo() {
        if (dbgStr == null)
            return "none";

        return dbgStr;
    }

    @Override
    public String getDetailHtml(boolean checkIfImplemented) {
        if (checkIfImplemented)
            return ""; // meaning I do have html I can return...

        StringBuffer myText = new StringBuffer(300);

        myText.append("Have total of ");
        // The count is omitted when no list is held, for example after constructionCompleted. With
        // 5 devices and 2 taken, the text reads "Have total of 5 devices in the current run to
        // process, at position 2."
        if (myListOfNodes != null) {
            myText.append(myListOfNodes.size());
        }
        myText.append(" devices in the current run to process, at position ");
        myText.append(cntDone);
        myText.append(". Bolded items below are not done. <br><br>");

        return myText.toString();
    }

}
