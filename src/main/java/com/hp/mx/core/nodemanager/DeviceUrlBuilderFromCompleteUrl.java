/*
 * Rewrites a complete URL so its host becomes the device's link name, keeping protocol, port and
 * path; a link that fails to parse comes back unchanged.
 */
package com.hp.mx.core.nodemanager;

import java.net.MalformedURLException;
import java.net.URL;

/**
 *  Class that takes a full url string, and replaces the domain/host name.
 *
 */
public class DeviceUrlBuilderFromCompleteUrl implements DeviceUrlBuilder
{
	public DeviceUrlBuilderFromCompleteUrl() {}

	public String getUrlString(Device d, String info, String urlLink, boolean ssl, boolean sso)
	{
		String urlString = urlLink;

		try
		{
			URL u = new URL(urlLink);
			int p = u.getPort();
			urlString = new StringBuffer().append(u.getProtocol()).
										   append("://").
										   append(d.getDeviceLinkName()).
										   append(((p >= 0)?(new StringBuffer().append(":").append(p).toString()):("")) ).
										   append(u.getFile()).toString();
		}
		catch (MalformedURLException ex) { urlString = urlLink; }

		return urlString;
	}

	public String getUrlTarget() { return "workspace"; }
}
