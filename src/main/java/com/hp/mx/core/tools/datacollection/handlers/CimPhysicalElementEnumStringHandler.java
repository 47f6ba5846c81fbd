package com.hp.mx.core.tools.datacollection.handlers;

import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.DCEnumMapper;
import com.hp.mx.core.tools.datacollection.DCPolledItems;
import com.hp.mx.core.tools.datacollection.PolledDataResponse;
import com.hp.mx.core.tools.datacollection.TopLevelDataCollector;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_PhysicalElement;
import com.hp.mx.utilities.DebugOutput;

import java.util.Vector;

public class CimPhysicalElementEnumStringHandler
  extends GenericEnumHandler {

    public static final String CIM_CLASS_NAME = "CIM_PhysicalElement";
    
  public static final String CIM_CLASS_LUID_NAME = "PhysicalElement_LUID";
        	
/**
   		 * Handles a PolledDataResponse Item for DataCollection purpose.
   		 * It calls the helper functions to handle the request.
   		 * The handler info has the form field;tagPrefix;mapName, where the
   		 * optional map name is used to translate the response.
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
  		
  		DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 10, "DC: CimPhysicalElementEnumStringHandler.writeCimData begin");
  		boolean retVal = true;
  	
  		String fieldName = dcObject.getCimHandlerInfo();
		// see if no field to evaluate
		  if(fieldName == null || fieldName.length() == 0) return retVal;
  		// The handler info is "field;tagPrefix;mapName". Split at the first ';' and again at the
  		// next, so "Model;Disk;m" gives field "Model", prefix "Disk" and map "m". Missing parts
  		// stay empty.
  		int k = fieldName.indexOf(";");
  		String tagPrefix = "";
  		if (k > -1) {
  			tagPrefix = fieldName.substring(k+1);
  			fieldName = fieldName.substring(0,k);
  		}
  		k = tagPrefix.indexOf(";");
  		String mapName = "";
  		if (k > -1) {
  			mapName = tagPrefix.substring(k+1);
  			tagPrefix = tagPrefix.substring(0,k);
  		}
  		
		CIM_PhysicalElement myBean = new CIM_PhysicalElement();
  		myBean.setNodeID(new Long(DeviceKey));
  		myBean.setSnapshotID(new Long(snapShotId));
  		myBean.setCreationClassName(CIM_CLASS_NAME);
  		String index = parsedResponse.getIndexString();
		  // A missing index becomes "0", so the tag becomes, for example, "Disk 0". Responses
		  // without an index all share one record.
		  if(index == null || index.equals("")) index = "0";
		  myBean.setTag(tagPrefix + " " + index);
  		
  		String input = parsedResponse.getParsedResponseString();
  		String value = "";
  		if (mapName.equals("")) {
  			value = input;
  		} else {
  	  		value = DCEnumMapper.lookup(mapName, input);
  	  		// A value that is not in the map falls back to the raw response instead of storing
  	  		// null.
  	  		if (value == null) value = input;
  		}
  		// The record is located by its tag. This form of writeDataBean is given the field name and
  		// value directly, instead of a prefilled bean.
  		retVal = writeDataBean(myBean,CIM_CLASS_LUID_NAME,  fieldName, value);
  		
  		return retVal;
  	}
  	
  }
