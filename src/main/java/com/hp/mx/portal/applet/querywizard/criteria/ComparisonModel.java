package com.hp.mx.portal.applet.querywizard.criteria;

import java.io.Serializable;
import java.util.Vector;

/**
 * The values (ComparisonDataModel) of a comparison criterion as the query wizard edits them.
 */
public class ComparisonModel implements Serializable
{
    static final long serialVersionUID = -4104419630359112263L;

    private Vector mySCList = new Vector();

    /**
     * Returns the model's own vector, so edits to it change the model.
     */
    public Vector getSCList() { return mySCList; }

    /**
     * Keeps the given vector itself, not a copy of its entries.
     */
    public void setSCList(Vector list) { mySCList = list; }
}
