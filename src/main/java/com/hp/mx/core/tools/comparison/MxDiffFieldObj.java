package com.hp.mx.core.tools.comparison;

/**
 * A field of a record whose value differs between the baseline and a snapshot.
 */
public class MxDiffFieldObj {
    private String fieldName;
    private String baselineVal;
    private String[] nodeVals;

    /** @param nodeVals the field's value in each snapshot; index 0 is the baseline */
    public MxDiffFieldObj(String fieldName, String[] nodeVals) {
        this.fieldName = fieldName;
        // The array is kept as given, so later writes to it show through getNodeVal.
        this.nodeVals = nodeVals;
        // An entry is null when the snapshot lacks the record or its value is null.
        baselineVal = nodeVals[0];
    }

    public String getFieldName() { return fieldName; }
    public String getBaselineVal() { return baselineVal; }
    public String getNodeVal(int snapshot) { return nodeVals[snapshot]; }
}
