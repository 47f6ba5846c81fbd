/*
 * Lets a query select devices by exact name. setCriteriaValueSelectionTree reads all devices from
 * the default database and groups a DeviceObject leaf for each under one node per product type,
 * labelled from the NodeTypesEnum resource bundle. findObjectInTree resolves a typed name against
 * those leaves, so the tree must be built first. getIncludeWhereString and getExcludeWhereString
 * turn the selected DeviceObjects into conditions on devices.Name, and checkSavedObjects puts
 * saved devices that are missing from the tree back into it.
 */
package com.hp.mx.core.querymanager.criteria;

import com.hp.mx.core.querymanager.InvalidQueryException;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.portal.applet.querywizard.criteria.ListCriteriaDataObject;
import com.hp.mx.portal.applet.utilities.resources.UIBundle;
import com.hp.mx.utilities.ApiUtility;
import com.hp.mx.utilities.InvalidCharCheck;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The device name selection for a criteria object
 */

public class DeviceNameDataObject extends CriteriaDataObject implements ListCriteriaDataObject {

	static final long serialVersionUID = 5367996877591720665L;
	
	 /**
	  * Joins the display names of the selected devices with ", "; for devices a and b the result
	  * is "a, b", and an empty list gives "".
	  */
	 public String toString() {

	StringBuffer sb = new StringBuffer(250); 
	DeviceObject deviceObj;

	 
	 
	int count = myCriteriaDataValueList.size();

	for (int i = 0; i < count; i++) {
		deviceObj = (DeviceObject)myCriteriaDataValueList.elementAt(i);
		
		if (i > 0) {
			sb.append(", ");   //$NON-NLS-1$
		}
		sb.append(deviceObj.toString());
		
	}
	 return(sb.toString());

	}
	
	/**
	 * Only the " OR " depends on i > 0; the three appends after it run for every device. For a and
	 * b this gives " devices.Name = 'a'  OR  devices.Name = 'b' ", and an empty list gives "".
	 */
	public String getIncludeWhereString(final Locale localeToUse) {
		 StringBuffer sb = new StringBuffer(256);
		for(int i=0; i<myCriteriaDataValueList.size(); i++) {
			DeviceObject dObj = (DeviceObject)myCriteriaDataValueList.elementAt(i);
			if (i > 0)
				sb.append(" OR "); //$NON-NLS-1$
				sb.append(" devices.Name = '"); //$NON-NLS-1$
				sb.append(InvalidCharCheck.sqlSafeThis(dObj.getDeviceName()));
				sb.append("' "); //$NON-NLS-1$
			
		}
		return sb.toString();
	}
	
	/**
	 * Mirrors the include string with != joined by AND, so a row matches only when its name
	 * differs from every selected name.
	 */
	public String getExcludeWhereString(final Locale localeToUse){
		 StringBuffer sb = new StringBuffer(256);
		 
		for(int i=0; i<myCriteriaDataValueList.size(); i++) {
			DeviceObject dObj = (DeviceObject)myCriteriaDataValueList.elementAt(i);
			if (i > 0)
				sb.append(" AND "); //$NON-NLS-1$
				sb.append(" devices.Name != '"); //$NON-NLS-1$
				sb.append(InvalidCharCheck.sqlSafeThis(dObj.getDeviceName()));
				sb.append("' "); //$NON-NLS-1$
			
		}
		return sb.toString();
	}
	
	/**
	 * For each saved DeviceObject, searches the tree's leaves for an equal object using
	 * DeviceObject.equals, and if none is found and its name is not empty, adds it under the type
	 * node whose label matches.
	 */
	private void checkSavedObjects(final Vector savedObjs) {
		Object obj;
		boolean found;
		DeviceObject deviceObj;
		DefaultMutableTreeNode tempTree;				//Backup iterator for stepping.
		Enumeration dItem;
		DefaultMutableTreeNode deviceTypeNode;
		
		for (int i = 0; i < savedObjs.size(); i++) {
			obj = savedObjs.elementAt(i);
			if (obj instanceof DeviceObject) {
				deviceObj = (DeviceObject)obj;
				found = false;

				//Step through tree and see if it's in it.
				dItem = myCriteriaValueSelectionTree.depthFirstEnumeration();
				while (dItem.hasMoreElements() == true) {
					tempTree = (DefaultMutableTreeNode)dItem.nextElement();
					if (tempTree.isLeaf() == true) {
						if (deviceObj.equals((DeviceObject)tempTree.getUserObject())) {
							//Got it.
							found = true;
							break;
						}
					}
				}

				//Didn't find the node in the tree, add it.  Currently, the userObject is truly just
				//the object.
				if (!found) {
					String deviceName = deviceObj.getDeviceName();
					if ( ! deviceName.equals( "" )) {
						DefaultMutableTreeNode curTypeNode, deviceNode;
						//Get the node to add and add it to the appropriate place in the tree.
						UIBundle uiBun = ApiUtility.getResourceClassBundle("NodeTypesEnum", (Locale.getDefault()).getLanguage());
						// The type label comes from the default locale's bundle here, while the
						// tree itself is built with the locale passed to
						// setCriteriaValueSelectionTree.
						deviceTypeNode = new DefaultMutableTreeNode(uiBun.getString("NodeTypesEnum", "dynamicOrdMap",deviceObj.getDeviceType().toString()));
						deviceNode = new DefaultMutableTreeNode(deviceObj);
						
						if (deviceTypeNode != null) {
							boolean typeNodeExist;
							typeNodeExist = false;
							curTypeNode = deviceTypeNode;
							Enumeration typeNodes = myCriteriaValueSelectionTree.children();
							while (typeNodes.hasMoreElements()==true){
								curTypeNode = (DefaultMutableTreeNode)typeNodes.nextElement();
								// Type nodes are matched by label text, so a new type node is
								// attached to the root only when no child with that label exists.
								if (curTypeNode.toString().equals(deviceTypeNode.toString())){
									typeNodeExist = true;
									break;
								}
							}
							if (!typeNodeExist) {
								myCriteriaValueSelectionTree.add(deviceTypeNode);
								deviceTypeNode.add(deviceNode);
							}
							else {
							
								curTypeNode.add(deviceNode);
							}
						}
					}
				}
			}
		}
	}
	
	public void setCriteriaValueSelectionTree(final Locale locale) {
		super.setCriteriaValueSelectionTree(locale);
		UIBundle uiBun = ApiUtility.getResourceClassBundle("NodeTypesEnum", locale.getLanguage());
		Connection myConnection = null;
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection( "ui.FilterDisplayer.criteria.components.DeviceNameGenerator:116" );
			Statement stmt = myConnection.createStatement();
			// One empty node is made per distinct ProductType, keyed by Integer, so that the
			// second query can find the node for each device's type.
			ResultSet rs = stmt.executeQuery("SELECT DISTINCT ProductType FROM devices");
			Hashtable productNodeHash = new Hashtable();

			while( rs.next() )
			{
				int productTypeId = rs.getInt(1);
				Integer tempInteger = new Integer(productTypeId);
				DefaultMutableTreeNode productNode = new DefaultMutableTreeNode(uiBun.getString("NodeTypesEnum", "dynamicOrdMap",tempInteger.toString()));
				productNodeHash.put(tempInteger, productNode);
			}
			rs.close();

			// Names are trimmed both in SQL and in Java, and ordering by Name leaves the devices
			// under each type node in name order.
			rs = stmt.executeQuery("SELECT DeviceKey, RTRIM(Name), ProductType From devices order by Name");

			while( rs.next() )
			{
//Get all the query results
				int deviceKey = rs.getInt(1);
				String deviceName = rs.getString(2);
				int productType = rs.getInt(3);
//Make a device object from gotten elements
				DeviceObject deviceObject = new DeviceObject( deviceName.trim(), 
							new Integer( deviceKey ),
							new Integer( productType ));
//Node up the device
				DefaultMutableTreeNode node = new DefaultMutableTreeNode( deviceObject );
				((DefaultMutableTreeNode) productNodeHash.get(new Integer(productType))).add(node);
			}
			rs.close();
			// The root is replaced only after both queries succeed; type nodes are added in
			// Hashtable key order, which is not sorted.
			myCriteriaValueSelectionTree = new DefaultMutableTreeNode( "devices" );
			Enumeration keyEnum = productNodeHash.keys();
			DefaultMutableTreeNode node;
			while (keyEnum.hasMoreElements()) {
				node = (DefaultMutableTreeNode)productNodeHash.get(keyEnum.nextElement());
				myCriteriaValueSelectionTree.add(node);
			}
			stmt.close();

		}
		catch ( Exception e ) {
			// Any failure is only printed, and the tree keeps whatever value it had before this
			// call.
			System.out.println( e.getMessage() );
			e.printStackTrace();
			System.out.println( "messed up my SQL query inside of DeviceNameGenerator" );
		}
		finally {
		   try {
			// The connection is released in finally, even when a query fails; an SQLException from
			// the release is ignored.
			DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
			} catch( SQLException ignore ) { }
		}
	}
	
	public Class getSibling() {
		return DeviceComparisonCriteria.class;
	}
	
	/**
	 * Creates a new instance of the associated wrapper class
	 */
	public CriteriaWrapper getWrapper() {
		return new DeviceCriteriaWrapper(this);
	}

	protected Object findObjectInTree(String name, boolean force ) throws InvalidQueryException{
		DefaultMutableTreeNode node;
		Object obj;
		// Walks the tree in postorder and compares only leaves that have a parent, using their
		// toString, so the first device whose name matches exactly is returned.
		Enumeration enumeration = myCriteriaValueSelectionTree.postorderEnumeration();
		while ( enumeration.hasMoreElements() ) {
			node = (DefaultMutableTreeNode)enumeration.nextElement();
			if ( node.isLeaf() && (node.getParent() != null )) {
				obj = node.getUserObject();
				if ( name.equals( obj.toString() ) ) {
					return obj;
				}
			}
		}
		//Not found in the list
		if (force == true) {
			// With force set, an unknown name becomes a placeholder DeviceObject with id and type
			// -1; otherwise InvalidQueryException code 2 is thrown.
			return new DeviceObject(name, new Integer(-1), new Integer(-1));
		}
		else  {
			InvalidQueryException e = 
				new InvalidQueryException( 2,name);
			throw e;
		}
	}


}
