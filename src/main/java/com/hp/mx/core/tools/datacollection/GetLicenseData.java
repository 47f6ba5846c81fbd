/*
 * Fetches a device's license key record over HTTP from its XML data page and keeps one row of it
 * in deviceLicenseInfo, keyed by the device's database key and the urlName field. run builds the
 * request URL, follows at most one redirect by hand, and parses the first PROLIANTKEY element's
 * KVER, KEY, LTYPE and IDATE child values. A 200 reply carrying that element leads to
 * updateDeviceLicenseData, which updates or inserts the row, and a 404 leads to
 * deleteDeviceLicenseData. Any other status, a missing element or a parse failure leaves the table
 * as it was. Callers construct with a device, may set the base URL and urlName, then call run.
 */
package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.httpclient.MxHttpClientManager;
import com.hp.mx.utilities.DebugOutput;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This module is passed a device, polls the device for license data, and places it into
 * a database table.
 *
 */
public class GetLicenseData {
    
    /**
     * Supplies the working address and name used to build the request and the database key used in
     * every SQL statement, so it must be set before run.
     */
    private Device device = null;
    private int errorCode = LICDC_NO_ERROR;
    public static int LICDC_NO_ERROR = 0; // no error

    private String baseUrl = ""; 
    private boolean useSSL = false;
    /**
     * With the device key, this picks the deviceLicenseInfo row to update, insert or delete; it
     * stays "test" unless setUrlName is called, and the local of the same name in run holds the
     * request URL without changing this field.
     */
    private String urlName = "test";

    public
    GetLicenseData(Device theDevice) {
       device = theDevice;
    }

    public 
    void setDevice(Device d) {
        device = d;
    }

    public
    int getErrorCode() {
        return errorCode;
    }

    public
    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public 
    void setUrlName(String urlName) {
        this.urlName = urlName;
    }
    public 
    void setUseHttps(boolean sslLink) {
        useSSL = sslLink;
    }


    // get document data and parse out the records
    public 
    void run() {

        StringBuffer strBuf;
        String respBuf = "";
        String hostName = "";
        String title = null;
        // Starts at -1 and is reset to -1 on any request exception, so a failed request matches
        // none of the status branches below and run ends without touching the table.
        int response = -1;

        // setup url string and such.
        String urlName = "http://" + device.getWorkingAddress() + baseUrl + "/xmldata?item=CpqKey";

        DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"Getting license data for " +
                device.getDeviceName() + " at " + urlName);

        // Setup a connection
        HttpClient client = MxHttpClientManager.getHttpClient();
        HttpMethod method = null;

        // Redirects are turned off so a 3xx reply reaches the hand-written handling below, which
        // follows only one hop; a second redirect matches no branch and is dropped.
        method = new GetMethod(urlName);
        method.setFollowRedirects(false);
        method.setStrictMode(false);
        String responseBody = null;
        try {
            client.executeMethod(method);
            response = method.getStatusCode();
        } catch (HttpException e) {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"get licensedata exception on "
                    + urlName + " exception " + e);
            response = -1;
        } catch (Exception e) {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"get licensedata exception on "
                    + urlName + " exception " + e);
            response = -1;
        } 
        // Covers 301, 302, 303 and 307; the new target comes from the Location header, and the
        // request is retried once against it.
        if(response == HttpStatus.SC_MOVED_PERMANENTLY || response == HttpStatus.SC_MOVED_TEMPORARILY
                || response == HttpStatus.SC_SEE_OTHER || response == HttpStatus.SC_TEMPORARY_REDIRECT) {
            //redirect
            Header locationHeader = method.getResponseHeader("location");
            
            if(locationHeader == null) {
                DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 6, "Redirect failed, no location header found.");
                
                // Returns the connection before leaving, since no further request is made on this
                // path.
                method.releaseConnection();
                return;
            } else {
                String location = locationHeader.getValue();
                System.out.println("grommit report location = " + location);
                // The old method's connection is returned before the variable is replaced, as
                // nothing would release it afterwards.
                method.releaseConnection();
                method = new GetMethod(location);
                method.setFollowRedirects(false);
                method.setStrictMode(false);
		try {
                    client.executeMethod(method);
                    response = method.getStatusCode();
                } catch (HttpException e) {
                    DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"get licensedata exception on "
                        + urlName + " exception " + e);
                    response = -1;
                } catch (Exception e) {
                    DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10,"get licensedata exception on "
                        + urlName + " exception " + e);
                    response = -1;
                } 
            }
        }

        // Only a 200 reply is parsed; its body must be read before releasing the connection,
        // because the release ends access to the response.
        if(response == HttpStatus.SC_OK) {
            try {
                strBuf = new StringBuffer(4096);
                String data = method.getResponseBodyAsString();
		method.releaseConnection();
		// Trimming drops leading whitespace, which would otherwise come before the XML declaration
		// and make the parse fail.
		strBuf.append(data.trim());

                // The three settings below stop the parser from loading or expanding external
                // entities named in the device's reply.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // keep the device's response from pulling in external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                // getBytes uses the platform's default charset, so the parser sees the text in
                // that encoding.
                ByteArrayInputStream xmlStream = new ByteArrayInputStream(strBuf.toString().getBytes());
                // get a DOM doc from our HTTP response.
                Document doc = db.parse(xmlStream);
                // With several PROLIANTKEY elements, only the first is read; with none, run
                // returns and any stored row is kept.
                NodeList keyNodeList = doc.getElementsByTagName("PROLIANTKEY");
                if (keyNodeList == null || keyNodeList.getLength() == 0) {
                    // didn't see license data.
                    return;
                }
                // Any exception from here on, including a runtime failure during the database
                // write, is swallowed and run simply returns.
                Element theProliantElem = (Element) keyNodeList.item(0);
                // A tag that is absent yields null, which updateDeviceLicenseData later stores as
                // the text "null" through String.valueOf.
                String kVerVal = getTagValString(theProliantElem,"KVER");
                String keyVal = getTagValString(theProliantElem,"KEY");
                String lTypeVal = getTagValString(theProliantElem,"LTYPE");
                String lDateVal = getTagValString(theProliantElem,"IDATE");
                // have parsed another device page, store it in the database.
                updateDeviceLicenseData(kVerVal,keyVal,lTypeVal,lDateVal);
            } catch (Exception ee) {
                // bad response from device.
                return;
            }
        } else if(response == HttpStatus.SC_NOT_FOUND) {
            method.releaseConnection();
            // no license page on the device, so remove any license data.
            deleteDeviceLicenseData();
        }
  	

    } // end run()

    /**
     * Looks only at direct element children and stops at the first whose tag matches. An empty
     * element, or one whose first child has no node value, gives "", otherwise the first child's
     * trimmed value, so <KEY> AB </KEY> gives "AB"; null means no such child and is logged.
     */
    public static String getTagValString(Element curElement, String tagName) {
        String valueString = null;
        NodeList children = curElement.getChildNodes();

        // Look for values
        if (children != null) {
            for (int qpos = 0; qpos < children.getLength(); qpos++) {
                Node tmpvNode = children.item(qpos);
                if (tmpvNode instanceof Element) {
                    Element tmpvElement = (Element)tmpvNode;
                    if (tmpvElement.getTagName().equals(tagName)) {
                        // Be safe & check for both no child node and an empty value
                        Node valNode = tmpvElement.getFirstChild();
                        if (valNode == null || valNode.getNodeValue() == null) {
                            valueString = "";
                        } else {
                            valueString = valNode.getNodeValue().trim();
			}
                        break;
                    }
                }
            }
        }

        if (valueString == null) {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,10," No value found under "
                        + curElement);
	}
        return valueString;
    } // getTagValString()


    /**
     * Upserts by first selecting the row for this device key and urlName, then running a prepared
     * UPDATE if one exists or a prepared INSERT if not.
     */
    protected
    void updateDeviceLicenseData(String kVerVal, String keyVal, String lTypeVal,
                 String lDateVal ) {
        Statement myStatement = null;
        Connection myConnection = null;
        ResultSet myResultSet = null;
        String ProductName = null;

        try {
	    // we need to do an insert or update.
	    String dbType = GlobalSettings.getProperty("dbType","MSSQL");
	    String dateStr = "getDate()";  
	    if (dbType.equalsIgnoreCase("PostgreSQL")) {
		dateStr = "current_timestamp";
	    }
            myConnection = DatabaseManager.getDefaultDatabase(). 
                        getConnection("GetLicenseData.deleteDeviceLicenseData()");
            myStatement = myConnection.createStatement();
            myResultSet = myStatement
                .executeQuery("select * from deviceLicenseInfo where deviceKey = " 
                    + device.getDeviceDbKey() + " and urlName = '" + urlName + "'");
	    
            if(myResultSet.next())
            {
                // The SELECT's result set and statement are closed and nulled before the prepared
                // statement is made, and myStatement is then pointed at it so the finally block
                // closes the statement actually in use.
                myResultSet.close();
                myResultSet = null;
                myStatement.close();
                myStatement = null;
                PreparedStatement updateStatement = myConnection
                    .prepareStatement("update deviceLicenseInfo set keyVer=?,licKey=?, licType =?"
                        + ", licDate =?, collectDate=" + dateStr 
                        + " where DeviceKey=" + device.getDeviceDbKey()
                        + " and urlName = ?");
                myStatement = updateStatement;
                // String.valueOf turns a null value into the four-character string "null" rather
                // than a SQL NULL.
                updateStatement.setString(1, String.valueOf(kVerVal));
                updateStatement.setString(2, String.valueOf(keyVal));
                updateStatement.setString(3, String.valueOf(lTypeVal));
                updateStatement.setString(4, String.valueOf(lDateVal));
                updateStatement.setString(5, String.valueOf(urlName));
                updateStatement.executeUpdate();
            } else {
                myResultSet.close();
                myResultSet = null;
                myStatement.close();
                myStatement = null;
                PreparedStatement insertStatement = myConnection
                    .prepareStatement("insert into deviceLicenseInfo (DeviceKey, urlName, keyVer, licKey, licType, licDate, collectDate) values("
                        + device.getDeviceDbKey() 
                        + ", ?, ?, ?, ?, ?, " + dateStr + " )");
                myStatement = insertStatement;
                insertStatement.setString(1, String.valueOf(urlName));
                insertStatement.setString(2, String.valueOf(kVerVal));
                insertStatement.setString(3, String.valueOf(keyVal));
                insertStatement.setString(4, String.valueOf(lTypeVal));
                insertStatement.setString(5, String.valueOf(lDateVal));
                insertStatement.executeUpdate();
            }
        } catch (SQLException myException) {
            // SQL errors are only logged; the finally block still closes what is open and returns
            // the connection to the default database.
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,5,
                "failed to delete license data " + myException);
        } finally {
            // Each close is tried on its own with its error ignored, so a failed close never keeps
            // the connection from being released.
            if (myResultSet != null) {
                try {
                    myResultSet.close();
                } catch (SQLException myException) {
                }
            }

            if (myStatement != null) {
                try {
                    myStatement.close();
                } catch (SQLException myException) {
                }
            }

            if (myConnection != null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
                } catch (SQLException myException) {
                }
            }
	}
    } // end updateDeviceLicenseData()

    /**
     * Removes every row for this device key and the current urlName; it is also public for direct
     * use, and a SQL error is logged while the connection is still released.
     */
    public
    void deleteDeviceLicenseData()
    {
        Statement myStatement = null;
        Connection myConnection = null;
        String ProductName = null;

        try {
            myConnection = DatabaseManager.getDefaultDatabase(). 
                        getConnection("GetLicenseData.deleteDeviceLicenseData()");
            myStatement = myConnection.createStatement();
            myStatement
                .executeUpdate("delete from deviceLicenseInfo where deviceKey = "
                    + device.getDeviceDbKey() + " and urlName = '" + urlName + "'");
        } catch (SQLException myException) {
            DebugOutput.log(TopLevelDataCollector.dataCollectionDebug,5,
                "failed to delete license data " + myException);
        } finally {
            if (myStatement != null) {
                try {
                    myStatement.close();
                } catch (SQLException myException) {
                }
            }

            if (myConnection != null) {
                try {
                    DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
                } catch (SQLException myException) {
                }
            }
        }

    } // end deleteDeviceLicenseData()


} // end class GetLicenseData
