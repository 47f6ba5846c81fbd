/*
 * Holds the node id, snapshot id and write flag of one collection run, and hands each element's
 * CIM instances to an inserter picked by class name. Inserters read the instances, the element and
 * the data mapper from the package-private fields set here, and the ids through the getters. The
 * attribute names they report as missed are collected in myMissedAttributes across calls.
 */
package com.hp.mx.core.tools.datacollection.collectors.wbem;

import com.hp.mx.core.tools.datacollection.dataMapper.DataMapper;
import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.utilities.debug.MxTracer;

import java.util.Vector;

/**
 * Stores the CIM instances of one collection list element in its target table, for one node and
 * snapshot: the node's earlier rows of that table and snapshot are replaced. The inserter is the
 * Insert&lt;source class&gt; or Insert&lt;target table&gt; class of this package when there is one,
 * else InsertDefault.
 */
public class WbemWriteDatabase {
    private static final MxTracer dbg = new MxTracer("WbemWriteDatabase");
    private static final String BEAN_PACKAGE = "com.hp.mx.core.tools.datacollection.persistencelayer.databean.";
    Vector myCimInstanceVector;
    CollectionListElement myMappingControl;
    DataMapper myDataMapper;
    private Long myNodeID;
    private Long mySnapshotID;
    private boolean myWriteToDB;
    private Vector myMissedAttributes = new Vector();

    public WbemWriteDatabase(Long nodeID, Long snapshotID, boolean writeToDB) {
        myNodeID = nodeID;
        mySnapshotID = snapshotID;
        myWriteToDB = writeToDB;
    }

    public Long getNodeID() { return myNodeID; }
    public Long getSnapshotID() { return mySnapshotID; }
    public boolean isWriteToDB() { return myWriteToDB; }
    public void setDataMapper(DataMapper dm) { myDataMapper = dm; }
    public Vector getMissedAttributes() { return myMissedAttributes; }

    /**
     * These fields must be set before insert(this) runs, because the inserter reads them from this
     * object.
     */
    public void populateAndStoreCIMData(Vector instances, CollectionListElement element) {
        myCimInstanceVector = instances;
        myMappingControl = element;
        // Purging before the insert replaces the node's earlier rows for this snapshot. When
        // writeToDB is false nothing is deleted.
        if (myWriteToDB)
            purge(element.getTargetTableName());
        // For source class CIM_Processor the class tried is this package's InsertCIM_Processor. A
        // name that cannot be loaded, cast or instantiated gives null, and the next choice is
        // tried.
        InsertCIMData inserter = inserterFor(element.getSourceClassName());
        if (inserter == null)
            inserter = inserterFor(element.getTargetTableName());
        if (inserter == null)
            inserter = new InsertDefault();
        Vector missed = inserter.insert(this);
        // addAll keeps duplicates, so a name missed by two elements appears twice.
        if (missed != null)
            myMissedAttributes.addAll(missed);
    }

    private InsertCIMData inserterFor(String name) {
        try {
            return (InsertCIMData) Class.forName(getClass().getPackage().getName() + ".Insert" + name).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes by example, using a bean of the target table with only nodeID and snapshotID set. A
     * failure is only logged, and the insert still goes ahead.
     */
    private void purge(String table) {
        try {
            DataBean bean = (DataBean) Class.forName(BEAN_PACKAGE + table).newInstance();
            bean.populateBean("nodeID", String.valueOf(myNodeID));
            bean.populateBean("snapshotID", String.valueOf(mySnapshotID));
            new DataOperations().delete(bean);
        } catch (Exception e) {
            dbg.log(10, "cannot clear " + table + " for node " + myNodeID + ": " + e);
        }
    }
}
