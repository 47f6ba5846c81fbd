package com.hp.mx.core.client;

/**
 * What the presentations (portal, command line) reach of the authorizations.
 *
 * @see MxClient
 */
public interface MxAuthClient extends MxClient {
}
