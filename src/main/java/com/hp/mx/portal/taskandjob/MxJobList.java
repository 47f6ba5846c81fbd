/*
 * Keeps a list of job entries for one user, lets one of them be selected, and renders the selected
 * job's results as HTML tables or as aligned command-line text. The format code chosen at
 * construction (0 simple, 1 full, 2 print, 3 CLI) decides which result-info objects exist, which
 * of them are refreshed when the selection changes, and which dump method writes output. A caller
 * adds or updates jobs by ID, selects one by row with selectJob, which refreshes the job and fills
 * the result-info objects, and then calls one of the two dumpSelectedJobResultInfo overloads. The
 * job list is shared state, and every method that walks or changes it locks on the list object
 * itself.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.jobmanager.MxJob;
import com.hp.mx.core.jobmanager.MxJobIDUtil;
import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.MxRunnableAppLaunchCommandTask;
import com.hp.mx.core.taskmanager.MxRunnableAutomationTask;
import com.hp.mx.core.taskmanager.MxRunnableMSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableSSACommandTask;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.taskmanager.MxRunnableTaskFactory;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.dtf.sshClient.MxInvalidJobIDException;
import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.InvalidCharCheck;

import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class MxJobList 
{
    /**
     * Format code from the constructor: 0 simple HTML, 1 full HTML, 2 print HTML, 3 CLI text. It
     * picks both the result objects that are built and the dump path that is taken.
     */
    private int myJobFormat = 0;
    private MxLoginBean myUser = null;
    private Locale myLocale = null;
    private TimeZone myTimeZone = null;
    /**
     * Holds MxJobData entries. Methods lock on this list before reading or changing it, and
     * entries are matched by job ID ignoring case.
     */
    private List myJobs = new Vector();
    /**
     * Turns the job ID given to addJob into its full form before the entry is created.
     */
    private MxJobIDUtil myJobIDUtil = new MxJobIDUtil();

    private MxJobClient myJobClient = null;
    private TaskClient myTaskClient = null;

    /**
     * Current selection, or null. It is set by selectJob or by the CLI constructor and read by
     * every selected-job method.
     */
    private MxJobData mySelectedJob = null;
    /**
     * Built in every known format and filled from the selected job whenever the selection is made
     * or refreshed.
     */
    private MxTaskInstanceResultInfo mySelectedJobResultInfo = null;
    /**
     * Task-level details. This stays null in format 0, so the code only touches it for formats 1
     * to 3.
     */
    private MxTaskResultInfo mySelectedTaskResultInfo = null;

    /**
     * Row of the selected job in myJobs, -1 until a job is selected. removeSelectedJob removes the
     * entry at this position.
     */
    private int myIndex = -1;

    /**
     * Supplies the localized labels for both HTML and CLI output, created for the locale taken at
     * construction.
     */
    private MxTaskAndJobResourceBundle myRB = null;

    // Used to output the result info for a job in some format
    public MxJobList(int jobFormat, MxLoginBean user)
    {
				// Set some globals
				myUser = user;
				// The user is dereferenced at once, so a null user throws here. Locale, time zone
				// and both controllers all come from this login bean.
				myLocale = myUser.getLocale();
				myTimeZone = myUser.getTimeZone();
        myJobFormat = jobFormat;

        // Setup the controllers
        myJobClient = myUser.getJobCtlr();
        // The task controller is needed later to look up a job's parent task by its task ID.
        myTaskClient = myUser.getTaskCtlr();

        // Setup the resource bundle
        myRB = new MxTaskAndJobResourceBundle(myLocale);

        // Any format value other than 0 to 3 matches no case and leaves both result-info objects
        // null.
        switch(myJobFormat)
        {
            // Simple format
            case 0:
            {
                // Init the result info object
                mySelectedJobResultInfo = new
                    MxTaskInstanceResultInfo(myLocale, myTimeZone);
                // The simple format shows only job-level fields, so no task result object is made.
                break;
            }

            // Full and print formats
            case 1:
            case 2:
            {
                // Init the job result info object
                mySelectedJobResultInfo =
                    new MxTaskInstanceResultInfo(myLocale, myTimeZone);
                
                // Init the task result info object
                mySelectedTaskResultInfo = new MxTaskResultInfo(myUser);
                // Full and print output both show task name, tool, owner, target and command, so
                // they need the task result object.
                break;
            }

            // CLI format
            case 3:
            {
                // Init the job result info object without images
                mySelectedJobResultInfo =
                    new MxTaskInstanceResultInfo(myLocale, myTimeZone);
                // CLI output is plain text, so image use is turned off in the job result.
                mySelectedJobResultInfo.setUseImages(false);
                
                // Init the task result info object
                mySelectedTaskResultInfo = new MxTaskResultInfo(myUser);
                break;
            }
        }
    }

    // Used to output the result info for a job in some format
    public MxJobList(MxUser user, Locale locale, TimeZone timezone,
        MxJob job, TaskObject parentTask)
    {
				// Set some globals
        myLocale = locale;
        myTimeZone = timezone;
        // This constructor always uses CLI format and holds just the one job it is given. The task
        // result is built from the user with an explicit locale and time zone.
        myJobFormat = 3;

        // Setup the resource bundle
        myRB = new MxTaskAndJobResourceBundle(myLocale);

        // Init the job result info object without images
        mySelectedJobResultInfo =
            new MxTaskInstanceResultInfo(myLocale, myTimeZone);
        mySelectedJobResultInfo.setUseImages(false);

        // Init the task result info object
        mySelectedTaskResultInfo =
            new MxTaskResultInfo(user, myLocale, myTimeZone);

        // Create the job data
        MxJobData jobData = new MxJobData(job);
        // Add the job to the list
        myJobs.add(jobData);
        // Select it
        mySelectedJob = jobData;
        // The job is placed at row 0 and selected directly, without selectJob, so no refresh from
        // a controller happens before the result objects are filled.
        myIndex = 0;

        // Init the result objects
        mySelectedJobResultInfo.initTaskInstanceResultInfo(job);
        // The parent task comes from the caller instead of being looked up through the task
        // controller.
        mySelectedTaskResultInfo.initTaskResultInfo(parentTask, job);
    }

    /*
     * This method determines if the selected job still exists
     * @return boolean
     */
    public boolean doesSelectedJobStillExist()
    {
        // Starts as true, so both having no selection and any failure other than an invalid job ID
        // report the job as still there.
        boolean ret = true;

        if (mySelectedJob == null)
        {
            return ret;
        }

        try
        {
            // The returned state is discarded and the call serves only as a probe. If it throws
            // MxInvalidJobIDException, the job is treated as gone.
            myJobClient.getJobState(mySelectedJob.getJobID());
        }
        catch (MxInvalidJobIDException ex)
        {
            ret = false;
        }
        catch (Throwable e)
        {
            // Other errors are logged to standard output and leave ret true.
            System.out.println("myJobClient.getJob() failed: " + e);
            e.printStackTrace();
        }

        return ret;
    }

    // Used to get the Job Format
    public int getJobFormat()
    {
        return myJobFormat;
    }

    // Used to set all the job data
    public void setAllJobData(List jobData)
    {
        synchronized(myJobs)
        {
            // Stores the caller's list reference instead of copying it, so later changes the
            // caller makes to that list show up here.
            myJobs = jobData;
        }
    }

    // Used to get all the Job Data
    public List getAllJobData()
    {
        List returnList = new Vector();

        synchronized(myJobs)
        {
            for (int i = 0; i < myJobs.size(); i++)
            {
                // Each entry goes through the MxJobData copy constructor into a fresh Vector.
                // Adding to or removing from the returned list therefore leaves myJobs unchanged.
                returnList.add(new MxJobData((MxJobData)myJobs.get(i)));
            }
        }

        return returnList;
    }

    // Used to remove the selected job
    public void removeSelectedJob()
    {
        synchronized(myJobs)
        {
            try
            {
                // Removes by index. With myIndex at -1 or past the end, the exception is swallowed
                // and nothing changes; the selection field itself is not cleared here.
                myJobs.remove(myIndex);
            }
            catch (Throwable e) { }
        }
    }

    // Used to determine if the selected job is pending or running
    public boolean isSelectedJobRunning()
    {
        boolean running = false;

        if (mySelectedJob != null)
        {
            MxJobState_t tState =
                mySelectedJob.getJob().getState();

            // A pending job counts as running too. The result is false for every other state, and
            // also when nothing is selected.
            if (MxJobState_t.Values.PENDING.equals(tState) ||
                MxJobState_t.Values.RUNNING.equals(tState)) 
            {
                running = true;
            }
            else 
            {
                running = false;
            }
        }
        return running;
    }

    // Used to tell if the user has selected a job
    public boolean isJobSelected()
    {
        return(mySelectedJob != null);
    }

    // Used to clear any selection
    public void clearSelection()
    {
        // Only the selection is dropped. myIndex and the result-info objects keep their old values
        // until the next successful selectJob.
        mySelectedJob = null;
    }

    // Used to get the selected job data
    public MxJobData getSelectedJobData()
    {
        return mySelectedJob;
    }

    // Used to get the selected job object
    public MxJob getSelectedJobObject()
    {
        MxJob job = null;
        if (mySelectedJob != null)
        {
            job = mySelectedJob.getJob();
        }
        return job;
    }

    // Used to select a job given the row number
    public boolean selectJob(int row)
    {
        boolean success = true;

        synchronized(myJobs)
        {
            try
            {
                // A row outside the list makes get throw, which lands in the catch below.
                // Otherwise the entry is refreshed from its source before it is used.
                mySelectedJob =
                    (MxJobData)myJobs.get(row);

                mySelectedJob.updateJob();
            }
            catch (Throwable e)
            {
                // Doesn't exist...
                mySelectedJob = null;
                // Both a bad row and a failed refresh leave no selection and return false, and
                // myIndex keeps its previous value.
                success = false;
            }
        }

        if (success)
        {
            myIndex = row;

            // Init the result info
            mySelectedJobResultInfo.initTaskInstanceResultInfo(
                mySelectedJob.getJob());

            // Format 0 has no task result object, so only formats 1 to 3 fill it, using the parent
            // task fetched through the task controller.
            if ((myJobFormat == 1) ||
                (myJobFormat == 2) ||
                (myJobFormat == 3))
            {
                mySelectedTaskResultInfo.initTaskResultInfo(
                    getSelectedJobParentTask(),
                    mySelectedJob.getJob());
            }
        }

        return success;
    }

    // Used to get the parent TaskObject of the selected job
    public TaskObject getSelectedJobParentTask()
    {
        TaskObject taskObj = null;

        if (mySelectedJob != null)
        {
            try
            {
                // Any failure, including a missing task, is swallowed and leaves taskObj null,
                // which callers see as having no parent task.
                taskObj = myTaskClient.getTask(
                    mySelectedJob.getJob().getTaskID());
            }
            catch (Throwable e) { }
        }

        return taskObj;
    }

    // Used to get the selected job parent task type
    public int getSelectedJobParentTaskType()
    {
        TaskObject taskObj = getSelectedJobParentTask();
        MxRunnableTask task = null;
        // Stays 0 when there is no parent task, when the factory fails, or when the task is none
        // of the five types checked below. The mapping is MSA command 1, SSA command 2, app launch
        // 3, automation 4 and web launch 5.
        int taskType = 0;

        if (taskObj == null)
        {
            return taskType;
        }

        try
        {
            task = MxRunnableTaskFactory.getInstance(taskObj);

            if (task instanceof MxRunnableSSACommandTask)
            {
                taskType = 2;
            }
            else if (task instanceof MxRunnableMSACommandTask)
            {
                taskType = 1;
            }
            else if (task instanceof MxRunnableAppLaunchCommandTask)
            {
                taskType = 3;
            }
            else if (task instanceof MxRunnableAutomationTask)
            {
                taskType = 4;
            }
            else if (task instanceof MxRunnableWebLaunchTask)
            {
                taskType = 5;
            }
        }
        catch (Throwable e)
        {
            System.out.println("MxRunnableTaskFactory.getInstance() failed: " + e);
            e.printStackTrace();
        }

        return taskType;
    }

    // Used to dump the task instance result info
    public void dumpSelectedJobResultInfo(JspWriter out)
    {
        // Only the three HTML formats write anything here. Format 3 writes nothing and is handled
        // by the Writer overload.
        switch(myJobFormat)
        {
            case 0:
            {
                // Dump the job result info
                dumpBasicJobResultInfo(out);
                break;
            }

            case 1:
            {
                // Dump the job result info
                dumpFullJobResultInfo(out);
                break;
            }

            case 2:
            {
                // Dump the job result info
                dumpPrintJobResultInfo(out);
                break;
            }

            case 3:
            {
                break;
            }
        }
    }

    // Used to dump the task instance result info
    // @return maxLength
    public int dumpSelectedJobResultInfo(Writer out, String type)
    {
        // Returns 0 and writes nothing for the HTML formats. In CLI format it returns the label
        // column width, so the caller can align further lines the same way.
        int maxLength = 0;
        switch(myJobFormat)
        {
            case 3:
            {
                // Dump the job result info for the CLI
                maxLength = dumpCLIJobResultInfo(out, type);
                break;
            }

            case 0:
            case 1:
            case 2:
            {
                break;
            }
        }

        return maxLength;
    }

    private static final String ID_CLI_SPACE = " ";

    /**
     * Writes one space per count, and a count of zero or less writes nothing. Write errors are
     * logged and not rethrown.
     */
    private void addCLISpaces(Writer out, int length)
    {
        try
        {
            for (int i = 0; i < length; i++)
            {
                out.write(ID_CLI_SPACE);
            }
        }
        catch (Throwable e)
        {
            System.out.println("out.write() failed: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Pads each label to maxLength before ": ", so all values start in the same column. With
     * maxLength 13 and the label "ID", this writes "ID", 11 spaces and ": ".
     */
    private void dumpCLILabel(Writer out, String label, int maxLength)
    {
        try
        {
            out.write(label);
            addCLISpaces(out, maxLength - label.length());
            out.write(": ");
        }
        catch (Throwable e)
        {
            System.out.println("out.write() failed: " + e);
            e.printStackTrace();
        }
    }

    private int dumpCLIJobResultInfo(Writer out, String type)
    {
        // type must not be null, since buildCLIStringList calls equalsIgnoreCase on it.
        List strings = buildCLIStringList(type);

        // The width is measured over every label in the list, including the type-specific and
        // trailing labels not written here. Adding one gives every label at least one space before
        // the colon; if the longest label has 12 characters, maxLength is 13.
        int maxLength = getLongestCLIString(strings) + 1;

        // Index into the label list. The writes below must follow the order in which
        // buildCLIStringList adds its first eleven labels, because labels and values are paired
        // only by position.
        int i = 0;

        try
        {
            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedTaskResultInfo.getTaskName());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedJobResultInfo.getID());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedTaskResultInfo.getToolName());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedJobResultInfo.getStatus());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedTaskResultInfo.getOwner());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedJobResultInfo.getRunBy());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedJobResultInfo.getStartTime());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedJobResultInfo.getEndTime());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedJobResultInfo.getDuration());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedTaskResultInfo.getTargetName());
            out.write("\n");

            dumpCLILabel(out, (String)strings.get(i++), maxLength);
            out.write(mySelectedTaskResultInfo.getCommand());
            out.write("\n");
        }
        catch (Throwable e)
        {
            // A failed write skips the remaining lines and is logged, and the width is still
            // returned.
            System.out.println("out.write() failed: " + e);
            e.printStackTrace();
        }

        return maxLength;
    }

    private int getLongestCLIString(List strings)
    {
        int length = 0;

        for (int i = 0; i < strings.size(); i++)
        {
            int len = ((String)strings.get(i)).length();

            if (len > length)
            {
                length = len;
            }
        }

        return length;
    }

    /**
     * Adds the eleven common labels first, then type-specific ones, then four labels shared by
     * both types. The order matters because dumpCLIJobResultInfo pairs labels with values by
     * index.
     */
    private List buildCLIStringList(String type)
    {
        List strings = new Vector();

        strings.add(myRB.getString("TASK_NAME"));
        strings.add(myRB.getString("ID"));
        strings.add(myRB.getString("TOOL"));
        strings.add(myRB.getString("STATUS"));
        strings.add(myRB.getString("OWNER"));
        strings.add(myRB.getString("RUN_BY_LOWER"));
        strings.add(myRB.getString("START_TIME_LOWER"));
        strings.add(myRB.getString("END_TIME_LOWER"));
        strings.add(myRB.getString("DURATION"));
        strings.add(myRB.getString("TARGET"));
        strings.add(myRB.getString("COMMAND"));

        // MSA or SSA CLI?
        if (type.equalsIgnoreCase("msa"))
        {
            strings.add(myRB.getString("TOOL_RAN_ON"));
            strings.add(myRB.getString("EXIT_CODE_LOWER"));
        }
        else
        {
            strings.add(myRB.getString("SYSTEM_NAME"));
            strings.add(myRB.getString("STATUS"));
            strings.add(myRB.getString("EXIT_CODE_LOWER"));
            strings.add(myRB.getString("SUMMARY_STATUS"));
            strings.add(myRB.getString("FILES_COPIED_LOWER"));
            strings.add(myRB.getString("SOURCE"));
            strings.add(myRB.getString("DESTINATION"));
        }

        strings.add(myRB.getString("STDOUT"));
        strings.add(myRB.getString("STDERR"));
        strings.add(myRB.getString("EXCEPTION_CLASS"));
        strings.add(myRB.getString("EXCEPTION"));

        return strings;
    }

    // Used to dump the print job result info
    private void dumpPrintJobResultInfo(JspWriter out)
    {
        // The whole table is built in memory and written with a single println, so nothing reaches
        // the page until the markup is complete.
        StringBuffer buf = new StringBuffer();

        // Output the Result header
        buf.append("<table border='0' cellpadding='1' cellspacing='0' width='");
        // Fixed width for printing, unlike the full and simple formats, which use 100%.
        buf.append("700");
        buf.append("'>");

        buf.append("<tr>");
        buf.append("<td align='right'>");
        // The link calls the browser's print function on the current page.
        buf.append("<a href='javascript:print()'>");
        buf.append(myRB.getString("PRINT"));
        buf.append("</a>");
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td>&nbsp;&nbsp;");
        buf.append("<font class='subwindow-header'>");
        buf.append(myRB.getString("ID"));
        buf.append(":&nbsp;");
        buf.append(mySelectedJobResultInfo.getID());
        buf.append("</font>");
        buf.append("</td>");
        buf.append("</tr>");
        buf.append("</table>");
        buf.append("<br>");

        buf.append("<table border='0' cellpadding='1' cellspacing='0'>");

        buf.append("<tr>");
        buf.append("<td style='width:15%' nowrap>");
        buf.append(myRB.getString("STATUS"));
        buf.append(":&nbsp;</td>");
        buf.append("<td style='width:35%' nowrap>");
        buf.append(mySelectedJobResultInfo.getStatus());
        buf.append("</td>");
        buf.append("<td style='width:15%' nowrap>&nbsp;");
        buf.append(myRB.getString("START_TIME_LOWER"));
        buf.append(":&nbsp;</td>");
        buf.append("<td style='width:35%' nowrap>");
        buf.append(mySelectedJobResultInfo.getStartTime());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap>");
        buf.append(myRB.getString("TASK_NAME"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        // Task name, tool, owner and run-by are entity-encoded before insertion. Status, ID,
        // times, duration and the non-link target are appended as returned.
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResultInfo.getTaskName()));
        buf.append("</td>");
        buf.append("<td nowrap>&nbsp;");
        buf.append(myRB.getString("END_TIME_LOWER"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getEndTime());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap>");
        buf.append(myRB.getString("TOOL"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResultInfo.getToolName()));
        buf.append("</td>");
        buf.append("<td nowrap>&nbsp;");
        buf.append(myRB.getString("DURATION"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getDuration());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap>");
        buf.append(myRB.getString("OWNER"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResultInfo.getOwner()));
        buf.append("</td>");
        buf.append("<td nowrap>&nbsp;");
        buf.append(myRB.getString("TARGET"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        // Print output uses the target without a link, while the full format uses getTarget.
        buf.append(mySelectedTaskResultInfo.getNonLinkTarget());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap>");
        buf.append(myRB.getString("RUN_BY_LOWER"));
        buf.append(":&nbsp;</td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedJobResultInfo.getRunBy()));
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap>");
        buf.append(myRB.getString("COMMAND"));
        buf.append(":&nbsp;</td>");
        buf.append("<td colspan='3'>");
        // The command gets its own row spanning three columns and passes through transformHTML
        // instead of encodeHtmlEntities.
        buf.append(InvalidCharCheck.transformHTML(mySelectedTaskResultInfo.getCommand()));
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("</table>");

        try
        {
            // Dump this information to the html page
            out.println(buf.toString());
        }
        catch (Throwable e)
        {
            // Write errors are logged and swallowed, so the caller is not interrupted.
            System.out.println("out.println() failed: " + e);
            e.printStackTrace();
        }
    }

    // Used to dump the job result info
    private void dumpFullJobResultInfo(JspWriter out)
    {
        StringBuffer buf = new StringBuffer();

        InvalidCharCheck invalidCheck = new InvalidCharCheck();

        // Output the Result header
        buf.append("<table border='0' cellpadding='1' cellspacing='0'");
        buf.append(" style='width:100%'>");

        buf.append("<tr>");
        buf.append("<td style='width:15%' nowrap><b>");
        buf.append(myRB.getString("STATUS"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td style='width:35%' nowrap>");
        buf.append(mySelectedJobResultInfo.getStatus());
        buf.append("</td>");
        buf.append("<td style='width:15%' nowrap><b>&nbsp;");
        buf.append(myRB.getString("TARGET"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td style='width:35%' nowrap>");
        // getTarget and getTaskNameLink are appended without encoding, unlike the owner, tool and
        // run-by fields.
        buf.append(mySelectedTaskResultInfo.getTarget());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("ID"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getID());
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("RUN_BY_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedJobResultInfo.getRunBy()));
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("TASK_NAME"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedTaskResultInfo.getTaskNameLink());
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("START_TIME_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getStartTime());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("TOOL"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResultInfo.getToolName()));
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("END_TIME_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getEndTime());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("OWNER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResultInfo.getOwner()));
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("DURATION"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getDuration());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("COMMAND"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td colspan='3'>");
        String check = mySelectedTaskResultInfo.getCommand();
        // Command text passes through transformHTML, the same as in the print format.
        buf.append(invalidCheck.transformHTML(check));
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("</table>");

        try
        {
            // Dump this information to the html page
            out.println(buf.toString());
        }
        catch (Throwable e)
        {
            System.out.println("out.println() failed: " + e);
            e.printStackTrace();
        }
    }

    // Used to dump the simple task instance result info
    private void dumpBasicJobResultInfo(JspWriter out)
    {
        // The simple format shows status, ID, run-by and the three timing fields in three rows of
        // two pairs. It has no task fields, matching format 0's lack of a task result object.
        StringBuffer buf = new StringBuffer();

        // Output the Result header
        buf.append("<table border='0' cellpadding='1' cellspacing='0'");
        buf.append(" style='width:100%'>");

        buf.append("<tr>");
        buf.append("<td style='width:15%' nowrap><b>");
        buf.append(myRB.getString("STATUS"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td style='width:35%' nowrap>");
        buf.append(mySelectedJobResultInfo.getStatus());
        buf.append("</td>");
        buf.append("<td style='width:15%' nowrap><b>&nbsp;");
        buf.append(myRB.getString("START_TIME_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td style='width:35%' nowrap>");
        buf.append(mySelectedJobResultInfo.getStartTime());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("ID"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getID());
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("END_TIME_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getEndTime());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("RUN_BY_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedJobResultInfo.getRunBy()));
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("DURATION"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedJobResultInfo.getDuration());
        buf.append("</td>");
        buf.append("</tr>");

        buf.append("</table>");

        try
        {
            // Dump this information to the html page
            out.println(buf.toString());
        }
        catch (Throwable e)
        {
            System.out.println("out.println() failed: " + e);
            e.printStackTrace();
        }
    }

    // Used to add a job to the list
    public void addJob(String jobID)
    {
        // Make sure the jobID is well formed
        String realJobID = myJobIDUtil.getFullJobID(jobID);

        // Create a new MxJobData object
        MxJobData jobData = null;

        try {
            // MxJobData is built before the duplicate check, so a job whose data cannot be created
            // is never added. Any exception in this block is swallowed and the call returns
            // quietly.
            jobData = new MxJobData(myJobFormat, realJobID, myUser);

            // Have we already added this job?
            synchronized(myJobs)
            {
                for (int i = 0; i < myJobs.size(); i++)
                {
                    MxJobData data = (MxJobData)myJobs.get(i);

                    // Compares each stored ID with the jobID argument as passed in, ignoring case.
                    if (data.getJobID().equalsIgnoreCase(jobID))
                    {
                        // The job has already been added
                        return;
                    }
                }

                // New jobs are appended, so existing rows keep their positions and myIndex stays
                // valid.
                myJobs.add(jobData);
            }
        }
        catch (Throwable e) { }

        return;
    }

    // Used to update the selected Job
    public MxJobData updateSelectedJob()
    {
        // With no selection, nothing is refreshed and null is returned.
        if (mySelectedJob == null)
        {
            return null;
        }

        // Update the job
        try
        {
            // A failed refresh is swallowed, and the result objects are then rebuilt from whatever
            // job data is held.
            mySelectedJob.updateJobData();
        }
        catch (Throwable e) { }

        // Init the result info
        mySelectedJobResultInfo.initTaskInstanceResultInfo(
            mySelectedJob.getJob());

        // Only formats 1 and 2 refresh the task result here, so in format 3 it keeps the values
        // set at selection time.
        if ((myJobFormat == 1) ||
            (myJobFormat == 2))
        {
            mySelectedTaskResultInfo.initTaskResultInfo(
                getSelectedJobParentTask(),
                mySelectedJob.getJob());
        }

        return mySelectedJob;
    }

    // Used to update a job
    public MxJobData updateJob(String jobID)
    {
        MxJobData jobData = null;

        synchronized(myJobs)
        {
            // Linear search ignoring case. jobData is reset to null on each miss, so it is
            // non-null after the loop only when a match broke out.
            for (int i = 0; i < myJobs.size(); i++)
            {
                jobData = (MxJobData)myJobs.get(i);

                if (jobData.getJobID().equalsIgnoreCase(jobID))
                {
                    break;
                }
                else
                {
                    jobData = null;
                }
            }
        }

        if (jobData == null)
        {
            // Add it
            addJob(jobID);
            // jobData is still null here, so when the job was missing the caller gets null even if
            // addJob added it.
            return jobData;
        }

        // Update it
        try
        {
            jobData.updateJobData();
        }
        catch (Throwable e) { }

        // Update the selected Job?
        if (isJobSelected() &&
            jobData.getJobID().equals(mySelectedJob.getJobID()))
        {
            mySelectedJobResultInfo.initTaskInstanceResultInfo(
                jobData.getJob());

            if ((myJobFormat == 1) ||
                (myJobFormat == 2))
            {
                // Refreshes the task result from mySelectedJob, which is the same entry as jobData
                // whenever this branch runs.
                mySelectedTaskResultInfo.initTaskResultInfo(
                    getSelectedJobParentTask(),
                    mySelectedJob.getJob());
            }
        }

        return jobData;
    }

    // Used to remove a job
    public void removeJob(String jobID)
    {
        synchronized(myJobs)
        {
            for (int i = 0; i < myJobs.size(); i++)
            {
                MxJobData jobData = (MxJobData)myJobs.get(i);

                if (jobData.getJobID().equalsIgnoreCase(jobID))
                {
                    // Only the first matching entry is removed. Returning at once means the loop
                    // never continues over indices shifted by the removal.
                    myJobs.remove(i);
                    return;
                }
            }
        }
    }

    // Used to remove all job objects
    public void clear()
    {
        synchronized(myJobs)
        {
            // Clears the entries but not mySelectedJob or myIndex.
            myJobs.clear();
        }
    }

    // Used to get the size of the vector
    public int numJobs()
    {
        int size = 0;

        synchronized(myJobs)
        {
            size = myJobs.size();
        }

        return size;
    }
}
