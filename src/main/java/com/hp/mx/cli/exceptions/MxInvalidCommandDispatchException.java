package com.hp.mx.cli.exceptions;

import com.hp.mx.exceptions.MxException;

/**
 * The dispatcher got no command word, or one that no parser knows. A usage error (exit code 1).
 */
public class MxInvalidCommandDispatchException extends MxException {
    /**
     * Both constructors list these command words, so they are kept in one place.
     */
    private static final String COMMANDS = "mxnode, mxquery, mxtool, mxwbemsub, mxagentconfig or mxinitconfig";

    public MxInvalidCommandDispatchException() {
        // No command word was given, so there is no parameter to fill.
        super("No command was given: the first argument must be " + COMMANDS + ".",
              "INVALID_COMMAND_DISPATCH_MESSAGE", 1);
    }

    public MxInvalidCommandDispatchException(String command) {
        // A separate message key from the no-command case. The unknown word is the single
        // parameter.
        super("Unknown command \"" + command + "\": the first argument must be " + COMMANDS + ".",
              "UNKNOWN_COMMAND_MESSAGE", 1);
        setMessageParameterList(new String[] { command });
    }
}
