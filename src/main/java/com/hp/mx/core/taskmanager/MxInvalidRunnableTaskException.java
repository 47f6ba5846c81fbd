/*
 * Carries a numeric reason why a runnable task cannot run. The reason code picks the text from a
 * fixed table, builds the message key RUNNABLE_TASK_INVALID_<code>, and is kept for getErrorCode.
 */
package com.hp.mx.core.taskmanager;

import com.hp.mx.exceptions.MxException;

/** A runnable task cannot be run as it is; the code says why. */
public class MxInvalidRunnableTaskException extends MxException {

    /**
     * This table is indexed by error code, so the valid codes are 0 to 13; any other code fails
     * with ArrayIndexOutOfBoundsException while the message is being built.
     */
    private static final String[] MESSAGES = {
        "The task is not valid.",
        "The command line of the task has not been expanded.",
        "The task has no targets.",
        "The task has too many targets.",
        "The tool type {0} cannot be run here.",
        "A required task parameter is missing.",
        "The tool has no command line.",
        "The task has no execution node.",
        "A task parameter is not valid.",
        "A parameterized string of the tool is not valid.",
        "The task has no tool.",
        "The task has no job.",
        "The task has no user.",
        "The task could not be prepared."};

    private final int myErrorCode;

    public MxInvalidRunnableTaskException(int errorCode) {
        this(errorCode, (Throwable) null);
    }

    public MxInvalidRunnableTaskException(int errorCode, Throwable cause) {
        // The cause's message follows a space: code 2 with a cause whose message is "x" gives "The
        // task has no targets. x".
        super(MESSAGES[errorCode] + (cause != null ? " " + cause.getMessage() : ""), "RUNNABLE_TASK_INVALID_" + errorCode, DEFAULT_EXIT_CODE, cause);
        myErrorCode = errorCode;
    }

    public MxInvalidRunnableTaskException(int errorCode, int detail) {
        // Only text 4 holds {0}: code 4 with detail 7 gives "The tool type 7 cannot be run here.".
        // Other codes keep their text unchanged, but the detail still becomes the message
        // parameter.
        super(MESSAGES[errorCode].replace("{0}", String.valueOf(detail)), "RUNNABLE_TASK_INVALID_" + errorCode, DEFAULT_EXIT_CODE);
        setMessageParameterList(new String[] {String.valueOf(detail)});
        myErrorCode = errorCode;
    }

    public int getErrorCode() {
        return myErrorCode;
    }
}
