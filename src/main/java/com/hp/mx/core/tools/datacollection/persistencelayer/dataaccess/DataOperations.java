package com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess;

import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Chassis;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_ComputerSystem;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_IPRoute;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_LogicalDevice;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_LogicalDisk;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_MediaAccessDevice;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_NetworkAdapter;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_OperatingSystem;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_PhysicalElement;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_PhysicalMedia;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_PhysicalMemory;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_PowerSupply;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Process;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Processor;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Rack;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_Sensor;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_SoftwareElement;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DC_ProliantHost;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_BaseKernelParameter;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_Bundle;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_DNSService;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_Fileset;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_HFS;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_LogicalVolume;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_NISServerService;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_NTPService;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_PhysicalVolume;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_Product;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.HPUX_VolumeGroup;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.NodeSnapshot;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.Snapshot;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Performs data operations.
 *
 */

public class DataOperations implements SQLConstants {

	/**
	 * Inserts an object or a List of objects into responding database tables.
	 * The inserted object's ID will be stored in the given field.
	 * This field must implement setter and getter methods.
	 *
	 * @param cimObject An object or a list of objects.
	 * @param fieldWithEmptyLUID A name of the ID field
	 * that must be set to the ID.
	 * @return Long ID of inserted row for single object,
	 * or long number of inserted rows for list of objects.
	 * @throws Exception Thrown if error occurs during data storage procedure.
	 */

	public Long insert(Object cimObject, String fieldWithEmptyLUID)
			throws Exception {
		// A new executor is created per call, so no state is shared between operations on this
		// instance.
		SQLExecutor sqlExec = new SQLExecutor();
		Long retVal = sqlExec.writeRequest(cimObject, fieldWithEmptyLUID);
		return retVal;
	}

	/**
	 * Updates the object in the database.
	 *
	 * @param cimObject The object to update.
	 * @return Long Total updated rows.
	 * @throws Exception Thrown if update fails for some reason.
	 */

	public Long update(Object cimObject) throws Exception {
		SQLExecutor sqlExec = new SQLExecutor();
		// Request code 4 selects an update in the executor; the first element of the returned
		// collection is taken as the row count.
		Collection retVal = sqlExec.processRequest(cimObject, 4);
		// Every element must be a Long or the cast throws ClassCastException; an empty result
		// makes arr[0] throw ArrayIndexOutOfBoundsException.
		Long arr[] = convertObjectArrayToLong(retVal.toArray());
		return arr[0];
	}

	/**
	 * Executes SQL statement directly.
	 *
	 * @param sQLString The SQL statement to execute.
	 * @return ResultSet
	 * @throws Exception Thrown if sql statement can't be executed.
	 */

	public ResultSet read(String sQLString) throws Exception {
		SQLExecutor sqlExec = new SQLExecutor();
		return sqlExec.executeDirectSQL(sQLString);
	}

	/**
	 * Deletes all records related to this object from the database.
	 * Object's primary keys are used to construct delete condition.
	 *
	 * @param cimObject The objects to delete.
	 * @return cnt total deleted rows
	 * @throws Exception Thrown if delete fails for some reason.
	 */

	public Long delete(Object cimObject) throws Exception {
		SQLExecutor sqlExec = new SQLExecutor();
		// Request code 3 selects a delete; the bean's populated key fields form the condition.
		Collection retVal = sqlExec.processRequest(cimObject, 3);

		// A null result is reported as zero rows deleted rather than failing.
		if ( retVal != null )
		{
			Long arr[] = convertObjectArrayToLong(retVal.toArray());
			return arr[0];
		}
		return new Long(0);
	}

	/**
	 * Deletes all data collected during discovery of a node.
	 *
	 * @param nodeID An ID of the node to delete the data of.
	 * @throws Exception Thrown if cannot delete data for some reason.
	 */

	public void purgeNode(Long nodeID) throws Exception {
		// This purge runs in a fixed order: node data first, then the snapshot rows the node
		// refers to, then the node's own snapshot links. The links are read before they are
		// deleted because they are the only record of which snapshot IDs belong to the node.
		NodeSnapshot nodeSnapshot = new NodeSnapshot();
		Snapshot snapshot = new Snapshot();
		int numberOfReferences;
		// Each bean carries only the node ID, so each delete removes every row of that table for
		// the node.
		Vector allTables = getAllTables(nodeID);
		Iterator it = allTables.iterator();

		// collect and delete all data loaded for this node
		while (it.hasNext()) {
			this.delete(it.next());
		}

		// collect info on snapshot ids for this node
		nodeSnapshot.setNodeID(nodeID);
		// Reading with only the node ID set returns every link row for the node, one per snapshot.
		Object[] snapshotReferences = this.read(nodeSnapshot);

		//delete all snapshot id references to this node's data

		numberOfReferences = snapshotReferences.length;
		// An empty result skips this loop, and only the link rows are then deleted.
		for ( int i = 0; i < numberOfReferences; i++)
		{
			nodeSnapshot = (NodeSnapshot)snapshotReferences[i];
			// One Snapshot bean is reused; its ID is overwritten before each delete, so only the
			// current ID is in the condition.
			snapshot.setSnapshotID(nodeSnapshot.getSnapshotID());
			this.delete( snapshot );
		}

		// remove node info from node snapshot table
		nodeSnapshot = new NodeSnapshot();
		nodeSnapshot.setNodeID(nodeID);
		this.delete(nodeSnapshot);
	}

	/**
	 * Reads data and populates the object.
	 *
	 * @param cimObject The object to populate.
	 * @return Object[] Array of populated objects.
	 * @throws Exception Thrown if read fails for some reason.
	 */

	public Object[] read(Object cimObject) throws Exception {
		SQLExecutor sqlExec = new SQLExecutor();
		// Request code 1 selects a read; each element returned is a populated bean of the same
		// kind.
		Collection retVal = sqlExec.processRequest(cimObject, 1);
		return retVal.toArray();
	}

	private Long[] convertObjectArrayToLong(Object[] objArray) {
		Long[] longArray = new Long[objArray.length];
		for (int i = 0; i < objArray.length; i++) {
			// Elements that are not Long throw ClassCastException here.
			longArray[i] = (Long) objArray[i];
		}
		return longArray;
	}

	/**
	 * Trunk this out and add new table here.
	 *
	 * @param nodeID the node the returned beans are keyed to
	 * @return one bean per table, each set to the given node
	 */

	private Vector getAllTables(Long nodeID) {
		// Initial capacity 35 with a growth step of 10 fits the 29 beans added below without
		// regrowth.
		Vector allTables = new Vector(35, 10);

		CIM_Chassis cim_Chassis = new CIM_Chassis();
		CIM_ComputerSystem cim_ComputerSystem = new CIM_ComputerSystem();
		CIM_LogicalDisk cim_LogicalDisk = new CIM_LogicalDisk();
		CIM_IPRoute cim_IPRoute = new CIM_IPRoute();
		CIM_LogicalDevice cim_LogicalDevice = new CIM_LogicalDevice();
		CIM_MediaAccessDevice cim_MediaAccessDevice = new CIM_MediaAccessDevice();
		CIM_NetworkAdapter cim_NetworkAdapter = new CIM_NetworkAdapter();
		CIM_OperatingSystem cim_OperatingSystem = new CIM_OperatingSystem();
		CIM_PhysicalElement cim_PhysicalElement = new CIM_PhysicalElement();
		CIM_PhysicalMedia cim_PhysicalMedia = new CIM_PhysicalMedia();
		CIM_PhysicalMemory cim_PhysicalMemory = new CIM_PhysicalMemory();
		CIM_PowerSupply cim_PowerSupply = new CIM_PowerSupply();
		CIM_Process cim_Process = new CIM_Process();
		CIM_Processor cim_Processor = new CIM_Processor();
		CIM_Rack cim_Rack = new CIM_Rack();
		CIM_Sensor cim_Sensor = new CIM_Sensor();
		CIM_SoftwareElement cim_SoftwareElement = new CIM_SoftwareElement();

		DC_ProliantHost dc_ProliantHost = new DC_ProliantHost();

		HPUX_BaseKernelParameter hpux_BaseKernelParameter = new HPUX_BaseKernelParameter();
		HPUX_Bundle hpux_Bundle = new HPUX_Bundle();
		HPUX_DNSService hpux_DNSService = new HPUX_DNSService();
		HPUX_Fileset hpux_Fileset = new HPUX_Fileset();
		HPUX_HFS hpux_HFS = new HPUX_HFS();
		HPUX_LogicalVolume hpux_LogicalVolume = new HPUX_LogicalVolume();
		HPUX_NISServerService hpux_NISServerService = new HPUX_NISServerService();
		HPUX_NTPService hpux_NTPService = new HPUX_NTPService();
		HPUX_PhysicalVolume hpux_PhysicalVolume = new HPUX_PhysicalVolume();
		HPUX_Product hpux_Product = new HPUX_Product();
		HPUX_VolumeGroup hpux_VolumeGroup = new HPUX_VolumeGroup();

		// Every bean must have its node ID set; a bean left unset would have no node condition in
		// its delete.
		cim_Chassis.setNodeID( nodeID );
		cim_ComputerSystem.setNodeID( nodeID );
		cim_LogicalDisk.setNodeID( nodeID );
		cim_IPRoute.setNodeID( nodeID );
		cim_LogicalDevice.setNodeID( nodeID );
		cim_MediaAccessDevice.setNodeID( nodeID );
		cim_NetworkAdapter.setNodeID( nodeID );
		cim_OperatingSystem.setNodeID( nodeID );
		cim_PhysicalElement.setNodeID( nodeID );
		cim_PhysicalMedia.setNodeID( nodeID );
		cim_PhysicalMemory.setNodeID( nodeID );
		cim_PowerSupply.setNodeID( nodeID );
		cim_Process.setNodeID( nodeID );
		cim_Processor.setNodeID( nodeID );
		cim_Rack.setNodeID( nodeID );
		cim_Sensor.setNodeID( nodeID );
		cim_SoftwareElement.setNodeID( nodeID );

		dc_ProliantHost.setNodeID( nodeID );

		hpux_BaseKernelParameter.setNodeID( nodeID );
		hpux_Bundle.setNodeID( nodeID );
		hpux_DNSService.setNodeID( nodeID );
		hpux_Fileset.setNodeID( nodeID );
		hpux_HFS.setNodeID( nodeID );
		hpux_LogicalVolume.setNodeID( nodeID );
		hpux_NISServerService.setNodeID( nodeID );
		hpux_NTPService.setNodeID( nodeID );
		hpux_PhysicalVolume.setNodeID( nodeID );
		hpux_Product.setNodeID( nodeID );
		hpux_VolumeGroup.setNodeID( nodeID );

		// This list must match getDataBeansList so that purging a node and deleting a snapshot
		// cover the same tables.
		allTables.addElement(cim_Chassis);
		allTables.addElement(cim_ComputerSystem);
		allTables.addElement(cim_LogicalDisk);
		allTables.addElement(cim_IPRoute);
		allTables.addElement(cim_LogicalDevice);
		allTables.addElement(cim_MediaAccessDevice);
		allTables.addElement(cim_NetworkAdapter);
		allTables.addElement(cim_OperatingSystem);
		allTables.addElement(cim_PhysicalElement);
		allTables.addElement(cim_PhysicalMedia);
		allTables.addElement(cim_PhysicalMemory);
		allTables.addElement(cim_PowerSupply);
		allTables.addElement(cim_Process);
		allTables.addElement(cim_Processor);
		allTables.addElement(cim_Rack);
		allTables.addElement(cim_Sensor);
		allTables.addElement(cim_SoftwareElement);

		allTables.addElement(dc_ProliantHost);

		allTables.addElement(hpux_BaseKernelParameter);
		allTables.addElement(hpux_Bundle);
		allTables.addElement(hpux_DNSService);
		allTables.addElement(hpux_Fileset);
		allTables.addElement(hpux_HFS);
		allTables.addElement(hpux_LogicalVolume);
		allTables.addElement(hpux_NISServerService);
		allTables.addElement(hpux_NTPService);
		allTables.addElement(hpux_PhysicalVolume);
		allTables.addElement(hpux_Product);
		allTables.addElement(hpux_VolumeGroup);

		return allTables;
	}

	/**
	 * Deletes all data from table that match a snapshotID
	 *
	 * @param ssID the snapshot to delete
	 * @throws Exception Thrown if delete fails for some reason.
	 */

   public void deleteSnapshot( Long ssID ) throws Exception
   {
		// These beans are fresh and empty, so the snapshot ID set below is their only populated
		// key.
		Vector allBeans = getDataBeansList(); // light weight basic interface to all beans.
		Iterator it = allBeans.iterator();

		// collect and delete all data loaded for this snapshot
		while (it.hasNext())
		{
			DataBean bean = (DataBean)it.next();
			// The ID is passed as its string form; ssID must not be null or toString throws
			// NullPointerException.
			bean.populateBean("snapshotID", ssID.toString() );
			this.delete(bean);
		}

		// remove snapshot info from node snapshot table
		NodeSnapshot nodeSnapshot = new NodeSnapshot();
		nodeSnapshot.populateBean("snapshotID", ssID.toString() );
		this.delete(nodeSnapshot);

		// remove snapshot info from snapshot table
		Snapshot snapshot = new Snapshot();
		snapshot.populateBean("snapshotID", ssID.toString() );
		this.delete(snapshot);
   }

	/**
	 * This is light weight and simple interface to all beans. All bens are added here.
	 * @return all of the bean list in vector
	 */
	private Vector getDataBeansList()
	{
		// Unlike getAllTables, no node ID is set here; callers fill in the key they delete by.
		Vector allTables = new Vector(35, 10);

		CIM_Chassis cim_Chassis = new CIM_Chassis();
		CIM_ComputerSystem cim_ComputerSystem = new CIM_ComputerSystem();
		CIM_LogicalDisk cim_LogicalDisk = new CIM_LogicalDisk();
		CIM_IPRoute cim_IPRoute = new CIM_IPRoute();
		CIM_LogicalDevice cim_LogicalDevice = new CIM_LogicalDevice();
		CIM_MediaAccessDevice cim_MediaAccessDevice = new CIM_MediaAccessDevice();
		CIM_NetworkAdapter cim_NetworkAdapter = new CIM_NetworkAdapter();
		CIM_OperatingSystem cim_OperatingSystem = new CIM_OperatingSystem();
		CIM_PhysicalElement cim_PhysicalElement = new CIM_PhysicalElement();
		CIM_PhysicalMedia cim_PhysicalMedia = new CIM_PhysicalMedia();
		CIM_PhysicalMemory cim_PhysicalMemory = new CIM_PhysicalMemory();
		CIM_PowerSupply cim_PowerSupply = new CIM_PowerSupply();
		CIM_Process cim_Process = new CIM_Process();
		CIM_Processor cim_Processor = new CIM_Processor();
		CIM_Rack cim_Rack = new CIM_Rack();
		CIM_Sensor cim_Sensor = new CIM_Sensor();
		CIM_SoftwareElement cim_SoftwareElement = new CIM_SoftwareElement();

		DC_ProliantHost dc_ProliantHost = new DC_ProliantHost();

		HPUX_BaseKernelParameter hpux_BaseKernelParameter = new HPUX_BaseKernelParameter();
		HPUX_Bundle hpux_Bundle = new HPUX_Bundle();
		HPUX_DNSService hpux_DNSService = new HPUX_DNSService();
		HPUX_Fileset hpux_Fileset = new HPUX_Fileset();
		HPUX_HFS hpux_HFS = new HPUX_HFS();
		HPUX_LogicalVolume hpux_LogicalVolume = new HPUX_LogicalVolume();
		HPUX_NISServerService hpux_NISServerService = new HPUX_NISServerService();
		HPUX_NTPService hpux_NTPService = new HPUX_NTPService();
		HPUX_PhysicalVolume hpux_PhysicalVolume = new HPUX_PhysicalVolume();
		HPUX_Product hpux_Product = new HPUX_Product();
		HPUX_VolumeGroup hpux_VolumeGroup = new HPUX_VolumeGroup();

		allTables.addElement(cim_Chassis);
		allTables.addElement(cim_ComputerSystem);
		allTables.addElement(cim_LogicalDisk);
		allTables.addElement(cim_IPRoute);
		allTables.addElement(cim_LogicalDevice);
		allTables.addElement(cim_MediaAccessDevice);
		allTables.addElement(cim_NetworkAdapter);
		allTables.addElement(cim_OperatingSystem);
		allTables.addElement(cim_PhysicalElement);
		allTables.addElement(cim_PhysicalMedia);
		allTables.addElement(cim_PhysicalMemory);
		allTables.addElement(cim_PowerSupply);
		allTables.addElement(cim_Process);
		allTables.addElement(cim_Processor);
		allTables.addElement(cim_Rack);
		allTables.addElement(cim_Sensor);
		allTables.addElement(cim_SoftwareElement);

		allTables.addElement(dc_ProliantHost);

		allTables.addElement(hpux_BaseKernelParameter);
		allTables.addElement(hpux_Bundle);
		allTables.addElement(hpux_DNSService);
		allTables.addElement(hpux_Fileset);
		allTables.addElement(hpux_HFS);
		allTables.addElement(hpux_LogicalVolume);
		allTables.addElement(hpux_NISServerService);
		allTables.addElement(hpux_NTPService);
		allTables.addElement(hpux_PhysicalVolume);
		allTables.addElement(hpux_Product);
		allTables.addElement(hpux_VolumeGroup);

		return allTables;
	}

}
