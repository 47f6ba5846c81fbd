/*
 * Wraps a tool name as an object name, refusing null, empty or all-whitespace names with
 * MxInvalidToolNameException.
 */
package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObjectName;

public class MxToolName extends MxObjectName {

    static final long serialVersionUID = 1L;

    public MxToolName(String name) throws MxInvalidToolNameException {
        super(name);
        if (name == null || name.trim().length() == 0) {
            throw new MxInvalidToolNameException(name);
        }
    }
}
