/*
 * Holds a toolbox's description and enabled flag next to its object name. A toolbox stays enabled
 * until setIsEnabled(false).
 */
package com.hp.mx.core.toolboxmanager;

import com.hp.mx.core.objectmodel.MxObject;

/**
 * A toolbox (role): a named, enabled or disabled set of tools that users are authorized for.
 */
public class MxToolBox extends MxObject {

    static final long serialVersionUID = 1L;

    private String myDescription;
    /**
     * New toolboxes are enabled by default.
     */
    private boolean myIsEnabled = true;

    public MxToolBox() {
        super();
    }

    /**
     * Lists only the description and flag; the name is kept as the object name, not in this list.
     */
    private static final String[] PERSISTENT_ATTRIBUTES = {"Description", "IsEnabled"};

    public String[] getPersistentAttrs() { return PERSISTENT_ATTRIBUTES; }
    public String getCategoryName() { return "hpmxToolBox"; }
    /**
     * The cast fails if the object name is not an MxToolBoxName.
     */
    public MxToolBoxName getName() { return (MxToolBoxName) getObjectName(); }
    public void setName(MxToolBoxName name) { setObjectName(name); }
    public String getDescription() { return myDescription; }
    public void setDescription(String d) { myDescription = d; }
    public boolean getIsEnabled() { return myIsEnabled; }
    public void setIsEnabled(boolean b) { myIsEnabled = b; }

    public String toString() {
        return "ToolBox " + getNameString();
    }
}
