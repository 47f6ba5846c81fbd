/*
 * Builds a device-by-rack query criterion by adding a RackName column to the server-side query and
 * offering rack names as the values a user can pick. setCriteriaValueSelectionTree runs two
 * database queries, hands their results to stickContainersIntoHash and
 * stickREAssociationsIntoHash, then calls buildRoot and checkSavedObjects in that order. buildRoot
 * and findObjectInTree both read the inherited containerHash, whose entries are tree nodes holding
 * RackEnclosureObject user objects keyed by device database key. Values added through
 * addCriteriaValue are kept as raw strings and marked unresolved; findObjectInTree later turns a
 * rack name into a RackEnclosureObject.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.querymanager.ColumnDataObject;
import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.portal.applet.browsersidedatabase.BrowserResultSet;
import com.hp.mx.utilities.DebugOutput;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.tree.DefaultMutableTreeNode;

@SuppressWarnings("unchecked")
public class DeviceByRackDataObject extends AssociationCriteriaBaseDataObject {
	
	public static final String NAME = "Device By Rack Data";//Not Translatable
	
	//Constructor
	public DeviceByRackDataObject() {
		
	}
	
	public void setServerSideQueryData() {
		// The base columns are set up first, then the RackName column from devContainerAndRole is
		// appended after them.
		super.setServerSideQueryData();
		
		//add "RackName" column.
		addColumnDataObject(new ColumnDataObject("devContainerAndRole.RackName",
				com.hp.mx.portal.applet.view.tableview.StringRenderer.class.getName(),
				ColumnDataObject.COL_POSITION_LAST, 110, true, null, "RackName"));
	}

	/**
	 * get the properly formated Strings for this useropbject
	 * @return toStringText
	 */
	public String toString() {
		// Builds one "DevsInRack <rack>" segment per selected rack, separated by "; ", from the
		// translated bundle text.
		String toStringText = "";
		RackEnclosureObject reObj = null;

		// The resource bundle is loaded lazily on the first call.
		if (rbTranslatedText == null) {
			setRBTranslatedText();
		}
		if (null != myCriteriaDataValueList) {
			for (int i = 0; i <myCriteriaDataValueList.size(); i++) {
				boolean includeString = true;
				Object obj = myCriteriaDataValueList.get(i);
				if (obj instanceof RackEnclosureObject) {
					reObj = (RackEnclosureObject)myCriteriaDataValueList.get(i);
					// An entry whose container key is -1 adds no text and no separator.
					if (reObj.getContainerKey().intValue() != -1) {
						toStringText += rbTranslatedText.getString("DevsInRack"); //$NON-NLS-1$
						toStringText = toStringText+ " " + reObj.toString();
					}
					else {
						includeString = false;
					}
					if (i < myCriteriaDataValueList.size() - 1 && includeString) {						
						toStringText = toStringText + "; ";
					}
				}
				else {
					// Entries that are not RackEnclosureObject are removed from the value list
					// itself, so calling toString changes the criterion's data.
					myCriteriaDataValueList.remove(i);
				}
			}
		}
		return(toStringText);
	}
	
	public void setCriteriaValueSelectionTree(Locale locale) {
		super.setCriteriaValueSelectionTree(locale);
		String queryString = "";
		BrowserResultSet rs = null;

		try {
			//Get the Racks.
			queryString = "SELECT DISTINCT deviceKey, Name, " + 
			" GUID, productType FROM devices WHERE productType = 13";

			// The first query selects every device of product type 13 with its key, name, GUID and
			// type.
			rs = DatabaseQueryExecutor.execute(queryString);
			stickContainersIntoHash(rs);

			//Get the associations between Racks and Enclosures.
			queryString = "select distinct device_associations.devicekey2 as \"rack_devkey\", devices.devicekey as \"encl_devkey\" from device_associations FULL OUTER JOIN devices ON devices.devicekey = device_associations.devicekey1 where devices.devicekey in (select devicekey from devices where producttype = " + 
			(new Integer(14)).toString() + ")";

			// The outer join, limited to devices of product type 14, pairs each with the
			// devicekey2 of its associations; such a device with no association still comes back,
			// with a null rack_devkey.
			rs = DatabaseQueryExecutor.execute(queryString);	
			stickREAssociationsIntoHash(rs);
			// buildRoot needs both hashes filled, and checkSavedObjects runs after it so saved
			// values are compared with the fresh tree.
			buildRoot();
			checkSavedObjects(getCriteriaDataValueList());
		}
		catch (SQLException ex) {
			DebugOutput.log(viewDebug, 5, "DeviceByRackDataObject.setCriteriaValueSelectionTree exception: " + ex.getMessage());
		}
		catch (Exception ex) {
			DebugOutput.log(viewDebug, 5, "DeviceByRackDataObject.setCriteriaValueSelectionTree exception: " + ex.getMessage());
			viewDebug.exception(ex);
		}
	}
	
	public void buildRoot() {
		DefaultMutableTreeNode tmpNode = null;
		DefaultMutableTreeNode unknownRackNode = null;
		RackEnclosureObject tmpREObj = null;
		// Each call replaces the previous tree with a new root.
		myCriteriaValueSelectionTree = new DefaultMutableTreeNode("Root"); //Ignored, rendered as one piece.
		
		//Just build the rack nodes.
		for (Enumeration e = containerHash.elements(); e.hasMoreElements();) {
			tmpNode = (DefaultMutableTreeNode)e.nextElement();
			tmpREObj = (RackEnclosureObject)tmpNode.getUserObject();
			// Only containers of type 13, the type the rack query selects, become children, and
			// each child holds the container name as a plain String rather than the
			// RackEnclosureObject.
			if (tmpREObj.getContainerType().intValue() == 13) {
				myCriteriaValueSelectionTree.add(new DefaultMutableTreeNode(tmpREObj.getContainerName()));
			}
		}
	}
	
	public Class getSibling() {
		return DeviceByRackComparisonCriteria.class;
	}
	
	/**
	 * Creates a new instance of the associated wrapper class
	 */
	public CriteriaWrapper getWrapper() {
		return new DeviceByRackCriteriaWrapper(this);
	}

	/**
	 * all strings may have unknowns, so unknowns must be tracked.
	 */
	public void addCriteriaValue(String value, OperationMode dataMode) {
		// Null values are ignored; any other value is stored as a raw String and myResolved is
		// cleared so it is resolved later.
		if (value != null) {
			if (null == myUnresolvedCriteriaValueList) {
				myUnresolvedCriteriaValueList = new ArrayList<Object>();
			}
			myUnresolvedCriteriaValueList.add(value);
			myResolved = false;
		}
	}
	
	protected Object findObjectInTree(String name, boolean force) throws InvalidQueryException {
		DefaultMutableTreeNode tmpNode = null;
		// When a device with that name exists, its database key selects the stored node, and that
		// node's RackEnclosureObject is returned.
		final Device rack = Device.getDeviceByName(name);
		if (rack != null) {
			tmpNode = (DefaultMutableTreeNode)containerHash.get(new Integer(rack.getDeviceDbKey()));
			RackEnclosureObject tmpREObj = (RackEnclosureObject)tmpNode.getUserObject();
			return(tmpREObj);
		}
		else {
			// With force set, an unknown name yields a placeholder with container key 0, the name
			// in both name fields and type 13; without it an InvalidQueryException with code 2 and
			// the name is thrown.
			if (force) {
				return(new RackEnclosureObject(new Integer(0), name, name, new Integer(13), null, null));
			}
			else {
				InvalidQueryException e = new InvalidQueryException(2, name);
				throw e;
			}
		}
	}
}
