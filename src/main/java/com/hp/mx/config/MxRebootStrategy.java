package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

/**
 * The population strategy of a normal restart: the database already holds
 * everything, so only the SETUP XML files that the template loads are added.
 */
public class MxRebootStrategy extends MxDBPopulationStrategy {

    public static String TRACER_NAME = "MxRebootStrategy";
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    void preSynchronize() {
        DEBUG.log("Reboot: the database is already populated.");
    }

    /**
     * The objects are already in the database, so there is nothing to add.
     */
    void postIndependantObjects() {
    }

    void postSynchronize() {
    }

    /**
     * Nothing is populated on a reboot, so the status goes straight to 100 percent.
     */
    void lastThing() {
        ourStatus.setPercentComplete(100);
    }
}
