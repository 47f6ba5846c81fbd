package com.hp.mx.config;

import com.hp.mx.utilities.MxServerProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Arrays;

/*************************************************************
 *  This class will determine whether the mx server and
 *   mx machine id properties exist. If not create them
 */
public class MxConfigTask_ServerPropertyFile extends MxConfigurableTask {
    
    private static final MxTracer DEBUG = 
        new MxTracer(MxConfigTask_ServerPropertyFile.class); 

    public final static String DESCRIPTION = "Server Property File";
    
    
    /*********************************************************
     *  Check configuration of server property file
     *
     *@exception  MxConfigException
     */
    public boolean checkConfig() throws MxConfigException {
        return true;
    }


    /*********************************************************
     *  Configure mx server and machine id properties
     *
     *@exception  MxConfigException
     */
    public boolean configure() throws MxConfigException {
        MxServerProperty servProp = new MxServerProperty();
        // These default values are written only when the property does not already exist.
        if (!servProp.hasProperty("MX_CMS")) {
            servProp.setProperty("MX_CMS", "localhost");
        }
        if (!servProp.hasProperty("MX_MAC_ADDRESS")) {
            servProp.setProperty("MX_MAC_ADDRESS", "0000864162DE");
        }
        return true;
    }

    /*********************************************************
     *  unconfigure existing mx server and machine id properties
     *
     *@exception  MxConfigException
     */
    public boolean unconfigure() throws MxConfigException {
        MxServerProperty servProp = new MxServerProperty();
        servProp.removeProperty("MX_CMS");
        servProp.removeProperty("MX_MAC_ADDRESS");
        return true;
    }


    /*********************************************************
     *  Update mx server and machine id properties
     *
     *@exception  MxConfigException
     */
    public boolean update() throws MxConfigException {
                // Update is the same as configure, so it creates any missing properties.
                return configure();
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
     *  Check to see if the server property files have
     *  been created.
     *
     *@return    Return a boolean value representing whether
     *                      the props exist.
     */
    public boolean isConfigured() {
        MxServerProperty servProp = new MxServerProperty();
        // The loop and array compare amount to requiring both properties to be present; if either
        // is missing, the task is not configured.
        final int PROP_COUNT = 2;
        boolean[] compare = new boolean[PROP_COUNT];
        for (int x=0; x<PROP_COUNT; x++) {
            compare[x] = true;
        }
        boolean[] props = new boolean[PROP_COUNT];
        props[0] = servProp.hasProperty("MX_CMS");
        props[1] = servProp.hasProperty("MX_MAC_ADDRESS");
        return Arrays.equals(compare, props);
    }
}
