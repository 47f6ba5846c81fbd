package com.hp.mx.core.taskmanager;

import com.hp.mx.core.controllers.MxQueryController;
import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.DatabaseUtils;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxCMS;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** 
 * Builds and keeps track of task query deltas for OnNotify tasks.<BR>
 */
public class ComputeTaskQueryDeltas {
 
    /**
     * Level 5 messages cover errors; 8 marks start and end of a pass, 12 to 20 trace groups and
     * devices, 50 logs every delta row.
     */
    private final static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("TaskEngine", "This debug level is for the task scheduler and run engines ");    
    private TaskController myTaskController = null;
    private MxQueryController myQueryController;
   
    /**
     * Tasks whose query results are written to taskQueryContents; it is replaced on each
     * setBaseLine or setCurrentTasksToCheck call.
     */
    private List myCurTaskList = null;
    /**
     * Keyed by Integer task key, filled only by buildQueries(false), so DIFFERENCES rows can be
     * matched back to their TaskObject.
     */
    private HashMap myCurTaskListHash = null;
    
    /** Flag that means the baseline for subsequent delta computations.   Raw data is in this list  */
    private final static int OLD_FLAG_PREVIOUS_RESULTS = 1;
    /**
     * Written as text into the generated SQL; it must stay equal to OLD_FLAG_PREVIOUS_RESULTS or
     * DIFFERENCES sums go wrong.
     */
    private final static String OLD_FLAG_PREVIOUS_RESULTS_STR = "1";
    /** Flag that also includes the deltas compared to previous results */
    private final static int OLD_FLAG_CURRENT_RESULTS = 2;
    /**
     * Same rule as above for OLD_FLAG_CURRENT_RESULTS.
     */
    private final static String OLD_FLAG_CURRENT_RESULTS_STR = "2";

    
    /** index creation cmd on the task query contents table */
    private final static String INDEXES = "CREATE INDEX PK_taskcontents ON taskQueryContents(TaskId)";
    
    
    /** deletes the rows that are from the last pass; cleanup for the delta code */
    private final static String CLEANUP_STAGE1="delete from taskQueryContents where OldFlag = 1";
    /** changes the 2 flags that are for this current run to 1 so that we can identify the next set of deltas  */
    private final static String CLEANUP_STAGE2="update taskQueryContents set OldFlag= 1";

    /** query that will resolve who has deltas */
    private final static String DIFFERENCES = 
        "select TaskId, NoticeId, DeviceKey, sum(OldFlag) from taskQueryContents "+
        " group by Noticeid, TaskId, DeviceKey "+
        " having  sum(OldFlag) != 3 order by TaskId";
    

   
    /** defines the user Controller to get permissions from */
    private MxUserController myUserController = null;
    /**
     * Shared by every instance, so the vacuum in performCleanup runs at most once a minute per
     * process.
     */
    private static long lastVacuumTime=0L;
    
    /**
     * takes a set of tasks and figures out the right baseline.
     * Only adds a baseline for tasks whose queryID is not 0.<BR>
     * @param curTasksWithAddOrRemovedSchedules a List of all ONotify tasks that have ADDED or REMOVED  absolute times in this run of the scheduler
     */
    protected void setBaseLine(List curTasksWithAddOrRemovedSchedules) {
        // An empty list is allowed: buildQueries then gives "" and the method returns after the
        // truncate.
        assert curTasksWithAddOrRemovedSchedules != null;

        // remove all the old data
        if( MxCMS.isMsSQL()){        
            // SQL Server names the index through its table; other databases take the bare index
            // name.
            DatabaseUtils.executeUpdate("drop index taskQueryContents.PK_taskcontents");
        }else{
            DatabaseUtils.executeUpdate("drop index PK_taskcontents");
        }

        // The result is read as true on failure here, while the INDEXES call below reads false as
        // failure; keep each test as it stands.
        if( DatabaseUtils.executeUpdate("truncate table taskQueryContents")){
            myDebug.log(5,"clear Task Query deltas baseline error on update SQL ");
        }
        
        // perform the query to get the baseline from each task by executing the right SQL and put the results in
        // taskQueryContents
        myCurTaskList = curTasksWithAddOrRemovedSchedules;
        
        //put the current baseline in the database so that we can get the deltas on the next run
        // build the SQL statements, then execute them all at once.
        String sqlBatchToRun = buildQueries (true);
        
        // Nothing to insert once no task has a query id, yet the table has already been emptied.
        if( sqlBatchToRun == null || sqlBatchToRun.length() == 0){
            return;
        }
        try {
            // Every task insert goes in one call, so a single bad statement can leave none marked
            // as having run deltas.
            myQueryController.runQueryWithOutResults(sqlBatchToRun);
            // mark them as current now that the data went into the database
            Iterator iter = myCurTaskList.iterator();
            while (iter.hasNext()) {
                TaskObject aTask = (TaskObject) iter.next();
                // Only tasks that got an insert statement are marked; zero query ids were left out
                // by buildQueries.
                if( aTask.getQueryId() != 0 ){
                    aTask.getSchedule().setHasRunDeltasFlag(true);
                }
            }
        } catch (Exception ex) {
            myDebug.log(5,"generate Task Query deltas baseline error on update SQL "+sqlBatchToRun);
            myDebug.exception(ex);
        }
    }
    
    /** called by the scheduler/delta engine to create its self.  Uses the default controllers */
    protected ComputeTaskQueryDeltas(){
        // One failure here leaves the later controllers null; the message names only the user
        // controller.
        try{
            myUserController = MxUserController.getDefaultController(); 
            myTaskController = TaskController.getDefaultController();
            myQueryController = MxQueryController.getDefaultController();
        } catch (Exception ex) {
            myDebug.log(5,"task query delta cannot get a reference to the user controller "); 
        }
    }

    
    /**
     * call with the list of current TaskObjects from the scheduler
     * @param curTaskList List of TaskObjects from the scheduler
     */
    protected synchronized void setCurrentTasksToCheck(List curTaskList){
        // The hash starts empty and is filled by the next getRunnableTasksThatHaveDeltas, so this
        // call must come first.
        myCurTaskList = curTaskList;
        myCurTaskListHash = new HashMap();
    }
    
    /**
     * creates the sql statments that put the task query results into the database
     * @param isCreateBaseLine true if just a baseline.  False if it's to figure out deltas.
     * @return the full, constructed SQL statements as a single string for the database to process
     */
    private final String  buildQueries(boolean isCreateBaseLine){
        // Never null on return; an empty string means no task had a query.
        String retBatchSQL = null;
        myDebug.log(12,"generate Task Query:  Building the following groups ");
    
            // Each statement is "insert into taskQueryContents select DISTINCT NoticeId,
            // deviceKey, <task key>, <flag>" followed by the task's own SQL, which must begin with
            // its FROM part.
            StringBuffer batchSql = new StringBuffer(4096);
        // go thru the list of tasks that might have deltas and run the delta query
        // lookup each task in the future by it's id
        Iterator iter = myCurTaskList.iterator();
        while(iter.hasNext()) {
            TaskObject aTask = (TaskObject) iter.next();
               
            // only send those that have query for onNotify...only these need to be added
            if( aTask.getQueryId() != 0 ){

                // Only delta runs record tasks, since only they read DIFFERENCES afterwards.
                if( !isCreateBaseLine){
                    // put this on our list for the future
                    myCurTaskListHash.put( new Integer(aTask.getKey()) , aTask);
                }
                
                // now get the device list that have deltas, if any, and add them to the task
                String sqlStr = myTaskController.getSqlStringForTaskQuery(aTask);
                // A task with no SQL is left out of the table, so it can never show deltas.
                if( sqlStr == null ){
                    myDebug.log(1,"Error query for task was not defined "+aTask);
                }else{
                    // insert the distinct alert-device pairs of this task query
                    batchSql.append("insert into taskQueryContents select DISTINCT notices.NoticeId, devices.deviceKey, ");
                    // append the ID of this task
                    batchSql.append(aTask.getKey());

                    batchSql.append(", ");
                    // OLD_FLAG_PREVIOUS_RESULTS or OLD_FLAG_CURRENT_RESULTS
                    if( isCreateBaseLine ){
                        batchSql.append(OLD_FLAG_PREVIOUS_RESULTS_STR);
                    }else{
                        batchSql.append(OLD_FLAG_CURRENT_RESULTS_STR);                                            
                    }
                        batchSql.append( sqlStr );
                    
                    if( myDebug.check(15) ){
                        myDebug.log(15,"   "+sqlStr);
                    }
                    // SQL Server statements in a batch are split by newline only; other databases
                    // need a semicolon.
                    if(MxCMS.isMsSQL()){
                        batchSql.append(" \n");
                    }else{
                        batchSql.append(";\n");
                    }
                }
            }
        }
        retBatchSQL = batchSql.toString();
        return retBatchSQL;
    }
    
    /**
     * runs the big query to determine all tasks that have deltas.<br>
     * @return List of MxRunnableTasks that have deltas-called from the scheduler when we determine if tasks need to run
     */
    protected final synchronized List getRunnableTasksThatHaveDeltas(){

        // Empty, never null, when there is nothing to check or the query fails.
        ArrayList retRunnableTasks = new ArrayList( 5 );
        
        // build the SQL statements, then execute them all at once.
        String sqlBatchToRun = buildQueries(false);
        
        if( myDebug.check(8) )myDebug.log(8,"generate Task Query deltas:  Generate Groups start \n"+sqlBatchToRun);
        Connection dbConn = null;
        Statement dbStmt = null;
        ResultSet rs = null;
        MxRunnableTask curRunnableTask=null;
        
        try{
            // Returning from here still runs the finally block but skips performCleanup, so flag 1
            // baseline rows stay for the next run.
            if( sqlBatchToRun == null || sqlBatchToRun.length() == 0){
                return retRunnableTasks;
            }
            myQueryController.runQueryWithOutResults(sqlBatchToRun);       
        
            
            // The index is rebuilt before DIFFERENCES runs and dropped again in performCleanup
            // before the next inserts.
            if( ! DatabaseUtils.executeUpdate(INDEXES) ){
                myDebug.log(5,"generate Task Query delta error, creat index ");
            }
            
            // process the task query delta data, take the data and adapt it to our data structure of lists and runnableTasks
            
            dbConn = DatabaseManager.getDefaultDatabase().getConnection("TaskQueryBuilder") ;
            dbStmt = dbConn.createStatement ();
            // get the results
            try {
                // If this fails rs stays null; rs.next() then throws and the outer catch just logs
                // it.
                rs = dbStmt.executeQuery(DIFFERENCES) ;
            } catch (SQLException s2) {
                myDebug.log(5,"error execute differences!!!");
                myDebug.exception(s2);
            }        
            int lastTaskId=-1;
            curRunnableTask=null;
            MxNode tmpDev = new MxNode();
            HashMap allAuthorizedNodesForUserAndTool = null;

            // Sum per notice, task and device: 1 means only in the baseline (gone), 2 means only
            // in this run (new), 3 means in both and is filtered out. Rows come ordered by TaskId,
            // so each task's rows sit together.
            while(rs.next()) {
                
                int taskId = rs.getInt(1);
                int noticeId = rs.getInt(2);
                int deviceKey = rs.getInt(3);
                // save the next column in case we need it -- tells us if this is new device to put in the group or just an old one
                int oldFlag = rs.getInt(4);
    
                if( myDebug.check(50) ){
                    myDebug.log(50,"********** TASK DELTA TaskID ="+taskId+" AlertID="+
                            noticeId+" devKey="+deviceKey+" Old="+oldFlag);
                }
                
                // needs a new runnableTask
                if( taskId != lastTaskId ){
                    
                    // Rows for a task not in the current list are skipped one by one, since
                    // lastTaskId is not changed.
                    TaskObject foundTask = (TaskObject) myCurTaskListHash.get( new Integer(taskId) );
                    if( foundTask == null ){
                        // invalid task ID!  we should never get this, task ID must be wrong
                        continue;
                    }else{
                        // see if the ADDED or REMOVED RunnableTasks (schedule type 1 or 2)
                        allAuthorizedNodesForUserAndTool = null;
                        // Type 1 (ADDED) keeps only new rows, type 2 (REMOVED) only gone rows. A
                        // task whose first row is the other kind is checked again on its next row,
                        // because lastTaskId is unchanged.
                        if( (foundTask.getSchedule().getScheduleType()== 1 &&
                                oldFlag != OLD_FLAG_CURRENT_RESULTS )
                                || (foundTask.getSchedule().getScheduleType()== 2 &&
                                        oldFlag != OLD_FLAG_PREVIOUS_RESULTS ) ){
                            // we only want the new devices in a group for ADDED tasks and the old entries for REMOVED, skip this one
                            continue;
                        }
                        
                        // get our new runnableTask to put in the vector
                        curRunnableTask = MxRunnableTaskFactory.getInstance(foundTask);
                        // The task runs under a transaction for its owner's user name.
                        curRunnableTask.setGUID(foundTask.getGUID());
                        curRunnableTask.setName(foundTask.getName());
                        MxObjectID userObjectId= new MxObjectID(new MxUserName(foundTask.getTaskOwner()) );
                        MxTransaction transaction= new MxCoreTransaction(userObjectId);
                        curRunnableTask.setTransaction(transaction );
                        
                        // add it to the list to return and save the TaskId since it has this task.  Not complete yet.
                        retRunnableTasks.add( curRunnableTask );
                        // From here on rows with this task id join the same runnable task,
                        // whatever their flag; the flag tests below filter them.
                        lastTaskId = taskId;
                        
                        myDebug.log(5,"Have a matching task to add deltas to ");
                        // finally get the list of authorized devices
                        if( !foundTask.getIsSystemDefined() ){
                            // System defined tasks keep a null set, which skips the node check
                            // below.
                            allAuthorizedNodesForUserAndTool = myTaskController.buildAuthorizedNodeSet(
                                    foundTask.getMxTool().getObjectID(),    
                                    new MxUserName( foundTask.getTaskOwner()));
                        }
                        
                    }
                }
            
                // ok, lets decide if we're going to run this device because it's new and should be rerun or not.
                
                // Don't add if unauthorized 
                MxObjectID aNodeId = new MxObjectID(tmpDev, deviceKey);
                // The node id is built from a shared MxNode and the device key, so matches depend
                // on MxObjectID equality with the ids in the set.
                if( allAuthorizedNodesForUserAndTool != null && allAuthorizedNodesForUserAndTool.get( aNodeId ) == null ){
                    // user cannot run taskfor this device.   Don't add it to the taskGroup
                    myDebug.log(15,"Node  is not authorized, skipping adding to task"+deviceKey);
                    continue;
                }

                // notice IDs are ints, not longs-hmm!
                Integer noticeIdObj = new Integer(noticeId);
                
                // A device may appear for several notices; it is added as a target once, while
                // every notice id is still recorded.
                if( ( oldFlag == OLD_FLAG_PREVIOUS_RESULTS ) && (curRunnableTask.getSchedule().getScheduleType()==2) ){
                    
                    if ( !curRunnableTask.getRawTargets().contains( aNodeId) ){
                        curRunnableTask.addRawTarget( aNodeId );
                    }

                    curRunnableTask.addAlertId(noticeIdObj );    
                    
                    if( myDebug.check(50) )myDebug.log(50,"old task query item added is "+noticeId);
                    
                    
                }else if( ( oldFlag == OLD_FLAG_CURRENT_RESULTS ) && (curRunnableTask.getSchedule().getScheduleType()==1) ){                      
                    // use the deviceId of the current item to add to the targets list
                    
                    if ( !curRunnableTask.getRawTargets().contains( aNodeId) ){
                        // they have access (defense in depth)
                        // and it's a new target, make it happen
                        curRunnableTask.addRawTarget( aNodeId );
                    }else{
                        // device ID was already in
                        myDebug.log(20,"Skipped device add, have it already "+deviceKey);
                    }
                    curRunnableTask.addAlertId(noticeIdObj );
                    
                    if( myDebug.check(50) )myDebug.log(50,"new task query item added is "+noticeId+" device= "+deviceKey);
                    
                }            
            }
            // Closing here clears the references so the finally block does not close them twice.
            rs.close();
            rs = null;
            dbStmt.close();
            dbStmt = null;
        }catch( Exception except ){
            // Any failure is only logged; the tasks built so far are still returned and cleanup
            // still runs.
            myDebug.log(5,"generate Task Query deltas:"+except);
        }finally{
            try{
                if( rs != null ) {
                    rs.close() ;
                    rs = null;
                }
                if( dbStmt != null ){
                    dbStmt.close() ;
                }
            } catch ( java.sql.SQLException s2 ) {}
            try{
                // Released even when no connection was taken, in which case dbConn is null.
                DatabaseManager.getDefaultDatabase().releaseConnection(dbConn);
            }catch (java.sql.SQLException sE) {}
        }
        
        if( myDebug.check(8) )myDebug.log(8,"generate Task Query:  GenerateGroups finished ");

        // a run whose systems were all refused to the task's owner runs nowhere
        for (Iterator i = retRunnableTasks.iterator(); i.hasNext();) {
            if (((MxRunnableTask) i.next()).getRawTargets().isEmpty()) i.remove();
        }
        // Runs on each delta pass, even after an error, so the next pass has a baseline.
        performCleanup();
        return retRunnableTasks;
    }

    /** cleanup the database deltas after a run so that the next run has a baseline */
    private final void performCleanup(){
        myDebug.log(8,"generate Task Query:  performCleanup start ");

        try{
            // drop the index
            if( MxCMS.isMsSQL() ){        
                // The index must be gone before the next batch of inserts, and CREATE INDEX fails
                // while it exists.
                DatabaseUtils.executeUpdate("drop index taskQueryContents.PK_taskcontents");
            }else{
                DatabaseUtils.executeUpdate("drop index PK_taskcontents");
            }
            // cleanup the last data
            DatabaseUtils.executeUpdate(CLEANUP_STAGE1);
            // now change the old ones to old so that next run will have some delta to work with
            DatabaseUtils.executeUpdate(CLEANUP_STAGE2);
            
            // Rows are deleted and rewritten on every pass, so PostgreSQL is vacuumed to reclaim
            // space, no more than once per 60,000 ms.
            if (MxCMS.isPostgreSQL() && lastVacuumTime + (60 * 1000) < System.currentTimeMillis()) {
                DatabaseUtils.executeUpdate("vacuum analyse taskQueryContents");
                DatabaseUtils.executeUpdate("vacuum analyse taskQueryContents");
                lastVacuumTime = System.currentTimeMillis();
            }
        }catch ( Exception e){
            myDebug.log(5,"generate Task Query CLEANUP:"+e );
        }
        myDebug.log(8,"generate Task Query:  performCleanup finished ");

    }

}  // end ComputeTaskQueryDeltas
