package com.hp.mx.config;

import com.hp.mx.dtf.sshClient.MxSshClientIfc;
import com.hp.mx.dtf.sshClient.MxSshClientUtils;
import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.rmi.MxRMIUtil;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/** 
 * MxConfigTask_AgentConfig is the method which runs in the MxConfig framework
 */

public class MxConfigTask_AgentConfig extends MxConfigurableTask {
    private static final MxTracer DEBUG = new MxTracer (MxConfigTask_AgentConfig.class);
    public static final String DESCRIPTION = "Agent Configuration";

    /**
     * Passes only when SSH is enabled on the local host.
     */
    public boolean checkConfig() throws MxConfigException {
        String hostname = MxGetHostName.getHostname();
        boolean retval = MxSshClientUtils.isSshEnabled(hostname);
        return retval;
    }

    /**
     * Implements the abstract <code>configure</code> method. 
     * This configures the Manager by registering the Agent
     * @throws MxConfigException 
     * @see com.hp.mx.config.MxConfigurableTask#configure()
     */
    public boolean configure() throws MxConfigException {
        final String METHOD_NAME = "configure()";
        DEBUG.enter(METHOD_NAME);
        // Registers the local host using the default user list. The result comes from
        // isConfigured, not from add. So it can be false even when add returned without an
        // exception.
        MxAgentConfig agentConfig = new MxAgentConfig();
        String hostname = MxGetHostName.getHostname();
        agentConfig.add(hostname, null, null);
        DEBUG.exit(METHOD_NAME);
        return isConfigured();
    }
    
    /**
     * Implements the abstract <code>unconfigure</code> method.
     * @throws MxConfigException 
     * @see com.hp.mx.config.MxConfigurableTask#unconfigure()
     */
    public boolean unconfigure() throws MxConfigException {
        final String METHOD_NAME = "unconfigure()";
        DEBUG.enter(METHOD_NAME);
        MxAgentConfig agentConfig = new MxAgentConfig();
        String hostname = MxGetHostName.getHostname();
        DEBUG.exit(METHOD_NAME);
        return true;
    }
    
    /**
     * Implements the abstract <code>update</code> method
     * @throws MxConfigException 
     * @see com.hp.mx.config.MxConfigurableTask#update()
     */
    public boolean update() throws MxConfigException {
        final String METHOD_NAME = "update()";
        DEBUG.enter(METHOD_NAME);
        DEBUG.exit(METHOD_NAME);
        return true;
    }

    public String getDescription() {
        return DESCRIPTION;
    }
    
    /**
     * isConfigured method is to check whether the Agent is already registered
     * @see com.hp.mx.config.MxConfigurableTask#isConfigured()
     */
    public boolean isConfigured() {
        final String METHOD_NAME = "isConfigured()";
        DEBUG.enter(METHOD_NAME);
        String hostname = MxGetHostName.getHostname();
        String username = System.getProperty("user.name");
        boolean retval = false;
        try {
            MxSshClientIfc sshClient = (MxSshClientIfc)MxRMIUtil.getIfc("MX_SshClient");
            retval = sshClient.isSshAuthenticated(hostname, username);
        } catch (RemoteException ex) {
            retval = false;
        } catch (NotBoundException ex) {
            retval = false;
        }
        
        DEBUG.exit(METHOD_NAME);
        return retval;
    }

}
