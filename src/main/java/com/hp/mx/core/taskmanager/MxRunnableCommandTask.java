/*
 * Holds a command tool task's macro-expanded command line and checks the task's arguments before
 * it runs. expandStrings or previewStrings first confirms that required parameters are present,
 * then expands the tool's command through a facade and stores the result. getCommandLine later
 * returns that stored line and throws until one has been set. validate adds a forbidden-character
 * scan of the numbered arguments and, except when previewing, a target check on top of the base
 * validation. Subclasses replace validateParameters to use a different character set, and toString
 * shows the command line, or the error text when none is available.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.core.toolmanager.MxCommandTool;
import com.hp.mx.core.toolmanager.MxInvalidParameterException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxParameter;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * This is the class that pairs an MxTool object with the other data
 * required to execute the MxTool object.  The
 * paired data must have been previously set, validated, and it is assumed
 * that updates to the object and access to the object is synchronized (via
 * wrapper class) to prevent actions on data that may be changing.
 *
 */
public class MxRunnableCommandTask
    extends MxRunnableTask {
        
    /**
     * Tracer name that this class uses, this is used to create the tracer.
     */
    public static final String TRACER_NAME = "MxRunnableCommandTask";
    
    /**
     * One tracer shared by every instance of this class; subclasses in the shown code keep their
     * own tracers under their own names.
     */
    private static final MxTracer DEBUG = new MxTracer( TRACER_NAME );
    
    static final long serialVersionUID = 6634278792963012465L;


    /**
     * This is the application command line after replacing macros and 
     * will not always be the same as the tool command line and will be null until runtime.
     */
    private String myExpandedCommandLine;


/* -------------------------------------------------------------------------------*/

/**
 * Constructor calls the base class constructor that takes a tool. This const doesn't
 * add any functionality.
 * @param runTool the tool this task runs.
 */
    public MxRunnableCommandTask( MxCommandTool runTool )
    {
        // No state is set here; myExpandedCommandLine stays null until expandStrings or
        // previewStrings succeeds.
        super( runTool );
    }


/***********   Data Access Methods    **********************************************/


/***********   Methods     *********************************************************/

/**
 * Returns the command line produced by expanding the tool's command.
 * This throws an exception if there is not one.
 *<P>
 * @return String the expanded command line.
 * @exception MxInvalidRunnableTaskException if no command exists.
 */
public String getCommandLine() throws MxInvalidRunnableTaskException
{
    final String METHOD_NAME = "getCommandLine()";
    DEBUG.enter ( METHOD_NAME );

    // Make sure the command line has been set by expanding strings.
    if ( null == myExpandedCommandLine )
    {
        // Null means neither expansion method has completed; an empty string, stored when the tool
        // has no command, is returned without error.
        MxInvalidRunnableTaskException e = new MxInvalidRunnableTaskException( 1 );
        DEBUG.exception( e );
        DEBUG.exit ( METHOD_NAME );
        throw e;
    }
   
    DEBUG.exit ( METHOD_NAME );

    return myExpandedCommandLine;
}


/**
 * checks each value of the object to ensure that none are null or invalid.
 *
 * @exception MxInvalidRunnableTaskException exception when object is not fit for saving
 * @exception MxInvalidToolException  Indicates that a command running namespectified does not exist
 * @param isPreview true if options are being validated for previewing
 */
public void validate( boolean isPreview ) throws MxInvalidRunnableTaskException, MxInvalidToolException
{
    final String METHOD_NAME = "validate()";
    DEBUG.enter ( METHOD_NAME );

    // Base checks run first, then the argument scan; validateParameters is called virtually, so a
    // subclass override such as the Windows version runs in its place.
    super.validate( isPreview );
    
    // Validate the parameters relative the tool and the task
    validateParameters();

    // Verify that the task has targets unless we're just previewing it.
    if ( ! isPreview )
      validateHasTargets();
 
    // The command line is not checked here; getCommandLine throws
    // if it has not been set when the task is executed.

    DEBUG.exit ( METHOD_NAME );
}

/**
 * This returns a string representation of this object. This methods should
 * not be used to obtain the access data, this should be retrieved via the
 * specific methods.
 * @return String  Other information, includes this classes parents, this
 */
public String toString() 
{
    final String METHOD_NAME = "toString()";
    DEBUG.enter ( METHOD_NAME );

    final String COMMAND_LINE_LABEL = "\nCommand Line:  ";
    StringBuffer buffer = new StringBuffer();
    
    // Parent description first, then the labelled command line.
    buffer.append( super.toString() );
    
    try
    {
        buffer.append( COMMAND_LINE_LABEL );
        // This call dispatches to any subclass override, so for an app launch task the tool's raw
        // command and parameters are shown instead of the expanded line; when it throws, the
        // exception message takes its place after the label.
        String commandLine = getCommandLine();
        buffer.append( commandLine );
    }
    catch ( MxInvalidRunnableTaskException e )
    {
         // The command line might not have been set yet when toString is used.
         buffer.append( e.getMessage() ); 
    }
    
    DEBUG.exit ( METHOD_NAME );

    return buffer.toString( );
}

/**
 * Sets the command line by expanding the command tools command.
 * @param facade Facade that provides the task context dynamic string expansion.
 * @exception MxInvalidRunnableTaskException if no command exists
 */
public void expandStrings( MxParamStringFacade facade ) throws MxInvalidRunnableTaskException
{
    final String METHOD_NAME = "expandStrings(MxParamStringFacade)";
    DEBUG.enter ( METHOD_NAME );

    MxCommandTool tool = null;
    MxParameterizedString paramString = null;
  
    try
    {
        // First check to see if required parameters are present
        // this will result in exception if not set.
        validateRequiredParameters();
        
        // Now get the command line from the tool
        tool = (MxCommandTool)getMxTool();

        // A missing tool command is stored as an empty string, so getCommandLine will later return
        // "" instead of throwing code 1.
        if ( null != tool.getCommandLine() )
        {
            // A new parameterized string is built on each call; the stored line is replaced only
            // when expansion returns, so a failed expansion leaves any earlier line in place.
            paramString = new MxParameterizedString();
            paramString.setString( tool.getCommandLine() );

            // Set the structure of what the expanded string will be.
            myExpandedCommandLine = paramString.getExpandedValue( facade );
        }
        else
        { 
            // This is a valid condition, no command string was set for
            // the specified tool.
            myExpandedCommandLine = "";
        }
    }
    catch ( MxInvalidRunnableTaskException e )
    {
        // Required-parameter failures from validateRequiredParameters are rethrown unchanged after
        // tracing.
        DEBUG.exception( e );
        DEBUG.exit ( METHOD_NAME );
        throw e;
    }
    catch ( MxInvalidParamStringException e )
    {
        // Expansion errors are rewrapped as code 9 with the original as cause; any other unchecked
        // exception passes through without the exit trace.
        MxInvalidRunnableTaskException e1 = 
            new MxInvalidRunnableTaskException( 9, e );
        DEBUG.exception( e1 );
        DEBUG.exit ( METHOD_NAME );
        throw e1;
    }
    DEBUG.exit ( METHOD_NAME );
}

/**
 * Sets the command line by expanding the command tools command for previewing.
 * This method is identical to expandStrings, but uses the preview expansion
 * of the command string.
 * @param facade Facade that provides the task context dynamic string expansion.
 * @exception MxInvalidRunnableTaskException if no command exists
 */
public void previewStrings( MxParamStringFacade facade ) throws MxInvalidRunnableTaskException
{
    final String METHOD_NAME = "previewStrings(MxParamStringFacade)";
    DEBUG.enter ( METHOD_NAME );

    MxCommandTool tool = null;
    MxParameterizedString paramString = null;
  
    try
    {
        // First check to see if required parameters are present
        // this will result in exception if not set.
        validateRequiredParameters();
        
        // Now get the command line from the tool
        tool = (MxCommandTool)getMxTool();

        if ( null != tool.getCommandLine() )
        {
            // Same flow as expandStrings but using previewExpandedValue; both write the same
            // field, so whichever ran last decides what getCommandLine returns.
            paramString = new MxParameterizedString();
            paramString.setString( tool.getCommandLine() );

            // Set the structure of what the expanded string will be.
            myExpandedCommandLine = paramString.previewExpandedValue( facade );
        }
        else
        { 
            // This is a valid condition, no command string was set for
            // the specified tool.
            myExpandedCommandLine = "";
        }
    }
    catch ( MxInvalidRunnableTaskException e )
    {
        DEBUG.exception( e );
        DEBUG.exit ( METHOD_NAME );
        throw e;
    }
    catch ( MxInvalidParamStringException e )
    {
        MxInvalidRunnableTaskException e1 = 
            new MxInvalidRunnableTaskException( 9, e );
        DEBUG.exception( e1 );
        DEBUG.exit ( METHOD_NAME );
        throw e1;
    }
    DEBUG.exit ( METHOD_NAME );
}

/**
 * This routine checks the parameters (arguments) set into the tool.
 * This does not validate the size or count, but does validate whether the parameters
 * contain invalid characters.
 * 
 * @exception MxInvalidRunnableTaskException indicates that the parameters specified relative
 *  to the tool are invalid
 * 
 */

 protected void validateParameters() throws MxInvalidRunnableTaskException
 {
    final String METHOD_NAME = "validateParameters()";
    DEBUG.enter ( METHOD_NAME );
 
    // An argument fails validation if it holds any one of these: backquote, semicolon, ampersand,
    // pipe, open parenthesis, hash, greater-than, less-than or newline.
    String invalidChars = "`;&|(#><\n";
    
    // The loop count comes from the tool's declared parameters, so arguments numbered beyond that
    // count are never scanned.
    MxParameter params[] = getMxTool().getParameters();

    TaskUserParameters toolParams = getToolParameters();
    
    // Assure that this param validation is not being run on a tool
    // which is not using parameters
    
   if ( toolParams instanceof CommandToolParameters )
   {
        CommandToolParameters paramsToBeVerified = (CommandToolParameters) toolParams;
         
        for ( int i = 0; i < params.length; i++ )
        {
            // Argument numbers start at 1, so a tool with two parameters has arguments 1 and 2
            // checked; a null value is skipped.
            String argValue = paramsToBeVerified.getArgumentValue( i + 1 );
     
           if ( argValue != null)
           {
                for ( int j = 0; j < argValue.length(); j++ )
                {
                    char c = argValue.charAt(j);
                    // The first forbidden character stops the scan; for example "a;b" throws code
                    // 8, wrapping a parameter exception with code 3.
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
       // Tasks whose parameters are not CommandToolParameters pass without any character check;
       // only this note is traced.
       StringBuffer logMsg = new StringBuffer("Note: Tool param validation skipped since this tool is not using the CommandToolParameter object");
       DEBUG.log( logMsg.toString() );
    }
        
        
     DEBUG.exit ( METHOD_NAME );

 }
 

}
