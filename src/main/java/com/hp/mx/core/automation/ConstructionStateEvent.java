/*
 * Fired by Construction.prepareToRun with STARTING and by finishedRun with COMPLETED, both under
 * CONSTRUCTION_STATE_ID, so its message key is "ConstructionState".
 */
package com.hp.mx.core.automation;

/**
 * Tells the components of a construction that a run starts or has completed.
 */
public class ConstructionStateEvent extends AutomationEvent {

    static final long serialVersionUID = 1L;

    public static final int STARTING = 0;
    public static final int COMPLETED = 1;

    private int state;
    /**
     * prepareToRun passes false; for COMPLETED it tells whether the run ended in an exception.
     */
    private boolean hadException;

    public ConstructionStateEvent(Construction source, int state, boolean hadException) {
        super(source, Message.CONSTRUCTION_STATE_ID);
        this.state = state;
        this.hadException = hadException;
    }

    public int getState() {
        return state;
    }

    public boolean getHadException() {
        return hadException;
    }
}
