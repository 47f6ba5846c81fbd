package com.hp.mx.core.daemon;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserName;
import com.hp.mx.utilities.MxManagerInitialization;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * Finds a session manager: in the server a new one for the named user, elsewhere the one the
 * server has bound in its RMI registry (rmi://localhost:MX_PORT/secureRMI).
 */
public class MxUtility
{
    /** The name the server binds its session manager under. */
    public static final String SESSION_MANAGER_NAME = "secureRMI";

    public static MxSessionManagerIfc getSessionMgrIfc(String userName, Locale locale)
        throws RemoteException, NotBoundException, MalformedURLException, MxInvalidObjectNameException
    {
        // Inside the running server a local manager is built for the user, with no registry
        // lookup. MxUserName may reject the name with MxInvalidObjectNameException.
        if (MxSessionManager.isStarted()) {
            return new MxSessionManagerImpl(new MxObjectID(new MxUserName(userName)), locale);
        }
        // Outside the server, userName and locale are ignored and the manager the server bound is
        // returned.
        return (MxSessionManagerIfc) Naming.lookup(MxManagerInitialization.constructServerURL(SESSION_MANAGER_NAME));
    }
}
