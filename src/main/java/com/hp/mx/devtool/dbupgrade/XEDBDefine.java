/*
 * Holds the string constants the upgrade reads and writes: property keys for database connection
 * and install settings, debug-level module names, global-setting keys, bracketed section markers,
 * and fixed status and log messages. Every field is static and set when the class loads, and only
 * debugEnabled is public, so only classes in this package reach the rest, as XEDebugSettings does
 * when it passes each DBG_ name to its property copier. No field is final, so code in the package
 * could reassign a key and change what every later lookup uses.
 */
package com.hp.mx.devtool.dbupgrade;

// Constant strings used by the database upgrade
public class XEDBDefine 
{
	/**
	 * Public, static and non-final, so any class can change it at run time; it starts as true and
	 * nothing in this class reads it.
	 */
	public static boolean debugEnabled = true;
	/******************************************************************
	Database property names
	******************************************************************/
	// [Database]
		static String  DB_databasename	= "compaq.Database.Databasename";	
		/**
		 * The [Database] group holds full dotted keys under one shared prefix, so a lookup must
		 * use the whole string; only the last segment differs between them.
		 */
		static String  DB_driver  		= "compaq.Database.driver";
		static String  DB_password 		= "compaq.Database.password";
		static String  DB_server 		= "compaq.Database.server";
		static String  DB_username 		= "compaq.Database.username";
	// [Database.install]
		static String  DB_databaselogsize 	= "compaq.Database.install.databaseLogSize";
		/**
		 * The install keys add an install segment to that prefix, so they never collide with the
		 * connection keys even where the last part repeats, as databaseName does next to
		 * Databasename.
		 */
		static String  DB_databasesize 		= "compaq.Database.install.databaseSize";
		static String  DB_installdatabasename 	= "compaq.Database.install.databaseName";
		static String  DB_installpath 		= "compaq.Database.install.path";
		static String  DB_installsuccess 	= "compaq.Database.install.success";
	
	// [Database]
		static String  DBT_driver	= "compaq.Database.driver";	
		/**
		 * The DBT_ fields hold exactly the same key strings as the DB_ connection fields (driver,
		 * Databasename, username, password, server), so either name reaches the same entry;
		 * changing one group without the other would make them point at different keys.
		 */
		static String  DBT_databasename  	= "compaq.Database.Databasename";
		static String  DBT_username		= "compaq.Database.username";
		static String  DBT_password 		= "compaq.Database.password";
		static String  DBT_server 		= "compaq.Database.server";
	
	/******************************************************************
	DebugSettings.props
	******************************************************************/
	// [DebugLevel] module names
		static String DBG_AutomationEngine = "AutomationEngine";
		/**
		 * DBG_ values are bare module names, each passed by XEDebugSettings as one key to copy
		 * between the old and new debugsettings.props; that class names each constant one by one,
		 * so a module added here must also be added there.
		 */
		static String DBG_CmBaseCMX = "CmBaseCMX";
		static String DBG_CmCpuCMX = "CmCpuCMX";
		static String DBG_CmDataCollector = "CmDataCollector";
		static String DBG_CmDB = "CmDB";
		static String DBG_CmDiskCMX = "CmDiskCMX";
		static String DBG_CmEnvCMX = "CmEnvCMX";
		static String DBG_CmIdentification = "CmIdentification";
		static String DBG_CmMscsCMX = "CmMscsCMX";
		static String DBG_CmUICmxProp = "CmUICmxProp";
		static String DBG_Database = "Database";
		static String DBG_DatabaseConnection = "DatabaseConnection";
		static String DBG_DataModel = "DataModel";
		static String DBG_Device = "Device";
		static String DBG_DeviceDataCollection = "DeviceDataCollection";
		static String DBG_DevicePolling = "DevicePolling";
		static String DBG_Discovery = "Discovery";
		static String DBG_DMIDevicePolling = "DMIDevicePolling";
		static String DBG_File = "File";
		static String DBG_HttpClient = "HttpClient";
		static String DBG_InterconnectEngine = "InterconnectEngine";
		static String DBG_Netsupport = "Netsupport";
		/**
		 * The key here is QuerySystem, not OperationalGroupView; callers pass the value, so
		 * QuerySystem is the entry that gets copied.
		 */
		static String DBG_OperationalGroupView = "QuerySystem";
		static String DBG_OperationalGroup = "OperationalGroup";
		static String DBG_registeredMessages = "registeredMessages";
		static String DBG_Security = "Security";
		static String DBG_Snmp = "Snmp";
		static String DBG_Test = "Test";
		static String DBG_Threads = "Threads";   
		static String DBG_VersionControl = "VersionControl";
		static String DBG_GUIDDiscovery = "GUIDDiscovery";
		static String DBG_VCPerformance = "VCPerformance";
		static String DBG_EmailTask = "EmailTask";
		static String DBG_VCCache = "VCCache";
		static String DBG_WapPageDiscovery = "WapPageDiscovery";
		static String DBG_WapPageTaskList = "WapPageTaskList";
	
	// [GlobalSettings] Property names
		static String GS_applet_archive_tag 		= "applet_archive_tag";
		static String GS_accept_range_string 	= "accept_range_string";
		static String GS_accept_known_check_state 	= "accept_known_check_state";
		static String GS_accept_unknown_check_state = "accept_unknown_check_state";
	
		/**
		 * These two carry the same dotted prefix as the database keys, unlike the other global
		 * settings.
		 */
		static String GS_buildInterval 		= "compaq.OperationalGroup.buildInterval";
		static String GS_compaqdataCollectionretryInterval 	= "compaq.dataCollection.retryInterval";
		static String GS_ConstructionQueue 		= "ConstructionQueue";
		static String GS_DataCollectionMinIntervalMinutes 	= "DataCollectionMinIntervalMinutes";
		static String GS_Demo_Mode 				= "Demo_Mode";
		static String GS_Discard_range_string 	= "discard_range_string";
	
		/**
		 * Most settings here come as a value key and a matching _default key, differing only by
		 * that suffix.
		 */
		static String GS_DiscoveryGuidCheck 	= "DiscoveryGuidCheck";
		static String GS_discovery_frequency_minutes 		= "discovery_frequency_minutes";
		static String GS_discovery_frequency_hours_default 	= "discovery_frequency_hours_default";
		static String GS_discovery_frequency_days 			= "discovery_frequency_days";
		static String GS_discovery_frequency_hours 			= "discovery_frequency_hours";
		static String GS_discovery_frequency_minutes_default = "discovery_frequency_minutes_default";
		static String GS_discovery_frequency_days_default 	= "discovery_frequency_days_default";
		static String GS_discovery_frequency 	= "discovery_frequency";
		static String GS_discovery_check_state 	= "discovery_check_state";
		static String GS_discovery_frequency_default  = "discovery_frequency_default";
	
		static String GS_dmi_check_state 	= "dmi_check_state";
		static String GS_dmi_timeout_default 	= "dmi_timeout_default";
		static String GS_dmi_retries_default 	= "dmi_retries_default";
		static String GS_dmiregisterForIndicationsCB 	= "dmiregisterForIndicationsCB";
		static String GS_dmi_register_for_indications 	= "dmi_register_for_indications";
	
		static String GS_EmailFromAddress 	= "EmailFromAddress";
		static String GS_EmailHostName 		= "EmailHostName";
		static String GS_exclusion_range_string_default = "exclusion_range_string_default";
		static String GS_exclusion_range_string = "exclusion_range_string";
	
		/**
		 * The field name is all lowercase but the key is camel case, firstRunConfiguration.
		 */
		static String GS_firstrunconfiguration 	= "firstRunConfiguration";
		static String GS_ForwardingIPAddress 	= "ForwardingIPAddress";
	
		static String GS_http_timeout_default 	= "http_timeout_default";
		static String GS_http_retries_default 	= "http_retries_default";
		static String GS_httpAD_enabled_state 	= "httpAD_enabled_state";
		static String GS_http_check_state		= "http_check_state";
	
		static String GS_inclusion_range_string 			= "inclusion_range_string";
		static String GS_inclusion_range_string_default 	= "inclusion_range_string_default";  	
	
		static String GS_ip_ping_timeout 			= "ip_ping_timeout";
		static String GS_ip_ping_retries 			= "ip_ping_retries";
		static String GS_ip_ping_timeout_default 	= "ip_ping_timeout_default";
		static String GS_ip_check_state 			= "ip_check_state";
		static String GS_ip_ping_retries_default 	= "ip_ping_retries_default";
		static String GS_ip_ping_check_state 		= "ip_ping_check_state";
		static String GS_ipx_check_state 			= "ipx_check_state";
	
		static String GS_NetworkTimeout 	= "NetworkTimeout";
		static String GS_NetworkRetries 	= "NetworkRetries";
	
		static String GS_protocol_debug_data 		= "protocol_debug_data";
		static String GS_severity_informational_check_state 	= "severity_informational_check_state";
		static String GS_severity_major_check_state 			= "severity_major_check_state";
		static String GS_severity_minor_check_state 			= "severity_minor_check_state";
		static String GS_severity_critical_check_state 			= "severity_critical_check_state";
	
		static String GS_snmp_retries_default 	= "snmp_retries_default";
		static String GS_snmp_timeout 			= "snmp_timeout";
		static String GS_snmp_retries 			= "snmp_retries";
		static String GS_SnmpCommunityString 	= "SnmpCommunityString";
		static String GS_snmp_timeout_default 	= "snmp_timeout_default";
		static String GS_snmp_check_state 		= "snmp_check_state";
	
		static String GS_SnmpControlCommunityString 	= "SnmpControlCommunityString";
		static String GS_VersionString 				= "VersionString";
	
		/**
		 * The range and unit in parentheses are part of the key text itself, so a lookup must
		 * include them exactly; nothing in this class parses them as a limit.
		 */
		static String GS_XeRestartOnLostDbConnection_Count   		= "XeRestartOnLostDbConnection_Count(0-32000)";
		static String GS_XeRestartOnLostDbConnection_Interval  		= "XeRestartOnLostDbConnection_Interval(minutes)";
		static String GS_Commport  		= "CommPort";
		
	/******************************************************************
	Key string
	******************************************************************/
		static String DCString = "[Data Collection]";
		/**
		 * The section markers include their square brackets in the value, so any match against
		 * them must include the brackets too.
		 */
		static String DMString = "[MISC]";
		static String DSString = "[Devices]";
		static String DTMString = "[DTM]";
		// Error messages
		static String sucString = 	"Database Upgrade: extracting objects from old IMXE done, will start to write objects to NEW IMXE. ";
		static String failString = 	"Database Upgrade failed.";	
		/**
		 * errString ends with two spaces after "is" so a code appended to it stands apart;
		 * failString and errString carry no line ending, unlike the result messages below.
		 */
		static String errString = 	"Database Upgrade success with warning. The error code is  ";	
		static String emptyListString = "The DFile2_3.list is empty. ";		
		static String SQL_ERROR_getconnection = "SQL Error: can not get connection to database. ";

	/****************************************************************************************
		Result messages
	****************************************************************************************/
		static String DTMString_SUCCESS=		"DBUpgrade: upgradeDTM, Success to migrate user-defined DTM rules from v2.x to v3.0 \r\n"; 
		/**
		 * Every result message except DTMString_SUCCESS ends with two CRLF pairs, so writing them
		 * one after another leaves a blank line between entries; DTMString_SUCCESS ends with a
		 * single pair.
		 */
		static String DTMString_WARNING=		"DBUpgrade: upgradeDTM, Success with warning to migrate user-defined DTM rules from v2.x to v3.0 \r\n\r\n";
		static String NoticeString_SUCCESS=		"DBUpgrade: upgradeNotices, Success to migrate and re-map all v2.x notice records from v2.x to v3.0 \r\n\r\n";
		static String NoticeString_WARNING=		"DBUpgrade: upgradeNotices, Success with warning to migrate and re-map all v2.x notice records from v2.x to v3.0 \r\n\r\n";
		static String ConfigString_SUCCESS=		"DBUpgrade: upgradeConfig, Success to migrate of all user configuration data from v2.x to v3.0 \r\n\r\n";
		static String ConfigString_WARNING=		"DBUpgrade: upgradeConfig, Success with warning to migrate of all user configuration data from v2.x to v3.0 \r\n\r\n";
		static String DSString_SUCCESS=			"DBUpgrade: upgradeDevices, Success to migrate of all devices records from v2.x to v3.0 \r\n\r\n";
		static String DSString_WARNING=			"DBUpgrade: upgradeDevices, Success with warning to migrate of all devices records from v2.x to v3.0 \r\n\r\n";
		static String DMString_SUCCESS=			"DBUpgrade: upgradeMISC, Success to migrate of all MISC records from v2.x to v3.0 \r\n\r\n";
		static String DMString_WARNING=			"DBUpgrade: upgradeMISC, Success with warning to migrate of all MISC records from v2.x to v3.0 \r\n\r\n";
		/**
		 * The Notice, Config and CMX pairs have no bracketed section marker above; only DC, DM, DS
		 * and DTM share a prefix with one.
		 */
		static String CMXString_SUCCESS =		"DBUpgrade: UpgradeThirdParty, Success to migrate of all Cluster Monitor records from v2.x to v3.0  \r\n\r\n";
		static String CMXString_WARNING=		"DBUpgrade: UpgradeThirdParty, Success with warningto migrate of all Cluster Monitor records from v2.x to v3.0  \r\n\r\n";
		static String DCString_SUCCESS=			"DBUpgrade: upgradeDC, Success to migrate of all data collection records from v2.x to v3.0 \r\n\r\n";
		static String DCString_WARNING=			"DBUpgrade: upgradeDC, Success with warning to migrate of all data collection records from v2.x to v3.0 \r\n\r\n";
}
