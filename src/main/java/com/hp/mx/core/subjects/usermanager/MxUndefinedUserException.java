package com.hp.mx.core.subjects.usermanager;

import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a user is not defined in the repository.
 */
public class MxUndefinedUserException extends MxException {
    static final long serialVersionUID = 1187530663025427705L;

    public MxUndefinedUserException(String userName) {
        super("The user " + userName + " does not exist.", "USER_UNDEFINED_MESSAGE", 245);
        // The message parameter carries the user name into the localized text.
        setMessageParameterList(new String[] { userName });
    }
}
