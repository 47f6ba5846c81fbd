package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the WMI proxies, as the session manager hands it out.
 */
public interface MxWMIProxyControllerIfc extends MxControllerIfc {
}
