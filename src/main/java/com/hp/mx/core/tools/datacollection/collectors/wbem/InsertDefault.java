package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;

/**
 * Generic inserter: the bean class is looked up by target table name, so a new table needs only a
 * DataBean class of that name in the databean package.
 */
public class InsertDefault extends InsertCIMData {

    /**
     * Not static; it is set only by getCurrentInstance, which builds a new object each time.
     */
    public InsertDefault current;
	private static final String TRACER_NAME = "WBEMCollector" ;
	private static final MxTracer dbg =  new MxTracer( TRACER_NAME);
    
	public InsertDefault()
	{
	    uncollectedAttributes = new java.util.Vector(10,10) ;
	}
	/**
	 * Creates a fresh instance and keeps it in {@link #current}.
	 */
	public InsertDefault getCurrentInstance()
	{
	    current = new InsertDefault() ;
	    return current ;
	}
    /**
     * 1. This method should first create an instance of the DataBean just by using the Target Table Name of the mapping control
     *  2. Check the MappingControl to get the list of properties for which
     *  the instances should have to be extracted
     *   4. get the value of the relevant properties out of instance and set them in the DataBean
     *   5. Call the method from the super class to write the DataBean
     */

    public Vector insert(WbemWriteDatabase wbemWriteDatabase)
    {
        String parsedPropertyValue="" ;
        DataBean cimObject =null ;

        myWbemWriteDatabase = wbemWriteDatabase ;
        Vector myInstanceVector = myWbemWriteDatabase.myCimInstanceVector ;
        dbg.log(10, " This is "+ myWbemWriteDatabase.myMappingControl.getTargetTableName() ) ;
        dbg.log(10, "This contains "+myInstanceVector.size() + " CIM Instances" ) ;

        /* The DataBean to be popluated with values from the CIMInstances */
        String targetTableName =  myWbemWriteDatabase.myMappingControl.getTargetTableName() ;
        String mapperCode ;
        
        /* Logic : For each CIMInstance in the databaseobject.myCimInstanceVector
        iterate through the mapping control to get the properties.
        The value of each property goes through the datamapper with the mapper code of the mapping element.

        Note :        The same mapping control is used to report the uncollected attributes when the write fails.
        */

        
        Iterator iterator = myInstanceVector.iterator() ;
        while (iterator.hasNext())
        {
            CIMInstance currentInstance = (CIMInstance) iterator.next()  ;
            CollectionListElement currentCollectionListElement=myWbemWriteDatabase.myMappingControl ;
            ArrayList properties= currentCollectionListElement.getElementContent() ;
            String categoryName =currentCollectionListElement.getCategoryName() ;
            String currentProperty, currentPropertyValue, targetColumnName ;
            ArrayList originalAttributes ;
            dbg.log(10, " the node id is "+ myWbemWriteDatabase.getNodeID() ) ;

            try {
                // The table name must match a DataBean class name exactly, with a public
                // no-argument constructor.
                cimObject = (DataBean) Class.forName("com.hp.mx.core.tools.datacollection.persistencelayer.databean." + targetTableName).newInstance();
            } catch (Exception ex )
            {
                dbg.log(1, "Cannot create a new cimObject during wbem data population for " + " com.hp.mx.core.tools.datacollection.persistencelayer.databean." + targetTableName);
                
                // If the bean cannot be created, this instance is skipped without being written or
                // added to the uncollected list.
                continue ;
            }
            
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
                
                // Rows with no attribute list, or an empty one, leave their column unset.
                if (originalAttributes!=null)
                {
                Iterator iter = originalAttributes.iterator() ;
                if (iter.hasNext())
                {
                    mapperCode= (String) iter.next() ;
                    // Only the first mapper code is used.
                    parsedPropertyValue =getValueFromDataMapper( myWbemWriteDatabase.myDataMapper, mapperCode,  currentPropertyValue , categoryName) ;
                    dbg.log(10, " Data Mapper being called for " + targetColumnName +" : "+ mapperCode + " :"+currentPropertyValue) ;
                    dbg.log(10," ParsedPropertyValue " +parsedPropertyValue);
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

            // When write-to-DB is off the built bean is discarded.
            if (!myWbemWriteDatabase.isWriteToDB())
            {
                dbg.log(10, "The data doesnot need to be written to the database") ;
            }
            else
            {
                dbg.log(10, " Writing  DataBean "+ targetTableName) ;
                int retWrite =write (cimObject) ;
                // a failed write marks all attributes as uncollected
                if (retWrite<0)
                {
                    // Every attribute of the element is marked uncollected after a failed write.
                    putAllAttributesInUncollectedList(currentCollectionListElement.getElementContent()) ;
                }

                cimObject = null ;

            }
        }
        return uncollectedAttributes ;
    } // insert
}
