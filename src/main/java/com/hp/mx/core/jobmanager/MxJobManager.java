package com.hp.mx.core.jobmanager;

import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.EmptyQueryResultsException;
import com.hp.mx.core.taskmanager.MxAutomationJobImpl;
import com.hp.mx.core.taskmanager.MxDTFJobImpl;
import com.hp.mx.core.taskmanager.MxJobIfc;
import com.hp.mx.core.taskmanager.MxObjectStore;
import com.hp.mx.core.taskmanager.MxRunnableAutomationTask;
import com.hp.mx.core.taskmanager.MxRunnableCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.utilities.Runnable2;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.dtf.MxDTF;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Starts the jobs of runnable tasks, keeps the running ones and stores the ended ones
 * (kind "job" of the object store) so their results stay readable.
 */
public final class MxJobManager {

    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("TaskExecution",
        "This debug level is for the task execution engine, iterator, etc. ");

    /**
     * Running jobs by id. Iterating the map needs a lock on it, as listJobs takes.
     */
    private static final Map ourJobs = Collections.synchronizedMap(new HashMap());
    /**
     * Zero means not yet seeded from the store.
     */
    private static long ourNextID = 0;

    private static final MxRemoteEventListener ourListener = new MxRemoteEventListener() {
        public void processEvent(MxEvent event) {
            Object payload = event.getPayload();
            // Only an ended job is stored. All other events are ignored.
            if (payload instanceof MxJob && ((MxJob) payload).getState().isTerminal()) {
                final String id = ((MxJob) payload).getJobID();
                // stored on a thread of its own: the job's event thread is being stopped
                Runnable2.runThis(new Runnable() {
                    public void run() {
                        try {
                            // The job is looked up again by id, so one forgotten by jobDeleted in
                            // the meantime throws. The error is only logged.
                            jobEnded(getJobIfc(id).getJob());
                        } catch (Exception e) {
                            myDebug.exception(e);
                        }
                    }
                });
            }
        }
    };

    private MxJobManager() {
    }

    private static synchronized String nextJobID() {
        // The first call seeds from the highest stored base id plus one: stored ids 7 and 12 give
        // 13. A failed read is logged, and counting starts at 1.
        if (ourNextID == 0) {
            ourNextID = 1;
            try {
                for (Iterator i = MxObjectStore.getAll("job").iterator(); i.hasNext();) {
                    long n = Long.parseLong(MxJobIDUtil.getBaseJobID(((MxJob) i.next()).getJobID()));
                    ourNextID = Math.max(ourNextID, n + 1);
                }
            } catch (Exception e) {
                myDebug.exception(e);
            }
        }
        // The counter lives only in memory. After a restart it is seeded again from the stored
        // jobs.
        return MxJobIDUtil.getFullJobID(String.valueOf(ourNextID++));
    }

    /**
     * Starts the job of a task: a command tool through the DTF, an automation tool by firing
     * its message. Returns the job id.
     */
    public static String startJob(MxRunnableTask task) throws Exception {
        // Targets are resolved before an id is taken, so a refused run uses no id.
        resolveTargets(task);
        String id = nextJobID();
        task.setJobID(id);
        if (task instanceof MxRunnableAutomationTask) {
            MxAutomationJobImpl job = new MxAutomationJobImpl((MxRunnableAutomationTask) task);
            job.getJob().setJobID(id);
            // The job is registered before it is started, so its events can already find it by id.
            ourJobs.put(id, job);
            ((MxRunnableAutomationTask) task).fire();
        } else if (task instanceof MxRunnableCommandTask) {
            MxDTFJobImpl job = new MxDTFJobImpl((MxRunnableCommandTask) task, MxDTF.getDefaultDTF());
            job.setJobID(id);
            ourJobs.put(id, job);
            job.execute();
        } else {
            // By the time this throws, an id has been used and set on the task.
            throw new IllegalArgumentException("Tasks of " + task.getMxTool().getClass().getName() + " do not run as jobs");
        }
        myDebug.log(10, "Started job " + id + " for task " + task.getNameString());
        return id;
    }

    /**
     * Gives a task without targets the ones it runs on: its chosen targets, else the systems
     * of its query (an empty query result refuses the run). A task started for alerts keeps
     * its alert list.
     */
    static void resolveTargets(MxRunnableTask task) throws Exception {
        // A task that already has targets, or a non-empty alert list, is kept as it is.
        if (task.getTargets() != null || (task.getAlertList() != null && !task.getAlertList().isEmpty())) {
            return;
        }
        if (!task.getRawTargets().isEmpty()) {
            // The raw list is copied, so later changes to it do not reach the targets.
            task.setTargets(new ArrayList(task.getRawTargets()));
            return;
        }
        // Query id 0 means no query. A null clause leaves the targets null, and the run goes on
        // without them.
        String fromWhere = task.getQueryId() == 0 ? null : TaskController.getDefaultController().getSqlStringForTaskQuery(task);
        if (fromWhere == null) {
            return;
        }
        List ids = new ArrayList();
        MxNode keyed = new MxNode();
        // a user's task runs only on the systems of its query where its owner may run the tool
        Map allowed = task.getIsSystemDefined() || task.getTaskOwner() == null ? null : TaskController.getDefaultController()
            .buildAuthorizedNodeSet(task.getMxTool().getObjectID(), new MxUserName(task.getTaskOwner()));
        Connection c = DatabaseManager.getDefaultDatabase().getConnection("MxJobManager.resolveTargets");
        try {
            Statement st = c.createStatement();
            // fromWhere must be a FROM clause that names the devices table, since it is appended
            // to this SELECT.
            ResultSet rs = st.executeQuery("SELECT DISTINCT devices.DeviceKey " + fromWhere);
            while (rs.next()) {
                MxObjectID id = new MxObjectID(keyed, rs.getInt(1));
                // Keys the owner may not run the tool on are dropped.
                if (allowed == null || allowed.containsKey(id)) ids.add(id);
            }
            rs.close();
            st.close();
        } finally {
            DatabaseManager.getDefaultDatabase().releaseConnection(c);
        }
        if (ids.isEmpty()) {
            // A query whose systems were all filtered out also ends here.
            throw new EmptyQueryResultsException("The query of task " + task.getNameString() + " has no systems.");
        }
        task.setTargets(ids);
    }

    public static MxJobIfc getJobIfc(String jobID) throws MxInvalidJobIDException {
        MxJobIfc ifc = (MxJobIfc) ourJobs.get(jobID);
        if (ifc == null) {
            // An unknown id throws here, while getJob returns null instead.
            throw new MxInvalidJobIDException("The job ID " + jobID + " is not defined.");
        }
        return ifc;
    }

    /** A running or stored job, or null when there is none of that id. */
    public static MxJob getJob(String jobID) throws Exception {
        MxJobIfc ifc = (MxJobIfc) ourJobs.get(jobID);
        if (ifc != null) {
            return ifc.getJob();
        }
        // Each stored job is read in turn until the id matches.
        for (Iterator i = MxObjectStore.getAll("job").iterator(); i.hasNext();) {
            MxJob j = (MxJob) i.next();
            if (jobID.equals(j.getJobID())) {
                return j;
            }
        }
        return null;
    }

    /** The running jobs and the stored ones. */
    public static List listJobs() throws Exception {
        List all = new ArrayList(MxObjectStore.getAll("job"));
        synchronized (ourJobs) {
            for (Iterator i = ourJobs.values().iterator(); i.hasNext();) {
                MxJob j = ((MxJobIfc) i.next()).getJob();
                // Ended jobs are taken from the store instead. A job that has ended but is not yet
                // stored is in neither part.
                if (!j.getState().isTerminal()) {
                    all.add(j);
                }
            }
        }
        return all;
    }

    /** Stores an ended job. */
    public static void jobEnded(MxJob job) {
        try {
            MxObjectStore.put("job", job.getJobID(), job);
        } catch (Exception e) {
            myDebug.log(1, "Cannot store job " + job.getJobID() + ": " + e);
            myDebug.exception(e);
        }
    }

    /** Forgets a deleted job, so it is no longer read from the running ones. */
    public static void jobDeleted(String jobID) {
        // Only the running map is touched. A stored copy stays in the object store.
        ourJobs.remove(jobID);
    }

    /** Receives the events of the DTF jobs and stores each job when it ends. */
    public static MxRemoteEventListener getEventListener() {
        return ourListener;
    }
}
