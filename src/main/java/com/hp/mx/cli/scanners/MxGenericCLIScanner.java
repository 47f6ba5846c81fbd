package com.hp.mx.cli.scanners;

/**
 * Turns the lines of a CLI input file into records: every line that is not empty is one record,
 * kept as written.
 */
public class MxGenericCLIScanner {
    /** The record of one line, or null to skip the line. */
    public Object scan(String line) {
        // A line of only spaces is not empty and becomes a record.
        return (null == line || 0 == line.length()) ? null : line;
    }
}
