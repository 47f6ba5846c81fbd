/*
 * Seeds the display names of system types and subtypes, and the portal menus. registerTypes writes
 * English names for a half-open ordinal range, only for ordinals the mapper knows. The ranges
 * 0–12, 12–13, 13–15 and 15 to the end together cover each TYPE_NAMES entry once. addMenus upserts
 * menuElements rows by MenuId on its own pooled connection, so reapplying a menu set updates
 * parent and name in place.
 */
package com.hp.mx.devtool.dbinit;

import com.hp.mx.core.nodemanager.NodeSubTypeMapper;
import com.hp.mx.core.nodemanager.NodeTypeMapper;
import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.enum_.MxDynamicPersistedMap;
import com.hp.mx.utilities.enum_.MxEnum;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Registers the user interface strings (the display names of the system types and subtypes, by
 * the release that brought them) and the portal menus (menuElements).
 */
public class InitUI
{
    /** Display names of the built-in system types, by ordinal (see NodeTypeMapper). */
    private static final String[] TYPE_NAMES = {
        "Unmanaged", "Server", "Desktop", "Workstation", "Portable", "Router", "Cluster", "Printer",
        "Switch", "Hub", "Remote Access Server", "Unknown", "Management Processor", "Rack", "Enclosure",
        "KVM Switch", "UPS", "Power Distribution Unit", "Environmental Monitor" };

    /** Menus: id, parent id (0 for the menu bar) and name. */
    private static final Object[][] MENUS_40 = {
        {1, 0, "Tools"}, {2, 0, "Deploy"}, {3, 0, "Configure"}, {4, 0, "Diagnose"}, {5, 0, "Reports"},
        {6, 0, "Tasks & Logs"}, {7, 0, "Options"}, {8, 0, "Help"},
        {11, 1, "System Information"}, {12, 1, "Command Line Tools"}, {31, 3, "Configure or Repair Agents"},
        {51, 5, "Reports"}, {61, 6, "View All Scheduled Tasks"}, {62, 6, "View Task Results"},
        {71, 7, "Discovery"}, {72, 7, "Identify Systems"}, {73, 7, "Protocol Settings"}, {81, 8, "About"} };

    /**
     * Children of the Tools (1), Deploy (2) and Options (7) menus.
     */
    private static final Object[][] MENUS_41 = {
        {13, 1, "Remote Control"}, {21, 2, "Software/Firmware"}, {74, 7, "Security"} };

    public static void registerStrings(Connection c)
    {
        // Ordinals 0 to 11, "Unmanaged" through "Unknown".
        registerTypes(NodeTypeMapper.getDefaultMapper(), TYPE_NAMES, 0, 12);
        // Subtype ordinal 0 is named "Unknown" and 1 "None".
        registerTypes(NodeSubTypeMapper.getDefaultMapper(), new String[] {"Unknown", "None"}, 0, 2);
    }

    public static void registerStrings_31(Connection c)
    {
        registerTypes(NodeTypeMapper.getDefaultMapper(), TYPE_NAMES, 12, 13);
    }

    public static void registerStrings_32(Connection c)
    {
        // Ordinals 13 and 14, "Rack" and "Enclosure".
        registerTypes(NodeTypeMapper.getDefaultMapper(), TYPE_NAMES, 13, 15);
    }

    public static void addMenu_40()
    {
        addMenus(MENUS_40);
    }

    /** 4.1: adds the newer types' names and menus, and brings the 4.0 menus up to date. */
    public static void initialize_41(Connection c)
    {
        // From 15 to 19: "KVM Switch" through "Environmental Monitor".
        registerTypes(NodeTypeMapper.getDefaultMapper(), TYPE_NAMES, 15, TYPE_NAMES.length);
        // Reapplying the base menus resets their parent and name to these values.
        addMenus(MENUS_40);
        addMenus(MENUS_41);
    }

    private static void registerTypes(MxDynamicPersistedMap map, String[] names, int from, int to)
    {
        for (int i = from; i < to; i++) {
            // Ordinals the mapper lacks are skipped; names[i] is read by ordinal, so the array
            // must line up with the mapper's ordinals.
            MxEnum e = map.getByOrdinal(i);
            if (e != null) {
                map.setLocalizedDisplayString(i, e.toString(), names[i], Locale.ENGLISH);
            }
        }
    }

    private static void addMenus(Object[][] menus)
    {
        Connection c = null;
        try {
            c = DatabaseManager.getDefaultDatabase().getConnection("InitUI.addMenus()");
            PreparedStatement find = c.prepareStatement("select count(*) from menuElements where MenuId = ?");
            PreparedStatement upd = c.prepareStatement("update menuElements set ParentId = ?, Name = ? where MenuId = ?");
            PreparedStatement ins = c.prepareStatement("insert into menuElements (MenuId, ParentId, Name) values (?, ?, ?)");
            for (int i = 0; i < menus.length; i++) {
                int id = ((Integer) menus[i][0]).intValue();
                int parent = ((Integer) menus[i][1]).intValue();
                find.setInt(1, id);
                ResultSet rs = find.executeQuery();
                boolean present = rs.next() && rs.getInt(1) > 0;
                rs.close();
                // Parameter positions differ: the update takes MenuId last and the insert takes it
                // first, so an existing menu 13 gets parent at 1, name at 2 and 13 at 3.
                PreparedStatement ps = present ? upd : ins;
                ps.setInt(present ? 3 : 1, id);
                ps.setInt(present ? 1 : 2, parent);
                ps.setString(present ? 2 : 3, (String) menus[i][2]);
                ps.executeUpdate();
            }
            find.close();
            upd.close();
            ins.close();
        } catch (SQLException e) {
            // One SQL error abandons the remaining menus of the set.
            System.out.println("Error adding menus: " + e);
        } finally {
            try {
                DatabaseManager.getDefaultDatabase().releaseConnection(c);
            } catch (SQLException s) { }
        }
    }
}
