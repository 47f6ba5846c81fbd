package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;

/*******************************************************************************
 *  Base class for a configuration task.
 */
public abstract class MxConfigurableTask {

    /**
     * Abstract base for a configuration task. Subclasses supply the
     * configure/unconfigure/update/isConfigured behaviour; the base holds the task level and
     * logger.
     */
    private static final MxTracer DEBUG = new MxTracer(MxConfigurableTask.class);

    /**
     *  Used as the default level when creating a task.
     */
    public static final int DEFAULT_LEVEL = 4;

    /**
     *  The minimum value a task level can be set to.
     */
    public static final int MIN_LEVEL = 1;

    /**
     *  The maximum value a task level can be set to.
     */
    public static final int MAX_LEVEL = 9;


    /**
     *  The level of this task.
     */
    private int myLevel = DEFAULT_LEVEL;

    /**
     *  The MxLogger Object.
     */
    protected MxLogger myLogger;


    /**
     *  Check the configuration of this task.
     *
     */
    public abstract boolean checkConfig() throws MxConfigException;


    /**
     *  This method should be able to be called by anyone through
     *   a GUI, or other mechanism, and successfully configure the
     *   "whatever" the MxConfigurableTask is configuring.
     *   In the case where lower level subtasks to accomplish a
     *   configuration, a status MxConfigurable should be
     *   developed and configure() should configure all
     *   sub-tasks and optionally report the status along the way.
     *
     *@exception  MxConfigException
     */
    public abstract boolean configure() throws MxConfigException;


    /**
     *  Should undo any configuration that was done in
     *   configure(). should return true if the MxConfigurable
     *   is in an unconfigured state
     *
     *@exception  MxConfigException
     */
    public abstract boolean unconfigure() throws MxConfigException;


    /**
     *  this method should update a configuration,
     *   requiring the MxConfigurable to be entirely configured
     *
     *@exception  MxConfigException
     */
    public abstract boolean update() throws MxConfigException;


    /**
     *  Should return a description for the task.
     *
     *@return    The description value
     */
    public abstract String getDescription();


    /**
     *  @return a boolean value based on whether the task
     *              has been configured.
     */
    public abstract boolean isConfigured();


    /**
     *  Sets the logger object for this task.
     *
     * @param log  A Logger object to set this tasks logger to
     */
    final void setLog(final MxLogger log) {
        // A null logger is ignored and the previous one is kept. myLogger stays null until a
        // non-null logger is set, so subclasses that use it need setLog() to be called first.
        if (null != log) {
            myLogger = log;
            DEBUG.log("Task log file set to : " + myLogger.toString());
        }
    }


    /**
     *  Gets the level attribute of the MxConfigurableTask object.
     *
     * @return    The level value
     */
    public final int getLevel() {
        return myLevel;
    }


    /**
     *  Sets this task's level.
     *   Notes:  Restricts levels to MIN_LEVEL - MAX_LEVEL
     *
     * @param level  The new level to set
     */
    final void setLevel(final int level) {
        // Out-of-range values are clamped, not rejected; for example 0 becomes 1 and 12 becomes 9.
        if (level < MIN_LEVEL) {
            myLevel = MIN_LEVEL;
        } else if (level > MAX_LEVEL) {
            myLevel = MAX_LEVEL;
        } else {
            myLevel = level;
        }
        // This logs the requested level, not the clamped value stored in myLevel.
        DEBUG.log("Task level set to : " + level);
    }


    /**
     * The object as a string (Description)
     *
     * @return    A <code>java.lang.String</code> type
     */
    public String toString() {
        // toString() depends on getDescription(), so subclasses must not return null there if this
        // is used in string concatenation or display.
        return getDescription();
    }
}
