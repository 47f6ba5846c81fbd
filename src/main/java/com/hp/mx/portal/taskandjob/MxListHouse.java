/*
 * Holds per-user state shared by its subclasses: the task and job clients taken from the login
 * bean, two table models with an indicator of which is active, and a list of rows to delete. These
 * fields stay null until initialize runs, so it must be called first.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.List;
import java.util.Vector;

public abstract class MxListHouse {

	private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxListHouse", "List House");

	protected static final int TABLE_A = 0;
	protected static final int TABLE_B = 1;

	protected int myActiveTable = TABLE_A;
	protected MxLoginBean myUser = null;
	protected MxTaskAndJobTableModel myTableModel_A = null;
	protected MxTaskAndJobTableModel myTableModel_B = null;
	protected MxTaskAndJobTableModel myActiveTableModel = null;
	protected TaskClient myTaskClient = null;
	protected MxJobClient myJobClient = null;
	protected List myRowsToDelete = null;

	protected void initialize(MxLoginBean user) {
		final String METHOD_NAME = "initialize()";
		myDebug.enter(METHOD_NAME);
		myUser = user;
		myTaskClient = myUser.getTaskCtlr();
		myJobClient  = myUser.getJobCtlr();
		// A new empty list is created on every call, replacing any earlier one.
		myRowsToDelete = new Vector();
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Returns the cell as text, or "" when the cell is null or getValueAt throws, since every
	 * Throwable is swallowed.
	 */
	protected String getSelectedRowToMatch( MxTaskAndJobTableModel tableModel, int row, int column ) {
		String rowMatch = "";
		try {
			rowMatch = tableModel.getValueAt(row, column).toString();
		}
		catch( Throwable e ) {
		}
		return rowMatch;
	}
}
