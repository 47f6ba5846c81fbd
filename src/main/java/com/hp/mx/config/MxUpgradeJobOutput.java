package com.hp.mx.config;

import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.TaskClient;
import com.hp.mx.core.controllers.MxNodeController;
import com.hp.mx.core.controllers.TaskController;
import com.hp.mx.core.daemon.MxClientSession;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxSessionManagerIfc;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.daemon.MxUtility;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUserManager;
import com.hp.mx.core.taskmanager.InvalidTaskNameException;
import com.hp.mx.core.taskmanager.TaskName;
import com.hp.mx.core.taskmanager.TaskObject;
import com.hp.mx.core.taskmanager.UndefinedTaskException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.util.Locale;

/***************************************************************************
 * This class contains code that makes changes in the task directories across
 * versions of OVSD.
 *<p>
 * Comments: <br>
 *
 * A task's output files are stored in a directory named after the task's GUID
 * with one file per node that the task created output for.  The output files
 * themselves are named jobID_nodeGUID.ext.  Also, there may be a "runnow"
 * directory, whose files are upgraded in place.
 *
 * Older output used the task name as the directory name and the node name
 * in the file names.  This class renames those directories and files to
 * use the task and node GUIDs.
 ****************************************************************************
 */


public class MxUpgradeJobOutput {

    // This is the basis for the tracer to construct a meaningful trace.
    public static String TRACER_NAME = "MxUpgradeJobOutput";

    // Tracer for printing useful messages
    private static MxTracer DEBUG = new MxTracer(TRACER_NAME);

    // This is the transaction that we will use for all of the object operations.
    private static MxTransaction ourTransaction;

    // This is the client library that we will use for accessing nodes.
    private static MxNodeController ourNodeCtrl;

    // This is the client library that we will use for accessing tasks.
    private static TaskController ourTaskCtrl;

    // This is the client object that we will use for accessing nodes.
    private static MxNodeClient ourNodeClient;


    // This is the client object that we will use for accessing tasks.
    private static TaskClient ourTaskClient;


    /*************************************************************************/

    /**
     * Method for retrieving the output directory for tasks.
     */
    private static File getOutputDirectory() {
        // get the OVSD output directory
        String outputDirName = MxPathProperty.getExpandedPath("OUTPUT").getPath();
        // Every entry in this directory is treated as a candidate task directory by
        // fixTaskDirectories.
        File outDir = new File(outputDirName);
        return outDir;
    }

    /**
     * Method for retrieving the node's GUID from its name or hostName.
     *
     * @param name       CMS name of the node OR hostName.
     */
    private static String getGUIDByNodeOrHostname(String name)
        throws MxInvalidNodeNameException,
               MxDuplicateNodeException, MxUndefinedNodeException,
               MxNodeIsLockedException, MxInvalidTransactionException,
               MxFailedAuthenticationException {

        // use the controller to return the node object
        MxNode myNode=ourNodeCtrl.getNodeByNodeOrHostName(ourTransaction,name,false);

        // return the node object's guid
        return myNode.getGUID().toString();
    } // end getGUIDByNodeOrHostname()


    /**
     * Method for retrieving the task's GUID from its name.
     *
     * @param name       name of the task.
     */
    private static String getTaskGUIDByName(String name)
        throws InvalidTaskNameException, MxInvalidTransactionException,
               UndefinedTaskException, MxFailedAuthenticationException {

        // create the task name
        TaskName taskName = new TaskName(name);

        // create the task name object id
        MxObjectID taskID = new MxObjectID(taskName);

        // get the task by name
        TaskObject task = ourTaskCtrl.getTask(ourTransaction,taskID);

        // return the task objects GUID
        return task.getGUID().toString();
    } // end getTaskGUIDByName()


    /**
     * Method for moving files from the old directory to the new directory.
     *
     * @param fromDir old directory with the name of the task.
     * @param toDir   directory with the name of the task guid.
     */
    private static void moveFiles(File fromDir, File toDir) {
        File outFiles[] = fromDir.listFiles();
        boolean allMoved = true;

        for (int i=0; i<outFiles.length; i++) {
            File outFile  = outFiles[i];

            // Subdirectories are left in place, and any that remain make the delete of fromDir
            // below fail.
            if (outFile.isFile()) {
                File   newName = new File(toDir, outFile.getName());

                if (!outFile.renameTo(newName)) {
                    allMoved = false;
                    DEBUG.log("Move "+outFile.getAbsolutePath()+" to "+newName.getAbsolutePath()+" failed.");
                }
            } else
                DEBUG.log("Ignoring directory "+outFile.getAbsolutePath());
        }

        // The old directory is removed only when every file moved. Otherwise it is kept, so
        // unmoved files stay reachable.
        if (allMoved && !fromDir.delete())
            DEBUG.log("Can't delete "+fromDir.getAbsolutePath());
    }


    /**
     * Method for upgrading old output directory names and the files within
     * those old output directories to the new directory and files naming
     * convention.
     *
     * @param oldDir old directory is one with the name being the task's name.
     * @param newDir directory expected to be in place where the old directory's
     *               files should be moved once they have been renamed.
     */
    private static void upgradeDirectory(File oldDir, File newDir) {
        // When the GUID directory already exists, the contents are merged into it; otherwise the
        // old directory is simply renamed.
        if ((newDir.exists()) && (newDir.isDirectory())) {
            // the new directory exists, move the files from the old dir to here
            moveFiles(oldDir,newDir);
        } else {
            // A plain file holding the GUID name would block the rename, so it is removed first.
            if ((newDir.exists()) && (newDir.isFile())) {
                // oops, it's a file; delete it!
                if (!newDir.delete())
                    DEBUG.log("Delete failed "+newDir.getAbsolutePath());
            }

            // now rename the old dir to the new name
            if (!oldDir.renameTo(newDir))
                DEBUG.log("Rename "+oldDir.getName()+" to "+newDir.getName()+" failed.");
        }
    }


    /**
     * Method for upgrading old output files to the new file naming convention.
     *
     */
    private static void fixTaskDirectories() {
        // For each task directory, the files are renamed inside the old directory first, and then
        // the directory itself is moved or merged under its GUID name.
        final String METHOD_NAME = "fixTaskDirectories()";
        DEBUG.enter(METHOD_NAME);

        File outDir = getOutputDirectory();
        // listFiles returns null when the path is not a readable directory; that case, like an
        // empty one, does nothing.
        File taskDirectories[] = outDir.listFiles();

        // make sure there are files in the directory
        if ((taskDirectories==null) || (taskDirectories.length==0)) {
            DEBUG.exit(METHOD_NAME);
            return;
        }

        // run through all of the task directories
        for (int i=0; i<taskDirectories.length; i++) {
            // Name or lookup failures skip only this directory. Transaction or authentication
            // failures stop the whole loop, because every lookup shares one transaction.
            try {
                File taskDir = taskDirectories[i];

                // plain files in this directory are not good; ignore them
                if (taskDir.isDirectory()) {
                    // see if we have a GUID; if so skip upgrades
                    if (!MxGUID.isValidFormat(taskDir.getName())) {
                        // see if we have our "runnow" directory
                        if (taskDir.getName().equals("runnow")) {
                            // upgrade the job files in the runnow directory
                            upgradeJobFiles(taskDir);
                        } else {
                            // get the task guid by its name
                            String taskGUID = getTaskGUIDByName(taskDir.getName());

                            // first upgrade the job files within the old name
                            upgradeJobFiles(taskDir);

                            // create a new directory with the new name
                            File newDir = new File(outDir,taskGUID);

                            // now take care of this old task directory
                            upgradeDirectory(taskDir,newDir);
                        }
                    }
                } else
                    DEBUG.log("Ignoring file "+taskDir.getAbsolutePath());
            } // end try
            catch (InvalidTaskNameException itne) {
                // invalid task name in directory; do this one by hand
                DEBUG.exception(itne);
                // The directory is left untouched under its old name and the loop continues.
                DEBUG.log("Skipping invalid directory "+taskDirectories[i].getName());
            }
            catch (UndefinedTaskException ute) {
                // undefined task name in directory; do this one by hand
                DEBUG.exception(ute);
                DEBUG.log("Skipping invalid directory "+taskDirectories[i].getName());
            }
            catch (MxInvalidTransactionException ite) {
                // The shared transaction is unusable, so the remaining directories are not
                // attempted.
                DEBUG.exception(ite);
                break;
            }
            catch (MxFailedAuthenticationException fae) {
                DEBUG.exception(fae);
                break;
            }
        } // end for

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Method for upgrading the return set files within the task directory.
     *
     * @param taskDir directory named with the task's name.
     */
    private static void upgradeJobFiles(File taskDir) {
        final String METHOD_NAME = "upgradeJobFiles(File)";
        DEBUG.enter(METHOD_NAME);

        // get the list of files in the task dir
        File outFiles[] = taskDir.listFiles();

        // process them
        for (int i=0; i<outFiles.length; i++) {
            try {
                File outFile  = outFiles[i];

                // ignore directories within this directory
                if (outFile.isFile()) {
                    // split the file on the separator to get
                    // the jobID and the target name + extension
                    String fileParts[]=outFile.getName().split("_");

                    // task output file name has at least two parts?
                    if (fileParts.length>=2) {
                        String jobID=fileParts[0];
                        String targetName=fileParts[1];
                        String targetGUID;
                        String targetExtension;
                        // Requiring pointPos above 0 excludes names that start with a dot from the
                        // GUID check.
                        int    pointPos=targetName.lastIndexOf(".");

                        // if the target part is already a guid, skip the file
                        if (pointPos>0) {
                            targetGUID = targetName.substring(0,pointPos);
                            if (MxGUID.isValidFormat(targetGUID))
                                continue;
                        }

                        // we have a node name
                        if (fileParts.length>=3) {
                            targetName=fileParts[2];
                            pointPos=targetName.lastIndexOf(".");

                            // A node part with no extension cannot be split, so the file is
                            // skipped.
                            if (pointPos<0)
                                continue;

                            // chop the node name from the file extension
                            targetGUID      = fileParts[2].substring(0,pointPos);
                            // Example: "web01.txt" gives the node "web01" and the extension
                            // ".txt", so the file becomes "12_" plus the node GUID plus ".txt".
                            // The middle part "x" is dropped, and any parts after the third are
                            // ignored.
                            targetExtension = fileParts[2].substring(pointPos,targetName.length());

                            // get the node guid
                            String nodeGUID = getGUIDByNodeOrHostname(targetGUID);

                            // now replace the node name with the node guid
                            File   newName = new File(taskDir,
                                                      jobID + "_" +
                                                      nodeGUID +
                                                      targetExtension);

                            // The rename stays inside taskDir; the directory itself is moved
                            // afterwards by upgradeDirectory.
                            if (!outFile.renameTo(newName))
                                DEBUG.log("Rename "+outFile.getName()+" to "+newName+" failed.");
                        } // end if node name containing file split into 3 parts
                        // otherwise ignore the file
                    } // end if task output file name has at least two parts
                } // end if it's a file
                else
                    DEBUG.log("Ignoring directory "+outFile.getAbsolutePath());
            } // end try

            catch (MxInvalidNodeNameException itne) {
                DEBUG.exception(itne);
                DEBUG.log("Invalid node name in file "+outFiles[i].getName());
            }
            catch (MxDuplicateNodeException dnne) {
                DEBUG.exception(dnne);
                DEBUG.log("Duplicate target name in file "+outFiles[i].getName());
            }
            catch (MxUndefinedNodeException une) {
                DEBUG.exception(une);
                DEBUG.log("Unknown target name in file "+outFiles[i].getName());
            }
            catch (MxNodeIsLockedException nile) {
                DEBUG.exception(nile);
                DEBUG.log("Target name is locked in file "+outFiles[i].getName());
            }
            catch (MxInvalidTransactionException fae) {
                DEBUG.exception(fae);
                // Transaction and authentication failures end processing of this directory. Node
                // lookup failures only skip a single file.
                break;
            }
            catch (MxFailedAuthenticationException fae) {
                DEBUG.exception(fae);
                break;
            }
        } // end for loop over all the files in the task directory

        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Method for upgrading the task output files to the GUID based naming
     * convention.
     *
     * Tasks and nodes that cannot be resolved are skipped.
     *
     * Note: This method requires a database connection to be available, the
     *       object model up and running.
     */
    public static void upgradeJobOutput() {
        final String METHOD_NAME = "upgradeJobOutput()";
        DEBUG.enter(METHOD_NAME);

        try {
            // set up a session manager interface to get the session
            final String userName = MxUserManager.DEFAULT_FULL_RIGHTS_USER_NAME;
            // All lookups run as the default full-rights user, so every task and node is visible.
            MxSessionManagerIfc sessionMgr =
                MxUtility.getSessionMgrIfc(userName, Locale.getDefault());

            // get the session for retrieving a transaction
            MxClientSession session = sessionMgr.getSession();
            // The helpers read these statics, so they must be set before fixTaskDirectories runs.
            ourTransaction = session.getNextTransaction();

            // set up controllers for retrieving nodes and tasks
            ourNodeCtrl = MxNodeController.getDefaultController();
            ourTaskCtrl = TaskController.getDefaultController();
            DEBUG.log("Got controllers.");

            // go fix the output directories
            fixTaskDirectories();
        }
        catch (Exception e) {
            // Any failure is logged and swallowed, so lastThing in the upgrade strategy still goes
            // on to mark init complete.
            DEBUG.exception(e);
        }

        DEBUG.exit(METHOD_NAME);
    } // end upgradeJobOutput()
}
