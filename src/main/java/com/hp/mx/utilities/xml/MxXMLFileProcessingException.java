package com.hp.mx.utilities.xml;

import com.hp.mx.exceptions.MxException;

/**
 * An XML file could not be read, parsed, bound to objects or written.
 */
public class MxXMLFileProcessingException extends MxException {

    public MxXMLFileProcessingException(String detail) {
        super("The XML file could not be processed: " + detail, "XML_FILE_PROCESSING_MESSAGE", 7);
        // The detail is the one message parameter of XML_FILE_PROCESSING_MESSAGE.
        setMessageParameterList(new String[] { detail });
    }

    public MxXMLFileProcessingException(String detail, Throwable cause) {
        this(detail);
        initCause(cause);
    }
}
