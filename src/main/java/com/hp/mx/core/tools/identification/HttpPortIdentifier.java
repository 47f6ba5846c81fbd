/*
 * Finds web servers on a device by running one port-scanning task per configured web server
 * definition, then removing stored web server URLs of the device whose names are left over
 * afterwards. A static initializer builds the shared definition list from two built-in ports plus
 * entries from properties files, and loads a title-mapping table from a pipe-separated file; both
 * are shared by all instances. setThreadIdentifier must be called before identifyNode, because it
 * creates the thread cache that identifyNode submits tasks to. identifyNode blocks until the cache
 * reports no busy threads, then deletes the URLs whose names remain in the vector the tasks were
 * given.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.utilities.ThreadCache;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.MxPathProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Identify a devices web servers.
 * This object checks the configured ports of a device for web servers.
 *
*/
public class HttpPortIdentifier extends BaseIdentifier

{
    /**
     * Shared and filled only during class initialization; each entry yields one
     * HttpPortScannerThread per identified device.
     */
    private static Vector ourWebServerDefinitionList;
    private ThreadCache WebServerDiscThreadCache;



    public static final int DEFAULT_THREAD_COUNT = 3;
    /**
     * Counts definitions in the list (2 built-in plus each one added from properties files) and
     * caps the thread cache size.
     */
    private static int preferredThreadCount = 0;

    final static String DEFAULTLINKDESCRIPTION = "Web Server: Default Home Page";

    final static String DEFAULTXELINKDESCRIPTION = "Systems Insight Manager";

    // Maps titles to discovered web servers
    private static Hashtable myHashWebServerMappedTitles;

    static
    {
        // Initial capacity 4, growing by 2; trimmed once every source has been loaded.
        ourWebServerDefinitionList = new Vector(4,2);
        //. The final field of each definition string holds the GET instructions
        //. used by HttpPortScannerThread.
        ourWebServerDefinitionList.addElement(new WebServerDiscoveryObject("80",
                "Web Server: Default Home Page, ,true,false",
                 com.hp.mx.core.tools.identification.mgmtproc.MgmtProcessorParser.class.getName()));

        ourWebServerDefinitionList.addElement(new WebServerDiscoveryObject("280",
                "Systems Insight Manager, ,true,true",null ));


        //. add 2 more threads for the 2 standard objects
        preferredThreadCount = preferredThreadCount + 2;

        // A missing or unreadable file is only logged, leaving the list as it was before the call.
        processWsDisc("wsdisc.props");
     //. optional
        processWsDisc("additionalWsDisc.props");

        //. chop the vector to a compact vector:
        ourWebServerDefinitionList.trimToSize();

        myHashWebServerMappedTitles = new Hashtable(10);
        //. get the HashTable used for mapping various titles to
        //. discovered web servers
        BufferedReader in = null;
        File wsTitlesFile;
        try
        {
            // Each line holds a title and its mapped name separated by '|'; a later line with the
            // same title replaces the earlier value.
            wsTitlesFile = MxPathProperty.getExpandedFilePath("IDENTIFICATION", "wstitles.props");
            in = new BufferedReader(new FileReader(wsTitlesFile));
            boolean val = true;
            String line = null;
            while (val)
            {
                line = in.readLine();
                if (line != null)
                {
                    StringTokenizer t = new StringTokenizer(line, "|\n");
                    // A line with fewer than two tokens, including an empty line, makes nextToken
                    // throw; the catch below logs it, the rest of the file is not read, and
                    // entries already stored remain.
                    String temp1 = t.nextToken();
                    String temp2 = t.nextToken();
                    myHashWebServerMappedTitles.put(temp1, temp2);
                }
                else
                {
                    val = false;
                }
            }
        }
        catch (Exception e)
        {
            IdentificationComponent.identificationDebug.exception(e);
        }


    }

    /**
     * Adds one definition per property key, the key being the port and the value the definition
     * string, in the unspecified order Properties enumerates its keys.
     */
    static void processWsDisc(String propsFileName)
    {
        Properties wsDisc = new Properties();
        try
        {

            File propFile = MxPathProperty.getExpandedFilePath("IDENTIFICATION", propsFileName);

            wsDisc.load(new FileInputStream(propFile));
        }
        catch (FileNotFoundException fnfe)
        {
            IdentificationComponent.identificationDebug.log(10, "Error getting ws property file " + propsFileName);
            IdentificationComponent.identificationDebug.exception(fnfe);
            return;
        }

        catch (IOException ioe)
        {
            IdentificationComponent.identificationDebug.log(10, "Error getting ws property file " + propsFileName);
            IdentificationComponent.identificationDebug.exception(ioe);
            return;
        }

        for (Enumeration e = wsDisc.propertyNames(); e.hasMoreElements();)
        {
            //. get the port property, then the data field...
            String port = (String) e.nextElement();
            String prop = wsDisc.getProperty(port);
            WebServerDiscoveryObject wsdo = new WebServerDiscoveryObject(port, prop, null);
            // Duplicates are decided by WebServerDiscoveryObject equality through Vector.contains;
            // a duplicate adds neither an entry nor a thread to the count.
            if ( ! ourWebServerDefinitionList.contains(wsdo) )
            {
                DebugOutput.log(IdentificationComponent.identificationDebug,10,"Adding web server at port " + port);
                ourWebServerDefinitionList.addElement(wsdo);
                preferredThreadCount++;
            }

            else
            {
                DebugOutput.log(IdentificationComponent.identificationDebug,10,"Web server " + port + " already in list");
            }
        }


    }





    /**
     * Builds a new thread cache on every call, replacing any earlier one held by this instance.
     */
    private void initHttpIdentify()
    {

        String threadName = "Web Server-port Identification" ;
        // The identifier is appended only when non-empty, giving for example "Web Server-port
        // Identification: 3".
        if( myThreadIdentifier.length()> 0 )
        {
            threadName = threadName + ": " + myThreadIdentifier;
        }
        WebServerDiscThreadCache = new ThreadCache(threadName);
        // Default is one thread per three definitions plus one: with 6 definitions, 6 / 3 + 1 = 3.
        // The WebServerThreadCount setting overrides it, but 1 or less, or more than the
        // definition count, is replaced by the definition count, so 0 or 10 becomes 6. A
        // non-numeric setting makes Integer.valueOf throw out of setThreadIdentifier.
        int ThreadCount = ((preferredThreadCount / DEFAULT_THREAD_COUNT) + 1);
        ThreadCount = (Integer.valueOf(GlobalSettings.getProperty("WebServerThreadCount", (new Integer(ThreadCount)).toString()))).intValue();
        if(ThreadCount <= 1 || ThreadCount > preferredThreadCount)
            ThreadCount = preferredThreadCount;
        WebServerDiscThreadCache.setCachesize(ThreadCount);
        WebServerDiscThreadCache.setMinCacheSize(0);
        WebServerDiscThreadCache.setGrowAsNeeded(false);
        WebServerDiscThreadCache.setIdleTimeout(0x493e0);
        WebServerDiscThreadCache.initialize();
        DebugOutput.log(IdentificationComponent.identificationDebug,6,"Web server identification initted with " + ThreadCount + " threads");
    }

    //................................................................................
    //. The thread cache is set up once the thread identifier is known.
    //................................................................................
    public void setThreadIdentifier(String id)
    {
        // The base class stores the identifier first so the cache name built next can include it.
        super.setThreadIdentifier(id);
        initHttpIdentify();

    }



    /**
     * Identify the web servers of a device and remove the web links
     * the device no longer has.
*/
    public void identifyNode(Device deviceObject, DeviceIdentificationData stateObject)
    {
        // VT- Vector of the web agent names that the device used to have.
        // This will later be cleaned up.
        Vector devicesWebServerNames = new Vector(6);
        // Any value other than "checked" turns web server identification off, with no log entry.
        String httpEnabled = GlobalSettings.getProperty("http_check_state", "checked");
        if(httpEnabled.compareTo("checked") != 0)
            return;

        if((deviceObject == null) || deviceObject.isDeviceDeleted())
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,5,"WebServerID:" +  myThreadIdentifier + ", skipped device, it was null or deleted " );
            return;
        }

        if (deviceObject.getIpAddressCount() == 0)
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,5,"WebServerID:" +  myThreadIdentifier + ", skipped device, no IP Addresses " );
            return;
        }


        // Only URLs with the web server name prefix are collected as removal candidates; other
        // URLs of the device are never touched here.
        List durls = NodeUrlManager.getDefaultManager().getAllUrlsForANode(deviceObject.getDeviceDbKey());
        Iterator iter = durls.iterator();
        while (iter.hasNext())
        {
            DeviceUrl deviceUrl = (DeviceUrl) iter.next();
            String webName = deviceUrl.getUrlName();
            if (webName.startsWith("compaq.webserver.") )
            {
                devicesWebServerNames.addElement(webName);
            }
        }

        long startTimeMSec = System.currentTimeMillis();

        for (int w = 0; w < ourWebServerDefinitionList.size(); w++)
        {

            HttpPortScannerThread webThread;
            WebServerDiscoveryObject wsdo = (WebServerDiscoveryObject) ourWebServerDefinitionList.elementAt(w);
            // Every task receives the same device, state object, name vector and title table.
            webThread = new HttpPortScannerThread(deviceObject, stateObject, wsdo,devicesWebServerNames );
            webThread.setMappedTitleNames(myHashWebServerMappedTitles);
            //. a long time out is given to avoid any bogus timeouts.
            WebServerDiscThreadCache.getThread(webThread, true, null, 600);

        }

        //. Now wait nicely
        while( WebServerDiscThreadCache.getThreadsInUse() > 0)
        {
            DebugOutput.log(IdentificationComponent.identificationDebug,20,"WebServerID:" +  myThreadIdentifier + " Waiting for HTTP Id threads to complete... " + WebServerDiscThreadCache.getThreadsInUse() );
            try
            {
                // Polls the cache instead of joining tasks: sleeps 2 s while more than two threads
                // are busy and 0.7 s otherwise; an interrupt is ignored and the wait goes on.
                if( WebServerDiscThreadCache.getThreadsInUse() > 2 )
                {
                    Thread.sleep(2000);
                }
                else
                {
                    Thread.sleep(700);
                }
            }
            catch ( Exception ex)
            {
            }//catch
        }//
        // Now see if there are any leftover web agents that should be removed
        // The deviceUrl left in the vector are those that no longer have web servers on
        // an existing device.
        Enumeration e = devicesWebServerNames.elements();
        while (e.hasMoreElements())
        {
            String webName = (String) e.nextElement();
            DebugOutput.log(IdentificationComponent.identificationDebug,10,"WebServerID: Removing webAgent (" + webName + ") from device " + deviceObject.getDeviceName());
            // A name with no known URL type is skipped without removal.
            DeviceUrlType typeToDel = NodeUrlTypeManager.getDefaultManager().getUrlTypeByName(webName);
            if (typeToDel != null)
            {
                // The removal is keyed by the device's database key and the URL type, with an
                // empty value; a failed removal is logged and the loop moves on to the next name.
                DeviceUrl urlToDel = new DeviceUrl(deviceObject.getDeviceDbKey(), typeToDel, "");
                try
                {
                    NodeUrlManager.getDefaultManager().removeDeviceUrl(urlToDel );

                }
                catch (MxException ex )
                {
                    DebugOutput.log(IdentificationComponent.identificationDebug,1,"Error removing web url " + ex );
                }
            }
        }

    } // HttpPortIdentifierIdentify



}
