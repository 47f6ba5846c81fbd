package com.hp.mx.dtf.sshClient;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxServerProperty;
import com.sshtools.j2ssh.transport.AbstractKnownHostsKeyVerification;
import com.sshtools.j2ssh.transport.InvalidHostFileException;
import com.sshtools.j2ssh.transport.TransportProtocolException;
import com.sshtools.j2ssh.transport.publickey.SshPublicKey;

/**
 * The MxSshKnownHostsKeyVerification is a class whose getInstance() issues MxSshKnownHostsKeyVerification objects used to verify Known Hosts.
 * This class is a singleton.
 */
public class MxSshKnownHostsKeyVerification
extends
AbstractKnownHostsKeyVerification
implements
    MxSshClient_t {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static MxSshKnownHostsKeyVerification ourSingleton = null;
    private static String ourAddUnknownHosts;

    /**
     * If the constructor throws, ourSingleton stays null and the next call tries again.
     */
    public static MxSshKnownHostsKeyVerification getInstance(boolean addUnknownHosts) throws InvalidHostFileException {
        if (null == ourSingleton) {
            ourSingleton = new MxSshKnownHostsKeyVerification();
        }
        return ourSingleton;
    }

    private MxSshKnownHostsKeyVerification() throws InvalidHostFileException {
        // Reads known_hosts from the directory named by the SSHTOOLS path property. The superclass
        // throws InvalidHostFileException if it cannot use the file.
        super(MxPathProperty.getExpandedFilePath("SSHTOOLS",MX_KNOWN_HOSTS).getAbsolutePath());
        MxServerProperty props = new MxServerProperty();
        // Read only when the singleton is built, so later changes to the property are not seen.
        ourAddUnknownHosts = props.getProperty("MX_SSH_ADD_UNKNOWN_HOSTS");
    }

    public void onHostKeyMismatch(String hostname, SshPublicKey given, SshPublicKey expected) throws TransportProtocolException {
    }

    /**
     * Only a value equal to "true", ignoring case, adds the host. A missing property (null) or any
     * other value leaves the host unrecorded.
     */
    public synchronized void onUnknownHost(String hostname, SshPublicKey publickey) throws TransportProtocolException {
        if ("true".equalsIgnoreCase(ourAddUnknownHosts)) {
            allowHost(hostname, publickey, true);
        }
    }

}
