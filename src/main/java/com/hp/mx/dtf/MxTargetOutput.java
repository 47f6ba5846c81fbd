package com.hp.mx.dtf;

import com.hp.mx.core.jobmanager.MxJobIDUtil;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.exceptions.MxFileIOException;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.osinterfaces.MxFileModeIfc;
import com.hp.mx.utilities.osinterfaces.MxOS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds a task's exit code and captured stdout/stderr. It can save them to, and restore them from,
 * files named after the job and node.
 */
public class MxTargetOutput implements Serializable
{
    // Debugging support
    private static final MxTracer DEBUG = new MxTracer(MxTargetOutput.class);
    
    // The character that separates the job ID from the node GUID in the filename prefix
    public static final String JOB_HOST_SEPARATOR = "_";
    
    // The character that separates filename prefix from filename extension
    public static final String FILE_EXTENSION_SEPARATOR = ".";
    
    // The extensions for standard output and standard error
    public static final String OUTPUT_EXTENSION = "out";
    public static final String ERROR_EXTENSION = "err";
    
    // The job that created this output.
    private final String myJobID;
    
    // The process's exit code.
    private int myExitCode;
    
    // The captured stdout from the process.
    private String[] myStdOut;
    
    // The captured stderr from the process.
    private String[] myStdErr;
    
    // The disk file name used when writing stdout to a status data file.
    private final String myStdOutFilename;

    // The disk file name used when writing stderr to a status data file.
    private final String myStdErrFilename;
    
    // Note:  This class explicitly assumes UTF-8 character encoding,
    // so output files are always read and written the same way.
    private static final String CHARSET_NAME = "UTF-8";
    
    /**
     * Builds "<base job id>_<node GUID>.". For example, a job with base ID J and a node with GUID
     * G gives "J_G.", so the stdout file is "J_G.out".
     */
    public static String getFilenamePrefix(String jobID, MxObjectID nodeID) {
        StringBuffer prefix = new StringBuffer(64);
        prefix.append(MxJobIDUtil.getBaseJobID(jobID));
        prefix.append(JOB_HOST_SEPARATOR);
        prefix.append(nodeID.getGUID().toString());
        prefix.append(FILE_EXTENSION_SEPARATOR);
        return prefix.toString();
    }
    
    // Constructor for class.
    public MxTargetOutput(String jobID, MxObjectID nodeID) {
        // Build the stdout and stderr file names from the job and node
        myJobID = jobID;
        // The names are fixed at construction, so later changes to the node or job do not rename
        // the files.
        myStdOutFilename = new StringBuffer().append(getFilenamePrefix(jobID, nodeID)).append(OUTPUT_EXTENSION).toString();
        myStdErrFilename = new StringBuffer().append(getFilenamePrefix(jobID, nodeID)).append(ERROR_EXTENSION).toString();
    }
    
    // Accessors ------------------------------------------------------------
    
    public String getJobID() {
        return myJobID;
    }

    // The process's exit code
    public int getExitCode() {
        return myExitCode;
    }
    
    public void setExitCode(int exitCode) {
        this.myExitCode = exitCode;
    }
    
    // The captured stdout from the process
    public String[] getStdOut() {
        return this.myStdOut;
    }
    
    public void setStdOut(String[] stdOut) {
        this.myStdOut = stdOut;
    }
    
    // The captured stderr from the process
    public String[] getStdErr() {
        return this.myStdErr;
    }
    
    public void setStdErr(String[] stdErr) {
        this.myStdErr = stdErr;
    }
    
    // Accessor to get the filename for discovery on disk
    public String getStdOutFilename() {
        return this.myStdOutFilename;
    }
    
    public String getStdErrFilename() {
        return this.myStdErrFilename;
    }
    
    /**
     * Only missing streams are read. If a file is absent or unreadable, that stream stays null.
     */
    public void fileInFrom(File dir) {
        // Don't attempt recovery if already have valid output.
        if (null == this.myStdOut) {
            this.setStdOut(readStringArrayFromFile(dir, this.myStdOutFilename));
        }
        if (null == this.myStdErr) {
            this.setStdErr(readStringArrayFromFile(dir, this.myStdErrFilename));
        }
    }
    
    private String[] readStringArrayFromFile(File dir, String name) {
        final String METHOD_NAME = "readStringArrayFromFile(File, String)";
        DEBUG.enter(METHOD_NAME);

        // Construct a file object for the input file
        File input = new File(dir, name);
        
        // The return result
        String[] result = null;
        
        // Create a list to hold output strings as they get read from disk
        ArrayList resultList = new ArrayList();
        
        // Create a reader to read the output from disk
        BufferedReader reader = null;
        
        // Begin recovery section
        try {
            // Open reader on the output file
            if (input.isFile() && input.canRead()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), CHARSET_NAME));
                // ready() stops the loop when no more input can be read without blocking. On a
                // regular file this reaches end of file, and an empty file gives an empty array
                // rather than null.
                while (reader.ready()) {
                    String line = reader.readLine();
                    resultList.add(line);
                }
                result = (String[])resultList.toArray(new String[0]);
                // No space is written before "lines", so the log reads like "read 3lines".
                DEBUG.log("read " + result.length + "lines from " + name);
            }
        } catch (IOException ex) {
            // Unreadable output is treated as missing
        }
        finally {
            // Make sure reader gets closed
            try { if (reader != null){reader.close();} } catch (Exception err) {
                DEBUG.exception(err); DEBUG.log("Ignoring exception");
            }
        }
        
        DEBUG.exit(METHOD_NAME);
        
        return result;
    }
    
    // Copy the strings currently stored in memory to output (disk) files.
    // Raise an exception if one is raised by the operating system when
    // the output file is created or written to.
    public void fileOutTo(File dir) throws MxFileIOException, FileNotFoundException {
        // Output standard output files (if have any)
        if (null != this.myStdOut && this.myStdOut.length > 0) {
            File output = new File(dir, this.myStdOutFilename);
            if (! output.exists()) {
                this.writeStringArrayToFile(dir, this.myStdOutFilename, this.getStdOut());
            }
        }
        
        // Output standard error files (if have any)
        if (null != this.myStdErr && this.myStdErr.length > 0) {
            File error = new File(dir, this.myStdErrFilename);
            if (! error.exists()) {
                this.writeStringArrayToFile(dir, this.myStdErrFilename, this.getStdErr());
            }
        }
    }
    
    // Helper function writes the output strings to disk.
    // Raise an exception if necessary.
    private void writeStringArrayToFile(File dir, String name, String[] contents) throws MxFileIOException, FileNotFoundException {
        final String METHOD_NAME = "writeStringArrayToFile(File, String, String[])";
        DEBUG.enter(METHOD_NAME);

        // Construct a file object for the output file
        File output = new File(dir, name);
        
        // Create a writer to write the output to disk
        PrintWriter writer = null;

        try {
            // Open writer to sub-directory output file
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(output), CHARSET_NAME));
        } catch (UnsupportedEncodingException ex) {
            DEBUG.exception(ex);
            // Only a missing UTF-8 charset is caught here. FileNotFoundException from opening the
            // file goes to the caller.
            MxFileIOException error = new MxFileIOException(5, 0, name);
            DEBUG.exit(METHOD_NAME);
            throw error;
        }
        
        // Write lines out to disk.
        for (int i=0; i<contents.length; i++) {
            writer.println(contents[i]);
        }
        
        // If there was any kind of IOException ....
        if (writer.checkError()) {
            MxFileIOException error = new MxFileIOException(5);
            DEBUG.exception(error);
            // The writer is closed on both paths so the file handle is always released before
            // returning or throwing.
            writer.close(); // release file handle
            DEBUG.exit(METHOD_NAME);
            throw error;
        } else {
            writer.close(); // make sure writes are flushed
        }
        
        // Restrict access to the file.
        MxOS.chmod(output, MxFileModeIfc.ROOTONLY);
        
        DEBUG.log("write " + contents.length + "lines to " + name);
        DEBUG.exit(METHOD_NAME);
    }
    
    public void removeFiles(File outDir) {
        // Check for existence and delete any associated output files....
        File output = new File(outDir, this.myStdOutFilename);
        File error = new File(outDir, this.myStdErrFilename);
        if (output.exists()) {
            // A failed delete is only logged, never thrown.
            if (!output.delete())
                DEBUG.log("Can't delete " + this.myStdOutFilename);
        }
        if (error.exists()) {
            if (!error.delete())
                DEBUG.log("Can't delete " + this.myStdErrFilename);
        }
    }
}
