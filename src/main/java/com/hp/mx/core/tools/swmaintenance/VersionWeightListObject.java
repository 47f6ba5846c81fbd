package com.hp.mx.core.tools.swmaintenance;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * The known versions of one software component (name, operating system, division), ordered so
 * that a later version has a higher weight (1 for the oldest).
 */
public class VersionWeightListObject {
    private final String name, os, division;
    private final Vector versions = new Vector();

    public VersionWeightListObject(String name, String os, String division) {
        this.name = name;
        this.os = os;
        this.division = division;
    }

    /** @return the key of one version of a component in the weight table */
    public static String makeHashKey(String name, String os, String division, String version) {
        return name + "|" + os + "|" + division + "|" + version;
    }

    /** Adds the version (once) and keeps the versions ordered oldest first. */
    public void addVersion(String version) {
        // Versions are matched by exact text, so "1.0" and "1.0.0" are both kept even though they
        // compare equal.
        if (versions.contains(version))
            return;
        versions.add(version);
        Collections.sort(versions, new Comparator() {
            public int compare(Object a, Object b) {
                return compareVersions((String) a, (String) b);
            }
        });
    }

    public Vector getVersions() { return versions; }

    public int getWeight(String version) {
        // 0 for a version not in the list.
        return versions.indexOf(version) + 1;
    }

    public String getHashKey(String version) {
        return makeHashKey(name, os, division, version);
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        // Splits on '.' and '-'. A missing part counts as 0, so "1.0" equals "1.0.0".
        String[] pa = a.split("[.\\-]"), pb = b.split("[.\\-]");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "", y = i < pb.length ? pb[i] : "";
            int c;
            try {
                // Numeric parts compare as numbers: "1.10" is newer than "1.9". Parts that are not
                // numbers, or overflow a long, fall back to case-insensitive text order.
                c = Long.compare(Long.parseLong(x.length() == 0 ? "0" : x), Long.parseLong(y.length() == 0 ? "0" : y));
            } catch (NumberFormatException e) {
                c = x.compareToIgnoreCase(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }
}
