/*
 * Fetches a server's license keys over HTTP as XML and turns each HPIMLICENSEKEY entry into a
 * LicenseReportingInfo row. getLicenseInformation sends one GET, follows at most one redirect by
 * hand, and parses the body only on a 200 status. For each entry, getTagValString reads the child
 * values and updateDeviceLicenseData copies the non-null ones onto a new row. An IOException or a
 * 408 status surfaces as an Exception("device timeout"), a redirect without a Location header
 * returns null, and other failures yield an empty or partial Vector.
 */
package com.hp.mx.core.tools.licensing;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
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
 * This class queries a server's license keys by way of its xml license data.
 */
public class ServerLicenseReportingAlgorithm implements HPLicenseReportingAlgorithm
{
	/**
	 * Static so that the static getTagValString can log through the same channel as the instance
	 * methods.
	 */
	public static DebugSubsystem debugSubsystem = DebugOutput.getDebugSubsystem("LicenseReporting");

	//
	//
	// Methods
	//
	//

	public Integer getInterfaceVersion ()
	{
		// Reports interface version 1, building a new Integer on each call.
		return new Integer(1);
	}

	/**
	 * Implements HPLicenseReportingAlgorithm
	 * @see com.hp.mx.core.tools.licensing.HPLicenseReportingAlgorithm#isDeviceValidForSchema(com.hp.mx.core.nodemanager.Device)
	 */
    public boolean isDeviceValidForSchema(Device device) 
    {
        // Only product type 1 selects this algorithm; every other value returns false, including
        // 12, which the iLO algorithm accepts.
        if (device.getProductType() == 1) return true;
        return false;
    }
	
	/*
	 * Get the license data for this device
	 * @param device the device to report on
	 * @return Vector a vector of LicenseReportingInfo objects that can update the license tables
	 * @see com.hp.mx.core.tools.licensing.HPLicenseReportingAlgorithm#getLicenseInformation
	 */
	public Vector getLicenseInformation(Device device, Locale locale) throws Exception 
	{
		// Starts empty so that a non-200 reply, or a body with no key entries, still returns an
		// empty Vector rather than null.
		Vector listOfLicenses = new Vector();
		LicenseReportingInfo licenseData = null;

		String respBuf = "";
		String hostName = "";
		String title = null;
		// -1 means no status has been read yet. If executeMethod throws anything but an
		// IOException, response stays -1 and matches none of the status checks. The method then
		// falls to the final else, releases the connection and returns the empty Vector.
		int response = -1;

		String urlName = "http://" + device.getWorkingAddress() + "/xmldata?item=HPIMLicenseKey";
		DebugOutput.log(debugSubsystem, 20, "Getting Server license data for "+device.getDeviceName());
        HttpClient client = MxHttpClientManager.getHttpClient();
		HttpMethod method = null;
		method = new GetMethod(urlName);
		// The client is told not to follow redirects itself; the block below handles 301, 302, 303
		// and 307 and takes exactly one hop.
		method.setFollowRedirects(false);
		method.setStrictMode(false);
		String responseBody = null;
		try
		{
			client.executeMethod(method);
			response = method.getStatusCode();
        }
        catch ( IOException e )
		{
			DebugOutput.log(debugSubsystem, 10, "Get license data exception on "+urlName+" exception "+e);
            method.releaseConnection();
			// The connection is released first, then the IOException becomes a generic failure, so
			// the caller gets an exception instead of an empty list.
			throw new Exception("device timeout");
        }
		catch (Exception e)
        {
			DebugOutput.log(debugSubsystem, 10, "Get license data exception on "+urlName+" exception "+e);
        }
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
				// This is the only exit that returns null rather than a Vector.
				return null;
		    }
		    String location = locationHeader.getValue();
			System.out.println("grommit report location = "+location);
		    // The first request is recycled and replaced by a GET on the Location value. If that
		    // request also answers with a redirect status, no further hop is taken: the status
		    // falls to the final else and the result is an empty Vector.
		    method.recycle();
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
		// A 408 from either request is reported the same way as an IOException.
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
				boolean done = false;
				int haveRead = 0;
				// The whole body is read into a string, and the connection is released before
				// parsing begins.
				String data = method.getResponseBodyAsString();
				method.releaseConnection();
	    			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    			// the XML comes from the device, so external entities are not resolved
	    			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    			DocumentBuilder db =  dbf.newDocumentBuilder();
					// Trimming drops whitespace before the XML declaration, which the parser would
					// otherwise reject. The bytes come from the platform default charset.
					ByteArrayInputStream xmlStream = new ByteArrayInputStream(data.trim().getBytes());
					Document doc = db.parse(xmlStream);

					// <SERVERLICENSES>
					//   <HPIMLICENSEKEY>
					//     <REQUESTVERSION>...</REQUESTVERSION>
					//     <KEY>...</KEY>
					//     <KEYVERSION>...</KEYVERSION>
					//     <PRODUCTNAME>...</PRODUCTNAME>
					//     <PRODUCTVERSION>...</PRODUCTVERSION>
					//     <LTYPE>...</LTYPE>
					//     <IDATE>...</IDATE>
					//     <EDATE>...</EDATE>
					//     <NUMBERSEATS>...</NUMBERSEATS>
					//     <LSTATUS>...</LSTATUS>
					//   </HPIMLICENSEKEY>
					//   <HPIMLICENSEKEY>
					//     ...  ...
					//   </HPIMLICENSEKEY>
					// </SERVERLICENSES>

					NodeList keyNodeList = doc.getElementsByTagName("HPIMLICENSEKEY");
					// getElementsByTagName searches the whole document, so entries are found at
					// any depth, not only directly under SERVERLICENSES. Each match yields one
					// row, in document order.
					int listCount = keyNodeList.getLength();
					if ( keyNodeList != null && listCount != 0)
					{
						// run through all license keys for this device
						for (int i=0; i < listCount; i++)
						{
			    			Element theServerElem = (Element)keyNodeList.item(i);
		               		// Each lookup returns null when the child tag is absent and "" when
		               		// the tag is present but empty.
		               		String reqVerVal   = getTagValString(theServerElem, "REQUESTVERSION");
							String keyVal    = getTagValString(theServerElem, "KEY");
		                   	String kVerVal    = getTagValString(theServerElem, "KEYVERSION");
		                	String pNameVal   = getTagValString(theServerElem, "PRODUCTNAME");
		                	String pVerVal    = getTagValString(theServerElem, "PRODUCTVERSION");
		                	String lTypeVal   = getTagValString(theServerElem, "LTYPE");
							String iDateVal   = getTagValString(theServerElem, "IDATE");
							String eDateVal   = getTagValString(theServerElem, "EDATE");
							String nSeatsVal  = getTagValString(theServerElem, "NUMBERSEATS");
							String lStatusVal = getTagValString(theServerElem, "LSTATUS");
							// Dates, seat count and status pass through as the trimmed strings the
							// device sent; none are parsed or checked.
							licenseData = updateDeviceLicenseData(device, kVerVal, keyVal, lTypeVal, iDateVal, eDateVal, pNameVal, pVerVal, nSeatsVal, lStatusVal);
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
			// Any status other than 200, including the -1 left by a non-IO failure, only frees the
			// connection.
			method.releaseConnection();
		}

		return listOfLicenses;
	}
	/**
	 * Returns the trimmed value of the first direct child element whose tag name matches exactly,
	 * with case counting. It returns "" when that element's first child has no value, and null
	 * when no child element matches. Only the first child node is read, so <KEY>AB<!--c-->CD</KEY>
	 * gives "AB".
	 */
	public static String getTagValString( Element curElement, String tagName )
	{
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
					if (tmpvElement.getTagName().equals(tagName))
					{
						Node valNode = tmpvElement.getFirstChild();
						if ((valNode == null) || (valNode.getNodeValue() == null)) valueString = ""; // tag exists but has no value
						else valueString=valNode.getNodeValue().trim();
						break;
					}
				}
			}
		}
		// Only a missing tag reaches this log; a present but empty tag returns "" silently.
		if (valueString == null)
		{
			// log the fact that there is a problem
			DebugOutput.log(debugSubsystem,10," No value found under "+curElement);
		}
		return valueString;
	}

	/*
	 * Takes the license data and converts it to LicenseReportingInfo object for license report
	 */
	protected LicenseReportingInfo updateDeviceLicenseData(Device device, String kVerVal, String keyVal, String lTypeVal, String lDateVal, String eDateVal,
															String prodName, String prodVers, String numSeats, String lStatus)
	{
		// Each field is set only when its value is non-null, so a missing tag leaves that field
		// unset, while an empty tag still sets "". NUMBERSEATS fills only the purchased count. The
		// used count and licSRC, which the iLO and lm algorithms set, are left untouched here.
		LicenseReportingInfo    licInfo = new LicenseReportingInfo();
		licInfo.setDeviceKey(device.getDeviceDbKey());
		if (kVerVal != null) licInfo.setKeyVersion(kVerVal);
		if (prodName != null) licInfo.setProductName(prodName);
		if (prodVers != null) licInfo.setProductVersion(prodVers);
		if (keyVal != null) licInfo.setLicenseKey(keyVal);
		if (lTypeVal != null) licInfo.setLicenseType(lTypeVal);
		if (lDateVal != null) licInfo.setFirstActivationDate(lDateVal);
		if (eDateVal != null) licInfo.setExpirationDate(eDateVal);
		if (numSeats != null) licInfo.setNumberOfLicensesPurchased(numSeats);
		if (lStatus != null) licInfo.setLicenseStatus(lStatus);
		return licInfo;
	}

}
