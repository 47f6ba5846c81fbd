package com.hp.mx.core.tools.datacollection;

import com.hp.mx.core.taskmanager.MxRunnableTask;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.CIM_SoftwareElement;
import com.hp.mx.core.tools.swmaintenance.SWDeploymentDcComp;
import com.hp.mx.utilities.DebugSubsystem;

import java.util.Iterator;
import java.util.Vector;

/**
 * Merges the software rows for one device by snapshot id: -2 holds the freshly collected rows and
 * -1 holds the kept set. The -2 rows are removed unless the -1 rows cannot be read or purged, and
 * the -1 set is replaced only when housekeeping returns rows to save.
 */
public class DcSwConcierge {
	//
	// for merging software & eventually firmware data collection results down in the
	// Data Collection Component level (from above in Discovery/inventory)
	//

	// trace objects
	public static DebugSubsystem dbg = DcGlobals.dcDebug;
	public static boolean tr30 = dbg.check(30);
	public static boolean tr40 = dbg.check(40);
	public static boolean tr50 = dbg.check(50);

  /**
   * Order matters: read new, read old, merge, delete old, delete new, insert merged. Between the
   * deletes and the inserts the device has no -1 rows, and a failed insert is only logged, so
   * those rows stay gone.
   */
  public static void mergeSwUpdates(long devKey, MxRunnableTask thisTask) {
    String m  = "  DcSwConcierge.mergeSwUpdates("+devKey+") ";
    if (dbg.check(20)) {dbg.log(20," ENTER" + m);}

    long oldItemCount = 0L;
    long newItemCount = 0L;
    long savItemCount = 0L;

    // configure database access stuff
    DataOperations dataOp = new DataOperations();
    Long nodeId = new Long(devKey);
    // below need to be coordinated with the same thing from SWDeploymentDcComp.java
    Long tmpSnapShotId = new Long(-2L);

    // set up to scan CIM_SoftwareElement table and pull in pool of new items
    CIM_SoftwareElement cim_SwElement = new CIM_SoftwareElement();
    cim_SwElement.setNodeID(nodeId);
    cim_SwElement.setSnapshotID(tmpSnapShotId);

    Vector newSwItems = new Vector();
    // Zero here means either no rows or a failed read, because getCimDataBeans returns 0 on
    // exception. The merge still runs with an empty vector.
    newItemCount = getCimDataBeans(cim_SwElement, dataOp, newSwItems);
    if (0L == newItemCount) {
      if (dbg.check(20)) {
        dbg.log(20," EXIT " + m +
            "-- no new (snpShotId=-2) entries in CIM_SoftwareElement table");
      }
    }

    // set up to scan CIM_SoftwareElement table items and pull in pool of old items
    Long savSnapShotId = new Long(-1L);
    // The same bean is reused as the query filter, so its snapshot id must be set again before
    // every read or delete.
    cim_SwElement.setSnapshotID(savSnapShotId);

    Vector oldSwItems = new Vector();
    if (!readCimTableRows(cim_SwElement, dataOp, oldSwItems)) {
      if (dbg.check(10)) {
        dbg.log(10," EXIT " + m + "-- old (snpShotId=-1) entries could not be read, nothing changed");
      }
      return;
    }
    oldItemCount = oldSwItems.size();
    if (0L == oldItemCount) {
      if (dbg.check(20)) {
        dbg.log(20,m + "-- no old (snpShotId=-1) entries in CIM_SoftwareElement table");
      }
    }

    // merge the old & new items together
    Vector savSwItems = SWDeploymentDcComp.doSWHouseKeeping(
        newSwItems, oldSwItems, thisTask, (int)devKey);
    if (null != savSwItems) {
      savItemCount = savSwItems.size();
    }
    // A null or empty result from housekeeping falls through to here. Only the -2 rows are
    // deleted, and the existing -1 rows are left as the current set.
    if (0L == savItemCount) {
      // nothing to save from DoSWHouseKeeping(): purge only the new items
      // and keep the old ones as they are.
      cim_SwElement.setSnapshotID(tmpSnapShotId);  // 1st (new) = just purge, don't care!
      // eat whatever exception comes back (don't eat anything else quietly)
      if (0L < newItemCount) {
        purgeCimTableRows(cim_SwElement, dataOp, newSwItems, newItemCount);
      }
      if (dbg.check(10)) {
        dbg.log(10," EXIT " + m + "-- SWDeploymentDcComp.DoSWHouseKeeping() rtn 0 rows to be saved --"
            + " just delete any new items (no version Weights) and keep any old ones");
      }
      return; // deliberately NO purge of old fetched items here WHICH ARE KEPT!!!
    } else {
      if (dbg.check(20)) {
        dbg.log(20,m + "-- SWDeploymentDcComp.DoSWHouseKeeping() rtn "+
                    savItemCount + " rows to be saved ");
      }
    }

    // Old rows are deleted only when the read found some, which avoids an unfiltered-looking
    // delete on an empty set.
    if (0L < oldItemCount) {
      // purge (step1 of replace) pre-existing old items (with snapShotId -1)
      if (dbg.check(20)) {
        dbg.log(20,m + "purging " +oldItemCount+
                " old (snapShotId="+savSnapShotId+") records from CIM_SoftwareElement table");
      }
      cim_SwElement.setSnapshotID(savSnapShotId);
      purgeCimTableRows(cim_SwElement, dataOp, oldSwItems, oldItemCount);
      Vector leftSwItems = new Vector();
      if (!readCimTableRows(cim_SwElement, dataOp, leftSwItems) || 0 < leftSwItems.size()) {
        if (dbg.check(10)) {
          dbg.log(10," EXIT " + m + "-- old (snpShotId=-1) entries could not be purged, no merged rows inserted");
        }
        return;
      }
    }

    // purge (cleanup) new items with tmp snapshotId = -2
    if (dbg.check(20)) {
      dbg.log(20,m + "purging " +newItemCount+
              " tmp (snapShotId="+tmpSnapShotId+") records from CIM_SoftwareElement table");
    }
    // The snapshot id is reset to -2 so that this delete touches only the temporary rows and
    // cannot remove the old ones.
    cim_SwElement.setSnapshotID(tmpSnapShotId);
    purgeCimTableRows(cim_SwElement, dataOp, newSwItems, newItemCount);

    // put back (step 2 of replace) the resolved and merged items now with savSnapShotId
    if (dbg.check(20)) {
      dbg.log(20,m + "inserting " +savItemCount+" new merged (snapShotId="+savSnapShotId+
                     ") records into CIM_SoftwareElement table");
    }
    // insertSwTableRows sets -1 on each row itself, so this setter only changes the filter bean,
    // not the rows that get inserted.
    cim_SwElement.setSnapshotID(savSnapShotId);
    insertSwTableRows(dataOp, savSwItems);

    if (dbg.check(20)) {dbg.log(20," EXIT " + m);}
  } // end mergeSwUpdates()


  /**
   * Appends the rows that match the filter bean to dataBeans and returns how many were added. Any
   * exception is logged and reported as 0, so callers cannot tell a failure from an empty table.
   */
  public static long getCimDataBeans(Object cimTable, DataOperations dataOp, Vector dataBeans) {
    int beanCount = 0;
    try {
      Object tableRows[] = dataOp.read(cimTable);
      beanCount = tableRows.length;
      if (0 < beanCount) {
        for (int i=0; i<beanCount; i++) {
          dataBeans.add(tableRows[i]);
        }
      }

      if (tr50) {
        dbg.log(50,"  ENTERED & EXITED DcSwConcierge.getCimDataBeans()");
      }

    } catch (Exception e) {
      if (dbg.check(10)) {
        dbg.log(10,"  DcSwConcierge.getCimDataBeans() -- EXCEPTION!");
      }
      if (dbg.check(20)) {e.printStackTrace();}
      return 0L;
    }

    return (long)beanCount;
  } // end getCimDataBeans()

  /**
   * Appends the rows that match the filter bean to dataBeans and returns false if the read failed.
   */
  private static boolean readCimTableRows(Object cimTable, DataOperations dataOp, Vector dataBeans) {
    try {
      Object tableRows[] = dataOp.read(cimTable);
      for (int i=0; i<tableRows.length; i++) {
        dataBeans.add(tableRows[i]);
      }
    } catch (Exception e) {
      if (dbg.check(10)) {
        dbg.log(10,"  DcSwConcierge.readCimTableRows() -- EXCEPTION!");
      }
      if (dbg.check(20)) {e.printStackTrace();}
      return false;
    }
    return true;
  }



  /**
   * Runs a bulk delete by the filter bean first. If it reports fewer rows than beanCount, it falls
   * back to deleting each bean one at a time. Exceptions are logged and swallowed.
   */
  public static void purgeCimTableRows(Object cimTable, DataOperations dataOp,
                                       Vector dataBeans, long beanCount) {
    try {
      Long tableRowsPurged = dataOp.delete(cimTable);
      // The deleted count is unboxed here, so a null return from delete would throw and land in
      // the catch block below.
      if (tableRowsPurged < beanCount) {
        String m  = "   DcSwConcierge.purgeCimTableRows() -- ";
        if (tr40) {
          dbg.log(40,m + "dataOp.delete(CIM_SoftwareElement) missed some rows somehow " +
                        "-- attempt manual iterative single purge next!");
        }
        Iterator tableRows = dataBeans.iterator();
        while (tableRows.hasNext()) {
          Object tableRow = tableRows.next();
          Long tableRowsDeleted = dataOp.delete(tableRow);
          long rowsZapped = (long)tableRowsDeleted;
          // A single-row delete should remove exactly 1 row. More than 1 means the bean matched
          // several rows, and that is only logged.
          if (0L < rowsZapped) {
            if (1L == rowsZapped) {
              if (tr50) {dbg.log(50,m + "purged 1 additional row that was missed!");}
            } else {
              if (tr30) {dbg.log(30,m+"single purge resulted in "+rowsZapped+
                                    " rows removed -- not good -- each row should be unique!!??");}
            }
          }
        }
      }
    } catch (Exception e) {
      if (dbg.check(10)) {
        dbg.log(10,"   DcSwConcierge.purgeCimTableRows() -- EXCEPTION!");
      }
      if (dbg.check(20)) {e.printStackTrace();}
    }

    if (tr50) {
      dbg.log(50,"  ENTERED & EXITED DcSwConcierge.purgeCimTableRows()");
    }

  } // end purgeCimTableRows()


  /**
   * Inserts each bean as a fresh -1 row. The LUID is cleared so the insert generates a new key,
   * and a negative return means the insert failed. An exception on one row is logged and the rest
   * of the batch is still inserted.
   */
  public static void insertSwTableRows(DataOperations dataOp, Vector dataBeans) {
    String LuidName = "softwareElement_LUID";
    Iterator tableRows = dataBeans.iterator();
    while (tableRows.hasNext()) {
      CIM_SoftwareElement tableRow = (CIM_SoftwareElement)tableRows.next();
      try {
        tableRow.setSoftwareElement_LUID(null);
        tableRow.setSnapshotID(new Long(-1L));
        Long tableRowLuid = dataOp.insert(tableRow, LuidName);
        long rc = (long)tableRowLuid;
        if (0 > rc) {
          if (tr30) {
            dbg.log(30,"   DcSwConcierge.insertSwTableRows() -- unsuccessful insert -- nodeId ="+
                       tableRow.getNodeID()+", snapShotId="+tableRow.getSnapshotID()+", name="+
                       tableRow.getName());
          }
        }
      } catch (Exception e) {
        if (dbg.check(10)) {
          dbg.log(10,"   DcSwConcierge.insertSwTableRows() -- EXCEPTION! nodeId ="+
                     tableRow.getNodeID()+", name="+tableRow.getName());
        }
        if (dbg.check(20)) {e.printStackTrace();}
      }
    }

    if (tr50) {
      dbg.log(50,"  ENTERED & EXITED DcSwConcierge.insertSwTableRows()");
    }

  } // end insertSwTableRows()

} // end DcSwConcierge.java
