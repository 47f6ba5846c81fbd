package com.hp.mx.core.taskmanager;

import com.hp.mx.core.toolmanager.MxAppLaunchTool;
import com.hp.mx.core.toolmanager.MxAutomationTool;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxSSACommandTool;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.core.toolmanager.filter.MxToolFilter;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * Factory is used to create Runnable Tasks based from existing Tool objects.
 * A factory is used since Java does not support
 * constructors that can return different objects based on args. This class assumes
 * that to create a task from a task object, you must have an Tool object that
 * was already read from the database.
 *
 */

public class MxRunnableTaskFactory {
    /**
     * The TaskEngine debug subsystem.
     */
    private final static DebugSubsystem myDebug  =
            DebugOutput.getDebugSubsystem( "TaskEngine",   "This debug level is for the task scheduler and run engines " );


    /**
     * Static method that will return a Runnable Task which is typed properly
     * for the tool passed in.
     * @param  theTasksTool Tool to use to create the new runnable task.
     * @return MxRunnableTask created from the tool and specified as the type of the
     *         previous tool
     * @exception MxUndefinedToolException  thrown when the tool cannot be determined
     *            so an Runnable Task cannot be created.
     */
    public static MxRunnableTask getInstance( MxTool theTasksTool) throws MxUndefinedToolException
    {
        // The assert only fires when assertions are enabled. Otherwise a null tool reaches the
        // exception with an empty name below.
        assert ( theTasksTool != null );
        MxRunnableTask retTask = null;

        if ( theTasksTool != null )
        {
            // Now we need to find the type of tool it is so we can construct the
            // proper runnable task.
            if (( theTasksTool instanceof MxMSACommandTool ) )
            {
                // Check to see if the Operating system is windows if so creating a Windows Runnable.
                MxToolFilter osFilter = theTasksTool.getIncludeOSFilter();
                // The Windows task is chosen only when a non-OR include filter's text contains
                // "winnt", in any case. A null filter or an OR filter gets the generic MSA task.
                if ( osFilter != null &&
                     osFilter.isOrFilter() == false &&
                     osFilter.toString().toLowerCase().indexOf("winnt") >= 0 )
                {
                    retTask = new MxRunnableMSAWindowsCommandTask( (MxMSACommandTool) theTasksTool );
                }
                else  
                {                  
                    retTask = new MxRunnableMSACommandTask( (MxMSACommandTool) theTasksTool );
                }                                   
                myDebug.log( 10, "Created runnable MSA task " );
            }
            else if ( theTasksTool instanceof MxSSACommandTool )
            {
                retTask = new MxRunnableSSACommandTask( (MxSSACommandTool) theTasksTool );
                myDebug.log( 10, "Created runnable SSA task " );
            }
            else if ( theTasksTool instanceof MxAutomationTool )
            {
                retTask = new MxRunnableAutomationTask( (MxAutomationTool) theTasksTool );
                myDebug.log( 10, "Created runnable automation task " );
            }
            else if ( theTasksTool instanceof MxAppLaunchTool )
            {
                retTask = new MxRunnableAppLaunchCommandTask( (MxAppLaunchTool) theTasksTool );             
                myDebug.log( 10, "Created runnable app launch task " );
            }
            else if ( theTasksTool instanceof MxWebLaunchTool )
            {
                retTask = new MxRunnableWebLaunchTask( (MxWebLaunchTool) theTasksTool );             
                myDebug.log( 10, "Created runnable web launch task " );
            }
            else
            {
                myDebug.log( 1, new StringBuffer( "Unknown tool type, cannot create runnable task " )
                                    .append( theTasksTool.getClass().getName() ).toString() );
                // An unrecognised tool subclass is reported under the tool's name.
                throw new MxUndefinedToolException( theTasksTool.getName().toString() );
            }
        }
        else
        {
            throw new MxUndefinedToolException( "" );
        }

        return retTask;
     }


    /**
     * Overload for the get instance method. This makes a task based on
     * another task as opposed to a tool. The tool that the task has is used
     * to make the task, and the remaining data is copied from the given task.
     * @param  theTask  task to use to create the new runnable task.
     * @return MxRunnableTask is the created tool specified as the type of the
     *         previous tool
     * @exception MxUndefinedToolException  thrown when the tool cannot be determined
     *            so an Runnable Task cannot be created.
     */
    public static MxRunnableTask getInstance( TaskObject theTask) throws MxUndefinedToolException
    {
        assert ( theTask != null );

        // The new task's type comes from the source task's tool. MxUndefinedToolException from
        // that call propagates unchanged.
        MxRunnableTask retTask = getInstance ( theTask.getMxTool() );
        
        // Add the default fields from the object to this copy
        retTask.setTaskOwner( theTask.getTaskOwner());
        retTask.setCreatedBy( theTask.getCreatedBy());
        retTask.setModifiedBy( theTask.getModifiedBy());
        retTask.setName( theTask.getName());
        myDebug.log( 15, new StringBuffer( "Created runnable task with default data copied (from task engine) owner= " )
                                .append( theTask.getTaskOwner()).toString() );

        // Set the remaining information
        retTask.setClientAttributesMap( theTask.getClientAttributesMap());
        // The schedule and tool parameters are cloned, so changes on the runnable do not alter the
        // source task's objects. A null schedule throws NullPointerException here.
        retTask.setSchedule(  (ScheduleObject)theTask.getSchedule().clone());
        if ( theTask.getToolParameters() != null )
        {
            retTask.setToolParameters( (TaskUserParameters)theTask.getToolParameters().clone());
        }
        retTask.setLastRunTime( theTask.getLastRunTime());
        retTask.setRunCount( theTask.getRunCount());
        retTask.setIsSystemDefined( theTask.getIsSystemDefined());
        retTask.setQueryId( theTask.getQueryId());
        // The runnable keeps a link to the task it was built from.
        retTask.setSourceTask( theTask );
        
        return retTask;
    }


} // end of class
