package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskFilter;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.html.table.MxTableController;
import com.hp.mx.html.table.MxTableSortingModel;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * This object contains the MxTaskList Objects
 */
public class MxTaskListHouse extends MxListHouse{
    /**
     * debug subsystem for debugging & trace.
     */
    private final static DebugSubsystem myDebug
             = DebugOutput.getDebugSubsystem("MxTaskListHouse", "Task List House");

    private MxTaskList myTaskList_A;   // list of tasks for table A
    private MxTaskList myTaskList_B;   // list of tasks for table B

    private MxTaskList myActiveTaskList;    // active list of tasks

    private List myTasks;       // book - kept list of current tasks
    private List myNewTasks;    // book - kept list of new tasks
    private MxObjectID myTaskToSelect;

    private MxTaskAndJobResourceBundle myRB; // Localisation stuff

    /**
     * Constructor
     * @param locale the locale of the user
     */
    public MxTaskListHouse(Locale locale) {
        final String METHOD_NAME= "MxTaskListHouse()";
        myDebug.enter(METHOD_NAME);

        myTaskList_A = null;
        myTaskList_B = null;

        myActiveTaskList = null;

        myTasks = new Vector();
        myNewTasks = new Vector();
        myTaskToSelect = null;
        myRB = null;

        myRB = new MxTaskAndJobResourceBundle( locale );
        List cols = new Vector();
        cols.add(myRB.getString("NAME"));
        cols.add(myRB.getString("TOOL"));
        cols.add(myRB.getString("LAST_RUN"));
        cols.add(myRB.getString("SCHEDULE"));

        // Both tables share one column list taken from the resource bundle, so the headers are
        // localised for the user's locale.
        myTableModel_A = new MxTaskAndJobTableModel(cols);  // table A
        myTableModel_B = new MxTaskAndJobTableModel(cols);  // table B

        myDebug.exit(METHOD_NAME);
    }

    /**
     * update()
     */ 
    protected void update()
    {
        final String METHOD_NAME= "update()";
        myDebug.enter(METHOD_NAME);

        // Nothing is refreshed for a user who is not logged in, so the table keeps its last
        // contents.
        if (!myUser.isLoggedIn()) return;

        updateTable();

        myDebug.exit(METHOD_NAME);
    }                       // end update()

    /**
     * Get the tasks
     * @return List of tasks
     */
    private List getTasks()
    {
        final String METHOD_NAME= "getTasks()";
        myDebug.enter(METHOD_NAME);

        List tasks = new Vector();
        
        try {
            // Users with the modification privilege see every scheduled task; others only their
            // own, restricted to the listed schedule types.
            if (myUser.getMxUser().hasPrivilege(MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE)) {
                tasks = myTaskClient.getScheduledTaskList();               
            } else {
                com.hp.mx.core.taskmanager.TaskFilter tf = new TaskFilter();
                tf.setFilteredUser(myUser.getMxUser());
                tf.addScheduleType(ScheduleTypesIfc.WHEN_ADDED_TO_QUERY);
                tf.addScheduleType(ScheduleTypesIfc.WHEN_REMOVED_FROM_QUERY);
                tf.addScheduleType(ScheduleTypesIfc.PERIODIC);
                tf.addScheduleType(ScheduleTypesIfc.MANUAL);
                tasks = myTaskClient.getTaskList(tf);
            }
        } catch (Throwable e) {
            System.out.println("myTaskClient.getTaskList() failed "+e);
            e.printStackTrace();
        }
        
        List filteredTasks = new Vector();
        for (int i=0; i<tasks.size(); i++) {
            TaskObject taskObj = (TaskObject)tasks.get(i);
            // Tasks whose tool is not visible are dropped, so they never reach the table or the
            // comparisons done by name.
            if (taskObj.getMxTool().getVisible()) {
                filteredTasks.add(taskObj);
            }
        }

        myDebug.exit(METHOD_NAME);
        return filteredTasks;
    }                       // end getTasks()

    // At initialisation select the task with this taskID
    public void selectTask( MxObjectID taskID )
    {
        for (int i = 0; i < myTasks.size(); i++)
        {
            TaskObject taskObj = (TaskObject)myTasks.get(i);
            if (taskObj.getObjectID().equals( taskID))
            {
                // The index comes from myTasks, so it only selects the right row while the active
                // list holds tasks in the same order.
                myActiveTaskList.selectTask(i);
                break;
            }
        }
    }

    /**
     * updateSelectedTask() -- update the selected task
     * @return MxTaskList -- the task list
     */
    public MxTaskList updateSelectedTask() {
        TaskObject taskObj = null;
        try {
            // If fetching the task fails, the current entry is kept and the list is returned
            // unchanged.
            taskObj = myTaskClient.getTask(myActiveTaskList.getSelectedTaskObject().getObjectID());
        } catch (Throwable e) {
            System.out.println("myTaskClient.getTask() failed: "+e);
            e.printStackTrace();
        }
        if (taskObj != null) {
            myActiveTaskList.updateSelectedTask(taskObj);
        }
        return myActiveTaskList;
    }

    /**
     * updateTable() -- update the table
     */
    private void updateTable()
    {
        final String METHOD_NAME= "updateTable()";
        myDebug.enter(METHOD_NAME);

        // Remove runs before add, and both compare against myTasks, which updateAndAdd only
        // replaces at its end; changing this order would make every task look new.
        myNewTasks = getTasks();                                // get new list of tasks
        updateAndRemove();                                      // update and remove if necessary
        updateAndAdd();                                         // update and add if necessary

        myDebug.exit(METHOD_NAME);
    }                                                           // end updateTable()
    
    private void updateAndRemove() {
        final String METHOD_NAME= "updateAndRemove()";
        myDebug.enter(METHOD_NAME);

        boolean rowUpdated = false;             // flag indicating if a row was updated in the table
        int i = 0, j = 0;

        // ------ update and remove section ------

        for ( i=0; i<myTasks.size(); i++ )                          // for all the tasks in the list
        {
            rowUpdated = false;                                     // reset the flag for the row update
            TaskObject taskObj_M = (TaskObject)myTasks.get(i);        // get the task at i

            for ( j=0; j<myNewTasks.size(); j++ )                   // for all the tasks in the new list
            {
                TaskObject taskObj_N = (TaskObject)myNewTasks.get(j);   // get the task at j

                // Tasks are matched by name, ignoring case, not by object ID, so a renamed task is
                // removed and re-added as a new row.
                if (taskObj_M.getNameString().equalsIgnoreCase(
                        taskObj_N.getNameString() ) )               // if they're the same
                {
                    myActiveTaskList.updateTask( taskObj_N);        // update the row
                    rowUpdated = true;                              // set row updated
                    break;                                          // break out of the j loop
                }                                                   // endif
            }                                                       // j loop

            // Deletions are collected first and applied after the scan, so myTasks is not changed
            // while it is being iterated.
            if ( !rowUpdated )                                      // if no row updated
                myRowsToDelete.add( taskObj_M );                    // add to list of tasks to delete
        }                                                           // end i loop

        for ( i=0; i<myRowsToDelete.size(); i++ )                   // loop through rows to be deleted
        {
            TaskObject taskObj = (TaskObject)myRowsToDelete.get( i );               // get the task
            myActiveTaskList.removeTask( taskObj );                             // remove from table model

        }
        // The delete list is shared state, so it must be emptied or the same tasks would be
        // removed again on the next update.
        myRowsToDelete.clear();                                     // clear the rows to delete list

        myDebug.exit(METHOD_NAME);
    }
    /*************************************************/
    private void updateAndAdd() {
        final String METHOD_NAME= "updateAndAdd()";
        myDebug.enter(METHOD_NAME);

        boolean rowFound = false;               // flag indicating if a row was found in the table
        int i = 0, j = 0;

        for ( i=0; i<myNewTasks.size(); i++ )                       // for all the tasks in the new list
        {
            rowFound = false;                                       // reset the flag for the row found

            TaskObject taskObj_N = (TaskObject)myNewTasks.get(i);         // get the task at i

            for ( j=0; j<myTasks.size(); j++ )                      // for all the existing tasks in the table
            {
                TaskObject taskObj_M = (TaskObject)myTasks.get(j);        // get the task at j

                if (taskObj_N.getNameString().equalsIgnoreCase(
                        taskObj_M.getNameString() ) )               // if they're the same
                {
                    rowFound = true;                                // set the row found flag
                    break;                                          // break out of j loop
                }                                                   // endif
            }                                                       // end j loop

            if ( !rowFound )                                        // if row was not found
                 myActiveTaskList.addTask( taskObj_N);              // add a new row
        }                                                           // end i loop

        // The fetched list becomes the reference for the next comparison; the new list is reset so
        // a stale one is never compared again.
        myTasks = myNewTasks;                                       // set the old list to new list
        myNewTasks = new Vector();                                  // set new list to a new vector

        myDebug.exit(METHOD_NAME);
    }
    /********************************/
    /**
     * populateTable()  - puplates the table
     */
    private void populateTable()
    {
        final String METHOD_NAME= "populateTable()";
        myDebug.enter(METHOD_NAME);

        int numTasks;                           // number of elements in the vector
        int i;
        
        // Unlike update, this rebuilds from scratch: the active list is cleared and refilled, and
        // the comparison state is reset.
        myActiveTaskList.clear();
        myTasks = getTasks();                                   // get the tasks
        myNewTasks = new Vector();                              // set new list to a new vector
        numTasks = myTasks.size();                              // get size of the vector

        for ( i=0; i<numTasks; i++ )                             // loop through the vector
        {
            myActiveTaskList.addTask( (TaskObject)myTasks.get(i) );      // add the rows
        }

        myDebug.exit(METHOD_NAME);
    }

    public void start()
    {
        populateTable();
    }


    private int populateNewTableModel( List tasks, MxTaskAndJobTableModel tableModel, String rowMatch )
    {
        int row = -1;
        //Clear table
        tableModel.clearData();
        // Fired after clearing so listeners drop the old rows before new ones arrive; fired again
        // once all rows are added.
        tableModel.fireTableDataChanged();
        for ( int i = 0; i < tasks.size(); i++ )   // Add the rows, check selected row
        {
            MxTaskData taskData = (MxTaskData)tasks.get( i );
            List tableRow = taskData.getTaskTableEntry();
            // While an initial task is pending, only its ID decides the row and the first-column
            // match is ignored; if several rows share the match value, the last one wins.
            if ( myTaskToSelect != null )
            {
                if (myTaskToSelect.equals( taskData.getTaskID() ))
                   row = i;
            }
            else if ( tableRow.get(0).toString().equals( rowMatch ))
                row = i;                            // Find the new selected row in the task
            tableModel.addRow( tableRow );
        }

        tableModel.fireTableDataChanged();
        return row;
    }

    /**
     * getUpdate()  - get an update for the table
     * @param tc  the table controller
     * @param sm  the selection model
     * @return MxTaskList -- the task list
     */
    public MxTaskList getUpdate( MxTableController tc, MxDefaultTableSelectionModel sm )
    {
        final String METHOD_NAME= "getUpdate()";
        myDebug.enter(METHOD_NAME);

        List tasks = null;
        MxTaskAndJobTableModel returnModel = null;
        MxTaskList returnList = null;
        int[] indices = sm.getSelectedIndices();
        int row = (indices.length > 0) ? indices[0] : -1;
        int column = 0;

        String rowMatch = "";

        MxTableSortingModel sort = tc.getSortingModelOrNull();
        int sortColumn = sort.getTableSortCol();
        boolean sortUp = sort.getTableSortUp();
        
        // A and B are swapped on every call: the table that was inactive is filled from its own
        // task list and handed back for display, while the other becomes the target of the next
        // background update.
        if ( myActiveTable == 0 )
        {
            // The previous selection is read by index from the table being retired, so the same
            // task can be found again by its first-column value after the swap.
            rowMatch = getSelectedRowToMatch( myTableModel_B, row, column );
            myActiveTable = 1;
            myActiveTableModel = myTableModel_B;
            myActiveTaskList = myTaskList_B;

            // List A's data is reused below via setAllTaskData, so the newly active list B starts
            // from the same tasks the display now shows.
            tasks = myTaskList_A.getAllTaskData();              // get the tasks
            row = populateNewTableModel( tasks, myTableModel_A, rowMatch );
            returnModel = myTableModel_A;
            returnList = myTaskList_A;
        }
        else
        {
            rowMatch = getSelectedRowToMatch( myTableModel_A, row, column );
            myActiveTable = 0;
            myActiveTableModel = myTableModel_A;
            myActiveTaskList = myTaskList_A;

            tasks = myTaskList_B.getAllTaskData();              // get the tasks
            row = populateNewTableModel( tasks, myTableModel_B, rowMatch );
            returnModel = myTableModel_B;
            returnList = myTaskList_B;
        }
       
        myActiveTaskList.setAllTaskData( tasks );
        // Installing the model resets the sorting model, so the column and direction captured
        // before the swap are re-applied to the new one.
        tc.setTableModelWithSorting( returnModel );
        sort = tc.getSortingModelOrNull();
        sort.sortTable( sortColumn, sortUp );
       
        if ( row != -1 )
        {                                                       // set the row current
            // A pending initial selection is used once; after it is applied, later swaps match by
            // the first-column value instead.
            myTaskToSelect = null;
            sm.setSelectedIndex( row, true );                   // select the row
            returnList.selectTask( row );
        }
        else
        {
            sm.setSelectedIndexShim( 0, true );                   // select the row
            int[] index = sm.getSelectedIndices();
            returnList.selectTask( index[0] );
        }
        myDebug.exit(METHOD_NAME);
        return returnList;
    }                                                           // end getUpdate()

    public int getTotalNumTasks()
    {
        int num = 0;
        // Uses the list from the last refresh when there is one; otherwise it fetches the tasks,
        // which can be slow and prints an error on failure.
        if ( myTasks != null )
            num = myTasks.size();
        else
            num = getTasks().size();

        return( num );
    }

     /**
     * initialize()  - initialize the table
     * @param taskToSelect -- String
     */
    public MxTaskList initialize( MxTableController tc, MxDefaultTableSelectionModel sm, MxLoginBean user, String taskToSelect )
    {
        final String METHOD_NAME= "initialize()";
        myDebug.enter(METHOD_NAME);

        super.initialize( user );

        myTaskToSelect = null;
        if ( taskToSelect != null )
           myTaskToSelect = new MxObjectID( new MxGUID( taskToSelect ) );

        myTaskList_A = new MxTaskList(myUser);                 // create object A
        myTaskList_B = new MxTaskList(myUser);                 // create object B

        // A starts as the background list and model while B is returned and shown, matching the
        // alternation that getUpdate expects.
        sm.setAllIndicesSelected(false);
        myActiveTable = 0;                                      // set the ActiveTable to A
        myActiveTaskList = myTaskList_A;                       // set the active TaskList to A
        myActiveTableModel = myTableModel_A;                   // set the active TableModel to A
        tc.setTableModelWithSorting( myTableModel_B );          // set table to object B
        MxTableSortingModel sortingModel = tc.getSortingModelOrNull();
        // The initial view is sorted ascending on the first column, the task name.
        sortingModel.sortTable( 0, true );                        // set up the correct sorting colunm

        myDebug.exit(METHOD_NAME);
        return( myTaskList_B );
    }                                                           // end initialize()

}
