package com.hp.mx.core.automation;

/**
 * A request from a portal session; its data is the parameter set of the request.
 */
public class NetAutomationEventRequest extends NetAutomationEvent {

    static final long serialVersionUID = 1L;

    public NetAutomationEventRequest(Object source, String messageKey, Object parameterSet) {
        super(source, messageKey, parameterSet);
    }

    public java.io.Serializable getParameterSet() {
        // Throws ClassCastException if the parameter set given was not Serializable. A null
        // parameter set comes back as null.
        return (java.io.Serializable) data;
    }
}
