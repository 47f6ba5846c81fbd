package com.hp.mx.core.tools.datacollection;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Maps collected enumeration values to their stored form. The maps are the rows of table
 * DC_EnumMap (EnumName, EnumKey, EnumValue), loaded from DATACOL/dcdata.dat at database
 * initialization and read here once.
 */
public class DCEnumMapper
{
	/**
	 * This stays null until a load succeeds. After that it is never reloaded, so later table
	 * changes are not seen.
	 */
	private static Hashtable ourMaps = null;

	private static synchronized Hashtable getMaps()
	{
		if (ourMaps != null)
			return ourMaps;
		Hashtable maps = new Hashtable();
		Connection con = null;
		Statement stmt = null;
		try
		{
			con = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCEnumMapper");
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select EnumName, EnumKey, EnumValue from DC_EnumMap");
			while (rs.next())
			{
				// A null EnumName or EnumKey throws, which fails the whole load.
				String name = rs.getString(1).trim();
				Hashtable map = (Hashtable) maps.get(name);
				if (map == null)
					maps.put(name, map = new Hashtable());
				String value = rs.getString(3);
				// A null EnumValue is stored as "", because Hashtable rejects null. Keys are
				// trimmed to match lookup's trimmed key. For a duplicate name and key, the last
				// row wins.
				map.put(rs.getString(2).trim(), value == null ? "" : value.trim());
			}
			rs.close();
			// The cache is set only after a full read. On failure, the partial maps serve this
			// call only, and the next call tries again.
			ourMaps = maps;
		}
		catch (Exception e)
		{
			DebugOutput.log(DcGlobals.dcDebug, 2, "DC: cannot load enum maps " + e);
		}
		finally
		{
			try { if (stmt != null) stmt.close(); } catch (SQLException e) { }
			try { if (con != null) DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (SQLException e) { }
		}
		return maps;
	}

	/**
	 * @return the value mapped to key in the named map, or null when there is none.
	 */
	public static String lookup(String enumName, String key)
	{
		// A null argument returns null without touching the database.
		if (enumName == null || key == null)
			return null;
		Hashtable map = (Hashtable) getMaps().get(enumName);
		return (map == null) ? null : (String) map.get(key.trim());
	}
}
