/*
 * Carries settings from a previous install into a new one. The debug settings step and the global
 * settings step each get the config subdirectory of both trees, then four property files are
 * copied between a fixed subdirectory of each tree.
 */
package com.hp.mx.devtool.dbupgrade;

import java.io.File;
import java.io.IOException;

public class UpgradeConfig
{
	public boolean doUpgradeConfig(String prevPath, String newPath) throws DBUpgradeException
	{
		boolean bRet = true;
		boolean bRet1 = true;
		boolean bRet2 = true;
	String srcPath;
	String destPath;
		try
		{
		srcPath = prevPath +  "/config";
		destPath = newPath +  "/config";

	if(dbupgradeApp.getDebug())
	{
		dbupgradeApp.dblog.write ("DBUpgrade: Enter updatePropFiles");
		}
		XEDBDefine db = new XEDBDefine();
		if(dbupgradeApp.getDebug())
		{
		dbupgradeApp.dblog.write ("DBUpgrade: updatePropfiles/before xedbuggsettings \r\n");
		 }
		XEDebugSettings DBG = new XEDebugSettings();
		// Each step's result is kept in its own flag, so a false from one step does not stop the
		// next.
		bRet = DBG.doXEDebugSettings(srcPath,destPath);
		if(dbupgradeApp.getDebug())
		{
		dbupgradeApp.dblog.write ("DBUpgrade: updatePropfiles/before XEGlobalSetting \r\n");
		 }
		XEGlobalSettings GS = new XEGlobalSettings(); 
		bRet1 = GS.doXEGlobalSettings(srcPath, destPath);
		if(dbupgradeApp.getDebug())
		{
		dbupgradeApp.dblog.write ("DBUpgrade: updatePropfiles/after XEGlobalSetting \r\n");
		 }
		bRet2 = updateCMXProperties(prevPath,newPath);

		} 
		catch (DBUpgradeException e) {
			bRet = false;
			throw new DBUpgradeException(e.getMessage(), e.getErrorCode());
		} 
		catch (Exception e) {
			bRet = false;
			throw new DBUpgradeException(e.getMessage());
		}
		// True only when the debug settings, global settings and property file steps all returned
		// true.
		return (bRet && bRet1 && bRet2);
	}
	public boolean updateCMXProperties (String prevPath, String newPath) 
							throws DBUpgradeException {
		boolean bRet = true;
		try 
		{
			String subDirectory = "/compaq/clustermonitor/cmx/properties/";
			String srcPath = prevPath +  subDirectory;
			String destPath = newPath +  subDirectory;
			
			String propCPU  = "CPU.props";
			String propENV  = "ENV.props";
			String propMSCS = "MSCS.props";
			String propDISK = "DISK.props";
			// Each of the CPU, ENV, MSCS and DISK files goes to FileCopy only when it exists in
			// the source tree; a missing file is skipped and does not change the result.
			File inputFile  = new File(srcPath + propCPU);
			File outputFile = new File(destPath + propCPU);
			if (inputFile.exists()) {
				FileCopy copyCPU = new FileCopy (inputFile, outputFile);
				
			} 
			
			inputFile  = new File(srcPath + propENV);
			outputFile = new File(destPath + propENV);
			if (inputFile.exists()) {
				FileCopy copyENV = new FileCopy (inputFile, outputFile);				
			} 
			
			inputFile  = new File(srcPath + propMSCS);
			outputFile = new File(destPath + propMSCS);
			if (inputFile.exists()) {
				FileCopy copyMSCS = new FileCopy (inputFile, outputFile);				
			} 
			
			inputFile  = new File(srcPath + propDISK);
			outputFile = new File(destPath + propDISK);
			if (inputFile.exists()) {
				FileCopy copyDISK = new FileCopy (inputFile, outputFile);				
			} 
			
		} catch (IOException e) {
			// An IOException stops the remaining files and surfaces as ERR_IO; otherwise the
			// method returns true.
			throw new DBUpgradeException(e.getMessage(), ErrCode.ERR_IO);
		}		
		return bRet;
	}
}
//End of UpgradeConfig
