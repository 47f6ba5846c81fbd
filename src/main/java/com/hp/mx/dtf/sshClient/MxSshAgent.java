package com.hp.mx.dtf.sshClient;

import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.authenticate.MxAuthenticate;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;

/**
 * The agent process: binds the SSH client service as "MX_SshClient" in the RMI registry
 * on MX_PORT (creating the registry when none runs there) and keeps running. The CMS keys
 * (CERTSTOR) must exist: the agent verifies the CMS's signature on every call.
 */
public class MxSshAgent {

    /**
     * Name the CMS looks up in the registry; it is the same text that ping returns.
     */
    public static final String SERVICE_NAME = "MX_SshClient";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(new MxServerProperty().getProperty("MX_PORT"));
        Registry registry;
        try {
            registry = LocateRegistry.createRegistry(port);
        } catch (ExportException e) {
            // a registry already runs on that port (the server's)
            registry = LocateRegistry.getRegistry(port);
        }
        // Keys and client utilities are set up before the bind, so no call reaches the service
        // before signatures can be checked.
        MxAuthenticate.setKeys();
        MxSshClientUtils.init();
        registry.rebind(SERVICE_NAME, new MxSshClientImpl());
        System.out.println(SERVICE_NAME + " bound on port " + port);
        // Waits forever on a lock that nothing notifies; the agent ends only through System.exit,
        // as a shutdown event does.
        Object lock = new Object();
        synchronized (lock) {
            lock.wait();
        }
    }
}
