package com.hp.mx.core.tools.comparison;

import java.util.Vector;

/**
 * The records of each snapshot that the baseline does not have.
 */
public class MxDiffExtraRecObj {
    private Vector[] extraMsgs;

    /**
     * Each snapshot gets its own list. MxDiffReport.compare adds records only for snapshots 1 and
     * later, so list 0, the baseline, stays empty there.
     */
    public MxDiffExtraRecObj(int numSnapshots) {
        extraMsgs = new Vector[numSnapshots];
        for (int i = 0; i < numSnapshots; i++)
            extraMsgs[i] = new Vector();
    }

    public void addExtra(int snapshot, String recName) { extraMsgs[snapshot].add(recName); }
    public Vector getExtraMsgs(int snapshot) { return extraMsgs[snapshot]; }
}
