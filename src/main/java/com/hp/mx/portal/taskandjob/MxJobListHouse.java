/*
 * Keeps a job table in step with the job IDs from the task data or the job client, using two job
 * lists and two table models in turn. initialize builds both pairs, loads the IDs and makes pair A
 * active while model B is shown, and start then fills the active list. update compares freshly
 * fetched IDs with the stored ones and removes, updates or adds rows in the active list. getUpdate
 * shows the active list's data, makes the other pair active and carries over the sort order and
 * the selection.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.html.table.MxTableController;
import com.hp.mx.html.table.MxTableSortingModel;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MxJobListHouse extends MxListHouse {
    
	private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxJobListHouse", "Job List House");
    
	/**
	 * The two lists alternate: one backs the displayed model while myActiveJobList points at the
	 * other, which receives updates.
	 */
	private MxJobList myJobList_A = null;
	private MxJobList myJobList_B = null;
	private MxJobList myActiveJobList = null;
	private MxTaskData myTaskData = null;
	/**
	 * 0 selects the four-column layout with the ID in column 2; any other value selects the
	 * six-column layout with the ID in column 0.
	 */
	private int myJobFormat = 0;
	/**
	 * Holds the IDs last merged into the active list; myNewJobIDs only holds a fetch until the
	 * merge completes.
	 */
	private List myJobIDs = new Vector();
	private List myNewJobIDs = new Vector();
	/**
	 * When set, getUpdate selects this job instead of the previous selection, and clears it once a
	 * row is found.
	 */
	private String myJobToSelect = null;
	private MxTaskAndJobResourceBundle myRB = null;
    
    public MxJobListHouse(Locale locale) {
        myRB = new MxTaskAndJobResourceBundle(locale);
    }

	public int getJobFormat() {
		return myJobFormat;
	}
 
 	/**
 	 * Relies on positions in myJobIDs matching row indices of the active list; only the first
 	 * case-insensitive match is selected, and an unknown ID changes nothing.
 	 */
 	public void selectJob( String jobID ) {
		for( int i = 0; i < myJobIDs.size(); i++ ) {
			String job = myJobIDs.get(i).toString();
			if( job.equalsIgnoreCase(jobID) ) {
				myActiveJobList.selectJob(i);
				break;
			}
		}
	}

	protected void update() {
		final String METHOD_NAME = "update()";
		myDebug.enter(METHOD_NAME);
		if( !myUser.isLoggedIn() ) {
			return;
		}
		updateTable();
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Task data, refreshed first, takes priority; the job client is used only when there is no
	 * task data or it returns null. Users with TASK_MODIFICATION_PRIVILEGE get every job, others
	 * only jobs under their name. Any failure yields an empty list, so the next merge removes
	 * every row.
	 */
	private List getJobIDs() {
		List jobIDs = null;
		if( myTaskData != null) {
			myTaskData.refreshTaskData();
			jobIDs = myTaskData.getJobIDList();
		}
		if( jobIDs == null ) {
			try {
				if (myUser.getMxUser().hasPrivilege(MxSubjectPrivilege.TASK_MODIFICATION_PRIVILEGE)) {
					jobIDs = myJobClient.getJobIDList();
				}
				else {
					jobIDs = myJobClient.getJobIDListForUser( myUser.getMxUser().getName() );
				}
			}
			catch( Throwable e ) {
				System.out.println( "myJobClient.getJobIDList/ForUser() failed "+e );
				e.printStackTrace();
				jobIDs = new Vector();
			}
		}
		return jobIDs;
	}

	private void updateTable() {
		final String METHOD_NAME = "updateTable()";
		myDebug.enter(METHOD_NAME);
		// Removal must run before adding because updateAndAdd replaces myJobIDs with the new list.
		myNewJobIDs = getJobIDs();
		updateAndRemove();
		updateAndAdd();
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Only MxInvalidJobIDException counts as gone; any other failure leaves the job assumed to
	 * exist.
	 */
	protected boolean doesJobStillExist( String jobID ) {
        boolean ret = true;
        try {
			myJobClient.getJobState(jobID);
		}
		catch( MxInvalidJobIDException ex ) {
            ret = false;
		}
		catch ( Throwable e ) {
			System.out.println( "myJobClient.getJob() failed: "+e );
			e.printStackTrace();
		}
        return ret;
	}

	private void updateAndRemove() {
		final String METHOD_NAME = "updateAndRemove()";
		myDebug.enter(METHOD_NAME);
		boolean rowUpdated = false;
		int i = 0;
		int j = 0;
		// Example: old [J1, J2] and new [j2, J3] update J2 by its case-insensitive match and queue
		// J1 for deletion; updateAndAdd later adds J3.
		for( i = 0; i < myJobIDs.size(); i++ ) {
			rowUpdated = false;
			String jobID_M = myJobIDs.get(i).toString();
			for( j = 0; j < myNewJobIDs.size(); j++ ) {
				String jobID_N = myNewJobIDs.get(j).toString();
				if( jobID_M.equalsIgnoreCase(jobID_N) ) {
					myActiveJobList.updateJob(jobID_N);
					rowUpdated = true;
					break;
				}
			}
			if( rowUpdated == false ) {
				myRowsToDelete.add(jobID_M);
			}
		}
		// Deletion waits until the scan ends, and clearing the queue keeps the next refresh from
		// deleting the same rows again.
		for( i = 0; i < myRowsToDelete.size(); i++ ) {
			myActiveJobList.removeJob( myRowsToDelete.get(i).toString() );
		}
		myRowsToDelete.clear();
		myDebug.exit(METHOD_NAME);
	}

	private void updateAndAdd() {
		final String METHOD_NAME = "updateAndAdd()";
		myDebug.enter(METHOD_NAME);
		boolean rowFound = false;
		int i = 0;
		int j = 0;
		for( i = 0; i < myNewJobIDs.size(); i++ ) {
			rowFound = false;
			String jobID_N = myNewJobIDs.get(i).toString();
			for( j = 0; j < myJobIDs.size(); j++ ) {
				String jobID_M = myJobIDs.get(j).toString();
				if( jobID_N.equalsIgnoreCase(jobID_M) ) {
					rowFound = true;
					break;
				}
			}
			if( rowFound == false ) {
				myActiveJobList.addJob(jobID_N);
			}
		}
		myJobIDs = myNewJobIDs;
		myNewJobIDs = new Vector();
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Rebuilds the active list from scratch out of myJobIDs; it is reached through start after
	 * initialize.
	 */
	private void populateTable() {
		final String METHOD_NAME = "populateTable()";
		myDebug.enter(METHOD_NAME);
		myActiveJobList.clear();
	    myNewJobIDs = new Vector();
		int numJobs = myJobIDs.size();
		for( int i = 0; i < numJobs; i++ ) {
			myActiveJobList.addJob(myJobIDs.get(i).toString());
		}
		myDebug.exit(METHOD_NAME);
	}

	public void start() {
		populateTable();
	}

	public MxJobList updateSelectedJob() {
		myActiveJobList.updateSelectedJob();
		return myActiveJobList; 
	}
	
	/**
	 * Returns the row to select or -1. A pending myJobToSelect overrides rowMatch, empty rows are
	 * never matched, and when several rows match the last one wins.
	 */
	private int populateNewTableModel( List jobsData, MxTaskAndJobTableModel tableModel, String rowMatch, int column ) {
		int row = -1;
		tableModel.clearData();
		tableModel.fireTableDataChanged();
		for( int i = 0; i < jobsData.size(); i++ ) {
			MxJobData jobData = (MxJobData)jobsData.get(i);
			List tableRow = jobData.getJobTableEntry();
			if( myJobToSelect != null ) {
				if( myJobToSelect.equals(jobData.getJobID()) ) {
					row = i;
				}
			}
			else {
				if( tableRow.size() > 0 ) {
					if( tableRow.get(column).toString().equals(rowMatch) ) {
						row = i;
					}
				}
			}
			tableModel.addRow(tableRow);
		}
		tableModel.fireTableDataChanged();
		return row;
	}
    
	/**
	 * Swaps the displayed and the updating table: the table that has been
	 * updated in the background is shown and the other one becomes active,
	 * keeping the sort order and the selected row where possible.
	 */
	public MxJobList getUpdate( MxTableController tableController, MxDefaultTableSelectionModel selectionModel ) {
		final String METHOD_NAME = "getUpdate()";
		myDebug.enter(METHOD_NAME);
		int[] indices = selectionModel.getSelectedIndices();
		// Only the first selected index is carried across the swap.
		int row = indices.length>0 ? indices[0] : -1;
		int column = myJobFormat == 0 ? 2 : 0;
		String rowMatch = "";
		MxTableSortingModel sort = tableController.getSortingModelOrNull();
		// The sort column and direction are read before the model changes so they can be reapplied
		// to the new model.
		int sortColumn = sort.getTableSortCol();
		boolean sortUp = sort.getTableSortUp();
		List jobData = null;
		MxTaskAndJobTableModel returnModel = null;
		MxJobList returnList = null;
		if( myActiveTable == TABLE_A ) {
			// The match value comes from the model that is currently shown, which is the
			// non-active one.
			rowMatch = getSelectedRowToMatch(myTableModel_B, row, column);
			myActiveTable = TABLE_B;
			myActiveTableModel = myTableModel_B;
			myActiveJobList = myJobList_B;
			jobData = myJobList_A.getAllJobData();
			row = populateNewTableModel(jobData, myTableModel_A, rowMatch, column);
			returnModel = myTableModel_A;
			returnList = myJobList_A;
		}
		else {
			rowMatch = getSelectedRowToMatch(myTableModel_A, row, column);
			myActiveTable = TABLE_A;
			myActiveTableModel = myTableModel_A;
			myActiveJobList = myJobList_A;
			jobData = myJobList_B.getAllJobData();
			row = populateNewTableModel(jobData, myTableModel_B, rowMatch, column);
			returnModel = myTableModel_B;
			returnList = myJobList_B;
		}
		// The newly active list receives the shown list's data, so later updates continue from the
		// same content.
		myActiveJobList.setAllJobData(jobData);
		tableController.setTableModelWithSorting(returnModel);
		sort = tableController.getSortingModelOrNull();
		sort.sortTable(sortColumn, sortUp);
		// When no row matched, both the selection model and the returned list lose their
		// selection.
		if( row != -1) {
			myJobToSelect = null;
			selectionModel.setSelectedIndex(row, true);
			returnList.selectJob(row);
		}
		else {
			selectionModel.setAllIndicesSelected(false);
			returnList.clearSelection();
		}
		myDebug.exit(METHOD_NAME);
		return returnList;
	}
	
	public int getTotalNumJobs() {
		int num = 0;
		// Falls back to a fresh fetch only when myJobIDs is null.
		if( myJobIDs != null ) {
			num = myJobIDs.size();
		}
		else {
			num = getJobIDs().size();
		}
		return num;
	}

	/**
	 * Must be called before start, update or getUpdate, since it creates the lists and models
	 * those methods use.
	 */
	public MxJobList initialize( MxTableController tableController, MxDefaultTableSelectionModel selectionModel, MxLoginBean user, int jobFormat, MxTaskData taskData, String jobToSelect ) {
		final String METHOD_NAME = "initialize()";
		myDebug.enter(METHOD_NAME);
		super.initialize(user);
		myJobToSelect = null;
		if( jobToSelect != null ) {
			myJobToSelect = jobToSelect;
		}
		myJobFormat = jobFormat;
		myJobList_A = new MxJobList(myJobFormat, myUser);  
		myJobList_B = new MxJobList(myJobFormat, myUser);  
		selectionModel.setAllIndicesSelected(false);
		List cols = new Vector();
		if( myJobFormat == 0 ) {
			cols.add(myRB.getString("END_TIME"));
			cols.add(myRB.getString("STATUS"));
			cols.add(myRB.getString("ID"));
			cols.add("");
		}
		else {
			cols.add(myRB.getString("ID"));
			cols.add(myRB.getString("LAUNCHING_TASK"));
			cols.add(myRB.getString("STATUS"));
			cols.add(myRB.getString("RUN_BY"));
			cols.add(myRB.getString("START_TIME"));
			cols.add(myRB.getString("END_TIME"));
		}
		myTableModel_A = new MxTaskAndJobTableModel(cols);
		myTableModel_B = new MxTaskAndJobTableModel(cols);
		myTaskData = taskData;
		myJobIDs = getJobIDs();
		myActiveTable = TABLE_A; 
		myActiveJobList = myJobList_A;
		myActiveTableModel = myTableModel_A;
		// Model B is shown, still empty, while pair A receives the first data; the initial sort
		// uses the ID column with sortUp false.
		tableController.setTableModelWithSorting(myTableModel_B);
		MxTableSortingModel sortingModel = tableController.getSortingModelOrNull();
		if( myJobFormat == 0 ) {
			sortingModel.sortTable( 2, false);
		}
		else {
			sortingModel.sortTable( 0, false);
		}
		myDebug.exit(METHOD_NAME);
		// Returns list B to match the model now on display.
		return myJobList_B;
	}

	public MxTaskData getTaskData() {
		return myTaskData;
	}
}
