/*
 * Tracks the progress of one discovery run in static counters and reports it as a percentage on a
 * job. setCurrentTask binds the task's job and marks it running, discoveryStart resets the
 * counters, and setTotal and setIPXdevCount set the target. Then doneOne and hadFailure advance
 * the counts, and each of these calls pushes a recalculated percentage to the job. discoveryDone
 * polls until the identified and skipped devices reach the target, the run is cancelled or
 * progress stalls, and then it closes the job. Because all state is static, a later setCurrentTask
 * replaces the job that is tracked.
 */
package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.identification.IdentificationDiscoverComponent;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * DiscoveryStatusDisplay
 */
public class DiscoveryStatusDisplay {
    /**
     * debugging
     */
    private static DebugSubsystem discoveryDebug = DebugOutput.getDebugSubsystem("Discovery");

    /**
     * Count of all records that will not be ID'd
     */
    private static int altIdCount;

    /**
     * Current count of items ready for process
     */
    private static int currentCount;

    /**
     * Total items to process
     */
    private static int totalCount;

    /**
     * Count of devices addressed over IPX; wherever the target is computed it is added to
     * totalCount.
     */
    private static int myIpxCount = 0;
    
    private static MxRunnableTask myCurrentTask = null;
    private static MxJob	 	  myJob 		= null;
    private static MxAutomationJobIfc myJobIfc	= null;
    
    public static void setCurrentTask(MxRunnableTask theRunnableTask)
    {
		myCurrentTask = theRunnableTask;
		
		if (theRunnableTask == null)
		    return;
	
		theRunnableTask.clearAlertList();
		theRunnableTask.clearTargetLists();
		
	   String myJobId = myCurrentTask.getJobID();
	   try {
	        	MxObjectID userObjectId = new MxObjectID(new MxUserName(myCurrentTask.getTaskOwner()));
	        	new MxCoreTransaction(userObjectId);
	        
	        
	        	discoveryDebug.log(15, "Discovery has Got Job ID of " + myJobId);
	        	// If the lookup throws, the exception is only logged and myJob keeps its earlier
	        	// value, so later calls report against that job, or do nothing if it is null.
	        	myJobIfc = (MxAutomationJobIfc) MxJobManager.getJobIfc(myJobId);
	        	myJob = myJobIfc.getJob();
	        
	        	myJob.setStartTimeNow();
				myJob.setState(MxJobState_t.Values.RUNNING);
				myJobIfc.updateJobStatus(myJob);
	        
		} catch (Exception ex) {
			    discoveryDebug.exception(ex);
		}
    }

    public 	static void discoveryStart()
    {
	   // The identified count is kept by IdentificationDiscoverComponent, so it is reset together
	   // with the local counters; totalCount and myIpxCount are not reset here and must be set
	   // through setTotal and setIPXdevCount.
	   IdentificationDiscoverComponent.resetCurrentRunDeviceCount();

	   altIdCount = 0;
	   currentCount = 0;
    }
    
	/**
	 * Wait for all of the discovery threads to exit before sending the discovery
	 * completion message
	 */
	public static synchronized void discoveryDone() {
	    
	    if(myJob == null)
	    {
	    	return;
	    }
		
		// wait until every device has been identified or skipped, giving up
		// after 500 polls without progress
		int cnt = 0;
		int lastDoneCnt = 0;
		boolean notStuck = true;
		
		// getWasDiscoveryCancelled also returns true when myJob has become null, so the loop stops
		// in that case as well.
		while (notStuck && !getWasDiscoveryCancelled())
		{
		    int doneCnt = IdentificationDiscoverComponent.getCurrentRunDeviceCount();
		    // Any change in the identified count resets the stall counter, so the 500-poll limit
		    // only counts polls without progress; at 3.5 seconds per sleep that is about 29
		    // minutes with no change.
		    if (doneCnt != lastDoneCnt)
		    {
		        cnt = 0;
		        lastDoneCnt = doneCnt;
		    }

			updatePercentComplete();

			// For example, 40 IP devices plus 2 IPX devices give a target of 42, and 35 identified
			// plus 7 skipped reaches it.
			if (((doneCnt + altIdCount) >= (totalCount + myIpxCount)))
			{
				// we are done
				DebugOutput.log(discoveryDebug, 5,
						"DONE waiting, have finish id ="
								+ doneCnt
								+ " will not ID "
								+ altIdCount
								+ " totalwait =" + (totalCount + myIpxCount));
				break;
			}
			else
			{
				try {
					Thread.sleep(3500);
				} catch (Exception ex) {
				}
			}
			
			if(++cnt > 500)
			{
				notStuck = false;
				discoveryDebug.log(1, "Discovery was marked as stuck stopping the monitor "); 
			}
			discoveryDebug.log(10, "still waiting, id ="+doneCnt
					+ " not IDd " + altIdCount
					+  " totalwait =" + totalCount);
		}

		discoveryDebug.log(5, "DISCOVERY done, send update to ui ");

		try {
			myJob.setEndTimeNow();
			
			// A cancelled job keeps its cancelled state; any other state, including a stall, ends
			// as complete.
			if(myJob.getState().equals(MxJobState_t.Values.CANCELLED))
					myJob.setState(MxJobState_t.Values.CANCELLED);
			else
					myJob.setState(MxJobState_t.Values.COMPLETE);
			
			myJobIfc.updateJobStatus(myJob);
		} catch (Exception ex) {
			discoveryDebug.log(5, "discovery complete error");
			discoveryDebug.exception(ex);
		}

	}

	/**
	 * @return int
	 */
	public static int getTotalDevsToDiscoverCount() {
		return totalCount + myIpxCount;
	}

	/**
	 * @return int
	 */
	public static int getPingedDeviceCount() {
		return currentCount;
	}

	/**
	 * @return int
	 */
	public static int getProcessedDeviceCount() {
	    int completedIdCnt = IdentificationDiscoverComponent.getCurrentRunDeviceCount();
		return (completedIdCnt + altIdCount);
	}

	/**
	 * @param total
	 */
	public static void setTotal(long total) {
		// The long total is narrowed to int.
		totalCount = (int) total;
		updatePercentComplete();
	}

	/**
	 * @param ipxCount
	 */
	public static void setIPXdevCount(int ipxCount) {
		myIpxCount = ipxCount;
		updatePercentComplete();
	}

	/**
	 * @param willProcess
	 */
	public static void doneOne(boolean willProcess) {
		discoveryDebug.log(1, "Done one for discovery ");

		currentCount++;
		// A device that answered but will not be identified counts as skipped, so the completion
		// test in discoveryDone can still be met.
		if (!willProcess) {
			altIdCount++;
		}

		updatePercentComplete();
	}
	
	public static void hadFailure() {
		discoveryDebug.log(1, "hadFailure for discovery ");
		// A failure counts as skipped without advancing the ping count.
		altIdCount++;
		updatePercentComplete();
	}

	public static void updatePercentComplete()
	{
		if(myJob == null)
		{
			return;
		}
		
		try
		{
		    int idDoneCnt = IdentificationDiscoverComponent.getCurrentRunDeviceCount();		   
		    
		     // Serializes the calculation and publishing of the percentage among callers that lock
		     // this job.
		     synchronized(myJob)
		     {
		         int percentage = 100;
		         int realTotal = totalCount + myIpxCount;
				// With a target of zero, the job reports 100 percent.
				if (realTotal != 0) 
				{						
		            int percentage1 = 100 * currentCount / realTotal;
					int percentage2 = 100 * (idDoneCnt + altIdCount)  / realTotal;
					
					DebugOutput.log(discoveryDebug, 10, "percent1(ping) " + percentage1 + " percent2(id) " + percentage2);

					// identification progress weighs nine times as much as ping progress
					percentage = ((percentage1) + 9 * (percentage2)) / 10;
				}
		
				myJob.setPercentComplete(percentage);
				myJobIfc.updateJobStatus(myJob);
				DebugOutput.log(discoveryDebug, 10, "ID Cnt done " + idDoneCnt + " ID wont do " + altIdCount + " realTotal = " + realTotal);
				DebugOutput.log(discoveryDebug, 10, "total " + totalCount + " current " + currentCount);
				discoveryDebug.log(9,"Discovery is " + percentage + "% complete (my job is " + myJob + ")");
		     }
		}
		catch(Exception e)
		{
			discoveryDebug.log(5, "job update error");
            discoveryDebug.exception(e); 
		}
	}

	public static boolean isRunning()
	{
		if (myJob == null)
		    return false;
		
		return myJob.getState().equals(MxJobState_t.Values.RUNNING);
	}

	public static boolean getWasDiscoveryCancelled()
	{
		if (myJob == null)
		{
			// A missing job counts as cancelled, which ends the wait loop in discoveryDone.
			discoveryDebug.log(9, "job is now null - say was cancelled ");  //no job - big issue
			return true;
		}
		
		if(myJob.getState().equals(MxJobState_t.Values.CANCELLED))
		{
			discoveryDebug.log(9, "discovery was cancelled ");
			return true;
		}
		
		return false;
	}
}
