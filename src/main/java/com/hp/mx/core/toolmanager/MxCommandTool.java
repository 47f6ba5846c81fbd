package com.hp.mx.core.toolmanager;

import com.hp.mx.core.objectmodel.MxObject;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A command tool. Represents a command line utility with its executed shell, command type, output logging flag and
 * environment variables.
 */
public class MxCommandTool extends MxTool {
    /** The tracer name */
    private static final String TRACER_NAME = "MxCommandTool";
    /** Tracer used by this class */
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);
    /** Version ID used for serialization */
    static final long serialVersionUID = -7503552564185102679L;

    /** the category name of the command type **/
    private static final String CATEGORY_NAME = "hpmxCommandTool";
    /** Common command types */
    public static final String XWINDOW_COMMAND_TYPE = "x-window";
    /**
     * RESTART_COMMAND_TYPE, STDOUT_COMMAND_TYPE, LAUNCH_COMMAND_TYPE and UNKNOWN_COMMAND_TYPE are
     * the other common values for setCommandType.
     */
    public static final String RESTART_COMMAND_TYPE = "restart";
    public static final String STDOUT_COMMAND_TYPE = "stdout";
    public static final String LAUNCH_COMMAND_TYPE = "launch";
    public static final String UNKNOWN_COMMAND_TYPE = "unknown";

    /** The command line used to run the tool */
    private String myCommandLine;

    /** The command line type (xwindows, restart, etc.) */
    private String myType = STDOUT_COMMAND_TYPE;

    /** The full path of the shell to run the command under. */
    private String myExecutedShell;

    /** Set true when the child process should output to log */
    private boolean myLogOutput = false;

    /** a list of defined environment variables */
    private List myEnvVars;

    /** Array of the persistence attributes in this class */
    private final static String PERSISTENT_ATTRIBUTES[] = { "CommandLine", "ExecutedShell", "SaveOutputToLog",
            "CommandType", "EnvVarsArray" };

    /**
     * Create a tool.
     */
    public MxCommandTool() {
        super(null, null);
    }

    /**
     * Create a tool with the given name and owner.
     * 
     * @param toolName The tool name.
     * @param ownerID The owner id.
     */
    public MxCommandTool(MxToolName toolName, MxObjectID ownerID) {
        super(toolName, ownerID);
    }

    /**
     * Set the tool command line.
     * 
     * @param commandLine The tool command line.
     */
    public void setCommandLine(String commandLine) {
        myCommandLine = commandLine;
    }

    /**
     * Get the tool command line.
     * 
     * @return The tool command line.
     */
    public String getCommandLine() {
        return myCommandLine;
    }

    /**
     * Determines if the command line is empty or not.
     * 
     * @return if the command is null or white space
     */
    public boolean isCommandLineEmpty() {
        // A command of only spaces, such as "   ", counts as empty because the text is trimmed
        // before the length test.
        String METHOD_NAME = "isCommandLineEmpty()";
        DEBUG.enter(METHOD_NAME);

        // by default
        boolean commandLineEmpty = true;
        if (null != myCommandLine) {
            String trimmedCommand = myCommandLine.trim();
            if (0 != trimmedCommand.length()) {
                commandLineEmpty = false;
            }
        }

        DEBUG.exit(METHOD_NAME);
        return commandLineEmpty;

    }

    /**
     * Set the tool command type.
     * 
     * @param type The tool command type.
     */
    public void setCommandType(String type) {
        myType = type;
    }

    /**
     * Get the tool command type.
     * 
     * @return The tool command type.
     */
    public String getCommandType() {
        return myType;
    }

    /**
     * Set the tool executed shell. The shell is not validated here.
     * 
     * @param exeShell The tool executed shell.
     * @exception MxInvalidShellException Illegal value.
     */
    public void setExecutedShell(String exeShell) throws MxInvalidShellException {
        myExecutedShell = exeShell;
    }

    /**
     * Get the tool executed shell.
     * 
     * @return The tool executed shell.
     */
    public String getExecutedShell() {
        return myExecutedShell;
    }

    /**
     * Set whether to save the command's output to the log.
     * 
     * @param logOutput True if the command's output should go to the log.
     */
    public void setSaveOutputToLog(boolean logOutput) {
        myLogOutput = logOutput;
    }

    /**
     * Get whether to save the command's output to the log.
     * 
     * @return True if the command's output should go to the log.
     */
    public boolean getSaveOutputToLog() {
        return myLogOutput;
    }

    /**
     * Set the tool environment variable list.
     * 
     * @param envVars The tool environment variable list. MxEnvironmentVariable objects.
     */
    public void setEnvVars(List envVars) {
        // Only the first element is type-checked, and only when assertions are enabled.
        assert ((null == envVars) || (envVars.size() <= 0) || (envVars.get(0) instanceof MxEnvironmentVariable));
        myEnvVars = envVars;
    }

    /**
     * Get the tool environment variable list.
     * 
     * @return The tool environment variable list. MxEnvironmentVariable objects.
     */
    public List getEnvVars() {
        return myEnvVars;
    }

    /**
     * Set the tool environment variable array.
     * 
     * @param envVars The tool environment variable array.
     */
    public void setEnvVarsArray(MxEnvironmentVariable[] envVars) {
        // set the environment variables
        myEnvVars = Arrays.asList(envVars);
    }

    /**
     * Get the tool environment variable array.
     * 
     * @return The tool environment variable array.
     */
    public MxEnvironmentVariable[] getEnvVarsArray() {

        MxEnvironmentVariable[] result = null;

        // Never returns null; an unset list gives a zero-length array.
        if (null == myEnvVars) {
            // empty
            result = new MxEnvironmentVariable[0];
        } else {
            // get the environment variables
            result = (MxEnvironmentVariable[]) myEnvVars.toArray(new MxEnvironmentVariable[0]);
        }

        return result;
    }

    /**
     * Test if an object is equal to this object. Determines if two objects can be considered the same for the purposes
     * of persistence, even if they are not the same instance.
     * 
     * @param obj The object to compare against.
     * @return true if the objects are equivalent.
     */
    public boolean isEquivalent(MxObject obj) {
        final String METHOD_NAME = "isEquivalent(MxObject)";
        DEBUG.enter(METHOD_NAME);

        boolean results = false;

        if (this == obj) {
            // the same instance then yes
            return true;
        }

        // The cast throws ClassCastException if obj is some other MxObject subclass; a null obj
        // reaches super.isEquivalent.
        MxCommandTool tool = (MxCommandTool) obj;
        // Each nullable field matches only when both sides are null or both are non-null and
        // equal; the environment lists are compared with List.equals, so order matters.
        if (super.isEquivalent(tool) && (myLogOutput == tool.myLogOutput)
                && (((null == myEnvVars) && (null == tool.myEnvVars)) || ((null != myEnvVars) && (null != tool.myEnvVars)
                        && (myEnvVars.equals(tool.myEnvVars))))
                && (((null == myCommandLine) && (null == tool.myCommandLine)) || ((null != myCommandLine)
                        && (null != tool.myCommandLine) && (myCommandLine.equals(tool.myCommandLine))))
                && (((null == myExecutedShell) && (null == tool.myExecutedShell)) || ((null != myExecutedShell)
                        && (null != tool.myExecutedShell) && (myExecutedShell.equals(tool.myExecutedShell))))
                && (((null == myType) && (null == tool.myType)) || ((null != myType)
                        && (null != tool.myType) && (myType.equals(tool.myType))))) {
            // true
            results = true;
        } else {
            // failure
            DEBUG.log("Equivalence test failed!");
        }

        DEBUG.exit(METHOD_NAME);
        return results;
    }

    /**
     * Clone the object
     * 
     * @return the cloned object
     */
    @Override
    public Object clone() {
        final String METHOD_NAME = "clone()";
        DEBUG.enter(METHOD_NAME);

        Object copy = super.clone();

        DEBUG.exit(METHOD_NAME);
        return copy;
    }

    /**
     * Get a string describing the object.
     * 
     * @return String describing the object.
     */
    public String toString() {
        final String METHOD_NAME = "toString()";
        DEBUG.enter(METHOD_NAME);

        final String nullString = "<null>";
        final String emptyString = "<empty>";
        StringBuffer toolBuffer = new StringBuffer(super.toString());
        toolBuffer.append("Command:\t");
        if (null == getCommandLine()) {
            toolBuffer.append(nullString);
        } else if (0 == getCommandLine().length()) {
            toolBuffer.append(emptyString);
        } else
            toolBuffer.append(getCommandLine());

        toolBuffer.append("Shell:\t");
        if (null == getExecutedShell()) {
            toolBuffer.append(nullString);
        } else if (0 == getExecutedShell().length()) {
            toolBuffer.append(emptyString);
        } else
            toolBuffer.append(getExecutedShell());

        toolBuffer.append("Command Type:\t");
        if (null == getCommandType()) {
            toolBuffer.append(nullString);
        } else if (0 == getCommandType().length()) {
            toolBuffer.append(emptyString);
        } else
            toolBuffer.append(getCommandType());

        toolBuffer.append("Log Output:\t");
        toolBuffer.append(myLogOutput);

        toolBuffer.append("EnvVars:\t");
        MxEnvironmentVariable[] temp = getEnvVarsArray();
        // getEnvVarsArray never returns null, so this branch is taken for an empty list and prints
        // <null>.
        if ((null == temp) || (0 == temp.length)) {
            toolBuffer.append(nullString);
        } else {
            for (int i = 0; i < temp.length; i++) {
                if (i > 0) {
                    toolBuffer.append(';');
                }
                // name should not be null since this is vetted with validate
                String name = temp[i].getName();
                // The name is assumed to have passed validate(); the assert has effect only when
                // assertions are enabled.
                assert (null != name) && (name.length() > 0);
                toolBuffer.append(name);
                String value = temp[i].getValue();
                // A null value prints nothing after the name, while an empty value prints <empty>.
                if (null != value) {
                    // an empty value is shown as <empty>
                    if (0 != value.length()) {
                        toolBuffer.append(value);
                    } else {
                        toolBuffer.append(emptyString);
                    }
                }
            }
        }

        DEBUG.exit(METHOD_NAME);
        return toolBuffer.toString();
    }

    /**
     * Validate the object. Checks the validity of the attributes and references of the object, not the session
     * information.
     * 
     * @exception MxInvalidToolException Illegal value or type.
     */
    @Override
    public void validate() throws MxInvalidToolException {
        final String METHOD_NAME = "validate()";
        DEBUG.enter(METHOD_NAME);

        super.validate();

        // Checks each environment variable in order and throws on the first empty name or the
        // first repeated name.
        MxEnvironmentVariable[] temp = getEnvVarsArray();
        if ((null != temp) && (temp.length > 0)) {
            Set nameSet = new HashSet();
            for (int i = 0; i < temp.length; i++) {
                String name = temp[i].getName();
                // null or empty
                if ((null == name) || ((null != name) && (name.length() == 0))) {
                    MxInvalidToolException e = new MxInvalidToolException(
                            com.hp.mx.core.toolmanager.MxInvalidToolException.INVALID_ENVIRONMENT_VARIABLE);
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }
                // Names are compared exactly, so "PATH" and "path" are distinct.
                if (nameSet.contains(name)) {
                    // duplicate
                    MxInvalidToolException e = new MxInvalidToolException(
                            com.hp.mx.core.toolmanager.MxInvalidToolException.DUPLICATE_ENVIRONMENT_VARIABLE);
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }
                nameSet.add(name);
            }
        }

        DEBUG.exit(METHOD_NAME);

    }

    /**
     * Get the persistence attribute names.
     * 
     * @return The array of persistence attribute names.
     */
    public String[] getPersistentAttrs() {
        // These names map to the getter and setter pairs of this class, for example "EnvVarsArray"
        // to getEnvVarsArray and setEnvVarsArray.
        return PERSISTENT_ATTRIBUTES;
    }

    /**
     * @see com.hp.mx.core.toolmanager.MxTool#getCategoryName()
     */
    public String getCategoryName() {
        // always the same
        return CATEGORY_NAME;

    }
}
