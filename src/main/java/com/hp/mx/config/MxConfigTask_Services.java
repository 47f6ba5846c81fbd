/*
 * Configuration task that starts the agent and server daemons through MxRC on configure and stops
 * them on unconfigure. Its configured state is not read from the daemons but from a freshly
 * created setup property file task. Update just reruns configure, and checkConfig always returns
 * true.
 */
package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

public class MxConfigTask_Services
    extends MxConfigurableTask {

    private static final MxTracer DEBUG = new MxTracer(MxConfigTask_Services.class);

    public static final String DESCRIPTION = "Management Services";

    /**
    * This function exist only because it is required by the base
    * class.  It doesn't do anything.
    */
    public boolean checkConfig() throws MxConfigException {
        final String METHOD_NAME = "checkConfig()";
        DEBUG.enter(METHOD_NAME);

        DEBUG.exit(METHOD_NAME);
        return true;
    }

    /**
     * Starts the agent and server daemons.
     */
    public boolean configure() throws MxConfigException {
        final String METHOD_NAME = "configure()";
        DEBUG.enter(METHOD_NAME);

        // The agent is started before the server; unconfigure stops them in the opposite order.
        MxRC.daemonAction("start", MxRC.AGENT);
        MxRC.daemonAction("start", MxRC.SERVER);

        DEBUG.exit(METHOD_NAME);
        return true;
    }

    /**
     * Stops the server and agent daemons.
     */
    public boolean unconfigure() throws MxConfigException {
        final String METHOD_NAME = "unconfigure()";
        DEBUG.enter(METHOD_NAME);

        MxRC.daemonAction("stop", MxRC.SERVER);
        MxRC.daemonAction("stop", MxRC.AGENT);

        DEBUG.exit(METHOD_NAME);
        return true;
    }

    /**
     * Same as configure().
     */
    public boolean update() throws MxConfigException {
        final String METHOD_NAME = "update()";
        DEBUG.enter(METHOD_NAME);

        // The exit trace is logged before configure() runs, so configure's own enter and exit
        // traces follow it.
        DEBUG.exit(METHOD_NAME);
        return configure();
    }


    public String getDescription() {
        return "Management Services";
    }

    public boolean isConfigured() {
        final String METHOD_NAME = "isConfigured()";
        DEBUG.enter(METHOD_NAME);

        // A new task object is built on each call, and its isConfigured result is returned without
        // checking the daemons.
        MxConfigTask_SetupPropertyFile setupProp =
            new MxConfigTask_SetupPropertyFile();

        DEBUG.exit(METHOD_NAME);
        return setupProp.isConfigured();
    }

}
