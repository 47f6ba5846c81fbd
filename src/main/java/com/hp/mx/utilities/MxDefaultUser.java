package com.hp.mx.utilities;

import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;

/**
 * Gives the server's own work (discovery, identification without a caller's transaction) the
 * user it runs as, read from the user repository by name.
 */
public final class MxDefaultUser {

    private MxDefaultUser() {
    }

    /**
     * The user of the given name.
     * @throws IllegalStateException when the user cannot be read
     */
    public static MxUser getDefaultUser(String userName) {
        try {
            return (MxUser) MxUserManager.getDefaultManager().readObject(new MxUserName(userName));
        } catch (Exception e) {
            throw new IllegalStateException("The user " + userName + " cannot be read: " + e);
        }
    }
}
