package com.hp.mx.core.nodemanager;

public abstract class NonAddressableDevice extends AddressableDevice {



	protected abstract String getDeviceTDN();
	protected abstract String getDeviceFullTDN();

	public NonAddressableDevice() {
		// Passing false to the AddressableDevice constructor marks these devices as
		// non-addressable.
		super(false);
	}

	/**
	 * Query to see if the device can be polled for status/attributes
	 * Use the values read from the database -- no poller
	 * We can override in subclasses, but this will work for most device types.
	 *
	 *@return    always false
	 */
	public boolean getCanDeviceBePolled() {

		// These devices are never polled; their status comes from stored data.
		return false;
	}

}
