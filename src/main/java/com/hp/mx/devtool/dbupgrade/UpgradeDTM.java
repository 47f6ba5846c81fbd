/*
 * Runs the DTM table copy through the shared dbupgradeApp.dbupgrade object, logging entry and exit
 * to standard output and, in debug mode, the debug log, and returns that copy's result.
 */
package com.hp.mx.devtool.dbupgrade;

public class UpgradeDTM
{
	public boolean doUpgradeDTM() 
	throws DBUpgradeException
	{
		boolean bRet = true;
		try
		{
	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("UpgradeDTM: Enter UpgradeDTM \r\n");
		 }
		System.out.print ("UpgradeDTM.java: Enter UpgradeDTM \r\n");
		bRet = dbupgradeApp.dbupgrade.doDTMTableCopy();
	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("UpgradeDTM: UpgradeDTM done \r\n");
		 }
		System.out.print ("UpgradeDTM.java: UpgradeDTM Done  \r\n");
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
