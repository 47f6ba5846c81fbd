package com.hp.mx.dtf;

import com.hp.mx.core.objectmodel.MxIdentifiable;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.repository.MxPersistentObjectIfc;
import com.hp.mx.exceptions.MxFileIOException;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Per-node state of a job, stored in the repository under category hpmxTargetStatus and keyed by
 * JobID, with Hostname as the secondary key.
 */
public class MxTargetStatus
    implements Serializable, MxPersistentObjectIfc,
    MxIdentifiable, Cloneable {
    private static final String TRACER_NAME = "MxTargetStatus";
    
    // Debugging support
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);
    
    private static final String CATEGORY_NAME = "hpmxTargetStatus";
    private static final String KEY_NAME = "JobID";
    public static final String SECONDARY_KEY_NAME = "Hostname";
    
    // Attribute names persisted in the repository
    private static final String[] PERSISTENT_ATTRIBUTES =
        {SECONDARY_KEY_NAME, "NodeID", "FileCount",
         "StateValue", "ExitCode",
         "BlockCount",
         "ExceptionText", "ExceptionClass"
        };
    
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = -3220475145712983290L;
    
    // The job ID of the job this is for.
    private String myJobID;
    
    // The node the work is being done on.
    private String myHostname;
    private MxObjectID myNodeID;
    
    // The state of the task on the compute node.
    private MxTargetState_t myState;
    
    // Number of files sent to the compute node
    private int myFileCount;
    
    // Number of blocks sent for current file.
    private int myBlockCount;
    
    // Exit code from the process.
    private int myExitCode;
    
    // Class and text from exception.
    private Exception myException;
    private String myExceptionText;
    private String myExceptionClass;
    
    // Captured output of the task.
    private MxTargetOutput myOutput;
    
    // Constructor for class.
    public MxTargetStatus() {
        // All fields start null here, so equals() on such an instance throws NullPointerException
        // until the IDs are set.
        this(null, null, null);
    }
    
    // Constructor to initialize object for a job on a given node.
    public MxTargetStatus(String jobID, String targetNode, MxObjectID nodeID) {
        myJobID = jobID;
        myHostname = targetNode;
        myNodeID = nodeID;
        myException = null;
        myOutput = null;
        myExitCode = 0;
        myFileCount = 0;
        myBlockCount = 0;
        // Every new status starts as PENDING.
        setState(MxTargetState_t.PENDING);
    }
    
    // Job ID accessors ------------------------------------------------------
    
    public String getJobID() {
        return myJobID;
    }
    
    public void setJobID(String jobID) {
        myJobID = jobID;
    }
    
    // Node / Hostname mapping accessors ------------------------------------
    
    public String getHostname() {
        return myHostname;
    }
    
    public void setHostname(String hostname) {
        myHostname = hostname;
    }
    
    public MxObjectID getNodeID() {
        return myNodeID;
    }
    
    public void setNodeID(MxObjectID nodeID) {
        myNodeID = nodeID;
    }
    
    // Task state methods (accessors / mutators / queries) ------------------
    
    // Query for job's execution state
    public MxTargetState_t getState() {
        return myState;
    }
    
    public boolean isComplete() {
        // Throws if myState is null. The constructors always set it, and setState only asserts
        // non-null.
        return (myState.equals(MxTargetState_t.COMPLETE));
    }
    
    public boolean isTerminal() {
        return (myState.isTerminal());
    }
    
    public String getStateStr() {
        return myState.toString();
    }
    
    // Set the nodes execution state
    public synchronized void setState(MxTargetState_t state) {
        // Make sure this isn't an invalid state.
        assert state != null;
        this.myState = state;
    }
    
    public int getStateValue() {
        return this.myState.getValue();
    }
    
    public void setStateValue(int value) {
        // Used by repository restore through the persisted "StateValue" attribute.
        this.setState(MxTargetState_t.fromValue(value));
    }
    
    // Output support methods (accessors / mutators)
    
    public MxTargetOutput getOutput() {
        return myOutput;
    }
    
    public void setOutput(MxTargetOutput output) {
        myOutput = output;
    }
    
    // Exit code support methods (accessors / mutators)
    
    // The node's exit code (if ran)
    public int getExitCode() {
        return this.myExitCode;
    }
    
    // Set the node's exit code
    public void setExitCode(int exitCode) {
        this.myExitCode = exitCode;
    }
    
    // File count support methods (accessors / mutators)
    
    public int getFileCount() {
        return this.myFileCount;
    }
    
    public synchronized void incFileCount() {
        // Starting a new file resets the block count, so myBlockCount counts blocks of the current
        // file only.
        this.myBlockCount = 0;
        this.myFileCount++;
    }
    
    public void setFileCount(int fileCount) {
        myFileCount = fileCount;
    }
    
    // Block count support methods (accessors / mutators)
    
    public int getBlockCount() {
        return this.myBlockCount;
    }
    
    public synchronized void incBlockCount() {
        this.myBlockCount++;
    }
    
    public void setBlockCount(int blockCount) {
        myBlockCount = blockCount;
    }
    
    // Exception support methods (accessors / mutators)
    
    // If the node's task completed with an exception....
    public String getExceptionClass() {
        // A live exception takes precedence. The stored class name is used only when no exception
        // object is held, for example after a restore from the repository.
        String result = null;
        if (this.myException != null) {
            String exceptionClassName = this.myException.getClass().getName();
            result = exceptionClassName;
        } else {
            result = this.myExceptionClass;
        }
        return result;
    }
    
    // Set the node's exception (if ran)
    public void setException(Exception exception) {
        myException = exception;
    }
    
    // If the node's task completed with an exception....
    public String getExceptionText() {
        String result = null;
        if (this.myException != null) {
            result = this.myException.getLocalizedMessage();
        } else {
            result = this.myExceptionText;
        }
        return result;
    }
    
    public void setExceptionText(String exceptionText) {
        this.myExceptionText = exceptionText;
    }
    
    public void setExceptionClass(String exceptionClass) {
        this.myExceptionClass = exceptionClass;
    }
    
    // Clonable implementation
    public synchronized Object clone() {
        Object obj = null;
        try {
            // This is a shallow copy: the output, node ID and exception are shared with the
            // original.
            obj = super.clone();
        } catch (CloneNotSupportedException ex) {
            // Should not get here, but if we do, we will just return *this*.
            // Users of clone() method will still get an Object, but the
            // modifications they make to it will be reflected in our copy.
            obj = this;
        }
        return obj;
    }
    
    // Class methods --------------------------------------------------------
    
    // Signify that the remote node successfully completed.
    public synchronized void complete(int exitCode) {
        setExitCode(exitCode);
        setState(MxTargetState_t.COMPLETE);
    }
    
    // Signify that the remote node failed.
    public synchronized void fail(Exception exc) {
        setException(exc);
        setState(MxTargetState_t.FAILED);
    }
    
    // Mark an unfinished task as failed; returns true if the state changed.
    public boolean recover() {
        // Only non-terminal states are forced to FAILED. Finished tasks keep their state.
        boolean result = false;
        if (!myState.isTerminal()) {
            setState(MxTargetState_t
                .FAILED);
            result = true;
        }
        
        return result;
    }
    
    public void removeFiles(File outDir) {
        if (this.myOutput != null) {
            this.myOutput.removeFiles(outDir);
        }
    }
    
    // Save the std***** strings to files in the given directory.
    public void saveOutput(File outDir) throws MxFileIOException, FileNotFoundException {
        // Save the current output strings found in memory to disk.
        if (this.myOutput != null) {
            this.myOutput.fileOutTo(outDir);
        }
    }
    
    // Read the saved std***** files from the given directory into memory
    // in this object.
    public void restoreOutput(File outDir) {
        // Creates the output object lazily from the job and node IDs, so the filenames match those
        // used by saveOutput.
        if (null == this.myOutput) {
            this.myOutput = new MxTargetOutput(this.myJobID, this.myNodeID);
        }
        this.myOutput.fileInFrom(outDir);
    }
    
    // Method required by MxPersistentObjectIfc interface.
    
    public String[] getPersistentAttrs() {
        return PERSISTENT_ATTRIBUTES;
    }
    
    public String getCategoryName() {
        return CATEGORY_NAME;
    }
    
    public String getKeyName() {
        return KEY_NAME;
    }
    
    // Methods from MxIdentifiable interface
    
    public int getClassID() {
        // A fixed identifier for this class. It must not collide with the IDs used by other
        // MxIdentifiable classes.
        return 12;
    }
    
    public String getClassIndexId() {
        return TRACER_NAME;
    }
    
    // Object equality determined for instances of this class by comparing
    // each instance's [Node ID, Job ID, Hostname] tuple.
    public boolean equals(Object obj) {
        final String METHOD_NAME = "equals(Object)";
        DEBUG.enter(METHOD_NAME);
        boolean result = false;
        
        // Make sure same class type and not null.
        if (obj != null) {
            // An exact class match is required, so subclasses never compare equal to this class.
            if (this.getClass() == obj.getClass()) {
                MxTargetStatus specifiedObject = (MxTargetStatus) obj;
                // Compare node ID, job ID and hostname fields.
                result =  (specifiedObject.getNodeID().equals(this.getNodeID())
                && specifiedObject.getJobID().equals(this.getJobID())
                && specifiedObject.getHostname().equals(this.getHostname()));
            }
        }
        
        DEBUG.exit(METHOD_NAME);
        return result;
    }
    
    // Hash code consistent with equals(), built from the same
    // [Node ID, Job ID, Hostname] tuple.
    public int hashCode() {
        int result = 17;
        result = 31 * result + (myNodeID == null ? 0 : myNodeID.hashCode());
        result = 31 * result + (myJobID == null ? 0 : myJobID.hashCode());
        result = 31 * result + (myHostname == null ? 0 : myHostname.hashCode());
        return result;
    }
}
