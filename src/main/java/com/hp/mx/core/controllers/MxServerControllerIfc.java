package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the server itself, as the session manager hands it out.
 */
public interface MxServerControllerIfc extends MxControllerIfc {
}
