/*
 * Holds the settings of one collection task and writes them to, and reads them back from, an XeXml
 * string. writeXeXmlDataString emits the four protocol and historical flags and the category ids
 * as strings. readXeXmlData reads those same five named properties back and rebuilds the id list
 * as Integers. A new model collects over SNMP, DMI and WBEM, is not historical and has an empty
 * category list.
 */
package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.taskmanager.TaskUserParameters;
import com.hp.mx.core.utilities.xmlserialize.XeXmlException;
import com.hp.mx.core.utilities.xmlserialize.XeXmlHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Task parameters of a data collection task: the protocols to use, whether the run is an
 * historical (snapshot) collection, and the category ids (Integer) to collect.
 */
public class DCTaskModel extends TaskUserParameters
{
	static final long serialVersionUID = 2841105563349907231L;
	private boolean collectSNMPData = true;
	private boolean collectDMIData = true;
	private boolean collectWbemData = true;
	private boolean collectHistoricalData = false;
	/**
	 * Holds the category ids; writing only calls toString on each element, and reading always
	 * refills it with Integers.
	 */
	private Vector categoryList = new Vector();

	public boolean getCollectSNMPDataState() { return collectSNMPData; }
	public void setCollectSNMPDataState(boolean b) { collectSNMPData = b; }
	public boolean getCollectDMIDataState() { return collectDMIData; }
	public void setCollectDMIDataState(boolean b) { collectDMIData = b; }
	public boolean getCollectWbemDataState() { return collectWbemData; }
	public void setCollectWbemDataState(boolean b) { collectWbemData = b; }
	public boolean getCollectHistoricalDataState() { return collectHistoricalData; }
	public void setCollectHistoricalDataState(boolean b) { collectHistoricalData = b; }
	public Vector getCategoryList() { return categoryList; }
	/**
	 * Keeps the caller's Vector itself, so later changes the caller makes to it show up in this
	 * model.
	 */
	public void setCategoryList(Vector v) { categoryList = v; }

	/** The model of the default Data Collection task: every category, over SNMP and WBEM. */
	public static DCTaskModel getDefaultModel()
	{
		DCTaskModel model = new DCTaskModel();
		// Only DMI is switched off; SNMP and WBEM keep their field default of true, and historical
		// stays false.
		model.setCollectDMIDataState(false);
		model.setCategoryList(DCCategories.getAllCategoryIds());
		return model;
	}

	public String writeXeXmlDataString()
	{
		// The ids are turned into strings because stringListProperty takes strings; for example,
		// Integer 7 is written as "7".
		Vector ids = new Vector();
		for (Iterator i = categoryList.iterator(); i.hasNext();)
			ids.add(i.next().toString());
		StringBuffer sb = new StringBuffer();
		// The header names the runtime class, so a subclass writes its own class name, with
		// version "1.0".
		sb.append(XeXmlHelper.classHeader(this.getClass().getName(), "1.0"));
		sb.append(XeXmlHelper.simpleBooleanProperty("collectSNMPData", collectSNMPData));
		sb.append(XeXmlHelper.simpleBooleanProperty("collectDMIData", collectDMIData));
		sb.append(XeXmlHelper.simpleBooleanProperty("collectWbemData", collectWbemData));
		sb.append(XeXmlHelper.simpleBooleanProperty("collectHistoricalData", collectHistoricalData));
		sb.append(XeXmlHelper.stringListProperty("categoryList", ids));
		sb.append(XeXmlHelper.classTrailer());
		return sb.toString();
	}

	public void readXeXmlData(Node n) throws XeXmlException
	{
		collectSNMPData = XeXmlHelper.getSimplebooleanPropertyByName("collectSNMPData", n);
		collectDMIData = XeXmlHelper.getSimplebooleanPropertyByName("collectDMIData", n);
		collectWbemData = XeXmlHelper.getSimplebooleanPropertyByName("collectWbemData", n);
		collectHistoricalData = XeXmlHelper.getSimplebooleanPropertyByName("collectHistoricalData", n);
		List ids = XeXmlHelper.getStringListByName("categoryList", n);
		// The old list is replaced, not added to, so ids from an earlier read or set are dropped.
		// Each string is trimmed before parsing, so " 12 " becomes 12, while a non-numeric entry
		// makes Integer.valueOf throw NumberFormatException.
		categoryList = new Vector();
		for (Iterator i = ids.iterator(); i.hasNext();)
			categoryList.add(Integer.valueOf(i.next().toString().trim()));
	}
}
