/*
 * Defines a closed set of named log-type constants as a type-safe enumeration, where each instance
 * carries only its name, which toString returns.
 */
package com.hp.mx.core.logmanager;

import java.io.Serializable;

/**
 * The kind of object an audit log entry is about.
 */
public final class MxLogType_t implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final MxLogType_t MX_NONE = new MxLogType_t("MX_NONE");
    public static final MxLogType_t MX_NODE = new MxLogType_t("MX_NODE");
    public static final MxLogType_t MX_NODE_GROUP = new MxLogType_t("MX_NODE_GROUP");
    public static final MxLogType_t MX_USER = new MxLogType_t("MX_USER");
    public static final MxLogType_t MX_AUTH = new MxLogType_t("MX_AUTH");
    public static final MxLogType_t MX_TOOL = new MxLogType_t("MX_TOOL");
    public static final MxLogType_t MX_TOOLBOX = new MxLogType_t("MX_TOOLBOX");
    public static final MxLogType_t MX_TASK = new MxLogType_t("MX_TASK");
    public static final MxLogType_t MX_JOB = new MxLogType_t("MX_JOB");
    public static final MxLogType_t MX_QUERY = new MxLogType_t("MX_QUERY");
    public static final MxLogType_t MX_DISCOVERY = new MxLogType_t("MX_DISCOVERY");

    private final String myName;

    /**
     * Private, so no instances can exist beyond the constants listed above.
     */
    private MxLogType_t(String name)
    {
        myName = name;
    }

    public String toString() { return myName; }

    public boolean equals(Object obj)
    {
        // Equality goes by name rather than identity, so an instance rebuilt by deserialization,
        // which is a separate object, still equals the constant of the same name; compare with
        // equals, not ==.
        return obj instanceof MxLogType_t && ((MxLogType_t) obj).myName.equals(myName);
    }

    /**
     * Hashes the same name string that equals compares, keeping the two consistent.
     */
    public int hashCode() { return myName.hashCode(); }
}
