package com.hp.mx.core.toolmanager;

import java.io.Serializable;

/** A file of a tool: its source on the CMS and its destination on the target. */
public class MxFileCopyPair implements Serializable {

    static final long serialVersionUID = 1L;

    /**
     * All fields are final, so a pair never changes after construction.
     */
    private final String mySource;
    private final String myDestination;
    private final int myMode;

    public MxFileCopyPair(String source, String destination, int mode) {
        mySource = source;
        myDestination = destination;
        myMode = mode;
    }

    /**
     * The path on the CMS; getDestinationPath is the path on the target.
     */
    public String getSourcePath() { return mySource; }
    public String getDestinationPath() { return myDestination; }
    public int getMode() { return myMode; }
}
