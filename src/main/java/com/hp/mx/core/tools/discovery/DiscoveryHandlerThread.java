package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.MxNode;
import com.hp.mx.core.nodemanager.MxNodeAddressableDeviceMediator;
import com.hp.mx.core.tools.discovery.components.ParseIpRanges;
import com.hp.mx.core.tools.identification.DeviceIdentificationEventData;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.List;

/**
 * Resolves every address of one requested node and either hands each resolved device to
 * identification or applies the node's stated type directly; call setDiscoveryEvent before run.
 */
public class DiscoveryHandlerThread
		implements Runnable {

	private DiscoveryEventData myDiscoveryRequest;
	/**
	 * Computed once per instance and not read by any method shown here.
	 */
	private long					addrZeroNetwork = ParseIpRanges.convert("0.255.255.255");

	private static DebugSubsystem discoveryDebug = DebugOutput.getDebugSubsystem("Discovery","If there are problems with discovery then turn this on too. See discovery and identificaiton as well");;

	/**
	 * Constructor
	 */
	public DiscoveryHandlerThread()
	{
	}

	/**
	 * @param discoveryRequest
	 */
	public void setDiscoveryEvent(DiscoveryEventData discoveryRequest) {
		myDiscoveryRequest = discoveryRequest;
	}

	public void run()
	{
		discoveryDebug.log(10, "running a discovery thread");

		// Without a request there is nothing to resolve, so the thread ends quietly.
		if (myDiscoveryRequest == null)
		{
			discoveryDebug.log(10, "discovery thread no given an event ");
			return;
		}

		//---- get the addresses of the requested node and pass them on to the resolver
		//----------------------------------------------------------------------

		AddressableDevice resolvedDevice = null;
		MxNode requestedNodeInformation = myDiscoveryRequest.getNodeToDiscover();
		assert null != requestedNodeInformation;
		String addressToUse = null;
		boolean isIPAddress = true;
		Iterator iter = null;

		// use the IPX addresses if there are any, otherwise the IP addresses
		if( requestedNodeInformation.getIPXAddressList() != null
			&&  requestedNodeInformation.getIPXAddressList().size() > 0)
		{
			// IPX addresses win whenever the list is non-empty; IP addresses are used only when
			// there are none, never a mix of both.
			isIPAddress = false;

			List allIpxs =  requestedNodeInformation.getIPXAddressList();
			if (allIpxs != null) {
				iter = allIpxs.iterator();
			}
		}
		else
		{
		    isIPAddress = true;

			List allIps =  requestedNodeInformation.getIPAddressList();
			if (allIps != null) {
				iter = allIps.iterator();
			}
		}

		// Reached when the chosen list is null, e.g. no IPX addresses and a null IP list; an empty
		// list instead just skips the loop.
		if (iter == null)
		{
		    discoveryDebug.log(5, "Error: No addresses to add in discovery?");
		    return;
		}

		AddressableDevice lastResolvedDevice = null;

		//---- loop through the possible multiple IP address on this object

		while (iter.hasNext())
		{
		    String curIp = (String)iter.next();
		    // Null entries in the address list are skipped rather than ending the run.
		    if (curIp != null)
		    {
		        addressToUse = curIp;

				//---- create a resolver and feed it the address and the address type
				if (discoveryDebug.check(15) == true) {
					discoveryDebug.log(15, "Process Discover request for node named: "
							+ requestedNodeInformation.getNetworkName()
							+ " address " + addressToUse);
				}

				// requestedNodeInformation is the node from the discovery
				// request; it is also used in the update call at the end of
				// this method once resolved.
				DiscoverySystemResolver resolver = new DiscoverySystemResolver(
						requestedNodeInformation.getNetworkName(),
						addressToUse, isIPAddress);

				// get all data around the device
				resolvedDevice = resolver.startNodeResolving();

				if (resolvedDevice == null)
				{
					discoveryDebug.log(5, "resolved device was Null!!");
					continue;
				}

				// Compares by identity: consecutive addresses that resolve to the same device
				// object are handled only once, but the same device reached again after a
				// different one is handled again.
				if (lastResolvedDevice == resolvedDevice)
				{
				    discoveryDebug.log(5, "resolved device same as last, must have source with multiple IPs");
				    continue;
				}

				lastResolvedDevice = resolvedDevice;

				// record the discovery source on a pending device that has none yet
				if (myDiscoveryRequest.getDiscoverySource() != null
						&& resolvedDevice.isDevicePending()
						&& resolvedDevice.getDeviceProperty("discovery.source") == null) {
					resolvedDevice.setDeviceProperty("discovery.source",
							myDiscoveryRequest.getDiscoverySource());
				}

				// Saves the device before the identification event is fired, so the identification
				// handler sees the stored state.
				resolvedDevice.update(true);

				if (myDiscoveryRequest.getShouldRunId())
				{
					discoveryDebug.log(15, "Going to run identification now..."
							+ addressToUse);
					// pass the source event so we can manually craft the
					// response
					if (myDiscoveryRequest.getSourceEventData() != null) {
						resolvedDevice
								.addEventToDeviceAddQueue(myDiscoveryRequest
										.getSourceEventData());
					}
					// put the device into the event information
					DeviceIdentificationEventData idData = new DeviceIdentificationEventData(
							resolvedDevice, requestedNodeInformation,
							myDiscoveryRequest.getDiscoverySource());
					GenericEvent identifyEvent = new GenericEvent(
							this,
							DiscoveryController.AUTOMATION_EVENT_FOR_DISCOVERY_ID_REQUEST,
							idData);
					InterconnectEngine engine = InterconnectEngine
							.getDefaultEngine();
					engine.fireEvent(identifyEvent);
				} else {
					// Without identification, type, subtype and model come straight from the
					// request.
					resolvedDevice.setProductType(requestedNodeInformation
							.getDeviceType());
					resolvedDevice.setProductSubType(requestedNodeInformation
							.getDeviceSubType());
					resolvedDevice.setProductModel(requestedNodeInformation
					        .getModel());

					// check again if we are still pending (ID might have
					// resolved device into a type)
					if (resolvedDevice.isDevicePending()) {
						discoveryDebug
								.log(10,
										" manual discovery - no ID specified, need to add "
												+ resolvedDevice);
						resolvedDevice.addDevice();
					}
					MxNodeAddressableDeviceMediator
							.updateAddressableDevice(requestedNodeInformation,
									resolvedDevice);
					// Saves again after the mediator has copied the node's data onto the device.
					resolvedDevice.update(true);
				}
			}
		}
	}
}
