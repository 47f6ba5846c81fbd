package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxUnexpectedOptionException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Iterator;

/**
 * CLI implementation of mx tool [-v] remove
 *  {[-t <toolname>][-c <category>] | -f <xml_filespec>}
 *  [-v]
 *
 */
public class MxToolRemoveCLIExecutor extends MxToolCLIExecutor {

    /** This executor's trace name.
     */
    public static final String TRACER_NAME = "MxToolRemoveCLIExecutor";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);


    /**
     * Implement the CLI message " mx tool [-v] remove
     *                            {[-t <toolname>][-c <category>] | -f <xml_filespec>}
     *                            [-v]
     * CLI function.
     */
    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);

        // first, do stuff we need to do before every m operation
        super.execute();

        // fill in the tool list based n the input arguments
        createToolNameList();

        // go delete the tools
        remove();

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Remove the tools named in the tool name list
     *
     */

    private void remove() throws MxException {
        final String METHOD_NAME = "remove()";
        DEBUG.enter(METHOD_NAME);

        String message = null;

        int toolsRemoved = 0;

        MxToolName toolName = null;
        // By now myToolNames holds names from -t, from the file, or from the categories, all
        // sorted and without duplicates.
        Iterator iter = myToolNames.iterator();
        while (iter.hasNext()) {
            try {
                // grab the Tool Name
                toolName = (MxToolName) iter.next();

                // Deletion is by an object ID built from the name.
                myToolClient.deleteTool(new MxObjectID(toolName));
                toolsRemoved++;

                // spit out our informing message
                message = getLocalizedMessage(REMOVE_SUCCESSFUL,
                                              toolName.toString());
                myOutPrintWriter.println(message);
                DEBUG.log(message);
            } // end of try -- deleteTool() call
            catch (MxObjectPersistenceException ex) {
                /* persistence failures are reported and the next tool is tried */
                DEBUG.exception(ex);
                myErrPrintWriter.println(toolName.toString() + ": " +
                                         ex.getMessage());
            }
            // undefined exception means that the object wasn't in the database
            catch (MxUndefinedToolException ex) {
                DEBUG.exception(ex);
                message =
                        getLocalizedMessage(REMOVE_UNSUCCESSFUL_UNDEFINED,
                                            toolName.toString());
                myErrPrintWriter.println(message);
                myErrPrintWriter.println(ex.getMessage());
            } catch (MxException ex) {
                /* Other exceptions -- out of mx cli above */
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
                throw ex;
            }
        } // end iteration over tool list
        // The summary counts only successful deletions. For example, 3 names with 1 undefined
        // gives "Successfully removed 2 tools".
        message =
                getLocalizedMessage(REMOVE_SUCCESSFUL_SUMMARY,
                                    new Integer(toolsRemoved));
        myOutPrintWriter.println(message);
        DEBUG.log(message);

        DEBUG.exit(METHOD_NAME);

    } // remove

    /**
     * Validate command line arguments: -t or -c may not be combined with -f,
     * -t and -c may not be combined, and at least one of them must be set.
     *
     * @exception MxMissingOptionException
     * @exception MxUnexpectedOptionException
     */

    public void validate()
            throws MxMissingOptionException, MxUnexpectedOptionException {
        final String METHOD_NAME = "validate()";
        DEBUG.enter(METHOD_NAME);

        // either -t or -c or -f must be set
        if (myToolNames.size() > 0) {
            // make sure -f is not set
            checkVariableSet(myXMLFileStream, false, 'f');

            // -t and -c cannot be set at the same time
            if (myCategories.size() > 0) {
                MxUnexpectedOptionException ex =
                        new MxUnexpectedOptionException('c');
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
                throw ex;
            }

        } else if (myCategories.size() > 0) {
            // make sure -f is not set
            checkVariableSet(myXMLFileStream, false, 'f');
        }
        // This covers the case where nothing was given. If -f was given alone, the earlier
        // branches do not apply, and this check passes because the stream is non-null.
        if ((0 == myToolNames.size()) && (0 == myCategories.size()) &&
            (null == myXMLFileStream) ) {
            MxMissingOptionException ex =
                    new MxMissingOptionException("t | c | f");
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            throw ex;
        }


        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Handles processing for detected command line arguments.
     *
     * @param   option               command line argument to be processed.
     * @param   value               value of the command line argument.
     * @exception MxInvalidOptionException if an invalid option is encountered.
     */
    public void assignArgumentValue(int option, String value)
            throws MxException {
        final String METHOD_NAME = "assignArgumentValue(int,String)";
        DEBUG.enter(METHOD_NAME);
        switch (option) {

            // Option codes are character values: 116 is 't', 99 is 'c' and 102 is 'f'.
            case 116:
                // value must be non-null, nonempty string containing a
                // legal tool name
                addToolName(value);
                break;

            case 99:
                // value must be non-null, nonempty string containing a
                // legal category name
                addCategory(value);
                break;

            case 102:
                // value must be pointer to a legal readable file
                setXMLFileReader(value);
                break;
            default:
                //got an argument that we didn't know about, so plan B
                MxInvalidOptionException ex =
                        new MxInvalidOptionException((char) option);
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
                throw ex;
        }
        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Create list of tool names either by extracting them from XML input stream
     * or, using category list, by query to model service.
     *
     * @exception MxException if an unexpected condition outside of the scope of
     *          of this class is encountered (from the model service, for example).
     */
    private void createToolNameList() throws MxException {
        final String METHOD_NAME = "createToolNameList()";
        DEBUG.enter(METHOD_NAME);


        // Without an XML file or categories, the tool names came from the command
        // line. In that case, we will have already filled in the myToolNames
        // collection with the tool names we need.
        if (myXMLFileStream != null) {
            // get the list of tool objects
            Collection toolList = updateToolsFromXMLFile();
            // init the iterator
            Iterator toolIter = toolList.iterator();
            // run throught the collection
            while (toolIter.hasNext()) {
                // get the tool object in the iteration
                MxTool tool = (MxTool) toolIter.next();
                // extract the tool name object
                MxToolName toolName = tool.getName();
                // add the tool name to the list of tool names to act upon
                myToolNames.add(toolName);
            }
        } else {
            // use the category list to gather a list of tools for each category
            if (myCategories.size() != 0) {
                Iterator iter = myCategories.iterator();
                Collection toolsInCategory;
                while (iter.hasNext()) {
                    String categoryName = (String) iter.next();
                    DEBUG.log("Getting list of tools based on category: " +
                              categoryName);
                    // A category with no members adds nothing. Tools in several categories appear
                    // once, because the set drops duplicates.
                    toolsInCategory =
                            myToolClient.getToolGroupMemberToolNames(
                                    categoryName);
                    myToolNames.addAll(toolsInCategory);
                }
            }
        }
        DEBUG.exit(METHOD_NAME);
    }
}
