package com.hp.mx.utilities;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose name ends with a suffix (case ignored).
 */
public class MxSuffixFilter implements FilenameFilter {

    public static final MxSuffixFilter XMLFILEFILTER = new MxSuffixFilter(".xml");

    private final String mySuffix;

    public MxSuffixFilter(String suffix) {
        // Both sides are lower-cased, so ".XML" matches "a.xml".
        mySuffix = suffix.toLowerCase();
    }

    public boolean accept(File dir, String name) {
        // A directory named "x.xml" is not accepted.
        return name.toLowerCase().endsWith(mySuffix) && !new File(dir, name).isDirectory();
    }
}
