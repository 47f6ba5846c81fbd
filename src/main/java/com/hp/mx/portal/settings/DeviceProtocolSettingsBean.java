/*
 * Backs a page that edits ICMP, SNMP and WBEM protocol settings, either for one existing device or
 * for a ProtocolSettingsConfigObject. initialize must run first: it looks up the device from
 * devKey, builds the comma-separated lists of default SNMP communities and WBEM users from the
 * node access controller, and marks the bean as posted on a POST request. The form then fills the
 * fields through the setters. In device mode getPropertyStatusMsg validates them and writes them
 * to the device; in config mode updateConfigObj validates them and copies them into the config
 * object. The getters read the device first, then the config object, and overwrite the matching
 * fields and use-default flags as they go, so calling them after the setters replaces submitted
 * values with stored ones.
 */
package com.hp.mx.portal.settings;

import com.hp.mx.core.client.DiscoveryClient;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.tools.protocolsettings.ProtocolSettingsConfigObject;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.portal.res.MxResourceBean;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/********************************************************************************
 * This is the BEAN that supports the information entry from the device protocol
 * settings tab.  It also supports the interfaces to deploy the settings upon
 * deployments.
 *
 *
 ********************************************************************************/

public class DeviceProtocolSettingsBean extends MxBean implements Serializable
{
    /****************************************************************************
     * Local variables and constants
     */
    public final int SNMP_TIMEOUT_MIN = 1;
    /**
     * Inclusive bounds used by updateConfigObj and checkRange: a custom value passes when min <=
     * value <= max, so an SNMP timeout of 120 passes and 121 gets ERR_OUT_OF_RANGE.
     */
    public final int SNMP_TIMEOUT_MAX = 120;
    public final int SNMP_RETRIES_MIN = 0;
    public final int SNMP_RETRIES_MAX = 10;
    public final int ICMP_TIMEOUT_MIN = 1;
    public final int ICMP_TIMEOUT_MAX = 120;
    public final int ICMP_RETRIES_MIN = 0;
    public final int ICMP_RETRIES_MAX = 10;

    /**
     * Codes kept in the err fields, where 0 means no error. The numeric and credential codes reuse
     * the values 1 and 2, so a code only has meaning together with the field it came from.
     */
    public final int ERR_NOT_NUMBER 	= 1;
    public final int ERR_OUT_OF_RANGE 	= 2;
    public final int ERR_NO_USER 		= 1;
    public final int ERR_NO_PW 			= 2;
    public final int ERR_PW_MISMATCH 	= 3;

    /**
     * Per-field error state. updateConfigObj and validateEnteredValues reset and set it, and the
     * get...Error methods read it back for the page.
     */
    private int errSnmpTimeout = 0;
    private int errSnmpRetries = 0;
    private int errIcmpTimeout = 0;
    private int errIcmpRetries = 0;
    private int errWbemCreds   = 0;

    /**
     * Fetched lazily and cached in setDefaultSnmpWbemCredentials; it stays null if the factory
     * call fails.
     */
    private MxNodeAccessController myNodeAccessController = null;

    /* ICMP Settings                                    */
    private boolean icmpEnabledState;
    /**
     * True means the protocol uses the global defaults. setIcmpUseValsOrDefaults sets it from the
     * form, and the ICMP use-default getters overwrite it from the device or config object.
     */
    private boolean icmpUseDefault            = true;
    private String  icmpUseValsOrDefaults     = "custom"; // values is not default (custom is)
    /**
     * Entered values are kept as strings so that non-numeric input reaches validation, where a
     * failed Integer.parseInt yields ERR_NOT_NUMBER.
     */
    private String	icmpTimeOut 			  = "";
    private String	icmpRetries 			  = "";
    private String	icmpTimeOutDefault 		  = "";
    private String	icmpRetriesDefault 		  = "";

    /* SNMP Settings                                    */
    private boolean snmpEnabledState;
    private boolean	snmpUseDefault            = true;  // drives display of fields so custom fields are not shown until custom is selected
    private String  snmpUseValsOrDefaults     = "custom"; // value  is not default (custom is)
    private String	snmpRetries   			  = "";
    private String	snmpRetriesDefault 		  = "";
    private String	snmpTimeOut				  = "";
    private String	snmpTimeOutDefault 		  = "";
    private String	snmpReadCommString 		  = "";
    private String	snmpReadCommStringDefault = "";
    /**
     * Comma-separated list of default read communities built by setDefaultSnmpWbemCredentials and
     * returned by getSnmpReadCommStringDefaults.
     */
    private StringBuffer defSnmpReadCommStrs;
    private String	snmpWriteCommString 	  = "";
    private String	snmpWriteCommStringDefault = "";
    /**
     * When true, setSnmpReadCommString stores "" whatever value is submitted; the write flag does
     * the same for the write community.
     */
    private boolean	snmpReadStrBlank		  = false;
    private boolean	snmpWriteStrBlank		  = false;

    /*  WBEM Settings                                   */
    private boolean wbemEnabledState;
    private boolean wbemUseDefault            = true;
    private String  wbemUseValsOrDefaults     = "custom"; // values is not default (custom is)
    private String	wbemUser 				  = "";
    private String	wbemUserDefault 		  = "";
    /**
     * Comma-separated list of default WBEM user names, built alongside defSnmpReadCommStrs.
     */
    private StringBuffer defWbemUsers;
    private String	wbemPass 				  = "";
    private String	wbemPassConfirm 		  = "";
    private String	wbemPassDefault 		  = "";
    private String  winWbemPassDefault        = "";
    private String  otherWbemPassDefault      = "";

    /**
     * When set, getPropertyStatusMsg returns without touching any device, and the getters fall
     * back to this object when there is no device.
     */
    private ProtocolSettingsConfigObject myConfigObj = null;
    /**
     * Device being edited, looked up in initialize; it stays null when devKey is "-1".
     */
    private AddressableDevice 			 myDev 		 = null;
    private String devName;
    private boolean winDev;
    /**
     * Set by setPostSent and never cleared; it gates the device write in getPropertyStatusMsg.
     */
    boolean postCalled = false;

	/**
	 * Shared by all instances. Trace output uses level 20 and credential-lookup failures use level
	 * 10.
	 */
	private static final DebugSubsystem dbg = DebugOutput.getDebugSubsystem("DevProtocolSettingsUI", "This debug level is for the Device Protocol Settings UI");

	private DiscoveryClient myDiscoveryClient = null;

    /***************************************************************************
     * Support the initialization of variables, especially the values needed
     * The values passed in at initialization are used for things like devices where and
     * info is captured in the account layer.  Optimally local vars are set in here
     * as well as building of data sets that are NOT set.
     *
     * LoginBean 	- Basic initialization object that carries the parse of parameters
     * ResoruceBean	- Basic initialization object for initialilzing/accessing resource bundle
     * devKey       - the device key ("-1" when there is no device)
     * request		- Servlet Request that gets the POST data and other information
     */
    public void initialize(MxLoginBean loginBean, MxResourceBean resourceBean, String devKey, HttpServletRequest request)
    {
    	final String METHOD_NAME = "DeviceProtocolSettingsBean.initialize()";
    	dbg.enter(METHOD_NAME);

        // The base bean is initialized before loginBean is used for the discovery client lookup.
        super.initialize(loginBean, resourceBean);

        try
        {
        	// The client is fetched only once per bean. Any failure, including an Error, is logged
        	// and swallowed, so the page still loads with a null client.
        	if (myDiscoveryClient == null)
                {myDiscoveryClient   = loginBean.getDiscoveryCtlr();}
        }
        catch(Throwable e)
        {
        	dbg.log(5," " + METHOD_NAME + "Failed to get all Controllers/Clients: " + e);
        	e.printStackTrace();
        }

        // "-1" (any case) means no device, and the getters then fall back to the config object or
        // the fields. Any other key must parse as an integer, or new Integer throws
        // NumberFormatException.
        if (!devKey.equalsIgnoreCase("-1"))
        {
        	// The cast requires the looked-up device to be an AddressableDevice.
        	this.myDev = (AddressableDevice)Device.getDeviceById(new Integer(devKey));
        }
        // This runs after myDev is set because the single-default fallbacks come from
        // getSnmpReadCommStringDefault and getWbemUserDefault, which use the device's own defaults
        // when a device exists.
        this.setDefaultSnmpWbemCredentials();

        // Only a POST marks the bean, so a plain page load never causes getPropertyStatusMsg to
        // write to the device.
        if (request.getMethod().equals("POST"))
        {
            if (dbg.check(20))
            	dbg.log(20," " + METHOD_NAME + " -- POSTed ");

            // Any non-null string marks the post; the text "yes" itself is not checked.
            this.setPostSent("yes");
            dbg.exit(METHOD_NAME);
            return;
        }

        dbg.exit(METHOD_NAME);
        return;
    }

	public boolean wasPost()
	{
		return this.postCalled;
	}

	/**
	 * Any non-null value, even "no", sets the flag; null leaves it as it was.
	 */
	public void setPostSent(String postSent)
	{
		if (postSent != null)
		{
			this.postCalled = true;
		}
	}

	/**
	 * The result is constant, so the gate in getPropertyStatusMsg depends on wasPost alone.
	 */
	public boolean isValid()
	{
		return true; //we never really validate at the bean level, the updateConfigObj() and getPropertyStatusMsg() do that
	}

	//OK, access to the Config Object as the middle tier in createting new devices...
	public void setConfigObj(ProtocolSettingsConfigObject myConfigObj) {
		this.myConfigObj = myConfigObj;
	}
	public ProtocolSettingsConfigObject getConfigObj() {
		return this.myConfigObj;
	}

    /**
	 * Gets the string to show the user in the properties page that states the status (for now it always returns "" (empty)).
	 * When the page was posted, no config object is set and the entered values pass validation,
	 * the protocol settings are written to the device.
	 *
	 * @Return Message  -- the string to show in the interface
	 * 				""  -- always
	 */
	public String getPropertyStatusMsg()
	{
        // Returns "" on every path. Its real work is the side effect of writing validated form
        // values to myDev.
        final String M = "DeviceProtocolSettingsBean.getPropertyStatusMsg()";
        dbg.enter(M);

        // With a config object the values go there (see updateConfigObj()), not to a device
    	if (null != this.myConfigObj)
    	{
    		// In config mode nothing is written to a device; the caller uses updateConfigObj
    		// instead.
    		dbg.exit(M);
    		return "";
    	}

    	// Only a posted bean writes. A GET falls to the no-op branch at the end.
    	if ( (wasPost()) && (isValid()) )
    	{
    		// Validation checks the fields as the form setters left them. On failure the device is
    		// untouched and the err fields hold the codes for the page.
    		if (!validateEnteredValues())
    		{
    			if (dbg.check(20))
    				dbg.log(20," " + M + " -- device not updated, entered values did not pass validation");

    			dbg.exit(M);
    			return("");
    		}

    		// The combined mask is only used in the debug messages; the device flags are set one
    		// at a time below.
    		int protocolDefaultMask = 0;

			//start by update the device's onfo... Set the masks as needed from the useDefaults boolean
			//======================================================================
			//ICMP Protocol
    		//======================================================================
			protocolDefaultMask = AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT |
								  AddressableDevice.USE_DEFAULT_ICMP_RETRIES ;
			// Default mode sets both ICMP default flags and leaves the stored timeout and retries
			// alone. Custom mode clears both flags and writes the parsed values.
			if (this.icmpUseDefault)
    		{
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT );
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_ICMP_RETRIES );

				if (dbg.check(20))
				{
					dbg.log(20," " + M + " -- myDev.setDefaultsMask(true," + protocolDefaultMask);
					dbg.log(20," " + M + " --- verifying: myDev.getIcmpNetworkTimeout=" + this.myDev.getIcmpNetworkTimeout());
				}
    		}
			else
			{
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT );
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_ICMP_RETRIES );

				// Parsing cannot fail here because validateEnteredValues already required both
				// strings to parse within range; for example, "30" becomes 30.
				this.myDev.setIcmpNetworkTimeout(Integer.parseInt(this.icmpTimeOut));
				this.myDev.setIcmpRetries(Integer.parseInt(this.icmpRetries));

				if (dbg.check(20))
				{
					dbg.log(20," " + M + " -- myDev.setDefaultsMask(false," + protocolDefaultMask);
					dbg.log(20," " + M + " --- verifying: myDev.getIcmpNetworkTimeout=" + this.myDev.getIcmpNetworkTimeout());
				}
			}

			//======================================================================
			//WBEM Protocol
    		//======================================================================
			protocolDefaultMask = AddressableDevice.USE_DEFAULT_WBEM_USER |
								  AddressableDevice.USE_DEFAULT_WBEM_PASSWORD ;
			// The WBEM user and password default flags always move together, so the device uses
			// either both defaults or both custom values.
			if (this.wbemUseDefault)
			{
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_WBEM_USER );
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD );

				if (dbg.check(20))
				{
					dbg.log(20," " + M + " -- myDev.setDefaultsMask(true," + protocolDefaultMask);
					dbg.log(20," " + M + " --- verifying: myDev.getWbemUserName=" + this.myDev.getWbemUserName());
				}
			}
			else
			{
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_USER );
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD );

				// The password arrives trimmed by setWbemPass; the user name is stored as
				// submitted.
				this.myDev.setWbemUserName(this.wbemUser);
				this.myDev.setWbemPassword(this.wbemPass);

				if (dbg.check(20))
				{
					dbg.log(20," " + M + " -- myDev.setDefaultsMask(false," + protocolDefaultMask);
					dbg.log(20," " + M + " --- verifying: myDev.setWbemUserName=" + this.wbemUser + "; myDev.getWbemUserName=" + this.myDev.getWbemUserName());
				}
			}

			//======================================================================
			//SNMP Protocol
    		//======================================================================
			protocolDefaultMask = AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT |
								AddressableDevice.USE_DEFAULT_SNMP_RETRIES |
								AddressableDevice.USE_DEFAULT_SNMP_READ    |
								AddressableDevice.USE_DEFAULT_SNMP_WRITE ;
			// All four SNMP default flags move together, matching the four-flag AND in the SNMP
			// use-default getters.
			if (this.snmpUseDefault)
			{
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT );
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_RETRIES );
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_READ    );
				this.myDev.setDefaultsMask(true, AddressableDevice.USE_DEFAULT_SNMP_WRITE   );

				if (dbg.check(20))
				{
					dbg.log(20," " + M + " -- myDev.setDefaultsMask(true," + protocolDefaultMask);
					dbg.log(20," " + M + " --- verifying: myDev.getSnmpNetworkTimeout=" + this.myDev.getSnmpNetworkTimeout());
				}
			}
			else
			{
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT );
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_RETRIES );
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_READ    );
				this.myDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_SNMP_WRITE   );

				this.myDev.setSnmpNetworkTimeout(Integer.parseInt(this.snmpTimeOut));
				this.myDev.setSnmpRetries(Integer.parseInt(this.snmpRetries));
				// The write community becomes the control community and the read community becomes
				// the monitor community; either may be "" when its blank box was checked.
				this.myDev.setSnmpControlCommunityString(this.snmpWriteCommString);
				this.myDev.setSnmpMonitorCommunityString(this.snmpReadCommString);

				if (dbg.check(20))
				{
					dbg.log(20," " + M + " -- myDev.setDefaultsMask(false," + protocolDefaultMask);
					dbg.log(20," " + M + " --- verifying: myDev.getSnmpNetworkTimeout=" + this.myDev.getSnmpNetworkTimeout());
					dbg.log(20," " + M + " --- verifying: myDev.getSnmpMonitorCommunityString=" + this.myDev.getSnmpMonitorCommunityString() + ", myDev.getSnmpControlCommunityString=" + this.myDev.getSnmpControlCommunityString() );
				}
			}

			// A single update(true) call follows all three protocols, so the flags and values set
			// above are applied together.
			this.myDev.update(true);

    		dbg.exit(M);
            return("");
    	}
        else
        {
        	// not posted: nothing to update
        	if (dbg.check(20))
        		dbg.log(20," " + M + " -- no op due to not POSTed");

    		dbg.exit(M);
            return("");
        }

	}

	/***************************************************************
	 * This method transfers the values entered on the page (this bean)
	 * into the config object.  It also validates the fields
	 * much like with the account layer to ensure that we don't propagate
	 * bad data.
	 *
	 * @return true when all fields passed validation
	 */
	public boolean updateConfigObj()
	{
        final String M = "DeviceProtocolSettingsBean.updateConfigObj()";
        dbg.enter(M);
        // Once any field fails, noProblem turns false and stays false. Checking continues, so
        // every field gets its error code in one pass.
        boolean noProblem = true;

    	int protocolDefaultMask = 0;

    	//======================================================================
		//ICMP Protocol
		//======================================================================
    	this.errIcmpTimeout = 0;
    	// Errors are cleared up front so codes from an earlier call do not survive a now-valid
    	// entry.
    	this.errIcmpRetries = 0;
    	// In default mode only the flag is copied; the entered timeout and retries are not passed
    	// on.
    	if (this.icmpUseDefault)
    	{
    		this.myConfigObj.setIcmpUseDefault(true);

			if (dbg.check(20))
			{
				dbg.log(20," " + M + " -- myConfigObj.setIcmpUseDefault(true)");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getIcmpTimeout=" + this.myConfigObj.getIcmpTimeout());
    		}
		}
    	else
    	{
    		//do error checking on fields coming in
        	try
        	{
        		// For example, "abc" and "" throw NumberFormatException and give ERR_NOT_NUMBER,
        		// "0" gives ERR_OUT_OF_RANGE because the minimum is 1, and "120" passes.
        		int tmp = Integer.parseInt(this.icmpTimeOut);
        		if ( (ICMP_TIMEOUT_MAX >= tmp) && (ICMP_TIMEOUT_MIN <= tmp) )
            		this.errIcmpTimeout = 0;
        		else
        		{
            		this.errIcmpTimeout = ERR_OUT_OF_RANGE;
					noProblem 			= false;
		    		if (dbg.check(20))
		    			dbg.log(20," " + M + " --- icmpTimeOut=" + this.icmpTimeOut + " outside of renage(" + ICMP_TIMEOUT_MIN + "-" + ICMP_TIMEOUT_MAX + ")");
				}
        	}
        	catch (NumberFormatException e)
        	{
	    		if (dbg.check(20))
	    			dbg.log(20," " + M + " -- NumberFormatException for icmpTimeOut=" + this.icmpTimeOut);
        		this.errIcmpTimeout = ERR_NOT_NUMBER;
				noProblem 			= false;
        	}
        	try
        	{
        		// Retries may be 0, so "0" passes here while "11" gives ERR_OUT_OF_RANGE.
        		int tmp = Integer.parseInt(this.icmpRetries);
        		if ( (ICMP_RETRIES_MAX >= tmp) && (ICMP_RETRIES_MIN <= tmp) )
        			this.errIcmpRetries = 0;
        		else
        		{
        			this.errIcmpRetries = ERR_OUT_OF_RANGE;
					noProblem 			= false;
		    		if (dbg.check(20))
		    			dbg.log(20," " + M + " --- icmpRetries=" + this.icmpRetries + " outside of renage(" + ICMP_RETRIES_MIN + "-" + ICMP_RETRIES_MAX + ")");
        		}
        	}
        	catch (NumberFormatException e)
        	{
	    		if (dbg.check(20))
	    			dbg.log(20," " + M + " -- NumberFormatException for icmpRetries=" + this.icmpRetries);
        		this.errIcmpRetries = ERR_NOT_NUMBER;
				noProblem 			= false;
        	}

    		//***** write values in ****
			this.myConfigObj.setIcmpUseDefault(false);
			this.myConfigObj.setIcmpTimeout(this.icmpTimeOut);
			this.myConfigObj.setIcmpRetries(this.icmpRetries);

			if (dbg.check(20))
			{
				dbg.log(20," " + M + " -- myConfigObj.setIcmpTimeout(" + this.icmpTimeOut + ")");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getIcmpTimeout=" + this.myConfigObj.getIcmpTimeout());
			}
    	}

		//======================================================================
		//WBEM Protocol
		//======================================================================
    	if (this.wbemUseDefault)
    	{
    		this.myConfigObj.setWbemUseDefault(true);

			if (dbg.check(20))
			{
				dbg.log(20," " + M + " -- myConfigObj.setWbemUseDefault(true)");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getWbemUser=" + this.myConfigObj.getWbemUser());
    		}
    	}
    	else
    	{
    		//do error checking on fields coming in
       		this.errWbemCreds  = 0;

       		// Only the first failing check is recorded, in the order user, password, confirmation.
       		// An empty user with an empty password gives ERR_NO_USER. A password of spaces was
       		// trimmed to "" by its setter and gives ERR_NO_PW.
       		if (this.wbemUser.equals(""))
       		{
				if (dbg.check(20))
					dbg.log(20," " + M + " -- no wbem user specified (wbemUser=" + this.wbemUser);
       			this.errWbemCreds = ERR_NO_USER;
				noProblem 		  = false;
       		}
       		else if (this.wbemPass.equals(""))
       		{
				if (dbg.check(20))
					dbg.log(20," " + M + " -- no wbem pw specified (wbemPass=" + this.wbemPass);
       			this.errWbemCreds = ERR_NO_PW;
				noProblem 		  = false;
       		}
       		else if ((!this.wbemPass.equals("")) && (!this.wbemPass.equals(this.wbemPassConfirm)) )
       		{
				if (dbg.check(20))
					dbg.log(20," " + M + " -- cannot confirm wbem password!");
       			this.errWbemCreds = ERR_PW_MISMATCH;
				noProblem 		  = false;
       		}
       		else
       			this.errWbemCreds     = 0;

    		//***** write values in ****
			this.myConfigObj.setWbemUseDefault(false);
 			this.myConfigObj.setWbemUser(this.wbemUser);
			this.myConfigObj.setWbemPassword(this.wbemPass);

 			if (dbg.check(20))
			{
    			dbg.log(20," " + M + " -- myConfigObj.setWbemUser(" + this.wbemUser + ")");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getWbemUser=" + this.myConfigObj.getWbemUser());
			}
       	}

		//======================================================================
		//SNMP Protocol
		//======================================================================
    	this.errSnmpTimeout = 0;
    	this.errSnmpRetries = 0;
		// SNMP timeout and retries follow the same parse-then-range pattern as ICMP, with their
		// own bounds of 1-120 and 0-10.
		if (this.snmpUseDefault)
		{
			this.myConfigObj.setSnmpUseDefault(true);

			if (dbg.check(20))
			{
				dbg.log(20," " + M + " -- myConfigObj.setSnmpUseDefault(true)");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getSnmpTimeout=" + this.myConfigObj.getSnmpTimeout());
			}
		}
		else
		{
       		//do error checking on fields coming in
       	try
    	{
    		// For example, "60" passes, "500" gives ERR_OUT_OF_RANGE, and "5 sec" gives
    		// ERR_NOT_NUMBER.
    		int   tmp = Integer.parseInt(this.snmpTimeOut);
    		if ( (SNMP_TIMEOUT_MAX >= tmp) && (SNMP_TIMEOUT_MIN <= tmp) )
        		this.errSnmpTimeout = 0;
    		else
    		{
        		this.errSnmpTimeout = ERR_OUT_OF_RANGE;
				noProblem 			= false;
	    		if (dbg.check(20))
	    			dbg.log(20," " + M + " --- snmpTimeOut=" + this.snmpTimeOut + " outside of renage(" + SNMP_TIMEOUT_MIN + "-" + SNMP_TIMEOUT_MAX + ")");
			}
    	}
    	catch (NumberFormatException e)
    	{
    		if (dbg.check(20))
    			dbg.log(20," " + M + " -- NumberFormatException for snmpTimeOut=" + this.snmpTimeOut);
    		this.errSnmpTimeout = ERR_NOT_NUMBER;
			noProblem 			= false;
    	}
    	try
    	{
    		int   tmp = Integer.parseInt(this.snmpRetries);
    		if ( (SNMP_RETRIES_MAX >= tmp) && (SNMP_RETRIES_MIN <= tmp) )
        		this.errSnmpRetries = 0;
    		else
    		{
        		this.errSnmpRetries = ERR_OUT_OF_RANGE;
				noProblem 			= false;
	    		if (dbg.check(20))
	    			dbg.log(20," " + M + " --- snmpRetries=" + this.snmpRetries + " outside of renage(" + SNMP_RETRIES_MIN + "-" + SNMP_RETRIES_MAX + ")");
    		}
    	}
    	catch (NumberFormatException e)
    	{
    		if (dbg.check(20))
    			dbg.log(20," " + M + " -- NumberFormatException for snmpRetries=" + this.snmpRetries);
    		this.errSnmpRetries = ERR_NOT_NUMBER;
			noProblem 			= false;
    	}

       		//***** write values in ****
			this.myConfigObj.setSnmpUseDefault(false);
			this.myConfigObj.setSnmpTimeout(this.snmpTimeOut);
			this.myConfigObj.setSnmpRetries(this.snmpRetries);
			this.myConfigObj.setSnmpSetString(this.snmpWriteCommString);
			this.myConfigObj.setSnmpGetString(this.snmpReadCommString);

			if (dbg.check(20))
			{
				dbg.log(20," " + M + " -- myConfigObj.setSnmpTimeout(" + this.snmpTimeOut + ")");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getSnmpTimeout=" + this.myConfigObj.getSnmpTimeout());
				dbg.log(20," " + M + " -- myConfigObj.setSnmpSetString('" + this.snmpWriteCommString + "')");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getSnmpSetString='" + this.myConfigObj.getSnmpSetString() + "'");
				dbg.log(20," " + M + " -- myConfigObj.setSnmpGetString('" + this.snmpReadCommString + "')");
				dbg.log(20," " + M + " --- verifying: myConfigObj.getSnmpGetString='" + this.myConfigObj.getSnmpGetString() + "'");
			}
		}

		dbg.exit(M);
	  	// This blank line is logged without a dbg.check guard.
	  	dbg.log(20,"\n");
		return noProblem;
	}

	/***************************************************************
	 * Checks the entered custom values with the same rules as
	 * updateConfigObj() and sets the error values accordingly.
	 *
	 * @return true when all fields passed validation
	 */
	private boolean validateEnteredValues()
	{
		// All five codes are cleared first, so a field switched back to defaults since the last
		// check cannot keep blocking the write.
		this.errIcmpTimeout = 0;
		this.errIcmpRetries = 0;
		this.errSnmpTimeout = 0;
		this.errSnmpRetries = 0;
		this.errWbemCreds   = 0;

		if (!this.icmpUseDefault)
		{
			// checkRange yields 0 or an error code directly; for example, an ICMP timeout of "121"
			// sets errIcmpTimeout to ERR_OUT_OF_RANGE.
			this.errIcmpTimeout = checkRange(this.icmpTimeOut, ICMP_TIMEOUT_MIN, ICMP_TIMEOUT_MAX);
			this.errIcmpRetries = checkRange(this.icmpRetries, ICMP_RETRIES_MIN, ICMP_RETRIES_MAX);
		}

		if (!this.wbemUseDefault)
		{
			// Same order as in updateConfigObj, but a null user or password counts as missing
			// instead of failing.
			if (this.wbemUser == null || this.wbemUser.equals(""))
				this.errWbemCreds = ERR_NO_USER;
			else if (this.wbemPass == null || this.wbemPass.equals(""))
				this.errWbemCreds = ERR_NO_PW;
			else if (!this.wbemPass.equals(this.wbemPassConfirm))
				this.errWbemCreds = ERR_PW_MISMATCH;
		}

		if (!this.snmpUseDefault)
		{
			this.errSnmpTimeout = checkRange(this.snmpTimeOut, SNMP_TIMEOUT_MIN, SNMP_TIMEOUT_MAX);
			this.errSnmpRetries = checkRange(this.snmpRetries, SNMP_RETRIES_MIN, SNMP_RETRIES_MAX);
		}

		// All five codes must be 0. For example, a bad SNMP retries value alone makes the whole
		// result false.
		return (this.errIcmpTimeout == 0) && (this.errIcmpRetries == 0) &&
			   (this.errSnmpTimeout == 0) && (this.errSnmpRetries == 0) &&
			   (this.errWbemCreds == 0);
	}

	/**
	 * Returns 0 when value parses within the inclusive range, ERR_OUT_OF_RANGE when it parses
	 * outside it, and ERR_NOT_NUMBER otherwise. Integer.parseInt throws NumberFormatException for
	 * null, "", " 5" and values beyond int range, such as "99999999999", so all of these give
	 * ERR_NOT_NUMBER.
	 */
	private int checkRange(String value, int min, int max)
	{
		try
		{
			int tmp = Integer.parseInt(value);
			return ( (max >= tmp) && (min <= tmp) ) ? 0 : ERR_OUT_OF_RANGE;
		}
		catch (NumberFormatException e)
		{
			return ERR_NOT_NUMBER;
		}
	}

	// Get ICMP errors here


	public int getIcmpTimeoutError()
	{
		// Each error getter returns the code from the last validation, or 0 before any validation
		// has run.
		return this.errIcmpTimeout;
	}

	public int getIcmpRetriesError()
	{
		return this.errIcmpRetries;
	}

	// get snmp error values here

	public int getSnmpTimeoutError()
	{
		return this.errSnmpTimeout;
	}

	public int getSnmpRetriesError()
	{
		return this.errSnmpRetries;
	}
	// get wbem error values here
	public int getWbemCredentialError()
	{
		return this.errWbemCreds;
	}

	/**************************************************************
	 * This method returns the device name of the device being edited
	 * if this is a DEVICE based call.  The value is set in this bean
	 * to allow direct access to the screen and part of the tree.
	 *
	 * @Return DevName		the device name of the device, or "" when there is no device
	 */
    public String getDevName()
    {
		// The name is read fresh on each call; with no device it is "".
		if (null != this.myDev)
			this.devName = this.myDev.getDeviceName();
		else
			this.devName = "";

        return this.devName;
    }

	// MEthods for access ICMP protocol values
    public String getIcmpEnabledState()
    {
        // The global property defaults to "checked" when unset. The result is the HTML checkbox
        // attribute text, and any other stored value renders unchecked.
        this.icmpEnabledState = GlobalSettings.getProperty("icmp_check_state", "checked").equals("checked");
		if (this.icmpEnabledState)
			return "checked";
		else
			return "";
    }
    public String getIcmpUseDefault()
    {
    	// For a device, both ICMP default flags must be set for "default"; if either is clear, the
    	// page shows custom. Assigning the field here discards any choice the form setter stored
    	// earlier.
    	if (null != this.myDev)
    		this.icmpUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_RETRIES)) && (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT));
    	else if (null != this.myConfigObj)
    		this.icmpUseDefault = this.myConfigObj.getIcmpUseDefault();
    	else
        	this.icmpUseDefault = true;

        if (this.icmpUseDefault)
        	return "checked";
        else
        	return "";
    }
    public String getIcmpUseCustom()
    {
    	// Uses the same derivation as getIcmpUseDefault but returns the opposite attribute, so
    	// exactly one of the two radio buttons is "checked".
    	if (null != this.myDev)
    		this.icmpUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_RETRIES)) && (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT));
    	else if (null != this.myConfigObj)
    		this.icmpUseDefault = this.myConfigObj.getIcmpUseDefault();
    	else
        	this.icmpUseDefault = true;

        if (this.icmpUseDefault)
        	return "";
        else
        	return "checked";
    }
    public String getIcmpUseValsOrDefaults()
    {
    	// The returned word, "default" or "custom", is the same vocabulary that
    	// setIcmpUseValsOrDefaults accepts.
    	if (null != this.myDev)
    		this.icmpUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_RETRIES)) && (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_ICMP_TIMEOUT));
    	else if (null != this.myConfigObj)
    		this.icmpUseDefault = this.myConfigObj.getIcmpUseDefault();
    	else
        	this.icmpUseDefault = true;

        if (this.icmpUseDefault)
        	this.icmpUseValsOrDefaults = "default";
        else
        	this.icmpUseValsOrDefaults = "custom";
        return this.icmpUseValsOrDefaults;
    }
    public void setIcmpUseValsOrDefaults(String icmpUseValsOrDefaults)
    {
    	// Only "custom" (any case) selects custom values; "default" or any other text selects the
    	// defaults.
    	this.icmpUseValsOrDefaults = icmpUseValsOrDefaults;

    	if (icmpUseValsOrDefaults.equalsIgnoreCase("custom"))
    		this.icmpUseDefault = false;
    	else
    		this.icmpUseDefault = true;

    	if (dbg.check(20))
        	dbg.log(20,"  " + "DeviceProtocolSettingsBean.setIcmpUseValsOrDefaults()" + " -- icmpUseDefault=" + this.icmpUseDefault + ", since icmpUseValsOrDefaults=" + icmpUseValsOrDefaults);
    }
    public String getIcmpTimeOutDefault()
    {
        // Reads the global default on each call, falling back to "5" when the property is unset.
        this.icmpTimeOutDefault = GlobalSettings.getProperty("IcmpTimeout","5");
        return(this.icmpTimeOutDefault);
    }

    public String getIcmpTimeOut()
    {
    	// The device wins over the config object. With neither, the last value set by the form,
    	// initially "", is returned.
    	if (null != this.myDev)
    		this.icmpTimeOut = String.valueOf(this.myDev.getIcmpNetworkTimeout());
    	else if (null != this.myConfigObj)
    			this.icmpTimeOut = this.myConfigObj.getIcmpTimeout();

    	if (dbg.check(20))
    		dbg.log(20,"  " + "DeviceProtocolSettingsBean.getIcmpTimeOut()=" + this.icmpTimeOut);
    	return this.icmpTimeOut;
    }

	public void setIcmpTimeOut(String icmpTimeOut)
	{
		// Trimming lets " 10 " pass validation as 10 instead of failing Integer.parseInt.
		this.icmpTimeOut = icmpTimeOut.trim();
    	if (dbg.check(20))
    		dbg.log(20,"  " + "DeviceProtocolSettingsBean.setIcmpTimeOut()=" + icmpTimeOut);
    }

    public String getIcmpRetriesDefault()
    {
        // The global ICMP retries default falls back to "2" when unset.
        this.icmpRetriesDefault = GlobalSettings.getProperty("IcmpRetries","2");
        return(this.icmpRetriesDefault);
    }

    public String getIcmpRetries()
    {
    	// The device's int value is turned into text so the form and validation handle strings
    	// only.
    	if (null != this.myDev)
    		this.icmpRetries = String.valueOf(this.myDev.getIcmpRetries());
    	else if (null != this.myConfigObj)
    		this.icmpRetries = this.myConfigObj.getIcmpRetries();

    	return this.icmpRetries;
    }

    public void setIcmpRetries(String icmpRetries)
    {
    	// Trimmed for the same reason as the timeout.
    	this.icmpRetries = icmpRetries.trim();
    }

    // Methods for access SNMP protocol values
    public String getSnmpEnabledState()
    {
    	// Same checkbox translation as ICMP, using the "snmp_check_state" property.
    	this.snmpEnabledState = GlobalSettings.getProperty("snmp_check_state", "checked").equals("checked");
		if (this.snmpEnabledState)
			return "checked";
		else
			return "";
    }
    public String getSnmpUseDefault()
    {
           	// For a device, "default" needs all four SNMP flags set; one cleared flag makes the
           	// page show custom.
           	if (null != this.myDev)
        		this.snmpUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_RETRIES)) &&
        							  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT)) &&
        							  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_READ))    &&
        							  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_WRITE))   ;
        	else if (null != this.myConfigObj)
        		this.snmpUseDefault = this.myConfigObj.getSnmpUseDefault();
        	else
            	this.snmpUseDefault = true;

            if (this.snmpUseDefault)
            	return "checked";
            else
            	return "";
    }

    public String getSnmpUseCustom()
    {
       	if (null != this.myDev)
    		this.snmpUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_RETRIES)) &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT)) &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_READ))    &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_WRITE))   ;
    	else if (null != this.myConfigObj)
    		this.snmpUseDefault = this.myConfigObj.getSnmpUseDefault();
    	else
        	this.snmpUseDefault = true;

        if (this.snmpUseDefault)
        	return "";
        else
        	return "checked";
    }

    public String getSnmpUseValsOrDefaults()
    {
    	// Same derivation as getSnmpUseDefault, reported as the radio group value.
    	if (null != this.myDev)
    		this.snmpUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_RETRIES)) &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_TIMEOUT)) &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_READ))    &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_SNMP_WRITE))   ;
    	else if (null != this.myConfigObj)
    		this.snmpUseDefault = this.myConfigObj.getSnmpUseDefault();
    	else
        	this.snmpUseDefault = true;

        if (this.snmpUseDefault)
        	this.snmpUseValsOrDefaults = "default";
        else
        	this.snmpUseValsOrDefaults = "custom";
        return this.snmpUseValsOrDefaults;
    }

    public void setSnmpUseValsOrDefaults(String snmpUseValsOrDefaults)
    {
    	// Only "custom" (any case) clears the flag.
    	this.snmpUseValsOrDefaults = snmpUseValsOrDefaults;

    	if (snmpUseValsOrDefaults.equalsIgnoreCase("custom"))
    		this.snmpUseDefault = false;
    	else
    		this.snmpUseDefault = true;

    	if (dbg.check(20))
        	dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpUseValsOrDefaults()" + " -- snmpUseDefault=" + this.snmpUseDefault + ", since snmpUseValsOrDefaults=" + snmpUseValsOrDefaults);
    }

    public String getSnmpTimeOutDefault()
    {
        // The SNMP timeout default comes from the "NetworkTimeout" property, with "5" when it is
        // unset.
        this.snmpTimeOutDefault = GlobalSettings.getProperty("NetworkTimeout","5");
        return(this.snmpTimeOutDefault);
    }

    public String getSnmpTimeOut()
    {
    	// Uses the same device-then-config fallback as getIcmpTimeOut.
    	if (null != this.myDev)
    		this.snmpTimeOut = String.valueOf(this.myDev.getSnmpNetworkTimeout());
        else if (null != this.myConfigObj)
        	this.snmpTimeOut = this.myConfigObj.getSnmpTimeout();

       	return this.snmpTimeOut;
    }

    public void setSnmpTimeOut(String snmpTimeOut)
    {
    	// Trimmed so surrounding spaces do not turn a number into ERR_NOT_NUMBER.
    	this.snmpTimeOut = snmpTimeOut.trim();
    }

    public String getSnmpRetriesDefault()
    {
        // The SNMP retries default comes from "NetworkRetries", with "2" when it is unset.
        this.snmpRetriesDefault = GlobalSettings.getProperty("NetworkRetries","2");
        return(this.snmpRetriesDefault);
    }

    public String getSnmpRetries()
    {
    	// Uses the same device-then-config fallback as the timeout.
    	if (null != this.myDev)
    		this.snmpRetries = String.valueOf(this.myDev.getSnmpRetries());
    	else if (null != this.myConfigObj)
    			this.snmpRetries = this.myConfigObj.getSnmpRetries();

    	return this.snmpRetries;
    }

    public void setSnmpRetries(String snmpRetries)
    {
    	// Trimmed for the same reason as the timeout.
    	this.snmpRetries = snmpRetries.trim();
    }

    public String getSnmpReadCommStringDefault()
    {
    	// Uses the device's default when a device exists, the static default when only a config
    	// object exists, and with neither keeps the previous field value. initialize reaches this
    	// through setDefaultSnmpWbemCredentials when no default credentials are listed.
    	if (null != this.myDev)
    		this.snmpReadCommStringDefault = this.myDev.getDefaultSnmpReadCommunity();
        else if (null != this.myConfigObj)
        	this.snmpReadCommStringDefault = AddressableDevice.getDefaultSnmpReadCommunity();

        return(this.snmpReadCommStringDefault);
    }

    /**
     * Returns "" until setDefaultSnmpWbemCredentials has built the list.
     */
    public String getSnmpReadCommStringDefaults()
    {
        if (null != this.defSnmpReadCommStrs)
           	return defSnmpReadCommStrs.toString();
        else
        	return ("");
    }


    public String getSnmpReadCommString()
    {
    	// The device's monitor community or the config object's get string supplies the read
    	// community.
    	if (null != this.myDev)
    		this.snmpReadCommString = this.myDev.getSnmpMonitorCommunityString();
        else if (null != this.myConfigObj)
        	this.snmpReadCommString = this.myConfigObj.getSnmpGetString();

    	if (dbg.check(20))
    		dbg.log(20,"  " + "DeviceProtocolSettingsBean.getSnmpReadCommString()=" + this.snmpReadCommString);

       	return this.snmpReadCommString;
    }
	// a blank read string wins over the entered value
    public void setSnmpReadCommString(String snmpReadCommString)
    {
    	// Either setter order ends with "" when the blank box is checked:
    	// setSnmpReadStrBlank("true") clears the string itself, and this setter refuses values
    	// while the flag is set.
    	if (this.snmpReadStrBlank)
    	{
    		this.snmpReadCommString = "";

    		if (dbg.check(20))
    			dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpReadCommString()='' instead of '" + snmpReadCommString + "' since this.snmpReadStrBlank=" + this.snmpReadStrBlank);
    	}
        else
        {
        	this.snmpReadCommString = snmpReadCommString;

    		if (dbg.check(20))
    			dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpReadCommString()=" + snmpReadCommString);
        }
    }

    /**********************************************************
     * This method is the set method for the javascript-driven check box for
     * Read Community Strings Left Blank
     *
     * There is a hidden field (String value) that from the page is set
     * when the checkbox changes state via JavaScript to inform the state
     * through the system.
     *
     */
    public void setSnmpReadStrBlank(String snmpReadStrBlank)
    {
      	// Only "true" (any case) sets the flag. Any other value clears it but does not restore the
      	// string cleared earlier.
      	if (snmpReadStrBlank.equalsIgnoreCase("true"))
    	{
    		this.snmpReadStrBlank = true;
    		this.snmpReadCommString = "";
    	}
        else
        	this.snmpReadStrBlank = false;

    	if (dbg.check(20))
        	dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpReadStrBlank()=" + snmpReadStrBlank + ", this.snmpReadStrBlank=" + this.snmpReadStrBlank + " => this.snmpReadCommString='" + this.snmpReadCommString + "'");
    }


    public String getSnmpWriteCommStringDefault()
    {
    	// Unlike the read default, this falls to the static default whenever there is no device,
    	// even without a config object.
    	if (null != this.myDev)
    		this.snmpWriteCommStringDefault = this.myDev.getDefaultSnmpWriteCommunity();
        else
        	this.snmpWriteCommStringDefault = AddressableDevice.getDefaultSnmpWriteCommunity();

        return(this.snmpWriteCommStringDefault);
    }

    public String getSnmpWriteCommString()
    {
    	// The device's control community or the config object's set string supplies the write
    	// community.
    	if (null != this.myDev)
    		this.snmpWriteCommString = this.myDev.getSnmpControlCommunityString();
        else if (null != this.myConfigObj)
        	this.snmpWriteCommString = this.myConfigObj.getSnmpSetString();

    	if (dbg.check(20))
    		dbg.log(20,"  " + "DeviceProtocolSettingsBean.getSnmpWriteCommString()=" + this.snmpWriteCommString);

       	return this.snmpWriteCommString;
    }

	// a blank write string wins over the entered value
	public void setSnmpWriteCommString(String snmpWriteCommString)
	{
        // This mirrors the read-string rule: a set blank flag forces "".
        if (this.snmpWriteStrBlank)
        {
    		this.snmpWriteCommString = "";

        	if (dbg.check(20))
         		dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpWriteCommString()='' instead of '" + snmpWriteCommString + "' since this.snmpWriteStrBlank=" + this.snmpWriteStrBlank);
        }
        else
        {
        	this.snmpWriteCommString = snmpWriteCommString;

        	if (dbg.check(20))
        		dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpWriteCommString()=" + snmpWriteCommString);
        }
    }



    /**********************************************************
     * This method is the set method for the javascript-driven check box for
     * Write Community Strings Left Blank
     *
     * There is a hidden field (String value) that from the page is set
     * when the checkbox changes state via JavaScript to inform the state
     * through the system.
     *
     */
    public void setSnmpWriteStrBlank(String snmpWriteStrBlank)
    {
      	// Clearing the write community along with setting the flag makes the blank win whichever
      	// setter runs first.
      	if (snmpWriteStrBlank.equalsIgnoreCase("true"))
    	{
    		this.snmpWriteStrBlank = true;
    		this.snmpWriteCommString = "";
    	}
        else
        	this.snmpWriteStrBlank = false;

    	if (dbg.check(20))
        	dbg.log(20,"  " + "DeviceProtocolSettingsBean.setSnmpWriteStrBlank()=" + snmpWriteStrBlank + ", this.snmpWriteStrBlank=" + this.snmpWriteStrBlank + " => this.snmpWriteCommString='" + this.snmpWriteCommString + "'");
    }

	/**********************************************************************
	 * The following methods deal with the access to the WBEM
	 * parameters for local data setting and passing as needed
	 * to populate the database and selections/windows on the screen.
	 **********************************************************************/

	public String getWbemEnabledState()
	{
        // Here the stored property value is "enabled", not "checked", but the method still returns
        // checkbox attribute text.
        this.wbemEnabledState = GlobalSettings.getProperty("wbemEnableState", "enabled").equals("enabled");
		if (this.wbemEnabledState)
			return "checked";
		else
			return "";
	}

	public String getWbemUseDefault()
	{
    	// Both WBEM default flags must be set for the page to show defaults.
    	if (null != this.myDev)
    		this.wbemUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_WBEM_PASSWORD)) &&
    							  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_WBEM_USER));
    	else if (null != this.myConfigObj)
    		this.wbemUseDefault = this.myConfigObj.getWbemUseDefault();
    	else
        	this.wbemUseDefault = true;

        if (this.wbemUseDefault)
        	return "checked";
        else
        	return "";
	}

	/**
	 * Inverse attribute of getWbemUseDefault, for the custom radio button.
	 */
	public String getWbemUseCustom()
	{
    	if (null != this.myDev)
    		this.wbemUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_WBEM_PASSWORD)) &&
				   				  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_WBEM_USER));
    	else if (null != this.myConfigObj)
    		this.wbemUseDefault = this.myConfigObj.getWbemUseDefault();
    	else
        	this.wbemUseDefault = true;

        if (this.wbemUseDefault)
        	return "";
        else
        	return "checked";
	}

	public String getWbemUseValsOrDefaults()
	{
    	if (null != this.myDev)
    		this.wbemUseDefault = (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_WBEM_PASSWORD)) &&
								  (this.myDev.getDefaultsMask(AddressableDevice.USE_DEFAULT_WBEM_USER));
    	else if (null != this.myConfigObj)
    		this.wbemUseDefault = this.myConfigObj.getWbemUseDefault();
    	else
        	this.wbemUseDefault = true;

        if (this.wbemUseDefault)
        	this.wbemUseValsOrDefaults = "default";
        else
        	this.wbemUseValsOrDefaults = "custom";
        return this.wbemUseValsOrDefaults;
	}

	public void setWbemUseValsOrDefaults(String wbemUseValsOrDefaults)
	{
    	// Only "custom" (any case) clears wbemUseDefault, which then requires a user and matching
    	// passwords in validation.
    	this.wbemUseValsOrDefaults = wbemUseValsOrDefaults;

    	if (wbemUseValsOrDefaults.equalsIgnoreCase("custom"))
    		this.wbemUseDefault = false;
    	else
    		this.wbemUseDefault = true;

    	if (dbg.check(20))
        	dbg.log(20,"  " + "DeviceProtocolSettingsBean.setWbemUseValsOrDefaults()" + " -- wbemUseDefault=" + this.wbemUseDefault + ", since wbemUseValsOrDefaults=" + wbemUseValsOrDefaults);
	}

	public String getWbemUserDefault()
	{
    	// Falls to the static default whenever there is no device.
    	if (null != this.myDev)
    		this.wbemUserDefault = this.myDev.getDefaultWbemUserName();
        else
        	this.wbemUserDefault = AddressableDevice.getDefaultWbemUserName();

        return(this.wbemUserDefault);
    }
    /**
     * Returns "" until setDefaultSnmpWbemCredentials has built the list.
     */
    public String getWbemUserDefaults()
    {
        if (null != this.defWbemUsers)
           	return defWbemUsers.toString();
        else
        	return ("");
    }

	public String getWbemUser()
	{
    	// The value passes through checkDomainAcct, which returns it unchanged.
    	if (null != this.myDev)
    		this.wbemUser = this.myDev.getWbemUserName();
        else if (null != this.myConfigObj)
        	this.wbemUser = this.myConfigObj.getWbemUser();

        return checkDomainAcct(this.wbemUser);
	}

	public void setWbemUser(String wbemUser)
	{
    	// Stored as submitted without trimming, so a name of spaces is not empty to the equals("")
    	// check.
    	this.wbemUser = wbemUser;
	}

	public String getWbemPassDefault()
	{
    	// Same device-or-static choice as getWbemUserDefault.
    	if (null != this.myDev)
    		this.wbemPassDefault = this.myDev.getDefaultWbemPassword();
        else
        	this.wbemPassDefault = AddressableDevice.getDefaultWbemPassword();

        return(this.wbemPassDefault);
    }

	public String getWbemPass()
	{
    	// With a device, the stored password is read back into the field each call.
    	if (null != this.myDev)
    		this.wbemPass = this.myDev.getWbemPassword();
    	else if (null != this.myConfigObj)
    		this.wbemPass = this.myConfigObj.getWbemPassword();

    	return this.wbemPass;
	}

	public void setWbemPass(String wbemPass)
	{
		// A null value keeps the previous password; anything else is trimmed.
		if (null != wbemPass)
			this.wbemPass 		  = wbemPass.trim();
	}

	public String getWbemPassConfirm()
	{
    	// Reads the same stored password as getWbemPass, so both fields render the same value and
    	// compare equal.
    	if (null != this.myDev)
    		this.wbemPassConfirm = this.myDev.getWbemPassword();
    	else if (null != this.myConfigObj)
    		this.wbemPassConfirm = this.myConfigObj.getWbemPassword();
    	return this.wbemPassConfirm;
	}

	public void setWbemPassConfirm(String wbemPassConfirm)
	{
		// Trimmed like the password so that trailing spaces do not cause ERR_PW_MISMATCH.
		if (null != wbemPassConfirm)
			this.wbemPassConfirm  = wbemPassConfirm.trim();
	}

	/***************************************************************
	 * This method accesses the Node Access Cotnroller to get the default
	 * credentials and setup for access via the UI into this bean.
	 * The credntials are obtained in the getDefaultNodeCredentialList
	 * with a type string and the result is a List of the credentials.
	 * This list is for the one protocol type (SNMP, WBEM, ...) with
	 * elements being MxDefaultCredential objects.
	 *
	 */
	public void setDefaultSnmpWbemCredentials()
	{
    	String M = " DeviceProtocolSettingsBean.setDefaultSnmpWbemCredentials()";
    	dbg.enter(M);

    	// The controller is looked up only once per bean; after a failure it stays null.
    	if (this.myNodeAccessController == null)
    	{
    		try
    		{
    			// The factory instance itself is discarded; only the static getter's result is
    			// kept.
    			new MxNodeAccessControllerFactory();
    			this.myNodeAccessController = MxNodeAccessControllerFactory.getNodeAccessController();
    		}
    		catch ( MxProtocolException e )
    		{
    			if (dbg.check(10))
    			{
    				dbg.log(10, M + " -- no protocol credentials defined in the nodesecurity.xml file -- " + e);
    				e.printStackTrace();
    			}
    		}
    		catch ( Exception e )
    		{
    			if (dbg.check(10))
    			{
    				dbg.log(10, M + " -- exception -- " + e);
    				e.printStackTrace();
    			}
      		}
    	}

    	// The lists start empty. If a lookup fails, including the NullPointerException thrown when
    	// the controller is null, which the Exception catch absorbs, the single-default branch
    	// below is used.
    	List defSnmpCredentials = new ArrayList();
    	List defWbemCredentials = new ArrayList();
    	MxDefaultCredential curCred;

    	try
    	{
    		defSnmpCredentials = this.myNodeAccessController.getDefaultNodeCredentialList("snmp");
    	}
    	catch ( MxProtocolException e )
    	{
    		if (dbg.check(10))
    		{
    			dbg.log(10, M + " -- no snmp credentials defined in the nodesecurity.xml file -- " + e);
    			e.printStackTrace();
    		}
    	}
    	catch ( Exception e )
    	{
    		if (dbg.check(10))
    		{
    			dbg.log(10, M + " -- exception -- "+e);
    			e.printStackTrace();
    		}
    	}

    	try
    	{
    		defWbemCredentials = this.myNodeAccessController.getDefaultNodeCredentialList("wbem");
    	}
    	catch ( MxProtocolException e )
    	{
    		if (dbg.check(10))
    		{
    			dbg.log(10, M + " -- no wbem credential defined in the nodesecurity.xml file -- " + e);
    			e.printStackTrace();
    		}
    	}
       	catch ( Exception e )
    	{
    		if (dbg.check(10))
    		{
    			dbg.log(10, M + " -- exception -- " + e);
    			e.printStackTrace();
    		}
    	}

    	// Separator placed between names, giving lists such as "public, private".
    	StringBuffer COMMA = new StringBuffer(", ");

        //Process SNMP Read Community Default string...
    	if (null == defSnmpCredentials || defSnmpCredentials.size() <= 0)
    		this.defSnmpReadCommStrs = new StringBuffer(this.getSnmpReadCommStringDefault());
        else
        {

        	this.defSnmpReadCommStrs = new StringBuffer();
        	Iterator iter;
        	boolean blank = true;
        	for (iter = defSnmpCredentials.iterator(); iter.hasNext();)
        	{
        		curCred = (MxDefaultCredential) iter.next();
        		if (blank)
        		{
        			// The first name replaces the buffer, and the blank flag keeps a separator
        			// from appearing before it.
        			this.defSnmpReadCommStrs = new StringBuffer(checkDomainAcct(curCred.getUsername()));
        			blank = false;
        		}
        		else
        		{
        			this.defSnmpReadCommStrs.append(COMMA);
        			this.defSnmpReadCommStrs.append(checkDomainAcct(curCred.getUsername()));
        		}
        	}
        }
       	// This is logged without a dbg.check guard, unlike the trace calls elsewhere.
       	dbg.log(20, M + " -- default SNMP Read Communities = \"" + this.defSnmpReadCommStrs + "\"");

        //Process WBEM User Name Default string...
    	if (null == defWbemCredentials || defWbemCredentials.size() <= 0)
    		this.defWbemUsers = new StringBuffer(this.getWbemUserDefault());
        else
        {
        	Iterator iter;
        	boolean blank = true;
        	for (iter = defWbemCredentials.iterator(); iter.hasNext();)
        	{
        		curCred = (MxDefaultCredential) iter.next();
        		if (blank)
        		{
        			// The list is non-empty here, so the loop always assigns defWbemUsers at least
        			// once.
        			defWbemUsers = new StringBuffer(checkDomainAcct(curCred.getUsername()));
        			blank = false;
        		}
        		else
        		{
        			defWbemUsers.append(COMMA);
        			defWbemUsers.append(checkDomainAcct(curCred.getUsername()));
        		}
        	}
        }
       	dbg.log(20, M + " -- default WBEM User Names = \"" + this.defWbemUsers + "\"");

    	dbg.exit(M);
    	return;
	}

    /**
     * Returns its argument unchanged, null included. The default SNMP community names, the default
     * WBEM user names and getWbemUser all pass through it.
     */
    public String checkDomainAcct(String wbemUserName)
    {
		return (wbemUserName);
    }

}
