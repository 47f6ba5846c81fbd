/*
 * Remote interface of the agent's SSH client service, which runs tools on managed systems over SSH
 * and sets up or removes the CMS's SSH trust with them. Each method that takes a time and a sig is
 * checked, in MxSshClientImpl, against a CMS signature over one request field followed by the time
 * in decimal.
 */
package com.hp.mx.dtf.sshClient;

import com.hp.mx.utilities.rmi.MxRemotableServiceIfc;
import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.dtf.MxTargetLiaisonIfc;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The agent's SSH client service, bound as "MX_SshClient": runs tools on managed
 * systems over SSH and manages the CMS's trust with them.
 */
public interface MxSshClientIfc extends MxRemotableServiceIfc {
    String ping() throws RemoteException;
    /**
     * The implementation verifies the signature over nodeName then time before it adds or removes
     * any trust.
     */
    void addTrust(String nodeName, String userName, long time, byte[] sig) throws MxFailedAuthenticationException, RemoteException;
    void removeTrust(String nodeName, String userName, long time, byte[] sig) throws MxFailedAuthenticationException, RemoteException;
    String encodePW(String password) throws RemoteException;
    String getPW(String key) throws RemoteException;
    void removePW(String key) throws RemoteException;
    String getServerIdString(String nodeName) throws RemoteException;
    boolean isSshAuthenticated(String nodeName, String userName) throws RemoteException;
    boolean isSshEnabled(String nodeName) throws RemoteException;
    /**
     * Fails with MxInvalidJobIDException when no runner for the job ID is still registered on this
     * agent.
     */
    void killJob(String jobID, long time, byte[] sig) throws MxInvalidJobIDException, MxFailedAuthenticationException, RemoteException;
    void sendEvent(int event, long time, byte[] sig) throws MxInvalidAgentEventException, MxFailedAuthenticationException, RemoteException;
    /**
     * Verifies the signature over nodeName then time; the registration itself is done by
     * MxSshClientUtils.
     */
    boolean serverRegister(String nodeName, String userName, String password, long time, byte[] sig)
        throws MxInvalidObjectNameException, MxSshFailedConnectionException, MxFailedAuthenticationException, IOException, RemoteException;
    boolean serverUnregister(String nodeName, long time, byte[] sig) throws MxSshFailedConnectionException, MxFailedAuthenticationException, RemoteException;
    /**
     * The job's runner is registered before its thread starts, so a killJob sent straight after
     * this call can find it.
     */
    void startJob(String nodeHostname, MxTargetLiaisonIfc liaison, MxTaskDefinition task, long time, byte[] sig)
        throws MxAgentBusyException, MxFailedAuthenticationException, RemoteException;
}
