package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_ComputerSystem;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Process;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;

/**
 * Builds a CIM_Process bean for each instance; Handle and OSName use fixed mapper codes, and
 * CSName is read from the stored computer system.
 */
public class InsertPG_UnixProcessStatisticalInformation extends InsertCIMData {
	/**
	 * The leading space is part of the tracer name.
	 */
	private static final String TRACER_NAME = " InsertPG_UnixProcessStatisticalInformation" ;
	private static final MxTracer dbg =  new MxTracer( TRACER_NAME);
	public static InsertPG_UnixProcessStatisticalInformation current= new InsertPG_UnixProcessStatisticalInformation() ;
	public InsertPG_UnixProcessStatisticalInformation()
	{
	    uncollectedAttributes = new java.util.Vector(10,10) ;
	}
    /**
	 * 1. This method should first create an instance of CIM_Process
	 *  2. Check the MappingControl to get the list of properties for which
	 *  the instances should have to be extracted
	 *  3. May have to do some special handling 
	 *   4. get the value of the relevant properties out of instance and set them in the DataBean
	 *   5. Call the method from the super class to write the DataBean 
	 */

	public Vector insert(WbemWriteDatabase wbemWriteDatabase)
	{
	    String parsedPropertyValue="" ;
	    CIM_Process cimObject =null ;
	    
	    myWbemWriteDatabase = wbemWriteDatabase ;
	    dbg.log(10, " This is "+ myWbemWriteDatabase.myMappingControl.getTargetTableName() ) ;
	    dbg.log(10, "This contains "+myWbemWriteDatabase.myCimInstanceVector.size() + " CIM Instances" ) ;
	    
		/* The DataBean to be popluated with values from the CIMInstances */
	    String targetTableName =  myWbemWriteDatabase.myMappingControl.getTargetTableName() ;
	    String mapperCode ;
	    // Reset on each call so only this run's failures are returned.
	    uncollectedAttributes = new java.util.Vector(10,10) ;
        /* Logic : For each CIMInstance in the databaseobject.myCimInstanceVector
		  iterate through the mapping control to get the properties.
		  Handle and OSName get special handling in code.
		  For the others the datamapper is called with the mapper code of the mapping element.
		  
		  Note :        The same mapping control is used to report the uncollected attributes when the write fails.
		  */
	    
	    Iterator iterator = myWbemWriteDatabase.myCimInstanceVector.iterator() ;
	    while (iterator.hasNext())
	    {
	         CIMInstance currentInstance = (CIMInstance) iterator.next()  ;
	        CollectionListElement currentCollectionListElement=myWbemWriteDatabase.myMappingControl ;
	        ArrayList properties= currentCollectionListElement.getElementContent() ;
	        String categoryName =currentCollectionListElement.getCategoryName() ;
	        String currentProperty, currentPropertyValue, targetColumnName ;
	        ArrayList originalAttributes ;
	        
	        // A new bean per instance keeps values from leaking between processes.
	        cimObject = new CIM_Process() ;
	       	        
	        // map the value of each collection attribute into the bean
	        Iterator cleiter = properties.iterator() ;
	        while (cleiter.hasNext())
	        {
	            CollectionListElementContent currentCLEContent = (CollectionListElementContent)cleiter.next() ;
	            currentProperty =currentCLEContent.getCollectionAttribute().getPropertyname() ;
	            currentProperty = currentProperty.trim();
	            dbg.log(10, "The current property is "+ currentCLEContent.getCollectionAttribute().getPropertyname() ) ;
	                
				currentPropertyValue = extractValueFromInstance(currentInstance, currentProperty) ;
               dbg.log(10, "The property value is "+ currentPropertyValue) ;
                
                targetColumnName= currentCLEContent.getTargetColumnName() ;
                originalAttributes = currentCLEContent.getOriginalAttributes() ;
                
                // Handle always uses mapper code CIM_Process.Handle, whatever codes its row lists.
                if (targetColumnName.equalsIgnoreCase("Handle"))
               {
                        parsedPropertyValue =getValueFromDataMapper( myWbemWriteDatabase.myDataMapper, "CIM_Process.Handle",  currentPropertyValue , categoryName) ;
                        if (parsedPropertyValue != null )
                        {
                            cimObject.populateBean ("Handle", parsedPropertyValue) ;    
                        }
                       // Skipping here also skips the null resets at the end of the loop body;
                       // each variable is reassigned on the next pass anyway.
                       continue ; // continue to the next property
               }
               // OSName likewise uses the fixed code CIM_Process.OSName.
               if (targetColumnName.equalsIgnoreCase("OSName"))
               {
                       parsedPropertyValue =getValueFromDataMapper( myWbemWriteDatabase.myDataMapper, "CIM_Process.OSName",  currentPropertyValue , categoryName) ;
                       if (parsedPropertyValue != null )
                       {
                            cimObject.populateBean ("OSName", parsedPropertyValue) ;    
                       }
                       continue ; // continue to the next property
               }
                // Other rows use the first code of their attribute list, and only when that list
                // exists and has one.
                if (originalAttributes!=null)
                {
                	Iterator iter = originalAttributes.iterator() ;
                	if (iter.hasNext())
                	{
                	    mapperCode= (String) iter.next() ;
                	    parsedPropertyValue =getValueFromDataMapper( myWbemWriteDatabase.myDataMapper, mapperCode,  currentPropertyValue , categoryName) ;
                	    dbg.log(10, " Data Mapper being called for " + targetColumnName +" : "+ mapperCode + " :"+currentPropertyValue) ;
                	    //Populate the bean only when something is returned by the data mapper
                	    if (parsedPropertyValue != null )
                	    {
                	        cimObject.populateBean (targetColumnName, parsedPropertyValue) ;
                	    }
                	}
                }
                originalAttributes = null ;
                currentPropertyValue= null ;
                currentProperty =null ;
            }
            
	        if (!myWbemWriteDatabase.isWriteToDB())
	        {
	            dbg.log(10, "The data doesnot need to be written to the database") ;
	        }
	        else
	        {
	            dbg.log(10, " Writing  DataBean "+ targetTableName) ;
		        // CSName is looked up only when the bean will be written, just before the write.
		        loadSpecialCaseValues (cimObject) ;

		        int retWrite =write (cimObject) ;
	            // a failed write marks all attributes as uncollected
	            if (retWrite<0)
	            {
	                // After a failed write all attributes of the element are reported as
	                // uncollected.
	                putAllAttributesInUncollectedList(currentCollectionListElement.getElementContent()) ;
	            }
	            
	            cimObject = null ;
	            
	        }
	    }
		return uncollectedAttributes ;
	} // insert
	// sets CSName from the stored computer system of the same node
	private void loadSpecialCaseValues(CIM_Process cimObject) {
		dbg.enter("loadSpecialCaseValues");
		DataOperations dops = new DataOperations();
		CIM_ComputerSystem csObj = new CIM_ComputerSystem();
		// The node ID comes from the bean, not from the write request.
		csObj.setNodeID(cimObject.getNodeID());
		csObj.setSnapshotID(new Long(-1));
		try
		{
		    Object[] obj= dops.read(csObj);
		    csObj = (CIM_ComputerSystem)obj[0];
		    cimObject.setCSName(csObj.getName());
		}
		catch(Exception e)
		{
		    dbg.log( "Exception at loadSpecialCaseValues" + e.toString()) ;
			// On an exception exit is logged twice, once here and once after the catch.
			dbg.exit("loadSpecialCaseValues");
		}
		dbg.exit("loadSpecialCaseValues");

	}
	
    
}
