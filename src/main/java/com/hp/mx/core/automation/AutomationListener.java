package com.hp.mx.core.automation;

/**
 * Receives the events of the automation engine it registered for.
 */
public interface AutomationListener {
    /**
     * The event's id and message name tell which message occurred.
     */
    void eventOccurred(AutomationEvent ae);
}
