/*
 * Base for login managers: it keeps the user found by the latest lookup and reads once, at class
 * load, whether password authentication is enabled.
 */
package com.hp.mx.security;

import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;

public class BaseLoginManager
{

    MxUser m_user;
    static String szEnableAuthentication;
    protected static boolean bLibraryLoaded = false;
    protected static final Object jniSemaphore = new Object();

    public BaseLoginManager()
    {
        m_user = null;
    }

    /**
     * Resolves the name through MxUserName and MxObjectID to the default user controller; on
     * MxException it logs and returns null, and the result is also kept in m_user.
     */
    protected MxUser getUserByName(String userName)
    {
        try
        {
            MxUserName uName = new MxUserName(userName);
            MxObjectID uID = new MxObjectID(uName);
            m_user = MxUserController.getDefaultController().getUser(uID);
        }
        catch(MxException e)
        {
            DebugOutput.log(LoginParser.processDebug, 15, (new StringBuffer()).append("Error getting user ").append(userName).append(" ").append(e).toString());
            m_user = null;
        }
        return m_user;
    }

    static
    {
        // Defaults to "true" when the setting is absent; NtlmLoginManager compares it ignoring
        // case.
        szEnableAuthentication = GlobalSettings.getProperty("Tomcat.authentication", "true");
    }
}
