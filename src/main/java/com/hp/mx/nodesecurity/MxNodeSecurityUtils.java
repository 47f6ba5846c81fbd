package com.hp.mx.nodesecurity;

import com.hp.mx.utilities.MxPathProperty;

import java.io.File;

/**
 * Where the node security file lives.
 */
public class MxNodeSecurityUtils {

    /** CONFIG/nodesecurity.xml */
    public static final File NODE_FILESPEC =
        MxPathProperty.getExpandedFilePath("CONFIG", "nodesecurity.xml");
}
