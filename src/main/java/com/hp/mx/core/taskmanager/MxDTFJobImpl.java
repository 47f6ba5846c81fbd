/*
 * Wraps a command task in a job that is exported over RMI, so the distributed task facility can be
 * asked to run or stop it and can push status back. execute and cancel sign each request with a
 * timestamp when authentication is enabled, then hand it to the facility. Incoming events are
 * queued by processEvent and drained by a daemon thread running waitForEvent. That thread folds
 * job and per-target statuses into the held job and forwards every event to the job manager's
 * listener. Once the job reaches a terminal state, the thread is told to stop.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.dtf.MxDTFIfc;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MxDTFJobImpl extends UnicastRemoteObject
    implements MxDTFJobIfc {
        
    /**
     * The tracer name defined as a String constant.
    */
    private static final String TRACER_NAME = "MxDTFJobImpl";
    /**
     * Create a named tracer object to aid in debugging the DTF code.
     */
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);  
        
    private final MxJob myJob;
    private final MxDTFIfc myDTF;
    private final MxRemoteEventListener myForwardEventListener;
    
    /**
     * Events queued by processEvent and drained by the worker thread; the list is also the monitor
     * for wait and notifyAll, so every access that pairs with waiting holds its lock.
     */
    private List myEventList;    
    private Thread myInternalThread;
    /**
     * Set only by terminateJob; volatile so the worker sees the change the next time it checks
     * either loop condition in waitForEvent.
     */
    private volatile boolean myStopThread;
    
    public MxDTFJobImpl(MxRunnableCommandTask runnableTask, MxDTFIfc dtf)
        throws RemoteException {
            String METHOD_NAME = "MxDTFTaskImpl(MxRunnableCommandTask, MxDTFIfc)";
            DEBUG.enter(METHOD_NAME);
        assert(null != runnableTask);
        myJob = new MxJob(runnableTask);
        myEventList = Collections.synchronizedList(new LinkedList());
        // Assigned before the thread starts because the drain loop calls this listener for each
        // event.
        myForwardEventListener = MxJobManager.getEventListener();
        myInternalThread = new InternalThread();
        // Daemon, so a worker still parked in wait does not keep the JVM alive.
        myInternalThread.setDaemon(true);
        myInternalThread.start();
        myDTF = dtf;
        DEBUG.exit(METHOD_NAME);
    }
        
    public void setJobID(String jobID) {
        myJob.setJobID(jobID);
    }
        
    public String getJobID() {
        return myJob.getJobID();
    }

    public MxJob getJob() throws RemoteException {
        return myJob;
    }
    
    public MxTargetStatus getTargetStatus(String hostname)
        throws com.hp.mx.dtf.MxInvalidTargetException, RemoteException {
        return myJob.getTargetStatus(hostname);
    }
    
    public MxTargetStatus getTargetStatus(MxObjectID nodeID)
        throws com.hp.mx.dtf.MxInvalidTargetException, RemoteException {
        return myJob.getTargetStatus(nodeID);
    }
    
    public MxTargetStatus[] listTargetStatuses() throws RemoteException {
        return myJob.getTargetStatusArray();
    }
    
    public void processEvent(MxEvent event)
        throws RemoteException {
            String METHOD_NAME = "processEvent(MxEvent)";
            DEBUG.enter(METHOD_NAME);
            DEBUG.log("Adding event: " + event);
            // Adding and notifying under the list's lock wakes a worker parked in wait; callers
            // block here while the worker drains a batch, since the drain holds the same lock.
            synchronized(myEventList) {
                myEventList.add(event);
                DEBUG.log("Added event to list.");
                myEventList.notifyAll();
                DEBUG.log("Notified all EventList threads.");
            }
            DEBUG.exit(METHOD_NAME);
    }
        
    public void waitForEvent() {
        try {
            while (!myStopThread) {
                DEBUG.log("Thread is active: " + Thread.currentThread().getName());
                synchronized(myEventList) {
                    // Rechecking the condition in a loop guards against spurious wakeups, and
                    // skips waiting once a stop has been requested.
                    while (myEventList.isEmpty() && !myStopThread) {
                        DEBUG.log("About to go to wait state: " + Thread.currentThread().getName());
                        myEventList.wait();
                        DEBUG.log("Got a notify to wake up.");
                    }
                    if (myStopThread) {
                        DEBUG.log(Thread.currentThread().getName() +
                            ": Abort thread."
                        );
                        return;
                    }
                    DEBUG.log("Processing event list in thread: "
                        + Thread.currentThread().getName());
                    
                    // Iterating a synchronized list must happen under its lock, which the
                    // enclosing block holds. Each event is removed before it is handled, so it is
                    // processed once. If a payload ends the job, the rest of the batch is still
                    // handled and forwarded, and only then does the outer loop exit on the stop
                    // flag.
                    for (Iterator iter = myEventList.iterator(); iter.hasNext();) {
                        MxEvent event = (MxEvent) iter.next();
                        iter.remove();
                        processEventPayload(event.getPayload());
                        try {
                            // A failed forward is logged and the remaining events are still
                            // processed.
                            myForwardEventListener.processEvent(event);
                        } catch (RemoteException e) {
                            DEBUG.exception(e);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // Sets the interrupt status on the worker thread again; the loop has already been left
            // at this point.
            myInternalThread.interrupt();
        }
    }
    
    /**
     * A job payload replaces the held job's status and a target payload adds one target's status;
     * any other type changes nothing and only the state is logged.
     */
    private void processEventPayload(Object payload) {
        String METHOD_NAME = "processEventPayload(Object)";
        DEBUG.enter(METHOD_NAME);
        
        if (payload != null) {
            if (payload instanceof MxJob) {
                MxJob job = (MxJob) payload;
                DEBUG.log("Processing job status for job ID: " + job.getJobID());
                myJob.updateStatus(job);
                // A terminal state stops the worker once the current batch is done.
                if (myJob.getState().isTerminal()) {
                    terminateJob();
                }
            } else if (payload instanceof MxTargetStatus) {
                MxTargetStatus targetStatus =
                    (MxTargetStatus) payload;
                DEBUG.log("Processing target status for target: "
                    + targetStatus.getHostname());
                myJob.addTargetStatus(targetStatus);
            }
            DEBUG.log("Job state is : " + myJob.getState());
        } else {
            DEBUG.log("Payload was null.");
        }
        DEBUG.exit(METHOD_NAME);
    }
    
    private void terminateJob() {
        String METHOD_NAME = "terminateJob()";
        DEBUG.enter(METHOD_NAME);
        // The flag ends both loops of waitForEvent; the interrupt breaks a wait that is in
        // progress.
        myStopThread = true;
        myInternalThread.interrupt();
        DEBUG.exit(METHOD_NAME);
    }
        
    public void execute()
        throws RemoteException, MxFailedAuthenticationException {
            String METHOD_NAME = "execute()";
            DEBUG.enter(METHOD_NAME);
            MxRunnableCommandTask runnableTask = (MxRunnableCommandTask)
                myJob.getRunnableTask();
        
        try {
            // sig stays null when authentication is disabled. Otherwise it signs the task's string
            // form followed by the same timestamp value that is passed to runATool.
            byte sig[] = null;
            final long now = System.currentTimeMillis();
            if (MxAuthenticate.isAuthenticationEnabled()) {
                DEBUG.log("Authenticating call.");
                Signature signer = MxAuthenticate.getSignCMS();
                signer.update(runnableTask.toString().getBytes());
                signer.update(String.valueOf(now).getBytes());
                sig = signer.sign();
                DEBUG.log("Call is authentic.");
            }
            myDTF.runATool(runnableTask, this, now, sig);
        } catch (RemoteException e) {
            DEBUG.exception(e);
            throw e;
        } catch (MxFailedAuthenticationException e) {
            DEBUG.exception(e);
            throw e;
        } catch (SignatureException e) {
            DEBUG.exception(e);
            // A signing failure reaches the caller as an authentication failure.
            throw new MxFailedAuthenticationException();
        }
        DEBUG.exit(METHOD_NAME);
    }
    
    public void cancel(boolean kill)
        throws MxInvalidJobIDException,
        MxFailedAuthenticationException,
        RemoteException {
            String METHOD_NAME = "cancel(String)";
            DEBUG.enter(METHOD_NAME);
        // The signature covers the job ID followed by the timestamp. kill selects killJob rather
        // than cancelJob, and both receive the same ID, time and signature.
        final String jobID = getJobID();
        try {
            byte sig[] = null;
            long now = System.currentTimeMillis();
            if (MxAuthenticate.isAuthenticationEnabled()) {
                Signature signer = MxAuthenticate.getSignCMS();
                signer.update(jobID.getBytes());
                signer.update(String.valueOf(now).getBytes());
                sig = signer.sign();
            }
            if (kill) {
                myDTF.killJob(jobID, now, sig);
            } else {
                myDTF.cancelJob(jobID, now, sig);
            }
        } catch (MxFailedAuthenticationException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        } catch (SignatureException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw new MxFailedAuthenticationException();
        } catch (RemoteException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        } catch (MxInvalidJobIDException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        DEBUG.exit(METHOD_NAME);
    }
    
    public boolean hasPermission() throws RemoteException {
        return myDTF.hasPermission();
    }
        
    /**
     * Runs waitForEvent on the thread the constructor starts.
     */
    private class InternalThread extends Thread {
        public void run() {
            waitForEvent();
        }
    }
}
