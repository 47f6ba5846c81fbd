/*
 * Carries one request to discover a node, along with whether identification should follow, the
 * source, the originating event and the transaction. As a ConstructionEventMerge, it lets several
 * such requests be folded into one. Each instance starts with a list holding only itself.
 * mergeData moves every entry from the other object's list onto the end of this one and empties
 * the other's list.
 */
package com.hp.mx.core.tools.discovery;

import com.hp.mx.core.automation.AutomationEvent;
import com.hp.mx.core.automation.ConstructionEventMerge;
import com.hp.mx.core.daemon.MxTransaction;
import com.hp.mx.core.nodemanager.MxNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sunw.io.Serializable;

public class DiscoveryEventData implements Serializable, ConstructionEventMerge
{
	// data members
	private MxNode myDiscoveredNode;
	/**
	 * The constructor always overwrites this default.
	 */
	private boolean myShouldRunId = true;
	private String myDiscoverySource = null;
	private AutomationEvent myOrigEventData = null;
	private MxTransaction myInititatingTransaction = null;
	private List myCombinedListOfEvents;
	

	//=======================================================================
	//
	// METHODS
	//
	//=======================================================================
	
	/**
	 * DiscoveryEventData
	 */
	public DiscoveryEventData(MxNode aNode, 
			boolean runIdentification, 
			String discSource, 
			AutomationEvent oriEvent, 
			MxTransaction transaction) 
	{
		myDiscoveredNode = aNode;
		myShouldRunId = runIdentification;
		myDiscoverySource = discSource;
		myOrigEventData = oriEvent;
		myInititatingTransaction = transaction;
			
		myCombinedListOfEvents = new ArrayList();
		// With the object in its own list, a merged list holds every combined request, this one
		// first.
		myCombinedListOfEvents.add(this);
	}

	/**
	 * getNodeToDiscover
	 */
	public MxNode getNodeToDiscover() 
	{
		return myDiscoveredNode;
	}

	/**
	 * getDiscoverySource
	 */
	public String getDiscoverySource() 
	{
		return myDiscoverySource;
	}

	/**
	 * getSourceEventData
	 */
	public AutomationEvent getSourceEventData() 
	{
		return myOrigEventData;
	}

	/**
	 * getShouldRunId
	 */
	public boolean getShouldRunId() 
	{
		return myShouldRunId;
	}


    /**
     * getDiscList - get the list of combined discovery events; for construction merge
     */
    public List getDiscList()
    {
    	return myCombinedListOfEvents;
    }

    
	/**
     * mergeData( Object )
     *
     *	Merge data of two DiscoveryEventData objects	
     */
    public boolean mergeData( Object o )
    {
        // The merging cant be done with a non-discovery event data
        if ( !(o instanceof DiscoveryEventData) )  return false;
        
        DiscoveryEventData dataToMerge = (DiscoveryEventData)o;
        
        //Transfer events to the list
        Iterator iter = dataToMerge.getDiscList().iterator();
		// Entries are appended in the other list's order. For example, merging B (list [B, C])
		// into A (list [A]) gives A the list [A, B, C] and leaves B with [].
		while ( iter.hasNext() )
		{
			DiscoveryEventData oneItem = (DiscoveryEventData)iter.next();
			myCombinedListOfEvents.add(oneItem);
		}
		
        //Remove discovery data
        dataToMerge.getDiscList().clear();

       // True reports that the merge was done; a non-DiscoveryEventData argument returns false
       // earlier and leaves both lists unchanged.
       return true;
    }

}
