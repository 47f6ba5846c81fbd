package com.hp.mx.core.querymanager.criteria;

import java.io.Serializable;

/**
 * Wraps a criteria for the query wizard, which shows it either in its list form or in the
 * comparison form of its sibling class.
 */
public class CriteriaWrapper implements Serializable {
    static final long serialVersionUID = 4419021755102983117L;

    private CriteriaDataObject myCriteria;

    /**
     * The wrapper holds the criteria itself, so changes through getCriteria reach the wrapped
     * object.
     */
    public CriteriaWrapper(CriteriaDataObject criteria) {
        myCriteria = criteria;
    }

    public CriteriaDataObject getCriteria() {
        return myCriteria;
    }
}
