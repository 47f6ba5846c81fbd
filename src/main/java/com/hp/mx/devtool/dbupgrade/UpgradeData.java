/*
 * Copies table contents from a source JDBC connection (prevCon) into a target connection (newCon)
 * as part of a database upgrade. UpgradeTabledata reads table descriptors from a text file, and
 * doTableCopyData reads them from a Vector. Both parse each descriptor with ParseInfo, call one of
 * the two updateData overloads per table, and then run updateTableIndexes and updateDevicesGUID.
 * Each updateData reads every source row and builds an insert over the writable,
 * non-auto-increment columns. It empties the target table through ClearTableData, normalises
 * values, and inserts one row at a time with up to five attempts. Failures are rethrown as
 * DBUpgradeException carrying numeric codes.
 */
package com.hp.mx.devtool.dbupgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Instances are bound to one source and one target connection for their whole life. The server and
 * database name fields are used only by updateDataBySQL, through the full-name getters.
 */
public class UpgradeData
{
  /**
   * Path of the descriptor file read by UpgradeTabledata, one table descriptor per line.
   */
  String tableList = null;
  Connection prevCon = null;
  Connection newCon = null;
  private String prevSvr = null;
  private String newSvr = null;
  private String prevDB = null;
  private String newDB = null;
  /**
   * Compared against SQLException.getErrorCode() to recognise a duplicate-key insert failure in
   * updateData and updateTableIndexes.
   */
  static int DUPLICATE_PRIMARY_KEY = 2627;

  /**
   * Holds the cursor over the Vector passed to doTableCopyData; it is an instance field, not a
   * local.
   */
  Enumeration e;


  public UpgradeData(String strList, Connection oldC, Connection newC) {
	this.tableList = strList;
	this.prevCon = oldC;
	this.newCon = newC;
  }
  /**
   * Leaves tableList null, so this instance suits doTableCopyData. UpgradeTabledata would fail at
   * new File(null) with a NullPointerException, reported as code 100.
   */
  public UpgradeData(Connection oldC, Connection newC) {
  	
  	this.prevCon = oldC;
  	this.newCon = newC;
  }
  /**
   * Returns true only when every listed table copied and the index and GUID steps finished; any
   * failure throws instead of returning false.
   */
  public boolean UpgradeTabledata() throws DBUpgradeException
  {
	boolean reval = false;
	Vector FieldList =null;
	Vector ValueList = null;
	Vector TypeList = null;
	String tname = null;
	try {

	  File lf = new File(this.tableList);
	  FileInputStream inputStream = new FileInputStream(lf);
	  BufferedReader distream = new BufferedReader( 
		  new InputStreamReader(inputStream));
	  String Info;
	  // Processing stops at end of file or at the first blank line, so later lines after a blank
	  // one are ignored.
	  while ((Info = distream.readLine()) != null)
	  {		
		if (Info.length() == 0){
		  break;
		}
		ParseInfo tblInfo = new ParseInfo(Info);
		tname = tblInfo.getTblName();
		// A line whose table name parses as null or empty also ends the loop, but the index and
		// GUID updates below still run.
		if ((tname == null) || (tname.length() == 0)){
		  break;
		}
		
		FieldList = tblInfo.getFieldList();
		
		// A descriptor with extra fields goes to the overload that appends constant values to
		// every copied row; otherwise the plain row copy is used.
		if (!FieldList.isEmpty())
		{
		  ValueList = tblInfo.getValueList();
		  TypeList = tblInfo.getTypeList();

		  if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write("Table name = " + tname + " FieldList = " + FieldList+ " ValueList = " + ValueList+ " TypeList = " + TypeList + " \r\n");
		  System.out.print("Table name = " + tname + " FieldList = " + FieldList+ " ValueList = " + ValueList+ " TypeList = " + TypeList + " \r\n");
		  updateData(tname, FieldList, ValueList, TypeList);
		}
		else
		  updateData(tname);
	  }

	  updateTableIndexes();
	  this.updateDevicesGUID();
	  reval = true;
	}
	catch (FileNotFoundException e) {
	  throw new DBUpgradeException(e.getMessage(),200);
	}
	catch ( IOException e ) {
	  throw new DBUpgradeException(e.getMessage(),201);
	}
	catch ( DBUpgradeException e )
	{
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write("DBUpgrade: UpgradeTabledata, Table " + tname + " copy fail \r\n");
		System.out.print("DBUpgrade: UpgradeTabledata, Table " + tname + " copy fail \r\n");
		throw new DBUpgradeException(e.getMessage(), e.getErrorCode());
	}
	catch (Exception e){
		throw new DBUpgradeException(e.getMessage(), 100);
	}
	return reval;
  }

  /**
   * Same flow as UpgradeTabledata, but descriptors come from a Vector and a failing table does not
   * stop the run unless it is notices or ipaddress. The result is false if any table was skipped.
   */
  public boolean doTableCopyData(Vector aVector) throws DBUpgradeException
  {
  	boolean reval = true;
  	Vector FieldList =null;
  	Vector ValueList = null;
  	Vector TypeList = null;
	try {
		e = aVector.elements();
		while(e.hasMoreElements())
		{			
		    String rString=e.nextElement().toString();
		    ParseInfo tblInfo = new ParseInfo(rString);
			String tname = tblInfo.getTblName();
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("the table name is  " +tname+"\r\n");
			System.out.println("the table name is  " +tname+"\r\n");

		    // An empty table name breaks out of the loop; updateTableIndexes and updateDevicesGUID
		    // still run afterwards.
		    if ((tname == null) || (tname.length() == 0)){
		  		break;
		  	}
			FieldList = tblInfo.getFieldList();
			 try
			 {
			 if (!FieldList.isEmpty())
			 {
				ValueList = tblInfo.getValueList();
				TypeList = tblInfo.getTypeList();

				if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("FieldList = " + FieldList+ " ValueList = " + ValueList+ " TypeList = " + TypeList + " \r\n");
				System.out.print("FieldList = " + FieldList+ " ValueList = " + ValueList+ " TypeList = " + TypeList + " \r\n");			  	
				updateData(tname, FieldList, ValueList, TypeList);
			 }			
			 else
			  updateData(tname);
			 }
			catch (DBUpgradeException e) {
				// failures on "notices" and "ipaddress" abort with code 112, others are logged and skipped
				if ((tname.equalsIgnoreCase("notices")) || (tname.equalsIgnoreCase("ipaddress"))){
				  throw new DBUpgradeException(e.getMessage(),112);
				}
				 // For any other table the error goes to the console, the debug log when enabled,
				 // and always to ulog; the loop then moves to the next descriptor.
				 System.out.println("DBUpgrade:Exception "+ e.getMessage() +"  Error Code = " + e.getErrorCode() + " \r\n");
				if (dbupgradeApp.getDebug())
				   dbupgradeApp.dblog.write("DBUpgrade:Exception "+ e.getMessage() +"  Error Code = " + e.getErrorCode() + " \r\n");
				dbupgradeApp.ulog.write("DBUpgrade:Exception "+ e.getMessage() + "  Error Code = " + e.getErrorCode() + " \r\n");
				// Remembers the failure so the method returns false after processing the remaining
				// tables.
				reval=false;
			}
	  }
		
	  updateTableIndexes();
	  this.updateDevicesGUID();
	}
	catch ( DBUpgradeException e )
	{
		reval=false;
		throw new DBUpgradeException(e.getMessage(), e.getErrorCode());
	}
		catch (Exception e)
		{
		reval=false;
	throw new DBUpgradeException(e.getMessage(), 100);
	}
	   return reval;
	}

  /**
   * Copies a whole table with a single INSERT ... SELECT * on the target connection, so column
   * order and count must match between the two tables. Any failure becomes code 221.
   */
  public void updateDataBySQL(String tableName) throws DBUpgradeException {
	try {
	  Statement newstat  = newCon.createStatement();
	  // These locals shadow the prevDB and newDB fields. The table name is appended with no
	  // separator, so the configured database name must already end with whatever separator
	  // precedes the table name.
	  String prevDB = getprevDBFullName();
	  String newDB = getnewDBFullName();
	  prevDB += tableName;
	  newDB += tableName;

	  newstat.executeUpdate("INSERT into " + newDB + " SELECT * FROM " + prevDB);
	}
	catch (Exception e) {
	  throw new DBUpgradeException(e.getMessage(), 221);
	}
  }

  /**
   * Copies every row of tableName from prevCon to newCon, preparing and executing one insert per
   * row. Most failures become code 112 for notices or ipaddress and 210 otherwise.
   */
  public void updateData(String tableName) throws DBUpgradeException {
	Vector coltypes = null;
	Vector colVals = null;
	String stat = null;
	String tempString =null;
	String tempstat = null;
	Statement prevstat  = null;
	PreparedStatement newstat  = null;

	try {
	  prevstat = prevCon.createStatement();
	  ResultSet rs;
	  // For DC_DeviceDCState only these five columns are read, so only they can appear in the
	  // insert.
	  if (tableName.equalsIgnoreCase("DC_DeviceDCState"))
		{
		  stat = "select DeviceKey,LastDCTimeStarted,LastDCTimeCompleted,DCFlags,collectionState from " + tableName;
		  rs = prevstat.executeQuery(stat);
		}
	  else
		rs = prevstat.executeQuery("select * from " + tableName);

	  ResultSetMetaData rsmd = rs.getMetaData();
	  int colCount = rsmd.getColumnCount();
		StringBuffer colList = new StringBuffer(" (");
	  StringBuffer prmList = new StringBuffer(" (");
		
		int[] cols = new int[colCount];
		// Target column names indexed by source column position; filled only for masked columns
		// and used when rebuilding the insert for null timestamps.
		String [] colName = new String[colCount];
		// Per-row flags marking masked columns whose TIMESTAMP value was null.
		boolean [] colNull = new boolean[colCount];
		int k = 0;
		int ret = 0;

		for (k = 0; k < colCount; k++)
			{
		  cols[k] = -1;
		  colNull[k] = false;
		}
	boolean hasFoundOne = false;

	// Auto-increment and read-only columns are left out of both the column list and the
	// placeholder list.
	boolean[] colMask = this.getValidColumnMask(rsmd);
	 if(tableName.equals("notices"))
	 {
		for (int j = 0; j < colMask.length; j++) {
		  if (colMask[j]) {
			tempString = rsmd.getColumnName(j + 1);
		
			// In notices the source column Device is written to the target column DeviceKey. The
			// rename is also stored in colName so a rebuilt statement uses it.
			if (tempString.equals("Device")){
				tempString = "DeviceKey";
				colList.append((hasFoundOne == true ? ", " : "") + tempString);
			}
			else
			colList.append( 
			  (hasFoundOne == true ? ", " + rsmd.getColumnName(j + 1) :
			   rsmd.getColumnName(j + 1)));
			prmList.append((hasFoundOne == true ? ", ?" : "?"));
			hasFoundOne = true;
			 colName[j] = tempString;
		  }
		}
	 }
	 else
	 {
		for (int j = 0; j < colMask.length; j++) {
		  if (colMask[j]) {
			tempString = rsmd.getColumnName(j + 1);

			colList.append( 
			  (hasFoundOne == true ? ", " + tempString :
			   tempString));
			prmList.append((hasFoundOne == true ? ", ?" : "?"));
			hasFoundOne = true;
			colName[j] = tempString;

		  }
		}
	 }

	 colList.append( ") ");
	 prmList.append(") ");

	 // db_ThirdPartyLink keeps its existing rows; duplicate keys are skipped on insert
	 if (!tableName.equals("db_ThirdPartyLink")){
		ClearTableData(newCon, tableName);
	  }
	  // With masked columns A and B on table t this yields "insert into t (A, B)  values  (?, ?)
	  // ", one placeholder per masked column.
	  stat = new String("insert into " + tableName + colList.toString() + " values " + prmList.toString());

	  if (dbupgradeApp.getDebug())
		dbupgradeApp.dblog.write(stat + "\r\n");
	  System.out.print(stat);
	  System.out.print("\r\n");
	  Object o = null;
	  boolean wasNull = false;
	  int colType;
	  int nActCount = 0;
	  // colNull and bNullTimestamp are reset per row because the statement is rebuilt only for
	  // rows that actually contain a null timestamp.
	  while (rs.next()) {
			  boolean bNullTimestamp = false;
			  java.util.Arrays.fill(colNull, false);
		nActCount = 0;

		colVals = new Vector(colCount);
		coltypes = new Vector(colCount);
		
				// A fresh statement is prepared for each row, since a previous row may have
				// replaced it with a shorter insert.
				newstat = newCon.prepareStatement(stat);

		for (k = 0; k < colCount; k++) {
		 if (colMask[k]) {
			try {
			  // A NegativeArraySizeException while reading a column is treated as a null BINARY
			  // value instead of failing the row.
			  o = rs.getObject(k + 1);
			  colType = rsmd.getColumnType(k+1);
			}
			
                catch (NegativeArraySizeException nase) {
			  colType = Types.BINARY;
			  wasNull = true;
			}

			// Null CHAR and VARCHAR values become empty strings, and null TIMESTAMP values are
			// only flagged so the column can be dropped from the insert. All other nulls become a
			// NullValue carrying the SQL type.
			if (rs.wasNull() || wasNull)
			  {
				if (colType == java.sql.Types.VARCHAR || colType == java.sql.Types.CHAR)
					o = "";
				else if (colType == java.sql.Types.TIMESTAMP)
					{
				  bNullTimestamp = true;
					colNull[k] = true;
					}
				else
				  o = new NullValue(colType);
				wasNull = true;
			  }
					else
					{

					// Non-null strings are trimmed, FLOAT and SMALLINT values are rebuilt from
					// their text as Float and Short, and timestamps after the cutoff date are
					// replaced by the cutoff.
					if (o instanceof String)
						o = ((String)o).trim();
					else if (colType == java.sql.Types.FLOAT)
						o = new Float(o.toString());
					else if (colType == java.sql.Types.SMALLINT)
					o = new Short(o.toString());
					else if (colType == java.sql.Types.TIMESTAMP)
					{
						// timestamps after 2079-06-05 are clamped to that date
						java.sql.Date d = Date.valueOf("2079-06-05");
						java.sql.Timestamp t = new java.sql.Timestamp(d.getTime());
						if (((java.sql.Timestamp)o).after(t))
							o = t;
					}

					}
					
			// Every masked column gets an entry here, a null timestamp included, so positions in
			// colVals match the placeholders of the full statement.
			colVals.addElement(o);
			coltypes.addElement(new Integer(colType));
			
			wasNull = false;
			if (!bNullTimestamp)
					{	
			try {
			  // nActCount counts masked columns seen so far, so nActCount+1 is this column's
			  // placeholder index and also its position in colVals.
			  newstat.setObject(nActCount+1,colVals.elementAt(nActCount), colType);

					}
							catch (Exception e) {
			 // A bind failure releases the statements and the result set before throwing. This
			 // DBUpgradeException is not caught by the SQLException handler below, so it leaves
			 // the method directly.
			 newstat.clearParameters();
			  newstat.close();
			  newstat = null;
			  rs.close();
			  rs = null;
			  prevstat.close();
			  prevstat = null;
			  if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("UpgradeData: Updatedata tablename = " + tableName + " Exception " + e.getMessage() + " \r\n ");
			  System.out.print("UpgradeData.java: Updatedata tablename = " + tableName + " Exception  " + e.getMessage() + " \r\n ");

			  if ((tableName.equalsIgnoreCase("notices")) || (tableName.equalsIgnoreCase("ipaddress"))){
				throw new DBUpgradeException(e.getMessage(),112);
			  }
			  else
				throw new DBUpgradeException(e.getMessage(), 210);
			}
			}
			

			 nActCount++;

		   }
			}

		// a null timestamp column is left out of the insert statement
		if (bNullTimestamp)
		{	
				int iNTSCount = 0;
				Vector colValsNew = new Vector(colCount);
				Vector colTypesNew = new Vector(colCount);
				tempstat = new String("insert into " + tableName + " (");
				tempString = "values ( ";			

				// Finds the last column that stays in the rebuilt insert, so the column and
				// placeholder lists close their parentheses there.
				int lastKept = -1;
				for (k = 0; k < colCount; k++)
					if (colMask[k] && !colNull[k])
						lastKept = k;

			for(k = 0; k < colCount; k++)
			{
				if (!colMask[k])
						continue;
				if (colNull[k])
						iNTSCount++;
				else
						{
					tempstat = tempstat + colName[k];

						if(k == lastKept)
						{
					tempstat = tempstat + " )";
					tempString = tempString	+ " ? )";					
						}
						else
						{
					tempstat = tempstat + " ,";
					tempString = tempString	+ " ? ,";
						}

						// Maps a kept column back to its colVals slot by adding the null
						// timestamps skipped so far. With masked A, null-timestamp B and C, A
						// reads slot 0 and C reads slot 1+1 = 2.
						int v = colValsNew.size() + iNTSCount;
						colValsNew.addElement(colVals.elementAt(v));
							colTypesNew.addElement(coltypes.elementAt(v));
						}
				}
					tempstat = tempstat + tempString;
					// After this, nActCount is the number of kept columns, which is the number of
					// placeholders in tempstat.
					nActCount -=	iNTSCount;
					newstat.clearParameters();
					newstat = newCon.prepareStatement(tempstat);
					for (int l = 0; l < nActCount; l++)
					{
						int t = Integer.parseInt(colTypesNew.elementAt(l).toString());
									
				try {
				  newstat.setObject(l+1,colValsNew.elementAt(l), t);
				 
					}
					catch (Exception e) {

				  newstat.clearParameters();
				  newstat.close();
				  newstat = null;
				  rs.close();
				  rs = null;
				  prevstat.close();
				  prevstat = null;
				  if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write("UpgradeData: Updatedata tablename = " + tableName + " Exception " + e.getMessage() + " \r\n ");
				  System.out.print("UpgradeData.java: Updatedata tablename = " + tableName + " Exception  " + e.getMessage() + " \r\n ");

				  if ((tableName.equalsIgnoreCase("notices")) || (tableName.equalsIgnoreCase("ipaddress"))){
					throw new DBUpgradeException(e.getMessage(),112);
				  }
				  else
					throw new DBUpgradeException(e.getMessage(), 210);
				}
					
					}
			}

		SQLException savedSqe = null;
			ret = 0;
			// Makes up to five attempts; a successful executeUpdate leaves the loop at once.
			while (ret < 5)
			{
				try
				{
					newstat.executeUpdate();
					break;
				}
				catch (SQLException sqe)
				{
					savedSqe = sqe;
					// For db_ThirdPartyLink, whose existing rows were kept, a duplicate-key error
					// means the row is already present, so it is skipped without error.
					if (tableName.equals("db_ThirdPartyLink") && sqe.getErrorCode() == DUPLICATE_PRIMARY_KEY)
					{
						savedSqe = null;
						break;
					}
					newstat.clearParameters();
					newstat.close();
					// Retries rebind every value from colVals against the full statement stat. For
					// a row whose insert was rebuilt, a null timestamp is then bound as null
					// rather than left out.
					newstat = newCon.prepareStatement(stat);

					for (int savedCols = 0; savedCols < colVals.size(); savedCols++)
					{
						Object savedObj = colVals.elementAt(savedCols);
						Integer savedType = (Integer)coltypes.elementAt(savedCols);
						newstat.setObject(savedCols+1,savedObj, savedType.intValue());
					}
				}
				ret++;
			}

			// After five failed attempts the last SQLException is rethrown and mapped to 112 or
			// 210 by the handler below.
			if (savedSqe != null && ret >= 5)
				throw savedSqe;

	  newstat.clearParameters();
	  newstat.close();
	  newstat = null;
	}

	rs.close();
	rs = null;
	prevstat.close();
	prevstat = null;

	if(dbupgradeApp.getDebug())
	 	dbupgradeApp.dblog.write("UpgradeData: " + tableName + "  Done \r\n ");
	 System.out.print("UpgradeData.java: " + tableName + "  Done \r\n");
  }
  catch (SQLException e) {
	if (dbupgradeApp.getDebug())
	  dbupgradeApp.dblog.write("UpgradeData: Updatedata tablename = " + tableName + " Exception " + e.getMessage() + " \r\n ");
	System.out.print("UpgradeData.java: Updatedata tablename = " +	tableName + " Exception  " + e.getMessage() + " \r\n ");
	
	if ((tableName.equalsIgnoreCase("notices")) || (tableName.equalsIgnoreCase("ipaddress"))){
	  throw new DBUpgradeException(e.getMessage(),112);
	}
	else
	  throw new DBUpgradeException (e.getMessage(), 210);
  }


  }


  /**
   * Like updateData(String) but, for every copied row, appends the FieldList columns with constant
   * values built from ValueList and TypeList. This form has no special column list, timestamp
   * dropping or duplicate skipping.
   */
  public void updateData(String tableName, 
		Vector FieldList, Vector ValueList, Vector TypeList) throws DBUpgradeException {
	try {
		 if (dbupgradeApp.getDebug())
		dbupgradeApp.dblog.write("DBUpgrade: Enter UpgradeData with field list \r\n");
	 System.out.print(" UpgradeData.java: Enter UpgradeData with field list \r\n");
	  Statement prevstat  = prevCon.createStatement();
	  ResultSet rs = prevstat.executeQuery("select * from " + tableName);
	  // The following transform the record read from
	  // the old table and writes it in the new table and
	  // casting the data that may be different in type
	  PreparedStatement newstat  = null;

	  ResultSetMetaData rsmd = rs.getMetaData();
	  int colCount = rsmd.getColumnCount();

		StringBuffer colList = new StringBuffer(" (");
	  StringBuffer prmList = new StringBuffer(" (");
	  int[] cols = new int[colCount];
	  int k;
	  for (k = 0; k < colCount; k++)
	{
	  cols[k] = -1;
	}

	boolean hasFoundOne = false;

	boolean[] colMask = this.getValidColumnMask(rsmd);
  // Prints the column mask to the console before building the statement.
  for (int i=0 ; i<colMask.length ; i++) {
	 System.out.print( colMask[i]+" , " );
	}
	 for (int j = 0; j < colMask.length; j++) {
	  if (colMask[j]) {

		colList.append( 
		  (hasFoundOne == true ? ", " + rsmd.getColumnName(j + 1) :
		   rsmd.getColumnName(j + 1)));
	
		prmList.append((hasFoundOne == true ? ", ?" : "?"));
		hasFoundOne = true;
	  }
	}
		// Each extra field gets one placeholder. One value is bound per ValueList entry, so the
		// two lists must be the same length for the insert to line up.
		if (FieldList.size() > 0 )
		{
	  for (int nElmt = 0; nElmt < FieldList.size(); nElmt++)
		  {
		colList.append(", " + FieldList.elementAt(nElmt));
		prmList.append(", ?");
		}
		}
	 colList.append( ") ");
	 prmList.append(") ");

	// The target table is always emptied here, including db_ThirdPartyLink.
	ClearTableData(newCon,tableName);

	  String stat = new String("insert into " + tableName + colList.toString() + " values " + prmList.toString());


	  if (dbupgradeApp.getDebug())
		dbupgradeApp.dblog.write(stat + "\r\n");
	  Object o = null;
	  boolean wasNull = false;
	  int colType;
	  while (rs.next()) { 
		int nActCount = 0;
	 

      newstat = newCon.prepareStatement(stat);
		Vector colVals = new Vector(colCount+ValueList.size());
	  Vector coltypes = new Vector(colCount+ValueList.size());
	  for (k = 0; k < colCount; k++) {
		if (colMask[k]) {
		  try {
			o = rs.getObject(k + 1);
			colType = rsmd.getColumnType(k+1);
		  }
		  catch (NegativeArraySizeException nase) {
			colType = Types.BINARY;
			wasNull = true;
		  }

		  // Unlike the one-argument form, null TIMESTAMP values are sent as a NullValue instead of
		  // being dropped, and SMALLINT values are not converted.
		  if (rs.wasNull() || wasNull)
		  {
			if (colType == java.sql.Types.VARCHAR || colType == java.sql.Types.CHAR)
			  o = "";
			else
			  o = new NullValue(colType);
			wasNull = true;
		  }
		  else
		  {
			if (o instanceof String)
			  o = ((String)o).trim();
			else if (colType == java.sql.Types.FLOAT)
			  o = new Float(o.toString());
			else if (colType == java.sql.Types.TIMESTAMP)
			{
			  java.sql.Date d = Date.valueOf("2079-06-05");
			  java.sql.Timestamp t = new java.sql.Timestamp(d.getTime());
			  if (((java.sql.Timestamp)o).after(t))
				o = t;
			}
		  }
		  wasNull = false;
			colVals.addElement(o);
			coltypes.addElement(new Integer(colType));
			
		  // A bind failure is an SQLException, so it goes straight to the handler at the end of
		  // the method without the retry loop.
		  newstat.setObject(nActCount+1,o, colType);
		  nActCount++;
		}
	  }

	 // The same constant values are appended to every row. Each type name goes through findSQLType
	 // for the JDBC type and createObject for the Java value.
	 if (ValueList.size() > 0 )
		 {
	  for(int nElmt = 0; nElmt < ValueList.size(); nElmt++)
		{
		  int nType = 0;
		  Object obj = null;
		  // Convert the type to an integer
		  nType = this.findSQLType(TypeList.elementAt(nElmt).toString());
		  // Convert the object for the value passed in
		  obj = this.createObject(TypeList.elementAt(nElmt).toString(), ValueList.elementAt(nElmt).toString());
		   // Extra values follow the copied columns: with three masked columns, the first extra
		   // value binds at index 4.
		   newstat.setObject(nActCount+nElmt+1,obj, nType);
		   colVals.addElement(obj);
		 	coltypes.addElement(new Integer(nType));
		}

		}
		// Same five-attempt retry as the other overload, with no duplicate-key exception.
		SQLException savedSqe = null;
			int ret = 0;
			while (ret < 5)
			{
				try
				{
					newstat.executeUpdate();
					break;
				}
				catch (SQLException sqe)
				{
					savedSqe = sqe;
					newstat.clearParameters();
					newstat.close();
					newstat = newCon.prepareStatement(stat);

					for (int savedCols = 0; savedCols < colVals.size(); savedCols++)
					{
						Object savedObj = colVals.elementAt(savedCols);
						Integer savedType = (Integer)coltypes.elementAt(savedCols);
						newstat.setObject(savedCols+1,savedObj, savedType.intValue());
					}
				}
				ret++;
			}

			if (savedSqe != null && ret >= 5)
				throw savedSqe;
		
	  newstat.clearParameters();
	  newstat.close();
	}

	rs.close();
		prevstat.close();
	}
	catch (SQLException e) {
	   if (dbupgradeApp.getDebug())
		dbupgradeApp.dblog.write("UpgradeData: Failed " + e.getMessage() + " \r\n ");
	  System.out.print(" UpgradeData.java: Failed " + e.getMessage() + " \r\n ");
	  throw new DBUpgradeException(e);
	}
	catch (Exception e){
	   if (dbupgradeApp.getDebug())
		dbupgradeApp.dblog.write("UpgradeData: Failed " + e.getMessage() + " \r\n ");
	  System.out.print(" UpgradeData.java: Failed " + e.getMessage() + " \r\n ");
	 throw new DBUpgradeException(e.getMessage(), 221);
	}
  }
  /**
   * Copies tableName and fills an extra ipxIndex column that numbers consecutive rows sharing the
   * same first-column value. All rows are inserted through one prepared statement, with no
   * retries.
   */
  public void updateIpxTbl(String tableName) throws DBUpgradeException {
	try {
	  dbupgradeApp.ulog.write("DBUpgrade: updateIpxTbl \r\n");
	  dbupgradeApp.ulog.write(tableName );
	System.out.print(" UpgradeData.java: updateIpxTbl \r\n");
	  Statement prevstat  = prevCon.createStatement();
	  ResultSet rs = prevstat.executeQuery("select * from " + tableName);
	  // The following transform the record read from
	  // the old table and writes it in the new table and
	  // casting the data that may be different in type
	  PreparedStatement newstat  = null;

	  ResultSetMetaData rsmd = rs.getMetaData();
	  int colCount = rsmd.getColumnCount();
		StringBuffer colList = new StringBuffer(" (");
	  StringBuffer prmList = new StringBuffer(" (");
		int[] cols = new int[colCount];
	  int k;
	  for (k = 0; k < colCount; k++)
	{
	  cols[k] = -1;
	}

	boolean hasFoundOne = false;

	boolean[] colMask = this.getValidColumnMask(rsmd);

		for (int j = 0; j < colMask.length; j++) {
	  if (colMask[j]) {

		colList.append( 
		  (hasFoundOne == true ? ", " + rsmd.getColumnName(j + 1) :
		   rsmd.getColumnName(j + 1)));
	
		prmList.append((hasFoundOne == true ? ", ?" : "?"));
		hasFoundOne = true;
	  }
	}

	// ipxIndex is always the last column and last placeholder of the insert.
	colList.append(", " + "ipxIndex");
	colList.append( ") ");
	prmList.append(", ?");
	prmList.append(") ");

	ClearTableData(newCon,tableName);

	  String stat = new String("insert into " + tableName + colList.toString() + " values " + prmList.toString());

	  // Prepared once and reused for every row, with parameters cleared after each insert.
	  newstat = newCon.prepareStatement(stat);

 	  Object o = null;
	  boolean wasNull = false;
	  int colType;
		int oldkey = 0;
		int newkey = 0;
		int nCount = 0;
		int nActCount = 0;
		 while (rs.next()) { 
			k = 0;
			nActCount = 0;
			 for (k = 0; k < colCount; k++) {
		   if (colMask[k]) {
			 try {
			   o = rs.getObject(k + 1);
			   // ipxIndex counts the rows sharing the same first-column key
			   if (k == 0)
				{
				  // The first column must be a non-null integer. A null or non-numeric value
				  // throws, and that is reported as code 221. For first-column values 5, 5, 7, 5
				  // the counter gives 0, 1, 0, 0.
				  newkey = new Integer(o.toString()).intValue();
				  if (oldkey != newkey)
				  {
					nCount = 0;
					oldkey = newkey;
				  }
				  else{
					   nCount++;
						}
				}
			  	colType = rsmd.getColumnType(k+1);
				}
			catch (NegativeArraySizeException nase) {
				colType = Types.BINARY;
				wasNull = true;
			}

			// Here every null, including strings, is bound as a NullValue with the column's SQL
			// type.
			if (rs.wasNull() || wasNull)
			{
		
					o = new NullValue(colType);
					wasNull = true;
				}
				else
				{
					if (o instanceof String)
						o = ((String)o).trim();
					else if (colType == java.sql.Types.FLOAT)
					o = new Float(o.toString());
					else if (colType == java.sql.Types.TIMESTAMP)
					{
						// Timestamps later than the current time are replaced by the current time,
						// not by the fixed cutoff used in updateData.
						java.util.Date d = new java.util.Date();
						java.sql.Timestamp t = new java.sql.Timestamp(d.getTime());
						if (((java.sql.Timestamp)o).after(t))
							o = t;
				  }
				}
					wasNull = false;
				 
			newstat.setObject(nActCount+1,o, colType);
			nActCount++;
		 }
		 
				}
		// The run counter binds after all copied columns, matching the ipxIndex placeholder.
		newstat.setObject(nActCount+1, new Integer(nCount), Types.INTEGER); 
		newstat.executeUpdate();

		newstat.clearParameters();
	}

		rs.close();
	prevstat.close();
	newstat.close();
	}
	catch (SQLException e) {
	  throw new DBUpgradeException(e);
	}
	catch (Exception e){
	  throw new DBUpgradeException(e.getMessage(), 221);
	}
  }

	/**
	 * Carries the DeviceKeys row of tableIndexes from source to target. The target row is updated
	 * when its value differs, inserted when it is missing, and nothing happens when the source has
	 * no such row.
	 */
	public void updateTableIndexes() throws DBUpgradeException
		{
			int nIndex = 0;
			int newIndex = 0;
			String str = null;
			PreparedStatement newstat = null;
			try	{
				if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write("DBUpgrade: updateTableIndexes \r\n ");
				System.out.print(" updateTableIndexes.java: updateTableIndexes \r\n");

				Statement prevstat	= prevCon.createStatement();
				ResultSet rs = prevstat.executeQuery("select * from tableIndexes where indexKey='DeviceKeys'");

				if (rs.next())
				{
					// Column 1 of the row is taken as the key name and column 2 as its integer
					// value.
					str = rs.getString(1);
					str = str.trim();
					nIndex = rs.getInt(2);
					rs.close();
					prevstat.close();
				}

				if ((str != null && (str.length() > 0)))
				{
					Statement newstatement = newCon.createStatement();
					
					rs = newstatement.executeQuery("select * from tableIndexes where indexKey='DeviceKeys'");
					
					if (rs.next())
				{
					newIndex = rs.getInt(2);
					rs.close();
					String a = Integer.toString(nIndex);
					String b = Integer.toString(newIndex);

					if (dbupgradeApp.getDebug())
								dbupgradeApp.dblog.write("updateTableIndexes: oldVal = " + a + " newVal = " + b + " \r\n ");
					System.out.print("updateTableIndexes: oldVal = " + a + " newVal = " + b + " \r\n ");

				// When the values already match, no statement is issued.
				if (newIndex != nIndex)
				{
					String stat = new String("update tableIndexes SET indexValue = " + nIndex + " where indexKey = '"+ str +"'");

					if (dbupgradeApp.getDebug())
								dbupgradeApp.dblog.write("updateTableIndexes: statment = " +  stat + " \r\n ");
					System.out.print("updateTableIndexes: statment = " +  stat + " \r\n ");

							newstatement.executeUpdate(stat);
				System.out.print("updateTableIndexes: PrepareStatment done \r\n ");
							
				}
							}
					else
				{
					rs.close();

					String stat = new String("insert into tableIndexes (indexKey,indexValue) values ('"+ str +"',"+ nIndex + ")"); 

							if (dbupgradeApp.getDebug())
							dbupgradeApp.dblog.write("updateTableIndexes: statment = " +  stat + " \r\n ");
				System.out.print("updateTableIndexes: statment = " +  stat + " \r\n ");

							newstatement.executeUpdate(stat);

					if (dbupgradeApp.getDebug())
							dbupgradeApp.dblog.write("updateTableIndexes: after prepareStatement \r\n ");
					System.out.print("updateTableIndexes: PrepareStatment done \r\n ");

					
				}

				newstatement.close();

					}
			} 
			catch (SQLException e)
			{
				if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write("updateTableIndexes: SQLException = " + e.getErrorCode() + " \r\n ");
				System.out.print("updateTableIndexes: SQLException = " +	e.getErrorCode() + " \r\n ");

				// A duplicate-key error falls back to updating the existing row with the source
				// value. Any other SQL error becomes code 124, which the Exception handler below
				// does not rewrap.
				if (e.getErrorCode() != DUPLICATE_PRIMARY_KEY)
					throw new DBUpgradeException(e.getMessage(), 124);
		else
		{

				try
				{
				if (newstat != null)
					{
						newstat.close();
						newstat = null;
					}
							String stat = new String("update tableIndexes SET indexValue = " + nIndex + " where indexKey = '"+ str +"'");
							if (dbupgradeApp.getDebug())
								dbupgradeApp.dblog.write("updateTableIndexes: statment = " +  stat + " \r\n ");

							
				newstat = newCon.prepareStatement(stat);
				newstat.executeUpdate();
				newstat.clearParameters();
				newstat.close();
				}
				catch (SQLException ee)
				{
					throw new DBUpgradeException(ee.getMessage(), 221);
				}
			}
    	}
			catch (Exception e)
			{
				if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write("updateTableIndexes: Exception = " + e.getMessage() + " \r\n ");
				System.out.print("updateTableIndexes: Exception = " +	e.getMessage() + " \r\n ");

				throw new DBUpgradeException(e.getMessage(), 221);
			}
		}

	/**
	 * Counts the rows first and issues the delete only when the count is positive. Errors from the
	 * count or the delete are both swallowed, so callers go on as if the table was emptied.
	 */
	public void ClearTableData(Connection con, String tableName) throws DBUpgradeException	{  //clear only the data from the table, keep the schema as is.
		
		try	{

				int rowCount = 0;

			Statement Stat1 = con.createStatement();
		 	ResultSet rs1 = Stat1.executeQuery("select count(*) from " + tableName);
			if (rs1.next())
			{
				rowCount = rs1.getInt(1);
				rs1.close();
				if (rowCount > 0)
						Stat1.executeUpdate("delete "+tableName);

			}
			else
				rs1.close();
		}
		catch (Exception e)	{ //The table may be empty or may not exist. continue
		}
	}

  /**
   * Maps an exact upper-case type name to its java.sql.Types constant. Unrecognised names,
   * including lower-case ones, return Types.INTEGER.
   */
  public  int findSQLType(String type)
  {
	int nType = Types.INTEGER;
	if (type.equals("BIGINT"))
	  nType = Types.BIGINT;
	else if (type.equals("BINARY"))
	  nType = Types.BINARY;
	else if (type.equals("BIT"))
	  nType = Types.BIT;
	else if (type.equals("CHAR"))
	  nType = Types.CHAR;
	else if (type.equals("DATE"))
	  nType = Types.DATE;
	else if (type.equals("DECIMAL"))
	  nType = Types.DECIMAL;
	else if (type.equals("DOUBLE"))
	  nType = Types.DOUBLE;
	else if (type.equals("FLOAT"))
	  nType = Types.FLOAT;
	else if (type.equals("INTEGER"))
	  nType = Types.INTEGER;
	else if (type.equals("LONGVARBINARY"))
	  nType = Types.LONGVARBINARY;
	else if (type.equals("LONGVARCHAR"))
	  nType = Types.LONGVARCHAR;
	else if (type.equals("NULL"))
	  nType = Types.NULL;
	else if (type.equals("NUMERIC"))
	  nType = Types.NUMERIC;
	else if (type.equals("REAL"))
	  nType = Types.REAL;
	else if (type.equals("OTHER"))
	  nType = Types.OTHER;
	else if (type.equals("SMALLINT"))
	  nType = Types.SMALLINT;
	else if (type.equals("TIME"))
	  nType = Types.TIME;
	else if (type.equals("TIMESTAMP"))
	  nType = Types.TIMESTAMP;
	else if (type.equals("TINYINT"))
	  nType = Types.TINYINT;
	else if (type.equals("VARBINARY"))
	  nType = Types.VARBINARY;
	else if (type.equals("VARCHAR"))
	  nType = Types.VARCHAR;
	return (nType);
	}

  /**
   * Turns a textual value into the Java object bound for it. Integer-family types give Integer, so
   * a BIGINT value outside the int range throws NumberFormatException. FLOAT and REAL give Float,
   * DOUBLE and DECIMAL give Double, and NULL gives a NullValue. Character, date, time, binary and
   * any other names keep the value as a String.
   */
  public Object createObject(String type, String Value)
  {
	/*
	 * Use the type to create an object for the value passed in.
	 *
	 */
	Object obj = null;

	if ( type.equals("BIGINT") || type.equals("INTEGER") || type.equals("SMALLINT") || type.equals("TINYINT")){
	   obj = new Integer(Value);
	}
	else if ((type.equals("BINARY")) || (type.equals("CHAR")) || (type.equals("DATE")) || 
			(type.equals("LONGVARBINARY")) || (type.equals("LONGVARCHAR")) || (type.equals("TIME")) ||
			(type.equals("TIMESTAMP")) || (type.equals("VARBINARY")) || (type.equals("VARCHAR")) ||
			(type.equals("BIT")) || (type.equals("OTHER"))){
		  obj = new String(Value);
		}
	else if ((type.equals("FLOAT")) || (type.equals("REAL"))) {
	   obj = new Float(Value);
	}
	else if ((type.equals("DOUBLE")) || (type.equals("NUMBERIC")) || (type.equals("DECIMAL"))){
	   obj = new Double (Value);
	}
	else if (type.equals("NULL")){
	  obj = (Object) new NullValue(findSQLType(type));
	}
	else {
	   obj = (Object) new String(Value);
	}
	return obj;
	}

  /**
   * Marks column i as usable when the driver reports it both writable and not auto-increment; the
   * array is indexed from zero while JDBC columns start at one.
   */
  private boolean[] getValidColumnMask(ResultSetMetaData _rsmd) 
	throws SQLException
  {
	int colCount = _rsmd.getColumnCount();
	boolean[] mask = new boolean[colCount];
	int i;
	for (int b = 0; b < colCount; b++) {
	  mask[b] = false;
	}
	for (i = 0; i < colCount; i++) {
	  _rsmd.getColumnType(i + 1);
	  if (!_rsmd.isAutoIncrement(i + 1) && _rsmd.isWritable(i + 1)) {
		mask[i] = true;
	  }
	}
	return mask;
  }


  /**
   * Builds "update T SET f1 = v1, f2 = v2" with no WHERE clause, so every row of the target table
   * is changed. Values are inserted as raw SQL text, so string defaults must carry their own
   * quotes.
   */
  public void setDefaultValues(String tableName, Vector FieldList, Vector DefValList)
	throws DBUpgradeException {
	try{
	  String strSql;
	  Statement newstat = newCon.createStatement();

	  strSql = "update " + tableName +" SET ";
	  String strSets="";
	  // Both vectors are consumed from the front, so the caller's lists are empty afterwards. A
	  // DefValList shorter than FieldList throws and becomes code 223, and an empty FieldList
	  // leaves an incomplete SET clause that fails in the database.
	  while (!FieldList.isEmpty()){
		String strObj = FieldList.elementAt(0).toString();
		FieldList.removeElementAt(0);
		strSets += strObj;
		strObj = DefValList.elementAt(0).toString();
		DefValList.removeElementAt(0);
		strSets += " = "+strObj;
			if (FieldList.isEmpty())
			  break;
		strSets += ", ";
	  }
	  newstat.executeUpdate(strSql + strSets);
	  newstat.close();
	}
	catch ( SQLException e) {
	  throw new DBUpgradeException(e);
	}
	catch (Exception e) {
	  throw new DBUpgradeException(e.getMessage(), 223);
	}
  }
  public void  setnewServer(String Srv)
  {
     newSvr = Srv;
  }
  public String  getnewServer()
  {
	return newSvr;
  }
  public void  setprevServer(String Srv)
  {
	prevSvr = Srv;
  }

  public String  getprevServer()
  {
	return prevSvr;
  }

  public void  setnewDB(String db)
  {
	newDB = db;
  }

  public String  getnewDB()
  {
	return newDB;
  }
  
  public void  setprevDB(String db)
  {
	prevDB = db;
  }

  public String  getprevDB()
  {
	return prevDB;
  }

  /**
   * Gives "server.db" when a server is set and non-empty, otherwise just the database name. For
   * example, server SRV and database MX give SRV.MX.
   */
  public String getnewDBFullName(){
	String Srv = getnewServer();
	if ((Srv != null) &&	(Srv.length() != 0))
	  Srv = Srv+"."+getnewDB();
	else
	  Srv = getnewDB();
	return Srv;
  }

  public String getprevDBFullName(){
	String Srv = getprevServer();
	if ((Srv != null) &&	(Srv.length() != 0))
	  Srv = Srv+"."+getprevDB();
	else
	  Srv = getprevDB();
	return Srv;
  }

  /**
   * Runs on the target connection after all tables are copied and clears the GUID of every devices
   * row whose ProductType is 6.
   */
  public void updateDevicesGUID() throws DBUpgradeException {
	try
	{
	  Statement stmt = newCon.createStatement();
	  stmt.executeUpdate("UPDATE devices SET GUID = '' WHERE ProductType = 6");
	  stmt.close();
	}
	catch (Exception e)
	{
	  throw new DBUpgradeException(e.getMessage(), 221);
	}
  }

  /**
   * Adds one DC_DeviceDCState row per devices row, with the device key, three nulls, then -1 and
   * 3. The target table must have exactly these six columns in this order.
   */
  public void updateInitialDataCollection() throws DBUpgradeException
  {
	try
	{
	  Statement stmt = newCon.createStatement();
	  stmt.executeUpdate("insert into DC_DeviceDCState select deviceKey, null, null, null, -1, 3 from devices");
	  stmt.close();
	}
	catch (Exception e)
	{
	  throw new DBUpgradeException(e.getMessage(), 221);
	}
  }

}
