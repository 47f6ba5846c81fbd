package com.hp.mx.core.nodemanager;

public class EnclosureDevice extends NonAddressableDevice
{

    /** 
     * These are the Targets, Domains and Names (TDNs) that the object will 
     * return when this object represents an HP-Enclosure
     * @param deviceName	unique enclosure name
     * @return	appropriately formatted tdn
     */
    protected static String getDeviceFullTDN(String deviceName)
    {
    	String tdn;
    	// A null name gives a null TDN rather than the bare prefix.
    	if( deviceName == null )
    		return null;
    	// Before initStatics runs the prefix is null and the name is used alone, e.g. "srv";
    	// after, "Enc.srv".
    	if( baseNameSource == null )
    		tdn = deviceName;
    	else
    		tdn = new StringBuffer().append( baseNameSource ).append( deviceName ).toString();
    	return tdn.trim().toLowerCase();
    }
    
    /**
     * Method to return a formatted name for the object's enclosure device tdn
     * @param deviceName  Server name
     * @return String representation of the newly formatted Enclosure Name
     */
    protected static String getDeviceTDN( String deviceName )
    {
    	String tdn;
    	
    	if( deviceName == null )
    		return null;
    	
        //returns the tdn name for you.
        if( baseNameSource == null )
        	tdn = deviceName;
        else
        	tdn = new StringBuffer().append( baseNameSource ).append( deviceName ).toString();
        
        // Unlike the other three TDN methods, this one does not trim.
        return tdn.toLowerCase();
    }
       
    /**
     * Gets the device TDN name
     * @return	enclosure tdn
     */
    protected String getDeviceTDN()
    {
    	String tdn;
        if( baseNameSource == null )
        	tdn = deviceName;
        else
        	tdn = new StringBuffer().append( baseNameSource ).append( deviceName ).toString();
        return tdn.trim().toLowerCase();
    }
    
    /**
     * Gets the device's fully qualified TDN name
     * @return Proper FQDN
     */
    protected String getDeviceFullTDN()
    {
    	String tdn;
        if( baseNameSource == null )
        	tdn = deviceFullDNSName;
        else
        	tdn = new StringBuffer().append( baseNameSource ).append( deviceFullDNSName ).toString();
        return tdn.trim().toLowerCase();
    }

    private static String baseNameSource;

    /**
     * This is to ensure that static classes are initialized
     * properly when it is feasible to do so.
     */
    protected static void initStatics()
    {
    	// Must run before TDNs are built, or they lack the "Enc." prefix.
    	baseNameSource = "Enc.";
    }
}
