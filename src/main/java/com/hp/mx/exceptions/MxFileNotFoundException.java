package com.hp.mx.exceptions;

/**
 * A file that was to be read or written does not exist or cannot be opened.
 */
public class MxFileNotFoundException extends MxException {

    public MxFileNotFoundException(String filename) {
        // Exit code 2. The file name is {0} of the localized text.
        super("The file \"" + filename + "\" was not found.", "FILE_NOT_FOUND_MESSAGE", 2);
        setMessageParameterList(new String[] { filename });
    }
}
