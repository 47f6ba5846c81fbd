/*
 * Checks SSH host keys against the MX_KNOWN_HOSTS file found under the SSHTOOLS path. Its
 * callbacks for unknown and mismatched keys do nothing, so this class never adds or replaces a
 * host key itself.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.utilities.MxPathProperty;
import com.sshtools.j2ssh.transport.AbstractKnownHostsKeyVerification;
import com.sshtools.j2ssh.transport.InvalidHostFileException;
import com.sshtools.j2ssh.transport.TransportProtocolException;
import com.sshtools.j2ssh.transport.publickey.SshPublicKey;

/**
 * Verifies hosts against the known_hosts file in SSHTOOLS; unknown or changed hosts are refused.
 */
public class MxSshKnownHostsKeyVerificationNoAdd extends AbstractKnownHostsKeyVerification implements MxSshClient_t {

    public MxSshKnownHostsKeyVerificationNoAdd() throws InvalidHostFileException {
        // The path is expanded through MxPathProperty and passed to the base class as an absolute
        // path.
        super(MxPathProperty.getExpandedFilePath("SSHTOOLS", MX_KNOWN_HOSTS).getAbsolutePath());
    }

    public void onHostKeyMismatch(String hostname, SshPublicKey given, SshPublicKey expected) throws TransportProtocolException {
    }

    public void onUnknownHost(String hostname, SshPublicKey publickey) throws TransportProtocolException {
    }
}
