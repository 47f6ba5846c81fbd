package com.hp.mx.core.nodemanager;

import com.hp.mx.core.objectmodel.MxGUID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * All of the status information for a particular node that needs to get recorded.
 * When running in a multithreaded environment, synchronized sets should be set up and maintained via the iterators
 *
 */

public class NodeStatus 
   implements Serializable, Cloneable
{

    /**
     * Null when built with the no-arg constructor until setMxNodeId or setDeviceKey is called;
     * getDeviceKey throws until then.
     */
    private MxGUID                              myMxNodeGUID;
    private HashMap myStatusValues;

    static final long serialVersionUID = 363274962076250646L;


    /**
     * Creates a new <code>NodeStatus</code>
     *
     */
    public NodeStatus()
    {
        myStatusValues = new HashMap();
    }

    /**
     * Creates a new <code>NodeStatus</code> for the node with the specified device key
     *
     */
    public NodeStatus(int deviceKey)
    {
        myMxNodeGUID = MxGUID.getNewInstance (new AddressableDevice(), deviceKey);
        myStatusValues = new HashMap();
    }

    /**
     * Creates a new <code>NodeStatus</code> for the  specified node <code>MxGUID</code>
     *
     */
    public NodeStatus(MxGUID nodeGUID)
    {
        myMxNodeGUID = nodeGUID;
        myStatusValues = new HashMap();
    }
    
    
    
    /**
     * Shallow copy: a new map, but the DeviceStatusSource and DeviceStatusType objects are the
     * same instances.
     */
    public Object clone() 
    {
        NodeStatus clonedObj = new NodeStatus();
        clonedObj.setMxNodeId(getMxNodeId());
        // Locks the source map while copying so a concurrent add or remove can't break the
        // iteration.
        synchronized (myStatusValues) {
            HashMap localHashMap = new HashMap(myStatusValues.size());
            Iterator iter = myStatusValues.keySet().iterator();
            while (iter.hasNext()) {
                 DeviceStatusSource oneSource = (DeviceStatusSource) iter.next();
                 DeviceStatusType oneValue = (DeviceStatusType) myStatusValues.get(oneSource);
                 // cloning a HashMap doesn't clone the value objects
                 // so add one at a time
                 localHashMap.put(oneSource, oneValue);
            }
            clonedObj.setStatusValues(localHashMap);
        }
        return clonedObj;
    }

    public MxGUID getMxNodeId() {
        return myMxNodeGUID;
    }

    public void setMxNodeId(MxGUID mxNodeGUID) {
        myMxNodeGUID = mxNodeGUID;
    }
    
    /**
     * Returns the live map; callers iterating it should lock on it the way the add, remove and
     * clone methods do.
     */
    public HashMap getStatusValues() {
        return myStatusValues;
    }

    public DeviceStatusType getStatusValue(DeviceStatusSource statusSource) {
        return (DeviceStatusType)myStatusValues.get(statusSource);
    }

    /**
     * Replaces the lock object too, so a thread already holding the old map's lock no longer
     * excludes writers on the new one.
     */
    public void setStatusValues(HashMap statusValues) {
        myStatusValues = statusValues;
    }


    public void addStatusValue(DeviceStatusSource src , DeviceStatusType statType)  {
        synchronized (myStatusValues) {
            DeviceStatusType origVal = (DeviceStatusType)myStatusValues.put(src ,statType);
        }
    }

    /**
     * statType is ignored; any value stored under src is removed.
     */
    public void removeStatusValue(DeviceStatusSource src, DeviceStatusType statType)  {
        synchronized (myStatusValues) {
            if (myStatusValues.get(src) != null ) 
                myStatusValues.remove(src);
        }
    }

    public int getDeviceKey() {
      return myMxNodeGUID.getKey();
    }
    /**
     * Replaces the node GUID with a new AddressableDevice-based one, dropping any GUID set
     * earlier.
     */
    public void setDeviceKey(int deviceKey) {
        myMxNodeGUID = MxGUID.getNewInstance (new AddressableDevice(), deviceKey);
    }
}
