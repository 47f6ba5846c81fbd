package com.hp.mx.core.tools.datacollection.collectors.dmi.platformux;

import com.hp.mx.core.tools.datacollection.collectors.CollectorException;
import com.hp.mx.core.tools.datacollection.collectors.dmi.CollectionListElementContentDMI;
import com.hp.mx.core.tools.datacollection.collectors.dmi.CollectionListElementDMI;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * used when every row of a DMI table is written as its own data bean
 */
public class InsertMultipleSourceMultipleRows extends InsertDMIData {

    // Logging related
    private static final String TRACER_NAME="InsertMultipleSourceMultipleRows";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);

	/**
	 * Shared instance; insert stores state in fields, so concurrent calls on it would overwrite
	 * each other's results.
	 */
	public static InsertMultipleSourceMultipleRows current = new InsertMultipleSourceMultipleRows();

    /** public wrapper to insert the data */
    public Vector insert(DMIGatherAndWriteDatabase dmiWriteDatabase) {

        // Intialize 
        DmiTable table = null;
        CollectionListElementDMI currentCLEDmi = dmiWriteDatabase.currentDmiCLE;
        DataBean cimObject=null;
        ArrayList cimObjects=new ArrayList();

		this.dmiWriteDatabase = dmiWriteDatabase;
        
        //get the type of collection that needs to be collected
        String targetTableName = currentCLEDmi.getTargetTableName();

        // create the unCollectedList vector
 		uncollectedAttributes= new Vector(10,10);

		String currentComponentName = currentCLEDmi.getComponentName();
        String categoryName=currentCLEDmi.getCategoryName(); 
		ArrayList currentGroupNames = currentCLEDmi.getUniqueGroupNames();

		Iterator groupIterator = currentGroupNames.iterator();

        // iterating through all the unique groupnames
		while(groupIterator.hasNext()) {
			String currentGroupName = (String) groupIterator.next();
			ArrayList ids = currentCLEDmi.getALLIdsinArrayForGroup(currentGroupName);
            int [] currentIds = convertIdstoArray(ids);

			dbg.log(10,new StringBuffer().append("Placing DMICall for ").append(currentGroupName).toString());

            // place the call to dmi
			try {
				// Any single group failing aborts the whole element: beans already filled from
				// earlier groups are dropped and every attribute is reported uncollected.
				table = dmiWriteDatabase.dmi.getInformation(currentComponentName, currentGroupName);
			} catch(CollectorException ex) {
                                dbg.log(10, new StringBuffer().append(" Exception in placing DMI Call for ")
                                                .append(currentComponentName).append(" : ").append(currentGroupName)
						.append(" :").append(currentIds.toString()).toString());

                // put all the Attributes in the uncollectedlist
				putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
				// return the uncollectedattributes
				return uncollectedAttributes;
			}

			// if the collected data was empty
			if (table==null) {
                // put all the Attributes in the uncollectedlist
				putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
				// then return the uncollectedAttributes
				return uncollectedAttributes;
			}

            // process DMI returned table
			dbg.enter(" Entering DMI Processing");

            // row i of every group updates the cimObject at index i
			String [][] data = table.tableData;
			String currentPropertyValue =null;

            dbg.log(10,new StringBuffer().append(" the total number of rows are ").append(data.length).toString());
			for (int i=0;i<data.length; i++) {
                cimObject=null;
                //get the cimObject if already present in the arry list
                try {
                    // Removing index i and re-adding at i after the row keeps one bean per row
                    // index across groups, so row i of a later group fills the same bean as row i
                    // of an earlier group. An index past the end throws and is treated as "no bean
                    // yet".
                    cimObject=(DataBean)cimObjects.remove(i);
                } catch (IndexOutOfBoundsException ex) {
                    cimObject = null;
                }

                //need to create a new cimObject
                if (cimObject==null) {
                    //create cimObject of the the desired type
                    try {
                        
                        dbg.log(10,new StringBuffer().append(" get cimObject #").append(i).toString());
                        
                        cimObject = (com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean)Class.
                                forName(new StringBuffer().append(
                                "com.hp.mx.core.tools.datacollection.persistencelayer.databean.").
                                append(targetTableName).toString()).newInstance();
                    }catch (Exception ex) {
                        dbg.log(new StringBuffer().append(
                        "Cannot get an instance of class  com.hp.mx.core.tools.datacollection.persistencelayer.databean.").
                            append(targetTableName).toString());
                        dbg.exception(ex);
                        // A row whose bean cannot be created is skipped without re-adding
                        // anything, so later rows can land at a lower index than their row number
                        // and pair with a different group's row.
                        continue;
                    }
                }

				// iterate through the elements in the row
				for (int j=0; j<data[i].length; j++){
                    //if the element needs to be collected 
                     if(ids.contains(String.valueOf(j+1)))   {
                        //NOTE : the ID is 1 based
                        if(data[i][j]!=null) {
                            // parse the value
                            currentPropertyValue=data[i][j].trim();
                            // now look up the cle content
                            CollectionListElementContentDMI currentCLEContentDmi =
                            currentCLEDmi.lookup(currentGroupName,String.valueOf(j+1));

                            // get the target column name
                            String targetColumnName = currentCLEContentDmi.getTargetColumnName();

                            // get the original attributes
                            ArrayList originalAttributes = currentCLEContentDmi.getOriginalAttributes();

                            // Only the first original attribute is used as the mapper code; an
                            // empty or null list leaves the column unset without marking it
                            // uncollected.
                            if( originalAttributes!=null ) {
                                Iterator attribIterator = originalAttributes.iterator();
                                // call the data mapper with the first original attribute
                                if(attribIterator.hasNext()) {
                                    String mapperCode = (String)attribIterator.next();
                                    // call the data mapper
                                    dbg.log(10,new StringBuffer().append(" Data Mapper being called for ")
                                        .append(targetColumnName).append(" : ").append(mapperCode).append(" :")
                                        .append(currentPropertyValue).toString());
                                    String parsedPropertyValue = getValueFromDataMapper(dmiWriteDatabase.dataMapper,mapperCode,
                                                                            currentPropertyValue,categoryName);
                                    // populate the value into CIMobject
                                    if(parsedPropertyValue!=null) {
                                       // A null mapper result leaves any value set by an earlier
                                       // group for this column in place.
                                       cimObject.populateBean(targetColumnName,parsedPropertyValue);
                                    }
                                }
                            }
                        } else {
                            dbg.log(10,new StringBuffer().append(" Skipping " +
                            " null Data at ").append(j+1).toString());
                        }
                    }
                }

                //once processing over for one row add the cimObject back
                //at the index where it was originally removed			    
                dbg.log(10,new StringBuffer().append(" Adding the object at location ")
                        .append(i).toString());
                dbg.log(10,new StringBuffer().append(" Size before adding ").append(cimObjects.size()).toString());
                // Re-inserting at i shifts nothing when the list size equals i, which holds on the
                // first group; on later groups it restores the slot emptied by remove.
                cimObjects.add(i,cimObject);

                cimObject=null;
			}
			table=null;
		}

		dbg.log(10,
		    new StringBuffer().append("the cimObjects array contains ").append(cimObjects.size()).append("cimobjects").toString()); 

        //write all the cimobjects
        Iterator it=cimObjects.iterator();
        while (it.hasNext()){
            cimObject=(DataBean)it.next();
            // With writeToDB off nothing is written and no write failure can add to the
            // uncollected list, so the result reflects only collection failures.
            if (!dmiWriteDatabase.writeToDB) {
                continue;
            } 
            dbg.log(10,new StringBuffer().append(" Writing  DataBean ").append(targetTableName).toString());
            int retWrite=write(cimObject);
            // A failed write of any one bean reports all attributes of the element as uncollected,
            // and this can repeat once per failing bean, adding duplicates.
            if (retWrite<0) {
                // put all the Attributes in the uncollectedlist
	  	        putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
            }
        }
		return uncollectedAttributes;
	}
}
