package com.hp.mx.core.group;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a group name is null, empty, too long or holds invalid characters.
 */
public class MxInvalidGroupNameException extends MxException {
    static final long serialVersionUID = 2296520146431398871L;

    public MxInvalidGroupNameException(String groupName) {
        // The name is the only message parameter, under the key GROUP_NAME_INVALID_MESSAGE.
        this("The group name is invalid: " + groupName, "GROUP_NAME_INVALID_MESSAGE", groupName);
    }

    /**
     * A subclass can give its own message and key and still pass the name as the single parameter.
     */
    protected MxInvalidGroupNameException(String defaultMessage, String messageKey, String groupName) {
        super(defaultMessage, messageKey, 252);
        setMessageParameterList(new String[] { groupName });
    }
}
