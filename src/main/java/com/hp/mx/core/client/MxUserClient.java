/*
 * Declares the two user lookups a presentation makes through its session: one user by its
 * MxObjectID, or the whole user list, where the boolean chooses whether hidden users are included.
 */
package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import java.util.List;

/**
 * What the presentations (portal, command line) reach of the users.
 *
 * @see MxClient
 */
public interface MxUserClient extends MxClient {
    public MxUser getUser(MxObjectID userID)
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxUndefinedUserException;

    public List getUsers(boolean includeHidden)
        throws MxFailedAuthenticationException, MxInvalidTransactionException;
}
