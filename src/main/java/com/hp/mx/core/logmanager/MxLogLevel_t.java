/*
 * Typesafe set of three severity levels for audit entries, compared by name; MxLog uses MX_NOTE
 * unless told otherwise.
 */
package com.hp.mx.core.logmanager;

import java.io.Serializable;

/**
 * The severity of an audit log entry.
 */
public final class MxLogLevel_t implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final MxLogLevel_t MX_NOTE = new MxLogLevel_t("MX_NOTE");
    public static final MxLogLevel_t MX_WARNING = new MxLogLevel_t("MX_WARNING");
    public static final MxLogLevel_t MX_ERROR = new MxLogLevel_t("MX_ERROR");

    private final String myName;

    private MxLogLevel_t(String name)
    {
        myName = name;
    }

    public String toString() { return myName; }

    /**
     * Name equality keeps a deserialized level equal to its constant.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof MxLogLevel_t && ((MxLogLevel_t) obj).myName.equals(myName);
    }

    public int hashCode() { return myName.hashCode(); }
}
