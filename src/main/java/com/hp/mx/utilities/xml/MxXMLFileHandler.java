package com.hp.mx.utilities.xml;

import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Reads and writes the XML files of one format through its binder. Reading does not fetch the
 * DTD or any external entity the file names.
 */
public class MxXMLFileHandler {

    private static final MxTracer DEBUG = new MxTracer("MxXMLFileHandler");

    private final MxXMLObjectBinder myBinder;

    public MxXMLFileHandler(MxXMLObjectBinder binder) {
        myBinder = binder;
    }

    /**
     * The objects of the XML read from the stream.
     */
    public List read(InputStream in) throws MxException {
        SAXBuilder builder = new SAXBuilder();
        // The DTD is never read, so files are not validated against it.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // External entities are not resolved, so a file cannot pull in other files or URLs.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            return docToObjectList(builder.build(in));
        } catch (JDOMException e) {
            DEBUG.exception(e);
            throw new MxXMLFileProcessingException(e.getMessage(), e);
        } catch (IOException e) {
            DEBUG.exception(e);
            throw new MxXMLFileProcessingException(e.getMessage(), e);
        }
    }

    /**
     * The objects of the document.
     */
    public List docToObjectList(Document doc) throws MxException {
        return myBinder.unmarshal(doc);
    }

    /**
     * Writes the objects as an XML document in the encoding.
     */
    public void write(List objects, OutputStream out, String encoding) throws MxXMLFileProcessingException {
        // Indents by two spaces with new lines, in the given encoding, which must match how the
        // output is read.
        XMLOutputter outputter = new XMLOutputter("  ", true, encoding);
        try {
            outputter.output(myBinder.marshal(objects), out);
            // Flushed, not closed; the caller owns the stream.
            out.flush();
        } catch (IOException e) {
            DEBUG.exception(e);
            throw new MxXMLFileProcessingException(e.getMessage(), e);
        }
    }
}
