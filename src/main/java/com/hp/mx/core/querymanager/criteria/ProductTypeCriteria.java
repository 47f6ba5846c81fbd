/*
 * Matches devices whose devices.ProductType is among the chosen values, or for exclude is not
 * among them, both clauses built by listWhereString with the last flag false.
 */
package com.hp.mx.core.querymanager.criteria;

import java.util.Locale;

/**
 * Devices by product type ordinal.
 */
public class ProductTypeCriteria extends CriteriaDataObject {
    static final long serialVersionUID = 2352511042704371681L;

    public String getIncludeWhereString(Locale localeToUse) {
        return listWhereString("devices.ProductType", true, false);
    }

    public String getExcludeWhereString(Locale localeToUse) {
        return listWhereString("devices.ProductType", false, false);
    }
}
