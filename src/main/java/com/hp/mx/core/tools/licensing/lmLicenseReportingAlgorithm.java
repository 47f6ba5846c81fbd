package com.hp.mx.core.tools.licensing;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.portal.lm.lmBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Locale;
import java.util.Vector;

/**
 * This class returns license data by way of lmBean.
 */
public class lmLicenseReportingAlgorithm implements HPLicenseReportingAlgorithm
{
	public static DebugSubsystem debugSubsystem = DebugOutput.getDebugSubsystem("lmLicenseReporting");

	public Integer getInterfaceVersion ()
	{
		return new Integer(1);
	}

	/**
	 * Implements HPLicenseReportingAlgorithm
	 * @see com.hp.mx.core.tools.licensing.HPLicenseReportingAlgorithm#isDeviceValidForSchema(com.hp.mx.core.nodemanager.Device)
	 */
	public boolean isDeviceValidForSchema(Device device) 
	{
		boolean bStatus = false;
		DebugOutput.log(debugSubsystem, 20, "checking for lm based license data for this device."); 
		lmBean lmbean = new lmBean();
		// Applicability is decided entirely by lmBean, unlike the other algorithms which test the
		// product type.
		bStatus = lmbean.lmIsDeviceValidForSchema(device);
		return bStatus;
	}
	
	/*
	 * Get the license data for this device
	 * @param device the device to report on
	 * @return Vector a vector of LicenseReportingInfo objects that can update the license tables
	 * @see com.hp.mx.core.tools.licensing.HPLicenseReportingAlgorithm#getLicenseInformation
	 */
	public Vector getLicenseInformation(Device device, Locale locale) throws Exception 
	{
		Vector listOfLicenses = new Vector();
		LicenseReportingInfo licenseData = null;

		lmBean lmbean = new lmBean();
		DebugOutput.log(debugSubsystem, 20, "Getting lm based license data for this device."); 

		// The Vector from lmBean is returned as is, so its contents and whether it can be null
		// depend on lmBean.
		listOfLicenses = lmbean.lmGetLicenseInformation(device, locale);

		return listOfLicenses;
	}
	

	/*
	 * Takes the license data and converts it to LicenseReportingInfo object for license report
	 */
	public LicenseReportingInfo updateDeviceLicenseData(int deviceKey, String kVerVal, String keyVal, String lTypeVal, String lDateVal, String eDateVal, String prodName, String prodVers, String maxSeats, String numSeats, String lStatus)
	{
		LicenseReportingInfo licInfo = new LicenseReportingInfo();
		licInfo.setDeviceKey(deviceKey);
		if (kVerVal != null) licInfo.setKeyVersion(kVerVal);
		if (prodName != null) licInfo.setProductName(prodName);
		if (prodVers != null) licInfo.setProductVersion(prodVers);
		if (keyVal != null) licInfo.setLicenseKey(keyVal);
		if (lTypeVal != null) licInfo.setLicenseType(lTypeVal);
		if (lDateVal != null) licInfo.setFirstActivationDate(lDateVal);
		if (eDateVal != null) licInfo.setExpirationDate(eDateVal);
		// maxSeats fills the purchased count and numSeats the used count, unlike the server
		// algorithm where NUMBERSEATS means purchased.
		if (maxSeats != null) licInfo.setNumberOfLicensesPurchased(maxSeats);
		if (numSeats != null) licInfo.setNumberOfLicensesUsed(numSeats);
		if (lStatus != null) licInfo.setLicenseStatus(lStatus);
		// Marks the record as coming from lm, where the iLO algorithm uses "1".
		licInfo.licSRC = "2";
		return licInfo;
	}
}
