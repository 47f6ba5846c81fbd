/*
 * Builds a difference report for a list of snapshots. For each category it reads every snapshot's
 * rows into name-keyed records and compares each baseline record field by field with the other
 * snapshots. It also notes baseline records that a snapshot lacks, and snapshot records that the
 * baseline lacks. run hands the result, with the parameters, bundle and session ID, to the output
 * engine.
 */
package com.hp.mx.core.tools.comparison;

import com.hp.mx.core.tools.datacollection.persistencelayer.dataaccess.DataOperations;
import com.hp.mx.core.tools.datacollection.persistencelayer.databean.DataBean;
import com.hp.mx.utilities.debug.MxTracer;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Compares the collected data of snapshots with the first (baseline) one, category by category
 * (data bean tables), and writes the report through MxDiffReportOutputEngine. Records are matched
 * by name (DeviceID, Tag, SoftwareElementID, Handle or Name column); the key columns are not
 * compared.
 */
public class MxDiffReport {
    private static final MxTracer DEBUG = new MxTracer("MxDiffReport");
    private static final String BEAN_PACKAGE = "com.hp.mx.core.tools.datacollection.persistencelayer.databean.";
    private static final String[] NAME_COLUMNS = {"DeviceID", "Tag", "SoftwareElementID", "Handle", "Name"};
    private final MxDiffReportParams myParams;

    public MxDiffReport(MxDiffReportParams params) {
        myParams = params;
    }

    /** Builds the comparison and writes it to the report directory of the session. */
    public void run(int sessionID) throws Exception {
        // A missing message bundle is not an error; the engine is given null instead.
        ResourceBundle rb;
        try {
            rb = ResourceBundle.getBundle("com.hp.mx.core.tools.comparison.resources.messages", myParams.getLocale());
        } catch (MissingResourceException e) {
            rb = null;
        }
        MxDiffReportOutputEngine engine = new MxDiffReportOutputEngine(compare(), myParams, rb, sessionID);
        engine.setDiffReport(this);
        engine.run(new String[0]);
    }

    /** @return category name, then a Vector of (MxDiffExtraRecObj, Vector of MxDiffRecObj), per category */
    Vector compare() throws Exception {
        Vector data = new Vector();
        int n = myParams.getSnapshots().size();
        for (Iterator c = myParams.getCategories().iterator(); c.hasNext();) {
            String category = (String) c.next();
            // recs[i] holds snapshot i's records and index 0 is the baseline, so an empty snapshot
            // list makes recs[0] fail.
            Map[] recs = new Map[n];
            for (int i = 0; i < n; i++)
                recs[i] = read(category, (MxNodeSnapshot) myParams.getSnapshots().get(i));
            MxDiffExtraRecObj extra = new MxDiffExtraRecObj(n);
            Vector table = new Vector();
            for (Iterator r = recs[0].keySet().iterator(); r.hasNext();) {
                String name = (String) r.next();
                Map base = (Map) recs[0].get(name);
                MxDiffRecObj rec = new MxDiffRecObj(name, n);
                for (int i = 1; i < n; i++)
                    if (!recs[i].containsKey(name))
                        rec.setMissing(i);
                // Only fields of the baseline record are compared, in column order; a field that
                // only a snapshot has is never reported.
                for (Iterator f = base.keySet().iterator(); f.hasNext();) {
                    String field = (String) f.next();
                    String[] vals = new String[n];
                    boolean differs = false;
                    for (int i = 0; i < n; i++) {
                        Map other = (Map) recs[i].get(name);
                        vals[i] = (other == null) ? null : (String) other.get(field);
                        // Snapshots lacking the record are skipped here and show through the
                        // missing flags instead; String.valueOf lets two null values compare
                        // equal. Example: values "100", "100" and "1000" across three snapshots
                        // set differs, and all three values are kept.
                        if (i > 0 && other != null && !String.valueOf(vals[i]).equals(String.valueOf(vals[0])))
                            differs = true;
                    }
                    if (differs)
                        rec.getFields().add(new MxDiffFieldObj(field, vals));
                }
                table.add(rec);
            }
            // Records that only a later snapshot has are listed by snapshot index as extras.
            for (int i = 1; i < n; i++)
                for (Iterator r = recs[i].keySet().iterator(); r.hasNext();) {
                    String name = (String) r.next();
                    if (!recs[0].containsKey(name))
                        extra.addExtra(i, name);
                }
            Vector inner = new Vector();
            inner.add(extra);
            inner.add(table);
            // The result alternates a category name and its (extras, records) pair, so readers
            // step through it two elements at a time.
            data.add(category);
            data.add(inner);
        }
        return data;
    }

    /** @return record name -> (column -> value) of the snapshot's rows of the table */
    private Map read(String table, MxNodeSnapshot s) throws Exception {
        // The table name is the simple class name of a data bean in BEAN_PACKAGE, created through
        // its no-argument constructor; an unknown name throws and ends the whole report.
        DataBean bean = (DataBean) Class.forName(BEAN_PACKAGE + table).newInstance();
        bean.populateBean("nodeID", String.valueOf(s.getNodeID()));
        bean.populateBean("snapshotID", String.valueOf(s.getSnapshotID()));
        Object[] rows = new DataOperations().read(bean);
        Map recs = new LinkedHashMap();
        for (int k = 0; k < rows.length; k++) {
            Map values = new LinkedHashMap();
            String name = null;
            Field[] f = rows[k].getClass().getDeclaredFields();
            for (int i = 0; i < f.length; i++) {
                String col = f[i].getName();
                // Columns ending in _LUID and the two key columns are dropped, so they never show
                // as differences between snapshots.
                if (col.endsWith("_LUID") || col.equals("nodeID") || col.equals("snapshotID"))
                    continue;
                Object v = f[i].get(rows[k]);
                values.put(col, (v == null) ? null : v.toString().trim());
            }
            // The name is the first non-null value among NAME_COLUMNS, in their listed order.
            for (int i = 0; i < NAME_COLUMNS.length && name == null; i++)
                name = (String) values.get(NAME_COLUMNS[i]);
            // A row with no name, or whose name is already used, is keyed by table and 1-based row
            // number instead; the third row of table Disk becomes "Disk 3".
            recs.put((name == null || recs.containsKey(name)) ? table + " " + (k + 1) : name, values);
        }
        DEBUG.log(10, table + " of " + s.getNodeName() + " snapshot " + s.getSnapshotID() + ": " + recs.size() + " records");
        return recs;
    }
}
