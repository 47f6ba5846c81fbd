package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxMissingOptionException;
import com.hp.mx.cli.exceptions.MxUnexpectedOptionException;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.core.toolboxmanager.MxUndefinedToolBoxException;
import com.hp.mx.core.toolmanager.MxInvalidToolException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Collection;
import java.util.Iterator;

/**
 * CLI implementation of mx tool [-v] modify -f <xml_filespec> [-v]
 *
 */
public class MxToolModifyCLIExecutor extends MxToolCLIExecutor {

    private static final String TRACER_NAME = "MxToolModifyCLIExecutor";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    //Flag used for modify to determine whether to check for valid toolboxes or to ignore
    private boolean myIgnoreToolBoxesFlag;

    /**
     * Implement the CLI function.
     *
     * @exception MxException if the operation fails.
     **/
    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        // first, do stuff we need to do before every m operation
        super.execute();

        // Requires myToolClient, which super.execute() has just set.
        modify();

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Modify tools as specified in -f parameter
     *
     * @exception MxException if an unexpected condition outside
     * of the scope of this class is encountered (from the model service, for example).
     */
    private void modify() throws MxException {
        final String METHOD_NAME = "modify()";
        DEBUG.enter(METHOD_NAME);

        String message;


        // The file has already been opened through -f, and validate() ensures that option is
        // present.
        Collection toolList = updateToolsFromXMLFile();
        DEBUG.log("Modifying this number of tools: " + toolList.size());

        int toolsModified = 0;
        Iterator iter = toolList.iterator();
        while (iter.hasNext()) {
            MxTool thisTool = (MxTool) iter.next();
            // Read before the try so that every error message can name the tool, even if the
            // lookup fails.
            MxToolName thisToolName = thisTool.getName();

            try {

                // Here, we retrieve the tool object that will be modified based on the object ID of
                // thisTool, and we set the GUID of thisTool to the GUID of the tool we just retrieved
                // so that the update will work
                MxTool currentTool = myToolClient.getTool(thisTool.getObjectID());
                // The stored GUID is copied onto the parsed object, because the update is matched
                // by GUID rather than by name.
                thisTool.setGUID(currentTool.getGUID());

                // Set the modified by field of thisTool to the current user name
                thisTool.setModifiedBy(myCurrentUserName);

                // When the ignore-toolboxes option was given, toolbox existence is not checked.
                myToolClient.modifyTool(thisTool, myIgnoreToolBoxesFlag);

                thisToolName = thisTool.getName();
                // Counted only after modifyTool returns, so the summary reports successes only.
                toolsModified++;

                message = getLocalizedMessage(MODIFY_SUCCESSFUL,
                                              thisToolName.toString());
                myOutPrintWriter.println(message);
                DEBUG.log(message);

            } catch (MxUndefinedToolException ex) {
                /* No match for name */
                DEBUG.exception(ex);
                // Per-tool failures are reported on stderr and the loop moves on to the next tool.
                message =
                        getLocalizedMessage(MODIFY_UNSUCCESSFUL_UNDEFINED,
                                            thisToolName.toString());
                myErrPrintWriter.println(message);
                myErrPrintWriter.println(ex.getLocalizedMessage());
            } catch (MxInvalidToolException ex) {
                /* Invalid tool definition -- no tool action */
                DEBUG.exception(ex);
                message =
                        getLocalizedMessage(MODIFY_UNSUCCESSFUL_INVALID_TOOL,
                                            thisToolName.toString());
                myErrPrintWriter.println(message);
                myErrPrintWriter.println(ex.getLocalizedMessage());
            } catch (MxUndefinedUserException ex) {
                  /* Invalid owner -- no tool action */
                  message =
                          getLocalizedMessage(MODIFY_UNSUCCESSFUL_INVALID_OWNER,
                                              thisToolName.toString());
                  myErrPrintWriter.println(message);
                  myErrPrintWriter.println(ex.getLocalizedMessage());
            } catch (MxUndefinedToolBoxException ex) {
                /* Undefined toolbox -- no tool action */
                DEBUG.exception(ex);
                message =
                        getLocalizedMessage(MODIFY_UNSUCCESSFUL_INVALID_TOOLBOX,
                                            thisToolName.toString());
                myErrPrintWriter.println(message);
                myErrPrintWriter.println(ex.getLocalizedMessage());
            } catch (MxException ex) {
                /* Other exceptions -- out of mx cli above */
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
                throw ex;
            }
        } // end iteration over tool list

        // The count is boxed so that the choice format can pick the wording, for example 0 gives
        // "No tools were modified".
        message =
                getLocalizedMessage(MODIFY_SUCCESSFUL_SUMMARY,
                                    new Integer(toolsModified));
        myOutPrintWriter.println(message);
        DEBUG.log(message);

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Validate command line arguments: the -f option must be set.
     *
     * @exception MxMissingOptionException
     * @exception MxUnexpectedOptionException
     */
    public void validate()
            throws MxMissingOptionException, MxUnexpectedOptionException {
        final String METHOD_NAME = "validate()";
        DEBUG.enter(METHOD_NAME);

        // check -f flag is set
        checkVariableSet(myXMLFileStream, true, 'f');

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
            // Option codes are character values: 102 is 'f' and 105 is 'i'.
            case 102:
                // value must be pointer to a legal readable file
                setXMLFileReader(value);
                break;
            case 105:
                //Setting Ignore toolboxes flag to true. Value does not matter
                myIgnoreToolBoxesFlag = true;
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
}
