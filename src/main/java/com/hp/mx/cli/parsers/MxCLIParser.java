package com.hp.mx.cli.parsers;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxNoOperationException;
import com.hp.mx.cli.executors.MxCLIExecutor;
import com.hp.mx.cli.utilities.MxCLIOptions;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import gnu.getopt.Getopt;

/**
 * Base of the command parsers. parse() runs GNU getopt over the command's arguments with the
 * subclass's option string: each option is handed to parseOption (with myLastOption set), each
 * non-option to parseNonOption. The operation options create the executor
 * (createOperationExecutor), the other options and values are assigned to it. With no operation
 * the subclass's default command decides; the executor is then validated and returned.
 */
public abstract class MxCLIParser implements MxCLIOptions {
    private static final String TRACER_NAME = "MxCLIParser";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /** The arguments after the command word. */
    protected String[] myArgumentList;

    /** The getopt scanner over myArgumentList. */
    protected Getopt myGetOpt;

    /** The last option character getopt returned. */
    protected char myLastOption;

    /** The executor the parsed options go to; null until an operation is known. */
    protected MxCLIExecutor myCLIExecutor;

    public MxCLIParser(final String[] argumentList) {
        // A null argument list is treated as empty, so getopt sees no arguments and parse falls
        // through to processDefaultCommand.
        myArgumentList = (null == argumentList) ? new String[0] : argumentList;
    }

    /**
     * Parses the arguments and returns the validated executor for the command.
     */
    public MxCLIExecutor parse() throws MxException {
        final String METHOD_NAME = "parse()";
        DEBUG.enter(METHOD_NAME);

        myGetOpt = new Getopt(getClass().getName(), myArgumentList, getOptionString());
        // getopt prints nothing itself. Invalid options and missing values become the exceptions
        // below.
        myGetOpt.setOpterr(false);

        int option;
        while (GETOPT_END_PARSING != (option = myGetOpt.getopt())) {
            if (GETOPT_NON_OPTION == option) {
                parseNonOption();
            } else if (GETOPT_INVALID_OPTION == option) {
                // An unknown option with no character of its own is reported as '?'.
                final char bad = (char) myGetOpt.getOptopt();
                MxException e = new MxInvalidOptionException(0 == bad ? '?' : bad);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            } else if (GETOPT_MISSING_ARG_VALUE == option) {
                MxException e = new MxMissingOptionException("-" + (char) myGetOpt.getOptopt() + " <value>");
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            } else {
                // Set before parseOption and kept while the following non-options are read. This
                // lets a subclass attach bare values to the option before them.
                myLastOption = (char) option;
                parseOption();
            }
        }

        // Only when no operation option created an executor. processDefaultCommand must set
        // myCLIExecutor or throw, since validate is called on it next.
        if (null == myCLIExecutor) {
            processDefaultCommand();
        }
        // Validation runs once, after every argument has been seen, so it can check combinations
        // of options.
        myCLIExecutor.validate();

        DEBUG.exit(METHOD_NAME);
        return myCLIExecutor;
    }

    /**
     * Creates the executor of the operation option in myLastOption.
     */
    protected void parseOperationOption() throws MxException {
        createOperationExecutor();
    }

    /**
     * Hands the argument of the option in myLastOption (null for an absent optional argument) to
     * the executor; an option before any operation is an error.
     */
    protected void parseOptionArgument() throws MxException {
        // The operation must come before its options: "mxtool -f x -m" fails here at -f.
        if (null == myCLIExecutor) {
            MxException e = new MxNoOperationException();
            DEBUG.exception(e);
            throw e;
        }
        // getOptarg is null for an option that takes no value.
        myCLIExecutor.assignArgumentValue(myLastOption, myGetOpt.getOptarg());
    }

    /** The option string for getopt. */
    protected abstract String getOptionString();

    /** The usage text, one line an entry. */
    public abstract String[] getUsage();

    /** The operation options, "|"-separated, for messages. */
    public abstract String getOperationOptions();

    /** Handles the option in myLastOption. */
    protected abstract void parseOption() throws MxException;

    /** Handles a non-option argument (myGetOpt.getOptarg()). */
    protected abstract void parseNonOption() throws MxException;

    /** Sets myCLIExecutor when no operation option was given. */
    protected abstract void processDefaultCommand() throws MxException;

    /** Sets myCLIExecutor for the operation option in myLastOption. */
    protected abstract void createOperationExecutor() throws MxException;
}
