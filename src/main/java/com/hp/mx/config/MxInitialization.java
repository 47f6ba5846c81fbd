package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

/**
 * The initialization file, CONFIG/init.status: configuring it starts a new
 * population at 0 percent with the init-complete flag unset, so the next
 * server start populates the database as a new install.
 */
public class MxInitialization {

    private static final MxTracer DEBUG = new MxTracer(MxInitialization.class);

    /**
     * A completed install is left alone. Only a missing file or an unfinished population is reset
     * to 0 percent with the flag unset.
     */
    public static void init() throws Exception {
        MxInitStatus status = MxInitStatus.getInstance();
        if (!exists() || !status.isInitCompleted()) {
            DEBUG.log("Writing a new initialization file");
            status.resetPercentComplete();
            status.setInitCompleted(false);
        }
    }

    public static void uninit() {
        new MxInitStatusProperty().deleteFile();
    }

    public static boolean exists() {
        return new MxInitStatusProperty().getFile().exists();
    }
}
