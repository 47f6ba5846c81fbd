package com.hp.mx.security;

import com.hp.mx.core.controllers.MxUserController;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxKeystore;
import com.hp.mx.utilities.XERand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpMethodBase;

/**
  This class generates signed single sign on and STE URLs for devices.
 */

public class SsoSteSupport
{
  	public static DebugSubsystem supportDebug = DebugOutput.getDebugSubsystem("SsoSteSupport");

	public static final String HTTPS_HDR = "https://";

	// Validation levels
	public static final int LEVEL_ADMIN = 4;
	public static final int LEVEL_OPERATOR = 3;
	public static final int LEVEL_USER = 2;
	/**
	 * convertUrl signs only when deviceAccess is above LEVEL_NONE or a non-empty webapp access
	 * list is given.
	 */
	public static final int LEVEL_NONE = 0;

	/**
	 * The MD_PROXY_SSO and MD_PROXY_STE constants define the proxy paths on the device used for SSO and STE requests.
	 */
	public static final String MD_PROXY_SSO = "/Proxy/SSO";
	public static final String MD_PROXY_STE = "/Proxy/STE";

	/**
	 * The device id and target url parameter names are constants that HTML and JSP code will use to send
	 * those parameters to the SsoServlet for dynamic SSO conversion
	 */
	public static final String DEVICE_ID_PARAM = "?DID=";
	/**
	 * SsoServlet finds these markers in the raw query string with indexOf and lastIndexOf, so
	 * links must contain them literally. getQueryString excludes the leading '?', so "?DID=" must
	 * appear inside the query itself.
	 */
	public static final String TARGET_URL_PARAM = "&URL=";

    /**
     * convertUrl overrides the access for this user name, compared case-insensitively: LEVEL_USER
     * for the root file "/", LEVEL_NONE for anything else.
     */
    public static final String TEST_REQUEST_USERNAME = "IM7_SYSTEM_TEST_REQUEST";
    public static final String TEST_REQUEST_URL = "/";

    /**
     * This function takes a URL string and based on the userId, converts the URL into one that is signed
     * with the server's private key.  The proxy parameter is the path on the device the signed request is sent to.
     *
     * @param url The target URL that needs to be ssl-ized
     * @param proxy The proxy page that will be replacing the original resource
     * @param userId The User ID of the current user
     *
     * @return The converted URL, or the unconverted URL if it could not be converted
     * @throws IOException Error reading from the generated url
     *
     * @deprecated
     */
    static URL convertUrl(String url, String proxy, int userId) throws IOException
    {
        DebugOutput.log(supportDebug, 0,"[SsoSteSupport] DEPRECATED convertUrl("+url+","+proxy+", "+userId+")");

    	URL u = null;
    	try
    	{
    		u = new URL(url);
    	}
    	catch (MalformedURLException mue)
    	{
    		DebugOutput.log(supportDebug, 1,"[SsoSteSupport] Error converting url " + url + "\n" + mue);
    	}
        return convertUrl(u, proxy, userId);
    }

    /**
     * This function takes a URL and based on the userId, converts the URL into one that is signed
     * with the server's private key.  The proxy parameter is the path on the device the signed request is sent to.
     *
     * @param url The target URL object that needs to be ssl-ized
     * @param proxy The proxy page that will be replacing the original resource
     * @param userId The User ID of the current user
     *
     * @return The converted URL, or the unconverted URL if it could not be converted
     * @throws IOException Error reading from the generated url
     *
     * @deprecated
     */
    static URL convertUrl(URL url, String proxy, int userId) throws IOException
    {
    	DebugOutput.log(supportDebug, 0,"[SsoSteSupport] DEPRECATED convertUrl("+url+","+proxy+", "+userId+")");

        String userName = null;

        //Get username from user id
        try
        {
			// A failed user lookup leaves userName null, and the URL is returned unchanged.
			MxObjectID uID = new MxObjectID(new MxUser(), userId);
	        MxUser user = MxUserController.getDefaultController().getUser(uID);
			userName = user.getNameString();
        } catch (MxException e)
        {
	    	DebugOutput.log(supportDebug, 5,"[SsoSteSupport] Error converting user " + e);
        }

        // LEVEL_NONE with no webapp access fails the access check in convertUrl, so this path
        // returns the URL unconverted unless the user name is the test request name.
        if (url != null && userName != null)
        	return convertUrl(url, proxy, userName, LEVEL_NONE, null);
        else
        	return url;
    }

    /**
     * This function takes a URL string and based on the device access, webapp access, and username, converts the URL into one that is signed
     * with the server's private key.  The proxy parameter is the path on the device the signed request is sent to.
     *
     * @param url The target URL that needs to be ssl-ized
     * @param proxy The proxy page that will be replacing the original resource
     * @param userName The Username of the current user
     * @param deviceAccess The access level of the current user on the device (usually 0, 2, 3, 4)
     * @param webappAccess A comma separated list of webapp resources and user access levels (/webapp1/resource1:3,/webapp1/resource2:2, etc ...)
     *
     * @return The converted URL, or the unconverted URL if it could not be converted
     * @throws IOException Error reading from the generated url
     */
     static URL convertUrl(String url, String proxy, String userName, int deviceAccess, String webappAccess) throws IOException
     {
    	DebugOutput.log(supportDebug, 30,"[SsoSteSupport] convertUrl("+url+","+proxy+", "+userName+", "+deviceAccess+", "+webappAccess+")");
    	URL u = null;
    	try
    	{
    		u = new URL(url);
    	}
    	catch (MalformedURLException mue)
    	{
    		DebugOutput.log(supportDebug, 1,"[SsoSteSupport] Error converting url " + url + "\n" + mue);
    	}
    	return convertUrl(u, proxy, userName, deviceAccess, webappAccess);
     }

    /**
     * Returns the same URL object on any failure; callers detect failure by comparing strings. The
     * device key is fetched over the network before any access check.
     */
    static URL convertUrl(URL url, String proxy, String userName, int deviceAccess, String webappAccess) throws IOException
    {
    	DebugOutput.log(supportDebug, 30,"[SsoSteSupport] convertUrl("+url+","+proxy+", "+userName+", "+deviceAccess+", "+webappAccess+")");

        String signatureString = null;
        String XeServer = null;
        String ConvertedUrlString = null;

        //Get the device validation key
        String key = requestDeviceValidationKey(url);
        // An empty response body counts the same as a failed key request.
        if (key != null && key.length() > 0)
        {
			// system test requests only get access to the root URL
        	if (userName.equalsIgnoreCase(SsoSteSupport.TEST_REQUEST_USERNAME))
			{
			   	// getFile includes the query string, so "/?x" is not treated as the root.
			   	if (url.getFile().equalsIgnoreCase(SsoSteSupport.TEST_REQUEST_URL))
					deviceAccess = SsoSteSupport.LEVEL_USER;
				else
				{
					// non-root access should always fail
					deviceAccess = SsoSteSupport.LEVEL_NONE;
				}
			}

			String urlString = null;
            if (deviceAccess > 0 || (webappAccess != null && webappAccess.length() > 0))
            {
                //Get the XE server name from the server certificate
                XeServer = "";
    			// Takes the CN value up to the comma before the next attribute. Example: "CN=mgr1,
    			// OU=Ops" gives start 3, the next '=' at 11 and the comma at 7, so XeServer is
    			// "mgr1". With no later attribute, the rest of the string is used. One pair of
    			// surrounding quotes is removed.
    			String subjectDN = MxKeystore.getDefaultKeyStore().getServerCertificate().getSubjectDN().getName();
				int start = subjectDN.indexOf("CN=");
				if (start >= 0)
				{
					start += 3;
					int end = subjectDN.indexOf("=", start); 	// look for additional attributes in name
					if (end < 0)
						end = subjectDN.length();				// none found, so read rest of string
					else
					{
						end = subjectDN.lastIndexOf(',', end);	// back up to start of attribute field
					}

					// strip specified CN name
					XeServer = subjectDN.substring(start, end);

					if (XeServer.startsWith("\""))
						XeServer = XeServer.substring(1);
					if (XeServer.endsWith("\""))
						XeServer = XeServer.substring(0, XeServer.length() - 1);
				}

    			if (XeServer == null)
                {
                    try
    	            {
    	                XeServer = InetAddress.getLocalHost().getHostName();
    	            }
    	            catch (UnknownHostException uhe)
    	            {
    	            	DebugOutput.log(supportDebug, 1,"[SsoSteSupport] Could not get local server name\n" + uhe);
    	            }
                 }

                if (XeServer != null)
                {
                    String Username = userName;

                    urlString = url.toString();

                    // generate the data string that will be signed. Include webapp access if it exists
                    String dataString = null;
                    if (webappAccess == null)
                    	dataString = key + ":" + XeServer + ":" + Username + ":" + deviceAccess + ":" + urlString;
                    else
                    	dataString = key + ":" + XeServer + ":" + Username + ":" + deviceAccess + ":" + webappAccess + ":" + urlString;

                    DebugOutput.log(supportDebug, 25,"[SsoSteSupport] URL Data (pre-sign) is: " + dataString);

                    // get the signature based on the key+userName+accessLevel+url
                    signatureString = sign(dataString);

                    //Build the new URL
                    if (signatureString != null)
                    {
                        // Parameter values are appended without encoding. The original URL goes
                        // last, so any '&' or '?' inside it stays in the URL value.
                        String sslPort = mapSslPort(url.getPort());
                        ConvertedUrlString = new String(HTTPS_HDR + url.getHost() + sslPort + proxy +
                                    "?TKN=" + signatureString +
                                    "&KEY=" + key +
                                    "&XE=" + XeServer +
                                    "&UN=" + Username +
                                    "&UA=" + deviceAccess +
                                    ((webappAccess != null && webappAccess.length() > 0) ? ("&WA=" + webappAccess) : "") +
                                    "&URL=" + urlString);
                    }
                    else
                        DebugOutput.log(supportDebug, 2,"[SsoStesupport] No signature generated. Not converting " + url.toString());

                }
                else
                    DebugOutput.log(supportDebug, 2,"[SsoSteSupport] No XE server name. Not converting " + url.toString());
            }
            else
    	   		DebugOutput.log(supportDebug, 8,"[SsoSteSupport] " + userName + " does not have adequate device access. Not converting " + url.toString());
        }
        else
	   		DebugOutput.log(supportDebug, 5,"[SsoSteSupport] No device nonce. Not converting " + url.toString());

        // When no signed string was built, or it fails to parse, the input URL is returned as is.
        URL ConvertedUrl = url;
        if (ConvertedUrlString != null)
        {
           	try
        	{
        		ConvertedUrl = new URL(ConvertedUrlString);
        	}
        	catch (MalformedURLException mue)
        	{
        	   	DebugOutput.log(supportDebug, 3,"[SsoSteSupport] Error converting final URL " + ConvertedUrlString + "\n" + mue);
        	   	ConvertedUrl = url;
        	}
        }

        DebugOutput.log(supportDebug, 25, "[SsoSteSupport] Final URL conversion: " + ConvertedUrl.toString());

        return ConvertedUrl;
    }


    /**
     * This function takes a data string and signs it with the server's private key.  The signed bytes
     * are converted to a hex string and returned
     *
     * @param dataString a formatted string of the DeviceKey:XEServer:UserName:Access:OriginalURL to be signed
     *
     * @return The converted signature of the source data string, null if there is an error
     */
    private static String sign(String dataString)
    {
		DebugOutput.log(supportDebug, 30,"[SsoSteSupport] sign(): " + dataString);

        Signature signatureGenerator = null;
        Key privateKey = null;
        String signatureString = null;

        //Sign the data string
        try
        {
            // Characters outside US-ASCII are encoded as '?' in the signed bytes.
            byte[] data = dataString.getBytes("US-ASCII");
            signatureGenerator = Signature.getInstance("SHA1withRSA");
            MxKeystore theKeystore = MxKeystore.getDefaultKeyStore();
            privateKey = theKeystore.getPrivateKey();
            SecureRandom rg = XERand.newRNG(false);
            signatureGenerator.initSign((PrivateKey) privateKey, rg);
            signatureGenerator.update(data);
            byte[] signature = signatureGenerator.sign();
            signatureString = bytesToString(signature);
        }
        catch (Throwable e)
        {
            // Any Throwable, Errors included, gives a null signature, so the URL is left
            // unconverted.
            DebugOutput.log(supportDebug, 1,"[SsoSteSupport] signing error: " + e);
            signatureString = null;
        }

		DebugOutput.log(supportDebug, 30,"[SsoSteSupport] sign() done, length: " + (signatureString != null ? signatureString.length() : 0));

        return signatureString;
    }


	/**
	 * This function requests a device validation key from the target URL's host using Proxy/GetKey.
	 *
	 * @param url The target URL with the device host name needing the key
	 *
	 * @return The device validation key retrieved from the device
	 * @throws IOException Error reading from the key generator.
	 */
    private static String requestDeviceValidationKey(URL url) throws IOException
    {
		// The key comes over HTTPS from the same host and mapped port that the signed URL will
		// point to.
		String strKeyUrl = HTTPS_HDR + url.getHost() + mapSslPort(url.getPort()) + "/Proxy/GetKey";

		DebugOutput.log(supportDebug, 25,"[SsoSteSupport] Requesting device validation key: " + strKeyUrl);

		String validationKey = null;
		HttpMethodBase keyRequest = MxHttpClientManager.getMethod("GET", strKeyUrl);
		try
		{
			MxHttpClientManager.executeMethod(keyRequest);
			int response = keyRequest.getStatusCode();
			DebugOutput.log(supportDebug, 25,"[SsoSteSupport] response for key request: " + response);
			// Any status other than 200 leaves the key null. The body is returned exactly as
			// received.
			if (response == HttpServletResponse.SC_OK)
				validationKey = keyRequest.getResponseBodyAsString();
		}
		catch (IOException e)
		{
			DebugOutput.log(supportDebug, 5,"[SsoSteSupport] IO error getting device key " + e);
			validationKey = null;
		}
		catch (Exception e)
		{
			DebugOutput.log(supportDebug, 5,"[SsoSteSupport] unexpected error getting device key " + e);
			validationKey = null;
		}
		finally
		{
			// Runs on every path, so the connection is released even after an exception.
			if (keyRequest != null)
				keyRequest.releaseConnection();

			DebugOutput.log(supportDebug, 25,"[SsoSteSupport] validation key: " + validationKey);
		}

		return validationKey;
	}


	/**
	 * This function converts an array of bytes to a hex string
	 *
	 * @param bytes the byte array to convert
	 *
	 * @return a string with each byte of the byte array represented by two characters
	 */
	public static String bytesToString(byte[] bytes)
	{
		// Two lowercase hex digits per byte, so the output is twice the input length. Example: 10
		// gives "a", padded to "0a". -1 is sign-extended to "ffffffff", and its last two digits
		// "ff" are kept.
		String byteString = "";
		for (int i=0; i<bytes.length; i++)
		{
			Byte newby = new Byte(bytes[i]);
			String hex = Integer.toHexString(newby.intValue());
			if (hex.length() == 1)
				hex = "0" + hex;
			else if (hex.length() > 2)
				hex = hex.substring(hex.length()-2);
			else if (hex.length() == 0)
			{
				hex = "00";
				DebugOutput.log(supportDebug, 1,"[SsoSteSupport] Error converting bytes to string.");
			}
			byteString = byteString + hex;
		}

		return byteString;
	}

	/** This function returns the SSL port suffix that corresponds to the input port
	 *
	 * @param port The input port number
	 *
	 * @return ":" and the agents' SSL port (setting HttpAgentSSLPort, 2381) for ports 2301 and 2381, otherwise an empty string
	 */
	 public static String mapSslPort( int port)
	 {
		String sslPort = "";
		switch (port)
		{
			// Both ports map to ":" plus the configured agent SSL port. Any other port, including
			// -1 for a URL with no port, maps to "", so the https default port is used.
			case 2301:
			case 2381:
				sslPort = ":" + GlobalSettings.getPropertyAsInt("HttpAgentSSLPort", 2381);
				break;
			default:
				break;
		}
		return sslPort;
	}

	/** This function returns the SSL port suffix that corresponds to the input port
	 *
	 * @param port The input port number as a string
	 *
	 * @return ":" and the agents' SSL port (setting HttpAgentSSLPort, 2381) for ports 2301 and 2381, otherwise an empty string
	 */
	 public static String mapSslPort( String port)
	 {
		int portVal = 0;
		try
		{
			// A null or non-numeric string throws NumberFormatException, so it falls back to port
			// 0 and then to "".
			Integer parsedPort = new Integer(port);
			portVal = parsedPort.intValue();
		}
		catch (NumberFormatException nfe)
		{
			// default to 0 if there isn't a port
		}
		return mapSslPort(portVal);
	}


}
