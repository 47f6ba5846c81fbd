-- The repository schema for PostgreSQL, read by MxSchemaFile (config/MxSetupRepository) as
-- database.props names it: one statement per object, each ended by ';' at the end of a line.
-- Identifiers are unquoted (folded to lower case) because the code spells them in mixed case.

create table hpmxSchemaVersion (schemaVersion int not null);

create table tableIndexes (indexKey varchar(64) primary key, indexValue int not null default 0);

-- devices and what is known about them
create table devices (DeviceKey int primary key, Name varchar(255) not null default '', Guid varchar(64) not null default '',
  Discovered bigint not null default 0, ProductSubType varchar(64) not null default '', ProductType int not null default 0,
  ProductTypeStr varchar(64) not null default '', ProductName varchar(255) not null default '', LockFlags int not null default 0,
  OverallStatus int not null default 0, MxGuid varchar(64), fullDNSName varchar(255) not null default '',
  timeStamp bigint not null default 0);

-- labels of devices.ProductType and ProductSubType by ordinal (NodeTypeMapper, NodeSubTypeMapper)
create table NodeTypesEnum (ordinal int primary key, label varchar(64) not null);

create table NodeSubTypesEnum (ordinal int primary key, label varchar(64) not null);

create table deviceNames (DeviceKey int primary key, nameSNMP varchar(255) not null default '',
  nameIPX varchar(255) not null default '', nameDMI varchar(255) not null default '',
  nameFullDNS varchar(255) not null default '', nameActiveDisc varchar(255) not null default '');

create table deviceMxObjValues (DeviceKey int primary key, createdBy varchar(255) not null default '',
  createdTime bigint not null default 0, modifiedBy varchar(255) not null default '', modifiedTime bigint not null default 0);

create table deviceProperties (DeviceKey int not null, PropertyName varchar(255) not null,
  PropertyValue varchar(2000) not null default '', primary key (DeviceKey, PropertyName));

create table devContainerAndRole (DeviceKey int primary key, EnclosureName varchar(255), RackName varchar(255),
  ContainerChain varchar(1024), ServerRole varchar(100));

create table DB_DeviceInfoEx (DeviceKey int primary key, UpdateTime timestamp, TotalMemory numeric(20) not null default 0,
  ProductName varchar(255) not null default '', ROMVersion varchar(80) not null default '',
  SerialNumber varchar(80) not null default '', ProductId varchar(32) not null default '',
  AssetTag varchar(100) not null default '', ClusterName varchar(255) not null default '',
  OSName varchar(100) not null default '', OSVersion varchar(100) not null default '',
  OSType varchar(100) not null default '', OSDescription varchar(100) not null default '',
  OSVendor varchar(100) not null default '', TrustStatus int not null default 0);

create table DB_DeviceInfo (DeviceKey int primary key, UpdateTime timestamp, Description varchar(200) not null default '',
  Contact varchar(200) not null default '', Location varchar(200) not null default '');

create table DB_DeviceCpu (DeviceKey int not null, UpdateTime timestamp, CpuIndex int not null,
  CpuName varchar(255) not null default '', CpuSpeed bigint not null default 0, primary key (DeviceKey, CpuIndex));

create table deviceProtocolInfo (DeviceKey int primary key, IPAddressable int not null default 0,
  IPXAddressable int not null default 0, SNMP int not null default 0, SNMPverStr varchar(64) not null default '',
  HTTP int not null default 0, DMI int not null default 0, DMIverStr varchar(64) not null default '',
  WBEM int not null default 0, WBEMVerStr varchar(64) not null default '', SSH int not null default 0,
  SSHVerStr varchar(255) not null default '', SMH int not null default 0, SMHVerStr varchar(64) not null default '',
  PrimaryAddress varchar(64) not null default '', WMIProxyID bigint not null default 0);

create table IPAddress (DeviceKey int not null, ipindex int not null default 0, IPAddress varchar(64) not null default '',
  IPAddressNumber bigint not null default 0, MACaddr varchar(64) not null default '',
  IPsubnetMask varchar(64) not null default '', IFType varchar(64) not null default '');

create table IPXAddress (DeviceKey int not null, IPXAddress varchar(64) not null default '', ipxIndex int not null default 0);

create table deviceSnmpSettings (DeviceKey int primary key, networkTimeout int not null default 0,
  networkRetries int not null default 0, icmpTimeout int not null default 0, icmpRetries int not null default 0,
  defaultProtoMask int not null default 0);

create table deviceUrls (DeviceKey int not null, UrlName varchar(255) not null default '', Url varchar(2000) not null default '',
  UrlDescription varchar(1000) not null default '');

create table deviceUrlTypes (UrlName varchar(255) primary key, UrlType int not null default 0, UserClass int not null default 0,
  UrlInfo varchar(1000) not null default '', UrlBuilder varchar(512) not null default '',
  UrlStatusSource varchar(512) not null default '');

create table device_associations (DeviceKey1 int not null, DeviceKey2 int not null, AssociationTypeNumber varchar(64) not null default '');

create table rackTopology (Encl_DeviceKey int primary key, Right_Neighbor_DeviceKey int not null default 0,
  Left_Neighbor_DeviceKey int not null default 0);

create table deviceDimensionInfo (DeviceKey int primary key, Slot int not null default 0, Height int not null default 0,
  Width int not null default 0, Depth int not null default 0, MaxNumItems int not null default 0,
  NumBladeSlotsUsed int not null default 0, SwitchesPresent int not null default 0, MaxNumItemsXDir int not null default 0,
  MaxNumItemsYDir int not null default 0, SlotsUsedXDir int not null default 0, SlotsUsedYDir int not null default 0,
  Source varchar(64) not null default '');

create table deviceLicenseInfo (DeviceKey int not null, urlName varchar(255) not null default '', keyVer varchar(64) not null default '',
  licKey varchar(255) not null default '', licType varchar(64) not null default '', licDate varchar(64) not null default '',
  collectDate timestamp);

create table lockdownStatus (DeviceKey int primary key, ldStatus int not null default 0);

create table deviceStatusValue (DeviceKey int not null, StatusSource varchar(255) default '',
  StatusValue int default 0);

create table deviceStatusSource (SourceId int primary key, Name varchar(255) default '',
  HandlerClassName varchar(512) default '');

create table ppaStatus (DeviceKey int not null, Status int not null default 0);

create table DC_DeviceDCState (DeviceKey int primary key, LastDCTimeStarted timestamp, LastDCTimeCompleted timestamp,
  LastDCTimeScheduled timestamp, DCFlags int not null default 0, collectionState int not null default 0);

create table DC_Output (DeviceKey int not null, PollId int not null default 0, IndexStr varchar(255) not null default '',
  DataValue varchar(2000) not null default '', DeletedFlag int not null default 0, UpdateTime timestamp);

create table SWComponentEvents (DeviceKey int not null, jobId varchar(255) not null default '', noticeId int not null default 0,
  statusType int not null default 0, statusValue int not null default 0, UpdateTime timestamp,
  logURL varchar(2000) not null default '');

create table management_processor_associations (DeviceKey int not null, MPDeviceKey int not null default 0);

-- alerts, tasks
create table notices (NoticeId int primary key, DeviceKey int default 0, NoticeType int default 0,
  Severity int default 0, State int default 0, Generated bigint default 0,
  Completed bigint default 0, ClearedTime bigint default 0, AssignedTo varchar(255) default '',
  Comments text default '', RelatedJobId varchar(255) default '');

create table noticeType (NoticeType int primary key, TypeId varchar(255) default '', TypeIdStr varchar(255) default '',
  ShortDescription varchar(1024) default '', LongDescription text default '',
  HandlerClassName varchar(512) default '', FormattingString text default '');

create table noticeDetails (NoticeId int not null, jobNoticeId int not null default 0, timeStamp timestamp,
  status int not null default 0, resourceId varchar(255) not null default '', details text not null default '');

create table noticeXMLData (noticeId int not null, XMLData bytea);

create table securityNoticesData (noticeId int not null, userName varchar(255) not null default '',
  ipAddress varchar(64) not null default '', deviceName varchar(255) not null default '');

create table cmEventText (NoticeId int not null, TextIndex int not null default 0, PropertyLabel text, NumOfParams int not null default 0,
  Param1 text, Param2 text, Param3 text, Param4 text, Param5 text);

create table trapData (rec_id int primary key, trap_id int default 0, notice_id int default 0,
  agent_address varchar(64) default '', community varchar(255) default '',
  enterprise varchar(255) default '', generic_id int default 0, specific_id int default 0,
  trap_time varchar(64) default '');

create table trapVarBindData (trap_rec_id int not null, vb_index int default 0, vb_instance int default 0,
  vb_oid varchar(255) default '', vb_type varchar(64) default '', vb_value text default '');

create table deviceStatusResults (noticeid int not null);

create table GC_TaskResults (DeviceKey int not null);

create table ServiceNotices (NoticeId int not null);

create table Groups (GroupId int primary key, Name varchar(255) not null default '');

create table Groupcontents (NoticeId int not null, GroupId int not null);

create table taskQueryContents (NoticeId int, DeviceKey int, TaskId int, OldFlag int);

-- MIBs, traps and system-type rules
create table trapItems (trap_id int primary key, trap_name varchar(255) default '',
  enterprise varchar(255) default '', generic_id int default 0, specific_id int default 0,
  severity int default 0, trap_handler varchar(512), description text default '');

create table trapItemsEx (trap_id int not null);

create table trapVarbinds (trap_id int not null, vb_index int not null default 0, mib_id int not null default 0);

create table trapSyntaxRanges (mib_id int not null, high_value bigint, low_value bigint);

create table mibItems (mib_id int primary key, mib_name varchar(255) default '', mib_oid varchar(255) default '',
  module_name varchar(255) default '', syntax varchar(255) default '', access varchar(64) default '',
  description text default '');

create table mibEnumXrefs (mib_id int not null, idx int not null default 0, enum_val bigint, enum_text varchar(255) not null default '');

create table mibIndexes (mib_id int not null, index_number int not null default 0, index_mib_id int not null default 0);

create table mibFiles (mib_file varchar(512) not null default '', module_name varchar(255) not null default '');

create table mibFilesEx (mib_file varchar(512) not null default '');

create table mibOSToVCOS (mibOS varchar(255) not null default '', vcOS varchar(255) not null default '');

create table stm_rules_snmp (sysObjectId varchar(255) not null default '', sysOIDRule int not null default 0,
  productType int not null default 0, productSubType int not null default 0, productModel varchar(255) not null default '',
  management_url varchar(1024) not null default '', management_url_desc varchar(1024) not null default '',
  OSName varchar(255) not null default '', OSVendor varchar(255) not null default '', OSRevision varchar(255) not null default '',
  MIB_OID varchar(255) not null default '', OIDDataType int not null default 0, OIDValue varchar(255) not null default '',
  OIDRule int not null default 0, priority int not null default 0, modified_by_user_flag char(1) not null default 'N',
  override_flag char(1) not null default 'N');

create table stm_rules_dmi (modified_by_user_flag char(1) not null default 'N', override_flag char(1) not null default 'N');

-- cluster monitor
create table clusterAlgorithm (ClusterAlgorithmClassName varchar(255) primary key, Sequence int not null default 0);

create table clusterDeviceCmx (DeviceKey int not null, CMX_TYPE int not null default 0);

create table clusterInfo (ClusterDeviceKey int primary key, ClusterType int not null default 0,
  ContactPerson varchar(255) not null default '', ContactPhone varchar(255) not null default '',
  ContactPager varchar(255) not null default '', ContactEmail varchar(255) not null default '',
  DialOutModem varchar(255) not null default '', DialInModem varchar(255) not null default '',
  ClusterLocation text not null default '', Applications text not null default '', Comments text not null default '',
  UpdateTime bigint not null default 0);

create table clusterNodeInfo (ClusterDeviceKey int not null, NodeDeviceKey int not null,
  ContactPerson varchar(255) not null default '', ContactPhone varchar(255) not null default '',
  ContactPager varchar(255) not null default '', ContactEmail varchar(255) not null default '',
  DialOutModem varchar(255) not null default '', DialInModem varchar(255) not null default '',
  Applications text not null default '', Comments text not null default '', UpdateTime bigint not null default 0,
  primary key (ClusterDeviceKey, NodeDeviceKey));

create table clusterType (ClusterType int primary key, ClusterDvUrlType varchar(255) not null default '',
  ClusterProdId varchar(255) not null default '', ClusterProdName varchar(255) not null default '',
  ClusterVendor varchar(255) not null default '', Description varchar(1024) not null default '',
  NodeDvUrlType varchar(255) not null default '');

create table cmxType (CMX_Type int primary key, CMX_Name varchar(255) not null default '', Alias varchar(255) not null default '',
  Description varchar(1024) not null default '', DeviceType int, ClusterType int, StatusProp int,
  PropertyURL varchar(1024), DataViewerURL varchar(1024), AggregationURL varchar(1024), DeviceSupportClass varchar(512),
  HasGlobalProperties int, HasNodalProperties int);

-- strings, UI, licensing, links
create table stringResource (id int primary key, ResourceClassName varchar(255) not null default '',
  subClass varchar(255) not null default '', resourceName varchar(255) not null default '', language varchar(16) not null default '');

create table stringTableLarge (id int primary key, LargeValue text not null default '');

create table menuElements (MenuId int not null default 0, ParentId int not null default 0, Name varchar(255) not null default '');

create table LMProductNameList (nameIndex int primary key, productName varchar(255) not null default '', keyDispose int not null default 0);

create table LMLicenseTypeList (lictypIndex int primary key, licenseType varchar(255) not null default '');

create table LMCertificateList (deviceKey varchar(32), deviceType varchar(255), deviceIP varchar(64), deviceSN varchar(255),
  nodeName varchar(255), licenseKey varchar(255), licenseKeyVer varchar(64), licenseTypeCode varchar(64),
  certificateDate varchar(64), certificateVersion varchar(64), productCode varchar(64), productVcode varchar(64),
  productName varchar(255), productVersion varchar(64), seatsMax varchar(32), seatsUsed varchar(32), daysMax varchar(32),
  daysUsed varchar(32), status varchar(64), collectDate varchar(64), source int);

create table db_ThirdPartyLink (category varchar(255) not null default '', linkName varchar(255) primary key,
  url varchar(2000) not null default '');

create table FolderQueryStatusPolicy (FolderId int not null default 0, Policy int not null default 0);

create table wmiProxy (ProxyId int primary key, Guid varchar(64) not null default '', IPAddress varchar(64) not null default '',
  Port int not null default 5989);

-- the object model
create table users (UserName varchar(255) primary key, GUID varchar(64) default '', FullRights int default 0,
  Privileges int default 0, IPRanges varchar(2000) default '', Locale varchar(32) default '',
  CreatedBy varchar(255) default '', CreatedTime bigint default 0,
  ModifiedBy varchar(255) default '', ModifiedTime bigint default 0);

create table authorizations (UserName varchar(255) default '', ToolBoxGUID varchar(64) default '',
  NodeGUID varchar(64) default '', NodeGroupName varchar(255) default '');

create table nodeGroups (GroupName varchar(255) primary key, GUID varchar(64) default '',
  Description varchar(1024) default '', CreatedBy varchar(255) default '', CreatedTime bigint default 0);

create table nodeGroupMembers (GroupName varchar(255) not null, NodeGUID varchar(64) not null);

create table queries (QueryId int primary key, Name varchar(255) default '', Category varchar(255) default '',
  QueryType int default 0, Hidden int default 0, Owner varchar(255) default '', CriteriaData bytea);

create table mxobjects (kind varchar(64) not null, name varchar(512) not null, data bytea, primary key (kind, name));

-- data collection definitions
create table DC_PolledItems (PollId int primary key, Description varchar(255) default '',
  SNMPOid varchar(255) default '', MIFFids varchar(255) default '', IndexInfo int default 0,
  PreferredProto int default 0, HistState int default 0, KeyDataFlag int default 0,
  KeyDataId int default 0, HandlerClass varchar(512) default '', HandlerInfo varchar(2000) default '',
  CimHandlerInfo varchar(2000) default '');

create table DC_Categories (ClassId int primary key, ClassName varchar(255) default '');

create table DC_CategoryItems (ClassId int not null, PollId int not null);

create table DC_EnumMap (EnumName varchar(255) default '', EnumKey varchar(255) default '',
  EnumValue varchar(1024) default '');

-- data-collection beans (persistencelayer.databean): one table per bean class, one column per
-- declared field
create table CIM_Chassis (Chassis_LUID bigint, nodeID bigint, snapshotID bigint, CreationClassName text,
  Tag text, dc_SystemCreationClassName text, dc_SystemName text, ChassisTypes smallint, TypeDescriptions text,
  Manufacturer text, Model text, SerialNumber text, Version text, SKU text, Depth int, Height int, Width int);

create table CIM_ComputerSystem (ComputerSystem_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, Name text, Caption text, Description text, PrimaryOwnerContact text,
  PrimaryOwnerName text, dc_Location text);

create table CIM_IPRoute (IPRoute_LUID bigint, nodeID bigint, snapshotID bigint, CreationClassName text,
  SystemName text, DestinationAddress text, DestinationMask text, NextHop text, Name text);

create table CIM_LogicalDevice (LogicalDevice_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, SystemName text, DeviceID text, Name text, Description text);

create table CIM_LogicalDisk (LogicalDisk_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, DeviceID text, SystemCreationClassName text, SystemName text, Name text,
  Description text, FileSystem text, Size bigint, FreeSpace bigint, BlockSize bigint, NumberOfBlocks bigint);

create table CIM_MediaAccessDevice (MediaAccessDevice_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, DeviceID text, Name text, SystemCreationClassName text, SystemName text,
  Description text, MaxMediaSize bigint);

create table CIM_NetworkAdapter (NetworkAdapter_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, SystemCreationClassName text, SystemName text, DeviceID text, Name text,
  Description text, PermanentAddress text, Speed bigint, FullDuplex boolean);

create table CIM_OperatingSystem (OperatingSystem_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, CSCreationClassName text, CSName text, Name text, Caption text, Description text,
  OSType smallint, dc_OSType text, OtherTypeDescription text, Version text, TotalVisibleMemorySize bigint,
  FreePhysicalMemory bigint, NumberOfProcesses bigint, NumberOfUsers bigint, LastBootUpTime text,
  LocalDateTime text);

create table CIM_PhysicalElement (PhysicalElement_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, Tag text, Name text, Manufacturer text, Model text, SerialNumber text, Version text,
  PartNumber text, dc_Type smallint, dc_TypeDescription text);

create table CIM_PhysicalMedia (PhysicalMedia_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, Tag text, Name text, Capacity bigint, MediaType smallint);

create table CIM_PhysicalMemory (PhysicalMemory_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, Tag text, Name text, Capacity bigint, Speed bigint, BankLabel text,
  MemoryType smallint);

create table CIM_PowerSupply (PowerSupply_LUID bigint, nodeID bigint, snapshotID bigint,
  CreationClassName text, SystemName text, DeviceID text, Name text, TotalOutputPower bigint);

create table CIM_Process (Process_LUID bigint, nodeID bigint, snapshotID bigint, CreationClassName text,
  CSCreationClassName text, CSName text, OSCreationClassName text, OSName text, Handle text, Name text,
  Priority bigint, ExecutionState smallint, dc_PercentCPU text, dc_RealMemory bigint);

create table CIM_Processor (Processor_LUID bigint, nodeID bigint, snapshotID bigint, CreationClassName text,
  SystemName text, DeviceID text, Name text, Family smallint, CurrentClockSpeed bigint, MaxClockSpeed bigint,
  Stepping text);

create table CIM_Rack (Rack_LUID bigint, nodeID bigint, snapshotID bigint, CreationClassName text, Tag text,
  Name text, SerialNumber text);

create table CIM_Sensor (Sensor_LUID bigint, nodeID bigint, snapshotID bigint, CreationClassName text,
  SystemName text, DeviceID text, Name text, SensorType smallint, CurrentReading bigint);

create table CIM_SoftwareElement (SoftwareElement_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  Version text, SoftwareElementState smallint, SoftwareElementID text, TargetOperatingSystem text,
  Manufacturer text, Description text, DeviceSW_Purpose smallint, DeviceSW_PurposeDescription text);

create table DC_ProliantHost (ProliantHost_LUID bigint, nodeID bigint, snapshotID bigint,
  dc_SystemCreationClassName text, dc_SystemName text, OverallCondition text, RomVersion text,
  ServerName text, AssetTag text, ProductID text, SystemUuid text, BootTime bigint, PowerOnHours int,
  HostType text, CpuCount int);

create table HPUX_BaseKernelParameter (BaseKernelParameter_LUID bigint, nodeID bigint, snapshotID bigint,
  Name text, Value text, Description text);

create table HPUX_Bundle (Bundle_LUID bigint, nodeID bigint, snapshotID bigint, Name text, Version text,
  Description text);

create table HPUX_DNSService (DNSService_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  SystemName text, Started boolean);

create table HPUX_Fileset (Fileset_LUID bigint, nodeID bigint, snapshotID bigint, Name text, Version text,
  Product text, State text);

create table HPUX_HFS (HFS_LUID bigint, nodeID bigint, snapshotID bigint, Name text, Root text,
  FileSystemSize bigint, AvailableSpace bigint);

create table HPUX_LogicalVolume (LogicalVolume_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  DeviceID text, VolumeGroup text, Size bigint);

create table HPUX_NISServerService (NISServerService_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  SystemName text, Started boolean);

create table HPUX_NTPService (NTPService_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  SystemName text, Started boolean);

create table HPUX_PhysicalVolume (PhysicalVolume_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  DeviceID text, VolumeGroup text, Size bigint);

create table HPUX_Product (Product_LUID bigint, nodeID bigint, snapshotID bigint, Name text, Version text,
  Vendor text, Description text);

create table HPUX_VolumeGroup (VolumeGroup_LUID bigint, nodeID bigint, snapshotID bigint, Name text,
  DeviceID text, Size bigint, FreeSpace bigint);

create table NodeSnapshot (nodeID bigint, snapshotID bigint, collectionDateTime bigint, status text,
  returnCode smallint);

create table Snapshot (snapshotID bigint, overallStatus text, collectionDateTime bigint);

-- reports
create table ReportCategories (CategoryId int primary key, CategoryName varchar(255) default '',
  DbViewName varchar(255) default '', DisplayName varchar(255) default '',
  DisplayLocale varchar(32) default '');

create table ReportItems (ItemId int primary key, CategoryId int default 0, ItemName varchar(255) default '',
  DbViewName varchar(255) default '', DbViewColumnName varchar(255) default '',
  DisplayName varchar(255) default '', DisplayLocale varchar(32) default '', AccessPrivilege int default 0);

create table Reports (ReportId int primary key, ReportName varchar(255) default '', QueryId int default 0,
  ViewOption varchar(255) default '', ItemList text default '');

create view R_Inventory as select devices.DeviceKey, devices.Name, DB_DeviceInfoEx.ProductName, DB_DeviceInfoEx.ProductId,
  DB_DeviceInfoEx.SerialNumber, DB_DeviceInfoEx.OSName, DB_DeviceInfoEx.OSVersion, DB_DeviceInfoEx.ROMVersion
  from devices left outer join DB_DeviceInfoEx on devices.DeviceKey = DB_DeviceInfoEx.DeviceKey;
