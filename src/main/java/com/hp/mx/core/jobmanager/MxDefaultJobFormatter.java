package com.hp.mx.core.jobmanager;

import com.hp.mx.core.controllers.MxJobController;
import com.hp.mx.core.controllers.MxToolController;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxCoreTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.MxRunnableAppLaunchCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableAutomationTask;
import com.hp.mx.core.taskmanager.MxRunnableMSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableSSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.toolmanager.MxFileCopyPair;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.dtf.MxTargetOutput;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.html.core.MxDefaultTag;
import com.hp.mx.html.core.MxTabs;
import com.hp.mx.html.core.MxTagModel;
import com.hp.mx.html.table.MxDefaultTableSelectionModel;
import com.hp.mx.html.table.MxTableController;
import com.hp.mx.html.table.MxTableSortingModel;
import com.hp.mx.html.table.MxTableView;
import com.hp.mx.portal.taskandjob.MxJobList;
import com.hp.mx.portal.taskandjob.MxStatus;
import com.hp.mx.portal.taskandjob.MxStatusIcons;
import com.hp.mx.portal.taskandjob.MxTargetTableEntry;
import com.hp.mx.portal.taskandjob.MxTaskAndJobResourceBundle;
import com.hp.mx.portal.taskandjob.MxTaskAndJobTableModel;
import com.hp.mx.portal.taskandjob.MxTaskAndJobTabsModel;
import com.hp.mx.portal.taskandjob.MxTaskInstanceResultInfo;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;
import com.hp.mx.utilities.MxGetHostName;

import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * MxDefaultJobFormatter;
 * default formatter to generate HTML,
 * both for Browsers and Pagers,
 * and formatted text for the CLI.
 */
public class MxDefaultJobFormatter extends MxBaseJobFormatter 
{
	
    private static final DebugSubsystem myDebug =
        DebugOutput.getDebugSubsystem("DefaultJobFormatter", "Default Job Formatter");

	////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////
	
	// Stdout and stderr constants.
	public static final int STDOUT = 0;
	public static final int STDERR = 1;

	/**
	 * max lines per page.
	 */
	public static final int MAX_LINES_PER_PAGE = 500;
	
	// target state counters
	private static final int NUM_TARGET_STATES    = 7;
	private static final int STATE_FAILED         = 0;
	private static final int STATE_KILLED         = 1;
	private static final int STATE_CANCELLED      = 2;
	private static final int STATE_COMPLETE       = 3;
	private static final int STATE_RUNNING        = 4;
	private static final int STATE_COPYING        = 5;
	private static final int STATE_PENDING        = 6;

	////////////////////////////////////////////////////////////////////
	// Data members
	////////////////////////////////////////////////////////////////////

	private boolean myFirstTime = true;
	private boolean myReplace = false;

	// User to format for.
	private MxUser myUser = null;
	// Locale of user.
	private Locale myLocale = null;
	// Time zone of user.
	private TimeZone myTimeZone = null;
	// Message type: 1 basic browser, 2 full browser, 3 full CLI, 4 pager.
	private int myMsgType = 1;
	private MxJobController myJobController = null;
	private MxToolController myToolController = null;
	private TaskController myTaskController = null;
		
	// Data for the Job.
	private MxJob myJob = null;
	
	// Data for target.
	private MxTargetStatus[] myTargets = null;
	private MxTargetStatus mySelectedTarget = null;
	private int myIndexToSelect = 0;

	// Tool data.
	private MxRunnableTask myRunnableTask = null;
	private MxTaskInstanceResultInfo myJobInfo = null;
	private MxTool myTool = null;

	// Table data.
	private MxTargetTableEntry myTargetTableEntry = null;
	private int myJobTargetFileCopyCount = 0;

	private ResourceBundle myResBundle = null;
	
	private MxTableController myJobTargetTableController = null;
	private MxTaskAndJobTableModel myJobTargetsTableModel = null;
	private MxDefaultTableSelectionModel myJobTargetsSelectionModel = null;
	private MxTableView myJobTargetTableView = null;

	// Displays for the info.
	private boolean myDisplayHeader = false;
	private boolean myDisplayFilesCopied = false;

	private MxTaskAndJobTabsModel myJobTargetsTabsModel = null;
	private MxTabs myTabs = null;
	
	// Stdout and stderr output.
	private String[] myStdoutList = null;
	private String[] myStderrList = null;

	// For the formatting table and paging.
	private int myColumnCount = 80;
	private int myRowCount = 24;
	private int myPrintStdoutRowCount = 0;
	private int myPrintStderrRowCount = 0;
	private int myPageNum = 0;

	private MxStatus myStatus = new MxStatus();
	private MxStatusIcons myStatusIcons = new MxStatusIcons();
	private MxTaskAndJobResourceBundle myRB = null;
	
	private int myMaxLength = 0;

	////////////////////////////////////////////////////////////////////
	// Construction
	////////////////////////////////////////////////////////////////////

	/**
	 * Constructor.  Sets up the target table, its selection model,
	 * the tabs and the controllers.
	 */
	public MxDefaultJobFormatter()
	{
		myJobTargetsSelectionModel = new MxDefaultTableSelectionModel();
		// Single selection means only the first of the selected indices is ever used when a target
		// is picked.
		myJobTargetsSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		myJobTargetTableController = new MxTableController();
		myJobTargetTableController.setSelectionModel(myJobTargetsSelectionModel);
		
		myJobTargetTableView = new MxTableView();
		myJobTargetTableView.setId("ID_MY_TABLE");
		myJobTargetTableView.setOnSelectionChange("mySelectionChanged");
		myJobTargetTableView.setUrlHandler("/mxportal/taskandjob/jobTargetsTable.jsp");
		myJobTargetTableController.setTableView(myJobTargetTableView);

		myTabs = new MxTabs();
		try
		{
			// If lookup fails, the controllers stay null. Later job and task lookups then fail and
			// fall into their own catch blocks.
			myJobController = MxJobController.getDefaultController();
			myToolController = MxToolController.getDefaultController();
			myTaskController = TaskController.getDefaultController();
		}
		catch (Throwable thr)
		{}
	}

	////////////////////////////////////////////////////////////////////
	// Accessors:
	////////////////////////////////////////////////////////////////////

	public MxTaskAndJobResourceBundle getRB()
	{
		return (myRB);
	}
	public MxTabs getMxTabs()
	{
		return (myTabs);
	}
	public void setReplace(boolean replace)
	{
		myReplace = replace;
	}
	public MxTableController getJobTargetTableController()
	{
		return (myJobTargetTableController);
	}
	public MxTableView getJobTargetTableView()
	{
		return (myJobTargetTableView);
	}
	public int getIndexToSelect()
	{
	    return(myIndexToSelect);
	}
	public String getJobID()
	{
		String jobID = "";
		if (myJob != null)
		{
			jobID = myJob.getJobID();
		}
		return (jobID);
	}

	/**
	 * Sets the Job Targets Table Selection Model.
	 *
	 * @param selectionModel the selection model to use.
	 */
 	public void setJobTargetsSelectionModel(
 		MxDefaultTableSelectionModel selectionModel)
 	{
 		myJobTargetsSelectionModel = selectionModel;
 	}

	/**
	 * Gets the Job Targets Table Model.
	 *
	 * @return	Job targets table model object.
	 */
 	public AbstractTableModel getJobTargetsTableModel()
 	{
 		return(myJobTargetsTableModel);
 	}

	/**
	 * Gets the Job Targets Tabs Model.
	 *
	 * @return	Job targets tabs model object.
	 */
 	public MxTagModel getJobTargetsTabsModel()
 	{
 		return(myJobTargetsTabsModel);
 	}

	/**
	 * Get number of targets.
	 *
	 * @return	number of targets.
	 */
	public int getNumTargets()
	{
		return (myTargets == null ? 0: myTargets.length);
	}

	/**
	 * Get column count for stdout and stderr.
	 *
	 * @return	column count.
	 */
	public int getColumnCount()
	{
		return (myColumnCount);
	}

	/**
	 * Set column count.
	 *
	 * @param newCount new column count
	 */
	public void setColumnCount(int newCount)
	{
		myColumnCount = newCount;
	}

	/**
	 * Get row count.
	 *
	 * @return	row count.
	 */
	public int getRowCount()
	{
		return (myRowCount);
	}

	/**
	 * Set row count.
	 *
	 * @param	newCount new row count.
	 */
	public void setRowCount(int newCount)
	{
		myRowCount = newCount;
	}

	/**
	 * Get file copy count.
	 * The file copy count is in the Job,
	 * an individual target does not contain
	 * the file copy information because
	 * a task is done on each target,
	 * and there is only one file copy command
	 * associated with a task.
	 *
	 * @return	file copy count.
	 */
	public int getFileCopyCount()
	{
		return (myJobTargetFileCopyCount);
	}

	/**
	 * Gets the job File Copy Count from the runnable task.
	 *
	 * @return	file copy count.
	 */
	private int getJobFileCopyCount()
	{
		myJobTargetFileCopyCount = 0;
		// Use the runnable task instead of the data in the job.
		if (myRunnableTask instanceof MxRunnableSSACommandTask)
		{
			try
			{
				myJobTargetFileCopyCount =
					((MxRunnableSSACommandTask)myRunnableTask).getNumFiles();
			}
			catch (Throwable thr)
			{
				System.out.println("myRunnableTask.getNumFiles() failed: " + thr);
			}
		}
		
		return (myJobTargetFileCopyCount);
	}

	/**
	 * Gets the target File Copy Count from Target Table Entry.
	 *
	 * @return	selected target file copy count.
	 */
	public String getSelectedTargetFileCopyCount()
	{
		return (myTargetTableEntry.getFileCopyCount());
	}

	private String getCMSHostname()
	{
		// The source side of a copy is shown as this host's name, and the destination as the
		// target's name.
		new MxGetHostName();
		return (MxGetHostName.getHostname());
	}

	/**
	 * Sets the page number.
	 *
	 * @param	pageNum page number to set.
	 */
	public void setPageNum(int pageNum)
	{
		myPageNum = pageNum;
	}

	/**
	 * Dumps out HTML paging buttons.
	 *
	 * @param	out JspWriter object.
	 */
	public void dumpTargetOutputPagingButtons(JspWriter out)
	{
	    String selectionID = myJobTargetsTabsModel.getMxTagSelectionId();
	  	int length = 0;
		// Only the stdout and stderr tabs page their output. The files-copied tab shows everything
		// at once.
		if (selectionID.equalsIgnoreCase("STDOUT"))
		{
	  		length = getOutputLength(STDOUT);
		}
	  	else if (selectionID.equalsIgnoreCase("STDERR"))
		{
  			length = getOutputLength(STDERR);
		}
		else	// No paging required since not a paging tab.
		{
			return;
		}

		// Round up to whole pages. For example, 1001 lines at 500 per page give 2 full pages plus
		// one partial, so 3 pages.
		int maxPages = length / MAX_LINES_PER_PAGE;
		if ((length % MAX_LINES_PER_PAGE) > 0)
			maxPages++;
		
		// Only display paging buttons when there is multi page output,
		// > 1 page.
		if (maxPages <= 1)
			return;
			
		StringBuffer first = new StringBuffer();
		StringBuffer prev = new StringBuffer();
		StringBuffer next = new StringBuffer();
		StringBuffer last = new StringBuffer();

		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append("/mxportal");
		urlBuf.append("/taskandjob/targetResults.jsp?tab=");
		// The page URL repeats the tab, header and files flags so the reloaded page rebuilds the
		// same view.
		urlBuf.append(getSelectedTab());
		if (getDisplayHeader())
		{
			urlBuf.append("&hdr=1");
		}
		if (getDisplayFilesCopied())
		{
			urlBuf.append("&files=1");
		}

		// on first page so disable First and Prev buttons.
		if (myPageNum == 0)
		{
			// On page 0 the First and Prev buttons are rendered but disabled. Prev would point at
			// page -1, but it cannot be clicked.
			first.append("<input disabled style='width:70' class='disabled-button' type='button' ");
			first.append("value='");
			first.append(myRB.getString("FIRST_BUTTON"));
			first.append("' onclick='document.location.replace(\"");
			first.append(urlBuf.toString());
			first.append("&pageNum=0\")'>");

			prev.append("<input disabled style='width:70' class='disabled-button' type='button' ");
			prev.append("value='");
			prev.append(myRB.getString("PREV_BUTTON"));
			prev.append("' onclick='document.location.replace(\"");
			prev.append(urlBuf.toString());
			prev.append("&pageNum=");
			prev.append(myPageNum - 1);
			prev.append("\")'>");
		}
		else
		{
			first.append("<input style='width:70' class='action-button' type='button' ");
			first.append("value='");
			first.append(myRB.getString("FIRST_BUTTON"));
			first.append("' onclick='document.location.replace(\"");
			first.append(urlBuf.toString());
			first.append("&pageNum=0\")'>");

			prev.append("<input style='width:70' class='action-button' type='button' ");
			prev.append("value='");
			prev.append(myRB.getString("PREV_BUTTON"));
			prev.append("' onclick='document.location.replace(\"");
			prev.append(urlBuf.toString());
			prev.append("&pageNum=");
			prev.append(myPageNum - 1);
			prev.append("\")'>");
		}

		// on last page so disable Last and Next buttons.
		if (myPageNum == (maxPages - 1))
		{
			next.append("<input disabled style='width:70' class='disabled-button' type='button' ");
			next.append("value='");
			next.append(myRB.getString("NEXT_BUTTON"));
			next.append("' onclick='document.location.replace(\"");
			next.append(urlBuf.toString());
			next.append("&pageNum=");
			next.append(myPageNum + 1);
			next.append("\")'>");

			last.append("<input disabled style='width:70' class='disabled-button' type='button' ");
			last.append("value='");
			last.append(myRB.getString("LAST_BUTTON"));
			last.append("' onclick='document.location.replace(\"");
			last.append(urlBuf.toString());
			last.append("&pageNum=");
			last.append(maxPages - 1);
			last.append("\")'>");
		}
		else
		{
			next.append("<input style='width:70' class='action-button' type='button' ");
			next.append("value='");
			next.append(myRB.getString("NEXT_BUTTON"));
			next.append("' onclick='document.location.replace(\"");
			next.append(urlBuf.toString());
			next.append("&pageNum=");
			next.append(myPageNum + 1);
			next.append("\")'>");

			last.append("<input style='width:70' class='action-button' type='button' ");
			last.append("value='");
			last.append(myRB.getString("LAST_BUTTON"));
			last.append("' onclick='document.location.replace(\"");
			last.append(urlBuf.toString());
			last.append("&pageNum=");
			last.append(maxPages - 1);
			last.append("\")'>");
		}
		
		try
		{
			out.println("&nbsp;<b>");
			out.println(myRB.getString("PAGE"));
			out.println(" ");
			out.println(myPageNum + 1);
			out.println(" ");
			out.println(myRB.getString("OF"));
			out.println(" ");
			out.println(maxPages);
			out.println("</b>&nbsp;");
			out.println(first.toString());
			out.println("&nbsp;");
			out.println(prev.toString());
			out.println("&nbsp;");
			out.println(next.toString());
			out.println("&nbsp;");
			out.println(last.toString());
			out.println("&nbsp;");
		}
		catch (Throwable thr)
		{
			System.out.println("out.println(dumpTargetOutputPagingButtons) failed: " + thr);
			thr.getStackTrace();
		}
	}

	/**
	 * Dumps out print output.
	 *
	 * @param out the output  via a JspWriter
	 * @param type msa, multi or single.
	 */
	public void dumpSelectedPrintOutput(JspWriter out, String type)
	{
		// Check if is MSA tool type display.
		if (type.equalsIgnoreCase("msa"))
		{
			dumpMSAPrintOutput(out);
		}
		else	// regular SSA tool type display.
		{
			dumpSSAPrintOutput(out, type);
		}
	}

	/**
	 * Dumps out stdout and stderr using Writer.
	 *
	 * @param out the Writer object.
	 * @param type msa, multi or single.
	 */
	private void dumpSelectedCLIOutput(Writer out, String type)
	{
		// Check if is MSA tool type display.
		if (type.equalsIgnoreCase("msa"))
		{
			dumpMSACLIOutput(out);
		}
		else	// regular SSA tool type display.
		{
			dumpSSACLIOutput(out, type);
		}
	}
	
	/**
	 * If the task is an MSA.
	 *
	 * @return true if is an MSA and false otherwise.
	 */
	public boolean isTaskMSA()
	{
		return (myRunnableTask instanceof MxRunnableMSACommandTask);
	}

	/**
	 * Dumps out SSA stdoutput and stderr as plain text.
	 *
	 * @param out the output via a Writer
	 * @param type either multi or single.
	 */
	private void dumpSSACLIOutput(Writer out, String type)
	{
		MxTargetStatus[] targetStatus = null;
		if (type.equalsIgnoreCase("single"))
		{
			targetStatus = new MxTargetStatus[1];
			targetStatus[0] = mySelectedTarget;
		}
		else
		{
			targetStatus = myTargets;
		}

		MxTargetOutput targetOutput = null;
		String[] stdout = null;
		String[] stderr = null;
		String str = null;

		try
		{
 			// Dump out the overall target status summary of the Job.
			out.write("\n");
			str = myRB.getString("SUMMARY_STATUS");
			out.write(str);
			// Pad each label to myMaxLength so the ": " separators line up in one column. A label
			// longer than myMaxLength gets no padding, because the loop runs zero times on a
			// negative count.
			addCLISpaces(out, myMaxLength - str.length());
			out.write(": ");
			out.write(getTaskSummary());
			out.write("\n");
			
			// Always reset stdout and stderr to null for each target,
			// so a target without output does not show the previous
			// target's output.
			for (int j = 0; j < targetStatus.length; j++)
			{
				// Both lists are reset for each target so a target with no output shows NONE, not
				// the previous target's lines.
				stdout = null;
				stderr = null;
				targetOutput = targetStatus[j].getOutput();
				myTargetTableEntry.formatTargetTableLine(
					targetStatus[j], myDisplayFilesCopied, myJobTargetFileCopyCount);

				if (targetOutput != null)
				{
					stdout = targetOutput.getStdOut();
					stderr = targetOutput.getStdErr();
				}

				// Next add targetname, status and exit code
				out.write("\n");
				str = myRB.getString("SYSTEM_NAME");
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				out.write(myTargetTableEntry.getName());
				out.write("\n");

				str = myRB.getString("STATUS");
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				out.write(myTargetTableEntry.getStatus());
				out.write("\n");

				str = myRB.getString("EXIT_CODE_LOWER");
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				out.write(myTargetTableEntry.getExitCode());	
				out.write("\n");

				// The files section uses the job-wide copy count as the denominator. For example,
				// 3 of 5 files copied prints "3/5".
				if (myJobTargetFileCopyCount > 0)
				{
					str = myRB.getString("FILES_COPIED_LOWER");
					out.write(str);
					addCLISpaces(out, myMaxLength - str.length());
					out.write(": ");
					out.write(Integer.toString(targetStatus[j].getFileCount()));
					out.write("/");
					out.write(Integer.toString(myJobTargetFileCopyCount));
					out.write("\n\n");
					
					// This cast holds because myJobTargetFileCopyCount can only be above 0 when
					// myRunnableTask is an SSA command task.
					MxRunnableSSACommandTask ssaTool =
						(MxRunnableSSACommandTask)myRunnableTask;
					MxFileCopyPair[] files = ssaTool.getExpandedFiles();
					for (int k = 0; k < files.length; k++)
					{
						str = myRB.getString("SOURCE");
						out.write(str);
						addCLISpaces(out, myMaxLength - str.length());
						out.write(": ");
						out.write(getCMSHostname());
						out.write(":");
						out.write(files[k].getSourcePath());
						out.write("\n");

						str = myRB.getString("DESTINATION");
						out.write(str);
						addCLISpaces(out, myMaxLength - str.length());
						out.write(": ");
						out.write(myTargetTableEntry.getName());
						out.write(":");
						out.write(files[k].getDestinationPath());
						out.write("\n\n");
					}
					out.write("\n\n");
				}

				// Next dump stdout and stderr if possible.
				str = myRB.getString("STDOUT");
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				// A null list and an empty list both count as length 0 and print NONE.
				int length = getOutputLength(stdout);
				if (length == 0)
				{
					out.write(myRB.getString("NONE"));
					out.write("\n");
				}
				else
				{
					out.write("\n\n");
					dumpStdStrings(stdout, out);
				}

				str = myRB.getString("STDERR");						
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				length = getOutputLength(stderr);
				if (length == 0)
				{
					out.write(myRB.getString("NONE"));
					out.write("\n");
				}
				else
				{
					out.write("\n\n");
					dumpStdStrings(stderr, out);
				}
				dumpExceptionInformation(out, targetStatus[j], false);
			}
		}
		catch (Throwable thr)
		{
			System.out.println("out.write(cliOutput) failed: " + thr);
			thr.getStackTrace();
		}
	}
	
	/**
	 * Dumps out SSA stdoutput and stderr.
	 *
	 * @param out the output  via a JspWriter
	 * @param type either multi or single.
	 */
	private void dumpSSAPrintOutput(JspWriter out, String type)
	{
		MxTargetStatus[] targetStatus = null;
		if (type.equalsIgnoreCase("single"))
		{
			targetStatus = new MxTargetStatus[1];
			targetStatus[0] = mySelectedTarget;
		}
		else
		{
			targetStatus = myTargets;
		}

		MxTargetOutput targetOutput = null;
		String[] stdout = null;
		String[] stderr = null;
		String str = null;

		// Always reset stdout and stderr to null for each target,
		// so a target without output does not show the previous
		// target's output.
		for (int j = 0; j < targetStatus.length; j++)
		{
			stdout = null;
			stderr = null;
			targetOutput = targetStatus[j].getOutput();
			myTargetTableEntry.formatTargetTableLine(
				targetStatus[j], myDisplayFilesCopied, myJobTargetFileCopyCount);
			if (targetOutput != null)
			{
				stdout = targetOutput.getStdOut();
				stderr = targetOutput.getStdErr();
			}
			
			// Next add targetname, status and exit code
			try
			{
                out.println("<hr>");
				out.println("<table cellpadding='1' cellspacing='0' border='0'>");
				out.println("<tr>");
				out.println("<td style='width:175'>&nbsp;&nbsp;&nbsp;" + myRB.getString("SYSTEM_NAME") + ":&nbsp;</td>");
				out.println("<td><b>" + myTargetTableEntry.getName() + "</b></td>");
				out.println("</tr>");
				out.println("<tr>");
				out.println("<td>&nbsp;&nbsp;&nbsp;" + myRB.getString("STATUS") + ":&nbsp;</td>");
				out.println("<td>" + myTargetTableEntry.getStatus() + "</td>");
				out.println("</tr>");
				out.println("<tr>");
				out.println("<td>&nbsp;&nbsp;&nbsp;" + myRB.getString("EXIT_CODE_LOWER") + ":</td>");
				out.println("<td>" + myTargetTableEntry.getExitCode() + "</td>");
				out.println("</tr>");

				if (myJobTargetFileCopyCount > 0)
				{
					out.println("<tr>");
					out.println("<td>&nbsp;&nbsp;&nbsp;<b>" +
						myRB.getString("FILES_COPIED_LOWER") + ":</b></td>");
					out.println("<td>" + targetStatus[j].getFileCount() + "/" +
							myJobTargetFileCopyCount + "</td>");
					out.println("</tr>");
					out.println("<tr>");
					out.println("<td><font size='1'>&nbsp;</font></td>");
					out.println("</tr>");

					// This cast holds for the same reason: a non-zero copy count implies an SSA
					// command task.
					MxRunnableSSACommandTask ssaTool =
						(MxRunnableSSACommandTask)myRunnableTask;
					MxFileCopyPair[] files = ssaTool.getExpandedFiles();
					for (int k = 0; k < files.length; k++)
					{
						out.println("<tr>");
						out.println("<td>&nbsp;&nbsp;&nbsp;" + myRB.getString("SOURCE") + ":</td>");
						out.println("<td>" + getCMSHostname() + ":" + encodeHTML(files[k].getSourcePath()) + "</td>");
						out.println("</tr>");
						
						out.println("<tr>");
						out.println("<td>&nbsp;&nbsp;&nbsp;" + myRB.getString("DESTINATION") + ":</td>");
						out.println("<td>" + myTargetTableEntry.getName() + ":" + encodeHTML(files[k].getDestinationPath()) + "</td>");
						out.println("</tr>");
						out.println("<tr>");
						out.println("<td><font size='1'>&nbsp;</font></td>");
						out.println("</tr>");
					}
					out.println("<tr>");
					out.println("<td><font size='1'>&nbsp;</font></td>");
					out.println("</tr>");
				}

				// Next dump stdout and stderr if possible.
				out.println("<tr>");
				out.println("<td valign='top' style='width:175'>&nbsp;&nbsp;&nbsp;<b>" +
					myRB.getString("STDOUT") + ":</b></td>");
				out.println("<td>");
				int length = getOutputLength(stdout);
				if (length == 0)
				{
					out.println(myRB.getString("NONE"));
				}
				out.println("</td>");
				out.println("</tr>");
				out.println("</table>");
				// The stdout lines go in a pre block after the table closes, so long output is not
				// squeezed into the table cell.
				if (length > 0)
				{
					out.println("<pre>");
					for (int i = 0; i < stdout.length; i++)
					{
						str = stdout[i];
						str = getAnyResourceMapping(str);
						str = replaceTabsWithSpaces(str);
						printDisplayString(out, str);
					}
					out.println("</pre>");					
				}
                
 				out.println("<table border='0' cellpadding='1' cellspacing='0'>");
				out.println("<tr>");
				out.println("<td valign='top' style='width:175'>&nbsp;&nbsp;&nbsp;<b>"+
					myRB.getString("STDERR") + ":</b></td>");
				out.println("<td>");
				// Exception details go into the stderr cell before any stderr lines. A true result
				// suppresses the NONE text even when stderr is empty.
				boolean dumped = dumpExceptionInformation(out, targetStatus[j], true);
				length = getOutputLength(stderr);
				if (length == 0 && !dumped)
				{
					out.println(myRB.getString("NONE"));
				}
				out.println("</td>");
				out.println("</tr>");
				out.println("</table>");
				if (length > 0)
				{
					out.println("<pre>");
					for (int i = 0; i < stderr.length; i++)
					{
						str = stderr[i];
						str = getAnyResourceMapping(str);
						str = replaceTabsWithSpaces(str);
						printDisplayString(out, str);
					}
					out.println("</pre>");					
				}
 			}
			catch (Throwable thr)
			{
				System.out.println("out.println() failed: " + thr);
				thr.getStackTrace();
			}
		}

	}
	
    /**
     * Writes the given number of spaces.
     *
     * @param out
     * @param length
     */
    private void addCLISpaces(Writer out, int length)
    {
        try
        {
            for (int i = 0; i < length; i++)
            {
                out.write(" ");
            }
        }
		catch (Throwable thr)
		{
			System.out.println("out.write() failed: " + thr);
			thr.getStackTrace();
		}
   }
    
    /**
     * Appends the given number of spaces.
     *
     * @param summary
     * @param length
     */
    private void addCLISpaces(StringBuffer summary, int length)
    {
        for (int i = 0; i < length; i++)
        {
            summary.append(" ");
        }
    }
	
	/**
	 * Output for MSA Tool
	 *
	 * @param out
	 */
	private void dumpMSACLIOutput(Writer out)
	{
		// MSA output always comes from the first target. An empty target array throws, and the
		// exception is not caught here.
		MxTargetStatus targetStatus = myTargets[0];

		MxTargetOutput targetOutput = targetStatus.getOutput();
		String[] stdout = null;
		String[] stderr = null;
		String str = null;
		if (targetOutput != null)
		{
			stdout = targetOutput.getStdOut();
			stderr = targetOutput.getStdErr();
		}

		try
		{
			str = myRB.getString("TOOL_RAN_ON");
			out.write(str);
			addCLISpaces(out, myMaxLength - str.length());
			out.write(": ");
			out.write(myJobInfo.getExecutionNode());
			out.write("\n");

			str = myRB.getString("EXIT_CODE_LOWER");
			out.write(str);
			addCLISpaces(out, myMaxLength - str.length());
			out.write(": ");
			out.write(myJobInfo.getExitCode());
			out.write("\n");

            // dump out stdout and stderr
            str = myRB.getString("STDOUT");
			out.write(str);
			addCLISpaces(out, myMaxLength - str.length());
			out.write(": ");
   			int length = getOutputLength(stdout);
			if (length == 0)
			{
				out.write(myRB.getString("NONE"));
				out.write("\n");
			}
			else
			{
                out.write("\n\n");
				dumpStdStrings(stdout, out);
			}
			
			str = myRB.getString("STDERR");
			out.write(str);
			addCLISpaces(out, myMaxLength - str.length());
			out.write(": ");
			length = getOutputLength(stderr);
			if (length == 0)
			{
				out.write(myRB.getString("NONE"));
				out.write("\n");
			}
			else
			{
                out.write("\n\n");
				dumpStdStrings(stderr, out);
			}
			dumpExceptionInformation(out, targetStatus, false);
		}
		catch (Throwable thr)
		{
			System.out.println("out.println() failed: " + thr);
			thr.getStackTrace();
		}
	}
	
	/**
	 * Dumps out MSA stdoutput and stderr.
	 *
	 * @param out the output  via a JspWriter
	 */
	private void dumpMSAPrintOutput(JspWriter out)
	{
		// Like the CLI version, this reads only the first target and needs at least one.
		MxTargetStatus targetStatus = myTargets[0];

		MxTargetOutput targetOutput = targetStatus.getOutput();
		String[] stdout = null;
		String[] stderr = null;
		String str = null;
		if (targetOutput != null)
		{
			stdout = targetOutput.getStdOut();
			stderr = targetOutput.getStdErr();
		}
		try
		{
			out.println("<hr>");
			out.println("<table cellpadding='1' cellspacing='0' border='0'>");
			out.println("<tr>");
			out.println("<td style='width:175'>&nbsp;&nbsp;&nbsp;" + myRB.getString("TOOL_RAN_ON") + ":&nbsp;</td>");
			out.println("<td><b>" + myJobInfo.getExecutionNode() + "</b></td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>&nbsp;&nbsp;&nbsp;" + myRB.getString("EXIT_CODE_LOWER") + ":&nbsp;</td>");
			out.println("<td>" + myJobInfo.getExitCode() + "</td>");
			out.println("</tr>");
            out.println("<tr>");
			out.println("<td valign='top'>&nbsp;&nbsp;&nbsp;<b>" + myRB.getString("STDOUT") + ":</b></td>");
   			out.println("<td>");
			int length = getOutputLength(stdout);
			if (length == 0)
			{
				out.println(myRB.getString("NONE"));
			}
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
			if (length > 0)
			{
				dumpStdStrings(stdout, out);
			}
 			out.println("<table border='0' cellpadding='1' cellspacing='0'>");
			out.println("<tr>");
			out.println("<td valign='top' style='width:175'>&nbsp;&nbsp;&nbsp;<b>" + myRB.getString("STDERR") + ":</b></td>");
			out.println("<td>");
			boolean dumped = dumpExceptionInformation(out, targetStatus, true);
			length = getOutputLength(stderr);
			if (length == 0 && !dumped)
			{
				out.println(myRB.getString("NONE"));
			}
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
			if (length > 0)
			{
				dumpStdStrings(stderr, out);
			}
		}
		catch (Throwable thr)
		{
			System.out.println("out.println() failed: " + thr);
			thr.getStackTrace();
		}
	}
	
	/**
	 * Dumps out output strings as HTML.
	 *
	 * @param strs Strings to dump out
	 * @param out the output via a JspWriter
	 */
	private void dumpStdStrings(String[] strs, JspWriter out)
	{
		String str = null;
		// wrap these in <pre></pre> so the formatting is
		// maintained.
		try
		{
			out.println("<pre>");
			for (int i = 0; i < strs.length; i++)
			{
				str = strs[i];
				// Map first, then expand tabs, so the bundle lookup uses the raw output line as
				// its key.
				str = getAnyResourceMapping(str);
				str = replaceTabsWithSpaces(str);
				printDisplayString(out, str);
			}
			out.println("</pre>");					
		}
		catch (Throwable thr)
		{
			System.out.println("out.println() failed: " + thr);
			thr.getStackTrace();
		}
	}
	private void dumpStdStrings(String[] strs, Writer out)
	{
		String str = null;
		try
		{
			for (int i = 0; i < strs.length; i++)
			{
				str = strs[i];
				str = getAnyResourceMapping(str);
				str = replaceTabsWithSpaces(str);
				printDisplayString(out, str);
			}
		}
		catch (Throwable thr)
		{
			System.out.println("out.println() failed: " + thr);
			thr.getStackTrace();
		}
	}

	/**
	 * Dumps out files copied, stdout or stderr as selected by
	 * the user's click of the matching tab, one page at a time.
	 *
	 * @param out the output  via a JspWriter
	  */
	public void dumpSelectedOutput(JspWriter out)
	{
		final String METHOD_NAME = "dumpSelectedOutput()";
		myDebug.enter(METHOD_NAME);

		String displayString = "";
		int length = 0;
		// Page numbers start at 0. Page 2 covers lines 1000 up to, but not including, 1500;
		// stopLine is exclusive.
		int startLine = myPageNum * MAX_LINES_PER_PAGE;
		int stopLine = (myPageNum + 1) * MAX_LINES_PER_PAGE;
		
		String selectionID = myJobTargetsTabsModel.getMxTagSelectionId();

		if (selectionID.equals("FILESCOPIED"))
		{
			// Look in job, not run task.
			try
			{
				// File names come from the job here, but the CLI and print views take them from
				// the runnable task's expanded files.
				String[] src = myJob.getFileCopySources();
				String[] dest = myJob.getFileCopyDestinations();
				
			   	// Only list as many files as were copied to the target.
			   	int currentCopyFileCount = mySelectedTarget.getFileCount();

				// List no more pairs than the target actually copied. This is also bounded by the
				// source array so a higher count cannot overrun it.
				for (int i = 0; i < src.length && i < currentCopyFileCount; i++)
				{
					out.println(myRB.getString("SOURCE") +
						"     : " + getCMSHostname() + ": " + encodeHTML(src[i]));
					out.println(myRB.getString("DESTINATION") +
						": " + encodeHTML(mySelectedTarget.getHostname()) + ": " + encodeHTML(dest[i]));
				}
			}
			catch (Throwable thr)
			{
				System.out.println("dumpSelectedOutput(FILESCOPIED) failed: " + thr);
				thr.printStackTrace();
			}
	    }
		else if (selectionID.equals("STDOUT"))
		{
			try
			{
				length = getOutputLength(STDOUT);
				
				// set value for use by a paging table
				setPrintStdoutRowCount(length);
				// The loop is bounded by both the list length and the page end, so the last page
				// can be short. A page number past the end prints nothing.
				for (int i = startLine; i < length && i < stopLine; i++)
				{
					displayString = myStdoutList[i];
					displayString = getAnyResourceMapping(displayString);
					displayString = replaceTabsWithSpaces(displayString);
					incPrintStdoutRowCount(printDisplayString(out, displayString));
				}
			}
			catch (Throwable thr)
			{
				System.out.println("dumpSelectedOutput(STDOUT) failed: " + thr);
				thr.printStackTrace();
			}
		}
		else // STDERR
		{
			// On the stderr tab the exception details print on every page, ahead of that page's
			// stderr lines.
			dumpExceptionInformation(out, mySelectedTarget, false);
			try
			{
				length = getOutputLength(STDERR);
				
				// set value for use by a paging table
				setPrintStderrRowCount(length);
				for (int i = startLine; i < length && i < stopLine; i++)
				{
					displayString = myStderrList[i];
					displayString = getAnyResourceMapping(displayString);
					displayString = replaceTabsWithSpaces(displayString);
					incPrintStderrRowCount(printDisplayString(out, displayString));
				}
			}
			catch (Throwable thr)
			{
				System.out.println("dumpSelectedOutput(STDERR) failed: " + thr);
				thr.printStackTrace();
			}
		}
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Dump exception information.  Note we
	 * will require the data for only a single
	 * Mx Target.
	 *
	 * @param out the output via a Writer
	 * @param target whose exception Info to dump
	 * @param html true to end lines with <br>, false for newlines
	 * @return true if data was dumped and false otherwise.
	 */
	private boolean dumpExceptionInformation(Writer out, MxTargetStatus target, boolean html)
	{
		boolean dumped = false;
		try
		{
			String exText = target.getExceptionText();
			String str = null;
			// Text is HTML-encoded when HTML is asked for, or when writing to a JspWriter even
			// with html false, as on the stderr tab. Plain CLI writers get the raw text.
			boolean markup = html || (out instanceof JspWriter);
			
			// Nothing is written unless there is exception text. The exception class alone is
			// never shown.
			if (exText != null)
			{
				str = myRB.getString("EXCEPTION_CLASS");
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				String exClass = target.getExceptionClass();
				out.write(markup ? encodeHTML(exClass) : exClass);
		
				// if html format use tag <br>.
				if(html)
				{
					out.write("<br>");
				}
				else
				{	// else use "\n"
					out.write("\n");
				}
				
				str = myRB.getString("EXCEPTION");
				out.write(str);
				addCLISpaces(out, myMaxLength - str.length());
				out.write(": ");
				out.write(markup ? encodeHTML(exText) : exText);
				if(html)
				{
					out.write("<br>");
				}
				else
				{
					out.write("\n");
				}
				dumped = true;
			}
		}
		catch (Throwable thr)
		{
		}
		return (dumped);
	}

	/**
	 * Encode text for use in HTML content and attribute values.
	 *
	 * @param text text to encode
	 * @return	the encoded text, or null if text is null
	 */
	private static String encodeHTML(String text)
	{
		if (text == null)
		{
			return (null);
		}
		StringBuffer buf = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&':  buf.append("&amp;");  break;
				case '<':  buf.append("&lt;");   break;
				case '>':  buf.append("&gt;");   break;
				case '"':  buf.append("&quot;"); break;
				case '\'': buf.append("&#39;");  break;
				default:   buf.append(c);
			}
		}
		return (buf.toString());
	}
	
	/**
	 * Get output length for the selected target's
	 * stdout or stderr.
	 *
	 * @param outputType STDOUT or STDERR.
	 * @return	length of stdout or stderr list.
	 */
	private int getOutputLength(int outputType)
	{
		int length = 0;
		switch (outputType)
		{
			case STDOUT:
				length = getOutputLength(myStdoutList);
				break;
				
			case STDERR:
				length = getOutputLength(myStderrList);
				break;
		}
		return (length);
	}
	/**
	 * Get output length for an array of strings.
	 *
	 * @param output stdout or stderr list.
	 * @return	length of stdout or stderr list.
	 */
	private int getOutputLength(String[] output)
	{
		return (output == null ? 0 : output.length);
		
	}

	/**
	 * Print target output like stdout or stderr string.
	 * This function will possibly wrap a line into multiple
	 * lines if the line length is > than the width allotted
	 * for the output, default is 80.
	 *
	 * @param	out JspWriter object.
	 * @param	line to display.
	 * @return	number of extra lines added by wrapping.
	 */
	private int printDisplayString(JspWriter out, String line)
	{
		int rowInc = 0;
		int colLength = getColumnCount();
		String thisLine = "";
		String tempLine = "";		
		InvalidCharCheck chkInvalid = new InvalidCharCheck();
		
		try
		{
			// A line exactly colLength long is not wrapped and adds no rows.
			if (line.length() <= colLength)
			{
				out.println(chkInvalid.transformHTML(line));
				// leave rowInc the same as 0
			}
			else
			{
				// Lines are cut every colLength characters. With 80 columns a 170-character line
				// prints as 80, 80 and 10 characters and returns 2, the number of extra rows.
				while (line.length() > colLength)
				{
					thisLine = line.substring(0, colLength);
					tempLine = line.substring(colLength, line.length());
					rowInc += 1;
					// Each wrapped piece goes through the HTML transform on its own, after the
					// cut, so cutting never splits an escape sequence.
					out.println(chkInvalid.transformHTML(thisLine));
					line = tempLine;
				}
				out.println(chkInvalid.transformHTML(line));
			}
		}
		catch (Throwable thr)
		{
			System.out.println("out.println() failed: " + thr);
			thr.printStackTrace();
		}

		return rowInc;
	}
	
	/**
	 * Print target output like stdout or stderr string.
	 * This function will possibly wrap a line into multiple
	 * lines if the line length is > than the width allotted
	 * for the output, default is 80.
	 *
	 * @param	out Writer object.
	 * @param	line to display.
	 * @return	number of extra lines added by wrapping.
	 */
	private int printDisplayString(Writer out, String line)
	{
		int rowInc = 0;
		int colLength = getColumnCount();
		String thisLine = "";
		String tempLine = "";		
		
		try
		{
			if (line.length() <= colLength)
			{
				out.write(line);
				out.write("\n");
				// leave rowInc the same as 0
			}
			else
			{
				// This has the same wrapping rule as the JspWriter version but writes plain text
				// with no HTML transform. The returned count is ignored by its callers.
				while (line.length() > colLength)
				{
					thisLine = line.substring(0, colLength);
					tempLine = line.substring(colLength, line.length());
					rowInc += 1;
					out.write(thisLine);
					out.write("\n");
					line = tempLine;
				}
				out.write(line);
				out.write("\n");
			}
		}
		catch (Throwable thr)
		{
			System.out.println("out.write() failed: " + thr);
			thr.printStackTrace();
		}

		return rowInc;
	}
	/**
	 * Replace all tabs with 4 spaces for strings.
	 *
	 * @param displayString tab string
	 * @return	the newString with spaces
	 */
	private String replaceTabsWithSpaces(String displayString)
	{
		String newString = "";
		
		int length = displayString.length();
		// Every tab becomes exactly four spaces, not a jump to the next tab stop. Wrapping is then
		// measured on the expanded line.
		for (int i = 0; i < length; i++)
		{
			char thisChar = displayString.charAt(i);
			if (thisChar == '\t')
			{
				newString += "    ";
			}
			else
			{
				newString += thisChar;
			}
		}
		return (newString);
	}
	/**
	 * Map the display string through the tool's resource
	 * bundle, if there is one and it has the string as key.
	 *
	 * @param displayString string to map
	 * @return	the mapped string, or the given string otherwise
	 */
	private String getAnyResourceMapping(String displayString)
	{
		String newString = null;
		try
		{
			// Not all tools have a resource file mapping.
			newString = myResBundle.getString(displayString);
			if (newString != null)
			{
				displayString = newString;
			}
		}
		catch (Exception ex) {} // eat whatever the exception is
		return displayString;
	}
    
	/**
	 * Get print stdOut row count.
	 *
	 * @return	row count for stdout
	 */
	private int getPrintStdoutRowCount()
	{
		return (myPrintStdoutRowCount);
	}
	/**
	 * Get print stdErr row count.
	 *
	 * @return	row count for stderr
	 */
	private int getPrintStderrRowCount()
	{
		return (myPrintStderrRowCount);
	}
	/**
	 * set print stdOut row count.
	 *
	 * @param rowCount Sets the rowCount.
	 */
	private void setPrintStdoutRowCount(int rowCount)
	{
		myPrintStdoutRowCount = rowCount;
	}
	/**
	 * set print stdErr row count.
	 *
	 * @param rowCount Sets the rowCount.
	 */
	private void setPrintStderrRowCount(int rowCount)
	{
		myPrintStderrRowCount = rowCount;
	}

	/**
	 * Add wrapped lines to the stdout row count.
	 *
	 * @param incCount row inc count.
	 */
	private void incPrintStdoutRowCount(int incCount)
	{
		myPrintStdoutRowCount = myPrintStdoutRowCount + incCount;
	}
	/**
	 * Add wrapped lines to the stderr row count.
	 *
	 * @param incCount row inc count.
	 */
	private void incPrintStderrRowCount(int incCount)
	{
		myPrintStderrRowCount = myPrintStderrRowCount + incCount;
	}

	// Table/Tabs handling General Routines

	/**
	 * Build the job targets table model.
	 */
	private void buildTable()
	{

		// Create the column list.
		List cols = new Vector();
		cols.add(myRB.getString("TARGET_NAME"));
		cols.add(myRB.getString("STATUS"));
		cols.add(myRB.getString("EXIT_CODE"));
		// The files-copied column sits between exit code and stdout only when file copies are
		// shown, so later column positions shift by one.
		if (myDisplayFilesCopied)
		{
			cols.add(myRB.getString("FILES_COPIED"));
		}
		cols.add(myRB.getString("STDOUT"));
		cols.add(myRB.getString("STDERR"));

		// Create the table model.
		myJobTargetsTableModel = new MxTaskAndJobTableModel(cols);
		// The sorting-capable setter is what creates the sorting model read just below.
		myJobTargetTableController.setTableModelWithSorting(myJobTargetsTableModel);

		// Sort on target name as the default sort column.
		MxTableSortingModel sortingModel =
			myJobTargetTableController.getSortingModelOrNull();

		// Column 0 is the target name, which is always the first column added.
		sortingModel.sortTable(0, true);
	}

	/**
	 * Build the stdout, files copied and stderr tabs.
	 */
	private void buildTabs()
	{
		// The Tab models are used to get or set the currently selected tab.
		if (myFirstTime)
		{
			List tabs = new Vector();
			MxDefaultTag tag;

			String url = null;
			url = "/mxportal/taskandjob/targetResults.jsp?tab=STDOUT";
			if (myDisplayHeader)
			{
				url += "&hdr=1";
			}
			if (myDisplayFilesCopied)
			{
				url += "&files=1";
			}
			tag = new MxDefaultTag("STDOUT", myRB.getString("STDOUT"), url);
			tabs.add(tag);
			if (myDisplayFilesCopied)
			{
				// The files tab always carries files=1, since it only exists when copies are
				// shown.
				url = "/mxportal/taskandjob/targetResults.jsp?tab=FILESCOPIED&files=1";
				if (myDisplayHeader)
				{
					url += "&hdr=1";
				}
				tag = new MxDefaultTag("FILESCOPIED", myRB.getString("FILES_COPIED"), url);
				tabs.add(tag);
			}
			url = "/mxportal/taskandjob/targetResults.jsp?tab=STDERR";
			if (myDisplayHeader)
			{
				url += "&hdr=1";
			}
			if (myDisplayFilesCopied)
			{
				url += "&files=1";
			}
			tag = new MxDefaultTag("STDERR", myRB.getString("STDERR"), url);
			tabs.add(tag);

			// set up the tab models.
			myJobTargetsTabsModel = new MxTaskAndJobTabsModel(tabs);
			myJobTargetsTabsModel.setMxTagSelectionId("STDOUT");
			myTabs.setTagModel(myJobTargetsTabsModel);
		}
	}

	/**
	 * Get the target name.
	 *
	 * @param target Mx target object.
	 * @return	target name.
	 */
	private String getTargetName(MxTargetStatus target)
	{
		String targetName = "";
		try
		{
			targetName = target.getHostname();
		}
		catch (Throwable thr)
		{
			System.out.println("target.getHostname() failed: " + thr);
			thr.printStackTrace();
		}
		return (targetName);
	}
	/**
	 * Get the selected target name.
	 *
	 * @return	selected target name.
	 */
	public String getSelectedTargetName()
	{
		String selectedTargetName = "";
		try
		{
			selectedTargetName = myTargetTableEntry.getName();
		}
		catch (Throwable thr)
		{}
		return (selectedTargetName);
	}
	/**
	 * Get the target exit code.
	 *
	 * @param target Mx target object.
	 * @return	target's exit code.
	 */
	private String getTargetExitCode(MxTargetStatus target)
	{
		int exitCode = 0;
		try
		{
			exitCode = target.getExitCode();
		}
		catch (Throwable thr)
		{
			System.out.println("target.getExitCode() failed: " + thr);
			thr.printStackTrace();
		}
		return (Integer.toString(exitCode));
	}
	/**
	 * Get the selected target's exit code.
	 *
	 * @return	target exit code string.
	 */
	public String getSelectedTargetExitCode()
	{
		return (myTargetTableEntry.getExitCode());
	}
	/**
	 * Get the target status.
	 *
	 * @param target Mx target object.
	 * @return	target's status.
	 */
	private String getTargetStatus(MxTargetStatus target)
	{
		MxTargetState_t tState = null;
		try
		{
			tState = target.getState();
		}
		catch (Throwable thr)
		{
			System.out.println("target.getState() failed: " + thr);
			thr.printStackTrace();
		}
		// Only message type 1, the basic browser, asks for image status. The other types get text.
		return (myStatus.getTargetStatus(tState, (myMsgType == 1), myLocale));
	}
	/**
	 * Get the selected target's status.
	 *
	 * @return	target status string.
	 */
	public String getSelectedTargetStatus()
	{
		return (myTargetTableEntry.getStatus());
	}
	/**
	 * Get whether the target has stdout.
	 *
	 * @param target Mx target object.
	 * @return	whether target has stdout.
	 */
	private String targetHasStdout(MxTargetStatus target)
	{
		String hasStdout = myRB.getString("NO");
		try
		{
			MxTargetOutput output = target.getOutput();
			if (output != null)
			{
				String[] list = output.getStdOut();
				// A non-null output object is expected to return a non-null array. If it returns
				// null, the exception is caught and the answer stays NO.
				if (list.length > 0)
					hasStdout = myRB.getString("YES");
			}
		}
		catch (Throwable thr)
		{
			System.out.println("targetHasStdout() failed: " + thr);
			thr.printStackTrace();
		}
		return (hasStdout);
	}

	/**
	 * Get whether the target has stderr.
	 *
	 * @param target Mx target object.
	 * @return	whether target has stderr.
	 */
	private String targetHasStderr(MxTargetStatus target)
	{
		String hasStderr = myRB.getString("NO");
		try
		{
			MxTargetOutput output = target.getOutput();
			if (output != null)
			{
				String[] list = output.getStdErr();
				if (list.length > 0)
					hasStderr = myRB.getString("YES");
			}
		}
		catch (Throwable thr)
		{
			System.out.println("targetHasStderr() failed: " + thr);
			thr.printStackTrace();
		}
		return (hasStderr);
	}

	/**
	 * Populate the Mx table with data.
	 */
	private void populateJobTargetsTable()
	{
		final String METHOD_NAME = "populateJobTargetsTable()";
		myDebug.enter(METHOD_NAME);

		// Initially select the first target.
		myIndexToSelect = 0;

		// Clear the current table data.
 		myJobTargetsTableModel.clearData();
 		myJobTargetsTableModel.fireTableDataChanged();

		// Images in table lines are shown only for the basic browser type.
		myTargetTableEntry.showImages((myMsgType == 1));

		// Populate the table.
		try
		{
		 	for (int i = 0; i < myTargets.length; i++)
			{
			    MxTargetStatus targetStatus = myTargets[i];
			    List tableLine =
			    	myTargetTableEntry.formatTargetTableLine(
			    		targetStatus, myDisplayFilesCopied, myJobTargetFileCopyCount);
			    myJobTargetsTableModel.addRow(tableLine);

				// Determine which line to select in the list.
				if (mySelectedTarget != null && 
					targetStatus.getHostname().equalsIgnoreCase(
						mySelectedTarget.getHostname()))
				{
					myIndexToSelect = i;
				}
			}
			// The insert event covers rows 0 to length-1. With no targets that range is 0 to -1.
			myJobTargetsTableModel.fireTableRowsInserted(0, myTargets.length - 1);
		}
		catch (Throwable thr)
		{
			System.out.println("failed to populate Job Targets MxTable: " + thr);
			thr.printStackTrace();
		}

		// Select the table line.
		myJobTargetsSelectionModel.setSelectedIndexShim(myIndexToSelect, true);
		myDebug.exit(METHOD_NAME);
	}
	
	/**
	 * Set up the table and tab models.
	 *
	 */
	private void setTableAndTabModels()
	{
		final String METHOD_NAME = "setTableAndTabModels()";
		myDebug.enter(METHOD_NAME);

		buildTable();

		buildTabs();

		// Populate this target table.
		populateJobTargetsTable();
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Select the given tab.
	 *
	 * @param tab tab type
	 */
	public void selectTab(String tab)
	{
		try
		{
			myJobTargetsTabsModel.setMxTagSelectionId(tab);
		}
		catch (Throwable thr)
		{
			System.out.println("myJobTargetsTabsModel.setMxTagSelectionId() failed: " + thr);
			thr.printStackTrace();
		}
	}
	
	/**
	 * Get the selected tab id.
	 *
	 */
	public String getSelectedTab()
	{
		String selectedTab = "";
		try
		{
			selectedTab = myJobTargetsTabsModel.getMxTagSelectionId();
		}
		catch (Throwable thr)
		{}
		return (selectedTab);
	}

	/**
	 * Get the tool of the job, from its task, or by the
	 * job's tool name when there is no task.
	 */
	private MxTool getMxToolFromJob()
	{
		TaskObject taskObj = null;
		MxTool tool = null;
		try
		{
			// The task is looked up with the server's default locale, not the user's.
			taskObj = myTaskController.getTask(
				myJob.getTaskID(), Locale.getDefault());
		}
		catch (Throwable thr)
		{}

		// If there is no task, for example because it was deleted, the tool is found by the job's
		// tool name instead.
		if (taskObj == null)
		{
			// There is no task associated with the job!
			try
			{
				String toolName = myJob.getToolName();
				MxToolName mxToolName = new MxToolName(toolName);
				MxObjectID mxToolID = new MxObjectID(mxToolName);
				tool = myToolController.getTool(mxToolID);
			}
			catch (Throwable thr)
			{}
		}
		else
		{
			tool = taskObj.getMxTool();
		}
		return (tool);
	}

	/**
	 * Load the job, its tool, runnable task and targets.
	 */
	private void getJobInformation(MxJob theJob)
	{
		final String METHOD_NAME = "getJobInformation()";
		myDebug.enter(METHOD_NAME);

		// Store the new Job.
		if (myJob != null && 
			!myJob.getJobID().equalsIgnoreCase(theJob.getJobID()))
		{
			// The new job being set is different so regenerate all stuff.
			myFirstTime = true;
		}
		myJob = theJob;

		// The selection and the output lists are cleared for every load, so output from an earlier
		// job or target is never shown. selectTarget or setMSASelect must run before output is
		// dumped.
		mySelectedTarget = null;
		myStderrList = null;
		myStdoutList = null;
		// The result-info object is created once with the locale and time zone of the first call,
		// then re-initialised for each job.
		if (myJobInfo == null)
		{
			myJobInfo = new MxTaskInstanceResultInfo(myLocale, myTimeZone);
		}
		myJobInfo.initTaskInstanceResultInfo(myJob);

		try
		{
			myTool = getMxToolFromJob();
			myRunnableTask = myJob.getRunnableTask();
			// Jobs without a stored runnable task get one built from the tool. The instanceof
			// tests that pick the display format depend on this.
			if (myRunnableTask == null)
			{
				// The job has no runnable task, so create one from the tool.
				myRunnableTask = MxRunnableTaskFactory.getInstance(myTool);
			}

			// Get resource file.
			// Not all tools have a resource file mapping.
			String resFileName = myTool.getClientAttribute("resourceFile");
			if (resFileName != null)
			{
				try
				{
					myResBundle =
						ResourceBundle.getBundle(resFileName, myLocale);
				}
				catch (Throwable thr)
				{
					myDebug.log(1,
						"get resource file failed: " + resFileName);
					myDebug.exception(thr);
				}
			}
		}
		catch (Throwable thr)
		{
			myDebug.log(1,
				"MxRunnableTaskFactory() failed: " + thr);
			myDebug.exception(thr);
		}
			
		// This must run after myRunnableTask is set, since the count is read from it. If the task
		// is not an SSA command the count stays 0.
		getJobFileCopyCount();
		
		try
		{
			// If this read fails, myTargets keeps its earlier value, or null on the first load.
			myTargets = myJob.getTargetStatusArrayReadOnly();
		}
		catch (Throwable thr)
		{
			System.out.println("MxJob.getTargetStatusArray() failed: " + thr);
			thr.printStackTrace();
		}
		myDebug.exit(METHOD_NAME);
	}
	
	/**
	 * Initialize.
	 *
	 * @param theJob to use
	 * @param locale for the user
	 * @param tz time zone
	 * @param user object
	 * @param msgType basic or detailed info.
	 * @return true for successful init and false otherwise.
	 */
	private boolean initialize(
		MxJob theJob, Locale locale, TimeZone tz, MxUser user, int msgType)
	{
		myMsgType = msgType;
		myLocale = locale;
		myTimeZone = tz;
		
		// myMsgType, locale and time zone are stored even when the job is null and false is
		// returned.
		if (theJob == null)
		{
			// The passed in Job is not valid.
			return (false);
		}

		// The user, table entry and resource bundle are set up only on the first call. Later calls
		// keep the first user's objects and the locale they were built with.
		if (myUser == null)
		{
			// The job formatter is not yet set up so set up stuff
			// that does not change for job to target info.
			myUser = user;

			myTargetTableEntry = new MxTargetTableEntry(myLocale);

			myRB = new MxTaskAndJobResourceBundle(myLocale);
		}

		getJobInformation(theJob);

		// based on the tool type decide to
		// display the header
		myDisplayHeader = myRunnableTask instanceof MxRunnableSSACommandTask
					|| myRunnableTask instanceof MxRunnableAutomationTask
					|| myRunnableTask instanceof MxRunnableAppLaunchCommandTask;
		// The files-copied column and tab appear only for SSA command tasks that copied at least
		// one file.
		myDisplayFilesCopied = myRunnableTask instanceof MxRunnableSSACommandTask
			&& myJobTargetFileCopyCount > 0;
			
		// Set up the table and tabs.
		setTableAndTabModels();

		return (true);
	}
	
	/**
	 * Initialize.
	 *
	 * @param jobID of job to use
	 * @param locale for the user
	 * @param tz time zone
	 * @param user object
	 * @param msgType basic or detailed info.
	 * @return true for successful init and false otherwise.
	 */
	public boolean initialize(
		String jobID, Locale locale, TimeZone tz, MxUser user, String msgType)
	{
		MxJob theJob = null;
		try
		{
			// A missing controller or a failed lookup leaves theJob null, and the method returns
			// false.
			theJob = myJobController.getJob(
				new MxCoreTransaction(user.getObjectID()), jobID);
		}
		catch (Throwable thr)
		{
			System.out.println("failed to get theJob : " + thr);
		}

		if (theJob == null)
		{
			// The Job was not found.
			return (false);
		}
		// A msgType that is not a number throws NumberFormatException from here to the caller.
		return (initialize(theJob, locale, tz, user, Integer.parseInt(msgType)));
	}
	
	/**
	 * Generate the IFRAME to hold the job results.
	 *
	 * @param theJob to use
	 * @param out to dump writes with
	 * @param locale for the user
	 * @param tz time zone
	 * @param user object
	 * @param msgType basic or detailed info.
	 */
	private void dumpHTMLJobResults(
		MxJob theJob, Writer out, Locale locale, TimeZone tz, MxUser user, int msgType)
	{
		final String METHOD_NAME = "dumpHTMLJobResults()";
		myDebug.enter(METHOD_NAME);

		// Initialize again, in case initialize
		// was not called from outside.
		if (!initialize(theJob, locale, tz, user, msgType))
		{
			return;
		}

		// Create the HTML and write it out.
		if (myRunnableTask instanceof MxRunnableSSACommandTask)
		{
			dumpSSAJobFormat(out);
		}
		else if (myRunnableTask instanceof MxRunnableMSACommandTask)
		{
			dumpMSAJobFormat(out);
		}
		else if (myRunnableTask instanceof MxRunnableAppLaunchCommandTask)
		{
			dumpAppLaunchJobFormat(out);
		}
		else if (myRunnableTask instanceof MxRunnableAutomationTask)
		{
			dumpAutomationJobFormat(out);
		}
		else if (myRunnableTask instanceof MxRunnableWebLaunchTask)
		{
			dumpWebLaunchJobFormat(out);
		}
		else
		{
			try
			{
				out.write(myRB.getString("UNKNOWN_TOOL_TYPE"));
			}
			catch (Throwable thr)
			{
				System.out.println("out.write() failed: " + thr);
				thr.printStackTrace();
			}
		}
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Get the job's status URL, or a blank page if it has none.
	 *
	 * @return String
	 */
	private String getWLAStatusURL()
	{
		String url = "/mxportal/home/MxBlank.html";
		
		String statusURL = myJob.getStatusURL();
		// A null or empty status URL falls back to a blank page.
		if (statusURL != null && !statusURL.equals(""))
		{
			url = statusURL;
		}
		return (url);
	}

	/**
	 * Dump out this type of tool.
	 *
	 * @param out object.
	 */
	private void dumpWebLaunchJobFormat(Writer out)
	{
		final String METHOD_NAME = "dumpWebLaunchJobFormat()";
		myDebug.enter(METHOD_NAME);

		// URL for WebLaunch is the job's status URL.
		StringBuffer html = new StringBuffer();
		html.append("<br>");
		html.append("<iframe id='results' name='results' style='position:relative;");
		html.append(" visibility:visible; width:100%; height:750' ");
		html.append("scrolling='no' marginwidth='0' frameborder='0' src='");
		// The URL is encoded because it sits inside a single-quoted src attribute.
		html.append(encodeHTML(getWLAStatusURL()));
		html.append("'>");
		html.append("</iframe>");
			
		try
		{
			out.write(html.toString());
		}
		catch (Throwable thr)
		{
			System.out.println("out.write() failed: " + thr);
			thr.printStackTrace();
		}
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Dump out this type of tool.
	 *
	 * @param out object.
	 */
	private void dumpAutomationJobFormat(Writer out)
	{
		// Same as SSA.
		dumpSSAJobFormat(out);
	}

	/**
	 * Dump out this type of tool.
	 *
	 * @param out object.
	 */
	private void dumpAppLaunchJobFormat(Writer out)
	{
		// Same as SSA.
		dumpSSAJobFormat(out);
	}

	public void setMSASelect()
	{
		// myTargets must have been loaded. A null array throws here.
		if (myTargets.length != 0)
		{
			mySelectedTarget = myTargets[0];
			MxTargetOutput output = mySelectedTarget.getOutput();
			if (output != null)
			{	
				myStderrList = output.getStdErr();
				myStdoutList = output.getStdOut();
			}
		 }
		 // Row 0 is selected even when there are no targets.
		 myJobTargetsSelectionModel.setSelectedIndexShim(0, true);
	}
	/**
	 * Dump out this type of tool.
	 *
	 * @param out object.
	 */
	private void dumpMSAJobFormat(Writer out)
	{
		StringBuffer html = new StringBuffer();
		StringBuffer url = new StringBuffer();
		// Always select first target.
		if (myTargets.length != 0)
		{
			// select it but do not set up its data.
			mySelectedTarget = myTargets[0];
		}

		try
		{
			// Show generic info for the MSA only once,
			// not for each target.
			html.append("<table cellpadding='0' cellspacing='0' border='0' style='width:100%'>");
			html.append("<tr>");
			html.append("<td style='width:15%' nowrap><b>");
			html.append(myRB.getString("TOOL_RAN_ON"));
			html.append(":&nbsp;</b></td>");
			html.append("<td style='width:35%' nowrap>");
			html.append(myJobInfo.getExecutionNode());
			html.append("</td>");
			html.append("<td style='width:15%' nowrap><b>&nbsp;");
			html.append(myRB.getString("EXIT_CODE_LOWER"));
			html.append(":&nbsp;</b></td>");
			html.append("<td style='width:35%' nowrap>");
			html.append(myJobInfo.getExitCode());
			html.append("</td>");
			html.append("</tr>");
			html.append("</table>");

            url.append("/mxportal");
            // With no targets the frame shows a blank page instead of the results view.
            if (mySelectedTarget == null)
            {
            	url.append("/home/MxBlank.html");
            }
			else
			{
				url.append("/taskandjob/targetResults.jsp");
				url.append("?tab=");
				url.append(getSelectedTab());
				if (getDisplayHeader())
				{
					url.append("&hdr=1");
				}
				if (getDisplayFilesCopied())
				{
					url.append("&files=1");
				}
				url.append("&jobID=");
				url.append(myJob.getJobID());
				url.append("&msgType=");
				url.append(myMsgType);
				// init=1 is passed through to the results page along with the job ID and message
				// type.
				url.append("&init=1");
			}
			html.append("<iframe id='table' name='table'");
			html.append(" style='position:relative; visibility:visible; width:100%; height:750'");
			html.append(" scrolling='no' marginwidth='0' frameborder='0' src='");
			html.append(url.toString());
			html.append("'>");
			html.append("</iframe>");
			
			out.write(html.toString());
		}
		catch (Throwable thr)
		{
			System.out.println("myWriter.write() failed: " + thr);
			thr.printStackTrace();
		}
	}

	/**
	 * Dump out this type of tool.
	 *
	 * @param out object.
	 */
	private void dumpSSAJobFormat(Writer out)
	{
		StringBuffer html = new StringBuffer();
		StringBuffer url = new StringBuffer();

		try
		{
			// Dump a link for how to get at results.
            url.append("/mxportal");
            url.append("/taskandjob/jobTargetsTable.jsp?jobID=");
            url.append(myJob.getJobID());
            url.append("&msgType=");
            url.append(myMsgType);
            
            // Either replace the current page or embed an iframe.
            if (myReplace)
            {
				html.append("<script language='javascript' type='text/javascript'>\n");
				html.append("location.replace(\"");
				html.append(url.toString());
				html.append("\");\n");
				html.append("</script>");
            }
            else
            {
				html.append("<iframe id='table' name='table'");
				html.append(" style='position:relative; visibility:visible; width:100%; height:750'");
				html.append(" scrolling='no' marginwidth='0' frameborder='0' src='");
				html.append(url.toString());
				html.append("'>");
				html.append("</iframe>");
			}
			out.write(html.toString());
		}
		catch (Throwable thr)
		{
			System.out.println("myWriter.write(dumpSSAJobFormat) failed: " + thr);
			thr.printStackTrace();
		}
	}
	
	/**
	  * Select the target in the target table which corresponds
	  * to this target name.
	  *
	  * @param targetName name.
	  */
	public void selectTarget(String targetName)
	{
		if (myTargets == null || myTargets.length == 0)
		{
			// There are no targets.
		}
		else
		{
		 	for (int i = 0; i < myTargets.length; i++)
			{
				// Unlike the table population, this match is exact and case sensitive. Each match
				// sets the selection, so with single selection the last match wins.
				if (myTargets[i].getHostname().equals(targetName))
				{
					 myJobTargetsSelectionModel.setSelectedIndex(i, true);
				}
			}
			// Process the selection just made.
			selectTarget();
		}
	}

	/**
	 * Select the target in the target table based on the
	 * selection change made by the user or by setting a
	 * specific targetName number.
	 *
	 */
	public boolean selectTarget()
	{
		final String METHOD_NAME = "selectTarget()";
		myDebug.enter(METHOD_NAME);

		mySelectedTarget = null;
		boolean success = false;
		if (myTargets == null || myTargets.length == 0)
		{
			// There are no targets.
		}
		else
		{
			myStderrList = null;
			myStdoutList = null;

			try
			{
				// Without a selection model, select the first target.
				if (myJobTargetsSelectionModel == null)
				{
					mySelectedTarget = myTargets[0];
				}
				else
				{
					int[] indices = myJobTargetsSelectionModel.getSelectedIndices();
					// A first index of -1 means nothing is selected. mySelectedTarget then stays
					// null and the next lines throw, which is caught, so success stays false.
					if (indices[0] != -1)
					{
						mySelectedTarget = myTargets[indices[0]];
					}
				}

			    myTargetTableEntry.formatTargetTableLine(
			    	mySelectedTarget, myDisplayFilesCopied, myJobTargetFileCopyCount);
			    MxTargetOutput output = mySelectedTarget.getOutput();
			    if (output != null)
				{	
					myStderrList = output.getStdErr();
					myStdoutList = output.getStdOut();
				}
				success = true;
			}
			catch (Throwable thr)
			{
				System.out.println("selectTarget() failed: " + thr);
				thr.printStackTrace();
			}
		}
		myDebug.exit(METHOD_NAME);
		return (success);
	}


	/**
	 * Used to indicate whether the files copied are displayed.
	 *
	 * @return true if files copied are displayed.
	 */
	public boolean getDisplayFilesCopied()
	{
		return (myDisplayFilesCopied);
	}


	/**
	 * Used to indicate whether the header is in use.
	 *
	 * @return true if the header is displayed.
	 */
	public boolean getDisplayHeader()
	{
		return (myDisplayHeader);
	}

	/**
	 * This is a summary display of the Mx Target's status.
	 *
	 */
	public String getTaskSummary()
	{
		int[] states = new int[NUM_TARGET_STATES];
		// States not in the seven counted ones are not tallied. The counts can sum to less than
		// the number of targets.
		for (int i = 0; i < myTargets.length; i++)
		{
			MxTargetState_t tState = myTargets[i].getState();
			if (MxTargetState_t.FAILED.equals(tState))
			{
				states[STATE_FAILED]++;
			}
			else if (MxTargetState_t.KILLED.equals(tState))
			{
				states[STATE_KILLED]++;
			}
			else if (MxTargetState_t.CANCELLED.equals(tState))
			{
				states[STATE_CANCELLED]++;
			}
			else if (MxTargetState_t.COMPLETE.equals(tState))
			{
				states[STATE_COMPLETE]++;
			}
			else if (MxTargetState_t.RUNNING.equals(tState))
			{
				states[STATE_RUNNING]++;
			}
			else if (MxTargetState_t.COPYING.equals(tState))
			{
				states[STATE_COPYING]++;
			}
			else if (MxTargetState_t.PENDING.equals(tState))
			{
				states[STATE_PENDING]++;
			}
		}

		// If links, add images to the links.
		String summary = null;
		// 1 is the basic browser, 2 and 3 are full browser and CLI, and 4 is the pager. Any other
		// type returns a null summary.
		if (myMsgType == 1)
		{
			summary = displayBrowserLinksSummary(states);
		}
		else if (myMsgType == 2 ||
				 myMsgType == 3)
		{
			summary = displayFullLinksSummary(states);
		}
		else if (myMsgType == 4)
		{
			summary = displayPagerSummary(states);
		}
		return (summary);
	}
	
	/**
	 * Create a summary string for browser links.
	 *
	 * @param states number of targets in each state
	 * @return	status summary for browser links.
	 */
	private String displayBrowserLinksSummary(int[] states)
	{
		StringBuffer summary = new StringBuffer();
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(0, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_FAILED]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_FAILED"));
		summary.append("&nbsp;");
		
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(1, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_KILLED]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_KILLED"));
		summary.append("&nbsp;");
		
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(2, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_CANCELLED]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_CANCELLED"));
		summary.append("&nbsp;");
		
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(6, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_COMPLETE]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_COMPLETE"));
		summary.append("&nbsp;");
		
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(6, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_RUNNING]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_RUNNING"));
		summary.append("&nbsp;");
		
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(6, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_COPYING]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_COPYING"));
		summary.append("&nbsp;");
		
		summary.append("<img src='");
		summary.append(myStatusIcons.getIcon(4, 11));
		summary.append("'>&nbsp;");
		summary.append(states[STATE_PENDING]);
		summary.append("&nbsp;");
		summary.append(myRB.getString("STATUS_PENDING"));
		summary.append("&nbsp;");
		return(summary.toString());
	}

	/**
	 * Create a summary string for full info, CLI and Browser.
	 *
	 * @param states number of targets in each state
	 * @return	status summary for full/cli info.
	 */
	private String displayFullLinksSummary(int[] states)
	{
		StringBuffer summary = new StringBuffer();

		summary.append(states[STATE_FAILED]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_FAILED"));
		summary.append("  ");
		summary.append(states[STATE_KILLED]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_KILLED"));
		summary.append("  ");
		summary.append(states[STATE_CANCELLED]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_CANCELLED"));
		summary.append("  ");
		
		// Only the CLI type, 3, breaks the summary across lines. Full browser output, type 2,
		// stays on one line.
		if(myMsgType == 3)
		{
			summary.append("\n");
			// Indent the wrapped summary line by the label width plus 2 for ": ", so it starts
			// under the first value column.
			addCLISpaces(summary, myMaxLength + 2);//format for next line.
		}
		
		summary.append(states[STATE_COMPLETE]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_COMPLETE"));
		summary.append("  ");
		summary.append(states[STATE_RUNNING]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_RUNNING"));
		summary.append("  ");
		summary.append(states[STATE_COPYING]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_COPYING"));
		summary.append("  ");
		
		if(myMsgType == 3)
		{
			summary.append("\n");
			addCLISpaces(summary, myMaxLength + 2);//format for next line.
		}
		
		summary.append(states[STATE_PENDING]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_PENDING"));
		return(summary.toString());
	}

	private String displayPagerSummary(int[] states)
	{
		StringBuffer summary = new StringBuffer();

		summary.append(states[STATE_FAILED]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_FAILED"));
		summary.append(" ");
		summary.append(states[STATE_KILLED]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_KILLED"));
		summary.append(" ");
		summary.append(states[STATE_CANCELLED]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_CANCELLED"));
		summary.append(" ");
		summary.append(states[STATE_COMPLETE]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_COMPLETE"));
		summary.append(" ");
		summary.append(states[STATE_RUNNING]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_RUNNING"));
		summary.append(" ");
		summary.append(states[STATE_COPYING]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_COPYING"));
		summary.append(" ");
		summary.append(states[STATE_PENDING]);
		summary.append(" ");
		summary.append(myRB.getString("STATUS_PENDING"));
		return(summary.toString());
	}

	/**
	 * Get the HTML display for this job and the detailed
	 * target and output view.
	 *
	 * @param theJob to use
	 * @param out to dump writes with
	 * @param locale for the user
	 * @param tz time zone
	 * @param user object
	 * @param msgType basic or detailed info.
	 */
	public void getHTML(
		MxJob theJob, Writer out, Locale locale, TimeZone tz, MxUser user, int msgType)
	{
		final String METHOD_NAME = "getHTML()";
		myDebug.enter(METHOD_NAME);

		super.getHTML(theJob, out, locale, tz, user, msgType);

		dumpHTMLJobResults(theJob, out, locale, tz, user, msgType);
		myDebug.exit(METHOD_NAME);
	}

	/**
	 * Get the by default cli output for this job and the detailed
	 * target and output view.
	 *
	 * @param theJob to use
	 * @param out to dump writes with
	 * @param locale for the user
	 * @param tz time zone
	 * @param user object
	 */
	public void getFormattedText(
		MxJob theJob, Writer out, Locale locale, TimeZone tz, MxUser user)
	{
		final String METHOD_NAME = "getFormattedText()";
		myDebug.enter(METHOD_NAME);
        
		// The bundle is rebuilt for the given locale on every call. The base class formatting and
		// the output below both read it, so it is set before the super call.
		myRB = new MxTaskAndJobResourceBundle(locale);
		super.getFormattedText(theJob, out, locale, tz, user);
		
		if (theJob == null)
		{
			// The passed in Job is not valid.
			return;
		}
		myMsgType = 3;

		myLocale = locale;
		myTimeZone = tz;
		
		// The CLI path turns images off on the table entry only when it first creates that entry.
		// An entry already made by initialize keeps its image setting.
		if (myUser == null)
		{
			// The job formatter is not yet set up so set up stuff
			// that does not change for job to target info.
			myTargetTableEntry = new MxTargetTableEntry(myLocale);
			// Set to print text.
			myTargetTableEntry.showImages(false);
			myUser = user;
		}

		getJobInformation(theJob);
		
		// The CLI path shows file details for any SSA command task. The per-target file section is
		// still printed only when the count is above 0.
		myDisplayFilesCopied = myRunnableTask instanceof MxRunnableSSACommandTask;
		
		MxJobList jobList = new MxJobList(myUser, myLocale, myTimeZone,
					theJob, getJobParentTask(theJob));
		
		String type = "multi";
		if (isTaskMSA())
		{
			type = "msa";
		}
		
		// myMaxLength, the widest label length, comes from the job list dump. It must be set
		// before any CLI lines are padded below.
		myMaxLength = jobList.dumpSelectedJobResultInfo(out, type);

		dumpSelectedCLIOutput(out, type);
		myDebug.exit(METHOD_NAME);
	}
	
	/**
	 * Get the task the job was run from.
	 *
	 * @param job
	 * @return TaskObject, or null if there is none
	 */
	private TaskObject getJobParentTask(MxJob job)
	{
		TaskObject taskObj = null;
		if (job != null)
		{
			try
			{
				taskObj = myTaskController.getTask(
					job.getTaskID(), Locale.getDefault());
			}
			catch (Throwable thr)
			{}
		}
		return (taskObj);
	}
	
	/**
	 * Write the basic job info for pagers, cut to maxLength.
	 *
	 * @param theJob
	 * @param out
	 * @param maxLength
	 * @param locale
	 * @param tz
	 * @param user
	 */
	public void getPagingText(
		MxJob theJob, Writer out, int maxLength,
		Locale locale, TimeZone tz, MxUser user)
	{
		final String METHOD_NAME = "getPagingText()";
		myDebug.enter(METHOD_NAME);
		
		myRB = new MxTaskAndJobResourceBundle(locale);

		super.getPagingText(theJob, out, maxLength, locale, tz, user);
		
		if (theJob == null)
		{
			return;
		}

		// The passed in Job is valid.
		myUser = user;
		myLocale = locale;
		myTimeZone = tz;
		// The pager type, 4, makes getTaskSummary produce the compact single-space summary.
		myMsgType = 4;

		getJobInformation(theJob);
		// Images are turned off, then the info is re-initialised, because getJobInformation has
		// already initialised it with images possibly on.
		myJobInfo.setUseImages(false);
		myJobInfo.initTaskInstanceResultInfo(theJob);

		// set data, basic info for paging output
		StringBuffer buffer = new StringBuffer();
		buffer.append(myRB.getString("ID"));
		buffer.append(":");
		buffer.append(myJobInfo.getID());
		buffer.append(" ");

		buffer.append(myRB.getString("TASK"));
		buffer.append(":");
		
		// the task can be deleted from database
		TaskObject obj = getJobParentTask(theJob);
		if (obj == null)
			buffer.append(myRB.getString("TASK_DELETED"));
		else
			buffer.append(obj.getNameString());

		buffer.append(" ");
		buffer.append(myRB.getString("STATUS"));
		buffer.append(":");
		buffer.append(myJobInfo.getStatus());

		buffer.append(" ");
		buffer.append(myRB.getString("SUMMARY"));
		buffer.append(":");
		buffer.append(getTaskSummary());

		String output = null;
		// Pager text is cut to maxLength characters. For example, a 35-character summary with
		// maxLength 20 keeps only its first 20 characters.
		if (maxLength < buffer.length())
		{
			output = buffer.substring(0, maxLength);
		}
		else
		{
			output = buffer.toString();
		}
		
		try
		{
			out.write(output);
		}
		catch (Throwable thr)
		{
			System.out.println("out.write() failed: " + thr);
			thr.printStackTrace();
		}
		myDebug.exit(METHOD_NAME);
	}
}
