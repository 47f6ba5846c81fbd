package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.MxPropertyFile;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * Writes the setup property file, CONFIG/setup.props, which records that the
 * server has been set up; the tasks that depend on a completed setup ask this
 * task whether it is configured.
 */
public class MxConfigTask_SetupPropertyFile extends MxConfigurableTask {

    private static final MxTracer DEBUG = new MxTracer(MxConfigTask_SetupPropertyFile.class);

    public static final String DESCRIPTION = "Setup Property File";
    public static final String PROPERTY_FILE = "setup.props";
    public static final String MX_SETUP_COMPLETE = "MX_SETUP_COMPLETE";

    private final SetupProperty myFile = new SetupProperty();

    /** The property file in CONFIG. */
    private static class SetupProperty extends MxPropertyFile {
        SetupProperty() {
            setUseCachedFile(false);
            setFile(MxPathProperty.getExpandedFilePath("CONFIG", PROPERTY_FILE));
        }
    }

    public boolean checkConfig() throws MxConfigException {
        // No precondition is checked; this task can always run.
        return true;
    }

    public boolean configure() throws MxConfigException {
        try {
            myFile.setProperty(MX_SETUP_COMPLETE, "true");
        } catch (Exception e) {
            throw new MxConfigException(e);
        }
        // Success is read back from the file, so a write that did not take shows as false.
        return isConfigured();
    }

    public boolean unconfigure() throws MxConfigException {
        DEBUG.log("Removing " + myFile.getFile());
        // The result of delete is ignored, and true is returned even when no file existed.
        myFile.getFile().delete();
        return true;
    }

    public boolean update() throws MxConfigException {
        // Updating rewrites the same property.
        return configure();
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean isConfigured() {
        // Both the file and the property must be present; a file without the property counts as
        // not configured.
        return myFile.getFile().exists() && myFile.hasProperty(MX_SETUP_COMPLETE);
    }
}
