/*
 * Implements the session interface for one user fixed at construction, passing session, lease and
 * listener calls to the JVM-wide MxSessionManager. Controller getters verify the transaction, then
 * fetch a controller from a static cache shared by every instance, creating it by reflection from
 * its class name the first time it is asked for. As a UnicastRemoteObject, it is exported for RMI
 * calls when constructed, and the same object serves as its own debug interface.
 */
package com.hp.mx.core.daemon;

import com.hp.mx.config.MxInit;
import com.hp.mx.core.controllers.AlertControllerIfc;
import com.hp.mx.core.controllers.DiscoveryControllerIfc;
import com.hp.mx.core.controllers.FolderControllerIfc;
import com.hp.mx.core.controllers.MxAuthControllerIfc;
import com.hp.mx.core.controllers.MxInventoryControllerIfc;
import com.hp.mx.core.controllers.MxJobControllerIfc;
import com.hp.mx.core.controllers.MxNodeControllerIfc;
import com.hp.mx.core.controllers.MxNodeGroupControllerIfc;
import com.hp.mx.core.controllers.MxQueryControllerIfc;
import com.hp.mx.core.controllers.MxServerControllerIfc;
import com.hp.mx.core.controllers.MxToolBoxControllerIfc;
import com.hp.mx.core.controllers.MxToolControllerIfc;
import com.hp.mx.core.controllers.MxUserControllerIfc;
import com.hp.mx.core.controllers.MxWMIProxyControllerIfc;
import com.hp.mx.core.controllers.TaskControllerIfc;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The session manager one user reaches the server through, over RMI (its stub is
 * MxSessionManagerImpl_Stub) or in the server itself. The controllers are the remote objects
 * com.hp.mx.core.controllers.&lt;name&gt;Impl, made once per server.
 */
public class MxSessionManagerImpl extends UnicastRemoteObject implements MxSessionManagerIfc, MxDaemonDebugIfc
{
    static final long serialVersionUID = 1L;

    /**
     * Keyed by implementation class name. Because it is static, each controller class is
     * constructed successfully at most once per JVM, however many managers exist.
     */
    private static final Map ourControllers = new HashMap();

    /**
     * The user every session from getSession belongs to. A transaction passed in is verified
     * through its own session, which may belong to a different user.
     */
    private final MxObjectID myUserID;
    private final Locale myLocale;

    public MxSessionManagerImpl(MxObjectID userID, Locale locale) throws RemoteException
    {
        myUserID = userID;
        myLocale = locale;
    }

    private static MxSessionManager manager() { return MxSessionManager.getDefaultManager(); }

    /**
     * Every call creates a new session for myUserID.
     */
    public MxClientSession getSession() { return manager().createSession(myUserID, myLocale); }

    public long getLeasePeriod() { return manager().getLeasePeriod(); }

    public MxUser getSessionUser(MxTransaction transaction) throws MxInvalidTransactionException
    {
        // Requires only a valid transaction, with no privilege.
        return manager().verifyTransaction(transaction);
    }

    public void renewLease(MxTransaction transaction) throws MxInvalidTransactionException
    {
        manager().renewLease(transaction);
    }

    public void removeSession(MxTransaction transaction) throws MxInvalidTransactionException
    {
        manager().removeSession(transaction);
    }

    public void addListener(MxRemoteEventListener listener) { manager().addListener(listener); }

    public void removeListener(MxRemoteEventListener listener) { manager().removeListener(listener); }

    public void blockUntilSetupComplete()
    {
        // Taking and releasing the monitor is the whole wait: the call returns as soon as no other
        // thread holds MxInit.ourSetupLock.
        synchronized (MxInit.ourSetupLock) {
            // population holds the lock while it runs
        }
    }

    /**
     * A caller gets the debug interface without giving any transaction.
     */
    public MxDaemonDebugIfc getDebugIfc() { return this; }

    /**
     * The controller object of the given implementation class name, for a valid transaction.
     */
    private Object controller(MxTransaction transaction, String implName)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        // Verification comes first, so an invalid transaction never loads or constructs a
        // controller class.
        manager().verifyTransaction(transaction);
        // Lookup and construction happen under one lock, so concurrent first requests can't create
        // two instances; meanwhile a slow constructor blocks every other controller request.
        synchronized (ourControllers) {
            Object controller = ourControllers.get(implName);
            if (controller == null) {
                try {
                    // Needs an accessible no-argument constructor; implName is appended directly
                    // to the package name.
                    controller = Class.forName("com.hp.mx.core.controllers." + implName)
                        .getDeclaredConstructor().newInstance();
                }
                catch (InvocationTargetException e) {
                    // A persistence exception thrown by the constructor is passed on unchanged;
                    // any other cause is wrapped in a new one.
                    if (e.getTargetException() instanceof MxObjectPersistenceException) {
                        throw (MxObjectPersistenceException) e.getTargetException();
                    }
                    throw new MxObjectPersistenceException(e.getTargetException());
                }
                catch (ReflectiveOperationException e) {
                    // A missing class or constructor, an abstract class, or an access failure all
                    // become persistence exceptions.
                    throw new MxObjectPersistenceException(e);
                }
                // Reached only after a successful construction, so a failure leaves nothing cached
                // and the next request tries again.
                ourControllers.put(implName, controller);
            }
            return controller;
        }
    }

    public AlertControllerIfc getAlertControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        // Each getter casts the cached object to its interface, so a class of that name that
        // doesn't implement it fails here with ClassCastException.
        return (AlertControllerIfc) controller(t, "AlertControllerImpl");
    }

    public MxAuthControllerIfc getAuthControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxAuthControllerIfc) controller(t, "MxAuthControllerImpl");
    }

    public DiscoveryControllerIfc getDiscoveryControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (DiscoveryControllerIfc) controller(t, "DiscoveryControllerImpl");
    }

    public FolderControllerIfc getFolderControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (FolderControllerIfc) controller(t, "FolderControllerImpl");
    }

    public MxInventoryControllerIfc getInventoryControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxInventoryControllerIfc) controller(t, "MxInventoryControllerImpl");
    }

    public MxJobControllerIfc getJobControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxJobControllerIfc) controller(t, "MxJobControllerImpl");
    }

    public MxNodeControllerIfc getNodeControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxNodeControllerIfc) controller(t, "MxNodeControllerImpl");
    }

    public MxNodeGroupControllerIfc getNodeGroupControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxNodeGroupControllerIfc) controller(t, "MxNodeGroupControllerImpl");
    }

    public MxQueryControllerIfc getQueryControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxQueryControllerIfc) controller(t, "MxQueryControllerImpl");
    }

    public MxServerControllerIfc getServerControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxServerControllerIfc) controller(t, "MxServerControllerImpl");
    }

    public TaskControllerIfc getTaskControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (TaskControllerIfc) controller(t, "TaskControllerImpl");
    }

    public MxToolBoxControllerIfc getToolBoxControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxToolBoxControllerIfc) controller(t, "MxToolBoxControllerImpl");
    }

    public MxToolControllerIfc getToolControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxToolControllerIfc) controller(t, "MxToolControllerImpl");
    }

    public MxUserControllerIfc getUserControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxUserControllerIfc) controller(t, "MxUserControllerImpl");
    }

    public MxWMIProxyControllerIfc getWmiProxyControllerIfc(MxTransaction t)
        throws MxInvalidTransactionException, MxObjectPersistenceException
    {
        return (MxWMIProxyControllerIfc) controller(t, "MxWMIProxyControllerImpl");
    }
}
