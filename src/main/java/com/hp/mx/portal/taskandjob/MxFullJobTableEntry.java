package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.UndefinedTaskException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.portal.core.MxTool_i18n;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * The MxFullJobTableEntry class formats jobs into full table entries
 * for display in a table.
 *
 * @see MxBasicJobTableEntry 
 */ 

public class MxFullJobTableEntry extends MxBasicJobTableEntry{

	private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxFullJobTableEntry", "");

	private TaskClient myTaskClient = null;	

	public MxFullJobTableEntry(MxLoginBean user) {
		super(user);
		// Needs the user set by the superclass constructor.
		myTaskClient = myUser.getTaskCtlr();
	}

	/**
	 * Format the job into values for display in a table.
	 *
	 * @param jobID the job ID of the job to be set into the table.
	 */
	public synchronized List formatJobTableLine(String jobID) {
		// Only an unknown job ID clears the job here; other failures are logged and the check
		// below uses whatever myJob then holds.
		myTableEntry = new Vector();
		if( jobID != null) {
			myJobID = jobID;
			try {
				myJob = myJobClient.getJobSmall(jobID);
			}
			catch( MxInvalidJobIDException ex ) {
				myJob = null;
				myJobID = null;
			}
			catch( Throwable e ) {
				System.out.println( "myJobClient.getJob() failed: "+e );
				e.printStackTrace();
			}
			if( myJob != null) {
				// The order ID, task, status, run by, start, end must match the full-format
				// headers in MxJobListHouse.initialize. Column 0 (ID) is used to find the selected
				// row again.
				myTableEntry.add(getBaseJobID());
				myTableEntry.add(getJobLaunchingTask());
				myTableEntry.add(getJobStatus());
				myTableEntry.add(getJobRunBy());
				myTableEntry.add(getJobStartTime());
				myTableEntry.add(getJobEndTime());
			}
		}
		return myTableEntry;
	}

    /**
     * Get the current job status.  This will go a step further and report
     * the percent complete if the job is running.
     *
     * @return the current job status.
     */
    protected String getJobStatus() {
        MxJobState_t tState = null;
        String status = "";
        try {
            tState = myJobClient.getJobState(myJobID);
            // A running job needs a second lookup for the whole job to get its percent. Example:
            // 40 gives "<RUNNING text>: 40%".
            if( tState.equals(MxJobState_t.Values.RUNNING) ) {
                MxJob job = myJobClient.getJob(myJobID);
                status = myRB.getString("RUNNING")+": "+job.getPercentComplete()+"%";
            }
            else {
                status = myStatus.getJobStatus(tState, myUseImages, myUser.getLocale());
            }
        }
        catch( MxInvalidJobIDException ex ) {
            return status;
        }
        catch( Throwable e ) {
            System.out.println( "getJobState() failed: "+e );
            e.printStackTrace();
        }
        return status;
    }

	/**
	 * Get the current start time of the job.
	 * 
	 * @return the current start time of the job.
	 */
	private String getJobStartTime() {
		String jobStartTime = "";
		MxJobState_t tState = null;
		try {
			// Pending jobs show no start time. On any failure other than an unknown ID, tState
			// stays null and the start time is left empty.
			tState = myJobClient.getJobState(myJobID);
			if( MxJobState_t.Values.PENDING.equals(tState) ) {
				return jobStartTime;
			}
		}
		catch( MxInvalidJobIDException ex ) {
			return jobStartTime;
        }
		catch( Throwable e ) {
			System.out.println( "myJobClient.getJobState() failed: "+e );
			e.printStackTrace();
		}
		if( tState != null ) {
			long startTime = myJob.getStartTime();
			// A start time of 0 shows the NOT_APPLICABLE text.
			if( startTime == 0 ) {
				jobStartTime = myRB.getString("NOT_APPLICABLE");
			}
			else {
				jobStartTime = buildDateTimeString(new Date(startTime));
			}
		}
		return jobStartTime;
	}

	/**
	 * Get the user who ran the task that launched this job.
	 *
	 * @return the user who ran the task that launched this job.
	 */	
	private String getJobRunBy() {
		String jobRunBy = "";
		try {
			jobRunBy = myJob.getTaskRunBy();
		}
		catch( Throwable e ) {
			System.out.println( "myJob.getTaskRunBy() failed: "+e );
			e.printStackTrace();
		}
		return jobRunBy;
	}

	/**
	 * Get the localized name of the tool that launched this job.
	 *
	 * @return the tool name that launched this job.
	 */	
	private String getToolName() {
		// Any failure while resolving the tool gives an empty name, not an error.
		String jobToolName = "";
		try {
            String toolName = myJob.getToolName();
            MxToolName mxToolName = new MxToolName(toolName);
            MxObjectID mxToolID = new MxObjectID(mxToolName);
			MxTool tool = myUser.getToolCtlr().getTool(mxToolID);
			MxTool_i18n tool_i18n = new MxTool_i18n(tool, myUser.getLocale());            
            jobToolName = tool_i18n.getName();
		}
		catch( Throwable e ) {
		}
		return jobToolName;
	}

	/**
	 * Get the task that launched this job, linked to the task view when the
	 * task's tool is visible.
	 *
	 * @return String representing the task that launched this job.
	 */
	private String getJobLaunchingTask() {
		// A missing task shows UNKNOWN_TASK_OBJ. An undefined task or a job with no task ID shows
		// the tool name. Other failures leave the cell empty.
		StringBuffer task = new StringBuffer("");
		TaskObject taskObj = null;
		MxObjectID taskID = myJob.getTaskID();
		if( taskID != null ) {
			try {
				taskObj = myTaskClient.getTask(taskID);
				if( taskObj == null ) {
					task.append("<html>");
					task.append(myRB.getString("UNKNOWN_TASK_OBJ"));
					task.append("</html>");
				}
				else {
					task.append( taskObj.getDisplayName() );
				}
			}
			catch( UndefinedTaskException ex ) {
				task.append("<html>");
                task.append( escapeHtml(getToolName()) );
				task.append("</html>");
			}
			catch( Throwable e ) {
				System.out.println( "myTaskController.getTask() failed: "+e );
				e.printStackTrace();
			}
		}
		else {
			// a tool's run (its runnable task has no name) is shown by its tool
			task.append("<html>");
			task.append( escapeHtml(getToolName()) );
			task.append("</html>");
		}
		if( taskObj != null ) {
			// Runs after the text is built, so a display name containing "defRunNowTask" is
			// replaced by the tool name. When taskObj is null this block is skipped.
			if( task.indexOf("defRunNowTask") != -1) {
				task = new StringBuffer("");
				task.append("<html>");
                task.append( escapeHtml(getToolName()) );
				task.append("</html>");
			}
            else if( taskObj.getMxTool().getVisible() ) {
                StringBuffer link = new StringBuffer("");
                StringBuffer taskLink = new StringBuffer("");
                // Example: javascript:MxPortalActionStart('VIEW_TASKS', 'select=<task object
                // ID>');
                link.append("javascript:MxPortalActionStart('VIEW_TASKS', 'select=");
                link.append(taskObj.getObjectID().toString());
                link.append("');");
                taskLink.append("<html><a href=\"");
                taskLink.append(link);
                taskLink.append("\">");
                taskLink.append(escapeHtml(task.toString()));
                taskLink.append("</a></html>");
                task = taskLink;
            }
		}
		return task.toString();
	}

	/**
	 * Null gives "". Escapes the five characters significant in HTML text and attributes, for
	 * example a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeHtml( String text ) {
		if( text == null ) {
			return "";
		}
		StringBuffer out = new StringBuffer(text.length());
		for( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt(i);
			switch( c ) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
