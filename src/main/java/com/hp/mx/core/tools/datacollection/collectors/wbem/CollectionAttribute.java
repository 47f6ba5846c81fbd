/*
 * Holds three strings that name one property to collect: a namespace, a class name and a property
 * name. CollectionList looks one up for each attribute and stores it in every content record made
 * for that attribute, and CollectionListElement.getPropertyList reads the property name back.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.utilities.debug.MxTracer;

/**
 *
 * Class lists the wmi call parameters that that include namespace
 * classname, propertyname
 *
 */
public class CollectionAttribute {

	private String namespace=null;
	private String classname=null;
	private String propertyname=null;

    /**
     * Logging related
     */
    private static final String TRACER_NAME = "CollectionAttribute";
    private static final MxTracer dbg = new MxTracer(TRACER_NAME);

	/**
	 * Leaves all three fields null, so they must be filled later through setCollectionAttribute or
	 * the setters.
	 */
	public CollectionAttribute(){
		namespace=null;
		classname=null;
		propertyname=null;
    }

	/**
	 * Sets all three fields at once and traces them at level 10.
	 */
	public CollectionAttribute(String ns, String cn, String pn){
		namespace=ns;
		classname=cn;
		propertyname=pn;
                dbg.log(10,new StringBuffer().append(" namespace=").append(namespace)
			.append(" classname=").append(classname)
			.append(" property=").append(propertyname).toString());
    }

	/**
	 * Replaces all three values together, without tracing, unlike the three-argument constructor.
	 */
	public void setCollectionAttribute(String ns, String cn, String pn) {
		this.namespace=ns;
		this.classname=cn;
		this.propertyname=pn;

	}

	public String getClassname() {
		return classname;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getPropertyname() {
		return propertyname;
	}

	/**
	 * Namespace has no setter of its own; only setCollectionAttribute changes it.
	 */
	public void setClassname(String classname) {
		this.classname = classname;
	}

	public void setPropertyname(String propertyname) {
		this.propertyname = propertyname;
	}
}
