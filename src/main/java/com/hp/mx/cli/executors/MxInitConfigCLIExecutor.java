package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidArgumentException;
import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.config.MxConfigException;
import com.hp.mx.config.MxConfigFileToTaskList;
import com.hp.mx.config.MxConfigurableTask;
import com.hp.mx.config.MxInitConfig;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Base of the mxinitconfig executors: takes -q (quiet), -v (verbose), -F (force), -f (task
 * file), -O (log file) and -L (level), and runs the operation on an MxInitConfig built from them.
 * A failed operation exits with code 2.
 */
public abstract class MxInitConfigCLIExecutor extends MxCLIExecutor {
    private static final MxTracer DEBUG = new MxTracer(MxInitConfigCLIExecutor.class);

    protected boolean myQuiet;
    protected boolean myVerbose;
    protected boolean myForce;
    protected String myTaskFile;
    protected String myLogFile;
    /**
     * Without -L, every level up to MAX_LEVEL is run.
     */
    protected int myLevel = MxConfigurableTask.MAX_LEVEL;

    public void assignArgumentValue(int option, String value) throws MxException {
        switch (option) {
            // Flags arrive through this string form too, and their value is ignored.
            case 'q':
                myQuiet = true;
                break;
            case 'v':
                myVerbose = true;
                break;
            case 'F':
                myForce = true;
                break;
            case 'f':
                myTaskFile = value;
                break;
            case 'O':
                myLogFile = value;
                break;
            case 'L':
                try {
                    myLevel = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // A -L value that is not an integer is reported as an invalid argument.
                    throw new MxInvalidArgumentException(value);
                }
                break;
            default:
                throw new MxInvalidOptionException((char) option);
        }
    }

    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        // All options are passed whether or not they were given; an unset -f or -O is passed as
        // null.
        MxInitConfig config = new MxInitConfig(new MxConfigFileToTaskList(
            myTaskFile, myLogFile, myLevel, myForce, myQuiet, myVerbose));
        try {
            run(config);
        } catch (MxConfigException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            // String.valueOf turns a null message into "null". The original exception is kept as
            // the cause.
            throw new MxException(String.valueOf(e.getMessage()), "INIT_CONFIG_FAILED_MESSAGE", 2, e);
        }
        DEBUG.exit(METHOD_NAME);
    }

    /** Runs the operation. */
    protected abstract void run(MxInitConfig config) throws MxConfigException;
}
