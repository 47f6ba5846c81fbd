/*
 * Copies the global settings of a previous installation into a new one by opening the
 * globalsettings.props file under each installation path, copying a fixed list of keys named in
 * XEDBDefine from the first file to the second through a CopyProperties built from the two, and
 * then saving the second file. The CopyProperties object also keeps an error status, which is
 * cleared before copying and read afterwards to give the boolean result. When dbupgradeApp debug
 * mode is on, a second list of copy calls runs instead, mostly using the debug variants. That path
 * also builds a string through initDBString and getDBSting and writes it to dblog. Failure to open
 * either file becomes a DBUpgradeException with code 104, and other failures during copying become
 * code 211.
 */
package com.hp.mx.devtool.dbupgrade;

/**
 * Copies the global settings of a previous installation into a new one.
 * 
 */

public class XEGlobalSettings
{
  /**
   * Loaded from the previous installation's globalsettings.props and passed as the first argument
   * when cProperties is built.
   */
  CopyProperties srcSettings;
  
  /**
   * Loaded from the new installation's globalsettings.props; this is the object saved after
   * copying, so copied values persist only if they land in it.
   */
  CopyProperties destSettings;
  
  /**
   * Does the copying; its error status decides the return value, and in debug mode it also holds
   * the string read back through getDBSting.
   */
  CopyProperties cProperties;
  
  String pString;
  
  /**
   * Set only on the debug path, from getDBSting, and then written to dblog.
   */
  String aString;
  
  /**
   * copies the settings from the GlobalSettings.props file of the previous
   * installation into the GlobalSettings.props file of the new installation.
   * 
   * @param prevPath the path of the previous installation.
   * @param newPath the path of the new installation
   * @return true if no property failed to copy.
   * @throws DBUpgradeException
   */
  
  public boolean doXEGlobalSettings(String prevPath, String newPath)
    throws DBUpgradeException
  {
    // The value returned is taken from cProperties' error status after saving; every catch block
    // throws rather than returning.
    boolean bRet = true;
    
    // Both files are opened before any copy runs, so a problem with either path stops the method
    // before anything is saved.
    try
    {
      // prevPath and newPath must not end with a separator.
      srcSettings = new CopyProperties(prevPath + "/globalsettings.props");
      destSettings = new CopyProperties(newPath + "/globalsettings.props");
    }
    catch (Exception e)
    {
      bRet = false;
      
      // Only the message is carried over, under code 104; the original exception is not attached.
      throw new DBUpgradeException(e.getMessage(), 104);
    }
    
    try
    {
      cProperties = new CopyProperties(srcSettings, destSettings); 
      // Each copy call may set this status, so clearing it first means the result reflects only
      // the copies made in this call.
      cProperties.setErrorStatus(false);
      
      if (!dbupgradeApp.getDebug())
      {	
        // The loop body runs once; the break after the last copy ends it.
        while (true)
        {
          // Each setting is copied by its XEDBDefine key. Adding a setting to the upgrade means
          // adding it both here and to the debug list below, or it will be copied in only one
          // mode.
          cProperties.copySingleProperty(XEDBDefine.GS_accept_range_string);
          cProperties.copySingleProperty(XEDBDefine.GS_accept_known_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_accept_unknown_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_buildInterval);
          cProperties.copySingleProperty(XEDBDefine.GS_compaqdataCollectionretryInterval);
          cProperties.copySingleProperty(XEDBDefine.GS_ConstructionQueue);
          cProperties.copySingleProperty(XEDBDefine.GS_DataCollectionMinIntervalMinutes);
          cProperties.copySingleProperty(XEDBDefine.GS_Demo_Mode);
          cProperties.copySingleProperty(XEDBDefine.GS_Discard_range_string);
          cProperties.copySingleProperty(XEDBDefine.GS_DiscoveryGuidCheck);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_default);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_days_default);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_minutes);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_hours_default);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_minutes_default);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_hours);
          cProperties.copySingleProperty(XEDBDefine.GS_discovery_frequency_days);
          cProperties.copySingleProperty(XEDBDefine.GS_dmi_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_dmi_timeout_default);
          cProperties.copySingleProperty(XEDBDefine.GS_dmi_retries_default);
          // The one setting passed with two keys, GS_dmiregisterForIndicationsCB and
          // GS_dmi_register_for_indications, through the mapping variant of the copy call; the
          // debug list has a matching call.
          cProperties.copySinglePropertyWithMapping(XEDBDefine.GS_dmiregisterForIndicationsCB,
            XEDBDefine.GS_dmi_register_for_indications);
          cProperties.copySingleProperty(XEDBDefine.GS_EmailFromAddress);
          cProperties.copySingleProperty(XEDBDefine.GS_EmailHostName);
          cProperties.copySingleProperty(XEDBDefine.GS_exclusion_range_string);
          cProperties.copySingleProperty(XEDBDefine.GS_exclusion_range_string_default);
          cProperties.copySingleProperty(XEDBDefine.GS_ForwardingIPAddress);
          cProperties.copySingleProperty(XEDBDefine.GS_http_timeout_default);
          cProperties.copySingleProperty(XEDBDefine.GS_http_retries_default);
          cProperties.copySingleProperty(XEDBDefine.GS_httpAD_enabled_state);
          cProperties.copySingleProperty(XEDBDefine.GS_http_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_inclusion_range_string);
          cProperties.copySingleProperty(XEDBDefine.GS_inclusion_range_string_default);
          cProperties.copySingleProperty(XEDBDefine.GS_ip_ping_timeout);
          cProperties.copySingleProperty(XEDBDefine.GS_ip_ping_retries);
          cProperties.copySingleProperty(XEDBDefine.GS_ip_ping_timeout_default);
          cProperties.copySingleProperty(XEDBDefine.GS_ip_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_ip_ping_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_ip_ping_retries_default);
          cProperties.copySingleProperty(XEDBDefine.GS_ipx_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_NetworkTimeout);
          cProperties.copySingleProperty(XEDBDefine.GS_NetworkRetries);
          cProperties.copySingleProperty(XEDBDefine.GS_protocol_debug_data);
          cProperties.copySingleProperty(XEDBDefine.GS_severity_informational_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_severity_major_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_severity_minor_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_severity_critical_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_snmp_retries_default);
          cProperties.copySingleProperty(XEDBDefine.GS_snmp_timeout);
          cProperties.copySingleProperty(XEDBDefine.GS_snmp_retries);
          cProperties.copySingleProperty(XEDBDefine.GS_snmp_timeout_default);
          cProperties.copySingleProperty(XEDBDefine.GS_SnmpCommunityString);
          cProperties.copySingleProperty(XEDBDefine.GS_snmp_check_state);
          cProperties.copySingleProperty(XEDBDefine.GS_SnmpControlCommunityString);
          cProperties.copySingleProperty(XEDBDefine.GS_XeRestartOnLostDbConnection_Count);
          cProperties.copySingleProperty(XEDBDefine.GS_XeRestartOnLostDbConnection_Interval);
          cProperties.copySingleProperty(XEDBDefine.GS_Commport);
        
          // Ends the single pass through the loop.
          break; 
        }
      }
      else
      {
        // Called before the debug copy calls and read back through getDBSting after them, so the
        // logged string covers only this run.
        cProperties.initDBString();
        
        while(true)
        {  
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_accept_range_string);
          // Unlike its neighbours, this call uses the plain copy rather than the debug variant.
          cProperties.copySingleProperty(XEDBDefine.GS_accept_known_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_accept_unknown_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_buildInterval);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_compaqdataCollectionretryInterval);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ConstructionQueue);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_DataCollectionMinIntervalMinutes);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_Demo_Mode);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_Discard_range_string);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_DiscoveryGuidCheck);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_days_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_minutes);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_hours_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_minutes_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_hours);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_discovery_frequency_days);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_dmi_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_dmi_timeout_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_dmi_retries_default);
          cProperties.copySinglePropertyWithMappingDebug(XEDBDefine.GS_dmiregisterForIndicationsCB,
            XEDBDefine.GS_dmi_register_for_indications);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_EmailFromAddress);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_EmailHostName);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_exclusion_range_string);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_exclusion_range_string_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ForwardingIPAddress);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_http_timeout_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_http_retries_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_httpAD_enabled_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_http_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_inclusion_range_string);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_inclusion_range_string_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ip_ping_timeout);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ip_ping_retries);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ip_ping_timeout_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ip_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ip_ping_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ip_ping_retries_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_ipx_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_NetworkTimeout);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_NetworkRetries);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_protocol_debug_data);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_severity_informational_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_severity_major_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_severity_minor_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_severity_critical_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_snmp_retries_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_snmp_timeout);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_snmp_retries);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_snmp_timeout_default);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_SnmpCommunityString);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_snmp_check_state);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_SnmpControlCommunityString);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_XeRestartOnLostDbConnection_Count);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_XeRestartOnLostDbConnection_Interval);
          cProperties.copySinglePropertyDebug(XEDBDefine.GS_Commport); 
          
          // Reads back the string that cProperties built during the debug copies, so it can be
          // written to the log.
          aString = cProperties.getDBSting();
          
          if (dbupgradeApp.getDebug())
          {
            // The log lines end with a carriage return and line feed to match the rest of dblog's
            // output.
            dbupgradeApp.dblog.write("DBUpgradeApp: XEGlobalSettings \r\n ");
            dbupgradeApp.dblog.write("getProperty " + aString + "\r\n");
          }
          break ; 
        }
      } // else debug end    
    }
    catch (DBUpgradeException e)
    {
      bRet = false;
      
      if (dbupgradeApp.getDebug())
      {
        // The failure is logged only in debug mode; in either mode the exception still reaches the
        // caller.
        dbupgradeApp.dblog.write("DBUpgradeApp: XEGlobalSettings Error Code = " + e.getMessage() + "\r\n ");
      }
      
      throw new DBUpgradeException(e.getMessage(), e.getErrorCode());
    }
    catch (Exception e)
    {
      bRet = false;
      
      if (dbupgradeApp.getDebug())
      {
        dbupgradeApp.dblog.write("DBUpgradeApp: XEGlobalSettings Error Code = " + e.getMessage() + "\r\n ");
      }
      
      throw new DBUpgradeException(e.getMessage(), 211);
    }
      
    // Reached only when no copy threw, and it runs whether or not the error status was set. As a
    // result, the settings that did copy are written to the new file even when the method goes on
    // to return false.
    destSettings.save();
    
    // The result is true only when no copy call set the error status. For example, if one key
    // reports a failure but does not throw, the file is still saved and the method returns false.
    bRet = !cProperties.getErrorStatus();
    
    // The string form is used only for the debug log line below.
    String bString = String.valueOf(bRet);
    
    if (dbupgradeApp.getDebug())  
    {
      dbupgradeApp.dblog.write("DBUpgradeApp: XEGlobalSettings Return code  = " + bString + "\r\n ");
    }
    return bRet;
  }

  private boolean invokedStandalone = false;
}
