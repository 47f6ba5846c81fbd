package com.hp.mx.core.automation;

import java.io.Serializable;

/**
 * Base of every automation component. A construction creates the component, sets its
 * properties, calls start() (which registers its events) and, on each run, calls
 * determineOutputState to choose the next path. Outside a construction the events a
 * component registers for go straight to its eventOccurred.
 */
public abstract class ManagementAutomatableAdapter implements AutomationListener, Serializable {

    static final long serialVersionUID = 1L;

    private static int nextComponentId = 1;

    private final int componentId;
    /**
     * These are transient, so both are null after deserialization. Sinks then go to the default
     * engine until setConstruction runs again.
     */
    private transient Construction construction;
    private transient ConstructionWrapper wrapper;
    private int callCount;
    private boolean started;

    public ManagementAutomatableAdapter() {
        // Ids come from one counter shared by all components and start at 1. The class lock keeps
        // two constructors from taking the same id.
        synchronized (ManagementAutomatableAdapter.class) {
            componentId = nextComponentId++;
        }
    }

    public abstract String ComponentName();

    public abstract boolean determineOutputState(boolean comingFromPath);

    public abstract void destroy();

    public void start() {
        // Repeated start or stop calls do nothing, so registerEvents and deRegisterEvents run at
        // most once per start/stop pair.
        if (!started) {
            started = true;
            registerEvents();
        }
    }

    public void stop() {
        if (started) {
            started = false;
            deRegisterEvents();
        }
    }

    public void registerEvents() {
    }

    public void deRegisterEvents() {
    }

    public void eventOccurred(AutomationEvent ae) {
    }

    public void addEventSink(ManagementAutomatableAdapter ae, int eventId) {
        // Inside a construction, sinks go to its wrapper; otherwise they go to the default engine.
        // Call setConstruction before start, so that stop removes sinks from the same place start
        // added them.
        if (wrapper != null) {
            wrapper.addEventSink(ae, eventId);
        } else {
            InterconnectEngine.maEngine.addEventSink(ae, eventId);
        }
    }

    public void addEventSink(ManagementAutomatableAdapter ae, String category) {
        if (wrapper != null) {
            wrapper.addEventSink(ae, category);
        } else {
            InterconnectEngine.maEngine.addEventSink(ae, category);
        }
    }

    public void removeEventSink(ManagementAutomatableAdapter ae, int eventId) {
        if (wrapper != null) {
            wrapper.removeEventSink(ae, eventId);
        } else {
            InterconnectEngine.maEngine.removeEventSink(ae, eventId);
        }
    }

    public void removeEventSink(ManagementAutomatableAdapter ae, String category) {
        if (wrapper != null) {
            wrapper.removeEventSink(ae, category);
        } else {
            InterconnectEngine.maEngine.removeEventSink(ae, category);
        }
    }

    void setConstruction(Construction c, ConstructionWrapper w) {
        construction = c;
        wrapper = w;
    }

    public Construction getConstruction() {
        return construction;
    }

    public ConstructionWrapper getConstructionWrapper() {
        return wrapper;
    }

    public final int getComponentId() {
        return componentId;
    }

    public int getCallCount() {
        return callCount;
    }

    final boolean run(boolean comingFromPath) {
        // The count is raised before determineOutputState runs, so it also counts runs that throw.
        callCount++;
        return determineOutputState(comingFromPath);
    }

    public String GetDebugInfo() {
        return "";
    }

    /**
     * HTML detail of the component's state for the engine's status page; with
     * checkIfImplemented true, a non-null answer only says that detail exists.
     */
    public String getDetailHtml(boolean checkIfImplemented) {
        return null;
    }
}
