/*
 * Answers a device-list link request by working out which URL one device list entry should open,
 * then sends that URL back in a reply event. determineOutputState takes the UrlObject from the
 * request stored by setEvent and finds the device through the alert whose id the UrlObject
 * carries. It then picks a builder by linkType, and each builder writes url and displayMode onto
 * that same UrlObject. The two static helpers decide whether links use SSO over https and whether
 * http access is allowed. setEvent must be called first, because the request, device and UrlObject
 * are all held in instance fields.
 */
package com.hp.mx.core.nodemanager.components;

import com.hp.mx.core.alertmanager.AlertObject;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.NetAutomationEvent;
import com.hp.mx.core.automation.NetAutomationEventReply;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeStatus;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.tools.discovery.DiscoverTheCMSLocalHost;
import com.hp.mx.core.tools.swmaintenance.SWDeploymentDcComp;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.portal.applet.view.tableview.UrlObject;
import com.hp.mx.security.SsoManager;
import com.hp.mx.security.SsoSteSupport;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.List;

/**
 * Builds the link URL for a device referenced by a UrlObject and replies with it.
 *
 */
public class DeviceListUrlGenerator extends ManagementAutomatableAdapter {

    private String                  httpGloballyEnabled = "checked";

    /**
     * The device and UrlObject of the request being handled; each determineOutputState call
     * reassigns both.
     */
    private Device                  device;
    private UrlObject               uo;
    /**
     * Path placed after the host and port in the performance link. It is read once when the class
     * loads, so later changes to the setting are not seen.
     */
    private static String           PerfUrlStr = GlobalSettings.getProperty("PerformanceModuleURL", "/pmp/impf.htm");
    private static String           LockdownUrlStr = GlobalSettings.getProperty("LockdownModuleURL", "");
    DebugSubsystem wapDebugLevel = null;
    /**
     * The request stored by setEvent. determineOutputState and the private builders read its
     * session and data, so it must be set before they run.
     */
    NetAutomationEventRequest event;

    public DeviceListUrlGenerator() {
	super();

	wapDebugLevel = DebugOutput.getDebugSubsystem("DeviceListStatusIconLinks");

	httpGloballyEnabled = GlobalSettings.getProperty("http_check_state",
		"checked");
    }

    public String ComponentName() {
	return new String("DeviceListUrlGenerator");
    }

    public void destroy() {
    }

    public void start() {
	super.start();

    }

    public void stop() {
	super.stop();
    }

    public void setEvent(NetAutomationEventRequest nae) {
	event = nae;
    }

    /**
     * Secure SSO links are used for any SSO support value other than 0, including negative values.
     */
    public static boolean getUseSecureLinks(Device device) {
	boolean retval = true;

	if (device.getSsoSupport() == 0) {
	    retval = false;
	}
	return retval;
    }

    /**
     * Reads the global setting on every call instead of using the instance field. The result is
     * true only when that setting equals checked in any case and the device's http flag is
     * positive: setting CHECKED with flag 1 gives true, and flag 0 gives false.
     */
    public static boolean getIsHttpEnabled(Device device) {
	boolean retval = false;
	String httpGloballyEnabled = GlobalSettings.getProperty(
		"http_check_state", "checked");

	if (httpGloballyEnabled.equalsIgnoreCase("checked")) {
	    // case is irrelevant for this check
	    if ((device.getHttpEnabled() > 0)) {
		retval = true;
	    }
	}

	return retval;
    }

    /**
     * Always returns true. An exception is printed only at debug level 5, and the reply is still
     * fired with whatever UrlObject the field then holds.
     */
    public boolean determineOutputState(boolean comingFromPath) {

	DebugOutput.log(wapDebugLevel, 10, "\n");
	DebugOutput.log(wapDebugLevel, 10, "\t============================================");
	DebugOutput.log(wapDebugLevel, 10, "\tCONSTRUCTION BuildDeviceListUrlGenerator");
	DebugOutput.log(wapDebugLevel, 10, "\t============================================");

	try {
	    MxUser user = event.getSession().getUser();

	    GenericEvent ge = event;
	    uo = (UrlObject) ge.getData();

	    // The device is found through the alert named by the UrlObject. If the alert is gone, there
	    // is no device, not the one from an earlier call on this instance.
	    device = null;
	    AlertObject n = AlertController.getDefaultController().getAlert(uo.associatedNoticeId);

	    if (n != null) {
		device = n.getDevice();
	    }

	    // With no device, no builder runs and the UrlObject goes back in the reply with its
	    // incoming url.
	    if (device != null) {

		boolean useSecureLinks = getUseSecureLinks(device);
		boolean isHttpEnabled = getIsHttpEnabled(device);

		if (wapDebugLevel.check(15)) {
		    DebugOutput.log(wapDebugLevel, 15,
			    new StringBuffer().append("\tSSO Support : ").append(device.getSsoSupport()).toString());
		}

		if (wapDebugLevel.check(15)) {
		    DebugOutput.log(wapDebugLevel, 15,
			    new StringBuffer().append("\tHTTP is enable: ").append(isHttpEnabled).toString());
		    DebugOutput.log(wapDebugLevel, 15,
			    new StringBuffer().append("\tuseSecureLInks : ").append(useSecureLinks).toString());
		}

		// linkType 2, 3 and 4 select the software, performance and lockdown builders. Any other
		// value, including 0 or a negative one, uses the device status builder.
		if (uo.linkType == 2) {
		    getSoftwareStatusUrl(device, isHttpEnabled, useSecureLinks, uo, user);
		} else if (uo.linkType == 3) {
		    getPerfStatusUrl(device, isHttpEnabled, useSecureLinks, uo);
		} else if (uo.linkType == 4) {
		    getLockdownStatusUrl(device, isHttpEnabled, useSecureLinks, uo);
		} else { // This should now take care of status and cpd
		    getDeviceStatusUrl(device, isHttpEnabled, useSecureLinks, uo);
		}

		if (wapDebugLevel.check(15)) {
		    DebugOutput.log(wapDebugLevel, 10,
			    new StringBuffer().append("\tBuildDeviceListUrlGenerator. deviceUrl:").append(uo.url).toString());
		}
	    }
	} catch (Exception e) {
	    if (wapDebugLevel.check(5)) {
		System.out.println(new StringBuffer()
			.append("Exception in BuildDeviceListUrlGenerator determineOutputState() - 2 - ").append(e).toString());
		e.printStackTrace();
	    }
	}

	// fire Event
	NetAutomationEvent nae = new NetAutomationEventReply(this, "compaq.BuildDeviceListUrl.reply", uo, event, null);

	// The reply carries both the UrlObject and the original request, and it is sent whether or not
	// a URL was built.
	InterconnectEngine.maEngine.fireEvent(nae);

	DebugOutput.log(wapDebugLevel, 10, "\n");
	DebugOutput.log(wapDebugLevel, 10, "\t============================================");
	DebugOutput.log(wapDebugLevel, 10, "\tEND CONSTRUCTION BuildDeviceListUrlGenerator");
	DebugOutput.log(wapDebugLevel, 10, "\t============================================");

	return true;
    }

    /**
     * Scans every URL stored for the device, then chooses in this order. First, the agent home
     * page when http is enabled and an hmmo entry exists but no preferred URL. Next, a webserver
     * link on the device. Then, the preferred URL as stored. Last, the portal device page.
     */
    private void getDeviceStatusUrl(Device device, boolean isHttpEnabled, boolean secureLinks, UrlObject uo) {

	boolean hasCpqHmmo = false;
	boolean hasHpHmmo = false;
	boolean hasPreferredUrl = false;
	String tempUrl = null;

	List durls = NodeUrlManager.getDefaultManager().getAllUrlsForANode(device.getDeviceDbKey());
	Iterator iter = durls.iterator();
	while (iter.hasNext()) {
	    DeviceUrl deviceUrl = (DeviceUrl) iter.next();

	    // The loop does not stop early. Once a preferred entry is found, tempUrl keeps its info;
	    // otherwise it ends up as the info of the last matching webserver entry in list order.
	    if (deviceUrl.getUrlName().startsWith("compaq.hmmo")) {
		hasCpqHmmo = true;
	    }
	    // Name prefixes are matched case-sensitively, while the description is lowercased before
	    // its phrase is searched for.
	    if (deviceUrl.getUrlName().startsWith("compaq.webserver")
		    && deviceUrl.getUrlDescription().toLowerCase().indexOf("instant toptools") != -1) {
		hasHpHmmo = true;
		if (!hasPreferredUrl) {
		    tempUrl = deviceUrl.getUrlInfo();
		}
	    }
	    if (deviceUrl.getUrlName().startsWith("hp.preferredUrl")) {
		hasPreferredUrl = true;
		tempUrl = deviceUrl.getUrlInfo();
	    }

	}
	if (wapDebugLevel.check(15)) {
	    DebugOutput.log(wapDebugLevel, 15, new StringBuffer().append("\thasCpqHmmo : ").append(hasCpqHmmo).toString());
	    DebugOutput.log(wapDebugLevel, 15, new StringBuffer().append("\thasHpHmmo : ").append(hasHpHmmo).toString());
	    DebugOutput.log(wapDebugLevel, 15,
		    new StringBuffer().append("\thasPreferredUrl : ").append(hasPreferredUrl).toString());

	    DebugOutput.log(wapDebugLevel, 15,
		    new StringBuffer().append("\tHTTP enabled : ").append(isHttpEnabled).toString());
	    DebugOutput.log(wapDebugLevel, 15,
		    new StringBuffer().append("\tuseSecureLInks : ").append(secureLinks).toString());
	}
	// A preferred URL overrides both agent paths: an hmmo entry plus a preferredUrl entry goes to
	// the preferred branch even with http enabled.
	if (isHttpEnabled && hasCpqHmmo && !hasPreferredUrl) {
	    event.getSession().getUser();
	    // Only the text true, in any case, selects the common home page. Null or any other value
	    // falls through to the registered web agent URL.
	    String commonHome = device.getDeviceProperty("compaq.commonHomePageSupported");
	    if ((commonHome != null) && commonHome.equalsIgnoreCase("true")) {
		String linkName = device.getDeviceLinkName();
		if (secureLinks == true) {
		    // The result of mapSslPort is appended straight after the host with no colon added
		    // here, while the plain http branch writes its port itself.
		    String url = new String("https://" + linkName + SsoSteSupport.mapSslPort(2301));

		    uo.url = SsoManager.createXePageSsoUrl(url, device.getDeviceDbKey());

		    DebugOutput.log(wapDebugLevel, 15,
			    new StringBuffer().append("\tCommon Home Page - Secure Link : URL : ").append(uo.url).toString());
		} else {
		    uo.url = new String("http://" + linkName + ":2301");

		    DebugOutput.log(wapDebugLevel, 15,
			    new StringBuffer().append("\tCommon Home Page UNSECURE Link : URL : ").append(uo.url).toString());
		}
		uo.displayMode = 2;
	    } else {
		// The DMIAGENT type is tried only when the WEBAGENT type is not registered at all. If
		// WEBAGENT exists but the device has no URL of that type, the device page is used without
		// trying DMIAGENT.
		DeviceUrlType dut = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmmo.WEBAGENT");
		if (dut == null) {
		    dut = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmmo.DMIAGENT");
		}

		if (dut != null) {
		    DeviceUrl dUrl = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(), dut);
		    if (dUrl != null) {
			if (secureLinks == true) {
			    uo.url = SsoManager.createXePageSsoUrl(dUrl.getUrl(), device.getDeviceDbKey());

			    DebugOutput.log(wapDebugLevel, 15,
				    new StringBuffer().append("\tNo Common Home Page but the Secure web agent Link URL is: ")
					    .append(uo.url).toString());
			} else {
			    uo.url = dUrl.getUrl();
			    DebugOutput.log(wapDebugLevel, 15,
				    new StringBuffer().append("\tNo Common Home Page but the NON-Secure web agent link URL is: ")
					    .append(uo.url).toString());
			}
			uo.displayMode = 2;
		    } else {
			DebugOutput.log(wapDebugLevel, 15,
				new StringBuffer().append("\tDevice Url for ").append(device.getDeviceName())
					.append(" is null -- Setting to device page").toString());
			setUrlToDevicePage(device, uo);
			uo.displayMode = 1;
		    }
		} else {
		    DebugOutput.log(wapDebugLevel, 15,
			    new StringBuffer().append("\tDevice Url Type ").append(device.getDeviceName())
				    .append(" was null -- Setting to device page").toString());
		    setUrlToDevicePage(device, uo);
		    uo.displayMode = 1;
		}
	    }
	} else if (hasHpHmmo && !hasPreferredUrl) {
	    StringBuffer urlLink = new StringBuffer("http://");
	    urlLink.append(device.getDeviceLinkName());
	    if (tempUrl != null) {
		urlLink.append(tempUrl);
	    } else {
		urlLink.append(":280/");
	    }
	    uo.url = urlLink.toString();
	    uo.displayMode = 2;

	} else if(hasPreferredUrl) {
	    // Here tempUrl is the preferred entry's info, used as the whole URL. If that info is null,
	    // toString throws, and determineOutputState catches the exception.
	    uo.url = tempUrl.toString();
	    uo.displayMode = 2;
	    
	} else {
	    setUrlToDevicePage(device, uo);
	    uo.displayMode = 1;
	}
    }

    /**
     * Product types 13 and 14 get the MxBPV page targeted by guid. Every other type gets the
     * device page with selection IDENTITY.
     */
    private void setUrlToDevicePage(Device d, UrlObject uo) {
	if ((d.getProductType() != 14)
		&& (d.getProductType() != 13)) {
	    uo.url = new StringBuffer().append("/mxportal/DevicePage/devicepage.jsp?nodeId=").append(d.getGuid()).append(
	    "&selection=IDENTITY").toString();
	} else {
	    uo.url = new StringBuffer().append("/mxportal/home/MxBPV.jsp?target=").append(d.getGuid()).toString();
	}
    }

    /**
     * url starts as null, so any status not matched below leaves no link. statusValue stays -1
     * when the status lookup throws NodeStatusPersistenceException, and -1 matches no branch. A
     * null status or a missing map entry instead throws out of this method.
     */
    public static void getSoftwareStatusUrl(Device device, boolean isHttpEnabled, boolean secureLinks, UrlObject uo,
	    MxUser user) {

	uo.url = null;

	// check the device status and see if we have a
	// status icon that represents the state of sw
	int statusValue = -1;
	try {

	    NodeStatus swStatus = NodeStatusManager.getDefaultManager().getNodeStatus(device.getDeviceDbKey(),
		    SWDeploymentDcComp.SWStatusSource);
	    DeviceStatusType swStatusType = (DeviceStatusType) swStatus.getStatusValues().get(
		    SWDeploymentDcComp.SWStatusSource);
	    statusValue = swStatusType.getStatusValue();

	} catch (NodeStatusPersistenceException e) {
	    System.out
		    .println(new StringBuffer()
			    .append("in DeviceListURLGenerator.getSoftwareStatusURL - error retrieving software status: ")
			    .append(e).toString());
	}

	// Values from 0 up to MAJOR's value link to the vcagent page only when http is enabled and a
	// non-empty agent URL is registered; otherwise url stays null. displayMode is set only when a
	// link is built.
	if ((statusValue >= 0) && (statusValue <= DeviceStatusType.MAJOR.getStatusValue())) {
	    if (isHttpEnabled) {
		// check for the VCA
		DeviceUrl agentUrl = null;
		DeviceUrlType deviceUrl = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmmo.vcagent");
		if (deviceUrl != null) {
		    agentUrl = NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(), deviceUrl);
		}
				// check to validate we have a hyperlink for the VCA
				if (agentUrl != null && !agentUrl.getUrl().equals("")) {
					String linkName = device.getDeviceLinkName();
		
					if (secureLinks == true) {
						String url = new String("https://" + linkName + SsoSteSupport.mapSslPort(2301)
							+ "/vcagent");

		
						uo.url = SsoManager.createXePageSsoUrl(url, device.getDeviceDbKey());
					} else {
						uo.url = new String("http://" + linkName + ":2301/vcagent");
					}
			uo.displayMode = 2;
		    }
		}
	} else if (statusValue == DeviceStatusType.SW_NOVCA.getStatusValue()) {
	    // if SW_NOVCA then go to the VCA IS NOT FOUND IN THE TABLE or
	    // PROVIDED BY THE DEVICE ... something like that
	    uo.url = new String("/mxportal/home/swStatusVCANotFound.jsp");
	    uo.displayMode = 2;
	} else if (statusValue == DeviceStatusType.SW_NOPOLLDATA.getStatusValue()) {
	    // if SW_NOPOLLDATA then also go to the VCA not found page
	    uo.url = new String("/mxportal/home/swStatusVCANotFound.jsp");
	    uo.displayMode = 2;
	} else if (statusValue == DeviceStatusType.SW_NOTRUST.getStatusValue()) {
	    // "Don't have a trust relationship"
	    uo.url = new String("/mxportal/home/swStatusNoTrust.jsp");
	    uo.displayMode = 2;
	} else if (statusValue == DeviceStatusType.SW_SWITCH.getStatusValue()) {
	    // lack of switch status
	    uo.url = new String("/mxportal/home/swStatusNoSwitchStatus.jsp");
	    uo.displayMode = 2;
	}

    }

    /**
     * Always links to the host returned by getTheXeDevice over https with SSO, not to the device
     * itself. It passes the device key, name and serial number as query parameters, and
     * isHttpEnabled and secureLinks play no part.
     */
    private void getPerfStatusUrl(Device device, boolean isHttpEnabled, boolean secureLinks, UrlObject uo) {

	event.getSession().getUser();

	String im7ServerLinkName = DiscoverTheCMSLocalHost.getTheXeDevice().getDeviceLinkName();

	StringBuffer sb = new StringBuffer(250);
	sb.append("https://");
	sb.append(im7ServerLinkName);
	sb.append(SsoSteSupport.mapSslPort(2301));
	sb.append(PerfUrlStr);
	sb.append("?deviceKey=");
	sb.append(device.getDeviceDbKey());
	sb.append("&deviceName=");
	sb.append(device.getDeviceName());
	sb.append("&deviceSerialNumber=");
	sb.append(device.getSerialNumber());

	uo.url = SsoManager.createXePageSsoUrl(sb.toString(), device.getDeviceDbKey());

	DebugOutput.log(wapDebugLevel, 15,
		new StringBuffer().append("\tPerf Status Link is  : ").append(uo.url).toString());

	uo.displayMode = 2;
    }

    /**
     * getLockdownStatusUrl : sets the lockdown status link on the UrlObject,
     * depending on the license and lockdown state of the device.
     */
    private void getLockdownStatusUrl(Device device, boolean isHttpEnabled, boolean secureLinks, UrlObject uo) {

	// Delegates to LockdownStatusURLGenerator, which sets both url and displayMode on the
	// UrlObject.
	MxUser user = event.getSession().getUser();

	LockdownStatusURLGenerator.getLockdownStatusURL(device, uo, user);

    }
}
