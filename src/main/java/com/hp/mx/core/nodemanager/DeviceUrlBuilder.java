package com.hp.mx.core.nodemanager;

/**
 * The base interface class to be used to help build device urls.
 * This is to abstract the logic to build urls from the base 
 * DeviceUrlType class.  Urls can be protocol irregular, and some
 * of the protocol information that is required (such as port numbers)
 * may not be available in the basic setup.  Very specific sub-url types
 * can be implemented by the use of this class and inserted into the
 * DeviceUrlType base class.  To use,  simply create a DeviceUrlType
 * object and setUrlBuilder(<class's fully class path>) on the new 
 * declared DeviceUrlType object. 
 * 
 */
public interface DeviceUrlBuilder
{
	/**
	 * method to get the URL string [usually implemented to call this method for viewing]
	 * @param theDevice		the current target node
	 * @param info	string containing the information to help build the
	 * 		url (such as port number, protocol, etc.)
	 * @param urlLink		the link value of the option the user selected for this device
	 * @param ssl	true if SSL enabled on server, false otherwise
	 * @param sso	true if SSO enabled on server, false otherwise
	 * @return	built url string (fully qualified)
	 */
	public String getUrlString(Device theDevice, String info, String urlLink, boolean ssl, boolean sso);

	/**
	 * method to get the implemented url's target
	 * @return	the url's defined target 
	 */
	public String getUrlTarget();
}
