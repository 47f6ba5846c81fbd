package com.hp.mx.core.tools.licensing;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class queries the iLO licensing.
 */
public class GrommitLicenseReportingAlgorithm implements HPLicenseReportingAlgorithm
{
	public static DebugSubsystem debugSubsystem = DebugOutput.getDebugSubsystem("LicenseReporting");

	/**
	 * Get the interface version number
	 * @return Integer the interface version number
	 */
    public Integer getInterfaceVersion ()
    { 
        return new Integer(1); 
    }

	/**
	 * Implements HPLicenseReportingAlgorithm
	 * @see com.hp.mx.core.tools.licensing.HPLicenseReportingAlgorithm#isDeviceValidForSchema(com.hp.mx.core.nodemanager.Device)
	 */
    public boolean isDeviceValidForSchema(Device device) 
    {
        if (device.getProductType() == 12) return true;
        return false;
    }

 
	/**
	 * Get the license data for this device
	 * @param device the mx device object which contains data for this device's license report 
	 * @return Vector a vector of LicenseReportingInfo objects that will update the license tables
	 */
    public Vector getLicenseInformation(Device device, Locale locale) throws Exception
    {
		Vector listOfLicenses = new Vector();
		LicenseReportingInfo licenseData = null;

		String respBuf = "";
		String hostName = "";
		String title = null;
		int response = -1;

		// The address is interpolated as is, so an IPv6 working address would need brackets to
		// form a valid URL.
		String urlName = "http://" + device.getWorkingAddress() + "/xmldata?item=CpqKey";
		// the management processor URL identification stored (":port/") names its web server, as for status polling
		DeviceUrlType mpType = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName("compaq.hmmd.MANAGEMENTPROCESSOR");
		DeviceUrl mpUrl = (mpType == null) ? null : NodeUrlManager.getDefaultManager().getDeviceUrlByBase(device.getDeviceDbKey(), mpType);
		if (mpUrl != null && mpUrl.getUrlInfo() != null && mpUrl.getUrlInfo().length() > 0)
			urlName = (mpUrl.getUrlInfo().startsWith("http") ? "" : "http://" + device.getWorkingAddress()) + mpUrl.getUrlInfo() + "xmldata?item=CpqKey";
		DebugOutput.log(debugSubsystem, 20, "Getting ILO license data for "+device.getDeviceName());
        HttpClient client = MxHttpClientManager.getHttpClient();

		HttpMethod method = null;
		method = new GetMethod(urlName);
		// Redirects are followed by hand below, exactly once, so only a single hop is ever tried
		// and a second redirect falls through to an empty result.
		method.setFollowRedirects(false);
		method.setStrictMode(false);
		String responseBody = null;
		try
		{
			// A device that does not answer (an IOException) throws, so its rows stay; any other
			// failure is only logged and leaves response at -1, and an empty Vector is returned.
			client.executeMethod(method);
			response = method.getStatusCode();
        }
        catch ( IOException e )
		{
			DebugOutput.log(debugSubsystem, 10, "Get license data exception on "+urlName+" exception "+e);
            method.releaseConnection();
			throw new Exception("device timeout");
        }
		catch (Exception e)
        {
			DebugOutput.log(debugSubsystem, 10, "Get license data exception on "+urlName+" exception "+e);
        }
		// The redirect target is fetched with a fresh GetMethod; the Location value is used
		// unchanged, so a relative location depends on how the client resolves it.
		if (response == HttpStatus.SC_MOVED_PERMANENTLY ||
			response == HttpStatus.SC_MOVED_TEMPORARILY ||
			response == HttpStatus.SC_SEE_OTHER ||
			response == HttpStatus.SC_TEMPORARY_REDIRECT )
		{
			Header locationHeader = method.getResponseHeader("location");
			if (locationHeader == null)
			{
				DebugOutput.log(debugSubsystem, 6, "Redirect failed, no location header found.");
                method.releaseConnection();
				// Returns null rather than an empty Vector here, so callers must handle both.
				return null;
			}
			String location = locationHeader.getValue();
			System.out.println("grommit report location = "+location);
			method.releaseConnection();
			method = new GetMethod(location);
			try
			{
				client.executeMethod(method);
				response = method.getStatusCode();
			}
			catch ( IOException e )
			{
				DebugOutput.log(debugSubsystem, 10, "Get license data exception on "+urlName+" exception "+e);
				method.releaseConnection();
				throw new Exception("device timeout");
			}
			catch (Exception e)
			{
				DebugOutput.log(debugSubsystem, 10, "Get license data exception on "+urlName+" exception "+e);
			}
		}
		// A 408 is the only status turned into an exception; every other non-200 status yields an
		// empty Vector.
		if (response == HttpStatus.SC_REQUEST_TIMEOUT)
        {
            method.releaseConnection();
			throw new Exception("device timeout");
        }
		if (response == HttpStatus.SC_OK)
		{
			try
			{
				StringBuffer strBuf = new StringBuffer( 4096 );
				String data = method.getResponseBodyAsString();
				// The body is read into a String before the connection is released; reading after
				// release would lose it.
				method.releaseConnection();
				// An empty body skips parsing and returns an empty Vector.
				if (data.length() > 0)
				{
	                strBuf.append(data.trim());

	    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    			// the XML comes from the device, so external entities are not resolved
	    			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    			DocumentBuilder db =  dbf.newDocumentBuilder();
					ByteArrayInputStream xmlStream = new ByteArrayInputStream(strBuf.toString().getBytes());
					Document doc = db.parse(xmlStream);

					// Only the first PROLIANTKEY element is used; any further ones are ignored.
					NodeList keyNodeList = doc.getElementsByTagName("PROLIANTKEY");
					if ( keyNodeList != null && keyNodeList.getLength() != 0)
					{
		    			Element theProliantElem = (Element)keyNodeList.item(0);
		               	String kVerVal  = getTagValString(theProliantElem, "KVER");
						String keyVal   = getTagValString(theProliantElem, "KEY");
						String lTypeVal = getTagValString(theProliantElem, "LTYPE");
						String lDateVal = getTagValString(theProliantElem, "IDATE");
						// Any tag may come back null if absent or "" if empty, and
						// updateDeviceLicenseData maps those cases to different statuses.
						licenseData = updateDeviceLicenseData(device, kVerVal, keyVal, lTypeVal, lDateVal);
						if (licenseData != null)
						{
							listOfLicenses.add(licenseData);
						}
					}
				}
				} // end try
				catch ( Exception ee )
				{
			}
		}
		else
		{
			method.releaseConnection();
		}

		return listOfLicenses;
	}

	/**
	 * Utility for XML parsing.
	 * @param curElement a DOM Element 
	 * @return the String value of the current xml tag
	 */
	public static String getTagValString( Element curElement, String tagName )
	{
		// Returns null when no child element matches, "" when the matching element has no first
		// child value, otherwise the first child's value trimmed. Matching is case-insensitive and
		// stops at the first match.
		String valueString = null;
		NodeList children = curElement.getChildNodes();
		if (children != null)
		{
			Node    tmpvNode;
			Element tmpvElement;
			for( int qpos = 0; qpos < children.getLength(); qpos++ )
			{
				tmpvNode = children.item( qpos );
				if (tmpvNode instanceof Element)
				{
					tmpvElement = (Element)tmpvNode;
					if (tmpvElement.getTagName().equalsIgnoreCase(tagName))
					{
						Node valNode = tmpvElement.getFirstChild();
						if ((valNode == null) || (valNode.getNodeValue() == null)) valueString = ""; // tag exists but has no value
						else valueString=valNode.getNodeValue().trim();
						break;
					}
				}
			}
		}
		if (valueString == null)
		{
			// log the fact that there is a problem
			DebugOutput.log(debugSubsystem,10," No value found under "+curElement);
		}
		return valueString;
	}


	/**
	 * Takes the license data and converts it to LicenseReportingInfo object for license report
	 * This is where we decide how to translate a key type to a human readable name
	 * @param device the mx device object which contains data for this device's license report 
	 * @param kVerVal the Key version
	 * @param keyVal the License Key
	 * @param lTypeVal the License Type
	 * @param lDateVal the Activation Date
  	 * @return LicenseReportingInfo an object containing the license data
	 */
	protected LicenseReportingInfo updateDeviceLicenseData(Device device, String kVerVal, String keyVal, String lTypeVal, String lDateVal)
	{
		// The bundle uses the JVM default locale, not the locale passed to getLicenseInformation.
		ResourceBundle labels = ResourceBundle.getBundle("com.hp.mx.core.tools.licensing.licenseReporting", Locale.getDefault());

		LicenseReportingInfo licInfo = new LicenseReportingInfo();
		licInfo.setDeviceKey(device.getDeviceDbKey());
		licInfo.setProductName(labels.getString("IloName"));
		// A missing LTYPE means "NotAvailable"; an empty LTYPE means "NotLicensed"; any other
		// value counts as licensed.
		if (lTypeVal != null)
		{
			licInfo.setLicenseType(lTypeVal);
			if  (lTypeVal.length() != 0)
			{
				if (lDateVal != null) licInfo.setFirstActivationDate(lDateVal);
				licInfo.setNumberOfLicensesPurchased("1");
				licInfo.setNumberOfLicensesUsed("1");
				if ( null == keyVal || 0 == keyVal.length() )
				{
					licInfo.setLicenseStatus(labels.getString("LicensedNoKey"));
				}
				else
				{
					// A 25-character key is shown in five groups of five, e.g.
					// "ABCDEABCDEABCDEABCDEABCDE" becomes "ABCDE-ABCDE-ABCDE-ABCDE-ABCDE"; other
					// lengths are stored unchanged.
					if (25 == keyVal.length())
					{
						String sKeyVal=(keyVal.substring(0,5) + "-"+
										keyVal.substring(5,10)+"-"+
										keyVal.substring(10,15)+"-"+
										keyVal.substring(15,20)+"-"+
										keyVal.substring(20,25));
						licInfo.setLicenseKey(sKeyVal);
					}
					else
					{
						licInfo.setLicenseKey(keyVal);
					}
					// An INDIVIDUAL license always reports key version "0" regardless of KVER.
					if ( lTypeVal.equalsIgnoreCase("INDIVIDUAL") )
					{
						licInfo.setKeyVersion("0");
					}
					else
					{
						licInfo.setKeyVersion(kVerVal);
					}

					licInfo.setLicenseStatus(labels.getString("Licensed"));
				}
			}
			else
			{
				licInfo.setNumberOfLicensesPurchased("");
				licInfo.setNumberOfLicensesUsed("");
				licInfo.setLicenseStatus(labels.getString("NotLicensed"));
			}
		}
		else
		{
			licInfo.setNumberOfLicensesPurchased("");
			licInfo.setNumberOfLicensesUsed("");
			licInfo.setLicenseStatus(labels.getString("NotAvailable"));
		}

		licInfo.licSRC = "1";  // this license data came out of iLO
		return licInfo;
	}

}
