/*
 * Applies the protocol settings held in a task's config object (ICMP, SNMP and WBEM) to one
 * device, then records the outcome as the task's target status. setDataModel must run before
 * determineOutputState, because it caches the config object that setProtocolParameters reads.
 * determineOutputState marks the target cancelled when it is not reached along a path. Otherwise
 * it pushes the settings and marks the target COMPLETE or FAILED, based on the returned status
 * code.
 */
package com.hp.mx.core.tools.protocolsettings;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.taskmanager.components.DefaultDeviceAutomationTask;
import com.hp.mx.dtf.MxTargetState_t;

public class ProtocolSettingsComponent extends DefaultDeviceAutomationTask {
	
	/**
	 * These are the status codes returned by setProtocolParameters. determineOutputState treats
	 * any value other than COMPLETED as a failure.
	 */
	public static final int COMPLETED = 0;
	public static final int FAILED = 1;
    private ProtocolSettingsConfigObject csData;
	
	public String ComponentName() {
        return new String("Protocol Settings");
	}
	
	public void setDataModel(TaskUserParameters theDataModel) {
		super.setDataModel(theDataModel);
		// The cast assumes the data model is a ProtocolSettingsConfigObject, so any other type
		// throws ClassCastException here.
		csData = (ProtocolSettingsConfigObject)theDataModel;
	}
	
	public boolean determineOutputState(boolean comingFromPath) {
		super.determineOutputState(comingFromPath);
		if (!comingFromPath) {
			updateCurrentTargetStatus(MxTargetState_t.CANCELLED);
			// This cancelled case is the only one that returns false. Every other path returns
			// true, even when applying the settings fails.
			return false;
		}
		
		
		
		if (ProtocolSettingsComponent.setProtocolParameters(getDevice(), csData) == COMPLETED) {
			updateCurrentTargetStatus(MxTargetState_t.COMPLETE);
		}
		else {
			updateCurrentTargetStatus(MxTargetState_t.FAILED);
		}        
        return true;
		                                                     
	}
	
	public static int setProtocolParameters(Device device,
                                             ProtocolSettingsConfigObject csData) {
		int status = COMPLETED;
		// A null, deleted or non-addressable device is skipped entirely, so status stays COMPLETED
		// and no update is written.
		if (device != null && !device.isDeviceDeleted() && device.isAddressable()) {
			AddressableDevice dev = (AddressableDevice) device;
            
			// configure ICMP
            if (csData.getIcmpUseDefault()) {
            	dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT);
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_ICMP_RETRIES);
            }
            else {
                try {
                	// The timeout is parsed and applied before the retries. A retries string such
                	// as "abc" therefore leaves the new timeout set with its default flag cleared,
                	// while the retries setting stays as it was. Status becomes FAILED, but the
                	// SNMP and WBEM sections still run.
                	int timeout = Integer.parseInt(csData.getIcmpTimeout());
                    dev.setIcmpNetworkTimeout(timeout);
                    dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT);
                    int retries = Integer.parseInt(csData.getIcmpRetries());
                    dev.setIcmpRetries(retries);
                    dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_ICMP_RETRIES);
                }
                catch (NumberFormatException nfe) {
                    System.out.println("Error setting device protocol parameters: " + nfe);
                    status = FAILED;
                } 
            }
            
            // configure SNMP
            if (csData.getSnmpUseDefault()) {
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_READ);
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_WRITE);
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT);
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_RETRIES);
            }
            else {
                // Community strings are set without parsing, so they take effect even if the
                // timeout or retries below fail to parse.
                dev.setSnmpMonitorCommunityString(csData.getSnmpGetString());
                dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_READ);
                dev.setSnmpControlCommunityString(csData.getSnmpSetString());
                dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_WRITE);
                try {
                    int timeout = Integer.parseInt(csData.getSnmpTimeout());
                    dev.setSnmpNetworkTimeout(timeout);
                    dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT);
                    int retries = Integer.parseInt(csData.getSnmpRetries());
                    dev.setSnmpRetries(retries);
                    dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_RETRIES);
                }
                catch (NumberFormatException nfe) {
                    System.out.println("Error setting device protocol parameters: " + nfe);
                    status = FAILED;
                }
            }
            
            // configure WBEM
            if (csData.getWbemUseDefault()) {
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_WBEM_USER);
                dev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD);
            }
            else {
                dev.setWbemUserName(csData.getWbemUser());
                dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_USER);
                dev.setWbemPassword(csData.getWbemPassword());
                dev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD);
            }
            // One update call saves all three sections together, including any values set before a
            // parse failure.
            dev.update();
		}
		return status;

	}
}
