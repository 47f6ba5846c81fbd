package com.hp.mx.core.client;

import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxDuplicateNodeException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxInvalidNodeOperationException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeDeleteException;
import com.hp.mx.core.nodemanager.MxNodeIsLockedException;
import com.hp.mx.core.nodemanager.MxNodeIsNotLockedException;
import com.hp.mx.core.nodemanager.MxNodeName;
import com.hp.mx.core.nodemanager.MxUndefinedNodeException;
import com.hp.mx.core.objectmodel.MxObjectID;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;
import com.hp.mx.core.objectmodel.MxUndefinedObjectException;
import com.hp.mx.core.subjects.usermanager.MxInvalidUserException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

import java.util.List;

/**
 * Provides the interface for Node Manager and related Node information.
 */
public interface MxNodeClient extends MxClient {

	/**
	 * Adds a managed node specified by a node.<br><br>
	 *
	 * @param		aNode	managed node to be added
	 * @return		none
	 * @exception	Exception<br><br>
	 */
	public void addNode(MxNode aNode) 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException, 
				MxObjectPersistenceException,
				MxDuplicateNodeException, 
				MxInvalidNodeNameException,
				MxInvalidIPAddressException;

	/**
	 * Adds a managed node specified by a node and the user ID.<br><br>
	 *
	 * @param		aNode	managed node to be added
	 * @param		userID	user identifier
	 * @return		none
	 * @exception	Exception<br><br>
	 */
	public void addNode(MxNode aNode, MxObjectID userID) 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException, 
				MxObjectPersistenceException,
				MxDuplicateNodeException, 
				MxInvalidNodeNameException,
				MxInvalidUserException,
				MxUndefinedObjectException;

	/**
	 * Deletes a managed node specified by its object ID.
	 *
	 * @param		objectID	object identifier of a managed node
	 * @return		none
	 * @exception	Exception<br><br>
	 */
	public void deleteNode(MxObjectID objectID) 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException, 
				MxObjectPersistenceException,
				MxUndefinedObjectException,
		        MxNodeIsLockedException,
		        MxNodeDeleteException;


	/**
	 * Checks if the specified node name is defined.<br>
	 * <br>
	 * If the node name is valid, invoke the node name's defined method<br>
	 * <br>
	 * @param		nodeName the node name to validate
	 * @return          Boolean is node name defined
	 * @exception	Exception<br><br>
	 */
	public boolean isDefinedNodeName(MxNodeName nodeName) 
		throws	MxFailedAuthenticationException,
			MxInvalidTransactionException; 

	/**
	 * Checks if the specified node is unique - meaning, if the node is added,
	 * can nodes be found by name? Can the name of the node be found
	 * with the IP address (or any other key)?  Can IP address(es) be found
	 * with the same key names?<br><br>
	 *
	 * If an IP address has an empty key, an exception is thrown.
	 *
	 *
	 * @param		tstNode	the node to check
	 * @return			Boolean is node unique
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxUndefinedNodeException<br>
	 *				MxDuplicateNodeException<br><br>
	 */
	public boolean isUniqueNode(MxNode tstNode) 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException,
				MxUndefinedNodeException,
				MxDuplicateNodeException;

	/**
	 * Modifies the managed node specified by its node.  The
	 * node is the same with the object ID.  The node may be locked when
	 * it is modified.  The lock does not have to be released.
	 *
	 * @param		tstNode	managed node to be modified
	 * @param		leaveLocked Should the node be left locked?
	 * @return		none
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxInvalidNodeOperationException<br>
	 *				MxObjectPersistenceException<br>
	 *				MxDuplicateNodeException<br><br>
	 */
	public void modifyNode(MxNode tstNode, boolean leaveLocked)
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException,
		  MxObjectPersistenceException,
				MxDuplicateNodeException, 
				MxInvalidNodeOperationException, 
		MxUndefinedNodeException,
	 	MxNodeIsNotLockedException;

	/**
	 * Returns a managed node for a specified object ID.<br><br>
	 *
	 * @param		objectID	object identifier of a managed node
	 * @param		leaveLocked	lock the node
	 * @return		managed node
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxUndefinedNodeException<br>
	 *				MxNodeIsLockedException<br><br>
	 */
	public MxNode getNode(MxObjectID objectID, boolean leaveLocked)
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException, 
				MxUndefinedNodeException,
		  MxNodeIsLockedException;

	/**
	 * Returns a managed node specified by its node name.<br><br>
	 * The node name will be an IP name or IP address.
	 *
	 * @param		nodeName	node name of the managed node
	 * @param		leaveLocked	lock the node
	 * @return		managned node
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxUndefinedNodeException<br>
	 *				MxDuplicateNodeException<br>
	 *				MxNodeIsLockedException<br><br>
	 */
	public MxNode getNodeByHostName(String nodeName, boolean leaveLocked)
		throws	MxFailedAuthenticationException,
			MxInvalidTransactionException, 
			MxUndefinedNodeException,
			MxDuplicateNodeException,
		MxNodeIsLockedException;

	/**
	 * Returns a managed node specified by its node key.<br><br>
	 * 
	 * @param		nodeKey	node key of the managed node
	 * @param		leaveLocked	lock the node
	 * @return		managned node
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxUndefinedNodeException<br><br>
	 *		MxNodeIsLocked
	 */
	public MxNode getNodeByKey(int nodeKey, boolean leaveLocked)
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException, 
				MxUndefinedNodeException,
		MxNodeIsLockedException;

	/**
	 * Returns a managed node specified by its node name or IP address.<br><br>
	 * The nodeOrHostName will be a node name or an IP address.
	 *
	 * nodeOrHostName is converted to a MxNode.
	 *
	 * The search account is the user session's user account.  The node's user
	 * is checked if it is equivalent to the user session's user.  The	
	 * NodeUserMethod is used	to check the user's generic attributes.
	 * If a nodeName is specified, then that node has to be
	 * the supplied node.  If an IPAddress is specified, then if
	 * it is supplied as the key attribute of the IP Address, in the supplied
	 * nodeName.  If it is not specified or an IP address, then the IP Address
	 * object will be added to the supplied node.
	 * If the nodeOrHostName does not have a IP object, then this 
	 * will create an IP object and attempt to assign it to the node.
	 *
	 * The returned node may have an IP address added.  The IP list
	 * of the suppled node may not equal the IP list of the return MxNode
	 *
	 * @param		nodeOrHostName the node data
	 * @param      leaveLocked lock the node
	 * @return		MxNode	The node, found in the system
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxInvalidNodeNameException<br>
	 *				MxUndefinedNodeException<br>
	 *				MxDuplicateNodeException<br>
	 *				MxNodeIsLockedException<br>
	 */
	public MxNode getNodeByNodeOrHostName(String nodeOrHostName, boolean leaveLocked)
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException,
				MxInvalidNodeNameException,
				MxUndefinedNodeException,
				MxDuplicateNodeException,
				MxNodeIsLockedException;

	/**
	 * Returns a managed node specified by its object ID.<br><br>
	 *
	 * @param		objectID	object identifier of a managed node
	 * @return		managned node
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
	 *				MxUndefinedNodeException<br><br>
	 */
	public MxNode getNodeWithWait(MxObjectID objectID)
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException, 
				MxUndefinedNodeException;

	/**
	 * Unlock a node using an object ID.<br><br>
	 *
	 * @param		objectID	object identifier of a managed node
	 * @return		none
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br>
					MxUndefinedNodeException<br>
		MxNodeIsNotLocked<br><br>
	 */
	public void unlockNode(MxObjectID objectID)
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException,MxUndefinedNodeException,
		MxNodeIsNotLockedException;

  	/**
	 * Returns a list of all defined managed node object IDs.<br><br>
	 *
	 * @return		a list of managed node object IDs
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodeIDs() 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

	/**
	 * Returns a list of all defined managed node names.<br><br>
	 *
	 * @return		a list of managed node names
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodeNames() 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

	/**
	 * Returns a list of all defined managed nodes.<br><br>
	 *
	 * @return		a list of managed node
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodes() 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

	/**
	 * Returns a list of all defined managed node object IDs for a session
	 * user.<br><br>
	 *
	 * @return		a list of managed node object IDs
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodeIDsForSessionUser() 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

	/**
	 * Returns a list of all defined managed node names for a session user.<br><br>
	 *
	 * @return		a list of managed node names
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodeNamesForSessionUser() 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

	/**
	 * Returns a list of all defined managed nodes for a session user.<br><br>
	 *
	 * @return		a list of managed nodes
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodesForSessionUser() 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

	/**
	 * Returns a list of managed node names owned by a specified user.<br><br>
	 *
	 * @param		objectID	object ID of a user
	 * @return		a list of managed node names
	 * @exception	MxInvalidTransactionException<br>
	 *				MxFailedAuthenticationException<br><br>
	 */
	public List getNodeNamesForUser(MxObjectID objectID) 
		throws	MxFailedAuthenticationException,
				MxInvalidTransactionException;

}
