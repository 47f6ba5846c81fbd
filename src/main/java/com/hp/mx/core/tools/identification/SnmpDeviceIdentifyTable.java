package com.hp.mx.core.tools.identification;

import com.hp.mx.core.tools.identification.systypmgr.SNMPRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The SNMP system type rules of stm_rules_snmp held in memory, keyed by sysObjectID: the rules of
 * sysOID rule 3 match the sysObjectID exactly, those of rule 1 match every sysObjectID that starts
 * with it. Each list keeps the table's priority order.
 */
public class SnmpDeviceIdentifyTable
{
    /**
     * Both maps are null until the first build and after DeleteSnmpDeviceIdentifyTable. They are
     * always set together.
     */
    private static HashMap ourMatchRules = null;
    private static HashMap ourStartsWithRules = null;

    public static synchronized void BuildSnmpDeviceIdentifyTable()
    {
        HashMap match = new HashMap();
        HashMap startsWith = new HashMap();
        Iterator it = new SNMPRule().getRules(999).iterator();
        while (it.hasNext())
        {
            SNMPRule rule = (SNMPRule)it.next();
            // Only sysOID rule 1 goes to the starts-with map. Every other rule value is filed as
            // an exact match.
            HashMap map = rule.getSysOIDRule() == 1 ? startsWith : match;
            List l = (List)map.get(rule.getSysOID());
            if (l == null)
                map.put(rule.getSysOID(), l = new ArrayList());
            l.add(rule);
        }
        // Assigned only after both maps are complete.
        ourMatchRules = match;
        ourStartsWithRules = startsWith;
        IdentificationComponent.identificationDebug.log(10, "SNMP system type table built: " + GetSnmpProtocolDebugString());
    }

    public static synchronized void DeleteSnmpDeviceIdentifyTable()
    {
        ourMatchRules = null;
        ourStartsWithRules = null;
    }

    private static synchronized void ensureBuilt()
    {
        // Builds on first use, and again after DeleteSnmpDeviceIdentifyTable.
        if (ourMatchRules == null)
            BuildSnmpDeviceIdentifyTable();
    }

    /** The exact-match rules of a sysObjectID, or null. */
    public static List getRulesForMatch(String sysOid)
    {
        ensureBuilt();
        return (List)ourMatchRules.get(sysOid);
    }

    /** The starts-with rules stored under this OID prefix, or null. */
    public static List getRulesForStartsWith(String oidPrefix)
    {
        ensureBuilt();
        // A plain map lookup: a full sysObjectID finds nothing here unless it equals a stored
        // prefix.
        return (List)ourStartsWithRules.get(oidPrefix);
    }

    public static synchronized String GetSnmpProtocolDebugString()
    {
        if (ourMatchRules == null)
            return "SNMP system type table not loaded";
        return ourMatchRules.size() + " exact sysObjectIDs, " + ourStartsWithRules.size() + " sysObjectID prefixes";
    }
}
