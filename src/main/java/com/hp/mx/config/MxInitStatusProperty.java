package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxPropertyFile;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;

/***************************************************************************
 * Gives a simple interface that allows the MxInitStatus class to store
 * it's values in a persistent file.
 *<p>
 * Comments:
 *
 * The valid properties for the MxInitStatus file are:<br>
 *    <ul>
 *    <li>MX_INIT_PERCENT_COMPLETE </li>
 *    <li>MX_IS_INIT_COMPLETED </li>
 *    <li>MX_CONFIGURED_VERSION </li>
 *    </ul>
 *
 * Using the MxInitStatus file will prevent users from having to
 * manually update properties which may be deemed as "dangerous"
 * for novice users of OVSD.
 ****************************************************************************
 */

public class MxInitStatusProperty extends MxPropertyFile {
    /**
     * Name used for this class's tracer.
     */
    public static final String TRACER_NAME=
        "MxInitStatusProperty";

    /**
     * Tracer for printing useful messages
     */
    private static final MxTracer DEBUG  =
        new MxTracer(TRACER_NAME);

    /************************** Local properties **************************/

    /**
     * This is the name of the property file used by MxInitStatus.
     * It is stored in the CONFIG directory.
     */
    private static final String PROPERTY_FILE   = "init.status";

    /**
     * This is the key used to reference the path where the info in this
     * file can be found.
     */
    private static final String PROPERTY_PATH   = "CONFIG";

    /**
     * Header text for the property file
     */
    private static final String PROPERTY_HEADER =
        "--- Do NOT edit ---";

    /****************************** Defaults ******************************/

    /**
     * Default values of the init.status file properties
     */
    public static final String DEFAULT_MX_INIT_PERCENT_COMPLETE = "0";
    public static final String DEFAULT_MX_IS_INIT_COMPLETED = "false";
    public static final String DEFAULT_MX_CONFIGURED_VERSION = "Unknown";

    /******************************** Keys *******************************/

    // defines the constant used to get the percent complete
    public static final String MX_INIT_PERCENT_COMPLETE =
        "MX_INIT_PERCENT_COMPLETE";
    // defines the constant used to check if init is completed.
    public static final String MX_IS_INIT_COMPLETED = "MX_IS_INIT_COMPLETED";
    // defines the constant used to get config version.
    public static final String MX_CONFIGURED_VERSION ="MX_CONFIGURED_VERSION";

    /**
     * Constructs a new MxInitStatusProperty backed by the init.status file
     * in the path given by {@link MxPathProperty} for CONFIG
     */
    public MxInitStatusProperty() {
        DEBUG.enter("<init>MxInitStatusProperty()");

        this.setUseCachedFile(false);

        File path = MxPathProperty.getExpandedPath(PROPERTY_PATH);
        File file = new File(path, PROPERTY_FILE);
        this.setFile(file);

        DEBUG.exit("<init>MxInitStatusProperty()");
    }
}
