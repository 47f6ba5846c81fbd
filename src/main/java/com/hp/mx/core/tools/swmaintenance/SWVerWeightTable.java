package com.hp.mx.core.tools.swmaintenance;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Weights of the software versions seen on managed systems: for each component the versions are
 * ranked, so comparing weights tells which of two versions is newer.
 */
public class SWVerWeightTable {
    /**
     * One VersionWeightListObject per name|os|division.
     */
    private static final Hashtable ourComponents = new Hashtable();
    /**
     * Weight per makeHashKey key. Kept in memory only.
     */
    private static final Hashtable ourWeights = new Hashtable();

    /** Records a version of a component and re-ranks that component's versions. */
    public static synchronized void addVersion(String name, String os, String division, String version) {
        String key = name + "|" + os + "|" + division;
        VersionWeightListObject list = (VersionWeightListObject) ourComponents.get(key);
        if (list == null)
            ourComponents.put(key, list = new VersionWeightListObject(name, os, division));
        list.addVersion(version);
        // Every version of the component is rewritten, because a new version shifts the weights of
        // newer ones. Example: 1.0 and 2.0 have weights 1 and 2. Adding 1.5 gives 1, 2, 3.
        for (Iterator i = list.getVersions().iterator(); i.hasNext();) {
            String v = (String) i.next();
            ourWeights.put(list.getHashKey(v), new Integer(list.getWeight(v)));
        }
    }

    /** @return the weight of the version key (VersionWeightListObject.makeHashKey), 0 if unknown */
    public static synchronized int getWeightFromHash(String key) {
        Integer w = (Integer) ourWeights.get(key);
        return (w == null) ? 0 : w.intValue();
    }
}
