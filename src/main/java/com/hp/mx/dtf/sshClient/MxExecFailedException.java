/*
 * Builds the message by picking a text from MESSAGES by error code and formatting it with
 * MessageFormat, with the context strings filling its placeholders; the raw code is kept for
 * getErrorCode.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.exceptions.MxException;

/**
 * Running the command on the target failed; the code says why, the context names
 * what it was about (the target OS for code 7).
 */
public class MxExecFailedException extends MxException {

    public static final int EXECUTION_FAILED = 6;
    public static final int UNSUPPORTED_OS = 7;

    private static final String[] MESSAGES = {
        "The command could not be executed.", "The command could not be executed.", "The command could not be executed.",
        "The command could not be executed.", "The command could not be executed.", "The command could not be executed.",
        "The command failed to execute on the target.", "The target operating system {0} is not supported."};

    private final int myErrorCode;

    public MxExecFailedException(int errorCode) {
        this(errorCode, new String[0]);
    }

    public MxExecFailedException(int errorCode, String[] context) {
        // Codes up to 7 index MESSAGES directly and larger ones fall back to the EXECUTION_FAILED
        // text: code 7 with context {"X"} gives "The target operating system X is not supported.",
        // and code 12 gives the text of code 6.
        super(java.text.MessageFormat.format(MESSAGES[errorCode < MESSAGES.length ? errorCode : EXECUTION_FAILED], (Object[]) context),
            "EXEC_FAILED_" + errorCode, DEFAULT_EXIT_CODE);
        setMessageParameterList(context);
        myErrorCode = errorCode;
    }

    public int getErrorCode() {
        return myErrorCode;
    }
}
