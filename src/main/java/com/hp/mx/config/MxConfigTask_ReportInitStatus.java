package com.hp.mx.config;

import com.hp.mx.utilities.rmi.MxRMIUtil;

/** Waits for the secure RMI registry to come up and then reports the
    initialization status until it reaches 100 percent.
 */
public class MxConfigTask_ReportInitStatus extends MxConfigurableTask{

    /**
     * This is a long, so the sleep products below are computed in long arithmetic.
     */
    private static long MILLISECONDS_PER_SECOND = 1000;

    private final static int TARGETSTATUS = 100;
    /**
     * The initial status is read once, when the instance is created.
     */
    private int myCurrentStatus =
        MxConfigTask_ReportInitStatus.STATUS.getPercentComplete();

    private static final MxInitStatus STATUS = MxInitStatus.getInstance();

    /**
     * This function exist only because it is required by the base
     * class.  It doesn't do anything.
     */
    public boolean checkConfig() throws MxConfigException {
		return true;
    }

    /**
     * Waits for the rmi registry, then polls the initialization status
     * and logs it until it is complete or the registry goes away.
     */
    public boolean configure() throws MxConfigException {
        //wait for the rmi registry to exist
        for (int i = 11; i > 0; i--) {
            try {
                // This tries up to 11 times, sleeping 11s, 10s, ... 1s between failed pings (66s
                // total at most). Exceptions are ignored, and in that case no sleep happens for
                // that attempt.
                boolean pinging = MxRMIUtil.ping("secureRMI");
                if (pinging)
                    break;
                else
                    Thread.sleep((i * MILLISECONDS_PER_SECOND));
            } catch (Exception ignore) {
            }
        }

        //wait for initialization to complete while the rmi registry is up
        while (MxRMIUtil.ping("secureRMI") && myCurrentStatus < TARGETSTATUS) {
            // The wait shrinks as progress grows: at 40% it sleeps 60s, at 99% it sleeps 1s.
            int waitTime = (TARGETSTATUS - myCurrentStatus);
            try {
                Thread.sleep(waitTime * MILLISECONDS_PER_SECOND);
            } catch (InterruptedException ignore) {
                // An interrupt ends the polling, and the status is left at its last read value.
                break;
            }
            myCurrentStatus = STATUS.getPercentComplete();
            myLogger.event("Current Status : " + myCurrentStatus + "% Completed");
        }
        return isConfigured();
    }

    public boolean isConfigured() {
        //this tests against MxRMIUtil.ping() and the current perc complete
        boolean retval = false;
        try {
            // This requires exactly 100; a reported value above 100 would never count as
            // configured.
            retval = (MxRMIUtil.ping("secureRMI") && myCurrentStatus ==
                      TARGETSTATUS);
        } catch (Exception ignore) {
            retval = false;
        }
        return retval;
    }

    public boolean update() throws MxConfigException {
        // An update re-runs the full wait, including the registry ping retries.
        return configure();
    }

    public boolean unconfigure() throws MxConfigException {
        return true;
    }

    public String getDescription() {
        return "Database Population";
    }
}
