package com.hp.mx.core.tools.comparison;

import java.util.Vector;

/**
 * A baseline record: the fields (MxDiffFieldObj) that differ in some snapshot, and the snapshots
 * that do not have the record.
 */
public class MxDiffRecObj {
    private String recName;
    private Vector fields = new Vector();
    private boolean[] missing;

    public MxDiffRecObj(String recName, int numSnapshots) {
        this.recName = recName;
        // The flags are indexed by snapshot. MxDiffReport.compare never sets entry 0, because the
        // record comes from the baseline.
        missing = new boolean[numSnapshots];
    }

    public String getRecName() { return recName; }
    public Vector getFields() { return fields; }
    public void setMissing(int snapshot) { missing[snapshot] = true; }
    public boolean isMissing(int snapshot) { return missing[snapshot]; }

    /** @return whether some snapshot lacks the record */
    public boolean getMissing() {
        // This returns false when every snapshot has the record, and also when there are no
        // snapshots.
        for (int i = 0; i < missing.length; i++)
            if (missing[i])
                return true;
        return false;
    }
}
