/*
 * Wraps a node group name after rejecting null or blank input.
 */
package com.hp.mx.core.nodegroupmanager;

import com.hp.mx.core.group.MxGroupName;
import com.hp.mx.core.group.MxInvalidGroupNameException;

/**
 * The name of a node group.
 */
public class MxNodeGroupName extends MxGroupName {
    static final long serialVersionUID = 1956427725093520771L;

    public MxNodeGroupName(String groupName) throws MxInvalidNodeGroupNameException, MxInvalidGroupNameException {
        // Validation runs inside the super argument, so it happens before the superclass sees the
        // name.
        super(validate(groupName));
    }

    /**
     * Only null or whitespace-only names fail, such as "  "; a valid name is passed on untrimmed.
     */
    private static String validate(String groupName) throws MxInvalidNodeGroupNameException {
        if (groupName == null || groupName.trim().length() == 0) {
            throw new MxInvalidNodeGroupNameException(groupName);
        }
        return groupName;
    }
}
