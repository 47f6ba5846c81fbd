/*
 * Serializable value holding a device's name, database key and product type, used as a leaf in the
 * device-name selection tree; toString returns only the name.
 */
package com.hp.mx.core.querymanager.criteria;

import java.io.Serializable;

public class DeviceObject implements Serializable {
	
	String deviceName;
	Integer deviceId;
	Integer deviceType;
	
	static final long serialVersionUID = -4871030845038035519L;
	
	public DeviceObject( final String deviceName, final Integer deviceId, 
			final Integer deviceType ) {
		this.deviceName = deviceName; 
		this.deviceId = deviceId;
		this.deviceType = deviceType;
	}
	
	public String getDeviceName() { 
		return deviceName; 
	}
	
	public Integer getDeviceId() { 
		return deviceId; 
	}

	public Integer getDeviceType() { 
		return deviceType; 
	}

	public String toString() {
		return deviceName;
	}
	
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		DeviceObject dObj = (DeviceObject)obj;
		String name1 = dObj.getDeviceName();
		Integer id1 = dObj.getDeviceId();
		Integer type1 = dObj.getDeviceType();
		// Objects are equal when their types match and their names or ids match; ("a",1,5) equals
		// ("a",2,5) and ("b",1,5), but not ("a",1,6).
		if ((!name1.equals(deviceName) && !id1.equals(deviceId)) ||
			 (!type1.equals(deviceType))) {
			return false;
		}
		else {
			return true;
		}
	}
}
