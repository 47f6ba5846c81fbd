package com.hp.mx.core.taskmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * The argument values of a command tool task: argument n (1-based) fills %n of the
 * tool's strings (%# is argument 10).
 */
public class CommandToolParameters extends TaskUserParameters {

    static final long serialVersionUID = 1L;

    private ArrayList myValues = new ArrayList();

    public void addArgumentValue(String value) {
        myValues.add(value);
    }

    /** The value of argument argNo (1-based), or null when not given. */
    public String getArgumentValue(int argNo) {
        // Numbers out of range, including 0, give null rather than throwing.
        return argNo >= 1 && argNo <= myValues.size() ? (String) myValues.get(argNo - 1) : null;
    }

    public List getArgumentValues() {
        // The live list: changes to it change these parameters.
        return myValues;
    }

    public void setArgumentValues(List values) {
        // The given list is copied; null gives an empty list.
        myValues = values != null ? new ArrayList(values) : new ArrayList();
    }

    public Object clone() {
        CommandToolParameters c = (CommandToolParameters) super.clone();
        // The clone gets its own list, so adding to one leaves the other unchanged.
        c.myValues = new ArrayList(myValues);
        return c;
    }
}
