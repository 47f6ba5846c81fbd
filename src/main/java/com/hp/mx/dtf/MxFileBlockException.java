/*
 * Exception thrown by getNextFile when a file index is out of range or its source is unreadable.
 */
package com.hp.mx.dtf;

import com.hp.mx.exceptions.MxException;

public class MxFileBlockException extends MxException {

    public MxFileBlockException() {
        super("A file of the tool could not be read.");
    }

    public MxFileBlockException(String msg) {
        super(msg);
    }
}
