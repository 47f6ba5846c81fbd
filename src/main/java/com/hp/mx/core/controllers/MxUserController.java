package com.hp.mx.core.controllers;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;

import java.util.List;

/**
 * The controller of the users.
 */
public class MxUserController extends MxController {
    private static MxUserController ourController = null;
    private MxUserManager myManager;

    private MxUserController() throws MxObjectPersistenceException {
        myManager = MxUserManager.getDefaultManager();
    }

    /**
     * Synchronized so that concurrent first calls make one controller. If the constructor throws,
     * ourController stays null and the next call tries again.
     */
    public static synchronized MxUserController getDefaultController()
        throws MxObjectPersistenceException {
        if (null == ourController) {
            ourController = new MxUserController();
        }
        return ourController;
    }

    /** The user of the ID (made from the user's name or GUID). */
    public MxUser getUser(MxObjectID userID) throws MxUndefinedUserException {
        // Checks no transaction and leaves the session as it is; the overload below does both.
        return myManager.read(userID);
    }

    public MxUser getUser(MxTransaction transaction, MxObjectID userID)
        throws MxInvalidTransactionException, MxUndefinedUserException {
        mySessionManager.verifyTransaction(transaction, null);
        MxUser user = getUser(userID);
        // Reached only after a successful read, so a failed lookup leaves the session unrefreshed.
        mySessionManager.updateSession(transaction);
        return user;
    }

    /**
     * All users; with includeHidden false the users that are not to be listed (as the built-in
     * full-rights user) are left out.
     */
    public List getUsers(MxTransaction transaction, boolean includeHidden)
        throws MxInvalidTransactionException {
        mySessionManager.verifyTransaction(transaction, null);
        List users = myManager.listObjects();
        if (!includeHidden) {
            // Walks backwards so that remove(i), which removes by index because i is an int,
            // shifts only entries already visited. With three users and the hidden one at index 0,
            // indices 2 and 1 are checked first.
            for (int i = users.size() - 1; i >= 0; i--) {
                if (((MxUser) users.get(i)).getNameString().equals(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME)) {
                    users.remove(i);
                }
            }
        }
        mySessionManager.updateSession(transaction);
        return users;
    }
}
