package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxIdentifiable;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Status source of a device.
 */
public class DeviceStatusSource implements StatusSourcesIfc, Serializable, MxIdentifiable {
	
	static final long serialVersionUID = 4245211084957939948L;
	
	private static final int THE_STATUS_SOURCE_ID_FOR_GUID = 314;
	private static final String THE_STATUS_SOURCE_ID_STRING_FOR_GUID = "NodeStatusSources";
	
	private String Name = null;
	private Integer SourceId = null;
	
	private String ClassName = null;
	
	private boolean isInOverall = false;
	private String eventTypeToSend = null;
	
	private MxGUID statusSrcGuid = null;
	
	/**
	 * handlerClassName must not be null. Only the "compaq.devStatus.overall" handler (matched
	 * case-insensitively) counts toward overall status and has an event type; for every other
	 * source eventTypeToSend() returns null.
	 */
	public DeviceStatusSource(Integer sourceid, String name, String handlerClassName) {
		Name = name;
		SourceId = sourceid;
		setHandlerClassName(handlerClassName);
		if (handlerClassName.equalsIgnoreCase("compaq.devStatus.overall")) {
			isInOverall = true;
			eventTypeToSend = "compaq.devstatus.overall";	
		}
	}
	
	/** $Override
	 *  This method returns the class ID defined in the Class Index (16bit).  
	 *   
	 */
	public int getClassID() {
		return THE_STATUS_SOURCE_ID_FOR_GUID;	
	}
	
	/** $Override
	 *  This method returns the class Index ID ie. that defined in the 
	 *  Class index
	 *  
	 */
	public String getClassIndexId() {
		return THE_STATUS_SOURCE_ID_STRING_FOR_GUID;
	}

	/**
	 * Returns the translated display name, or the name if no translation is found
	 * @param locale
	 */
	public String getDisplayName(Locale locale) {
		
		ResourceBundle rbTranslatedText = null;
		
		try {
			rbTranslatedText = 
				ResourceBundle.getBundle("www.ui.jsp.resources.StatusSources", locale);
		} // of try
		catch(MissingResourceException mre)
		{   System.out.println("\nERROR IN DeviceStatusSource " +
			" - Could not get ResourceBundle containing translated text! \n" +				
			mre);
		} // of catch

        String descr = null;
        if (rbTranslatedText != null) {
            try {
                descr = rbTranslatedText.getString(Name);
            } catch (MissingResourceException mre) {
                // no translation, fall back to the name
            }
        }
		if (descr == null) {
			descr = Name;	
		}
		return descr;
	}
	
	public String getName(){
		return Name;
	}

	public void setName(String statusSourceName){
		Name = statusSourceName;
	}
	
	/**
	 * Requires the source id to have been set, because it unboxes the stored Integer.
	 */
	public int getStatusSourceId(){
		return SourceId.intValue();
	}
	
	public void setStatusSourceId(int statusSourceId){
		SourceId = new Integer(statusSourceId);
	}

    /**
     * Matches equals(): both use only the name, so two sources with different ids but the same
     * name collide in hashed collections.
     */
    public int hashCode()
    {   return getName().hashCode();
    } // of hashCode
    
    /**
     * Two status sources are equal when their names are equal.
     */
    public boolean equals(Object o) {
        
        if (!(o instanceof DeviceStatusSource)) return false;
        
        DeviceStatusSource d = (DeviceStatusSource)o;
        
        if (d.getName().equals(getName())) return true;
        else return false;            
            
    }
	
	public boolean includedInOverallStatus() {
		return isInOverall;	
	}
	
	public String eventTypeToSend() {
		return eventTypeToSend;	
	}
	
    public String toString() {
    	return getName();	
    }
    
    public String getHandlerClassName() {
    	return ClassName;	
    }
    
    public void setHandlerClassName(String theHandlerClass) {
    	ClassName = theHandlerClass;	
    }
    
    public MxGUID getGUID(){
    	return this.statusSrcGuid;
    }
    
    public void setGUID(MxGUID statusSrcGuid) {
    	this.statusSrcGuid = statusSrcGuid;
    }

}
