/*
 * Records whether a device answers a ping as a single entry under the shared ping status source.
 * startPolling resolves that source once and then, on each path that finishes without an
 * exception, saves a new NodeStatus for the device. The entry is UNKNOWN when the device is not
 * pollable, CRITICAL when the ping fails and NORMAL when it succeeds.
 */
package com.hp.mx.core.tools.polling;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * Hardware status polling by ping.
 *
 */
public class PingPollingProtocol implements HardwareStatusPollingIfc
{
    public DebugSubsystem devicePollingDebug =
            DebugOutput.getDebugSubsystem("HardwareStatusPolling");

    /**
     * Resolved on the first startPolling call and then reused by every instance.
     */
    public static DeviceStatusSource statusSrcPING = null;

    public void initializePlugIn()
    {
    }


    public void startPolling(Device device, HardwareStatusPollingTaskModel theDataModel)
    {
		DebugOutput.log(devicePollingDebug,10,"About to run Ping status polling");
        try
        {

            if (statusSrcPING == null)
                statusSrcPING =
                        NodeStatusSourceManager.getDefaultManager().
                        getDeviceStatusSource("compaq.hmma.PingStatus");

            // Non-pollable devices are never pinged; their ping entry is overwritten with UNKNOWN,
            // which replaces any earlier result.
            if (!device.isPollable())
            {
                NodeStatus nodeStatus =
                        new NodeStatus(device.getDeviceDbKey());
                nodeStatus.getStatusValues().
                        put(statusSrcPING, DeviceStatusType.UNKNOWN);

                NodeStatusManager.getDefaultManager().update(nodeStatus);
                return;
            }

            // Each result is written as a fresh record that holds only the ping entry.
            NodeStatus nodeStatus
                    = new NodeStatus(device.getDeviceDbKey());
            if (!device.Ping())
            {
                nodeStatus.getStatusValues().put(statusSrcPING, DeviceStatusType.CRITICAL);
                NodeStatusManager.getDefaultManager().update(nodeStatus);
                if (devicePollingDebug.check(5))
                    DebugOutput.log(devicePollingDebug, 5, "Ping Status\t" +
                            "Polling: " + device.getDeviceName() +
                            "\t" + "is not pingable");
            }
            else
            {
                nodeStatus.getStatusValues().put(statusSrcPING, DeviceStatusType.NORMAL);
                NodeStatusManager.getDefaultManager().update(nodeStatus);
                if (devicePollingDebug.check(15))
                    DebugOutput.log(devicePollingDebug, 15, "Ping Status\t" +
                            "Polling: " + device.getDeviceName() +
                            "\t" + "is pingable");
            }
        }
        catch (Exception e)
        {
            // Errors are printed and swallowed, and no status is written for the device on this
            // pass.
            System.out.println("EXCEPTION in STATUS POLLING " + e);
            e.printStackTrace();
        }
    }
}
