package com.hp.mx.core.daemon;

import java.rmi.Remote;

/**
 * The server's debugging interface, as handed out by MxSessionManagerIfc.getDebugIfc.
 */
public interface MxDaemonDebugIfc extends Remote
{
}
