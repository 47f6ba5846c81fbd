package com.hp.mx.cli.executors;

import com.hp.mx.cli.exceptions.MxAmbiguousArgumentsException;
import com.hp.mx.cli.exceptions.MxInvalidArgumentException;
import com.hp.mx.cli.exceptions.MxInvalidOptionException;
import com.hp.mx.cli.exceptions.MxNoNodesException;
import com.hp.mx.cli.exceptions.MxNoOperationException;
import com.hp.mx.cli.exceptions.MxNonFatalErrorsException;
import com.hp.mx.cli.exceptions.MxRemoteException;
import com.hp.mx.cli.exceptions.MxUnknownHostException;
import com.hp.mx.cli.utilities.MxIdentifyUtility;
import com.hp.mx.cli.utilities.MxNodeQueue;
import com.hp.mx.cli.utilities.MxNodeQueueIterator;
import com.hp.mx.cli.utilities.MxQueueNode;
import com.hp.mx.core.client.DiscoveryClient;
import com.hp.mx.core.client.MxNodeClient;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxNameValuePair;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;
import com.hp.mx.exceptions.MxFileNotFoundException;
import com.hp.mx.utilities.debug.MxTracer;
import com.hp.mx.utilities.xml.MxXMLFileHandler;
import com.hp.mx.utilities.xml.MxXMLFileProcessingException;
import com.hp.mx.utilities.xml.MxXMLNodeBinder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

/**
 * The Console Interface (CLI) executor for managing nodes.
 * 
 * <p>
 *
 * <strong> Options </strong>
 * <ul>
 * <pre>
 * -a        Add node.
 * -b <charset>
 *           Sets the character set for output.
 *           This option can only be used with the "-l f" list option.
 * -f <file>
 *           Read node information contained in the file "file" ("-" reads standard input).
 * -i        Identify the nodes given on the command line by IP address or host name.
 * -l [ntdf]
 *           List nodes.
 *           Options are:
 *              n - List only names of nodes in the repository. 
 *              t - List brief description of nodes in the repository in tabular format.
 *              d - List detailed description of nodes in the repository.
 *              f - List detailed description of nodes in the repository in an
 *              XML file which may be read in with the -f (file input) option.
 * -m        Change the definition of a node entity in the repository.
 *     
 * -r        Remove node.
 *     
 * -z        Add/modify node without merging with existing entries in the repository.
 * </pre>
 * </ul> 
 */
public class MxNodeCLIExecutor extends MxCoreCLIExecutor {
    private static final String TRACER_NAME = "MxNodeCLIExecutor";
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME); 
    static ResourceBundle res=ResourceBundle.getBundle("com.hp.mx.cli.executors.MxNodeCLIExecutor");
  
    protected DiscoveryClient myDiscoveryClient;
    protected MxNodeClient myNodeClient; 
  
    protected final String LIST_VALUE_UNKNOWN = res.getString("_unknown_");
  
    // Booleans telling what command line options are on. 
    protected boolean myAddOption    = false;
    protected boolean myModifyOption = false;
    protected boolean myIdentifyOption = false;
    protected boolean myRemoveOption = false;
    protected boolean myNameListOption = false;
    protected boolean myTabularListOption = false;
    protected boolean myDetailedListOption = false;
    protected boolean myFileListOption = false;
    protected boolean myIgnoreRepositoryOption = false;
  
    protected boolean myAnyListOption = false; // true if any of the list options are on.
    protected boolean myAnyNodesOnCommandLine = false;  // true if any node names are on command line.

    // MxQueueNode's to add or modify. Normally the set that was provided by the user.
    protected MxNodeQueue myNodes = new MxNodeQueue();
    
    protected MxNodeQueue myOtherNodes = new MxNodeQueue(); // nodes found by the repository lookup methods

    protected List myResolvedNodeList;
    
    protected Thread mySessionKeepAliveThread = null;
    protected volatile boolean mySessionKeepAliveThreadActive = false;
  
    /**
     * Records the first non fatal error exit code value that is encountered during execution.
     */
    protected int myFirstNonFatalErrorExitCode = 0;
  
    /**
     * Execute the mxnode CLI. After calling super.execute() to initialize the
     * environment, call {@link #initializeExecutor()}, validate the arguments,
     * call {@link #performOperations()} and then if the non fatal error exit code is not 0, throw
     * an exception with the error code.
     * 
     * @exception MxNoOperationException
     *                if no options other than node names are given.
     * @exception MxException
     */
    public void execute() throws MxException {
        final String METHOD_NAME = "execute()";
        DEBUG.enter(METHOD_NAME);
        
        super.execute();
    
        initializeExecutor();
    
        // If there are nodes specified, but no options, that's an error. 
        if (!myNodes.isEmpty() &&
           !myAddOption && !myModifyOption &&
           !myRemoveOption && !myAnyListOption) {
            MxNoOperationException e = new MxNoOperationException();
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
    
        // If there are no nodes specified and add, modify, or remove option is on, that's an error
        if (myNodes.isEmpty() && (myAddOption || myModifyOption || myRemoveOption)) {
            MxNoNodesException e = new MxNoNodesException();
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
    
        // Determine what the user meant by names/hosts on the command line.
        // Could set host names, node names, or try to reverse resolve IP address.
        assignCommandLineNames();
    
        // With a list option and no named nodes, the whole repository is listed. Named nodes
        // restrict the listing to those nodes.
        if (myNodes.isEmpty() && myAnyListOption) {
            // If any of the list options are on, AND there are no host names specified, do the whole
            // repository. 
            getAllNodes();
        }
        else {
            if (myAddOption || myModifyOption) {
                // validate the node descriptions provided on the command line or input file
                normalizeNodes();
 
                // With -z the parsed definitions are used as they are and stored values are not
                // merged in.
                if (myIgnoreRepositoryOption != true) {
                    mergeNodesFromRepository();
                }
            }
            else {
                // Reached for list or remove with named nodes. Each name is replaced by its
                // repository node before performOperations runs.
                resolveNodeIdentifierList();
            }
        }
    
        performOperations();

        // if the first non-fatal error exit code is != 0, throw MxNonFatalErrorsException.
        if (myFirstNonFatalErrorExitCode != 0) {
            MxNonFatalErrorsException e = 
                new MxNonFatalErrorsException(myFirstNonFatalErrorExitCode);
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
 
        DEBUG.exit(METHOD_NAME);
    }
  
  
    /**
     * Called before any operations are performed. Initializes the discovery and node clients. 
     * 
     * @exception MxFailedAuthenticationException
     * @exception MxInvalidTransactionException
     * @exception MxObjectPersistenceException
     * @exception MxException
     */
    public void initializeExecutor() throws MxException {
        final String METHOD_NAME = "initializeExecutor()";
        DEBUG.enter(METHOD_NAME);
        
	    try {
            myDiscoveryClient = getSessionClient().getDiscoveryClient();
            myNodeClient = getSessionClient().getNodeClient();
        }
        catch (MxFailedAuthenticationException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        catch (MxInvalidTransactionException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        catch (MxObjectPersistenceException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }

        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Determine what the user meant by names/hosts on the command line.
     * Could set host names, node names, or try to reverse resolve IP address.
     * @exception MxInvalidIPAddressException
     */
    protected void assignCommandLineNames() throws MxException {
        final String METHOD_NAME = "assignCommandLineNames()";
        DEBUG.enter(METHOD_NAME);
        
        if (myAnyNodesOnCommandLine) {

            // Modify, remove and plain listing treat each argument as an existing node name. Add
            // and identify (and list combined with them) treat it as an address or host name
            // instead.
            if (myModifyOption || myRemoveOption || (myAnyListOption && !myAddOption && !myIdentifyOption)) {
                MxNodeQueueIterator i = myNodes.iterator();

                while (i.hasNext()) {
                    MxQueueNode qn = (MxQueueNode)i.next();

                    // Nodes read from a file have no command-line name and are left untouched
                    // here.
                    if (qn.getCommandLineName() != null) {
                        MxNode n = qn.getMxNode();
                        if (n != null) {
                            n.setName(new MxNodeName(qn.getCommandLineName()));
                            // This flag makes mergeNodesFromRepository drop the node, with a
                            // non-fatal error, when the name is not found. Without it the node
                            // would silently be added as new.
                            qn.setNodeMustExistInRepository(true);
                        }
                    }
                }
            }
            else {
                MxNodeQueueIterator i = myNodes.iterator();
                while (i.hasNext()) {
                    MxQueueNode qn = (MxQueueNode)i.next();
                    if (qn.getCommandLineName() != null) {
                        MxNode n = qn.getMxNode();
                        if (n != null) {
                            InetAddress inetAddress = null;
                            try {
                                // An argument that is not a literal IP address leaves inetAddress
                                // null and is stored as a host name below. Only an octet-range
                                // error aborts the run.
                                inetAddress = MxIdentifyUtility.getInetAddressByAddress(qn.getCommandLineName()); 
                            }
                            catch (MxInvalidIPAddressException e) {
                                //check if the ip is invalid
                                if (e.getMessageKey() == "IP_ADDRESS_OCTET_OUT_OF_RANGE_MESSAGE") {
                                    DEBUG.exception(e);
                                    DEBUG.exit(METHOD_NAME);
                                    throw e;
                                }
                                //could not resolve the IP, but no need to stop the
                                //program execution.
                            }
                            catch (Exception e) {
                                //could not resolve the IP, but no need to stop the
                                //program execution.
                            }
                            // If no address was obtained, the raw argument becomes the host name,
                            // for example "server1". Name resolution is deferred to
                            // normalizeNodes.
                            if (inetAddress != null) {
                                MxIdentifyUtility.setIpAddress(n, inetAddress);
                            }
                            else {
                                n.setHostName(qn.getCommandLineName());
                            }
                        }
                    }
                }
            }
        }
        DEBUG.exit(METHOD_NAME);
    }  


  
    /**
     * If no file name or host names were specified on the command line, and a list option is
     * on, get a list of all nodes from the repository.
     * @exception MxFailedAuthenticationException
     * @exception MxInvalidTransactionException
     * @exception MxRemoteException
     */
    protected void getAllNodes()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxRemoteException {
	    final String METHOD_NAME = "getAllNodes()";
        DEBUG.enter(METHOD_NAME);
        
        try {
            List nodeList = myNodeClient.getNodes();
 
            Iterator i = nodeList.iterator();
            while (i.hasNext()) {
                MxNode n = (MxNode)i.next();
                MxQueueNode qn = new MxQueueNode(n);
                myNodes.add(qn);
            }
        }
        catch (MxInvalidTransactionException e) {  // Object model failure for some reason
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        
        DEBUG.exit(METHOD_NAME); 
    }  

  
    /**
     * validates the node ID name, the IP address, and the host name.
     */
    protected void normalizeNodes() {
        final String METHOD_NAME = "normalizeNodes()";
        DEBUG.enter(METHOD_NAME);
        
        MxNodeQueueIterator i = myNodes.iterator();
        MxNodeQueue removeTheseNodes = new MxNodeQueue();
        
        while (i.hasNext()) {
            MxQueueNode qn = (MxQueueNode) i.next();
            MxNode n = qn.getMxNode();
            if (n != null) {
                try {
                    MxIdentifyUtility.normalize(n); 
                }
                catch (MxUnknownHostException e) {
                    myErrPrintWriter.println(res.getString("Unknown_host_")+
                                             n.getHostName()+
                                             res.getString("Quote_Node_ignored"));
                    removeTheseNodes.add(qn);
                    // Only the first non-fatal code is kept. Later errors print a message but do
                    // not change the exit code.
                    if (myFirstNonFatalErrorExitCode == 0) {
                        myFirstNonFatalErrorExitCode = e.getExitCode();
                    }
                }
                catch (MxInvalidNodeNameException e) {
                    myErrPrintWriter.println(res.getString("Invalid_node_name_")+
                                             n.getNameString()+
                                             res.getString("Quote_Node_ignored"));
                    removeTheseNodes.add(qn);
                    if (myFirstNonFatalErrorExitCode == 0) {
                        myFirstNonFatalErrorExitCode = e.getExitCode();
                    }
                }
                catch (MxInvalidIPAddressException e) {
                    myErrPrintWriter.println(res.getString("Invalid_IP_address_")+
                                             MxIdentifyUtility.getIpAddress(n) +
                                             res.getString("Quote_Node_ignored"));
                    removeTheseNodes.add(qn);
                    if (myFirstNonFatalErrorExitCode == 0) {
                        myFirstNonFatalErrorExitCode = e.getExitCode();
                    }
                }
            }
        }
        // Queued removals are applied after the loop so myNodes is not changed while it is being
        // iterated.
        i = removeTheseNodes.iterator();
        while (i.hasNext()) {
            myNodes.remove((MxQueueNode)i.next());
        }
        
        DEBUG.exit(METHOD_NAME);
    }  

  
    /**
     * Remove, or add/modify and list the nodes from the queue.  
     * <BR>
     * If a serious error occurs like failed
     * authentication, then terminate the loop since there won't be any point in totally
     * useless multiple iterations
     * 
     * @exception MxException
     */
    protected void performOperations() throws MxException {
        final String METHOD_NAME = "performOperations()";
        DEBUG.enter(METHOD_NAME);
        
        // Remove excludes add, modify and list, so nothing else runs with it. assignArgumentValue
        // rejects those combinations while parsing.
        if (myRemoveOption) {
            performRemoveOperation();
        }
        else {
            if (myAddOption || myModifyOption) {
                performAddOrModifyOperation(myNodes);
                // Nodes collected by the repository lookup helpers are discovered after the user's
                // own nodes.
                performAddOrModifyOperation(myOtherNodes);
            }
            // Listing happens after any add or modify, so it shows the nodes as just discovered.
            if (myAnyListOption) {
                performListOperation();
            }
        }
        
        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Remove each node in the queue from the repository.
     * 
     * @exception MxException
     */
    protected void performRemoveOperation() throws MxException {
        final String METHOD_NAME = "performRemoveOperation()";
        DEBUG.enter(METHOD_NAME);
        
        MxNodeQueueIterator i = myNodes.iterator();
        
        while (i.hasNext()) {
            MxQueueNode qn = (MxQueueNode) i.next();
            // Only a missing node is treated as non-fatal in removeNode. Any other failure stops
            // the loop, and later nodes are not removed.
            try {
                removeNode(qn.getMxNode());
            }
            catch (MxException e) {
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
        }
        
        DEBUG.exit(METHOD_NAME);
    }
  
  
    /**
     * Starts a worker-thread that periodically renews the session lease on the server,
     * so that the session does not expire while the CLI client is still working.
     * The lease is renewed every half lease period until
     * {@link #stopSessionKeepAliveThread()} is called.
     */
    protected void startSessionKeepAliveThread() {
        // A second call is a no-op while a thread exists. Because the field is never cleared, a
        // stopped thread also blocks restarting.
        if (mySessionKeepAliveThread != null) {
            return;
        }
        
        mySessionKeepAliveThread = new Thread(new Runnable() {
           public void run() {
                // renew the lease every half lease period
                long sleepPeriod = getSessionClient().getLeasePeriod()/2;   
                
                while (mySessionKeepAliveThreadActive) {
                    try { 
                        Thread.sleep(sleepPeriod); 
                        getSessionClient().renewLease();
                    }    
                    catch (Throwable t) {
                        // errors are ignored; the loop runs until the thread is stopped
                        continue;
                    }
                }
           }
        });
  
        // The flag is set before start() so the new thread sees it true on its first check.
        mySessionKeepAliveThreadActive = true;
        mySessionKeepAliveThread.start();        
    }
    protected void stopSessionKeepAliveThread() {
        if (mySessionKeepAliveThread == null) {
            return;
        }
        // Clearing the flag before interrupt ensures the woken thread sees false and leaves the
        // loop instead of sleeping again.
        mySessionKeepAliveThreadActive = false;
        mySessionKeepAliveThread.interrupt();
    }
  
  
    /**
     * Add, or modify each node in the queue.  
     * 
     * @exception MxException
     */
    protected void performAddOrModifyOperation(MxNodeQueue queue) throws MxException {
        final String METHOD_NAME = "performAddOrModifyOperation()";
        DEBUG.enter(METHOD_NAME);
        
        MxNodeQueueIterator i = queue.iterator();

        while (i.hasNext()) {
            MxQueueNode qn = (MxQueueNode) i.next();
            try {
                addOrModifyNode(qn);
            }
            catch (MxException e) {
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
        }
     
        DEBUG.exit(METHOD_NAME);
    }

    
    /**
     * List the nodes we have in the queue in the format specified by the list option.
     * 
     * @exception MxException
     */
    protected void performListOperation() throws MxException {
        final String METHOD_NAME = "performListOperation()";
        DEBUG.enter(METHOD_NAME);
        
        // When several -l letters were given, the priority is f, then t, then n, then d. Only one
        // format is printed.
        if (myFileListOption) {
            try {
                listNodesInXML();
            }
            catch (MxXMLFileProcessingException e) {
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
        }
        else if (myTabularListOption) {
            listNodesTabular();
        }
        else {
            MxNodeQueueIterator i = myNodes.iterator();

            while (i.hasNext()) {
                MxNode node = ((MxQueueNode)i.next()).getMxNode();
                // n takes precedence over d when both are set.
                if (myNameListOption) {
                    listNodeName(node);
                } 
                else if (myDetailedListOption) {
                    listNodeDetailed(node);
                }
            }
        }
        
        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Remove specified node from the repository.
     * 
     * @exception MxException
     */
    protected void removeNode(MxNode node) throws MxException {
	    final String METHOD_NAME = "removeNode()";
        DEBUG.enter(METHOD_NAME);
        
        try {
            // A node that is not in the repository is reported and skipped. Authentication,
            // transaction, persistence and lock failures are rethrown.
            myNodeClient.deleteNode(node.getObjectID());
        }
        catch (MxUndefinedNodeException e) {
            myErrPrintWriter.println(e.getLocalizedMessage());
            if (myFirstNonFatalErrorExitCode == 0) {
                myFirstNonFatalErrorExitCode = e.getExitCode();
            }
        }
        catch (MxFailedAuthenticationException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        catch (MxInvalidTransactionException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        catch (MxObjectPersistenceException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        catch (MxNodeIsLockedException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        
        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Add or modify the specified node by running discovery on it.
     * 
     * @exception MxException
     */
    protected void addOrModifyNode(MxQueueNode qn)
        throws MxException {
        final String METHOD_NAME = "addOrModifyNode()";
        DEBUG.enter(METHOD_NAME);
        
        MxNode node = qn.getMxNode();  
        
        try {
            // Both add and modify go through discovery. The stored node is the result of
            // discovering the queue's node object.
            myDiscoveryClient.discoverASystem(node, true, "mxnode");
        }
        catch (MxInvalidNodeNameException e) {
            // A bad name is reported and this node is skipped, but the run continues and records a
            // non-fatal exit code.
            myErrPrintWriter.println(res.getString("bad_nodeName_")+
                                     node.getNameString()+
                                     res.getString("_Node_not_added_"));
            if (myFirstNonFatalErrorExitCode == 0) {
                myFirstNonFatalErrorExitCode = e.getExitCode();
            }
        }
        catch (MxException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
    
        DEBUG.exit(METHOD_NAME);  
    }  
  
  
    /**
     * List the node name.
     */
    protected void listNodeName(MxNode node) {
        final String METHOD_NAME = "listNodeName()";
        DEBUG.enter(METHOD_NAME);
        
        myOutPrintWriter.println(node.getNameString());
        
        DEBUG.exit(METHOD_NAME); 
    }

  
    /**
     * List the nodes in a table format, showing:
     * <ul>
     *   <li> Node name
     *   <li> DNS host name
     *   <li> OS
     *   <li> Time the node was added
     *   <li> List of node IP addresses 
     * </ul>
     */
    protected void listNodesTabular() {
        final String METHOD_NAME = "listNodesTabular()";
        DEBUG.enter(METHOD_NAME);
        
        // Headers
        String HEADER_NODENAME = res.getString("NAME");
        String HEADER_HOSTNAME = res.getString("HOST_NAME");
        String HEADER_OSNAME = res.getString("OS_NAME");
        String HEADER_CREATEDTIME = res.getString("ADDED_ON");
        String HEADER_IPADDR = res.getString("IP_ADDRESSES");
  
        // The following will be continuously updated to store the character
        // length of the longest string in each column.
        int maxNameLength = HEADER_NODENAME.length();
        int maxHostNameLength = HEADER_HOSTNAME.length();
        int maxOSNameLength = HEADER_OSNAME.length();
        // Date
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        int maxDateLength = HEADER_CREATEDTIME.length();
        // IP Addresses
        int maxIpAddrLength = HEADER_IPADDR.length();
  
        // Number of rows of nodes to output
        int numNodes = myNodes.size();
  
     
        // With no nodes nothing is printed, not even the header row.
        if (0 == numNodes){
            DEBUG.exit(METHOD_NAME);
            return;
        }  
        
        // Column Strings
        String[] nameColumn = new String[numNodes + 1];
        String[] hostNameColumn = new String[numNodes + 1];
        String[] osNameColumn = new String[numNodes + 1];
        String[] createdTimeColumn = new String[numNodes + 1];
        String[] ipAddressColumn = new String[numNodes + 1];
  
  
        // Set the column headers
        nameColumn[0] = HEADER_NODENAME;
        hostNameColumn[0] = HEADER_HOSTNAME;
        osNameColumn[0] = HEADER_OSNAME;
        createdTimeColumn[0] = HEADER_CREATEDTIME;
        ipAddressColumn[0] = HEADER_IPADDR;
  
  
        // Iterate through list of node data and set column column strings for the rows
        MxNodeQueueIterator iterator = myNodes.iterator();
               
        {
            int i = 0;
            while (iterator.hasNext()) {
                MxNode nextNode = ((MxQueueNode)iterator.next()).getMxNode();
                DEBUG.log(res.getString("nodeName_")+nextNode.getName().toString());
        
                nameColumn[i + 1] = nextNode.getName().toString();
                maxNameLength = Math.max(maxNameLength, nameColumn[i + 1].length());
        
                String host = nextNode.getHostName();
                if (host != null) {
                    hostNameColumn[i + 1] = host.toString();
                }
                else {
                    hostNameColumn[i + 1] = LIST_VALUE_UNKNOWN;
                }
                maxHostNameLength = Math.max(maxHostNameLength, hostNameColumn[i + 1].length());
        
                String osName = nextNode.getOSName();
                if (osName != null) {
                    osNameColumn[i + 1] = osName.toString();
                }
                else {
                    osNameColumn[i + 1] = LIST_VALUE_UNKNOWN;
                }
                maxOSNameLength = Math.max(maxOSNameLength, osNameColumn[i + 1].length());
        
                // Date columns
                long createdTime = nextNode.getCreatedTime();
                // Only a non-negative creation time is expected here. The check is active only
                // when assertions are enabled.
                assert createdTime >= 0;
                createdTimeColumn[i + 1] = dateFormat.format(new Date(createdTime));
                maxDateLength = Math.max(maxDateLength, createdTimeColumn[i + 1].length());
        
        
                // IP addresses list - separate the list using a comma
                List ipAddresses = nextNode.getIPAddressList();
                // A null address list prints the unknown marker, while an empty list prints an
                // empty cell.
                ipAddressColumn[i + 1] = "";
                if (null != ipAddresses) {
                    Iterator iter = ipAddresses.iterator();
                    while (iter.hasNext()) {
                        String ipAdr = (String)iter.next();
                        ipAddressColumn[i + 1] = ipAddressColumn[i + 1] + ipAdr;
                        if (iter.hasNext()) {
                            ipAddressColumn[i + 1] = ipAddressColumn[i + 1] + ", ";
                        }
                    }
                }
                else {
                    ipAddressColumn[i + 1] = LIST_VALUE_UNKNOWN;
                }
                maxIpAddrLength = 
                    Math.max(maxIpAddrLength, ipAddressColumn[i + 1].length());
                i++;
            }
        }

        // Print out the data, adding space so that all columns are aligned      
        int maxCharPadArrayLength = 
            Math.max(maxNameLength, maxHostNameLength);
        maxCharPadArrayLength = Math.max(maxCharPadArrayLength, maxOSNameLength);
        maxCharPadArrayLength = Math.max(maxCharPadArrayLength, maxDateLength);
        
        // The buffer is one longer than the widest padded column, so the largest padSize (width
        // minus 0 plus 1) always fits.
        char[] maxCharPadArray = new char[maxCharPadArrayLength + 1];
        for (int i = 0; i < maxCharPadArray.length; i++) {
            maxCharPadArray[i] = ' ';
        }
        
        for (int i = 0; i < numNodes + 1; i++) {
            
            // Build up the line to be output
            StringBuffer outBuffer =  new StringBuffer(nameColumn[i]);
            // Each cell is padded to its column width plus one space. For example, width 8 and
            // "web1" (length 4) gives 5 spaces.
            int padSize = maxNameLength - nameColumn[i].length() + 1;
            outBuffer.append(maxCharPadArray, 0, padSize);
            
            outBuffer.append(hostNameColumn[i]);
            padSize = maxHostNameLength - hostNameColumn[i].length() + 1;
            outBuffer.append(maxCharPadArray, 0, padSize);
            
            outBuffer.append(osNameColumn[i]);
            padSize = maxOSNameLength - osNameColumn[i].length() + 1;
            outBuffer.append(maxCharPadArray, 0, padSize);
            
            outBuffer.append(createdTimeColumn[i]);
            padSize = maxDateLength - createdTimeColumn[i].length() + 1;
            outBuffer.append(maxCharPadArray, 0, padSize);
            
            outBuffer.append(ipAddressColumn[i]);
            
            myOutPrintWriter.println(outBuffer.toString());
        }
        
        DEBUG.exit(METHOD_NAME); 
    }

  
    /**
     * List the node in a detailed format.
     */
    protected void listNodeDetailed(MxNode node) {
        final String METHOD_NAME = "listNodeDetailed()";
        DEBUG.enter(METHOD_NAME);
        
        // DateFormat specifies the format for displaying a date.
        // In this case "Add on" field will be displayed in the user's locale. 
         
        DateFormat dateFormat = DateFormat.getDateTimeInstance();     
        Iterator i;
  
        myOutPrintWriter.println(res.getString("Node_name_")+
                                  " "+node.getNameString());
  
        myOutPrintWriter.println(res.getString("Host_name_")+
                                  " "+node.getHostName());
  
        //List of IP addresses    
        myOutPrintWriter.print(res.getString("IP_addresses_"));
        // The address and protocol lists are iterated without a null check, so they must be
        // non-null here. Tabular listing, in contrast, tolerates a null address list.
        List ipAddresses = node.getIPAddressList();
        for (i = ipAddresses.iterator(); i.hasNext(); ) {
            myOutPrintWriter.print(" "+i.next().toString());
        }
        myOutPrintWriter.println();

        myOutPrintWriter.println(res.getString("OS_name_")+
                                  " "+node.getOSName());
        myOutPrintWriter.println(res.getString("OS_revision_")+
                                  " "+node.getOSRevision());
        myOutPrintWriter.println(res.getString("OS_revision_text_")+
                                  " "+node.getOSRevisionText());
        myOutPrintWriter.println(res.getString("OS_vendor_")+
                                  " "+node.getOSVendor());

        //List of protocols
        myOutPrintWriter.print(res.getString("Protocols_"));
        List protocols = node.getProtocolSupportList();
        for (i = protocols.iterator(); i.hasNext(); ) {
            myOutPrintWriter.print(" "+i.next().toString());
        }
        myOutPrintWriter.println();

        // Management URL
        myOutPrintWriter.println(res.getString("Management_URL_")+
                                  " "+node.getManagementURL());        
        myOutPrintWriter.println(res.getString("GUID_")+
                                  " "+node.getGUID().toString());
  
        // Hardware device ID
        myOutPrintWriter.println(res.getString("Hardware_device_ID_")+
                                  " "+node.getHWDeviceID().toString());
  
        // Device type
        myOutPrintWriter.println(res.getString("DeviceType_")+
                                  " "+node.getDeviceType().toString());
    
        // Device subtype
        myOutPrintWriter.println(res.getString("DeviceSubType_")+
                                  " "+node.getDeviceSubType().toString());
     
        // Print out the model
        myOutPrintWriter.println(res.getString("Model_")+
                                  " "+node.getModel().toString());
        
        // Print processor family, if supplied
        String processorFamily = node.getHWAttribute("ProcessorFamily");
        // A missing processor family prints an empty value rather than the text "null".
        if (processorFamily == null) {
            processorFamily = "";
        }
        myOutPrintWriter.println(res.getString("ProcessorFamily_") + 
                                  " " + processorFamily);
        
        // Node created-by
        myOutPrintWriter.println(res.getString("Added_by_")+
                                 " "+node.getCreatedBy());
        
        // Node created-time
        myOutPrintWriter.println(res.getString("Added_on_")+
                                 " "+dateFormat.format(new Date(node.getCreatedTime())));
        
        // Node last-modified-by
        myOutPrintWriter.println(res.getString("Modified_by_")+
                                 " "+node.getModifiedBy());
        
        // Node last-modified-time
        myOutPrintWriter.println(res.getString("Modified_on_")+
                                 " "+dateFormat.format(new Date(node.getModifiedTime())));
        
        MxNameValuePair[] clientAttributes = node.getClientAttributes();
        // Client attributes are printed after the fixed fields, one "name: value" line each.
        for (int n=0; n<clientAttributes.length; n++) {
            myOutPrintWriter.println(clientAttributes[n].getName()+": "+clientAttributes[n].getValue());
        }
        
        myOutPrintWriter.println();
        
        DEBUG.exit(METHOD_NAME); 
    }

  
    /**
     * List one or more nodes in XML format.
     * The nodes are converted to XML and written to the output stream using
     * {@link #convertAndWriteObjectListToXMLFile}.
     * 
     * @exception MxXMLFileProcessingException
     */  
    protected void listNodesInXML() 
        throws MxXMLFileProcessingException {
        final String METHOD_NAME = "listNodesInXML()";
        DEBUG.enter(METHOD_NAME);
        
        // Only the MxNode objects are written. Queue metadata is not part of the XML, so the
        // output can be read back with -f.
        List           finishedMxNodeList = new LinkedList();
        MxNodeQueueIterator i = myNodes.iterator();

        while (i.hasNext()) {
            MxQueueNode qn = (MxQueueNode) i.next();     
            finishedMxNodeList.add(qn.getMxNode());
        }

        MxXMLNodeBinder       binder = new MxXMLNodeBinder();
        
        try {
            convertAndWriteObjectListToXMLFile(finishedMxNodeList, myOutPrintStream, binder);        
        }
        catch (MxXMLFileProcessingException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        
        DEBUG.exit(METHOD_NAME);
    }

  
    /** 
     * Assigns arguments to the command line. Validates the argument and throws exceptions 
     * on illegal values, and sets class variables on good values.
     * 
     * @exception MxInvalidOptionException
     * @exception MxInvalidArgumentException
     * @exception MxFileNotFoundException
     */
    public void assignArgumentValue(int option, String value)
        throws MxException {
        final String METHOD_NAME = "assignArgumentValue(int,String)";
        DEBUG.enter(METHOD_NAME);
        
        // Set the value of certain options.
        switch(option) {
 
            // -f may be combined with command-line names. Both feed the same myNodes queue.
            case 'f': // nodes from file
                addNodesFromFile(value);
                break;
            case 'l':  // list option
                // -l after -r is rejected here. -r after -l is rejected in
                // assignArgumentValue(int,boolean), so the pair fails in either order.
                if (myRemoveOption) {
                    MxInvalidOptionException e = 
                        new MxInvalidOptionException((char)option);
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }
                assignListArgumentValue(value);
                break;
            case 'b':
                // -b is checked against the list flag at parse time, so it is accepted only when
                // "-l f" appears earlier on the command line.
                if (myFileListOption) {
                    myCharEncoding = value;
                }
                else {
                    MxInvalidOptionException e = 
                        new MxInvalidOptionException((char)option);
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }
                break;
            default:
                MxInvalidOptionException e = 
                    new MxInvalidOptionException((char)option);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
        }
        
        DEBUG.exit(METHOD_NAME);
    }

  
    /** 
     * Puts a node name or host name given on the command line on the node queue
     * as a new MxQueueNode object.
     * @exception MxAmbiguousArgumentsException
     */
    public void assignArgumentValue(String value) throws MxException {
        final String METHOD_NAME = "assignArgumentValue(String)";
        DEBUG.enter(METHOD_NAME);
        
        // If both add and modify are on, it's confusing
        if (myAddOption && myModifyOption) {
            MxAmbiguousArgumentsException e = 
                new MxAmbiguousArgumentsException("\""+value+res.getString("_with_both")+
                                                  "-"+'a'+
                                                  res.getString("and_")+
                                                  'm');
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
    
        // Put the new node on the queue.
        MxQueueNode queueNode = new MxQueueNode();
        queueNode.setCommandLineName(value);
        // This is an empty placeholder. Its name, address or host name is filled in by
        // assignCommandLineNames, normalizeNodes and the merge or resolve step.
        queueNode.setMxNode(new MxNode());  // the MxNode is filled in later for nodes to be added or modified
        myNodes.add(queueNode);
        // This flag is what enables assignCommandLineNames. Nodes read from -f do not set it.
        myAnyNodesOnCommandLine = true;
         
        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Sets any non-list option. 
     * Basically set all of the option variables that are not related to the list option,
     * and make sure there are no illegal combinations.
     * e.g. cannot remove and add at the same time.
     * 
     * @exception MxInvalidOptionException
     */
    public void assignArgumentValue(int option, boolean value) 
        throws MxException {
        final String METHOD_NAME = "assignArgumentValue(int,boolean)";
        DEBUG.enter(METHOD_NAME);
        
        switch (option) {   
        case 'a':
            // Add and modify may both be set before any node name. That combination is rejected
            // when the first name is queued.
            if ((myAnyNodesOnCommandLine && myModifyOption) || myRemoveOption) {
                MxInvalidOptionException e = 
                    new MxInvalidOptionException((char)option);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
       
            myAddOption = value;
             break;
        case 'm':
            if ((myAnyNodesOnCommandLine && myAddOption) || myRemoveOption) {
                MxInvalidOptionException e = 
                    new MxInvalidOptionException((char)option);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
            myModifyOption = value;
            break;
        case 'z':
            myIgnoreRepositoryOption = value;
            break;
        case 'r':
            // -r must not follow any other operation option, and those options reject a prior -r,
            // so remove always runs alone.
            if (myAddOption || myModifyOption || myIdentifyOption || myAnyListOption) {
                MxInvalidOptionException e = 
                    new MxInvalidOptionException((char)option);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
            myRemoveOption = value;
            break;
        case 'i':
            if (myRemoveOption) {
                MxInvalidOptionException e = 
                    new MxInvalidOptionException((char)option);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
            myIdentifyOption = value;
            break;
        default:
            MxInvalidOptionException e = 
                new MxInvalidOptionException((char)option);
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        
        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Read nodes in from the filename, and put them into the myNodes queue.
     * @exception MxException
     */
    protected void addNodesFromFile(String filename) throws MxException {
        final String METHOD_NAME = "addNodesFromFile(String)";
        DEBUG.enter(METHOD_NAME);
        
        List nodeList = null;
        try {
            nodeList = getMxNodeListFromFile(filename);
        }
        catch (MxException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
    
        // Nodes read from a file carry no command-line name and are used as parsed.
        ListIterator iterator = nodeList.listIterator();
        while (iterator.hasNext()) {
            MxNode node = (MxNode) iterator.next();
            MxQueueNode queueNode = new MxQueueNode(node);
            myNodes.add(queueNode);
        }

        DEBUG.exit(METHOD_NAME);
    }
   
  
    /** 
      * Read in the nodes from the specified xml file.
      * <P> To get the nodes from the file, the method instantiates 
      * {@link com.hp.mx.utilities.xml.MxXMLNodeBinder}
      * and then {@link com.hp.mx.utilities.xml.MxXMLFileHandler} 
      * and uses the read() method of 
      * {@link com.hp.mx.utilities.xml.MxXMLFileHandler}
      *
      * @exception MxFileNotFoundException
      * @see com.hp.mx.utilities.xml.MxXMLFileHandler
      * @see com.hp.mx.utilities.xml.MxXMLNodeBinder
      */
    protected List getMxNodeListFromFile(String filename) throws MxException {
        final String METHOD_NAME = "getNodeListFromFile(String)";
        DEBUG.enter(METHOD_NAME);
        
        List nodeList;
        
        try {
            MxXMLNodeBinder binder = new MxXMLNodeBinder();
            MxXMLFileHandler       handler = new MxXMLFileHandler(binder);
            InputStream            reader;
            
            // If the filename matches this, it implies that the system
            // in has to be read.
            
            if(filename.equals("-")) {              
                // "-" reads the node list from standard input instead of a file.
                reader = System.in;
            }
            else {
                reader = new FileInputStream(filename);
            }
            nodeList = handler.read(reader);
        }
        catch (FileNotFoundException e) {
            MxFileNotFoundException e1 = new MxFileNotFoundException(filename);
            DEBUG.exception(e1);
            DEBUG.exit(METHOD_NAME);
            throw e1;
        }
        catch (MxException e) {
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        DEBUG.exit(METHOD_NAME);
        return nodeList;
    }

    /** 
    * Take the argument and use it to set
    * the correct option for "-l".  This information is used later on 
    * to determine the way to list information.  
    * @exception MxInvalidArgumentException
    */
    protected void assignListArgumentValue(String value) throws MxInvalidArgumentException {
        final String METHOD_NAME = "assignListArgumentValue(String)";
        DEBUG.enter(METHOD_NAME);
        
        // Only exactly one letter is accepted per value, for example "t" but not "tn". Repeated -l
        // options can still set several flags.
        if (value.equals("n")) {
            myNameListOption = true;
            myAnyListOption = true;
        }
        else if (value.equals("t")) {
            myTabularListOption = true;
            myAnyListOption = true;
        }
        else if (value.equals("d")) {
            myDetailedListOption = true;
            myAnyListOption = true;
        }
        else if (value.equals("f")) {
            myFileListOption = true;
            myAnyListOption = true;
        }
        else {
            MxInvalidArgumentException e = new MxInvalidArgumentException(value);
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
    
        DEBUG.exit(METHOD_NAME);
    }

  
    /**
     * Every successful lookup also appends the node to myOtherNodes. performOperations runs
     * add/modify on that queue after myNodes, so callers get a side effect as well as a return
     * value.
     */
    private MxQueueNode getNodeFromRepositoryByName(String name) {
        MxNode n;
        
        try {
            n = myNodeClient.getNode(new MxObjectID(new MxNodeName(name)), myModifyOption);
        }
        catch (Exception e) { //Node probably does not exist in the repository
            return null;
        }
        // Returns null instead of throwing for any lookup failure, so callers must treat null as
        // "not in the repository".
        MxQueueNode qn = new MxQueueNode(n, myModifyOption);
        myOtherNodes.add(qn);
        return qn;
    }


    /**
     * This method returns a queueNode object if a node is found in the repository with
     * the same hostName as hostname. If no node can be found, it will return null.
     */
    
    public MxQueueNode getNodeFromRepositoryByHostname(String hostname) {
        MxNode n;
        try {
            n = myNodeClient.getNodeByHostName(hostname, myModifyOption);
        }
        catch (Exception e) { //Node does not exist in the repository
            return null;
        }
        MxQueueNode qn = new MxQueueNode(n, myModifyOption);
        myOtherNodes.add(qn);
        return qn;
    }


    /**
     * This method returns a queueNode object if a node is found in the repository with
     * the same guid as guid. If no node can be found, it will return null.
     */
    public MxQueueNode getNodeFromRepositoryByGUID(MxGUID guid) {
        MxNode n;
        try {
            n = myNodeClient.getNode(new MxObjectID(guid), myModifyOption);
        }
        catch (Exception e) { //Node does not exist in the repository
            return null;
        }
        MxQueueNode qn = new MxQueueNode(n, myModifyOption);
        myOtherNodes.add(qn);
        return qn;
    }
    /**
     * Merges the named nodes in the queue with their definitions in the repository.
     * Nodes that cannot be merged are reported and removed from the queue.
     * @exception MxFailedAuthenticationException
     * @exception MxInvalidTransactionException
     * @exception MxRemoteException
     */
    protected void mergeNodesFromRepository()
        throws MxFailedAuthenticationException, MxInvalidTransactionException, MxRemoteException {
        final String METHOD_NAME = "mergeNodesFromRepository()";
        DEBUG.enter(METHOD_NAME);
        
        //Go through the nodes currently in MxNodeQueue and find the node in the repository
        MxNodeQueueIterator nodeQueueIterator = myNodes.iterator();
        MxNodeQueue removeTheseNodes = new MxNodeQueue();

        while (nodeQueueIterator.hasNext()) {
            MxQueueNode qn  = (MxQueueNode) nodeQueueIterator.next();
            MxNode nodeFromQueue = qn.getMxNode();
         
            // Nodes without a set name cannot be looked up by object ID. They are left as given
            // and are treated as new nodes.
            if (MxIdentifyUtility.isSet(nodeFromQueue.getNameString(), true)) {
                MxNode nodeFromRepository = null;
                try {
                    // The modify flag is passed through on every repository read. The same flag is
                    // also given to MxQueueNode and setMxNode, so the read and the queue entry
                    // agree on it.
                    nodeFromRepository = myNodeClient.getNode(nodeFromQueue.getObjectID(), myModifyOption);
                }
                catch (MxUndefinedNodeException e){
                    if (qn.getNodeMustExistInRepository()) {
                        myErrPrintWriter.println(e.getLocalizedMessage()+
                                                 res.getString("Node_ignored"));
                        removeTheseNodes.add(qn);
                        if (myFirstNonFatalErrorExitCode == 0) {
                            myFirstNonFatalErrorExitCode = e.getExitCode();
                        }
                    }
                    // A missing node that is not required to exist stays in the queue unmerged. It
                    // is then discovered as a new node. Only names marked by
                    // assignCommandLineNames (-m) are dropped.
                    continue;
                }
                catch (MxNodeIsLockedException e){
                    myErrPrintWriter.println(res.getString("Node")+nodeFromQueue.getNameString()+
                                             res.getString("_is_locked_by_another"));
                    removeTheseNodes.add(qn);
                    if (myFirstNonFatalErrorExitCode == 0) {
                        myFirstNonFatalErrorExitCode = e.getExitCode();
                    }
                    // A locked node is reported and dropped, but the remaining nodes are still
                    // merged. Only authentication and transaction failures abort the merge.
                    continue;
                }
                catch (MxFailedAuthenticationException e) {
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }
                catch (MxInvalidTransactionException e) {
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }

                // Copy over the values:

                try {
                    nodeFromRepository.setName(new MxNodeName(nodeFromQueue.getNameString()));
                }
                //when retrieving the node from the repository, the name would 
                //never be the default value
                catch (MxInvalidNodeNameException e) {
                    assert false;
                }
                
                nodeFromRepository.setHostName(nodeFromQueue.getHostName());
                // Queue addresses are added to the stored list, not substituted for it. A merge
                // can grow a node's address list but never shrink it.
                Iterator iter = nodeFromQueue.getIPAddressList().iterator();
                while (iter.hasNext()) {
                    String curIp = (String)iter.next();
                    nodeFromRepository.addIPAddress(curIp);
                }

                if (nodeFromQueue.getIPXAddressList() != null && nodeFromQueue.getIPXAddressList().size() > 0) { 
                    iter = nodeFromQueue.getIPXAddressList().iterator();

                    while (iter.hasNext()) {
                        String curIpx = (String)iter.next();
                        nodeFromRepository.addIPXAddress(curIpx);
                    }
                }

                if (!nodeFromQueue.getDeviceType().equals("")) {
                    nodeFromRepository.setDeviceType(nodeFromQueue.getDeviceType());
                }       
                if (!nodeFromQueue.getDeviceSubType().equals("")) {
                    nodeFromRepository.setDeviceSubType(nodeFromQueue.getDeviceSubType());
                }
                if (!nodeFromQueue.getModel().equals("")) {
                    nodeFromRepository.setModel(nodeFromQueue.getModel());
                }
                if (!nodeFromQueue.getOSName().equals("")) {     
                    nodeFromRepository.setOSName(nodeFromQueue.getOSName());
                }
                if (!nodeFromQueue.getOSVendor().equals("")) {     
                    nodeFromRepository.setOSVendor(nodeFromQueue.getOSVendor());
                }
                if (!nodeFromQueue.getOSRevision().equals("")) {     
                    nodeFromRepository.setOSRevision(nodeFromQueue.getOSRevision());
                }
                if (!nodeFromQueue.getOSRevisionText().equals("")) {  
                    nodeFromRepository.setOSRevisionText(nodeFromQueue.getOSRevisionText());
                }
                if (!nodeFromQueue.getManagementURL().equals("")) {    
                    nodeFromRepository.setManagementURL(nodeFromQueue.getManagementURL());
                }

                MxNameValuePair[] clientAttributes = nodeFromQueue.getClientAttributes();
                // Client attributes follow the same rule. Empty values are skipped, so an
                // attribute can't be cleared through a merge.
                for (int j=0; j<clientAttributes.length; j++) {
                    if (!clientAttributes[j].getValue().equals("")) {
                        nodeFromRepository.setClientAttribute(clientAttributes[j].getName(), 
                                                              clientAttributes[j].getValue());
                    }
                }
                
                // From here on the queue holds the merged repository object. Discovery in
                // addOrModifyNode works on that object, not on the parsed input.
                qn.setMxNode(nodeFromRepository, myModifyOption);
            }
        }
      
        // Remove all the nodes that were bogus
        nodeQueueIterator = removeTheseNodes.iterator();
        while (nodeQueueIterator.hasNext()) {
            myNodes.remove((MxQueueNode)nodeQueueIterator.next());
        }

        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Looks up each command-line identifier in the repository as a node or host name.
     * If it is not found, the identifier is treated as an IP address, its host name is
     * resolved and the lookup is repeated with that host name.
     *
     * @exception MxUndefinedNodeException if an identifier is neither a known name nor an IP address
     */

    private void resolveNodeIdentifierList() throws MxException {
        // This runs only for list or remove without -a/-m, and only when nodes were named. Every
        // queue entry reaching here came from the command line and has a command-line name.
        MxNodeQueueIterator iter = myNodes.iterator();
        while (iter.hasNext()) {
            MxQueueNode queueNode = (MxQueueNode)iter.next();
            String nodeIdentifier = queueNode.getCommandLineName();

            // Check if the command line name is a node name
            MxNode node = null;
            try {
                node = myNodeClient.getNodeByNodeOrHostName(nodeIdentifier, false);
            } 
            catch(MxUndefinedNodeException e) {
                
                // Check if the command-line argument is an IP address	
                InetAddress ipObject = null;        	
                try {
                    ipObject = MxIdentifyUtility.getInetAddressByAddress(nodeIdentifier);
                } 
                catch(MxInvalidIPAddressException ex) {
                    MxUndefinedNodeException ex1 = 
                        new MxUndefinedNodeException(nodeIdentifier);
                    // Any identifier that is neither a known node or host name nor a parseable IP
                    // address ends the whole run. The remaining identifiers are not resolved.
                    throw ex1;
                } 

                // Reverse resolution happens here. InetAddress.getHostName() falls back to the
                // textual address when no name is found, so the second lookup may use the IP
                // string itself.
                String hostName = ipObject.getHostName();

                // A failure here is not caught locally, so it leaves this method and stops
                // execute(). No list or remove operation runs.
                node = myNodeClient.getNodeByNodeOrHostName(hostName, false);
            }
            // The queue entry is replaced by the repository copy, so later operations act on the
            // stored node rather than the placeholder made in assignArgumentValue(String).
            queueNode.setMxNode(node, true);
        }
    }
}
