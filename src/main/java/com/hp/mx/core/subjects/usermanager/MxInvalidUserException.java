package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a user name or its credentials are not valid.
 */
public class MxInvalidUserException extends MxException {
    static final long serialVersionUID = -4502717338109260013L;

    public MxInvalidUserException(String userName) {
        super("The user " + userName + " is not valid.", "USER_INVALID_MESSAGE", 245);
        // The user name goes in as message parameter, so the localized text can name the user.
        setMessageParameterList(new String[] { userName });
    }
}
