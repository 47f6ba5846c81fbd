package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;

import java.sql.Connection;

/**
 * Adds the default users: the hidden full-rights user of the server (created by the user
 * manager) and the account that installs and runs the CMS, with full rights, so that its
 * command line and first login work. Further users come from the SETUP user files.
 */
public class InitUsers
{
    public static void addUsers(Connection c, boolean releaseCandidateFlag)
    {
        try {
            MxUserManager mgr = MxUserManager.getDefaultManager();
            // The account running this process is added as the installer; with no such name, no
            // user is added.
            String installer = System.getProperty("user.name");
            if (installer != null && installer.length() > 0) {
                MxUser user = new MxUser(new MxUserName(installer));
                user.setFullRights(true);
                user.setCreatedBy(MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME);
                user.setCreatedTime(System.currentTimeMillis());
                try {
                    // A user that already exists is kept unchanged, so running this again adds
                    // nothing.
                    mgr.add(user);
                    System.out.println("  added user " + installer);
                } catch (MxDuplicateObjectException e) { // already there
                }
            }
        } catch (Exception e) {
            System.out.println("Error adding default users: " + e);
        }
    }

    /** 4.1: makes sure the default users exist after an upgrade. */
    public static void initialize_41()
    {
        addUsers(null, true);
    }
}
