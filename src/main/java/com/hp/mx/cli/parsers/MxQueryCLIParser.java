/*
 * Parses mxquery, whose single option takes the query name: that option both creates the query
 * executor and hands it the name. A stray word, or no option at all, is an error.
 */
package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxUnexpectedArgumentException;
import com.hp.mx.cli.executors.MxQueryExecuteCLIExecutor;
import com.hp.mx.cli.utilities.MxCLIOptions;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Parses the mxquery command line: -e names the saved query to execute on the server.
 */
public class MxQueryCLIParser extends MxCLIParser {
    public static final String COMMAND_NAME = "mxquery";

    private static final String TRACER_NAME = "MxQueryCLIParser";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private static final String[] USAGE = {
        "Usage: mxquery -e <queryname>" };

    /**
     * In GNU getopt a leading '-' returns each non-option word in place, so parseNonOption sees
     * it. The ':' after it reports a missing value as the missing-argument code instead of '?'.
     * "e:" requires a value.
     */
    private static final String GETOPT_OPTSTRING = "-:e:";

    private static final String OPERATION_OPTIONS = String.valueOf(MxCLIOptions.OPTION_EXECUTE);

    public MxQueryCLIParser(final String[] argumentList) {
        super(argumentList);
    }

    static String getCommand() {
        return COMMAND_NAME;
    }

    protected String getOptionString() {
        return GETOPT_OPTSTRING;
    }

    public String[] getUsage() {
        return USAGE;
    }

    public String getOperationOptions() {
        return OPERATION_OPTIONS;
    }

    protected void parseOption() throws MxException {
        final String METHOD_NAME = "parseOption()";
        DEBUG.enter(METHOD_NAME);
        switch (myLastOption) {
            case MxCLIOptions.OPTION_EXECUTE:
                // The executor must exist before parseOptionArgument, which otherwise throws
                // MxNoOperationException; a repeated option replaces the executor and keeps only
                // the last name.
                parseOperationOption();
                parseOptionArgument();
                break;
            default:
                // Getopt only hands over letters from the option string, and the base parse loop
                // throws for invalid options and missing values.
                assert false;
                break;
        }
        DEBUG.exit(METHOD_NAME);
    }

    /** mxquery takes no values outside its options. */
    protected void parseNonOption() throws MxException {
        throw new MxUnexpectedArgumentException(myGetOpt.getOptarg());
    }

    protected void processDefaultCommand() throws MxException {
        throw new MxMissingOptionException(getOperationOptions());
    }

    protected void createOperationExecutor() throws MxException {
        myCLIExecutor = new MxQueryExecuteCLIExecutor();
    }
}
