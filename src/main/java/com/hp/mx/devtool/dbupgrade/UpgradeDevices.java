/*
 * Runs the DS table copy through the shared dbupgradeApp.dbupgrade object, logging entry and exit
 * to standard output and, in debug mode, the debug log, and returns that copy's result unchanged.
 */
package com.hp.mx.devtool.dbupgrade;

public class UpgradeDevices 
{
	public boolean doUpgradeDevices() throws DBUpgradeException
	{
		boolean bRet = true;
		try
		{
	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("UpgradeDevices: Enter UpgradeDevices \r\n");
		 }
		System.out.print (" UpgradeDevices.java: Enter UpgradeDevices \r\n");
		bRet = dbupgradeApp.dbupgrade.doDSTableCopy();
	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("UpgradeDevices: UpgradeDevices done \r\n");
		 }
		System.out.print (" UpgradeDevices.java: UpgradeDevices Done  \r\n");
			} 
		catch (DBUpgradeException e) {
			bRet = false;
			throw new DBUpgradeException(e.getMessage(), e.getErrorCode());
		} 
		catch (Exception e) {
				bRet = false;
			throw new DBUpgradeException(e.getMessage());
		}
		return bRet;
	}
}
