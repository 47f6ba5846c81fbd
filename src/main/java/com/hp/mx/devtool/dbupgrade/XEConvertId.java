package com.hp.mx.devtool.dbupgrade;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Rewrites the id column xItem2 of table xTable through XEHash.xMap, matching rows by the key
 * column xItem1; the work happens in the constructor.
 */
public class XEConvertId 
{
	int nRowCount;
	int i;
	int xType1;
	ResultSet rs;
	boolean more;
	String sName1;
	Integer convertId;

	public XEConvertId(Connection con, String xTable, String xItem1, String xItem2, XEHash xeHash )
	throws DBUpgradeException
	{
		try
		{
			// Build the count and select queries for the table items
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: XEconvertId Entry point \r\n");
	
			Statement stmt = con.createStatement();	
			// Table and column names are joined straight into the SQL text, so they must be valid
			// identifiers for the connected database.
			String queryList = "SELECT " + xItem1 + "," + xItem2 + " FROM " + xTable;
			String queryCount = "SELECT COUNT(*) FROM " + xTable;
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: XEconvertId/before executeQuery querycount \r\n ");		
	
			// The count sets the array size, so it must be read before the select; rows added
			// between the two queries would not fit.
			rs = stmt.executeQuery(queryCount);
			rs.next(); 
			// COUNT(*) counts every row, including rows where xItem2 is null, so it matches the
			// number of rows the select returns.
			nRowCount = rs.getInt(1); 
			rs.close();
				
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade:XEconvertId/count = " + nRowCount);	
			// Sized nRowCount + 1 because slot 0 is never used and rows are stored from index 1.
			int[] xSaveValue = new int[nRowCount + 1];
			int[] xSaveKey = new int[nRowCount + 1];
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: XEconvertId/before executeQuery select item from table  ");		
	
			// Initiate, Get and read the fist row from the row data
			rs = stmt.executeQuery(queryList);
			more = rs.next();
			i = 1;//i = index
			while (more) 
			{
				//Get original Item1
				xSaveKey[i] = rs.getInt(1);
				xType1 = rs.getInt(2);
				// The lookup goes through the static XEHash.xMap; the xeHash argument is not read.
				convertId = (Integer) XEHash.xMap.get( new Integer(xType1));		//value of convert
	
				if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write(  "**Item1 = " +  xSaveKey[i] +   " Id= " + xType1 +  " ConvertId=" + convertId + "**\r\n"); 
	
				// The next row is fetched before the current values are stored, so "more" already
				// holds the loop condition for the next pass.
				more = rs.next();			
				if ( convertId != null)	 		
				{
					xSaveValue[i] = convertId.intValue();
				}
				else 
				{
					// Example: if id 7 has no entry in the map, the row's xItem2 is set to 0 by
					// the update below.
					xSaveValue[i] = 0;	// ids without a mapping are reset to 0
				}
				++i;			
			}
			// Every old value is read and closed before any update runs, so no row is mapped twice
			// during the rewrite.
			rs.close();
	
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: XEconvertId/After Save Table");
			// Loop from 1 to nRowCount to update data in the table	
			for (i = 1; i <= nRowCount; i++)	 
			{
				// One UPDATE per saved row, matched on xItem1; if xItem1 values repeat, each
				// matching row receives the value of the last one written.
				stmt.executeUpdate("UPDATE " + xTable + " SET " + xItem2 + "=" + xSaveValue[i] + " WHERE " + xItem1 + "=" + xSaveKey[i] ); 
				if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write("**Update in SQL Item1 = " + xSaveKey[i] +   " Id= " + xSaveValue[i] + " i= " +  i + "**\r\n");
			}	
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: XEconvertId/After executeUpdate\r\n");
			// Close the Statement to release the resource
			stmt.close();
		}
		catch (SQLException sqlEx)
		{
			// SQL errors are wrapped whole; other failures get error code 100.
			throw new DBUpgradeException( sqlEx );
		}
		catch (Exception e)
		{
			throw new DBUpgradeException( e.getMessage(), 100 );
		}
	}
}
