package com.hp.mx.exceptions;

/**
 * A file operation failed. The error number is the system error (errno) of the failure; it is also
 * the exit code. The file name, where given, is the message parameter.
 */
public class MxFileIOException extends MxException {


    /**
     * Without a file name, no message parameters are set.
     */
    public MxFileIOException(int errorNumber) {
        super("File I/O error " + errorNumber + ".", "FILE_IO_MESSAGE", errorNumber);
    }

    public MxFileIOException(int errorNumber, int detail, String filename) {
        super("File I/O error " + errorNumber + " (" + detail + ") on file \"" + filename + "\".",
              "FILE_IO_FILE_MESSAGE", errorNumber);
        // Parameters in order: {0} the file name, {1} the error number, {2} the detail.
        setMessageParameterList(new String[] { filename, String.valueOf(errorNumber), String.valueOf(detail) });
    }

}
