/*
 * Typesafe set of the seven actions an audit entry records. Each is known by a name that toString
 * returns and that MxLog passes to MxLogBundle_t for its text.
 */
package com.hp.mx.core.logmanager;

import java.io.Serializable;

/**
 * The action an audit log entry records.
 */
public final class MxLogAction_t implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final MxLogAction_t MX_ADD = new MxLogAction_t("MX_ADD");
    public static final MxLogAction_t MX_MODIFY = new MxLogAction_t("MX_MODIFY");
    public static final MxLogAction_t MX_DELETE = new MxLogAction_t("MX_DELETE");
    public static final MxLogAction_t MX_LIST = new MxLogAction_t("MX_LIST");
    public static final MxLogAction_t MX_RUN = new MxLogAction_t("MX_RUN");
    public static final MxLogAction_t MX_LOGIN = new MxLogAction_t("MX_LOGIN");
    public static final MxLogAction_t MX_LOGOUT = new MxLogAction_t("MX_LOGOUT");

    private final String myName;

    private MxLogAction_t(String name)
    {
        myName = name;
    }

    public String toString() { return myName; }

    /**
     * Equal by name, so a copy made by deserialization still equals its constant even though it is
     * a different object.
     */
    public boolean equals(Object obj)
    {
        return obj instanceof MxLogAction_t && ((MxLogAction_t) obj).myName.equals(myName);
    }

    public int hashCode() { return myName.hashCode(); }
}
