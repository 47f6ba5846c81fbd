/*
 * Typesafe set of five audit log categories, each identified by the name toString returns; MxLog
 * defaults to MX_OPERATION.
 */
package com.hp.mx.core.logmanager;

import java.io.Serializable;

/**
 * The category of an audit log entry; MX_START_COUNT and MX_END_COUNT only bracket a series of entries.
 */
public final class MxLogCategory_t implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final MxLogCategory_t MX_START_COUNT = new MxLogCategory_t("MX_START_COUNT");
    public static final MxLogCategory_t MX_END_COUNT = new MxLogCategory_t("MX_END_COUNT");
    public static final MxLogCategory_t MX_SESSION = new MxLogCategory_t("MX_SESSION");
    public static final MxLogCategory_t MX_CONFIGURATION = new MxLogCategory_t("MX_CONFIGURATION");
    public static final MxLogCategory_t MX_OPERATION = new MxLogCategory_t("MX_OPERATION");

    private final String myName;

    private MxLogCategory_t(String name)
    {
        myName = name;
    }

    public String toString() { return myName; }

    /**
     * Compares names rather than identity, so deserialized copies match the constants; hashCode
     * uses the same name.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof MxLogCategory_t && ((MxLogCategory_t) obj).myName.equals(myName);
    }

    public int hashCode() { return myName.hashCode(); }
}
