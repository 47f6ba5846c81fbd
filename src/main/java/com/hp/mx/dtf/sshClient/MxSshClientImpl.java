/*
 * Serves the agent's remote SSH client calls. startJob builds one MxSshToolRunner for a target,
 * lists it under the task ID in myRunners and runs it on its own daemon thread; taskComplete takes
 * it off that list, so killJob reaches only runners that are still listed. Every call that takes a
 * time and a sig first passes verify, which checks the CMS signature over a request field and the
 * time when authentication is on. Passwords given to encodePW stay in myPasswords until they
 * expire or are removed. Trust and known-hosts calls go to MxSshClientUtils or edit the known
 * hosts file directly.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.dtf.MxFileBlockException;
import com.hp.mx.dtf.MxFileInfo;
import com.hp.mx.dtf.MxTargetLiaisonIfc;
import com.hp.mx.dtf.MxTargetState_t;
import com.hp.mx.dtf.MxTaskCancelledException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.exceptions.MxFileIOException;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.authenticate.MxAuthenticate;
import com.hp.mx.utilities.authenticate.MxKey_t;
import com.hp.mx.utilities.debug.MxTracer;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.transport.InvalidHostFileException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The agent's SSH client service: each started job runs one MxSshToolRunner thread for
 * its target; signed calls are verified with the CMS public key when authentication is on.
 */
public class MxSshClientImpl extends UnicastRemoteObject implements MxSshClientIfc, MxSshClient_t {

    private static final MxTracer DEBUG = new MxTracer(MxSshClientImpl.class);

    /** sendEvent: stop the agent. */
    public static final int EVENT_SHUTDOWN = 1;

    /** How long the end of a run waits for each output stream to be written out (ms). */
    private static final long OUTPUT_WAIT = 30000;

    /**
     * Maps a task ID to the list of its runners, one for each target it was started on; every
     * access holds this map's monitor.
     */
    private final Map myRunners = new HashMap();
    /**
     * Maps a key from encodePW to a two-element array: the password, and its expiry time in epoch
     * milliseconds as a Long.
     */
    private final Map myPasswords = new HashMap();
    private final SecureRandom myRandom = new SecureRandom();

    public MxSshClientImpl() throws RemoteException {
        super();
    }

    public String ping() {
        return "MX_SshClient";
    }

    String getCmsHostname() {
        return MxGetHostName.getHostname();
    }

    /** Refuses a call whose signature is not the CMS key's signature of a then b, when authentication is on. */
    public static void verify(byte[] sig, String a, String b) throws MxFailedAuthenticationException {
        // When authentication is off, every signature is accepted, null included.
        if (!MxAuthenticate.isAuthenticationEnabled()) {
            return;
        }
        try {
            Signature v = MxAuthenticate.getVerifyCMS();
            // getBytes uses the platform's default charset, so the signer must encode the same way
            // and feed a before b. For example, startJob with task ID "T7" and time 1234 is
            // checked against a signature over "T7" followed by "1234".
            v.update(a.getBytes());
            v.update(b.getBytes());
            // A missing signature is rejected like a wrong one; a malformed one raises
            // SignatureException, which is mapped to the same failure.
            if (sig == null || !v.verify(sig)) {
                throw new MxFailedAuthenticationException();
            }
        } catch (SignatureException e) {
            throw new MxFailedAuthenticationException();
        }
    }

    public void startJob(String nodeHostname, MxTargetLiaisonIfc liaison, MxTaskDefinition task, long time, byte[] sig)
        throws MxAgentBusyException, MxFailedAuthenticationException {
        // Verification comes first, so a refused call creates no runner and starts no thread.
        verify(sig, task.getTaskID(), String.valueOf(time));
        MxSshToolRunner runner = new MxSshToolRunner(nodeHostname, task, new OutputFirst(liaison), this);
        // The runner is registered before its thread starts, so a killJob sent at once still finds
        // it. Several runners can share one task ID when the job runs on several hosts.
        synchronized (myRunners) {
            List l = (List) myRunners.get(task.getTaskID());
            if (l == null) {
                l = new ArrayList();
                myRunners.put(task.getTaskID(), l);
            }
            l.add(runner);
        }
        Thread t = new Thread(runner, "MxSshToolRunner " + task.getTaskID() + " " + nodeHostname);
        t.setDaemon(true);
        t.start();
    }

    /**
     * The CMS's liaison as the runner sees it: the end of the run is reported only once the
     * output connectors have written all the command's output.
     */
    private static class OutputFirst implements MxTargetLiaisonIfc {
        private final MxTargetLiaisonIfc myLiaison;

        OutputFirst(MxTargetLiaisonIfc liaison) {
            myLiaison = liaison;
        }

        public String getFilenamePrefix() throws RemoteException { return myLiaison.getFilenamePrefix(); }
        public String getHostName() throws RemoteException { return myLiaison.getHostName(); }
        public Locale getLocale() throws RemoteException { return myLiaison.getLocale(); }
        public String getOSName() throws RemoteException { return myLiaison.getOSName(); }
        public File getOutputDir() throws RemoteException { return myLiaison.getOutputDir(); }

        public MxFileInfo getNextFile(int index, byte[] sig) throws MxFileBlockException, MxTaskCancelledException,
            MxFailedAuthenticationException, MxFileIOException, RemoteException {
            return myLiaison.getNextFile(index, sig);
        }

        public void reportState(MxTargetState_t state, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
            myLiaison.reportState(state, sig);
        }

        public void reportFailure(Exception e, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
            // finishAll waits only for connectors created by the calling thread, up to OUTPUT_WAIT
            // (30 s) for each of them. It holds back the report only when the thread reporting the
            // end is the one that made the output connectors.
            MxReaderWriterConnector.finishAll(OUTPUT_WAIT);
            myLiaison.reportFailure(e, sig);
        }

        public void returnResults(int exitCode, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
            MxReaderWriterConnector.finishAll(OUTPUT_WAIT);
            myLiaison.returnResults(exitCode, sig);
        }
    }

    /**
     * Removes the finished runner and drops the task's list once it is empty, so a later killJob
     * for that ID throws MxInvalidJobIDException. An unknown ID is ignored.
     */
    void taskComplete(MxSshToolRunner runner) {
        synchronized (myRunners) {
            String id = runner.getTaskDefinition().getTaskID();
            List l = (List) myRunners.get(id);
            if (l != null) {
                l.remove(runner);
                if (l.isEmpty()) {
                    myRunners.remove(id);
                }
            }
        }
    }

    public void killJob(String jobID, long time, byte[] sig) throws MxInvalidJobIDException, MxFailedAuthenticationException {
        verify(sig, jobID, String.valueOf(time));
        List l;
        synchronized (myRunners) {
            l = (List) myRunners.get(jobID);
            // Copies the list under the lock, so killTask is called outside it and a runner that
            // finishes meanwhile can still run taskComplete without changing the list being
            // iterated.
            l = l == null ? null : new ArrayList(l);
        }
        // Thrown both for an ID that never ran here and for one whose runners have all completed.
        if (l == null) {
            throw new MxInvalidJobIDException("The job ID " + jobID + " is not running on this agent.");
        }
        for (Iterator i = l.iterator(); i.hasNext();) {
            ((MxSshToolRunner) i.next()).killTask();
        }
    }

    public void addTrust(String nodeName, String userName, long time, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
        // verify sits outside the try, so an authentication failure reaches the caller as it is,
        // while any failure of the registration is wrapped in a RemoteException.
        verify(sig, nodeName, String.valueOf(time));
        try {
            MxSshClientUtils.serverRegister(nodeName, userName);
        } catch (Exception e) {
            throw new RemoteException("Unable to add the trust with " + nodeName, e);
        }
    }

    /** Takes the CMS's public key out of the user's authorized keys on the node, over SSH with that key. */
    public void removeTrust(String nodeName, String userName, long time, byte[] sig) throws MxFailedAuthenticationException, RemoteException {
        verify(sig, nodeName, String.valueOf(time));
        SshClient ssh = null;
        try {
            // The public key file is split on whitespace, and field 1 is the second field; in an
            // OpenSSH public key line that is the key data between the type and the comment.
            String[] key = new String(Files.readAllBytes(Paths.get(MxKey_t.SSH_PUBLIC_KEY.getFilename()))).trim().split("\\s+");
            ssh = MxSshClientUtils.openSshConnection(nodeName, true);
            if (MxSshClientUtils.authenticateUser(userName, ssh) != AuthenticationProtocolState.COMPLETE) {
                throw new MxFailedAuthenticationException();
            }
            String file = "$HOME/" + MX_SSH_DIR_NAME + "/" + MX_AUTH_KEYS_FILENAME;
            // grep -F matches the key text literally and -v keeps every other line, writing them
            // to a file with the backup suffix, which mv then moves over the authorized keys file.
            // The remote shell expands $HOME.
            int rc = MxSshClientUtils.executeSshCommand(ssh.openSessionChannel(), "grep -v -F '" + key[1] + "' " + file + " > "
                + file + MX_SSH_BACKUP_SUFFIX + "; mv " + file + MX_SSH_BACKUP_SUFFIX + " " + file);
            // A nonzero exit status of the remote command is reported as a failure, even though
            // the connection and login worked.
            if (rc != 0) {
                throw new RemoteException("Removing the key on " + nodeName + " ended with " + rc);
            }
        } catch (MxFailedAuthenticationException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("Unable to remove the trust with " + nodeName, e);
        } finally {
            // The connection is closed on every path once it is open, including after a failed
            // login.
            if (ssh != null && ssh.isConnected()) {
                ssh.disconnect();
            }
        }
    }

    /** Keeps a password for MX_DTF_PASSWORDEXPIRETIME and returns the key to get it back. */
    public String encodePW(String password) {
        // Two random longs are written in hex without padding, so a key is 2 to 32 characters
        // long; for example 255 and 16 give "ff10".
        String key = Long.toHexString(myRandom.nextLong()) + Long.toHexString(myRandom.nextLong());
        synchronized (myPasswords) {
            // The expiry is stored as an absolute time: the current time plus
            // MX_DTF_PASSWORDEXPIRETIME.
            myPasswords.put(key, new Object[] {password, Long.valueOf(System.currentTimeMillis() + MX_DTF_PASSWORDEXPIRETIME)});
        }
        return key;
    }

    public String getPW(String key) {
        synchronized (myPasswords) {
            Object[] e = (Object[]) myPasswords.get(key);
            // An unknown key and an expired one both return null, and an expired entry is removed
            // here. A valid entry stays, so the same key works again until it expires or removePW
            // is called.
            if (e == null || ((Long) e[1]).longValue() < System.currentTimeMillis()) {
                myPasswords.remove(key);
                return null;
            }
            return (String) e[0];
        }
    }

    public void removePW(String key) {
        synchronized (myPasswords) {
            myPasswords.remove(key);
        }
    }

    public String getServerIdString(String nodeName) {
        return MxSshClientUtils.getServerIdString(nodeName);
    }

    public boolean isSshAuthenticated(String nodeName, String userName) {
        return MxSshClientUtils.isSshAuthenticated(nodeName, userName);
    }

    public boolean isSshEnabled(String nodeName) {
        return MxSshClientUtils.isSshEnabled(nodeName);
    }

    public void sendEvent(int event, long time, byte[] sig) throws MxInvalidAgentEventException, MxFailedAuthenticationException {
        verify(sig, String.valueOf(event), String.valueOf(time));
        // The event is checked only after the signature, so an unsigned unknown event fails
        // authentication first. Only EVENT_SHUTDOWN (1) is accepted.
        if (event != EVENT_SHUTDOWN) {
            throw new MxInvalidAgentEventException("Agent event " + event + " is not defined.");
        }
        DEBUG.log("Shutdown requested");
        // Shutdown runs on a separate thread so this remote call can return first. The object is
        // then unexported by force and the JVM exits with status 0.
        new Thread() {
            public void run() {
                try {
                    UnicastRemoteObject.unexportObject(MxSshClientImpl.this, true);
                } catch (Exception e) {
                    DEBUG.exception(e);
                }
                System.exit(0);
            }
        }.start();
    }

    public boolean serverRegister(String nodeName, String userName, String password, long time, byte[] sig)
        throws MxInvalidObjectNameException, MxSshFailedConnectionException, MxFailedAuthenticationException, IOException {
        verify(sig, nodeName, String.valueOf(time));
        return MxSshClientUtils.serverRegister(nodeName, userName, password);
    }

    /**
     * Drops every entry of the agent's known hosts that names the node (alone or in a "name,ip"
     * entry) and saves the file; true when it was known.
     */
    public boolean serverUnregister(String nodeName, long time, byte[] sig)
        throws MxSshFailedConnectionException, MxFailedAuthenticationException {
        verify(sig, nodeName, String.valueOf(time));
        try {
            MxSshKnownHostsKeyVerification hosts = MxSshKnownHostsKeyVerification.getInstance(false);
            boolean known = false;
            for (Iterator i = hosts.allowedHosts().keySet().iterator(); i.hasNext();) {
                if (Arrays.asList(((String) i.next()).toLowerCase().split(",")).contains(nodeName.toLowerCase())) {
                    i.remove();
                    known = true;
                }
            }
            // The file is written only when an entry was dropped.
            if (known) {
                hosts.saveHostFile();
            }
            return known;
        } catch (InvalidHostFileException e) {
            throw new MxSshFailedConnectionException(nodeName);
        }
    }
}
