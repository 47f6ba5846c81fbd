package com.hp.mx.core.nodemanager;

import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventListener;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.objectmodel.MxDuplicateObjectException;
import com.hp.mx.core.objectmodel.MxGUID;
import com.hp.mx.core.objectmodel.MxInvalidObjectException;
import com.hp.mx.core.objectmodel.MxInvalidOperationException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectManager;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.repository.MxObjectOperationFailedException;
import com.hp.mx.core.repository.MxObjectSearch;
import com.hp.mx.core.repository.MxPersistentDataException;
import com.hp.mx.core.toolmanager.filter.MxFilterOperator_t;
import com.hp.mx.core.toolmanager.filter.MxInvalidFilterException;
import com.hp.mx.core.toolmanager.filter.MxNameValueOperator;
import com.hp.mx.utilities.debug.MxTracer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This MxNodeManager class is designed for managing and dealing with all the Mx Nodes.
 */

public class MxNodeManager
    extends MxObjectManager
    implements MxEventListener
{
    // Constants
    /** The tracer name used for the node manager. */
    private static final String TRACER_NAME = "MxNodeManager";

    /** The debug tracer for the node manager. */
    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /** Minimum number of objects in the cache. */
    private static final int MIN_NODE_CACHE_SIZE = 64;

    /** The AddressableDevice manager. */
    private static Device ourDeviceManager;

    /**
     * Constructs the MxNodeManager and initiates the initialization process. This process
     * populates memory from node persistence.
     *
     * @throws  MxObjectPersistenceException  Thrown if an error occurs getting the manager.
     */
    private MxNodeManager()
        throws MxObjectPersistenceException
    {
        final String METHOD_NAME = "MxNodeManager";
        DEBUG.enter(METHOD_NAME);

        // Obtain a connection to the Device manager so that we can get device information
        ourDeviceManager = Device.getDefaultDeviceManager();

        // Initialize the cache
        initializeCache();

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Provides method for getting the default Node Manager.
     *
     * @return  The default Node Manager.
     * @exception  MxObjectPersistenceException  Thrown if an error occurs getting the manager.
     */
    public static synchronized MxNodeManager getDefaultManager()
        throws MxObjectPersistenceException
    {
        final String METHOD_NAME = "getDefaultManager( )";
        DEBUG.enter(METHOD_NAME);

        if (null == ourNodeManager) {
            try {
                // Creating the manager loads the whole node cache and sets ourDeviceManager, so
                // this runs once under the class lock; later calls return the same instance
                // without touching persistence again.
                ourNodeManager = new MxNodeManager();

                // Register the NodeManager on receiving Device events.
                ourDeviceManager.addListener(ourNodeManager);
            }
            catch (MxObjectPersistenceException e) {
                // On a failed construction the singleton stays null, so the next call to
                // getDefaultManager retries the whole construction instead of handing out a
                // half-built manager.
                ourNodeManager = null;
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }
        }

        DEBUG.exit(METHOD_NAME);
        return ourNodeManager;
    }

    /**
     * Initialize the Node cache from node persistence.
     */
    private void initializeCache()
        throws MxNodePersistenceException
    {
        final String METHOD_NAME = "initializeCache()";
        DEBUG.enter(METHOD_NAME);

        try {

            // Allow caching in the repository for the generic node initialization.
            boolean savedRepositoryFlag = ourDebugRepositoryDisabled;
            // The flag is forced to false only around super.initialize, so the generic node load
            // goes through the repository; if initialize throws, the flag is not restored, because
            // the restore line below is skipped.
            ourDebugRepositoryDisabled = false;

            // Explicitly get the repository
            myRepository = MxNodePersistentDataManager.getInstance();

            // The cache must be filled before listObjects is called below, since the hardware
            // device attachment walks the cached nodes rather than reading the repository again.
            super.initialize(new MxNode(), MIN_NODE_CACHE_SIZE);

            // Restore the saved repository flag.
            ourDebugRepositoryDisabled = savedRepositoryFlag;

            // Read the list of hardware device objects.
            List hwDevList = myRepository.getObjectList(new MxHardwareDevice());
            // Sized to the device count so the map built below needs no rehashing; an empty device
            // list gives an empty map, and every lookup below then returns null.
            Map deviceMap
                = new HashMap(hwDevList.size());

            // For efficiency, build a map of the device list.
            Iterator hwDevIter = hwDevList.iterator();
            while (hwDevIter.hasNext()) {
                MxHardwareDevice hwDev = (MxHardwareDevice) hwDevIter.next();
                // Keyed by device GUID, so each node can find its device in constant time instead
                // of scanning the list once per node. A later device with the same GUID replaces
                // an earlier one.
                deviceMap.put(hwDev.getGUID(), hwDev);
            }

            // Attach the hardware devices to the cached nodes
            List nodes = listObjects();
            Iterator nodeIter = nodes.iterator();
            while (nodeIter.hasNext()) {
                MxNode node = (MxNode) nodeIter.next();

                // Set the hardware device for this node.
                MxGUID hwDevID = node.getHWDeviceID();
                MxHardwareDevice hwDev
                    = (MxHardwareDevice) deviceMap.get(hwDevID);
                // A node whose hardware device ID has no matching device keeps whatever device it
                // already had; it is not cleared, and no error is raised.
                if (hwDev != null) {
                    node.setHWDevice(hwDev);
                }
            }
        }
        catch (MxPersistentDataException e) {
            // Any repository failure during cache setup is rethrown as a node persistence
            // exception with code 0, so callers see the node-level exception type.
            MxNodePersistenceException npe
                = new MxNodePersistenceException(e, 0);
            DEBUG.exception(npe);
            DEBUG.exit(METHOD_NAME);
            throw npe;
        }

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Adds an MxNode to the node manager through the repository.
     *
     * @param   theNode  The node to add.
     * @exception  MxDuplicateNodeException  Thrown if the node name already exists.
     * @exception  MxInvalidNodeNameException  Thrown if the node name is not valid.
     */
    public void add(final MxNode theNode)
        throws MxDuplicateNodeException, MxInvalidNodeNameException,
               MxObjectPersistenceException
    {
        final String METHOD_NAME = "add(MxNode)";
        DEBUG.enter(METHOD_NAME);

        MxNodeName theNodeName = theNode.getName();
        String theNameStr = theNodeName.toString();

        DEBUG.log("Adding node: " + theNameStr);
        try {

            // Prepare the node for the add
            prepareForAdd(theNode);

            // Add to the repository.
            addToRepository(theNode);

            DEBUG.log("Adding HardwareDevice to repository");
        }
        catch (MxDuplicateObjectException e) {
            // Node already added.
            MxDuplicateNodeException e1
                = new MxDuplicateNodeException(theNameStr);
            DEBUG.exception(e1);
            DEBUG.exit(METHOD_NAME);

            throw e1;
        }
        catch (MxPersistentDataException e) {
            // Repository failures while adding use code 3, while modify uses 4 and delete uses 5,
            // which tells the three operations apart in the persistence exception.
            MxNodePersistenceException npe =
                new MxNodePersistenceException(e,
                                               3,
                                               theNode.getName().toString());
            DEBUG.exception(npe);
            DEBUG.exit(METHOD_NAME);
            throw npe;
        }

        DEBUG.log("Added node: " + theNode.getName().toString());

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Modifies a node in the node manager.
     *
     * @param   node  The node to modify.
     * @exception  MxDuplicateNodeException  Thrown if the NodeID of MxNode is already exists.
     * @exception  MxInvalidNodeOperationException  Thrown if the node GUID differs from the stored node or the node is not found.
     * @exception  MxUndefinedNodeException  Thrown if the node name is undefined.
     * @exception  MxObjectPersistenceException  Thrown if an error occurs getting the manager.
     */
    public void modify(final MxNode node)
        throws MxDuplicateNodeException, MxInvalidNodeOperationException,
               MxUndefinedNodeException, MxObjectPersistenceException
    {
        final String METHOD_NAME = "modify(MxNode)";
        DEBUG.enter(METHOD_NAME);

        assert ( null != node );
        assert ( null != node.getGUID() );

        // The log string is taken before any changes, so every exception below names the node by
        // the ID it was passed in with.
        String nameString = node.getObjectID().logString();

        DEBUG.log("Modifying node: " + nameString ) ;
        try {
            //
            // A few special cases must be checked on modify.
            //

            MxNode currNode = read(node.getObjectID());

            // Cannot modify the GUID
            if (!node.getGUID().equals(currNode.getGUID())) {
                // The GUID is the node's fixed identity; an attempt to change it is rejected with
                // the same code 2 used for a node that is not found.
                MxInvalidNodeOperationException e
                    = new MxInvalidNodeOperationException(2);
                DEBUG.exception(e);
                DEBUG.exit(METHOD_NAME);
                throw e;
            }

            // If the name has changed on the modified object, check if it is already defined
            if (!node.getName().equals(currNode.getName())) {
                try {
                    // A read that succeeds here means another node already holds the new name, so
                    // the rename is rejected. Only MxUndefinedNodeException lets the rename go
                    // ahead.
                    read(new MxObjectID(node.getName()));

                    // Got one already
                    MxDuplicateNodeException e
                        = new MxDuplicateNodeException(node.getName().toString());
                    DEBUG.exception(e);
                    DEBUG.exit(METHOD_NAME);
                    throw e;
                }
                catch (MxUndefinedNodeException e) {
                    // Not already defined.  OK to rename the object
                }
            }

            // Prepare object for modification.
            MxNode oldNode = (MxNode) prepareForModify(node);

            // The repository is updated only after every check above has passed, so a rejected
            // modify leaves the stored node unchanged.
            modifyInRepository(node);
        }
        catch (MxUndefinedObjectException e) {
            // node being changed is not found.
            MxInvalidNodeOperationException e1 =
                new MxInvalidNodeOperationException(2);
            DEBUG.exception(e);
            DEBUG.exception(e1);
            DEBUG.exit(METHOD_NAME);
            throw e1;
        }
        catch (MxInvalidObjectException e) {
            MxUndefinedNodeException e1 =
                new MxUndefinedNodeException(nameString);
            DEBUG.exception(e1);
            DEBUG.exit(METHOD_NAME);
            throw e1;
        }
        catch (MxDuplicateObjectException e) {
            // Node already defined.
            MxDuplicateNodeException e1
                = new MxDuplicateNodeException(nameString);
            DEBUG.exception(e1);
            DEBUG.exit(METHOD_NAME);
            throw e1;
        }
        catch (MxPersistentDataException e) {
            MxNodePersistenceException npe =
                new MxNodePersistenceException(e,
                                               4,
                                               nameString);
            DEBUG.exception(npe);
            DEBUG.exit(METHOD_NAME);
            throw npe;
        }
        catch (MxInvalidOperationException e) {
            // Logged only.
            DEBUG.exception(e);
        }

        DEBUG.log("Modified node: " + nameString);

        DEBUG.exit(METHOD_NAME);
    }

    /**
     * Removes an MxNode from the node manager.
     *
     * @param     node  The MxNodes object id contains the name of the
     *                  Node to be removed.
     * @exception  MxUndefinedNodeException  Thrown if the node has
     *                                        not been defined.
     */
    public void delete(final MxNode node)
        throws MxUndefinedNodeException, MxObjectPersistenceException,
               MxNodeDeleteException
    {
        final String METHOD_NAME = "delete(MxObjectID)";
        DEBUG.enter(METHOD_NAME);

        assert (node != null);

        String theNameStr = node.getObjectID().logString();

        try {
            // The node is read again by ID so that the object removed is the stored copy, not the
            // caller's possibly edited copy.
            MxNode theNode = read(node.getObjectID());

            // Carry the transaction of the given node over to the node
            // removed from the repository.
            theNode.setTransaction(node.getTransaction());
            removeFromRepository(theNode);
        }
        catch (MxObjectOperationFailedException e)
        {
            Throwable th = e.getException();
            // A node delete exception wrapped by the repository is unwrapped and rethrown as it
            // is, so callers see the real reason. Any other wrapped cause is reported as an
            // undefined node.
            if (th instanceof MxNodeDeleteException)
            {
                // log and forward the delete exception
                DEBUG.exception(th);
                DEBUG.exit(METHOD_NAME);
                throw (MxNodeDeleteException) th;
            }
            else
            {
                MxUndefinedNodeException e1 = new MxUndefinedNodeException(theNameStr);
                DEBUG.exception(e1);
                DEBUG.exit(METHOD_NAME);
                throw e1;
            }
        }
        catch (MxUndefinedObjectException e) {
            // Node is undefined
            MxUndefinedNodeException e1 = new MxUndefinedNodeException(theNameStr);
            DEBUG.exception(e1);
            DEBUG.exit(METHOD_NAME);
            throw e1;
        }
        catch (MxPersistentDataException e) {
            MxNodePersistenceException npe = new MxNodePersistenceException(e, 5, theNameStr);
            DEBUG.exception(npe);
            DEBUG.exit(METHOD_NAME);
            throw npe;
        }

        DEBUG.exit(METHOD_NAME);
    }


    /**
     * Get the filter nodes from the DB and return as a list of nodes.
     *
     * @param  filters - filter list
     */
    private List getFilterNodes(List filters)
    {
        final String METHOD_NAME = "getFilterNodes(List)";
        DEBUG.enter(METHOD_NAME);

        MxNode nodeObj = new MxNode();
        DEBUG.log("Get GUID list with the fitlers");
        List nodes = null;
        ArrayList nodeList = new ArrayList();
        try
        {
            nodes = MxObjectSearch.getFilterObject(nodeObj, filters);
        }
        catch (MxPersistentDataException ex)
        {
            DEBUG.exception(ex);
            DEBUG.exit(METHOD_NAME);
            // nodes is still null at this point, so a search failure returns null to the caller
            // and not an empty list.
            return nodes;
        }

        //Get nodes from GUID list
        for (int i = 0; i < nodes.size(); i++)
        {
            MxGUID guid = (MxGUID) nodes.get(i);
            // Each GUID from the search is resolved through the singleton's cache, so the result
            // holds the cached node objects in search order.
            MxNode node = (MxNode) ourNodeManager.readObject(guid);
            nodeList.add(node);
        }

        DEBUG.exit(METHOD_NAME);
        return nodeList;
    }

    /**
     * Provides a list containing all nodes in the specified List of node IDs.
     *
     * @param  nodeIDList  A list of MxNode id's contained in the list.
     * @return  a list of node objects.
     */
    public Collection listObjects(Collection nodeIDList)
    {
        final String METHOD_NAME = "listObjects(Collection)";
        DEBUG.enter(METHOD_NAME);

        assert (nodeIDList != null);

        // The list handling is left to the base class; only the non-null precondition is checked
        // here.
        Collection objectList = super.listObjectsByID(nodeIDList);

        DEBUG.exit(METHOD_NAME);

        return objectList;
    }

    /**
     * Provides the names (MxNodeName) of all nodes.
     */
    public List listNames()
    {
        List names = new ArrayList();
        Iterator iter = listObjects().iterator();
        while (iter.hasNext()) {
            names.add(((MxNode) iter.next()).getName());
        }
        return names;
    }

    /**
     * Provides the object IDs of all nodes.
     */
    public List listObjectIDs()
    {
        List ids = new ArrayList();
        Iterator iter = listObjects().iterator();
        while (iter.hasNext()) {
            ids.add(((MxNode) iter.next()).getObjectID());
        }
        return ids;
    }

    /**
     * Provides the nodes of the given names (MxNodeName objects or strings); names of no node are
     * left out. Without cloning the cached nodes themselves are returned, read only.
     */
    public List listObjectsByName(Collection nodeNames, boolean clone)
    {
        List nodes = new ArrayList(nodeNames.size());
        Iterator iter = nodeNames.iterator();
        while (iter.hasNext()) {
            try {
                MxObjectID id = new MxObjectID(new MxNodeName(iter.next().toString()));
                nodes.add(clone ? read(id) : readNoClone(id));
            }
            catch (MxInvalidNodeNameException e) {
                DEBUG.exception(e);
            }
            catch (MxUndefinedNodeException e) {
                DEBUG.exception(e);
            }
        }
        return nodes;
    }

    /**
     * Returns a cloned node for named node.  All requests to this routine result
     * in the node being cloned.  If no cloning is desired, then there is a public
     * method no clone.
     *
     * @param nodeID    The ObjectID describing the node whose reference is
     *                  required.
     * @return  Node object reference. An exception is thrown if the
     *          node doesn't exist.
     */
    public MxNode read(MxObjectID nodeID)
        throws MxUndefinedNodeException
    {
        final String METHOD_NAME = "read(MxObjectID)";
        DEBUG.enter(METHOD_NAME);

        assert (nodeID != null);

        MxNode theNode = null;

        try {
            theNode = (MxNode) super.readObject(nodeID);
        }
        catch (MxUndefinedObjectException e) {
            MxUndefinedNodeException e2
                = new MxUndefinedNodeException(nodeID.logString());
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e2;
        }

        if (null == theNode) {
            MxUndefinedNodeException e
                = new MxUndefinedNodeException(nodeID.logString());
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }

        DEBUG.exit(METHOD_NAME);
        // Callers get a copy, so editing the returned node does not change the cache until it goes
        // through modify.
        return (MxNode) theNode.clone();
    }

    /**
     * Returns a node reference for named node.  The object returned is NOT cloned!
     * It should be read only.
     *
     * @param nodeID    The ObjectID describing the node whose reference is
     *                  required.
     * @return  Node object reference. An exception is thrown if the
     *          node doesn't exist.
     */
    public MxNode readNoClone(MxObjectID nodeID)
        throws MxUndefinedNodeException
    {
        final String METHOD_NAME = "readNoClone(MxObjectID)";
        DEBUG.enter(METHOD_NAME);

        assert (nodeID != null);

        MxNode theNode = null;

        try {
            theNode = (MxNode) super.readObjectNoClone(nodeID);
        }
        catch (MxUndefinedObjectException e) {
            MxUndefinedNodeException e2
                = new MxUndefinedNodeException(nodeID.logString());
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e2;
        }

        if (null == theNode) {
            MxUndefinedNodeException e
                = new MxUndefinedNodeException(nodeID.logString());
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }

        DEBUG.exit(METHOD_NAME);
        // This is the cached instance itself; changing it changes the cache directly, which is why
        // the method comment asks that it be read only.
        return theNode;
    }

    /**
     *  @param osName the OS name.
     *  @return a list of MxNode objects that match the specified os name.
     */
    private List getNodesByOSName(final String osName)
    {
        final String METHOD_NAME = "getNodesByOSName(String)";
        DEBUG.enter(METHOD_NAME);

        assert (osName != null);

        DEBUG.log("Requested Node for OS type: " + osName);

        List nodes = null;

        try {
          ArrayList filters = new ArrayList();
          ArrayList filter1 = new ArrayList();

          MxNameValueOperator op1 =
              new MxNameValueOperator("OSName", MxFilterOperator_t.OPERATOR_INCLUDES, osName);
          filter1.add(op1);
          filters.add(filter1);
          // One inner list with a single operator makes up one filter group: OSName includes
          // osName. An invalid filter is swallowed below, and in that case null is returned.
          nodes = getFilterNodes(filters);
        } catch (MxInvalidFilterException e) { }

        DEBUG.exit(METHOD_NAME);
        return nodes;
    }


    /**
     * @param  hostname  the Hostname.
     * @return  the MxNode for the device with the given fully qualified
     *          or short host name.
     * @exception  MxUndefinedNodeException.  Thrown if no node is mapped to the
     *             hostname.
     * @exception  MxDuplicateNodeException.  Is thrown with the ,
     *             delimited list of node names if more than
     *             one node has the hostname.
     */
    public MxNode getNodeByHostname(String hostname)
        throws MxUndefinedNodeException, MxDuplicateNodeException
    {
        final String METHOD_NAME = "getNodeByHostname(String)";
        DEBUG.enter(METHOD_NAME);

        assert (hostname != null);

        DEBUG.log("Requested Node for hostname: " + hostname);

        List nodes = new ArrayList();
        AddressableDevice foundDevice = null;

        MxNode node = null;

        // try look up with fully qualified dns name.

        Device ourDeviceManager = MxNodeManager.ourDeviceManager;
        // The fully qualified DNS name is tried first; the short name is tried only when that
        // finds no device, so a full-name match always wins.
        foundDevice = (AddressableDevice)Device.getDeviceByFullDNSName(hostname);
        if (foundDevice != null)
        {
            node = MxNodeAddressableDeviceMediator.createMxNode(foundDevice);
            nodes.add(node);
        }
        else // try look up with short host name.
        {
            Device deviceManager = MxNodeManager.ourDeviceManager;
            foundDevice =
                (AddressableDevice)Device.getAddressableDeviceByName(hostname);
            if (foundDevice != null)
            {
                node = MxNodeAddressableDeviceMediator.createMxNode(foundDevice);
                nodes.add(node);
            }
        }

        //
        // We should only have one node for now.
        //
        if( nodes == null || nodes.size() == 0 )
        {
            MxUndefinedNodeException e = new MxUndefinedNodeException(hostname);
            DEBUG.exception(e);
            DEBUG.exit(METHOD_NAME);
            throw e;
        }
        else if( nodes.size() > 1 )
        {
            // The names are joined with commas, for example "a,b", and passed along with the
            // hostname into the duplicate exception.
            StringBuffer nodenames = new StringBuffer();
            MxNode dupNode = (MxNode )nodes.get(0);
            nodenames.append(dupNode.getNameString());
            for (int i = 1 ; i< nodes.size() ; i++ )
            {
                dupNode = (MxNode )nodes.get(i);
                nodenames.append(",");
                nodenames.append(dupNode.getNameString());
            }
            MxDuplicateNodeException e =
                new MxDuplicateNodeException(nodenames.toString(), hostname);
            throw e;
        }

        node = (MxNode)nodes.get(0);
        DEBUG.exit(METHOD_NAME);
        return node;
    }

    /**
     * Returns the node for the given node name or, failing that, for the
     * given host name or its canonical host name.
     *
     * @param nodeorhostname    The nodename or the hostname of the node whose reference is
     *                  required.
     * @return  Node object reference. An exception is thrown if the
     *          node doesn't exist.
     */
    public MxNode getNodeByNodeOrHostName(String nodeorhostname)
        throws MxInvalidNodeNameException, MxUndefinedNodeException, MxDuplicateNodeException
    {
        final String METHOD_NAME = "getNodeByNodeOrHostName(String)";
        DEBUG.enter(METHOD_NAME);

        assert (nodeorhostname != null);

        DEBUG.log("Requested Node for node or hostname: " + nodeorhostname);

        MxNode node = null;
        try
        {
            MxNodeName name = new MxNodeName(nodeorhostname);
            MxObjectID id = new MxObjectID(name);
            // The node name is tried first. Only an undefined node falls through to the hostname
            // lookups; an invalid name exception goes straight to the caller.
            node = read(id);
        }
        catch (MxUndefinedNodeException e)
        {
            try
            {
                //see if it's a hostname
                node = getNodeByHostname(nodeorhostname);
            }
            catch (MxUndefinedNodeException e2)
            {
                try
                {
                    //resolve the name and look again with the canonical host name
                    InetAddress inet = InetAddress.getByName(nodeorhostname);
                    // A reverse lookup can give a different name, for example a fully qualified
                    // one for a short input, and that name gets one more hostname search.
                    String canonicalName = inet.getCanonicalHostName();
                    // If the canonical name is the same as the input, another search would fail
                    // the same way, so the earlier undefined exception is rethrown.
                    if (canonicalName.equals(nodeorhostname))
                    {
                        //no other name to try
                        DEBUG.exception(e2);
                        DEBUG.exit(METHOD_NAME);
                        throw e2;
                    }

                    //there's a different hostname, check again
                    node = getNodeByHostname(canonicalName);
                }
                catch (UnknownHostException e3)
                {
                    DEBUG.exception(e3);
                    // If the name cannot be resolved, the caller gets an undefined node exception
                    // rather than the network exception.
                    MxUndefinedNodeException e4 = new MxUndefinedNodeException(nodeorhostname);
                    DEBUG.exit(METHOD_NAME);
                    throw e4;
                }
            }
            catch (MxDuplicateNodeException e2)
            {
                DEBUG.exception(e2);
                DEBUG.exit(METHOD_NAME);
                throw e2;
            }
        }

        DEBUG.exit(METHOD_NAME);
        return node;
    }

    /**
     * Refreshes the node cache when a device is added, modified, removed or renamed.
     *
     * @param event is an event generated by the source.
     */
    public synchronized void processEvent(MxEvent event)
    {
        final String METHOD_NAME = "processEvent(MxEvent)";
        DEBUG.enter(METHOD_NAME);

        // What kind of object event did we get?
        Object source = event.getSource();
        MxNode node = null;

        DEBUG.log("Mx node manager has event from " + source);

        //If the source is from classes above, then we need to learn how to process the event.
        if (source.equals(AddressableDevice.class.getName()) ||
            source.equals(EnclosureDevice.class.getName()) ||
            source.equals(ServiceguardDevice.class.getName()) ||
            source.equals(RackDevice.class.getName()))
        {
            DEBUG.log("Processing AddressableDevice object.");
            //Get A addressable device based on the guid from Device Manager
            MxGUID guid = (MxGUID) event.getPayload();
            //Get current event type
            MxEventType_t type = event.getEventType();
            if (type.equals(MxEventType_t.Values.OBJECT_ADDED_EVENT)) {
                // We are notified of new node added.

                DEBUG.log("Processing OBJECT_ADDED_EVENT event.");
                AddressableDevice device = null;
                try {
                  Device ourDeviceManager = MxNodeManager.ourDeviceManager;
                    // A failed device lookup is only logged, so device stays null and is handed to
                    // createMxNode as it is.
                    device = (AddressableDevice)Device.getDeviceByMxGUID(guid);
                }
                catch (Exception e) {
                    DEBUG.exception(e);
                }

                //What kind of device did we get?
                node = MxNodeAddressableDeviceMediator.createMxNode(device);

                // An add event for a node that is already cached is treated as a modify, so events
                // that arrive out of order do not create a duplicate cache entry.
                if (!isDefined(node.getGUID())) {
                  addToLocalCache(node);
                } else {
                  MxNode oldNode = null;
                  try {
                    oldNode = read(node.getObjectID());
                    modifyInLocalCache(node, oldNode.getObjectID());
                    DEBUG.log("Note, got add after a modify node");
                  } catch (MxUndefinedNodeException ex) {
                      // Ignored.
                  }
                }

            } else if (type.equals(MxEventType_t.Values.OBJECT_MODIFIED_EVENT)) {
                DEBUG.log("Processing OBJECT_MODIFIED_EVENT event.");
                // We are notified of a node modification in the database.
                // Update cache with node modification.
                AddressableDevice device = null;
                try {
                  Device ourDeviceManager = MxNodeManager.ourDeviceManager;
                  device = (AddressableDevice)Device.getDeviceByMxGUID(guid);
                }
                catch (Exception e) {
                    DEBUG.exception(e);
                }

                //What kind of device did we get?
                node = MxNodeAddressableDeviceMediator.createMxNode(device);

                // Get the old node. If node is not found, then add as new node.
                try {
                    MxNode oldNode = read(node.getObjectID());
                    modifyInLocalCache(node, oldNode.getObjectID());
                } catch (MxUndefinedObjectException e) {
                  DEBUG.log("Note, got modify before an add");
                  addToLocalCache(node);
                }
            } else if (type.equals(MxEventType_t.Values.OBJECT_REMOVED_EVENT)) {
                DEBUG.log("Processing OBJECT_REMOVED_EVENT event.");
                // An operation to delete a certain node has happened on the
                // repository.  Get it to remove from the cache.
                node = (MxNode) readObject(guid);
                if(node != null)
                {
                    removeFromLocalCache(node);
                }
            } else if (type.equals(MxEventType_t.Values.OBJECT_RENAMED_EVENT)) {
                DEBUG.log("Processing OBJECT_RENAMED_EVENT event.");
                //We are notified of the node was renamed in the database.
                //Update cache with node modification.
                //What kind of device did we get?
                AddressableDevice device = null;
                try {
                  Device ourDeviceManager = MxNodeManager.ourDeviceManager;
                  device = (AddressableDevice)Device.getDeviceByMxGUID(guid);
                }
                catch (Exception e) {
                    DEBUG.exception(e);
                }

                node = MxNodeAddressableDeviceMediator.createMxNode(device);
                //Replace the old node in the cache; if not found, add it as a new node
                try
                {
                  MxNode oldNode = read(node.getObjectID());
                  modifyInLocalCache(node, oldNode.getObjectID());
                }
                catch(MxUndefinedObjectException e)
                {
                  DEBUG.log("Note, got rename before an add");
                  addToLocalCache(node);
                }
            }
            //Dispatch FORWARD event to listeners about this AddressableDeice event.
            dispatchEvent(event.getEventType(), node);
        }
        else
        {
            DEBUG.log("ERROR unrecognized type. " + source);
        }

        DEBUG.exit(METHOD_NAME);

    }

    /**
     * Addressable device created during class initialization.
     */
    private static final AddressableDevice ourAddressableDevice
        = new AddressableDevice(true);

    /** Holds a singleton instance of the class. */
    private static MxNodeManager ourNodeManager;
}
