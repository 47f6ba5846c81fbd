/*
 * Maps rows of the clusterType table to objects and writes edits back with an optimistic check.
 * Each string setter remembers a field's value before its first change, and update(con) re-reads
 * the row by key and compares those remembered values with what is stored. It then builds an
 * UPDATE that covers only the changed columns, and it fails if any stored value no longer matches.
 * The connection-less update, insert and delete get a connection from the default database, call
 * their Connection overloads, clear the remembered values only if that call returns, and then
 * release the connection. The read methods build objects through the ResultSet constructor, which
 * trims every string column.
 */
package com.hp.clustermonitor.database;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ClusterType implements Serializable, Cloneable
{

	/**
	 * Shared log channel for every method here; level 10 traces calls and level 0 reports
	 * exceptions.
	 */
	public static DebugSubsystem deviceDebug = DebugOutput.getDebugSubsystem("CmDB");
	

    /**
     * Current field values, with the key defaulting to 1 and the strings to "" so the setters'
     * equals calls always have a non-null receiver.
     */
    Integer			clusterType            = new Integer(1);
    String 			clusterDvUrlType       = "";
    String 			clusterProdId          = "";
    String 			clusterProdName        = "";
    String 			clusterVendor          = "";
    String 			description            = "";
    String 			nodeDvUrlType          = "";


	/**
	 * Remembered values: null means the field is unchanged since the last clear, and otherwise
	 * holds the value seen before its first change, which update(con) expects still to be stored.
	 */
	Integer			clusterTypePrev       = null;
	String			clusterDvUrlTypePrev  = null;
	String			clusterProdIdPrev     = null;
	String			clusterProdNamePrev   = null;
	String			clusterVendorPrev     = null;
	String			descriptionPrev       = null;
	String			nodeDvUrlTypePrev     = null;


    public ClusterType()
    {
    }


    /**
     * Trimming turns the two-blank value that update stores for empty fields back into "", and a
     * SQL NULL in any string column makes getString return null, so trim throws
     * NullPointerException.
     */
    protected ClusterType(ResultSet rSet) throws SQLException
    {
		clusterType = new Integer(rSet.getInt("ClusterType"));
		clusterDvUrlType = rSet.getString("ClusterDvUrlType").trim();
		clusterProdId = rSet.getString("ClusterProdId").trim();
		clusterProdName = rSet.getString("ClusterProdName").trim();
		clusterVendor = rSet.getString("ClusterVendor").trim();
		description = rSet.getString("Description").trim();
		nodeDvUrlType = rSet.getString("NodeDvUrlType").trim();
	}


    /**
     * Discards pending-change tracking without restoring the old values, so the next update writes
     * nothing until a setter changes something again.
     */
    public void clearPreviousValues()
    {
		clusterTypePrev       = null;
		clusterDvUrlTypePrev  = null;
		clusterProdIdPrev     = null;
		clusterProdNamePrev   = null;
		clusterVendorPrev     = null;
		descriptionPrev       = null;
		nodeDvUrlTypePrev     = null;
    }


    // update - update a record, throw an exception if it has changed since it was read.
    public void update() throws Exception, SQLException
    {
		Connection con = null;

		try
		{
			DebugOutput.log(deviceDebug, 10, "ClusterType.update()");

			con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterType:387");

			update(con);
			// Reached only if update(con) returned, so after a failed update the remembered values
			// survive and the same object can be retried.
			clearPreviousValues();
		}
		catch (SQLException e) 
		{
			DebugOutput.log(deviceDebug, 0, "ClusterType.update(): exception " + e);
			throw e;
		}
        catch (Exception e) 
        {
	    
			DebugOutput.log(deviceDebug, 0, "ClusterType.update(): exception " + e);
	    	throw e;
		}
		finally
		{
			// con stays null when getConnection itself threw, so there is nothing to release.
			if (con != null)
			{
         		DatabaseManager.getDefaultDatabase().releaseConnection(con);
			}
		}
    }


    // update - update a record, throw an exception if it has changed since it was read.
    public void update(Connection con) throws Exception, SQLException
    {
		ResultSet rSet = null;
		ClusterType db = null;
		PreparedStatement p = null;
		Statement s = null;

		try
		{
			DebugOutput.log(deviceDebug, 10, "ClusterType.update(con)");

			// The WHERE clause uses the current key, so a key changed through setClusterType
			// cannot be written and is rejected before any query runs.
			if (clusterTypePrev != null) throw new Exception("update cannot change key fields");
			if (clusterType == null) throw new Exception("missing key value");

			// Now retrieve record for updating. Throw an exception if the record no longer exists.
			s = con.createStatement();
			rSet = s.executeQuery("select * from clusterType where " + 
				"ClusterType = " + clusterType);

			// The freshly read row becomes the baseline that each remembered value is checked
			// against below.
			if (rSet.next()) 
			{
				db = new ClusterType(rSet);
			}
			else
			{
				throw new Exception("Record no longer exists");
			}

			rSet.close();
			rSet = null;
			s.close();
			s = null;


			String updateStr = "update clusterType set ";
			boolean attrChanged = false;

			boolean dvUrlTypeChanged = false;
			boolean prodIdChanged = false;
			boolean prodNameChanged = false;
			boolean vendorChanged = false;
			boolean descriptionChanged = false;
			boolean nodeDvUrlTypeChanged = false;

			// Next placeholder position; parameters are bound below in the same column order in
			// which the SET clause is built.
			int index = 1;

			//
			// Throw an exception if the record has already been changed by someone else
			//	
			if (clusterDvUrlTypePrev != null)
			{
				// Example: the field was read as "A" and set to "B", so the remembered value is
				// "A"; if the stored row still holds "A" the column is added, but if it holds "C"
				// another writer changed it and the whole update stops before anything is written.
				if (clusterDvUrlTypePrev.equals(db.clusterDvUrlType))
				{
					updateStr = updateStr.concat(" ClusterDvUrlType = ?");
					attrChanged = true;
					dvUrlTypeChanged = true;
				}
				else
				{
					throw new Exception("Record changed since it was read");
				}
			}

			if (clusterProdIdPrev != null)
			{
				if (clusterProdIdPrev.equals(db.clusterProdId))
				{
					// attrChanged tells whether a clause already exists, so only ProdId and Vendor
					// changing gives "update clusterType set  ClusterProdId = ?, ClusterVendor =
					// ?".
					updateStr = updateStr.concat((attrChanged ? "," : "") + " ClusterProdId = ?");
					attrChanged = true;
					prodIdChanged = true;
				}
				else
				{
					throw new Exception("Record changed since it was read");
				}
			}

			if (clusterProdNamePrev != null)
			{
				if (clusterProdNamePrev.equals(db.clusterProdName))
				{
					updateStr = updateStr.concat((attrChanged ? "," : "") + " ClusterProdName = ?");
					attrChanged = true;
					prodNameChanged = true;
				}
				else
				{
					throw new Exception("Record changed since it was read");
				}
			}

			if (clusterVendorPrev != null)
			{
				if (clusterVendorPrev.equals(db.clusterVendor))
				{
					updateStr = updateStr.concat((attrChanged ? "," : "") + " ClusterVendor = ?");
					attrChanged = true;
					vendorChanged = true;
				}
				else
				{
					throw new Exception("Record changed since it was read");
				}
			}

			if (descriptionPrev != null)
			{
				if (descriptionPrev.equals(db.description))
				{
					updateStr = updateStr.concat((attrChanged ? "," : "") + " Description = ?");
					attrChanged = true;
					descriptionChanged = true;
				}
				else
				{
					throw new Exception("Record changed since it was read");
				}
			}

			if (nodeDvUrlTypePrev != null)
			{
				if (nodeDvUrlTypePrev.equals(db.nodeDvUrlType))
				{
					updateStr = updateStr.concat((attrChanged ? "," : "") + " NodeDvUrlType = ?");
					attrChanged = true;
					nodeDvUrlTypeChanged = true;
				}
				else
				{
					throw new Exception("Record changed since it was read");
				}
			}

			// With no remembered values nothing is executed, though the key row was still required
			// to exist.
			if (attrChanged)
			{
				// The key is appended last as a literal, so every placeholder lies in the SET
				// clause and the numbering from 1 matches the binding order.
				updateStr = updateStr.concat(" where " + "ClusterType = " + clusterType);
				p = con.prepareStatement(updateStr);
				
				if (dvUrlTypeChanged)
				{
					// Empty strings are stored as two blanks while this object keeps "", which
					// matches what the trim in the reading constructor returns.
					p.setString(index, clusterDvUrlType.length() == 0 ? "  " : clusterDvUrlType);
					index++;
				}

				if (prodIdChanged)
				{
					// Same blank substitution as the first column, so an empty field round-trips
					// as "" after a later read.
					p.setString(index, clusterProdId.length() == 0 ? "  " : clusterProdId);
					index++;
				}

				if (prodNameChanged)
				{
					p.setString(index, clusterProdName.length() == 0 ? "  " : clusterProdName);
					index++;
				}

				if (vendorChanged)
				{
					p.setString(index, clusterVendor.length() == 0 ? "  " : clusterVendor);
					index++;
				}

				if (descriptionChanged)
				{
					p.setString(index, description.length() == 0 ? "  " : description);
					index++;
				}

				if (nodeDvUrlTypeChanged)
				{
					// Last possible parameter, so index is not advanced.
					p.setString(index, nodeDvUrlType.length() == 0 ? "  " : nodeDvUrlType);
				}

				DebugOutput.log(deviceDebug, 10, "ClusterType.update(con): updatestr <"+updateStr+">");
				p.execute();
				p.clearParameters();
				p.close();
				// Nulling p after closing it keeps the finally block from closing it a second
				// time.
				p = null;
			}

		}
		catch (SQLException e)
		{
			// Only SQL errors are logged here; conflict and key exceptions pass through unlogged
			// and are logged by update().
			DebugOutput.log(deviceDebug, 0, "ClusterType.update(con): exception " + e);
			throw e;
		}
		finally
		{
			// Closes whatever a thrown exception left open partway through.
			if (rSet != null) rSet.close();
			if (s != null) s.close();
			if (p != null)
			{
				p.clearParameters();
				p.close();
			}
		}
    }


    /**
     * Returns every row as a ClusterType in a Vector, using a pooled connection that is released
     * afterwards.
     */
    public static Vector getAllClusterType() throws SQLException
    {
     	Vector clusterList = new Vector();
     	Connection con = null;

     	try
     	{
    		DebugOutput.log(deviceDebug, 10, "ClusterType.getAllClusterType");
         	con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterType:152"); 
	     	clusterList = getAllClusterType(con);
	     	
     	}
	    catch (SQLException e) 
	    {
		    throw e;
	    }
	    finally 
	    {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
	    }

     	return clusterList;
    }

    public static Vector getAllClusterType(Connection con) throws SQLException
    {
		Vector clusterList = new Vector();
		Statement s = null;
		ResultSet rSet = null;
		ClusterType db = null;

		try
		{
    		DebugOutput.log(deviceDebug, 10, "ClusterType.getAllClusterType");

			s = con.createStatement();
			rSet = s.executeQuery("select * from clusterType ");

			while (rSet.next()) 
			{
				// Each object starts with no remembered values, so edits made to it are tracked
				// from the stored state; an empty table yields an empty Vector.
				clusterList.addElement(new ClusterType(rSet));
			}

			rSet.close();
			rSet = null;
			s.close();
			s = null;
		}
		catch (SQLException e) 
		{
    		DebugOutput.log(deviceDebug, 0, "ClusterType.getAllClusterType: query exception "+e);
			clusterList = null;
			throw e;
		}
		finally
		{
			if (rSet != null) 
				rSet.close();
			if (s != null) 
				s.close();
		}
	
		return clusterList;
    }


    /**
     * Returns null both when no row has the key and when a SQL error occurs, since errors are
     * logged rather than thrown.
     */
    public static ClusterType getClusterType(Integer clusterType) 
    {
		Connection con = null;
		ResultSet rSet = null;
		ClusterType db = null;
		Statement s= null;
			
		try
    	{
			DebugOutput.log(deviceDebug, 10, "ClusterTypeg.etClusterType(" + clusterType + ")");

	    	con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterType:264"); 
			s = con.createStatement();
			rSet = s.executeQuery("select * from clusterType where " + 
				"ClusterType = " + clusterType);
			// Only the first matching row is turned into an object.
			if (rSet.next())
			{
				db = new ClusterType(rSet);
			}

			rSet.close();
			rSet = null;
			s.close();
			s = null;
		}
		catch (SQLException e)
		{
			DebugOutput.log(deviceDebug, 0, "ClusterType.getClusterType: query exception "+e);
                        db = null;
		}
		finally 
		{
			// Errors while closing or releasing are ignored so they cannot replace the result.
			try 
			{
				if (rSet != null) 
					rSet.close();
				if (s != null) 
					s.close();
				if (con != null) 
			    	DatabaseManager.getDefaultDatabase().releaseConnection(con);
			}
			catch (Exception e)
			{
			}
		}

		return db;		
    }

    /**
     * Inserts this object's values as a new row and then clears any remembered values.
     */
    public void insert() throws SQLException, Exception
    {
		Connection con = null;

		try
		{
			DebugOutput.log(deviceDebug, 10, "ClusterType.insert()");

			con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterType:681"); 
			insert(con);
			clearPreviousValues();
		}
		finally
		{
			DatabaseManager.getDefaultDatabase().releaseConnection(con);	
		}
    }

    public void insert(Connection con) throws SQLException, Exception
    {
		PreparedStatement p = null;
		Statement s = null;
		ResultSet rSet = null;

		try
		{
			DebugOutput.log(deviceDebug, 10, "ClusterType.insert(con)");

			// The key is required; it is only null if setClusterType was given null.
			if (clusterType == null) throw new Exception("missing key value");

			String insertStr =
		"insert into clusterType " +
		"(ClusterType," +
		"       ClusterDvUrlType," +
		"   ClusterProdId," +
		"        ClusterProdName," +
		"      ClusterVendor," +
		"       Description," +
		"       NodeDvUrlType)" +
		"      values(?, ?, ?, ?, ?, ?, ?)"
		;

			p = con.prepareStatement(insertStr);

			p.setInt(1, clusterType.intValue());
			// Strings are bound exactly as held, so an empty field is written as "" here, while
			// update writes two blanks for the same value.
			p.setString(2, clusterDvUrlType);
			p.setString(3, clusterProdId);
			p.setString(4, clusterProdName);
			p.setString(5, clusterVendor);
			p.setString(6, description);
			p.setString(7, nodeDvUrlType);
			p.execute();
			p.clearParameters();
			p.close();
			p = null;
		}
		catch (SQLException e)
		{
			DebugOutput.log(deviceDebug, 0, "ClusterType.insert(con): exception " + e);
			throw e;
		}
		finally
		{
			if (rSet != null) rSet.close();
			if (s != null) s.close();
			if (p != null)
			{
				p.clearParameters();
				p.close();
			}
		}
    }

    /**
     * Deletes the row with this object's key, then clears remembered values.
     */
    public void delete() throws SQLException, Exception
    {
		Connection con = null;

		try
		{
			DebugOutput.log(deviceDebug, 10, "ClusterType.delete()");

			con = DatabaseManager.getDefaultDatabase().getConnection("clustermonitor.database.ClusterType:808"); 
			delete(con);
			clearPreviousValues();
		}
		finally
		{
			DatabaseManager.getDefaultDatabase().releaseConnection(con);	
		}
    }

    public void delete(Connection con) throws SQLException, Exception
    {
		Statement s = null;

		try
		{
			DebugOutput.log(deviceDebug, 10, "ClusterType.delete(con)");

			// Without a key the WHERE clause could not be formed, so the call fails before any
			// statement is created.
			if (clusterType == null) throw new Exception("missing key value");

			s = con.createStatement();
			// Removes every row carrying this key; no error arises if none exists.
			s.execute("delete from clusterType where " + 
					"  ClusterType = " + clusterType);
			s.close();
			s = null;
		}
		catch (SQLException e)
		{
			DebugOutput.log(deviceDebug, 0, "ClusterType.delete(con): exception " + e);
			throw e;
		}
		   finally
		   {
			   if (s != null) s.close();
		   }
    }


    public String getClusterDvUrlType()
    {
		return clusterDvUrlType;
    }

    public void setClusterDvUrlType(String clusterDvUrlType)
    {
		// Compares the trimmed argument with the current value: with "abc" held, " abc " changes
		// nothing, while "abd " records "abc" and stores "abd " untrimmed. A null argument throws
		// at trim.
		if (! this.clusterDvUrlType.equals(clusterDvUrlType.trim()))
		{
			// Only the first change is remembered, so setting a field back to its original value
			// still leaves it marked and update rewrites it.
			if (clusterDvUrlTypePrev == null) clusterDvUrlTypePrev = this.clusterDvUrlType;
				this.clusterDvUrlType = clusterDvUrlType;
		}
    }


    public String getClusterProdId()
    {
		return clusterProdId;
    }

    public void setClusterProdId(String clusterProdId)
    {
		// Same tracking rule as setClusterDvUrlType.
		if (! this.clusterProdId.equals(clusterProdId.trim()))
		{
			if (clusterProdIdPrev == null) clusterProdIdPrev = this.clusterProdId;
				this.clusterProdId = clusterProdId;
		}
    }


    public String getClusterProdName()
    {
		return clusterProdName;
    }

    public void setClusterProdName(String clusterProdName)
    {
		// Same tracking rule as setClusterDvUrlType.
		if (! this.clusterProdName.equals(clusterProdName.trim()))
		{
			if (clusterProdNamePrev == null) clusterProdNamePrev = this.clusterProdName;
				this.clusterProdName = clusterProdName;
		}
    }


    public Integer getClusterType()
    {
		return clusterType;
    }

    public void setClusterType(Integer clusterType)
    {
		// A null key is replaced without tracking; otherwise any different value, null included,
		// is remembered, which makes update refuse to run.
		if (this.clusterType != null)
		{
			if (! this.clusterType.equals(clusterType))
			{
				if (clusterTypePrev == null) clusterTypePrev = this.clusterType;
					this.clusterType = clusterType;
			}
		}
		else
		{
			this.clusterType = clusterType;
		}
    }


    public String getClusterVendor()
    {
		return clusterVendor;
    }

    public void setClusterVendor(String clusterVendor)
    {
		// Same tracking rule as setClusterDvUrlType.
		if (! this.clusterVendor.equals(clusterVendor.trim()))
		{
			if (clusterVendorPrev == null) clusterVendorPrev = this.clusterVendor;
			this.clusterVendor = clusterVendor;
		}
    }


    public String getDescription()
    {
		return description;
    }

    public void setDescription(String description)
    {
		// Same tracking rule as setClusterDvUrlType.
		if (! this.description.equals(description.trim()))
		{
			if (descriptionPrev == null) descriptionPrev = this.description;
				this.description = description;
		}
    }


    public String getNodeDvUrlType()
    {
		return nodeDvUrlType;
    }

    public void setNodeDvUrlType(String nodeDvUrlType)
    {
		// Same tracking rule as setClusterDvUrlType.
		if (! this.nodeDvUrlType.equals(nodeDvUrlType.trim()))
		{
			if (nodeDvUrlTypePrev == null) nodeDvUrlTypePrev = this.nodeDvUrlType;
			this.nodeDvUrlType = nodeDvUrlType;
		}
    }

    
}
