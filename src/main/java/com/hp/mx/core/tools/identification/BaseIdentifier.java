package com.hp.mx.core.tools.identification;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.nodemanager.MxOsNames_t;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

/**
 * 
 * <pre>
 * Basic Implementation for the IdentifierIfc
 * </pre>
 *
 */
public abstract class BaseIdentifier implements IdentifierIfc, MxOsNames_t {
	/**
	 * Set per worker through setThreadIdentifier and used by subclasses to tag debug output.
	 */
	protected String myThreadIdentifier = "";

	/*
	 * data for GENERIC plug in runtime management
	 */
	private long myTotRunTime = 0;
	/**
	 * These run statistics are only stored here; callers decide when to increment and update them.
	 */
	private long myRunCnt = 0;
	private long myLastStartTime = 0;
	private String myName = "";
   /**
    * Shared debug channel for every identifier subclass.
    */
   public static DebugSubsystem myDebug = DebugOutput.getDebugSubsystem("Identification",
            "The identification tool debugs ");
   /*
    * this holds the device description
    */
   protected String dbgIdStr = ""; 

	
	/**
	 * Constructor for sub classes to inherit.
	 * 
	 * <pre>
	 * </pre>
	 */

	public BaseIdentifier() {
	}

	

	/**
	 * Default identification method, just returning a null String.
	 *
	 * @param deviceObject - NodeManager device object
	 * @return null String.
	 * 
	 * <pre>
	 * </pre>
	 */
	public String getUniqueIdentifierFromSystem(Device deviceObject) {
		// Subclasses that can read a unique id override this; callers must treat null as no
		// identifier.
		return null;
	}

	public void setThreadIdentifier(String id) {
		myThreadIdentifier = id;
	}

	
	/**
	 * default data gatherer method, do nothing
	 * 
	 * <pre>
	 * </pre>
	 * 
	 * @param deviceObject Node Manager device object
	 */
	public void gatherBasicDataFromSystem(Device deviceObject) {
		
	}

	
	
	
	/**
	 * @return Returns the totRunTime.
	 */
	protected long getTotRunTime() {
		return myTotRunTime;
	}
	/**
	 * @param lastRunTime The totRunTime to set.
	 */
	protected void setTotRunTime(long lastRunTime) {
		this.myTotRunTime = lastRunTime;
	}
	/**
	 * @return Returns the runCnt.
	 */
	protected long getRunCnt() {
		return myRunCnt;
	}
	/**
	 * @param runCnt The runCnt to set.
	 */
	protected void setRunCnt(long runCnt) {
		this.myRunCnt = runCnt;
	}
	
	/**
	 * Increments the runCnt.
	 */
	protected void incrRunCnt() {
		myRunCnt++;
	}

	/**
	 * @return Returns the lastStartTime.
	 */
	protected long getLastStartTime() {
		return myLastStartTime;
	}
	/**
	 * @param lastRunTime The lastStartTime to set.
	 */
	protected void setLastStartTime(long lastRunTime) {
		this.myLastStartTime = lastRunTime;
	}
	
	/**
	 * @return Returns the name.
	 */
	
	protected String getMyName() {
		return myName;
	}
	/**
	 * @param someName The name to set.
	 */
	protected void setMyName(String someName) {
		this.myName = someName;
	}
	
}
