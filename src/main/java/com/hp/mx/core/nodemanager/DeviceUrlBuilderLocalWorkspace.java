/*
 * Builds a URL as the builder's info string followed by the link value, opened in the "workspace"
 * target.
 */
package com.hp.mx.core.nodemanager;

public class DeviceUrlBuilderLocalWorkspace implements DeviceUrlBuilder
{
	public DeviceUrlBuilderLocalWorkspace() {}

	public String getUrlString(Device d, String info, String urlLink, boolean ssl, boolean sso)
	{
		return new StringBuffer().append(info).append(urlLink).toString();
	}

	public String getUrlTarget() { return "workspace"; }
}
