package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the node groups, as the session manager hands it out.
 */
public interface MxNodeGroupControllerIfc extends MxControllerIfc {
}
