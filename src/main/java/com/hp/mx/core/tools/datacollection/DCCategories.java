/*
 * Caches the data collection categories and their poll ids in a static table keyed by class id,
 * read from two database tables. It maps category ids to the polled items they hold through
 * DCPolledItems. Lookups load the cache only when it is empty, and getAllCategoryIds reloads it
 * every time. The public constructor reloads it as a side effect, and the instance it builds has
 * class id 0 and a null name.
 */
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
import java.util.Vector;

/**
 * A data collection category: a named group of polled items (tables DC_Categories and
 * DC_CategoryItems). Creating an instance with the no-argument constructor (re)loads them all.
 */
public class DCCategories implements Serializable
{
	/**
	 * loadAll replaces this table whole, only after both queries succeed; a failed load keeps the
	 * previous contents.
	 */
	private static Hashtable ourCategories = new Hashtable();

	private int classId;
	private String className;
	private Vector pollIds = new Vector();

	public DCCategories()
	{
		loadAll();
	}

	private DCCategories(int id, String name)
	{
		classId = id;
		className = name;
	}

	static synchronized void loadAll()
	{
		Connection con = null;
		Statement stmt = null;
		Hashtable cats = new Hashtable();
		try
		{
			con = DatabaseManager.getDefaultDatabase().getConnection("dataCollection.DCCategories");
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery("select ClassId, ClassName from DC_Categories");
			while (rs.next())
			{
				// A null ClassName throws here and abandons the whole load.
				DCCategories c = new DCCategories(rs.getInt(1), rs.getString(2).trim());
				cats.put(new Integer(c.classId), c);
			}
			rs.close();
			rs = stmt.executeQuery("select ClassId, PollId from DC_CategoryItems order by ClassId, PollId");
			while (rs.next())
			{
				DCCategories c = (DCCategories) cats.get(new Integer(rs.getInt(1)));
				// Items whose ClassId has no category row are dropped; the ORDER BY keeps each
				// category's poll ids ascending.
				if (c != null)
					c.pollIds.addElement(new Integer(rs.getInt(2)));
			}
			rs.close();
			ourCategories = cats;
		}
		catch (Exception e)
		{
			DebugOutput.log(TopLevelDataCollector.dataCollectionDebug, 2, "DC: cannot load categories " + e);
		}
		finally
		{
			// Close and release errors are ignored; the connection is released even when the
			// statement fails to close.
			try { if (stmt != null) stmt.close(); } catch (SQLException e) { }
			try { if (con != null) DatabaseManager.getDefaultDatabase().releaseConnection(con); } catch (SQLException e) { }
		}
	}

	/** @return the class ids (Integer) of all the categories, loaded again. */
	public static Vector getAllCategoryIds()
	{
		loadAll();
		// The TreeSet sorts the Integer ids in ascending order.
		return new Vector(new java.util.TreeSet(ourCategories.keySet()));
	}

	public static DCCategories findCategoryById(int id)
	{
		// An empty cache, from an empty table or a failed load, triggers a load on every call.
		if (ourCategories.isEmpty())
			loadAll();
		return (DCCategories) ourCategories.get(new Integer(id));
	}

	/** @return the category with this name (case-insensitive), or null. */
	public static DCCategories findCategoryByName(String name)
	{
		if (ourCategories.isEmpty())
			loadAll();
		for (Enumeration e = ourCategories.elements(); e.hasMoreElements();)
		{
			DCCategories c = (DCCategories) e.nextElement();
			// Hashtable scan order is not fixed, so among names that differ only in case any one
			// may be returned; a null name matches nothing.
			if (c.className.equalsIgnoreCase(name))
				return c;
		}
		return null;
	}

	/**
	 * @param categoryIds Integer class ids
	 * @return one DCPolledEntryInfo for each item of each category; unknown ids are skipped.
	 */
	public static Vector getListOfDCItems(Vector categoryIds)
	{
		Vector list = new Vector();
		for (Enumeration e = categoryIds.elements(); e.hasMoreElements();)
		{
			DCCategories c = findCategoryById(((Integer) e.nextElement()).intValue());
			if (c == null)
				continue;
			for (Enumeration p = c.pollIds.elements(); p.hasMoreElements();)
			{
				// Output follows the given ids, then each category's poll ids in ascending order;
				// poll ids with no polled item are skipped.
				DCPolledItems item = DCPolledItems.findPolledItemById(((Integer) p.nextElement()).intValue());
				if (item != null)
					list.addElement(new DCPolledEntryInfo(item, c));
			}
		}
		return list;
	}

	public int getClassId() { return classId; }
	public String getClassName() { return className; }
}
