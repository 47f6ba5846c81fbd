package com.hp.mx.config;

import com.hp.mx.dtf.sshClient.MxSshClientUtils;
import com.hp.mx.utilities.MxDefinedPropertyException;
import com.hp.mx.utilities.MxPassword;
import com.hp.mx.utilities.debug.MxTracer;

/*************************************************************
 *  This class will determine whether the SSH
 *        keys and key password exist, and if not
 *        create them.
 */
public class MxConfigTask_MakeSSHKeys extends MxConfigurableTask {
    
    /**
     * The tracer is keyed to MxConfigTask_AgentConfig, so trace output from this task appears
     * under that class.
     */
    private static final MxTracer DEBUG = 
        new MxTracer(MxConfigTask_AgentConfig.class); 

    public final static String DESCRIPTION = "SSH Keys";
    
    
    /*********************************************************
     *  Check configuration for creating keys.
     *
     *@exception  MxConfigException
     */
    public boolean checkConfig() throws MxConfigException {
        return true;
    }


    /*********************************************************
     *  Create the SSH key password and key files.
     *
     *@exception  MxConfigException
     */
    public boolean configure() throws MxConfigException {
        final String METHOD_NAME = "configure()";
        DEBUG.enter(METHOD_NAME);
        try {
            MxPassword passwd = new MxPassword();
            String password = passwd.generate();
            // If the property already exists, MxDefinedPropertyException is thrown and swallowed,
            // so an existing password is kept and never replaced. Any other failure is wrapped in
            // MxConfigException.
            passwd.addProperty("MxSshKeyPassword", password);
        } catch (MxDefinedPropertyException mdpe) {
            // no problem.  the password already exists.
        } catch (Exception e) {
            throw (new MxConfigException(e));
        }
        
        // Key files are generated whether the password was newly created or already present.
        MxSshClientUtils.generateKeyFiles();
        DEBUG.exit(METHOD_NAME);
        // This reports true if either the keys or the password exist, so it can succeed even when
        // only one of them was created.
        return isConfigured();
    }


    /*********************************************************
     *  Delete the SSH key password and key files.
     *
     *@exception  MxConfigException
     */
    public boolean unconfigure() throws MxConfigException {
        final String METHOD_NAME = "unconfigure()";
        DEBUG.enter(METHOD_NAME);
        MxPassword passwd = new MxPassword();
        // The password is removed before the key files are deleted. Neither call's failure is
        // caught here.
        passwd.removeProperty("MxSshKeyPassword");
        
        MxSshClientUtils.deleteKeyFiles();
        DEBUG.exit(METHOD_NAME);
        // This succeeds only when both the keys and the password are gone, because isConfigured()
        // is true if either one remains.
        return !isConfigured();
    }


    /*********************************************************
     *  Nothing to update; always succeeds.
     *
     *@exception  MxConfigException
     */
    public boolean update() throws MxConfigException {
        return true;
    }


    /*********************************************************
     *  Return the description of this task.
     *
     *@return    The description value
     */
    public String getDescription() {
        return DESCRIPTION;
    }


    /*********************************************************
     *  Check to see if the SSH keys or key password have
     *  been created.
     *
     *@return    Return a boolean value representing whether
     *                      the keys or password exist.
     */
    public boolean isConfigured() {
        final String METHOD_NAME = "isConfigured()";
        DEBUG.enter(METHOD_NAME);
        boolean keysExist = MxSshClientUtils.existKeyFiles();
        DEBUG.log("Keys " + ((keysExist) ? "" : "do not ") + "exist");
        MxPassword passwd = new MxPassword();
        boolean passwordExists = passwd.containsKey("MxSshKeyPassword");
        DEBUG.log("Password " + ((passwordExists) ? "" : "does not ") + "exist");
        DEBUG.exit(METHOD_NAME);
        // The result is an OR, so a half-created state (keys without a password, or the reverse)
        // still counts as configured.
        return (keysExist || passwordExists);  // return true if either keys or password exists
    }
    
}
