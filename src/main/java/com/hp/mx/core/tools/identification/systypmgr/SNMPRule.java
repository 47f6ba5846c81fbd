/*
 * Stores, reads and reorders SNMP device-identification rules in the stm_rules_snmp table, and
 * also serves as the value object for one rule. Rules that share a sysObjectId are ranked by a
 * priority kept contiguous from 1 to n: add, edit and delete shift neighbouring priorities to keep
 * that run, and getMaxPriority relies on it by counting rows. Each method that changes rows
 * rebuilds SnmpDeviceIdentifyTable after releasing its connection; on an SQLException it returns
 * false and skips the rebuild. The connection, statement, result set and SQL text are instance
 * fields shared by all methods, so getMaxPriority works only after its caller has created stmt,
 * and one instance should serve one call at a time. Outcomes are reported through the boolean or
 * null return values plus getLastMessage and getLastError.
 */
package com.hp.mx.core.tools.identification.systypmgr;

import com.hp.mx.core.tools.identification.SnmpDeviceIdentifyTable;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.InvalidCharCheck;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

/**
 * Instances returned by getRule and getRules carry one rule's column values. editRule and
 * deleteRule write sysOID, and deleteRule also writes rulePriority, on the instance they are
 * called on, so calling them on an instance that holds a rule overwrites those values.
 */
public class SNMPRule implements STMRule_t
{
    /**
     * These fields mirror stm_rules_snmp columns: sysOID is sysObjectId, devType and devSubType
     * are productType and productSubType, devName is productModel, oid is MIB_OID, dataType is
     * OIDDataType, oidVal is OIDValue, compareRule is OIDRule and rulePriority is priority.
     */
    protected  String   sysOID;
    protected  int      sysOIDRule;
    protected  int      devType;
    protected  int      devSubType;
    protected  String   osName;
    protected  String   osVendor;
    protected  String   osVersion;
    protected  String   devName;
    protected  String   url;
    protected  String   url_desc;
    protected  String   oid;
    protected  int      dataType;
    protected  String   oidVal;
    protected  int      compareRule;
    protected  int      rulePriority;
    protected  String   override_flag;

    /**
     * con, stmt, rs and sqlcmd are scratch state reused by every database method, so two calls
     * running at once on one instance would overwrite each other's connection, statement and SQL.
     */
    private Connection con;
    private Statement stmt;
    private ResultSet rs;
    /**
     * Each method, getMaxPriority included, rewrites this text before executing it. A caller must
     * therefore build its next statement only after getMaxPriority returns.
     */
    private String sqlcmd;
    private int lastError = 0;      /* 0=success, >0=failure, no msg */
    /**
     * Element 0 is a message key; any further elements are its arguments as strings, for example
     * the applied and requested priority after a clamp.
     */
    private String [] lastMessage = {"MSG_NULL"};

  //--------------------------------------------------------------------------------------
    public SNMPRule()
    {
        // osName, osVendor, osVersion and url_desc are not set here and stay null until a query
        // fills them.
        sysOID              = "";
        sysOIDRule          = 3;
        devType             = 0;
        devSubType          = 0;
        devName             = "";
        url                 = "";
        oid                 = "";
        dataType            = 0;
        oidVal              = "";
        compareRule         = 3;
        rulePriority        = 0;
        override_flag       = "N";
    }

    /**
     * getRules calls this with the columns in this parameter order, which differs from the order
     * of the fields above.
     */
    protected SNMPRule(
        String      p_sysOID,       int         p_rulePriority, int         p_sysOIDRule,
        String      p_overrideFlag, String      p_devName,      int         p_devType,
        int         p_devSubType,   String      p_osName,       String      p_osVendor,
        String      p_osVersion,    String      p_url,          String      p_urlDesc,
        String      p_oid,          int         p_dataType,     String      p_oidVal,
        int         p_compareRule)
    {
        sysOID              = p_sysOID;
        rulePriority        = p_rulePriority;
        sysOIDRule          = p_sysOIDRule;
        override_flag       = p_overrideFlag;
        devName             = p_devName;
        devType             = p_devType;
        devSubType          = p_devSubType;
        osName              = p_osName;
        osVendor            = p_osVendor;
        osVersion           = p_osVersion;
        url                 = p_url;
        url_desc            = p_urlDesc;
        oid                 = p_oid;
        dataType            = p_dataType;
        oidVal              = p_oidVal;
        compareRule         = p_compareRule;
    }

    //------------------------------------------------------------------------------------
    // Add Rule
    //====================================================================================
    public  boolean addRule(
        String      p_sysO, int         p_sysOidRule,   int         p_devType,  int         p_devSubType,
        String      p_model,String      p_url,          String      p_urlDesc,  String      p_OSName,
        String      p_OSVendor, String  p_OSRevision,   String      p_oid,      int         p_oidDataType,
        String      p_oidVal, int       p_OIDRule,      int         p_priority)
    {
        int count = 0;
        int maxPriority = 1;
        int newPriority;    //Desired rule priority

        // Keeps the requested priority so the code can tell later whether p_priority was clamped.
        newPriority = p_priority;

        try
        {
            // The connection is released only on the success path below; the string passed here is
            // the name the connection is requested under.
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.addRule");
            stmt = con.createStatement();

            // check against max priority
            maxPriority = getMaxPriority(p_sysO);
            // maxPriority is the number of rules already stored for this sysObjectId. For example,
            // with 3 rules a request for priority 7 becomes 4 and the message carries "4" and "7".
            // A request for exactly 4 also lands here but sets no message, so lastMessage keeps
            // whatever value it held before.
            if( p_priority > maxPriority )
            {
                p_priority = maxPriority + 1;
                // The message is raised only when the clamp changed the value, that is when the
                // request was above max + 1.
                if( newPriority !=  p_priority)
                {
                    // Priority was > max + 1 so set it to max + 1
                    //
                    lastMessage        = new String[3];
                    lastMessage[0]     = "MSG_SNMP_PRIORITY_CHANGED";
                    lastMessage[1]     = Integer.toString(p_priority);
                    lastMessage[2]     = Integer.toString(newPriority);
                }
            } else
            {
                // Any priority from the existing range, or below it, inserts in place. Existing
                // rules at that rank and after it move down one slot so the new rule can take the
                // rank.
                lastMessage        = new String[1];
                lastMessage[0]     = "MSG_NULL";
                // Shift priorities >= p_priority by 1
                sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                    .append(" SET priority = priority+1 ")
                    .append("WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("' ")
                    .append("AND priority >= ").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_priority))).toString();

                // For example, with rules at 1, 2 and 3 and a request for 2, the rules at 2 and 3
                // become 3 and 4, and the insert below takes 2.
                stmt.executeUpdate(sqlcmd);
            }

            // sysObjectId, productModel and MIB_OID are trimmed before storing, which assumes they
            // are non-null. The other strings are stored as given, and both modified_by_user_flag
            // and override_flag are set to 'Y'.
            sqlcmd = new StringBuffer("INSERT INTO stm_rules_snmp ")
                .append("( sysObjectId, sysOIDRule, productType, ")
                .append(" productSubType, productModel, management_url,")
                .append(" management_url_desc, ")
                .append(" osName, osVendor, osRevision, ")
                .append(" MIB_OID, OIDDataType, OIDValue, OIDRule, priority,")
                .append(" modified_by_user_flag, ")
                .append(" override_flag ) ")
                .append(" VALUES ( ")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_sysO.trim())).append("',")
                .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_sysOidRule))).append(",")
                .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_devType))).append(",")
                .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_devSubType))).append(",")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_model.trim())).append("',")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_url)).append("',")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_urlDesc)).append("',")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_OSName)).append("',")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_OSVendor)).append("',")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_OSRevision)).append("',")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_oid.trim())).append("',")
                .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_oidDataType))).append(",")
                .append("'").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("',")
                .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).append(",")
                .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_priority))).append(",")
                .append(" 'Y',")
                .append(" 'Y'")
                .append(" )").toString();

            stmt.executeUpdate(sqlcmd);

            // The statement and connection are closed only when every step succeeded; the catch
            // returns straight away.
            stmt.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        }
        catch( SQLException e)
        {
            return false;
        }

        // The identify table is rebuilt from the database so that it reflects the new rule and the
        // shifted priorities.
        SnmpDeviceIdentifyTable.DeleteSnmpDeviceIdentifyTable();
        SnmpDeviceIdentifyTable.BuildSnmpDeviceIdentifyTable();

        return true;
    }

    //------------------------------------------------------------------------------------
    // Get Rule
    //====================================================================================
    public  SNMPRule getRule(
        String      p_sysOid,   String p_MIB_OID,   String          p_oidVal,
        int         p_OIDRule)
    {
        // lastError is reset on the instance this method is called on, not on the returned rule; a
        // caller checks it here after a null return.
        lastError = 0;
        // Starts from the default-constructed values, and every field is overwritten once a row is
        // read.
        SNMPRule retRule = new SNMPRule();
        int     count    = 0;

        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.getRule");
            stmt = con.createStatement();

            sqlcmd = new StringBuffer("SELECT")
                .append(" sysObjectId, ")
                .append(" sysOIDRule, ")
                .append(" productType, ")
                .append(" productSubType, ")
                .append(" productModel, ")
                .append(" OSName, ")
                .append(" OSVendor, ")
                .append(" OSRevision, ")
                .append(" management_url, ")
                .append(" management_url_desc, ")
                .append(" MIB_OID, ")
                .append(" OIDDataType, ")
                .append(" OIDValue, ")
                .append(" OIDRule, ")
                .append(" priority, ")
                .append(" override_flag ")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysOid)).append("'")
                .append(" AND MIB_OID='").append(InvalidCharCheck.sqlSafeThis(p_MIB_OID)).append("' ")
                .append(" AND oidValue='").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("'")
                .append(" AND OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).toString();

            rs = stmt.executeQuery(sqlcmd);

            // If several rows match, each one overwrites retRule in turn, so the last row read is
            // the one returned.
            while( rs.next())  // there should only be one
            {
                count++;
                // Each text column is trimmed, so a NULL in any of them raises a
                // NullPointerException, which the SQLException handler does not catch.
                retRule.sysOID          = rs.getString("sysObjectId").trim();
                retRule.sysOIDRule      = rs.getInt("sysOIDRule");
                retRule.devType         = rs.getInt("productType");
                retRule.devSubType      = rs.getInt("productSubType");
                retRule.devName         = rs.getString("productModel").trim();
                retRule.osName          = rs.getString("OSName").trim();
                retRule.osVendor        = rs.getString("OSVendor").trim();
                retRule.osVersion       = rs.getString("OSRevision").trim();
                retRule.url             = rs.getString("management_url").trim();
                retRule.url_desc        = rs.getString("management_url_desc").trim();
                retRule.oid             = rs.getString("MIB_OID").trim();
                retRule.dataType        = rs.getInt("OIDDataType");
                retRule.oidVal          = rs.getString("OIDValue").trim();
                retRule.compareRule     = rs.getInt("OIDRule");
                retRule.rulePriority    = rs.getInt("priority");
                retRule.override_flag   = rs.getString("override_flag").trim();
            }
            // A query that succeeds but matches nothing is reported the same way as an SQL
            // failure: lastError becomes 1 and the method returns null.
            if( 0 == count)
            {
                lastError = 1;      // no message, just no rows found
            }
            rs.close();
            stmt.close();

            DatabaseManager.getDefaultDatabase().releaseConnection(con);

        } // end try
        catch( SQLException e)
        {
            lastError = 1;      // no message, just no rows found
        }

        // Success depends on lastError alone. A caller gets either a filled rule or null, never a
        // partly filled rule.
        if( 0 == lastError )
        {
            return retRule;
        }
        return null;
    }   // end getRule()

    //------------------------------------------------------------------------------------
    // Get Rule
    //====================================================================================
    public  SNMPRule getRule(String devName )
    {
        // Same lookup and result rules as the keyed getRule above, but it matches on productModel
        // alone.
        lastError = 0;
        SNMPRule retRule = new SNMPRule();

        int     count    = 0;

        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.getRule");
            stmt = con.createStatement();
            sqlcmd = new StringBuffer("SELECT")
                .append(" sysObjectId, ")
                .append(" sysOIDRule, ")
                .append(" productType, ")
                .append(" productSubType, ")
                .append(" productModel, ")
                .append(" OSName, ")
                .append(" OSVendor, ")
                .append(" OSRevision, ")
                .append(" management_url, ")
                .append(" management_url_desc, ")
                .append(" MIB_OID, ")
                .append(" OIDDataType, ")
                .append(" OIDValue, ")
                .append(" OIDRule, ")
                .append(" priority, ")
                .append(" override_flag ")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE productModel='").append(InvalidCharCheck.sqlSafeThis(devName)).append("'").toString();

            rs = stmt.executeQuery(sqlcmd);

            while( rs.next() )  // there should only be one
            {
                count++;
                retRule.sysOID          = rs.getString("sysObjectId").trim();
                retRule.sysOIDRule      = rs.getInt("sysOIDRule");
                retRule.devType         = rs.getInt("productType");
                retRule.devSubType      = rs.getInt("productSubType");
                retRule.devName         = rs.getString("productModel").trim();
                retRule.osName          = rs.getString("OSName").trim();
                retRule.osVendor        = rs.getString("OSVendor").trim();
                retRule.osVersion       = rs.getString("OSRevision").trim();
                retRule.url             = rs.getString("management_url").trim();
                retRule.url_desc        = rs.getString("management_url_desc").trim();
                retRule.oid             = rs.getString("MIB_OID").trim();
                retRule.dataType        = rs.getInt("OIDDataType");
                retRule.oidVal          = rs.getString("OIDValue").trim();
                retRule.compareRule     = rs.getInt("OIDRule");
                retRule.rulePriority    = rs.getInt("priority");
                retRule.override_flag   = rs.getString("override_flag").trim();
            }
            if( 0 == count)
            {
                lastError = 1;      // no message, just no rows found
            }

            rs. close();
            stmt.close();

            DatabaseManager.getDefaultDatabase().releaseConnection(con);

        } // end try
        catch( SQLException e)
        {
            lastError = 1;      // no message, just no rows found
        }

        if( 0 == lastError )
        {
            return retRule;
        }
        return null;
    }   // end getRule()

    //------------------------------------------------------------------------------------
    // Edit Rule
    //====================================================================================
    public  boolean    editRule(String p_sysO,       String  p_MIB_OID,      String p_oidVal,
                                int     p_OIDRule,
                                int     p_devType,    int     p_devSubType,   int     p_priority,
                                String  p_url,        String  p_url_desc,     String  p_override_flag )
    {
        int count = 0;
        int maxPriority = 1;
        int currentPriority = 1;
        int newPriority = 1;
        int oldPriority = 1;

        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.editRule");
            stmt = con.createStatement();
            // Both start as the requested priority. newPriority changes only when it is clamped to
            // the row count, and the comparison at the end uses that change to raise the message.
            newPriority = p_priority;
            oldPriority = p_priority;


            // get current priority and sysObjectId
            // Get the sysObjectId from stm_rules_SNMP
            //
            sqlcmd = new StringBuffer("SELECT  sysObjectId, priority")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'")
                .append(" AND MIB_OID='").append(InvalidCharCheck.sqlSafeThis(p_MIB_OID)).append("' ")
                .append(" AND oidValue='").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("'")
                .append(" AND OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).toString();

            // The four key values identify one rule. Its sysObjectId and current rank are read
            // here, into the instance field sysOID and the local currentPriority, because the
            // shifts below use them.
            rs = stmt.executeQuery(sqlcmd);

            // If no row matches, currentPriority keeps its initial value of 1.
            while( rs.next() )
            {
                sysOID           = rs.getString("sysObjectId").trim();
                currentPriority  = rs.getInt("priority");
            }
            rs.close();

            // The count of rules for this sysObjectId, which is also the highest rank when
            // priorities are contiguous.
            maxPriority = getMaxPriority(sysOID);


            // Moving a rule up frees its old slot and takes a lower number. For example, among
            // ranks 1 to 5, moving the rule at 4 to 2 shifts the rules at 2 and 3 to 3 and 4.
            if( newPriority < currentPriority )
            {
                // move all rules between p_priority and c_priority down by one
                sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                    .append("SET priority=priority+1 ")
                    .append("WHERE SysObjectId='").append(InvalidCharCheck.sqlSafeThis(sysOID)).append("' ")
                    .append("AND (priority BETWEEN ").append(Integer.toString(newPriority))
                    .append(" AND ").append(Integer.toString(currentPriority - 1)).append(") ")
                    .toString();

                stmt.executeUpdate(sqlcmd);
            }
            else if( newPriority > currentPriority )    // AKA newPriority > currentPriority
            {
                // A target at or past the last rank sends the rule to the end. For example, with 5
                // rules, moving the rule at 2 to 9 shifts ranks 3 to 5 down to 2 to 4 and sets
                // newPriority to 5.
                if( newPriority >= maxPriority)
                {
                    // move all rules between c_priority+1 and max_priority up by one
                    // set the p_priority to max_priority
                    sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                        .append("SET priority=priority-1 ")
                        .append("WHERE SysObjectId='").append(InvalidCharCheck.sqlSafeThis(sysOID)).append("' ")
                        .append("AND priority BETWEEN ").append(Integer.toString(currentPriority+1)).append(" ")
                        .append("AND ").append(Integer.toString(maxPriority)).toString();

                    stmt.executeUpdate(sqlcmd);

                    newPriority = maxPriority;
                }
                else
                {
                    // move all rules between c_priority+1 and p_priority up by one
                    sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                        .append("SET priority=priority-1 ")
                        .append("WHERE SysObjectId='").append(InvalidCharCheck.sqlSafeThis(sysOID)).append("' ")
                        .append("AND priority BETWEEN ").append(Integer.toString(currentPriority+1)).append(" ")
                        .append("AND ").append(Integer.toString(newPriority)).toString();

                    // For example, among 5 rules, moving the rule at 2 to 4 shifts the rules at 3
                    // and 4 to 2 and 3, leaving 4 free for the moved rule.
                    stmt.executeUpdate(sqlcmd);
                }
            }

            // Update the rule
            //
            sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                .append("SET productType=")
                    .append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_devType))).append(", ")
                .append(" productSubType=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_devSubType))).append(", ")
                .append(" modified_by_user_flag='Y', ")
                .append(" management_url='").append(InvalidCharCheck.sqlSafeThis(p_url)).append("', ")
                .append(" management_url_desc='").append(InvalidCharCheck.sqlSafeThis(p_url_desc)).append("', ")
                .append(" override_flag='").append(InvalidCharCheck.sqlSafeThis(p_override_flag)).append("', ")
                .append(" OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).append(", ")
                .append(" priority =").append(Integer.toString(newPriority)).append(" ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'")
                .append(" AND MIB_OID='").append(InvalidCharCheck.sqlSafeThis(p_MIB_OID)).append("' ")
                .append(" AND oidValue='").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("'")
                .append(" AND OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).toString();


            // Rewrites the editable columns and the final rank of the rule matched by the original
            // four keys. OIDRule is set to the same value it is matched on, so it never actually
            // changes, and productModel, the OS fields, MIB_OID and OIDValue are left as they
            // were.
            stmt.executeUpdate(sqlcmd);

            stmt.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } // end try
        catch( SQLException e)
        {
            return false;
        }

        // The rebuild runs only after a successful update, since the catch returns false before
        // reaching it.
        SnmpDeviceIdentifyTable.DeleteSnmpDeviceIdentifyTable();
        SnmpDeviceIdentifyTable.BuildSnmpDeviceIdentifyTable();

        // The two priorities differ only after the clamp at the end of the list. The message then
        // carries the applied rank first and the requested rank second, as in addRule.
        if( oldPriority != newPriority )
        {
            // Priority was beyond the last rule so it was set to max
            //
            lastMessage        = new String[3];
            lastMessage[0]     = "MSG_SNMP_PRIORITY_CHANGED";
            lastMessage[1]     = Integer.toString(newPriority);
            p_priority = maxPriority + 1;
            lastMessage[2]     = Integer.toString(oldPriority);
        }
        else
        {
            lastMessage        = new String[1];
            lastMessage[0]     = "MSG_NULL";
        }

        return true;
    }

    //------------------------------------------------------------------------------------
    // Delete Rule
    //====================================================================================
    public  boolean    deleteRule(
        String p_sysO,      String      p_MIB_OID,  String      p_oidVal,
		int p_OIDRule)
    {
        int count = 0;
        int maxPriority = 1;

        try
        {
            // The connection and statement must exist before getMaxPriority is called, because
            // that method runs its query on the shared stmt.
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.deleteRule");
            stmt = con.createStatement();

            // Get the sysObjectId and priority from stm_rules_SNMP
            //
            sqlcmd = new StringBuffer("SELECT sysObjectId, priority")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'")
                .append(" AND MIB_OID='").append(InvalidCharCheck.sqlSafeThis(p_MIB_OID)).append("' ")
                .append(" AND oidValue='").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("'")
                .append(" AND OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).toString();

            rs = stmt.executeQuery(sqlcmd);
            // Only the first matching row is read. found controls whether the priority shift
            // further down runs at all.
            boolean found = rs.next();
            if( found )
            {
                sysOID            = rs.getString("sysObjectId").trim();
                rulePriority      = rs.getInt("priority");
            }
            rs.close();

            // The count is taken before the delete, so it still includes the rule being removed.
            maxPriority = getMaxPriority(sysOID);

            sqlcmd = new StringBuffer("DELETE FROM stm_rules_snmp ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'")
                .append(" AND MIB_OID='").append(InvalidCharCheck.sqlSafeThis(p_MIB_OID)).append("' ")
                .append(" AND oidValue='").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("'")
                .append(" AND OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).toString();

            // The delete matches the same four keys as the SELECT above.
            stmt.executeUpdate(sqlcmd);

            // need to fix priorities
            //
            sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                .append("SET priority=priority-1 ")
                .append("WHERE SysObjectId='").append(InvalidCharCheck.sqlSafeThis(sysOID)).append("' ")
                .append("AND priority BETWEEN ").append(InvalidCharCheck.sqlSafeThis(Integer.toString(rulePriority))).append(" ")
                .append("AND ").append(Integer.toString(maxPriority)).toString();

            // With found false nothing was deleted, so no ranks are shifted, but the method still
            // rebuilds the table and returns true. When a rule is removed, every later rank moves
            // up one; for example, deleting rank 2 of 4 turns ranks 3 and 4 into 2 and 3.
            if( found )
                stmt.executeUpdate(sqlcmd);

            stmt.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } // end try
        catch( SQLException e)
        {
            return false;
        }

        SnmpDeviceIdentifyTable.DeleteSnmpDeviceIdentifyTable();
        SnmpDeviceIdentifyTable.BuildSnmpDeviceIdentifyTable();

        return true;
    }

    //------------------------------------------------------------------------------------
    // Delete Rule 2
    //====================================================================================
    public boolean deleteRule(String devName )
    {
        int count = 0;
        int maxPriority = 1;

        try
        {
            // This variant finds the rule by productModel rather than by the four rule keys.
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.deleteRule");
            stmt = con.createStatement();

            // Get the sysObjectId from stm_rules_SNMP
            //
            sqlcmd = new StringBuffer("SELECT sysObjectId, priority")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE productModel='").append(InvalidCharCheck.sqlSafeThis(devName)).append("'").toString();

            // Only the first row read provides the sysObjectId and rank used to close the gap.
            rs = stmt.executeQuery(sqlcmd);

            if( rs.next() )
            {
                sysOID            = rs.getString("sysObjectId").trim();
                rulePriority      = rs.getInt("priority");
            }
            rs.close();

            // Counted before the delete, as in the keyed variant, so that the BETWEEN range
            // reaches the old last rank.
            maxPriority = getMaxPriority(sysOID);

            sqlcmd = new StringBuffer("DELETE FROM stm_rules_snmp ")
                .append(" WHERE productModel='").append(InvalidCharCheck.sqlSafeThis(devName)).append("'").toString();

            // The delete removes every row whose productModel matches this name.
            stmt.executeUpdate(sqlcmd);

            // need to fix priorities
            sqlcmd = new StringBuffer("UPDATE stm_rules_snmp ")
                .append("SET priority=priority-1 ")
                .append("WHERE SysObjectId='").append(InvalidCharCheck.sqlSafeThis(sysOID)).append("' ")
                .append("AND priority BETWEEN ").append(InvalidCharCheck.sqlSafeThis(Integer.toString(rulePriority))).append(" ")
                .append("AND ").append(Integer.toString(maxPriority)).toString();

            // Unlike the keyed variant, this shift runs whether or not the SELECT found a row.
            stmt.executeUpdate(sqlcmd);

            stmt.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } // end try
        catch( SQLException e)
        {
            return false;
        }

        SnmpDeviceIdentifyTable.DeleteSnmpDeviceIdentifyTable();
        SnmpDeviceIdentifyTable.BuildSnmpDeviceIdentifyTable();

        return true;
    }

    //------------------------------------------------------------------------------------
    // checkRule
    //====================================================================================
    public  boolean    checkRule(
        String p_sysO,      String      p_MIB_OID,   int p_dataType,
		String p_oidVal,    int         p_OIDRule)
    {
        int          count = 0;
        int          rcount = 0;
        String       dupModel = "";
        boolean      bDup = false;

        // When no MIB OID is given, any rule for this sysObjectId with an empty MIB_OID counts as
        // a duplicate, whatever its data type, value or compare rule. A null p_MIB_OID throws at
        // this trim.
        if( p_MIB_OID.trim().equals("")  )
        {
            sqlcmd = new StringBuffer("SELECT productModel ")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'")
                .append(" AND MIB_OID=''").toString();
        }
        else
        {
            // With a MIB OID, a rule is a duplicate only when all five values match, including
            // oidDataType, which the other key lookups in this class ignore.
            sqlcmd = new StringBuffer("SELECT productModel ")
                .append(" FROM stm_rules_snmp ")
                .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'")
                .append(" AND MIB_OID='").append(InvalidCharCheck.sqlSafeThis(p_MIB_OID)).append("'")
                .append(" AND oidDataType=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_dataType))).append(" ")
                .append(" AND oidValue='").append(InvalidCharCheck.sqlSafeThis(p_oidVal)).append("'")
                .append(" AND OIDRule=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(p_OIDRule))).toString();
        }

        try
        {
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.SNMPRule.checkRule");
            stmt = con.createStatement();

            // A single row is enough to decide, so only the first match is read.
            rs = stmt.executeQuery(sqlcmd);

            // is this a duplicated rule??
            if( rs.next() )
            {
                dupModel = rs.getString("productModel");
                bDup = true;
            }
            rs.close();

            stmt.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(con);

        } // end try
        catch( SQLException e)
        {
            e.printStackTrace();
            return false;
        }

        // A duplicate with an empty productModel still returns true, but only the plain MSG_NULL
        // message. On an SQLException the method returns false and leaves lastMessage unchanged.
        if(bDup)
        {
            if ( dupModel.compareTo("") != 0)
            {
                lastMessage = new String[2];
                lastMessage[0] = "MSG_DUPLICATE_RULE";
                lastMessage[1] = dupModel.trim();
            }
            else
            {
                lastMessage = new String[1];
                lastMessage[0] = "MSG_NULL";
            }
        }
        else
        {
            lastMessage = new String[1];
            lastMessage[0] = "MSG_NULL";
        }

        return bDup;
    }

    //------------------------------------------------------------------------------------
    // getMaxPriority
    //====================================================================================
    private int getMaxPriority(String p_sysO)
    {
        int count = 0;
        int maxPriority = 0;

        // Counts rows rather than taking MAX(priority). The two are equal only while the ranks run
        // 1 to n with no gaps, which the shifts in add, edit and delete are there to keep.
        sqlcmd = new StringBuffer("SELECT COUNT(*) AS maxP ")
            .append(" FROM\tstm_rules_snmp ")
            .append(" WHERE sysObjectId='").append(InvalidCharCheck.sqlSafeThis(p_sysO)).append("'").toString();

        try
        {
            // Runs on the caller's open stmt and replaces the shared rs and sqlcmd. Callers close
            // their own result set first and build their next SQL only afterwards.
            rs = stmt.executeQuery(sqlcmd);

            if( rs.next() )
            {
                maxPriority = rs.getInt("maxP");
                count++;
            }
            rs.close();

            // A sysObjectId with no rules gives 0, so addRule then places the first rule at
            // priority 1.
            return maxPriority;
        }
        catch( SQLException e)
        {
            e.printStackTrace();
            // -1 signals a failed count. Callers use the value as a rank bound without checking
            // for it.
            return -1;
        }
    }

    //------------------------------------------------------------------------------------
    // Get Rules
    //====================================================================================
    public List getRules(int type)
    {
        // A Vector is used as the List; its methods are synchronized.
        List       retList = new Vector ();
        int         count   = 0;
        int         retval  = 0;

        try
        {
            sqlcmd = new StringBuffer("SELECT sysObjectId, ")
                .append(" priority, ").append(" sysOIDRule, ").append(" override_flag, ").append(" productModel, ")
                .append(" productType, ").append(" productSubType, ").append(" OSName, ").append(" OSVendor, ")
                .append(" OSRevision, ").append(" management_url, ").append(" management_url_desc, ")
                .append(" MIB_OID, ").append(" OIDDataType, ").append(" OIDValue, ").append(" OIDRule ")
                .append(" FROM stm_rules_snmp").toString();

            // 999 selects all product types
            if( 999 != type)
            {
                // Appending to the base query means the WHERE clause comes before the ORDER BY
                // added next.
                sqlcmd = new StringBuffer(sqlcmd).append(" WHERE productType=").append(InvalidCharCheck.sqlSafeThis(Integer.toString(type))).toString();
            }

            // Sorting by sysObjectId and then priority returns each sysObjectId's rules together
            // and in rank order.
            sqlcmd = new StringBuffer(sqlcmd).append(" ORDER BY sysObjectId, priority").toString();

            // The connection is requested under a different name here than in the other methods;
            // that name is used only in this call.
            con = DatabaseManager.getDefaultDatabase().getConnection("compaq.Discovery.DTMgr.DTMui.getProductNames");
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlcmd);

            while( rs.next())
            {
                // Every text column is trimmed, so a NULL in any of them throws a
                // NullPointerException that the handler below does not catch.
                SNMPRule rule = new SNMPRule(
                    rs.getString("sysObjectId").trim(),
                    rs.getInt("priority"),
                    rs.getInt("sysOIDRule"),
                    rs.getString("override_flag").trim(),

                    rs.getString("productModel").trim(),
                    rs.getInt("productType"),
                    rs.getInt("productSubType"),
                    rs.getString("OSName").trim(),
                    rs.getString("OSVendor").trim(),
                    rs.getString("OSRevision").trim(),
                    rs.getString("management_url").trim(),
                    rs.getString("management_url_desc").trim(),
                    rs.getString("MIB_OID").trim(),
                    rs.getInt("OIDDataType"),
                    rs.getString("OIDValue").trim(),
                    rs.getInt("OIDRule") );

                retList.add( rule);
                count++;
            }
            rs.close();
            stmt.close();
            DatabaseManager.getDefaultDatabase().releaseConnection(con);
        } // end try
        catch( SQLException e)
        {
            // On an SQL failure the rows read so far are still returned, so an empty list can mean
            // either no rules or an error.
            e.printStackTrace();
            retval = -1;
        }
        return retList;
    }


    //====================================================================================
    //  Get Methods
    //====================================================================================
    public  String []   getLastMessage()
    {
        // Holds the result of the latest addRule, editRule or checkRule call that set it; getRule
        // and deleteRule never change it.
        return lastMessage;
    }

    public  int         getLastError()
    {
        // Only the getRule methods set this: 0 after a row was found, 1 after no match or an SQL
        // failure.
        return lastError;
    }

    public  int        getCompareRule()
    {
        // Holds the OIDRule column, the same value the other methods take as p_OIDRule.
        return compareRule;
    }

    public  int        getDataType()
    {
        // Holds the OIDDataType column, which checkRule also matches on when a MIB OID is given.
        return dataType;
    }

    public  String     getDevName()
    {
        // Holds the productModel column, the name used by getRule(String) and deleteRule(String).
        return devName;
    }

    public  int        getDevSubType()
    {
        return devSubType;
    }

    public  int        getDevType()
    {
        return devType;
    }

    /**
     * Holds the MIB_OID column, trimmed when read from the database.
     */
    public  String     getOid()
    {
        return oid;
    }

    public  String     getOidVal()
    {
        return oidVal;
    }

    /**
     * addRule always stores 'Y' here; editRule stores whatever value it is given.
     */
    public  String     getOverride_flag()
    {
        return override_flag;
    }

    /**
     * After deleteRule has run on this instance, this holds the rank of the deleted rule rather
     * than a rank read by getRule.
     */
    public  int         getRulePriority()
    {
        return rulePriority;
    }

    public  String      getSysOID()
    {
        return sysOID;
    }

    /**
     * Holds the sysOIDRule column; the default constructor sets it to 3.
     */
    public  int         getSysOIDRule()
    {
        return sysOIDRule;
    }

    /**
     * Null on a default-constructed instance until getRule or getRules fills it.
     */
    public  String      getOSName()
    {
          return osName;
    }

    public  String       getOSVendor()
    {
        return osVendor;
    }

    public  String      getOSVersion()
    {
        return osVersion;
    }

    public  String      getUrl()
    {
        return url;
    }

   public  String       getUrl_desc()
    {
        return url_desc;
    }

}
