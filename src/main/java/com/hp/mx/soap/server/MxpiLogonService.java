package com.hp.mx.soap.server;

import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SOAP logon service (/mxportal/services/MxpiLogon): a user logs on with the OS password and
 * gets the token of a logon session, which later calls present until it expires or is logged off.
 */
public class MxpiLogonService
{
    /**
     * Maps each token to its session for all callers. Every access holds the map's lock.
     */
    private static final Map ourSessions = new HashMap();

    /** @return the token of a new logon session for the user */
    public String logon(String username, String password) throws MxInvalidUserException
    {
        // The user is authenticated before the lock is taken, so a slow OS check does not hold up
        // the other calls.
        MxpiLogonSession session = new MxpiLogonSession(username, password);
        synchronized (ourSessions) {
            ourSessions.put(session.getLogonToken(), session);
        }
        return session.getLogonToken();
    }

    /**
     * @return the user of the token's session, whose expiry starts again; null when the token is
     * unknown or its session has expired
     */
    public String getUsername(String token)
    {
        synchronized (ourSessions) {
            long now = System.currentTimeMillis();
            // Expired sessions are removed only here, on each lookup, so the sweep costs one pass
            // over all sessions.
            for (Iterator it = ourSessions.values().iterator(); it.hasNext();) {
                // A session whose expiry time is now has already expired.
                if (((MxpiLogonSession) it.next()).getExpirationTime() <= now) it.remove();
            }
            MxpiLogonSession session = (MxpiLogonSession) ourSessions.get(token);
            if (session == null) return null;
            // Each use starts the expiry again, so a token used often enough never expires.
            session.extendExpirationTime();
            return session.getUsername();
        }
    }

    /** Ends the token's session. @return whether there was one */
    public boolean logoff(String token)
    {
        synchronized (ourSessions) {
            return ourSessions.remove(token) != null;
        }
    }
}
