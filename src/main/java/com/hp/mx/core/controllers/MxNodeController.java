/*
 * Provides the transaction-checked entry points for node records, with plain helpers for internal
 * callers at the end. Most operations that take a transaction follow one pattern: check arguments,
 * verify the session (with the node-modification privilege for writes), delegate to the node
 * manager, record the outcome on an audit log object and refresh the session. Adding, modifying
 * and deleting also publish object events and keep node groups and authorizations in step. One
 * lazily created instance is shared, and it registers itself as a node manager listener so that
 * add, remove and rename events refresh authorization data.
 */
package com.hp.mx.core.controllers;

import com.hp.mx.core.authorizationmanager.MxAuthorizationManager;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxSessionManager;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxEvent;
import com.hp.mx.core.event.MxEventType_t;
import com.hp.mx.core.logmanager.MxLog;
import com.hp.mx.core.logmanager.MxLogAction_t;
import com.hp.mx.core.logmanager.MxLogType_t;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeDeleteException;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxNodeManager;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.subjects.MxSubjectPrivilege;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import com.hp.mx.core.subjects.usermanager.MxUser;
import com.hp.mx.core.toolmanager.MxUndefinedToolException;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton controller whose only instance state is references to other default managers and
 * controllers. All of them are set once in the constructor except the discovery controller, which
 * is fetched on first use.
 */
public class MxNodeController extends MxController
{

    // Local constants - Trace Control

    private static final String TRACER_NAME
        = "MxNodeController";

    /**
     * Shared tracer for every method here. Each trace call sits inside a DEBUG.ON check, so trace
     * strings are only built when tracing is enabled.
     */
    private static final MxTracer DEBUG
        = new MxTracer(TRACER_NAME);

    /**
     * The one and only NodeController
     */ 
    private static MxNodeController ourController = null;
                                                       
    /** 
     * To the NodeManager owned by this
     */
    private MxNodeManager myManager;
    
    /**
     * Authorization controller used to copy and delete a node's authorizations and to list the
     * node names a user, or a user and tool pair, may access.
     */
    private MxAuthController myAuthController;
    
    /**
     * Authorization manager refreshed from processEvent; modifyNode fetches the default manager
     * again instead of using this field.
     */
    private MxAuthorizationManager myAuthManager;
    
    /**
     * Stays null until the first call to the two-argument addNode fetches the default discovery
     * controller; no other method reads it.
     */
    private DiscoveryController myDiscoveryController;

    /**
     * Session manager that validates each transaction, optionally against a privilege, and whose
     * updateSession is called only after an operation succeeds.
     */
    private MxSessionManager mySessionManager;

    /**
     * Private Constructor to enforce the one and only Singleton status
     * of the Controller.
     */
    
    private MxNodeController() throws MxObjectPersistenceException
    {
        // Each method keeps its own name string so that trace enter, exit and failure-log calls
        // can identify where they came from.
        String METHOD_NAME = "MxNodeController()";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        // All collaborators come from their own default singletons. If any of these calls throws
        // MxObjectPersistenceException, construction fails and getDefaultController leaves
        // ourController null.
        mySessionManager = MxSessionManager.getDefaultManager();
        myManager = MxNodeManager.getDefaultManager();
        myAuthController = MxAuthController.getDefaultController();
        myAuthManager = MxAuthorizationManager.getDefaultManager();

        
        
        // Registration comes after every field is assigned, so events delivered to processEvent
        // find myAuthManager already set. From this point node manager events reach this
        // controller.
        myManager.addListener(this);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }	
    }

    /**
     * Returns the singleton controller, creating it on first use.
     */ 
    public synchronized static MxNodeController getDefaultController()
        throws MxObjectPersistenceException
    {
        // The method is synchronized, so concurrent first callers build only one controller. If
        // the constructor throws, ourController stays null and the next call tries again.
        if (null == ourController)
        {
            ourController = new MxNodeController();
        }
        
        return ourController;
    }


    /**
     * Adds a node by handing it to discovery instead of storing it through the node manager
     * directly. This variant performs no session check, audit logging or session update of its
     * own; it only checks the arguments and rejects a host name already owned by another node.
     */
    public void addNode( MxTransaction transaction, MxNode nodeObject )
        throws MxInvalidTransactionException, 
               MxObjectPersistenceException,
               MxDuplicateNodeException,
               MxInvalidNodeNameException,
               MxInvalidIPAddressException
    {
        String METHOD_NAME = "addNode(MxTransaction,MxNode)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        // The discovery controller is looked up here on first use and cached in the field for
        // later calls.
        if (myDiscoveryController == null)
        {
            myDiscoveryController
                = DiscoveryController.getDefaultController();
        }
        
        // Each argument is passed to the inherited verifyParameter together with the method name,
        // its zero-based position and the expected type name.
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(nodeObject, 
                        METHOD_NAME,
                        1,
                        MxNode.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log("Adding node: " + nodeObject.getName());
        }
        
        // A null or empty host name skips the duplicate check entirely, so nodes without a host
        // name are never rejected here.
        String hostname = nodeObject.getHostName();

        if ( null != hostname && hostname.length() > 0 )
        {
        	try
        	{
        		// getNodeByHostname signals "no owner" by throwing MxUndefinedNodeException. A
        		// normal return therefore means another node already uses this host name.
        		MxNode owningNode
        			= getNodeByHostname( hostname );
        			
        		// The duplicate exception is raised inside the try but is not caught by the
        		// MxUndefinedNodeException handler, so it leaves the method. For example, host
        		// "srv1" owned by node "web" yields a duplicate error naming "web" and "srv1".
        		throw new MxDuplicateNodeException( owningNode.getNameString(),
        		                                    hostname );
        	}
        	catch ( MxUndefinedNodeException ex )
        	{
        		// Good, we desire to not have a match
        	}
        	
        }
        
        
        // Discovery receives the caller's transaction and node, the flag true and the "other"
        // discovery source. Any storing of the node happens inside that call.
        myDiscoveryController.discoverASystem( transaction, 
                                               nodeObject, 
                                               true,
                                               DiscoveryController.DISC_SOURCE_OTHER);
                                               
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }
    
    /**
     * Adds a node if the node does not already exist. Also makes a copy
     * of the given node's authorizations.
     * 
     * @param transaction
     * @param newNodeObject
     * @param authSourceNodeID
     * @throws MxInvalidTransactionException
     * @throws MxObjectPersistenceException
     * @throws MxDuplicateNodeException
     * @throws MxInvalidNodeNameException
     */
    public void addNode(MxTransaction transaction,
                        MxNode newNodeObject,
                        MxObjectID authSourceNodeID)
    throws MxInvalidTransactionException,
           MxObjectPersistenceException,
           MxDuplicateNodeException,
           MxInvalidNodeNameException,
           MxInvalidUserException,
           MxUndefinedObjectException
           
    {
        // Stores the new node directly through the node manager, publishes an added event, then
        // copies authorizations from the source node onto the new node. Two success entries are
        // written to the same log object: the first as a node add, the second, after its type is
        // switched to MX_AUTH, for the authorization copy.
        final String METHOD_NAME = "addNode(MxTransaction,MxNode,MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(newNodeObject, 
                        METHOD_NAME,
                        1,
                        MxNode.class.getName());  
        
        verifyParameter(authSourceNodeID, 
                        METHOD_NAME,
                        2,
                        MxObjectID.class.getName()); 
        
        
        if (DEBUG.ON)
        {
            DEBUG.log("Adding node: " + newNodeObject.getName());
        }
        
        if (DEBUG.ON)
        {
            DEBUG.log("Copying auths of node: " + authSourceNodeID.logString());
        }

        // One log object is built per call before the try, so every catch block below can record a
        // failure against it.
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_ADD,
                              MxLogType_t.MX_NODE);
        
        try
        {
            // Writes need NODE_MODIFICATION_PRIVILEGE. The returned user is kept both for the
            // audit entry and for the created-by and modified-by stamps.
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                     transaction,
                     MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            // The audit entry names the node by the log string of its object ID.
            logObject.setTypeName(newNodeObject.getObjectID().logString());
            
            String hostname = newNodeObject.getHostName();

            // This is the same duplicate host name check as in the two-argument addNode, but here
            // a duplicate is caught below and logged as a failure before being rethrown.
            if ( null != hostname && hostname.length() > 0 )
            {
            	try
            	{
            		MxNode owningNode = getNodeByHostname( hostname );
            			
            		throw new MxDuplicateNodeException( 
            		    owningNode.getNameString(), hostname );
            	}
            	catch ( MxUndefinedNodeException ex )
            	{
            		// Good, we desire to not have a match
            	}
            }
            
            // Both stamps use the session user's name, so a fresh node shows the same creator and
            // last modifier.
            newNodeObject.setCreatedBy(sessionUser.getNameString());
            newNodeObject.setModifiedBy(sessionUser.getNameString());
            
            // The node is persisted here. Any failure after this point, such as an unknown
            // authSourceNodeID, leaves the node stored even though the method then throws.
            myManager.add(newNodeObject);
            
            // The node add is logged as successful before the authorization copy runs, so a later
            // copy failure adds a failure entry after this success entry.
            logSuccessfulResult(logObject,
                                transaction);

            
            // The event payload is the node read back from the manager, not the caller's object.
            // It is stamped with the transaction so listeners can tell which request caused the
            // change.
            MxNode node = myManager.read(newNodeObject.getObjectID());
            node.setTransaction(transaction);
            dispatchEvent(MxEventType_t.Values.OBJECT_ADDED_EVENT,
                          node);
            
            // Update Logs
            logObject.setLogType(MxLogType_t.MX_AUTH);
            // Copy Auths
            MxNode existingNode = myManager.read(authSourceNodeID);
            // authSourceNodeID is read through the node manager; an unknown ID surfaces as one of
            // the exceptions handled below. The copy targets the freshly read node, so the new
            // node ends up with the source node's authorizations.
            myAuthController.copyAuthorizationsForNode(node,
            										existingNode);

            // update Logs
            logSuccessfulResult(logObject,
                                transaction);
            
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            // Each handler records a failure entry on the shared log object and rethrows the same
            // exception unchanged. Only the exception types listed get a failure entry.
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxObjectPersistenceException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxDuplicateNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxInvalidNodeNameException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedObjectException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxInvalidUserException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        
        // The session is refreshed only on success, because every handler above rethrows before
        // reaching this line.
        mySessionManager.updateSession(transaction);
                    
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }



    /**
     * Saves the caller's edited node, publishes a modified event and refreshes authorization data.
     * A host name may be reused only by the node that already owns it, which is checked by
     * comparing GUIDs.
     */
    public void modifyNode( MxTransaction transaction, 
                            MxNode nodeObject,
                            boolean keepLock )
        throws MxInvalidTransactionException,
               MxDuplicateNodeException,
               MxInvalidNodeOperationException,
               MxUndefinedNodeException,
               MxObjectPersistenceException,
               MxNodeIsNotLockedException
    {
        String METHOD_NAME = "modifyNode(MxTransaction,MxNode,boolean)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(nodeObject, 
                        METHOD_NAME,
                        1,
                        MxNode.class.getName());   
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Modifying node: " 
                       + nodeObject.getObjectID().logString() );
        }
        
       
        
        // The log object records a modify action on a node.
        MxLog logObject = createDefaultLogObject(
                               MxLogAction_t.MX_MODIFY,
                               MxLogType_t.MX_NODE);
        
        try
        {
            // Modification needs the same node-modification privilege as adding and deleting.
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                        transaction,
                        MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE );
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(nodeObject.getObjectID().logString());
            
            
            String hostname = nodeObject.getHostName();

            if ( null != hostname && hostname.length() > 0 )
            {
            	try
            	{
            		// The host name lookup either finds its owner or throws
            		// MxUndefinedNodeException, which is swallowed below as the "no conflict"
            		// case.
            		MxNode owningNode = getNodeByHostname( hostname );

            		// If they are the same node, there is no error
            		
            		if ( !owningNode.getGUID().equals(nodeObject.getGUID()))
            		{
            			// A node keeping its own host name has the same GUID and passes. For
            			// example, node A (GUID g1) saving host "srv1" that A already owns is
            			// fine, while node B (GUID g2) taking "srv1" from A fails with a duplicate
            			// error naming A.
            			throw new MxDuplicateNodeException( 
                            owningNode.getNameString(), hostname );
                    }

            	}
            	catch ( MxUndefinedNodeException ex )
            	{
            		// Good, we desire to not have a match
            	}
            }

            // Only the modified-by stamp is updated; created-by is left as the caller's object
            // carries it.
            nodeObject.setModifiedBy(sessionUser.getNameString());
            // The node manager performs the actual store. Its failures arrive as the persistence,
            // invalid-operation or undefined-node exceptions handled below.
            myManager.modify(nodeObject);
            
            // The node is re-read after storing so that the event carries the persisted state with
            // the caller's transaction attached.
            MxNode node = myManager.read(nodeObject.getObjectID());
            node.setTransaction(transaction);
            dispatchEvent(MxEventType_t.Values.OBJECT_MODIFIED_EVENT,
                          node);
            
            // The auth manager needs to know
            // when nodes are edited.
            MxAuthorizationManager authorizationManager 
                = MxAuthorizationManager.getDefaultManager();
            // processEvent reacts only to added, removed and renamed events, so authorization data
            // is refreshed directly here for modifications.
            authorizationManager.updateAuthorizationInfo(); 
            
            logSuccessfulResult(logObject, 
                                transaction );

            // Unlike addNode, this method refreshes the session inside the try. The result is the
            // same, since every handler rethrows.
            mySessionManager.updateSession(transaction);
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            // Failures are logged and rethrown. Other declared exceptions, such as
            // MxNodeIsNotLockedException, are not caught here and therefore get no failure entry.
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxObjectPersistenceException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxDuplicateNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxInvalidNodeOperationException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }
    
    /**
     * Deletes a node by ID. The stored node is read first, then removed from all node groups and
     * stripped of its authorizations. After that it is deleted from the node manager and a removed
     * event is published.
     */
    public void deleteNode( MxTransaction transaction, 
                            MxObjectID nodeID )
        throws MxInvalidTransactionException,
               MxObjectPersistenceException,
               MxUndefinedObjectException,
               MxNodeIsLockedException,
               MxNodeDeleteException
    {
        String METHOD_NAME = "deleteNode(MxTransaction,MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(nodeID, 
                        METHOD_NAME,
                        1,
                        MxObjectID.class.getName());  
        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Deleting node: " + nodeID.logString() );
        }
        
        MxLog logObject = createDefaultLogObject(
                               MxLogAction_t.MX_DELETE,
                               MxLogType_t.MX_NODE);
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                             transaction,
                             MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE );
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(nodeID.logString());
            
            
            // Reading first turns an unknown ID into an exception before anything is changed, and
            // yields the node object that the group removal, authorization cleanup and event all
            // use.
            MxNode node = myManager.read( nodeID );

            // The node group controller is fetched per call instead of being held in a field.
            MxNodeGroupController nodeGroupController
                = MxNodeGroupController.getDefaultController();

            node.setTransaction(transaction);
            // The node is detached from its groups before the node itself is deleted, so groups
            // never keep a reference to a node that no longer exists.
            nodeGroupController.removeNodeFromNodeGroups(node); 
            
            // delete authorizations if they exist
            myAuthController.deleteAuthorizationsForNode(
                transaction, node.getObjectID());
            
            // The node manager delete runs only after group and authorization cleanup. If one of
            // those steps throws, the node stays stored.
            myManager.delete(node);

            // The removed event carries the node object read before deletion, since it can no
            // longer be read afterwards. processEvent then refreshes authorization data.
            dispatchEvent(MxEventType_t.Values.OBJECT_REMOVED_EVENT,
                          node);
            
            logSuccessfulResult(logObject, 
                                transaction );

            // The session is refreshed only after the delete and the success entry have both
            // completed.
            mySessionManager.updateSession(transaction);
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            // Undefined-object, invalid-transaction and persistence failures are logged before
            // being rethrown; the locked and delete exceptions pass through without a failure
            // entry.
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedObjectException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxObjectPersistenceException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }
    /**
     * Takes a node object instead of an ID. It re-reads that node by its object ID, removes it
     * from node groups and deletes its authorizations. It then publishes a removed event and logs
     * success.
     */
    public void deleteNode( MxTransaction transaction, 
                            MxNode theNode )
        throws MxInvalidTransactionException,
               MxObjectPersistenceException,
               MxUndefinedObjectException,
               MxNodeIsLockedException,
               MxNodeDeleteException
    {
        String METHOD_NAME = "deleteNode(MxTransaction,MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        // The expected type name is passed here as a literal string rather than through
        // MxNode.class.getName().
        verifyParameter(theNode, 
                        METHOD_NAME,
                        1,
                        "com.hp.mx.core.nodeManager.MxNode");  
        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Deleting node: " + theNode.getObjectID().logString() );
        }
        
        MxLog logObject = createDefaultLogObject(
                               MxLogAction_t.MX_DELETE,
                               MxLogType_t.MX_NODE);
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                             transaction,
                             MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE );
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(theNode.getObjectID().logString());
            
            
            // The stored node is used from here on, not the caller's object, so any unsaved
            // changes on the argument are ignored.
            MxNode node = myManager.read( theNode.getObjectID() );

            MxNodeGroupController nodeGroupController
                = MxNodeGroupController.getDefaultController();

            node.setTransaction(transaction);
            nodeGroupController.removeNodeFromNodeGroups(node); 
            
            // delete authorizations if they exist
            myAuthController.deleteAuthorizationsForNode(
                transaction, node.getObjectID());
            
            // The removed event is published right after the authorization cleanup, with the node
            // read at the start of the try as payload.
            dispatchEvent(MxEventType_t.Values.OBJECT_REMOVED_EVENT, node);
            
            logSuccessfulResult(logObject, 
                                transaction );

            mySessionManager.updateSession(transaction);
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedObjectException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxObjectPersistenceException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }
    
    /**
     * Returns a node by object ID for any valid session. The node is read through the internal
     * getNode and stamped with the caller's transaction.
     */
    public MxNode getNode( MxTransaction transaction, 
                           MxObjectID nodeID,
                           boolean setModifyLock )
        throws MxInvalidTransactionException,
               MxUndefinedNodeException,
               MxNodeIsLockedException
    {
        String METHOD_NAME = "getNode(MxTransaction, MxObjectID, boolean)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(nodeID, 
                        METHOD_NAME,
                        1,
                        MxObjectID.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Reading Node: " + nodeID.logString() );
        }
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        MxNode nodeObject = null;
        
        try
        {
            // A null privilege means only a valid session is required, which is how every read
            // operation here is checked.
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                     transaction,
                     null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(nodeID.logString());
            
            // The internal getNode performs the read; an unknown ID raises
            // MxUndefinedNodeException, which is logged below.
            nodeObject = getNode( nodeID );
            nodeObject.setTransaction(transaction);
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }

        
        // Successful reads write no success entry; the log object only records failures. The
        // session is still refreshed.
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
    }

    /**
     * Gets a node by hostname.
     * @param transaction
     * @param hostname
     * @param setModifyLock
     * @return
     * @throws MxInvalidTransactionException
     * @throws MxUndefinedNodeException
     * @throws MxDuplicateNodeException
     * @throws MxNodeIsLockedException
     */
    public MxNode getNodeByHostName( MxTransaction transaction, 
                                     String hostname,
                                     boolean setModifyLock )
        throws MxInvalidTransactionException,
               MxUndefinedNodeException,
               MxDuplicateNodeException,
               MxNodeIsLockedException
    {
        // Looks up the single node owning a host name for any valid session. It fails when no
        // node, or according to the node manager more than one node, claims it.
        String METHOD_NAME = "getNodeByHostName(MxTransaction, String, boolean)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(hostname, 
                        METHOD_NAME,
                        1,
                        String.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Reading Node by Hostname: " + hostname );
        }
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        MxNode nodeObject = null;
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                     transaction,
                     null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(hostname);
            
            // Delegates to the transaction-free getNodeByHostname, which returns the node
            // manager's answer unchanged.
            nodeObject = getNodeByHostname(hostname );
            nodeObject.setTransaction(transaction);
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxDuplicateNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }

        
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
    }
    /**
     * Gets a node by key.
     * @param transaction
     * @param nodeKey
     * @param setModifyLock
     * @return
     * @throws MxInvalidTransactionException
     * @throws MxUndefinedNodeException
     * @throws MxNodeIsLockedException
     */
    public MxNode getNodeByKey( MxTransaction transaction, 
                                     int nodeKey,
                                     boolean setModifyLock )
        throws MxInvalidTransactionException,
               MxUndefinedNodeException,
               MxNodeIsLockedException
    {
        // Reads a node by its integer key instead of its object ID. The node manager's
        // undefined-object error is converted into the node-specific exception that this method
        // declares.
        String METHOD_NAME = "getNodeByHostName(MxTransaction, int, boolean)";
     
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Reading Node by Key: " + nodeKey );
        }
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        MxNode nodeObject = null;
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                     transaction,
                     null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName("Node key: " + nodeKey);

            try
            {
                // A blank MxNode is passed to readObject together with the key, and the result is
                // cast back to MxNode.
                nodeObject = (MxNode) myManager.readObject(
                    new MxNode(), nodeKey);
            } 
            catch (MxUndefinedObjectException ex)
            {
                // The key becomes the exception's text in decimal; key 42 yields "42". This inner
                // throw is caught by the outer MxUndefinedNodeException handler and logged as a
                // failure.
                MxUndefinedNodeException e = 
                    new MxUndefinedNodeException(Integer.toString(nodeKey));
                throw e;
            }

            nodeObject.setTransaction(transaction);
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }

        
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
        
    }

    /**
     * Gets a node by either its hostname or name as required.
     * @param transaction
     * @param nodeorhostname
     * @param setModifyLock
     * @return
     * @throws MxInvalidTransactionException
     * @throws MxInvalidNodeNameException
     * @throws MxUndefinedNodeException
     * @throws MxDuplicateNodeException
     * @throws MxNodeIsLockedException
     */
    public MxNode getNodeByNodeOrHostName( MxTransaction transaction, 
                                     String nodeorhostname,
                                     boolean setModifyLock )
        throws MxInvalidTransactionException,
               MxInvalidNodeNameException,
               MxUndefinedNodeException,
               MxDuplicateNodeException,
               MxNodeIsLockedException
    {
        // Resolves a string that may be either a node name or a host name, leaving the choice to
        // the node manager, for any valid session.
        String METHOD_NAME = 
            "getNodeByResolvinName(MxTransaction, String, boolean)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        "com.hp.mx.daemon.MxTransaction");
        
        verifyParameter(nodeorhostname, 
                        METHOD_NAME,
                        1,
                        String.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Reading Node by Resolving Name: " + nodeorhostname );
        }
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        MxNode nodeObject = null;
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                     transaction,
                     null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(nodeorhostname);
            
            // The transaction-free overload forwards the string to the node manager's resolver,
            // whose invalid-name, undefined and duplicate errors are logged and rethrown below.
            nodeObject = getNodeByNodeOrHostName(nodeorhostname );
            nodeObject.setTransaction(transaction);
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxInvalidNodeNameException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxDuplicateNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }

        
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
        
    }

    
    
    /**
     * Performs the same steps as getNode with a transaction and no lock flag: a session check, a
     * read through the internal getNode, and a transaction stamp on the result.
     */
    public MxNode getNodeWithWait( MxTransaction transaction, 
                                   MxObjectID nodeID )
        throws MxInvalidTransactionException,
               MxUndefinedNodeException
    {
        String METHOD_NAME = "getNodeWithWait(MxTransaction, MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(nodeID, 
                        METHOD_NAME,
                        1,
                        MxObjectID.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Reading Node: " + nodeID.logString() );
        }
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        MxNode nodeObject = null;
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                     transaction,
                     null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(nodeID.logString());
            
            // The read goes through the internal getNode, so an unknown ID throws
            // MxUndefinedNodeException and is logged below.
            nodeObject = getNode( nodeID );
            nodeObject.setTransaction(transaction);
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }

        
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
    }    
    
    
    
    /**
     * Checks the node-modification privilege and confirms that the node exists, then records a
     * success entry and refreshes the session.
     */
    public void unlockNode( MxTransaction transaction, 
                            MxObjectID nodeID )
        throws MxInvalidTransactionException,
               MxUndefinedNodeException,
               MxNodeIsNotLockedException
    {
        String METHOD_NAME = "unlockNode(MxTransaction,MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());
        
        verifyParameter(nodeID, 
                        METHOD_NAME,
                        1,
                        MxObjectID.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Unlocking node: " + nodeID.logString() );
        }
        
        MxLog logObject = createDefaultLogObject(
                               MxLogAction_t.MX_DELETE,
                               MxLogType_t.MX_NODE);
        
        try
        {
            // This call needs the same modification privilege as the write operations.
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                       transaction,
                       MxSubjectPrivilege.NODE_MODIFICATION_PRIVILEGE);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(nodeID.logString());
            
            
            // The read makes an unknown ID fail with MxUndefinedNodeException. That exception is
            // not caught here, so it propagates without a failure entry.
            MxNode node = myManager.read(nodeID);
            node.getObjectID();
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
        logSuccessfulResult(logObject, 
                            transaction );
        
       
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }
    
    
    /**
     * returns a list of all NodeIDs for all nodes defined in the system
     *
     */
    public List getNodeIDs( MxTransaction transaction )
        throws MxInvalidTransactionException
    {
        // Returns the object IDs of every stored node to any valid session, without filtering by
        // the user's authorizations.
        String METHOD_NAME = "getNodeIDs(MxTransaction)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        List nodeIDList;
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                        transaction,
                        null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            
            // The list comes straight from the node manager.
            nodeIDList = myManager.listObjectIDs();
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeIDList;
                                             
    
    }
    
    
    
    /**
     * returns a list of all node names for all nodes defined in the system
     */
    public List getNodeNames( MxTransaction transaction )
        throws MxInvalidTransactionException
    {
        // Returns every stored node name to any valid session, with no per-user filtering; compare
        // getNodeNamesForSessionUser.
        String METHOD_NAME = "getNodeNames(MxTransaction)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        List nodeNameList;
        
        try
        {
            MxUser sessionUser
               = mySessionManager.verifyTransaction(
                        transaction,
                        null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            
            // The names come straight from the node manager's listNames.
            nodeNameList = myManager.listNames();
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeNameList;

    }

    
    /**
     * returns a list of all node objects for all 
     * nodes defined in the system
     */
    public List getNodes( MxTransaction transaction )
        throws MxInvalidTransactionException
    {
        // Returns every stored node object to any valid session, each stamped with the caller's
        // transaction.
        String METHOD_NAME = "getNodes(MxTransaction)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);

        List nodeList;
        
        try
        {
            MxUser sessionUser 
               = mySessionManager.verifyTransaction(
                        transaction,
                        null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            nodeList = myManager.listObjects();
            
            // The loop stamps each node with the transaction so that later use of these objects
            // can be tied to this request. An empty list leaves the loop body unrun.
            int nodeListSize = nodeList.size();
            MxNode node = null;
            for (int i = 0; i < nodeListSize;i++)
            {
                node = (MxNode) nodeList.get(i);
                node.setTransaction(transaction);
            }            
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeList;
    }

    
    
    /**
     * Returns true if a node with the given name is defined.
     */
    public boolean isDefinedNodeName( MxTransaction transaction, MxNodeName nodeName )
         throws MxInvalidTransactionException
    {
        // Answers whether a node name is already defined, after only a session check.
        String METHOD_NAME = "isDefinedNodeName(MxTransaction,MxNodeName)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        verifyParameter(nodeName, 
                        METHOD_NAME,
                        1,
                        MxNodeName.class.getName());        
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);        
        boolean isIt;        
        
        try
        {
            MxUser sessionUser 
               = mySessionManager.verifyTransaction(
                        transaction,
                        null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            // The node manager decides whether the name is defined; the answer is traced when
            // tracing is on.
            isIt = myManager.isDefined( nodeName );
            if (DEBUG.ON)
            {
                DEBUG.log(nodeName.toString() + " defined: " + isIt);
            }
            
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return isIt;
    }
    
    
    /**
     * Returns true if the given node object is unique.
     *
     * If the GUID has a value, the node for that GUID is read (an undefined
     * GUID throws). The node is not unique if a node found by the node name
     * or by the host name differs from the node found by GUID.
     *
     * Otherwise, if the node name has a value, the node is not unique if a
     * node found by the host name differs from the node found by name, or
     * if no node has that name but a node has that host name.
     *
     * If only the host name is supplied, the node is considered unique.
     * 
     * @param node
     * @return
     */
    public boolean isUniqueNode( MxTransaction transaction, MxNode node )
        throws MxInvalidTransactionException,
               MxUndefinedNodeException,
               MxDuplicateNodeException
    {
        // Decides whether the given node would clash with stored nodes, using up to three lookups:
        // by GUID, by name and by host name. Lookups by name and host name that find nothing count
        // as absent instead of failing. A GUID that cannot be read, or a host name the node
        // manager reports as duplicated, raises an exception that is logged and rethrown.
        String METHOD_NAME = "isUniqueNode(MxTransaction,MxNode)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        verifyParameter(node, 
                        METHOD_NAME,
                        1,
                        MxNode.class.getName());        
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        // The result starts out false and is set true only in one of the three branches below. A
        // node with no GUID, a null name and an empty or null host name is therefore reported as
        // not unique.
        boolean isUnique = false;
        
        try
        {
            // get the various nodes
            MxNode nodeByGUID = null;
            MxNode nodeByName = null;
            MxNode nodeByHostname = null;
            
            // The has flags record which fields were supplied, separately from whether a lookup
            // found anything.
            boolean hasGUID = false;
            boolean hasName = false;
            boolean hasHostname = false;
            
            
            MxUser sessionUser 
               = mySessionManager.verifyTransaction(
                        transaction,
                        null);
              
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
        
            // Read possible objects

            if ( node.getGUID() != null )
            {
            	hasGUID = true;
                // This read is not guarded, so a GUID with no stored node throws
                // MxUndefinedNodeException out of the method after a failure entry.
                nodeByGUID = myManager.read( new MxObjectID( node.getGUID() ) );
            }
            
            if ( null != node.getName() )
            {
				hasName = true;
				try
				{
                	// Unlike the host name, a name counts as supplied whenever it is non-null;
                	// there is no emptiness check.
                	nodeByName = myManager.read( new MxObjectID( node.getName() ) );
				}
				catch ( MxUndefinedNodeException ex )
				{
					nodeByName = null;
				}
            }
            
            String hostname = node.getHostName();
             
            if ( null != hostname && hostname.length() > 0 )
            {
                hasHostname = true;
                try
                {
                	// An unowned host name leaves nodeByHostname null. A host name claimed by
                	// several nodes throws MxDuplicateNodeException instead, which ends the check.
                	nodeByHostname = getNodeByHostname( hostname );
                }
                catch ( MxUndefinedNodeException ex )
                {
                	nodeByHostname = null;
                }

            }
            
            // In the GUID branch only lookups that found some other node matter. For example, GUID
            // g reads node A; name "web1" finding node B gives false, name "web1" finding nothing
            // leaves true, and host "srv1" owned by A leaves true.
            if ( hasGUID )
            {
            	isUnique = true;
                if ( hasName )
                {
                    if ( null != nodeByName )
                    {
                        if ( ! nodeByGUID.equals ( nodeByName ) )
                        {
                            isUnique = false;
                        }
                    }
                }
                
                if ( hasHostname )
                {
                    if ( null != nodeByHostname )
                    {
                        if ( ! nodeByGUID.equals ( nodeByHostname ) )
                        {
                            isUnique = false;
                        }
                    }
                }

            }
            else if ( hasName )
            {
                // In the name branch, with name "web1" resolving to node A, host "srv1" owned by
                // node C gives false, while host "srv1" owned by A keeps true.
                isUnique = true;
                if ( null != nodeByName && hasHostname && null != nodeByHostname )
                {
                    if ( ! nodeByName.equals ( nodeByHostname ) )
                    {
                        isUnique = false;
                    }
                }
                // A name not in use combined with a host name already owned by some node gives
                // false. For example, new name "web9" with host "srv1" owned by node A is not
                // unique.
                if ( null == nodeByName  && hasHostname && null != nodeByHostname )
                {
                	isUnique = false;
                }
            }
            else if ( hasHostname )
            {
            	// With no GUID and no name, a host name alone yields true without comparing
            	// against its owner.
            	isUnique = true;
            }

			if ( DEBUG.ON )
			{
				// The verdict is traced against the node's object ID log string.
				DEBUG.log( node.getObjectID().logString() + " is Unique: " + isUnique );
			}
    
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxUndefinedNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        catch ( MxDuplicateNodeException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
        
        
        mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return isUnique;
    }

    /**
     * Returns the object IDs of the nodes the session user is authorized for. Authorized names
     * come from the authorization controller and are resolved to node objects, from which the IDs
     * are collected.
     */
    public List getNodeIDsForSessionUser( MxTransaction transaction )
        throws MxInvalidTransactionException
    {
         String METHOD_NAME = "getNodeIDsForSessionUser(MxTransaction)";
       
       if (DEBUG.ON)
       {
           DEBUG.enter(METHOD_NAME);
       }

       verifyParameter(transaction, 
                       METHOD_NAME,
                       0,
                       MxTransaction.class.getName());        

       MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);

       List nodeIDList;

       try
       {
           MxUser sessionUser 
              = mySessionManager.verifyTransaction(
                       transaction,
                       null);

           logObject.setUser(sessionUser);
           logObject.setTransaction(transaction);
           
           // The node names come from the authorization data for the session user's own object ID.
           List authNodeNameList
               = myAuthController.getNodeNamesForUser( sessionUser.getObjectID() );
            // The names are turned into node objects by the node manager. This call passes true as
            // the second argument, while getNodesForSessionUser passes false.
            List nodeList = myManager.listObjectsByName(authNodeNameList, true);

            MxNode node = null;
            MxObjectID nodeID = null;
            Iterator iter = nodeList.iterator();
            // The result list is sized to the node count, since exactly one ID is added for each
            // node returned.
            nodeIDList = new ArrayList(nodeList.size());


            // The IDs keep the order of the node manager's list. An empty list yields an empty ID
            // list.
            while ( iter.hasNext() )
            {
                node = (MxNode) iter.next();
                nodeID = node.getObjectID();
                nodeIDList.add(nodeID);
            }
           
            if ( DEBUG.ON ) 
            {
                DEBUG.log("Got " + nodeIDList.size() + " node names");
            }


       }
       catch ( MxInvalidTransactionException ex)
       {
           logFailedResult(logObject, transaction, ex, METHOD_NAME);           
           throw ex;
       }

       mySessionManager.updateSession(transaction);

       if (DEBUG.ON)
       {
           DEBUG.exit(METHOD_NAME);
       }
       return nodeIDList;

    }

    /**
     * Returns the names of the nodes the session user is authorized for, taken directly from the
     * authorization controller without reading any node objects.
     */
    public List getNodeNamesForSessionUser( MxTransaction transaction )
        throws MxInvalidTransactionException
    {
         String METHOD_NAME = "getNodeNamesForSessionUser(MxTransaction)";
       
       if (DEBUG.ON)
       {
           DEBUG.enter(METHOD_NAME);
       }
       
       verifyParameter(transaction, 
                       METHOD_NAME,
                       0,
                       MxTransaction.class.getName());        
       
       MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
       
       List nodeNameList;
       
       try
       {
           MxUser sessionUser 
              = mySessionManager.verifyTransaction(
                       transaction,
                       null);
              
           logObject.setUser(sessionUser);
           logObject.setTransaction(transaction);
           // The list is returned as the authorization controller produced it, keyed by the
           // session user's object ID.
           nodeNameList 
               = myAuthController.getNodeNamesForUser( sessionUser.getObjectID() );
           
           if ( DEBUG.ON ) 
           {
               DEBUG.log("Got " + nodeNameList.size() + " node names.");
           }
    
       }
       catch ( MxInvalidTransactionException ex)
       {
           logFailedResult(logObject, transaction, ex, METHOD_NAME);           
           throw ex;
       }
            
       mySessionManager.updateSession(transaction);

       if (DEBUG.ON)
       {
           DEBUG.exit(METHOD_NAME);
       }
       
       return nodeNameList;

    }
    


    /**
     * returns a list of the node objects for 
     * nodes available to the user making this request.
     */
    public List getNodesForSessionUser( MxTransaction transaction )
        throws MxInvalidTransactionException
    {
         // Returns the node objects the session user is authorized for. Unlike getNodes, these
         // objects are not stamped with the transaction.
         String METHOD_NAME = "getNodesForSessionUser(MxTransaction)";
       
       if (DEBUG.ON)
       {
           DEBUG.enter(METHOD_NAME);
       }
       
       verifyParameter(transaction, 
                       METHOD_NAME,
                       0,
                       MxTransaction.class.getName());        
       
       MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
       
       List nodeList;
       
       try
       {
           MxUser sessionUser 
              = mySessionManager.verifyTransaction(
                       transaction,
                       null);
           logObject.setUser(sessionUser);
           logObject.setTransaction(transaction);

           // The authorized names for the session user drive the selection of nodes.
           List authNodeNameList
               = myAuthController.getNodeNamesForUser( sessionUser.getObjectID() );

            // The name list is resolved to node objects with false as the second argument.
            nodeList = myManager.listObjectsByName(authNodeNameList, false);
           
           if ( DEBUG.ON ) 
           {
               DEBUG.log("Got " + nodeList.size() + " nodes.");
           }
    
       }
       catch ( MxInvalidTransactionException ex)
       {
           logFailedResult(logObject, transaction, ex, METHOD_NAME);           
           throw ex;
       }
            
       mySessionManager.updateSession(transaction);

       if (DEBUG.ON)
       {
           DEBUG.exit(METHOD_NAME);
       }
       
       return nodeList;

    }

    
    
    /**
     * In this version, the userID is passed as a parameter.
     * The session user needs the tool authorization privilege.
     */
    public List getNodeNamesForUser( MxTransaction transaction, MxObjectID userID )
       throws MxInvalidTransactionException
    {
        
        // Looks up the node names authorized for any user given by ID. Because the user may differ
        // from the caller, the session must also hold TOOL_AUTHORIZATION_PRIVILEGE.
        String METHOD_NAME = "getNodeNamesForUser(MxTransaction,MxobjectID)";

        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        verifyParameter(userID, 
                        METHOD_NAME,
                        1,
                        MxObjectID.class.getName());        
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        List nodeNameList;
        
        try
        {
            // This privilege check separates this method from getNodeNamesForSessionUser, which
            // only needs a valid session.
            MxUser sessionUser 
               = mySessionManager.verifyTransaction(
                       transaction,
                       MxSubjectPrivilege.TOOL_AUTHORIZATION_PRIVILEGE);
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            
            // The names come from the authorization controller for the userID argument, not for
            // the session user.
            nodeNameList = myAuthController.getNodeNamesForUser( userID );
            
            if ( DEBUG.ON ) 
            {
                DEBUG.log("Got " + nodeNameList.size() + " node names");
            }
           
            
            
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME);           
            throw ex;
        }
            
         mySessionManager.updateSession(transaction);

        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeNameList;
        
    }


    /**
     * Similar to the above, but with the inclusion of the Tool parameter
     */
    
    public List getNodeNamesForUserAndTool( MxTransaction transaction, 
                                            MxObjectID userID,
                                            MxObjectID toolID )
        throws MxInvalidTransactionException,
               MxUndefinedToolException
    {
        // Returns the node names on which a given user may use a given tool, after checking only
        // that the session is valid.
        String METHOD_NAME 
            = "getNodeNamesForUserAndTool(MxTransaction,MxObjectID,MxObjectID)";

        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME);
        }
        
        verifyParameter(transaction, 
                        METHOD_NAME,
                        0,
                        MxTransaction.class.getName());        
        
        verifyParameter(userID, 
                        METHOD_NAME,
                        1,
                        MxObjectID.class.getName());        
        
        verifyParameter(toolID, 
                        METHOD_NAME,
                        2,
                        MxObjectID.class.getName());        
        
        if (DEBUG.ON)
        {
            DEBUG.log( "Getting node names for user: "
                       + userID.logString()
                       + " and tool: "
                       + toolID.logString() );
        }
        
        MxLog logObject = createDefaultLogObject(
                              MxLogAction_t.MX_LIST,
                              MxLogType_t.MX_NODE);
        
        List nodeNameList;
        
        try
        {
            // A null privilege means only session validity is checked here, even though another
            // user's data is returned.
            MxUser sessionUser 
               = mySessionManager.verifyTransaction(
                       transaction,
                       null);
            logObject.setUser(sessionUser);
            logObject.setTransaction(transaction);
            logObject.setTypeName(userID.logString());
            
            // The authorization controller combines the user and the tool. An unknown tool raises
            // MxUndefinedToolException, which is logged below.
            nodeNameList = myAuthController.getNodeNamesForUserAndTool(
                                               userID,
                                               toolID );
        }
        catch ( MxInvalidTransactionException ex)
        {
            logFailedResult(logObject, transaction, ex, METHOD_NAME); 
            throw ex;
        }
        catch ( MxUndefinedToolException ex)
        {    
            // Tool failures are logged like transaction failures and rethrown unchanged.
            logFailedResult(logObject, transaction, ex, METHOD_NAME);       
            throw ex;
        }
            
        mySessionManager.updateSession(transaction);
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeNameList;
    }
    
    
    /**
     * Internal version of getNode
     */
    public MxNode getNode( MxObjectID nodeID )
        throws MxUndefinedNodeException
    {
        // Reads a node by ID without any session check or audit logging, for callers inside the
        // server. The transaction-taking readers build on it.
        String METHOD_NAME = "getNode(MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME); 
        }
        
        // This assert is checked only when assertions are enabled in the JVM; otherwise a null ID
        // goes straight to the node manager.
        assert( nodeID != null );
        
        if (DEBUG.ON)
        {
            DEBUG.log("Requested Node: " + nodeID.logString());
        }
        
        MxNode nodeObject = null;
        try
        {
            // The node manager's read either returns the node or throws MxUndefinedNodeException
            // for an unknown ID.
            nodeObject = myManager.read(nodeID);
        }
        catch (MxUndefinedNodeException ex)
        {
            // The exception is traced and the exit is recorded before rethrowing, so trace enter
            // and exit pairs stay balanced on failure as well.
            if (DEBUG.ON)
            {
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
            }
            
           throw ex;
        }
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
    }
    
    /**
     * Internal version of getNode that reads the node without cloning it.
     * @param nodeID
     * @return
     * @throws MxUndefinedNodeException
     */
    protected MxNode getNodeNoClone( MxObjectID nodeID )
    throws MxUndefinedNodeException
    {
        // Mirrors the internal getNode, including its trace name, but reads through the node
        // manager's readNoClone.
        String METHOD_NAME = "getNode(MxObjectID)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME); 
        }
        
        assert( nodeID != null );
        
        if (DEBUG.ON)
        {
            DEBUG.log("Requested Node: " + nodeID.logString());
        }
        
        MxNode nodeObject = null;
        try
        {
            // readNoClone is used here in place of the read call used by getNode.
            nodeObject = myManager.readNoClone(nodeID);
        }
        catch (MxUndefinedNodeException ex)
        {
            if (DEBUG.ON)
            {
                DEBUG.exception(ex);
                DEBUG.exit(METHOD_NAME);
            }
            
           throw ex;
        }
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nodeObject;
    }

    /**
     * Retrieves a node given a host name.
     * @param hostname
     * @return
     */
    public MxNode getNodeByHostname( String hostname )
    	throws MxUndefinedNodeException, MxDuplicateNodeException
    {
        // Passes the lookup straight to the node manager, so "none found" and "several found" come
        // back as MxUndefinedNodeException and MxDuplicateNodeException. The duplicate-host checks
        // in the add and modify methods rely on this behavior.
        return myManager.getNodeByHostname( hostname );
    }
    
    /**
     * Retrieves a node by either its hostname or name as required.
     * @param nodeorhostname
     * @return
     * @throws MxInvalidNodeNameException
     * @throws MxUndefinedNodeException
     * @throws MxDuplicateNodeException
     */
    public MxNode getNodeByNodeOrHostName( String nodeorhostname )
    	throws MxInvalidNodeNameException,
               MxUndefinedNodeException,
               MxDuplicateNodeException
    {
        // Passes the string to the node manager, which decides whether it is a node name or a host
        // name.
        return myManager.getNodeByNodeOrHostName( nodeorhostname );
    }

    
    
    /**
     * Transaction-free list of every node name, traced on entry and exit.
     */
    public List getNodeNames()
    {
        String METHOD_NAME = "getNodeNames()";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME); 
        }

        // This is the same listNames call used by the transaction-taking getNodeNames, without the
        // session check.
        List nameList = myManager.listNames();
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
        return nameList;
    }
    
    
    public List getNodes()
    {
        // Transaction-free list of every node, returned without stamping any transaction on them.
        return myManager.listObjects();
    }
    
    /**
     * Converts a list of strings containing node names into a list of node objects.
     * @param nodeNameList
     * @return
     */
    public List getNodesByName( Collection nodeNameList )
    {
        // Resolves names to nodes with false as the flag, the same call that
        // getNodesForSessionUser makes.
        return myManager.listObjectsByName(nodeNameList, false);
    }
    
    
    /**
     * Wraps a type and payload in an event whose source is this controller and hands it to the
     * inherited dispatcher. It is package-private, so only same-package code can publish through
     * it.
     */
    void dispatchEvent( MxEventType_t eventType, Object payload )
    {
        String METHOD_NAME = "dispatchEvent(MxEventType_t,Object)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME); 
        }
        
        // The payload is typed as Object; the callers here pass the node that was added, modified
        // or removed.
        MxEvent event = new MxEvent (this,
                                     eventType,
                                     payload);
        
        // myEventDispatcher is not declared in this class and comes from MxController.
        myEventDispatcher.dispatchEvent(event);
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
        
    }
    
    /**
     * Listener callback, active because the constructor registered this controller with the node
     * manager. Added, removed and renamed events trigger an authorization refresh; other event
     * types are only traced.
     */
    public void processEvent( MxEvent event )
    {
        String METHOD_NAME = "processEvent(MxEvent)";
        
        if (DEBUG.ON)
        {
            DEBUG.enter(METHOD_NAME); 
        }
        

        MxEventType_t type = event.getEventType();
        // Modified events are not in this list, which is why modifyNode calls
        // updateAuthorizationInfo itself.
        if (type.equals(MxEventType_t.Values.OBJECT_ADDED_EVENT) 
            || type.equals(MxEventType_t.Values.OBJECT_REMOVED_EVENT)
            || type.equals(MxEventType_t.Values.OBJECT_RENAMED_EVENT))
        {

            // The refresh runs on every matching event, including the events this controller
            // publishes itself after add and delete.
            myAuthManager.updateAuthorizationInfo();
            
            if (DEBUG.ON)
            {
                DEBUG.log("type: " + type.getName());
            }
        }
        
        if (DEBUG.ON)
        {
            DEBUG.exit(METHOD_NAME);
        }
    }


}
