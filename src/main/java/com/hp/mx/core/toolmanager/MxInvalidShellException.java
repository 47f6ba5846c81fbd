/*
 * Reports a shell that is not valid, passing its name as the message parameter.
 */
package com.hp.mx.core.toolmanager;

public class MxInvalidShellException extends MxToolException {

    public MxInvalidShellException(String name) {
        super("The shell is not valid: " + name, "TOOL_INVALID_SHELL_MESSAGE", new String[] {name});
    }
}
