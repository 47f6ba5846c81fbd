/*
 * A fixed set of seven severity instances, indexed by value. Lookups by number and deserialization
 * both return these same instances, so severities can be compared with == as well as with equals.
 */
package com.hp.mx.core.alertmanager;

import java.io.Serializable;
import java.util.Locale;

/**
 * Severity of an alert (notice), ordered from UNKNOWN (0) to CRITICAL (6).
 */
public final class AlertSeverity implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * Must be declared before the constants. Static fields initialize in textual order, and each
     * constructor stores itself into this array.
     */
    private static final AlertSeverity[] all = new AlertSeverity[7];

    public static final AlertSeverity UNKNOWN = new AlertSeverity(0, "Unknown");
    public static final AlertSeverity INFORMATIONAL = new AlertSeverity(1, "Informational");
    public static final AlertSeverity OK = new AlertSeverity(2, "Normal");
    public static final AlertSeverity WARNING = new AlertSeverity(3, "Warning");
    public static final AlertSeverity MINOR = new AlertSeverity(4, "Minor");
    public static final AlertSeverity MAJOR = new AlertSeverity(5, "Major");
    public static final AlertSeverity CRITICAL = new AlertSeverity(6, "Critical");

    private final int value;
    private final String name;

    private AlertSeverity(int value, String name) {
        this.value = value;
        this.name = name;
        all[value] = this;
    }

    /** The severity of that value; UNKNOWN for a value out of range. */
    public static AlertSeverity getSeverity(int value) {
        // A value outside 0 to 6 gives UNKNOWN; for example, both 9 and -1 give UNKNOWN.
        return value >= 0 && value < all.length ? all[value] : UNKNOWN;
    }

    public int getNoticeSeverity() {
        return value;
    }

    public String getNoticeSeverityStr() {
        return name;
    }

    public String getNoticeSeverityStr(Locale locale) {
        // Returns the same name whatever the locale.
        return name;
    }

    public boolean isGreaterThan(AlertSeverity other) {
        // A null counts as lower than every severity, so even UNKNOWN.isGreaterThan(null) is true.
        return other == null || value > other.value;
    }

    public boolean equals(Object o) {
        return o instanceof AlertSeverity && ((AlertSeverity) o).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return name;
    }

    private Object readResolve() {
        // Swaps a deserialized copy for the shared instance of its value.
        return getSeverity(value);
    }
}
