/*
 * Filters devices by management protocol columns of deviceProtocolInfo, joined per device. Each
 * chosen value is normalised and checked against a fixed set of column names, and unknown values
 * are skipped. If no value is known, the fragment is empty and getWhereString adds no filter.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;

import java.util.Locale;

/**
 * Devices by management protocol (SNMP, DMI, WBEM, HTTP, SSH, SMH) flagged in deviceProtocolInfo.
 */
public class MgmtTypeCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 2639356180214929205L;

    public void setServerSideQueryData() {
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "deviceProtocolInfo", "deviceProtocolInfo.DeviceKey = devices.DeviceKey"));
    }

    /**
     * Only names in this list reach the SQL text, where they are used as column names.
     */
    private static final java.util.List FLAGS = java.util.Arrays.asList(new String[] { "SNMP", "DMI", "WBEM", "HTTP", "SSH", "SMH" });

    /** "deviceProtocolInfo.<flag> = 1" ("SNMP > 0", a counter) for each known flag value, ORed (or negated and ANDed). */
    private String flagWhereString(boolean include) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < myCriteriaDataValueList.size(); i++) {
            // Trimming and upper-casing let values such as "snmp " match.
            String flag = String.valueOf(myCriteriaDataValueList.elementAt(i)).trim().toUpperCase();
            if (FLAGS.contains(flag)) {
                // The connective depends on the buffer length rather than on the index, so a
                // skipped value leaves no leading OR or AND.
                sb.append(sb.length() > 0 ? (include ? " OR " : " AND ") : "");
                // For SNMP and wbem, including gives "deviceProtocolInfo.SNMP > 0 OR
                // deviceProtocolInfo.WBEM = 1". Excluding gives "deviceProtocolInfo.SNMP <= 0 AND
                // deviceProtocolInfo.WBEM != 1".
                sb.append("deviceProtocolInfo.").append(flag).append("SNMP".equals(flag) ? (include ? " > 0" : " <= 0") : (include ? " = 1" : " != 1"));
            }
        }
        return sb.toString();
    }

    public String getIncludeWhereString(Locale localeToUse) {
        return flagWhereString(true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return flagWhereString(false);
    }
}
