package com.hp.mx.core.tools.polling;

import com.hp.mx.core.automation.ConstructionStateEvent;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.components.DefaultDeviceAutomationPoolingTask;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.XERand;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Title:        HardwareStatusPollingComponent
 * Description:  Task component that polls the hardware status of devices, running a
 * HardwareStatusPolling worker on a pooled thread for each device.
 */
public class HardwareStatusPollingComponent extends DefaultDeviceAutomationPoolingTask 
   {
    public static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("HardwareStatusPolling", "debug for Hardware status polling ") ;

    private HardwareStatusPollingTaskModel myPollingDataModel;
    private static int DEFAULT_THREAD_COUNT = 10 ;
    //Counts constructions until the random seed is refreshed.
    private static short seedCounter=0;


    public void setDataModel( TaskUserParameters theDataModel )
      {
        super.setDataModel(theDataModel);
        myDebug.log(1,"In The Hardware Status Polling Component Set data model") ;
        if ( theDataModel == null )
         {
           myPollingDataModel = new HardwareStatusPollingTaskModel() ;
         }
        else
         {
           myPollingDataModel = (HardwareStatusPollingTaskModel)theDataModel;
         }
      }
    /**
     * This method returns the "preferred" amount of threads that this
     * component can run concurrently, read from the global settings.
     *
     *  @return int preferred thread count
     */
    public int getPrefferedThreadCount()
      {
      // A non-numeric setting throws NumberFormatException here; a missing one falls back to 10
      // threads.
      int ThreadCount=Integer.valueOf(GlobalSettings.getProperty("HardwareStatusPollingThreadCount", (new Integer(DEFAULT_THREAD_COUNT)).toString())).intValue();
      return ThreadCount;
      }

    /**
     * And "override" method and is needed by the threading model objects
     * used here.  It returns a new worker object.
     */
   public Runnable getWorkerClassObject()
      {
        myDebug.log(1,"About to return new hardware status polling") ;
        return ( new HardwareStatusPolling() ) ;
      }

/** Refreshes the random seed every 7th construction
 */
public void constructionStarting( ConstructionStateEvent cse )
  {
  super.constructionStarting(cse);
  // The counter is static, so it counts constructions across all instances and is not
  // synchronized.
  ++seedCounter;
  //used to update the seed every 7th task
  if (seedCounter==7)
    {
    long seed=System.currentTimeMillis();
    XERand.updateSeed(seed);
    seedCounter=0;
    }
  }

    /** Returns the name of this component
    */
   public String ComponentName()
     {
       return ("HardwareStatusPolling") ;
     }

    /** Returns the debug logger of this component
     */
    public DebugSubsystem getDebugLogger()
      {
        return (myDebug) ;
      }


 	/**
      * And "override" method.
      * This is the entry point into ALL processing for the Hardware Status Polling
      * component, and hence the entry point for all running threads.
 	 */
   public boolean determineOutputState( boolean comingFromPath )
	  {
       super.determineOutputState( comingFromPath ) ;
       updateCurrentTargetStatus(MxTargetState_t.RUNNING) ;
       // A worker is started only when the call comes from the path and the task was not
       // cancelled; otherwise the target is marked cancelled.
       if ( comingFromPath && !getIsTaskCancelled() )
         {
           // Check in case a device was deleted before returning here...
           if ( (getDevice() == null) || getDevice().isDeviceDeleted() )
             {
               updateCurrentTargetStatus(MxTargetState_t.CANCELLED) ;
               return false ;
             }

           // A device that cannot be polled is marked complete without starting a worker, and
           // false is returned.
           if ( !getDevice().getCanDeviceBePolled() )
             {
               updateCurrentTargetStatus(MxTargetState_t.COMPLETE) ;
               return false ; // don't return true
             }
           HardwareStatusPolling s = null ;
           try
            {
              s = (HardwareStatusPolling)popWorkerObject() ;
            }
           catch ( Exception ex )
            {
              myDebug.log(1,"Hardware polling exception in get poller "+ex ) ;
              return false ;
            }
           s.setDevice(getDevice()) ;
           s.setDataModel(myPollingDataModel) ;

           // Assign the target status object that was allocated to this component
           // to the worker object, so it can be completed when the thread finishes.
           s.setCurrentTargetStatus( getCurrentTargetStatus() ) ;

           startThread(s) ;
         }
      else
       {
         myDebug.log(15,"Hardware polling was cancelled..") ;
         updateCurrentTargetStatus(MxTargetState_t.CANCELLED) ;
         return false ;
       }

       return true ;
    }

 	/**
 	 * Every threaded component must at some point be completed,
     * here's the code for this to happen.  Note the component
     * using this object MUST call the super method.
     *
     *  @param  theWorker - this is the thread that executed
 	 */
   public void threadCompletedRun(Runnable theWorker)
  	 {
        HardwareStatusPolling aPoller = (HardwareStatusPolling)theWorker ;
        // The target status must have been set in determineOutputState, otherwise this throws; it
        // is marked complete before the super call releases the worker.
        aPoller.getCurrentTargetStatus().setState(MxTargetState_t.COMPLETE) ;
        updateCurrentTargetStatus( aPoller.getCurrentTargetStatus() ) ;

       super.threadCompletedRun(theWorker) ;
	  }



      public String getDetailHtml(boolean checkIfImplemented)
        {

        // With checkIfImplemented true an empty string is returned, without building any detail.
        if (checkIfImplemented) return "";
        StringBuffer myText = new StringBuffer(8000);

        myText.append(super.getDetailHtml(checkIfImplemented));
        if (getWorkerThreadCache().getThreadsInUse()>0) {
            Vector threadList = getWorkerThreadCache().getThreadsInUseList();
            Enumeration e = threadList.elements();
            myText.append("<table border=\"1\" width=\"100%\" cellspacing=\"1\" cellpadding=\"3\">");
            //SETTING THE 1st HEADER
            myText.append("<tr><td>Device</td></tr>");

            //SETTING THE 1st RECORD
            try {
                int i=1;
                while (e.hasMoreElements()) {
                    Runnable rt = (Runnable)e.nextElement();
                    //Get type from the worker thread
                    if (rt instanceof HardwareStatusPolling) {
                        HardwareStatusPolling aPoller = (HardwareStatusPolling)rt ;

                        myText.append("<tr><td>");
                        myText.append(aPoller.getDevice());
                        myText.append("</td><td>");
                        myText.append(aPoller.getCurrentRunningPlugin());
                        myText.append("</td></tr>");
                    }
                i++;
                }
            } catch (Exception ex) {
               myText.append("Error getting data... "+ex) ;
            }
            myText.append("</table>");

        }

        return myText.toString();
        } //getDetailHtml

  }
