package com.hp.mx.core.nodemanager;

import com.hp.mx.security.SsoManager;
import com.hp.mx.security.SsoSteSupport;
import com.hp.mx.utilities.DebugOutput;

public class DeviceUrlBuilderRemote implements DeviceUrlBuilder
{
	public DeviceUrlBuilderRemote() {}

	public String getUrlString(Device d, String info, String urlLink, boolean ssl, boolean sso)
	{
	    /* Retrieve the link name */
	    String name = d.getDeviceLinkName();

	    /* Retrieve the relative url and test for null */
	    String relUrl = info, proto = "http://";
	    // A literal "null" string is treated like a missing info value.
	    if ((info==null) || (info.equals("null"))) relUrl="";

	    // if we want to check for ssl, and the device we are checking supports ssl...
	    if( ssl || (sso && d.getSsoSupport() > 0 /*SSO_TYPE_NONE*/ ) ) 
	    {
	    	// assume that we are all or nothing and use https
            proto = "https://" ;
            
            // if info starts with a port, map it to the matching ssl port
	    	if( info != null && info.length() > 0 && info.startsWith(":") )
	    	{
	        	try
	        	{
	            	// Expects info like ":2301/path"; with no slash, indexOf gives -1 and
	            	// substring throws, which the catch turns back into the unmapped info.
	            	int slash = info.indexOf("/", 1);
	            	String port = info.substring(1, slash);
	            	int portNum = Integer.parseInt(port);
	            	port = SsoSteSupport.mapSslPort(portNum);
	        		relUrl = port + info.substring(slash);
	    	     	DebugOutput.log( SsoSteSupport.supportDebug, 20, "[dubr] Built secure URL- " + relUrl );
	        	}
	        	catch (Exception e) 
	        	{
	            	DebugOutput.log( SsoSteSupport.supportDebug, 5, "[dubr] Error building secure URL " + e );
	            	// On any failure the original info is kept, so the URL still uses https but
	            	// with the unmapped port.
	            	if(info == null) relUrl = "" ; else relUrl = info;
	        	}
	    	}
	    }
	    
	    /** 
	     * A device link starting with "https" forces the https protocol; the
	     * leading "https" is dropped from the link before it is appended.
	     */
	    if (urlLink.toLowerCase().startsWith("https"))
	    {
	    	proto = "https://";
	    	urlLink = urlLink.substring(5);		//drops the leading "https"
	    }
	    
	    /* Build the link */
	    String urlString = new String( proto + name + relUrl + urlLink );


	    /* Add the SSO */
	    if ( sso && d.getSsoSupport() > 0 /*SSO_TYPE_NONE*/ )
	    {
	        // SSO wrapping happens last, around the fully built URL, keyed by the device's
	        // database key.
	        String secureUrl = SsoManager.createXePageSsoUrl (urlString, d.getDeviceDbKey());
			return secureUrl;
	    }

	    return urlString;
	}

	public String getUrlTarget() { return "workspace"; }
}
