/*
 * Forwards calls on the session manager interface over Java RMI: each public method packs its
 * arguments into an Object array and hands them, with a cached reflective Method and a fixed long
 * hash, to the RemoteRef kept by the RemoteStub superclass. A static initializer resolves all
 * those Method objects once, using lazily filled Class caches and a helper that turns a missing
 * class into an Error. Results come back as Object and are cast, or unboxed for the lease period,
 * to the declared return type. Exceptions are sorted the same way in each method: unchecked ones
 * and RemoteException pass through, checked exceptions the method declares are rethrown unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package com.hp.mx.core.daemon;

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
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

/**
 * RMI stub implementation for MxSessionManagerIfc.
 */

public final class MxSessionManagerImpl_Stub
    extends java.rmi.server.RemoteStub implements com.hp.mx.core.daemon.MxSessionManagerIfc, java.rmi.Remote
{
    /**
     * Fixed serialization version, so a stub written to a stream can only be read back by a class
     * carrying the same value; changing it makes previously serialized stubs fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * One reflective Method handle for each stub method below, filled once by the static
     * initializer and shared by all instances; the numeric suffix only keeps the names apart and
     * follows the alphabetical order of the methods.
     */
    private static java.lang.reflect.Method $method_addListener_0;
    private static java.lang.reflect.Method $method_blockUntilSetupComplete_1;
    private static java.lang.reflect.Method $method_getAlertControllerIfc_2;
    private static java.lang.reflect.Method $method_getAuthControllerIfc_3;
    private static java.lang.reflect.Method $method_getDebugIfc_4;
    private static java.lang.reflect.Method $method_getDiscoveryControllerIfc_5;
    private static java.lang.reflect.Method $method_getFolderControllerIfc_6;
    private static java.lang.reflect.Method $method_getInventoryControllerIfc_7;
    private static java.lang.reflect.Method $method_getJobControllerIfc_8;
    private static java.lang.reflect.Method $method_getLeasePeriod_9;
    private static java.lang.reflect.Method $method_getNodeControllerIfc_10;
    private static java.lang.reflect.Method $method_getNodeGroupControllerIfc_11;
    private static java.lang.reflect.Method $method_getQueryControllerIfc_12;
    private static java.lang.reflect.Method $method_getServerControllerIfc_13;
    private static java.lang.reflect.Method $method_getSession_14;
    private static java.lang.reflect.Method $method_getSessionUser_15;
    private static java.lang.reflect.Method $method_getTaskControllerIfc_16;
    private static java.lang.reflect.Method $method_getToolBoxControllerIfc_17;
    private static java.lang.reflect.Method $method_getToolControllerIfc_18;
    private static java.lang.reflect.Method $method_getUserControllerIfc_19;
    private static java.lang.reflect.Method $method_getWmiProxyControllerIfc_20;
    private static java.lang.reflect.Method $method_removeListener_21;
    private static java.lang.reflect.Method $method_removeSession_22;
    private static java.lang.reflect.Method $method_renewLease_23;
    /**
     * Class objects cached by the static initializer; each starts null and is filled by
     * classForName the first time a ternary needs it, so later lookups in the same block reuse it
     * instead of resolving the class again.
     */
    static Class sessionManagerIfcClass;
    static Class remoteEventListenerClass;
    static Class transactionClass;

    /**
     * Runs once when the stub class is initialized, before any instance can call ref.invoke, so
     * every Method field is non-null by the time a remote call is made. Both the interface and the
     * parameter types are resolved by name here.
     */
    static
    {
        // Only NoSuchMethodException is caught; a missing class surfaces from classForName as
        // NoClassDefFoundError, which is already an Error and leaves this block unchanged.
        try
        {
            // getMethod needs the exact parameter types, so this lookup only succeeds while the
            // interface declares addListener taking a single MxRemoteEventListener; this is also
            // the first use of both class caches, so both are filled here.
            $method_addListener_0 = 
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("addListener",
                                                                         new Class[]
                                                                         { 
                                                                             remoteEventListenerClass != null 
                                                                             ? remoteEventListenerClass
                                                                             : (remoteEventListenerClass = classForName("com.hp.mx.core.event.MxRemoteEventListener")) });
    
            // An empty Class array selects the overload with no parameters; if the interface
            // gained a parameter on this method, the lookup would throw NoSuchMethodException and
            // the stub class would fail to load.
            $method_blockUntilSetupComplete_1 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("blockUntilSetupComplete",
                                                                         new Class[]{});
    
            // First lookup needing MxTransaction, so transactionClass is resolved here and reused
            // by every later lookup of a transaction-taking method.
            $method_getAlertControllerIfc_2 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getAlertControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Same pattern as the alert lookup: interface from the cache, single MxTransaction
            // parameter.
            $method_getAuthControllerIfc_3 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getAuthControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // No-argument lookup; getDebugIfc is the only method here whose return type comes from
            // this package rather than an imported one.
            $method_getDebugIfc_4 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getDebugIfc",
                                                                         new Class[]{});
    
            // Looks up the discovery getter, one of the methods whose stub also rethrows
            // MxFailedAuthenticationException.
            $method_getDiscoveryControllerIfc_5 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getDiscoveryControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the folder getter by its MxTransaction parameter.
            $method_getFolderControllerIfc_6 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getFolderControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the inventory getter by its MxTransaction parameter.
            $method_getInventoryControllerIfc_7 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getInventoryControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the job getter; its stub declares the widest set of checked exceptions,
            // including NotBoundException.
            $method_getJobControllerIfc_8 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getJobControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // getMethod ignores the return type, so the primitive long result of getLeasePeriod
            // does not affect this lookup; it only matters later when the reply is unboxed.
            $method_getLeasePeriod_9 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getLeasePeriod",
                                                                         new Class[]{});
    
            // Looks up the node getter by its MxTransaction parameter.
            $method_getNodeControllerIfc_10 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getNodeControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the node group getter by its MxTransaction parameter.
            $method_getNodeGroupControllerIfc_11 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getNodeGroupControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the query getter, whose stub also passes MxFailedAuthenticationException
            // through.
            $method_getQueryControllerIfc_12 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getQueryControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the server getter by its MxTransaction parameter.
            $method_getServerControllerIfc_13 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getServerControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // getSession takes no arguments, unlike the other session methods, which all require
            // an MxTransaction.
            $method_getSession_14 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getSession",
                                                                         new Class[]{});
    
            // Looks up getSessionUser, which returns a user object rather than a controller.
            $method_getSessionUser_15 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getSessionUser",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the task getter, which shares the job getter's exception set including
            // NotBoundException.
            $method_getTaskControllerIfc_16 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getTaskControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the toolbox getter by its MxTransaction parameter.
            $method_getToolBoxControllerIfc_17 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getToolBoxControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the tool getter by its MxTransaction parameter.
            $method_getToolControllerIfc_18 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getToolControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the user controller getter by its MxTransaction parameter.
            $method_getUserControllerIfc_19 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getUserControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Looks up the WMI proxy getter by its MxTransaction parameter.
            $method_getWmiProxyControllerIfc_20 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("getWmiProxyControllerIfc",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Reuses remoteEventListenerClass cached by the addListener lookup, so the two
            // listener methods resolve against the same Class object.
            $method_removeListener_21 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("removeListener",
                                                                         new Class[]
                                                                         { 
                                                                             remoteEventListenerClass != null
                                                                             ? remoteEventListenerClass
                                                                             : (remoteEventListenerClass = classForName("com.hp.mx.core.event.MxRemoteEventListener")) });
    
            // Looks up removeSession, a void method taking the transaction.
            $method_removeSession_22 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("removeSession",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
    
            // Last lookup; if it fails, all Method fields assigned before it are discarded along
            // with the class, since initialization as a whole fails.
            $method_renewLease_23 =
                (sessionManagerIfcClass != null ? sessionManagerIfcClass
                                                : (sessionManagerIfcClass = classForName("com.hp.mx.core.daemon.MxSessionManagerIfc"))).getMethod("renewLease",
                                                                         new Class[]
                                                                         { 
                                                                             transactionClass != null
                                                                             ? transactionClass
                                                                             : (transactionClass = classForName("com.hp.mx.core.daemon.MxTransaction")) });
        } catch (java.lang.NoSuchMethodException e) {
            // Because this is an Error, the JVM propagates it as is rather than wrapping it in
            // ExceptionInInitializerError; the class is then marked unusable and any later use of
            // it throws NoClassDefFoundError.
            throw new java.lang.NoSuchMethodError("stub class initialization failed");
        }
    }


    // constructors
    public MxSessionManagerImpl_Stub(java.rmi.server.RemoteRef remoteRef) { super(remoteRef); }
    
    
    // methods
    
    public void addListener(MxRemoteEventListener listener) throws java.rmi.RemoteException {
        try {
            // The long is the operation hash RemoteRef.invoke takes alongside the Method; it is
            // paired with this specific method and must not be copied to another. The listener is
            // placed in a one-element argument array, and the void reply is ignored.
            ref.invoke(this, $method_addListener_0, new Object[]{ listener }, -3990389701516753315L);
        }
        catch (RuntimeException runtimeexception) {
            // Unchecked exceptions raised by the call or rethrown from the server are passed up
            // unwrapped, and this catch must stay first so the generic Exception catch below never
            // wraps them.
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            // RemoteException covers transport failures and is declared by the method, so it
            // passes through unchanged; it has to precede the Exception catch, which would
            // otherwise swallow it.
            throw remoteexception;
        }
        catch (Exception exception) {
            // Any other checked exception is not in the throws clause, so it is wrapped in
            // UnexpectedException, a RemoteException subclass, keeping the method signature honest
            // for callers.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Takes no arguments and returns nothing; any waiting happens on the server side while this
     * call blocks in ref.invoke.
     */
    public void blockUntilSetupComplete() throws java.rmi.RemoteException {
        // Void stub with the minimal exception set: only runtime and remote failures are expected.
        try {
            // No arguments, so null is passed instead of a parameter array.
            ref.invoke(this, $method_blockUntilSetupComplete_1, null, 889349204149136248L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            // Wraps checked exceptions outside the throws clause, as in addListener.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Helper for the static initializer: it converts the checked ClassNotFoundException into an
     * Error so it can be called inside ternary expressions without its own try block.
     */
    static Class classForName(String name)
    {
        try
        {
            // Resolves through Class.forName, which also initializes the named class if that has
            // not happened yet.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // Only the message is kept, not the original exception as a cause; class
            // initialization then fails with this NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Declares MxInvalidTransactionException and MxObjectPersistenceException besides
     * RemoteException; each gets its own rethrow catch below so it reaches the caller unwrapped.
     */
    public AlertControllerIfc getAlertControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        // Initialized to null only to satisfy definite assignment; it is always overwritten on the
        // success path.
        AlertControllerIfc result = null;
        try {
            // The transaction is the single argument; the reply arrives as a plain Object.
            Object obj = ref.invoke(this, $method_getAlertControllerIfc_2, new Object[]{ transaction }, 1404397237305614880L);
            // If the server returned something of another type, this cast throws
            // ClassCastException, which the RuntimeException catch rethrows. A null reply casts
            // fine and is returned as null.
            result = (AlertControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            // Declared checked exceptions are rethrown as is; without these catches the generic
            // Exception catch would wrap them in UnexpectedException and callers catching the
            // specific type would miss them.
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            // Reached only for checked exceptions that none of the declared catches matched.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Same exception set and flow as the alert getter; only the Method, hash and return type
     * differ.
     */
    public MxAuthControllerIfc getAuthControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxAuthControllerIfc result = null;
        try {
            // The auth controller is requested with the caller's transaction as the sole argument.
            Object obj = ref.invoke(this, $method_getAuthControllerIfc_3, new Object[]{ transaction }, -7889377757954167468L);
            // Cast to MxAuthControllerIfc; a mismatched reply fails here with ClassCastException.
            result = (MxAuthControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            // Wraps any checked exception outside the three declared ones.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * No-argument getter with only the runtime and remote exception paths.
     */
    public MxDaemonDebugIfc getDebugIfc() throws java.rmi.RemoteException {
        MxDaemonDebugIfc result = null;
        try {
            // Null argument array, since getDebugIfc takes no parameters.
            Object obj = ref.invoke(this, $method_getDebugIfc_4, null, 5096789827214834096L);
            // The reply is cast to MxDaemonDebugIfc; a mismatch raises ClassCastException through
            // the RuntimeException catch.
            result = (MxDaemonDebugIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Adds MxFailedAuthenticationException to the usual transaction and persistence exceptions,
     * giving four rethrow catches before the wrapping one.
     */
    public DiscoveryControllerIfc getDiscoveryControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException, java.rmi.RemoteException {
        DiscoveryControllerIfc result = null;
        try {
            // Sends the transaction and waits for the discovery controller reference.
            Object obj = ref.invoke(this, $method_getDiscoveryControllerIfc_5, new Object[]{ transaction }, 3681499998740078647L);
            result = (DiscoveryControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (MxFailedAuthenticationException mxfailedauthenticationexception) {
            // Authentication failures reported by the server reach the caller with their own type.
            throw mxfailedauthenticationexception;
        }
        catch (Exception exception) {
            // Only checked exceptions outside the four declared types end up wrapped.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Transaction and persistence exceptions are declared; authentication failures are not, so if
     * one were thrown it would be wrapped by the final catch.
     */
    public FolderControllerIfc getFolderControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        FolderControllerIfc result = null;
        try {
            // Requests the folder controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getFolderControllerIfc_6, new Object[]{ transaction }, 2550007702875435484L);
            result = (FolderControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Same declared exceptions as the folder getter.
     */
    public MxInventoryControllerIfc getInventoryControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxInventoryControllerIfc result = null;
        try {
            // Requests the inventory controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getInventoryControllerIfc_7, new Object[]{ transaction }, 7063715921114961194L);
            result = (MxInventoryControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Declares the most checked exceptions of any method here: transaction, persistence,
     * authentication and NotBoundException, each rethrown by its own catch.
     */
    public MxJobControllerIfc getJobControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException, NotBoundException, java.rmi.RemoteException {
        MxJobControllerIfc result = null;
        try {
            // Requests the job controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getJobControllerIfc_8, new Object[]{ transaction }, 4095486266614998661L);
            result = (MxJobControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (MxFailedAuthenticationException mxfailedauthenticationexception) {
            throw mxfailedauthenticationexception;
        }
        catch (NotBoundException notboundexception) {
            // NotBoundException is declared, so a registry lookup failure on the server side
            // reaches the caller unwrapped rather than as UnexpectedException.
            throw notboundexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Only method here returning a primitive; the reply must be unboxed.
     */
    public long getLeasePeriod() throws java.rmi.RemoteException {
        try {
            // No arguments, so the parameter array is null.
            Object obj = ref.invoke(this, $method_getLeasePeriod_9, null, 205124815489290173L);
            // The long result comes back boxed as Long. A null reply would make longValue throw
            // NullPointerException and a non-Long reply would throw ClassCastException; both are
            // caught and rethrown by the RuntimeException catch below.
            return ((Long)obj).longValue();
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Node controller getter with the transaction and persistence exception set.
     */
    public MxNodeControllerIfc getNodeControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxNodeControllerIfc result = null;
        try {
            // Requests the node controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getNodeControllerIfc_10, new Object[]{ transaction }, -4249330346837969585L);
            result = (MxNodeControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Node group getter with the same exception set as the node getter.
     */
    public MxNodeGroupControllerIfc getNodeGroupControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxNodeGroupControllerIfc result = null;
        try {
            // Requests the node group controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getNodeGroupControllerIfc_11, new Object[]{ transaction }, -8117107833015494592L);
            result = (MxNodeGroupControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Like the discovery getter, adds MxFailedAuthenticationException but not NotBoundException.
     */
    public MxQueryControllerIfc getQueryControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException, java.rmi.RemoteException {
        MxQueryControllerIfc result = null;
        try {
            // Requests the query controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getQueryControllerIfc_12, new Object[]{ transaction }, -3598417434784280548L);
            result = (MxQueryControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (MxFailedAuthenticationException mxfailedauthenticationexception) {
            // Authentication failures pass through unwrapped, as in the discovery getter.
            throw mxfailedauthenticationexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Server controller getter with the transaction and persistence exception set.
     */
    public MxServerControllerIfc getServerControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxServerControllerIfc result = null;
        try {
            // Requests the server controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getServerControllerIfc_13, new Object[]{ transaction }, -6362385541988284105L);
            result = (MxServerControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Takes no transaction and declares only RemoteException.
     */
    public MxClientSession getSession() throws java.rmi.RemoteException {
        MxClientSession result = null;
        try {
            // Null parameter array for a no-argument call.
            Object obj = ref.invoke(this, $method_getSession_14, null, 2987138337796329782L);
            // The session is cast to MxClientSession; a null reply is returned as null.
            result = (MxClientSession)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Declares MxInvalidTransactionException but not the persistence exception, so a persistence
     * failure would arrive wrapped in UnexpectedException.
     */
    public MxUser getSessionUser(MxTransaction transaction) throws MxInvalidTransactionException, java.rmi.RemoteException {
        MxUser result = null;
        try {
            // Sends the transaction and receives the user tied to it.
            Object obj = ref.invoke(this, $method_getSessionUser_15, new Object[]{ transaction }, 3053780966763652113L);
            // Cast to MxUser; a mismatch raises ClassCastException through the RuntimeException
            // catch.
            result = (MxUser)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Same four declared checked exceptions as the job getter, each rethrown by its own catch.
     */
    public TaskControllerIfc getTaskControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, MxFailedAuthenticationException, NotBoundException, java.rmi.RemoteException {
        TaskControllerIfc result = null;
        try {
            // Requests the task controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getTaskControllerIfc_16, new Object[]{ transaction }, -6579385538035708571L);
            result = (TaskControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (MxFailedAuthenticationException mxfailedauthenticationexception) {
            throw mxfailedauthenticationexception;
        }
        catch (NotBoundException notboundexception) {
            // NotBoundException passes through unwrapped here as well.
            throw notboundexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Toolbox controller getter with the transaction and persistence exception set.
     */
    public MxToolBoxControllerIfc getToolBoxControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxToolBoxControllerIfc result = null;
        try {
            // Requests the toolbox controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getToolBoxControllerIfc_17, new Object[]{ transaction }, 8161308430075553062L);
            result = (MxToolBoxControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Tool controller getter with the transaction and persistence exception set.
     */
    public MxToolControllerIfc getToolControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxToolControllerIfc result = null;
        try {
            // Requests the tool controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getToolControllerIfc_18, new Object[]{ transaction }, 3928052088687399526L);
            result = (MxToolControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * User controller getter with the transaction and persistence exception set.
     */
    public MxUserControllerIfc getUserControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxUserControllerIfc result = null;
        try {
            // Requests the user controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getUserControllerIfc_19, new Object[]{ transaction }, 8307181567843428279L);
            result = (MxUserControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * WMI proxy controller getter with the transaction and persistence exception set.
     */
    public MxWMIProxyControllerIfc getWmiProxyControllerIfc(MxTransaction transaction) throws MxInvalidTransactionException, MxObjectPersistenceException, java.rmi.RemoteException {
        MxWMIProxyControllerIfc result = null;
        try {
            // Requests the WMI proxy controller with the caller's transaction.
            Object obj = ref.invoke(this, $method_getWmiProxyControllerIfc_20, new Object[]{ transaction }, 7177347864479840533L);
            result = (MxWMIProxyControllerIfc)obj;
            return result;
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            throw mxinvalidtransactionexception;
        }
        catch (MxObjectPersistenceException mxobjectpersistenceexception) {
            throw mxobjectpersistenceexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Counterpart of addListener: same argument type and exception handling, but a different
     * Method and hash, so the server runs the removal.
     */
    public void removeListener(MxRemoteEventListener listener) throws java.rmi.RemoteException {
        try {
            // Sends the listener as the single argument; the void reply is discarded.
            ref.invoke(this, $method_removeListener_21, new Object[]{ listener }, 2909321251539056444L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Void call that declares MxInvalidTransactionException, which is rethrown unwrapped below.
     */
    public void removeSession(MxTransaction transaction) throws MxInvalidTransactionException, java.rmi.RemoteException {
        try {
            // The transaction identifies which session the server should remove; nothing is
            // returned.
            ref.invoke(this, $method_removeSession_22, new Object[]{ transaction }, 4001885215176722993L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            // An invalid transaction reaches the caller as its own type instead of being wrapped.
            throw mxinvalidtransactionexception;
        }
        catch (Exception exception) {
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }
    
    /**
     * Void call with the same exception handling as removeSession.
     */
    public void renewLease(MxTransaction transaction) throws MxInvalidTransactionException, java.rmi.RemoteException {
        try {
            // Sends the transaction; a caller holding a lease would pair this with getLeasePeriod,
            // which reports the length of that lease.
            ref.invoke(this, $method_renewLease_23, new Object[]{ transaction }, 3201579384700050160L);
        }
        catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
        catch (RemoteException remoteexception) {
            throw remoteexception;
        }
        catch (MxInvalidTransactionException mxinvalidtransactionexception) {
            // An invalid transaction passes through unwrapped, as in removeSession.
            throw mxinvalidtransactionexception;
        }
        catch (Exception exception) {
            // Any checked exception beyond MxInvalidTransactionException and RemoteException is
            // wrapped in UnexpectedException.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

}
