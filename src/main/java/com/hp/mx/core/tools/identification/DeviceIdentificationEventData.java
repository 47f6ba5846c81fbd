/*
 * Gathers devices found for identification into one list so that repeated events can be folded
 * together. Each event starts with one entry that holds the resolved device, its source node and
 * the request source. mergeData moves another event's entries into this one, logs and counts the
 * duplicates, and empties the other list.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.automation.ConstructionEventMerge;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;

import java.util.Enumeration;
import java.util.Vector;

public class DeviceIdentificationEventData implements ConstructionEventMerge {

	
	Vector deviceList = new Vector(10);

	public DeviceIdentificationEventData(Device resolvedDevice, MxNode srcNode, String sourceOfRequest) {
		discData oneItem = new discData(resolvedDevice, srcNode, sourceOfRequest);
		
		deviceList.add(oneItem);
	}
	
	public Vector getDeviceList() {
		return deviceList;
	}
	
	/**
	 * This returns True if the data object is consumed or dupped.
	 * It returns False only if the object (it's contents) need to be used otherwise
	 */
	public boolean mergeData(Object o) {
		
		// Any other type is reported as not consumed, so the caller must handle it separately.
		if (!(o instanceof DeviceIdentificationEventData)) {
			return false;
		}
		
		DeviceIdentificationEventData dataToMerge = (DeviceIdentificationEventData)o;
		Enumeration e = dataToMerge.getDeviceList().elements();
		while (e.hasMoreElements()) {
			discData oneItem = (discData)e.nextElement();
			// contains calls the incoming item's equals on each held item. An item counts as a
			// duplicate only if the held device is not pending, the database keys match, and the
			// incoming item has no source node.
			if (! deviceList.contains(oneItem)) { 
				deviceList.addElement(oneItem); 
			} else {
				IdentificationDiscoverComponent.identificationDebug.log(2, "ID DUP TOSSED " + oneItem.toString());
				IdentificationDiscoverComponent.bypassedOneIdForDiscovery();
			}
		}
		// The merged event is emptied so that its entries live only here. True is returned even
		// when every item was a duplicate.
		dataToMerge.getDeviceList().clear();
	
		return true;
	}
	
	
	public class discData {
		
		private Device myResolvedDevice = null;
		private MxNode mySourceNode = null;
		private String mySourceOfDiscoveryRequest = null;
		
		public discData(Device resolvedDevice, MxNode sourceNode, String sourceOfRequest) {
			myResolvedDevice = resolvedDevice;
			mySourceNode = sourceNode;
			mySourceOfDiscoveryRequest = sourceOfRequest;
		}

		public Device getDevice() {
			return myResolvedDevice;
		}
		
		public MxNode getSourceData() {
			return mySourceNode;
		}
		
		public String getSourceOfRequest() {
			return mySourceOfDiscoveryRequest;
		}
		
		public String toString() {
			if (myResolvedDevice != null) {
				return myResolvedDevice.toString();
			} else {
				return "??";
			}
		}
		
		public boolean equals(Object obj) {
			if ((obj == null) || (!(obj instanceof discData))){ return false; }
			
			discData tmp = (discData)obj;
			//The device has to match otherwise what's the dup  
			if ( (!tmp.getDevice().isDevicePending()) && 
					(tmp.getDevice().getDeviceDbKey() == myResolvedDevice.getDeviceDbKey()) &&
					(mySourceNode == null) )
			{ return true; }
			else { return false; }
		} 
	}
	
	

}
