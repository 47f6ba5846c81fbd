package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Chassis;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;

/**
 * Despite its name this writes CIM_Chassis beans; CreationClassName and Tag come from the node's
 * stored chassis or fall back to defaults.
 */
public class InsertWin32_ComputerSystemProduct extends InsertCIMData {
    
	private static final String TRACER_NAME = "InsertWin32_ComputerSystemProduct" ;
	private static final MxTracer dbg =  new MxTracer( TRACER_NAME);
	public static InsertWin32_ComputerSystemProduct current= new InsertWin32_ComputerSystemProduct() ;
	public InsertWin32_ComputerSystemProduct()
	{
	    uncollectedAttributes = new java.util.Vector(10,10) ;
	}
    /**
     * 1. This method should first create an instance of CIM_Chassis
      *  2. Check the MappingControl to get the list of properties for which
      *  the instances should have to be extracted
      *   4. get the value of the relevant properties out of instance and set them in the DataBean
      *   5. Call the method from the super class to write the DataBean
      */

    public Vector insert(WbemWriteDatabase wbemWriteDatabase)
    {
        String parsedPropertyValue="" ;
        CIM_Chassis cimObject =null ;

        myWbemWriteDatabase = wbemWriteDatabase ;
        dbg.log(10, " This is "+ myWbemWriteDatabase.myMappingControl.getTargetTableName() ) ;
        dbg.log(10, "This contains "+myWbemWriteDatabase.myCimInstanceVector.size() + " CIM Instances" ) ;
        // The return value is discarded; only the log line above uses the table name.
        myWbemWriteDatabase.myMappingControl.getTargetTableName() ;
        String mapperCode ;
        // Reset on each call so only this run's failures are returned.
        uncollectedAttributes = new java.util.Vector(10,10) ;
        /* Logic : For each CIMInstance in the databaseobject.myCimInstanceVector
        iterate through the mapping control to get the properties.
        The value of each property goes through the datamapper with the mapper code of the mapping element.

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
            // A new bean per instance.
            cimObject = new CIM_Chassis() ;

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

                // A missing or empty attribute list leaves the column unset.
                if (originalAttributes!=null)
                {
                Iterator iter = originalAttributes.iterator() ;
                if (iter.hasNext())
                {
                    mapperCode= (String) iter.next() ;
                    // Only the first mapper code in the list is used.
                    parsedPropertyValue =getValueFromDataMapper( myWbemWriteDatabase.myDataMapper, mapperCode,  currentPropertyValue , categoryName) ;
                    dbg.log(10, " Data Mapper being called for " + targetColumnName +" : "+ mapperCode + " :"+currentPropertyValue) ;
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
                // The chassis lookup runs only when the bean will be written.
                loadSpecialCaseValues (cimObject)  ;
                int retWrite =write (cimObject) ;
                // a failed write marks all attributes as uncollected
                if (retWrite<0)
                {
                    // A failed write marks every attribute of the element as uncollected.
                    putAllAttributesInUncollectedList(currentCollectionListElement.getElementContent()) ;
                }

                cimObject = null ;

            }
        }
        return uncollectedAttributes ;
    } // insert


	// copies CreationClassName and Tag from the stored chassis of the node, or uses defaults
	private void loadSpecialCaseValues(CIM_Chassis cimObject) {
		dbg.enter("loadSpecialCaseValues");
		DataOperations dops = new DataOperations();
		CIM_Chassis chassisObj = new CIM_Chassis();
		chassisObj.setNodeID(myWbemWriteDatabase.getNodeID());
		chassisObj.setSnapshotID(new Long(-1));
		try
		{
		    Object[] obj1= dops.read(chassisObj);
		    if (obj1.length >0)
		    {
		        chassisObj = (CIM_Chassis)obj1[0];
		        cimObject.setCreationClassName(chassisObj.getCreationClassName());
		        cimObject.setTag(chassisObj.getTag());
		    }
		    else
		    {
		        // Defaults so the bean still has these values when no chassis row exists for the
		        // node.
		        cimObject.setCreationClassName("CIM_Chassis");
		        cimObject.setTag("System Enclosure 0");
		    }
		}
		catch(Exception e)
		{
		    dbg.log( "Exception at loadSpecialCaseValues" + e.toString()) ;
			// On an exception the exit trace is logged twice.
			dbg.exit("loadSpecialCaseValues");
		}
		dbg.exit("loadSpecialCaseValues");

	}
	
}
