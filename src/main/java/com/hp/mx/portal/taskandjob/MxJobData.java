package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.List;
import java.util.Vector;

/**
 * A job of a job list: the job as last read and its table line (format 0: the short line of a
 * task's jobs, else the full line of all jobs).
 */
public class MxJobData
{
    private String myJobID;
    private MxJob myJob;
    private MxJobClient myJobClient;
    private MxBasicJobTableEntry myEntry;

    /** A job given as is, with no table line (command line format). */
    public MxJobData(MxJob job)
    {
        // Has no job client and no entry. updateJob and updateJobData do nothing, and
        // getJobTableEntry gives an empty list.
        myJob = job;
        myJobID = job.getJobID();
    }

    public MxJobData(MxJobData data)
    {
        // Shallow copy: the job, the client and the table entry are shared with data.
        myJobID = data.myJobID;
        myJob = data.myJob;
        myJobClient = data.myJobClient;
        myEntry = data.myEntry;
    }

    public MxJobData(int jobFormat, String jobID, MxLoginBean user) throws Exception
    {
        myJobID = jobID;
        myJobClient = user.getJobCtlr();
        myEntry = (jobFormat == 0) ? new MxBasicJobTableEntry(user) : new MxFullJobTableEntry(user);
        // Reads the job at once, so a failing read makes the constructor throw.
        updateJobData();
    }

    public String getJobID() { return myJobID; }

    public MxJob getJob() { return myJob; }

    /** Reads the job again. */
    public void updateJob() throws Exception
    {
        if (myJobClient != null) myJob = myJobClient.getJob(myJobID);
    }

    /** Reads the job and its table line again. */
    public void updateJobData() throws Exception
    {
        updateJob();
        // Rebuilds the table line from the job id after the job itself is read again.
        if (myEntry != null) myEntry.formatJobTableLine(myJobID);
    }

    public List getJobTableEntry()
    {
        // A new empty Vector is returned each time there is no table line.
        return myEntry == null ? new Vector() : myEntry.getJobTableLine();
    }
}
