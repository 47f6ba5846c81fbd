/*
 * Matches devices by whether they have a deviceUrls row whose UrlName is one of the chosen quoted,
 * escaped names. Excluding uses NOT IN, so a device with any listed URL is dropped.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Devices that have a management URL of the given names (deviceUrls.UrlName).
 */
public class HmmoNameDataObject extends CriteriaDataObject {
    static final long serialVersionUID = -3493217386606586503L;

    public String getIncludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select DeviceKey from deviceUrls", "UrlName", true, true);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return inWhereString("devices.DeviceKey", "select DeviceKey from deviceUrls", "UrlName", false, true);
    }
}
