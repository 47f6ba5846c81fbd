/*
 * Builds a URL as the builder's info string followed by the link value, opened in the "_self"
 * target.
 */
package com.hp.mx.core.nodemanager;

public class DeviceUrlBuilderLocal implements DeviceUrlBuilder
{
	public DeviceUrlBuilderLocal() {}

	public String getUrlString(Device d, String info, String urlLink, boolean ssl, boolean sso)
	{
		return new StringBuffer().append(info).append(urlLink).toString();
	}

	public String getUrlTarget() { return "_self"; }
}
