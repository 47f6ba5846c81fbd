package com.hp.mx.security;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.portal.applet.utilities.XeJspUtil;
import com.hp.mx.portal.session.UserSession;
import com.hp.mx.utilities.DebugOutput;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SsoServlet extends HttpServlet
{
	/**
	 * The doGet function is called each time a device sends an SSO request.   It logs the request for informational
	 * purposes, and passes off processing to the handle function
	 *
	 * @param request the user's HttpServletRequest
	 * @param response the user's HttpServletResponse
	 * @throws IOException Error reading from the resource, or writing to the response.
	 * @throws ServletException General servlet error
	 */
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
    	if (request != null && SsoSteSupport.supportDebug.check(30))
		{
			InetAddress whoFrom;
			whoFrom = InetAddress.getByName(request.getRemoteHost());

			DebugOutput.log(SsoSteSupport.supportDebug, 30,"[SsoServlet] get(): " + request.getQueryString() + " from " + whoFrom);
 		}

			// Now the actual handling!
		handle(request, response);
	}

	/**
	 * The handle function parses the device id and target URL parameters from the SSO request.  If the request
	 * comes from a user with an existing session and the device can be found, the user is redirected to the
	 * SSO URL created by SsoManager; otherwise the user is redirected to the plain target URL. A target URL on neither
	 * this server nor a system of the repository (the hosts the SSO links are made for) is a bad request.
	 *
	 * @param request the user's HttpServletRequest
	 * @param response the user's HttpServletResponse
	 * @throws IOException Error reading from the resource, or writing to the response.
	 * @throws ServletException General servlet error
	 */
	public synchronized void handle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		String dId = null;
		String url = null;
		MxUser user = null;
		UserSession session = null;
		String ssoQueryString = null;

		HttpSession curHttpSession = request.getSession();
		if (curHttpSession != null)
		{
			XeJspUtil jspUtil = null;

			jspUtil = (XeJspUtil) curHttpSession.getAttribute("XEUtil");
			if (jspUtil == null)
				jspUtil = new XeJspUtil();	// no portal page opened yet (a request replayed after the login page)
			jspUtil.init(request);
			if (jspUtil != null)
			{
				session = jspUtil.getUserSession();
				if (session != null)
				{
					user = session.getUser();
					if (user != null)
					{
						try
						{
							ssoQueryString = request.getQueryString();
							if (ssoQueryString != null)
							{
								dId = ssoQueryString.substring(ssoQueryString.indexOf(SsoSteSupport.DEVICE_ID_PARAM)+SsoSteSupport.DEVICE_ID_PARAM.length(),
										                       ssoQueryString.lastIndexOf(SsoSteSupport.TARGET_URL_PARAM));
								url = ssoQueryString.substring(ssoQueryString.lastIndexOf(SsoSteSupport.TARGET_URL_PARAM)+SsoSteSupport.TARGET_URL_PARAM.length());
							}
						}
						catch (IndexOutOfBoundsException ioobe)
						{
							DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] XE SSO URL parameters invalid " + ioobe);
						}
					}
					else
						DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] No user in session");
				}
				else
					DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] no session");
			}
			else
				DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] no jsputil");
		}
		else
			DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] no http session");

		int deviceId = -1;
		if (dId != null)
		{
			try
			{
				deviceId = Integer.parseInt(dId);
			}
			catch (NumberFormatException nfe)
			{
				DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] Error parsing device id " + nfe);
			}
		}
		if (url != null && isLinkedHost(url, request))
		{
			String ssoUrl = null;
			MxNode node = null;

			// a numeric parameter is a device id
			if (deviceId > -1)
			{
				try
				{
					Device target = Device.getDeviceById(new Integer(deviceId));
					node = MxNodeManager.getDefaultManager().getNodeByHostname(target.getDeviceName());
				}
				catch (Exception any)
				{
					DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] error getting device by id: " + any);
					node = null;
					// fall back to a node built only from the device record
					try
					{
						Device target = Device.getDeviceById(new Integer(deviceId));
						node = new MxNode(new MxNodeName(target.getDeviceName()));
						node.setSWAttribute("compaq.security.ssosupport","" + target.getSsoSupport());
					}
					catch (Exception ex)
					{
						DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] error 2 getting device by id: " + ex);
						node = null;
					}
				}
			}
			else
			{
				// see if the param is the GUID of the node
				try
				{
					node = MxNodeManager.getDefaultManager().read(new MxObjectID(new MxGUID(dId)));
				}
				catch (Exception any)
				{
					DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] error getting device by guid: " + any);
					node = null;
				}
			}

			if (node != null && user != null)
			{
				DebugOutput.log(SsoManager.ssoDebug, 15,"[SsoServlet] processing DID="+dId+", URL="+url);

				ssoUrl = SsoManager.createDeviceSsoUrl(url, node, user);
			}

			// If ssoUrl can't be created, redirect to the original.
			if (ssoUrl != null)
				response.sendRedirect(ssoUrl);
			else
				response.sendRedirect(url);
		}
		else
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			DebugOutput.log(SsoManager.ssoDebug, 5,"[SsoServlet] Got a bad SSO request");
		}
	}

	/**
	 * True when the URL's host is the one this server was asked by, or a name, full DNS name or address of a system
	 * in the repository.
	 */
	private static boolean isLinkedHost(String url, HttpServletRequest request)
	{
		String host = null;
		try
		{
			host = new URI(url).getHost();
		}
		catch (URISyntaxException e)
		{
			// not a URL the SSO links carry
		}
		return host != null && (host.equalsIgnoreCase(request.getServerName()) || Device.getDeviceByName(host) != null
		                        || Device.getDeviceByFullDNSName(host) != null || AddressableDevice.getDeviceByIpAddress(host) != null);
	}
}
