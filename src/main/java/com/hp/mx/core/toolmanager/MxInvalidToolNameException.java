/*
 * Reports an invalid tool name, passing the name with a message key to the object-name exception.
 */
package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;

public class MxInvalidToolNameException extends MxInvalidObjectNameException {

    public MxInvalidToolNameException(String name) {
        super("The tool name is not valid: " + name, "TOOL_INVALID_NAME_MESSAGE", name);
    }
}
