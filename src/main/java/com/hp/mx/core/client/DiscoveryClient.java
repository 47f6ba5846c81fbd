package com.hp.mx.core.client;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.subjects.usermanager.MxUndefinedUserException;
import com.hp.mx.exceptions.MxFailedAuthenticationException;

/**
 * Provides the interface for presentations to get access to Discovery
 * functionality in MX Core Services.  These methods also will be available
 * through the parent interfaces.
 *
 * @see     MxClient
 */
public interface DiscoveryClient extends MxClient {

	/**
	 * Discover a system with a given node
	 * <br><br>
	 * Discovers a system and, optionally, identifies it<br>
	 * The specified node is a "seed" that will trigger the collection task.
	 *
	 * The task can be completed in two ways:
	 * (1) runIdentification is false - identification will not be part of 
	 *		the process.
	 * (2) runIdentification is true - identification will be run and
	 *		its specified tasks will run.
	 *
	 * If identification is run and the discovery task is part of the
	 * <i>Deferred Management Tasks</> task set, these tasks will run also
	 *
	 * A discovered system will produce a system node of those discovered.
	 * The system node will be setup with all of its matching system task categories
	 * that are included as <i>Initial Management Tasks</i>
	 * 
	 * The node indicated on the discovery task can be a new node (not in the database), 
	 * a default node (in the database), or a system node (in the database).
	 * 		
	 * If the node is a new node, it is deleted after the discovery
	 *    task has finished.
	 * If the node being discovered is a default node, then the results of
	 * 		any identification task will be applied to it.  The identified node will
	 * 		have the system node's matching system categories added and
	 * 		the system categories will execute on this node.  The discovered
	 * 		device IP's - rooted off of the system node will become
	 * 		child IP's of the Default node. The range of the system node
	 * 		is not inherited to the matched default node.
	 * If the node being discovered is a system node, then the discovered
	 * 		device IP's are rooted off of the system node.  
	 * 
	 * The system node's task status is updated with one of the following values: 
	 * "Finished - No Matching Device", "Finished - No Newly Discovered Systems",
	 * "Finished - Did not Identify a System", or "Finished - Discovered a New System".
	 *  
	 * @param	aNode	the node
	 * @param	runIdentification	run identification task
	 * @param	discSource where the discovery request came from
	 *              (either a helper event or another discovery level)
	 ****************************************************************************/
	public void discoverASystem(MxNode aNode, boolean runIdentification, String discSource) 
	    throws MxInvalidNodeNameException,
	           MxUndefinedUserException,
	           MxInvalidTransactionException,
	           MxFailedAuthenticationException,
	           MxInvalidIPAddressException;

	/**
	 * Discover a system with a given node
	 * <br><br>
	 * Discovers a system and, optionally, identifies it<br>
	 * The specified node is a "seed" that will trigger the collection task.
	 *
	 * The task can be completed in two ways:
	 * (1) runIdentification is false - identification will not be part of 
	 *		the process.
	 * (2) runIdentification is true - identification will be run and
	 *		its specified tasks will run.
	 *
	 * If identification is run and the discovery task is part of the
	 * <i>Deferred Management Tasks</> task set, these tasks will run also
	 *
	 * A discovered system will produce a system node of those discovered.
	 * The system node will be setup with all of its matching system task categories
	 * that are included as <i>Initial Management Tasks</i>
	 * 
	 * The node indicated on the discovery task can be a new node (not in the database), 
	 * a default node (in the database), or a system node (in the database).
	 * 		
	 * If the node is a new node, it is deleted after the discovery
	 *    task has finished.
	 * If the node being discovered is a default node, then the results of
	 * 		any identification task will be applied to it.  The identified node will
	 * 		have the system node's matching system categories added and
	 * 		the system categories will execute on this node.  The discovered
	 * 		device IP's - rooted off of the system node will become
	 * 		child IP's of the Default node. The range of the system node
	 * 		is not inherited to the matched default node.
	 * If the node being discovered is a system node, then the discovered
	 * 		device IP's are rooted off of the system node.  
	 * 
	 * The system node's task status is updated with one of the following values: 
	 * "Finished - No Matching Device", "Finished - No Newly Discovered Systems",
	 * "Finished - Did not Identify a System", or "Finished - Discovered a New System".
	 *  
	 * @param	aNode	the node
	 * @param	runIdentification	run identification task
	 * @param	isEventBased indicates whether this discover happened 
	 *              by an event (true) or not. (runDiscoverySystem or
	 *              runIdentifySystem)
	 * @param	origEvent the originating event
	 * @param	discSource where the discovery request came from (Manual, Startup,
	 *               NodeAdd, NodeChange, Helper Event, etc.)
	 ****************************************************************************/
	public void discoverASystem(MxNode aNode, boolean runIdentification, 
	                            boolean isEventBased, AutomationEvent origEvent, 
	                            String discSource) 
	    throws MxInvalidNodeNameException,
	           MxUndefinedUserException,
	           MxInvalidTransactionException,
	           MxFailedAuthenticationException,
	           MxInvalidIPAddressException;

}
