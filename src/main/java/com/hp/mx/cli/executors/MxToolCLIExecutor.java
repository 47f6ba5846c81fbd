package com.hp.mx.cli.executors;

import com.hp.mx.cli.utilities.MxCLIMsgBundle;
import com.hp.mx.cli.utilities.MxCLIMsgBundleKeys;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.objectmodel.MxInvalidObjectNameException;
import com.hp.mx.core.toolmanager.MxToolGroupName;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.xml.MxXMLToolBinder;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.TreeSet;

/** Base class for mx tool CLI commands. This class and its subclasses manage adding,
 * modifying and removing tools. Tools may be read from an XML file that is converted
 * into objects. Categories may be added to the command line for the purpose of
 * removing all tools that have assignments to the categories.
 * These command line arguments have thier values parsed in the
 * assignArgumentValue method.
 *
 */
public abstract class MxToolCLIExecutor
        extends MxCoreCLIExecutor
        implements MxCLIMsgBundleKeys {

    private static final String TRACER_NAME = "MxToolCLIExecutor";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * This bundle supplies localized templates. Each lookup in getLocalizedMessage passes an
     * English default for keys the bundle lacks.
     */
    static final MxCLIMsgBundle myBundle = new MxCLIMsgBundle();

    /**
     * These message codes are used only as switch labels in getLocalizedMessage. Each value must
     * stay unique, or two cases would collide and fail to compile.
     */
    static final int ADD_SUCCESSFUL = 0;
    static final int ADD_SUCCESSFUL_SUMMARY = 1;
    static final int ADD_UNSUCCESSFUL_DUPLICATE = 2;
    static final int ADD_UNSUCCESSFUL_INVALID_TOOL = 3;
    static final int ADD_UNSUCCESSFUL_INVALID_OWNER = 4;
    static final int ADD_UNSUCCESSFUL_INVALID_TOOLBOX = 5;
    static final int MODIFY_SUCCESSFUL = 6;
    static final int MODIFY_SUCCESSFUL_SUMMARY = 7;
    static final int MODIFY_UNSUCCESSFUL_UNDEFINED = 8;
    static final int MODIFY_UNSUCCESSFUL_INVALID_TOOL = 9;
    static final int MODIFY_UNSUCCESSFUL_INVALID_OWNER = 10;
    static final int MODIFY_UNSUCCESSFUL_INVALID_TOOLBOX = 11;
    static final int REMOVE_SUCCESSFUL = 12;
    static final int REMOVE_SUCCESSFUL_SUMMARY = 13;
    static final int REMOVE_UNSUCCESSFUL_UNDEFINED = 14;
    static final int PARSE_SUCCESSFUL = 15;

    /** -t option - name of tool to act upon.
     */
    protected MxToolName myToolName;
    /** -f option - name of xml file to read. */
    protected String myFilename;
    /** -c option - categories of tools to act upon. */
    protected Collection myCategories = new TreeSet();
    /* this list will accumulate names of tools to act upon */
    protected Collection myToolNames = new TreeSet();

    /**
     * Stays null until execute() runs. Subclasses must call super.execute() before they use it.
     */
    protected MxToolClient myToolClient;


    /**
     * Common implementation of execute -- perform operations common to all
     * mx tool CLI commands.
     *
     * @exception MxException if the operation fails.
     */
    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);

        // first, do stuff we need to do before every m operation
        super.execute();

        //get the tool client object which will be used by subclasses
        try {
            // The session client is assumed to have been set up by MxCoreCLIExecutor.execute(),
            // which is called just above.
            myToolClient = getSessionClient().getToolClient();
        } catch (MxException ex) {
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            throw ex;
        }
        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Sets tool name to the specified string and adds it to the list of
     * tool names to act upon.
     *
     * @exception MxInvalidObjectNameException will be thrown if the name string is invalid.
     */
    protected void addToolName(String toolName)
            throws MxInvalidObjectNameException {
        // The trace name says setToolName although the method is addToolName, so search traces for
        // that name.
        final String METHOD_NAME = "setToolName(String)";
        DEBUG.enter(METHOD_NAME);
        try {
            // The constructor validates the name. If it throws, neither myToolName nor the set is
            // changed.
            myToolName = new MxToolName(toolName);
            // Repeating -t with the same name adds nothing new, because the TreeSet drops
            // duplicates. myToolName keeps the most recent name.
            myToolNames.add(myToolName);
        } catch (MxInvalidObjectNameException ex) {
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            throw ex;
        }
        DEBUG.exit(METHOD_NAME);
    }

    
    /**
     * Get list of tools encoded in an XML file.
     *
     * @return Collection of tool objects.
     *
     * @exception MxException if the operation fails.
     **/
    protected Collection updateToolsFromXMLFile()
            throws MxException {
        final String METHOD_NAME = "updateToolsFromXMLFile()";
        DEBUG.enter(METHOD_NAME);

        //create a tool binder subclass object
        MxXMLToolBinder binder = new MxXMLToolBinder();

        // get the tool list from the XML file via the common superclass
        // method
        Collection toolList = getObjectListFromXMLFile(binder);

        // let the user know
        String message = getLocalizedMessage(PARSE_SUCCESSFUL, null);
        // The parse message is printed before any tool is acted on, even when the file holds no
        // tools.
        myOutPrintWriter.println(message);

        DEBUG.exit(METHOD_NAME);
        return toolList;
    }


    /**
     * Adds a category to the collection of categories to act upon.
     *
     * @param   value               value of the command line argument.
     * @exception MxInvalidObjectNameException if the category name is invalid.
     */
    protected void addCategory(String value)
            throws MxInvalidObjectNameException {
        final String METHOD_NAME = "addCategory(String)";
        DEBUG.enter(METHOD_NAME);

        try {

            // create a toolgroup name, which will throw if the name is bad
            new MxToolGroupName(value);
            // put the name into the collection
            myCategories.add(value);
        } catch (MxInvalidObjectNameException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Maps message keys to default messages and associates bundle keys to
     * messages to make up, possibly, a formatted message. This is done using
     * java.text.MessageFormat.format().
     *
     * @param   messageCode          message key -- used to select the default
     *                               format message and the localized key.
     * @param   context             objects to be inserted into the format text.
     * @return  formatted message string.
     */
    protected String getLocalizedMessage(int messageCode,
                                         Object context) {
        // The template stays null for an unknown code. With assertions disabled, the method then
        // returns null or fails in MessageFormat.
        String template = null;
        String defaultTemplate = null;
        String message = null;

        switch (messageCode) {

            case ADD_SUCCESSFUL:
                defaultTemplate =
                        "Successfully added tool named \"{0}\". (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_ADD_SUCCESSFUL", defaultTemplate);
                break;
            case ADD_SUCCESSFUL_SUMMARY:
                // A choice format picks the wording from the count. 0 gives "No tools were added",
                // 1 gives the singular, and 2 or more (for example 5) gives "Successfully added 5
                // tools".
                defaultTemplate =
                        "{0,choice,0#No tools were added"
                        + "|1#Successfully added 1 tool"
                        + "|2#Successfully added {0} tools}. "
                        + "(default)";
                // When the bundle lacks the key, the English default is returned. It carries a
                // "(default)" marker so the fallback shows in output.
                template =
                        myBundle.getString(
                            "MXTOOL_ADD_SUCCESSFUL_SUMMARY", defaultTemplate);
                break;
            case ADD_UNSUCCESSFUL_DUPLICATE:
                defaultTemplate =
                        "Cannot add tool named \"{0}\" because it already "
                        + "exists. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_ADD_UNSUCCESSFUL_DUPLICATE",
                            defaultTemplate);
                break;
            case ADD_UNSUCCESSFUL_INVALID_TOOL:
                defaultTemplate =
                        "Cannot add tool named \"{0}\" because the tool is "
                        + "invalid. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_ADD_UNSUCCESSFUL_INVALID_TOOL",
                            defaultTemplate);
                break;
            case ADD_UNSUCCESSFUL_INVALID_OWNER:
                defaultTemplate =
                        "Cannot add tool named \"{0}\" because the owner "
                        + "field is invalid. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_ADD_UNSUCCESSFUL_INVALID_OWNER",
                            defaultTemplate);
                break;
            case ADD_UNSUCCESSFUL_INVALID_TOOLBOX:
                defaultTemplate =
                        "Cannot add tool named \"{0}\" because one or more "
                        + "of the toolboxes do not exist. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_ADD_UNSUCCESSFUL_INVALID_TOOLBOX",
                            defaultTemplate);
                break;
            case MODIFY_SUCCESSFUL:
                defaultTemplate =
                        "Successfully modified tool named \"{0}\". (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_MODIFY_SUCCESSFUL", defaultTemplate);
                break;
            case MODIFY_SUCCESSFUL_SUMMARY:
                defaultTemplate =
                        "{0,choice,0#No tools were modified"
                        + "|1#Successfully modified 1 tool"
                        + "|2#Successfully modified {0} tools}. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_MODIFY_SUCCESSFUL_SUMMARY",
                            defaultTemplate);
                break;
            case MODIFY_UNSUCCESSFUL_UNDEFINED:
                defaultTemplate =
                        "Cannot modify tool named \"{0}\" because it does "
                        + "not exist. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_MODIFY_UNSUCCESSFUL_UNDEFINED",
                            defaultTemplate);
                break;
            case MODIFY_UNSUCCESSFUL_INVALID_TOOL:
                defaultTemplate =
                        "Cannot modify tool named \"{0}\" because the tool "
                        + "is invalid. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_MODIFY_UNSUCCESSFUL_INVALID_TOOL",
                            defaultTemplate);
                break;
            case MODIFY_UNSUCCESSFUL_INVALID_OWNER:
                defaultTemplate =
                        "Cannot modify tool named \"{0}\" because the owner "
                        + "field is invalid. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_MODIFY_UNSUCCESSFUL_INVALID_OWNER",
                            defaultTemplate);
                break;
            case MODIFY_UNSUCCESSFUL_INVALID_TOOLBOX:
                defaultTemplate =
                        "Cannot modify tool named \"{0}\" because one or more "
                        + "of the toolboxes do not exist. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_MODIFY_UNSUCCESSFUL_INVALID_TOOLBOX",
                            defaultTemplate);
                break;
            case REMOVE_SUCCESSFUL:
                defaultTemplate =
                        "Successfully removed tool named \"{0}\". (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_REMOVE_SUCCESSFUL", defaultTemplate);
                break;
            case REMOVE_SUCCESSFUL_SUMMARY:
                defaultTemplate =
                        "{0,choice,0#No tools were removed"
                        + "|1#Successfully removed 1 tool"
                        + "|2#Successfully removed {0} tools}.(default)";
                template =
                        myBundle.getString(
                            "MXTOOL_REMOVE_SUCCESSFUL_SUMMARY",
                            defaultTemplate);
                break;
            case REMOVE_UNSUCCESSFUL_UNDEFINED:
                defaultTemplate =
                        "Cannot remove tool named \"{0}\" because it does "
                        + "not exist. (default)";
                template =
                        myBundle.getString(
                            "MXTOOL_REMOVE_UNSUCCESSFUL_UNDEFINED",
                            defaultTemplate);
                break;
            case PARSE_SUCCESSFUL:
                defaultTemplate = "Successfully parsed tool file. (default)";
                template =
                        myBundle.getString("MXTOOL_PARSE_SUCCESSFUL",
                                           defaultTemplate);
                break;
            default:
                // always signify this error!
                assert false;

        }
        //substitute any context values into the template
        if (context != null) {
            // Only a single argument is supported, which becomes {0}. For example, context 3 with
            // ADD_SUCCESSFUL_SUMMARY yields "Successfully added 3 tools. (default)".
            Object[] info = {context};

            message = MessageFormat.format(template, info);
        } else {
            message = template;
        }

        return message;
    }
}
