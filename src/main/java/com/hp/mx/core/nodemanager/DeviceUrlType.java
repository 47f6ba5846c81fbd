package com.hp.mx.core.nodemanager;

import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.portal.applet.utilities.resources.UIBundle;
import com.hp.mx.utilities.ApiUtility;

/**
 * DeviceType based class for managing the URL for a device. This class lists
 * that URLs that are valid for a devices node and for each node it also defines
 * the details on how to build the actual HREF.
 * 
 * 
 */
public class DeviceUrlType implements DeviceUrlNamesIfc
{
	
	/**
	 * Private URL Prop setter method.
	 * 
	 * @param PropertyName //Name of the property
	 * @param language //locale language
	 * @param val //value to set
	 * @return //flag to indicate success or failure of event
	 */
	private boolean setUrlProperty(String PropertyName, String language, String val)
	{
		boolean ret = false;

		// Resources are keyed by this type's url name, so the name must be set before any property
		// is stored.
		ret = ApiUtility.addResourceString("DeviceUrl", getUrlName(), PropertyName, language, val, null);
		return ret;
	}

	/**
	 * Private method to get the device url related resource bundle. 
	 * 
	 * @param lang language to retrieve
	 * @return Reference to the UIBundle that supports the device urls
	 */
	private UIBundle getDeviceUrlsUIBundle(String lang)
	{
		UIBundle deviceurlBundle = ApiUtility.getResourceClassBundle("DeviceUrl", lang);
		return deviceurlBundle;
	}

	/**
	 * Get text from a property file of the urlname we passed in retrieving text according to PropertyName
	 * 
	 * @param PropertyName The Property name you are looking for
	 * @param uibunLang language to retrieve
	 * @return The property value
	 */
	private String getUrlProperty(String PropertyName, String uibunLang)
	{
		UIBundle uibun;

		// A null language falls back to English.
		if(uibunLang == null)
			uibun = getDeviceUrlsUIBundle("en");
		else
			uibun = getDeviceUrlsUIBundle(uibunLang);

		// Keys take the form "DeviceUrl_<urlName>_<property>", e.g. "DeviceUrl_X_LinkString".
		return uibun.getString("DeviceUrl_"+getUrlName()+"_"+PropertyName);
		
	}

	/**
	 * Method to set the language specific url description
	 * 
	 * @param language //locale language
	 * @param val //value to set
	 * @return //flag to indicate success or failure of event
	 */
	public boolean setUrlLinkDisplay(String language, String val)
	{
		//removes a leading 'compaq ' prefix if there is one.
		if (val != null && val.toLowerCase().startsWith("compaq "))
			val = val.substring(7);
		
		// An unchanged value skips the resource write and reports success.
		if (UrlDescStr != null && (UrlDescStr.equals(val) == true))
		{
			UrlDescStr = val;
			return true;
		}
		UrlDescStr = val;
		return setUrlProperty("LinkString", language, UrlDescStr);
	}

	/**
	 * Method to get the language specific url description
	 * 
	 * @param lang language to retrieve
	 * @return The language specific url description
	 */
	public String getUrlDescription(String lang)
	{
		// Each read caches the last looked-up language's text in UrlDescStr, which the setter then
		// compares against.
		UrlDescStr = getUrlProperty("LinkString", lang);
		return UrlDescStr;
	}

	/**
	 * Creates a url type and instantiates its url builder
	 * 
	 * @param name //unique url name
	 * @param type //app type flags
	 * @param priv //privilege
	 * @param info //parameter information
	 * @param urlBuilder //url className string
	 * @param statusSrc
	 */
	public DeviceUrlType(String name, int type, MxSubjectPrivilege priv, String info, String urlBuilder,String statusSrc) 
	{
		// Name is required because hashCode and equals lowercase it.
		assert name != null;

		//sets the variables
		UrlName = name;
		UrlAppType = type;

		//privilege class.
		myPriv = priv;

		//sets the url information.
		if (info == null)
			UrlInfo  = "";
		else
			UrlInfo = info;
		
		UrlBuilder = urlBuilder;
		
        // A null source name leaves no status source.
        if (statusSrc != null)
        		UrlDeviceStatusSource = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource(statusSrc);
        else
        		UrlDeviceStatusSource = null;

        
       try
       {
    		// A builder class that cannot be loaded or created is ignored, leaving uBuilder null,
    		// so later getUrl and getTarget calls throw NullPointerException.
    		uBuilder = (DeviceUrlBuilder)Class.forName(UrlBuilder).newInstance();
       }
       catch (java.lang.ClassNotFoundException e) {}
       catch (java.lang.IllegalAccessException e){}
       catch (java.lang.InstantiationException e){}
	}

    /**
     * Method to get the final url to launch
     * 
     * @param theDevice
     * @param info
     * @param ssl
     * @param sso
     * @return the final ure that was built
     */

    public String getUrl(Device theDevice, String info, boolean ssl, boolean sso)
    {
    		// The type's own info goes in as the builder's info and the caller's info as its link.
    		return uBuilder.getUrlString(theDevice, UrlInfo, info, ssl, sso);
    }

    /**
     * Method to get the final url to launch
     * 
     * @param theDevice
     * @param info
     * @param ssl
     * @return the final url that was built
     */
    public String getUrl(Device theDevice, String info, boolean ssl)
    {
    		// This overload always requests SSO.
    		return uBuilder.getUrlString(theDevice, UrlInfo, info, ssl, true);
    }

    /**
     * Method to get the final url to launch
     * 
     * @param theDevice
     * @param info
     * @return the final url that was built
     */
    public String getUrl(Device theDevice, String info)
    {
    		return getUrl(theDevice, info, false);
    }
    /**
     * Method to get the URL target
     * 
     * @return //string representing url target
     */
    public String getTarget()
    {
    		return uBuilder.getUrlTarget();
    }
    
    /**
     * Method to set the privilege class used to access this URL
     * 
     * @param priv //privilege
     */
    public void setUserClass(MxSubjectPrivilege priv)
    {
    		// dataChanged marks the type as modified only when the privilege actually differs.
    		if (myPriv == null || (myPriv.equals(priv) == false))
    		{
    			dataChanged = true;
    			myPriv = priv;
    		}
    }

    /**
     * method to get the privilege class associated with this url 
     * 
     * @return //the associated privilege
     */
    public MxSubjectPrivilege getPriv() { return myPriv; }
    
    /**
     * method to set this url type's app type flags (for use in the display engine)
     * 
     * @param type
     */
    public void setType(int type)
    {
    		if (UrlAppType != type)
    		{
    			dataChanged = true;
    			UrlAppType = type;
    		}
    }

    /**
     * method to get this url's app type flag (for use in the display engine)
     * 
     * @return //the app type flag.
     */
    public int getType() { return UrlAppType; }

    /**
     * method to get the unique url name
     * 
     * @return //the unique url name associated with this url.
     */
    public String getUrlName() { return UrlName; }
    
    /**
     * method to actually set the url name
     * 
     * @param urlName //the url name associated with this url.
     */
    private void setUrlName(String urlName) 
    {
    		assert urlName != null;

    		UrlName = urlName;
    }

    /**
     * method to get the url builder class used to build this DeviceUrlType
     * 
     * @return //The url builder for this DeviceUrlType
     */
    public String getUrlBuilder(){ return UrlBuilder; }

    /**
     * method to set the url builder class used to build this DeviceUrlType
     * 
     * @param urlBuilder //the class used to build the url.
     */
    public void setUrlBuilder(String urlBuilder)
    {
 		// A null on either side always counts as a change and reloads the builder.
 		if ((UrlBuilder == null || urlBuilder == null) || (UrlBuilder.equals(urlBuilder) == false))
 		{
 			UrlBuilder = urlBuilder;

 	        try
 	        {
 	     		uBuilder = (DeviceUrlBuilder)Class.forName(UrlBuilder).newInstance();
 	        }
 	        catch (java.lang.ClassNotFoundException e) {}
 	        catch (java.lang.IllegalAccessException e){}
 	        catch (java.lang.InstantiationException e){}
			// dataChanged is set even if loading the new builder failed, with the old builder
			// instance kept.
			dataChanged = true;
 		}    
    }
    /**
     * method to get the URLs String information. [example could be any
     * singular piece of information used by the unique url builder to
     * create the url]
     * 
     * @return //the url string
     */
    public String getUrlInfo() { return UrlInfo; }

    /**
     * method to set the URLs String information.
     * 
     * @param info //the string containing the specific url information
     */
    public void setUrlInfo(String info)
    {
		// A null on either side always counts as a change.
		if (info == null || UrlInfo == null || (info.equals(UrlInfo) == false))
		{
			dataChanged = true;
			UrlInfo = info;
		}
    }

    /**
     * standard toString override
     * 
     * @return	the unique url name string
     */
    public String toString() { return UrlName; }

    /** 
     * returns the device status source that is designated to help with this type of URL. 
     * 
     * @return the device status source, or null if none has been designated
     */
    public DeviceStatusSource getStatusSource() { return UrlDeviceStatusSource; }
    /** 
     * Method to get the name of the device status source that is designated to help with this type of URL. 
     * 
     * @return the device status source name, or an empty string if none has been designated
     */
    public String getStatusSourceName()
    {
    		if (UrlDeviceStatusSource == null)
    			return "";
    		else
    			return UrlDeviceStatusSource.getName();
    }
    /**
     * Method to set the status source by name
     * 
     * @param statusSrc
     */
    public void setStatusSource(String statusSrc)
    {
    		DeviceStatusSource oldSS = UrlDeviceStatusSource;
    		if (statusSrc != null)
    			UrlDeviceStatusSource = NodeStatusSourceManager.getDefaultManager().getDeviceStatusSource(statusSrc);
    		else
    			UrlDeviceStatusSource = null;
    		// Compared by reference, so a lookup returning a different object for the same name
    		// still marks a change.
    		if (UrlDeviceStatusSource != oldSS) dataChanged = true;
    }
    /**
     * Method to set the passed in status source
     * 
     * @param statusSrc
     */
    public void setStatusSource(DeviceStatusSource statusSrc)
    {
    		DeviceStatusSource oldSS = UrlDeviceStatusSource;
    		UrlDeviceStatusSource = statusSrc;
    		if (UrlDeviceStatusSource != oldSS) dataChanged = true;
    }

    public static final int DEVICE_URL_VIEW = 2;

    boolean dataChanged = false;

    /**
     * INSTANCE VARIABLES
     */
    String UrlName, UrlBuilder = "", UrlInfo = "";		//unique url name, builder class name and url information
    String UrlDescStr= "";	//string translation for the local url 
    DeviceStatusSource UrlDeviceStatusSource = null;//source of device status 
    int UrlAppType = 0;								//flag for the apptypes system knowledge
    MxSubjectPrivilege myPriv = null;				//privilege class of the mgmt app.
    DeviceUrlBuilder uBuilder = null;				//the class used to build the default type
    
    public int hashCode()
    {
    		// Lowercased to stay consistent with the case-insensitive equals.
    		return getUrlName().toLowerCase().hashCode();
    }
    
    public boolean equals(Object obj)
    {
    		if (obj instanceof DeviceUrlType == false)
    			return false;
    
    		DeviceUrlType compObj = (DeviceUrlType)obj;
    		
    		return getUrlName().equalsIgnoreCase(compObj.getUrlName());
    }
}
