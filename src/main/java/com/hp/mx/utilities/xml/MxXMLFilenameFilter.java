package com.hp.mx.utilities.xml;

import com.hp.mx.utilities.MxSuffixFilter;

/**
 * Accepts the XML files (*.xml) of a directory.
 */
public class MxXMLFilenameFilter extends MxSuffixFilter {

    public MxXMLFilenameFilter() {
        // Names ending in .xml match, as MxSuffixFilter compares suffixes.
        super(".xml");
    }
}
