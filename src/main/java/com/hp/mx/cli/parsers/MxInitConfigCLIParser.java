package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxInvalidArgumentException;
import com.hp.mx.cli.exceptions.MxNoOperationException;
import com.hp.mx.cli.executors.MxInitConfigAddCLIExecutor;
import com.hp.mx.cli.executors.MxInitConfigListCLIExecutor;
import com.hp.mx.cli.executors.MxInitConfigRemoveCLIExecutor;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Takes command line input for the mxinitconfig command and validates
 * that the input arguments are sane. After the validation passes, a 
 * executor for the appropriate operation is created. 
 * The executor is responsible for carrying out the command operation.
 * <p>
 *
 */ 
public class MxInitConfigCLIParser extends MxCLIParser {
    /**
     * The name of the "initconfig" command.
     *
     */
    public static final String COMMAND_NAME = "mxinitconfig";

    /**
     * The debug tracer.
     *
     */
    private static final MxTracer DEBUG = new MxTracer(MxInitConfigCLIParser.class );

    /**
     * The usage string for the command.
     */
    private static final String USAGE[]
    = {
        "Usage: ",
           "       mxinitconfig   -a [-q] [-v] [-f <filespec>] [-O <filespec>] [-F]",
           "       mxinitconfig   -r [-q] [-v] [-f <filespec>] [-O <filespec>]",
           "       mxinitconfig [ -l [-q] [-v] [-f <filespec>] [-O <filespec>] ]"
    };

    /**
     * The option string for the "getopt" package to use.
     *
     */
    private static final String GETOPT_OPTSTRING = "-:arlFqvO:f:";

    /**
     * The string of operation-related options used in usage.
     */
    private static final String OPERATION_OPTIONS
    = new StringBuffer()
        .append( String.valueOf( 'a' ) )
        .append( " | " )
        .append( String.valueOf( 'r' ) )
        .append( " | " )
        .append( String.valueOf( 'l' ) )
        .toString();

    /**
     * The constructor.
     *
     *
     * @param argumentList  The array of arguments from the command line.
     */
    public MxInitConfigCLIParser( final String[] argumentList ) {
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
     *                         to parse an option.
     */
    protected void parseOption()
    throws MxException {
        final String METHOD_NAME = "parseOption()";
        DEBUG.enter( METHOD_NAME );
        // Every non-operation option throws MxNoOperationException unless -a, -r or -l appeared
        // earlier on the command line. Order matters: "-q -l" fails, while "-l -q" is accepted.
        switch( myLastOption ) {
            case 'a':
                parseOperationOption();
                break;
            case 'l':
                parseOperationOption();
                break;
            case 'r':
                parseOperationOption();
                break;
            case 'L':
                if (null == myCLIExecutor) {
                    throw new MxNoOperationException();
                }
                parseOptionArgument();
                break;
            case 'O':
            	if (null == myCLIExecutor) {
                    throw new MxNoOperationException();
                }
                parseOptionArgument();
                break;            
            case 'f':
                if (null == myCLIExecutor) {
                    throw new MxNoOperationException();
                }
                parseOptionArgument();
                break;            
            case 'q':
                if (null == myCLIExecutor) {
                    throw new MxNoOperationException();
                }
                // -q, -F and -v are flags, passed to the executor as "true".
                myCLIExecutor.assignArgumentValue( myLastOption, "true");
                break;       
            case 'F':
            	if (null == myCLIExecutor) {
                    throw new MxNoOperationException();
                }
            	myCLIExecutor.assignArgumentValue( myLastOption, "true");
            	break;
            case 'v':
            	if (null == myCLIExecutor) {
                    throw new MxNoOperationException();
                }
            	myCLIExecutor.assignArgumentValue( myLastOption, "true");
            	break;
            default:
                assert false;
            break;

        }
        DEBUG.exit( METHOD_NAME );
    }

    /**
     * Processes the default command.
     * 
     */
    protected void processDefaultCommand()   {
        
        // With no operation option, mxinitconfig lists.
        createListExecutor();
        
  }

    /**
     * Creates an operation executor based on the operation
     * option that was parsed.
     *
     *
     */
    protected void createOperationExecutor()
    throws MxException {
        final String METHOD_NAME = "createOperationExecutor()";
        DEBUG.enter( METHOD_NAME );

        switch( myLastOption ) {
            case 'a':
                createAddExecutor();
                break;
            case 'l':
                createListExecutor();
                break;
            case 'r':
               createRemoveExecutor();
                break;
            default:
                assert false;
            break;
        }
        DEBUG.exit( METHOD_NAME );
    }

    /**
     * Creates an issue exception indicating that a command argument
     * (non-option on the command line) was found. The mxinitconfig command
     * does not accept any command arguments.
     *
     * 
     * @exception MxException  This method always throws an exception.
     */
    protected void parseNonOption()
    throws MxException {
        final String argument = myGetOpt.getOptarg();
        throw new MxInvalidArgumentException( argument );
    }

    
    /**
     * Creates the executor for the add operation.
     * 
     */
    private void createAddExecutor()
    {
        myCLIExecutor = new MxInitConfigAddCLIExecutor();
        
    }

    /**
     * Creates the executor for the remove operation.
     *
     */
    private void createRemoveExecutor()
    {
        myCLIExecutor = new MxInitConfigRemoveCLIExecutor();

    }

    /**
     * Creates the executor for the list operation.
     * 
     */
    
    private void createListExecutor()
    {
    	myCLIExecutor = new MxInitConfigListCLIExecutor();

    }

   
}
