/*
 * RMI client stub for a remote Device that forwards addListener and removeListener calls to the
 * server through its RemoteRef. The static initializer resolves both interface methods by
 * reflection once, and each call hands ref.invoke the method, its single argument and a fixed
 * method hash.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventNotifier;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * This class is the remote stub class for a Device object.
 */
public final class Device_Stub extends RemoteStub implements MxEventNotifier {
    private static final long serialVersionUID = 2;

    /**
     * Reflected MxEventNotifier methods, shared by every stub and set once in the static
     * initializer.
     */
    private static Method $method_addListener_0;
    private static Method $method_removeListener_1;
    /**
     * Class objects cached on first use, loaded through class$ only while still null.
     */
    static Class mxEventNotifierClass;
    static Class mxEventListenerClass;
    
    static {
	try {
	    // getMethod looks up the method taking exactly one MxEventListener on the notifier
	    // interface.
	    $method_addListener_0 = (mxEventNotifierClass!=null?mxEventNotifierClass:(mxEventNotifierClass = class$("com.hp.mx.core.event.MxEventNotifier"))).getMethod("addListener", new Class[] {mxEventListenerClass!=null?mxEventListenerClass:(mxEventListenerClass = class$("com.hp.mx.core.event.MxEventListener"))});
	    $method_removeListener_1 = (mxEventNotifierClass!=null?mxEventNotifierClass:(mxEventNotifierClass = class$("com.hp.mx.core.event.MxEventNotifier"))).getMethod("removeListener", new Class[] {mxEventListenerClass!=null?mxEventListenerClass:(mxEventListenerClass = class$("com.hp.mx.core.event.MxEventListener"))});
	} catch (NoSuchMethodException e) {
	    // A missing method fails class initialization, so no stub instance can be created.
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }

    // constructors
    public Device_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of addListener(MxEventListener)
    public void addListener(MxEventListener $param_MxEventListener_1)
	throws RemoteException
    {
	try {
	    // The long is the RMI method hash that identifies addListener to the server side.
	    ref.invoke(this, $method_addListener_0, new Object[] {$param_MxEventListener_1}, -2987529224935584676L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // RuntimeException and RemoteException pass through unchanged; any other checked exception
	    // is wrapped, because only RemoteException is declared.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    // implementation of removeListener(MxEventListener)
    public void removeListener(MxEventListener $param_MxEventListener_1)
	throws RemoteException
    {
	try {
	    // Same call pattern as addListener, with the hash identifying removeListener.
	    ref.invoke(this, $method_removeListener_1, new Object[] {$param_MxEventListener_1}, -2856353412949534309L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error that the static initializer
     * may throw.
     */
    static Class class$(String paramString)
	{
	  try
	  {
	    return Class.forName(paramString);
	  }
	  catch (ClassNotFoundException localClassNotFoundException)
	  {
	    throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
	  }
	}
}
