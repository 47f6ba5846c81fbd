package com.hp.mx.core.nodemanager;

import com.hp.mx.portal.res.MxResourceBean;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

/**
 * This type-safe enum class defines a set of MgmtProtoType_t objects that may be assigned to a Device account.
 */
public final class MgmtProtoType_t
{

    /**
     * Private constructor for the MgmtProtoType object.
     * 
     * @param anID type string
     * @param intId type number
     */
    private MgmtProtoType_t(final String anID, final int intId)
    {
        // Registration happens in the constructor, so the maps must be initialised before the
        // constants below; moving the maps after them would cause a NullPointerException during
        // class initialisation.
        myMgmtProtoIdStr = anID;
        myMgmtProtoId = intId;

        ourProtosById.put(new Integer(intId), this);
        // Names are stored in upper case, so lookup by name is case-insensitive.
        ourProtosByName.put(anID.toUpperCase(), this);
    }

    /**
     * Returns the MgmtProtoType_t localized string associated with this instance.
     *
     * @return the String object representing this MgmtProtoType_t
     */
    public String toString()
    {
        return getMgmtProtoTypeStr(Locale.getDefault());
    }

    /**
     * Returns a collection containing all of the entries.
     * 
     * @return Collection of all Proto Type entries
     */
    public static Collection getAllEntries()
    {
        return ourProtosById.values();
    }

    /**
     * Retrieves the MgmtProtoType_t object for the given ID number.
     * 
     * @param value integer associated with the MgmtProtoType_t to find
     * @return the MgmtProtoType_t object, or null if not found
     */
    public static MgmtProtoType_t getSeverity(final int value)
    {
        // An unknown id returns null.
        return (MgmtProtoType_t) ourProtosById.get(new Integer(value));
    }

    /**
     * Retrieves the MgmtProtoType_t object for the given name.
     * 
     * @param value the String the retrieve
     * @return the MgmtProtoType_t object, or null if not found
     */
    public static MgmtProtoType_t getSeverity(final String value)
    {
        assert value != null;

        return (MgmtProtoType_t) ourProtosByName.get(value.toUpperCase());
    }

    /**
     * Returns the MgmtProtoType_t localized string associated with this instance.
     * 
     * @param locale is the desired locale
     * 
     * @return the localized String object for this MgmtProtoType_t
     */
    public String getMgmtProtoTypeStr(final Locale locale)
    {
        // One resource bean is created per locale and cached for reuse; access to the HashMap
        // is synchronized on the map itself.
        MxResourceBean theResourceBean;
        synchronized (ourResourceBeans)
        {
            theResourceBean = (MxResourceBean) ourResourceBeans.get(locale);

            if (theResourceBean == null)
            {
                theResourceBean = new MxResourceBean(locale, "MgmtProtoType");
                ourResourceBeans.put(locale, theResourceBean);
            }
        }
        // The id string doubles as resource key and fallback text when no translation exists.
        return theResourceBean.getString(myMgmtProtoIdStr, myMgmtProtoIdStr);
    }

    /**
     * Returns the unique id of this MgmtProtoType_t object.
     * 
     * @return the integer representing this MgmtProtoType_t
     */
    public int getEventStateId()
    {
        return myMgmtProtoId;
    }

    /**
     * Returns the unique name of this MgmtProtoType_t object.
     * 
     * @return the String representing this MgmtProtoType_t
     */
    public String getEventStateIdStr()
    {
        return myMgmtProtoIdStr;
    }

    /** 
     * The Integer-ID member variable.
     */
    private final int myMgmtProtoId;

    /** 
     * The String-ID member variable.
     */
    private final String myMgmtProtoIdStr;

    /** 
     * Map of all protocol type objects indexed by unique ID. 
     */
    private static HashMap ourProtosById = new HashMap();

    /** 
     * Map of all protocol type objects indexed by uppercase name. 
     */
    private static HashMap ourProtosByName = new HashMap();

    /** 
     * Map of resource beans indexed by the locale. 
     */
    private static HashMap ourResourceBeans = new HashMap();

    // 
    // Constants representing the possible types
    public static final MgmtProtoType_t DMI_PROTO = new MgmtProtoType_t("DMI", 1);
    /**
     * Ids must stay unique; a repeated id or name would overwrite the earlier map entry.
     */
    public static final MgmtProtoType_t HTTP_PROTO = new MgmtProtoType_t("HTTP", 2);
    public static final MgmtProtoType_t SNMP_PROTO = new MgmtProtoType_t("SNMP", 3);
    public static final MgmtProtoType_t WBEM_PROTO = new MgmtProtoType_t("WBEM", 4);
    public static final MgmtProtoType_t SSH_PROTO = new MgmtProtoType_t("SSH", 5);
    public static final MgmtProtoType_t SMH_PROTO = new MgmtProtoType_t("SMH", 6);
}
