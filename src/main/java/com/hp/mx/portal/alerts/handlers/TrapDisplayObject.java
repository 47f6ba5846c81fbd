package com.hp.mx.portal.alerts.handlers;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The received trap of an alert as the alert pages show it: the trap (id, name, description,
 * enterprise OID) and its varbinds (OID, name, description, value), each varbind with the
 * instances it carries, all instances in one flat table in varbind order. Read from the trapData
 * and trapVarBindData rows of the alert (names and descriptions from trapItems and mibItems).
 */
public class TrapDisplayObject
{
    public static DebugSubsystem snmpTrapDebug = DebugOutput.getDebugSubsystem("SNMPTraps");

    /** One instance of a varbind (a row of a table varbind). */
    public static class TrapInstanceObject
    {
        private final String myOid;
        private final String myValue;
        private final String myDescription;

        TrapInstanceObject(String oid, String value, String description)
        {
            myOid = oid;
            myValue = value;
            myDescription = description;
        }

        public String getVarbindOid() { return myOid; }

        public String getValue() { return myValue; }

        public String getDescription() { return myDescription; }
    }

    private static class Varbind
    {
        String oid, name, desc, value;
        int instances;
    }

    private int myTrapId;
    private String myTrapName = "";
    private String myTrapDesc = "";
    private String myEnterpriseOid = "";
    private final List myVarbinds = new ArrayList();
    private final List myInstances = new ArrayList();

    /**
     * Reads the trap of the alert.
     * @return whether the alert has a trap with its data
     */
    public boolean load(int noticeId)
    {
        Connection con = null;
        try {
            con = DatabaseManager.getDefaultDatabase().getConnection("TrapDisplayObject.load");
            // The outer join keeps a trap that has no trapItems row, whose name and description
            // then read as empty. Only the first trapData row of the alert is used.
            PreparedStatement ps = con.prepareStatement("select d.rec_id, d.trap_id, d.enterprise, t.trap_name, t.description"
                + " from trapData d left outer join trapItems t on t.trap_id = d.trap_id where d.notice_id = ?");
            ps.setInt(1, noticeId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                rs.close();
                ps.close();
                return false;
            }
            int recId = rs.getInt(1);
            myTrapId = rs.getInt(2);
            myEnterpriseOid = trim(rs.getString(3));
            myTrapName = trim(rs.getString(4));
            myTrapDesc = trim(rs.getString(5));
            rs.close();
            ps.close();
            // Ordering by index, then instance, keeps all rows of one varbind together, which the
            // grouping loop below relies on.
            ps = con.prepareStatement("select v.vb_index, v.vb_instance, v.vb_oid, v.vb_value, m.mib_name, m.description"
                + " from trapVarBindData v left outer join mibItems m on m.mib_oid = v.vb_oid"
                + " where v.trap_rec_id = ? order by v.vb_index, v.vb_instance");
            ps.setInt(1, recId);
            rs = ps.executeQuery();
            Varbind current = null;
            int currentIndex = -1;
            while (rs.next()) {
                int index = rs.getInt(1);
                int instance = rs.getInt(2);
                String oid = trim(rs.getString(3)), value = trim(rs.getString(4));
                // A varbind with no mibItems row is named by its OID.
                String name = rs.getString(5) == null ? oid : trim(rs.getString(5));
                String desc = trim(rs.getString(6));
                // A new index starts a varbind, whose OID, value and description come from its
                // first row.
                if (current == null || index != currentIndex) {
                    current = new Varbind();
                    current.oid = oid;
                    current.name = name;
                    current.desc = desc;
                    current.value = value;
                    myVarbinds.add(current);
                    currentIndex = index;
                }
                // An instance 0 row only makes the varbind. Rows from instance 1 up are also
                // appended to the flat instance table, in varbind order.
                if (instance > 0) {
                    current.instances++;
                    myInstances.add(new TrapInstanceObject(oid, value, desc));
                }
            }
            rs.close();
            ps.close();
            return true;
        }
        catch (Exception e) {
            DebugOutput.log(snmpTrapDebug, 5, "Reading the trap of notice " + noticeId + " failed: " + e);
            return false;
        }
        finally {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(con);
            } catch (Exception e) { }
        }
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private Varbind vb(int i) { return (Varbind) myVarbinds.get(i); }

    public int getTrapId() { return myTrapId; }

    public String getTrapName() { return myTrapName; }

    public String getTrapDescription() { return myTrapDesc; }

    public String getEnterpriseOid() { return myEnterpriseOid; }

    public int getTrapVbCount() { return myVarbinds.size(); }

    public String getTrapVbOid(int i) { return vb(i).oid; }

    public String getTrapVbName(int i) { return vb(i).name; }

    public String getTrapVbDesc(int i) { return vb(i).desc; }

    public String getTrapVbValue(int i) { return vb(i).value; }

    public int getVbInstanceCount(int i) { return vb(i).instances; }

    /** @param i the place of the instance in the flat table of all varbinds' instances */
    public TrapInstanceObject getVbInstanceObject(int i) { return (TrapInstanceObject) myInstances.get(i); }

    /** Drops varbinds that repeat an earlier one's OID and value (agents resend some). */
    public void removeRedundantData()
    {
        List seen = new ArrayList();
        for (int i = 0; i < myVarbinds.size();) {
            Varbind v = vb(i);
            String key = v.oid + "=" + v.value;
            // Only varbinds without instances are dropped, so the instance counts still add up
            // along the flat instance table. The first of equal "oid=value" keys is kept.
            if (v.instances == 0 && seen.contains(key)) {
                myVarbinds.remove(i);
                // There is no i++ after a removal, since the next varbind has moved into place i.
                continue;
            }
            seen.add(key);
            i++;
        }
    }
}
