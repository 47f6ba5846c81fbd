package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the collected inventory, as the session manager hands it out.
 */
public interface MxInventoryControllerIfc extends MxControllerIfc {
}
