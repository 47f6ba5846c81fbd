/*
 * Wraps a group name as an object name, accepting it only when its trimmed form is 1 to 256
 * characters long, and storing that trimmed form.
 */
package com.hp.mx.core.group;

import com.hp.mx.core.objectmodel.MxObjectName;

/**
 * The name of a group: not empty and at most 256 characters.
 */
public class MxGroupName extends MxObjectName {
    static final long serialVersionUID = -3598208123496711384L;

    public static final int MAXIMUM_GROUP_NAME_LENGTH = 256;

    public MxGroupName(String groupName) throws MxInvalidGroupNameException {
        super(validate(groupName));
    }

    private static String validate(String groupName) throws MxInvalidGroupNameException {
        if (groupName == null || groupName.trim().length() == 0
            || groupName.trim().length() > MAXIMUM_GROUP_NAME_LENGTH) {
            throw new MxInvalidGroupNameException(groupName);
        }
        // Length is checked after trimming, so "  ops " is stored as "ops" and surrounding spaces
        // never count toward the 256.
        return groupName.trim();
    }
}
