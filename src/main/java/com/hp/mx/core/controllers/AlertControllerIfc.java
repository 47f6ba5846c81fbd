package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the alerts, as the session manager hands it out.
 */
public interface AlertControllerIfc extends MxControllerIfc {
}
