/*
 * Three fixed alert states. An AlertObject stores one as its id, and getAlertState maps an id back
 * to the state.
 */
package com.hp.mx.core.alertmanager;

import java.io.Serializable;
import java.util.Locale;

/**
 * State of an alert: active (not cleared), in progress (being worked on) or cleared.
 */
public final class AlertState implements Serializable {

    static final long serialVersionUID = 1L;

    public static final AlertState ACTIVE = new AlertState(0, "Not cleared");
    public static final AlertState INPROGRESS = new AlertState(1, "In progress");
    public static final AlertState CLEARED = new AlertState(2, "Cleared");

    private final int id;
    private final String name;

    private AlertState(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static AlertState getAlertState(int id) {
        // Any id other than 1 or 2 gives ACTIVE; for example, 7 gives ACTIVE.
        return id == CLEARED.id ? CLEARED : (id == INPROGRESS.id ? INPROGRESS : ACTIVE);
    }

    public int getEventStateId() {
        return id;
    }

    public String getAlertStateStr(Locale locale) {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof AlertState && ((AlertState) o).id == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return name;
    }
}
