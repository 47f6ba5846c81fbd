package com.hp.mx.core.tools.discovery.components;

import com.hp.mx.core.automation.ManagementAutomatableAdapter;
import com.hp.mx.core.controllers.DiscoveryController;
import com.hp.mx.core.tools.discovery.DiscoveryEventData;
import com.hp.mx.core.tools.discovery.DiscoveryHandlerThread;
import com.hp.mx.core.tools.discovery.DiscoveryStatusDisplay;
import com.hp.mx.core.tools.identification.IdentificationDiscoverComponent;
import com.hp.mx.core.utilities.ThreadCache;
import com.hp.mx.database.GlobalSettings;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;

/**
 * Hands each discovered device in the requesting event's list to a pooled
 * discovery handler thread.
 */
public class DiscoveredDeviceProcessor extends ManagementAutomatableAdapter
{
	private DiscoveryEventData requestingEvent = null;
	private static int DEFAULT_THREAD_COUNT = 10;
	private static ThreadCache DiscoveryHandlerThreadCache;
	private static int ThreadCount = 0; 
	private int curTotCnt;
	private int curProcCnt;
	public static DebugSubsystem discoveryDebug = DebugOutput.getDebugSubsystem("Discovery");
	
	
	// Static intializer for class
	static
	{
		DiscoveryHandlerThreadCache = new ThreadCache("Discovery Handler");
		// The setting arrives as text and falls back to "10"; a non-numeric value throws here and
		// class loading fails.
		ThreadCount = Integer.valueOf(GlobalSettings.getProperty("DiscoveryHandlerThreadCount",  (new Integer(DEFAULT_THREAD_COUNT)).toString()));
		
		DiscoveryHandlerThreadCache.setCachesize(ThreadCount);
		// Growth is off, so the pool never runs more than ThreadCount handlers at once.
		DiscoveryHandlerThreadCache.setGrowAsNeeded(false);
		// 1000*60 = 60000, one minute of idle time in milliseconds.
		DiscoveryHandlerThreadCache.setIdleTimeout(1000*60);
		DiscoveryHandlerThreadCache.initialize();		
	}

	public void setEventData(Object inEvtData)
	{
		// The cast throws ClassCastException if anything other than DiscoveryEventData is passed.
		requestingEvent = (DiscoveryEventData)inEvtData;
	}

	
	public String GetDebugInfo()
	{
		return("Number of active threads running " + DiscoveryHandlerThreadCache.getThreadsInUse() + " processed "+ curProcCnt + " out of " + curTotCnt);
	}
	

	public boolean determineOutputState(boolean comingFromPath)
	{
		if(discoveryDebug.check(5))
		{
			DebugOutput.log(discoveryDebug, 10, "DiscoveredDeviceProcessor entered");
		}
		DiscoveryHandlerThread dht;
		// curTotCnt and curProcCnt are only progress figures for GetDebugInfo; curProcCnt leaves
		// out devices skipped after a cancel.
		curTotCnt = requestingEvent.getDiscList().size();
		curProcCnt = 0;
		Iterator iter = requestingEvent.getDiscList().iterator();
		while(iter.hasNext())
		{
			DiscoveryEventData curDiscData = (DiscoveryEventData)iter.next();
			
			// If discovery was cancelled, devices found by a ping sweep are
			// skipped rather than queued for handling.
			if (curDiscData.getDiscoverySource() != null && curDiscData.getDiscoverySource().equals(DiscoveryController.DISC_SOURCE_PING))
			{
				if(DiscoveryStatusDisplay.getWasDiscoveryCancelled())
				{
					// Counts the skipped device so identification totals still add up.
					IdentificationDiscoverComponent.bypassedOneIdForDiscovery();
					DebugOutput.log(discoveryDebug, 5, "Discovery was cancelled before device was processed, leave it be");
					continue; 
				}
			}
			
			// Get us either a new or existing thread to take care of this
			dht = new DiscoveryHandlerThread();

			dht.setDiscoveryEvent(curDiscData);
			// wait for a thread to become available, up to the given timeout
			DiscoveryHandlerThreadCache.getThread(dht, true, null, 60*60L);
			curProcCnt++;
		}
		
		// The list is emptied after every pass, skipped devices included, so nothing is handed out
		// twice on a later call.
		requestingEvent.getDiscList().clear();
		curTotCnt = 0;
		return(true);
	}

	
	public void destroy()
	{
		// Nothing to release
	}

	public String ComponentName() 
	{ 
		return("DiscoveredDeviceProcessor"); 
	}

    /**
     * Initialize METHOD
     */
	public void start()
	{
		super.start();
	}

	/**
     * Disconnect METHOD
     */
	public void stop()
	{
		super.stop();

	}

}
