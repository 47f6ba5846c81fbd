/*
 * On a Windows CMS, reads every row of stm_rules_dmi in priority order and copies the columns
 * named in COLS into a String array per row. Null columns become "" and other columns are trimmed.
 * Each row is stored under "1", "2", ... in read order. The table is built in a local map and
 * swapped in at the end, even after a failed query, so it then holds only the rows read before the
 * failure. The getters find a column by its name in COLS; the integer getters give -1 for a value
 * that is missing or not a number.
 */
package com.hp.mx.core.tools.identification;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.MxCMS;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * The DMI system type rules of stm_rules_dmi, keyed "1".."n" in priority order. Each rule names
 * up to three MIF attributes (component, group, subgroup, attribute, index, value and compare
 * rule) and the product type, subtype, model, priority and management URL of a match. DMI runs on
 * a Windows CMS only; elsewhere the table stays empty.
 */
public class DmiDeviceIdentifyTable
{
    /**
     * Each row array uses this order, and get searches by name in the same array, so the order
     * only has to agree with itself.
     */
    private static final String[] COLS = { "comp1", "group1", "sgroup1", "attrib1", "index1", "val1", "rule1",
        "comp2", "group2", "sgroup2", "attrib2", "index2", "val2", "rule2",
        "comp3", "group3", "sgroup3", "attrib3", "index3", "val3", "rule3",
        "priority", "productType", "productSubType", "productModel", "management_url" };
    private static HashMap ourRows = new HashMap();

    public static synchronized void BuildDmiDeviceIdentifyTable()
    {
        // The map is filled locally, so readers see the previous table until the assignment at the
        // end.
        HashMap rows = new HashMap();
        if (MxCMS.isWindows())
        {
            Connection con = null;
            try
            {
                con = DatabaseManager.getDefaultDatabase().getConnection("DmiDeviceIdentifyTable.Build");
                Statement st = con.createStatement();
                // Ordering by priority gives key "1" to the row with the lowest priority value.
                ResultSet rs = st.executeQuery("select * from stm_rules_dmi order by priority");
                int n = 0;
                while (rs.next())
                {
                    String[] row = new String[COLS.length];
                    for (int i = 0; i < COLS.length; i++)
                    {
                        row[i] = rs.getString(COLS[i]);
                        // Null is stored as "", so the string getters return null only for an
                        // unknown key or column.
                        row[i] = row[i] == null ? "" : row[i].trim();
                    }
                    // The key is the row's position in the result, e.g. the third row read is
                    // stored under "3".
                    rows.put("" + (++n), row);
                }
                rs.close();
                st.close();
            }
            catch (Exception e)
            {
                IdentificationComponent.identificationDebug.log(5, "Cannot load the DMI system type rules " + e);
            }
            finally
            {
                // The release is in finally, so the connection goes back even when the query
                // fails. con is still null if getConnection threw.
                try { DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (Exception e) { }
            }
        }
        // On other systems rows stays empty, so this assignment clears any earlier table.
        ourRows = rows;
    }

    /**
     * Keys run from "1" to this count.
     */
    public static synchronized int GetDmiDevIDTableEntryCount() { return ourRows.size(); }

    private static synchronized String get(String key, String col)
    {
        String[] row = (String[])ourRows.get(key);
        if (row == null)
            return null;
        // This is a linear search of the 26 column names; an unknown column name gives null.
        for (int i = 0; i < COLS.length; i++)
            if (COLS[i].equals(col))
                return row[i];
        return null;
    }

    private static int getInt(String key, String col)
    {
        // parseInt throws on "" or null, so an empty column or an unknown key gives -1.
        try { return Integer.parseInt(get(key, col)); } catch (Exception e) { return -1; }
    }

    /**
     * Each getter takes the row key "1".."n" and passes its own column name.
     */
    public static String GetComp1(String k) { return get(k, "comp1"); }
    public static String GetGroup1(String k) { return get(k, "group1"); }
    public static String GetSGroup1(String k) { return get(k, "sgroup1"); }
    public static String GetAttrib1(String k) { return get(k, "attrib1"); }
    public static String GetIndex1(String k) { return get(k, "index1"); }
    public static String GetVal1(String k) { return get(k, "val1"); }
    public static int GetRule1(String k) { return getInt(k, "rule1"); }
    public static String GetComp2(String k) { return get(k, "comp2"); }
    public static String GetGroup2(String k) { return get(k, "group2"); }
    public static String GetSGroup2(String k) { return get(k, "sgroup2"); }
    public static String GetAttrib2(String k) { return get(k, "attrib2"); }
    public static String GetIndex2(String k) { return get(k, "index2"); }
    public static String GetVal2(String k) { return get(k, "val2"); }
    public static int GetRule2(String k) { return getInt(k, "rule2"); }
    public static String GetComp3(String k) { return get(k, "comp3"); }
    public static String GetGroup3(String k) { return get(k, "group3"); }
    public static String GetSGroup3(String k) { return get(k, "sgroup3"); }
    public static String GetAttrib3(String k) { return get(k, "attrib3"); }
    public static String GetIndex3(String k) { return get(k, "index3"); }
    public static String GetVal3(String k) { return get(k, "val3"); }
    public static int GetRule3(String k) { return getInt(k, "rule3"); }
    public static int GetPriority(String k) { return getInt(k, "priority"); }
    public static int GetProductType(String k) { return getInt(k, "productType"); }
    public static int GetProductSubType(String k) { return getInt(k, "productSubType"); }
    public static String GetProductModel(String k) { return get(k, "productModel"); }
    public static String GetMgmtUrl(String k) { return get(k, "management_url"); }
}
