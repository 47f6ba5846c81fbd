package com.hp.mx.core.controllers;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.daemon.MxInvalidTransactionException;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodemanager.MxInvalidIPAddressException;
import com.hp.mx.core.nodemanager.MxInvalidNodeNameException;
import com.hp.mx.core.nodemanager.MxNode;

import java.rmi.RemoteException;

/**
 * This controller is the one-stop-shop for discovery requests. Discovery can be initiated from 
 * any of several sources. In all cases this controller will be invoked to utilize the
 * common discovery/identification process for only one discovery mechanism.
 * 
 * 
 */
public interface DiscoveryControllerIfc extends MxControllerIfc {

	
	/**
	 * Remote form of the discovery controller, so every method also declares RemoteException. This
	 * short form sends a request that is not event based.
	 */
	public void discoverASystem(MxTransaction transaction,MxNode aNode,
								boolean runIdentification,String discSource)
	throws RemoteException,MxInvalidNodeNameException,MxInvalidTransactionException,MxInvalidIPAddressException;
	
	/**
	 * The event-based form, which may be dropped by the event settings and the exclusion ranges.
	 */
	public void discoverASystem(MxTransaction transaction,MxNode aNode,
					  boolean runIdentification,boolean isEventBased,
					  AutomationEvent origEvent,
					  String discSource)
    throws RemoteException,MxInvalidNodeNameException,MxInvalidTransactionException,MxInvalidIPAddressException;

}
