package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobIDUtil;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The MxBasicJobTableEntry class formats jobs into basic table entries
 * for display in a table.
 *
 * @see MxFullJobTableEntry 
 */ 

public class MxBasicJobTableEntry {
    private static final DebugSubsystem myDebug = 
    DebugOutput.getDebugSubsystem("MxBasicJobTableEntry", "");
	
	protected MxTaskAndJobResourceBundle myRB = null;
	protected MxLoginBean myUser = null;
	protected MxJobClient myJobClient = null;
	protected MxJobIDUtil myJobIDUtil = new MxJobIDUtil();
	protected MxJob myJob = null;
	protected String myJobID = null;
	protected List myTableEntry = null;
	protected MxStatus myStatus = new MxStatus();
    
    protected boolean myUseImages = true;
    private MxDateAndTime myDateAndTime = null;
    
    
	/**
	 * The user must not be null; the job client, locale and time zone are read from it once here.
	 */
	public MxBasicJobTableEntry(MxLoginBean user) {
		myUser = user;
		myJobClient = myUser.getJobCtlr();
        myDateAndTime = new MxDateAndTime(myUser.getLocale(), myUser.getTimeZone());
		myRB = new MxTaskAndJobResourceBundle(myUser.getLocale());
	}

	/**
	 * Set the use of an icon for the current job status.
	 *
	 * @param on set true if you want to print an icon for the current job
	 * status or false if you just want text.
	 */
    public synchronized void setUseImages(boolean on) {
        myUseImages = on;
    }
    
    /**
	 * Format the job into values for display in a table.
	 *
	 * @param jobID the job ID of the job to be set into the table.
	 */
	public synchronized List formatJobTableLine(String jobID) {
		// A new list is built on every call, so a list returned earlier keeps its old values. A
		// null ID or a failed lookup returns an empty list.
		myTableEntry = new Vector();
		if( jobID != null) {
			myJobID = jobID;
			try {
				myJob = myJobClient.getJobSmall(jobID);
			}
			catch( Throwable e ) {
				myJob = null;
				myJobID = null;
			}
			if( myJob != null) {
				// The order end time, status, ID, checkbox must match the basic-format headers in
				// MxJobListHouse.initialize. Column 2 (ID) is used there to find the selected row
				// again.
				myTableEntry.add(getJobEndTime());
				myTableEntry.add(getJobStatus());
				myTableEntry.add(getBaseJobID());
				myTableEntry.add("");  // for checkbox
			}
		}
		return myTableEntry;
	}

	/**
	 * Return the list of table values for display.
	 *
	 * @return the list of table values for display.
	 * @see formatJobTableLine( String jobID )
	 */
	public synchronized List getJobTableLine() {
		return myTableEntry;
	}

	/**
	 * Needs myJobID set by formatJobTableLine.
	 */
	protected Integer getBaseJobID() {
		return new Integer(myJobIDUtil.getBaseJobID(myJobID));
	}
    
    /**
     * Get the current status of the job.
     * 
     * @return the current status of the job.
     */
    protected String getJobStatus() {
        MxJobState_t tState = null;
		String status = "";
		try {
			tState = myJobClient.getJobState(myJobID);
			status = myStatus.getJobStatus(tState, myUseImages, myUser.getLocale());
		}
		catch( MxInvalidJobIDException ex) {
			return status;
        }
		catch( Throwable e ) {
			System.out.println( "getJobState() failed: "+e );
			e.printStackTrace();
		}
        return status;
	}

	/**
	 * Get the current end time of the job.
	 * 
	 * @return the current end time of the job.
	 */
	protected String getJobEndTime() {
		String jobEndTime = "";
		// Pending or running jobs show no end time. A stored end time of 0 shows the
		// NOT_APPLICABLE text instead of a date.
		if( !isJobCancelable() ) {
			long endTime = myJob.getEndTime();
			if( endTime == 0) {
				jobEndTime = myRB.getString("NOT_APPLICABLE");
			}
			else {
				jobEndTime = buildDateTimeString(new Date(endTime));
			}
		}
		return jobEndTime;
	}

    /**
     * Gives "<date> - <time>", with the time in DateFormat.SHORT style.
     */
    protected String buildDateTimeString( Date date ) {
        StringBuffer str = new StringBuffer();
        str.append( myDateAndTime.getFormattedDateString(date, 3) );
        str.append( " - " );
        str.append( myDateAndTime.getFormattedTimeString(date, DateFormat.SHORT, false) );
        return str.toString();
    }
	/**
	 * Is the current job cancelable.  This method takes the current job Job ID
	 * and using the jobController it gets the current job state.  If the current
	 * job state is PENDING or RUNNING then true is returned, otherwise false is
	 * return.
	 *
	 * @return true if the current job state is PENDING or RUNNING.
	 */
	private boolean isJobCancelable() {
		// Any lookup failure counts as not cancelable, so an end time is still shown for that job.
		boolean cancelable = false;
		try {
			MxJobState_t tState = myJobClient.getJobState(myJobID);
			if( MxJobState_t.Values.PENDING.equals(tState) || MxJobState_t.Values.RUNNING.equals(tState) ) {
				cancelable = true;
			}
		}
		catch( MxInvalidJobIDException ex ) {
			return cancelable;
        }
		catch( Throwable e ) {
			System.out.println( "myJobClient.getJobState() failed: "+e );
			e.printStackTrace();
		}
		return cancelable;
	}

}
