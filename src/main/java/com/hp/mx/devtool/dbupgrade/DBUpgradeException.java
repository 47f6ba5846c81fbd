/*
 * Exception that carries an integer code from ErrCode along with its message. Each constructor
 * that takes a message or an SQLException reports it at once through DebugOutput, so just creating
 * one prints to standard output and, in debug mode, writes to the debug log.
 */
package com.hp.mx.devtool.dbupgrade;

import java.sql.SQLException;

public class DBUpgradeException  extends Exception
{
	private int Error;
	public DBUpgradeException() 
    	{
        	super();
		Error = ErrCode.ERR_FAIL;
    	}
    	public DBUpgradeException(String msg)
    	{
        	super(msg);
		Error = ErrCode.ERR_FAIL;
		DebugOutput(msg);
	}
    	public DBUpgradeException(SQLException sqlEx)
    	{
		// The vendor error number is translated by ErrCode.findSQLErrCode, so any number outside
		// its listed groups becomes ERR_SQL.
		Error = ErrCode.findSQLErrCode(sqlEx.getErrorCode());
		DebugOutput(sqlEx.getMessage());
    	}
    	public DBUpgradeException(String msg, int Err)
    	{
        	super(msg);
		Error = Err;
		DebugOutput(msg);
	}
	//Returns the error code
	public int getErrorCode()
	{
		return Error;
	}
	public void DebugOutput (String msg) {
		String eString = String.valueOf(Error);
		System.out.println ("DBUpgrade:Exception "  + msg + "  Error Code = " + eString +" \r\n" );
		if(dbupgradeApp.getDebug())
		 {
		dbupgradeApp.dblog.write ("DBUpgrade:Exception "  + msg + "  Error Code = " + eString +" \r\n" );
	 	}
	} 
	public void DebugOutput () {
		String eString = String.valueOf(Error);
		System.out.println ("DBUpgrade:Exception "  + getMessage() + "  Error Code = " + eString +"  \r\n" );
		if(dbupgradeApp.getDebug())
		 {
		dbupgradeApp.dblog.write ("DBUpgrade:Exception "  + getMessage() + "  Error Code = " + eString +"  \r\n" );
	 	}
	} 
	public void printStack () {
		printStackTrace();
	} 
}
