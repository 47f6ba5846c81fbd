package com.hp.mx.core.event;

import java.util.EventListener;

/**
 * Receives the events of an MxEventNotifier in the same JVM.
 */
public interface MxEventListener extends EventListener
{
    /**
     * Runs on the dispatching thread. MxEventSupport logs a RuntimeException thrown here and goes
     * on.
     */
    void processEvent(MxEvent event);
}
