/*
 * Polls one device over SNMP for a list of polled items and hands each value that comes back to
 * the handler class named by its item, which parses and stores it. run sorts the items into key
 * leaf items, plain leaf items and groups of table columns that share an OID prefix. It fetches
 * the key leaves first, so that key ids answering no-such-name can suppress the items that depend
 * on them. Leaf items go out in GET batches of at most MAX_SNMP_LEAF_ITEMS; each table group is
 * walked one GETNEXT per row until a column ends or the row index repeats or goes backward.
 * Outside historical mode each group is marked for cleaning before its walk and purged afterwards,
 * and callers read the outcome through getErrorCode and getListOfNoSuchItems.
 */
package com.hp.mx.core.tools.datacollection;

import static com.hp.mx.core.tools.datacollection.TopLevelDataCollector.dataCollectionDebug;

import com.hp.mx.core.nodemanager.Device;
import com.hp.mx.core.protocol.snmp.SnmpRequest;
import com.hp.mx.core.protocol.snmp.SnmpResponse;
import com.hp.mx.core.protocol.snmp.SnmpResponseVarBind;
import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.utilities.DebugOutput;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Collects the SNMP based polled items of a device.
 * This class takes a list of polled items and attempts to retrieve them.
 */
public class SNMPDataCollector
{


/** The device we are collecting for **/
private Device device = null;

/**
 * Items to collect, each a DCPolledEntryInfo; set by the constructor or setItemsToGet and sorted
 * by run into leafNodeList, keyItemList and listOfTableLists.
 */
private Vector dcSnmpList = null;

/**
 * Entries whose var bind came back with a no-such-name error; recreated empty at the start of each
 * run and returned by getListOfNoSuchItems, so it is null until run has been called.
 */
private Vector snmpNoSuchList = null;


/**
 * Caller's storage, passed unchanged to every handler writeData, writeHistoricalData and
 * setRetrievedDataError call and to the first writeCimData call.
 */
private Vector userSuppliedStorage = null;

/**
 * Key vectors for writeCimData: myKeys goes with the snapshot id write and myKeysSI with the extra
 * write under id -1; both are replaced by new empty vectors at each run.
 */
private Vector myKeys = null;
private Vector myKeysSI = null;

/**
 * Task passed to the handler write and error calls; stays null unless setTheTask is called.
 */
private MxRunnableTask myTask = null;

/** Controls whether this is a historical collection or not */
private boolean histState = false;  

/**
 * Snapshot id passed to writeCimData; -1 by default, and only a value above 0 triggers the second
 * writeCimData call under id -1.
 */
private long mySnapShotId = -1;

/**
 * When true, each parsed response is also written through writeCimData after the normal data
 * write.
 */
private boolean myUpdateCimTables = false;

/**
 * Outcome of the last run; any non-zero value also stops the leaf batches, the remaining table
 * groups and the row walk early.
 */
private int errorCode = 0;

/** Const for items that are top level, i.e. have a trailing .0 */
public static int SNMP_INDEX_LEAFNODE = 1;

/** Const for items that in tables down one level */
public static int SNMP_INDEX_INT1 = 2;


/**
 * Values held in errorCode; the request loops keep going only while it equals SNMPDC_NO_ERROR.
 */
public static int SNMPDC_NO_ERROR = 0;
/**
 * Set when a var bind reports a request time-out; the device is also marked as not SNMP enabled.
 */
public static int SNMPDC_DEV_TIMOUT_ERROR = 1;
/**
 * Set when the request object returns a null response buffer.
 */
public static int SNMPDC_BAD_RESPONSE = 2;


/**
 * Largest number of leaf OIDs in one GET; with 23 leaf items getSnmpLeafNodes sends batches of 10,
 * 10 and 3. Table groups are not limited by it, it only sizes their sentItems vector.
 */
public static int MAX_SNMP_LEAF_ITEMS = 10;


	/**
	 * Constructor for the class.
	 * @param theDevice is the device to poll
	 * @param itemsToGet is a list of items to retrieve
	 */
	public SNMPDataCollector(Device theDevice, Vector itemsToGet, Vector storage)
	{
	    super();
	    
	    // The device supplies the address, community, time-out and retries for the request and its
	    // db key for every handler call, so it must be set before run.
	    device = theDevice;
	    dcSnmpList = itemsToGet;
	    userSuppliedStorage = storage;
	
		
	}

	/**
	 * Set the device to collect from.
	 * @param d The device to probe
	 */
	public void setDevice(Device d)
	{
	    // Takes effect on the next run, which reads the working address and SNMP settings from
	    // this device.
	    device = d;
	}
	
		/**
		 * When true, run keeps only items whose own historical state is true, skips the table mark
		 * and purge passes, and stores through writeHistoricalData instead of writeData.
		 */
		public void setIsHistoricalCollection(boolean histState) {
			this.histState = histState;
		}


	/**
	 * Set the items to collect that are SNMP based.
	 * @param itemsToGet A vector that contains a list of items to collect.
	 */
	public void setItemsToGet(Vector itemsToGet)
	{
	    // Replaces the list run will sort; every element must be a DCPolledEntryInfo, since run
	    // casts each one.
	    dcSnmpList = itemsToGet;
	}

	public void setTheTask(MxRunnableTask aTask) {
	    myTask = aTask;
	}

	public void setSnapShotId(long ssId) {
	    mySnapShotId = ssId;

	}


	public void setUpdateCimTables(boolean update) {
	    myUpdateCimTables = update;
	}
	
	/**
	 * Only meaningful after run; an exception caught inside run leaves whatever value had been set
	 * before it.
	 */
	public int getErrorCode()
	{
		return(errorCode);
	}
	
	
	/**
	 * Returns the vector itself, which the next run replaces with a new one.
	 */
	public Vector getListOfNoSuchItems()
	{
		return(snmpNoSuchList);
	}


/**
 * Runs the collection.
 */
	public void run()
	{

    // Reset so that a failure in an earlier run does not stop this run's loops before they start.
    errorCode = SNMPDC_NO_ERROR;

  // Throwables that get past the inner catch, such as errors, propagate to the caller unchanged.
  try {

  // Any exception below is logged and ends run quietly; errorCode keeps the value it had at that
  // point.
  try {
		    
		// Read here only for the debug log; the request below asks the device again.
		String address = device.getWorkingAddress();
	
		// The per-run lists are rebuilt here, so entries from an earlier run never carry over;
		// leafNodeList starts at half the item count as a size guess.
		snmpNoSuchList = new Vector(10);


		leafNodeList = new Vector(dcSnmpList.size() / 2);
		listOfTableLists = new Vector(60);

		keyItemList = new Vector(30);
		// Key data ids that answered no-such-name during the key leaf pass; filled by
		// getSnmpLeafNodes and checked by both the leaf and the table passes.
		keyItemNoSuchList = new Hashtable();
	
	    myKeys = new Vector();
	    myKeysSI = new Vector();

		if(dataCollectionDebug.check(20))
		{
			DebugOutput.log(dataCollectionDebug, 20, "SNMP Data Collection: Working address for " + 
							device.getDeviceName() + " ip " + address + " item cnt " + dcSnmpList.size());
		}
		
		//
		// Break out the items into top level and table items.
		// Add the top level items to a list.
		// Build lists of entries that are in a table based on their top level OID.
		//
		
		DCPolledEntryInfo curEntryInfo = null;
		DCPolledItems curItem = null;
		Enumeration pList = dcSnmpList.elements();

		// Start time for the elapsed-time debug messages; each later message reports time since
		// this point, not per phase.
		long st = System.currentTimeMillis();
		
		while(pList.hasMoreElements())
		{
			curEntryInfo = (DCPolledEntryInfo)pList.nextElement();
			curItem = curEntryInfo.getThePolledItem();
		        //  Check for historical items, if not skip for immediate collection
			if ( histState && (histState != curItem.getHistState()) ) {  
			        // In historical mode an item with a different historical state is dropped; in
			        // normal mode the test is false and every item is kept.
			        continue;
			}

		
			// Leaf items carry a trailing .0 instance; any other index type is treated as a table
			// column.
			if(curItem.getIndexInfo() == SNMP_INDEX_LEAFNODE)
			{
				
				// Key items are gathered apart so they can be fetched before the leaf items that
				// depend on them.
				if(curEntryInfo.getThePolledItem().getKeyDataFlag())
				{

				 	keyItemList.addElement(curEntryInfo);
				}
				else
				{
				 	leafNodeList.addElement(curEntryInfo);
				}				
			}
			else
			{ 

				//
				// This code breaks the table items into groups sharing the same OID prefix
				//
			
				if(listOfTableLists.size() == 0) {

					// The first table item opens the first group.
					Vector nextTableVect = new Vector(4);
					nextTableVect.addElement(curEntryInfo);
					listOfTableLists.addElement(nextTableVect);
				} else {


					Enumeration e = listOfTableLists.elements();
					Vector v;
					boolean found = false;
					// need to push the substring detection routine into a method.
					int lastDot = curItem.getSNMPOid().lastIndexOf(".");
					// An OID with no dot uses all but its last character as the prefix, so the
					// substring below still works.
					if(lastDot == -1) {
						lastDot = curItem.getSNMPOid().length() - 1;
					}
					// The prefix is the OID up to its last dot; for 1.3.6.1.2.1.2.2.1.5 it is
					// 1.3.6.1.2.1.2.2.1, so columns of the same table entry share a group.
					String shortendOid = curItem.getSNMPOid().substring(0, lastDot);
					// The first group holding any item with the same leading characters takes the
					// new item; later groups are not searched.
					while(e.hasMoreElements() && !found) {
						v = (Vector)e.nextElement();
						Enumeration e2 = v.elements();
						while(e2.hasMoreElements() && !found) {
							DCPolledEntryInfo searchEntryInfo = (DCPolledEntryInfo)e2.nextElement();
							DCPolledItems searchItem = searchEntryInfo.getThePolledItem();
							
							// Stored OIDs are cut at the new prefix's length rather than at their
							// own last dot, and OIDs not longer than the prefix are passed over.
							if(searchItem.getSNMPOid().length() > lastDot) {
								
								String shortendOid2 = searchItem.getSNMPOid().substring(0, lastDot);

								if(shortendOid2.equals(shortendOid)) {
									found = true;
									v.addElement(curEntryInfo);
								}
							}
						}
					}

					// No group matched, so the item opens a new group at the end of
					// listOfTableLists.
					if(!found) {
						Vector nextTableVect = new Vector(4);
						nextTableVect.addElement(curEntryInfo);
						listOfTableLists.addElement(nextTableVect);
					}
				}
			}
		}


		if(dataCollectionDebug.check(15)) {
			DebugOutput.log(dataCollectionDebug, 15, "Built list in " + (System.currentTimeMillis() - st));

		}

		// One request object serves the key leaf, leaf and table passes; only the request type and
		// the OID string change between them, type 1 for the leaf GETs and type 2 for the table
		// walk.
		SnmpRequest reqObj = new SnmpRequest();

		reqObj.setDeviceAddress(device.getWorkingAddress());
		reqObj.setCommunityName(device.getSnmpMonitorCommunityString());
		reqObj.setTimeout(device.getSnmpNetworkTimeout() + "");
		reqObj.setNumberOfRetries(device.getSnmpRetries() + "");

		reqObj.setRequestType(1);

		//
		// Go through the list of leaf SNMP items that the device has
		// and we'll grab as many as possible per request.
		//

		getSnmpLeafNodes(keyItemList, reqObj, true);

		// Order matters: the key pass above fills keyItemNoSuchList, and this call skips leaf
		// items whose key id landed there. If the key pass set an error, this call's loop does not
		// start.
		getSnmpLeafNodes(leafNodeList, reqObj, false);


		if(dataCollectionDebug.check(15))
		{
			DebugOutput.log(dataCollectionDebug, 15, "Got leaf nodes in  " + (System.currentTimeMillis() - st) + "ms (total time)");
		}
			
		//
		// Go through all of the table list items and get data
		//
		Vector curTableOidList = null;
		Enumeration allTables = listOfTableLists.elements();
		if(dataCollectionDebug.check(15))
		{
			DebugOutput.log(dataCollectionDebug, 15, "There are " + listOfTableLists.size() + " total tables to get " );
		}

		Enumeration snmpItems;
		reqObj.setRequestType(2);
		// One buffer reused across all groups; it holds the comma-separated OID[position] list for
		// the next GETNEXT.
		StringBuffer curVarString = new StringBuffer(512);
		int itemCnt = 0;

		// Groups are handled one after another; an error in any of them skips every later group,
		// including its mark and purge passes.
		while(allTables.hasMoreElements() && errorCode == SNMPDC_NO_ERROR)
		{
			
			curTableOidList = (Vector)allTables.nextElement();
			
			if(dataCollectionDebug.check(15))
			{
				DebugOutput.log(dataCollectionDebug, 15, "There are " + curTableOidList.size() + " items in this current table " );
			}

			snmpItems = curTableOidList.elements();
			//
			// Mark all the data for cleaning first
			//
			while(snmpItems.hasMoreElements() && errorCode == SNMPDC_NO_ERROR && !histState)
			{
				curEntryInfo = (DCPolledEntryInfo)snmpItems.nextElement();
				curItem = curEntryInfo.getThePolledItem();

	    			// call handler to mark the data
	    			Class c = null;
				try {
		  		    // The handler is looked up by class name for each item; a class that cannot be
		  		    // loaded is logged and that item is not marked.
		  		    c = Class.forName(curItem.getHandlerClass());
				}
				catch (Exception ex) {
        	                    DebugOutput.log(dataCollectionDebug, 3, 
                                        "SnmpDataCollection.getHandler clean1 Exception " + curItem.getHandlerClass() + " " + ex);
		                    continue;
        			}

	    	        	// Only classes implementing DataCollectorHandlerInterface are used, and a
	    	        	// fresh handler instance is created for every call.
	    	        	if (com.hp.mx.core.tools.datacollection.DataCollectorHandlerInterface.class.isAssignableFrom(c)) { 
			    		DataCollectorHandlerInterface curHandler = (DataCollectorHandlerInterface)c.newInstance();
    					// Pairs with cleanMarkedDeviceData in the purge pass after the walk.
    					curHandler.markDeviceDataForClean(device.getDeviceDbKey(), curItem, null, null);
			    	}
			}


			snmpItems = curTableOidList.elements();
			curVarString.setLength(0);
			// Items actually placed in the request, in position order; the [n] tag sent with each
			// OID is its index here, and responses are matched back by that index.
			Vector sentItems = new Vector(MAX_SNMP_LEAF_ITEMS);

			while(snmpItems.hasMoreElements() && errorCode == SNMPDC_NO_ERROR)
			{
				// A deleted device ends the whole run at once, without the purge pass for this
				// group.
				if(device.isDeviceDeleted())  {
					//
					// Unmanaged, end collection
					//
					return;
				}

				curEntryInfo = (DCPolledEntryInfo)snmpItems.nextElement();
				curItem = curEntryInfo.getThePolledItem();

				//
				// Ok we have checked all leaf nodes, but we have the possiblity that some leaf nodes have
				// key items that will cause a no such error. Drop if this is the case.
				//

				
				boolean skipKey = false;
				// A column whose key id answered no-such-name in the key leaf pass is left out of
				// the walk.
				if((curItem.getKeyDataId() != 0) && (keyItemNoSuchList.get(new Integer(curItem.getKeyDataId())) != null))
				{
					if(dataCollectionDebug.check(15))
					{
						DebugOutput.log(dataCollectionDebug, 15, "No such key table hit, skipped " + curItem);	
					}
					// Skipping a leading or middle item needs nothing more; only when the skipped
					// item is the last one and others are pending must the request still be sent.
					if(snmpItems.hasMoreElements() || sentItems.size() == 0)
					{
						continue;
					}
					// The last item was skipped, so the trailing "," is dropped and the group is still sent.
					curVarString.setLength(curVarString.length() - 1);
					skipKey = true;
				}

				if(!skipKey)
				{
				// Entries look like OID[0],OID[1]; unlike leaf items no .0 is added, so the first
				// GETNEXT returns the first row of each column.
				curVarString.append(curItem.getSNMPOid());
				curVarString.append("[");
				curVarString.append(sentItems.size());
				curVarString.append("]");
	
				
				sentItems.addElement(curEntryInfo);
				}

				// The request goes out only once the group's last item is appended, so a group is
				// walked with one GETNEXT per row.
				if(!snmpItems.hasMoreElements())
				{
					String snmpResponse;
					SnmpResponse curResp;
					SnmpResponseVarBind vb;
					boolean endOfTable = false;
					int tableRowCount = 0;
					// Index string of the first column in the previous row, used to detect a
					// repeated or decreasing index and to re-aim columns that ran past their
					// range.
					String prevIndexOid = null;

					//
					// Loop until either no more rows, we get a null response, or a table index is the same twice
					// (works for next row in same table or next table)
					//

					while(!endOfTable && (errorCode == SNMPDC_NO_ERROR) )
					{
						// An empty OID string ends the walk instead of sending an empty request.
						if(curVarString.length() == 0)
						{
							endOfTable = true;
							break;
						}

						reqObj.setAsn1Numbers(curVarString.toString());
						// Each GETNEXT fetches the next row for every column in the group.
						reqObj.SnmpGetNext();
						tableRowCount++;

						if(dataCollectionDebug.check(15))
						{
							DebugOutput.log(dataCollectionDebug, 15, "SnmpDataCollection.Tablerequest " + curVarString);
						}
					
						// No response buffer at all counts as a failed request and ends this group
						// and every later one.
						if((snmpResponse = reqObj.getResponseBuffer()) == null)
						{
							if(dataCollectionDebug.check(5))
							{
								DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.GetNext no response polling " + device.getDeviceName());
							}

							errorCode = SNMPDC_BAD_RESPONSE;
							break;
						}
							
						
						if(dataCollectionDebug.check(15))
						{
							DebugOutput.log(dataCollectionDebug, 15, "SnmpDataCollection.Tableresponse " + device.getDeviceName() +" " + snmpResponse);
						}
							
						
						// Var binds are looked up below by position tag with findById, not by OID,
						// because each column's OID changes from row to row.
						curResp = new SnmpResponse(snmpResponse);
						
						//
						// Now go through each response and call the appropiate handler
						//
						curVarString.setLength(0);
						// The next request is rebuilt during this loop from the OIDs just
						// returned, column by column.
						for(int curPos = 0; curPos < sentItems.size() && !endOfTable; curPos++)
						{
							String nextVarBindOid = null;
							DCPolledEntryInfo respEntryInfo = (DCPolledEntryInfo)sentItems.elementAt(curPos);
							DCPolledItems pi = respEntryInfo.getThePolledItem();

							// Position curPos matches the [curPos] tag sent for this column.
							vb = curResp.findById(curPos);
							
							if(dataCollectionDebug.check(25))
							{
								DebugOutput.log(dataCollectionDebug, 25, "Looking for item at " + curPos + " Got " + vb);
							}

							// A missing var bind for any column ends this group's walk; columns
							// after it in the row are not processed.
							if(vb == null)
							{
								//
								// A missing var bind ends this table.
								//
								if(dataCollectionDebug.check(5))
								{
									DebugOutput.log(dataCollectionDebug, 5, "Could not find a VB in DC ID=" + curPos);	
								}
								endOfTable = true;
								break;
							}
							else
							{
								if(dataCollectionDebug.check(25))
								{
									DebugOutput.log(dataCollectionDebug, 25, "Found item at " + curPos + " Got " + vb);
								}
							}
		
							if(vb.isError())
							{
								// A time-out marks the device as not SNMP enabled and sets an
								// error code that ends this walk, this group and all later groups.
								if(vb.getErrorCode() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
								{
									device.setSnmpEnabled(0);
									errorCode = SNMPDC_DEV_TIMOUT_ERROR;

									DebugOutput.log(dataCollectionDebug, 4, "Device no longer responding to SNMP in DC " + 
										device.getDeviceName() + " PollID " + pi.getPollId());

									break;
								}	
								else if(vb.getErrorCode() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR)
								{
									//
									// Add the entry to the no such list.
									//
									snmpNoSuchList.addElement(respEntryInfo);
								}
							}

							// A column is still in range while the returned OID starts with its
							// own OID plus a dot; column 1.3.6.1.2.1.2.2.1.2 returning
							// 1.3.6.1.2.1.2.2.1.3.1 has run into the next column.
							boolean sameCol = vb.getOid().startsWith(pi.getSNMPOid() + ".");

							// Only the first column decides the end of the table; later columns
							// that run past their range keep walking with the first column's row
							// index.
							if( !sameCol && curPos <= 0 )
							{
								DebugOutput.log(dataCollectionDebug, 15, "SnmpDataCollection.getHandler got end of table2 " + vb.getOid());
								endOfTable = true;
							}
							else
							{
								Class c = null;
									
								try {
									c = Class.forName(pi.getHandlerClass());
								}
								catch (Exception ex) {
        	                                		DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.getHandler Exception " 
										+ pi.getHandlerClass() + " " + ex);
		                                		continue;
        							}

									
								// Same handler check as in the mark pass, with a fresh instance
								// for each var bind.
								if (DataCollectorHandlerInterface.class.isAssignableFrom(c)) 
								{ 
										
									DataCollectorHandlerInterface curHandler = (DataCollectorHandlerInterface)c.newInstance();
											
									//
									// Parse and store the retrieved data
									//
									if((vb != null) && !vb.isError())
									{
										DCCategories aCategoryWithThisItem = respEntryInfo.getThePolledCat();
											
										PolledDataResponse pResp = null;
											
										try {
											// Out-of-range columns are not parsed, so pResp stays
											// null and nothing is written for them in this row.
											if(sameCol) {
												pResp = curHandler.parseRetrievedSNMPData(vb, pi);
											}
										} catch(Exception ex) {
											System.out.println("Parse error in dc for " + pi.getDescription());
											ex.printStackTrace();
											continue;
										}
											
										if(dataCollectionDebug.check(25))
										{
											DebugOutput.log(dataCollectionDebug, 25, "SnmpDataCollection.getHandler Polled Item=" + 
												pi.getPollId() + " EI ID=" + respEntryInfo.getThePolledItem().getPollId()
												+ " Cat ID " + aCategoryWithThisItem.getClassId());
										}
											

										//
										//  Detect a repeated or decreasing row index
										//
									
										if(curPos == 0) {
											// The first column drives the walk: its returned OID
											// is its next request OID, and its parsed index string
											// is compared with the previous row's.
											nextVarBindOid = vb.getOid();
											

											String curIdx = pResp.getIndexString();

											if(prevIndexOid != null)  {

												// Getting the same index twice means the agent is
												// not advancing; this column's data is still
												// written, but the row's other columns are skipped
												// and the walk stops.
												if(prevIndexOid.equals(curIdx)) {


											                if(dataCollectionDebug.check(5))
                                            							{
                                                							DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.snmp loop detected Polled Item=" +  pi.getPollId() + " on " + 
    												device.getDeviceName() + " Index " + prevIndexOid + " cur " + curIdx);


                                            							}

													endOfTable = true;
												}

												// An index lower than the previous one by SNMPOidCmp
												// also ends the walk; 2.10 after 2.9 is accepted,
												// since components are compared as numbers.
												if(SNMPOidCmp(prevIndexOid, curIdx) > 0) {


                											if(dataCollectionDebug.check(5))
                                            							{
                                                							DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.snmp loop2 detected Polled Item=" +  pi.getPollId() + " on " + 
    												device.getDeviceName() + " Index " + prevIndexOid + " cur " + curIdx);


                                            							}

													endOfTable = true;

												}



											}


											// Later columns in this row use it when they have run
											// past their own range.
											prevIndexOid = curIdx;

										} else if(sameCol) {
											nextVarBindOid = vb.getOid();
										} else {
											// A column past its range is re-asked from its own OID
											// plus the current row index; column
											// 1.3.6.1.2.1.2.2.1.5 at index 4 is requested as
											// 1.3.6.1.2.1.2.2.1.5.4, so GETNEXT gives its value
											// for the following row.
											nextVarBindOid = pi.getSNMPOid() + "." + prevIndexOid;
										}
											
			

										// Nothing is stored once the device is deleted, though the
										// walk goes on until the row ends.
										if((pResp != null) && !device.isDeviceDeleted())
										{

											pResp.setCategory(aCategoryWithThisItem);
												
											//
											//  Store the data
											//
												
											if (histState == false) {
												// writeData is the normal path; historical mode
												// writes through writeHistoricalData instead.
												curHandler.writeData(device.getDeviceDbKey(), pResp, pi, userSuppliedStorage, myTask);
											}
											else {
												curHandler.writeHistoricalData(device.getDeviceDbKey(), pResp, pi, userSuppliedStorage, myTask);
                                                                                        }
											if (myUpdateCimTables) {

												try {
				   									// A false return or an exception from writeCimData
				   									// is only logged; the normal data write above has
				   									// already happened.
				   									boolean b = curHandler.writeCimData(device.getDeviceDbKey(), mySnapShotId, pResp, pi, userSuppliedStorage,myTask, myKeys);
				   									if (!b) {
				    		  	    							DebugOutput.log(dataCollectionDebug, 2,"DC: writeCimData failure for poll ID "+pi.getPollId());
				   									}

				   									// With a positive snapshot id the same response is
				   									// written a second time under id -1, with null
				   									// storage and the myKeysSI key vector.
				   									if (mySnapShotId > 0) {
                                                                    				        b = curHandler.writeCimData(device.getDeviceDbKey(), -1, pResp, pi, null,myTask, myKeysSI);
                                                                    				        if (!b) {
                                                                        				    DebugOutput.log(dataCollectionDebug, 2,"DC: writeCimData failure for poll ID "+pi.getPollId());
                                                                    				        }
				   									}

												}		
												catch (Exception e) { 
				  			    						DebugOutput.log(dataCollectionDebug, 2, 
															"DC: writeCimData failure for poll ID "+pi.getPollId()+"\nDC: writeCimData exception: "+e);
				  			    						if(dataCollectionDebug.check(5)) {
                                                                                            				e.printStackTrace();
											
                                                                						}

												}
											}	
										}	
									}	
									else
									{
									//
									// No response or error response
									//
										curHandler.setRetrievedDataError(0, DCPolledItems.DC_PROTO_SNMP, pi, userSuppliedStorage, myTask);
										if(dataCollectionDebug.check(15))
										{
											DebugOutput.log(dataCollectionDebug, 15, "SnmpDataCollection.getHandler got end of table " + vb.getOid());
										}
										// An error var bind, such as no-such-name, is reported to
										// the handler and ends this group's walk.
										endOfTable = true;
									}

								}
								else
								{
									DebugOutput.log(dataCollectionDebug, 4, "Problem locating handler " + pi.getHandlerClass());
								}
							}
								

							// This column's next OID is appended with its position tag, so the
							// next response can again be matched by findById.
							curVarString.append(nextVarBindOid);
							curVarString.append("[");
							curVarString.append(curPos);

							// Entries are separated by "]," and the last gets "]", giving e.g.
							// OIDa.4[0],OIDb.4[1] for a two-column group at row 4.
							if(nextVarBindOid != null && curPos != sentItems.size() - 1)
							{
								curVarString.append("],");
							}
							else
							{
								if(nextVarBindOid != null)
									curVarString.append("]");
							}



						}
					}

				   // After the walk the buffer and sentItems are cleared for the next group.
				   curVarString.setLength(0);
				   sentItems.removeAllElements();
				   itemCnt = 0;
				}
				else
				{
				    // More items follow in the group, so a separator goes in before the next OID.
				    curVarString.append(",");
				}
			}
			

			//
            		//  Now make one pass to purge the data that wasn't updated
            		//
           	 	snmpItems = curTableOidList.elements();

           		// The purge pass runs only outside historical mode and only while no error code
           		// has been set.
           		while(snmpItems.hasMoreElements() && errorCode == SNMPDC_NO_ERROR && !histState)
            		{
					curEntryInfo = (DCPolledEntryInfo)snmpItems.nextElement();
				    	curItem = curEntryInfo.getThePolledItem();

	    				// call handler to cleanup purge not updated data
	    				Class c = null;
					try {
		  		    		c = Class.forName(curItem.getHandlerClass());
					}
					catch (Exception ex) {
        	                    		DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.getHandler clean1 Exception " + curItem.getHandlerClass() + " " + ex);
						continue;
        				}

	    	        		if (com.hp.mx.core.tools.datacollection.DataCollectorHandlerInterface.class.isAssignableFrom(c)) { 
						DebugOutput.log(dataCollectionDebug, 15,"SnmpDataCollection.getHandler cleaning "+curItem.getPollId()+" device "+device.getDeviceDbKey());
						DataCollectorHandlerInterface curHandler = (DataCollectorHandlerInterface)c.newInstance();
			   			// Pairs with markDeviceDataForClean from the pass before the walk.
			   			curHandler.cleanMarkedDeviceData(device.getDeviceDbKey(), curItem, null, null);
				    	}
				}

		}

		if(dataCollectionDebug.check(15))
		{
			DebugOutput.log(dataCollectionDebug, 15, "Got table nodes in  " + (System.currentTimeMillis() - st) + "ms (total time)");
		}
		}
			catch(Exception e)
			{
				DebugOutput.log(dataCollectionDebug, 2, "EXCEPTION in SNMP Data Collection  " + e);
				if(dataCollectionDebug.check(5))
				{
					e.printStackTrace();
				}
				// Exceptions from any pass, including handler instantiation and cast failures, end
				// the run here after logging.
				return;
			}


} catch (Throwable e) {

throw e;

}

}

	/**
	 * Compares two dotted OID strings numerically, component by component, and returns -1, 0 or 1.
	 * A null first argument gives -1 even when both are null, a dotless string sorts before a
	 * dotted one, and when all shared components match the longer OID is larger, so 1.2 against
	 * 1.2.5 gives -1.
	 */
	public int SNMPOidCmp(String oid1, String oid2) {
		
		int int1, int2;

		if(oid1 == null) {
			return(-1);
		}

		if(oid2 == null) {
			return(1);
		}

		

		if((oid1.indexOf(".") == -1) && (oid2.indexOf(".") != -1)) {
			return(-1);
		}

		if((oid1.indexOf(".") != -1) && (oid2.indexOf(".") == -1)) {
			return(1);
		}

		int1 = 0;
		int2 = 0; 


		if(oid1.indexOf(".") == -1 && oid2.indexOf(".") == -1) {
			try {
				// Two dotless strings are compared as plain integers; a parse failure leaves the
				// unparsed value at 0, so 5 against x gives 1.
				int1 = Integer.parseInt(oid1);			
				int2 = Integer.parseInt(oid2);

			} catch(Exception ex) {
			}
		} else {


			StringTokenizer myTokenizer1 = new StringTokenizer(oid1, ".");
			StringTokenizer myTokenizer2 = new StringTokenizer(oid2, ".");
	
			// Stops at the first pair of components that differ, leaving them in int1 and int2 for
			// the final comparison.
			while(myTokenizer1.hasMoreTokens() && myTokenizer2.hasMoreTokens()) {
	
				try {
	
					String tmpOid1 = myTokenizer1.nextToken();
					String tmpOid2 = myTokenizer2.nextToken();
					// A component that fails to parse is logged and the loop moves on to the next
					// pair, with int1 and int2 possibly still holding values from an earlier pair.
					int1 = Integer.parseInt(tmpOid1);
					int2 = Integer.parseInt(tmpOid2);
					if (int1 > int2) {
                    				if(dataCollectionDebug.check(15))
                    				{
							DebugOutput.log(dataCollectionDebug, 15, "SnmpDataCollection.oidcmp int1>int2 " + int1 + " " + int2 + " " +
								tmpOid1 + " " + tmpOid2);
						}
					}
	
					if(int1 < int2) {
						break;
					}
	
					if(int1 > int2) {
						break;
					}                    
				} catch(Exception ex) {
					DebugOutput.log(dataCollectionDebug, 15, "SnmpDataCollection.oidcmp ex " + ex);
				}
			}
	
	
			// The loop stops at the first component that differs, so this length check applies only
			// when every compared component matched. Example: "1.2.1" vs "1.9" returns -1 below.
			if(int1 == int2 && myTokenizer1.hasMoreTokens() && !myTokenizer2.hasMoreTokens()) {
				return(1);
			}
	
			if(int1 == int2 && !myTokenizer1.hasMoreTokens() && myTokenizer2.hasMoreTokens()) {
				return(-1);
			}

		}

		// Both branches end here: the last compared values decide, so 3.10 against 3.9 gives 1.
		if(int1 < int2) {
			return(-1);
		}

		if(int1 > int2) {
			return(1);
		}

		return(0);
	}




	/**
	* Collect all of the leaf nodes we need.
	*/
	private void getSnmpLeafNodes(Vector leafList, SnmpRequest reqObj, boolean isKeyData)
	{
		// leafList holds either the key items or the plain leaf items; isKeyData says which, and
		// only the key pass records no-such-name key ids.
		Enumeration snmpItems = leafList.elements();
		StringBuffer curVarString = new StringBuffer(512);
		// Items in the current batch, tagged by position [0..n-1] in the request string.
		Vector sentItems = new Vector(MAX_SNMP_LEAF_ITEMS);
		int itemCnt = 0;
		DCPolledEntryInfo curEntryInfo = null;
		DCPolledItems curItem = null;

		DebugOutput.log(dataCollectionDebug, 15, "There are " + leafNodeList.size() + " total leaf items to get " );

		while(snmpItems.hasMoreElements() && errorCode == SNMPDC_NO_ERROR)
		{
			// A deleted device stops the pass at once; items from batches already sent stay
			// written.
			if(device.isDeviceDeleted())
			{
				//
				// Unmanaged, end collection
				//
				return;
			}


			curEntryInfo = (DCPolledEntryInfo)snmpItems.nextElement();
			curItem = curEntryInfo.getThePolledItem();


			//
			// If this isn't a key data item and we have item id set up check to make sure
			// that this key has not been in a no such item group.
			//
			boolean skipKey = false;
			// Only the plain leaf pass checks the no-such key table; the key pass is the one that
			// fills it.
			if(!isKeyData && (curItem.getKeyDataId() != 0) && (keyItemNoSuchList.get(new Integer(curItem.getKeyDataId())) != null))
			{
				DebugOutput.log(dataCollectionDebug, 15, "No such key table hit, skipped " + curItem);	
				// A skipped item is not counted in itemCnt. If it is the last item in the list,
				// the trailing "," is dropped and the pending batch is still sent.
				if(snmpItems.hasMoreElements() || sentItems.size() == 0)
				{
					continue;
				}
				curVarString.setLength(curVarString.length() - 1);
				skipKey = true;
			}


			if(!skipKey)
			{
			curVarString.append(curItem.getSNMPOid());
			// Leaf OIDs are requested with a .0 instance, so 1.3.6.1.2.1.1.5 becomes
			// 1.3.6.1.2.1.1.5.0[0].
			curVarString.append(".0[");
			curVarString.append(sentItems.size());
			curVarString.append("]");
	
			sentItems.addElement(curEntryInfo);
	
			itemCnt++;
			}
			// A batch is sent once it holds MAX_SNMP_LEAF_ITEMS items or the list is exhausted;
			// otherwise a comma is added and the next item is read.
			if((itemCnt < MAX_SNMP_LEAF_ITEMS) && snmpItems.hasMoreElements())
			{
				curVarString.append(",");
				continue;
			}
	
			reqObj.setAsn1Numbers(curVarString.toString());
			reqObj.SnmpGet();

			if(dataCollectionDebug.check(25))
			{
				DebugOutput.log(dataCollectionDebug, 25, "SnmpDataCollection.request " + curVarString);
			}

			String snmpResponse;
			Enumeration si;
			SnmpResponse curResp;
			SnmpResponseVarBind vb;

			// A missing response buffer sets SNMPDC_BAD_RESPONSE and leaves this pass, and the
			// table pass in run then does not start.
			if((snmpResponse = reqObj.getResponseBuffer()) == null)
			{
				DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.leafs no response polling " + device.getDeviceName());
				errorCode = SNMPDC_BAD_RESPONSE;
				break;
			}

			if(dataCollectionDebug.check(30))
			{	
				DebugOutput.log(dataCollectionDebug, 30, "SnmpDataCollection.response " + device.getDeviceName() + " " + snmpResponse);
			}
	

			curResp = new SnmpResponse(snmpResponse);
					
			//
			// Now go through each response and call the appropiate handler
			//
			si = sentItems.elements();
	
			while(si.hasMoreElements())
			{
				DCPolledEntryInfo respEntryInfo = (DCPolledEntryInfo)si.nextElement();
				DCPolledItems pi = respEntryInfo.getThePolledItem();
	
				// Var binds are matched by the item's base OID, not by position tag as in the
				// table walk.
				vb = curResp.findResponse(pi.getSNMPOid());

				if(vb != null && vb.isError())
				{
					// A time-out marks the device as not SNMP enabled and ends the whole pass: the
					// break leaves this batch and the outer loop test on errorCode stops the rest.
					if(vb.getIntValue() == SnmpResponseVarBind.REQUEST_TIMED_OUT_ERROR)
					{

						device.setSnmpEnabled(0);

						if(dataCollectionDebug.check(15))
						{
							DebugOutput.log(dataCollectionDebug, 4, "Device no longer responding to SNMP in DC " + 
								device.getDeviceName() + " PollID " + pi.getPollId());
						}

						//
						//  End collection for this device and mark it as not reachable (end the loop)
						//
						errorCode = SNMPDC_DEV_TIMOUT_ERROR;
						break;
					}
					else if(vb.getIntValue() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR)
					{
						if(isKeyData)
						{
							// In the key pass a no-such-name answer records the item's key data
							// id, so later leaf and table items with that key id are skipped.
							keyItemNoSuchList.put(new Integer(pi.getKeyDataId()), new Integer(pi.getKeyDataId()));
						}
					}

					// Any entry with a no-such-name error, key item or not, is also reported to
					// the caller through snmpNoSuchList.
					if(vb.getErrorCode() == SnmpResponseVarBind.NO_SUCH_NAME_ERROR)
					{
						//
						// Add the entry to the no such list.
						//
						snmpNoSuchList.addElement(respEntryInfo);
					}
				}
	
				// Each var bind reached here, error or not, marks the device as SNMP enabled
				// again.
				device.setSnmpEnabled(1);														

				Class c = null;
									
				try {
					c = Class.forName(pi.getHandlerClass());
				}
				catch (Exception ex) {
                   	DebugOutput.log(dataCollectionDebug, 5, "SnmpDataCollection.getHandler Exception " + 
						pi.getHandlerClass() + " " + ex);
                   		continue;
    			}

    	        try {
					if (com.hp.mx.core.tools.datacollection.DataCollectorHandlerInterface.class.isAssignableFrom(c)) 
					{ 
						
						// A fresh handler is created for each item; instantiation and access
						// failures are caught below and cost only that item.
						DataCollectorHandlerInterface curHandler = (DataCollectorHandlerInterface)c.newInstance();
									
						//
						// Parse and store the retrieved data
						//
						if((vb != null) && !vb.isError())
						{
							DCCategories aCategoryWithThisItem = respEntryInfo.getThePolledCat();
								
							if(dataCollectionDebug.check(35))
							{
								DebugOutput.log(dataCollectionDebug, 35, "SnmpDataCollection.getHandler2 Polled Item=" + 
									pi.getPollId() + " EI ID=" + respEntryInfo.getThePolledItem().getPollId()
									+ " Cat ID " + aCategoryWithThisItem.getClassId());
							}
								
							PolledDataResponse pResp = null;


							//
							// Put handler parsing in a try/catch block to catch any errors while
							// parsing.
							//

							try {
								// A parse exception is printed and the item skipped; the rest of
								// the batch goes on.
								pResp = curHandler.parseRetrievedSNMPData(vb, pi);
							} catch(Exception ex) {

								System.out.println("Parse error in dc for " + pi.getDescription());
								ex.printStackTrace();
								continue;
							}
								
							if((pResp != null) && !device.isDeviceDeleted())
							{
								//
								//  Store the data
								//	
								pResp.setCategory(aCategoryWithThisItem);		
						
								if (histState == false) {
									// Stored as in the table walk: writeData normally,
									// writeHistoricalData in historical mode.
									curHandler.writeData(device.getDeviceDbKey(), pResp, pi, userSuppliedStorage, myTask);
								}
								else {
									curHandler.writeHistoricalData(device.getDeviceDbKey(), pResp, pi, userSuppliedStorage, myTask);
								}
            						//
            						//  If asked
            						//
            						if (myUpdateCimTables) {
                    			
            		    		// Unlike the table walk, writeCimData has no try of its own here,
            		    		// so any exception other than the two caught below leaves this
            		    		// method and ends the run in run's catch.
            		    		boolean b = curHandler.writeCimData(device.getDeviceDbKey(), mySnapShotId, pResp, pi, userSuppliedStorage,myTask, myKeys);
            		    		if (!b) {
                    		 	
				                DebugOutput.log(dataCollectionDebug, 2,"DC: writeCimData failure for poll ID "+pi.getPollId());
			                    }
            		
				    	if (mySnapShotId > 0) {
                                            
                                            b = curHandler.writeCimData(device.getDeviceDbKey(), -1, pResp, pi, null,myTask, myKeysSI);
                    		    	    if (!b) {
                            			DebugOutput.log(dataCollectionDebug, 2,"DC: writeCimData failure for poll ID "+pi.getPollId());
                            		    }
            		    	}
            	            		
		        	}
									
							}
						}	
						else
						{
							//
							// No response or error response
							//
							curHandler.setRetrievedDataError(0, DCPolledItems.DC_PROTO_SNMP, pi, userSuppliedStorage, myTask);
						}
					}
				} 
				catch(InstantiationException e) {
					DebugOutput.log(dataCollectionDebug, 2, "EXCEPTION in SNMP Data Collection  " + pi.getHandlerClass() + " " + e);
					if(dataCollectionDebug.check(5))
					{
						e.printStackTrace();
					}
				} catch(IllegalAccessException ex) {
					DebugOutput.log(dataCollectionDebug, 2, "EXCEPTION in SNMP Data Collection  " + pi.getHandlerClass() + " " + ex);
					if(dataCollectionDebug.check(5))
					{
						ex.printStackTrace();
					}
				}
			}
			// Buffer, batch and count are reset after each sent batch, so the next batch starts
			// again at position 0.
			curVarString.setLength(0);
			sentItems.removeAllElements();
			itemCnt = 0;
	  }
	}



	/**
	 * Clean-up method.
	 */
	protected void finalize()
			throws Throwable
	{
		// Drops the references the collector holds before the object is reclaimed.
		device = null;
		dcSnmpList = null;
		userSuppliedStorage = null;
		myTask = null;
		
		leafNodeList = null;
		listOfTableLists = null;

		keyItemList = null;
		keyItemNoSuchList = null;
		
		super.finalize();
	}
	
	
	/**
	 * Built at the start of each run: plain leaf items, and the table groups, each group a Vector
	 * of DCPolledEntryInfo sharing an OID prefix.
	 */
	private Vector leafNodeList = null;
	private Vector listOfTableLists = null;

	/**
	 * Key leaf items, and the key data ids (stored as Integer key and value) that answered
	 * no-such-name; both are recreated at each run.
	 */
	private Vector keyItemList = null;
	private Hashtable keyItemNoSuchList = null;
	
} // SNMPDataCollector
