/*
 * Parses mxtool into a modify or a remove executor. The operation option must come before the
 * others, because the file, tool, category and flag options are passed to the executor it creates.
 * Before one exists they fail with MxNoOperationException. Words after a tool or category value
 * count as more values for that option. Any other stray word, or a command line with no operation,
 * is an error.
 */
package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxUnexpectedArgumentException;
import com.hp.mx.cli.executors.MxToolModifyCLIExecutor;
import com.hp.mx.cli.executors.MxToolRemoveCLIExecutor;
import com.hp.mx.cli.utilities.MxCLIOptions;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Parses the mxtool command line: -m modifies the tools of an XML file (-f, with -i to skip the
 * toolbox check), -r removes tools by name (-t), by category (-c) or as listed in a file (-f).
 * Values after -t or -c name further tools or categories.
 */
public class MxToolCLIParser extends MxCLIParser {
    public static final String COMMAND_NAME = "mxtool";

    private static final String TRACER_NAME = "MxToolCLIParser";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private static final String[] USAGE = {
        "Usage: mxtool -m -f <filespec> [-i]",
        "       mxtool -r ( (-t <toolname>...) | (-c <category>...) | (-f <filespec>) )" };

    /**
     * The "-:" prefix makes getopt return stray words in order as non-options and report a missing
     * value as the missing-argument code; f, t and c require a value, while m, r and i take none.
     */
    private static final String GETOPT_OPTSTRING = "-:mrf:t:c:i";

    private static final String OPERATION_OPTIONS =
        MxCLIOptions.OPTION_MODIFY + " | " + MxCLIOptions.OPTION_REMOVE;

    public MxToolCLIParser(final String[] argumentList) {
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
            case MxCLIOptions.OPTION_MODIFY:
            case MxCLIOptions.OPTION_REMOVE:
                // A second operation option replaces the executor, dropping the values already
                // given to the first.
                parseOperationOption();
                break;
            case MxCLIOptions.OPTION_FILE:
            case MxCLIOptions.OPTION_TOOLNAME:
            case MxCLIOptions.OPTION_CATEGORY:
                parseOptionArgument();
                break;
            // The flag takes no argument in the option string, so the executor receives null as
            // its value.
            case MxCLIOptions.OPTION_IGNORE_TOOLBOXES:
                // a flag: its value does not matter
                parseOptionArgument();
                break;
            default:
                assert false;
                break;
        }
        DEBUG.exit(METHOD_NAME);
    }

    /** A value after -t or -c names one more tool or category. */
    protected void parseNonOption() throws MxException {
        // In "-r -t a b c", getopt gives the tool option with "a", then "b" and "c" as non-options
        // while myLastOption still holds it, so all three names reach the executor. In "-r -t a -i
        // b" the last option is the flag, so "b" is rejected.
        final String value = myGetOpt.getOptarg();
        if (null != myCLIExecutor && (MxCLIOptions.OPTION_TOOLNAME == myLastOption
                                      || MxCLIOptions.OPTION_CATEGORY == myLastOption)) {
            myCLIExecutor.assignArgumentValue(myLastOption, value);
        } else {
            // Also reached for a word before any operation, while myCLIExecutor is still null.
            throw new MxUnexpectedArgumentException(value);
        }
    }

    protected void processDefaultCommand() throws MxException {
        throw new MxMissingOptionException(getOperationOptions());
    }

    protected void createOperationExecutor() throws MxException {
        final String METHOD_NAME = "createOperationExecutor()";
        DEBUG.enter(METHOD_NAME);
        switch (myLastOption) {
            case MxCLIOptions.OPTION_MODIFY:
                myCLIExecutor = new MxToolModifyCLIExecutor();
                break;
            case MxCLIOptions.OPTION_REMOVE:
                myCLIExecutor = new MxToolRemoveCLIExecutor();
                break;
            default:
                assert false;
                break;
        }
        DEBUG.exit(METHOD_NAME);
    }
}
