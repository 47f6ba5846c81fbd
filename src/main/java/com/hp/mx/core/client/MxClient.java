package com.hp.mx.core.client;

/**
 * What every client of a controller is: the presentations' handle on one controller of the
 * server, used within the session that made it.
 */
public interface MxClient {
}
