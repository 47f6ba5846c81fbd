/*
 * Third-party upgrade step; doUpgradeThirdParty returns true and reads neither database manager
 * passed in.
 */
package com.hp.mx.devtool.dbupgrade;

import com.hp.mx.database.DatabaseManager;

public class UpgradeThirdParty 
{
	public boolean doUpgradeThirdParty( DatabaseManager prevDBMgr, DatabaseManager newDBMgr)
		throws DBUpgradeException    
	{
		boolean bRet = true;
		return bRet;
	}
}
