package com.hp.mx.config;

import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.osinterfaces.MxOS;
import com.hp.mx.utilities.version.MxVersion;

import java.text.SimpleDateFormat;
import java.util.Date;

/**************************************************************************
 * This class contains all of the current status of Mx's cold boot
 * initialization.
 *<p>
 * The useful information that this class can show you right now is:
 * <ul>
 * <li>Percent complete out of 100%
 * <li>Is init completed?
 * <li>The configured Version (as opposed to the version specified in MxVersion
 * <li>Is the configured version up to date?
 * </ul>
 **************************************************************************
 */
public class MxInitStatus {
    private static final MxTracer DEBUG =
        new MxTracer(MxInitStatus.class);

    // 0 is the min because of the input validation for this class
    public static final int MAX_VALUE = 100;
    public static final int MIN_VALUE = 0;

    /**
     * Shared by every caller, so the persisted file, not the instance, holds the status; each
     * getter re-reads it.
     */
    private static MxInitStatusProperty ourProp =
    new MxInitStatusProperty();

    // Static Integer ranging from MAX_VALUE to MIN_VALUE
    private static int ourPercentComplete = MIN_VALUE;

    /**
     * Example output of this pattern: "Mon, 06 September 2004 02:15:07 PM PDT"; it is used only
     * for the log line in setPercentComplete.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("EEE, dd MMMMM yyyy hh:mm:ss aaa z");

    /************************* Singleton DesignPattern ********************/

    /**
     * Singleton stuff
     */
    private static MxInitStatus singleton;

    /**
     * Empty Constructor must be declared private to enforce
     * Singleton behaviour.
     *
     */
    private MxInitStatus() {}

    /**
     * Applies a DesignPattern to instantiate and return a singleton
     * of this object.
     *
     * @return the singleton of this object
     */
    public static MxInitStatus getInstance() {
        // Created lazily on the first call; the instance has no fields, so all state stays in the
        // statics.
        if (null == singleton) {
            singleton = new MxInitStatus();
        }
        return singleton;
    }

    /************************* Percent Complete ***************************/

    /**
     * Method for capturing the current status of the build's percentage
     * completion.  Any percentage above MAX_VALUE will
     * be reduced to MAX_VALUE; any value under the MIN_VALUE
     * will be reverted to MIN_VALUE.
     *
     * @param percentComplete the current status
     */
    public void setPercentComplete(int percentComplete) {
        // Out-of-range input is clamped, not rejected: 150 stores 100 and -5 stores 0.
        if (percentComplete > MAX_VALUE) {
            ourPercentComplete = MAX_VALUE;
        } else if (percentComplete < MIN_VALUE) {
            ourPercentComplete = MIN_VALUE;
        } else {
            ourPercentComplete = percentComplete;
        }

        Date date = new Date(new Date().getTime());
        DEBUG.log("STATUS: Percent Complete = " + ourPercentComplete + " @ " +
                  DATEFORMAT.format(date));

        // The file is written before listeners are notified, so anything reading the file sees at
        // least the value the listeners are told.
        updatePropertyFile();

        // Update all of the listeners
        MxOS.updateStatus(ourPercentComplete);
    }

    /**
     * update the property file with the percent complete.
     */
    private void updatePropertyFile() {
        String complete = Integer.toString(ourPercentComplete);
        ourProp.setProperty(MxInitStatusProperty.MX_INIT_PERCENT_COMPLETE,
                            complete);
    }

    /**
     * Gets the percent complete that this build has reached
     * 
     * @return the current value
     */
    public int getPercentComplete() {
        int percentComplete = MIN_VALUE;

        // The file value wins and refreshes the in-memory copy. If it is absent or unreadable, the
        // last value set in this process is returned, and the exception is not rethrown.
        try {
            percentComplete = ourProp.getIntProperty(MxInitStatusProperty.MX_INIT_PERCENT_COMPLETE);
            ourPercentComplete = percentComplete;
        } catch (Exception e) {
            DEBUG.log("Ignoring this exception:");
            DEBUG.exception(e);
            percentComplete = ourPercentComplete;
        }
        return percentComplete;
    }

    /**
     * Resets the percent complete to MIN_VALUE
     * 
     */
    public void resetPercentComplete() {
        setPercentComplete(MIN_VALUE);
    }

    /************************* Init Completed *****************************/

    /**
     * Set the init completed flag
     *
     * @param isCompleted the new flag
     */
    public void setInitCompleted(boolean isCompleted) {
        ourProp.setProperty(MxInitStatusProperty.MX_IS_INIT_COMPLETED,
                            Boolean.toString(isCompleted));
    }

    /**
     * Get the init completed flag
     *
     * @return the init completed flag
     */
    public boolean isInitCompleted() {
        boolean isCompleted = false;

        try {
            String isCompleteStr =
            ourProp.getProperty(MxInitStatusProperty.MX_IS_INIT_COMPLETED);
            // Any value other than "true" (ignoring case), including a missing property, gives
            // false.
            isCompleted = Boolean.valueOf(isCompleteStr).booleanValue();
        } catch (Exception e) {
            DEBUG.log("Can't get here:");
            DEBUG.exception(e);
            assert(false);
        }

        return isCompleted;
    }

    /************************* Configured Version *************************/


    /**
     * Configured version is the version that the mx has been built for
     * as opposed to the version that it has been set to.
     *
     * @param version the configured version
     */
    public void setConfiguredVersion(String version) {
        ourProp.setProperty(MxInitStatusProperty.MX_CONFIGURED_VERSION,
                            version);
    }


    /**
     * the current configured version.
     *
     * @return the current configured version
     */
    public String getConfiguredVersion() {
        String version =
            ourProp.getProperty(MxInitStatusProperty.MX_CONFIGURED_VERSION);

        return version;
    }


    /**
     * This method determines if the current config is up to date with
     * the version in the MxVersion.
     * 
     * @return false if the configured version is unknown or newer than the
     *         product version, true otherwise
     */
    public boolean isUpToDate() {
        String configedVersion = getConfiguredVersion();
        // The second argument is returned when SimInternalRevision is not defined.
        String productVersion  = MxVersion.getProperty("SimInternalRevision", "C.04.01.00.00%20040902");

        /*
            if (configedVersion == defaultValue) then we know that it's Legacy
            and so we get to upgrade
        */
        if (configedVersion.equals(MxInitStatusProperty.DEFAULT_MX_CONFIGURED_VERSION))
            return false;

        // Now, run a comparison to see if we need to upgrade
        boolean retval = true;
        // This is a plain String comparison, character by character, not numeric. "C.04.01"
        // against "C.04.02" is negative, so the result is false.
        int verCompare = productVersion.compareTo(configedVersion);
        // Equal versions, or a product version that sorts after the configured one, count as up to
        // date.
        if (verCompare < 0) // the version is older than the config
            retval = false;

        return retval;
    }

}
