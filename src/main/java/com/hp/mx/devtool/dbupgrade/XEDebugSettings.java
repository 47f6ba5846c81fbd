/*
 * Copies per-module debug levels from the debugsettings.props under one directory to the one under
 * another, then saves the destination. It opens both files as CopyProperties, wraps them in a
 * third CopyProperties that does the copying, clears the error flag, and copies each DBG_ key from
 * XEDBDefine one at a time. In debug mode it also gathers a string of the copied values and writes
 * it to the log. The return is the negation of the static CopyProperties.getErrorStatus(), read
 * after saving, a flag this method cleared before copying.
 */
package com.hp.mx.devtool.dbupgrade;

public class XEDebugSettings 
{
	public boolean doXEDebugSettings(String prevPath, String newPath) throws DBUpgradeException
	{
		boolean bRet = true;
		try
		{	// Create new handle for XEDebugSettings files

			// Paths are joined with a forward slash; a failure opening either file is reported
			// with code 104 and stops before anything is copied.
			srcSettings = new CopyProperties(prevPath + "/debugsettings.props");	    		
			destSettings = new CopyProperties(newPath + "/debugsettings.props");
		}
		catch (Exception e)
		{
			bRet = false;
			throw new DBUpgradeException( e.getMessage(), 104 );
		}
		// cProperties is built from the two handles, while destSettings is kept separately because
		// the final save goes through it.
		try
		{	cProperties = new CopyProperties( srcSettings, destSettings);
			// reset the static error status before copying
			cProperties.setErrorStatus(false);
			// The debug flag picks the branch; both branches name the same keys in the same order,
			// so a key added to XEDBDefine must be added to both.
			if ( ! dbupgradeApp.getDebug())
			{		// Call the copy function to copy XEDebugSettings value to XEDebugSettings file
					// Keys are named one by one here rather than taken from a list, so this
					// sequence must be kept in step with the DBG_ constants by hand.
					cProperties.copySingleProperty( XEDBDefine.DBG_AutomationEngine);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmBaseCMX);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmCpuCMX);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmDataCollector);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmDB);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmDiskCMX);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmEnvCMX);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmIdentification);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmMscsCMX);
					cProperties.copySingleProperty( XEDBDefine.DBG_CmUICmxProp);
					cProperties.copySingleProperty( XEDBDefine.DBG_Database);
					cProperties.copySingleProperty( XEDBDefine.DBG_DatabaseConnection);
					cProperties.copySingleProperty( XEDBDefine.DBG_DataModel);
					cProperties.copySingleProperty( XEDBDefine.DBG_Device);
					cProperties.copySingleProperty( XEDBDefine.DBG_DeviceDataCollection);
					cProperties.copySingleProperty( XEDBDefine.DBG_DevicePolling);
					cProperties.copySingleProperty( XEDBDefine.DBG_Discovery);
					cProperties.copySingleProperty( XEDBDefine.DBG_DMIDevicePolling);
					cProperties.copySingleProperty( XEDBDefine.DBG_File);
					cProperties.copySingleProperty( XEDBDefine.DBG_HttpClient);
					cProperties.copySingleProperty( XEDBDefine.DBG_InterconnectEngine);
					cProperties.copySingleProperty( XEDBDefine.DBG_Netsupport);
					cProperties.copySingleProperty( XEDBDefine.DBG_OperationalGroupView);
					cProperties.copySingleProperty( XEDBDefine.DBG_OperationalGroup);
					cProperties.copySingleProperty( XEDBDefine.DBG_registeredMessages);
					cProperties.copySingleProperty( XEDBDefine.DBG_Security);
					cProperties.copySingleProperty( XEDBDefine.DBG_Snmp);
					cProperties.copySingleProperty( XEDBDefine.DBG_Test);
					cProperties.copySingleProperty( XEDBDefine.DBG_Threads);
					cProperties.copySingleProperty( XEDBDefine.DBG_VersionControl);
					cProperties.copySingleProperty( XEDBDefine.DBG_GUIDDiscovery );
					cProperties.copySingleProperty( XEDBDefine.DBG_VCPerformance );
					cProperties.copySingleProperty( XEDBDefine.DBG_EmailTask );
					cProperties.copySingleProperty( XEDBDefine.DBG_VCCache );
					cProperties.copySingleProperty( XEDBDefine.DBG_WapPageDiscovery );
					cProperties.copySingleProperty( XEDBDefine.DBG_WapPageTaskList );
			}
			else
			{
			// start collecting the debug string in CopyProperties
				cProperties.initDBString();
			//get value for each property			
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_AutomationEngine);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmBaseCMX);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmCpuCMX);
				cProperties.copySingleProperty( XEDBDefine.DBG_CmDataCollector);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmDB);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmDiskCMX);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmEnvCMX);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmIdentification);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmMscsCMX);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_CmUICmxProp);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Database);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_DatabaseConnection);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_DataModel);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Device);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_DeviceDataCollection);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_DevicePolling);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Discovery);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_DMIDevicePolling);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_File);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_HttpClient);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_InterconnectEngine);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Netsupport);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_OperationalGroupView);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_OperationalGroup);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_registeredMessages);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Security);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Snmp);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Test);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_Threads);
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_VersionControl);
				cProperties.copySingleProperty( XEDBDefine.DBG_GUIDDiscovery );
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_VCPerformance );
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_EmailTask );
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_VCCache );
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_WapPageDiscovery );
				cProperties.copySinglePropertyDebug( XEDBDefine.DBG_WapPageTaskList );
				// get the full string
				aString = cProperties.getDBSting();
				if (dbupgradeApp.getDebug())
				{
					dbupgradeApp.dblog.write("DBUpgradeApp: XEDebugSettings \r\n ");
					dbupgradeApp.dblog.write("getProperty " + aString + " \r\n ");
				}
			}
		}
		catch (Exception e)
		{   bRet = false;
			// Any failure during copying, including from the debug logging, is reported with code
			// 211 and skips the save, so the destination file is not written.
			throw new DBUpgradeException( e.getMessage(), 211 );
		}

		// Call save function to save property file
		destSettings.save();
		// return true when every copy succeeded, false otherwise
		bRet = ! CopyProperties.getErrorStatus();
		String bString = String.valueOf(bRet);
		if (dbupgradeApp.getDebug())
			{
			dbupgradeApp.dblog.write("DBUpgradeApp: XEGlobalSettings return code  = " + bString + "\r\n ");
			}
		return bRet;
	}
	private boolean invokedStandalone = false;   
	/**
	 * The handles are instance fields so that those opened in the first try block are still
	 * reachable in the second and at the save; each call replaces them.
	 */
	CopyProperties srcSettings;
	CopyProperties cProperties;
	CopyProperties destSettings;
	/**
	 * aString is set only by a debug-mode call; otherwise it keeps its previous value, which is
	 * null at first.
	 */
	String pString, aString;
}
