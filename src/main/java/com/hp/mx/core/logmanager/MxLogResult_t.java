/*
 * Typesafe pair of audit outcomes, success and failure, compared and hashed by name; MxLog assumes
 * MX_SUCCESS until a result is set.
 */
package com.hp.mx.core.logmanager;

import java.io.Serializable;

/**
 * The outcome an audit log entry records.
 */
public final class MxLogResult_t implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final MxLogResult_t MX_SUCCESS = new MxLogResult_t("MX_SUCCESS");
    public static final MxLogResult_t MX_FAILURE = new MxLogResult_t("MX_FAILURE");

    private final String myName;

    private MxLogResult_t(String name)
    {
        myName = name;
    }

    public String toString() { return myName; }

    /**
     * Matches by name, so deserialized results equal the constants.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof MxLogResult_t && ((MxLogResult_t) obj).myName.equals(myName);
    }

    public int hashCode() { return myName.hashCode(); }
}
