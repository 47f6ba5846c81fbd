package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_NetworkAdapter;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

/**
 * This class handles writing the duplex setting to the CIM model for CIM_NetworkAdapter.<br>
 */
public class CimNetworkAdapterMapHandler
 extends GenericStringHandler {
    	
    public static final String CIM_CLASS_NAME = "CIM_NetworkAdapter";
   
    public static final String CIM_CLASS_LUID_NAME = "NetworkAdapter_LUID";
   
   /**
    * Handles a PolledDataResponse Item for DataCollection purpose.
    * It calls the helper functions to handle the request.
    * 
    * @param DeviceKey
    * @param snapShotId
    * @param parsedResponse
    * @param dcObject
    * @param optStorage
    * @param myTask
     * @param myKeys contains a vector of keys from previous PDRs.  The vector of keys can be destroyed in an implementation of
     * this method, or it can be replaced by a new vector of keys.
    * @return true if processed ok
    */
   public boolean writeCimData(int DeviceKey, long snapShotId,
   		PolledDataResponse parsedResponse,
   		DCPolledItems dcObject,
   		Vector optStorage,
   		MxRunnableTask myTask,
   		Vector myKeys    				
   		) {
   	
   	DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10,
   	"DC: CimNetworkAdapterMapHandler.writeCimData begin");
   	boolean retVal = true;

   	// The first response of a run is only cached in myKeys and nothing is written. Later calls
   	// look for a cached response with poll id 524 and the same index string.
   	PolledDataResponse duplexPdr = getMatchingPDR(parsedResponse,524,myKeys);
   	
   	String mappedIndex = null;
   	// if no matching PolledDataResponse yet cached, then nothing to write
   	if (duplexPdr == null) {
   		return retVal;
   	}
   	// the response holds the index as little-endian hex; reverse the byte order
   	String in = parsedResponse.getParsedResponseString();
   	// The four two-character pairs are taken in reverse order, so "0a000000" becomes "0000000a",
   	// parsed as 10. A response shorter than eight characters throws
   	// StringIndexOutOfBoundsException here, which the catch below does not handle.
   	String hex = in.substring(6, 8) + in.substring(4, 6) + in.substring(2, 4) + in.substring(0, 2);

   	try {
   		int value = Integer.parseInt(hex, 16);
   		mappedIndex = Integer.toString(value);
   	}
   	catch (NumberFormatException nfe) {
   		mappedIndex = null;
   	}
   	// A non-hex response leaves mappedIndex null and the call returns true without writing, so a
   	// bad value is silently ignored.
   	if(mappedIndex == null) return retVal;

   	// grab ancestor node from database
   	Device device = Device.getDeviceById(new Integer(DeviceKey));

   	// setup object to look in database for existing record of this object.
   	CIM_NetworkAdapter myBean = new CIM_NetworkAdapter();
   	myBean.setNodeID(new Long(DeviceKey));
   	myBean.setSnapshotID(new Long(snapShotId));
   	myBean.setCreationClassName(CIM_CLASS_NAME);
   	myBean.setSystemCreationClassName("CIM_ComputerSystem");
   	myBean.setSystemName(device.getDeviceNameStandard());
   	// The device id is the index decoded from the response, not the response's own index string,
   	// so this record is keyed on the mapped value.
   	myBean.setDeviceID(mappedIndex);
   	
   	String input = duplexPdr.getParsedResponseString();
   	DataOperations dop = new DataOperations();
   	// see if record does exist and return bean with data from it.
   	// beans primary key will reflect what was retrieved from db.
   	myBean = (CIM_NetworkAdapter) checkDataBean(myBean,dop);
   	// see if an insert or an update
   	if (myBean.getNetworkAdapter_LUID()==null) {
   		myBean.setName("");
   	}
   	
   	// Only the exact text "full (3)" counts as full duplex. Any other text, including a
   	// differently cased one, stores false.
   	Boolean value = new Boolean(input.equals("full (3)"));
   	myBean.setFullDuplex(value);
   	retVal = writeDataBean(myBean,dop,myBean.getNetworkAdapter_LUID() != null, CIM_CLASS_LUID_NAME);
   	
   	return retVal;
   	}
    /**
     * retrieves the matching PolledDataResponse from the list of previous PolledDataResponses.
     * If the list is empty, the given response is added to it.
     * If no match, then null is returned.
     * @param parsedResponse
     * @param matchPollId
     * @param myKeys
     * @return the matching PolledDataResponse, or null
     */
    private PolledDataResponse getMatchingPDR(PolledDataResponse parsedResponse, int matchPollId, Vector myKeys) {
    	PolledDataResponse retPdr = null;
    	// An empty vector takes the current response as the cached key and reports no match, so
    	// the caller must supply a second response for anything to be written.
    	if (myKeys.size()==0) {
    	    myKeys.add(parsedResponse);
    	    return null;
    	}
	    String indexStr = parsedResponse.getIndexString();
    	for (int i = 0; i < myKeys.size(); i++) {
    		Object o = myKeys.elementAt(i);
    		if(o instanceof PolledDataResponse) {
    			PolledDataResponse pdr = (PolledDataResponse) o;
    			// A match needs both the same index string and the given poll id. Only the first
    			// match is returned, and non-PolledDataResponse entries are skipped.
    			if (pdr.getIndexString().equals(indexStr) && pdr.getPolledItem().getPollId() == matchPollId) {
    				retPdr = pdr;
    				break;
		    	}
    		}    			
    	}
    	return retPdr;
    	
    }
}
