package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxInvalidArgumentException;
import com.hp.mx.cli.executors.MxAgentConfigAddCLIExecutor;
import com.hp.mx.cli.executors.MxAgentConfigGUICLIExecutor;
import com.hp.mx.cli.executors.MxAgentConfigListCLIExecutor;
import com.hp.mx.cli.executors.MxAgentConfigRemoveCLIExecutor;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Takes command line input for the mxagentconfig command and validates
 * that the input arguments are sane. After the validation passes, a 
 * executor for the appropriate operation is created. 
 * The executor is responsible for carrying out the command operation.
 * <p>
 *
 */
public class MxAgentConfigCLIParser extends MxCLIParser {
    /**
     * The name of the "agentconfig" command.
     *
     */
    public static final String COMMAND_NAME = "mxagentconfig";

    /**
     * The debug tracer.
     *
     */
    private static final String TRACER_NAME = "MxAgentConfigCLIParser";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * The usage string for the command.
     */
    private static final String USAGE[]
        = {
            "Usage: ",
            "       mxagentconfig  -g",
            "       mxagentconfig  -a (-n <hostname>)+ -u <user_name> (( -p <password> ) | ( -f <filespec> ))",
            "       mxagentconfig  -r (-n <hostname>)+ [-F]",
            "       mxagentconfig  -l" };

    /**
     * The option string for the "getopt" package to use.
     *
     */
    private static final String GETOPT_OPTSTRING = "-:garlf:u:p:n:F";

    /**
     * The string of operation-related options used in usage.
     */
    private static final String OPERATION_OPTIONS
        = new StringBuffer()
            .append( String.valueOf( 'g' ) )
            .append( " | " )
            .append( String.valueOf( 'a' ) )
            .toString();

    /**
     * The constructor.
     *
     *
     * @param argumentList  The array of arguments from the command line.
     */
    public MxAgentConfigCLIParser( final String[] argumentList ) {
        super( argumentList );
        
    }

    /**
     * Returns the name of the command line command targeted for this
     * command line parser.
     *
     *
     * @return  The name of the command line command.
     */
    static String getCommand() {
        return COMMAND_NAME;
    }

    /**
     * Gets the option string for the Gnu GetOpt class to use.
     *
     *
     * @return  The option string for the GetOpt object to use.
     */
    protected String getOptionString() {
        return GETOPT_OPTSTRING;
    }

    /**
     * Returns the usage for this command line parser.
     * 
     *
     * @return  The array of usage strings for this command line parser.
     */
    public String[] getUsage() {
        return USAGE;
    }

    /**
     * Returns a list of the options (including suboptions) for the
     * operation options.
     * 
     *
     * @return  The string of operation options.
     */
    public String getOperationOptions() {
        return OPERATION_OPTIONS;
    }

    /**
     * Parses the current option returned by the last execution of calling
     * "getopt.  
     *
     * 
     * @exception MxException  A problem occurred while attempting
     *                            to parse an option.
     */
    protected void parseOption()
        throws MxException
    {
        final String METHOD_NAME = "parseOption()";
        DEBUG.enter( METHOD_NAME );
        // Each operation letter replaces myCLIExecutor, so when several are given the last one
        // decides the operation.
        switch( myLastOption )
        {
            case 'a':
                parseOperationOption();
                break;
            case 'g':
                parseOperationOption();
                break;
            case 'l':
                parseOperationOption();
                break;
            case 'r':
           	    parseOperationOption();
                break;

            case 'n':
            case 'u':
            case 'p':
            case 'f':
                // Argument options are passed to the current executor; this depends on an
                // operation option having come first.
                parseOptionArgument();
                break;
            case 'F':
                // -F is a flag with no argument, so the string "true" is passed to the executor
                // instead.
                myCLIExecutor.assignArgumentValue( myLastOption, "true");
                break;                
            default:
                assert false;
                break;

        }
        DEBUG.exit( METHOD_NAME );
    }
    
    /**
     * Processes the default command. If no operation options specified
     * the we execute the GUI which is the default operation.
     * 
     */
    protected void processDefaultCommand()  {
            // With no operation option, the command opens the GUI.
            createGUIExecutor();
    }

    /**
     * Creates an operation executor based on the operation
     * option that was parsed.
     *
     *
     */
    protected void createOperationExecutor()
        throws MxException
    {
        final String METHOD_NAME = "createOperationExecutor()";
        DEBUG.enter( METHOD_NAME );

        switch( myLastOption )
        {
            case 'a':
                createAddExecutor();
                break;
            case 'r':
           	 	createRemoveExecutor();
                break;
            case 'l':
            	createListExecutor();
                break;
            case 'g':
            	createGUIExecutor();
                break;                
            default:
                assert false;
                break;
        }
        DEBUG.exit( METHOD_NAME );
    }

    /**
     * Creates an issue exception indicating that a command argument
     * (non-option on the command line) was found. The mxagentconfig command
     * does not accept any command arguments.
     *
     * 
     * @exception MxException  This method always throws an exception.
     */
    protected void parseNonOption()
        throws MxException
    {
        // With the leading '-' in the option string, a non-option word arrives as the option
        // argument, and it is rejected here.
        final String argument = myGetOpt.getOptarg();
        throw new MxInvalidArgumentException( argument );
    }

 
 
    /**
     * Creates the executor for the add operation.
     * 
     */
    private void createAddExecutor()
    throws MxException
    {
        myCLIExecutor = new MxAgentConfigAddCLIExecutor();
        
    }

    /**
     * Creates the executor for the remove operation.
     * 
     */
    private void createRemoveExecutor()
    {
        myCLIExecutor = new MxAgentConfigRemoveCLIExecutor();

    }

    /**
     * Creates the executor for the list operation.
     * 
     */
    
    private void createListExecutor()
    {
    	myCLIExecutor = new MxAgentConfigListCLIExecutor();

    }

    private void createGUIExecutor()
    {
    	myCLIExecutor = new MxAgentConfigGUICLIExecutor();

    }
    
}
