package com.hp.mx.core.tools.datacollection;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A data collection definition: what to poll (SNMP OID and/or DMI MIF ids), how the value is
 * indexed and which handler parses and writes it. The definitions are rows of the table
 * DC_PolledItems (loaded from DATACOL/dcdata.dat at database initialization); creating an
 * instance with the no-argument constructor (re)loads them all.
 */
public class DCPolledItems implements Serializable
{
	public static final int DC_PROTO_SNMP = 1;
	public static final int DC_PROTO_DMI = 2;
	public static final int DC_PROTO_HPUXDMI = 3;

	/** The value has no table index (an SNMP leaf, OID ending in .0). */
	public static final int DC_INDEX_NONE = 1;
	/** The value is a column of a table, indexed one level down. */
	public static final int DC_INDEX_TABLE = 2;

	/**
	 * loadAll replaces this table whole. A failed load keeps the previous definitions.
	 */
	private static Hashtable ourItems = new Hashtable();

	private int pollId;
	private String description;
	private String snmpOid;
	private String mifFids;
	private int indexInfo;
	private int preferredProto;
	private boolean histState;
	private boolean keyDataFlag;
	private int keyDataId;
	private String handlerClass;
	private String handlerInfo;
	private String cimHandlerInfo;

	/** Loads (or reloads) every definition from the database. */
	public DCPolledItems()
	{
		// The instance built here keeps all default fields; only the reload matters.
		loadAll();
	}

	private DCPolledItems(ResultSet rs) throws SQLException
	{
		// Columns are read by name, so the column order of "select *" does not matter.
		pollId = rs.getInt("PollId");
		description = trim(rs.getString("Description"));
		snmpOid = trim(rs.getString("SNMPOid"));
		mifFids = trim(rs.getString("MIFFids"));
		indexInfo = rs.getInt("IndexInfo");
		preferredProto = rs.getInt("PreferredProto");
		// Any nonzero value counts as true.
		histState = rs.getInt("HistState") != 0;
		keyDataFlag = rs.getInt("KeyDataFlag") != 0;
		keyDataId = rs.getInt("KeyDataId");
		handlerClass = trim(rs.getString("HandlerClass"));
		handlerInfo = trim(rs.getString("HandlerInfo"));
		cimHandlerInfo = trim(rs.getString("CimHandlerInfo"));
	}

	private static String trim(String s)
	{
		// Null text columns become "", so loaded items never return null text. That also lets
		// findPolledItemByDesc call equalsIgnoreCase on description.
		return (s == null) ? "" : s.trim();
	}

	static synchronized void loadAll()
	{
		Connection con = null;
		Statement stmt = null;
		Hashtable items = new Hashtable();
		try
		{
			con = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCPolledItems");
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select * from DC_PolledItems");
			while (rs.next())
			{
				DCPolledItems item = new DCPolledItems(rs);
				// For a duplicate PollId, the last row read wins.
				items.put(new Integer(item.pollId), item);
			}
			rs.close();
			ourItems = items;
		}
		catch (Exception e)
		{
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 2, "DC: cannot load polled items " + e);
		}
		finally
		{
			try { if (stmt != null) stmt.close(); } catch (SQLException e) { }
			try { if (con != null) DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (SQLException e) { }
		}
	}

	public static DCPolledItems findPolledItemById(int id)
	{
		// Loading is lazy. An empty DC_PolledItems table is queried again on every lookup.
		if (ourItems.isEmpty())
			loadAll();
		return (DCPolledItems) ourItems.get(new Integer(id));
	}

	/** @return the item with this description (case-insensitive), or null. */
	public static DCPolledItems findPolledItemByDesc(String desc)
	{
		if (ourItems.isEmpty())
			loadAll();
		// Hashtable order is unspecified. With duplicate descriptions, which item is returned is
		// not fixed.
		for (Enumeration e = ourItems.elements(); e.hasMoreElements();)
		{
			DCPolledItems item = (DCPolledItems) e.nextElement();
			if (item.description.equalsIgnoreCase(desc))
				return item;
		}
		return null;
	}

	public int getPollId() { return pollId; }
	public String getDescription() { return description; }
	public String getSNMPOid() { return snmpOid; }
	public String getMIFFids() { return mifFids; }
	public int getIndexInfo() { return indexInfo; }
	public int getPreferredProto() { return preferredProto; }
	public boolean getHistState() { return histState; }
	public boolean getKeyDataFlag() { return keyDataFlag; }
	public int getKeyDataId() { return keyDataId; }
	public String getHandlerClass() { return handlerClass; }
	public String getHandlerInfo() { return handlerInfo; }
	public String getCimHandlerInfo() { return cimHandlerInfo; }

	public String toString()
	{
		return "PollId " + pollId + " (" + description + ")";
	}
}
