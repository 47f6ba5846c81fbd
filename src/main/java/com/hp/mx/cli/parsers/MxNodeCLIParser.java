package com.hp.mx.cli.parsers;

import com.hp.mx.cli.executors.MxNodeCLIExecutor;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Takes command line input for the mxnode command and validates
 * that the input arguments are sane. After the validation passes, a 
 * executor for the appropriate operation is created. 
 * The executor is responsible for carrying out the command operation.
 * <p>
 *
 */ 
public class MxNodeCLIParser extends MxCLIParser {
    /**
     * The name of the "mxnode" command.
     *
     */
    public static final String COMMAND_NAME = "mxnode";

    /**
     * The debug tracer.
     *
     */
    private static final String TRACER_NAME = "MxNodeCLIParser";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * The usage string for the command.
     */
    private static final String USAGE[]
                                      = {
            "Usage:    mxnode -a nodes",
            "          mxnode -a -f filename",
            "          mxnode -a -m -f filename",
            "          mxnode -m -f filename",
            "          mxnode -r nodes",
            "          mxnode -r -f filename",
            "          mxnode -ln [nodes]",
            "          mxnode -ld [nodes]",
            "          mxnode -lt [nodes]",
            "          mxnode -lf [nodes][-b encoding]",
            "          nodes   = [nodename|hostname|ipaddress]...\n",
    };

    /**
     * The option string for the "getopt" package to use.
     *
     */
    private static final String GETOPT_OPTSTRING = "-:amirl:f:b:z";

    /**
     * The string of operation-related options used in usage.
     */
    private static final String OPERATION_OPTIONS
    = "a | m | i | r | l | z" ;

    /**
     * The constructor.
     *
     *
     * @param argumentList  The array of arguments from the command line.
     */
    public MxNodeCLIParser( final String[] argumentList ) {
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
     * "getopt".  If an operation option is encountered, stores the operation
     * and if necessary also parses an operation suboption.  Add an operation
     * argument, if necessary.
     *
     * <DL><DT><STRONG>POSTCONDITIONS</STRONG></DT>
     * <DD><P>The <CODE>myLastOption</CODE> field has the ASCII value of the last
     * option returned by the "getopt" package.</P>
     *
     * <P>The <CODE>myCLIExecutor</CODE> field will be non-null if an
     * operation option was found.</P>
     *
     * <P>The <CODE>myCLIExecutor</CODE> field has a value that corresponds
     * to the operation option that was found.</P>
     *
     * <P>If an operation requires an argument, the <CODE>myCLIExecutor</CODE>
     * field has its argument value set.</P></DD>
     *
     * <DT><STRONG>INVARIANTS</STRONG></DT>
     * <DD><P>After returning from this method and before returning from
     * parseCommandLine(), the <CODE>myLastOption</CODE> field must have a valid
     * value and after returning from this this method, the
     * <CODE>myCLIExecutor</CODE> field must not be null.</P></DD></DL>
     *
     * @exception MxException  A problem occurred while attempting
     *                            to parse an option.
     */
    protected void parseOption()
    throws MxException
    {
        final String METHOD_NAME = "parseOption()";
        DEBUG.log( METHOD_NAME );
        // Unlike the other parsers, every option lands on one MxNodeCLIExecutor, created lazily.
        // Operation options then just set flags on it, so the order of options does not matter.
        if( null == myCLIExecutor )
        {
            createOperationExecutor();
        }

        // This cast is safe only because every path that assigns myCLIExecutor in this parser
        // creates an MxNodeCLIExecutor.
        MxNodeCLIExecutor executor = (MxNodeCLIExecutor)myCLIExecutor;
        switch( myLastOption )
        {
        case 'a':
        case 'm':
        case 'i':
        case 'r':
        case 'z':
            // Operation options carry no argument; a boolean true marks them as selected.
            executor.assignArgumentValue( myLastOption, true );
            break;
        case 'l':
        case 'f':
        case 'b':
            parseOptionArgument();
            break;
        default:
            assert false;
        }
        DEBUG.exit( METHOD_NAME );
    }

 

    /**
     * Does any processing needed to execute the default command.
     *
     * <DL><DT><STRONG>PRECONDITIONS</STRONG></DT>
     * <DD>All optional command line options and operation options,
     * if any, have been parsed and their arguments processed.</DD>
     *
     * <DT><STRONG>POSTCONDITIONS</STRONG></DT>
     * <DD>The <CODE>myCLIExecutor</CODE> field has a non-null value.</DD></DL>
     *
     *
     * @exception MxException  A problem occurred while attempting
     *                                 to build an executor.
     */
    protected void processDefaultCommand()
    throws MxException
    {
        final String METHOD_NAME = "processDefaultCommand()";
        DEBUG.enter( METHOD_NAME );
        // A bare "mxnode" behaves as "mxnode -ln". This always replaces any executor, so it relies
        // on being called only when no option was parsed.
        myCLIExecutor = new MxNodeCLIExecutor();
        myCLIExecutor.assignArgumentValue('l', "n");
        DEBUG.exit( METHOD_NAME );
    }



    /**
     * Creates an operation executor for the default operation.
     * This is used when only suboption parsing of the l option are performed
     * like -b.
     *
     *
     * @exception MxException  A problem occurred while attempting
     *                            to parse an option.
     */
    protected void createOperationExecutor()
    throws MxException
    {
        String METHOD_NAME = "createOperationExecutor()";
        DEBUG.enter( METHOD_NAME );
        myCLIExecutor = new MxNodeCLIExecutor();
        DEBUG.exit( METHOD_NAME );
    }


    /**
     * Sets the value for nodenames to be used if the l operation is encountered.
     *
     *
     * @exception MxException  A problem occurred while attempting
     *                            to parse an option.
     */
    protected void parseNonOption()
    throws MxException
    {
        final String METHOD_NAME = "parseNonOption()";
        DEBUG.enter( METHOD_NAME );

        String argument = myGetOpt.getOptarg();

        // Node names may come before any option, so the executor is created here too. Each
        // argument adds one node name.
        if( null == myCLIExecutor ) {
            // nodenames may be specified at the end of the command line for
            // default operation l which is [node names]
            myCLIExecutor = new MxNodeCLIExecutor();

        }

        final MxNodeCLIExecutor executor
        = (MxNodeCLIExecutor)myCLIExecutor;
        executor.assignArgumentValue( argument );

        DEBUG.exit( METHOD_NAME );
    }


}
