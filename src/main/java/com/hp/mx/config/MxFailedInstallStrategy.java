package com.hp.mx.config;

import com.hp.mx.core.repository.MxSetupRepository;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * in the case of a failed install, we are just going to clean up the
 * repository and then attempt a new install
 */
public class MxFailedInstallStrategy extends MxDBPopulationStrategy {

    /* tracer */
    public static String TRACER_NAME = "MxFailedInstallStrategy";
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private MxDBPopulationStrategy myNextStrategy;

    public MxFailedInstallStrategy() {
        super();
        // Every later phase is delegated to a new-install strategy, so a failed install ends up
        // running a full install from scratch.
        myNextStrategy = new MxNewInstallStrategy(); // in case a repo is inserted, install from scratch
    }

    void preSynchronize() {
        // reset the % complete
        ourStatus.resetPercentComplete();

        // failed installs need to have their tables cleaned so the new install 
        // can work with no problems
        try {
            MxSetupRepository repoSetup = new MxSetupRepository();
            // Leftover tables are cleared before the delegate's preSynchronize. Any failure is
            // ignored and the install continues.
            repoSetup.cleanRepository();
        } catch (Exception e) {
            // do nothing.  If it failed, it was because tables did not
            // exist.
        }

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
