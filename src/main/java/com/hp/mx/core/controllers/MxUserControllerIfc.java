package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The remote interface of the controller of the users, as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface MxUserControllerIfc extends MxControllerIfc {
    /**
     * Returns the user of the ID, or throws MxUndefinedUserException when none matches it.
     */
    public MxUser getUser(MxTransaction transaction, MxObjectID userID)
        throws RemoteException, MxInvalidTransactionException, MxUndefinedUserException;

    /**
     * With includeHidden false, the built-in full-rights user is left out of the list.
     */
    public List getUsers(MxTransaction transaction, boolean includeHidden)
        throws RemoteException, MxInvalidTransactionException;
}
