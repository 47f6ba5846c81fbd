/*
 * Checks a Windows managed-server command task's arguments against the Windows list of forbidden
 * characters. It overrides only validateParameters: it walks the tool's declared parameters, reads
 * each numbered argument from the task's CommandToolParameters and rejects the first value that
 * holds a forbidden character. Everything else comes from the parent classes.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.toolmanager.MxInvalidParameterException;
import com.hp.mx.core.toolmanager.MxMSACommandTool;
import com.hp.mx.core.toolmanager.MxParameter;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * This is the class that pairs an MxTool object with the other data
 * required to execute the MxTool object.  The
 * paired data must have been previously set, validated, and it is assumed
 * that updates to the object and access to the object is synchronized (via
 * wrapper class) to prevent actions on data that may be changing.   This represents
 * a task where the desired actions is an operating system executable that will
 * represent processing on a managed server.  This version uses the disallowed
 * character set for the Windows Operating System.
 *
 */
public class MxRunnableMSAWindowsCommandTask
    extends MxRunnableMSACommandTask {
        
    /**
     * Tracer name that this class uses, this is used to create the tracer.
     */
    public static final String TRACER_NAME = "MxRunnableMSAWindowsCommandTask";
    
    /**
     * Separate tracer, so this class's entries are logged under its own name rather than the base
     * class's.
     */
    private static final MxTracer DEBUG = new MxTracer( TRACER_NAME );
    
    static final long serialVersionUID = -6003864998878558666L;


/* -------------------------------------------------------------------------------*/

/**
 * Constructor calls the base class constructor that takes a tool.
 * @param runTool the tool this task runs.
 */
    public MxRunnableMSAWindowsCommandTask ( MxMSACommandTool runTool )
    {
        // Adds no state; all tool handling is in the parent class.
        super( runTool );
    }


/***********   Data Access Methods    **********************************************/


/***********   Methods     *********************************************************/


/**
 * This checks the parameters of the specified tool for characters that are
 * illegal on the Windows operating system.
 * 
 * @exception MxInvalidRunnableTaskException an exception indicates that the parameters for this
 *  are invalid.
 */
 protected void validateParameters() throws MxInvalidRunnableTaskException
 {
    final String METHOD_NAME = "validateParameters()";
    DEBUG.enter ( METHOD_NAME );
 
    MxParameter params[] = getMxTool().getParameters();

    TaskUserParameters toolParams = getToolParameters();
    
   // Assure that this param validation is not being run on a tool
    // which is not using parameters
    if ( toolParams instanceof CommandToolParameters )
    {
        CommandToolParameters paramsToBeVerified = (CommandToolParameters) toolParams;
         
        for ( int i = 0; i < params.length; i++ )
        {
            // Arguments are numbered from 1 up to the tool's parameter count; null values are
            // skipped, and higher-numbered arguments are not scanned.
            String argValue = paramsToBeVerified.getArgumentValue( i + 1 );
            
            if ( argValue != null)
            {
                for ( int j = 0; j < argValue.length(); j++ )
                {
                    char c = argValue.charAt(j);
                     
                    // Windows OS sensitive characters
                    String invalidChars = "&^|<>\r\n";
                    
                    // Only caret, ampersand, pipe, angle brackets, carriage return and newline are
                    // refused, so "a;b" passes here though the MxRunnableCommandTask check rejects
                    // it, while "a^b" fails with code 8, wrapping a parameter exception with code
                    // 3.
                    if ( invalidChars.indexOf( c ) != -1 )
                    {
                        MxInvalidParameterException ep = new MxInvalidParameterException ( 3 );
                        MxInvalidRunnableTaskException e = new MxInvalidRunnableTaskException ( 8, ep);
                        DEBUG.exception( e );
                        DEBUG.exit ( METHOD_NAME );
                        throw e ;
                            
                    }
                }
            }
        }
    } 
    else
    {
       // Without CommandToolParameters no check is done, and the method returns normally after
       // tracing this note.
       StringBuffer logMsg = new StringBuffer("Note: Tool param validation skipped since this tool is not using the CommandToolParameter object");
       DEBUG.log( logMsg.toString() );
    }


        
        
     DEBUG.exit ( METHOD_NAME );

 }

}
