package com.hp.mx.dtf;

import java.io.Serializable;

/**
 * One file of a tool to copy to a target: where it is on the CMS, where it goes on the
 * target, its mode and size.
 */
public class MxFileInfo implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable on both ends of the RMI call.
     */
    static final long serialVersionUID = 1L;

    private final String mySource;
    private final String myDest;
    private final int myMode;
    private final long mySize;

    /**
     * The source is an absolute CMS path, and the size is the file's length in bytes when it is
     * handed out.
     */
    public MxFileInfo(String source, String dest, int mode, long size) {
        mySource = source;
        myDest = dest;
        myMode = mode;
        mySize = size;
    }

    public String getFileSource() {
        return mySource;
    }

    public String getFileDest() {
        return myDest;
    }

    public int getMode() {
        return myMode;
    }

    public long getSize() {
        return mySize;
    }
}
