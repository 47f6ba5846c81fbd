package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

/**
 * in the case of a failed upgrade, we will go from existing tables insert into 
 * new
 */
public class MxFailedUpgradeStrategy extends MxDBPopulationStrategy {

    /* tracer */
    public static String TRACER_NAME = "MxFailedUpgradeStrategy";
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private MxDBPopulationStrategy myNextStrategy;

    public MxFailedUpgradeStrategy() {
        super();
        // Every phase is delegated to an upgrade strategy, so a failed upgrade is simply run again
        // as an upgrade.
        myNextStrategy = new MxUpgradeStrategy(); // in case a repo is inserted, upgrade
    }

    void preSynchronize() {
        // reset the % complete
        ourStatus.resetPercentComplete();

        myNextStrategy.preSynchronize();
    }

    void postIndependantObjects() {
        myNextStrategy.postIndependantObjects();
    }

    void postSynchronize() {
        myNextStrategy.postSynchronize();
    }

    void lastThing() {
        myNextStrategy.lastThing();
    }
}
