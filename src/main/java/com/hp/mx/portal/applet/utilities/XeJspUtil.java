package com.hp.mx.portal.applet.utilities;

import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.portal.session.UserSession;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import javax.servlet.http.HttpServletRequest;

/**
 * The page helper a logged-in browser session keeps under the session attribute "XEUtil": it
 * holds the user's portal session, which the servlets (SSO, applet channel) read.
 */
public class XeJspUtil
{
    public static final String SESSION_ATTRIBUTE = "XEUtil";
    private static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("XeJspUtil", "Portal page helper");

    private UserSession myUserSession;

    /**
     * Starts the portal session for the user the container authenticated; nothing happens when
     * the request has no user or the session already belongs to that user.
     */
    public synchronized void init(HttpServletRequest request)
    {
        String name = request.getRemoteUser();
        // A request without an authenticated user ends the portal session held here.
        if (name == null) {
            myUserSession = null;
            return;
        }
        // For the same user again, the existing session is kept and the user is not read anew.
        if (myUserSession != null && name.equals(myUserSession.getUser().getNameString())) {
            return;
        }
        try {
            MxUserManager mgr = MxUserManager.getDefaultManager();
            myUserSession = new UserSession(request.getSession().getId(),
                mgr.read(new MxObjectID(new MxUserName(name))), request.getLocale().getLanguage());
            // The helper is stored only after the session is built, so a failed start does not
            // store it from this call.
            request.getSession().setAttribute(SESSION_ATTRIBUTE, this);
        }
        catch (Exception e) {
            DebugOutput.log(myDebug, 1, "No portal session for " + name + ": " + e);
            // A user that cannot be read leaves no portal session, and getUserSession then returns
            // null.
            myUserSession = null;
        }
    }

    public synchronized UserSession getUserSession() { return myUserSession; }
}
