package com.hp.mx.core.repository;

import java.io.Serializable;

/**
 * What a repository configuration run does: set up or configure (drop and create every object),
 * update (create what is missing, refresh the rest), refresh the views, or unconfigure.
 */
public final class MxConfigOperator_t implements Serializable
{
    static final long serialVersionUID = 1L;

    public static final MxConfigOperator_t OPERATOR_SETUP = new MxConfigOperator_t("setup");
    public static final MxConfigOperator_t OPERATOR_CONFIG = new MxConfigOperator_t("config");
    public static final MxConfigOperator_t OPERATOR_UPDATE = new MxConfigOperator_t("update");
    public static final MxConfigOperator_t OPERATOR_UPDATE_VIEW = new MxConfigOperator_t("update_view");
    public static final MxConfigOperator_t OPERATOR_UNCONFIG = new MxConfigOperator_t("unconfig");

    private final String myName;

    private MxConfigOperator_t(String name)
    {
        myName = name;
    }

    public String toString() { return myName; }

    public boolean equals(Object obj)
    {
        // Equality by name, so a deserialized copy still equals its constant; compare with equals,
        // not ==.
        return obj instanceof MxConfigOperator_t && ((MxConfigOperator_t) obj).myName.equals(myName);
    }

    public int hashCode() { return myName.hashCode(); }
}
