/*
 * Decides whether a device answers WBEM and, if it does, fills in the device's identity from WBEM
 * query results. identifyNode tries credentials and routes in a fixed order: first the device's
 * own credentials through its stored WMI proxy, then each default credential directly, then each
 * known WMI proxy with those defaults. A success is saved on the device along with the working
 * credentials and proxy ID; a failure marks WBEM as disabled. Identification then builds a query
 * tree from the collector file, walks it with searchAndQuery, maps each answer into software or
 * hardware attributes, and setDeviceParameters scores the type and model it found. The per-node
 * state lives in instance fields, so calls on one instance must not overlap.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.core.controllers.MxWMIProxyController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.wmiproxymanager.MxUndefinedWMIProxyException;
import com.hp.mx.core.wmiproxymanager.MxWMIProxy;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.nodesecurity.MxDefaultCredential;
import com.hp.mx.nodesecurity.MxNodeAccessController;
import com.hp.mx.nodesecurity.MxNodeAccessControllerFactory;
import com.hp.mx.nodesecurity.MxProtocolException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;
import com.hp.mx.utilities.MxPathProperty;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import org.snia.wbem.client.CIMClient;

public class MxWBEMIdentifier extends BaseIdentifier
{

    /**
     * getBundle runs when the class is initialized and throws MissingResourceException if the
     * bundle is absent, so class loading fails.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.hp.mx.core.tools.identification.wbem");

    /**
     * Each log call passes a level. This class uses 5 for failures, 10 and 20 for per-node
     * results, and 25 or 30 for per-query detail.
     */
    public static DebugSubsystem wbemDebug = DebugOutput.getDebugSubsystem("WBEMIdentification", "WBEM/WMI debugs ");


    /**
     * setSWAttribute treats a value for this name as "name:revision" and stores the part after the
     * colon as the device's WBEM version.
     */
    public final static String PROTOCOL_SUPPORT_ATTR = "ProtocolSupport";
    final String TRUST_STORE_NAME = "hp.keystore"; 
    final String CIM_PROPERTIES_NAME = "cimclient.properties"; 
    final String WBEM_COLLECTOR_CONFIG_NAME = "mxwbemcollector.xml"; 
    final String HW_SERIALNUMBER_ATTR = "SerialNumber";
    public final static String CHASSISTYPES = "ChassisTypes";
    public final static String IDENTIFYINGNUMBER = "IdentifyingNumber";

    /**
     * Written to the device only when it supports WBEM and has no version string yet; a later
     * ProtocolSupport answer replaces it.
     */
    final String WBEMVERSION = "1.0";
    public final static String OS_DESCRIPTION_ATTR = "OSDescription";

    /**
     * Tag name passed to parseAndBuild to pick out the query elements of the collector file.
     */
    private static final String WBEMQUERY = "wbemquery";
    /**
     * Static and set once by initializeConfigFile, so every instance reads the same collector file
     * path.
     */
    private static String m_collectorFN = null;
    /**
     * Guards the one-time static setup done by the first constructor call.
     */
    private static Boolean m_isInitialized = Boolean.FALSE;

    private MxWBEMConnect m_connect = null;
    private List m_credList = null;
    private String m_hostOrIP = null;
    private String m_proxy = null;
    private String myName = null;
    private String myClassName = null;
    protected String myThreadIdentifier = "";
    private String curUser = null;
    private String curPassWd = null;
    private String m_devType = null; 
    private String m_devSubType = null; 
    private String m_devModel = null; 
    private String m_devSN = null; 
    private String m_WBEMVersion = null; 
    private Device m_device = null; 
    private String m_devChassis = null; 
    /**
     * Timeout in seconds, shared by all instances. It starts at 120 and is replaced once from the
     * WBEMTimeOut global setting.
     */
    public static int wbemTimeout = 120;

    /**
     * Once searchAndQuery sets this, every level of its recursion stops. Identification clears it
     * before each run so one node's end flag does not cut off the next node.
     */
    boolean bQueryEnd = false; 
    /**
     * Identification data passed in by identifyNode; the OS, serial number and type/model scores
     * all go here.
     */
    private DeviceIdentificationData m_myDevState = null;

    public MxWBEMIdentifier()
    {
        m_connect = null;
        synchronized ( m_isInitialized )
        {
            if ( m_isInitialized.equals( Boolean.FALSE ) )
            {
                // This sets JVM-wide system properties and names the collector file, so
                // it must run before any connection or query is made.
                initializeConfigFile();
                // Set before the timeout is read, so a bad timeout value still does not cause the
                // setup to run again.
                m_isInitialized = Boolean.TRUE;
                try
                {
                    // The default "120" applies when the setting is absent. A non-numeric value
                    // makes parseInt throw, which is caught, leaving wbemTimeout at its previous
                    // value.
                    String timeOutValue = GlobalSettings.getProperty( "WBEMTimeOut", "120" );
                    wbemTimeout = Integer.parseInt( timeOutValue );
                }
                catch ( Exception e )
                {
                    DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier: globalsettings.WBEMTimeOut error");
                }
                DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:"+m_isInitialized+"; WBEMTimeOut="+wbemTimeout+"(sec)");
            }
        }
    }

    /**
     * Writes its results onto deviceObject and stateObject and returns nothing. The call must come
     * after the constructor has named the collector file, because Identification reads it.
     */
    public void identifyNode( Device deviceObject, DeviceIdentificationData stateObject )
    {
    // Zero means a direct connection with no WMI proxy.
    long proxyId = 0L;
    // 1 means reachable and 0 means not. The single-credential wbemPing can also return -1, which
    // still counts as "not 1" and leads to the default-credential fallback.
    int wbem = 0;
    boolean bGoFindOne = false;
    MxWMIProxy wmiProxy = null;
    String proxyIP = null;
    long startTime = 0L;
    long endTime = 0L;

    m_myDevState = stateObject; // the collected data is placed here...
    m_device = deviceObject; 
     
    AddressableDevice addressableDev = (AddressableDevice)deviceObject;

        //check global enable/disable wbem flag first and quit if disabled
        String snmpEnabled = GlobalSettings.getProperty("wbemEnableState","enabled");
        // Any value other than exactly "enabled" (for example "Enabled") returns at once and
        // leaves the device untouched.
        if ( ! snmpEnabled.equals( "enabled" ) )
        {
            wbemDebug.log(20, "WBEM Protocol Detection skipped (WBEM DISABLED GLOBALLY)  "+ dbgIdStr);
            return;
        }
        // The working address is preferred. A null or empty one falls back to the standard device
        // name.
        m_hostOrIP = deviceObject.getWorkingAddress();
        if ( m_hostOrIP == null || m_hostOrIP.length() <= 0 )
            m_hostOrIP = deviceObject.getDeviceNameStandard();
        proxyId = addressableDev.getWmiProxyID();

        startTime = System.currentTimeMillis();
        DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:identifyNode device="+m_hostOrIP+"; proxyId="+proxyId+": starttime="+startTime);

        m_connect = new MxWBEMConnect();
        m_connect.setManagedSystem( m_hostOrIP );
        // If the stored proxy ID no longer resolves, it is reset to 0, so the device is later
        // saved without a proxy.
        if ( proxyId > 0L )
        {
            wmiProxy = getWmiProxy( proxyId );
            if ( wmiProxy != null ) 
            {
                proxyIP = wmiProxy.getWmiProxyIP();
            }
            else
            {
                proxyId = 0L; 
            }
        }
        String nodeWbemUser = addressableDev.getWbemUserName();
        String nodeWbemPass = addressableDev.getWbemPassword();
        // Both the user and the password must be non-empty. Otherwise wbem stays 0 and only the
        // defaults are tried.
        if ((nodeWbemUser != null) && (nodeWbemUser.length() > 0) &&
            (nodeWbemPass != null) && (nodeWbemPass.length() > 0))
        {
            MxDefaultCredential cred = new MxDefaultCredential("wbem",nodeWbemUser,nodeWbemPass);
            wbem = wbemPing(m_hostOrIP, wmiProxy, cred);
        }

        // if we could not contact it during discovery or the proxy identified with the node doesn't work 
        // try default user/pass credentials and identify a new proxy if needed
        if ( wbem != 1 )
        {
            // The stored proxy is dropped here, so the fallback tries a direct connection first
            // and then searches for a proxy afresh.
            if ( wmiProxy != null ) 
                wmiProxy = null;
            if ( proxyIP != null ) 
                proxyIP = null;
            proxyId = 0L; 

            // Kept in a field because findWMIProxy pings each proxy with this same list.
            m_credList = getDefaultCredential( "wbem" );
            if ( m_credList != null &&  m_credList.size() > 0 )
            {
                wbem = wbemPing(m_hostOrIP,null, m_credList); // try direct
                // we can't connect directly, so try default params with a new WmiProxy...
                if (wbem != 1)
                {
                    wmiProxy = findWMIProxy(); // look for a proxy that can reach the node
                    if (wmiProxy != null)
                    {
                        // No second ping is needed: findWMIProxy returns a proxy only when one of
                        // its pings succeeded, and that ping left the working credential in
                        // m_connect.
                        proxyId = wmiProxy.getGUID().getLUID();
                        proxyIP = wmiProxy.getWmiProxyIP();
                        wbem = 1;
                        DebugOutput.log(wbemDebug, 20, "MxWBEMIdentifier:identifyNode FOUND proxy="+proxyIP+" for device="+m_hostOrIP);
                    }
                    else
                    {
                        DebugOutput.log(wbemDebug, 20, "MxWBEMIdentifier:identifyNode NO proxy FOUND for device="+m_hostOrIP);
                        wbem = 0;
                    }
                }
            }
            else 
            {
                // With no defaults, wbem stays below 1 and the device is marked as not supporting
                // WBEM.
                DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:Identification USER:PASSWORD list EMPTY for device="+m_hostOrIP);
            }
        }
     
        // Now we have the authentication params and connection info (proxyId), so update the node object
        if(wbem == 1) //supports WBEM
        {
            DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:identifyNode WBEM enabled device="+m_hostOrIP+"; proxyIP="+proxyIP+": Disc= "+(System.currentTimeMillis() - startTime));
            addressableDev.setWbemEnabled(1);

            // These are the credentials from the last wbemPing. The credential loop stops on the
            // first success, so they are the ones that connected.
            addressableDev.setWbemUserName(m_connect.getUser());
            addressableDev.setWbemPassword(m_connect.getPasswd());
            // If either value differs from the global default, both defaults-mask flags are
            // cleared so the device keeps its own credentials. The flags are never set back here.
            if(!(AddressableDevice.getDefaultWbemUserName().equals(m_connect.getUser())) || !(AddressableDevice.getDefaultWbemPassword().equals(m_connect.getPasswd())))
            {
                addressableDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_PASSWORD);
                addressableDev.setDefaultsMask(false, AddressableDevice.USE_DEFAULT_WBEM_USER);

            }
            addressableDev.update();
            String wbemVersion;
            // The version is written only when it is empty, so a value stored earlier is kept.
            if((wbemVersion = m_device.getWbemVersionString()) == null || wbemVersion.length() <=0)
            {
                m_device.setWbemVersionString( WBEMVERSION );
                m_device.update();
            }

            // With a proxy, m_connect is pointed at it so the queries in Identification go through
            // the same proxy that answered the ping.
            if(proxyId > 0L)
            {
                addressableDev.setWmiProxyID(proxyId);
                m_proxy = proxyIP;
                m_connect.setProxy(proxyIP);
            } else {
                addressableDev.setWmiProxyID(0L);
                m_proxy = null;
            }
            addressableDev.update(true);

            // Runs only after the device has been saved. A failure inside it is logged there and
            // does not undo the WBEM-enabled state.
            Identification();
            DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:identifyNode WBEM enabled device="+m_hostOrIP+"; proxyIP="+proxyIP+": Disc+ID = "+(System.currentTimeMillis() - startTime));
        }
        else //doesnt support WBEM
        {
            DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:identifyNode NOT WBEM enabled device="+m_hostOrIP+": Disc= "+(System.currentTimeMillis() - startTime));
            // On failure the proxy ID is cleared and the version string is set to "", so later
            // readers see no WBEM support.
            proxyId = 0L;
            addressableDev.setWbemEnabled(0);
            addressableDev.setWmiProxyID(proxyId);
            addressableDev.update();
            m_device.setWbemVersionString( "" );
            m_device.update();
        }

        // The connection is dropped and nulled, so the next identifyNode call builds a fresh one.
        if(m_connect != null) m_connect.disconnect();
        m_connect = null;
    }  // identifyNode


   
  /*
   * Select the first WmiProxy that responds to the pings
   */
    public MxWMIProxy findWMIProxy()
    {
        // Returns the first proxy, in the controller's list order, for which some default
        // credential connects; otherwise null. It depends on m_hostOrIP and m_credList being set
        // by identifyNode. For example, success on the third proxy logs try= 3.
        MxWMIProxy wmiproxy = null;
        long start = System.currentTimeMillis();
        int i = 0;

        List list = getWmiProxyList(); // list of all WMIProxies...
        if ( list != null &&  list.size() > 0 )
        {
            Iterator itr = list.iterator();
            while ( itr.hasNext() )
            {
                i++;
                wmiproxy = (MxWMIProxy)itr.next();
               
                DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:findWMIProxy wmiproxy="+wmiproxy.getWmiProxyIP());

                if ( wbemPing(m_hostOrIP, wmiproxy, m_credList) == 1 ) break;

                // Reset so that running through the whole list returns null rather than the last
                // proxy tried.
                wmiproxy = null;
            } 
        }

        DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:findWMIProxy for device="+m_hostOrIP+": try= "+i+" times: totaltime= "+(System.currentTimeMillis()-start));
        return wmiproxy;
    } // findWMIProxy 


    /*
     * Identify the target node using WBEM query results
     */ 
    public void Identification()
    {
         // Any exception from parsing or querying is caught below. In that case
         // setDeviceParameters is skipped and no type/model entry is added.
         long start = System.currentTimeMillis();

        try 
        {
            // Required because setHWAttribute fills a field only while it is null or empty.
            // Without this reset, a previous node's type or model would stick.
            initDeviceParameters(); 
            bQueryEnd = false; 
            // Each identification reads the collector file named by initializeConfigFile into a
            // query tree of its own, since the tree holds the answers of this node.
            MxWBEMCollectorParser collectParser = new MxWBEMCollectorParser( m_collectorFN );
            // Fills the vector returned by getWbemQueries with the elements tagged WBEMQUERY, each
            // of which may carry related child elements.
            collectParser.parseAndBuild( collectParser.getRootElement(), WBEMQUERY, collectParser.getWbemQueries());
            searchAndQuery( collectParser.getWbemQueries() );

            // Runs even when no query answered; in that case the scoring below adds nothing.
            setDeviceParameters();

            DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:Identification DONE on device="+m_hostOrIP+" with user="+m_connect.getUser()+";totaltime="+(System.currentTimeMillis()-start)+"(msec)");
        }
        catch( Exception e )
        {
            DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:Identification FAILED on device="+m_hostOrIP+" err="+e.getMessage());
        }
    }

  /*
   * Locate the collector config, cimclient properties and trust store files via MxPathProperty,
   * falling back to the current directory, and load the collector configuration.
   */
    private void initializeConfigFile()
    {
        // Defaults relative to the working directory, for example "./mxwbemcollector.xml" on Unix.
        String collectorFN = "."+File.separator+WBEM_COLLECTOR_CONFIG_NAME;
        String cimpropertyFN = "."+File.separator+CIM_PROPERTIES_NAME;
        String truststoreFN = "."+File.separator+TRUST_STORE_NAME;

        try
        {
            // Pick up the location info
            File collectorconfFile = MxPathProperty.getExpandedFilePath(
                    "IDENTIFICATION",
                    WBEM_COLLECTOR_CONFIG_NAME
                    );
            // A collector file missing from the configured location falls back to the working
            // directory.
            if(!collectorconfFile.exists())
            {
                collectorFN =  "."+File.separator+WBEM_COLLECTOR_CONFIG_NAME;
            }
            else
            {
                collectorFN = collectorconfFile.getCanonicalPath();
            }

            File cimpropertyFile = MxPathProperty.getExpandedFilePath(
                    "IDENTIFICATION",
                    CIM_PROPERTIES_NAME
                    );
            if(!cimpropertyFile.exists())
            {
                cimpropertyFN =  "."+File.separator+CIM_PROPERTIES_NAME;
            }
            else
            {
                cimpropertyFN = cimpropertyFile.getCanonicalPath();
            }

            // The trust store has no existence check, so its configured path is used even if the
            // file is absent.
            File truststorefile = MxPathProperty.getExpandedFilePath(
                    "CERTSTOR",
                    TRUST_STORE_NAME
                    );
            try
	    {
            	// If canonicalizing fails, the absolute path of the same file is used rather than
            	// the working-directory default.
            	truststoreFN = truststorefile.getCanonicalPath();
	    }
	    catch( java.io.IOException ex )
        { 
            //if we get here just use getAbsolutePath
            truststoreFN = truststorefile.getAbsolutePath();
        }

        }
        catch (java.io.IOException io)
        { // set default file paths
            // An IOException from the first two canonical paths resets all three names to
            // working-directory defaults, including any already resolved.
            collectorFN =  "."+File.separator+WBEM_COLLECTOR_CONFIG_NAME;
            cimpropertyFN =  "."+File.separator+CIM_PROPERTIES_NAME;
            truststoreFN =  "."+File.separator+TRUST_STORE_NAME;

            DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:initializeConfigFile() io="+io.getMessage());
        }

        // Set the system properties to enable the wbemCli connection to trust the snia cim server 
        System.setProperty("org.snia.wbem.cimom.properties", cimpropertyFN);
        // These are JVM-wide system properties, so they apply to every component in the process
        // that reads them, not only to the WBEM client.
        System.setProperty("javax.net.ssl.trustStore",truststoreFN);  
        DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:initializeConfigFile() truststore file name ="+truststoreFN);
        DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:initializeConfigFile() cimclient file name ="+cimpropertyFN);
        DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:initializeConfigFile() collector config file name ="+collectorFN);

        // mxwbemcollector.xml configuration, read by each identification
        m_collectorFN = collectorFN;
    } // initializeConfigFile


    /**
     * Clears only the four values the per-query mapping collects; m_devSN is left as it is.
     */
    public void initDeviceParameters() 
    {
        m_devType = null;
        m_devSubType = null;
        m_devModel = null;
        m_devChassis = null;
    }


    /**
     * Type falls back to the chassis type and then to "". After this method, type, subtype and
     * model are never null. The score depends on type and model only: both give 50, type alone 25,
     * model alone 5, and neither adds no entry. For example, type "Server" with no model gives 25.
     */
    public void setDeviceParameters() 
    {
        if( m_devType != null ) 
            DebugOutput.log( wbemDebug, 25, "MxWBEMIdentifier:type="+m_devType+" for "+m_hostOrIP);
        else if( m_devChassis != null ) 
        {
            DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:ChassisType="+m_devChassis+" overwrite devicetype for device="+m_hostOrIP);
            m_devType = m_devChassis;
        }
        else
        {
            m_devType = "";
            DebugOutput.log( wbemDebug, 25, "MxWBEMIdentifier:type = NULL for "+m_hostOrIP);
        }

        if( m_devSubType != null ) 
            DebugOutput.log( wbemDebug, 25, "MxWBEMIdentifier:subtype="+m_devSubType+" for "+m_hostOrIP);
        else 
        {
            m_devSubType = "";
            DebugOutput.log( wbemDebug, 25, "MxWBEMIdentifier:subtype = NULL for "+m_hostOrIP);
        }

        if( m_devModel != null ) 
            DebugOutput.log( wbemDebug, 25, "MxWBEMIdentifier:model="+m_devModel+" for "+m_hostOrIP);
        else 
        {
            m_devModel = "";
            DebugOutput.log( wbemDebug, 25, "MxWBEMIdentifier:model = NULL for "+m_hostOrIP);
        }

        // set DeviceIdentifictionData object for later use
        if (m_devType.length() > 0 && m_devModel.length() > 0 )
        {
            m_myDevState.addIdStateInfo( m_devType, m_devSubType, m_devModel, 50);
        }
        else if (m_devType.length() > 0)
        {
            m_myDevState.addIdStateInfo( m_devType, m_devSubType, m_devModel, 25);
        }
        else if (m_devModel.length() > 0)
        {
            m_myDevState.addIdStateInfo( m_devType, m_devSubType, m_devModel, 5);
        }
    }


/*
 * Recursive method for querying WBEM target and parsing attribute elements
 */
    private void searchAndQuery(Vector wbemElmts)
    { 
        String wbemvalue = null;
        String namespace = null;
        String classname = null;
        String propertyname = null;
        Vector propvalues = null;
        String nobracketstr = null;
        int indx = 0;
        CIMClient cimclient = null;

        // Elements are handled in the order the collector file lists them, and iteration stops as
        // soon as bQueryEnd is set, even by a nested call.
        Iterator itr = wbemElmts.iterator();
        while ( itr.hasNext() && ! bQueryEnd )
        {    
            indx++;
            boolean isClassExist=false;
            boolean isConnected=false;
            Vector relatedElmts = null;
            MxWBEMCollectorValue val = new MxWBEMCollectorValue();
            MxWBEMQuery wbemquery = null;
            MxWBEMCollectorElement wbemElmt = (MxWBEMCollectorElement)itr.next();
            wbemquery = wbemElmt.getWBEMQuery();
            namespace = wbemquery.getNameSpace();
            wbemvalue = null;
            // Switches the shared connection's namespace. If that fails, the element and all its
            // related elements are skipped.
            isConnected = m_connect.changeNamespace(namespace);

            if(!isConnected)
            {
                DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:searchAndQuery namespace="+namespace+" connect="+isConnected+" device="+m_connect.getManagedSystem());
                continue;
            }

            classname = wbemquery.getClassName();
            propertyname = wbemquery.getPropertyName();
            int propatindx = wbemquery.getPropertyAtIndex();
            int queryend = wbemquery.getM_end();
            cimclient = m_connect.getConnectHandle();
            // The namespace is read back from the client rather than taken from the query, and
            // that value is used for the class lookup.
            String realNS = cimclient.getNameSpace().getNameSpace();
            isClassExist = val.isClassExist(cimclient,realNS,classname);
            DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:searchAndQuery namespace="+realNS+" class "+classname+" propertyname= "+propertyname+" exist = "+isClassExist+ " device="+m_connect.getManagedSystem());

            if( !isClassExist ) //class not present on the target, go next element
            {
                // A missing class on an element marked as the end stops all remaining queries, not
                // only this branch.
                if (queryend == 1 ) 
                {     
                    bQueryEnd = true;
                    DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:searchAndQuery bQueryEnd= "+bQueryEnd+" device="+m_connect.getManagedSystem());
                }
                continue;
            }
                
            // -1 asks for a single value; any other index picks one entry from a multi-valued
            // property. An index beyond the returned values throws, which ends the run in
            // Identification's catch.
            if( propatindx != -1 ) 
            {
                propvalues = val.getPropertyValues(m_connect.getConnectHandle(),realNS,classname,propertyname);
                if(propvalues.size() > 0)
                {
                    wbemvalue = (String)propvalues.elementAt(propatindx);
                    // If a "[" appears anywhere, the first and last characters are dropped, so
                    // "[3]" becomes "3".
                    if(wbemvalue.indexOf("[") != -1)
                    {
                        nobracketstr = wbemvalue.substring(1, wbemvalue.length()-1);
                        wbemvalue = nobracketstr;
                    }
                }
            } 
            else 
            {   wbemvalue = val.getPropertyValue(m_connect.getConnectHandle(), realNS, classname, propertyname);
            }

            // A null answer sets no attributes, but the related elements below are still queried.
            if( wbemvalue != null ) 
            {
                DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:searchAndQuery  wbem value = "+wbemvalue+" device="+m_connect.getManagedSystem());
                wbemElmt.setQueryResult( wbemvalue );
                getAndSetNodeAttrs( wbemElmt );
            }

            // Depth-first: children are queried after this element's attributes are set and before
            // its next sibling.
            relatedElmts = wbemElmt.getRelatedElements();
            if (relatedElmts.size() > 0 )
            {
                searchAndQuery(relatedElmts);
            }
            // The end flag takes effect only after this element's related elements have finished.
            if (queryend == 1 ) 
            { 
                bQueryEnd = true;
                DebugOutput.log(wbemDebug, 10, "MxWBEMIdentifier:searchAndQuery bQueryEnd= "+bQueryEnd+" device="+m_connect.getManagedSystem());
            }   
        }     
    } 


    /**
     * Walks the mapped attributes in order. An empty match value maps the raw or post-processed
     * answer and moves on to the next one. A non-empty match value is compared with the answer,
     * and the first match maps that match value and stops the loop.
     */
    private void getAndSetNodeAttrs( MxWBEMCollectorElement wbemElmt )
    {
        String attrvalue = null;
        String matchedvalue = null;
        String queryresult = wbemElmt.getQueryResult();

        MxWBEMQuery wbemquery = wbemElmt.getWBEMQuery();
        String ppname = wbemquery.getPostProcessClassName();
        String postdata = null;

        for ( Iterator it = wbemElmt.getMappedAttrs().iterator(); it.hasNext(); )
        {
            MxCollectorMappedAttr mat = (MxCollectorMappedAttr)it.next();
            matchedvalue = mat.getMatchedValue(); 
            if ( wbemDebug.check( 25 ) ) DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:getAndSetNodeAttrs qresult="+queryresult+" mvalue= "+matchedvalue+" device="+m_connect.getManagedSystem());
            if( matchedvalue == null || matchedvalue.equals("") ) // map all values in wbemElmt if <value> tag empty
            {     
                if( ppname != null )
                {
                    // Used only when a post-process class is named. A null result skips the
                    // mapping for this attribute.
                    postdata = wbemquery.postProcessQueryResult(queryresult,m_hostOrIP);
                    if( postdata != null ) 
                        setNodeAttr( postdata, wbemElmt, mat ); 
                }
                else 
                {
                    setNodeAttr( queryresult, wbemElmt, mat );
                }
            }
            else // must match <value> string to continue to attach attribute value in wbemElmt
            {
                Integer matchedInt = null;
                Integer queryInt = null;
                boolean bMatchedInt = false;

                //If BOTH values are integers do numeric compare if not both are integers then string compare
                if((matchedInt = IsInteger(matchedvalue) ) != null && (queryInt = IsInteger(queryresult) ) != null)
                {        
                    bMatchedInt = true; 
                }

                if(bMatchedInt) //both integers, use compareTo
                {
                    if (matchedInt.compareTo(queryInt) != 0) continue;
                    setNodeAttr( matchedvalue, wbemElmt, mat );
                    break;
                } else { // string compare to determine map to node attribute
                    // Case-insensitive containment after trimming, so a match value "server"
                    // matches an answer "ProLiant Server".
                    String qrytmp = queryresult.toLowerCase().trim();
                    String tmp = matchedvalue.toLowerCase().trim(); 
                    if ( qrytmp.indexOf( tmp ) == -1 ) 
                    {
                        DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:getAndSetNodeAttrs no match for qresult="+queryresult+" mvalue= "+matchedvalue+" device="+m_connect.getManagedSystem());
                        continue;
                    }
                    setNodeAttr( matchedvalue, wbemElmt, mat );
                    break;
                }
            }
        }
    } // getAndSetNodeAttrs


    /**
     * For each node attribute, a non-empty first mapped value replaces attrvalue. The replacement
     * carries into later node attributes in this loop that have no value of their own. Type 1 goes
     * to software and 2 to hardware; other types are ignored.
     */
    private void setNodeAttr( String attrvalue, MxWBEMCollectorElement wbemElmt, MxCollectorMappedAttr mat )
    {

        String attrname = null;
        String mappedattrvalue = null;
        int attrtype = 0;
        for( Iterator it = mat.getNodeAttrs().iterator(); it.hasNext(); )
        {
            MxCollectorNodeAttr nattr = (MxCollectorNodeAttr)it.next();
            attrname = nattr.getAttrName();
            attrtype = nattr.getAttrType();
            mappedattrvalue = (String)nattr.getAttrValues().firstElement();

            DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier: attrib ="+attrname+"type="+attrtype+" Map="+mappedattrvalue+" for "+m_device.getDeviceName());

            if( mappedattrvalue != null && ! mappedattrvalue.equals("") ) 
                attrvalue = mappedattrvalue;
            if ( 1 == attrtype )
            {
                try
                {
                    setSWAttribute( attrname, attrvalue );
                    DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:setNodeAttr sw name="+attrname+" value="+attrvalue+" for "+m_device.getDeviceName());
                }
                catch( Exception e )
                {
                    // An exception from a setter is logged and the loop continues with the next
                    // node attribute.
                    DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:setNodeAttr "+e.getMessage() );
                }
            } 
            else if ( 2 == attrtype ) 
            {
                try 
                {
                    setHWAttribute( attrname, attrvalue );
                    DebugOutput.log(wbemDebug, 25, "MxWBEMIdentifier:setNodeAttr hw name ="+attrname+" value="+attrvalue+" device="+m_device.getDeviceName());
                } 
                catch ( Exception e )
                { 
                    DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:setNodeAttr Set HW attrname ="+attrname+" attrvalue="+attrvalue+" failed");
                }
            }
        }
    } // setNodeAttr


    /**
     * A value "WBEM:2.0" for ProtocolSupport stores version "2.0", while "WBEM" alone stores "".
     * This check is not chained to the OS checks below, so the name is also tested against them.
     */
    public void setSWAttribute( String name, String value ) throws MxInvalidNodeNameException
    {
        if ( null != name )
        {
            DebugOutput.log(wbemDebug, 30, "MxWBEMIdentifier:setSWAttribute SWname="+name+"; value="+value);

            if (PROTOCOL_SUPPORT_ATTR.equals( name ))
            {
                StringTokenizer tokenizer = new StringTokenizer( value,":" );
                tokenizer.nextToken();
                String revision="";
                if( tokenizer.hasMoreTokens() )
                {
                    revision = tokenizer.nextToken();
                    if(revision == null || revision.length() <= 0)
                        revision = "";
                }
                m_WBEMVersion = revision;
                m_device.setWbemVersionString( revision );
                m_device.update();
            }
            if ("OSName".equals( name )) 
            {
                // OSName goes to the OS type and OSNameStr to the OS name, which are two separate
                // fields.
                m_myDevState.setOSType( value);
            } 
            else if ("OSNameStr".equals( name )) 
            {
                m_myDevState.setOSName ( value);
            } 
            else if ("OSVendor".equals( name )) 
            { 
                m_myDevState.setOSVendor ( value);
            } 
            else if ("OSRevision".equals( name )) 
            {
                 m_myDevState.setOSVersion ( value);
            }
            else if(OS_DESCRIPTION_ATTR.equals(name))
            {
                m_myDevState.setOSDescription( value);
            }
        }
    } // setSWAttribute


    /**
     * For type, subtype, model, chassis and OverallStatus, the first non-empty value wins until
     * initDeviceParameters clears them. Both serial-number names pass any non-empty value to
     * setSerialNumber.
     */
    public void  setHWAttribute ( String name, String value ) throws MxInvalidNodeNameException
    {
        if ( null != name ) 
        {
            DebugOutput.log(wbemDebug, 30, "MxWBEMIdentifier:setHWAttribute HWname="+name+"; value="+value );

            if ("DeviceType".equals(name))
            {
                if(m_devType == null || m_devType.length() < 1)
                    m_devType = value;
            }
            else if ("DeviceSubType".equals(name))
            {
                if(m_devSubType == null || m_devSubType.length() < 1)
                    m_devSubType = value;
            }
            else if ("Model".equals(name))
            {
                if(m_devModel == null || m_devModel.length() < 1)
                    m_devModel = value;
            }
            else if ("OverallStatus".equals(name))
            {
                // OverallStatus is stored in m_devSN, the one hardware value initDeviceParameters
                // does not clear.
                if(m_devSN == null || m_devSN.length() < 1)
                    m_devSN = value;
            }
            else if(CHASSISTYPES.equals(name))
            {
                if(m_devChassis == null || m_devChassis.length() < 1) 
                   m_devChassis = value;
            }
            else if(IDENTIFYINGNUMBER.equals(name))
            {
                if ( value != null && value.length() > 0 )
                    m_myDevState.setSerialNumber( value );
            }
            else if(HW_SERIALNUMBER_ATTR.equals(name))
            {
                if ( value != null && value.length() > 0 )
                    m_myDevState.setSerialNumber( value );
            }
        }
    } // setHWAttribute


/*
 * if wmiproxy == null do direct connect
 */
  public int wbemPing( String devIP, MxWMIProxy wmiproxy, List list )
  {
    // Tries credentials in list order and stops at the first success. A -1 from one credential
    // also stops the loop and is reported as 0. A null list returns 0. i is the index where the
    // loop stopped, or the list size when every credential failed.
    int nRet=0;
    long start = System.currentTimeMillis();
    int i = 0;
    if( list != null ) 
    {
        int size = list.size();
        for( i = 0; i < size ; i++)
        {
            MxDefaultCredential cred = (MxDefaultCredential)(list.get(i));
            nRet = wbemPing(devIP,wmiproxy,cred);
            if( nRet == 1 ) 
                break;
            else 
            {
                if ( nRet == -1 )
                {
                    nRet = 0;
                    break;
                }
            }
        }
    }   
    DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:wbemPing on device"+devIP+" try="+i+" times, totaltime="+(System.currentTimeMillis()-start)+"(msec)");

    return nRet;
  } // wbemPing


  public int wbemPing( String devIP, MxWMIProxy wmiproxy, MxDefaultCredential cred )
  {
    // Returns 1 on connection, -1 when the failure carries error code -3, and 0 for any other
    // failure.
    int nRet=0;

    try
    {
        // A JVM-wide property, set again on every ping.
        System.setProperty("java.net.connectiontimeout", "5000");
 
        // The credentials stay on the shared connection even if the attempt fails, so m_connect
        // always holds the last credential tried.
        m_connect.setUser(cred.getUsername());
        m_connect.setPasswd(cred.getPassword());

        if ( wmiproxy == null )  
        {
            m_connect.determineConnectionPort();
        }
		else

        {
            m_connect.setProxy(wmiproxy.getWmiProxyIP());
	    m_connect.setPort( wmiproxy.getPort(), true );
            // The target is reformatted for the proxy and "root/cimv2" is appended to it before
            // the port is checked through the proxy.
            String wmiIP = MxWMIIP.getWMIIPFormat(devIP);

            wmiIP = wmiIP + "root/cimv2";
            m_connect.determineConnectionPort( wmiIP, wmiproxy.getPort() ); 
        }
        nRet = 1;
    }
    catch( MxCollectorConnectionFailedException e )
    {
        // On failure the proxy is cleared, so later connections go direct unless a proxy is set
        // again.
        if(e.getErrCode() == -3){ nRet = -1; }
        if ( m_connect.getProxy() != null )
            { 
                m_connect.setProxy( null ); 
            }
        DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:wbemPing MxCollectorConnectionFailedException errcode="+e.getErrCode()+";msg="+e.getMessage());
    }
    catch( Exception e )
    {
        if ( m_connect.getProxy() != null )
            { 
                m_connect.setProxy( null ); 
            }
        DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:wbemPing"+e.getMessage());
    }
    return nRet;
  } // wbemPing


    public List getWmiProxyList()
    {
        // A persistence error returns null, which findWMIProxy treats the same as an empty list.
        List list = null;
       
        try
        {
            MxWMIProxyController wmproxyCtlr = MxWMIProxyController.getDefaultController();
            list = wmproxyCtlr.getWMIProxyList();     
        }
        catch( MxObjectPersistenceException e )
        {
        }
        return list;
    } // getWmiProxyList


    public MxWMIProxy getWmiProxy( long id )
    {
        // Either exception yields null, which makes identifyNode drop the stored proxy ID.
        MxWMIProxy proxy = null;
        try
        {
            MxWMIProxyController wmproxyCtlr = MxWMIProxyController.getDefaultController();
            proxy = wmproxyCtlr.getWMIProxy( id );
        }
        catch (MxObjectPersistenceException e )
        {
        }
        catch (MxUndefinedWMIProxyException e )
        {
        }
        return proxy;
    }


  private List getDefaultCredential( String protocol )
    {
        String METHOD_NAME = "MxWBEMCollector:getWBEMCredential()";
        MxNodeAccessControllerFactory nacf         = null;
        MxNodeAccessController        nac          = null;
        List                          defCredList = null;
        // Any failure yields null, which identifyNode logs as an empty credential list.
        try
        {
            nac = MxNodeAccessControllerFactory.getNodeAccessController();
            defCredList = nac.getDefaultNodeCredentialList(protocol);
        }
        catch( MxProtocolException e )
        {
            DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:MxDefaultCredential  error="+e.getMessage());
        }
        catch( Exception e )
        {
            DebugOutput.log(wbemDebug, 5, "MxWBEMIdentifier:MxDefaultCredential error "+e.getMessage());
        }
        return defCredList;
    } // getDefaultCredential


    private void setCurUser( String user )
    {
        curUser = user;
    }


    private void setCurPassWd( String pw )
    {
        curPassWd = pw;
    }


    public Integer IsInteger( String value )
    {
        // Non-numeric input, including null and values with spaces such as " 7", returns null and
        // sends the caller to the string comparison.
        Integer iRet = null;
        try
        {
            iRet = Integer.valueOf(value);
        }
        catch( NumberFormatException e )
        {}
        return iRet;
    } 


    /**
     * These entry points gather nothing here; all identification work happens in identifyNode.
     */
    public String getUniqueIdentifierFromSystem(Device deviceObject){ return null; }
    public void gatherBasicDataFromSystem(Device deviceObject){}
    public void setThreadIdentifier(String id){ myThreadIdentifier = id; }

}
