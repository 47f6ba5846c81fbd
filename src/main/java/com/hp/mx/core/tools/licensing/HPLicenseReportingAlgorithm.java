package com.hp.mx.core.tools.licensing;

import com.hp.mx.core.nodemanager.Device;

import java.util.Locale;
import java.util.Vector;

/**
 * This interface defines the methods that must be implemented to
 * perform license reports for a particular device.  
 */
public interface HPLicenseReportingAlgorithm
{
    /**
	 * Get the algorithm interface version
     * @return the Integer interface version
	 */
    public Integer getInterfaceVersion ();

    /**
	 * Checks whether this algorithm applies to the given device
	 * @param device the device to check
	 * @return boolean the true or false if this algorithm is good for this device
	 */
    public boolean isDeviceValidForSchema(Device device);

    /**
	 * Get the license data for this device
	 * @param device the device to report on
	 * @param locale the locale of the report
	 * @return Vector a vector of LicenseReportingInfo objects that can update the license tables
	 */
    public Vector getLicenseInformation(Device device, Locale locale) throws Exception;

}
