/*
 * Keeps a login user's list of MxTaskData entries, one chosen entry, and the result details of
 * that chosen entry for a JSP page. Add, update and remove find entries by TaskObject.equals and
 * lock on the current list object. selectTask records the entry and its row index. selectTask,
 * updateSelectedTask, and updateTask when it matches the selection, reload the one shared
 * MxTaskResultInfo. dumpSelectedTaskResultInfo later renders that object as an HTML table. The
 * isSelectedTask queries read the chosen entry and return fixed answers when nothing is chosen.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.taskmanager.ScheduleObject;
import com.hp.mx.core.taskmanager.ScheduleTypesIfc;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.InvalidCharCheck;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

public class MxTaskList
{
    // Setup the debug stuff
    private final static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem(
            "MxTaskList", "Task List");

    private MxLoginBean myUser = null;
    private Locale myLocale = null;
    private TimeZone myTimeZone = null;
    /**
     * The elements are cast to MxTaskData everywhere, so any list passed to setAllTaskData must
     * hold only MxTaskData.
     */
    private List myTasks = new Vector();
    private MxTaskData mySelectedTask = null;
    /**
     * One instance is reused for every selection and refilled by initTaskResultInfo, so it always
     * describes the most recently loaded task.
     */
    private MxTaskResultInfo mySelectedTaskResults = null;
    private MxJobClient myJobClient = null;
    private TaskClient myTaskClient = null;
    /**
     * Set only by a successful selectTask. clearSelection, clear and the remove methods leave it
     * unchanged, so it can point at a different or missing row afterwards.
     */
    private int myIndex = -1;
    private MxTaskAndJobResourceBundle myRB = null;

    public MxTaskList(MxLoginBean user)
    {
        myUser = user;
        myLocale = myUser.getLocale();
        myTimeZone = myUser.getTimeZone();
        myJobClient = myUser.getJobCtlr();
        myTaskClient = myUser.getTaskCtlr();
        mySelectedTaskResults = new MxTaskResultInfo(myUser);
        myRB = new MxTaskAndJobResourceBundle(myLocale);
    }

    /**
     * 
     * @return a List of copies of the task data
     */
    public List getAllTaskData()
    {
        // Each entry goes through the MxTaskData copy constructor while the lock is held, so the
        // caller gets new list and entry objects.
        List returnList = new Vector ();

        synchronized(myTasks) 
        {
            for(int i=0; i<myTasks.size(); i++)
            {
                returnList.add(new MxTaskData((MxTaskData)(myTasks.get(i))));
            }
        }
        
        return returnList;
    }
    
    public void setAllTaskData(List taskData)
    {
        synchronized(myTasks)
        {
            // The caller's list becomes the live list itself, so later adds and removes change
            // that same object. Threads already waiting hold the old list's lock.
            myTasks = taskData;
        }
    }
    
    public boolean isTaskSelected()
    {
        return (mySelectedTask == null ? false : true);
    }
    
    public MxTaskData getSelectedTaskData()
    {
        return mySelectedTask;
    }
    
    public int getSelectedTaskNumJobs()
    {
        return (mySelectedTask == null ? 0 : mySelectedTask.getJobIDList().size());
    }
    
    public TaskObject getSelectedTaskObject()
    {
        return (mySelectedTask == null ? null : mySelectedTask.getTaskObject());
    }
    
    public int getIndex()
    {
        return myIndex;
    }
       
    public MxTaskData addTask (TaskObject taskObj)
    {
        // The wrapper is built before the duplicate check and discarded if an entry with an equal
        // TaskObject exists. In that case null is returned and the list is unchanged.
        MxTaskData taskData = new MxTaskData(taskObj, myUser);
        MxTaskData data = null;
        
        synchronized(myTasks)
        {
            for (int i=0; i<myTasks.size(); i++)
            {
                data = (MxTaskData)(myTasks.get(i));
                            
                if(data.getTaskObject().equals(taskObj))
                    return null;
            }
            
            // Add this task
            myTasks.add(taskData);
        }
        
        return taskData;
    }
    
    public MxTaskData updateTask (TaskObject taskObj)
    {
        MxTaskData taskData = null;
        
        synchronized(myTasks)
        {
            for(int i=0; i<myTasks.size(); i++)
            {
                taskData = (MxTaskData)(myTasks.get(i));
                            
                if(taskData.getTaskObject().equals(taskObj))
                    break;
            
                // Clearing after each miss makes taskData null when the loop finds no match, which
                // the check below returns.
                taskData = null;
            }
        }
        
        if (taskData == null) return taskData;
        
        // Update the data with the new task object info
        taskData.updateTaskData(taskObj);
        
        // Refresh the results information if this is the selected task
        if(mySelectedTask != null)
        {
        	// The results panel is reloaded only when the updated task equals the selected one, so
        	// other updates leave it untouched.
        	if(taskObj.equals(mySelectedTask.getTaskObject()))
                mySelectedTaskResults.initTaskResultInfo(taskObj);
        }
        
        // return this task's new data
        return taskData;
    }
    
    public MxTaskData updateSelectedTask (TaskObject taskObj)
    {
        MxTaskData taskData = null;
        
        synchronized(myTasks)
        {
            // myIndex is used without a check, so with no selection (-1) or a stale index, get
            // throws and the exception is not caught.
            taskData = (MxTaskData)(myTasks.get(myIndex));
        }
        
        // Update the data with the new task object info
        taskData.updateTaskData(taskObj);
        mySelectedTaskResults.initTaskResultInfo(taskObj);
        
        // return this task's new data
        return taskData;
    }
    
    public void removeTask (TaskObject taskObj)
    {
        MxTaskData taskData = null;
        
        synchronized(myTasks)
        {
            for(int i=0; i<myTasks.size(); i++)
            {
                taskData = (MxTaskData)(myTasks.get(i));
                            
                // Only the first matching entry is removed. The selection and index are not
                // adjusted.
                if(taskData.getTaskObject().equals(taskObj))
                {
                    myTasks.remove(i);
                    break;
                }
            }
        }
    }
    
    public void removeSelectedTask ()
    {
        synchronized(myTasks)
        {
            try
            {
                // An invalid index is swallowed here, but the selection is still cleared.
                myTasks.remove(myIndex);
            }
            catch (Throwable e)
            {
                // do nothing
            }
        }
            
        mySelectedTask = null;
    }
    
    public void clear()
    {
        synchronized(myTasks)
        {
            myTasks.clear();
        }
        
        mySelectedTask = null;
    }
    
    public void clearSelection()
    {
        mySelectedTask = null;
    }

    /**
     * No selection counts as existing. Otherwise the task exists only if getTask returns without
     * throwing; its result is ignored, and any Throwable means false.
     */
    public boolean doesSelectedTaskStillExist()
    {
        boolean ret = true;
        
        if(mySelectedTask == null)
            return ret;

        try 
        {
            myTaskClient.getTask(mySelectedTask.getTaskID());
        }
        catch (Throwable e)
        {
            ret = false;
        }
        
        return ret;
    }

    public boolean selectTask(int row)
    {
        boolean success = true;
        
        synchronized(myTasks)
        {
            // A bad row throws inside get, which clears the selection and leaves myIndex at its
            // old value.
            try { mySelectedTask = (MxTaskData)(myTasks.get(row)); }
            catch(Throwable e) { success = false; mySelectedTask=null;}
        }
        
        if (success)
        {
            myIndex = row;
            // The results are reloaded outside the lock, only after a successful lookup.
            mySelectedTaskResults.initTaskResultInfo(mySelectedTask.getTaskObject());
        }
        
        return success;
    }

    public boolean isSelectedTaskRunning()
    {
        // With nothing selected this reports running, the opposite default from the other queries.
        if(!isTaskSelected())
            return true;
        
        boolean taskRunning = true;
        
        List tableEntry = mySelectedTask.getTaskTableEntry();
        // The task counts as running when the third column of its table entry contains "%", for
        // example "45%". Text without "%" means not running.
        String lastRun = tableEntry.get(2).toString();
        int runIndex = lastRun.indexOf("%");
        
        if(runIndex == -1)
            taskRunning = false;

        return taskRunning;
    }
    
    public boolean isSelectedTaskDisabled()
    {
        if(!isTaskSelected())
            return false;
        
        return mySelectedTask.getTaskObject().getSchedule().getScheduleIsDisabled();
    }
    
    public boolean isSelectedTaskCriteriaDriven()
    {
        if(!isTaskSelected())
            return false;
        
        boolean isTaskCriteriaDriven = false;
        
        ScheduleObject schedObj = mySelectedTask.getTaskObject().getSchedule();
        
        // Criteria-driven means the schedule fires when a target is added to or removed from a
        // query.
        if(schedObj.getScheduleType() == ScheduleTypesIfc.WHEN_ADDED_TO_QUERY ||
           schedObj.getScheduleType() == ScheduleTypesIfc.WHEN_REMOVED_FROM_QUERY )
        {
            isTaskCriteriaDriven = true;
        }
        
        return isTaskCriteriaDriven;
    }
    
    public boolean isSelectedTaskOwnedByUser()
    {
        if(!isTaskSelected())
            return false;
        
        boolean isTaskOwner = true;

        TaskObject taskObj = mySelectedTask.getTaskObject();
        
        // The owner must equal the user's name string exactly, with case significant.
        if(!taskObj.getTaskOwner().equals(myUser.getMxUser().getNameString()))
        {
            isTaskOwner = false;
        }
        
        return isTaskOwner;
    }
    
    public boolean isSelectedTaskDeletable()
    {
        if(!isTaskSelected())
            return false;
        
        boolean taskDeletable = true;
        
        TaskObject taskObj = mySelectedTask.getTaskObject();
        
        // A task whose object is null counts as deletable. Only a system-defined task is refused.
        if(taskObj != null && taskObj.getIsSystemDefined())
        {
            taskDeletable = false;
        }
        
        return taskDeletable;
    }
    
    public void dumpSelectedTaskResultInfo(JspWriter out)
    {
        StringBuffer buf = new StringBuffer();
        InvalidCharCheck invalidCharCheck = new InvalidCharCheck();
        
        buf.append("<table border='0' cellpadding='1' cellspacing='0' style='width:100%'>");
        buf.append("<tr>");
        buf.append("<td nowrap>&nbsp;</td>");
        buf.append("<td nowrap>&nbsp;</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("LAST_MODIFIED"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedTaskResults.getLastModified());
        buf.append("</td>");
        buf.append("</tr>");
        buf.append("<tr>");
        buf.append("<td style='width:15%' nowrap><b>");
        buf.append(myRB.getString("TASK_NAME"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td style='width:35%' nowrap>");
        // Task name, target, tool and owner are entity-encoded, and the command goes through
        // transformHTML. Last modified, schedule and next run are appended as returned.
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResults.getTaskName()));
        buf.append("</td>");
        buf.append("<td style='width:15%' nowrap><b>&nbsp;");
        buf.append(myRB.getString("TARGET"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td style='width:35%' nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResults.getTarget()));
        buf.append("</td>");
        buf.append("</tr>");
        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("TOOL"));
        buf.append(":&nbsp;</b></b></td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResults.getToolName()));
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("SCHEDULE"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedTaskResults.getSchedule());
        buf.append("</td>");
        buf.append("</tr>");
        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("OWNER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(MxHtmlUtil.encodeHtmlEntities(mySelectedTaskResults.getOwner()));
        buf.append("</td>");
        buf.append("<td nowrap><b>&nbsp;");
        buf.append(myRB.getString("NEXT_RUN_LOWER"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td nowrap>");
        buf.append(mySelectedTaskResults.getNextRun());
        buf.append("</td>");
        buf.append("</tr>");
        buf.append("<tr>");
        buf.append("<td nowrap><b>");
        buf.append(myRB.getString("COMMAND"));
        buf.append(":&nbsp;</b></td>");
        buf.append("<td colspan='3'>");
        buf.append(invalidCharCheck.transformHTML(mySelectedTaskResults.getCommand()));
        buf.append("</td>");
        buf.append("</tr>");
        buf.append("</table>");
        
        // A write failure is printed and not rethrown, so the page continues without the table.
        try {out.println(buf.toString());}
        catch(Throwable e)
        {
            System.out.println("out.println() failed: " + e);
            e.printStackTrace();
        }
    }
    
    public int numTasks()
    {
        int size;
        
        // The count is read under the lock, but the list can change before the caller uses it.
        synchronized(myTasks)
        {
            size = myTasks.size();
        }
        
        return size;
    }
}
