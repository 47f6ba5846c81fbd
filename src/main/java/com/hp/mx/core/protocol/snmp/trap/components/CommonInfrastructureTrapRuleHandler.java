package com.hp.mx.core.protocol.snmp.trap.components;

import com.hp.mx.core.alertmanager.AlertSeverity;
import com.hp.mx.core.alertmanager.AlertState;
import com.hp.mx.core.alertmanager.UndefinedAlertTypeException;
import com.hp.mx.core.controllers.AlertController;
import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.trap.TrapInfo;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.exceptions.MxException;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class CommonInfrastructureTrapRuleHandler {

	/**
	 * A static list shared by all handler instances; it holds ids of recently noticed traps so
	 * duplicates within expireTime are suppressed. It is not synchronized as a unit, so concurrent
	 * callers can interleave clean, check and add.
	 */
	static Vector trapVec = new Vector(1);
	static int expireTime = 5*60*1000;
	static DebugSubsystem snmpTrapDebug	= null;
	static {
	    snmpTrapDebug = DebugOutput.getDebugSubsystem( "SNMPTraps" );
	    
	    //Determine expire time
		expireTime = (new Integer(GlobalSettings.getProperty("containerTrapFilterTimeoutMS", "300000"))).intValue();
	}
	
	/**
	 * Static but set on every call to buildIdString, so concurrent traps overwrite each other's
	 * value.
	 */
	static String E_SUID	=	null;	
	
	class TrapQueueElem {
		String id;
		long time;
		
		TrapQueueElem(String inId) {
			id = inId;
			time = System.currentTimeMillis();
		}
		
		public String getId() { return id; }
		public long getTime() { return time; }

		public boolean isElementExpired(long expireTime) {
			boolean retval = false;
			//if current time > (this elem's time + expire time) then we're expired
			if((System.currentTimeMillis() - time) > expireTime) {
				retval = true;
			}
			return retval;
		}
	}
	
	private void cleanTrapVector() {
		if(snmpTrapDebug.check( 30 ))
			DebugOutput.log(snmpTrapDebug, 30, "in CommonInfrastructureTrapRuleHandler.cleanTrapVector - expireTime: " + expireTime);	
		for(int i = 0; i < trapVec.size(); i++) {
			TrapQueueElem tqe = (TrapQueueElem)(trapVec.elementAt(i));
			if(tqe.isElementExpired(expireTime)) {
				trapVec.removeElementAt(i);
				// Steps back so the element that shifted into slot i after the removal is not
				// skipped.
				i--;
			}
		}
	}
	
	public boolean isTrapInQueue(String id) {
		boolean retval = false;
		for(int i = 0; i < trapVec.size(); i++) {
			TrapQueueElem tqe = (TrapQueueElem)(trapVec.elementAt(i));
			if((tqe.getId()).equals(id)) {
				retval = true;
				break;
			}
		}
		return retval;
	}
	
	private void addTrapToQueue(String trapId) {
		//We want to add this to the trap queue - we need a data structure that can have expired
		//elements removed by iterating through a list so we use a vector
		TrapQueueElem tqe = new TrapQueueElem(trapId);
		trapVec.addElement(tqe);
	}
	
	private String buildIdString(TrapInfo trap, TrapProcessor.TrapDbData dbData) {
		//If we don't end up with a uniqueid string then we do nothing for this trap
		String trapId = null;
		String RUID = null;
		String ESN = null;
		String RSN = null;
		String R_SUID = null;		
		E_SUID = null;		
		// When a varbind appears more than once, the last occurrence wins.
		for(int i = 0; i < trap.getTrapVarbindCount(); i++) {
		    String varbindName = trap.getTrapVarbindName(i);
		    
		    if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.2.1.1.3")) {//RUID
		    	RUID = trap.getTrapVarbindValue(i);
			} else if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.3.1.1.1.7")) {//ESN
				ESN = trap.getTrapVarbindValue(i);
			} else if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.2.1.1.4")) {//RSN
				RSN = trap.getTrapVarbindValue(i);
			} else if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.3.1.1.1.15")) {//E_SUID
				E_SUID = trap.getTrapVarbindValue(i);
			} else if(varbindName.startsWith("1.3.6.1.4.1.232.22.2.2.1.1.5")) {//R_SUID
				R_SUID = trap.getTrapVarbindValue(i);
			}				
		}
		
		//Build the id from the trap name and the identifying varbinds
		trapId = dbData.getTrapName();
		if(RUID != null)
			trapId += RUID;
		if(ESN != null)
			trapId += ESN;
		if(E_SUID != null)
			trapId += E_SUID;
		else
			trapId += R_SUID;

		if(snmpTrapDebug.check( 25 ))
			DebugOutput.log(snmpTrapDebug, 25, "in CommonInfrastructureTrapRuleHandler - trapId: " + trapId);		
		
		return trapId;
	}
	
	private void createNoticeForTrap(String trapId, TrapInfo trap, AlertSeverity severity_id, boolean bService, TrapProcessor trapProc, TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding, Device sourceDev) {
		Vector VarBindList = new Vector(1);
		Connection con = null;
		// -1 means no alert was created; trap and varbind data are written only after a successful
		// add.
		int tmpNoticeId = -1;
		
		if(snmpTrapDebug.check( 25 ))
			DebugOutput.log(snmpTrapDebug, 25, "in CommonInfrastructureTrapRuleHandler - Adding trap to queue");		
		//Add this trap to the queue
		addTrapToQueue(trapId);

		//Create the alert for this trap
		if(snmpTrapDebug.check( 25 ))
			DebugOutput.log(snmpTrapDebug, 25,"Generating Trap Notice for trap: " + dbData.getTrapName());

		//OK, now we will try adding the notice 
		AlertSeverity ns = dbData.getNoticeSeverity();

		//Setting severity based on bService
		if((severity_id == null) && (bService)) {
		    // Severity is derived only when none is given and bService is set; otherwise null may
		    // be passed on unchanged.
		    severity_id = TrapProcessor.severityChecked(ns.getNoticeSeverity(), bService);
		}
		String noticeStr = "Trap." + dbData.getTrapName();
		try {
		    	tmpNoticeId = AlertController.getDefaultController().addNewAlert(noticeStr, AlertState.ACTIVE, severity_id, sourceDev);
				trapProc.setNoticeId(tmpNoticeId);
		} catch (UndefinedAlertTypeException ne) {
			String msg = "Notice Exception on" + noticeStr;
			DebugOutput.log(snmpTrapDebug,3 , msg);
			snmpTrapDebug.exception(ne);
		} catch (MxException ne) {
			String msg = "Notice Exception on" + noticeStr;
			DebugOutput.log(snmpTrapDebug,3 , msg);
			snmpTrapDebug.exception(ne);
		}
		
		//Add trap and trapvarbinds data to the database
		if(tmpNoticeId != -1) {
			try {				
				con = DatabaseManager.getDefaultDatabase().getConnection("protocol.snmp.trap.components.TrapProcessor:106");
				int rec_id = TrapProcessor.addTrapData(con, dbData.getTrapId(), tmpNoticeId, trap);
				int nVarbindCount = trap.getTrapVarbindCount();
				for (int i=0; i < nVarbindCount; i++) {
					int ret_status = TrapProcessor.addVarbindData(con, rec_id, i, 0, VarBindList, trap);
					if (ret_status == -1)
					{
						// Stops storing varbinds at the first failure; the ones already stored
						// remain.
						break;
					}
				}
				trapProc.setVarBindList(VarBindList);
			} catch (SQLException e) {
						e.printStackTrace();
			} finally {
				try {
					// Runs even when getConnection failed and con is still null.
					DatabaseManager.getDefaultDatabase().releaseConnection(con);
				} catch (SQLException sqle) {
					sqle.printStackTrace();
				}
			}
		}
		// push this trap into the trap forwarding queue.
		if (trapForwarding != null) {
			// Forwarding happens even when alert creation failed.
			TrapProcessor.pushTrapFwdQueue(trapForwarding);
		}
	}
	
	public int filterTrap(TrapInfo trap, AlertSeverity severity_id, boolean bService, TrapProcessor trapProc, TrapProcessor.TrapDbData dbData, TrapForwarding trapForwarding, Device sourceDev) {
		int retval = 0;
		String trapId = buildIdString(trap, dbData);
		if(trapId != null) {
			// 2 means a duplicate was suppressed; it changes to 1 once a notice is created.
			retval = 2;
			//Clean the queue of elements that have exceeded their lifespan
			cleanTrapVector();
			//If not in queue, add it and continue with process for this trap
			if(!isTrapInQueue(trapId)) {
				createNoticeForTrap(trapId, trap, severity_id, bService, trapProc, dbData, trapForwarding, sourceDev);
				retval = 1;
			} else {
				if(snmpTrapDebug.check( 25 ))
					DebugOutput.log(snmpTrapDebug, 25, "in CommonInfrastructureTrapRuleHandler - Not adding trap to queue");		
			}
		}
		return retval;
	}
    
    public final static int	TRAP_ASSOCTYPE_RACK			=	0;
    public final static int	TRAP_ASSOCTYPE_ENCLOSURE	=	1;    

}
