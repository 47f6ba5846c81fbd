package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Devices with an IP address in the ranges "a.b.c.d-e.f.g.h" (or single addresses).
 */
public class IPRangeListDataObject extends CriteriaDataObject {
    static final long serialVersionUID = -1004278406594113030L;

    public String getIncludeWhereString(Locale localeToUse) {
        return "devices.DeviceKey IN (select DeviceKey from IPAddress where " + rangeWhereString("IPAddress.IPAddressNumber", true, true) + ")";
    }

    public String getExcludeWhereString(Locale localeToUse) {
        // Excluding still builds the positive range test and negates it with NOT IN, so a device
        // is dropped when any one of its addresses falls in a range.
        return "devices.DeviceKey NOT IN (select DeviceKey from IPAddress where " + rangeWhereString("IPAddress.IPAddressNumber", true, true) + ")";
    }
}
