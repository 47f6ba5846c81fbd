/*
 * Drives an upgrade of data from a previous database to a new one. A caller first sets the
 * property files and source paths, then calls InitprevDatabase and InitnewDatabase to build the
 * two static DatabaseManager instances that every other method draws connections from. update
 * reads a list file into four static vectors, then runs a fixed series of upgrade steps, each in
 * its own try block. Each step's DBUpgradeException goes through dbProcessException, so only codes
 * 1 to 199 stop the run. readListFile and readToVector share the Info field to hand the line that
 * ended a section back to the outer loop, while other methods remap ids between tables or copy the
 * tables named in one vector.
 */
package com.hp.mx.devtool.dbupgrade;

import com.hp.mx.database.DatabaseManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Settings for each database are per instance, while the managers and table vectors are static, so
 * they are shared by every instance and reachable as dbupgrade.prevDBMgr and so on.
 */
public class dbupgrade 
{
	private String			prevDataSource;
	private String			newDataSource;

	/**
	 * The new path roots the list file name in getDataFileName, and both paths go to the config
	 * step in update, so they must be set before update, updateData or readListFile.
	 */
	private String			prevSourcePath;
	private String			newSourcePath;

	private String			prevUserName;
	private String			newUserName;

	private String			prevPassword;
	private String			newPassword;

	private String			prevVersion;
	private String			newVersion;

	private String			mibTable;
	private Vector			talbleList;

	private Vector			prevTableList;
	private Vector			newTableList;

	private Vector			prevMibFilesList;
	private Vector			newMibFilesList;

	private Vector			prevPropFilesList;
	private Vector			newPropFilesList; 

	/**
	 * Assigned only by InitprevDatabase and InitnewDatabase; until then every connection lookup
	 * below fails.
	 */
	public static DatabaseManager prevDBMgr;
	public static DatabaseManager newDBMgr;

	/**
	 * Filled by readListFile with one entry per list line under the matching section header and
	 * consumed by the do*TableCopy methods; they are null until readListFile runs.
	 */
	public static Vector VectorDC;
	public static Vector VectorDM;
	public static Vector VectorDS;
	public static Vector VectorDTM;

	Properties					prevDBProps = new Properties();
	/**
	 * Path handed to DatabaseManager in InitprevDatabase, set by the two-argument constructor or
	 * setprevPropFile.
	 */
	String						prevDBPropsFile;

	Properties					newDBProps = new Properties();
	String						newDBPropsFile;

	Enumeration					e;
	/**
	 * Current line of the list file; readToVector leaves here the line that ended a section, so
	 * readListFile can test it as the next header without reading again.
	 */
	String						Info;

	/**
	 * Leaves both property file paths null, so setprevPropFile and setnewPropFile must be called
	 * before the Init methods.
	 */
	public  dbupgrade(){
	};

	public  dbupgrade(String prevPropfile, String newPropfile){

		prevDBPropsFile = prevPropfile;
		newDBPropsFile = newPropfile;

	};

	public void ConnectToOldDataSource() throws DBUpgradeException {

	}

	/**
	 * Replaces the static manager, so a later call affects every instance; it uses whatever
	 * prevDBPropsFile holds at call time.
	 */
	public void InitprevDatabase()
	{
	// turn off the previous logging of databse access
	prevDBMgr = new DatabaseManager(prevDBPropsFile, true, false);
	}

	public void InitnewDatabase()
	{
	// turn off the previous logging of databse access
	newDBMgr = new DatabaseManager(newDBPropsFile, true, false);
	}


	public boolean update() throws DBUpgradeException{

	boolean bRet = false;

	try{

		// Runs first so the four static vectors are filled before any step; its codes 110 and 111
		// are fatal, while a 201 from readToVector is swallowed and the steps run on whatever was
		// read.
		readListFile();	


		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write("DBUpgrade:readListfile done \n\n");

		System.out.println ( " DBUpgrade.java: readListfile done \r\n" );

	}catch (DBUpgradeException e) {

	   	dbProcessException(e);
	}

	try{

		System.out.println ( " DBUpgrade.java: before call upgradeDTM \r\n" );

		UpgradeDTM upgradeDTM = new UpgradeDTM();

		bRet = upgradeDTM.doUpgradeDTM();

		String mString;

		// A false result is only a warning: the WARNING string is logged and the run goes on.
		if (bRet)
			mString = XEDBDefine.DTMString_SUCCESS;
		else
			mString = XEDBDefine.DTMString_WARNING;

		// ulog gets every step result, dblog only in debug mode, and the console always.
		dbupgradeApp.ulog.write(mString);
		
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(mString);
			
		System.out.println(mString);

	}catch (DBUpgradeException e) {

		// Only this step writes the exception text and code to ulog before dbProcessException
		// decides whether it is fatal.
		dbupgradeApp.ulog.write("DBUpgrade:Exception " +
			 e.getMessage() + "  Error Code = "  +
			 e.getErrorCode() + " \r\n");
 		
		dbProcessException(e);
	}

	try{

	    System.out.print ( " DBUpgrade.java: before call upgradeDC \r\n" );

		UpgradeDC upgradeDC = new UpgradeDC();

		bRet = upgradeDC.doUpgradeDC();

		String mString;

		if (bRet)
			mString = XEDBDefine.DCString_SUCCESS;
		else
			mString = XEDBDefine.DCString_WARNING;
			
		dbupgradeApp.ulog.write(mString);
		
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(mString);
			
		System.out.println(mString);

	}catch (DBUpgradeException e) {

		dbProcessException(e);
	}

	try{

	    System.out.print ( " DBUpgrade.java: before call update propfiles \r\n" );

		UpgradeConfig upgradeConfig = new UpgradeConfig();

		// The config step is the only one given the source paths, so both must be set before
		// update.
		bRet = upgradeConfig.doUpgradeConfig(getprevSourcePath(), getnewSourcePath());

		String mString;

		if (bRet)
			mString = XEDBDefine.ConfigString_SUCCESS;
		else
			mString = XEDBDefine.ConfigString_WARNING;

		dbupgradeApp.ulog.write(mString);
		
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(mString);
			
		System.out.println(mString);

	}catch (DBUpgradeException e) {

		dbProcessException(e);
	}


	try{

	    System.out.print ( " DBUpgrade.java: before call upgradeDevices \r\n" );

		UpgradeDevices upgradeDevices = new UpgradeDevices();

		bRet = upgradeDevices.doUpgradeDevices();

		String mString;

		if (bRet)
			mString = XEDBDefine.DSString_SUCCESS;
		else
			mString = XEDBDefine.DSString_WARNING;

		dbupgradeApp.ulog.write(mString);
		
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(mString);
			
		System.out.println(mString);

	}catch (DBUpgradeException e) {

		dbProcessException(e);
	}

	try{

	    System.out.print ( " DBUpgrade.java: before call upgradeMisc \r\n" );

		UpgradeMisc upgradeMisc = new UpgradeMisc();

		bRet = upgradeMisc.doUpgradeMisc();

		String mString;

		if (bRet)
			mString = XEDBDefine.DMString_SUCCESS;
		else
			mString = XEDBDefine.DMString_WARNING;

		dbupgradeApp.ulog.write(mString);
		
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(mString);
			
		System.out.println(mString);

	}catch (DBUpgradeException e) {

		dbProcessException(e);
	}

	try{

	    System.out.print ( " DBUpgrade.java: before call upgradeNotices \r\n" );

		UpgradeNotices upgradeNotices = new UpgradeNotices();

		bRet = upgradeNotices.doUpgradeNotices();

		String mString;

		if (bRet)
			mString = XEDBDefine.NoticeString_SUCCESS;
		else
			mString = XEDBDefine.NoticeString_WARNING;

		dbupgradeApp.ulog.write(mString);
		
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(mString);
			
		System.out.println(mString);

	}catch (DBUpgradeException e) {

		dbProcessException(e);
	}

	try
	{
		System.out.print(" DBUpgrade.java: before call CMXupgrade \r\n");
		UpgradeThirdParty upgradeThirdParty = new UpgradeThirdParty();
		// This step alone is handed both managers, and its result is not checked: the success line
		// is written whenever no exception occurs.
		bRet = upgradeThirdParty.doUpgradeThirdParty(prevDBMgr, newDBMgr);
		dbupgradeApp.ulog.write("DBUpgrade: UpgradeThirdParty, Success to migrate of " +
			"all Cluster Monitor records from v2.x to v3.0  \r\n\r\n");
		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write("DBUpgrade: upgradeThirdParty done \r\n");

	} 
	catch (DBUpgradeException e) 
	{
		dbProcessException(e);
	}
	catch (Exception e)
	{
			 // Any other exception here becomes fatal code 100 directly, without going through
			 // dbProcessException.
			 throw new DBUpgradeException( e.getMessage(), 100);
	}

	// Reached only when no fatal exception escaped, so true is returned even if every step
	// returned a warning.
	return true;

	}	// end method update()

	/**
	 * Hands the list file name and one connection to each database to UpgradeData and runs its
	 * UpgradeTabledata.
	 */
	public boolean updateData() throws DBUpgradeException{


	boolean bRet = false;

		try{


		Connection prevCon  = null;
		Connection newCon = null;

		// Set before the work starts; every failure throws instead of returning, so each normal
		// return is true.
		bRet = true;

			prevCon = prevDBMgr.getConnection("Connect to Previous version database \r\n");

			newCon = newDBMgr.getConnection("Connect to new version database \r\n");

			UpgradeData dbdata = new UpgradeData(getDataFileName(), prevCon, newCon );

			dbdata.UpgradeTabledata();

		}catch (SQLException e) {

			// SQLException is wrapped whole, a DBUpgradeException keeps its message and code, and
			// anything else, such as a NullPointerException from an uninitialized manager, becomes
			// code 100.
			throw new DBUpgradeException(e);
		}
		catch (DBUpgradeException e) {

		throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
		
		}
		catch (Exception e) {

		throw new DBUpgradeException(e.getMessage(), 100 );
		}

	return bRet;

	}

	/**
	 * For each of two table pairs, builds an XEIdMapping between the two databases into a fresh
	 * XEHash, then an XEConvertId on the new connection given that same hash, so the mapping is
	 * created before the conversion.
	 */
	public boolean updateTables() throws DBUpgradeException{


	boolean bRet = false;

		try{

		if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write("DBUpgrade: updateTable/Entering point  \r\n");

		Connection prevCon  = null;
		Connection newCon = null;

			prevCon = prevDBMgr.getConnection("Connect to Previous version database \r\n");

			newCon = newDBMgr.getConnection("Connect to new version database \r\n");

			XEHash xeNoticeTypeHash = new XEHash();

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: updateTable/before XEIdMapping \r\n");

			XEIdMapping xeIdMapping = new XEIdMapping(
			prevCon,
			newCon,
			"NoticeType",
			"NoticeType",
			"TypeId",
			xeNoticeTypeHash);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: updateTable/before XEConvertId ");

			// The constructed objects are never used afterwards; only their construction happens
			// here.
			XEConvertId xeConvertId = new XEConvertId(
			newCon,
			"notices",
			"NoticeId",
			"NoticeType",
			xeNoticeTypeHash);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: updateTable/before XEHash \r\n");

			// A separate hash keeps the trapItems mapping apart from the notice-type one before it
			// is applied to trapData.
			XEHash xeTrapItemsHash = new XEHash();

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: updateTable/before XEIdMapping2  \r\n");

			xeIdMapping = new XEIdMapping(
			prevCon,
			newCon,
			"trapItems",
			"trap_id",
			"trap_name",
			xeTrapItemsHash);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: updateTable/before XEConvertId2  \r\n");

			xeConvertId = new XEConvertId(
			newCon,
			"trapData",
			"rec_id",
			"trap_id",
			xeTrapItemsHash);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: updateTable/after XEConvertId2 \r\n");


		}
		catch (Exception e) {

		// Every failure, whatever its type, becomes code 100, which dbProcessException treats as
		// fatal.
		throw new DBUpgradeException(e.getMessage(), 100 );
		}

	bRet = true;
	return bRet;
	}

	/**
	 * Same mapping-then-conversion order as updateTables, for the Groups table and then
	 * Groupcontents, sharing one hash.
	 */
	public boolean postUpdateTables() throws DBUpgradeException
	{
		boolean bRet = false;

		try
		{

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: postUpdateTables entry point  \r\n");
			
			Connection prevCon = prevDBMgr.getConnection("Connect to Previous version database \r\n");

			Connection newCon = newDBMgr.getConnection("Connect to new version database \r\n");

			XEHash xeGroupIdHash = new XEHash();

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: postUpdateTables, pre-XEIdMapping \r\n");

			XEIdMapping xeIdMapping = new XEIdMapping(
			prevCon,
			newCon,
			"Groups",
			"GroupId",
			"Name",
			xeGroupIdHash);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: postUpdateTables, pre-XEConvertId ");

			XEConvertId xeConvertId = new XEConvertId(
			newCon,
			"Groupcontents",
			"NoticeId",
			"GroupId",
			xeGroupIdHash);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("DBUpgrade: postUpdateTables, pre-XEHash \r\n");

		}
		catch (Exception e)
		{
			throw new DBUpgradeException(e.getMessage(), 100 );
		}

		bRet = true;
		
		return bRet;
	}   // end method postUpdateTables()

	public void setprevDataSource(String strSource){

	prevDataSource = strSource;
	}

	public String getprevDataSource(){

	return prevDataSource;
	}

	public void setnewDataSource(String strSource){

	newDataSource = strSource;
	}

	public String getnewDataSource(){

	return newDataSource;
	}

	public void setprevSourcePath(String strSource){

	prevSourcePath = strSource;
	}

	public String getprevSourcePath(){

	return prevSourcePath;
	}

	public void setnewSourcePath(String strSource){

	newSourcePath = strSource;
	}

	public String getnewSourcePath(){

	return newSourcePath;
	}

	public void setprevUserName(String strSource){

	prevUserName = strSource;
	}

	public String getprevUserName(){

	return prevUserName;
	}

	public void setnewUserName(String strSource){

	newUserName = strSource;
	}

	public String getnewUserName(){

	return newUserName;
	}

	public void setprevVersion(String strSource){

	prevVersion = strSource;
	}

	public String getprevVersion(){

	return prevVersion;
	}

	public void setnewVersion(String strSource){

	newVersion = strSource;
	}

	public String getnewVersion(){

	return newVersion;
	}

	public void setprevTableList(Vector Source){

	prevTableList = Source;
	}

	public Vector getprevTableList(){

	return prevTableList;
	}

	public void setnewTableList(Vector Source){

	newTableList = Source;
	}

	public Vector getnewTableList(){

	return newTableList;
	}

	public void setprevMibFilesList(Vector Source){

	prevMibFilesList = Source;
	}

	public Vector getprevMibFilesListt(){

	return prevMibFilesList;
	}

	public void setnewMibFilesList(Vector Source){

	newMibFilesList = Source;
	}

	public Vector getnewMibFilesList(){

	return newMibFilesList;
	}

	public void setprevPropFile(String propsfile){

	prevDBPropsFile = propsfile;
	}

	public void setnewPropFile(String propsfile){

	newDBPropsFile = propsfile;
	}

	public void setprevPropFilesList(Vector Source){

	prevPropFilesList = Source;
	}

	public Vector getprevPropFilesList(){

	return prevPropFilesList;
	}

	public void setnewPropFilesList(Vector Source){

	newPropFilesList = Source;
	}

	public Vector getnewPropFilesList(){

	return newPropFilesList;
	}

	/**
	 * For example, a new source path of /opt/mx gives /opt/mx/dbupgrade/DFile2_3.list.
	 */
	public String getDataFileName(){

	// With no new source path set, string concatenation yields "null/dbupgrade/DFile2_3.list".
	String fileName = getnewSourcePath()+"/dbupgrade/DFile2_3.list";
	
   	return fileName;

	}

	/**
	 * Needs readListFile to have run, since VectorDC is assigned only there; a DBUpgradeException
	 * keeps its code and any other failure becomes code 100.
	 */
	public  boolean doDCTableCopy() throws DBUpgradeException
	{	
		boolean bRet = false;

		try{

			bRet = doTableCopy(VectorDC);

		}catch (DBUpgradeException e) {

		throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
		
		}catch (Exception e) {

			throw new DBUpgradeException(e.getMessage(), 100 );
		}

		return bRet;
	}

	/**
	 * Same as doDCTableCopy, for the entries read into VectorDM.
	 */
	public  boolean doDMTableCopy() throws DBUpgradeException
	{
		boolean bRet = false;

		try{

			bRet = doTableCopy(VectorDM);

		}catch (DBUpgradeException e) {

		throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
		
		}catch (Exception e) {

			throw new DBUpgradeException(e.getMessage(), 100 );
		}

		return bRet;
	}

	/**
	 * Same as doDCTableCopy, for the entries read into VectorDS.
	 */
	public boolean doDSTableCopy() throws DBUpgradeException
	{
		boolean bRet = false;

			try{

				bRet = doTableCopy(VectorDS);

			}catch (DBUpgradeException e) {

			throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
			
			}catch (Exception e) {

				throw new DBUpgradeException(e.getMessage(), 100 );
		}

	return bRet;
	}

	/**
	 * Same as doDCTableCopy, for the entries read into VectorDTM.
	 */
	public  boolean doDTMTableCopy() throws DBUpgradeException
	{
	boolean bRet = false;

		try{

			bRet = doTableCopy(VectorDTM);

		}catch (DBUpgradeException e) {

			throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
			
		}catch (Exception e) {

			throw new DBUpgradeException(e.getMessage(), 100 );
		}

	return bRet;

	}

	/**
	 * Opens one connection to each database and returns the result of UpgradeData.doTableCopyData
	 * on the given entries.
	 */
	public  boolean doTableCopy(Vector aVector) throws DBUpgradeException
	{
		boolean bRet = false;

		Connection prevCon;
		Connection newCon;

		try{

			bRet = true;

			prevCon = prevDBMgr.getConnection("Connect to Previous version database");

			newCon = newDBMgr.getConnection("Connect to new version database");

		}catch (SQLException e) {

			// Any failure getting either connection, including an uninitialized manager, is
			// reported as code 122 with a fixed message, which is fatal under dbProcessException.
			throw new DBUpgradeException(XEDBDefine.SQL_ERROR_getconnection,
				122 );
			
		}catch (Exception e) {
	
			throw new DBUpgradeException(XEDBDefine.SQL_ERROR_getconnection,
				122 );
		}

		try{

			UpgradeData dbdata = new UpgradeData(
			
				prevCon,newCon );

			bRet = dbdata.doTableCopyData(aVector);	//if failure, throws exception

		}catch (DBUpgradeException e) {

			throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
		}

	return bRet;

	}

	/**
	 * Each call recreates all four static vectors, so entries from an earlier call are discarded.
	 */
	public void readListFile() throws DBUpgradeException{

   	int countDC = 0;
   	int countDM = 0;
   	int countDS = 0;
   	int countDTM = 0;

	VectorDC	= new Vector();
	VectorDM	= new Vector();
	VectorDS	= new Vector();
	VectorDTM	= new Vector();

   	try {

		if (dbupgradeApp.getDebug())
		dbupgradeApp.dblog.write(" Entering Fileread  \r\n" );

   	File lf = new File(getDataFileName());

   	FileInputStream inputStream = new FileInputStream(lf);

	BufferedReader distream = new BufferedReader(new InputStreamReader(inputStream));

	System.out.println(" dbupgrade.java: After read stream");

	Info = distream.readLine();

	// An empty or absent first line is code 111; a missing file falls to the generic catch as code
	// 110.
	if(Info == null || Info.length() == 0)
		throw new DBUpgradeException(XEDBDefine.emptyListString,
				111);

	// A blank line or end of file ends the whole parse. With lines DC header, a, b, DS header
	// starting with '[', c, then end of file, VectorDC gets a and b, Info keeps the DS header, the
	// loop matches it without a new read, VectorDS gets c, and null ends the loop.
	while((Info != null) && (Info.length() != 0)){

	if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(Info+"\r\n" );
	System.out.println(Info+"\r\n" );
	
	// compareTo equal to zero demands an exact match, case and spaces included.
	if(Info.compareTo(XEDBDefine.DCString) == 0){

			// If a header repeats, entries are appended to the same vector and the count printed
			// is its running total.
			countDC = readToVector(distream,VectorDC);

			if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(" DC count = "+countDC+"\r\n");

	System.out.println(" DC "+" count = "+countDC);

	}else
		if(Info.compareTo(XEDBDefine.DMString) == 0){

			countDM = readToVector(distream,VectorDM);

			if (dbupgradeApp.getDebug())
			dbupgradeApp.dblog.write(" DMisc count = "+countDM+"\r\n");

	System.out.println(" DMisc "+" count = "+countDM);

		}else
			if(Info.compareTo(XEDBDefine.DSString) == 0){

				countDS = readToVector(distream,VectorDS);

				if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write(" Devices count = "+countDS+"\r\n");

	System.out.println(" Devices "+" count = "+countDS);

			}else
				if(Info.compareTo(XEDBDefine.DTMString) == 0){

					countDTM = readToVector(distream,VectorDTM);

					if (dbupgradeApp.getDebug())
					dbupgradeApp.dblog.write(" DTM count = "+countDTM+"\r\n");

	System.out.println(" DTM "+" count = "+countDTM);
	}else
		// skip lines that are not a known section header
		Info = distream.readLine();
  }
	return;

	}catch (DBUpgradeException e) {

			// The 111 thrown above is caught here and rethrown with its code, so it is not turned
			// into 110.
			throw new DBUpgradeException(e.getMessage(), e.getErrorCode() );
			
	}catch (Exception e ) {

			throw new DBUpgradeException(e.getMessage(),
				110);
	 }
	}

	/**
	 * Appends lines until end of file, a blank line or a line starting with '['; a header not
	 * starting with '[' is therefore added as an entry instead of ending the section.
	 */
	public int  readToVector(BufferedReader aStream, Vector aVector ) throws
		DBUpgradeException{

	try{

	while((Info= aStream.readLine()) != null
			&& Info.length() != 0 && Info.charAt(0) != '[') {

			aVector.addElement(Info);

			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write(" the entry is  "+ Info+"\r\n");

	System.out.println(" the entry is"+ Info);
	}

	}catch (Exception e) {

		// Read errors become code 201, which dbProcessException does not treat as fatal.
		throw new DBUpgradeException(e.getMessage(),
			201);
	}

	// Returns the vector's total size, which includes entries added by earlier calls on the same
	// vector.
	return aVector.size();

	}

	/**
	 * Rethrows codes 1 to 199 with the same message and code and returns quietly for 0, negatives
	 * and 200 or more; for example, 122 from doTableCopy stops update, while 201 from readToVector
	 * does not.
	 */
	public void dbProcessException (DBUpgradeException e) throws DBUpgradeException{

	// only error codes between 0 and 200 are fatal
	if(e.getErrorCode() > 0
			&& e.getErrorCode() < 200)
		throw new DBUpgradeException(e.getMessage(),e.getErrorCode());

	return;

	}	
} // end class dbupgrade
