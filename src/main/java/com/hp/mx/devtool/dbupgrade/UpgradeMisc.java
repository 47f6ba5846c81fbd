/*
 * Runs the DM table copy through the shared dbupgradeApp.dbupgrade object, logging entry and exit
 * to standard output and, in debug mode, the debug log, and returns that copy's result.
 */
package com.hp.mx.devtool.dbupgrade;

public class UpgradeMisc
{
	public boolean doUpgradeMisc()
	throws DBUpgradeException
	{
		boolean bRet = true;
		try
		{
	if(dbupgradeApp.getDebug()) 
	{
		dbupgradeApp.dblog.write ("UpgradeDM: Enter UpgradeDM \r\n ");
		 }
		System.out.print (" UpgradeDM.java: Enter UpgradeDTM \r\n");
		bRet = dbupgradeApp.dbupgrade.doDMTableCopy();
	if(dbupgradeApp.getDebug()) 
	{
		dbupgradeApp.dblog.write ("UpgradeDM: UpgradeDM done \r\n ");
		 }
		System.out.print (" UpgradeDM.java: UpgradeDM Done  \r\n");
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
