package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxAuthControllerIfc;
import com.hp.mx.utilities.debug.MxTracer;

/**
 * The client of the authorizations: calls the remote controller with the next transaction
 * of the session; a lost connection ends in MxSessionClosedException.
 */
public class MxAuthClientImpl extends MxClientImpl implements MxAuthClient {
    private static final String TRACER_NAME = "MxAuthClientImpl";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Holds the same controller as myControllerIfc, typed as MxAuthControllerIfc.
     */
    protected MxAuthControllerIfc myController;
    protected MxSessionClientImpl mySession;

    public MxAuthClientImpl(MxSessionClientImpl session, MxAuthControllerIfc controller) {
        super(controller);
        mySession = session;
        myController = controller;
    }
}
