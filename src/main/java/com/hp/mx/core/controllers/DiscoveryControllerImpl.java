package com.hp.mx.core.controllers;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.event.MxRemoteEventListener;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.objectmodel.MxObjectPersistenceException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * This controller is the one-stop-shop for discovery requests. Discovery can be initiated from 
 * any of several sources. In all cases this controller will be invoked to utilize the
 * common discovery/identification process for only one discovery mechanism.
 * 
 * 
 */
public class DiscoveryControllerImpl extends UnicastRemoteObject implements DiscoveryControllerIfc  {
	
		
	/**
	 * All remote instances share the one default controller, so they share its identifier list and
	 * global settings.
	 */
	private DiscoveryController myController;
	

	/**
	 * Remote wrapper around the default discovery controller.
	 * @throws MxObjectPersistenceException 
	 * @throws RemoteException 
	 */
	public DiscoveryControllerImpl() throws MxObjectPersistenceException,RemoteException {
		// A failed creation in getDefaultController yields null here rather than an exception.
		myController = DiscoveryController.getDefaultController();
	}
	

	
	/**
	 * Startup a discovery event for the specified node. This discovery event in turn will be
	 * consumed by the discovery engine and retrieve properties and new nodes. 
	 * 
	 * The initial node in this case should be as complete and accurate as possible to
	 * result in the highest probability of successful identification.
	 * @param transaction The transaction.
	 * @param aNode The node to discover
	 * @param runIdentification whether to run the identification routines on this node
	 * @param discSource the source that requested the discovery
	 * @throws MxInvalidNodeNameException 
	 * @throws MxInvalidTransactionException 
     * @throws MxInvalidIPAddressException 
	 */
	public void discoverASystem(MxTransaction transaction,MxNode aNode,boolean runIdentification,
			String discSource)
    throws RemoteException,MxInvalidNodeNameException,MxInvalidTransactionException,MxInvalidIPAddressException {
		
		// Forwarded unchanged; exceptions from the controller reach the remote caller as thrown.
		myController.discoverASystem(transaction,aNode,runIdentification,discSource);

	}
	public void discoverASystem(MxTransaction transaction,MxNode aNode,
            boolean runIdentification,boolean isEventBased, 
            AutomationEvent origEvent,
            String discSource)
    throws RemoteException,MxInvalidNodeNameException,MxInvalidTransactionException,MxInvalidIPAddressException {

        myController.discoverASystem(transaction,aNode,runIdentification,isEventBased,origEvent,discSource);
    }

	/**
	 * Listeners are not stored, so registering one has no effect and it receives no events.
	 */
	public void addListener(MxRemoteEventListener in_Listener) throws RemoteException
	{
		//do nothing
	}
	/**
	 * Nothing is registered, so there is nothing to remove.
	 */
	public void removeListener(MxRemoteEventListener in_Listener) throws RemoteException
	{
		//do nothing
	}
}
