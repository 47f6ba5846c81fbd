/*
 * Runs a command tool job by building one liaison per execution node, registering the list under
 * the job ID, and then asking the SSH agent, found through RMI, to start each target. runATool
 * sends the job a RUNNING event and one status event per liaison; liaisons call targetEnded as
 * their targets finish, and once every liaison is terminal the entry is removed and a final job
 * state is sent. cancelJob and killJob share stopJob, where a cancel first marks unfinished
 * targets CANCELLED. The myLiaisons lock guards the job map, and each job's list lock guards
 * starting and cancelling its targets.
 */
package com.hp.mx.dtf;

import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.MxDTFJobIfc;
import com.hp.mx.core.taskmanager.MxParamStringFacade;
import com.hp.mx.core.taskmanager.MxRunnableCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableMSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.toolmanager.MxCommandTool;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.dtf.sshClient.MxSshAgent;
import com.hp.mx.dtf.sshClient.MxSshClientIfc;
import com.hp.mx.dtf.sshClient.MxTaskDefinition;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.rmi.MxRMIUtil;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.RemoteException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The distributed task facility of the CMS: runs a command tool on each of its targets
 * through the agent's SSH client ("MX_SshClient"), one target liaison per target, and
 * ends the job when every target has ended.
 */
public class MxDTF implements MxDTFIfc {

    private static final MxTracer DEBUG = new MxTracer("MxDTF");
    /**
     * Created lazily by getDefaultDTF; the synchronized getter keeps it to one instance.
     */
    private static MxDTF ourDTF;

    /**
     * Job ID to that job's list of liaisons; an entry exists from runATool until targetEnded finds
     * all its targets terminal, and stopJob treats a missing entry as a job not running.
     */
    private final Map myLiaisons = new HashMap();

    public static synchronized MxDTF getDefaultDTF() {
        if (ourDTF == null) {
            ourDTF = new MxDTF();
        }
        return ourDTF;
    }

    /**
     * RemoteExceptions from the lookup pass through unchanged; any other failure of the lookup or
     * of the cast is wrapped in a RemoteException, so callers handle one type.
     */
    private static MxSshClientIfc getAgent() throws RemoteException {
        try {
            return (MxSshClientIfc) MxRMIUtil.getIfc(MxSshAgent.SERVICE_NAME);
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("The agent " + MxSshAgent.SERVICE_NAME + " is not available", e);
        }
    }

    /**
     * Signs a then b in that order with the CMS signature; returns null when authentication is
     * disabled, and any signing failure becomes MxFailedAuthenticationException.
     */
    private static byte[] sign(String a, String b) throws MxFailedAuthenticationException {
        if (!MxAuthenticate.isAuthenticationEnabled()) {
            return null;
        }
        try {
            Signature s = MxAuthenticate.getSignCMS();
            s.update(a.getBytes());
            s.update(b.getBytes());
            return s.sign();
        } catch (Exception e) {
            throw new MxFailedAuthenticationException();
        }
    }

    /** A facade over the task's targets that starts at target offset. */
    private static MxParamStringFacade facadeFor(MxRunnableTask task, final int offset) {
        // Each target accessor shifts its index by offset, so index 0 reads the task's target
        // number offset; runATool uses this to expand strings and find the host of target i.
        return new MxParamStringFacade(task, MxGetHostName.getHostname()) {
            public boolean hasTarget(int w) { return super.hasTarget(w + offset); }
            public String getTargetName(int w) { return super.getTargetName(w + offset); }
            public String getGUID(int w) { return super.getGUID(w + offset); }
            public String getLinkname(int w) { return super.getLinkname(w + offset); }
            public String getWmiProxyIPAddress(int w) { return super.getWmiProxyIPAddress(w + offset); }
            public String getHostname(int w) { return super.getHostname(w + offset); }
            public String getIPAddress(int w) { return super.getIPAddress(w + offset); }
            public String getType(int w) { return super.getType(w + offset); }
            public String getSubtype(int w) { return super.getSubtype(w + offset); }
            public String getNodeAttributeValue(int w, String n) { return super.getNodeAttributeValue(w + offset, n); }
        };
    }

    /** The node an MSA task runs on: the one set, else the tool's MSA manager node, else the CMS. */
    private static MxNode executionNode(MxRunnableMSACommandTask task) {
        // Read before the try so the fallback node below can take the same name.
        String name = ((MxMSACommandTool) task.getMxTool()).getMsaManagerNode();
        try {
            // An execution node already set is kept; otherwise a name other than "CMS", in any
            // case, is looked up by node or host name, and a null or "CMS" name resolves the CMS's
            // own node.
            if (task.getExecutionNode() == null) {
                MxNodeController nodes = MxNodeController.getDefaultController();
                task.setExecutionNode(name != null && !name.equalsIgnoreCase("CMS") ? nodes.getNodeByNodeOrHostName(name)
                    : nodes.getNode(new MxObjectID(DiscoverTheCMSLocalHost.getTheXeDevice().getGuid())));
            }
        } catch (Exception e) {
            // a manager node not in the repository is tried by its name
            DEBUG.exception(e);
            // The node built here carries only the host name and a new GUID; runATool then takes
            // that host name, or the node's name string when it is empty, for the liaison.
            MxNode named = new MxNode();
            named.setHostName(name);
            named.setGUID(MxGUID.getNewInstance(named, 0));
            task.setExecutionNode(named);
        }
        return task.getExecutionNode();
    }

    /**
     * Returns once each target has been handed to the agent; results arrive later through the
     * liaisons' callbacks. A failure to start one target is reported as that liaison's failure and
     * does not stop the others.
     */
    public void runATool(MxRunnableCommandTask task, MxDTFJobIfc job, long time, byte[] sig)
        throws MxFailedAuthenticationException, RemoteException {
        String jobID = job.getJobID();
        MxCommandTool tool = (MxCommandTool) task.getMxTool();
        List targets = task.getTargetObjects();
        // a multi-system aware tool runs once, on its execution node, for all the targets
        List nodes = task instanceof MxRunnableMSACommandTask
            ? Collections.singletonList(executionNode((MxRunnableMSACommandTask) task)) : targets;
        // The comma-joined names of all targets, e.g. "a,b,c", go into every task definition, also
        // for an MSA task that runs once.
        StringBuffer names = new StringBuffer();
        for (Iterator i = targets.iterator(); i.hasNext();) {
            names.append(((MxNode) i.next()).getNameString()).append(i.hasNext() ? "," : "");
        }
        // The RUNNING event is sent before any liaison exists, so the job sees its start ahead of
        // any target status.
        MxJob started = new MxJob(task);
        started.setJobID(jobID);
        started.setStartTimeNow();
        started.setState(MxJobState_t.Values.RUNNING);
        job.processEvent(new MxEvent(this, MxEventType_t.Values.OBJECT_MODIFIED_EVENT, started));
        List liaisons = new ArrayList();
        // Registered before any target starts so a callback from a fast target, or a cancel, can
        // already find the job.
        synchronized (myLiaisons) {
            myLiaisons.put(jobID, liaisons);
        }
        MxSshClientIfc agent = null;
        // Holding the list's lock while filling it keeps stopJob from cancelling a partly built
        // list.
        synchronized (liaisons) {
            for (int i = 0; i < nodes.size(); i++) {
                MxNode node = (MxNode) nodes.get(i);
                // For per-target runs the host is target i's host name read through the offset
                // facade; for the single MSA node it is the node's host name when non-empty, else
                // its name string.
                String host = nodes == targets ? facadeFor(task, i).getHostname(0)
                    : (node.getHostName() != null && node.getHostName().length() > 0 ? node.getHostName() : node.getNameString());
                MxTargetStatus status = new MxTargetStatus(jobID, host, node.getObjectID());
                MxTargetLiaisonImpl liaison = new MxTargetLiaisonImpl(this, job, task, status);
                liaisons.add(liaison);
                job.processEvent(new MxEvent(this, MxEventType_t.Values.OBJECT_MODIFIED_EVENT, status.clone()));
            }
        }
        // every target belongs to the job before the first is started, so the job ends after its last target
        for (int i = 0; i < nodes.size(); i++) {
            // Liaison i pairs with node i, because both loops walk nodes in the same order.
            MxTargetLiaisonImpl liaison = (MxTargetLiaisonImpl) liaisons.get(i);
            try {
                // Expands the task's strings against target i, so the command line read just below
                // belongs to this target; the expansion is redone for each target in turn.
                task.expandStrings(facadeFor(task, i));
                MxTaskDefinition def = new MxTaskDefinition(jobID, tool.getNameString(), task.getCreatedBy(),
                    task.getExecuteAsUser(), task.getCommandLine(), tool.getExecutedShell(), names.toString(),
                    task.getNumFiles(), tool.getSaveOutputToLog(), MxCommandTool.LAUNCH_COMMAND_TYPE.equals(tool.getCommandType()));
                def.setXDisplayVar(task.getXDisplay());
                // The agent is looked up on the first target that gets this far and reused; if the
                // lookup fails, that target is reported failed and the next one tries again.
                if (agent == null) {
                    agent = getAgent();
                }
                long now = System.currentTimeMillis();
                // The same lock stopJob holds while cancelling, so a target is either cancelled
                // before this check or started before the cancel runs.
                synchronized (liaisons) {
                    // a target cancelled before it starts is not started
                    if (!liaison.getStatus().isTerminal()) {
                        // The signature covers the job ID and the same timestamp that is passed as
                        // the start time.
                        agent.startJob(liaison.getHostName(), liaison, def, now, sign(jobID, String.valueOf(now)));
                    }
                }
            } catch (Exception e) {
                DEBUG.exception(e);
                // Any failure to build or start this target goes through the liaison's own failure
                // report, signed over the job ID and the exception text, so it is counted like an
                // agent report.
                liaison.reportFailure(e, sign(jobID, e.toString()));
            }
        }
        // With no nodes no liaison exists to call targetEnded, so the job is ended here.
        if (nodes.isEmpty()) {
            endJob(job, started);
        }
    }

    /**
     * Called by a liaison when its target has ended; ends the job after the last one. Liaisons end their targets
     * and send them to the job under this object's lock, so a target seen ended here has reached its job.
     */
    synchronized void targetEnded(MxDTFJobIfc job, MxTargetLiaisonImpl liaison) throws RemoteException {
        String jobID = job.getJobID();
        List liaisons;
        // Checking and removing under this lock lets only one caller find all targets terminal and
        // end the job; later callers find no entry and return.
        synchronized (myLiaisons) {
            liaisons = (List) myLiaisons.get(jobID);
            if (liaisons == null) {
                return;
            }
            for (Iterator i = liaisons.iterator(); i.hasNext();) {
                if (!((MxTargetLiaisonImpl) i.next()).getStatus().isTerminal()) {
                    return;
                }
            }
            myLiaisons.remove(jobID);
        }
        // The final state is computed from every liaison's status gathered into a new MxJob.
        MxJob state = new MxJob(null);
        for (Iterator i = liaisons.iterator(); i.hasNext();) {
            state.addTargetStatus(((MxTargetLiaisonImpl) i.next()).getStatus());
        }
        endJob(job, state);
    }

    private void endJob(MxDTFJobIfc job, MxJob targets) throws RemoteException {
        MxJob ended = new MxJob(null);
        ended.setJobID(job.getJobID());
        // A job with no target names is COMPLETE; otherwise computeFinalState decides from the
        // target statuses.
        ended.setState(targets.getTargetNames().length == 0 ? MxJobState_t.Values.COMPLETE : targets.computeFinalState());
        ended.setEndTimeNow();
        ended.setPercentComplete(100);
        job.processEvent(new MxEvent(this, MxEventType_t.Values.OBJECT_MODIFIED_EVENT, ended));
    }

    /**
     * An unknown job ID throws before anything changes; kill skips the cancel pass and goes
     * straight to the agent.
     */
    private void stopJob(String jobID, long time, byte[] sig, boolean kill)
        throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException {
        List liaisons;
        synchronized (myLiaisons) {
            liaisons = (List) myLiaisons.get(jobID);
        }
        if (liaisons == null) {
            throw new MxInvalidJobIDException("The job ID " + jobID + " is not running.");
        }
        // a stopped job's targets are cancelled before the agent kills them, so their killed reports come after
        if (!kill && !liaisons.isEmpty()) {
            MxTargetLiaisonImpl last = null;
            synchronized (liaisons) {
                // Walks a copy of the list; cancel leaves finished targets alone, so after the
                // loop every target is terminal.
                for (Iterator i = new ArrayList(liaisons).iterator(); i.hasNext();) {
                    last = (MxTargetLiaisonImpl) i.next();
                    last.cancel();
                }
            }
            // One call with the last liaison is enough, since targetEnded checks the whole list
            // and ends the job now that all targets are terminal.
            targetEnded(last.getJob(), last);
        }
        long now = System.currentTimeMillis();
        try {
            // Sent for both cancel and kill, so targets already running on the agent are stopped
            // too.
            getAgent().killJob(jobID, now, sign(jobID, String.valueOf(now)));
        } catch (MxInvalidJobIDException e) {
            // no target has started on the agent yet
        }
    }

    public void cancelJob(String jobID, long time, byte[] sig) throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException {
        stopJob(jobID, time, sig, false);
    }

    public void killJob(String jobID, long time, byte[] sig) throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException {
        stopJob(jobID, time, sig, true);
    }

    /** Whether the agent that runs the tools can be reached. */
    public boolean hasPermission() {
        try {
            // Any RemoteException, including a failed lookup wrapped by getAgent, counts as no
            // permission.
            getAgent().ping();
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
}
