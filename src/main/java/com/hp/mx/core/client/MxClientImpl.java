package com.hp.mx.core.client;

import com.hp.mx.core.controllers.MxControllerIfc;

/**
 * Base of the client implementations: holds the remote controller the client calls.
 */
public abstract class MxClientImpl implements MxClient {
    /**
     * Subclasses keep the same object again, in a field of their own type.
     */
    protected MxControllerIfc myControllerIfc;

    protected MxClientImpl(MxControllerIfc controller) {
        myControllerIfc = controller;
    }
}
