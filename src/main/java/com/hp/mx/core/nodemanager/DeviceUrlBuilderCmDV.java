/*
 * Builds a device URL by appending the link value to the builder's info string, for the
 * "dataviewer" target.
 */
package com.hp.mx.core.nodemanager;

public class DeviceUrlBuilderCmDV implements DeviceUrlBuilder
{
	public DeviceUrlBuilderCmDV() {}

	public String getUrlString(Device d, String info, String urlLink, boolean ssl, boolean sso)
	{
		return new StringBuffer().append(info).append(urlLink).toString();
	}

	public String getUrlTarget() { return "dataviewer"; }
}
