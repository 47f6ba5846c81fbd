/*
 * Keeps a process-wide set of IP addresses to skip, reached through a lazily created singleton.
 * Callers add and remove addresses and ask whether one is blocked. Hits and the table size are
 * reported to the tracer.
 */
package com.hp.mx.core.tools.datacollection.collectors;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.Hashtable;

public class CollectorIgnoreIPList {

	/**
	 * Each address is stored as both key and value, so the value lookup in checkIPAddress matches
	 * the same entries a key lookup would. Hashtable rejects null, so a null address cannot be
	 * added.
	 */
	private Hashtable myBlockedIPTable = new Hashtable();

	private static CollectorIgnoreIPList _instance;

    // Constants
    private final static String TRACER_NAME = "CollectorIgnoreIPList";
    private final static MxTracer dbg = new MxTracer(TRACER_NAME);
    
   
	/**
	 * Constructor
	 */
	private CollectorIgnoreIPList() {
		
	}
		
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CollectorIgnoreIPList getInstance() {
		
		if(_instance == null) {
			
			_instance = new CollectorIgnoreIPList();
		}
		
		return _instance;
	}

	public void addIPAddress(String ip){
		myBlockedIPTable.put(ip, ip);
	}
	
	public void removeIPAddress(String ip){
		myBlockedIPTable.remove(ip);
	}

	public boolean checkIPAddress(String ip){
		boolean isIPinList = false;
		
		isIPinList = myBlockedIPTable.contains(ip);
		
		if (isIPinList) {
			dbg.log("Blocked IP Address is " + ip);
		}
		
		return isIPinList;
	}	

	public void dumpContents () {
		if (myBlockedIPTable.isEmpty() == false) {
            dbg.log("Blocked IP's Available. Total blocked Ips are " + myBlockedIPTable.size());
		} else {
	        dbg.log("No Blocked IPs");
		}
		
	}
	
}
