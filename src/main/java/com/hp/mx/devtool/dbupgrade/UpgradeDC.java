/*
 * Runs the DC table copy through the shared dbupgradeApp.dbupgrade object, logging entry and exit
 * to standard output and, in debug mode, the debug log, and returns that copy's result.
 */
package com.hp.mx.devtool.dbupgrade;

public class UpgradeDC
{
	public boolean doUpgradeDC() 
		throws DBUpgradeException
	{
		boolean bRet = true;
		try
		{
	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("UpgradeDC: Enter UpgradeDC \r\n");
		}
		 System.out.print (" UpgradeDC.java: Enter UpgradeDC \r\n");
		bRet = dbupgradeApp.dbupgrade.doDCTableCopy();
	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("UpgradeDC: UpgradeDC done \r\n");
		 }
		System.out.print (" UpgradeDC.java: UpgradeDC Done  \r\n");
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
