package com.hp.mx.core.nodemanager;

/** 
 * A simple URL builder that returns the device's link information unchanged.
 */
public class DeviceUrlBuilderPreferredUrl implements DeviceUrlBuilder
{
	public DeviceUrlBuilderPreferredUrl() {}

	public String getUrlString(Device d, String info, String relativePath, boolean ssl, boolean sso)
	{
		// The device, type info and flags are ignored; the link is the URL.
		return relativePath;	
	}

	public String getUrlTarget() { return "workspace"; }
}
