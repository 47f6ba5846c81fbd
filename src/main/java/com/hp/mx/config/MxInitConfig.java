package com.hp.mx.config;

import com.hp.mx.utilities.MxGetHostName;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Main class responsible for configuring the server.
  */
public class MxInitConfig {

    /* Debugging support */
    private static final MxTracer DEBUG = 
                    new MxTracer(MxInitConfig.class);

    private MxConfigTaskList myTaskList;
    private MxConfigTaskListBuilder myBuilder;
    private MxLogger myLogger;
    
    private static final DateFormat DATEFORMAT = 
                    DateFormat.getDateTimeInstance(
                        DateFormat.FULL, DateFormat.FULL);


    /**
     * Constructor which uses the default MxConfigTaskListBuilder,
     * MxConfigFileToTaskList.
     */
    public MxInitConfig() {
        MxConfigTaskListBuilder builder = new MxConfigFileToTaskList();
        setBuilder(builder);
    }

    /**
     * Constructor which uses the specified builder.
     * 
     * @param builder MxConfigTaskListBuilder to be used to obtain the list of 
     *                configurable tasks.
     */
    public MxInitConfig(MxConfigTaskListBuilder builder) {
        setBuilder(builder);
    }

    /**
     * Assigns the MxConfigTaskListBuilder.
     * @param builder The builder.
     */
    public void setBuilder(MxConfigTaskListBuilder builder) {
        myBuilder = builder;
    }
    
    /**
     * Configures the server.
     * 
     * @throws MxConfigException
     * 
     */
    public void configure() throws MxConfigException {
        final String METHOD_NAME = "configure()";
        DEBUG.enter(METHOD_NAME);
        // beginLog builds the task list and the logger, so it must run before myTaskList or
        // myLogger is used.
        beginLog("Configure");
        
        // Standard out and standard error are appended to the log file from here on for the whole
        // process, and are never restored.
        redirectSystemOut();
        
        List list = myTaskList.getConfigTasksForLevel();
        
        // parse over each task in the list
        try {
            boolean forcing = myTaskList.isForce();
            
            // first scan the tasks and make sure we can meet preoreq's
            if (!forcing) {
                myLogger.title( "Checking Prerequisites (" 
                                + list.size() 
                                + "):");
                // Every task is checked, even after one fails, so that all prerequisite problems
                // are logged in a single pass.
                boolean prereq = checkConfig(list);
                if (false == prereq) {
                    myLogger.title("Completed with errors.");
                    myLogger.title("Error:   Failed to meet required " +
                            "prerequites.");
                    DEBUG.exit(METHOD_NAME);
                    throw new MxConfigException("Failed to meet required prerequites.");
                }
                myLogger.title("Prerequisite scan completed successfully.");
            }
            
            myLogger.title( "Configuring Server Components (" 
                            + list.size() 
                            + "):" );
            int warnCount = 0;
            int errCount = 0;
            int taskCount = 0;
            String description;
            
            ListIterator iter = list.listIterator();
            
            while (iter.hasNext()) {
                MxConfigurableTask task = (MxConfigurableTask) iter.next();
                
                description = task.getDescription();
                
                boolean isTaskOk = false;
                // do the configuration
                try {
                    // The count is taken before the task runs, so positions in the log start at 1.
                    taskCount++;
                    myLogger.task( description, taskCount );
                    
                    boolean isTaskConfigured = task.isConfigured();
                    DEBUG.log(description + " is configured : " 
                              + isTaskConfigured);
                    
                    // Tasks that are already configured get update() rather than configure(),
                    // which lets the same run serve both a first install and a rerun.
                    if ( isTaskConfigured ) { 
                        myLogger.event( "Updating" );
                        isTaskOk = task.update();
                    } else {
                        isTaskOk = task.configure();
                    }
                    
                } catch ( MxConfigException e ) {
                    // rethrow only if we are not forcing
                    errCount++;
                    myLogger.event( "Failed" );
                    myLogger.error(
                        "Exception   : " + 
                        e.getLocalizedMessage() );
                    if (!forcing) {
                        DEBUG.exception(e);
                        throw e;
                    }
                }
                // A task that returns false without throwing is only a warning and never stops the
                // run, even when not forcing.
                if ( isTaskOk ) {
                    myLogger.event( "Successful" );
                } else {
                    warnCount++;
                    myLogger.event( "Warning" );
                }
            }    
        
            if (warnCount == 0 && errCount == 0) {
                myLogger.title("Completed all tasks successfully.");
            } else {
                if (warnCount > 0) {
                    myLogger.title("Completed with warnings.");
                }
                if (errCount > 0) {
                    myLogger.title("Completed with errors.");
                }
            }

            myLogger.title("Details can be found in the log file at " 
                    + myLogger.getFile().getAbsoluteFile());

        } catch (MxConfigException e) {
            // MxConfigException, Error and RuntimeException are rethrown unchanged. Only other
            // checked exceptions are wrapped, so callers never get a double wrap.
            throw e;
        } catch (Error e) {
            throw e;
        } catch ( RuntimeException e ) {
            throw e;
        } catch ( Exception e ) {
            throw new MxConfigException(e);
        } finally {
            // Runs on every exit, so the log record is closed even when a task or the prerequisite
            // check throws.
            endLog("Configure");
            DEBUG.exit(METHOD_NAME);
        }
    }

    /**
     * Unconfigures the server.
     *
     * @throws MxConfigException
     */
    public void unconfigure() throws MxConfigException {
        final String METHOD_NAME = "unconfigure()";
        DEBUG.enter(METHOD_NAME);

        // No finally surrounds the rest of this method. An exception from the log redirect or the
        // task list therefore skips endLog.
        beginLog("Unconfigure");

        redirectSystemOut();

        List list = myTaskList.getUnconfigTasksForLevel();

        // parse over each task in the list
        ListIterator iter = list.listIterator( list.size() );
        boolean forcing = myTaskList.isForce();

        myLogger.title( "Unconfiguring Server Components ("
                        + list.size()
                        + "):" );
        String description;
        boolean isOk;
        int warnCount = 0;
        int errCount = 0;
        int taskCount = 0;

        while ( iter.hasPrevious() ) {
            taskCount++;
            MxConfigurableTask task = (MxConfigurableTask)iter.previous();

            description = task.getDescription();
            myLogger.task( description,taskCount );

            try {
                // if we are not forcing the unconfigure, make sure
                // we first check that it is configured.  If it is
                // not, skip it
                if ( !forcing && ( !task.isConfigured() )) {
                    myLogger.event( "Not Configured" );
                } else {
                    isOk = task.unconfigure();

                    if ( isOk ) {
                        myLogger.event( "Successful" );
                    } else {
                        warnCount++;
                        myLogger.event( "Warning" );
                    }
                }
            } catch (MxConfigException e) {
                //the unconfigure will try to remove all configured components
                //there may be undetected inconsistencies between different components
                //trying to unconfigure a component 'A' which used component 'B' before 
                //can fail because 'B' has already been unconfigured
                errCount++;
                myLogger.event( "Failure" );
                myLogger.error(
                     "Exception     : " +
                     e.getLocalizedMessage() );
                DEBUG.log("IGNORED exception:");
                DEBUG.exception(e);
            } catch (Error e) {
                errCount++;
                myLogger.event( "Failure" );
                myLogger.error(
                     "Error         : " +
                     e.getLocalizedMessage() );
                DEBUG.log("IGNORED error:");
                DEBUG.exception(e);
            } catch (RuntimeException e) {
                errCount++;
                myLogger.event( "Failure" );
                myLogger.error(
                     "Exception     : " +
                     e.getLocalizedMessage() );
                DEBUG.log("IGNORED exception:");
                DEBUG.exception(e);
            } catch (java.lang.Exception e) {
                errCount++;
                myLogger.event( "Failure" );
                myLogger.error(
                     "Exception     : " +
                     e.getLocalizedMessage() );
                DEBUG.log("IGNORED exception:");
                DEBUG.exception(e);
            }
        }

        if (warnCount == 0 && errCount == 0) {
            myLogger.title("Completed all tasks successfully.");
        } else {
            if (warnCount > 0) {
                myLogger.title("Completed with warnings.");
            }
            if (errCount > 0) {
                myLogger.title("Completed with errors.");
            }
        }

        myLogger.title("Details can be found in the log file at "
                + myLogger.getFile().getAbsoluteFile());
        // The operation name given here differs in case from the one passed to beginLog.
        endLog("UnConfigure");
        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Confirms current status of components in this machine.
     *
     * @throws MxConfigException
     */
    public void list() throws MxConfigException {

        final String METHOD_NAME = "list()";
        DEBUG.enter(METHOD_NAME);

        beginLog("List");

        redirectSystemOut();

        List list = myTaskList.getAllTasks();

        // parse over each task in the list
        ListIterator iter = list.listIterator();

        myLogger.title( "Listing current status of server components ("
                        + list.size()
                        + "):" );

        int errCount = 0;
        String description;
        boolean isOk;
        int taskCount = 0;

        while ( iter.hasNext() ) {
            MxConfigurableTask task = (MxConfigurableTask) iter.next();
            taskCount++;
            description = task.getDescription();

            // This is the same prerequisite check used by configure. It writes its own task line,
            // so none is logged here.
            isOk = checkConfig(task, taskCount);
            if (!isOk) {
                errCount++;
            }

            // Status comes from isConfigured and is reported separately from the prerequisite
            // result.
            if ( task.isConfigured() ) {
                myLogger.event( "Status    : Configured" );
            } else {
                myLogger.event( "Status    : Unconfigured" );
            }
            myLogger.info( "Completed list of : '"
                            + description
                            + "'" );
        }

        if (0 == errCount) {
            myLogger.title("Completed all tasks successfully.");
        } else if (errCount > 0) {
            myLogger.title("Completed with errors.");
        }
        myLogger.title("Details can be found in the log file at "
                + myLogger.getFile().getAbsoluteFile());

        endLog("List");

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Returns whether or not all the components of the server are configured.
     *
     * @return boolean
     */
    public boolean isConfigured() {
        final String METHOD_NAME = "isConfigured()";
        DEBUG.enter(METHOD_NAME);
        
        // by default everything is configured
        boolean retVal = true;
        
        // parse over the task list and check the isConfigured method
        // if it returns false, go ahead and break out and return false
        if (myTaskList == null) {
            try {
                myBuilder.buildTaskList();
                myTaskList = myBuilder.getTaskList();
            } catch (Exception e) {
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                return false;
            }
        }
        List list = myTaskList.getAllTasks();
        
        ListIterator iter = list.listIterator();
        MxConfigurableTask task;
        
        // Stops at the first task that is not configured. An empty list returns true.
        while ( iter.hasNext() && retVal) {
            task = (MxConfigurableTask) iter.next();
            retVal = task.isConfigured() && retVal;
        }
        
        DEBUG.exit(METHOD_NAME);
        
        return retVal;
        
    }

    ///////////////////////////////////
    //  support methods
    ///////////////////////////////////
    
    /**
     * Scan through a list of tasks and confirm that the prerequisites
     * to configure this task are met.
     * @param list The list of tasks.
     * @return  a boolean value indicated whether or not prereq tests passed
     * @throws MxConfigException 
     */
    private boolean checkConfig(List list) throws MxConfigException {
        final String METHOD_NAME = "checkConfig()";
        DEBUG.enter(METHOD_NAME);
            
        boolean isPrereqMet = true;        
        // parse over each task in the list
        ListIterator iter = list.listIterator();
            
        int taskCount = 0;
        while (iter.hasNext()) {
            // increment task count
            MxConfigurableTask task = (MxConfigurableTask) iter.next();
            taskCount++;
            // The call comes first in the expression, so the && never short-circuits it and every
            // task still gets checked.
            isPrereqMet = checkConfig(task, taskCount) && isPrereqMet;
        }
        DEBUG.exit(METHOD_NAME);
        return isPrereqMet;   
    }

    /**
     * Scan this task and confirm that the prerequisites
     * to configure this task are met.
     * 
     * @param task The MxConfigurableTask.
     * @param pos The task position in the list
     * @return  a boolean value indicated whether or not prereq tests passed
     * @throws MxConfigException
     * 
     */
    private boolean checkConfig(MxConfigurableTask task, int pos) 
        throws MxConfigException {  
        final String METHOD_NAME = "checkConfig(task)";
        DEBUG.enter(METHOD_NAME);
        
        boolean isPrereqMet = true;        
        String description = task.getDescription();
            
        myLogger.task( description, pos);
            
        try {
            // This local differs from isPrereqMet. A false result is logged as a warning only, and
            // the method still returns true.
            boolean isPreReqMet = task.checkConfig();
            if (isPreReqMet) {
                myLogger.event("Requisite : Acceptable");
            } else {
                myLogger.event("Requisite : Warning");
            }
        } catch (MxConfigException e) {
            myLogger.event("Requisite : Failure");
            myLogger.error("Exception          : " 
                            + e.getLocalizedMessage());
            DEBUG.log("IGNORED exception:");
            DEBUG.exception(e);
            // Any throwable from the task check is logged and turned into false rather than
            // propagated.
            isPrereqMet = false;
        } catch (Error e) {
            myLogger.event("Requisite : Failure");
            myLogger.error("Error              : " 
                            + e.getLocalizedMessage());
            DEBUG.log("IGNORED error:");
            DEBUG.exception(e);
            isPrereqMet = false;
        } catch (RuntimeException e) {
            myLogger.event("Requisite : Failure");
            myLogger.error("Exception : " 
                            + e.getLocalizedMessage());
            DEBUG.log("IGNORED exception:");
            DEBUG.exception(e);
            isPrereqMet = false;
        } catch (Exception e) {
            myLogger.event("Requisite : Failure");
            myLogger.error("Exception : " 
                            + e.getLocalizedMessage());
            DEBUG.log("IGNORED exception:");
            DEBUG.exception(e);
            isPrereqMet = false;
        }
        myLogger.info("Completed : '"
                  + description
                  + "'");
        DEBUG.exit(METHOD_NAME);
        return isPrereqMet;
    }

    /**
     * Constructs the logger and determines the list of tasks to perform,
     * as well as the tasks' dependencies.  
     * 
     * @param   type description of the operation to perform (configure, 
     *          unconfigure etc)
     * @throws  MxConfigException
     */
    private void beginLog(String type) throws MxConfigException {
        // The task list and the logger are rebuilt on every operation, so each run sees the
        // current configuration files.
        myBuilder.buildTaskList();
        myTaskList = myBuilder.getTaskList();
        myLogger = myTaskList.getLog();
        Date date = new Date( new Date().getTime() );
        
        myLogger.info("========== Begin Initial Configuration Record ==========");
        myLogger.info("-------------- Operation = " + type);
        myLogger.info("-------------- Date = " + DATEFORMAT.format(date));
        myLogger.info("-------------- User = " + System.getProperty("user.name"));
        myLogger.info("-------------- Host = " + MxGetHostName.getHostname());
        DEBUG.log(myTaskList.toString());
    }

    /**
     * Logs about the end of the configuration process.
     * 
     * @param type description of the operation being performed (configure, 
     *          unconfigure etc)
     */
    private void endLog(String type) {
        Date date = new Date( new Date().getTime() );
        myLogger.info( "-------------- Date = " + DATEFORMAT.format(date) );
        myLogger.info(
            "-------------- Operation = " + type );
        myLogger.info(
            "========== End Initial Configuration Record ==========" );
    }
    
    private void redirectSystemOut() {
        try {
            File file = myLogger.getFile();
            
            // Opened in append mode with auto-flush, so console output lands in the log in order
            // with the logger's own lines.
            PrintStream out = new PrintStream(
                new BufferedOutputStream(new FileOutputStream(file, true)), true);
            
            System.setOut(out);
            System.setErr(out);
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.exception(e);
        }
    }   
}
