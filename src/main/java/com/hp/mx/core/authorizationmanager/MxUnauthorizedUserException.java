package com.hp.mx.core.authorizationmanager;

import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.exceptions.MxException;

/**
 * Thrown when a user holds no authorization for the requested nodes and toolboxes.
 */
public class MxUnauthorizedUserException extends MxException {
    static final long serialVersionUID = 3968811095163553301L;

    public MxUnauthorizedUserException(MxUserName userName) {
        super("The user " + userName + " is not authorized for this operation.", "USER_UNAUTHORIZED_MESSAGE", 246);
        // The name is also the message parameter. String.valueOf turns a null name into "null"
        // instead of throwing.
        setMessageParameterList(new String[] { String.valueOf(userName) });
    }
}
