package com.hp.mx.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A File with the server's operations on it: access levels, copy and append.
 */
public class MxFile extends File {

    public MxFile(String pathname) {
        super(pathname);
    }

    public MxFile(String parent, String child) {
        super(parent, child);
    }

    public MxFile(File parent, String child) {
        super(parent, child);
    }

    public MxFile(File file) {
        // Only the path is taken, relative or absolute as in the given file.
        super(file.getPath());
    }

    /**
     * Creates the file if missing and gives it and its directory the access level.
     * @throws SecurityException when the mode or owner cannot be set
     */
    public void setSecurityLevel(MxFileSecurity level) {
        MxFileUtil.secureFile(this, level);
    }

    /**
     * Copies this file to the destination.
     * @throws SecurityException when the destination exists and overwrite is false, or on I/O errors
     */
    public void copy(File dest, boolean overwrite) {
        MxFileUtil.copy(this, dest, overwrite);
    }

    /**
     * Appends the content of the other file to this one (created when missing).
     */
    public void append(File other) throws IOException {
        // Opened first, so a missing source fails before this file is created.
        InputStream in = new FileInputStream(other);
        try {
            // Opened with append true; the nested finally blocks close both streams when either
            // side fails.
            OutputStream out = new FileOutputStream(this, true);
            try {
                in.transferTo(out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The files of the directory the filter accepts; none when it is not a readable directory.
     */
    public static File[] getFilesByExt(File dir, FilenameFilter filter) {
        File[] files = dir.listFiles(filter);
        // listFiles gives null when dir is not a directory or cannot be read; an empty array lets
        // callers loop without a null check.
        return (null == files) ? new File[0] : files;
    }
}
