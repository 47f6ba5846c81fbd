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
 * used when the first row of several DMI groups is written into one data bean
 */
public class InsertMultipleSourceSingleRow extends InsertDefault {

	/* provide single class containing all shareable methods/algorithms */
	public static InsertMultipleSourceSingleRow current = new InsertMultipleSourceSingleRow();

	// Logging related
	private static final String TRACER_NAME = "DMIGatherAndWriteDatabase";
	private static final MxTracer dbg = new MxTracer(TRACER_NAME);

	/** public wrapper to insert the data */
	public Vector insert(DMIGatherAndWriteDatabase dmiWriteDatabase) {

		// Intialize
		DmiTable table = null;
		CollectionListElementDMI currentCLEDmi = dmiWriteDatabase.currentDmiCLE;
		DataBean cimObject = null;

		this.dmiWriteDatabase = dmiWriteDatabase;

		//get the type of collection that needs to be collected
		String targetTableName = currentCLEDmi.getTargetTableName();

		// create the unCollectedList vector
		uncollectedAttributes = new Vector(10, 10);

		String currentComponentName = currentCLEDmi.getComponentName();
		String categoryName = currentCLEDmi.getCategoryName();
		ArrayList currentGroupNames = currentCLEDmi.getUniqueGroupNames();

		//create cimObject of the the desired type
		try {

			// One bean collects values from every group, so all groups of the element must target
			// the same bean class named by targetTableName.
			cimObject = (DataBean) Class.
			    forName(new StringBuffer().
			    append("com.hp.mx.core.tools.datacollection.persistencelayer.databean.").
			    append(targetTableName).toString()).newInstance();

		} catch (Exception ex) {
			dbg.log(new StringBuffer().
			    append("Cannot get an instance of class  com.hp.mx.core.tools.datacollection.persistencelayer.databean.").
			    append(targetTableName).toString());
			dbg.exception(ex);
			// put all the Attributes in the uncollectedlist
			putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
			// then return the uncollectedAttributes
			return uncollectedAttributes;
		}

		// Kept as a guard though newInstance does not return null on success.
		if (cimObject == null) {
			// put all the Attributes in the uncollectedlist
			putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
			// then return the uncollectedAttributes
			return uncollectedAttributes;
		}

		// iterating through all the unique groupnames
		Iterator groupIterator = currentGroupNames.iterator();
		while (groupIterator.hasNext()) {
			String currentGroupName = (String) groupIterator.next();
			ArrayList ids = null;

			ids = currentCLEDmi.getALLIdsinArrayForGroup(currentGroupName);
			int[] currentIds = convertIdstoArray(ids);

			//place the call to dmi
			dbg.log(10, new StringBuffer().
			    append("Placing DMICall for ").
			    append(currentGroupName).toString());
			// A failing group discards values already put in the bean by earlier groups and
			// reports every attribute uncollected; nothing is written.
			try {
				table = dmiWriteDatabase.dmi.
				    getInformation(currentComponentName, currentGroupName);
			} catch (CollectorException ex) {

				dbg.log(10,
				    new StringBuffer().append(" Exception in placing DMI Call for ").
				    append(currentComponentName).append(" : ").
				    append(currentGroupName).
				    append(" :").
				    append(currentIds.toString()).toString());

				// put all the Attributes in the uncollectedlist
				putAllAttributesInUncollectedList(currentCLEDmi.
				    getElementContent());
				// return the uncollectedattributes
				return uncollectedAttributes;
			}

			// if the collected data was empty

			if (table == null) {
				// put all the Attributes in the uncollectedlist
				putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
				// then return the uncollectedAttributes
				return uncollectedAttributes;
			}

			//process DMI returned table
			dbg.log(10, " Entering DMI Processing");
			// Only row 0 is read, so a table with no rows throws ArrayIndexOutOfBoundsException
			// here.
			String[][] data = table.tableData;
			String currentPropertyValue = null;

			// only the first row is processed

			for (int i = 0; i < 1; i++) {
				// iterate through the elements in the row
				for (int j = 0; j < data[i].length; j++) {
					//if the element needs to be collected
					if (ids.contains(String.valueOf(j + 1))) {
                        //NOTE : the ID is 1 based
						if (data[i][j] != null) {
							// parse the value
							currentPropertyValue = data[i][j].trim();
							// now look up the cle content
							CollectionListElementContentDMI currentCLEContentDmi =
							    currentCLEDmi.lookup(currentGroupName, 
								String.valueOf(j + 1));

							// get the target column name
							String targetColumnName = currentCLEContentDmi.getTargetColumnName();

							// get the original attributes
							ArrayList originalAttributes = currentCLEContentDmi.getOriginalAttributes();

							// The first original attribute is the mapper code; with none, the
							// column stays unset and is not reported uncollected.
							if (originalAttributes != null) {
								Iterator attribIterator = originalAttributes.iterator();
								// call the data mapper with the first original attribute
								
								if (attribIterator.hasNext()) {                                    
									
									String mapperCode = (String) attribIterator.next();
									// call the data mapper
									dbg.log(10, new StringBuffer().
									    append(" Data Mapper being called for ").
									    append(targetColumnName).
									    append(" : ").append(mapperCode).
									    append(" :").
									    append(currentPropertyValue).toString());
									String parsedPropertyValue =
									    getValueFromDataMapper(dmiWriteDatabase.dataMapper,
									        mapperCode,
										currentPropertyValue,
										categoryName);
									// populate the value into CIMobject
									if (parsedPropertyValue != null) {
										// A later group mapping to the same column overwrites the
										// earlier value.
										cimObject.populateBean(targetColumnName, parsedPropertyValue);
									}
								}
							}
						} else {
							dbg.log(10, new StringBuffer().
							    append("Skipping null at ").
							    append(j + 1).toString());
						}
					} 
				}
			}
			table = null;
		}

		// With writeToDB off the bean is built but discarded and the list holds only collection
		// failures.
		if (!dmiWriteDatabase.writeToDB) {
			return uncollectedAttributes;
		} else {
			dbg.log(10, new StringBuffer().
			    append(" Writing  DataBean ").append(targetTableName).toString());
			int retWrite = write(cimObject);
			// A negative write result marks every attribute of the element uncollected.
			if (retWrite < 0) {
				// put all the Attributes in the uncollectedlist
				putAllAttributesInUncollectedList(currentCLEDmi.getElementContent());
			}
		}

		return uncollectedAttributes;
	}

}
