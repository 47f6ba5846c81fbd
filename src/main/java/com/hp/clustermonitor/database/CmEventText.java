/*
 * Maps rows of the cmEventText table to objects, each holding a notice id, a text index, a
 * property label, a parameter count and five text parameters. Each query or write comes in two
 * forms: one borrows a connection from the default DatabaseManager database and releases it in a
 * finally block, the other runs the SQL on a connection the caller supplies. Reads fill the object
 * through its setters, which store null strings as a single space and remember the first earlier
 * value of a changed field in a matching Prev field. The connection-borrowing update, insert and
 * delete clear those Prev fields only after the connection-level call returns without throwing.
 */
package com.hp.clustermonitor.database;

import com.hp.mx.database.DatabaseManager;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * One instance stands for one row, keyed by NoticeId plus TextIndex; the Prev fields hold the
 * value a setter first replaced, until clearPreviousValues resets them.
 */
public class CmEventText implements CMTable, Serializable, Cloneable {

	/**
	 * Shared by every log call here: level 10 marks entry into a method, level 0 marks a caught
	 * SQL error.
	 */
	public static DebugSubsystem dbg = DebugOutput.getDebugSubsystem("CmDB");

	// these are the column names/values of the row
	Integer NoticeId = null;

	Integer TextIndex = null;

	/**
	 * String columns start as a single space, not null, because the setters call equals on the
	 * current value.
	 */
	String PropertyLabel = " ";

	Integer NumOfParams = null;

	String Param1 = " ";

	String Param2 = " ";

	String Param3 = " ";

	String Param4 = " ";

	String Param5 = " ";

	/**
	 * A null Prev field means no change has been recorded for that column since the last reset.
	 */
	Integer NoticeIdPrev = null;

	Integer TextIndexPrev = null;

	String PropertyLabelPrev = null;

	Integer NumOfParamsPrev = null;

	String Param1Prev = null;

	String Param2Prev = null;

	String Param3Prev = null;

	String Param4Prev = null;

	String Param5Prev = null;

	// public constructors

	public CmEventText() {
	}

	/**
	 * Goes through the setters, so on a new object the Integer fields record no Prev value (their
	 * current value is null), but a string such as "Disk" differs from the initial " " and leaves
	 * PropertyLabelPrev set to " ".
	 */
	public CmEventText(int iNoticeId, int iTextIndex, String sPropertyLabel,
			int iNumOfParams, String sParam1, String sParam2,
			String sParam3, String sParam4, String sParam5) {

		setNoticeId(iNoticeId);
		setTextIndex(iTextIndex);
		setPropertyLabel(sPropertyLabel);
		setNumOfParams(iNumOfParams);
		setParam1(sParam1);
		setParam2(sParam2);
		setParam3(sParam3);
		setParam4(sParam4);
		setParam5(sParam5);
	}

	// protected constructors

	protected CmEventText(ResultSet rSet) throws SQLException {

		setNoticeId(rSet.getInt("NoticeId"));
		setTextIndex(rSet.getInt("TextIndex"));
		setPropertyLabel(rSet.getString("PropertyLabel"));
		setNumOfParams(rSet.getInt("NumOfParams"));
		setParam1(rSet.getString("Param1"));
		setParam2(rSet.getString("Param2"));
		setParam3(rSet.getString("Param3"));
		setParam4(rSet.getString("Param4"));
		setParam5(rSet.getString("Param5"));

	}

	/**
	 * Loads this object from the row keyed by nID and tIx, holding a borrowed connection only for
	 * the length of the call.
	 */
	public void getAttributesWithKeys(int nID, int tIx) 
		throws SQLException {
		
		Connection con = null;
		
		try {
			DebugOutput.log(dbg, 10, "cmEventText.getCommentsOfID(int)");
			
			con = DatabaseManager.getDefaultDatabase()
				.getConnection("clustermonitor.database.cmEventText:151");
			getAttributesWithKeys(con, nID, tIx);
		} finally {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
			// Any exception from the try reaches the caller after the connection is released.
		}
	}
	
	/**
	 * The keys are set before the query, so they stay at nID and tIx even when no row matches and
	 * the other fields keep their earlier values; if several rows match, the last one read wins.
	 */
	public void getAttributesWithKeys(Connection con, int nID, int tIx) 
			throws SQLException {
			
		ResultSet rs = null;
		StringBuffer sb;
		String val = null;

		Statement queryStmt = null;
		String queryRequest = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.getCommentsOfID(Connection, int)");
			
			// select the row matching the given NoticeId and TextIndex
			
			setNoticeId(nID);
			setTextIndex(tIx);
			
			queryStmt = con.createStatement();

			// Built from the fields just set, so nID 7 and tIx 2 give "... WHERE NoticeId = 7 and
			// TextIndex = 2".
			queryRequest = "SELECT * from cmEventText WHERE NoticeId = " + NoticeId
				+ " and TextIndex = " + TextIndex;

			rs = queryStmt.executeQuery(queryRequest);

			while (rs.next()) {
				
				// Like the Param columns, a NULL PropertyLabel becomes the single-space placeholder.
				val = rs.getString("PropertyLabel");
				sb = (null == val) ? null : new StringBuffer(val);
				setPropertyLabel((null == sb) ? " " : sb.toString().trim());
					
				// A SQL NULL count arrives as 0 from getInt.
				setNumOfParams(new Integer(rs.getInt("NumOfParams")));
				
				// Each Param is trimmed before it reaches the setter, which the ResultSet
				// constructor does not do, and a NULL column becomes the single-space placeholder.
				val = rs.getString("Param1");
				sb = (null == val) ? null : new StringBuffer(val);
				
				if (null == sb)
					setParam1(" ");
				else
					setParam1(sb.toString().trim());
				
				val = rs.getString("Param2");
				sb = (null == val) ? null : new StringBuffer(val);
				
				if (null == sb)
					setParam2(" ");
				else
					setParam2(sb.toString().trim());
				
				val = rs.getString("Param3");
				sb = (null == val) ? null : new StringBuffer(val);
				
				if (null == sb)
					setParam3(" ");
				else
					setParam3(sb.toString().trim());
				
				val = rs.getString("Param4");
				sb = (null == val) ? null : new StringBuffer(val);
				
				if (null == sb)
					setParam4(" ");
				else
					setParam4(sb.toString().trim());
				
				val = rs.getString("Param5");
				sb = (null == val) ? null : new StringBuffer(val);
				
				if (null == sb)
					setParam5(" ");
				else
					setParam5(sb.toString().trim());
				
				
			} /* End of while(rs.next()) */

			// Closing and nulling on success lets the finally block skip them, so nothing is
			// closed twice.
			rs.close();
			rs = null;
			queryStmt.close();
			queryStmt = null;

		}

		catch (SQLException e)

		{
			// The query error is printed and then passed on to the caller.
			e.printStackTrace();
			throw e;
		}

		finally {
			// Closes whatever is still open after an exception; if a close fails here, that
			// exception replaces the one already in flight.
			try {
				if (rs != null)
					rs.close();

				if (queryStmt != null)
					queryStmt.close();

			} catch (SQLException e) {
				throw e;
			}
		}
	} 

	// getAllForId() - get all the CMEventText records of one notice

	public static Vector getAllForId(int nID) 
		throws SQLException {

		// Starts empty, so a notice with no text rows yields an empty Vector rather than null.
		Vector problemList = new Vector();
		Connection con = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.getAllForId(" + nID + ")");
			
			con = DatabaseManager.getDefaultDatabase().getConnection(
				"clustermonitor.database.cmEventText:178");
			problemList = CmEventText.getAllForId(con, nID);
						
		} finally {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
		// A failed getConnection or query reaches the caller as an exception.
		return problemList;
	}
	
	/**
	 * Returns one CmEventText per row with this NoticeId, in the order the database returns them,
	 * built through the ResultSet constructor.
	 */
	public static Vector getAllForId(Connection con, int nID) 
		throws SQLException {

		Vector problemList = new Vector();
		Statement s = null;
		ResultSet rSet = null;

		try {
			DebugOutput.log(dbg, 10,
				"cmEventText.getAllForId(Connection, " + nID + ")");
			s = con.createStatement();
			// All TextIndex values of the notice are selected.
			rSet = s.executeQuery("select * from cmEventText WHERE NoticeId = " + nID);

			while (rSet.next()) {
				problemList.addElement(new CmEventText(rSet));
			}

			rSet.close();
			rSet = null;
			s.close();
			s = null;

		} catch (java.sql.SQLException e) {
			DebugOutput.log(dbg, 0,
					"cmEventText.getAll(Connection): query exception " + e);
			problemList = null;
			throw e;
		} finally {

			try {
				if (rSet != null)
					rSet.close();

				if (s != null)
					s.close();

			} catch (SQLException e) {
				throw e;
			}
		}
		return problemList;
	}
	

	/**
	 * Returns every row of the table, with the same connection handling as getAllForId.
	 */
	public Vector getAll() 
		throws SQLException
	{

		Vector problemList = new Vector();

		Connection con = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.getAll()");

			con = DatabaseManager.getDefaultDatabase().getConnection(
					"clustermonitor.database.cmEventText:248");
			problemList = getAll(con);

		} finally {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
		return problemList;
	}

	public Vector getAll(Connection con) 
		throws SQLException {
	
		Vector problemList = new Vector();
		Statement s = null;
		ResultSet rSet = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.getAll(Connection)");
			s = con.createStatement();
			// No WHERE clause, so every row becomes an object.
			rSet = s.executeQuery("select * from cmEventText ");

			while (rSet.next()) {
				problemList.addElement(new CmEventText(rSet));
			}

			rSet.close();
			rSet = null;
			s.close();
			s = null;

		} catch (java.sql.SQLException e) {
			DebugOutput.log(dbg, 0,
					"cmEventText.getAll(Connection): query exception " + e);
			problemList = null;
			throw e;
		} finally {

			try {
				if (rSet != null)
					rSet.close();

				if (s != null)
					s.close();

			} catch (SQLException e) {
				throw e;
			}
		}
		return problemList;
	}

	// Non-static Methods

	public void update() 
		throws Exception, SQLException {
	
		Connection con = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.update()");

			con = DatabaseManager.getDefaultDatabase().getConnection(
					"clustermonitor.database.cmEventText:339");
			update(con);
			// Runs only when update(con) returns normally, so after a failure the Prev fields
			// still show what changed.
			clearPreviousValues();
		} finally {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
	}

	public void update(Connection con) 
		throws Exception, SQLException {
	}

	public void insert() 
		throws SQLException, Exception {
	
		Connection con = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.insert()");

			con = DatabaseManager.getDefaultDatabase().getConnection(
					"clustermonitor.database.cmEventText:389");

			insert(con);
			// Prev fields are cleared only after a successful insert(con).
			clearPreviousValues();
		} finally {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
	}

	public void insert(Connection con) 
		throws SQLException, Exception {
	
		PreparedStatement p = null;
		String insertStr = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.insert(con)");

			// NoticeId is the one field checked before the insert.
			if (null == NoticeId) {
				throw new Exception("missing key value");
			}

			// The nine placeholders bind by position, in the order the calls below fill them:
			// NoticeId, TextIndex, PropertyLabel, NumOfParams, then Param1 to Param5.
			insertStr = "insert into cmEventText " + 
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

			p = con.prepareStatement(insertStr);

			p.setInt(1, NoticeId.intValue());
			p.setInt(2, TextIndex.intValue());
			// Strings go in as ASCII streams whose length is the character count, so the
			// placeholder " " sends one character.
			p.setAsciiStream(3, new StringBufferInputStream(PropertyLabel),
				PropertyLabel.length());
			p.setInt(4, NumOfParams.intValue());
			p.setAsciiStream(5, new StringBufferInputStream(Param1), Param1
				.length());
			p.setAsciiStream(6, new StringBufferInputStream(Param2), Param2
				.length());
			p.setAsciiStream(7, new StringBufferInputStream(Param3), Param3
				.length());
			p.setAsciiStream(8, new StringBufferInputStream(Param4), Param4
				.length());
			p.setAsciiStream(9, new StringBufferInputStream(Param5), Param5
				.length());
			p.execute();
			p.clearParameters();
			// Nulled after closing so the finally block does not clear and close it again.
			p.close();
			p = null;
		} catch (java.sql.SQLException e) {
			DebugOutput.log(dbg, 0,
					"cmEventText.insert(con): exception " + e);
			throw e;
		} finally {
			if (p != null) {
				p.clearParameters();
				p.close();
			} // end of if (p != null)
		}
	}

	public void delete() 
		throws Exception, SQLException {
	
		Connection con = null;
		try {
			DebugOutput.log(dbg, 10, "cmEventText.delete()");

			con = DatabaseManager.getDefaultDatabase().getConnection(
					"clustermonitor.database.cmEventText:475");
			delete(con);
			// Prev fields are reset only once delete(con) has succeeded.
			clearPreviousValues();
		} finally {
			DatabaseManager.getDefaultDatabase().releaseConnection(con);
		}
	}

	public void delete(Connection con) 
		throws Exception, SQLException {
	
		PreparedStatement s = null;

		try {
			DebugOutput.log(dbg, 10, "cmEventText.delete(con)");

			if (NoticeId == null) // if null throw exception
			{
				throw new Exception("missing key value");
			}

			// Only the row of this NoticeId and TextIndex is deleted, not the notice's other rows.
			s = con.prepareStatement("delete from cmEventText where NoticeId = " + NoticeId + " and TextIndex = ?");
			// The NoticeId goes into the SQL text while TextIndex is bound as the single
			// parameter.
			s.setInt(1, TextIndex.intValue());
			s.execute();

		} catch (java.sql.SQLException e) {
			DebugOutput.log(dbg, 0, "cmEventText.delete(con): exception " + e);
			throw e;
		} finally {
			if (s != null)
				s.close();
		}
	}


	/**
	 * After this, the next change through any setter records a fresh first old value.
	 */
	public void clearPreviousValues() {

		NoticeIdPrev = null;
		TextIndexPrev = null;
		PropertyLabelPrev = null;
		NumOfParamsPrev = null;
		Param1Prev = null;
		Param2Prev = null;
		Param3Prev = null;
		Param4Prev = null;
		Param5Prev = null;
	}

	public java.lang.Integer getNoticeId() {
		return NoticeId;
	}
	
	/**
	 * Keeps only the first replaced value: with NoticeId 5, setting 6 stores Prev 5, a later 7
	 * leaves Prev at 5, and setting 5 again on an unchanged id records nothing; passing null also
	 * counts as a change.
	 */
	public void setNoticeId(java.lang.Integer noticeid) {
		
		// if the id changes, keep the first old value
		
		if ((NoticeId != null)
			&& (NoticeIdPrev == null)
			&& (!NoticeId.equals(noticeid))) {
			
			NoticeIdPrev = NoticeId;
		}
		
		NoticeId = noticeid;
	}
	
	public void setNoticeId(int noticeid) {
		setNoticeId(new Integer(noticeid));
	}

	public java.lang.Integer getTextIndex() {
		return TextIndex;
	}

	/**
	 * Same Prev rule as setNoticeId.
	 */
	public void setTextIndex(java.lang.Integer textindex) {
		if ((TextIndex != null)
				&& (TextIndexPrev == null)
				&& (!TextIndex.equals(textindex))) {
			TextIndexPrev = TextIndex;
		}
		
		TextIndex = textindex;
	}

	public void setTextIndex(int textindex) {
		setTextIndex(new Integer(textindex));
	}

	/**
	 * Normalises the stored field itself (null to " ", otherwise trimmed) without touching
	 * PropertyLabelPrev.
	 */
	public String getPropertyLabel() {
		
		if (null == PropertyLabel)
			PropertyLabel = " ";
		else
			PropertyLabel = PropertyLabel.trim();
		
		return PropertyLabel;
	}

	/**
	 * The incoming value is trimmed before the comparison, so with "Disk" stored, setting "  Disk
	 * " changes nothing and records no Prev.
	 */
	public void setPropertyLabel(String propertylabel) {
		
		if (null == propertylabel)
			propertylabel = " ";
		else
			propertylabel = propertylabel.trim();
		
		if (!PropertyLabel.equals(propertylabel)) {
			if (PropertyLabelPrev == null) {
				PropertyLabelPrev = PropertyLabel;
			}
			
			PropertyLabel = propertylabel;
		}
	}

	public java.lang.Integer getNumOfParams() {
		return NumOfParams;
	}
	
	/**
	 * Same Prev rule as setNoticeId, including a change to null.
	 */
	public void setNumOfParams(java.lang.Integer paramcount) {
		
		if ((NumOfParams != null)	&& 
			(NumOfParamsPrev == null) && 
			(!NumOfParams.equals(paramcount))) {
			
			NumOfParamsPrev = NumOfParams;
		}
		
		NumOfParams = paramcount;
	}

	public void setNumOfParams(int paramcount) {
		setNumOfParams(new Integer(paramcount));
	}

	/**
	 * Trims the stored field as a side effect of reading it.
	 */
	public String getParam1() {
		
		if (null == Param1)
			Param1 = " ";
		else
			Param1 = Param1.trim();
		
		return Param1;
	}

	/**
	 * Unlike setPropertyLabel this does not trim: with "a" stored, setting "a " counts as a
	 * change, Prev becomes "a", and getParam1 later trims the field back to "a".
	 */
	public void setParam1(String param1) {
		
		if (null == param1)
			param1 = " ";
		
		if (!Param1.equals(param1)) {
			if (Param1Prev == null) {
				Param1Prev = Param1;
			}
			
			Param1 = param1;
		}

	}

	public String getParam2() {
		
		if (null == Param2)
			Param2 = " ";
		else
			Param2 = Param2.trim();
		
		return Param2;
	}

	/**
	 * Same rules as setParam1.
	 */
	public void setParam2(String param2) {
	
		if (null == param2)
			param2 = " ";
		
		if (!Param2.equals(param2)) {
			if (Param2Prev == null) {
				Param2Prev = Param2;
			}
			
			Param2 = param2;
		}

	}

	public String getParam3() {
		
		if (null == Param3)
			Param3 = " ";
		else
			Param3 = Param3.trim();
		
		return Param3;
	}

	/**
	 * Same rules as setParam1.
	 */
	public void setParam3(String param3) {
		
		if (null == param3)
			param3 = " ";
		
		if (!Param3.equals(param3)) {
			if (Param3Prev == null) {
				Param3Prev = Param3;
			}
			
			Param3 = param3;
		}

	}

	public String getParam4() {
		
		if (null == Param4)
			Param4 = " ";
		else
			Param4 = Param4.trim();
		
		return Param4;
	}

	/**
	 * Same rules as setParam1.
	 */
	public void setParam4(String param4) {
		if (null == param4)
			param4 = " ";
		
		if (!Param4.equals(param4)) {
			if (Param4Prev == null) {
				Param4Prev = Param4;
			}
			
			Param4 = param4;
		}

	}

	public String getParam5() {
		
		if (null == Param5)
			Param5 = " ";
		else
			Param5 = Param5.trim();
		
		return Param5;
	}

	/**
	 * Same rules as setParam1; getParam5 trims what is stored here.
	 */
	public void setParam5(String param5) {
		
		if (null == param5)
			param5 = " ";
		
		if (!Param5.equals(param5)) {
			if (Param5Prev == null) {
				Param5Prev = Param5;
			}
			
			Param5 = param5;
		}

	}
}
