package com.hp.mx.config;

import com.hp.mx.nodesecurity.MxNodeSecurityUtils;

/**
 * This task never creates the node security file. It only reports whether the file exists and
 * deletes it on unconfigure.
 */
public class MxConfigTask_NodeSecurity extends MxConfigurableTask {

    /**
     * This function exist only because it is required by the base
     * class.  It doesn't do anything.
     */
    public boolean checkConfig() throws MxConfigException {
		return true;
    }

    /**
     * This function exist only because it is required by the base
     * class.  It doesn't do anything.
     */
    public boolean configure() throws MxConfigException {

        return true;

    }

    public boolean isConfigured() {

        return MxNodeSecurityUtils.NODE_FILESPEC.exists();

    }

    public boolean update() throws MxConfigException {
        return true;
    }

    public boolean unconfigure() throws MxConfigException {
        // The result of delete() is ignored, so unconfigure() reports true even if the file
        // remains.
        MxNodeSecurityUtils.NODE_FILESPEC.delete();
        return true;
    }

    public String getDescription() {
        return "Node Security File";
    }

}
