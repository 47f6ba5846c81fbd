package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the toolboxes, as the session manager hands it out.
 */
public interface MxToolBoxControllerIfc extends MxControllerIfc {
}
