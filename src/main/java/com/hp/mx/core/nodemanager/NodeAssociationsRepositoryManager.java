/*
 * Loads and saves device containment data for a NodeAssociations object, using JDBC against the
 * device_associations, deviceDimensionInfo and rackTopology tables and a few lookup tables.
 * loadDeviceAssociations is the read entry point. It scans the association rows of one device to
 * set its container flag, parent and topology root. It then passes the same NodeAssociations
 * through loadContainerTree, loadDeviceDimensionInfo and loadNeighborDeviceInfo, and each of these
 * returns it. update is the write path: each DeviceAssociationObject goes through
 * setTheAssociation, and the dimension row is then inserted or merged. Every method catches its
 * own SQLException, so callers get an empty vector, 0 or a partly filled object instead of an
 * exception.
 */
package com.hp.mx.core.nodemanager;

import com.hp.mx.core.querymanager.TableModelHandler;
import com.hp.mx.core.querymanager.criteria.DeviceByRackDataObject;
import com.hp.mx.core.querymanager.criteria.RackEnclosureObject;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Manager which retrieves NodeAssociation objects from the database.
 */
public class NodeAssociationsRepositoryManager
{
	/**
	 * Debug subsystem used by every method in this class. Messages are logged at levels 5, 10, 25
	 * and 60. The check(60) calls in getAllDevsInContainer keep the log strings from being built
	 * when that level is off.
	 */
	private static final DebugSubsystem myDebugLevel = DebugOutput.getDebugSubsystem("ContainerDevice", "Turn this on to 20 to see simple container information - level 40 or more to see more detailed container information");

	/**
	 * Returns a vector of all devices in the container which has the given {@link com.hp.mx.core.nodemanager.Device}
	 * device key
	 */
	public Vector getAllDevsInContainer(int devKey){
		// Stays empty when the device lookup returns null or the query fails before any row is
		// read. Keys read before a failure stay in the vector.
		Vector retVec = new Vector(1);
		StringBuffer sb = new StringBuffer(250);
		// Only the prefix up to "where " is written here. buildSQLQuery appends the conditions to
		// this same buffer, so the text must end ready for a condition.
		sb.append("select distinct devicekey from devices, device_associations where ");
		// The container device is looked up first because its name and agent guid feed the
		// criteria object. A null lookup skips the query, and an empty vector is returned.
		Device containerDev = Device.getDeviceById(new Integer(devKey));

		if (containerDev != null) {
			// The criteria object is built from the container key, name and guid, with the fixed
			// value 13 as the fourth argument and null for the last two.
			RackEnclosureObject reObj = new RackEnclosureObject(new Integer(devKey), containerDev.getDeviceName(), containerDev.getAgentGuid() , new Integer(13), null, null);
			if (reObj != null) {
				// Appends the WHERE conditions for this criteria object to sb in place, so
				// sb.toString() on the next line holds the whole query.
				DeviceByRackDataObject.buildSQLQuery(sb, reObj, 0, true);
				String sqlStr = sb.toString();
				if (myDebugLevel.check(60)) {
					DebugOutput.log(myDebugLevel, 60, "in getAllDevsInContainer - SQL string: " + sqlStr);
				}
				java.sql.Statement myStatement = null;
				java.sql.Connection myConnection = null;
				java.sql.ResultSet rs = null;
				try {
					myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociations 2727");
					myStatement = myConnection.createStatement();
					rs = myStatement.executeQuery(sqlStr);
					// Column 1 of each row is a device key. The query's "distinct" keeps a key
					// from being added twice.
					while (rs.next()) {
						Integer key = new Integer(rs.getInt(1));
						if (myDebugLevel.check(60)) {
							DebugOutput.log(myDebugLevel, 60, "in getAllDevsInContainer - adding deviceKey " + key);
						}
						retVec.addElement(key);
					}
				} catch (SQLException myException) {
					DebugOutput.log(myDebugLevel, 5, "failed to retrieve device keys " + myException);
				} finally {
					// Runs on success and on failure alike. releaseConnections accepts nulls, so a
					// failure in getConnection or createStatement is also handled.
					releaseConnections(myConnection,myStatement, rs);
				}
			}
		}
		return retVec;
	}
	
	
	/**
	 *  Moves an enclosure to another rack in the device_associations table.
	 *
	 */
	protected void setNewRack(int deviceKey, int rackId) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;

		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("rackEnclosureTopologyHandler:setNewRack");
			myStatement = myConnection.createStatement();
			// Rewrites devicekey2 on the EnclosureToRack row whose devicekey1 is the enclosure.
			// For example, deviceKey 5 and rackId 9 turn the row (5, x, EnclosureToRack) into (5,
			// 9, EnclosureToRack). When no such row exists, nothing is updated and no row is
			// created.
			myStatement.executeUpdate("update device_associations set devicekey2="+ new Integer(rackId) + " where devicekey1="+deviceKey+" and associationTypeNumber='EnclosureToRack'");
		} catch (SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "failed to assign new rack " + myException);
		} finally {
		 	releaseConnections(myConnection,myStatement, myResultSet);
		}
	}
	
	/**
	 *  Release the connections supplied.
	 *
	 */
	protected void releaseConnections(java.sql.Connection myConnection, java.sql.Statement myStatement, java.sql.ResultSet myResultSet) {
		// Closes the result set, then the statement, then hands the connection back to the default
		// database instead of closing it. Each step has its own try block, so one failing close
		// does not stop the later ones.
		try {
			//Try only to close - don't do anything if one fails
			if(myResultSet != null) {
				myResultSet.close();
			}
		} catch(SQLException myException) {	}
		try {
			if(myStatement != null) {
				myStatement.close();
			}
		} catch(SQLException myException) { }
		try {
			if(myConnection != null)  {
				// The connection is returned to the default database, so every caller must have
				// taken it from DatabaseManager.getDefaultDatabase().
				DatabaseManager.getDefaultDatabase().releaseConnection(myConnection);
			}
		} catch(SQLException myException) {}
	}
	

	/**
	 * Loads the associations of one device from the database.
	 * 
	 * @param deviceDbKey the key of the device
	 * @return the node associations of the device
	 * 
	 */
	public NodeAssociations loadDeviceAssociations(int deviceDbKey) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		// Created before any database work, so the caller always gets an object back, even when
		// every query below fails.
		NodeAssociations na = new NodeAssociations(deviceDbKey);
		
		try {
			// The result is not used. This call, together with the Device lookup below, sits
			// inside the block whose NodeAssociationsPersistenceException catch logs and stops the
			// scan.
			NodeAssociationsManager.getDefaultManager();
			// Looked up once and reused for every row where this device is on the devicekey1 side,
			// which saves a lookup per row.
			Device theDevice = Device.getDeviceById(new Integer(deviceDbKey));
			DebugOutput.log(myDebugLevel, 5, "In Loading Device Associations for " + deviceDbKey);
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.loadDeviceAssociations");
			myStatement = myConnection.createStatement();
			// Selects rows where the device is on either side, so one scan shows both its parent
			// and whether it acts as a container.
			myResultSet = myStatement.executeQuery("select * from device_associations where devicekey1=" + deviceDbKey + " or devicekey2=" + deviceDbKey);
			int deviceKey1 = -1;
			int deviceKey2 = -1;
			String associationTypeNumber = null;
			while(myResultSet.next()) {
				// Columns are read by position: 1 is devicekey1, 2 is devicekey2, 3 is the
				// association type. The type is trimmed so that trailing spaces cannot break the
				// equalsIgnoreCase tests below.
				deviceKey1 = myResultSet.getInt(1);
				deviceKey2 = myResultSet.getInt(2);
				associationTypeNumber = myResultSet.getString(3).trim();
				Device dev1 = null;
				// dev1 is always the device on the devicekey1 side of the row. The product type
				// tests below therefore check the contained device, which is not always the one
				// being loaded.
				if(deviceKey1 == deviceDbKey) {
					dev1 = theDevice;
				}
				else {
					dev1 = Device.getDeviceById(new Integer(deviceKey1));
				}
				
				DebugOutput.log(myDebugLevel, 5, "load assn for " + deviceDbKey + " k1 " +deviceKey1 +" k2 " + deviceKey2 + " dev1 " + dev1);
				// track server to enclosure
				if (dev1 != null  && dev1.getProductType() == 1 && associationTypeNumber.equalsIgnoreCase("ServerToEnclosure")) {
					// When the loaded device is the child (key1), it is marked as contained and
					// key2 becomes its parent. When it is key2, it is the container, and its
					// topology tree is rooted at itself. For the row (7, 3, ServerToEnclosure),
					// loading 7 gives inContainer true and parent 3, while loading 3 calls
					// initializeTopologyTree(3).
					if(deviceKey1 == deviceDbKey) {
						na.setInContainer(true);
						na.setParent(deviceKey2);
					}else if(deviceKey2 == deviceDbKey) {
						na.initializeTopologyTree(deviceKey2);
					}
				}
				// track desktop to enclosure 
				if (dev1 != null && dev1.getProductType() == 2 && associationTypeNumber.equalsIgnoreCase("DesktopToEnclosure")) {
					// Same handling as the ServerToEnclosure case, but for product type 2 and
					// DesktopToEnclosure rows.
					if(deviceKey1 == deviceDbKey) {
						na.setInContainer(true);
						na.setParent(deviceKey2);
					}else if(deviceKey2 == deviceDbKey) {
						na.initializeTopologyTree(deviceKey2);
					}
				}
				String mgmtEnclAssocType = "MgmtProcToEnclosure";
				// track management processor to enclosure
				if (dev1 != null && dev1.getProductType() == 12 && associationTypeNumber.equalsIgnoreCase(mgmtEnclAssocType)) {
					// Product type 12 rows only mark the loaded device as contained. Unlike the
					// other cases, no parent is recorded, and nothing happens when the loaded
					// device is on the key2 side.
					if(deviceKey1 == deviceDbKey) {
						na.setInContainer(true);
					}
				}
				
				// track enclosure to rack
				if (dev1 != null && dev1.getProductType() == 14 && associationTypeNumber.equalsIgnoreCase("EnclosureToRack")) {
					// An enclosure on the key1 side is both contained and a container. Its tree is
					// rooted at itself, and the rack key2 becomes its parent. When the loaded
					// device is the rack on the key2 side, only the tree root is set.
					if(deviceKey1 == deviceDbKey) {
						na.setInContainer(true);
						na.initializeTopologyTree(deviceKey1);
						na.setParent(deviceKey2);
					}else if(deviceKey2 == deviceDbKey) {
						na.initializeTopologyTree(deviceKey2);
					}
				}
			}
			// Closed and set to null here so that releaseConnections in the finally block only has
			// the connection left to release.
			myResultSet.close();
			myStatement.close();
			myResultSet = null;
			myStatement = null;
			DebugOutput.log(myDebugLevel, 10, "loaded, In container flag is now " + na.inContainer() + " parent " + na.getParent());
		}catch (NodeAssociationsPersistenceException nape) {
			DebugOutput.log(myDebugLevel, 5, "A Node Associations Persistence Exception: " + nape);
		}catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "Failed to get the vector of devices that have associations " + myException);
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		
		// These three loaders run after this method's connection has been released, and each one
		// takes its own. They run even when the scan above failed, and each gets the partly filled
		// na.
		na = loadContainerTree(deviceDbKey, na);
		na = loadDeviceDimensionInfo(deviceDbKey, na);
		
		na = loadNeighborDeviceInfo(deviceDbKey, na);
	
		return na;
	}
	
	
	
	/**
	 * Builds the topology tree for a container device. For product type 14, the devices associated
	 * to it are added directly. For product type 13, each associated enclosure is added with its
	 * top and bottom neighbours from rackTopology. Any other type leaves na unchanged apart from
	 * the log message.
	 */
	public NodeAssociations loadContainerTree( int theDeviceKey, NodeAssociations na) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		
		DebugOutput.log(myDebugLevel, 5, "In Loading Container Tree for " + theDeviceKey);
		Device theDevice = Device.getDeviceById(new Integer(theDeviceKey));
		// With no Device object there is no product type to branch on, so na is returned as it
		// came in.
		if (theDevice == null) {
			DebugOutput.log(myDebugLevel, 5, "Device association error, could not load on delete!! " + theDeviceKey);
			return na;
		}
			
		try {
			// enclosure
			if (theDevice.getProductType() == 14) {
				na.initializeTopologyTree(theDeviceKey);
				DebugOutput.log(myDebugLevel, 5, "Loading container Tree for ENCLOSURE : " + theDevice.getDeviceNameStandard());
				// true means management-processor rows are not filtered out by the query. The
				// product type 12 check below keeps those devices out of the tree instead.
				Vector containedDevices = getDevicesThatHaveAssociations(theDeviceKey, true);
				DebugOutput.log(myDebugLevel, 5, "Vector contained Devices : " + containedDevices.size());
				for (int i=0; i < containedDevices.size(); i++) {
						DeviceAssociationObject dao = (DeviceAssociationObject) containedDevices.elementAt(i);
						DebugOutput.log(myDebugLevel, 5, "Adding device key is " + dao.getDeviceKey());
						// A contained device whose lookup returns null is skipped, just like a
						// product type 12 device.
						Device daoDev = Device.getDeviceById( new Integer(dao.getDeviceKey()));
						// management processors are not added to the tree
						if (daoDev != null && daoDev.getProductType() != 12) {
							na.addDeviceToTopologyTree(dao.getDeviceKey());
						}
				}
			}
			// rack
			if (theDevice.getProductType() == 13) {
					na.initializeTopologyTree(theDeviceKey);
					DebugOutput.log(myDebugLevel, 5, "Loading container Tree for RACK : " + theDevice);
					Vector containedDevices = getDevicesThatHaveAssociations(theDeviceKey, true);
					// One connection serves the whole loop. Each enclosure gets its own statement
					// and result set, which are closed and set to null at the end of the pass.
					// After an exception, the finally block therefore only closes the ones that
					// were open at that moment.
					myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.loadDeviceAssociations");
					
					//THIS VECTOR SHOULD ONLY CONTAIN ENCLOSURES
					DebugOutput.log(myDebugLevel, 5, "Vector contained Devices : " + containedDevices.size());
					for (int i=0; i < containedDevices.size(); i++) {
						DeviceAssociationObject dao = (DeviceAssociationObject) containedDevices.elementAt(i);
						Integer theEnclDeviceKey = new Integer(dao.getDeviceKey());
						DebugOutput.log(myDebugLevel, 5, "Enclosure " + i + " in the RACK  : device Key: " + dao.getDeviceKey());
						myStatement = myConnection.createStatement();
						myResultSet = myStatement.executeQuery("select * from rackTopology where Encl_DeviceKey=" + dao.getDeviceKey());
						// Only the first rackTopology row is used. An enclosure with no row is not
						// added to the tree at all.
						if(myResultSet.next()) {
							Device tmpDev = null;
							// The right neighbour column is treated as the enclosure below and the
							// left neighbour column as the one above. -1 in either column means
							// there is no neighbour on that side.
							Integer bottomDeviceKey = new Integer(myResultSet.getInt("Right_Neighbor_DeviceKey"));
							if (bottomDeviceKey.intValue() != -1){
								tmpDev =  Device.getDeviceById(bottomDeviceKey);
								if (tmpDev != null) {
									DebugOutput.log(myDebugLevel, 5, "Bottom Enclosure for Enclosure " + i + " in the RACK  : "  + tmpDev.getDeviceName());
								}
							}
							else {
								DebugOutput.log(myDebugLevel, 5, "Bottom Enclosure for Enclosure " + i + " in the RACK  : is null");
							}
							Integer topDeviceKey = new Integer(myResultSet.getInt("Left_Neighbor_DeviceKey"));
							if (topDeviceKey.intValue() != -1){
								tmpDev =  Device.getDeviceById(topDeviceKey);
								if (tmpDev != null) {
									DebugOutput.log(myDebugLevel, 5, "Top Enclosure for Enclosure " + i + " in the RACK  : " + tmpDev.getDeviceName());
								}
							}
							else {
								DebugOutput.log(myDebugLevel, 5, "Top Enclosure for Enclosure " + i + " in the RACK  : is null");
							}
							// The three devices are looked up again here, because tmpDev only
							// holds the last neighbour it read. The keys are passed to
							// getDeviceById as read, and that includes -1.
							na.addTreeNodeToTopologyTree(Device.getDeviceById(theEnclDeviceKey), Device.getDeviceById(topDeviceKey), Device.getDeviceById(bottomDeviceKey));
						}
						// Closed and set to null every pass, so the next enclosure starts with a
						// fresh statement on the same connection.
						myResultSet.close();
						myStatement.close();
						myResultSet = null;
						myStatement = null;
					}//end for loop
			}// end of the rack clause
		}catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "Failed to get the vector of devices that have associations " + myException);
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return na;
	}
	
	/**
	 * This method loads a device's dimension information if that
	 * device exists in the deviceDimensionInfo table.
	 */
	public NodeAssociations loadDeviceDimensionInfo(int deviceKey, NodeAssociations na) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		DebugOutput.log(myDebugLevel, 5, "In Loading Device Dimension Info for " + deviceKey);
	
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.loadDeviceDimensionInformation");
			myStatement = myConnection.createStatement();
			myResultSet = myStatement.executeQuery("select * from deviceDimensionInfo where devicekey=" + deviceKey);
			// Only the first matching row is used. With no row, every field of na keeps the value
			// it had before.
			if(myResultSet.next()) {
				na.setSlotNumber(myResultSet.getInt("Slot"));	
				na.setMmHeight(myResultSet.getInt("Height"));
				na.setMmWidth(myResultSet.getInt("Width"));
				na.setMmDepth(myResultSet.getInt("Depth"));
				na.setMaxNumItems(myResultSet.getInt("MaxNumItems"));
				na.setNumBladeSlotsUsed(myResultSet.getInt("NumBladeSlotsUsed"));
				// The SwitchesPresent column is stored through setSwitchApis.
				// updateDeviceDimensionInfo reads it back through getSwitchesPresent.
				na.setSwitchApis(myResultSet.getInt("SwitchesPresent"));
				na.setMaxNumItemsXDir(myResultSet.getInt("MaxNumItemsXDir"));
				na.setMaxNumItemsYDir(myResultSet.getInt("MaxNumItemsYDir"));
				na.setNumBladeSlotsUsedXDir(myResultSet.getInt("SlotsUsedXDir"));
				na.setNumBladeSlotsUsedYDir(myResultSet.getInt("SlotsUsedYDir"));
				// Trimmed here in the same way that deleteDimensionInformation trims the stored
				// value before it compares source ids.
				na.setSource(myResultSet.getString("Source").trim());
			}
			// The statement is left open here, and releaseConnections closes it in the finally
			// block.
			myResultSet.close();
		}catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "Failed to get the vector of devices that have associations " + myException);
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		
		return na;
	}
	
	/**
	 * Sets the neighbour keys of an enclosure from its rackTopology row. Devices that are not
	 * product type 14, and keys whose device lookup returns null, leave na unchanged.
	 */
	public NodeAssociations loadNeighborDeviceInfo(int deviceKey, NodeAssociations na) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		DebugOutput.log(myDebugLevel, 5, "In Loading Neighbor Device Info for " + deviceKey);
	
		Device theDevice = Device.getDeviceById(new Integer(deviceKey));
		// only enclosures have neighbors
		if(theDevice == null || theDevice.getProductType() != 14) {
			return na;
		}
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.loadNeighborDeviceInfo");
			myStatement = myConnection.createStatement();
			myResultSet = myStatement.executeQuery("select * from rackTopology where Encl_DeviceKey=" + deviceKey);
			// With no rackTopology row, neither the neighbour keys nor the top-most and
			// bottom-most flags are touched.
			if(myResultSet.next()) {
				int bottomNeighborDK = myResultSet.getInt("Right_Neighbor_DeviceKey");
				int topNeighborDK = myResultSet.getInt("Left_Neighbor_DeviceKey");
				// -1 marks an end of the stack instead of a neighbour key. With
				// Left_Neighbor_DeviceKey -1 and Right_Neighbor_DeviceKey 42, the enclosure is
				// marked top-most, and 42 becomes its bottom neighbour.
				if(topNeighborDK == -1) {
					na.setTopMostItem(true);
				}
				else {
					na.setTopNeighborDeviceKey(topNeighborDK);
				}
				if(bottomNeighborDK == -1) {
					na.setBottomMostItem(true);
				}
				else {
					na.setBottomNeighborDeviceKey(bottomNeighborDK);
				}
			}
			myResultSet.close();
		}catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "Failed to get the vector of devices that have associations " + myException);
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		
		return na;
	}
	
	/**
	 * Deletes the deviceDimensionInfo record for the specified device if its
	 * source is the given object id
	 *
	 * @param objId
	 */
	public void deleteDimensionInformation(int deviceKey, String objId) {
		java.sql.Connection myConnection = null;
		java.sql.Statement myStatement = null;
		java.sql.ResultSet myResultSet = null;
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.deleteDimensionInformation");
			myStatement = myConnection.createStatement();

			// Reads only the Source column, so the delete below can depend on who wrote the row.
			myResultSet = myStatement.executeQuery("select Source from deviceDimensionInfo where DeviceKey=" +
												   deviceKey);
			String sourceObjectId = null;
			if(myResultSet.next()) {
				sourceObjectId = myResultSet.getString("Source").trim();
			}

			// Deletes only when a row exists, objId is not null and the trimmed stored source
			// equals objId exactly. A row written with a different source id is kept.
			if(sourceObjectId != null && objId != null && sourceObjectId.equals(objId)) {
				// The query statement is closed before the variable is reused for the delete. The
				// result set stays referenced until releaseConnections closes it.
				myStatement.close();
				myStatement = null;
				myStatement = myConnection.createStatement();
				myStatement.execute("delete from deviceDimensionInfo where Devicekey=" + deviceKey);
			}
		} catch (SQLException sqle) {
			DebugOutput.log(myDebugLevel, 5, "failed to delete the device dimension record " + sqle);
		}finally {
			releaseConnections(myConnection,myStatement, myResultSet);
		}
	}
	
	
	/**
	 * Removes a blade's enclosure and management associations, clears its enclosure and rack
	 * names, and then tells the view that the topology has changed. The three association type
	 * names come from the caller.
	 */
	public void removeBladeFromTopology(int bladeKey, String serverEnclAssocType, String mgmtServerAssocType, String mgmtEnclAssocType) {
		
		Device blade = Device.getDeviceById(new Integer(bladeKey));
		// only servers are handled, or devices that are no longer loaded
		if(blade != null && blade.getProductType() != 1) {
			return;
		}
				
		java.sql.Connection myConnection = null;
		java.sql.PreparedStatement myStatement = null;
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:39");
			// AND binds tighter than OR. The delete removes rows with key1 equal to the blade and
			// the first type. It also removes rows with key1 equal to the blade and the second
			// type, where key2 is the key1 of some row of the third type. The three types are
			// bound as parameters.
			myStatement = myConnection.prepareStatement("delete from device_associations where DeviceKey1=" + bladeKey + " and AssociationTypeNumber=?" +
									  " or (DeviceKey1=" + bladeKey + " and AssociationTypeNumber=? and DeviceKey2 in" +
									  "(select DeviceKey1 from device_associations where AssociationTypeNumber=?))");
			myStatement.setString(1, serverEnclAssocType);
			myStatement.setString(2, mgmtServerAssocType);
			myStatement.setString(3, mgmtEnclAssocType);
			myStatement.executeUpdate();

			
			// Clears both container names for the blade in devContainerAndRole. This runs only if
			// the delete above did not throw.
			myStatement = myConnection.prepareStatement("update devContainerAndRole set EnclosureName=null, RackName=null where DeviceKey=" + bladeKey);
			myStatement.executeUpdate();
			// The view is notified only after both writes succeed. An SQLException skips this
			// call.
			TableModelHandler.notifyViewTopoHasChanged();
			
		} catch (SQLException e)
		{
			myDebugLevel.exception(e);
		}
		finally {
			// There is no result set, so null is passed, and only the statement and connection are
			// released.
			releaseConnections(myConnection,myStatement, null);
		}

	}
			 
  
  /**
	 * Gets all devices from the database which have associations to the supplied
	 * device key
	 *
	 */
	public Vector getAssociatedDevices(int deviceKey1) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;

		// Filled with one DeviceAssociationObject per row, built from DeviceKey2 and the trimmed
		// type, for rows where the given key is devicekey1.
		Vector tempObject = new Vector();

		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:124");
			myStatement = myConnection.createStatement();
			myResultSet = myStatement.executeQuery("select DeviceKey2, AssociationTypeNumber from device_associations where deviceKey1=" + deviceKey1);
			while(myResultSet.next()) {
				DeviceAssociationObject dao = new DeviceAssociationObject(myResultSet.getInt("DeviceKey2"), (myResultSet.getString("AssociationTypeNumber")).trim());
				tempObject.addElement(dao);
			}
			myResultSet.close();
		}
		catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5,  
					"Failed to get the vector of associated devices " + myException);
			// The return inside the catch still runs the finally block first, so the connection is
			// released before whatever was collected is returned.
			return tempObject;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return tempObject;
	}


  /**
	 * Gets all DeviceKey2 values from the database which are of a particular association type
	 *
	 */
	public Vector getAssociatedDevicesUsingATNs(String associationType) {
		java.sql.PreparedStatement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		String sqlQuery = null;
		Vector tempObject = new Vector();
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:190");
			
			// Any type containing "MgmtProcToServer" anywhere switches to a prefix LIKE match. For
			// example, "MgmtProcToServer_Ilo" returns DeviceKey2 for every
			// MgmtProcToServer-prefixed type, not only that one. Other types must match exactly. A
			// null associationType throws NullPointerException from indexOf, and that exception is
			// not caught here.
			if (associationType.indexOf("MgmtProcToServer")>-1) {
				sqlQuery = "select DeviceKey2 from device_associations where AssociationTypeNumber like 'MgmtProcToServer%'";
				myStatement = myConnection.prepareStatement(sqlQuery);
			} else {
				sqlQuery = "select DeviceKey2 from device_associations where AssociationTypeNumber=?";
				myStatement = myConnection.prepareStatement(sqlQuery);
				myStatement.setString(1, associationType);
			}
			
			// One Integer is added per row. Duplicate keys are kept when several rows share a
			// DeviceKey2.
			myResultSet = myStatement.executeQuery();
			while(myResultSet.next()) {
				
				tempObject.addElement(new Integer(myResultSet.getInt("DeviceKey2")));
				
			}
			myResultSet.close();
		}
		catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "Failed to get the vector of associated devices " + myException);
			return tempObject;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return tempObject;
	}

	
  /**
	 * Gets a vector of DeviceAssociationObjects for the item with the supplied
	 * deviceKey2.
	 *
	 */
	protected Vector getDevicesThatHaveAssociations(int deviceKey2, boolean includeMgmtServerAssocObjects) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		Vector tempObject = new Vector();

		try {
			NodeAssociationsManager.getDefaultManager();
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:260");
			myStatement = myConnection.createStatement();
			StringBuffer assocQuery = new StringBuffer();
			// The exclusion clause is always built, but it is only appended when
			// includeMgmtServerAssocObjects is false.
			assocQuery.append("(AssociationTypeNumber != 'MgmtProcToServer_Rib'");
			assocQuery.append(" and AssociationTypeNumber != 'MgmtProcToServer_Ilo'");
			assocQuery.append(" and AssociationTypeNumber != 'MgmtProcToServer_Ia'");
			assocQuery.append(" and AssociationTypeNumber != 'MgmtProcToServer_Rcc')");
			if (includeMgmtServerAssocObjects) {//if true no additional requirement, so that we check all
				myResultSet = myStatement.executeQuery("select DeviceKey1, AssociationTypeNumber from device_associations where deviceKey2=" + deviceKey2);
			} else {
				myResultSet = myStatement.executeQuery("select DeviceKey1, AssociationTypeNumber from device_associations where deviceKey2=" + 
						deviceKey2 + " and  " + assocQuery.toString());
			}

			while(myResultSet.next()) {
				DeviceAssociationObject dao = new DeviceAssociationObject(myResultSet.getInt("DeviceKey1"), (myResultSet.getString("AssociationTypeNumber")).trim());
				tempObject.addElement(dao);
			}
			myResultSet.close();
		}
		catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "Failed to get the vector of devices that have associations Line 1174" + myException);
			return tempObject;
		}catch (NodeAssociationsPersistenceException nape) {
			DebugOutput.log(myDebugLevel, 5, "A Node Associations Persistence Exception: " + nape);
			return tempObject;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return tempObject;
	}
	
  /**
	 * Gets a vector of DeviceKey1 values from the database which have associations of the supplied type
	 *
	 */
	public Vector getDevicesThatHaveAssociationsUsingATNs(String associationType) {
		java.sql.PreparedStatement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		String sqlQuery = null;
		
		Vector tempObject = new Vector();
				
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:326");
			
			// Same prefix-match rule as getAssociatedDevicesUsingATNs, but this returns the
			// DeviceKey1 side of the matching rows.
			if (associationType.indexOf("MgmtProcToServer")>-1) {
				sqlQuery = "select DeviceKey1 from device_associations where AssociationTypeNumber like 'MgmtProcToServer%'";
				myStatement = myConnection.prepareStatement(sqlQuery);
			} else {
				sqlQuery = "select DeviceKey1 from device_associations where AssociationTypeNumber=?";
				myStatement = myConnection.prepareStatement(sqlQuery);
				myStatement.setString(1, associationType);
			}
			
			myResultSet = myStatement.executeQuery();
			
			while(myResultSet.next()) {
	
				tempObject.addElement(new Integer(myResultSet.getInt("DeviceKey1")));
				
			}
			myResultSet.close();
		}
		catch(SQLException myException) {
			DebugOutput.log(myDebugLevel, 5,  
					"Failed to get the vector of associated devices using ATNs" + myException);
			return tempObject;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return tempObject;
	}
	
	/**
	 * Method returns the associated device key for a device given the device key and
	 * the association type number.
	 *
	 */
	public int getAssociatedDeviceKey(int deviceKey, String associationType) {
		java.sql.PreparedStatement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		String sqlQuery = null;
		// 0 is returned when no row matches or the query fails.
		int associatedDeviceKey = 0;
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:391");
			// A type containing "MgmtProcToServer" matches any type with that prefix. Other types
			// must match exactly.
			if (associationType.indexOf("MgmtProcToServer")>-1) {
				sqlQuery = "select DeviceKey2 from device_associations where DeviceKey1=" + deviceKey + " AND (AssociationTypeNumber like 'MgmtProcToServer%')";
				myStatement = myConnection.prepareStatement(sqlQuery);
			} else {
				sqlQuery = "select DeviceKey2 from device_associations where DeviceKey1=" + deviceKey + " AND AssociationTypeNumber=?";
				myStatement = myConnection.prepareStatement(sqlQuery);
				myStatement.setString(1, associationType);
			}
			
			myResultSet = myStatement.executeQuery();
			// The loop keeps only the last row read. With rows (5, 8) and (5, 9) for the same
			// type, the result is 8 or 9 depending on the order the database returns them in.
			while (myResultSet.next()) {
				associatedDeviceKey = myResultSet.getInt("DeviceKey2");
			}
			myResultSet.close();
		} catch (SQLException myException) {
			DebugOutput.log(myDebugLevel, 5,  
					"Failed to get the associated device key " + myException);
			return associatedDeviceKey;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return associatedDeviceKey;
	}
	
	
	/**
	 *  Update the device_associations and deviceDimensionInfo tables in the database.
	 *
	 */
	public void update(NodeAssociations na) {
		DebugOutput.log(myDebugLevel,  5, "In Update method of NodeAssociationsRepositoryManager ");
		// A null argument writes nothing.
		if (na != null) {
			//Get the vector of NodeAssociationObjects that the Node has
			Vector myNodeAssociationsVector = na.getAssociations();
			
			//Step through the Vector updating the database with the contents of each NodeAssociationObject where needed
			for (int i = 0; i<myNodeAssociationsVector.size(); i++) {
				// Each element must be a DeviceAssociationObject for this cast to work. All
				// associations are written before the dimension row.
				updateAssociations((DeviceAssociationObject) myNodeAssociationsVector.elementAt(i));
			}
			updateDeviceDimensionInfo(na);
		}
	}
	
	
  /**
	 * Called to update the node associations table with the data supplied in the
	 * NodeAssociationObject.
	 *
	 */
	private void updateAssociations(DeviceAssociationObject dao) {
		DebugOutput.log(myDebugLevel, 5, "In UpdateAssociations NodeAssociationsRepositoryManager ");
		// Each association is written on its own connection inside setTheAssociation, so a failure
		// on one does not stop the others.
		setTheAssociation(dao.getDeviceKey(), dao.getAssociatedDeviceKey(), dao.getAssociationType(), dao.isThisTwoWay());
	}
	
	
	/**
	 * Helper method to update a device's dimension information and set
	 * that into the database.
	 */
	private void updateDeviceDimensionInfo(NodeAssociations na) {
		java.sql.Statement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		
		// These local copies hold na's values. The product type 14 branch below may raise some of
		// them to the stored values before they are written.
		int bladeSlot = na.getSlotNumber();
		int bladeHeight = na.getMmHeight();
		int bladeWidth = na.getMmWidth();
		int bladeDepth = na.getMmDepth();
		int maxNumBlades = na.getMaxNumItems();
		int bladeSlotsUsed = na.getNumBladeSlotsUsed();
		int maxNumBladesXDir = na.getMaxNumItemsXDir();
		int maxNumBladesYDir = na.getMaxNumItemsYDir();
		int bladeSlotsUsedXDir = na.getNumBladeSlotsUsedXDir();
		int bladeSlotsUsedYDir = na.getNumBladeSlotsUsedYDir();
		int switchesPresent = na.getSwitchesPresent();
		String source = na.getSource();
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("NodeAssociationsRepostitoryManager");
			myStatement = myConnection.createStatement();
			myResultSet = myStatement.executeQuery("select * from deviceDimensionInfo where DeviceKey=" + na.getDeviceKey());
			
			if(myResultSet.next()) {
				// Columns are read by position, so the table must keep DeviceKey first, followed
				// by Slot through Source in the same order as the insert column list below.
				int slot = myResultSet.getInt(2);
				int height = myResultSet.getInt(3);
				int width = myResultSet.getInt(4);
				int depth = myResultSet.getInt(5);
				int maxNumItems = myResultSet.getInt(6);
				int slotsUsed = myResultSet.getInt(7);
				int switches = myResultSet.getInt(8);
				int maxNumItemsXDir = myResultSet.getInt(9);
				int maxNumItemsYDir = myResultSet.getInt(10);
				int slotsUsedXDir = myResultSet.getInt(11);
				int slotsUsedYDir = myResultSet.getInt(12);
				myResultSet.getString(13).trim();
				
				// Determine if anything has changed.
				boolean dimensionInfoChanged = false;

				Device d =  Device.getDeviceById(new Integer(na.getDeviceKey()));
				// If it's a blade (server or desktop)...
				if (d.getProductType() == 1 || d.getProductType() == 2) {
					// For product types 1 and 2, a field counts as changed only if it differs from
					// the stored value and the new value is not -1. For example, stored Slot 3
					// with na slot -1 flags no change. The XDir and YDir used-slot counts have no
					// -1 exemption.
					if(slot != bladeSlot && bladeSlot != -1)
						dimensionInfoChanged = true;
					if(height != bladeHeight && bladeHeight != -1)
						dimensionInfoChanged = true;
					if(width != bladeWidth && bladeWidth != -1)
						dimensionInfoChanged = true;
					if(depth != bladeDepth && bladeDepth != -1)
						dimensionInfoChanged = true;
					if(slotsUsed != bladeSlotsUsed && bladeSlotsUsed != -1)
						dimensionInfoChanged = true;
					if(slotsUsedXDir != bladeSlotsUsedXDir)
						dimensionInfoChanged = true;
					if(slotsUsedYDir != bladeSlotsUsedYDir)
						dimensionInfoChanged = true;
				} else if (d.getProductType() == 14) {
					// For product type 14, the maximum counts only count as changed when they
					// grow. Otherwise the stored value replaces the local one, so a write never
					// lowers them. Stored 16 with na 8 leaves 16 and flags nothing. With na 20, a
					// change is flagged and 20 is written. Any difference in switches counts as a
					// change.
					if(maxNumBlades > maxNumItems)
						dimensionInfoChanged = true;
					else
						maxNumBlades = maxNumItems;
						
					if(switches != switchesPresent)
						dimensionInfoChanged = true;
						
					if(maxNumBladesXDir > maxNumItemsXDir)
						dimensionInfoChanged = true;
					else
						maxNumBladesXDir = maxNumItemsXDir;
						
					if(maxNumBladesYDir > maxNumItemsYDir)
						dimensionInfoChanged = true;
					else
						maxNumBladesYDir = maxNumItemsYDir;
				}
					
				// When a change is flagged, every column is written from the local values, not
				// only the ones that changed. Product types other than 1, 2 and 14 never flag a
				// change, so their existing row is never rewritten.
				if(dimensionInfoChanged) {
					java.sql.PreparedStatement updateStatement = myConnection.prepareStatement("update deviceDimensionInfo set Slot=" + bladeSlot +
											  ",Height=" + bladeHeight + ",Width=" + bladeWidth + ",Depth=" + bladeDepth +
											  ",MaxNumItems=" + maxNumBlades +
											  ",NumBladeSlotsUsed=" + bladeSlotsUsed + ",SwitchesPresent=" + switchesPresent +
											  ",MaxNumItemsXDir=" + maxNumBladesXDir + ",MaxNumItemsYDir=" + maxNumBladesYDir +
											  ",SlotsUsedXDir=" + bladeSlotsUsedXDir + ",SlotsUsedYDir=" + bladeSlotsUsedYDir +
											  ",Source=? where DeviceKey=" + d.getDeviceDbKey());
					try {
						// String.valueOf on a null source writes the four-character text "null"
						// instead of SQL NULL.
						updateStatement.setString(1, String.valueOf(source));
						updateStatement.executeUpdate();
					} finally {
						// This statement is not held in myStatement, so it has to be closed here
						// to avoid being left open.
						updateStatement.close();
					}
				}
			
				myResultSet.close();
				myResultSet = null;
				myStatement.close();
				myStatement = null;
			} else {
				// No row exists for this device yet, so one is inserted with all of na's values.
				// Nothing is compared on this path.
				myResultSet.close();
				myResultSet = null;
				myStatement.close();
				myStatement = null;
				String insertStmt = "insert into deviceDimensionInfo (DeviceKey,Slot,Height,Width,Depth,MaxNumItems,NumBladeSlotsUsed,SwitchesPresent," +
														 			 "MaxNumItemsXDir,MaxNumItemsYDir,SlotsUsedXDir,SlotsUsedYDir,Source) ";
				java.sql.PreparedStatement insertStatement = myConnection.prepareStatement(insertStmt + "values(" +
														na.getDeviceKey() + "," + bladeSlot + "," + bladeHeight + "," +
														bladeWidth + "," +  bladeDepth + "," + maxNumBlades + "," +
														bladeSlotsUsed + "," + switchesPresent + "," + maxNumBladesXDir + 
														"," + maxNumBladesYDir + "," + bladeSlotsUsedXDir + "," +
														bladeSlotsUsedYDir + ",?)");
				// Held in myStatement so that the outer finally block closes it.
				myStatement = insertStatement;
				insertStatement.setString(1, String.valueOf(source));
				insertStatement.executeUpdate();
			}
		} catch (SQLException myException) {
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);
		}
	}
	
	
	
  /**
	 * Method that actually does the database insert/update whatever as the case ,may be.
	 * This method tries to set the relationship indicated by the input params
	 *
	 */
	private void setTheAssociation(int deviceKey1, int deviceKey2, String associationType, boolean isThisTwoWay) {
		java.sql.PreparedStatement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		
		// A device is never associated with itself. The call returns before any connection is
		// taken.
		if (deviceKey1 == deviceKey2) {
			myDebugLevel.log(10, "Trying to SET ASSOCIATIONS between the same devices - kick out without doing anything");
			return;
		}
		DebugOutput.log(myDebugLevel, 10, "Setting device associations for device keys " + deviceKey1 + " and " + deviceKey2 + " and association type : " +associationType);
		
		//Insert the first association unless it is already there, replacing any previous entry of this type for the device
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.setTheAssociation:456");
			// Looks for the exact triple. If it is found, this direction is left unchanged.
			myStatement = myConnection.prepareStatement("select * from device_associations where DeviceKey1=" + deviceKey1 + " and DeviceKey2=" + deviceKey2 + " and AssociationTypeNumber=?");
			myStatement.setString(1, associationType);
			myResultSet = myStatement.executeQuery();
			if (myResultSet.next()) {
				DebugOutput.log(myDebugLevel, 25, "Tried adding the first association for " + Device.getDeviceById(new Integer(deviceKey1)).getDeviceName() + " but it was already there");
				myResultSet.close();
				myResultSet = null;
				myStatement.close();
				myStatement = null;
			} else {
									// This will mean that the record is not in the database already
				DebugOutput.log(myDebugLevel, 25, "The record is not in the database so inserting a new record");
				myResultSet.close();
				myResultSet = null;
				myStatement.close();
				myStatement = null;
				
				// Before inserting, every row with the same key1 and type is removed, so a device
				// holds at most one association of a type from its own side. With (5, 3, T)
				// stored, setting (5, 9, T) deletes (5, 3, T) and then inserts (5, 9, T). The same
				// connection is reused.
				deleteAnyPreviousEntriesForThisDeviceAndAssocType(deviceKey1, associationType, myConnection);
				
				myStatement = myConnection.prepareStatement("insert into device_associations (DeviceKey1, DeviceKey2, AssociationTypeNumber) values(" + deviceKey1 + "," + deviceKey2 + ",?)");
				myStatement.setString(1, associationType);
				myStatement.executeUpdate();
			}
			
			// A two-way association repeats the check, delete and insert with the keys swapped.
			// This runs whether or not the first direction already existed.
			if (isThisTwoWay ) {//now update the 2nd one
				if (myResultSet != null) {
					myResultSet.close();
					myResultSet = null;
				}
				if (myStatement != null){
					myStatement.close();
					myStatement = null;
				}
				
				myStatement = myConnection.prepareStatement("select * from device_associations where DeviceKey1=" + deviceKey2 + " and DeviceKey2=" + deviceKey1 + " and AssociationTypeNumber=?");
				myStatement.setString(1, associationType);
				myResultSet = myStatement.executeQuery();
				if (myResultSet.next()) {
					// The log message names the deviceKey1 device for both directions.
					DebugOutput.log(myDebugLevel, 25, "Tried adding the second association for " + Device.getDeviceById(new Integer(deviceKey1)).getDeviceName() + " but it was already there");
					myResultSet.close();
					myResultSet = null;
					myStatement.close();
					myStatement = null;
				} else {// record is not in the database
					myResultSet.close();
					myResultSet = null;
					myStatement.close();
					myStatement = null;
					deleteAnyPreviousEntriesForThisDeviceAndAssocType(deviceKey2, associationType, myConnection);
					
					myStatement = myConnection.prepareStatement("insert into device_associations (DeviceKey1, DeviceKey2, AssociationTypeNumber) values(" + deviceKey2 + "," + deviceKey1 + ",?)");
					myStatement.setString(1, associationType);
					myStatement.executeUpdate();
				}
			}
		} catch (SQLException myException) {
			DebugOutput.log(myDebugLevel, 5, "failed to add device association record " + myException);
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);										
		}
	}
	
	/**
	 * Runs on the caller's connection and never releases it. Only its own statement is closed, so
	 * the caller keeps ownership of the connection.
	 */
	public void deleteAnyPreviousEntriesForThisDeviceAndAssocType(int deviceKey, String associationType, Connection myConnection) {
		java.sql.Statement myStatement = null;		
		boolean retVal = false;
		String sqlQuery = null;
		
		try {
			sqlQuery = "delete from device_associations where Devicekey1=" + deviceKey + " and AssociationTypeNumber=?";
			java.sql.PreparedStatement deleteStatement = myConnection.prepareStatement(sqlQuery);
			myStatement = deleteStatement;
			deleteStatement.setString(1, associationType);
			retVal = deleteStatement.execute();
			if (retVal) {
				DebugOutput.log(myDebugLevel, 5, "Device Associations : Duplicate entries found for device Key " + deviceKey);
			}
		} catch (SQLException sqle) {
			DebugOutput.log(myDebugLevel, 5, "failed to delete the previous device_association record " + sqle);
		} finally {
			try {
				if (myStatement != null)
					myStatement.close();
				} catch(SQLException myException) { }
		}
	}
	
	public void deleteBothEntriesForThisDeviceAndAssocType(int deviceKey, String associationType) {
		java.sql.Connection myConnection = null;
		java.sql.Statement myStatement = null;
		String sqlQuery = null;
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("DeviceAssociation.deleteBothEntriesForThisDeviceAndAssocType:1791");
			// Removes rows of this type where the device is on either side. Unlike
			// deleteAnyPreviousEntriesForThisDeviceAndAssocType, it takes its own connection and
			// releases it.
			sqlQuery = "delete from device_associations where (Devicekey1=" + deviceKey + " or devicekey2=" + deviceKey + ") and AssociationTypeNumber=?";
			java.sql.PreparedStatement deleteStatement = myConnection.prepareStatement(sqlQuery);
			myStatement = deleteStatement;
			deleteStatement.setString(1, associationType);
			deleteStatement.execute();
			
		} catch (SQLException sqle) {
			DebugOutput.log(myDebugLevel, 5, "failed to delete the previous device_association record " + sqle);
		} finally {
			releaseConnections(myConnection,myStatement, null);										
		}
	}
	
	/**
	 *  Removes the enclosure to rack association from the device_associations table.
	 *
	 */
	public void removeEnclosureFromTopology(int enclDevKey) {
		java.sql.Connection myConnection = null;
		java.sql.Statement myStatement = null;

		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("NARM: NodeAssociationsRepository:1382");
			myStatement = myConnection.createStatement();
			// Only EnclosureToRack rows with the enclosure as devicekey1 are removed. Other
			// associations pointing at it stay in place.
			myStatement.executeUpdate("delete from device_associations where devicekey1="+enclDevKey+" and associationtypenumber='EnclosureToRack'");
		} catch (SQLException e) {
			// This method prints failures to standard error instead of writing them to the debug
			// log.
			e.printStackTrace();
		}
		finally {
		  releaseConnections(myConnection,myStatement, null);										
		}
	}
	
	
	/**
	 * Method returns the associated Device key given the
	 * associated Device's serial number.
	 * If there is no device that match the given parameter
	 * or if there is an exception, the device key returned is 0.
	 */
	public int getAssociatedDeviceKey(String associatedDeviceSerialNumber) {
		java.sql.PreparedStatement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		int deviceKey = 0;
		// A null or blank serial returns 0 without touching the database.
		if (associatedDeviceSerialNumber == null || associatedDeviceSerialNumber.trim().length() == 0)
			return deviceKey;
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("Identification.miDevIDRequestor:556");
			// The serial is bound as given, without trimming. When several devices share it, only
			// the first row returned is used.
			myStatement = myConnection.prepareStatement("select DeviceKey from DB_DeviceInfoEx where SerialNumber=?");
			myStatement.setString(1, associatedDeviceSerialNumber);
			myResultSet = myStatement.executeQuery();
			if (myResultSet.next()) {
				deviceKey = myResultSet.getInt("DeviceKey");
			}
			myResultSet.close();
		} catch (SQLException myException) { 
			DebugOutput.log(myDebugLevel, 5,  
					"Failed to get the associated device key " + myException);
			return deviceKey;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return deviceKey;
	}
	
	/**
	 * Method returns the associated Device key given the
	 * associated Device's serial number. Only enclosures
	 * (product type 14) are matched; the productType parameter is not used.
	 * If there is no device that match the given parameter
	 * or if there is an exception, the device key returned is 0.
	 */
	public int getAssociatedDeviceKey(String associatedDeviceSerialNumber, int productType) {
		java.sql.PreparedStatement myStatement = null;
		java.sql.Connection myConnection = null;
		java.sql.ResultSet myResultSet = null;
		int deviceKey = 0;
		if (associatedDeviceSerialNumber == null || associatedDeviceSerialNumber.trim().length() == 0)
			return deviceKey;
		
		try {
			myConnection = DatabaseManager.getDefaultDatabase().getConnection("Identification.miDevIDRequestor:556");
			// Joins devices to db_deviceinfoex on devicekey and keeps only product type 14 rows
			// with this serial. The first row returned wins.
			myStatement = myConnection.prepareStatement("select * from devices, db_deviceinfoex where producttype=14"
					+ " and  devices.devicekey=db_deviceinfoex.devicekey and serialnumber=?");
			myStatement.setString(1, associatedDeviceSerialNumber);
			myResultSet = myStatement.executeQuery();
			if (myResultSet.next()) {
				deviceKey = myResultSet.getInt("DeviceKey");
			}
			myResultSet.close();
		} catch (SQLException myException) { 
			DebugOutput.log(myDebugLevel, 5,  
					"Failed to get the associated device key " + myException);
			return deviceKey;
		} finally {
			releaseConnections(myConnection,myStatement, myResultSet);					
		}
		return deviceKey;
	}

}
