/*
 * Polls one device over SNMP and records the result as up to two status values in the node status
 * manager, keyed by two shared status sources. startPolling runs a fixed chain of checks (product
 * type, pollability, SNMP enabled, working address), each of which can remove or mark statuses and
 * return early. Otherwise one SNMP get tests reachability, with a ping fallback. A second get
 * reads a hex status string whose second byte sets the Insight Agents status. The device's SNMP
 * flag is written back so the next poll follows the matching branch.
 */
package com.hp.mx.core.tools.polling;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.HashMap;

public class SnmpPollingProtocol implements HardwareStatusPollingIfc {
    /**
     * Static and shared by every instance, looked up lazily on the first poll. Each branch below
     * uses these two sources as the keys of a NodeStatus value map.
     */
    public static DeviceStatusSource statusSrcMIBII = null;
    public static DeviceStatusSource statusSrcISAgents = null;
    /**
     * Messages are logged at detail levels 5 and 10, usually behind a check() on the same level so
     * the string is only built when needed.
     */
    public DebugSubsystem devicePollingDebug = DebugOutput.getDebugSubsystem("HardwareStatusPolling", "This is for SNMP Status polling tasks");

    /**
     * Empty; startPolling fetches the status sources it needs itself, so nothing must be called
     * first.
     */
    public void initializePlugIn() {
    }

    /**
     * Every path ends in a return or in a single update of the node status manager. Any exception
     * is caught at the end and printed, so callers never see a failure.
     */
    public void startPolling(Device device, HardwareStatusPollingTaskModel theDataModel) {
        DebugOutput.log(this.devicePollingDebug, 10, "About to run SNMP status polling");

        int product_type = device.getProductType();

        DeviceStatusType cpqStatus = null;
        NodeStatus nodeStatus;
        try {
            if (statusSrcMIBII == null) {
                statusSrcMIBII = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.SNMPStatus");
            }
            if (statusSrcISAgents == null) {
                statusSrcISAgents = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource("compaq.hmma.InsightAgentStatus");
            }

            // Devices of this product type are never polled; any status already held for either
            // source is removed.
            if (product_type == 6) {
                nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcMIBII);
                if (nodeStatus != null) {
                    NodeStatusManager.getDefaultManager().removeDeviceStatus(nodeStatus);
                }
                nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcISAgents);
                if (nodeStatus != null) {
                    NodeStatusManager.getDefaultManager().removeDeviceStatus(nodeStatus);
                }
                return;
            }
            // Both sources are put into a fresh NodeStatus with null values so that one
            // removeDeviceStatus call drops them together.
            if (!device.isPollable()) {
                nodeStatus = new NodeStatus(device.getDeviceDbKey());
                nodeStatus.getStatusValues().clear();
                nodeStatus.getStatusValues().put(statusSrcISAgents, null);
                nodeStatus.getStatusValues().put(statusSrcMIBII, null);
                NodeStatusManager.getDefaultManager().removeDeviceStatus(nodeStatus);
                return;
            }
            // With no stored setting the default "checked" keeps SNMP enabled; any other value,
            // compared ignoring case, disables SNMP polling for every device.
            String snmpGloballyEnabled = GlobalSettings.getProperty("snmp_check_state", "checked");
            if ((device.getSnmpEnabled() == 0) || (!snmpGloballyEnabled.equalsIgnoreCase("checked"))) {
                nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcISAgents);
                // Only statuses that still hold values are removed, so repeated polls of a
                // disabled device do nothing here.
                if ((nodeStatus != null) && (!nodeStatus.getStatusValues().isEmpty())) {
                    NodeStatusManager.getDefaultManager().removeDeviceStatus(nodeStatus);
                }
                nodeStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcMIBII);
                if ((nodeStatus != null) && (!nodeStatus.getStatusValues().isEmpty())) {
                    NodeStatusManager.getDefaultManager().removeDeviceStatus(nodeStatus);
                }
                if (this.devicePollingDebug.check(10)) {
                    DebugOutput.log(this.devicePollingDebug, 10, "SNMP Status polling: SNMP has been\tglobally disabled or no\tsnmp on\tdevice,\tping only");
                }
                nodeStatus = new NodeStatus(device.getDeviceDbKey());
                return;
            }
            String address = null;
            SnmpRequest reqObj = new SnmpRequest();

            if(this.devicePollingDebug.check(5)) {
                DebugOutput.log(this.devicePollingDebug, 5, "SNMP Status Polling: Beginning on device " + device.getDeviceName());
            }
            address = device.getWorkingAddress();
            if (this.devicePollingDebug.check(10)) {
                DebugOutput.log(this.devicePollingDebug, 10, "SNMP Status Polling: Working address for " + device.getDeviceName() + " is " + address);
            }
            // Without an address the device stays listed: MIB-II is set to UNKNOWN, and Insight
            // Agents only if a value was already recorded. This uses update instead of remove.
            if (address == null) {
                nodeStatus = new NodeStatus(device.getDeviceDbKey());
                nodeStatus.getStatusValues().put(statusSrcMIBII, DeviceStatusType.UNKNOWN);

                NodeStatus isAgentStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcISAgents);
                if ((isAgentStatus != null) && (!isAgentStatus.getStatusValues().isEmpty())) {
                    nodeStatus.getStatusValues().put(statusSrcISAgents, DeviceStatusType.UNKNOWN);
                }
                NodeStatusManager.getDefaultManager().update(nodeStatus);
                if (this.devicePollingDebug.check(10)) {
                    DebugOutput.log(this.devicePollingDebug, 10, "SNMP Status Polling: " + device.getDeviceName() + " has no working address");
                }
                return;
            }
            reqObj.setDeviceAddress(address);

            reqObj.setCommunityName(device.getSnmpMonitorCommunityString());
            // The numeric timeout is passed as a string.
            reqObj.setTimeout(new StringBuffer().append("").append(device.getSnmpNetworkTimeout()).toString());

            // Clears any varbinds left on the request; the same object is cleared and reused for
            // the second get.
            reqObj.clearSnmpReqInfo();

            // The second argument is the id that findById(1) uses to pick this varbind out of the
            // response.
            reqObj.addSnmpGetVarbind("1.3.6.1.2.1.1.3.0", "1");

            reqObj.SnmpGet();

            SnmpResponse curResp = reqObj.getResponseVarbinds();

            SnmpResponseVarBind vb = null;
            if (curResp != null) {
                vb = curResp.findById(1);
            }

            // Only a missing varbind or a timeout error counts as no answer. Any other error still
            // counts as SNMP responding and continues to the Insight Agents query.
            if ((vb == null) || ((vb.isError()) && (vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR))) {
                // If ping also fails, sources that already hold values become UNKNOWN. Sources
                // with no value stay absent instead of being created.
                if (!device.Ping()) {
                    nodeStatus = new NodeStatus(device.getDeviceDbKey());
                    NodeStatus mibIIStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcMIBII);
                    if ((mibIIStatus != null) && (!mibIIStatus.getStatusValues().isEmpty())) {
                        nodeStatus.getStatusValues().put(statusSrcMIBII, DeviceStatusType.UNKNOWN);
                    }
                    NodeStatus isAgentStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcISAgents);
                    if ((isAgentStatus != null) && (!isAgentStatus.getStatusValues().isEmpty())) {
                        nodeStatus.getStatusValues().put(statusSrcISAgents, DeviceStatusType.UNKNOWN);
                    }
                    NodeStatusManager.getDefaultManager().update(nodeStatus);
                    if (this.devicePollingDebug.check(5)) {
                        DebugOutput.log(this.devicePollingDebug, 5, new StringBuffer().append("SNMP Status Polling: ").append(device).append(" is not pingable").toString());
                    }
                    return;
                }
                // The device answers ping but not SNMP, so its SNMP flag is cleared and both
                // statuses are removed. device.update() saves the flag, and the next poll then
                // takes the SNMP-disabled branch above.
                device.setSnmpEnabled(0);
                if (device.getSnmpEnabled() == 0) {
                    NodeStatus mibIIStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcMIBII);
                    if ((mibIIStatus != null) && (!mibIIStatus.getStatusValues().isEmpty())) {
                        NodeStatusManager.getDefaultManager().removeDeviceStatus(mibIIStatus);
                    }
                    NodeStatus isAgentStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcISAgents);
                    if ((isAgentStatus != null) && (!isAgentStatus.getStatusValues().isEmpty())) {
                        NodeStatusManager.getDefaultManager().removeDeviceStatus(isAgentStatus);
                    }
                }
                if (this.devicePollingDebug.check(5)) {
                    DebugOutput.log(this.devicePollingDebug, 5, new StringBuffer().append("SNMP Status Polling: No Snmp response from ").append(device).toString());
                }
                device.update();
                return;
            }
            // SNMP answered, so the flag is set and saved before the Insight Agents query. A
            // device disabled by an earlier timeout is not re-enabled here, because the disabled
            // branch returns earlier.
            device.setSnmpEnabled(1);
            device.update();

            if (this.devicePollingDebug.check(10)) {
                DebugOutput.log(this.devicePollingDebug, 10, new StringBuffer().append("SNMP Status Polling: SNMP response received from ").append(device).toString());
            }

            reqObj.clearSnmpReqInfo();

            // Two varbinds are requested with ids 2 and 3; only id 2 is read below.
            reqObj.addSnmpGetVarbind("1.3.6.1.4.1.232.11.2.10.1.0", "2");
            reqObj.addSnmpGetVarbind("1.3.6.1.4.1.232.11.2.7.1.0", "3");
            reqObj.SnmpGet();
            curResp = reqObj.getResponseVarbinds();
            vb = curResp.findById(2);
            // With no usable value, the Insight Agents status is removed and cpqStatus stays null,
            // so the final map holds only MIB-II.
            if ((vb == null) || (vb.isError()) || (vb.getValue() == null)) {
                NodeStatus isAgentStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(), statusSrcISAgents);
                if ((isAgentStatus != null) && (!isAgentStatus.getStatusValues().isEmpty())) {
                    NodeStatusManager.getDefaultManager().removeDeviceStatus(isAgentStatus);
                }
                if (this.devicePollingDebug.check(5)) {
                    DebugOutput.log(this.devicePollingDebug, 5, new StringBuffer().append("SNMP Status Polling: No Insight Agents on ").append(device.getDeviceName()).toString());
                }
            } else {
                String SNMPMibStatusValue = vb.getValue();
                // The full raw string is kept on the device, whatever the parse below yields.
                device.setMibStatusArray(SNMPMibStatusValue);
                try {
                    // The overall Insight Agent status is the second hex byte of the status array
                    String val = SNMPMibStatusValue.substring(2, 4);
                    int thisValue = 0;
                    try {
                        // On a non-hex pair the exception is printed and thisValue stays 0, which
                        // the switch maps to UNKNOWN.
                        thisValue = Integer.valueOf(val, 16).intValue();
                    } catch (NumberFormatException e) {
                        System.out.println(e);
                    }
                    if (this.devicePollingDebug.check(5)) {
                        DebugOutput.log(this.devicePollingDebug, 5, new StringBuffer().append("StatusPolling: Insight Agents ").append(device.getDeviceName()).toString());
                    }
                    // For example, a value starting "0103" gives the pair "03", so 3 maps to
                    // MINOR; "0102" gives NORMAL. Values 0, 1 and anything above 4 all give
                    // UNKNOWN.
                    switch (thisValue) {
                        case 0:
                            cpqStatus = DeviceStatusType.UNKNOWN;
                            break;
                        case 1:
                            cpqStatus = DeviceStatusType.UNKNOWN;
                            break;
                        case 2:
                            cpqStatus = DeviceStatusType.NORMAL;
                            break;
                        case 3:
                            cpqStatus = DeviceStatusType.MINOR;
                            break;
                        case 4:
                            cpqStatus = DeviceStatusType.MAJOR;
                            break;
                        default:
                            cpqStatus = DeviceStatusType.UNKNOWN;
                    }
                    if (this.devicePollingDebug.check(5)) {
                        DebugOutput.log(this.devicePollingDebug, 10, new StringBuffer().append("SNMP Status Polling: ").append(device.getDeviceName()).append(" has Insight Agents, overall status array ").append(SNMPMibStatusValue.substring(0, 8)).toString());
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    DebugOutput.log(this.devicePollingDebug, 10, new StringBuffer().append("SNMP Status Polling: bad data ").append(device.getDeviceName()).toString());
                }
            }
            // The new map replaces both values in one update. MIB-II is always NORMAL here because
            // SNMP answered, and Insight Agents is included only when a status was parsed.
            nodeStatus = new NodeStatus(device.getDeviceDbKey());
            HashMap statusMap = new HashMap(3);
            if (cpqStatus != null) {
                statusMap.put(statusSrcISAgents, cpqStatus);
            }
            statusMap.put(statusSrcMIBII, DeviceStatusType.NORMAL);
            nodeStatus.setStatusValues(statusMap);
            NodeStatusManager.getDefaultManager().update(nodeStatus);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("EXCEPTION in STATUS POLLING ").append(e).toString());
            e.printStackTrace();
        }
    }
}
