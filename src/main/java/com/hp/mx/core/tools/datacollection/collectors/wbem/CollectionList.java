/*
 * Builds, from the collector's item list, a list of elements that each group the attributes going
 * into one target table from one source class. For each attribute, create resolves a
 * CollectionAttribute through the given CollectionTable and type. Attributes that cannot be
 * resolved go to a separate uncollected list. Each CIM table entry of a resolved attribute adds
 * one content record (attribute, column, original names) to the element that matches its table and
 * class, and a new element is made if none matches. Both lists are instance fields that grow with
 * each call to create.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.collectors.CollectorControls;
import com.hp.mx.core.tools.datacollection.detached.DcAttrCimTableEntry;
import com.hp.mx.core.tools.datacollection.detached.DcAttribute;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class lists the wmi call parameters
 *
 */
public class CollectionList {

	/**
	 * Holds the elements built by create and is scanned by searchList. create returns this same
	 * object, so callers share it and later calls append to it.
	 */
	private ArrayList collectionList = new ArrayList(30);
	// The List for storing attributes that cannot be collected
	private ArrayList uncollectedList = new ArrayList();

    /**
     * Logging related
     */
    private static final String TRACER_NAME = "CollectionList";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);

	/**
	 * Attributes are handled in item-list order. An attribute with entries for several CIM tables
	 * yields one content record per table, for example two records in two elements when the two
	 * table names differ.
	 */
	public ArrayList create(CollectorControls collectorControls, CollectionTable ca, int type) {

		// vector storing the CIMTable values for an attribute
		Vector cimTableAttributes = new Vector(5,2);

		// for all the attributes in the itemList 
		Collection dcItemList = collectorControls.getDcItemList();

        Iterator ItemIterator = dcItemList.iterator();
		while (ItemIterator.hasNext()) {
			DcAttribute dcAttribute = (DcAttribute) ItemIterator.next(); 
						
			// get CIM table entries for the attribute
			cimTableAttributes = dcAttribute.getCimTableEntries();

			// Get the category Name
			String categoryName = dcAttribute.getCatName();
	
            // get the attrName
            String attribName=dcAttribute.getAttribName();

            // create the matching items list that stores the items preserving the original order
            // in case the duplicate attribute names are present then the List is populated from them
            ArrayList originalAttributes = new ArrayList();

            // place the dupattrnames in the original list, or the attribute name if there are none
            if( dcAttribute.getDupAttrNames() != null ) {
                // An empty list of duplicate names counts the same as a null one, so the
                // attribute's own name becomes the only original name. With duplicate names
                // ["a","b"] the list is ["a","b"], and attribName itself is not added.
                if( dcAttribute.getDupAttrNames().size() > 0 ) {
                    originalAttributes.addAll( dcAttribute.getDupAttrNames());
                }else {
                    originalAttributes.add( attribName);
                }
            } else {
                originalAttributes.add( attribName );
            }
            dbg.log(10,
                new StringBuffer().append(" Number of items in the original list are ").
                append(originalAttributes.size()).append(" for ").
                append(attribName).toString());
            

			// Get the namespace, classname and property name of the attribute
			CollectionAttribute collectionAttribute =ca.getCollectionAttribute(attribName, type);

			// No collection attribute exists for this name and type, so every original name goes
			// to the uncollected list and no element or record is built.
			if(collectionAttribute==null){
				if( !originalAttributes.isEmpty() ) {
                    uncollectedList.addAll(originalAttributes );
                    dbg.log(10,
                     new StringBuffer().append(" the element is ").
                        append(originalAttributes.toString()).toString());

                    dbg.log(10,
                        new StringBuffer().append(" The size of the uncollected list is "). append(uncollectedList.size()).toString());                            		
            }
				dbg.log(10,new StringBuffer().append("Cannot Collect ").append(attribName).toString()); 
			} else {
                dbg.log(10,
                    new StringBuffer().append("Original List with #Pollids are available for |").
                        append(attribName).append("|").toString());

			    dbg.log(10,
				    new StringBuffer().append(" The collectionAttribute classname is  ").
				    append(collectionAttribute.getClassname()).toString() );
			    dbg.log(10,
				    new StringBuffer().append(" The collectionAttribute propertyname is  ").
				    append(collectionAttribute.getPropertyname()).toString() );

				// iterate through each of the items in the cimTableAttributes vector
				Iterator tableIterator=cimTableAttributes.iterator();
				while(tableIterator.hasNext()){
					DcAttrCimTableEntry cimTableEntry=(DcAttrCimTableEntry) tableIterator.next();
					String tableName = cimTableEntry.getCimTableName();
					String tableColumnName = cimTableEntry.getCimTableCol();
				
					// Both the table name and the class name are compared ignoring case, so
					// entries that differ only in case merge into one element.
					CollectionListElement collectionListElement = searchList(tableName, collectionAttribute.getClassname());
						        
					// A new element records its table, its class and the category of the attribute
					// that first creates it. Later attributes from other categories leave that
					// category unchanged.
					if(collectionListElement==null){
						collectionListElement = new CollectionListElement();
						collectionListElement.setTargetTableName(tableName);
						collectionListElement.setSourceClassName( collectionAttribute.getClassname() );
						collectionListElement.setCategoryName(categoryName);
						dbg.log(10,"Adding an Element");
					} else  {
						// The existing element is removed here and added again below. The list
						// keeps one copy of it, but its position moves to the end after each
						// update.
						collectionList.remove(collectionListElement);
						dbg.log(10,"Updating an Element");
					}
				
					// Every record made for this attribute shares the same originalAttributes list
					// object.
					CollectionListElementContent cleContent = new CollectionListElementContent();
					cleContent.setCollectionAttribute( collectionAttribute );
					cleContent.setTargetColumnName( tableColumnName );
					cleContent.setOriginalAttributes( originalAttributes );
                    cleContent.setAttributeName(attribName);

					collectionListElement.addElementContent(cleContent);
					collectionList.add(collectionListElement);
				
					collectionListElement = null;
					tableName = null;
					tableColumnName = null;
				}
			}
		}
		
		return collectionList;
	}

	/**
	 * Returns the first element whose table and source class both match ignoring case, or null if
	 * none does.
	 */
	private CollectionListElement searchList(String tableName, String className){
		CollectionListElement collectionListElement = null;
		Iterator it = collectionList.iterator();
		
		while(it.hasNext())	{
			collectionListElement=(CollectionListElement)it.next();
			if(tableName.equalsIgnoreCase(collectionListElement.getTargetTableName())) {
				if(className.equalsIgnoreCase(collectionListElement.getSourceClassName())) {
					dbg.log(10,
						new StringBuffer().append("Found Element ").append(tableName).append(" : ").append(className).toString());
					return collectionListElement;
				}
			}
		}
			dbg.log(10,
				new StringBuffer().append("Element Not Found ").append(tableName).append(" : ").append(className).toString());
		return null;
	}
	
	/**
	 * Returns the live list, which holds the names from every create call on this instance.
	 */
	public ArrayList getUncollectedList(){
		return uncollectedList;
	}
	
}
