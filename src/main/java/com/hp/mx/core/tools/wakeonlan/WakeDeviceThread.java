package com.hp.mx.core.tools.wakeonlan;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.dtf.MxTargetStatus;
import com.hp.mx.utilities.DebugOutput;

public class WakeDeviceThread implements java.lang.Runnable {
    Device curDevice;
    RmWaker myWaker;
    static final  int DEFAULT_AGENT_WAIT = 150000; // 2.5 minutes
    static       int AgentWaitTimeMs = DEFAULT_AGENT_WAIT;
    static boolean initted = false;
    private MxTargetStatus myJobTargetStatus;

    /* the status at the end of the wake attempt */
    boolean status=false;

    public WakeDeviceThread() {
        // The setting is loaded only for the first instance; later instances reuse the static
        // value, and the unsynchronized flag can let concurrent constructors load it more than
        // once.
        if(!initted) {
            try {
                // The wait is read from the global "AgentStartupTime" setting in milliseconds,
                // defaulting to 150000 (2.5 minutes). A parse failure is logged and keeps the
                // default.
                AgentWaitTimeMs=Integer.valueOf(GlobalSettings.getProperty("AgentStartupTime", (new Integer(DEFAULT_AGENT_WAIT)).toString())).intValue();
                DebugOutput.log(Device.deviceDebug,15,"Default Agent wait for wol is "+AgentWaitTimeMs);
            }
            catch (Exception ex){
                DebugOutput.log(Device.deviceDebug,15,"Default Agent wait time error "+ex);
            }

            initted=true;
        }
        myWaker = new RmWaker();
    }

    /**
     * Set the device to be affected by this forced wake instance
     *
     * @param dev The device to manipulate
     */
    public void setDevice(Device dev) { curDevice=dev;}
   /**
     * Get the device to be affected by this forced wake instance
     *
     * @return The device to manipulate
     */
    public Device getDevice() {return curDevice;}


    public void run() {

        // setDevice must be called before run, since curDevice is dereferenced here.
        int wakerState = myWaker.wakeSys(curDevice.getDeviceDbKey());

        DebugOutput.log(Device.deviceDebug,15,"Tried to wake device "+ curDevice+ " got return of "+wakerState);
        // Return codes 0, 20 and 30 count as a successful wake; the thread then sleeps for the
        // agent startup time before reporting success, and any other code sets status false at
        // once.
        switch (wakerState) {
            case 0:
            case 20:
            case 30:
                // wait for the agent to startup here
                try {
                    // An interrupt ends the wait early but status is still set true.
                    Thread.sleep(AgentWaitTimeMs);
                }
                catch(InterruptedException iex) {

                }

                status=true;
                break;

            default:
                status=false;
                break;
        }
    }

   /**
     *  Get the return status
     *
     * @return true if the remote process worked, false otherwise
     */
    public boolean getStatus() { return status; }
   /**
     *  Set the target status of the forced wake thread to the
     *  target status of the job
     *
     * @param jobTargetStatus target status of this job
     */
    public void setTargetStatus(MxTargetStatus jobTargetStatus){myJobTargetStatus=jobTargetStatus;}
    /**
     *  Get the Target status of the forced wake job.
     *
     * @return the target status object for this job
     */
    public MxTargetStatus getTargetStatus() { return myJobTargetStatus; }
}
