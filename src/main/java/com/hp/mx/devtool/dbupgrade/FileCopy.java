/*
 * Creates the destination's missing parent directories, then copies the source over any existing
 * destination; a failure of the copy propagates as an IOException.
 */
package com.hp.mx.devtool.dbupgrade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a file when constructed, replacing the destination.
 */
public class FileCopy
{
    public FileCopy(File inputFile, File outputFile) throws IOException
    {
        File dir = outputFile.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Files.copy(inputFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
