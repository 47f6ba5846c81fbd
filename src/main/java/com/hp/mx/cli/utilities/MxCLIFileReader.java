/*
 * Opens the named file when constructed, or standard input for "-". readObjects then reads it line
 * by line to the end, keeping the scanner's records in file order and dropping lines it maps to
 * null.
 */
package com.hp.mx.cli.utilities;

import com.hp.mx.cli.scanners.MxGenericCLIScanner;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.exceptions.MxFileUnreadableException;
import com.hp.mx.exceptions.MxFileNotFoundException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads the records of a text file named on the command line ("-" is standard input); the
 * scanner turns each line into a record or skips it.
 */
public class MxCLIFileReader {
    private final String myFilename;
    private final BufferedReader myReader;

    public MxCLIFileReader(String filename) throws MxFileNotFoundException {
        myFilename = filename;
        try {
            // A file that cannot be opened for reading is reported as MxFileNotFoundException
            // here, before any line is read.
            myReader = new BufferedReader("-".equals(filename)
                ? new java.io.InputStreamReader(System.in) : new FileReader(filename));
        } catch (FileNotFoundException e) {
            throw new MxFileNotFoundException(filename);
        }
    }

    public Collection readObjects(MxGenericCLIScanner scanner) throws MxException {
        Collection records = new ArrayList();
        try {
            String line;
            // The reader is never reset, so a second call starts where the first stopped and,
            // after a full read, returns an empty collection.
            while (null != (line = myReader.readLine())) {
                Object record = scanner.scan(line);
                if (null != record) {
                    records.add(record);
                }
            }
        } catch (IOException e) {
            throw new MxFileUnreadableException(myFilename);
        }
        return records;
    }
}
