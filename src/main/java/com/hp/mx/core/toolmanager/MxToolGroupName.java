/*
 * Wraps a tool group name as an object name and refuses null, empty or all-whitespace names.
 */
package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.objectmodel.MxObjectName;

/** The name of a tool category. */
public class MxToolGroupName extends MxObjectName {

    static final long serialVersionUID = 1L;

    public MxToolGroupName(String name) throws MxInvalidObjectNameException {
        super(name);
        // A name of only spaces, such as "  ", is refused too.
        if (name == null || name.trim().length() == 0) {
            throw new MxInvalidObjectNameException(name);
        }
    }
}
