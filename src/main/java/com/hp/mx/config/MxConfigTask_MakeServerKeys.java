package com.hp.mx.config;

import com.hp.mx.utilities.authenticate.MxKeyPairGen;
import com.hp.mx.utilities.debug.MxTracer;

/*************************************************************
 *  This class will determine whether the server 
 *        public/private keys exist, and if not
 *        create them.
 */
public class MxConfigTask_MakeServerKeys extends MxConfigurableTask {
    
    private static final MxTracer DEBUG = 
        new MxTracer(MxConfigTask_MakeServerKeys.class); 

    public final static String DESCRIPTION = "Server Authentication Keys";
    
    
    /*********************************************************
     *  Check configuration for creating keys.
     *
     *@exception  MxConfigException
     */
    public boolean checkConfig() throws MxConfigException {
        return true;
    }


    /*********************************************************
     *  Create the Server Authentication Keys.
     *
     *@exception  MxConfigException
     */
    public boolean configure() throws MxConfigException {
        // Construction alone is relied on to create the key pair; the instance is discarded.
        new MxKeyPairGen();
        return isConfigured();
    }


    /*********************************************************
     *  Delete the server authentication files.
     *
     *@exception  MxConfigException
     */
    public boolean unconfigure() throws MxConfigException {
        // An instance is constructed only to call deleteKeys(). unconfigure() reports true without
        // checking existKeys() afterwards.
        MxKeyPairGen keys = new MxKeyPairGen();
        keys.deleteKeys();
        return true;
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
     *     Return the description of this task.
     *
     *@return    The description value
     */
    public String getDescription() {
        return DESCRIPTION;
    }


    /*********************************************************
     *  Check to see if the server authentication keys have
     *  been created.
     *
     *@return    Return a boolean value representing whether
     *                      the keys exist.
     */
    public boolean isConfigured() {
        // Configured means the key files exist. The keys themselves are not validated.
        return MxKeyPairGen.existKeys();
    }
}
