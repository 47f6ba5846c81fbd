/*
 * Groups the content records that share one target table and one source class, together with a
 * category name; CollectionList builds these. Records keep their insertion order. getPropertyList
 * returns their property names in that same order, one per record, so index i of the array matches
 * record i of getElementContent.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.utilities.debug.MxTracer;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class lists the wmi call parameters
 *  
 */
public class CollectionListElement {

	
	private String targetTableName;
	private String sourceClassName;
    private String categoryName;
	/**
	 * getElementContent returns this list itself, not a copy, so changes made by callers show up
	 * here.
	 */
	private ArrayList elementContent = new  ArrayList();

    // Logging related
    private static final String TRACER_NAME="CollectionListElement";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);	
	
	public CollectionListElement(){
	
	}
	
	public String getTargetTableName() {
		return targetTableName;
	}
	
	public void setTargetTableName(String targetTableName) {
		this.targetTableName = targetTableName;
	}
	
	public String getSourceClassName() {
		return sourceClassName;
	}	

	public void setSourceClassName(String sourceClassName) {
		this.sourceClassName = sourceClassName;
	}	
	
	public ArrayList getElementContent() {
		return elementContent;
	}	
	
	/**
	 * Appends without checking for a repeated column and traces the column name at level 10.
	 */
	public void addElementContent(CollectionListElementContent collectionListElementContent) {
		dbg.log(10,new StringBuffer().append("The collectionListElementContents are ").
			append(collectionListElementContent.getTargetColumnName()).toString());
		elementContent.add(collectionListElementContent);	
	
	}
	
	/**
	 * The array length equals the record count, and repeated names are kept, so two records naming
	 * the same property give that name twice.
	 */
	public String[] getPropertyList(){
		int size = elementContent.size();
		String[] propertyList = new String[size];
		int count=0;
		
		Iterator it = elementContent.iterator();
		while(it.hasNext())	{
			CollectionListElementContent c = (CollectionListElementContent)it.next();
			propertyList[count]=c.getCollectionAttribute().getPropertyname();
			count++;
		}
		return propertyList;
	}

    /**
     * @return categoryName
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * @param categoryName categoryName to set
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
