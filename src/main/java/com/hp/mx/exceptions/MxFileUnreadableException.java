package com.hp.mx.exceptions;

/**
 * A file exists but could not be read or written.
 */
public class MxFileUnreadableException extends MxException {

    public MxFileUnreadableException(String filename) {
        // Exit code 5. The file name is {0} of the localized text.
        super("The file \"" + filename + "\" could not be read.", "FILE_UNREADABLE_MESSAGE", 5);
        setMessageParameterList(new String[] { filename });
    }
}
