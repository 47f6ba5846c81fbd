package com.hp.mx.core.toolmanager;

import java.io.Serializable;

/**
 * One parameter of a tool (%1..%9, %# in its strings): its label, default and whether it is required.
 */
public class MxParameter implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * 0 means unset; MxTool.setParameters then gives the parameter its 1-based position.
     */
    private int myIndex;
    private String myName;
    private String myDefaultValue;
    private boolean myRequired;

    public MxParameter() {
    }

    /**
     * The index stays 0 here, so the position in MxTool.setParameters decides which %n it fills.
     */
    public MxParameter(String name, String defaultValue, boolean required) {
        myName = name;
        myDefaultValue = defaultValue;
        myRequired = required;
    }

    /** The number n of the %n token this parameter fills. */
    public int getIndex() { return myIndex; }
    public void setIndex(int i) { myIndex = i; }
    public String getName() { return myName; }
    public void setName(String n) { myName = n; }
    public String getDefaultValue() { return myDefaultValue; }
    public void setDefaultValue(String v) { myDefaultValue = v; }
    public boolean getRequired() { return myRequired; }
    public void setRequired(boolean b) { myRequired = b; }
}
