package com.hp.mx.utilities.rmi;

import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Lookups in the server's RMI registry, which listens on the port of the MX_PORT server property.
 */
public final class MxRMIUtil {

    private static final MxTracer DEBUG = new MxTracer("MxRMIUtil");

    private MxRMIUtil() {
    }

    /** the RMI registry port (MX_PORT) */
    public static int getPort() {
        return new MxServerProperty().getIntProperty("MX_PORT");
    }

    /** the remote object bound under the name in the local registry */
    public static Remote getIfc(String name) throws RemoteException, NotBoundException {
        // A single try, so a missing registry or name fails at once.
        return getIfc(name, null, 1);
    }

    /**
     * The remote object bound under the name in the registry of the host (null for this one),
     * trying up to the given number of times, a second apart, while it is not reachable or bound.
     */
    public static Remote getIfc(String name, String host, int tries) throws RemoteException, NotBoundException {
        DEBUG.enter("getIfc(" + name + ")");
        int port = getPort();
        // i counts tries from 1; tries 3 gives up to three lookups with two one-second waits
        // between them.
        for (int i = 1; ; i++) {
            try {
                // getRegistry does not contact the registry; a null host means this host, and
                // failures show up at lookup.
                Registry registry = LocateRegistry.getRegistry(host, port);
                Remote ifc = registry.lookup(name);
                DEBUG.exit("getIfc()");
                return ifc;
            } catch (RemoteException e) {
                // The last failure is rethrown as it is; tries of zero or less still makes one
                // attempt.
                if (i >= tries) { DEBUG.exit("getIfc()"); throw e; }
            } catch (NotBoundException e) {
                if (i >= tries) { DEBUG.exit("getIfc()"); throw e; }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the retries, and the flag stays set for the caller.
                throw new RemoteException("Interrupted while looking up " + name);
            }
        }
    }

    /**
     * True when the local registry answers and has the name bound.
     */
    public static boolean ping(String name) {
        try {
            Registry registry = LocateRegistry.getRegistry(null, getPort());
            String[] names = registry.list();
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) return true;
            }
        } catch (RemoteException e) {
            // Any remote failure counts as not bound.
            DEBUG.log("ping " + name + ": " + e);
        }
        return false;
    }
}
