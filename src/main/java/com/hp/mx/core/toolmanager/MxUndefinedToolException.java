/*
 * Reports a tool name that has no definition, passing the name as the message's single parameter.
 */
package com.hp.mx.core.toolmanager;

public class MxUndefinedToolException extends MxToolException {

    public MxUndefinedToolException(String name) {
        super("The tool is not defined: " + name, "TOOL_UNDEFINED_MESSAGE", new String[] {name});
    }
}
