package com.hp.mx.core.controllers;

/**
 * The remote interface of the controller of the authorizations, as the clients reach it
 * through the session manager; each call carries the session's transaction.
 */
public interface MxAuthControllerIfc extends MxControllerIfc {
}
