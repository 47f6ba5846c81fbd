/*
 * Turns job and target states into display strings: a localized label, optionally preceded by a
 * status icon and wrapped in an html tag. getJobStatus and getTargetStatus follow the same path:
 * they load the resource bundle, then append an image fragment and a label, each chosen by
 * comparing the state against the known constants in turn. The bundle is cached on the instance
 * after the first successful load.
 */
package com.hp.mx.portal.taskandjob;

import com.hp.mx.core.jobmanager.MxJobState_t;
import com.hp.mx.dtf.MxTargetState_t;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MxStatus
{
   /**
    * Holds the icon helper for this instance; the image methods pick an icon by an index pair.
    */
   private MxStatusIcons myStatusIcons = new MxStatusIcons();
   private ResourceBundle myRB = null;
	
   public String getJobStatus(MxJobState_t state, boolean useImages, java.util.Locale locale)
   {
      StringBuffer status = new StringBuffer("");
	  
      // Loads the bundle only on the first call; every later call keeps the bundle from that first
      // call, whatever locale it is given.
      getRB(locale);

      if ( state != null )
      {
         // With images on, the output has the form "<html><img src='icon'>&nbsp;label</html>". A
         // null state gives an empty string.
         if ( useImages )
         {
            status.append("<html>");
            addJobStatusImage(state, status);
         }
		 
         addJobStatusString(state, status);
         
         if ( useImages )
         {
            status.append("</html>");
         }
      }
      
      return status.toString();
   }
	
   /**
    * Same structure as getJobStatus but for per-target states, which include COPYING and KILLED in
    * place of the job-only states.
    */
   public String getTargetStatus(MxTargetState_t state, boolean useImages, java.util.Locale locale)
   {
      StringBuffer status = new StringBuffer("");
	  
      getRB(locale);

      if ( state != null )
      {
         if ( useImages )
         {
            status.append("<html>");
            addTargetStatusImage(state, status);
         }
		 
         addTargetStatusString(state, status);
         
         if ( useImages )
         {
            status.append("</html>");
         }
      }
      
      return status.toString();
   }

   /**
    * A state that matches none of the branches still produces "<img src=''>&nbsp;", an image tag
    * with an empty source.
    */
   private void addTargetStatusImage(MxTargetState_t state, StringBuffer status)
   {
      status.append("<img src='");
      if ( MxTargetState_t.PENDING.equals(state) )
      {
         status.append(myStatusIcons.getIcon(4, 11));
      }
      else if ( MxTargetState_t.COPYING.equals(state) )
      {
         // COPYING, RUNNING and COMPLETE share one icon, so only the label tells them apart.
         status.append(myStatusIcons.getIcon(6, 11));
      }
      else if ( MxTargetState_t.RUNNING.equals(state) )
      {
         status.append(myStatusIcons.getIcon(6, 11));
      }
      else if ( MxTargetState_t.COMPLETE.equals(state) )
      {
         status.append(myStatusIcons.getIcon(6, 11));
      }
      else if ( MxTargetState_t.FAILED.equals(state) )
      {
         status.append(myStatusIcons.getIcon(0, 11));
      }
      else if ( MxTargetState_t.KILLED.equals(state) )
      {
         status.append(myStatusIcons.getIcon(1, 11));
      }
      else if ( MxTargetState_t.CANCELLED.equals(state) )
      {
         status.append(myStatusIcons.getIcon(2, 11));
      }
	  
      // The non-breaking space separates the icon from the label appended next.
      status.append("'>&nbsp;");		
   }
	
   private void addTargetStatusString(MxTargetState_t state, StringBuffer status)
   {
      // A state that matches none of the branches appends no label, so the result holds only the
      // image fragment, or is empty without images.
      if ( MxTargetState_t.PENDING.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_PENDING_LABEL"));
      }
      else if ( MxTargetState_t.COPYING.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_COPYING_LABEL"));
      }
      else if ( MxTargetState_t.RUNNING.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_RUNNING_LABEL"));
      }
      else if ( MxTargetState_t.COMPLETE.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_COMPLETE_LABEL"));
      }
      else if ( MxTargetState_t.FAILED.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_FAILED_LABEL"));
      }
      else if ( MxTargetState_t.KILLED.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_KILLED_LABEL"));
      }
      else if ( MxTargetState_t.CANCELLED.equals(state) )
      {
         status.append(myRB.getString("TARGET_STATUS_CANCELLED_LABEL"));
      }
   }	

   /**
    * Mirrors addTargetStatusImage for job states; LAUNCHED, RUNNING and COMPLETE share one icon,
    * and SOME_FAILURES shares its icon with the target KILLED state.
    */
   private void addJobStatusImage(MxJobState_t state, StringBuffer status)
   {
      status.append("<img src='");
      if ( MxJobState_t.Values.CANCELLED.equals(state) )
      {
         status.append(myStatusIcons.getIcon(2, 11));
      }
      else if ( MxJobState_t.Values.COMPLETE.equals(state) )
      {
         status.append(myStatusIcons.getIcon(6, 11));
      }
      else if ( MxJobState_t.Values.FAILED.equals(state) )
      {
         status.append(myStatusIcons.getIcon(0, 11));
      }
      else if ( MxJobState_t.Values.LAUNCHED.equals(state) )
      {
         status.append(myStatusIcons.getIcon(6, 11));
      }
      else if ( MxJobState_t.Values.PENDING.equals(state) )
      {
         status.append(myStatusIcons.getIcon(4, 11));
      }
      else if ( MxJobState_t.Values.RUNNING.equals(state) )
      {
         status.append(myStatusIcons.getIcon(6, 11));
      }
      else if ( MxJobState_t.Values.SOME_FAILURES.equals(state) )
      {
         status.append(myStatusIcons.getIcon(1, 11));
      }
	  
      status.append("'>&nbsp;");		
   }
	
   /**
    * Bundle keys follow the pattern JOB_STATUS_<state>_LABEL, parallel to the TARGET_STATUS keys.
    */
   private void addJobStatusString(MxJobState_t state, StringBuffer status)
   {
      if ( MxJobState_t.Values.CANCELLED.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_CANCELLED_LABEL"));
      }
      else if ( MxJobState_t.Values.COMPLETE.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_COMPLETE_LABEL"));
      }
      else if ( MxJobState_t.Values.FAILED.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_FAILED_LABEL"));
      }
      else if ( MxJobState_t.Values.LAUNCHED.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_LAUNCHED_LABEL"));
      }
      else if ( MxJobState_t.Values.PENDING.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_PENDING_LABEL"));
      }
      else if ( MxJobState_t.Values.RUNNING.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_RUNNING_LABEL"));
      }
      else if ( MxJobState_t.Values.SOME_FAILURES.equals(state) )
      {
         status.append(myRB.getString("JOB_STATUS_SOME_FAILURES_LABEL"));
      }
   }
	
   private void getRB(Locale locale)
   {
      // Bundle already loaded for this instance, so the locale passed in is not consulted.
      if ( myRB != null )
      {
         return;
      }
      
      try
      {
         myRB = ResourceBundle.getBundle("com.hp.mx.portal.res.MxStatus", locale);
      }
      catch (MissingResourceException mre)
      {
         // Leaves the field null, so the next call tries to load the bundle again.
         myRB = null;
      }
   }
}
