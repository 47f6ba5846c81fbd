/*
 * Runs the notice-upgrade step: it calls dbupgradeApp.dbupgrade.updateTables and returns its
 * result, logging entry and exit to the console and, in debug mode, to the log.
 */
package com.hp.mx.devtool.dbupgrade;

public class UpgradeNotices {
	public boolean doUpgradeNotices() throws DBUpgradeException // The output is success(true)/fail(false)/errorcode
	{
		boolean bRet = true;
		try
		{
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("UpgradeNotices: Enter UpgradeNotices \r\n ");
			System.out.print(" UpgradeNotices.java: Enter UpgradeNotices \r\n");
			bRet = dbupgradeApp.dbupgrade.updateTables();
			if (dbupgradeApp.getDebug())
				dbupgradeApp.dblog.write("UpgradeNotices: UpgradeNotices done \r\n ");
			System.out.print(" UpgradeNotices: UpgradeNotices Done  \r\n");
			// return back the true/false of the function
			return bRet;
		}
		catch (DBUpgradeException dbEx)
		{
			bRet = false;
			throw new DBUpgradeException( dbEx.getMessage(), dbEx.getErrorCode() );
		}
		catch (Exception e)
		{
			bRet = false;
			// Any other exception keeps only its message and is reported with code 100.
			throw new DBUpgradeException( e.getMessage(), 100 );
		}
	}
}
