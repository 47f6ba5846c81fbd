package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_PhysicalElement;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class CimPhysicalElementHandler
  extends GenericStringHandler {
  
    public static final String CIM_CLASS_NAME = "CIM_PhysicalElement";
    
  public static final String CIM_CLASS_LUID_NAME = "PhysicalElement_LUID";
  	
/**
   * Handles a PolledDataResponse Item for DataCollection purpose.
   * It calls the helper functions to handle the request.
   * The response text is written as the value of the field.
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
  		
  		DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: CimPhysicalElementHandler.writeCimData begin");
  		boolean retVal = true;
  	
  		String fieldName = dcObject.getCimHandlerInfo();
		// see if no field to evaluate
		  if(fieldName == null || fieldName.length() == 0) return retVal;
  		// For "field;prefix", everything after the first ';' is the tag prefix. Without a ';', the
  		// prefix is empty and the tag starts with a space.
  		int k = fieldName.indexOf(";");
  		String tagPrefix = "";
  		if (k > -1) {
  			tagPrefix = fieldName.substring(k+1);
  			fieldName = fieldName.substring(0,k);
  		}
  		
		CIM_PhysicalElement myBean = new CIM_PhysicalElement();
  		myBean.setNodeID(new Long(DeviceKey));
  		myBean.setSnapshotID(new Long(snapShotId));
  		myBean.setCreationClassName(CIM_CLASS_NAME);
  		String index = parsedResponse.getIndexString();
		  // A missing index falls back to "0", so the tag stays well formed, for example "prefix
		  // 0".
		  if(index == null || index.equals("")) index = "0";
  		myBean.setTag(tagPrefix + " " + index);
  		// The raw response text is written unchanged into the named field of the record identified
  		// by the tag.
  		retVal = writeDataBean(myBean,CIM_CLASS_LUID_NAME,  fieldName, parsedResponse.getParsedResponseString());
  		
  		return retVal;
  	}
  	
  }
