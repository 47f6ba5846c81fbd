/*
 * Builds the display strings for one task, or one job run of a task, as shown to a user: task name
 * and link, tool name, owner, command, last-modified time, targets, schedule and next run. The
 * strings are formatted in the user's locale and time zone. A caller builds an instance, calls
 * initTaskResultInfo, then reads the results through the getters. initTaskResultInfo fetches the
 * schedule and then runs the save methods in a fixed order, since later steps read the tool, tool
 * type and schedule fields that earlier steps fill. Several results hold HTML links that call page
 * JavaScript functions, so their text parts are escaped before they are embedded.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.querymanager.View;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.MxParamStringFacade;
import com.hp.mx.core.taskmanager.MxRunnableAppLaunchCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableAutomationTask;
import com.hp.mx.core.taskmanager.MxRunnableCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableMSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableSSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.taskmanager.ScheduleIntervals;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TimeFilter;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.portal.core.MxTool_i18n;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxGetHostName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class MxTaskResultInfo {
	private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxTaskResult", "Task Result Info");
	/**
	 * Gives localized labels such as EVERY, NOT_APPLICABLE and the weekday names; it is created
	 * from the constructor's locale.
	 */
	private MxTaskAndJobResourceBundle myRB = null;
		
	/**
	 * Time pattern for schedule times; with the AM/PM form a run time prints like "3:05 PM EST",
	 * and with the 24-hour form below it prints like "15:05 EST".
	 */
	private static final String AT_TIME_FORMAT_AMPM = "h:mm a z";
	private static final String AT_TIME_FORMAT_NO_AMPM = "H:mm z";
	
	private String myTaskName = "";
	private String myTaskNameLink = "";
	private String myToolName = "";
	private String myOwner = "";
	private String myCommand = "";
	private String myLastModified = "";
	private String myTarget = "";
	/**
	 * Plain-text version of myTarget, with no anchor markup.
	 */
	private String myNonLinkTarget = "";
	private String mySchedule = "";
	private String myNextRun = "";
	/**
	 * Host names of the job's targets; it is filled only when the task has no query view.
	 * getTargetName reads it later.
	 */
	private List myNodes = new Vector();
	
	private MxJob myJobObject = null;
	private TaskObject myTaskObject = null;
	/**
	 * Runnable form of the task or tool, chosen by MxRunnableTaskFactory; its subclass sets
	 * myToolType.
	 */
	private MxRunnableTask myRunnableTask = null;
	private MxTool myTool = null;
	private MxTool_i18n myTool_i18n = null;
	// 0 = unknown, 1 = MSA, 2 = SSA, 3 = app launch, 4 = automation, 5 = web launch
	private int myToolType = 0;

	private ScheduleObject myScheduleObject = null;
	/**
	 * Only the MxLoginBean constructor sets this. saveTarget, getScheduleTimeFilterName, the job
	 * branch of saveToolType and getTargetName all read it.
	 */
	private MxLoginBean myUser = null;
	
	private MxUser myMxUser = null;
	private Locale myLocale = null;
	private TimeZone myTimeZone = null;
	private MxDateAndTime myDAT = null;
		
	public MxTaskResultInfo(MxLoginBean user) {
		// Delegates to the other constructor first, so the resource bundle and date helper exist
		// before the login bean is stored.
		this(user.getMxUser(), user.getLocale(), user.getTimeZone());
		myUser = user;
	}
	
	public MxTaskResultInfo(MxUser user, java.util.Locale locale, java.util.TimeZone timezone) {
		myMxUser = user;	
		myLocale = locale;
		myTimeZone = timezone;		
				
		myRB = new MxTaskAndJobResourceBundle(myLocale);
		myDAT = new MxDateAndTime(myLocale, myTimeZone);	
	}

	/**
	 * Chooses the 12-hour or 24-hour pattern from the user's AM/PM setting in myDAT, and applies
	 * the user's time zone so times are shown in the user's zone.
	 */
	private DateFormat createDateFormat() {
		DateFormat dateFormat = null;
		String format = AT_TIME_FORMAT_AMPM;
		if (!myDAT.getUseAMPM()) {			
			format = AT_TIME_FORMAT_NO_AMPM;
		} 
		dateFormat = new SimpleDateFormat(format, myLocale);
		dateFormat.setTimeZone(myTimeZone);
		return dateFormat;
	}
	
	/**
	 * Leaves an empty string when there is no task object.
	 */
	private void saveLastModifiedDate() {
		myLastModified = "";
		if (myTaskObject == null) {
			return; // nothing to do 
		}
				
		MxDateAndTime dat = new MxDateAndTime(myLocale, myTimeZone);
		try {
			// If reading the modified time throws, the error is printed and the string is still
			// taken from dat without the task's time.
			dat.setDate(myTaskObject.getModifiedTime());
		} catch (Throwable e) {
			System.out.println("myTaskObject.getModifiedTime() failed: " + e);
			e.printStackTrace();
		}
		
		myLastModified = dat.getDateTimeStringSIMFormat();
	}
	
	/**
	 * Run-now tasks are recognised by "defRunNowTask" in their display name. They are shown under
	 * the tool's localized name and never get a link.
	 */
	private void saveTaskName() {
		myTaskName = "";
		myTaskNameLink = "";
		boolean runNow = false;

		if (myTaskObject!=null) {
			try {
				myTaskName = myTaskObject.getDisplayName();
				if (myTaskName.indexOf("defRunNowTask") != -1) {
					myTaskName = myTool_i18n.getName();
					runNow = true;
				}
			} catch (Throwable e) {
				System.out.println("myTaskObject.getNameString() failed: " + e);
				e.printStackTrace();
			}
		} else {
			try {
				myTaskName = myTool_i18n.getName();
			} catch (Throwable e) {
				System.out.println("myTool_i18n.getName() failed: " + e);
				e.printStackTrace();
			}
		}
		
		//make name into a URL
		if(runNow) {
			myTaskNameLink = escapeHtml(myTaskName);
		}
		else if (myTaskObject != null && myTool.getVisible() == true) {
			StringBuffer link = new StringBuffer("");
			StringBuffer taskLink = new StringBuffer("");
			link.append("javascript:MxPortalActionStart('VIEW_TASKS', 'select=");
			link.append(myTaskObject.getObjectID().toString());
			link.append("');");
	
			taskLink.append("<a href=\"");
			taskLink.append(link);
			taskLink.append("\">");
			taskLink.append(escapeHtml(myTaskName));
			taskLink.append("</a>");
	
			myTaskNameLink = taskLink.toString();
		}
		else if (!myTaskName.equalsIgnoreCase("")) {
			myTaskNameLink = escapeHtml(myTaskName);
		}
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b & c" becomes "a&lt;b &amp;
	 * c". Null input returns null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': out.append("\\\\"); break;
				case '"': out.append("\\\""); break;
				case '\'': out.append("\\'"); break;
				case '<': out.append("\\u003c"); break;
				case '>': out.append("\\u003e"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private void saveToolName() {
		// Needs myTool_i18n, which saveToolType sets.
		myToolName = myTool_i18n.getName();
	}
	
	/**
	 * Prefers the task's query view, shown as a link that lists the view's systems. With no view,
	 * the target comes from the job's target host names.
	 */
	private void saveTarget() {
		final String METHOD_NAME = "saveTarget()";
		myDebug.enter(METHOD_NAME);
		
		myTarget = "";
		if (myTaskObject != null) {
			try {
				int id = myTaskObject.getQueryId();
				View view = View.getView(id);
				if (view != null) {
				  myTarget = "<a href='javascript:displayQueryListSystemNames("
							  + id
							  + ")'>"
							  + escapeHtml(view.getDisplayName(myUser.getLocale()))
							  + "</a>";
				  // Set only when a view is found; otherwise the node-string branch below sets it.
				  myNonLinkTarget = view.getDisplayName(myUser.getLocale());
				}
			} catch (Throwable e) {
				System.out.println("View Target failed: " + e);
				e.printStackTrace();
			}
		}
			
		myNodes = new Vector();
		// An empty myTarget means no view was found or looking it up failed, so the node list is
		// built instead.
		if (myTarget.equals("")) { // no query view
			// load node name vector
			if (myJobObject != null) {
				// web launch jobs use the job's target names
				if(myToolType == 5){
					String[] names = myJobObject.getTargetNames();
					for (int i=0; i<names.length; i++) {
						myNodes.add(names[i]);
					}					
				}//if
				else{				
					MxTargetStatus[] status = myJobObject.getTargetStatusArrayReadOnly();
					for (int i=0; i<status.length; i++) {
						myNodes.add(status[i].getHostname());
					}
				}//else
			}
						
			MxNodeString nodeString = new MxNodeString();
			nodeString.setSafeQuotes(false);
			// The same node list is rendered twice: first with markup for myTarget, then as plain
			// text for myNonLinkTarget.
			myTarget = nodeString.saveSelectedNodesString(myNodes, 2, null);
			nodeString.setPlainText(true);
			myNonLinkTarget = nodeString.saveSelectedNodesString(myNodes, 2, null);
		}				
		
		myDebug.exit(METHOD_NAME);
	}
	
	/**
	 * Composes the schedule text from localized words plus numbers. For example, a periodic
	 * schedule with an HOURS interval of 6 gives "EVERY 6 HOURS", using the bundle's strings. A
	 * schedule type or interval type not listed leaves the text empty apart from any time-filter
	 * suffix.
	 */
	private void saveSchedule() {
		DateFormat format = null;
		StringBuffer buf = new StringBuffer("");
		mySchedule = "";
		if (myScheduleObject == null) {
			return;		// nothing to do
		}
		
		// get schedule type, interval and interval type information
		switch (myScheduleObject.getScheduleType()) {
			case ScheduleTypesIfc.WHEN_ADDED_TO_QUERY:
				buf.append(myRB.getString("LIST_ADD"));
				break;
			case ScheduleTypesIfc.WHEN_REMOVED_FROM_QUERY:
				buf.append(myRB.getString("LIST_REMOVE"));
				break;
			case ScheduleTypesIfc.PERIODIC:
				int intervals = myScheduleObject.getInterval();
				switch (myScheduleObject.getIntervalType()) {
					case ScheduleIntervals.MINUTES:
						buf.append(myRB.getString("EVERY"));
						buf.append(" ");
						buf.append(intervals);
						buf.append(" ");
						buf.append(myRB.getString("MINUTES"));
						break;
					case ScheduleIntervals.HOURS:
						buf.append(myRB.getString("EVERY"));
						buf.append(" ");
						buf.append(intervals);
						buf.append(" ");
						buf.append(myRB.getString("HOURS"));
						break;
				   	// DAYS and DAILY share one format, "EVERY n DAYS_AT time", with the time of
				   	// day taken from getTimeShouldRunAt.
				   	case ScheduleIntervals.DAYS:
				   	case ScheduleIntervals.DAILY:
				   		format = createDateFormat();
				   		buf.append(myRB.getString("EVERY"));
						buf.append(" ");
						buf.append(intervals);
						buf.append(" ");
						buf.append(myRB.getString("DAYS_AT"));
						buf.append(" ");
						buf.append(format.format(myScheduleObject.getTimeShouldRunAt().getTime()));
					  
						break;
					case ScheduleIntervals.WEEKLY:
						format = createDateFormat();
						buf.append(myRB.getString("EVERY"));
						buf.append(" ");
						buf.append(intervals);
						buf.append(" ");
						buf.append(myRB.getString("WEEKS_ON"));
						buf.append(" ");
						// getExecutionDay is read as a Calendar day-of-week constant here. In the
						// monthly case it is printed as a number.
						buf.append(getDOWString(myScheduleObject.getExecutionDay()));
						buf.append(" ");
						buf.append(myRB.getString("AT"));
						buf.append(" ");
						buf.append(format.format(myScheduleObject.getTimeShouldRunAt().getTime()));									    					    		    					    
						break;
					case ScheduleIntervals.MONTHLY:
						format = createDateFormat();
						buf.append(myRB.getString("EVERY"));
						buf.append(" ");
						buf.append(intervals);
						buf.append(" ");
						buf.append(myRB.getString("MONTHS_ON"));
						buf.append(" ");
						buf.append(myScheduleObject.getExecutionDay());
						buf.append(" ");
						buf.append(myRB.getString("AT"));
						buf.append(" ");
						buf.append(format.format(myScheduleObject.getTimeShouldRunAt().getTime()));
										  						    			
						break;
					// One-time schedules show the full date and time, both before and after the
					// run.
					case ScheduleIntervals.RUN_ONLY_ONCE_AT:
					case ScheduleIntervals.HAS_RUN_ONCE:
						MxDateAndTime dat = new MxDateAndTime(myLocale, myTimeZone);
						dat.setDate(myScheduleObject.getTimeShouldRunAt().getTime());
						buf.append(myRB.getString("RUN_ONCE_ON"));
						buf.append(" ");
						buf.append(dat.getDateTimeStringSIMFormat());
						break;
				}
				break;
			case ScheduleTypesIfc.MANUAL:
				buf.append(myRB.getString("NOT_SCHEDULED"));
				break;
		} // end switch

		// When a time filter is enabled, its display name is added in parentheses as a popup link.
		if (myScheduleObject.getIsTimeFilterEnabled()) {
			String timeFilterName = getScheduleTimeFilterName();
			buf.append(" (");
			buf.append("<a href='javascript:displayPopupTimeFilter(\"");
			// The name sits inside a JavaScript string inside an HTML attribute, so it is
			// JS-escaped first and then HTML-escaped. For example, O'Neil becomes O\'Neil and then
			// O\&#39;Neil. The browser decodes that back to O\'Neil before the script runs.
			buf.append(escapeHtml(escapeJsString(timeFilterName)));
			buf.append("\")'>");
			buf.append(escapeHtml(timeFilterName));
			buf.append("</a>");
			buf.append(")");
		}
		
		mySchedule = buf.toString();
	}
	
	/**
	 * Looks up the schedule's filter name, ignoring case, in the user's time-filter list and
	 * returns that filter's display name. It returns null when the name is empty, not found, or
	 * the lookup fails.
	 */
	private String getScheduleTimeFilterName() {
		String timeFilterName = myScheduleObject.getTimeFilterName();
		String timeFilterDisplayName = null;
		
		if (timeFilterName != null && !timeFilterName.equals("")) {
			try {
				List timeFilters = myUser.getTaskCtlr().getTimeFilterList();
				for (int i=0; i<timeFilters.size(); i++) {
					TimeFilter tf = (TimeFilter) timeFilters.get(i);
					if (tf.getName().equalsIgnoreCase(timeFilterName)) {
						timeFilterDisplayName = tf.getDisplayName();
						break;
					}
				}
			} catch (Throwable e) {
				// just catch this quietly
			}
		}
		
		return timeFilterDisplayName;
	}
	
	/**
	 * Maps Calendar day constants to localized names, so Calendar.MONDAY (2) gives the MONDAY
	 * string. Any value outside SUNDAY..SATURDAY gives an empty string.
	 */
	private String getDOWString(int DOW) {
		switch (DOW) {
			case Calendar.SUNDAY:
				return myRB.getString("SUNDAY");
			case Calendar.MONDAY:
				return myRB.getString("MONDAY");
			case Calendar.TUESDAY:
				return myRB.getString("TUESDAY");
			case Calendar.WEDNESDAY:
				return myRB.getString("WEDNESDAY");
			case Calendar.THURSDAY:
				return myRB.getString("THURSDAY");														    			
			case Calendar.FRIDAY:
				return myRB.getString("FRIDAY");
			case Calendar.SATURDAY:
				return myRB.getString("SATURDAY");
		}
		
		return "";
	}
	
	private void saveOwner() {
		// Retrieve owner information from task object.  If information 
		// unavailable, the owner stays "not applicable".
		myOwner = myRB.getString("NOT_APPLICABLE");
		try {
			myOwner = myTaskObject.getTaskOwner();
		} catch (Throwable e) {
			// owner not available, keep "not applicable"
		}
	}
	
	/**
	 * The default is not applicable, which covers a missing task or schedule, the non-periodic
	 * schedule types, and tasks that have already run once. A disabled schedule takes precedence
	 * and is shown in bold.
	 */
	private void saveNextRun() {
		myNextRun = myRB.getString("NOT_APPLICABLE");
		if (myScheduleObject == null || myTaskObject == null) {
			return;
		}
		
		int schedType = myScheduleObject.getScheduleType();
		int schedInterval = myScheduleObject.getIntervalType();
		if (myScheduleObject.getScheduleIsDisabled()) {
			myNextRun = "<b>" + myRB.getString("TASK_DISABLED") + "</b>";
		}
		else if (schedType == ScheduleTypesIfc.PERIODIC) {
			if (schedInterval == ScheduleIntervals.HAS_RUN_ONCE) {
				return;
			}
			if (schedInterval == ScheduleIntervals.RUN_ONLY_ONCE_AT) {
				myNextRun = getScheduleNextRun(myTaskObject);
			}
			else {		
				// Repeating schedules show a next run only while they are under their run limit
				// and end time.
				if (checkPeriodicLimits(myScheduleObject)) {
					myNextRun = getScheduleNextRun(myTaskObject);
				}
			}
		}
	}
	
	/**
	 * A max run count of 0 means no limit. With a max of 5 and a run count of 5, the task counts
	 * as finished. A stop time of 0 or less counts as unset; a stop time before now ends the
	 * schedule.
	 */
	private boolean checkPeriodicLimits(ScheduleObject sched) {
		// check to see if the max # of times the schedule should run has been exceeded
		Calendar rightNowCal = Calendar.getInstance(TimeZone.getDefault());

		if (sched.getMaxRunCount() != 0) {
			if (sched.getMaxRunCount() <= myTaskObject.getRunCount()) {
				return false;
			}
		}

		// check to see if the time after which this task should not longer run is set and has passed
        if (sched.getWhenToStop() != null) {
			if (sched.getWhenToStop().getTimeInMillis() > 0 && sched.getWhenToStop().getTimeInMillis() < rightNowCal.getTimeInMillis()) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * A next run three or more calendar years after the current year counts as never. Only year
	 * numbers are compared, so a current year Y with a task year Y+3 gives NEVER, while Y+2 shows
	 * the formatted date.
	 */
	private String getScheduleNextRun(TaskObject aTask) {
		MxDateAndTime dat = new MxDateAndTime(myLocale, myTimeZone);
		
		// check if the next run would occur 3 or more calendar years from now. If so, then
        // it is considered never to happen again.
		Calendar cal = Calendar.getInstance(myTimeZone, myLocale);
		int thisYear = cal.get(Calendar.YEAR);
		cal.setTime(aTask.getNextValidExecutionDate().getTime());
		int taskYear = cal.get(Calendar.YEAR);
		if (taskYear - thisYear >= 3) {
			return myRB.getString("NEVER");
		} else {
			// it would run before that time
			dat.setDate(aTask.getNextValidExecutionDate().getTime());	
			return dat.getDateTimeStringSIMFormat();
		}
	}
	
	/**
	 * Must run before the other save methods, because it sets myTool, myTool_i18n and myToolType.
	 * A task object gives the tool directly; otherwise the tool is found by the job's tool name
	 * through the user's tool controller.
	 */
	private void saveToolType() {
		myRunnableTask = null;
		myToolType = 0;
		
		if (myTaskObject != null) {
			try {
				myRunnableTask = MxRunnableTaskFactory.getInstance(myTaskObject);
				myTool = myTaskObject.getMxTool();
				myTool_i18n = new MxTool_i18n(myTool, myLocale);
			} catch (Throwable e) {
				System.out.println("MxRunnableTaskFactory.getInstance() failed: " + e);
				e.printStackTrace();
			}
		} else {
			try {
				String toolName = myJobObject.getToolName();
				MxToolName mxToolName = new MxToolName(toolName);
				MxObjectID mxToolID = new MxObjectID(mxToolName);
				myTool = myUser.getToolCtlr().getTool(mxToolID);
				myTool_i18n = new MxTool_i18n(myTool, myLocale);
				myRunnableTask = MxRunnableTaskFactory.getInstance(myTool);
			} catch (Throwable e) {
				System.out.println("myJobObject.getRunnableTask() failed: " + e);
				e.printStackTrace();
			}
		}
		
		// Checks the runnable task's class in order and records the first match as a code 1 to 5.
		// With no runnable task or no match, the code stays 0.
		if (myRunnableTask != null) {
			if (myRunnableTask instanceof MxRunnableMSACommandTask) {
				myToolType = 1;
			} else if (myRunnableTask instanceof MxRunnableSSACommandTask) {
				myToolType = 2;
			} else if (myRunnableTask instanceof MxRunnableAppLaunchCommandTask) {
				myToolType = 3;
			} else if (myRunnableTask instanceof MxRunnableAutomationTask) {
				myToolType = 4;
			} else if (myRunnableTask instanceof MxRunnableWebLaunchTask) {
				myToolType = 5;
			}
		}
	}
	
	private String getCMSHostname() {
		// return the CMS hostname
		MxGetHostName hostname = new MxGetHostName();
		return MxGetHostName.getHostname();
	}
	
	/**
	 * With a job, the job's recorded command line is used. Without one, the runnable task's
	 * parameter strings are expanded against the CMS hostname and the expanded command line is
	 * read. A failed expansion, or a null result either way, gives not applicable.
	 */
	private String getCommandToolCommand() {
		final String METHOD_NAME = "getCommnadToolCommand()";
		myDebug.enter(METHOD_NAME);
		
		String command = null;
				
		if (myJobObject != null) {
			command = myJobObject.getCommandLine();
		} else {
			MxRunnableCommandTask task = (MxRunnableCommandTask)myRunnableTask;
			MxParamStringFacade facade = new MxParamStringFacade(myRunnableTask, getCMSHostname());
			try {
				task.expandStrings(facade);
				command = task.getCommandLine();
			} catch (Throwable e) {
				// just catch this quietly
			}
		}
				
		if (command == null) {
			command = myRB.getString("NOT_APPLICABLE");
		}
		
		myDebug.exit(METHOD_NAME);
		return command;
	}
	
	/**
	 * Only a job carries a main URL. Without a job, or with an empty URL, the result is not
	 * applicable.
	 */
	private String getWebLaunchToolCommand() {
		final String METHOD_NAME = "getWebLaunchToolCommand()";
		myDebug.enter(METHOD_NAME);
			
		String command = (myJobObject != null) ? myJobObject.getMainURL() : null;
		
		if (command == null || command.equals("")) {
			command = myRB.getString("NOT_APPLICABLE");
		}
		
		myDebug.exit(METHOD_NAME);
		return command;
	}
	
	/**
	 * The command stays not applicable when the tool's client attribute "show-cmdline" is "false",
	 * in any letter case. It also stays not applicable for tool types 0 and 4, which have no case
	 * below.
	 */
	private void saveCommand() {
		final String METHOD_NAME = "saveCommand()";
		myDebug.enter(METHOD_NAME);
		myCommand = myRB.getString("NOT_APPLICABLE");
		
		// check if command should be displayed
		if (myTool != null) {
			String attr = myTool.getClientAttribute("show-cmdline");
			if (attr != null && attr.equalsIgnoreCase("false")) {
				return;
			}
		}
		
		// save command
		switch (myToolType) {
			case 1:
			case 2:
			case 3:
				myCommand = getCommandToolCommand();
				break;
			case 5:
				myCommand = getWebLaunchToolCommand();
				break;
		}
		
		myDebug.exit(METHOD_NAME);
	}
	
	public TaskObject getTaskObject() {
		return myTaskObject;
	}
	
	/**
	 * Stores the job before the shared initialisation, because saveToolType, saveTarget and the
	 * command methods read myJobObject.
	 */
	public void initTaskResultInfo(TaskObject taskObj, MxJob jobObj) {
		myJobObject = jobObj;
		initTaskResultInfo(taskObj);
	}
	
	/**
	 * Clears the schedule, then fetches it again for the new task, so one instance can be
	 * re-initialised. The one-argument form keeps whatever myJobObject an earlier call set.
	 */
	public void initTaskResultInfo(TaskObject taskObj) {
		myScheduleObject = null;
		myTaskObject = taskObj;
		
		if (myTaskObject != null) {
			try {
				myScheduleObject = myTaskObject.getSchedule();
			} catch (Throwable e) {
				System.out.println("myTaskObject.getSchedule() failed: " + e);
				e.printStackTrace();
			}
		}
					
		// save all the values
		saveToolType();
		saveLastModifiedDate();
		saveTaskName();
		saveTarget();
		saveToolName();
		saveSchedule();
		saveOwner();
		saveNextRun();
		saveCommand();
	}
	
	// get methods	
	public String getLastModified() {
		return myLastModified;
	}
	
	public String getTaskName() {
		return myTaskName;
	}
	
	/**
	 * HTML: either an anchor to the task view or the escaped name; it is empty when there is no
	 * name.
	 */
	public String getTaskNameLink() {
		return myTaskNameLink;
	}
	
	public String getToolName() {
		return myToolName;
	}
	
	/**
	 * HTML markup, either a view link or the rendered node list; getNonLinkTarget gives the plain
	 * form.
	 */
	public String getTarget() {
		return myTarget;
	}
	
	public String getNonLinkTarget() {
		return myNonLinkTarget;
	}
	
	/**
	 * Computed on every call rather than saved. It returns the query view's display name, or, when
	 * there is none, the saved node list as plain text, passing 3 where saveTarget passes 2.
	 */
	public String getTargetName() {
		View view = View.getView(myTaskObject.getQueryId());
		String target = "";
		if (view != null) {
			target = view.getDisplayName(myUser.getLocale());
		}
		
		// no view: build a plain text string from the node names
		if(target.equalsIgnoreCase("")){
			MxNodeString nodeString = new MxNodeString();	
			nodeString.setPlainText(true);
			target = nodeString.saveSelectedNodesString(myNodes, 3, null);	
		}
		
		return target;

	}
	
	/**
	 * May contain a time-filter anchor, so it is HTML.
	 */
	public String getSchedule() {
		return mySchedule;
	}
	
	public String getOwner() {
		return myOwner; 
	}
	
	/**
	 * May contain bold markup for a disabled task.
	 */
	public String getNextRun() {
		return myNextRun;
	}
		
	public String getCommand() {
		return myCommand;
	}
}
