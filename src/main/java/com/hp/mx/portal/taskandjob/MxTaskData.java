/*
 * Holds one task and the IDs of its jobs, and keeps a formatted task-list row for them.
 * Construction copies locale, time zone and job client from the login bean, loads the job IDs,
 * then formats the row through an MxTaskTableEntry. updateTaskData reloads the IDs and reformats
 * the row for a new task object, while refreshTaskData reloads the IDs only and leaves the row as
 * it was.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.client.MxJobClient;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class MxTaskData
{
   private final static DebugSubsystem myDebug =
                    DebugOutput.getDebugSubsystem("MxTaskData", "TaskData for Task List");

   private MxJobClient      myJobClient      = null;
   private MxLoginBean		myUser		     = null;
   private Locale			myLocale         = null;
   private TimeZone         myTimeZone       = TimeZone.getDefault();
   private TaskObject       myTask           = null;
   private MxObjectID       myTaskID         = null;
   private List             myJobIDs         = new Vector();
   private MxTaskTableEntry myTaskTableEntry = null;
        
   /**
    * Order matters: the job IDs must be loaded before the row is formatted from them.
    */
   public MxTaskData(TaskObject taskObj, MxLoginBean user)
   {
      initialize(taskObj, user);
		
      getJobIDs();

      myTaskTableEntry.formatTaskTableLine(myTask, myJobIDs);
   }

   /**
    * Builds a new table entry, but assigns the source's job-ID list and its entry's myTableEntry
    * rather than copying them, so both instances refer to the same objects.
    */
   public MxTaskData(MxTaskData taskData)
   {
      initialize(taskData.myTask, taskData.myUser);
		
      myJobIDs = taskData.myJobIDs;

      myTaskTableEntry.myTableEntry = taskData.myTaskTableEntry.myTableEntry;
   }

   /**
    * Calls methods on user and taskObj without checks, so a null for either throws
    * NullPointerException.
    */
   private void initialize(TaskObject taskObj, MxLoginBean user)
   {
      myUser             = user;
      myLocale           = myUser.getLocale();
      myTimeZone         = myUser.getTimeZone();
      myTask             = taskObj;
      myTaskID           = myTask.getObjectID();
      myJobClient        = myUser.getJobCtlr();
      myTaskTableEntry   = new MxTaskTableEntry(myUser);
   }
	
   private void getJobIDs()
   {
      // A task without an ID keeps the current list, which is initially empty.
      if (myTaskID == null) return;
		
      try
      {
         myJobIDs = myJobClient.getJobIDListForTask(myTaskID);
      }
      catch (Throwable e)
      {
         // Any failure during lookup yields an empty list rather than an exception.
         myJobIDs = new Vector();
      }
   }

   public List getJobIDList() { return myJobIDs; }
	
   public void refreshTaskData()
   {
      getJobIDs();
   }

   /**
    * Replaces the task and reformats its row; the previous job-ID list is discarded.
    */
   public void updateTaskData(TaskObject taskObj)
   {
      myTask = taskObj;
      myTaskID = myTask.getObjectID();

      getJobIDs();

      myTaskTableEntry.formatTaskTableLine(myTask, myJobIDs);
   }
	
   public List getTaskTableEntry() { return myTaskTableEntry.getTaskTableLine();}
	
   public TaskObject getTaskObject() { return myTask; }
	
   public MxObjectID getTaskID() { return myTaskID; }
}
