/*
 * Reads a task file and makes each of its lines a task instance, added with its level to a new
 * list. The list's logger, run level and force flag come from the constructor. The list is stored
 * only after the whole file is read, so a bad line leaves getTaskList() returning the earlier list
 * or null.
 */
package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Builds the task list from a configuration file: one task a line,
 * "<level> <task class>", in configuration order; '#' starts a comment.
 * A class name without a package is taken from com.hp.mx.config.
 */
public class MxConfigFileToTaskList implements MxConfigTaskListBuilder {

    private static final MxTracer DEBUG = new MxTracer(MxConfigFileToTaskList.class);

    public static final String DEFAULT_TASK_FILE = "initconfig.tasks";
    public static final String DEFAULT_LOG_FILE = "initconfig.log";

    private final String myTaskFile;
    private final String myLogFile;
    private final int myLevel;
    private final boolean myForce;
    private final boolean myQuiet;
    private final boolean myVerbose;
    private MxConfigTaskList myTaskList;

    /**
     * Defaults: paths resolved under CONFIG and LOG, the highest level, and all flags off.
     */
    public MxConfigFileToTaskList() {
        this(null, null, MxConfigurableTask.MAX_LEVEL, false, false, false);
    }

    /**
     * @param taskFile the task file, or null for CONFIG/initconfig.tasks
     * @param logFile  the log file, or null for LOG/initconfig.log
     */
    public MxConfigFileToTaskList(String taskFile, String logFile, int level,
                                  boolean force, boolean quiet, boolean verbose) {
        myTaskFile = taskFile;
        myLogFile = logFile;
        myLevel = level;
        myForce = force;
        myQuiet = quiet;
        myVerbose = verbose;
    }

    public void buildTaskList() throws MxConfigException {
        File taskFile = (myTaskFile != null) ? new File(myTaskFile)
                : MxPathProperty.getExpandedFilePath("CONFIG", DEFAULT_TASK_FILE);
        File logFile = (myLogFile != null) ? new File(myLogFile)
                : MxPathProperty.getExpandedFilePath("LOG", DEFAULT_LOG_FILE);
        MxConfigTaskList list = new MxConfigTaskList(
                new MxLogger(logFile, myQuiet, myVerbose), myLevel, myForce);
        try (BufferedReader in = new BufferedReader(new FileReader(taskFile))) {
            String line;
            while ((line = in.readLine()) != null) {
                int hash = line.indexOf('#');
                // Text from the first '#' on is dropped before splitting on whitespace, so a blank
                // or comment-only line has no tokens and is skipped. For example, "3
                // MxConfigTask_SetupPropertyFile # props" yields level 3 and that class, and
                // tokens after the name are ignored.
                StringTokenizer tokens = new StringTokenizer(hash < 0 ? line : line.substring(0, hash));
                if (!tokens.hasMoreTokens()) {
                    continue;
                }
                // A non-numeric level or a missing class name throws an unchecked exception, which
                // the catch below wraps in MxConfigException.
                int level = Integer.parseInt(tokens.nextToken());
                String className = tokens.nextToken();
                if (className.indexOf('.') < 0) {
                    className = MxDBPopulationStrategy.PACKAGE + className;
                }
                DEBUG.log("Task " + className + " at level " + level);
                // The class needs an accessible no-argument constructor and must be a
                // MxConfigurableTask, otherwise the failure becomes a MxConfigException. Tasks
                // above the run level are still added and are filtered only when the list is asked
                // for its level's tasks.
                list.add((MxConfigurableTask) Class.forName(className)
                        .getDeclaredConstructor().newInstance(), level);
            }
        } catch (IOException e) {
            throw new MxConfigException(e);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new MxConfigException(e);
        }
        myTaskList = list;
    }

    public MxConfigTaskList getTaskList() {
        return myTaskList;
    }
}
