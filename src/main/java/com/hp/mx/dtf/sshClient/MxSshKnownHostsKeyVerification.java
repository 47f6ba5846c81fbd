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

    private static MxSshKnownHostsKeyVerification ourSingleton = null;
    private static String ourAddUnknownHosts;
    private boolean myAddUnknownHosts;

    /**
     * Unknown hosts are added only when the caller asks for it and MX_SSH_ADD_UNKNOWN_HOSTS allows it. The lock is the one
     * MxSshClientUtils.openSshConnection holds while it connects, so another caller's request does not change a connection's.
     */
    public static MxSshKnownHostsKeyVerification getInstance(boolean addUnknownHosts) throws InvalidHostFileException {
        synchronized (MxSshClientUtils.class) {
            if (null == ourSingleton) {
                ourSingleton = new MxSshKnownHostsKeyVerification();
            }
            ourSingleton.myAddUnknownHosts = addUnknownHosts;
            return ourSingleton;
        }
    }

    private MxSshKnownHostsKeyVerification() throws InvalidHostFileException {
        super(MxPathProperty.getExpandedFilePath("SSHTOOLS",MX_KNOWN_HOSTS).getAbsolutePath());
        MxServerProperty props = new MxServerProperty();
        ourAddUnknownHosts = props.getProperty("MX_SSH_ADD_UNKNOWN_HOSTS");
    }

    public void onHostKeyMismatch(String hostname, SshPublicKey given, SshPublicKey expected) throws TransportProtocolException {
    }

    public synchronized void onUnknownHost(String hostname, SshPublicKey publickey) throws TransportProtocolException {
        if (myAddUnknownHosts && "true".equalsIgnoreCase(ourAddUnknownHosts)) {
            allowHost(hostname, publickey, true);
        }
    }

}
