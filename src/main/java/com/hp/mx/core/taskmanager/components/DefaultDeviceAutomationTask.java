/*
 * Ties one run of a task to its job record: it follows construction start and end events, records
 * a status for each target device, and writes the job state and per-target results back through
 * the job interface. Within a run, constructionStarting clears the per-run fields, and
 * setRunnableTask looks up the job and marks it RUNNING. For each device, setDevice is called and
 * then determineOutputState records a PENDING or CANCELLED target status. constructionCompleted
 * sets the end time and the final state. Subclasses report results through
 * createMxTargetStatusLogData and writeTaskLogData.
 */
package com.hp.mx.core.taskmanager.components;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.automation.ConstructionStateListener;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobManager;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.core.taskmanager.ErrorObject;
import com.hp.mx.core.taskmanager.MxAutomationJobIfc;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.dtf.MxTargetOutput;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

public class DefaultDeviceAutomationTask extends ManagementAutomatableAdapter implements ConstructionStateListener {


    final protected static DebugSubsystem  myTaskDebug = DebugOutput.getDebugSubsystem( "TaskExecution", "This debug level is for the task execution engine, iterator, etc. " );
    private MxRunnableTask              myCurrentTask = null;
    private MxJob                       myJob = null;
    private MxAutomationJobIfc          myJobIfc = null;
    private TaskUserParameters          myDataModel = null;
    private Device                      myCurrentDevice = null;
    private AlertObject                 myNoticeObject = null;


    private MxTargetStatus           myCurrentTargetStatus = null;


    public DebugSubsystem getDebugLogger() {
        return myTaskDebug;
    }
    

    /**
     * Only the first call after the fields are cleared takes effect, so the job is looked up and
     * marked RUNNING once per run. A failed lookup is only logged, which leaves myJob unset.
     */
    public void setRunnableTask( MxRunnableTask theRunnableTask ) {
        if( myCurrentTask == null ) {
            myCurrentTask = theRunnableTask;
            myTaskDebug.log(5, "DefAutomationTask: Set task Object " + theRunnableTask.getNameString() );
            setDataModel( theRunnableTask.getToolParameters() );

            String jobId = myCurrentTask.getJobID();
            try {
                myTaskDebug.log(15, "Got Job ID of " + jobId);
                myJobIfc = (MxAutomationJobIfc)(MxJobManager.getJobIfc( jobId ) );
                myJob = myJobIfc.getJob();
                // The start time and RUNNING state are set on the job object first and then saved
                // together in a single updateJobStatus call.
                myJob.setStartTimeNow(); myJob.setState( MxJobState_t.Values.RUNNING ); myJobIfc.updateJobStatus( myJob );
            } catch( Exception ex ) {
                myTaskDebug.exception( ex );
            }
        }
    }
    
    public MxRunnableTask getRunnableTask() { return myCurrentTask; }
    public MxJob getJobForTheTask() { return myJob; }
    
    public void start() {
        try {
        // A failure here, such as the listeners already being set, is logged and super.start still
        // runs.
        getConstruction().addConstructionStart( this );
        getConstruction().addConstructionEnd( this );
        } catch( Throwable e ) {
            myTaskDebug.log(5,"in DefaultDeviceAutomationTask - attempt to add construction start/end listeners already set.");
            myTaskDebug.exception( e );
        }
        super.start();
    }
    
    public void stop() {
        getConstruction().removeConstructionStart( this );
        getConstruction().removeConstructionEnd( this );
        super.stop();
    }

    public void destroy() { }


    public void constructionStarting( ConstructionStateEvent cse ) {
        myTaskDebug.log(5, "DefAutomationTask: Construction starting ");
        // Clearing myCurrentTask is what lets the next setRunnableTask call take effect.
        myDataModel = null; myCurrentTask = null; myNoticeObject = null; myJob = null; myCurrentTargetStatus = null;
        myCurrentDevice = null;
    }

    /**
     * Any exception, including one from a run that never got a job, is logged, and the per-run
     * fields are still cleared afterwards so the next run starts fresh. The current device stays
     * set until the next constructionStarting.
     */
    public void constructionCompleted( ConstructionStateEvent cse ) { 
        try {
            myTaskDebug.log(5, "DefAutomationTask: Construction completed " + myCurrentTask.getNameString() );
            myJob.setEndTimeNow();
            // A cancelled job keeps its CANCELLED state; only its end time is saved. A last target
            // that has already ended (a failure logged on it) keeps its own state.
            if( !getIsTaskCancelled() ) {
                myJob.setState( getFinalJobState() );
                // Only the last target status is closed here, because each determineOutputState
                // call replaced the current status with a new one for the next device.
                if( getCurrentTargetStatus() != null && !getCurrentTargetStatus().isTerminal() )
                    updateCurrentTargetStatus( getFinalTargetState() );
            }
            myJobIfc.updateJobStatus( myJob );
        }
        catch( Exception ex ) {
            myTaskDebug.log(5,"Task complete error, may be no targets to get job set " + ComponentName() );
            myTaskDebug.exception( ex );
        }
        
        myDataModel = null; myCurrentTask = null; myNoticeObject = null; myJob = null; myCurrentTargetStatus = null;
        myJobIfc = null;
    }

    public MxJobState_t getFinalJobState(){
        if( getIsTaskCancelled() )
            return MxJobState_t.Values.CANCELLED;
        return MxJobState_t.Values.COMPLETE;
    }
    public MxTargetState_t getFinalTargetState(){
        if( getIsTaskCancelled() )
            return MxTargetState_t.CANCELLED;
        return MxTargetState_t.COMPLETE;
    }
    /**
     * Needs myJob to be set; with no job, the call throws.
     */
    public boolean getIsTaskCancelled(){
        return myJob.getState().equals( MxJobState_t.Values.CANCELLED );
    }
    
    public MxTargetStatus   getCurrentTargetStatus(){
    	return myCurrentTargetStatus;
    }
    /**
     * Does nothing when either the job or the status is null. Otherwise it adds a clone of the
     * status to the job's targets and reports the change.
     */
    public void updateCurrentTargetStatus( MxTargetStatus targetStatus ){
        if( myJob != null && targetStatus != null){
            myJob.addTargetStatus( (MxTargetStatus)targetStatus.clone() );
            reportStatusChange( targetStatus );
        }
    }
    
    /**
     * Sends the current target status to the job interface, and also saves the job only when the
     * job state reports itself terminal. Exceptions are logged and not rethrown.
     */
    private void reportStatusChange( MxTargetStatus targetStatus ){
        try {
            //- Update the JOB info to sync the target
            myJobIfc.updateTargetStatus( (MxTargetStatus)myCurrentTargetStatus.clone() );
            //- see if job is in final state 
            if( myJob.getState().isTerminal() ){
                myJobIfc.updateJobStatus( myJob );
            }
        } catch( Exception ex ) {
            myTaskDebug.exception( ex );
        }
    }
    
    /**
     * With no current status, the new state is dropped and the null passed on makes the other
     * overload do nothing.
     */
    public void updateCurrentTargetStatus( MxTargetState_t targetState ) {
    	if( myCurrentTargetStatus != null ) {
    		getCurrentTargetStatus().setState( targetState );
    	}
    	updateCurrentTargetStatus( getCurrentTargetStatus() );
    }

    public String ComponentName() {  return new String( "DefaultTaskComponent" ); }

    public String GetDebugInfo() {
        if( myCurrentDevice != null ) { return new String ( "Current Device " + myCurrentDevice.getDeviceName() );  }
        return "";
    }

    public String getDetailHtml( boolean checkIfImplemented ) {
        return "";
    }


    //- This is the current device being processed
    
    public Device getDevice() { return myCurrentDevice; }
    public void setDevice( Device dev ) {
        myCurrentDevice = dev;
        if( dev == null ) {
            getDebugLogger().log(15, "Default task has null device, deleted?");
        }
    }
    /**
     * Each call builds a new status, so each determineOutputState call starts a new target, and a
     * cancelled job gets CANCELLED at once instead of PENDING. Without a device or a job, nothing
     * is created and the previous status stays current.
     */
    private void createTargetStatus() {
        if( myCurrentDevice != null && myJob != null ){
            myCurrentTargetStatus = new MxTargetStatus(
                                                        myJob.getJobID(),
                                                        myCurrentDevice.getDeviceName(),
                                                        myCurrentDevice.getObjectID());
            if(getIsTaskCancelled())
                myCurrentTargetStatus.setState( MxTargetState_t.CANCELLED );
            else
                myCurrentTargetStatus.setState( MxTargetState_t.PENDING );
            updateCurrentTargetStatus( myCurrentTargetStatus  );
        }
    }

    //- This is the notice/event related to this device 
    public void setNotice( AlertObject notice ) { myNoticeObject = notice; }
    public AlertObject getCurrentNotice() { return myNoticeObject; }

    //- This is the user parameters data model used to pull data for the current task as needed 
    public TaskUserParameters getDataModel() { return myDataModel ; }
    /**
     * Resolves the task owner's name to a user; an MxException gives null, so callers must handle
     * a missing user.
     */
    public MxUser getTaskExecutingUser() {
    	MxUser taskUser = null;
    	try	{
    		MxObjectID userObjectId = new MxObjectID( new MxUserName(getRunnableTask().getTaskOwner()));
    		taskUser = MxUserController.getDefaultController().getUser(userObjectId);
    	}
    	catch( MxException e) {
    		taskUser = null;
    	}
		return taskUser;
	}
    public void setDataModel( TaskUserParameters theDataModel ) {
    	myDataModel = theDataModel; 
    }

    /**
     * Returns true after recording a target for the current device. setDevice must be called
     * first, because with a null device no target is created.
     */
    public boolean determineOutputState( boolean comingFromPath ) { 
        createTargetStatus( );
        return true; 
    }


    
    /**
     * Stores the error's resource id and details as the two stdout lines of a new output. The
     * target is completed with exit code 0 when the error status equals OK and failed with the
     * error's exception otherwise, and the result is then recorded on the job.
     */
    protected void createMxTargetStatusLogData( ErrorObject errobj, MxTargetStatus targetStatus ) {
        getDebugLogger().log(15, "writing common MxEvent log data ");
        targetStatus.setExitCode( 0 );
        
        MxTargetOutput output = new MxTargetOutput( targetStatus.getJobID(), targetStatus.getNodeID() );
        String[] errorList = new String[2];
        errorList[0] = errobj.getErrResourceId();
        errorList[1] = errobj.getErrorDetails();
        output.setStdOut( errorList );
        targetStatus.setOutput( output );
        output.setExitCode( 0 );
        if( errobj.getErrorStatus().equals( AlertSeverity.OK ) ){
      	   targetStatus.complete( 0 );
        }else{
      	   targetStatus.fail( errobj.getErrorException() );
        }
        updateCurrentTargetStatus( targetStatus );
    }
    
    /**
     * Inserts one noticeDetails row that ties the error to its notice and to the current device's
     * discovered-device event ID. Every failure is logged rather than thrown, and the connection
     * is released in finally.
     */
    protected void writeTaskLogData( ErrorObject errobj ) {
        Connection          myConnection = null;
        ResultSet           rSet = null;
        PreparedStatement   stmt = null;
        boolean             isInsert = false;
        
        try {            
	        myConnection = DatabaseManager.getDefaultDatabase().getConnection("logDeviceTaskStatus");
	        // INFORMATIONAL is the severity written when the error object carries no status.
	        int sevVal = AlertSeverity.INFORMATIONAL.getNoticeSeverity();
	        Timestamp ts = new Timestamp(( new Date() ).getTime() );
	        stmt = myConnection.prepareStatement( 
                          "insert into noticeDetails " +
	                " ( NoticeId, jobNoticeId, timeStamp, status, resourceId, details ) " + 
	                " values  (?,?, convert(datetime,?,101),?,?,?)" );
	        if( errobj == null ) {
	            myTaskDebug.log(1, "ERROR, the error log data object cannot be null " );
	            // Thrown inside the try, so it reaches the generic catch below and is only logged.
	            throw new NullPointerException(  );
	        }
	        AlertSeverity ns = errobj.getErrorStatus();
	        if( ns != null ) { 
	            // The notice's severity is only ever raised: a notice at a lower level takes the
	            // error's level, while a lower error leaves the notice unchanged. Either way, the
	            // error's own value is written into the row.
	            if( ns.isGreaterThan( errobj.getNoticeObject().getSeverity() )  ) {
	                errobj.getNoticeObject().setSeverity( ns ); 
	            }
	            sevVal = ns.getNoticeSeverity(); 
	        }
	        myTaskDebug.log(20, "logging error status of task " + errobj.getErrorDetails() );
	        // values are bound as parameters rather than concatenated into the statement
	        stmt.setObject( 1, errobj.getNoticeObject().getAlertId() );
	        stmt.setInt( 2, getDevice().getDiscoveredDeviceEventId() );
	        // The time is bound as its string form and turned back into a datetime by the convert
	        // call in the statement.
	        stmt.setString( 3, ts.toString() );
	        stmt.setInt( 4, sevVal );
	        stmt.setString( 5, errobj.getErrResourceId() );
	        stmt.setString( 6, errobj.getErrorDetails() );
	        stmt.execute();


        } catch( SQLException sqle ) {
            myTaskDebug.exception( sqle );
        	myTaskDebug.log(4, "SDT:log: Exception " + sqle );
        } catch( Exception sqle ) {
            myTaskDebug.exception( sqle );
        	myTaskDebug.log(4, "SDT:log: Exception " + sqle );
        } finally {
            try { if( rSet != null ) { rSet.close(); rSet = null; }   } catch( Exception sqle ) { myTaskDebug.log(1, "DatabaseError:disk threashold log device   " + sqle); }
            try { if( stmt != null ) { stmt.close(); stmt = null; }   } catch( Exception sqle ) { myTaskDebug.log(1, "DatabaseError:disk threashold log device   " + sqle); }
            // Errors from releasing the connection are ignored, so they add nothing to what was
            // already logged.
            try { DatabaseManager.getDefaultDatabase().releaseConnection( myConnection ); } catch( SQLException sqle ) { }
        }
    }
    
}
