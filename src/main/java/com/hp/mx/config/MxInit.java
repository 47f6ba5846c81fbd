package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

/**
 * This class starts the data population and handles any exceptions that it 
 * could throw.  This runs when mxio is started.
 */
public class MxInit {

    /* The trace name for debugging support. */
    public static String TRACER_NAME = "MxInit";
    
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * This lock is public and shared; nothing in this class synchronizes on it.
     */
    public static Object ourSetupLock = new Object();
    
    /**
     * Start the population of data into the repository.
     */
    public static void setup() {
        final String METHOD_NAME = "setup()";
        DEBUG.enter(METHOD_NAME);
        // The strategy is chosen at run time; setup() only starts population and adds no handling
        // of its own.
        MxDBPopulationStrategy strategy = 
            MxDBPopulationStrategy.determineStrategy();
        strategy.populate();
        DEBUG.exit(METHOD_NAME);
    }
}
