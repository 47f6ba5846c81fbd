package com.hp.mx.portal.device;

import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.client.MxToolClient;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.DeviceStatusSource;
import com.hp.mx.core.nodemanager.DeviceStatusType;
import com.hp.mx.core.nodemanager.DeviceUrl;
import com.hp.mx.core.nodemanager.DeviceUrlType;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusManager;
import com.hp.mx.core.nodemanager.NodeStatusPersistenceException;
import com.hp.mx.core.nodemanager.NodeStatusSourceManager;
import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.core.nodemanager.NodeUrlManager;
import com.hp.mx.core.nodemanager.NodeUrlTypeManager;
import com.hp.mx.core.nodemanager.components.DeviceListUrlGenerator;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxInvalidGUIDError;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.taskmanager.MxRunnableWebLaunchTask;
import com.hp.mx.core.toolmanager.MxInvalidToolNameException;
import com.hp.mx.core.toolmanager.MxTool;
import com.hp.mx.core.toolmanager.MxToolName;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.core.toolmanager.MxWebLaunchTool;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.html.core.MxHtmlUtil;
import com.hp.mx.portal.applet.view.tableview.UrlObject;
import com.hp.mx.portal.ui.MxBean;
import com.hp.mx.portal.ui.MxLoginBean;
import com.hp.mx.security.SsoManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MxDeviceBean {

    private static final DebugSubsystem myDebug = DebugOutput
            .getDebugSubsystem("DevicePage", "This debug is for Device Page");

    private String szUrlBase;
    private MxNode node;
    private MxNode oldNode;
    private MxNode msNode;
    private MxNode enclosureNode;
    private MxNode rackNode;
    private MxNode clusterNode;
    private int deviceKey;
    private int msKey;
    private int enclosureKey;
    private int rackKey;
    private int clusterKey;
    private NodeStatusSourceManager nodeStatusSourceManager;
    private NodeStatusManager nodeStatusManager;
    private NodeUrlManager nodeUrlManager;
    private MxNodeClient myNodeClient;
    private MxGUID myNodeId;
    private MxUser user;

    private NodeAssociations nodeAssc = null;

    private List agentLinkList;
    private List webLinkList;

    private String location = null;
    private String contact = null;
    private String description = null;

    private boolean isWbem = false;

    private Locale myLocal = null;

    private String urlString;
    private String urlTitle;

    /**
     * After the MxDeviceBean holds the node reference and also the device key,
     * the deviceKey will be the primary key to reference all other information
     * during the selection of MxDeviceBean.
     * <p>
     * This method checks that the session user may use the System Page, and
     * stores the node in the MxDeviceBean to fullfill all the necessary
     * information during populating all different fields of Device/System View
     * 
     * @param nodeId
     *            pass the node Id to indicate the selection of device page.
     * @return 0 on success, 1 if the node is undefined, 3 on any other error
     */
    public int initialize(String nodeId, MxLoginBean loginBean) {
        szUrlBase = "/mxportal";
        try {

            // Check correct access for MxLoginBean
            MxToolClient myToolClient = loginBean.getToolCtlr();
            List toolList = myToolClient.getToolNamesForSessionUser();
            MxToolName toolName = new MxToolName("System Page");
            // Access is checked by tool name only, before any node state is touched. A user
            // without "System Page" gets return code 3 through the generic catch.
            if (!toolList.contains(toolName)) {
                throw new com.hp.mx.exceptions.MxFailedAuthenticationException();
            }

            myNodeId = new MxGUID(nodeId);
            myNodeClient = loginBean.getNodeCtlr();
            user = loginBean.getMxUser();

            myLocal = loginBean.getLocale();

            MxGUID nodeGuid = new MxGUID(nodeId);
            MxObjectID nodeObject = new MxObjectID(nodeGuid);
            node = myNodeClient.getNode(nodeObject, false);

            // Identity comparison: re-initializing with the same node object returns early and
            // keeps every value derived for it. A fresh MxNode instance for the same device falls
            // through and reloads everything.
            if (node == oldNode) {

                return 0;
            }

            deviceKey = node.getDeviceKey();

            nodeStatusManager = NodeStatusManager.getDefaultManager();
            nodeStatusSourceManager = NodeStatusSourceManager.getDefaultManager();
            nodeUrlManager = NodeUrlManager.getDefaultManager();

            // Clear the cached associated nodes first. The has*() methods refill them lazily and
            // would otherwise show the previous device's enclosure, rack or cluster.
            msNode = null;
            enclosureNode = null;
            rackNode = null;
            clusterNode = null;

            // getQuery() and nodeAssociations() both read deviceKey, so deviceKey must be set
            // before these calls.
            getQuery();
            nodeAssociations();

            getLinkList();

            // Set only after every derived field has been rebuilt, so an exception during loading
            // leaves oldNode unchanged and the next call reloads again.
            oldNode = node; // keeep the old node for later comparison

            return 0;
        } catch (MxUndefinedNodeException e) {

            return 1;
        } catch (MxInvalidGUIDError e) {
            // an id that is no GUID names no node
            return 1;
        } catch (Exception e) {
            myDebug.log(2,
                    "MxDeviceBean::There is an exception during initialization");

            return 3;
        }
    }

    /**
     * getDeviceKey(method) will return the key of current Mx node.
     * 
     * @return return a integer to represent deviceKey of device is selected.
     */
    public int getDeviceKey() {
        return deviceKey;
    }

    /**
     * Split the DeviceUrlList and classify it to two types: AgentList,
     * Weblist. The corresponding link will depend on which AgentList and
     * Weblist
     * 
     */

    private void getLinkList() {

        // Both lists are rebuilt on every load, so the index passed to getDeviceUrl() is valid
        // only against the sizes from the latest initialize().
        agentLinkList = new ArrayList();
        webLinkList = new ArrayList();

        List listUrl = nodeUrlManager.getAllUrlsForANode(deviceKey);
        Iterator itr = listUrl.iterator();

        while (itr.hasNext()) {
            DeviceUrl deviceUrl = (DeviceUrl) itr.next();
            // Any URL whose name contains "compaq.hmmo" anywhere goes to the agent list. Every
            // other URL goes to the web list, so the two lists together hold each URL exactly
            // once.
            if (deviceUrl.getUrlName().indexOf("compaq.hmmo") != -1) {
                agentLinkList.add(deviceUrl);
            } else
                webLinkList.add(deviceUrl);
        }

    }

    /**
     * This method performs the SQL Query and retrieves the following values if
     * they exist, and stores them so that they can be accessed later with their
     * getter methods:
     * <ul>
     * <li>Device Description
     * <li>Device Location
     * <li>Device Contact
     * </ul>
     * Since some of this information can change without MxContinuum
     * understanding about the change, this information must be retrieved for
     * each device before accessing it
     */
    private void getQuery() {
        Connection myConnection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        // The SQL below keys on the device's DB key from Device, not on deviceKey itself.
        Integer dKey = new Integer(deviceKey);
        Device d = Device.getDeviceById(dKey);

        // Clear these first, so a missing row or a failed query leaves null, which the getters
        // turn into "".
        description = null;
        location = null;
        contact = null;

        try {

            myConnection = DatabaseManager.getDefaultDatabase()
                    .getConnection("ui.wap.pages.pageDeviceUrls");
            statement = myConnection.createStatement();

            resultSet = statement
                    .executeQuery("select rtrim(description), rtrim(location), rtrim(contact) "
                            + "from DB_DeviceInfo "
                            + "where DB_DeviceInfo.devicekey=" + d.getDeviceDbKey());

            // Only the first row is read. The values are HTML-encoded here, once, so getContact()
            // and getLocation() return them without encoding them again.
            if (resultSet.next()) {

                description = MxHtmlUtil.encodeHtmlEntities(resultSet.getString(1));
                location = MxHtmlUtil.encodeHtmlEntities(resultSet.getString(2));
                contact = MxHtmlUtil.encodeHtmlEntities(resultSet.getString(3));
            }
            resultSet.close();
            resultSet = null;

        } catch (SQLException e) {
            myDebug.log(2, "MxDeviceBean::SQL Exception " + e);
        } catch (Exception e) {
            myDebug.log(2, "MxDeviceBean::Exception " + e);
        } finally {
            try {
                if (resultSet != null)
                    resultSet.close();

                if (statement != null)
                    statement.close();
            } catch (SQLException s) {
                // Continue if failure occurs while closing database.
                // The system will release all of the resources from the
                // object at garbage collection
            }
            // The connection is released even when the statement close above fails, because it is
            // in its own try block.
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
            } catch (SQLException s) {
                // Continue if failure occurs while closing database.
                // The system will release all of the resources from the
                // object at garbage collection
            }
        }

    }

    /**
     * Retrieve the nodeAssociation information based on the device key of the
     * current device page.
     * 
     * @throws MxUndefinedNodeException
     * @throws MxNodeIsLockedException
     * @throws MxInvalidTransactionException
     * @throws MxFailedAuthenticationException
     * @throws NodeStatusPersistenceException
     */
    private void nodeAssociations() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {
        NodeAssociationsManager nodeAssManager = null;
        try {
            // If loading associations fails, nodeAssManager still refers to the default manager,
            // but nodeAssc stays at its previous value.
            nodeAssManager = NodeAssociationsManager.getDefaultManager();
            nodeAssc = nodeAssManager.getNodeAssociations(deviceKey);
        } catch (NodeAssociationsPersistenceException e) {
            myDebug.log(2,
                    "MxDeviceBean::Caught an unexpected NodeStatusPersistenceException.");
        }

        String STOE = "ServerToEnclosure";
        String MTOE = "MgmtProcToEnclosure";
        String ETOR = "EnclosureToRack";
        String NTOC = "NodeToCluster";
        String SWTOE = "SwitchToEnclosure";
        String MTOS = "MgmtProcToServer";
        String MTOD = "MgmtProcToDesktop_Ia";
        String DTOE = "DesktopToEnclosure";

        // All keys are reset here, so a device type that never assigns one reports none.
        msKey = 0;
        enclosureKey = 0;
        rackKey = 0;
        clusterKey = 0;
        // The management processor relation is looked up from the current device for both servers
        // and MPs. Only the enclosure relation differs by type.
        if (isServer() || isMP()) {
            msKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, MTOS);
            if (isMP()) {
                enclosureKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, MTOE);
            } else {
                enclosureKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, STOE);
            }
            // The rack is found through the enclosure, not the device, so rackKey depends on
            // enclosureKey being set just before.
            rackKey = nodeAssManager.getAssociatedDeviceKey(enclosureKey, ETOR);
            clusterKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, NTOC);

            myDebug.log(2, "MSKEY = " + msKey);
        } else if (isSwitch()) {
            enclosureKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, SWTOE);
            rackKey = nodeAssManager.getAssociatedDeviceKey(enclosureKey, ETOR);
        } else if (isDesktop()) {
            msKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, MTOD);
            enclosureKey = nodeAssManager.getAssociatedDeviceKey(deviceKey, DTOE);
        }

    }

    /**
     * get the Home Page URL of the node
     * 
     * 
     */
    public String getHomePageUrl() {
        String hpurl = "";
        Device d = Device.getDeviceById(new Integer(deviceKey));

        // The SSL port is 2381 and the plain port is 2301. getDetailHWStatus() also treats these
        // same two ports as needing an SSO URL.
        if (d.getSslEnabled()) {
            hpurl = "https://" + d.getDeviceLinkName() + ":2381/";
        } else {
            hpurl = "http://" + d.getDeviceLinkName() + ":2301/";
        }

        // The URL is SSO-wrapped before it is HTML-encoded, so the wrapper sees the raw URL.
        if (d.getSsoSupport() > 0) {
            hpurl = SsoManager.createXePageSsoUrl(hpurl, deviceKey);
        }

        return MxHtmlUtil.encodeHtmlEntities(hpurl);
    }

    /**
     * Returns the number of web URLs that exist for a device. <br>
     * <br>
     * <i>Note: webLinkList is derived from the getLinkList( ) method.</i>
     * 
     * @see MxDeviceBean#getLinkList()
     */
    public int getWebLinkSize() {
        return webLinkList.size();
    }

    /**
     * Returns the number of Agent URLs that exist for a device. <br>
     * <br>
     * <i>Note: agentLinkList is derived from the getLinkList( ) method.</i>
     * 
     * @see MxDeviceBean#getLinkList()
     */
    public int getAgentLinkSize() {
        return agentLinkList.size();
    }

    /**
     * Get the all link information.
     * 
     * @param type
     * @param index
     * @param urlOrder
     * 
     */

    public String getDeviceUrl(int index, String type, String urlOrder) {
        DeviceUrl deviceUrl = null;

        // type "AGENT" selects the agent list and any other value selects the web list. The index
        // must be below the matching get*LinkSize().
        if (type.equals("AGENT")) {
            deviceUrl = (DeviceUrl) agentLinkList.get(index);
        } else {
            deviceUrl = (DeviceUrl) webLinkList.get(index);
        }

        Device.getDeviceById(new Integer(deviceKey));

        // HACK associated with proxy link name
        if (deviceUrl.getUrlName().equals("compaq.hmmo.Proxy")) {
            return null;
        } else if (urlOrder.equals("description")) {
            return MxHtmlUtil.encodeHtmlEntities(deviceUrl.getUrlDescription());
        } else {

            String devUrl = null;
            if (type.equals("AGENT")) {
                devUrl = deviceUrl.getUrl(false, true); // Fallback to resolve
                // via DNS
            } else {
                // HACK associated with proxy server
                if (deviceUrl.getUrlName().equalsIgnoreCase("hp.systemTypeManager")) {
                    devUrl = deviceUrl.getUrlInfo();
                    if (!devUrl.toLowerCase().startsWith("http")) {
                        devUrl = null;
                    }
                }

                if (devUrl == null) {
                    devUrl = deviceUrl.getUrl();
                }
            }

            // A bare "/" is treated as having no link, and null is returned.
            if (devUrl.equals("/")) {
                return null;
            }

            return MxHtmlUtil.encodeHtmlEntities(devUrl);
        }
    }

    /**
     * Get the launch URL of the Properties tool for the current node, or an
     * empty string if the user may not run it.
     */
    public String getPropertyPageUrl(MxLoginBean loginBean) throws MxUndefinedToolException,
            MxFailedAuthenticationException, MxInvalidTransactionException,
            MxInvalidToolNameException {
        String drillDownURL = null;
        MxToolClient myToolClient = loginBean.getToolCtlr();
        MxToolName toolName = new MxToolName("Properties");
        MxObjectID myObjectID = new MxObjectID(toolName);
        MxTool myTool = myToolClient.getTool(myObjectID);
        ArrayList nodeList = new ArrayList();
        nodeList.add(new MxObjectID(myNodeId));
        List toolList = myToolClient.getToolsForSessionUserAndNodes(nodeList);

        // Tool rights are checked for this node specifically. An empty string means no rights,
        // while null means launching the tool failed.
        if (!toolList.contains(myTool)) {
            // if user has not right for this tool
            return "";
        }

        // Create a Runnable Web Task
        MxRunnableWebLaunchTask runnableTask = new MxRunnableWebLaunchTask((MxWebLaunchTool) myTool);
        // Add the nodes
        runnableTask.addRawTarget(new MxObjectID(myNodeId));

        runnableTask = loginBean.getMxWebLauncher().runWebLaunchTask(runnableTask);

        try {
            drillDownURL = runnableTask.getMainURL();
        } catch (Throwable e) {
            myDebug.log(2, "Unable to get the tool launch URL " + e);

        }

        return drillDownURL;
    }

    /**
     * Return last part of Base URL as a String, this will be something like
     * "/mxportal"
     */
    public String getUrlBase() {
        return szUrlBase;
    }

    /**
     * Constructs a URL for a icon status.
     * 
     * @return returns a URL associated with the status passed in
     */
    private String getStatusIcon(int iStatus) {
        // Status values 0 to 5 map to the icons from unknown through critical. Any other value,
        // including a negative one, shows the info icon.
        if (iStatus == 0)
            return "../images/unknown_11.gif";
        else if (iStatus == 1)
            return "../images/normal_11.gif";
        else if (iStatus == 2)
            return "../images/warning_11.gif";
        else if (iStatus == 3)
            return "../images/minor_11.gif";
        else if (iStatus == 4)
            return "../images/major_11.gif";
        else if (iStatus == 5)
            return "../images/critical_11.gif";
        else
            return "../images/info_11.gif";
    }

    /**
     * get the overall node status by mapping the nodeId and querying the status
     * type
     * 
     */
    public String getOverallStatus() {
        DeviceStatusSource source = nodeStatusSourceManager
                .getDeviceStatusSource("compaq.hmma.OverallStatus");

        DeviceStatusType statusType = nodeStatusManager.getNodeStatusType(deviceKey, source);

        return getStatusIcon(statusType.getStatusNumValue());

    }

    /**
     * Get the Detail HW Status by the type of managment protocol
     * 
     * @param type
     * 
     */
    public String getDetailHWStatus(String type) {
        DeviceStatusSource source;
        // For an unrecognized type, source is null. The status lookup below then receives null,
        // and a non-null result would make the getStatusSourceId() call in the loop fail.
        int statusValue = 0; // default to unknown

        if (type.equals("HTTP")) {
            source = nodeStatusSourceManager.getDeviceStatusSource("compaq.hmma.HTTPStatus");
        } else if (type.equals("SNMP")) {
            source = nodeStatusSourceManager.getDeviceStatusSource("compaq.hmma.SNMPStatus");
        } else if (type.equals("DMI")) {
            source = nodeStatusSourceManager.getDeviceStatusSource("compaq.hmma.DMIStatus");
        } else if (type.equals("ICMP")) {
            source = nodeStatusSourceManager.getDeviceStatusSource("compaq.hmma.PingStatus");
        } else if (type.equals("AGENT")) {
            // Use status from Insight Agents if the agent is running.
            source = nodeStatusSourceManager.getDeviceStatusSource("compaq.hmma.InsightAgentStatus");
        } else {
            source = null;
        }

        DeviceStatusType statusType = nodeStatusManager.getNodeStatusType(deviceKey, source);
        if (statusType == null) {

            return "";
        }

        List listUrl = nodeUrlManager.getAllUrlsForANode(deviceKey);

        Device.getDeviceById(new Integer(deviceKey));

        Iterator itr = listUrl.iterator();
        // urlString and urlTitle are shared fields. getDetailHWStatusUrl() and
        // getDetailHWStatusUrlTitle() return whatever the last getDetailHWStatusUrl... call set,
        // so each must follow its getDetailHWStatus(type) call. They are not reset when status
        // lookup returns "".
        urlString = "";
        urlTitle = "";

        while (itr.hasNext()) {
            DeviceUrl deviceUrl = (DeviceUrl) itr.next();
            DeviceUrlType deviceUrlType = deviceUrl.getUrlType();
            DeviceStatusSource deviceStatusSource = deviceUrlType.getStatusSource();

            // Only the first URL whose type reports the same status source is used.
            if ((deviceStatusSource != null)
                    && (source.getStatusSourceId() == deviceStatusSource.getStatusSourceId())) {
                urlString = deviceUrl.getUrl();
                if (urlString.toLowerCase().startsWith("http")) {
                    try {
                        URL u = new URL(urlString);

                        // Only links to ports 2301 and 2381 get SSO. A URL that cannot be parsed
                        // is kept unchanged.
                        if ((u.getPort() == 2301) || (u.getPort() == 2381)) {
                            urlString = SsoManager.createXePageSsoUrl(urlString, deviceKey);
                        }
                    } catch (MalformedURLException ex) {

                    }
                }
                urlTitle = deviceUrl.getUrlDescription();
                break;
            }

        }
        // This uses the numeric status value. getSWStatus() instead uses getStatusValue().
        statusValue = statusType.getStatusNumValue();
        return getStatusIcon(statusValue);

    }

    /**
     * Get the link of detail HW page
     * 
     */
    public String getDetailHWStatusUrl() {

        // This is returned HTML-escaped, so markup in a device-supplied URL stays text.
        return MxBean.htmlSafe(urlString);

    }

    /**
     * 
     * Get the title of detail HW page
     */
    public String getDetailHWStatusUrlTitle() {

        return MxHtmlUtil.encodeHtmlEntities(urlTitle);

    }

    /**
     * get software status
     * 
     */
    public String getSWStatus() {

        int statusValue = 0; // default to unknown

        DeviceStatusSource source = nodeStatusSourceManager
                .getDeviceStatusSource("compaq.hmma.swStatus");

        DeviceStatusType statusType = nodeStatusManager.getNodeStatusType(deviceKey, source);

        if (statusType == null) {

            return "";
        }

        statusValue = statusType.getStatusValue();

        return getStatusIcon(statusValue);
    }

    /**
     * get the software status URL
     */
    public String getSWStatusUrl() {

        UrlObject uo = new UrlObject();

        Integer dKey = new Integer(deviceKey);
        Device device = Device.getDeviceById(dKey);

        // The device may be missing here, and that gives "". Other getters such as
        // getHomePageUrl() do not check for this.
        if (device == null)
            return "";

        boolean httpEnabled = DeviceListUrlGenerator.getIsHttpEnabled(device);
        boolean useSecureLinks = DeviceListUrlGenerator.getUseSecureLinks(device);

        DeviceListUrlGenerator.getSoftwareStatusUrl(device, httpEnabled, useSecureLinks, uo, user);

        String hpurl = uo.url;

        return MxHtmlUtil.encodeHtmlEntities(hpurl);

    }

    /**
     * get the IP address of the device node.
     * Including those IP address are mapping to the same node.
     * 
     * 
     */
    public String getIPAddress() {
        String szReturn = "";
        int i = 0;

        // Normal IP address will be retrieved.
        List IPList = node.getIPAddressList();
        Iterator itr = IPList.iterator();
        while (itr.hasNext()) {
            // The counter only controls the separator. For example, "a","b" gives "a, b".
            if (i > 0) {
                szReturn += ", " + (String) itr.next();
            } else {
                szReturn += (String) itr.next();
            }
            i++;
        }

        // IPX address also will be retrieved.
        IPList = node.getIPXAddressList();
        itr = IPList.iterator();
        while (itr.hasNext()) {
            // Each IPX address is always prefixed with ", ". With no IP addresses the result
            // starts with ", ".
            szReturn += ", " + (String) itr.next();
        }

        return MxHtmlUtil.encodeHtmlEntities(szReturn);
    }

    /**
     * get the system Name of the node
     * 
     */
    public String getSystemName() {

        if (node == null)
            return "unknown node";
        else
            return MxHtmlUtil.encodeHtmlEntities(node.getNameString());

    }

    /**
     * get the DNS Name of the node
     * 
     */
    public String getDNSName() {

        if (node == null)
            return "unknown";
        else
            return MxHtmlUtil.encodeHtmlEntities(node.getHostName());

    }

    /**
     * get the management Protocol of the node
     * 
     */
    public String getManagmentProtocol() {
        String szReturn = "";
        int i = 0;

        List protocolList = node.getProtocolSupportList();

        // Reset on every call. hasWbem() is only meaningful after getManagmentProtocol() has run
        // for the current node.
        isWbem = false; // reset value

        Iterator itr = protocolList.iterator();
        while (itr.hasNext()) {
            String szPtc = (String) itr.next();

            // check here for the WBEM. If it's found, set boolean in object
            // (so we don't forget it)
            if (szPtc.regionMatches(true, 0, "WBEM", 0, 4)) {
                isWbem = true;
            }

            if (i > 0) {
                szReturn += ", " + szPtc;
            } else {
                szReturn += szPtc;
            }
            i++;

        }

        return MxHtmlUtil.encodeHtmlEntities(szReturn);

    }

    /**
     * for the getManagmentProtocol, it will check the protocol of the node
     * is has the WEBM protocol. Need to check the correct WBEM protocol
     */
    public boolean hasWbem() {
        return isWbem;
    }

    /**
     * Retrieve the device type and Subtype
     * from two different managers.
     * 
     */
    public String getSystemType() {

        NodeTypeMapper nodeTypeMapper = NodeTypeMapper.getDefaultMapper();
        NodeSubTypeMapper nodeSubTypeMapper = NodeSubTypeMapper.getDefaultMapper();
        String type = node.getDeviceType();
        String subType = node.getDeviceSubType();

        String szReturn;

        // A subtype of null or "None" shows the localized type alone. Otherwise the result is the
        // type followed by the subtype, separated by a space.
        if ((subType != null) && (subType.equals("None") != true)) {
            String szTemp1 = nodeTypeMapper.getLocalizedDisplayString(type, myLocal);
            String szTemp2 = nodeSubTypeMapper.getLocalizedDisplayString(subType, myLocal);

            szReturn = szTemp1 + " " + szTemp2;
        } else {
            szReturn = nodeTypeMapper.getLocalizedDisplayString(type, myLocal);
        }

        return MxHtmlUtil.encodeHtmlEntities(szReturn);

    }

    /**
     * get the product model of current node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public String getProductModel() {
        if (node == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(node.getModel());
    }

    /**
     * get the system description of the node.
     * 
     * 
     */

    public String getHardwareDesc() {

        String szReturn = null;

        if (description == null)
            return "";
        else {

            // Descriptions of 8 characters or fewer fall through with szReturn still null. One
            // that starts with "Hardware" is trimmed from index 10 up to one character before the
            // later of "Software" or "software".
            if (description.length() > 8) {
                if (description.substring(0, 8).equalsIgnoreCase("Hardware")) {
                    int i = description.indexOf("Software");

                    int j = description.indexOf("software");

                    int index = Math.max(i, j);

                    // For example, with "Hardware: X Software: Y", index is 12 and the result is
                    // "X". If neither word is present, index is -1 and substring throws.
                    szReturn = description.substring(10, index - 1);

                } else
                    szReturn = description;
            }
        }

        return MxHtmlUtil.encodeHtmlEntities(szReturn);

    }

    /**
     * get the software description.
     * 
     * 
     */
    public String getSoftwareDesc() {

        String swDesc = "";
        String OSNameString = node.getOSNameStr();
        String OSRevisionString = node.getOSRevision();
        String OSRevisionTextString = node.getOSRevisionText();
        boolean isHPUX = false;

        if ((OSNameString != null) && (OSNameString.length() != 0)) {
            swDesc = OSNameString;
            // For HP-UX names, the revision text is left out and only the name and revision are
            // shown.
            if (OSNameString.startsWith("HP-UX"))
                isHPUX = true;
        }
        if ((OSRevisionString != null) && (OSRevisionString.length() != 0)) {
            swDesc += ", " + OSRevisionString;
        }
        if ((OSRevisionTextString != null) && (OSRevisionTextString.length() != 0)) {
            if (isHPUX == false) {
                swDesc += ", " + OSRevisionTextString;
            }
        }

        return MxHtmlUtil.encodeHtmlEntities(swDesc);

    }

    /**
     * 
     * get the contact people of the device node.
     */
    public String getContact() {

        // The value is already HTML-encoded by getQuery().
        if (contact == null)
            return "";
        else
            return contact;

    }

    /**
     * get the location of the device node.
     * 
     */
    public String getLocation() {

        if (location == null)
            return "";
        else
            return location;

    }

    /**
     * get the serial number of the node.
     * 
     */
    public String getSerialNumber() {
        return node.getSerialNumber();
    }

    /**
     * get the Product ID of the node.
     * 
     * 
     */
    public String getProductID() {
        return node.getProductId();
    }

    /**
     * Check if the node is the type of Switch.
     * 
     */
    public boolean isSwitch() {
        String szType = node.getDeviceType();

        if (szType.equalsIgnoreCase("Switch"))
            return true;
        else
            return false;
    }

    /**
     * Check if the node is the type of MP(Management Processor).
     * 
     */
    public boolean isMP() {
        String szType = node.getDeviceType();

        if (szType.equalsIgnoreCase("MgmtProc"))
            return true;
        else
            return false;
    }

    /**
     * Check if the node is the type of Server.
     * 
     */
    public boolean isServer() {
        String szType = node.getDeviceType();

        if (szType.equalsIgnoreCase("Server"))
            return true;
        else
            return false;
    }

    /**
     * Check if the node is the type of Desktop.
     * 
     */
    public boolean isDesktop() {
        String szType = node.getDeviceType();

        if (szType.equalsIgnoreCase("Desktop"))
            return true;
        else
            return false;
    }

    /**
     * get the sever role
     * 
     */

    public String getServerRole() {
        if (node == null)
            return "";
        else {
            String serverRole = node.getServerRole();
            return MxHtmlUtil.encodeHtmlEntities(serverRole);
        }

    }

    /**
     * Check the possible associations: enclosure, rack and cluster.
     * 
     */
    public boolean hasAssociation() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {

        // The checks short-circuit: once an enclosure is found, rackNode and clusterNode are not
        // fetched by this call.
        if (hasEnclosure())
            return true;
        if (hasRack())
            return true;
        if (hasCluster())
            return true;

        return false;
    }

    /**
     * check if the node has the management processor.
     * 
     */
    public boolean hasMP() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {

        // This also caches msNode for getMPName(), getMPAddress() and getMPType(), so it must be
        // called before them. hasServer() below does the same with the same key.
        if (msKey != 0) {
            msNode = myNodeClient.getNodeByKey(msKey, false);

            return true;
        } else
            return false;
    }

    /**
     * check if the node has an associated server.
     * 
     */

    public boolean hasServer() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {

        if (msKey != 0) {
            msNode = myNodeClient.getNodeByKey(msKey, false);

            return true;
        } else
            return false;
    }

    /**
     * get the MP name of current node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */

    public String getMPName() {

        if (msNode == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(msNode.getNameString());

    }

    /**
     * get the url of MP of the node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public String getMPUrl() {

        // The MP URL is looked up by msKey, which nodeAssociations() sets for the current node.
        Device.getDeviceById(new Integer(msKey));

        NodeUrlTypeManager nodeUrlTypeManager = NodeUrlTypeManager.getDefaultManager();
        DeviceUrlType urlType = nodeUrlTypeManager.getUrlTypeByName("compaq.hmmd.MANAGEMENTPROCESSOR");
        DeviceUrl dUrl = nodeUrlManager.getDeviceUrl(msKey, urlType);

        if (dUrl == null)
            return "";
        String urlString = dUrl.getUrl();

        return MxHtmlUtil.encodeHtmlEntities(urlString);

    }

    /**
     * get the address of MP of the node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */

    public String getMPAddress() {

        if (msNode == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(msNode.getPrimaryIPAddress());

    }

    /**
     * get the type of MP of the node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public String getMPType() {

        if (msNode == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(msNode.getModel());

    }

    /**
     * get the node device key of MP node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public int getMPKey() {

        return msKey;

    }

    /**
     * get the current status of MP node
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public String getMPStatus() {

        // msNode must have been loaded by hasMP() or hasServer(). A null overall status gives the
        // text "unknown", not an icon path.
        Integer status = msNode.getHWDevice().getOverallStatus();

        if (status == null)
            return "unknown";
        else {
            int iStatus = (status).intValue();
            return getStatusIcon(iStatus);
        }
    }

    /**
     * Check if the current node has the enclosure.
     * 
     */
    public boolean hasEnclosure() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {

        if (enclosureKey != 0) {
            enclosureNode = myNodeClient.getNodeByKey(enclosureKey, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the name of enclosure node of the current node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public String getEnclosureName() {

        if (enclosureNode == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(enclosureNode.getNameString());

    }

    /**
     * Return the deviceKey of enclosure node of the current node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public int getEnclosureKey() {
        return enclosureKey;
    }

    /**
     * Check if the MxNode has the Rack
     * 
     * 
     */

    public boolean hasRack() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {

        if (rackKey != 0) {
            rackNode = myNodeClient.getNodeByKey(rackKey, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the name of rack node of the current node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */
    public String getRackName() {

        if (rackNode == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(rackNode.getNameString());
    }

    /**
     * Return the deviceKey of rack of the current node.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */

    public int getRackKey() {
        return rackKey;
    }

    /**
     * Check if the MxNode has the cluster.
     * 
     * 
     */

    public boolean hasCluster() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException {

        if (clusterKey != 0) {
            clusterNode = myNodeClient.getNodeByKey(clusterKey, false);
            return true;
        } else
            return false;
    }

    /**
     * Check if the current node is the member of ServiceGuard cluster.
     * 
     * @assumption only ServiceGuard cluster can be checked
     */

    public boolean isMemberOfServiceguardCluster() throws MxUndefinedNodeException,
            MxNodeIsLockedException, MxInvalidTransactionException,
            MxFailedAuthenticationException, NodeStatusPersistenceException {
        if (clusterKey != 0) {
            // This reuses a cluster node cached by hasCluster(), and fetches it only if none is
            // cached yet.
            if (clusterNode == null) {
                clusterNode = myNodeClient.getNodeByKey(clusterKey, false);
            }

            if (clusterNode.getDeviceSubType().equalsIgnoreCase("HP Serviceguard")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the current node is virtual object.
     * 
     * @assumptions the node is valid. The node model is one-to-one mapping from
     *              the node
     */

    public boolean isVirtualNode() {

        if (node.getDeviceSubType().equalsIgnoreCase("HP Serviceguard"))
            return true;
        else
            return false;

    }

    /**
     * Get the name of cluster.
     * If it has no cluster, then return empty string
     * 
     */

    public String getClusterName() {

        if (clusterNode == null)
            return "";
        else
            return MxHtmlUtil.encodeHtmlEntities(clusterNode.getNameString());

    }

    /**
     * Return the deviceKey of cluster of the current node.
     * 
     */

    public int getClusterKey() {
        return clusterKey;
    }

    /**
     * Return the slot number of node
     * 
     */

    public String getSlot() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException, NodeAssociationsPersistenceException {

        String szReturn = "";
        NodeAssociationsManager enclosureAssManager = NodeAssociationsManager.getDefaultManager();
        // The slot count comes from the enclosure's associations. The slot number comes from this
        // device's nodeAssc.
        NodeAssociations enclosureAss = enclosureAssManager.getNodeAssociations(enclosureKey);

        // Getting the number of slot for specific enclosure
        int numberOfSlot = enclosureAss.getMaxNumItems();
        // Getting the slot number of current current node
        int slotNumber = nodeAssc.getSlotNumber();

        // Judge if the enclosure has the slot association, if not return empty
        if (slotNumber == -1) {
            return szReturn;
        }

        // For enclosures reporting 8 slots or 0, slot 0 shows as "A" and slot 9 as "B". All other
        // slots show as a number, or as a range when the node spans blades.
        if ((numberOfSlot == 8) || (numberOfSlot == 0)) {
            if (slotNumber == 0) {
                szReturn = "A ";
            } else if (slotNumber == 9) {
                szReturn = "B ";
            } else {
                int nBlade = nodeAssc.getNumBladeSlotsUsed();
                if (nBlade > 1) {
                    // For example, slot 3 spanning 2 blades shows "3-4".
                    int endBlade = slotNumber + nBlade - 1;
                    szReturn = slotNumber + "-" + endBlade;
                } else {
                    szReturn = slotNumber + " ";
                }

            }
        } else {
            int nBlade = nodeAssc.getNumBladeSlotsUsed();
            if (nBlade > 1) {
                int endBlade = slotNumber + nBlade - 1;
                szReturn = slotNumber + "-" + endBlade;
            } else {
                szReturn = slotNumber + " ";
            }
        }

        return MxHtmlUtil.encodeHtmlEntities(szReturn);
    }

    /**
     * Return the server dimension
     * 
     */
    public String getServerDimension() throws MxUndefinedNodeException, MxNodeIsLockedException,
            MxInvalidTransactionException, MxFailedAuthenticationException,
            NodeStatusPersistenceException, NodeAssociationsPersistenceException {

        String szReturn = "";
        NodeAssociationsManager enclosureAssManager = NodeAssociationsManager.getDefaultManager();
        NodeAssociations rackAssc = enclosureAssManager.getNodeAssociations(deviceKey);

        int height = rackAssc.getMmHeight();
        int width = rackAssc.getMmWidth();
        int depth = rackAssc.getMmDepth();

        // Judge if the node has the dimension property, if not, return empty
        if ((height == 0) || (height == -1)) {
            return szReturn;
        }

        // Format the dimension information
        szReturn = height + "mm " + width + "mm " + depth + "mm";
        return MxHtmlUtil.encodeHtmlEntities(szReturn);

    }

}
