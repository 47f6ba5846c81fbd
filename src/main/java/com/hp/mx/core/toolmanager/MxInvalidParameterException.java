package com.hp.mx.core.toolmanager;

/** A task parameter value is not valid (code 3: it holds characters a shell would interpret). */
public class MxInvalidParameterException extends MxToolException {

    private static final String[] MESSAGES = {"A parameter is missing.", "A required parameter is empty.",
        "A parameter index is out of range.", "A parameter holds a character that is not allowed (`;&|(#>< or a new line)."};

    private final int myErrorCode;

    public MxInvalidParameterException(int errorCode) {
        // errorCode must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here.
        // Code 3 gives the key TOOL_INVALID_PARAMETER_3_MESSAGE.
        super(MESSAGES[errorCode], "TOOL_INVALID_PARAMETER_" + errorCode + "_MESSAGE");
        myErrorCode = errorCode;
    }

    public int getErrorCode() {
        return myErrorCode;
    }
}
