/*
 * Keeps one user's time filters, fetched through the task client, and writes them as HTML option
 * lists, a 7 by 24 hour grid and a JavaScript array for JSP pages. init must run first: it sets
 * the user, client, filter list, date formatter and resource bundle that most other methods read.
 * Two separate selections are kept, one for the select page and one for the manage page, set by
 * index, by name or as a side effect of dumpTimeFilterList. Each day's mask is an int whose bit j
 * (value 1 << j) means hour j is on. Saves and deletes go through the task client and reload the
 * list when they succeed.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.TaskName;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.TimeFilter;
import com.hp.mx.portal.ui.MxDateAndTime;
import com.hp.mx.portal.ui.MxLoginBean;

import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class MxTimeFilters {

	private static final String TIME_FILTER_HELP_ID = "manageTasks_timeFilters";
	
	/**
	 * NEW and COPY both create a new filter through addTimeFilter; EDIT changes the manage page
	 * selection through modifyTimeFilter.
	 */
	public static final int EDIT_MODE_NEW  = 0;
	public static final int EDIT_MODE_EDIT = 1;
	public static final int EDIT_MODE_COPY = 2;

	public static final int HOURS_IN_DAY = 24;
	public static final int DAYS_IN_WEEK = 7;
	
	/**
	 * SELECT_PAGE picks the select page selection; most methods treat any other value as the
	 * manage page. drawFilterConfiguration instead uses an all-hours default filter for anything
	 * but SELECT_PAGE and MANAGE_PAGE, BLANK_PAGE included.
	 */
	public static final int BLANK_PAGE  = 0;
	public static final int SELECT_PAGE = 1;
	public static final int MANAGE_PAGE = 2;
	
	private MxTaskAndJob             myTaskAndJob              = null;
	private MxLoginBean              myUser                    = null;
	private TaskClient               myTaskClient              = null;
	
	/**
	 * Index into myTimeFilters at the time of selection; a later reload replaces the list without
	 * updating these indices.
	 */
	private int                      mySelectedTimeFilterIndex = 0;
	private String                   mySelectedTimeFilterName  = null;
	private TimeFilter               mySelectedTimeFilter      = null;
		  
	private int                      mySelectedManageTimeFilterIndex = 0;
	private String                   mySelectedManageTimeFilterName  = null;
	private TimeFilter               mySelectedManageTimeFilter      = null;
		  
	/**
	 * Starts as an empty Vector so size checks work before init; it is then replaced by the task
	 * client's list.
	 */
	private List                     myTimeFilters             = new Vector();
	private int                      myEditMode                = EDIT_MODE_NEW;
	/**
	 * True when the server's default zone equals the user's zone; set by init and read by
	 * inSameTimeZone and dumpTimeZoneMessage.
	 */
	private boolean                  mySameTimeZone            = true;
	private MxTaskAndJobResourceBundle myRB                    = null;
	private MxDateAndTime            myDateAndTime             = null;

	public MxTimeFilters() {
	}

	public String getTimeFilterHelpID() {
		return TIME_FILTER_HELP_ID;
	}
	
	public MxTaskAndJobResourceBundle getRB() {
		return myRB;
	}

    public void setEditMode(int editMode) {
        myEditMode = editMode;
    }

    /**
     * user must be non-null, and myTaskClient must be set before getTimeFilterList runs because
     * that method reads it.
     */
    public void init(MxLoginBean user) {
        myUser        = user;
        myTaskClient  = myUser.getTaskCtlr();
        myTimeFilters = getTimeFilterList();
        myDateAndTime = new MxDateAndTime(myUser.getLocale(), myUser.getTimeZone());
        myRB          = new MxTaskAndJobResourceBundle(myUser.getLocale());
        mySameTimeZone = TimeZone.getDefault().equals(myUser.getTimeZone());
    }

	/**
	 * Matches either the internal name or the display name, ignoring case, and the first match
	 * wins; with no match the previous selection stays.
	 */
	public void selectTimeFilter(String filterName) {
		TimeFilter filter = null;
		for (int i = 0; i < myTimeFilters.size(); i++) {
			filter = (TimeFilter)myTimeFilters.get(i);
			if (  filter.getName().equalsIgnoreCase(filterName)
			    ||filter.getDisplayName().equalsIgnoreCase(filterName)) {
				mySelectedTimeFilter = filter;
				mySelectedTimeFilterIndex = i;
				mySelectedTimeFilterName  = filter.getName();
				break;
			}
		}
	}
	
	/**
	 * Both arguments are parsed as decimal ints, so text that is not a number throws
	 * NumberFormatException, and an index outside the list throws from get.
	 */
	public void selectTimeFilter(String filterIndex, String filterPage) {
		int index = Integer.parseInt(filterIndex);
		int page  = Integer.parseInt(filterPage);
		TimeFilter filter = (TimeFilter) myTimeFilters.get(index);
		if (page == SELECT_PAGE)
		{
			mySelectedTimeFilter      = filter;
			mySelectedTimeFilterIndex = index;
			mySelectedTimeFilterName  = filter.getName();
		}
		else
		{
			mySelectedManageTimeFilter      = filter;
			mySelectedManageTimeFilterIndex = index;
			mySelectedManageTimeFilterName  = filter.getName();
		}
	}

	/**
	 * Scans the whole list without stopping early; a null name matches nothing because
	 * equalsIgnoreCase(null) is false.
	 */
	public boolean isValidTimeFilter(String name) {
		boolean valid = false;
		for (int i = 0; i < myTimeFilters.size(); i++) {
			TimeFilter filter = (TimeFilter)myTimeFilters.get(i);
			if (  filter.getName().equalsIgnoreCase(name)
			    ||filter.getDisplayName().equalsIgnoreCase(name)) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * With a null or unknown name and a non-empty list, the first filter's display name is used.
	 * Option values are list positions, which selectTimeFilter(String, String) parses back. For
	 * example, with filters [A, B] and "b", option B is marked selected with value '1'. An empty
	 * list writes an empty line.
	 */
	public void dumpTimeFilterList(JspWriter out, String selectFilterName, int filterPage) {
		if (   ((selectFilterName == null) || (!isValidTimeFilter(selectFilterName)))
		    &&  (myTimeFilters.size() > 0)) {
			TimeFilter tf = (TimeFilter)myTimeFilters.get(0);
			selectFilterName = tf.getDisplayName();
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < myTimeFilters.size(); i++) {
			TimeFilter filter = (TimeFilter)myTimeFilters.get(i);
			String filterName = filter.getDisplayName();
			buf.append("<option ");
			// Writing the options also updates the selected filter, index and name for that page.
			if (filterName.equalsIgnoreCase(selectFilterName)) {
				if (filterPage == SELECT_PAGE) {
					mySelectedTimeFilter      = filter;
					mySelectedTimeFilterIndex = i;
					mySelectedTimeFilterName  = filter.getName();
				}
				else {
					mySelectedManageTimeFilter      = filter;
					mySelectedManageTimeFilterIndex = i;
					mySelectedManageTimeFilterName  = filter.getName();
				}
				buf.append("selected");
			}
			buf.append(" value='"); buf.append(i); buf.append("'>");
			buf.append(escapeHtml(filterName));
			buf.append("</option>");
		}
		// A failed write is logged to standard output and swallowed, so callers never see it.
		try {
			out.println(buf.toString());
		}
		catch (Throwable e) {
			System.out.println("out.println() failed: "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the five HTML-special characters with entities; for example "A&B" becomes
	 * "A&amp;B", and null becomes "".
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '&':  sb.append("&amp;");  break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);        break;
			}
		}
		return sb.toString();
	}

	/**
	 * Header row: in 12-hour mode a blank cell over the day column, then two 12-column cells that
	 * span the 24 hour columns; otherwise a single 25-column blank cell.
	 */
	private void drawAM_PM(JspWriter out) {
		StringBuffer buf = new StringBuffer();
		buf.append("<tr>");
		if (myDateAndTime.getUseAMPM()) {
			buf.append("<td>&nbsp;</td>");
			buf.append("<td align='center' colspan='12' onClick='toggleTime(TIME_AM)' style='width:50%'>");
			buf.append(myRB.getString("AM"));
			buf.append("</td>");
			buf.append("<td align='center' colspan='12' onClick='toggleTime(TIME_PM)' style='width:50%'>");
			buf.append(myRB.getString("PM"));
			buf.append("</td>");
		}
		else {
			buf.append("<td align='center' colspan='25' style='width:50%'>&nbsp;</td>");
		}
		buf.append("</tr>");
		try {
			out.println(buf.toString());
		}
		catch (Throwable e) {
			System.out.println("out.write() failed: "+e);
			e.printStackTrace();
		}
	}

	/**
	 * Labels for the 24 hour columns: 12, 1..11 twice in 12-hour mode, otherwise 0..23.
	 */
	private int[] getNumFormat() {
		int [] numFormat = new int[HOURS_IN_DAY];
		int i = 0;
		if (myDateAndTime.getUseAMPM()) {
			numFormat[i++] = 12;
			numFormat[i++] = 1;
			numFormat[i++] = 2;
			numFormat[i++] = 3;
			numFormat[i++] = 4;
			numFormat[i++] = 5;
			numFormat[i++] = 6;
			numFormat[i++] = 7;
			numFormat[i++] = 8;
			numFormat[i++] = 9;
			numFormat[i++] = 10;
			numFormat[i++] = 11;

			numFormat[i++] = 12;
			numFormat[i++] = 1;
			numFormat[i++] = 2;
			numFormat[i++] = 3;
			numFormat[i++] = 4;
			numFormat[i++] = 5;
			numFormat[i++] = 6;
			numFormat[i++] = 7;
			numFormat[i++] = 8;
			numFormat[i++] = 9;
			numFormat[i++] = 10;
			numFormat[i++] = 11;
		}
		else {
			while(i< HOURS_IN_DAY) {
				// The array index is taken before i++ runs, so numFormat[i] receives i itself.
				numFormat[i] = i++;
			}
		}
		return numFormat;
	}
	
	/**
	 * Each cell passes its column position 0..23 to toggleColumn whatever its label shows, so in
	 * 12-hour mode the cell labelled 1 after noon passes 13.
	 */
	private void drawHourList(JspWriter out) {
		int [] numFormat = getNumFormat();
		StringBuffer buf = new StringBuffer();
		buf.append("<tr>");
		buf.append("<td>&nbsp;</td>");
		for (int i = 0; i < HOURS_IN_DAY; i++) {
			buf.append("<td align='center' onClick='toggleColumn("); buf.append(i);
			   buf.append(")' style='width:4%'>");
			buf.append(numFormat[i]); 
			buf.append("</td>");
		}
		buf.append("</tr>");
		try {
			out.println(buf.toString());
		}
		catch (Throwable e) {
			System.out.println("out.write() failed: "+e);
			e.printStackTrace();
		}
	}

	/**
	 * Row i is Sunday-first, and callers pass i + 1 as the day-of-week argument.
	 */
	private String[] getDayNames() {
		String [] dayNames = new String[DAYS_IN_WEEK];
		int i = 0;
		dayNames[i++] = myRB.getString("SUNDAY");
		dayNames[i++] = myRB.getString("MONDAY");
		dayNames[i++] = myRB.getString("TUESDAY");
		dayNames[i++] = myRB.getString("WEDNESDAY");
		dayNames[i++] = myRB.getString("THURSDAY");
		dayNames[i++] = myRB.getString("FRIDAY");
		dayNames[i++] = myRB.getString("SATURDAY");
		return dayNames;
	}
	
	private TimeFilter getDefaultTimeFilter() {
		TimeFilter tf = new TimeFilter();
		// -1 has all 32 bits set, so all 24 hour bits are on for every day.
		int fullDay = -1;  // all bits set to 1.
		for (int i = 0; i < DAYS_IN_WEEK ; i++) {
			tf.setTimeMaskForDayOfWeek(i + 1, fullDay, myUser.getTimeZone());
		}
		return tf;
	}

	/**
	 * One row per day, with cells whose id is 'day_hour'. Cell j is green when bit j of the day's
	 * mask is set; for example, mask 0x3 colours hours 0 and 1.
	 */
	private void drawFilterConfiguration(int filterPage, JspWriter out) {
		String [] dayNames = getDayNames();
		TimeFilter tf = null;
		switch (filterPage) {
			case SELECT_PAGE :
				tf = mySelectedTimeFilter;
				break;
			case MANAGE_PAGE :
				tf = mySelectedManageTimeFilter;
				break;
			default :
				tf = getDefaultTimeFilter();
				break;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			buf.append("<tr>");
			buf.append("<td onClick='toggleRow("); buf.append(i); buf.append(")'>&nbsp;");
			buf.append(dayNames[i]); buf.append("&nbsp;</td>");
			// Masks are read in the user's time zone, matching how saveTimeFilter writes them.
			int filteredDOW = tf.getTimeMaskForDayOfWeek(i + 1, myUser.getTimeZone());
			int bitPoint = 1;
			for (int j = 0; j < HOURS_IN_DAY; j++) {
				String color = (((filteredDOW & bitPoint) != 0) ? "green":"white");
				buf.append("<td id='"); buf.append(i); buf.append("_"); buf.append(j);
				buf.append("' style='background:"); buf.append(color);
				buf.append("' onClick='toggleColor(this)'>&nbsp;</td>");
				bitPoint <<= 1;
			}
			buf.append("</tr>");
		}
		try {
			out.println(buf.toString());
		}
		catch (Throwable e) {
			System.out.println("out.println() failed: "+e);
			e.printStackTrace();
		}
	}

	/**
	 * drawAM_PM and drawHourList read myDateAndTime, so init must have run before this is called.
	 */
	public void drawTimeFilterFullGrid(int filterPage, JspWriter out) {
		try {
			out.write("<table id='bigGridTable' border='1' cellspacing='0' cellpadding='0' style='width:100%'>");
			drawAM_PM(out);
			drawHourList(out);
			drawFilterConfiguration(filterPage, out);
			out.write("</table>");
		} catch (Throwable e) {
			System.out.println("out.write() failed: "+e);
			e.printStackTrace();
		}
	}

	/**
	 * days must hold at least seven masks, Sunday first. The method returns false and sets an
	 * error message when the name is a duplicate, when TaskName rejects it, or when the client
	 * call fails.
	 */
	public boolean saveTimeFilter(String name, int [] days) {
		boolean success     = true;
		boolean duplicateName = false;
		TimeFilter tf       = null;
		
		switch (myEditMode) {
			case EDIT_MODE_NEW :
			case EDIT_MODE_COPY :
			{
				// This duplicate check ignores case and also compares display names.
				if (isValidTimeFilter(name)) {
					success = false;
					duplicateName = true;
					break;
				}
				// The TaskName object is built only to validate the name; any throwable from it
				// counts as an invalid name.
				TaskName checkName = null;
				try {
					checkName = new TaskName(name);
					tf = new TimeFilter();
				} catch (Throwable e) {
					success = false;
					break;
				}
				break;
			}
			case EDIT_MODE_EDIT :
			{
				// The check uses the manage page name and is case-sensitive, and the filter that
				// gets changed is the manage page selection. An unchanged name skips the duplicate
				// check.
				if (mySelectedManageTimeFilterName.equals(name)) {
					tf = mySelectedManageTimeFilter;
				} else {
					if (isValidTimeFilter(name)) {
						success = false;
						break;
					}
					tf = mySelectedManageTimeFilter;
				}
				break;
			}
			default :
				break;
		}
		// Both branches use message type 3. A rename onto an existing name in edit mode leaves
		// duplicateName false, so it gets the ERROR_NAME_3 text rather than ERROR_NAME_2.
		if (!success) {
			if (duplicateName){
				MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
				msgs.setMessageType(3);
				StringBuffer msg = new StringBuffer();
				msg.append(myRB.getString("ERROR_NAME_1")); msg.append(" '");
				msg.append(name); msg.append("' ");
				msg.append(myRB.getString("ERROR_NAME_2")); msg.append("  ");
				msg.append(myRB.getString("ERROR_NAME_4"));
				msgs.setMessage(msg.toString());
			} else {
				MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
				msgs.setMessageType(3);
				StringBuffer msg = new StringBuffer();
				msg.append(myRB.getString("ERROR_NAME_1")); msg.append(" '");
				msg.append(name); msg.append("' ");
				msg.append(myRB.getString("ERROR_NAME_3")); msg.append("  ");
				msg.append(myRB.getString("ERROR_NAME_4"));
				msgs.setMessage(msg.toString());
			}
			return success;
		}

		// Masks are written in the user's time zone, matching how the grids read them.
		tf.setName(name);
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			tf.setTimeMaskForDayOfWeek(i + 1, days[i], myUser.getTimeZone());
		}
		try {
			if (myEditMode == EDIT_MODE_EDIT) {
				myTaskClient.modifyTimeFilter(tf);
			} else {
				myTaskClient.addTimeFilter(tf);
			}
		} catch (Throwable e) {
			System.out.println("myTaskClient.add(modify)TimeFilter() failed: "+e);
			e.printStackTrace();
			MxTaskAndJobMessages msg = myTaskAndJob.getMessages();
			msg.setMessageType(3);
			msg.setMessage(e.getLocalizedMessage());
			success = false;
		}

		// The list is reloaded only on success; the stored selection indices are left as they
		// were.
		if (success) {
			myTimeFilters = getTimeFilterList();
		}
		return success;
	}
	
	/**
	 * An interruption during the wait is logged and swallowed.
	 */
	private void sleep(long waitTime) {
		try {
			Thread.sleep(waitTime);
		} catch (Throwable e) {
			System.out.println("Thread.sleep() failed: "+e);
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the manage page selection by name, but only when no visible scheduled task refers to
	 * it.
	 */
	public boolean deleteTimeFilter() {
		boolean success = true;
		if (isSelectedTimeFilterInUse()){
			MxTaskAndJobMessages msgs = myTaskAndJob.getMessages();
			msgs.setMessageType(3);
			StringBuffer msg = new StringBuffer();
			msg.append(myRB.getString("ERROR_IN_USE_1")); msg.append(" '");
			msg.append(mySelectedManageTimeFilterName); msg.append("' ");
			msg.append(myRB.getString("ERROR_DELETE"));
			msgs.setMessage(msg.toString());
			success = false;
		} else {
			try {
				myTaskClient.deleteTimeFilter(mySelectedManageTimeFilterName);
			} catch (Throwable e) {
				System.out.println("myTaskClient.deleteTimeFilter() failed"+e);
				e.printStackTrace();
				success = false;
				MxTaskAndJobMessages msg = myTaskAndJob.getMessages();
				msg.setMessageType(3);
				msg.setMessage(e.getLocalizedMessage());
			}
		    // Waits two seconds after every delete attempt, failed or not; the list is reloaded
		    // only on success.
		    sleep(2 * 1000);
		}
		if (success) {
			myTimeFilters = getTimeFilterList();
		}
		return success;
	}

	public boolean inSameTimeZone() {
		return mySameTimeZone;
	}
	
	/**
	 * When the zones differ, the message names the server zone and then the user zone, using each
	 * one's short daylight-time display name.
	 */
	public void dumpTimeZoneMessage(JspWriter out) {
		StringBuffer msg = new StringBuffer();
		if (mySameTimeZone) {
			msg.append("&nbsp;");
		} else {
			msg.append("<b>");
			msg.append(myRB.getString("TF_TZ_MSG_0"));
			msg.append("</b> ");
			msg.append(myRB.getString("TF_TZ_MSG_1"));
			msg.append(TimeZone.getDefault().getDisplayName(true,TimeZone.SHORT,myUser.getLocale()));
			msg.append(myRB.getString("TF_TZ_MSG_2"));
			msg.append(myUser.getTimeZone().getDisplayName(true,TimeZone.SHORT,myUser.getLocale()));
			msg.append(myRB.getString("TF_TZ_MSG_3"));
		}
		try {
			out.println(msg.toString());
		}
		catch (Throwable e) {
			System.out.println("out.println() failed: "+e);
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same colour rule as the full grid, but with 4-unit cells and no click handlers.
	 */
	public void dumpTimeFilterMiniGrid(int filterPage, JspWriter out) {
		TimeFilter tf = (filterPage == SELECT_PAGE) ? mySelectedTimeFilter : mySelectedManageTimeFilter;
		StringBuffer buf = new StringBuffer();
		buf.append("<table class='schedule-td' id='miniGrid' border='0' cellpadding='0' cellspacing='0'>");
		for (int i = 0; i < DAYS_IN_WEEK; i++) {
			buf.append("<tr>");
			int filteredDOW = tf.getTimeMaskForDayOfWeek(i + 1, myUser.getTimeZone());
			int bitPoint = 1;
			for (int j = 0; j < HOURS_IN_DAY; j++) {
				String color = (((filteredDOW & bitPoint) != 0) ? "green":"white");
				buf.append("<td id='"); buf.append(i); buf.append("_"); buf.append(j);
				buf.append("' style='width:4; height:4; background:"); buf.append(color);
				buf.append("'></td>");
				bitPoint <<= 1;
			}
			buf.append("</tr>");
		}
		buf.append("</table>");
		try {
			out.println(buf.toString());
		}
		catch (Throwable e) {
			System.out.println("out.write() failed: "+e);
			e.printStackTrace();
		}		
	}

	/**
	 * Writes one boolean per filter in list order, true where the filter is not deletable; for
	 * example, [deletable, not deletable] gives "builtIns = [false,true];". A failed write is
	 * logged without a stack trace.
	 */
	public void dumpDeletableFilterArray(JspWriter out) {
		String outString1 = "var builtIns = new Array();";
		String outString2 = "builtIns = [";

		for (int i = 0; i < myTimeFilters.size(); i++) {
			if (!((TimeFilter)myTimeFilters.get(i)).isDeletable()) {
				outString2 = (outString2+"true");
			} else {
				outString2 = (outString2+"false");
			}
			if (i != (myTimeFilters.size()-1)) {
				outString2 = (outString2+",");
			}
		}
		outString2 = (outString2+"];");

		try {
			out.println(outString1);
			out.println(outString2);
		}
		catch (Throwable e) {
			System.out.println("out.println() failed: "+e);
		}

	}

	/**
	 * Compares each schedule's filter name with the manage selection's name, ignoring case. Tasks
	 * without a schedule or a filter name are skipped, and getAllTasks supplies only tasks whose
	 * tool is visible.
	 */
	public boolean isSelectedTimeFilterInUse() {
		List tasks = getAllTasks();
		boolean answer = false;
		for (int i = 0; i < tasks.size(); i++) {
			ScheduleObject sched = ((TaskObject)tasks.get(i)).getSchedule();
			if (sched != null) {
				String filter = sched.getTimeFilterName();
				if (filter != null) {
					if (filter.equalsIgnoreCase(mySelectedManageTimeFilter.getName())) {
						answer = true;
						break;
					}
				}
			}
		}
		return answer;
	}
	
	/**
	 * When the client call fails, the result is an empty list, so isSelectedTimeFilterInUse then
	 * reports false.
	 */
	private List getAllTasks() {
		  List tasks = new Vector();
		  try {
			  tasks = myTaskClient.getScheduledTaskList();
		  } catch (Throwable e) {
			  System.out.println("myTaskClient.getScheduledTaskList() failed "+e);
			  e.printStackTrace();
		  }
		  
		  List filteredTasks = new Vector();
		  for (int i = 0; i < tasks.size(); i++) {
			  TaskObject taskObj = (TaskObject)tasks.get(i);
			  if (taskObj.getMxTool().getVisible()) {
				  filteredTasks.add(taskObj);
			  }
		  }
		  return filteredTasks;
	}

	public String getSelectedTimeFilterName(int filterPage) {
		return (filterPage == SELECT_PAGE) ? mySelectedTimeFilterName : mySelectedManageTimeFilterName;
	}
	
	/**
	 * Looks up the stored index in the current list, so it returns whichever filter now holds that
	 * position.
	 */
	public String getDisplayableTimeFilterName(int filterPage) {
		TimeFilter tf = null;
		if (filterPage == SELECT_PAGE) {
			tf = (TimeFilter)myTimeFilters.get(mySelectedTimeFilterIndex);
		} else {
			tf = (TimeFilter)myTimeFilters.get(mySelectedManageTimeFilterIndex);
		}
		return tf.getDisplayName();
	}

	public int getSelectedTimeFilterIndex(int filterPage) {
		return (filterPage == SELECT_PAGE) ? mySelectedTimeFilterIndex : mySelectedManageTimeFilterIndex;
	}
	
	public void setTaskAndJob(MxTaskAndJob taskAndJob) {
		myTaskAndJob = taskAndJob;
	}

	/**
	 * Appends " 1", " 2" and so on to the manage selection's display name until no internal name
	 * matches, ignoring case. For example, with "Weekdays 1" taken, "Weekdays" yields "Weekdays
	 * 2".
	 */
	public String getUniqueFilterNameForSelected() {
		int num = 1;
		String name = null;
		boolean uniqueFound = false;
		boolean matchFound = false;
	
		while (!uniqueFound) {
			TimeFilter tf = (TimeFilter) myTimeFilters.get(mySelectedManageTimeFilterIndex);
			name = (tf.getDisplayName() + " " + num);
			matchFound = false;
			for (int i = 0; i < myTimeFilters.size(); i++) {
				if (name.equalsIgnoreCase(((TimeFilter)myTimeFilters.get(i)).getName())) {
					matchFound = true;
				}
			}
			if (!matchFound) {
				uniqueFound = true;
			}
			num++;
		}
		return name;		
	}

	/**
	 * Same search as above, but the base is the bundle's NEW_FILTER_NAME text.
	 */
	public String getUniqueFilterName() {
		int num = 1;
		String name = null;
		boolean uniqueFound = false;
		boolean matchFound = false;
	
		while (!uniqueFound) {
			name = (myRB.getString("NEW_FILTER_NAME") + " " + num);
			matchFound = false;
			for (int i = 0; i < myTimeFilters.size(); i++) {
				if (name.equalsIgnoreCase(((TimeFilter)myTimeFilters.get(i)).getName())) {
					matchFound = true;
				}
			}
			if (!matchFound) {
				uniqueFound = true;
			}
			num++;
		}
		return name;		
	}

	/**
	 * When the client call fails, the method returns an empty Vector, so callers see an empty list
	 * rather than an error.
	 */
	private List getTimeFilterList(){
		List filters = new Vector();
		try {
			filters = myTaskClient.getTimeFilterList();
		} catch (Throwable e){
			System.out.println("myTaskClient.getTimeFilterList() failed: "+e);
			e.printStackTrace();
		}
		return filters;
	}
}
