/*
 * Turns the chosen protocol names into a filter on the deviceProtocolInfo table.
 * setServerSideQueryData adds the outer join that brings that table in. Both where-string methods
 * build their clause through flagWhereString, the include clause joining terms with OR and the
 * exclude clause with AND.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.JoinDataObject;

import java.util.Locale;

/**
 * Devices by network protocol (IP, IPX) flagged in deviceProtocolInfo.
 */
public class NetworkProtocolCriteria extends CriteriaDataObject {
    static final long serialVersionUID = -4509714020917468849L;

    public void setServerSideQueryData() {
        addJoinDataObject(new JoinDataObject("LEFT OUTER JOIN", "deviceProtocolInfo", "deviceProtocolInfo.DeviceKey = devices.DeviceKey"));
    }

    /**
     * The only protocol names that produce a term; any other value is skipped.
     */
    private static final java.util.List FLAGS = java.util.Arrays.asList(new String[] { "IP", "IPX" });

    /** "deviceProtocolInfo.<flag> = 1" for each known flag value, ORed (or negated and ANDed). */
    private String flagWhereString(boolean include) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < myCriteriaDataValueList.size(); i++) {
            // Values are trimmed and upper-cased first, so {"ip ", "ipx", "AppleTalk"} gives
            // "deviceProtocolInfo.IPAddressable = 1 OR deviceProtocolInfo.IPXAddressable = 1".
            String flag = String.valueOf(myCriteriaDataValueList.elementAt(i)).trim().toUpperCase();
            if (FLAGS.contains(flag)) {
                sb.append(sb.length() > 0 ? (include ? " OR " : " AND ") : "");
                sb.append("deviceProtocolInfo.").append(flag).append("Addressable").append(include ? " = 1" : " != 1");
            }
        }
        // Empty when no value is a known flag.
        return sb.toString();
    }

    public String getIncludeWhereString(Locale localeToUse) {
        return flagWhereString(true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return flagWhereString(false);
    }
}
