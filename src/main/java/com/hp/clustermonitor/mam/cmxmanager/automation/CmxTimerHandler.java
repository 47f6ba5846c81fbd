/*
 * Periodically checks each running CMX entry that DataManager keeps, and either sends it an
 * IsAlive request or marks it as unknown in its scope status. registerEvents subscribes the
 * handler to timer messages and starts the construction's timer with the interval from
 * setInterval, so setInterval has to be called first; deRegisterEvents undoes both. Each event
 * goes to processTimerEvent, which counts down every entry's timer value. When a value reaches
 * zero, it either fires a named GenericEvent carrying the entry's request or sets each matching
 * cluster- and node-level status in the entry's scope to UNKNOWN.
 */
package com.hp.clustermonitor.mam.cmxmanager.automation;

import com.hp.clustermonitor.cmx.CmxRequest;
import com.hp.clustermonitor.mam.mammanager.data.DataManager;
import com.hp.clustermonitor.mam.mammanager.profiles.ClusterObjectStatus;
import com.hp.clustermonitor.mam.mammanager.profiles.NodeObjectStatus;
import com.hp.clustermonitor.mam.mammanager.profiles.RedwoodObjectStatus;
import com.hp.clustermonitor.mam.mammanager.profiles.RunningCMX;
import com.hp.clustermonitor.mam.mammanager.profiles.ScopeStatus;
import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.AutomationListener;
import com.hp.mx.core.automation.GenericEvent;
import com.hp.mx.core.automation.InterconnectEngine;
import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.automation.Message;
import com.hp.mx.core.automation.NetAutomationEventRequest;
import com.hp.mx.core.nodemanager.DeviceStatusType;

import java.util.Vector;

public class CmxTimerHandler extends ManagementAutomatableAdapter
		implements AutomationListener {
	
    String language = null;
    int    redwoodAccess = 0;
    String name = null;
    int startScopeID = -1;
    int stopScopeID  = -1;
    NetAutomationEventRequest nte = null;
    boolean timerActive = true;
    static Vector dvVector = null;
    int interval = 0;
	
	/** Seconds between two checks (the construction's timer). */
	public void setInterval(int i) {
		interval = i;
	}

	public void registerEvents() {
		// The sink is added before the timer starts, so the handler is already subscribed when the
		// first tick can arrive.
		addEventSink(this, Message.TIMER_ID);
		getConstruction().startTimer(interval);
	}

	public void deRegisterEvents() {
		// Mirrors registerEvents: the sink is removed and the construction's timer is stopped.
		removeEventSink(this, Message.TIMER_ID);
		getConstruction().stopTimer();
	}

	/**
	 * Every event delivered here is treated as a timer tick; the event itself is not inspected.
	 */
	public void eventOccurred(AutomationEvent ae) {
		processTimerEvent();
	}

	public String ComponentName() {
		return new String("CmxTImerHandler");
	}

	public void destroy() {
	}

	/**
	 * Returns true whatever path the call comes from.
	 */
	public boolean determineOutputState(boolean comingFromPath) {
		return true;
	}

	// process the timer.  Check all active cmx objects to see if
	// their count has expired and issue an 'IsAlive' request if it
	// has.  The cmx request is added to the event.

	void processTimerEvent()
	{
	   String cmxname = null;
	   String nodeName = null;
	   String clusterName = null;
	   CmxRequest cmxReq = null;
	   String cmxName = null;
           int cmxStatus = 0;

	   RunningCMX            cmx = null;
	   // The list is read again on each tick; a null list makes the tick do nothing.
	   Vector runningList = DataManager.dataManager.getCMXRunningList();
	   if (runningList != null) {
		for (int index = 0; index < runningList.size(); index++) {
			cmx = (RunningCMX) runningList.elementAt(index);
			// The count is stored back, so it runs down one per tick. A value of 1 reaches zero
			// this tick, and 0 stays 0, so it fires on every tick.
			int cmxTimer = cmx.getTimerVal();
			if (cmxTimer > 0) {
				cmx.setTimerVal(--cmxTimer);
			}
			// Example: an entry with timer value 3 stores 2, then 1, then 0, so it acts on the
			// third tick. The IsAlive branch resets the timer, while the other branch leaves it at
			// 0, so the scope marking repeats on every tick until the running state changes.
			if (cmxTimer == 0) {
			   cmxReq = cmx.getCMX();
			   int cmxState = cmx.getRunningState();
			   // Only running state 300 gets an IsAlive request; any other state sends nothing and
			   // instead marks the entry unknown.
			   if (cmxState == 300) {
				cmxReq.setRequest("IsAlive");
				cmxname = cmx.getName();
				// The event name is the fixed prefix plus the entry's name, and the request object
				// is passed with the event.
				String eventstring = "compaq.clustermonitor."+cmxname;
				InterconnectEngine.maEngine.fireEvent(new GenericEvent(this, eventstring, cmxReq));
				// If the state is still not 300 when the restarted count next reaches zero, that
				// expiry takes the else branch and marks the entry unknown.
				cmx.setRunningStateToWaiting();
				cmx.resetTimer();
			   } else {
				// mark the status of this cmx as unknown
				//  in its scope
				   cmxname = cmx.getName();
				   String cmxScope = cmx.getScopeId();
				   // The lookup uses the entry's scope id; when there is no status for that scope,
				   // nothing is marked.
				   ScopeStatus scopeStatus = DataManager.dataManager.getScopeStatus(cmxScope);
				   if (scopeStatus != null) {
		                    int rtn = 100;
			            Vector clusterStatusList = null;
		                    Vector clusterOnlyCmxList = null;
				    Vector nodeStatusList = null;
				    Vector nodeCMXStatusList = null;
			            Vector cmxList = null;
		                    Vector nodeList = null;
		                    Vector nodecmxList = null;
		                    ClusterObjectStatus clusterObjectStatus = null;
                		    NodeObjectStatus nodeObjectStatus = null;
		                    int clusterStatus = 0;
     		               	    int nodeStatus = 0;
	     		            // Matching is by name, first in each cluster's own CMX list and then
	     		            // in the CMX list of each node in that cluster. A status is written
	     		            // only when it is not already UNKNOWN.
	     		            Vector clusterList = scopeStatus.getClusterStatusList();
		                    if (clusterList != null) {
	                		for (int clusterindex = 0; clusterindex < clusterList.size(); clusterindex++) {
	                    	clusterObjectStatus = (ClusterObjectStatus)clusterList.elementAt(clusterindex);
	                        cmxList = clusterObjectStatus.getClusterCMXStatusList();
	                        if (cmxList != null) {
				   	   for (int aindex = 0; aindex < cmxList.size(); aindex++) {
                    				RedwoodObjectStatus cmxObjStatus = (RedwoodObjectStatus) cmxList.elementAt(aindex);
                    				if (cmxname.equals(cmxObjStatus.getName())) {
							// found the cmx to be updated.
                        					if (cmxObjStatus.getStatus() != DeviceStatusType.UNKNOWN.getStatusNumValue()) {
								  cmxObjStatus.setStatus(DeviceStatusType.UNKNOWN.getStatusNumValue());
                        					}
                    				}
                			   }
	                		   // The node lists are walked only for clusters whose cluster-level
	                		   // CMX list is non-null.
	                		   nodeList = clusterObjectStatus.getNodeStatusList();
                			   for (int bindex = 0; bindex < nodeList.size(); bindex++) {
                    				nodeObjectStatus = (NodeObjectStatus)nodeList.elementAt(bindex);
                    				nodecmxList = nodeObjectStatus.getCMXStatusList();
			                        for (int cindex = 0; cindex < nodecmxList.size(); cindex++) {
                    				RedwoodObjectStatus cmxObjStatus = (RedwoodObjectStatus) nodecmxList.elementAt(cindex);
                    				if (cmxname.equals(cmxObjStatus.getName())) {
                        					// found the cmx to be updated.
                        					if (cmxObjStatus.getStatus() != DeviceStatusType.UNKNOWN.getStatusNumValue()) {
                            						cmxObjStatus.setStatus(DeviceStatusType.UNKNOWN.getStatusNumValue());
                        					}
                    				}
                			   	}
                			   }
	                        }
	                    } // end for
			    // Stores the same entry back at its index; this runs only when the scope has a
			    // cluster list.
			    runningList.setElementAt(cmx, index);			
	                  } 
			}
		    } // else

		    // Runs once for each entry that reached zero on this tick, in either branch, and
		    // writes the whole list back to DataManager.
		    DataManager.dataManager.setCMXRunningList(runningList);
		 }
	      }
	   }
	}
}
