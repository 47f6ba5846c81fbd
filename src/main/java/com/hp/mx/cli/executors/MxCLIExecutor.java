package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxUnexpectedArgumentException;
import com.hp.mx.cli.exceptions.MxUnexpectedOptionException;
import com.hp.mx.cli.utilities.MxCLIFileReader;
import com.hp.mx.cli.utilities.MxServiceFacade;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.exceptions.MxFileNotFoundException;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.xml.MxXMLFileHandler;
import com.hp.mx.utilities.xml.MxXMLFileProcessingException;
import com.hp.mx.utilities.xml.MxXMLObjectBinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * Base of the command executors. The parser hands each option and value to an
 * assignArgumentValue method, then calls validate(); the dispatcher then calls execute().
 * Output goes to myOutPrintWriter (or myOutPrintStream for XML), messages to myErrPrintWriter.
 */
public abstract class MxCLIExecutor {
    private static final String TRACER_NAME = "MxCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    protected PrintWriter myOutPrintWriter;
    protected PrintWriter myErrPrintWriter;
    protected PrintStream myOutPrintStream = System.out;

    /** Character set of XML output (-b), null for the default (UTF-8). */
    protected String myCharEncoding;

    /** The text file named with -f, for executors that read records. */
    protected MxCLIFileReader myFileReader;

    /** The XML file named with -f ("-" is standard input). */
    protected InputStream myXMLFileStream;

    /**
     * The output and error writers are taken from the service facade when the executor is built.
     */
    public MxCLIExecutor() {
        MxServiceFacade facade = new MxServiceFacade();
        myOutPrintWriter = facade.getOutPrintWriter();
        myErrPrintWriter = facade.getErrPrintWriter();
    }

    /** Runs the command. */
    public abstract void execute() throws MxException;

    /** Checks the options given; called by the parser once all are assigned. */
    public void validate() throws MxException {
    }

    /** Takes an option and its value; options the executor does not take are invalid. */
    public void assignArgumentValue(int option, String value) throws MxException {
        // The parser passes the option as an int; it is cast back to its letter for the message.
        throw new MxInvalidOptionException((char) option);
    }

    /** Takes a flag option. */
    public void assignArgumentValue(int option, boolean value) throws MxException {
        throw new MxInvalidOptionException((char) option);
    }

    /** Takes a value given outside any option. */
    public void assignArgumentValue(String value) throws MxException {
        // A bare value is rejected unless a subclass overrides this method.
        throw new MxUnexpectedArgumentException(value);
    }

    /** Opens the text file of records to read. */
    protected void setFileReader(String filename) throws MxFileNotFoundException {
        myFileReader = new MxCLIFileReader(filename);
    }

    /** Opens the XML file to read ("-" is standard input). */
    protected void setXMLFileReader(String filename) throws MxFileNotFoundException {
        // "-" means standard input, not a file of that name.
        if ("-".equals(filename)) {
            myXMLFileStream = System.in;
            return;
        }
        try {
            myXMLFileStream = new FileInputStream(filename);
        } catch (FileNotFoundException e) {
            DEBUG.exception(e);
            // The library exception is traced and replaced by the command's own file-not-found
            // error.
            throw new MxFileNotFoundException(filename);
        }
    }

    /**
     * Checks that the option's variable is set (mustBeSet) or not set.
     */
    protected void checkVariableSet(Object variable, boolean mustBeSet, char option)
            throws MxMissingOptionException, MxUnexpectedOptionException {
        // If mustBeSet is true, null means the option is missing. If mustBeSet is false, any value
        // means the option was given where it may not be.
        if (mustBeSet && null == variable) {
            throw new MxMissingOptionException(option);
        }
        if (!mustBeSet && null != variable) {
            throw new MxUnexpectedOptionException(option);
        }
    }

    /** The objects the binder reads from the XML file given with -f. */
    protected List getObjectListFromXMLFile(MxXMLObjectBinder binder) throws MxException {
        MxXMLFileHandler handler = new MxXMLFileHandler(binder);
        // Reads myXMLFileStream, which setXMLFileReader must have opened first.
        return handler.read(myXMLFileStream);
    }

    /** Writes the objects as the binder's XML document to the stream, in myCharEncoding. */
    protected void convertAndWriteObjectListToXMLFile(List objectList, PrintStream stream,
                                                      MxXMLObjectBinder binder)
            throws MxXMLFileProcessingException {
        MxXMLFileHandler handler = new MxXMLFileHandler(binder);
        handler.write(objectList, stream, null == myCharEncoding ? "UTF-8" : myCharEncoding);
        // Flushed so the whole document is written out before returning.
        stream.flush();
    }
}
