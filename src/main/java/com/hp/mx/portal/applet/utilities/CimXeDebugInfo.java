/*
 * Applet that exposes JVM, OS, memory, locale, clock and time zone details as plain strings for
 * page scripts to read. init copies system properties, the runtime and the default locale into
 * fields, so the getters built on those fields need init to have run first. Time zone queries work
 * by index into a static ID array loaded once per class. A script first asks getNumberOfTimeZones,
 * then walks indexes 0 to count-1 through the per-index methods. Booleans and offsets come back as
 * strings, and an index past the end yields "Invalid index".
 */
package com.hp.mx.portal.applet.utilities;

import com.hp.mx.utilities.XeDateAndTime;

import java.applet.Applet;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This applet contains a series of public methods that will provide information about the
 * browser.  It is up to the browser, via JavaScript code, to extract the relevant info
 * from this applet.
 */

public class CimXeDebugInfo extends Applet
{
    /**
     * These strings stay empty until init runs.
     */
    String jvmVendor = "";
    String jvmVersion = "";
    String osName = "";
    String osVersion = "";
    String osArchitecture = "";
    /**
     * Set in init. The memory getters dereference it, so calling them before init throws
     * NullPointerException.
     */
    Runtime rt = null;
    /**
     * Set in init. getMyLocale dereferences it, so it also needs init first.
     */
    Locale locale = null;
    
    /**
     * Filled once when the class loads and shared by all instances. Its order defines what every
     * tzIdx argument refers to.
     */
    static String[] timezoneIds = TimeZone.getAvailableIDs();
    
  /**
   * Initializes the applet by retrieving system properties.
   */
    public void init()
    {
        jvmVendor = System.getProperty("java.vendor");
        jvmVersion = System.getProperty("java.version");
        osName = System.getProperty("os.name");
        osVersion = System.getProperty("os.version");
        osArchitecture = System.getProperty("os.arch");
        rt = Runtime.getRuntime();
        locale = Locale.getDefault();
    }

  /**
   * Get JVM vendor.
   *
   * @return
   *
   * Vendor of Java Virtual Machine
   *
   */
    public String getJvmVendor()
    {
        return jvmVendor;
    }

  /**
   * Get JVM version.
   *
   * @return
   *
   * Version of Java Virtual Machine
   *
   */
    public String getJvmVersion()
    {
        return jvmVersion;
    }

  /**
   * Get OS name.
   *
   * @return
   *
   * Name of Operating System
   *
   */
    public String getOsName()
    {
        return osName;
    }

  /**
   * Get OS version.
   *
   * @return
   *
   * Version of Operating System
   *
   */
    public String getOsVersion()
    {
        return osVersion;
    }

  /**
   * Get OS architecture.
   *
   * @return
   *
   * Microprocessor architecture of Operating System
   *
   */
    public String getOsArchitecture()
    {
        return osArchitecture;
    }

  /**
   * Long descriptive string for Java Virtual Machine.
   *
   * @return
   *
   * JVM vendor and version
   *
   */
    public String getJvmLongDesc()
    {
        return jvmVendor + " " + jvmVersion;
    }

  /**
   * Get total amount of memory currently available to the JVM.
   *
   * @return
   *
   * Total memory for JVM in KB.
   *
   */
    public String getJvmMemTotal()
    {
        // Integer division by 1024 truncates the byte count. For example, 1,536,000 bytes gives
        // "1500 KB" and 1,535 bytes gives "1 KB".
        return ( "" + ( rt.totalMemory() / 1024 ) + " KB" );
    }

  /**
   * Get free memory currently available to JVM.
   *
   * @return
   *
   * Free memory for JVM in KB.
   *
   */
    public String getJvmMemFree()
    {
        // Truncates the same way as the total, and it reflects free space only within the memory
        // the JVM currently holds.
        return ( "" + ( rt.freeMemory() / 1024 )  + " KB" );
    }

    /**
     * Get descriptive string for operating system.
     *
     * @return
     *
     * Name, version, and architecture of operating system.
     *
     */
    public String getOsLongDesc()
    {
        return osName + " " + osVersion + " " + osArchitecture;
    }

  /**
   * Get date and time.
   *
   * @return
   *
   * Current date and time as seen by the customer in XE format.
   *
   */
    public String getDateAndTime()
    {
        return XeDateAndTime.getDateAndTimeWithDay(new Date(), true);
    }

  /**
   * Get locale.
   *
   * @return
   *
   * Current locale in effect on the customer's system.
   *
   */
    public String getMyLocale()
    {
        return locale.getDisplayName();
    }
  
  /**
   * Get cookie.
   * @return
   *
   * Value of the applet's "cookie" parameter
   *
   */
    public String getCookie()
    {
        // Applet.getParameter returns null when the page sets no "cookie" parameter.
        return getParameter( "cookie" );
    }
  
  /**
   * Get time zone count.  The available time zones function 
   * of the TimeZone class will return the time zones that are known to the 
   * Java Virtual Machine.  These time zone ID's will be used to derive information
   * for each of the time zones.
   * 
   * @return
   *
   * Total time zones available
   *
   */
    public int getNumberOfTimeZones()
    {
        return timezoneIds.length;
    }

  /**
   * Get time zone id for the specified index.  Time zone ID's are the 
   * same ID's that the TimeZone class' available time zones function returns.
   * 
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * @return
   *
   * The time zone id associated with that index.  Otherwise "Invalid index"
   */
    public String getTimeZoneId( int tzIdx )
    {
        // Only indexes past the end are caught. With 600 IDs, index 600 returns "Invalid index",
        // while a negative index passes this test and the array access throws.
        if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
        {
            return "Invalid index";
        }
        
			return timezoneIds[tzIdx];
    }
  
  /**
   * Get time zone raw offset in hours.  This is the offset from the GMT when 
	* no DST is taken into account.
   * 
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * @return
   *
   * Time zone raw offset in hours. Otherwise "Invalid index"
   */  
    public String getTimeZoneRawOffset( int tzIdx )
    {
        if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
        {
            return "Invalid index";
        }
        
        // The raw offset ignores daylight saving, so a zone at GMT-5 reads "-5" all year.
        TimeZone tz = TimeZone.getTimeZone( timezoneIds[tzIdx] );
        
			return convertToHours(tz.getRawOffset());
    }  
  
  /**
   * Get time zone offset. This is the effective offset taking into account
	* the DST for the relating time zone.  This will reference the present
	* time zone offset for time zones that use DST.
   *
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * @return
   *
   * Time zone offset in hours. Otherwise "Invalid index"
   */
    public String getTimeZoneOffset( int tzIdx )
    {
        if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
        {
            return "Invalid index";
        }
        
        // The calendar holds the current moment in the JVM's default zone.
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone( timezoneIds[tzIdx] );
         
			// The date fields passed in come from the default-zone calendar, so the date used to
			// decide daylight saving is the local one, not the target zone's. The result is in
			// milliseconds and converted like the raw offset.
			return convertToHours(tz.getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR),
                                 cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH),
                                 cal.get(Calendar.DAY_OF_WEEK),cal.get( Calendar.MILLISECOND )));
		}
	
  /**
	* Determine if the specified time zone supports DST.
   * 
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * 
   * @return
   *
	* Does the TimeZone support DST between this time zone and GMT.  Otherwise "Invalid index"
	*/
  public String timeZoneSupportsDst( int tzIdx )
	{
		if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
		{
			return "Invalid index";
		}
		
		TimeZone tz = TimeZone.getTimeZone( timezoneIds[tzIdx] );
		 
		// The boolean is returned as the text "true" or "false".
		return "" + tz.useDaylightTime();
		}
	
  /**
   * Determine if the specified time zone is presently under DST
   *
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * 
	* @return
   *
	* Is the TimeZone presently under DST.  Otherwise "Invalid index"
   */
    public String timeZoneInDst( int tzIdx )
    {
        if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
        {
            return "Invalid index";
        }
        
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone( timezoneIds[tzIdx] );
    
        // Checks the current instant against the target zone's daylight saving rules.
        return ("" + tz.inDaylightTime(cal.getTime()));
    }
    
  /**
	* Get the time zone name
   * 
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * 
   * @return
   *
	* Short name description of the time zone.  Otherwise "Invalid index"
   */
    public String getShortTimeZoneName( int tzIdx )
    {
        if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
        {
            return "Invalid index";
        }
        
		  TimeZone tz = TimeZone.getTimeZone( timezoneIds[tzIdx] );
        // Pattern "z" gives the abbreviated zone name in the default locale. Which abbreviation
        // appears depends on whether the current moment is in daylight saving for that zone.
        SimpleDateFormat sdf = new SimpleDateFormat( "z", Locale.getDefault() );
        sdf.setTimeZone( tz );
        sdf.applyPattern( "z" );
        Date d = new Date();
        String tzShort = sdf.format( d );

        return tzShort;
    }
    
  /**
	* Get the time zone name
   * 
	* @param tzIdx The index in the table referencing the time zone id in 
	*		the time zone ID list.
   * 
   * @return
   *
	* Long name description of the time zone.  Otherwise "Invalid index"
   */
   public String getLongTimeZoneName( int tzIdx )
	{
		if( tzIdx > ( getNumberOfTimeZones() - 1 ) )
		{
			return "Invalid index";
		}
		
        TimeZone tz = TimeZone.getTimeZone( timezoneIds[tzIdx] );
        SimpleDateFormat sdf = new SimpleDateFormat( "z", Locale.getDefault() );
        sdf.setTimeZone( tz );
        Date d = new Date();
        // "zzzz" replaces the constructor's pattern before formatting, so the full zone name is
        // produced.
        sdf.applyPattern( "zzzz" );
        String tzLong = sdf.format( d );

		  return tzLong;
	}
	
  /**
	* Get the present date and time in XE format
	* 
	* @return the date and time in XE format.
	*/
  public String getTime()
	{
        Date d = new Date();

        // Formats the current moment. getDateAndTime does the same but uses the variant that adds
        // the day.
        return XeDateAndTime.getXeDateAndTime( d, true );
		}
	
  /**
	* Get the default time zone
	* 
	* @return The default time zone
	*/  
	public String getDefaultTimeZone()
	{
		// Returns the ID of the JVM's default zone, which need not appear at any particular index
		// of timezoneIds.
		return TimeZone.getDefault().getID();
	}
	
  /**
	* Get the default time zone suppportes DST
   * 
   * @return
   *
	* Does the default TimeZone support DST between this time zone and GMT.
	*/
  public String defaultTimeZoneSupportsDst()
	{
		// Same "true"/"false" text form as the per-index DST methods.
		return "" + TimeZone.getDefault().useDaylightTime();
		}
	
  /**
	* Is default time zone presently under DST
	* 
	* @return Whether the default time zone is presently under DST
	*/  
	public String defaultTimeZoneInDst()
	{
		return "" + TimeZone.getDefault().inDaylightTime( new Date() );
	} 
	
  	/** 
	* Converts milliseconds offset by GMT to hours using base 10 numbers.
	* 
	* @param time time offset in milliseconds.
	*/
	private String convertToHours(int time)
	{
		// The value is first given 10 decimal places so the division keeps fractions, and
		// ROUND_DOWN truncates anything beyond them. For example, 19800000 ms becomes 5.5000000000
		// hours.
		BigDecimal n = BigDecimal.valueOf(time);
		n = n.setScale(10);
		n = n.divide(BigDecimal.valueOf(3600000), BigDecimal.ROUND_DOWN);
		int scale = n.scale();
		
		/* Remove insignificant zeros. */
		while( scale > 0 )
			{
			// Each pass drops one decimal. ROUND_UNNECESSARY throws once a nonzero digit would be
			// lost, and the loop then stops with the previous value. So 5.5000000000 ends as
			// "5.5", and -18000000 ms ends as "-5" when the scale reaches 0.
			try {
				scale--;
				n = n.setScale(scale, BigDecimal.ROUND_UNNECESSARY);
				} catch(ArithmeticException e) { break; }
			}
			
		return "" + n;
		}
}
