/*
 * Runs outgoing HTTP methods against devices through their STE proxy by swapping each method's URI
 * for a signed URL built by SsoSteSupport.convertUrl before executing it. Refused requests do not
 * throw; the method object is given a status code (401, 404, 405 or 500) and is not sent, so
 * callers must read its status code afterwards. The node-based overload checks the node's STE
 * support attribute and then delegates to the user-based overload, which checks the access level
 * and the method name. The test method sends only a GET of the root path, under the fixed test
 * user name at user level.
 */
package com.hp.mx.security;

import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpsException;

public class SteManager
{
  	public static DebugSubsystem steDebug = DebugOutput.getDebugSubsystem("STE");

   	public static void executeMethod( HttpMethodBase meth, MxUser user, int accessLevel) throws IOException, HttpsException
	{
		DebugOutput.log(steDebug, 30,"[STE] executeMethod( " + meth.getURI() + ", " + (user != null ? user.getNameString() : "null") + ", " + accessLevel + ")");

		// capture base url string
		String url = meth.getURI().toString();
		// Any level above LEVEL_NONE (0) passes here; convertUrl signs this same level, and with
		// no webapp access given, a positive level is what lets it build a URL at all.
		if (accessLevel > SsoSteSupport.LEVEL_NONE)
		{
			// base url string is saved in case a conversion failure occurs - may have to inspect it.
			String methodName = meth.getName();
			if ((methodName.equalsIgnoreCase("get")) || (methodName.equalsIgnoreCase("post")))
			{
				// convertUrl returns its input URL unchanged when no device key, server name or
				// signature can be obtained, so a result equal to the original string marks
				// failure; a success points at the same host, with the port mapped by mapSslPort
				// and the path /Proxy/STE.
				URL steUrl = SsoSteSupport.convertUrl(url, SsoSteSupport.MD_PROXY_STE, user.getNameString(), accessLevel, null);

				// if the 2 strings match, a conversion error has occurred
				if (url.equals(steUrl.toString()))
				{
					DebugOutput.log(steDebug, 1,"[STE] executeMethod: did not convert URL " + url);
					meth.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				else
				{
					// url conversion succesful - issue request
					meth.setURI(steUrl.toString());
					// The URI is replaced only after a successful conversion, so a refused method
					// still holds its original URI.
					MxHttpClientManager.executeMethod(meth);
				}
			}
			else
			{	// Only GET and POST are valid methods for STE
				DebugOutput.log(steDebug, 10,"[STE] executeMethod: invalid method "+url);
				meth.setStatusCode(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			}
		}
		else
		{
			DebugOutput.log(steDebug, 10,"[STE] 401: " + user.getNameString() + " does not have STE rights. Not running " + url);
			meth.setStatusCode(HttpServletResponse.SC_UNAUTHORIZED);
		}

		DebugOutput.log(steDebug, 25,"[STE] Response = " + meth.getStatusCode());
	}


   	public static void executeMethod( HttpMethodBase meth, MxUser user, MxNode node, int accessLevel) throws IOException, HttpsException
	{
		DebugOutput.log(steDebug, 30,"[STE] executeMethod( " + meth.getURI() + ", " + user.getNameString() + ", " + node.getNameString() + ", " + accessLevel + ")");

		int steSupportLevel = 0;
		String steSupport = node.getAttribute("compaq.security.stesupport");
		if (steSupport != null)
		{
			DebugOutput.log(steDebug, 30,"[SSO] STE attribute on target " + node.getNameString() + ": " + steSupport);
			// A value such as "2" gives level 2 and passes the check below; a non-numeric value
			// makes parseInt throw NumberFormatException out of this method before any status is
			// set.
			steSupportLevel = Integer.parseInt(steSupport);
		}
		else
		{
			DebugOutput.log(steDebug, 10,"[SSO] No STE attribute on target " + node.getNameString());
		}

		// the node needs an STE support level of at least 1
		if (steSupportLevel >= 1)
			executeMethod( meth, user, accessLevel);
		else
		{
			DebugOutput.log(steDebug, 10,"[STE] 404: No STE on device. Not running " + meth.getURI());
			meth.setStatusCode(HttpServletResponse.SC_NOT_FOUND);
		}
	}

   	public static void executeTestMethod( HttpMethodBase testMeth) throws IOException, HttpsException
	{
		DebugOutput.log(steDebug, 30,"[STE] executeTestMethod()");

		String methodName = testMeth.getName();
		if (methodName.equalsIgnoreCase("get"))
		{
			String url = testMeth.getURI().toString();

			// only the root path may be requested by the test method
			if (testMeth.getPath().equals(SsoSteSupport.TEST_REQUEST_URL))
			{
				// LEVEL_USER survives only because the file part is exactly "/"; convertUrl drops
				// the test user to LEVEL_NONE otherwise, so a root path with a query string leaves
				// the URL unconverted and ends in 500.
				URL steUrl = SsoSteSupport.convertUrl(url, SsoSteSupport.MD_PROXY_STE, SsoSteSupport.TEST_REQUEST_USERNAME,  SsoSteSupport.LEVEL_USER, null);

				// if the 2 URL's match, a conversion error has occurred
				if (url.equals(steUrl.toString()))
				{
					DebugOutput.log(steDebug, 1,"[STE] executeTestMethod: did not convert URL " + url);
					testMeth.setStatusCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
				else
				{
					// URL conversion successful - run the test method
					testMeth.setURI(steUrl.toString());
					MxHttpClientManager.executeMethod(testMeth);
				}
			}
			else
			{
				DebugOutput.log(steDebug, 10,"[STE] executeTestMethod: invalid URL "+url);
				// Status 405 is reported for a disallowed path as well as for a disallowed method.
				testMeth.setStatusCode(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			}

		}
		else
		{
			DebugOutput.log(steDebug, 10,"[STE] executeTestMethod: invalid method: "+methodName);
			testMeth.setStatusCode(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
		DebugOutput.log(steDebug, 25,"[STE] Response = " + testMeth.getStatusCode());
	}
}
