package com.hp.mx.core.tools.identification.mgmtproc;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.tools.identification.DeviceIdentificationData;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the XML data page of a management processor (http://system/xmldata?item=All or
 * ?item=Status): &lt;RIMP&gt;&lt;MP&gt;&lt;PN&gt;product name&lt;/PN&gt;&lt;FWRI&gt;firmware&lt;/FWRI&gt;&lt;ST&gt;status&lt;/ST&gt;...&lt;/MP&gt;...&lt;/RIMP&gt;.
 * Web server identification uses it on port 80 to recognise a management processor.
 */
public class MgmtProcessorParser
{
    public static DebugSubsystem mgmtProcIdentificationDebug = DebugOutput.getDebugSubsystem("MgmtProcIdentification");
    public static DebugSubsystem iLoSimulationDebug = DebugOutput.getDebugSubsystem("iLOSimulation");
    /**
     * Name of the device URL type; identifyMgmtProcessor registers it the first time it is
     * missing.
     */
    public static final String MGMTPROC_URL_NAME = "compaq.hmmd.MANAGEMENTPROCESSOR";

    private String myXmlData = null;
    private Element myRoot = null;

    /** The body of an HTTP GET of the URL, or null when it fails or answers other than 200. */
    public String sendTheRequest(String url)
    {
        HttpURLConnection con = null;
        try
        {
            con = (HttpURLConnection)new URL(url).openConnection();
            // Five seconds to connect and ten to read bound how long one probe can wait.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            // Redirects and error statuses alike come back as null, the same as no data.
            if (con.getResponseCode() != 200)
                return null;
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        }
        catch (Exception e)
        {
            // Timeouts, refused connections and malformed URLs all end here, logged at level 15.
            DebugOutput.log(mgmtProcIdentificationDebug, 15, "No XML data from " + url + ": " + e);
            return null;
        }
        finally
        {
            if (con != null)
                con.disconnect();
        }
    }

    public void setXmlData(String xml)
    {
        myXmlData = xml;
        // Clears the cached root so the new data is parsed on the next getXmlRootElement.
        myRoot = null;
    }

    /** The root element of the XML data set last, or null when it is no XML. */
    public Element getXmlRootElement()
    {
        // A parsed root is cached; data that fails to parse leaves it null and is parsed again on
        // every call.
        if (myRoot == null && myXmlData != null)
        {
            try
            {
                SAXBuilder b = new SAXBuilder();
                // Entities declared to come from outside the document are not loaded.
                b.setFeature("http://xml.org/sax/features/external-general-entities", false);
                b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = b.build(new StringReader(myXmlData));
                myRoot = doc.getRootElement();
            }
            catch (Exception e)
            {
                DebugOutput.log(mgmtProcIdentificationDebug, 10, "Bad management processor XML: " + e);
            }
        }
        return myRoot;
    }

    /**
     * Asks the web server at baseUrl (".../") for its management processor data; when it has an
     * MP element, the device gets the management processor URL and the identification data the
     * product name, with the firmware as OS version. Returns whether it is a management processor.
     */
    public boolean identifyMgmtProcessor(Device device, DeviceIdentificationData state, String baseUrl, String urlInfo)
    {
        setXmlData(sendTheRequest(baseUrl + "xmldata?item=All"));
        Element root = getXmlRootElement();
        Element mp = root == null ? null : root.getChild("MP");
        // No answer, bad XML or no MP child all mean this is no management processor.
        if (mp == null)
            return false;
        String pn = mp.getChildTextTrim("PN");
        DebugOutput.log(mgmtProcIdentificationDebug, 10, "Management processor " + pn + " found on " + device.getDeviceName());
        // A missing PN still counts as found, under the name "Management Processor".
        state.addIdStateInfo("MgmtProc", null, pn == null ? "Management Processor" : pn,
            DeviceIdentificationData.ID_CONFIDENCE_HIGH);
        // An OS version found earlier is kept; the firmware only fills an empty one.
        if (mp.getChildTextTrim("FWRI") != null && state.getOSVersion() == null)
            state.setOSVersion(mp.getChildTextTrim("FWRI"));
        try
        {
            DeviceUrlType t = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(MGMTPROC_URL_NAME);
            // The type takes the urlInfo of the first device that registers it.
            if (t == null)
            {
                t = NodeUrlTypeManager.getDefaultManager().registerUrlType(MGMTPROC_URL_NAME, DeviceUrlType.DEVICE_URL_VIEW,
                    null, urlInfo, "com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", null);
                t.setUrlLinkDisplay("en", "Management Processor");
            }
            // An existing URL of this type is left as it is, even when urlInfo differs.
            if (NodeUrlManager.getDefaultManager().getDeviceUrl(device.getDeviceDbKey(), t) == null)
                NodeUrlManager.getDefaultManager().addDeviceUrl(new DeviceUrl(device.getDeviceDbKey(), t, urlInfo));
        }
        catch (Exception e)
        {
            // A failure here is logged, but the device is still reported as a management
            // processor.
            mgmtProcIdentificationDebug.exception(e);
        }
        return true;
    }
}
