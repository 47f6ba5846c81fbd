/*
 * Builds one row of a per-target results table from a target status object: host name, status
 * text, exit code, an optional "copied/total" file count, and yes/no flags for stdout and stderr.
 * formatTargetTableLine stores the target and the copy settings, then calls the private getTarget*
 * methods in column order. Each of those caches its value in a field, so the public getters return
 * the values of the most recent row built. Lookup failures fall back to defaults, "" or 0 or the
 * "no" label, instead of aborting the row.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class MxTargetTableEntry
{
   private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("MxTargetTableEntry", "");

   private MxTaskAndJobResourceBundle myRB                 = null;	
   private MxTargetStatus             myTargetObject       = null;
   private String                     myName               = "";
   private String                     myStatus             = "";
   private int                        myExitCode           = 0;
   private int                        myFileCopyCount      = 0;
   private String                     myHasStdOut          = null;
   private String                     myHasStdErr          = null;
   private boolean                    myDisplayFilesCopied = false;
   private int                        myJobFileCopyCount   = 0;
   /**
    * The status formatter caches its resource bundle, so this entry keeps producing labels in the
    * locale used on its first call.
    */
   private MxStatus                   myStatusStr          = new MxStatus();
   /**
    * Defaults to true, so status cells include icon markup until showImages(false) is called.
    */
   private boolean                    myDisplayImages      = true;
   private Locale					  myLocale             = null;
	
   public MxTargetTableEntry(Locale locale)
   {		
      myLocale = locale;
      myRB = new MxTaskAndJobResourceBundle(myLocale);
   }

   public void showImages(boolean on)
   {
      myDisplayImages = on;
   }
	
   /**
    * Produces five cells, or six when filesCopied is true: name, status, exit code, optional file
    * count, stdout flag, stderr flag.
    */
   public List formatTargetTableLine(MxTargetStatus targetObj, boolean filesCopied, int fileCopyCount)
   {
      List targetInfo = new Vector();		
		
      // A null target gives an empty list, and the cached fields keep their values from the
      // previous row.
      if ( targetObj != null )
      {
         myTargetObject = targetObj;
         myDisplayFilesCopied = filesCopied;
         myJobFileCopyCount = fileCopyCount;

         targetInfo.add(getTargetName());
         targetInfo.add(getTargetStatus());
         targetInfo.add(getTargetExitCode());
         if (myDisplayFilesCopied)
         {
            // Example: a target that copied 3 of the job's 5 files gives "3/5".
            targetInfo.add(getTargetFileCopyCount() + "/" + myJobFileCopyCount);
         }
         targetInfo.add(getTargetHasStdOut());
         targetInfo.add(getTargetHasStdErr());
      }

      return targetInfo;
   }
	
   private String getTargetName()
   {
      myName = "";
      try	
      {
         myName = myTargetObject.getHostname();
      }
      catch (Throwable e)
      {
         System.out.println("myTargetObject.getHostname() failed: "+ e);
         e.printStackTrace();
      }

      return myName;
   }

   public String getName() { return myName; }
	
   private String getTargetStatus()
   {
      myStatus = "";
      MxTargetState_t tState = null;

      // Any failure is swallowed and leaves the status cell as "".
      try
      {
         tState = myTargetObject.getState();
         myStatus = myStatusStr.getTargetStatus(tState, myDisplayImages, myLocale);	        
      }
      catch (Throwable e)
      {
      }
      
      return myStatus;
   }

   public String getStatus() { return myStatus; }
	
   private String getTargetExitCode()
   {
      myExitCode = 0;
      try
      {
         myExitCode = myTargetObject.getExitCode();
      }
      catch (Throwable e)
      {
         System.out.println("myTargetObject.getExitCode() failed: "+ e);
         e.printStackTrace();
      }
      return Integer.toString(myExitCode);
   }

   public String getExitCode() { return Integer.toString(myExitCode); }
	
   //Returns 'Yes' if the target has stderr or exception text, 'No' otherwise
   private String getTargetHasStdErr()
   {
      String yes = myRB.getString("YES");
      String no = myRB.getString("NO");
      
      myHasStdErr = no;
      try
      {
         // Throws if there is no output object; that case is swallowed and the flag stays at the
         // "no" label.
         if (myTargetObject.getOutput().getStdErr().length > 0)
         {
            myHasStdErr = yes;
         }
      }
      catch (Throwable e)
      {
      }

      // A target with exception text is flagged "yes" even when its stderr is empty.
      if(myHasStdErr.equalsIgnoreCase(no) && (null != myTargetObject.getExceptionText()))
      {
         myHasStdErr = yes;
      }
		
      return myHasStdErr;
   }

   public String getHasStdErr() { return myHasStdErr; }

   //Returns 'Yes' if the target has stdout, 'No' if it doesn't have stdout
   private String getTargetHasStdOut()
   {
      // Same pattern as the stderr flag, but exception text is not considered here.
      myHasStdOut = myRB.getString("NO");
      try
      {
         if (myTargetObject.getOutput().getStdOut().length > 0)
         {
            myHasStdOut = myRB.getString("YES");
         }
      }
      catch (Throwable e)
      {
      }
		
      return myHasStdOut;
   }

   public String getHasStdOut() { return myHasStdOut; }
	
   private String getTargetFileCopyCount()
   {
      myFileCopyCount = 0;

      try
      {
         myFileCopyCount = myTargetObject.getFileCount();
      }
      catch (Throwable e)
      {
         System.out.println("myTargetObject.getFileCount() failed: "+ e);
         e.printStackTrace();
      }
      
      // Returns only this target's count; the caller appends the job-wide total.
      return Integer.toString(myFileCopyCount);
   }

   public String getFileCopyCount() { return Integer.toString(myFileCopyCount); }
}
