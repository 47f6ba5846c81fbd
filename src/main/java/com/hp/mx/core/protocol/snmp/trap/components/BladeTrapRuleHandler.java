/*
 * Resolves the blade device that a blade trap refers to and hands the trap to the shared
 * infrastructure handler, which raises the notice and drops repeats within its timeout.
 * getSourceBladeDevice is also used by the blade-removed handler. It reads the slot number and the
 * enclosure serial from the varbinds, looks up the enclosure by serial through the node
 * associations, and takes the device in that slot. If that fails, it falls back to the container
 * of the device at the trap's sender address.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.nodemanager.AddressableDevice;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

public class BladeTrapRuleHandler extends GenericTrapRuleHandler {

    //
    //	Class Attributes
    //
    
    public static DebugSubsystem snmpTrapDebug	= null;

    static {
	    snmpTrapDebug = DebugOutput.getDebugSubsystem( "SNMPTraps" );
    }
    
	/**
	 * Returns null when neither the slot lookup nor the address fallback finds a device. Varbind
	 * names are matched by prefix, so indexed instances of these OIDs match, and if a name occurs
	 * twice the last value wins.
	 */
	public static Device getSourceBladeDevice(TrapInfo trap) {
		Integer bladePos = null;
		String enclSerial = null;
		Device sourceDev = null;
		
		for(int i = 0; i < trap.getTrapVarbindCount(); i++) {
		    String varbindName = trap.getTrapVarbindName(i);
		    if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.4.1.1.1.8")) {//Slot in enclosure
				bladePos = new Integer(trap.getTrapVarbindValue(i));
			} else if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.3.1.1.1.7")) {//enclosure serial number
				enclSerial = trap.getTrapVarbindValue(i);
			}
		}
		
		if(snmpTrapDebug.check( 25 ))
			DebugOutput.log(snmpTrapDebug, 25, "in BladeTrapRuleHandler bladePos: " + bladePos + " enclSerial: " + enclSerial);		
		
		// The enclosure lookup needs both the slot and the serial; if either is missing, control
		// goes straight to the address fallback.
		if(bladePos != null && enclSerial != null) {
		    NodeAssociationsManager myNodeAssociationsManager = null;
			Device enclDev = null;			
			try {
			    myNodeAssociationsManager = NodeAssociationsManager.getDefaultManager();			    
			    int theEnclDeviceKey = myNodeAssociationsManager.getAssociatedDeviceKey( enclSerial, 14 );
			    enclDev = Device.getDeviceById(new Integer(theEnclDeviceKey));
			} catch (NodeAssociationsPersistenceException nape) {
				DebugOutput.log(snmpTrapDebug, 25,"NodeAssociationsPersistenceException in bladetraprulehandler "+nape);		    
			}
			if(enclDev != null) {			    
				NodeAssociations myNodeAssociations	= myNodeAssociationsManager.getNodeAssociations( enclDev.getDeviceDbKey() );
				sourceDev = myNodeAssociations.getDeviceBySlotNumber( bladePos );				
			}
		}
		
		// The fallback takes the device registered at the trap's source address, then its
		// container for the same code, 14, used in the enclosure lookup.
		if(sourceDev == null) {
			Device	trapDevice	=	null;
			trapDevice	=	AddressableDevice	.	getDeviceByIpAddress(trap.getTrapStackAddress());											
			if(trapDevice != null)
				sourceDev = trapDevice.getContainer(14);			
		}
		return sourceDev;
	}
    
    public int filterTrap(TrapInfo trap, AlertSeverity severity_id, boolean bService, TrapProcessor trapProc, TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding) {
		int retval = 0;
		//get the source device
		Device sourceDev = getSourceBladeDevice(trap);
		
		// If no blade is resolved, 0 is returned. Otherwise the shared handler returns 1 for a new
		// notice or 2 for a repeat within its timeout.
		if(sourceDev != null) {
		    //use CommonInfrastructureTrapRuleHandler to make notice
		    CommonInfrastructureTrapRuleHandler commonHandler = new CommonInfrastructureTrapRuleHandler();
		    retval = commonHandler.filterTrap(trap, severity_id, bService, trapProc, dbData, trapForwarding, sourceDev);
		    
		}

		return retval;
	}
}
