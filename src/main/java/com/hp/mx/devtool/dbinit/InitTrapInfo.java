/*
 * Adds a trapItems row for each generic SNMP trap, using its array index as generic_id. Generic
 * ids already in the table are skipped. New rows get an empty enterprise, specific_id 0 and a null
 * handler. Each new trap_id is the current maximum plus one, read again before every insert. The
 * caller owns the connection and its commit.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.alertmanager.AlertSeverity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Registers the trap definitions (trapItems) of the six generic SNMP traps, which no MIB file
 * defines as TRAP-TYPEs, so the trap listener can name and rate them.
 */
public class InitTrapInfo
{
    /**
     * Row position is the generic trap number of SNMPv1: coldStart 0 through egpNeighborLoss 5.
     */
    private static final Object[][] GENERIC_TRAPS = {
        {"coldStart", AlertSeverity.INFORMATIONAL, "The agent has reinitialized itself; its configuration may have changed."},
        {"warmStart", AlertSeverity.INFORMATIONAL, "The agent has reinitialized itself; its configuration is unchanged."},
        {"linkDown", AlertSeverity.MAJOR, "A communication link of the agent has failed."},
        {"linkUp", AlertSeverity.INFORMATIONAL, "A communication link of the agent has come up."},
        {"authenticationFailure", AlertSeverity.MAJOR, "The agent received a request that was not properly authenticated."},
        {"egpNeighborLoss", AlertSeverity.INFORMATIONAL, "An EGP neighbor of the agent is down."} };

    public static void RegisterDefaultTrapInfo(Connection c) throws SQLException
    {
        PreparedStatement find = c.prepareStatement("select count(*) from trapItems where generic_id = ?");
        // An empty table yields 1; with a maximum of 40 the next two inserts get 41 and 42, since
        // the query runs again after each insert.
        PreparedStatement max = c.prepareStatement("select coalesce(max(trap_id), 0) + 1 from trapItems");
        PreparedStatement ins = c.prepareStatement("insert into trapItems (trap_id, trap_name, enterprise, generic_id,"
            + " specific_id, severity, trap_handler, description) values (?, ?, '', ?, 0, ?, NULL, ?)");
        for (int generic = 0; generic < GENERIC_TRAPS.length; generic++) {
            find.setInt(1, generic);
            ResultSet rs = find.executeQuery();
            // count(*) returns one row, so present is true only when the count is positive.
            boolean present = rs.next() && rs.getInt(1) > 0;
            rs.close();
            if (present) {
                continue;
            }
            rs = max.executeQuery();
            rs.next();
            ins.setInt(1, rs.getInt(1));
            rs.close();
            ins.setString(2, (String) GENERIC_TRAPS[generic][0]);
            ins.setInt(3, generic);
            // The severity is stored as the alert's notice severity integer.
            ins.setInt(4, ((AlertSeverity) GENERIC_TRAPS[generic][1]).getNoticeSeverity());
            ins.setString(5, (String) GENERIC_TRAPS[generic][2]);
            ins.executeUpdate();
        }
        find.close();
        max.close();
        ins.close();
    }
}
