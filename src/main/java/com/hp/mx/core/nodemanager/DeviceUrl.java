package com.hp.mx.core.nodemanager;

import java.io.Serializable;
import java.util.Locale;

/**
 * Class holding a specific node's instance to
 * a URL definition class.  Example of use would be 
 * when node %IP1% uses URL with local name
 * "LOCAL%COMPAQ%POWER%+%BLADE%MGR", these UrlInfo
 * objects would be stored under %IP1%.  The URL definition
 * itself is held by the associated DeviceUrlType.
 * 
 *
 */
public class DeviceUrl implements Serializable, Comparable
{
    /**
     * identifier used with java.io.serializable to make sure that the saved state can be
     * restored by a new VM running a newer, compatible version of the class.
     */
    static final long serialVersionUID = 1444188994566511829L;

	// information about and instance of a url type

	/**
	 * member storing the device key for the device that this instance is for.
	 */
	private int myDeviceKey;
	/**
	 * member storing the definition/descriptive information of this type of url
	 * [UrlName, UrlDescription, etc.]. 
	 */
	private DeviceUrlType myUrlType;
	/**
	 * member storing the urls setup information at the applicable device node
	 * (example of Link Name). 
	 */
	private String myUrlInfoString;

	/**
	 * constructor used to create an instance of this class.
	 * @param theDeviceKey	identifier used to obtain the actual device class.
	 * @param type			specific instance of the DeviceUrlType.
	 * @param urlInfo		string representing the urls setup information at the applicable device node. 
	 */
	public DeviceUrl(int theDeviceKey, DeviceUrlType type, String urlInfo)
	{
		myDeviceKey = theDeviceKey;
		myUrlType = type;
		myUrlInfoString = urlInfo;
	}

	/**
	 * method to get the associated devices key.
	 * @return	device's unique key
	 */
	public int getDeviceKey() { return myDeviceKey; }

	/**
	 * method to set the associated url type.
	 * @param type	instance of the DeviceUrlType
	 */
	public void setUrlType(DeviceUrlType type)
	{
		myUrlType = type;
	}

	/**
	 * method to get the associated url type.
	 * @return	returns the current assigned instance of DeviceUrlType
	 */
	public DeviceUrlType getUrlType() { return myUrlType; }

	/**
	 * method to set the device's url information string.
	 * @param s		url information string
	 */
	public void setUrlInfo(String s)
	{
		myUrlInfoString = s;
	}

	/**
	 * method to get the device's url information string.
	 * @return	associated url information string for this instance.
	 */
	public String getUrlInfo() { return myUrlInfoString; }

	/**
	 * method to build this instances url [will call the DeviceUrlType of this instance with
	 * the information from this object and its associated device]
	 * @param ssl	flag to indicate if using ssl on the callout to the device
	 * @param sso	flag to indicate if using single sign-on for the device
	 * @return		the built URL string, or null if the device cannot be found.
	 */
	public String getUrl(boolean ssl, boolean sso)
	{
		// The key is boxed to match the lookup; a device that is gone yields null here, so callers
		// must handle a null URL.
		Device theDevice = Device.getDeviceById(new Integer(myDeviceKey));

		if (theDevice == null) 
		{
			return null;
		}

		// The type's builder receives this instance's info string as the link part; the type
		// supplies its own shared info separately.
		return myUrlType.getUrl(theDevice, myUrlInfoString, ssl, sso);
	}

	/**
	 * method to get the url based on standard credentials (no ssl/no sso)
	 * @return	the built URL string.
	 */
	public String getUrl() { return getUrl(false, false); }

	/**
	 * method to get the local URL Name (LOCAL%+%MASTER%+%ENCLOSURE%+%NAME)
	 * @return	The local urls name.
	 */
	public String getUrlName() { return myUrlType.getUrlName(); }

	/**
	 * method to get the URL's description based on the systems default locale.
	 * @return	Description of the url type.
	 */
	public String getUrlDescription() { return myUrlType.getUrlDescription(Locale.getDefault().getLanguage()); }

	/**
	 * method to get the URL's description based on the passed in applicable locale (language).
	 * @return	Description of the url type.
	 */
	public String getUrlDescription(Locale locale) { return myUrlType.getUrlDescription(locale.getLanguage()); }

	
	/**
     * Convenience method to create a clone of this object.  The DeviceUrlType associated with the DeviceUrl
     * is shared with the clone, not copied.
     * @return	a clone of this object.
     */
    public Object clone()
    {
    	String urlInfStr = null;
    	
    	// Strings are immutable, so sharing the reference gives the clone an independent value in
    	// effect.
    	urlInfStr = myUrlInfoString;
    	DeviceUrlType clonedUrlType = myUrlType; // shared with the original, not copied
    	// Only the device key, type reference and info string are carried over; the clone is a new
    	// object, not produced by Object.clone.
    	DeviceUrl clonedUrl = new DeviceUrl(myDeviceKey, clonedUrlType, urlInfStr);
    	
    	return clonedUrl;
    }
    /**
     * takes care of sorting a set of DeviceURLs [by the current locale description]
     * 
     */
    public int compareTo(Object o)
    {
    	DeviceUrl dUrl = (DeviceUrl)o;
    	String thisDesc = getUrlDescription();
    	String thatDesc = dUrl.getUrlDescription();

    	// Null descriptions sort before any non-null one, and two nulls compare equal, so sorting
    	// never throws on a missing translation.
    	if (thisDesc == null && thatDesc == null)
    		return 0;
    	else if (thisDesc == null)
    		return -1;
    	else if (thatDesc == null)
    		return 1;
    	
    	// The description is looked up again rather than reused, so each comparison costs two more
    	// resource bundle reads on top of the two above.
    	return getUrlDescription().compareTo(dUrl.getUrlDescription());
    }
}
