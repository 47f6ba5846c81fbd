package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_OperatingSystem;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.snia.wbem.cim.CIMInstance;

/**
 * Maps every CIM instance in the write request onto one CIM_OperatingSystem bean and writes it,
 * with OSType and dc_OSType filled together from a single mapper call.
 */
public class InsertCIM_OperatingSystem extends InsertCIMData {
    
	private static final String TRACER_NAME = "InsertCIM_OperatingSystem" ;
	private static final MxTracer dbg =  new MxTracer( TRACER_NAME);
	/**
	 * Shared instance; insert() resets uncollectedAttributes on each call, so concurrent callers
	 * of this one object would share that list.
	 */
	public static InsertCIM_OperatingSystem current= new InsertCIM_OperatingSystem() ;
	public InsertCIM_OperatingSystem()
	{
	    uncollectedAttributes = new java.util.Vector(10,10) ;
	}
    /**
     * 1. This method should first create an instance of CIM_OperatingSystem
     *  2. Check the MappingControl to get the list of properties for which
     *  the instances should have to be extracted
     *  3. May have to do some special handling
     *   4. get the value of the relevant properties out of instance and set them in the DataBean
     *   5. Call the method from the super class to write the DataBean
     */

    public Vector insert(WbemWriteDatabase wbemWriteDatabase)
    {
        String parsedPropertyValue="" ;
        CIM_OperatingSystem cimObject =null ;

        myWbemWriteDatabase = wbemWriteDatabase ;
        dbg.log(10, " This is "+ myWbemWriteDatabase.myMappingControl.getTargetTableName() ) ;
        dbg.log(10, "This contains "+myWbemWriteDatabase.myCimInstanceVector.size() + " CIM Instances" ) ;

        /* The DataBean to be popluated with values from the CIMInstances */
        String targetTableName =  myWbemWriteDatabase.myMappingControl.getTargetTableName() ;
        String mapperCode ;
        // Reset on each call so the returned list holds only attributes from this run's failed
        // writes.
        uncollectedAttributes = new java.util.Vector(10,10) ;
        /* Logic : For each CIMInstance in the databaseobject.myCimInstanceVector
        iterate through the mapping control to get the properties.
        OSType and dc_OSType get special handling in code.
        For the others the datamapper is called with the mapper code of the mapping element.

        Note :        The same mapping control is used to report the uncollected attributes when the write fails.
        */

        Iterator iterator = myWbemWriteDatabase.myCimInstanceVector.iterator() ;
        while (iterator.hasNext())
        {
            CIMInstance currentInstance = (CIMInstance) iterator.next()  ;
            // Every instance uses the same mapping control, so each bean gets the same set of
            // columns.
            CollectionListElement currentCollectionListElement=myWbemWriteDatabase.myMappingControl ;
            ArrayList properties= currentCollectionListElement.getElementContent() ;
            String categoryName =currentCollectionListElement.getCategoryName() ;
            String currentProperty, currentPropertyValue, targetColumnName ;
            ArrayList originalAttributes ;
            // A fresh bean per instance, so values from one instance never carry over to the next.
            cimObject = new CIM_OperatingSystem() ;
            // map the value of each collection attribute into the bean
            Iterator cleiter = properties.iterator() ;

            while (cleiter.hasNext())
            {
                CollectionListElementContent currentCLEContent = (CollectionListElementContent)cleiter.next() ;
                currentProperty =currentCLEContent.getCollectionAttribute().getPropertyname() ;
                // Trimmed for the lookup only; the log below prints the untrimmed name.
                currentProperty = currentProperty.trim();
                dbg.log(10, "The current property is "+ currentCLEContent.getCollectionAttribute().getPropertyname() ) ;

                currentPropertyValue = extractValueFromInstance(currentInstance, currentProperty) ;
                dbg.log(10, "The property value is "+ currentPropertyValue) ;

                targetColumnName= currentCLEContent.getTargetColumnName() ;
                originalAttributes = currentCLEContent.getOriginalAttributes() ;

                // The OSType row makes one mapper call that yields both OSType and dc_OSType, so
                // the order of rows in the mapping control does not matter.
                if (targetColumnName.equalsIgnoreCase("OSType"))
                {
                    dbg.log(10, "Entering SpecialHandling for OSType and dc_OSType") ;
                    Iterator iter = originalAttributes.iterator() ;
                    String osType ="" ;
                    String dc_osType ="null" ;
                    // No hasNext check here: an OSType row with an empty attribute list throws
                    // NoSuchElementException.
                    mapperCode= (String) iter.next() ;
                    // The returned list must hold at least two values, OSType first and then
                    // dc_OSType; fewer makes the second next() throw.
                    ArrayList values=getValuesFromDataMapper( myWbemWriteDatabase.myDataMapper, mapperCode,  currentPropertyValue , categoryName) ;
                    // When the mapper gives null, neither column is set and the bean keeps its
                    // defaults.
                    if (values != null)
                    {
                    	Iterator valueiterator=values.iterator() ;
                    	osType = (String) valueiterator.next() ;
                    	dc_osType = (String) valueiterator.next() ;
                        dbg.log(10, "The Parsed Property for OSTYpe is " + osType +" : "+ dc_osType) ;
                        cimObject.populateBean ("OSType", osType) ;
                        cimObject.populateBean ("dc_OSType", dc_osType) ;
                    }

                   dbg.log(10, "Exiting SpecialHandling for OSType and dc_OSType") ;                    
                }

                else
                {
                    // dc_OSType is already set in the OSType branch, so its own row is skipped to
                    // avoid a second write of that column.
                    if (targetColumnName.equalsIgnoreCase("dc_OSType"))
                    {
                    	// skip that one
                    }
                    else
                    {
                	    Iterator iter = originalAttributes.iterator() ;
	                    if (iter.hasNext())
	                    {
	                        mapperCode= (String) iter.next() ;
	                        // Only the first mapper code of the row is used; any further codes are
	                        // ignored.
	                        parsedPropertyValue =getValueFromDataMapper( myWbemWriteDatabase.myDataMapper, mapperCode,  currentPropertyValue , categoryName) ;
	                        dbg.log(10, " Data Mapper being called for " + targetColumnName +" : "+ mapperCode + " :"+currentPropertyValue) ;
	
	                        // A null from the mapper leaves the column unset instead of writing
	                        // null.
	                        if (parsedPropertyValue != null )
	                        {
	                            dbg.log(10, "The Parsed Property Value is "+ parsedPropertyValue) ;
		                        cimObject.populateBean (targetColumnName, parsedPropertyValue) ;
		                }
	                    
	              } }
                    
                    originalAttributes = null ;
                    currentPropertyValue= null ;
                    currentProperty =null ;
                }
            }

            // Without write-to-DB the bean is built but thrown away, and nothing is added to the
            // uncollected list.
            if (!myWbemWriteDatabase.isWriteToDB())
            {
                dbg.log(10, "The data doesnot need to be written to the database") ;
            }
            else
            {
                dbg.log(10, " Writing  DataBean "+ targetTableName) ;
                // A negative return means the write failed.
                int retWrite =write (cimObject) ;
                // a failed write marks all attributes as uncollected
                if (retWrite<0)
                {
                    // The whole element content is marked uncollected, not only the columns that
                    // were set.
                    putAllAttributesInUncollectedList(currentCollectionListElement.getElementContent()) ;
                }

                cimObject = null ;

            }
        }
        // Empty when every write succeeded or when nothing was written.
        return uncollectedAttributes ;
    } // insert

    

}
