/*
 * Registers and unregisters this management server with remote agents through the "MX_SshClient"
 * service, which is looked up over RMI for each call. When authentication is enabled, the target
 * name and the current time in milliseconds are signed, and that same timestamp and signature are
 * sent with the request. listAgents builds the host list from the known-hosts store, and the
 * no-argument remove works through that list. add either passes explicit credentials to the remote
 * service, or tries a fixed list of account names when no user is given.
 */
package com.hp.mx.config;

import com.hp.mx.dtf.sshClient.MxSshClientIfc;
import com.hp.mx.dtf.sshClient.MxSshClientUtils;
import com.hp.mx.dtf.sshClient.MxSshKnownHostsKeyVerification;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.rmi.MxRMIUtil;
import com.sshtools.j2ssh.transport.InvalidHostFileException;

import java.security.Signature;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * MxAgentConfig is the helper to Configure the Agents 
 */

public class MxAgentConfig {

    public static final String TRACER_NAME = "MxAgentConfig";
    
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Removes every host that listAgents reports, in force mode. A failure for one host is only
     * logged, and the loop goes on to the next host, so one unreachable host does not stop the
     * others.
     */
    public void remove() {
        final String METHOD_NAME = "remove()";
        DEBUG.enter(METHOD_NAME);
        String[] agents = listAgents();
        if (agents == null) {
            return;
        }
        int count = agents.length;
        for (int i = 0; i < count; i++) {
            try {
                remove(agents[i], true);
            } catch (Exception e) {
                DEBUG.log("Failed to contact CMS " + agents[i]);
            }
        }
    }
    
    public void remove (String targetName) throws MxConfigException {
        remove(targetName, false);
    }

    public void remove (String targetName, boolean force) throws MxConfigException {
        final String METHOD_NAME = "remove(node, force)";
        DEBUG.enter(METHOD_NAME);
        DEBUG.log("Agent   : " + targetName);
        DEBUG.log("Force = " + force);
        // Keys are set up before the authentication check and the signer below use them.
        MxAuthenticate.setKeys();
        byte sig[] = null;
        long now = System.currentTimeMillis();

        try {

            if (MxAuthenticate.isAuthenticationEnabled()) {
                DEBUG.log("Signing the call");

                //  Make signature description 
                Signature signer = MxAuthenticate.getSignCMS();
                // The signed bytes are the target name followed by the decimal text of now. For
                // example, "host1" then "42" when now is 42. The same now goes to
                // serverUnregister, so the signature and the timestamp stay paired.
                signer.update(targetName.getBytes());
                signer.update(String.valueOf(now).getBytes());

                // Calculate the signature.
                sig = signer.sign();
            } else {
                DEBUG.log("Not signing the call");
            }
        } catch (Exception e) {
            DEBUG.log("Failed to get authentication information.");
            DEBUG.exit(METHOD_NAME);
            throw new MxConfigException(e);
        }
        try {
            // sig is still null here when authentication is disabled, and it is sent that way.
            MxSshClientIfc sshClient = (MxSshClientIfc)MxRMIUtil.getIfc("MX_SshClient", null, 20);
            sshClient.serverUnregister(targetName, now, sig);
        } catch (Exception e) {
            DEBUG.log("Failed to unregister: " + targetName);
            DEBUG.exit(METHOD_NAME);
            throw new MxConfigException(e);
        }

        DEBUG.exit(METHOD_NAME);
    }
    
    public void add (String targetName, String userName, String password)
        throws MxConfigException 
    {
        final String METHOD_NAME = "add()";
        DEBUG.enter(METHOD_NAME);
        DEBUG.log("Agent   : " + targetName);

        byte sig[] = null;
        long now = System.currentTimeMillis();

        MxAuthenticate.setKeys();
        try {

            if (MxAuthenticate.isAuthenticationEnabled()) {
                DEBUG.log("Signing the call");

                //  Make signature description 
                Signature signer = MxAuthenticate.getSignCMS();
                signer.update(targetName.getBytes());
                signer.update(String.valueOf(now).getBytes());

                // Calculate the signature.
                sig = signer.sign();
            } else {
                DEBUG.log("Not signing the call");
            }
        } catch (Exception e) {
            DEBUG.log("Failed to get authentication information.");
            DEBUG.exit(METHOD_NAME);
            throw new MxConfigException(e);
        }
        try {
            boolean regOK = false;
            MxSshClientIfc sshClient = (MxSshClientIfc)MxRMIUtil.getIfc("MX_SshClient", null, 20);
            String idStr = sshClient.getServerIdString(targetName);
            DEBUG.log("Server string is " + idStr);
            // With no user name, the method tries "root", then "Administrator", then the JVM's
            // user.name, and stops at the first that succeeds. This path goes through
            // MxSshClientUtils and sends no password, timestamp or signature.
            if (null == userName) {
                String currentUser = System.getProperty("user.name");
                String[] users = new String[]{"root", "Administrator", currentUser};
                for (int i = 0; i < users.length; i++) {
                    regOK = MxSshClientUtils.serverRegister(targetName, users[i]);
                    if (regOK) {
                        break;
                    }
                }
            } else {
                regOK = sshClient.serverRegister(targetName, userName, password, now, sig);
            }
            // An unsuccessful registration is only logged. The method returns normally without
            // throwing, so the caller sees no error.
            if (!regOK) {
                DEBUG.log("Failed to register: " + targetName);
                return;
            }
        } catch (Exception e) {
            DEBUG.log("Failed to register: " + targetName);
            DEBUG.exit(METHOD_NAME);
            throw new MxConfigException(e);
        }

        DEBUG.log("Registered with Agent.");
        DEBUG.exit(METHOD_NAME);
    }

    /** The host names of the agent's known hosts (SSHTOOLS), each once: the hosts the CMS is registered with. */
    public String[] listAgents() {
        final String METHOD_NAME = "listAgents()";
        DEBUG.enter(METHOD_NAME);
        // LinkedHashSet keeps the first-seen order and drops repeats. A known-hosts key can name
        // several hosts separated by commas, so the keys "a,b" and "b" yield [a, b].
        Set hosts = new LinkedHashSet();
        try {
            for (Iterator i = MxSshKnownHostsKeyVerification.getInstance(false).allowedHosts().keySet().iterator(); i.hasNext();) {
                hosts.addAll(Arrays.asList(((String) i.next()).split(",")));
            }
        } catch (InvalidHostFileException e) {
            // If the host file cannot be read, the error is traced and the hosts gathered so far
            // are returned. That may be an empty array, never null.
            DEBUG.exception(e);
        }
        DEBUG.exit(METHOD_NAME);
        return (String[]) hosts.toArray(new String[0]);
    }

}
