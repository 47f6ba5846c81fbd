package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.tools.identification.mgmtproc.MgmtProcessorParser;
import com.hp.mx.utilities.DebugOutput;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks for one web server (a WebServerDiscoveryObject) on a device: any HTTP answer on its port
 * counts, the definition's GET instructions (a path such as "GET /page") must answer 200 as well.
 * A found server becomes the device URL compaq.webserver.&lt;port&gt;, described by the definition
 * or by the page title (mapped through wstitles.props), and its name is taken out of the list of
 * web server URLs the device had, so that HttpPortIdentifier removes only the servers that are gone.
 */
public class HttpPortScannerThread implements Runnable
{
    private Device myDevice;
    private DeviceIdentificationData myState;
    private WebServerDiscoveryObject myWsdo;
    /**
     * The names of the web server URLs the device had before the scan; the name of each server
     * found is removed from it.
     */
    private Vector myOldWebServerNames;
    /**
     * Maps a page title to a description. It starts empty, so without setMappedTitleNames every
     * title is used as it is.
     */
    private Hashtable myMappedTitles = new Hashtable();

    public HttpPortScannerThread(Device device, DeviceIdentificationData state, WebServerDiscoveryObject wsdo, Vector oldWebServerNames)
    {
        myDevice = device;
        myState = state;
        myWsdo = wsdo;
        myOldWebServerNames = oldWebServerNames;
    }

    public void setMappedTitleNames(Hashtable titles)
    {
        // Null is ignored, which keeps the current map.
        if (titles != null)
            myMappedTitles = titles;
    }

    public void run()
    {
        String addr = myDevice.getWorkingAddress();
        if (addr == null)
            return;
        String path = myWsdo.getPath();
        String scheme = "http";
        // E.g. "https:/index.html" gives scheme https and path "/index.html", and
        // "https:index.html" also gives "/index.html".
        if (path.startsWith("https:"))
        {
            scheme = "https";
            path = path.substring(6);
            if (!path.startsWith("/")) path = "/" + path;
        }
        String base = scheme + "://" + addr + ":" + myWsdo.getPort();
        // Any status counts here, 404 and 500 included; only a null result means no server.
        String[] page = fetch(base + path);
        if (page == null)
        {
            DebugOutput.log(IdentificationComponent.identificationDebug, 20, "No web server on " + base);
            return;
        }
        String instr = myWsdo.getGetInstructions().trim();
        if (instr.length() > 0)
        {
            // E.g. "GET /cpqlogin.htm" gives "/cpqlogin.htm", and "get  /x" also matches because
            // the check is on the upper-cased text. Text without the prefix is used as it is, with
            // "/" prepended.
            String p = instr.toUpperCase().startsWith("GET ") ? instr.substring(4).trim() : instr;
            String[] check = fetch(base + (p.startsWith("/") ? p : "/" + p));
            // Redirects are not followed, so a 302 here fails the check.
            if (check == null || !"200".equals(check[0]))
                return;
        }
        String desc = myWsdo.getDescription();
        if (myWsdo.getUseTitle() && page[1] != null)
        {
            // Takes the first title, non-greedy, across lines and in any case, e.g. "<TITLE> Home
            // </TITLE>" gives "Home". An empty title keeps the definition's description.
            Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page[1]);
            if (m.find() && m.group(1).trim().length() > 0)
            {
                String title = m.group(1).trim();
                desc = myMappedTitles.containsKey(title) ? (String)myMappedTitles.get(title) : title;
            }
        }
        // The name depends only on the port, so two definitions on the same port share one URL
        // type.
        String urlName = "compaq.webserver." + myWsdo.getPort();
        try
        {
            NodeUrlTypeManager typeMgr = NodeUrlTypeManager.getDefaultManager();
            DeviceUrlType urlType = typeMgr.getUrlTypeByName(urlName);
            // The display text is set only when the type is first registered; later descriptions
            // do not change an existing type.
            if (urlType == null)
            {
                urlType = typeMgr.registerUrlType(urlName, DeviceUrlType.DEVICE_URL_VIEW, null,
                    ":" + myWsdo.getPort() + path, "com.hp.mx.core.nodemanager.DeviceUrlBuilderRemote", null);
                urlType.setUrlLinkDisplay("en", desc);
            }
            if (NodeUrlManager.getDefaultManager().getDeviceUrl(myDevice.getDeviceDbKey(), urlType) == null)
                NodeUrlManager.getDefaultManager().addDeviceUrl(new DeviceUrl(myDevice.getDeviceDbKey(), urlType, ""));
            // Synchronizes on the passed vector, so this removal does not interleave with other
            // code that locks it.
            synchronized (myOldWebServerNames)
            {
                myOldWebServerNames.removeElement(urlName);
            }
            // Only an AddressableDevice whose flag is not yet 1 is changed and updated.
            if (myDevice instanceof AddressableDevice && myDevice.getHttpEnabled() != 1)
            {
                myDevice.setHttpEnabled(1);
                myDevice.update();
            }
            DebugOutput.log(IdentificationComponent.identificationDebug, 10, "Web server " + desc + " found on " + base);
        }
        catch (Exception e)
        {
            // An exception earlier in the try leaves the name in the old-name list.
            IdentificationComponent.identificationDebug.exception(e);
        }
        // This runs even when the URL registration failed.
        if (myWsdo.getParserClassName() != null && MgmtProcessorParser.class.getName().equals(myWsdo.getParserClassName()))
            new MgmtProcessorParser().identifyMgmtProcessor(myDevice, myState, base + "/", ":" + myWsdo.getPort() + "/");
    }

    /** {status, body} of a GET, or null when nothing answers. */
    private static String[] fetch(String url)
    {
        HttpURLConnection con = null;
        try
        {
            con = (HttpURLConnection)new URL(url).openConnection();
            // The connection times out after 5 seconds and the read after 10 seconds.
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setInstanceFollowRedirects(false);
            int status = con.getResponseCode();
            String body = null;
            // For status 400 and above the body comes from the error stream, which can be null,
            // leaving body null.
            InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
            if (in != null)
            {
                // Reads at most 64 KiB. ISO-8859-1 turns each byte into one character, so the
                // title search never fails on decoding.
                byte[] b = in.readNBytes(65536);
                in.close();
                body = new String(b, "ISO-8859-1");
            }
            return new String[] { "" + status, body };
        }
        catch (Exception e)
        {
            // Any failure, timeouts included, reads as no server answering.
            return null;
        }
        finally
        {
            if (con != null)
                con.disconnect();
        }
    }
}
