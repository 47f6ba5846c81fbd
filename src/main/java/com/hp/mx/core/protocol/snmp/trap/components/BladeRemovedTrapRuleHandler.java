/*
 * Handles a blade-removed trap. It finds the blade the trap refers to and passes it to the shared
 * infrastructure handler, which raises the notice and drops repeats. It then detaches that blade
 * from the topology tree if the blade still has a parent. It returns the shared handler's result,
 * or 0 when no blade is resolved.
 */
package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.NodeAssociations;
import com.hp.mx.core.nodemanager.NodeAssociationsManager;
import com.hp.mx.core.nodemanager.NodeAssociationsPersistenceException;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

public class BladeRemovedTrapRuleHandler extends GenericTrapRuleHandler {

    //
    //	Class Attributes
    //
    
    public static DebugSubsystem snmpTrapDebug	= null;

    static {
	    snmpTrapDebug = DebugOutput.getDebugSubsystem( "SNMPTraps" );
    }

    
    public int filterTrap(TrapInfo trap, AlertSeverity severity_id, boolean bService, TrapProcessor trapProc, TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding) {
	int retval = 0;
	//get the source device
	Device sourceDev = BladeTrapRuleHandler.getSourceBladeDevice(trap);
	if(snmpTrapDebug.check(25))
		DebugOutput.log(snmpTrapDebug, 25, "in BladeRemovedTrapRuleHandler - source Device: " + sourceDev);
	
	// With no source device, no notice is made, the topology is left untouched and 0 is returned.
	if(sourceDev != null) {
	    //use CommonInfrastructureTrapRuleHandler to make notice
	    CommonInfrastructureTrapRuleHandler commonHandler = new CommonInfrastructureTrapRuleHandler();
	    retval = commonHandler.filterTrap(trap, severity_id, bService, trapProc, dbData, trapForwarding, sourceDev);
	    
	    //Now remove the blade from topology tree
	    try {		
		// The topology removal runs even when the shared handler treated the trap as a repeat
		// (result 2), since its result is not checked here.
		NodeAssociationsManager myNodeAssociationsManager	= NodeAssociationsManager.getDefaultManager();
		NodeAssociations		myNodeAssociations			= myNodeAssociationsManager.getNodeAssociations( sourceDev.getDeviceDbKey() );
		
		Device parent = myNodeAssociations.getParent();
		// Only a blade that still has a parent is removed from the topology.
		if(parent != null ) {
		    myNodeAssociationsManager.removeBladeFromTopology( sourceDev.getDeviceDbKey());
		}
		
	    } catch (NodeAssociationsPersistenceException nape) {
		// A persistence failure is only logged, and the handler still returns the shared handler's
		// result.
		DebugOutput.log(snmpTrapDebug, 25,"NodeAssociationsPersistenceException in bladetraprulehandler "+nape);		    
	    }
	    
	}
	
	return retval;
    }
}
