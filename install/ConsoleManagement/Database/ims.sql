-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order, then the product's own definition rows that a fresh
-- install has (pollers, storage catalogue, job types, agent timers and global settings, settings,
-- the agent consumer's lookups).

CREATE TABLE ac_alertlist (
  AlertID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ThresholdNumber INT,
  SystemID INT,
  AlertSent INT,
  PollID INT,
  TimePeriod DATETIME,
  AlertMessage TEXT,
  AlertType INT,
  NotifyID INT,
  TicketGenID INT,
  Uni_Number INT,
  AppLogID INT DEFAULT 0,
  AlarmStatus INT DEFAULT 0,
  SupressCount INT DEFAULT 0,
  DataID INT DEFAULT 0,
  DependentResourceStatus VARCHAR(1000) DEFAULT '',
  Description VARCHAR(1000),
  ThresholdCaption VARCHAR(500),
  AlertTag VARCHAR(500),
  Formula_Description VARCHAR(1000),
  AC_AlertID INT DEFAULT 0
);

CREATE TABLE ac_keys (
  SiteID INT NOT NULL PRIMARY KEY,
  StatusKey VARCHAR(10)
);

CREATE TABLE activethresholddetails (
  SiteID INT,
  DataID INT,
  ThresholdID INT,
  ThresholdNumber INT,
  UniqueParameter VARCHAR(500),
  Formula VARCHAR(10),
  Error VARCHAR(100),
  Warning VARCHAR(100),
  Info VARCHAR(100),
  ThresholdPriority INT DEFAULT 0,
  IsDynamicBaseline INT DEFAULT 0,
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  KEY (SiteID, DataID),
  KEY (DataID)
);

CREATE TABLE addm_application_details (
  DataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  ApplicationID INT,
  ApplicationName VARCHAR(255),
  Status INT DEFAULT 1,
  InstallationPath VARCHAR(1000),
  ProfileID VARCHAR(255) DEFAULT '',
  ResourceStatus INT DEFAULT 0
);

CREATE TABLE addm_application_details_data (
  SiteID INT,
  SystemID INT,
  DataID INT,
  DisplayTabID INT,
  GroupID INT,
  KeyName VARCHAR(255),
  KeyValue VARCHAR(1000)
);

CREATE TABLE addm_profiletocomponentmap (
  ProfileID INT,
  PollerID INT,
  AppCode INT
);

CREATE TABLE addm_resource (
  SiteID INT,
  SystemID INT,
  DataID INT,
  ProfileID INT,
  Status INT DEFAULT 0
);

CREATE TABLE agent_data_details (
  SiteID INT,
  SystemID INT,
  RefGUID VARCHAR(100),
  Data TEXT,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE agent_xmpp_ackdetail (
  SiteID INT,
  SystemID INT,
  Value INT,
  AgentType INT,
  Status INT DEFAULT 0,
  XMPPAckTime DATETIME,
  PRIMARY KEY (SiteID, SystemID, Value)
);

CREATE TABLE agentglobalprofile_detail (
  ProfileID INT NOT NULL,
  DetailID INT NOT NULL,
  Profilevalue VARCHAR(1000),
  SiteID INT DEFAULT 1,
  PRIMARY KEY (ProfileID, DetailID)
);

CREATE TABLE agentglobalprofile_master (
  ProfileID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SettingID INT NOT NULL,
  ProbeID INT,
  SiteID INT DEFAULT 1
);

CREATE TABLE agentglobalsettings_detail (
  SettingID INT NOT NULL,
  DetailID INT NOT NULL,
  DetailKey VARCHAR(100),
  PRIMARY KEY (SettingID, DetailID)
);

CREATE TABLE agentglobalsettings_master (
  SettingID INT NOT NULL PRIMARY KEY,
  SettingKey VARCHAR(100)
);

CREATE TABLE agentjobinfo (
  SiteID INT,
  SystemID INT,
  TimerID INT,
  Status INT DEFAULT 0,
  TimePeriod DATETIME,
  ProfileID VARCHAR(255),
  PRIMARY KEY (SiteID, SystemID, TimerID)
);

CREATE TABLE agentjobsdetails (
  AgentJobMasterID INT NOT NULL,
  AgentRefID VARCHAR(100),
  Status INT DEFAULT 0
);

CREATE TABLE agentjobsmaster (
  AgentJobMasterID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  Type INT
);

CREATE TABLE agenttaskconfigdetails (
  TaskConfigID INT,
  ConfigParamID INT,
  ConfigParamValue TEXT
);

CREATE TABLE agenttaskconfigmaster (
  TaskConfigID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  TaskID INT,
  TaskName VARCHAR(300)
);

CREATE TABLE agenttaskdata (
  TaskDataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  TaskID INT,
  TaskConfigID INT,
  SystemID INT,
  Status VARCHAR(50) DEFAULT 0,
  Description VARCHAR(2000),
  TimePeriod VARCHAR(50),
  UNIQUE KEY (SiteID, TaskID, TaskConfigID, SystemID)
);

CREATE TABLE agenttaskdetails (
  ConfigParamID INT NOT NULL PRIMARY KEY,
  ConfigKey VARCHAR(100)
);

CREATE TABLE agenttaskendpointdata (
  TaskDataID INT NOT NULL,
  SiteID INT NOT NULL,
  Model VARCHAR(300),
  SerialNumber VARCHAR(200),
  DeviceID VARCHAR(500),
  EjectState VARCHAR(50),
  Description VARCHAR(1000),
  TimePeriod DATETIME
);

CREATE TABLE agenttaskmaster (
  TaskID INT NOT NULL PRIMARY KEY,
  Version VARCHAR(50)
);

CREATE TABLE agenttimermaster (
  TimerID INT NOT NULL PRIMARY KEY,
  TimerName VARCHAR(100),
  Type INT DEFAULT 1,
  IsVisible INT DEFAULT 1,
  ConnectivitySettings INT DEFAULT 0,
  RootKey VARCHAR(255),
  SectionID INT,
  IsServiceCheckRequired INT DEFAULT 0,
  IsAgentServiceRestartRequired INT DEFAULT 0
);

CREATE TABLE agenttimerprofiledetails (
  SiteID INT,
  ProfileID INT,
  TimerID INT,
  TimerValue VARCHAR(1000),
  PRIMARY KEY (SiteID, ProfileID, TimerID)
);

CREATE TABLE agenttimerprofilemapping (
  SiteID INT,
  ProfileID INT,
  SystemID INT,
  Status INT DEFAULT 0,
  MappingID INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE agenttimerstatus (
  SiteID INT,
  ProfileID INT,
  TimerID INT,
  SystemID INT,
  Status INT DEFAULT 0,
  MappingID INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, TimerID)
);

CREATE TABLE agentupgradedetails (
  SiteID INT,
  SystemID INT,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE agentuploadinformer (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  FileName VARCHAR(500) NOT NULL,
  Status INT DEFAULT 0,
  InProcess INT DEFAULT 0,
  Startingtime VARCHAR(50),
  Uploadedtime VARCHAR(50),
  RetryCount INT DEFAULT 0,
  Checksum VARCHAR(100),
  ProcessStatus INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, FileName)
);

CREATE TABLE alertlist (
  AlertID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  AlertType INT,
  TimePeriod DATETIME,
  AlertMessage TEXT,
  PollID INT,
  DataID INT DEFAULT 0,
  ThresholdNumber INT,
  AssystAlertSent INT DEFAULT 0,
  AlertSent INT,
  NotifyID INT DEFAULT 0,
  TicketGenID INT,
  Uni_Number INT,
  AppLogID INT DEFAULT 0,
  SupressCount INT DEFAULT 0,
  AC_AlertID INT DEFAULT 0,
  InfoVal INT DEFAULT 0,
  AdditionalInfo VARCHAR(2000),
  DependentResourceStatus VARCHAR(1000) DEFAULT '',
  AC_ID INT DEFAULT 0,
  AckStatus INT DEFAULT 0,
  AckUser VARCHAR(100),
  ThresholdCaption VARCHAR(500),
  AlertTag VARCHAR(500),
  Formula_Description VARCHAR(1000)
);

CREATE TABLE alertlistarchive (
  AlertID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  AlertType INT,
  TimePeriod DATETIME,
  AlertMessage VARCHAR(2000),
  PollID INT,
  DataID INT DEFAULT 0,
  ThresholdNumber INT,
  AssystAlertSent INT DEFAULT 0,
  AckUser VARCHAR(100),
  InfoVal INT DEFAULT 0,
  AdditionalInfo VARCHAR(2000),
  DependentResourceStatus VARCHAR(1000) DEFAULT '',
  AC_ID INT DEFAULT 0,
  AC_AlertID INT DEFAULT 0,
  AppLogID INT DEFAULT 0,
  ResolveID INT DEFAULT 0,
  ResolveDuration INT DEFAULT 0,
  ParentID INT DEFAULT 0
);

CREATE TABLE alertlisttemp (
  SiteID INT,
  DataID INT,
  Dummy_DataID INT,
  ThresholdNumber INT,
  AlertSent INT DEFAULT 0,
  SystemID INT,
  AlertType INT,
  CurrentTolerence INT DEFAULT 1,
  LastTolerated DATETIME,
  KEY (DataID)
);

CREATE TABLE antivirusdatadetails (
  SiteID INT NOT NULL,
  AntiVirusColumnID INT NOT NULL,
  SystemID INT NOT NULL,
  Data VARCHAR(1000)
);

CREATE TABLE antivirusdatamaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  AVID INT,
  ScanEnabled VARCHAR(20),
  ProductUptoDate VARCHAR(20),
  Version VARCHAR(100),
  ProductName VARCHAR(200)
);

CREATE TABLE antivirusdetails (
  AntivirusColumnID INT NOT NULL PRIMARY KEY,
  AVID INT NOT NULL,
  AntivirusColumnName VARCHAR(100)
);

CREATE TABLE antivirusevent (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Category INT,
  EventCode BIGINT,
  RecordNumber BIGINT,
  Message TEXT,
  SourceName VARCHAR(200),
  TimeWritten VARCHAR(50),
  Type VARCHAR(50),
  CollectionTime DATETIME
);

CREATE TABLE antivirusservices (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ServiceName VARCHAR(200),
  Status VARCHAR(50),
  Caption VARCHAR(300)
);

CREATE TABLE application_profilevalues (
  SiteID INT DEFAULT 1,
  ProfileID INT,
  PollerID INT,
  PollerConfigID INT,
  ConfigParams VARCHAR(255),
  ProfileValues VARCHAR(1000),
  ADDMMandatoryStatus INT DEFAULT 0,
  ADDMQuery VARCHAR(255) DEFAULT ''
);

CREATE TABLE applicationdiscmaster (
  AppCode INT NOT NULL PRIMARY KEY,
  SensorName VARCHAR(255),
  nTimeOut INT DEFAULT 0
);

CREATE TABLE asset_additionalfields_master (
  FieldID INT NOT NULL PRIMARY KEY,
  FieldName VARCHAR(200)
);

CREATE TABLE asset_module_master (
  ModuleID INT NOT NULL PRIMARY KEY,
  ModuleName VARCHAR(100)
);

-- The asset's warranty and AMC dates, hardware, cost, make and purchase, read by the asset list's
-- global search (PurchaseDetails_List, frmGlobalSearch).
CREATE TABLE assetamc_warranty (
  AssetID INT NOT NULL,
  WarrantyStartDate DATE,
  WarrantyEndDate DATE,
  AMCStartDate DATE,
  AMCEndDate DATE,
  DeploymentDate DATE
);

CREATE TABLE assetcomponentfixedfields (
  FieldId INT NOT NULL PRIMARY KEY,
  ComponentID INT,
  FieldName VARCHAR(200),
  ColumnName VARCHAR(100)
);

CREATE TABLE assetcomponents (
  ComponentID INT NOT NULL PRIMARY KEY,
  ModuleID INT DEFAULT 1,
  ItemTypeID INT DEFAULT 0,
  TableName VARCHAR(100)
);

CREATE TABLE assetcontrolflow_master (
  AssetDetailsID INT NOT NULL PRIMARY KEY,
  ModuleID INT DEFAULT 1,
  FieldName VARCHAR(200)
);

CREATE TABLE assetcontrolflowdetails (
  AssetID INT NOT NULL,
  SiteID INT,
  AssetDetailsID INT,
  AssetValue VARCHAR(500)
);

CREATE TABLE assetcost_details (
  AssetID INT NOT NULL,
  AssetCost DECIMAL(15,2),
  CurrentCost DECIMAL(15,2),
  SalvageValue DECIMAL(15,2)
);

CREATE TABLE assetdetails (
  AssetID INT NOT NULL,
  SiteID INT,
  ItemDetailsID INT,
  AssetValue VARCHAR(500)
);

CREATE TABLE assetfixedfields (
  ModuleID INT NOT NULL,
  FieldID INT NOT NULL,
  ItemTypeID INT DEFAULT 0,
  FieldName VARCHAR(200),
  ColumnName VARCHAR(100) DEFAULT ''
);

CREATE TABLE assetflowdetails (
  FlowDetailsID INT NOT NULL PRIMARY KEY,
  Value VARCHAR(200)
);

CREATE TABLE assethardware_oscomponents (
  AssetID INT NOT NULL,
  Processor VARCHAR(200),
  RAMSize VARCHAR(100),
  HardDiskSize VARCHAR(100),
  OperatingSystem VARCHAR(200),
  BatterySerialNumber VARCHAR(100),
  DisplaySize VARCHAR(100),
  InternalStorage VARCHAR(100),
  ExternalStorageMake VARCHAR(200),
  ExternalStorageCapacity VARCHAR(100),
  OSVersion VARCHAR(100),
  IMEINumber VARCHAR(100),
  TotalPorts VARCHAR(100),
  ConnectivityType VARCHAR(100),
  PrinterType VARCHAR(100),
  PrintMode VARCHAR(100)
);

CREATE TABLE assetitemtype_details (
  ItemDetailsID INT NOT NULL PRIMARY KEY,
  ItemTypeID INT,
  ModuleID INT DEFAULT 1,
  FieldName VARCHAR(200)
);

CREATE TABLE assetitemtype_master (
  ItemTypeID INT NOT NULL PRIMARY KEY,
  ItemType VARCHAR(200),
  ModuleID INT DEFAULT 1,
  IsDisplay INT DEFAULT 1,
  AssetModule_ID INT DEFAULT 1
);

CREATE TABLE assetmake_manufacturer (
  AssetID INT NOT NULL,
  Manufacturer VARCHAR(200),
  Model VARCHAR(200),
  SerialNumber VARCHAR(200)
);

CREATE TABLE assetmaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  AssetNumber VARCHAR(100),
  UserID INT,
  Status INT DEFAULT 0,
  AssetID INT,
  ItemTypeID INT DEFAULT 0,
  FilterID INT DEFAULT 0,
  SystemName VARCHAR(200) DEFAULT '',
  Location INT DEFAULT 0,
  Department INT DEFAULT 0,
  SiteName INT DEFAULT 0,
  Project INT DEFAULT 0,
  ExtensionNo VARCHAR(50) DEFAULT '',
  ParentAsset INT DEFAULT 0,
  ischildAsset INT DEFAULT 0,
  mappingkeyvalueone VARCHAR(200) DEFAULT '',
  mappingkeyvaluetwo VARCHAR(200) DEFAULT '',
  IsArchived INT DEFAULT 0
);

CREATE TABLE assetpurchase (
  AssetID INT NOT NULL,
  Vendor VARCHAR(200),
  PurchaseDate DATE,
  PONumber VARCHAR(100),
  InvoiceNumber VARCHAR(100),
  InvoiceDate DATE,
  GRNNumber VARCHAR(100),
  GRNDate DATE
);

CREATE TABLE assetroleprivileges (
  AssetRoleID INT NOT NULL,
  ModuleID INT NOT NULL,
  AccessType INT DEFAULT 1,
  ItemTypeID INT NOT NULL
);

CREATE TABLE assetroles (
  AssetRoleID INT NOT NULL PRIMARY KEY,
  RoleName VARCHAR(100),
  InheritedFrom VARCHAR(10),
  ModuleID INT DEFAULT 1
);

CREATE TABLE assetusers (
  AssetRoleID INT NOT NULL,
  UserID INT NOT NULL
);

CREATE TABLE backupjobapproval (
  SiteID INT,
  SystemID INT,
  AbsolutePath VARCHAR(700),
  SourceType INT,
  RequestedTime DATETIME,
  UNIQUE KEY (SiteID, SystemID, AbsolutePath)
);

CREATE TABLE backupjobdetails (
  SiteID INT,
  SystemID INT,
  Schedularid INT,
  BackupStatus INT,
  ErrorDesc VARCHAR(2000),
  TimePeriod DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE backupsummary (
  SiteID INT,
  SystemID INT,
  CurrentUsage DOUBLE,
  IsThresholdBreached VARCHAR(20) DEFAULT 0,
  StorageQuota VARCHAR(50) DEFAULT '',
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE barcode_userdetails (
  userName VARCHAR(100) NOT NULL PRIMARY KEY,
  Password VARCHAR(500)
);

CREATE TABLE bsmrolebasedsystem_info (
  UserID INT NOT NULL,
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  RootID INT NOT NULL DEFAULT 0,
  CustomPoller INT NOT NULL DEFAULT 2,
  PRIMARY KEY (SiteID, SystemID, UserID, CustomPoller, RootID)
);

CREATE TABLE bsmuserdashboardmapping (
  MappingID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  UserID INT,
  DashboardName VARCHAR(200),
  RefreshInterval INT DEFAULT 0,
  MappedUsers VARCHAR(1000),
  CreatedTime DATETIME
);

CREATE TABLE business_event_details (
  EventID INT NOT NULL,
  DayOfWeek INT,
  StartTime TIME DEFAULT '00:00:00',
  EndTime TIME DEFAULT '23:59:59',
  KEY (EventID)
);

CREATE TABLE businessservicemaster (
  RuleID INT NOT NULL,
  SiteID INT NOT NULL,
  ResourceID INT
);

CREATE TABLE changelog (
  ChangeLogID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  SystemID INT,
  timeperiod DATETIME,
  TableID BIGINT,
  Alerttype INT,
  ChangeDescription TEXT,
  ChangeTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  Code INT,
  SuiteCode INT DEFAULT 0,
  IsAlertRequired INT DEFAULT 0
);

CREATE TABLE changelog_details (
  SiteId INT NOT NULL DEFAULT 1,
  ChangelogId BIGINT,
  ParamName VARCHAR(200),
  ParamValue VARCHAR(2000),
  ChangeLogStatus INT DEFAULT 0
);

CREATE TABLE changeloginfo (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ChageBits VARCHAR(255),
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE ci_relationship (
  sno INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ParentID INT,
  ChildID INT
);

CREATE TABLE computersystem (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Model VARCHAR(200),
  UserName VARCHAR(200),
  Manufacturer VARCHAR(200),
  NumberOfProcessors INT,
  NumberOfCores INT,
  NumberOfLogicalProcessors INT,
  HyperThreading INT
);

CREATE TABLE config_replication (
  ReplicationID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  Query TEXT,
  CreatedTime DATETIME,
  Status INT DEFAULT 0
);

CREATE TABLE configsettings (
  SettingKey VARCHAR(100) NOT NULL PRIMARY KEY,
  SettingValue VARCHAR(1000)
);

CREATE TABLE connectiondetails (
  AppCode INT,
  Port VARCHAR(20)
);

CREATE TABLE coredatapoints (
  SiteID INT DEFAULT 1,
  DataID INT,
  Data VARCHAR(1000),
  TimePeriod DATETIME,
  Day INT,
  IndexID INT DEFAULT 0,
  KEY (SiteID, DataID, TimePeriod),
  KEY (DataID, TimePeriod),
  KEY (DataID)
);

CREATE TABLE cp_coredatapoints (
  siteID INT NOT NULL,
  DataID INT NOT NULL,
  Data DOUBLE,
  TimePeriod DATETIME,
  IndexID INT,
  day INT,
  TimePeriod1 DATETIME,
  EventID INT DEFAULT 0,
  KEY (siteID, DataID)
);

-- HistoryDays and ForecastDays: the observed window and the forecast window of the rule, in days
-- (read by CapacityPlanningForecaster). BusinessHourProfile: comma list of EventIDs.
CREATE TABLE cp_master (
  RuleID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  siteID INT NOT NULL,
  RuleName VARCHAR(255),
  ForecastModel INT DEFAULT 1,
  HistoryDays INT DEFAULT 30,
  ForecastDays INT DEFAULT 7,
  BusinessHourProfile VARCHAR(500) DEFAULT '0',
  IsEnabled INT DEFAULT 1,
  JobScheduledType INT DEFAULT 0,
  SchedularInfoID INT DEFAULT 0,
  OnDemandJob INT DEFAULT 0,
  CurrentPollStatus INT DEFAULT 0,
  LastCalculatedTime DATETIME,
  LastScheduledTime DATETIME,
  ErrorDescription VARCHAR(500)
);

CREATE TABLE cp_sysinfo (
  RuleID INT NOT NULL,
  SiteID INT NOT NULL,
  MonitoringID INT NOT NULL,
  ParamID INT,
  UniqueParameter VARCHAR(500) DEFAULT 'ALL',
  IsCustomPoller INT DEFAULT 0,
  SystemStatus INT DEFAULT 0,
  SystemErrorDescription VARCHAR(500),
  KEY (RuleID, MonitoringID)
);

-- The points of one calculation: Type 0 observed (CollectionTime, CoreData), Type 1 wanted
-- (ForecastTime, ForecastData), per source DataID and business EventID (0: all hours).
CREATE TABLE cpdatacalulation_master (
  siteID INT NOT NULL,
  RuleID INT NOT NULL,
  SystemID INT NOT NULL,
  DataID INT,
  EventID INT DEFAULT 0,
  Type INT NOT NULL,
  CollectionTime DATETIME,
  CoreData DOUBLE,
  ForecastTime DATETIME,
  ForecastData DOUBLE,
  KEY (siteID, RuleID, SystemID, Type)
);

CREATE TABLE customclassinventoryinfo (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ConfigProfileID INT,
  AttributeName VARCHAR(300),
  DisplayName VARCHAR(300),
  AttributeValue VARCHAR(2000),
  ErrorDesc VARCHAR(1000)
);

CREATE TABLE customerdetails (
  SiteID INT NOT NULL PRIMARY KEY,
  Status INT DEFAULT 1
);

CREATE TABLE customermaster (
  CustomerID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CustomerName VARCHAR(200),
  AliasName VARCHAR(200),
  DBName VARCHAR(100),
  warfilename VARCHAR(200),
  CustomerStatus INT DEFAULT 0,
  AddonId INT DEFAULT 0,
  DBIPAddress VARCHAR(100),
  DBUID VARCHAR(100),
  DBPWD VARCHAR(500),
  DBPort VARCHAR(10)
);

CREATE TABLE custominventoryconfigdetails (
  SiteID INT,
  ConfigProfileID INT,
  HostProfileID INT,
  IsRegistry INT,
  RootName VARCHAR(255),
  KeyName VARCHAR(255),
  AttributeName VARCHAR(255),
  IsRecursive INT,
  WhereCondition VARCHAR(1000),
  DisplayName VARCHAR(255),
  ClassName VARCHAR(255),
  NameSpace VARCHAR(255)
);

CREATE TABLE custominventoryconfigmaster (
  SiteID INT,
  ConfigProfileID INT
);

CREATE TABLE customqueriesconfig (
  QueryID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Parameter VARCHAR(200),
  CustomQuery VARCHAR(4000),
  QueryColumns VARCHAR(500),
  SummarizationLevel INT DEFAULT 0,
  DefaultSchema VARCHAR(100)
);

CREATE TABLE customqueriesmapping (
  ResourceID INT,
  QueryID INT,
  IsRequiredForDC INT DEFAULT 1
);

CREATE TABLE datamaster (
  DataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  MonitoringID INT,
  ParamID INT,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0,
  TimePeriod DATETIME,
  KEY (SiteID, MonitoringID, ParamID)
);

CREATE TABLE db_mssql_instance_info (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Instance_Name VARCHAR(200),
  InstanceName VARCHAR(200),
  Version VARCHAR(100),
  Edition VARCHAR(200)
);

CREATE TABLE db_oracle_feature_usage (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Instance_Name VARCHAR(200),
  Name VARCHAR(200),
  Detected_Usages INT
);

CREATE TABLE db_oracle_installed_options (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Instance_Name VARCHAR(200),
  Parameter VARCHAR(200),
  Value VARCHAR(200)
);

CREATE TABLE db_oracle_instance_info (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Instance_Name VARCHAR(200),
  Version VARCHAR(100),
  Edition VARCHAR(200)
);

CREATE TABLE dcsystemmapping (
  DCID INT,
  SystemID INT NOT NULL,
  SiteID INT  DEFAULT 1,
  IsCustomPoller INT DEFAULT 0,
  MappedTime DATETIME,
  MappedBy INT DEFAULT 0,
  RuleID INT DEFAULT 0,
  TimePeriod DATETIME,
  PRIMARY KEY (DCID, SystemID)
);

CREATE TABLE departmentmaster (
  DepartmentID INT NOT NULL PRIMARY KEY,
  DepartmentName VARCHAR(200)
);

CREATE TABLE devicecategorymaster (
  DeviceCategoryID INT NOT NULL PRIMARY KEY,
  DeviceCategoryName VARCHAR(200),
  DeviceCategoryIcon VARCHAR(200)
);

CREATE TABLE devicecategorypollinterval (
  SiteID INT NOT NULL DEFAULT 1,
  DeviceCategoryID INT NOT NULL,
  InventoryPollInterval INT DEFAULT 86400,
  PingCollectionPollInterval INT,
  DeadNodeTimeInterval INT,
  PRIMARY KEY (SiteID, DeviceCategoryID)
);

CREATE TABLE devicedetails (
  SiteID INT,
  SystemID INT,
  Model VARCHAR(255),
  Manufacturer VARCHAR(255),
  firmware_version VARCHAR(255),
  DeviceDescription VARCHAR(255),
  serial_number VARCHAR(255),
  NVSRAMversion VARCHAR(255),
  AMWversion VARCHAR(255)
);

CREATE TABLE devicetypes (
  DeviceID INT NOT NULL PRIMARY KEY,
  ImageName VARCHAR(200),
  DeviceName VARCHAR(255),
  DeviceFilterID INT DEFAULT 0,
  Model VARCHAR(200),
  Description VARCHAR(200)
);

CREATE TABLE discoveryjobdetails (
  JobID INT,
  RuleID INT,
  ProbeID INT,
  IPAddress VARCHAR(64),
  Status INT DEFAULT 0,
  Description VARCHAR(1000),
  StartTime DATETIME,
  EndTime DATETIME
);

CREATE TABLE discoveryrulevalues (
  ProfileID INT,
  ColumnID INT,
  RuleValues VARCHAR(1000)
);

CREATE TABLE diskdrive (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Size BIGINT
);

CREATE TABLE escalation_details (
  SLA_ID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  Name VARCHAR(200),
  Description VARCHAR(1000),
  BusinessHrs_Profile INT DEFAULT 0,
  Holidays_Profile INT DEFAULT 0,
  ResolveTime VARCHAR(50),
  GraceTime VARCHAR(50),
  IsSLARuleActive INT DEFAULT 1
);

CREATE TABLE escalation_history (
  SLA_ID INT NOT NULL,
  ProblemID INT
);

CREATE TABLE escalation_lookup (
  SlaID INT NOT NULL,
  ProblemID INT NOT NULL,
  IsSLA_Breached INT DEFAULT 0
);

CREATE TABLE escalation_timeslots (
  SLA_ID INT NOT NULL,
  TimeSlot VARCHAR(100)
);

CREATE TABLE filetrawldata (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  TaskDataID INT NOT NULL,
  DirName VARCHAR(1000),
  FileName VARCHAR(1500),
  Size BIGINT,
  Version VARCHAR(100),
  Manufacturer VARCHAR(300)
);

CREATE TABLE getdata (
  SiteID INT NOT NULL,
  ModuleID INT NOT NULL,
  LInfo VARBINARY(512),
  PRIMARY KEY (SiteID, ModuleID)
);

CREATE TABLE groupdetail (
  GroupID INT NOT NULL,
  UserID INT NOT NULL
);

CREATE TABLE guestcdromdetails (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(500),
  Label VARCHAR(200),
  DeviceStatus VARCHAR(50),
  DeviceConnected VARCHAR(10),
  AllowedGuestControl VARCHAR(10)
);

CREATE TABLE guestcpualloc (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  CPUCount INT
);

CREATE TABLE guestdatastore (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Vmxpath VARCHAR(500),
  LogDirectory VARCHAR(500),
  SnapshotDirectory VARCHAR(500),
  SuspendDirectory VARCHAR(500)
);

CREATE TABLE guestharddisk (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(200),
  Label VARCHAR(200)
);

CREATE TABLE guestinfo (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  GuestName VARCHAR(200),
  OSType VARCHAR(200),
  LocationID VARCHAR(100)
);

CREATE TABLE guestmemoryalloc (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  MemoryAllocation BIGINT
);

CREATE TABLE guestnic (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(500),
  Label VARCHAR(200),
  MACAddressType VARCHAR(50),
  MACAddress VARCHAR(50),
  DeviceStatus VARCHAR(50),
  DeviceConnected VARCHAR(10),
  AllowedGuestControl VARCHAR(10)
);

CREATE TABLE guestvideocard (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(500),
  Label VARCHAR(200),
  Supported3d VARCHAR(10),
  NoDisplaySupported INT,
  VideoRamSize BIGINT
);

CREATE TABLE holidaysdetail (
  SLAID INT NOT NULL,
  HolidayDate DATE
);

CREATE TABLE hostcredentials (
  SiteID INT  DEFAULT 1,
  SystemID INT,
  DatacollectionType INT,
  CredentialProfileID INT,
  PRIMARY KEY (SiteID, SystemID, DatacollectionType)
);

CREATE TABLE imsagentdetails (
  SystemID INT NOT NULL PRIMARY KEY,
  XMPPUserStatus INT DEFAULT 0,
  SiteID INT DEFAULT 1,
  AgentVersion VARCHAR(50),
  LastCommunicated DATETIME,
  LogicalGroup VARCHAR(200),
  AgentAssetTag VARCHAR(200),
  IsLGServer INT DEFAULT 0,
  IsAATServer INT DEFAULT 0,
  ServerIP VARCHAR(100),
  DiscoveryRequired INT DEFAULT 0,
  UpdateATRequired INT DEFAULT 0,
  UpdateLGRequired INT DEFAULT 0
);

CREATE TABLE imsagentvncinfo (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  LocalInputsDisable INT DEFAULT 0,
  CustomMessage VARCHAR(1000),
  EnableUserAcceptance INT DEFAULT 0,
  Timeout INT DEFAULT 0,
  DefaultAction INT DEFAULT 0,
  Description VARCHAR(1000),
  VncSettingStatus INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE imsprofilemaster (
  ProfileID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  TableID INT,
  ProfileName VARCHAR(255),
  Status INT DEFAULT 1
);

CREATE TABLE imsprofilevalues (
  ProfileID INT,
  ColumnID INT,
  ProfileValues VARCHAR(1000),
  SiteID INT DEFAULT 1,
  KEY (ProfileID, ColumnID)
);

CREATE TABLE imstaskagentdetails (
  SiteID INT,
  SystemID INT,
  CurrentRunningVersion VARCHAR(50),
  Status INT,
  LastResponseTime DATETIME,
  Type INT,
  IsJobPosted INT DEFAULT 0
);

CREATE TABLE installedapps (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Code VARCHAR(100),
  IsSoftwareAddon INT DEFAULT 0,
  UnInstallString VARCHAR(2000),
  Classification INT DEFAULT 0,
  Status INT DEFAULT 1,
  TimePeriod DATETIME,
  Version VARCHAR(100),
  Vendor VARCHAR(300),
  InstalledDate VARCHAR(50),
  SystemComponent VARCHAR(20),
  WindowsInstaller VARCHAR(20),
  ReleaseType VARCHAR(100),
  ParentKeyName VARCHAR(300),
  ParentDisplayName VARCHAR(300),
  IsSoftwarePatch VARCHAR(20),
  IsOptionalFeature VARCHAR(20),
  OptionalFeatureStatus VARCHAR(50),
  InstallLocation VARCHAR(1000),
  EstimatedSize VARCHAR(50),
  GUID VARCHAR(200),
  ProductCodes VARCHAR(2000),
  LanguageCode VARCHAR(50),
  edition VARCHAR(200),
  detected_source INT DEFAULT 0,
  install_source_path VARCHAR(1000),
  software_architecture VARCHAR(20) DEFAULT 0,
  SuiteCode INT DEFAULT 0,
  ProductIdentificationCode VARCHAR(50),
  OSType INT DEFAULT 0
);

CREATE TABLE inventoryattributeschema (
  SchemaID INT NOT NULL PRIMARY KEY,
  AttributeID INT,
  TableName VARCHAR(255),
  ClassName VARCHAR(255),
  NameSpace VARCHAR(255),
  QueryColumn VARCHAR(255),
  QueryColumnsType VARCHAR(255),
  TableColumnsType VARCHAR(255),
  InventoryTableID INT,
  InventoryType INT,
  DataCollectionType INT,
  IsAttributeConsiderForDC INT DEFAULT 1,
  IsEnableForChangelog INT DEFAULT 0,
  IsEnableForPartialData INT DEFAULT 0,
  IsUniqueIDForInstance INT DEFAULT 0
);

CREATE TABLE inventoryconfigdetails (
  ConfigID INT,
  SchemaID INT,
  IsRequiredForCollection INT DEFAULT 1,
  IsVisible INT DEFAULT 1
);

CREATE TABLE inventoryconfigmaster (
  ConfigID INT NOT NULL PRIMARY KEY,
  ConfigurationName VARCHAR(255),
  ConfigurationDescription VARCHAR(1000)
);

CREATE TABLE inventorydevicetypemapping (
  ConfigID INT,
  DeviceID INT,
  DeviceCategoryID INT
);

CREATE TABLE inventorymaster (
  SystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  hostname VARCHAR(255),
  managenode INT DEFAULT 0,
  DataCollectionTime VARCHAR(50),
  IsInvNotified INT DEFAULT 0,
  IPAddress VARCHAR(100),
  DomainName VARCHAR(255),
  OSType VARCHAR(255),
  DeviceCategoryID INT DEFAULT 0,
  DeviceID INT DEFAULT 0,
  ConfigPoll INT DEFAULT 1,
  SystemStatus INT DEFAULT 0,
  BIOSSerialNo VARCHAR(255),
  DataCollectionType INT DEFAULT 0,
  DiscoveredTime DATETIME,
  OriginalHostName VARCHAR(255),
  FQDN VARCHAR(255) DEFAULT '',
  MACID VARCHAR(100) DEFAULT '',
  InventoryPollInterval INT DEFAULT 86400,
  IsVPNClient INT DEFAULT 0,
  HostNameUpdateStatus INT DEFAULT 0,
  SystemName VARCHAR(255),
  ProcessorID VARCHAR(255),
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionAttemptTime VARCHAR(50),
  ErrorDescription TEXT,
  IsIntelAMT INT DEFAULT 0,
  IntelAMTErrDesc VARCHAR(1000),
  IntelAMTDataCollectionTime VARCHAR(50),
  IntelAMTDataCollectionAttemptTime VARCHAR(50),
  IntelAMTDataCollectionStatus INT DEFAULT 0,
  IsDHCPEnabled INT DEFAULT 0,
  DefaultGateway VARCHAR(100),
  LatestDiscoveredTime DATETIME,
  OriginalDevicecategoryID INT DEFAULT 0,
  IsDomainController INT DEFAULT 0,
  IsVirtualMachine INT DEFAULT 0,
  IsDeviceBootEnable INT DEFAULT 0,
  InventoryDataCollectionStatus INT DEFAULT 0,
  ScriptDel INT DEFAULT 0,
  AddressWidth INT DEFAULT 0,
  ConfigProfileID INT DEFAULT 0,
  UserMappedProfile VARCHAR(255) DEFAULT 0,
  AgentVersion VARCHAR(50),
  UUID VARCHAR(100),
  Manufacturer VARCHAR(200),
  Model VARCHAR(200)
);

CREATE TABLE inventorymasteroperations (
  OperationID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  OperationType INT,
  Statement TEXT,
  OpertionTime DATETIME
);

CREATE TABLE inventorypartialdcinfo (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  InventoryTableID INT NOT NULL,
  ErrorDescription VARCHAR(2000),
  Status INT,
  TimePeriod DATETIME,
  LastSuccessfulDCTime DATETIME,
  PRIMARY KEY (SiteID, SystemID, InventoryTableID)
);

CREATE TABLE inventoryschedulerdatatable (
  SiteID INT,
  SystemID INT,
  InventoryType INT,
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionTime VARCHAR(50),
  DataCollectionAttemptTime VARCHAR(50),
  ErrorDescription VARCHAR(2000),
  ConfigID INT,
  InProgress INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, InventoryType)
);

CREATE TABLE inventorytablesdetails (
  AttributeID INT NOT NULL PRIMARY KEY,
  AttributeName VARCHAR(255),
  InventoryTableID INT,
  Description VARCHAR(1000),
  IsAttributeConsider INT DEFAULT 1
);

CREATE TABLE inventorytablesmaster (
  InventoryTableID INT NOT NULL PRIMARY KEY,
  InventoryTableName VARCHAR(255),
  Description VARCHAR(1000),
  IsVirtualTable INT DEFAULT 0,
  Priority INT DEFAULT 0
);

CREATE TABLE inventoryviewmaster (
  InventoryViewID INT NOT NULL PRIMARY KEY,
  InventoryLevel INT NOT NULL,
  Weightage INT DEFAULT 0,
  PredictingQuery VARCHAR(1000) NOT NULL
);

CREATE TABLE inventoryviewmapper (
  InventoryViewID INT NOT NULL PRIMARY KEY,
  IsVisible INT DEFAULT 1
);

CREATE TABLE inventoryviewdetails (
  InventoryViewConfigID INT NOT NULL PRIMARY KEY,
  InventoryViewID INT NOT NULL,
  DisplayTabName VARCHAR(100) NOT NULL
);

-- The inventory grid's columns (level 210) as a fresh install has them: the first six shown by
-- default, the others for a user's own choice (servicereqmaster_lookup.InvColLookup).
INSERT INTO inventoryviewmaster (InventoryViewID, InventoryLevel, Weightage, PredictingQuery) VALUES
 (1,210,1,'SELECT 1'),(2,210,2,'SELECT 1'),(3,210,3,'SELECT 1'),(4,210,4,'SELECT 1'),(5,210,5,'SELECT 1'),
 (6,210,6,'SELECT 1'),(7,210,7,'SELECT 1'),(8,210,8,'SELECT 1'),(9,210,9,'SELECT 1'),(10,210,10,'SELECT 1');
INSERT INTO inventoryviewmapper (InventoryViewID, IsVisible) VALUES (1,1),(2,1),(3,1),(4,1),(5,1),(6,1),(7,0),(8,0),(9,0),(10,0);
INSERT INTO inventoryviewdetails (InventoryViewConfigID, InventoryViewID, DisplayTabName) VALUES
 (1,1,'OS'),(2,2,'Processor'),(3,3,'Model'),(4,4,'Hard Disk(GB)'),(5,5,'RAM (MB)'),(6,6,'Status'),
 (7,7,'Logged in Users'),(8,8,'Processor Type'),(9,9,'BIOS Serial Number'),(10,10,'Device Category');

CREATE TABLE ipbreakdownlist (
  SiteID INT,
  ProfileID INT,
  IPAddress VARCHAR(100)
);

CREATE TABLE itom_property_details (
  PropertyID INT NOT NULL,
  PropertyName VARCHAR(100) NOT NULL,
  PropertyValue VARCHAR(1000),
  PRIMARY KEY (PropertyID, PropertyName)
);

CREATE TABLE jobcategorydetails (
  JobCategoryID INT,
  JobTypeID INT
);

CREATE TABLE jobdetails (
  JobID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  SystemID INT,
  JobTypeID INT,
  Status INT DEFAULT 0,
  StatusDescription VARCHAR(1000),
  FinishedTime DATETIME,
  JobPriority INT DEFAULT 0,
  TaskID INT DEFAULT 0,
  ErrorLookupID INT DEFAULT 0,
  LastAttemptTime DATETIME,
  RetryCount INT DEFAULT 0,
  ScheduleTime VARCHAR(50),
  SubmissionTime VARCHAR(50),
  InventoryType INT,
  KEY (SiteID, SchedularID, JobID)
);

CREATE TABLE jobdetails_notifier (
  Sno INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SchedularID INT,
  JobId INT,
  status INT,
  StatusDescription VARCHAR(1000),
  isnotified INT DEFAULT 0
);

CREATE TABLE jobsmaster (
  SchedularID INT NOT NULL,
  SiteID INT NOT NULL,
  JobName VARCHAR(255),
  JobScheduledType INT DEFAULT 0,
  ScheduledTime DATETIME,
  MaxRetryCount INT DEFAULT 0,
  PRIMARY KEY (SiteID, SchedularID)
);

CREATE TABLE jobsmasterdetail (
  SiteID INT,
  SchedularID INT,
  SystemID INT
);

CREATE TABLE jobsmasterlookup (
  SiteID INT,
  SchedularID INT,
  TaskID INT DEFAULT 0,
  JobParamID INT,
  JobParamValue TEXT
);

CREATE TABLE jobstatusinfo (
  AlertID INT,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Type INT,
  PackageName VARCHAR(200),
  SoftwareName VARCHAR(300),
  ScheduleTime DATETIME,
  FinishedTime DATETIME,
  Status INT,
  AlertMessage VARCHAR(2000),
  StatusDescription VARCHAR(1000),
  IsCustomPoller INT DEFAULT 0
);

CREATE TABLE jobtypedetail (
  JobTypeID INT,
  JobParamID INT,
  ParamNames VARCHAR(255),
  ParamTypes VARCHAR(255),
  HtmlContentType INT DEFAULT 0
);

CREATE TABLE jobtypemaster (
  JobTypeID INT NOT NULL PRIMARY KEY,
  JobName VARCHAR(200),
  ConsiderSelectedSystemsForJobs INT DEFAULT 0,
  DCType INT DEFAULT 0,
  IsMapProfileTabRequired INT DEFAULT 0,
  ProfileTypeIDs VARCHAR(255)
);

CREATE TABLE latearrv_coredatapoints (
  Sno INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Query TEXT,
  Type INT DEFAULT 0,
  CollectionTime DATETIME,
  IsSummExpired INT DEFAULT 0,
  IsReplExpired INT DEFAULT 0,
  TimePeriod DATETIME
);

CREATE TABLE locationviewdetails (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  LocationID INT NOT NULL DEFAULT 0,
  RootID INT NOT NULL DEFAULT 0,
  Type INT NOT NULL DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, Type, RootID)
);

CREATE TABLE locationviewmaster (
  LocationID INT NOT NULL PRIMARY KEY,
  LocationName VARCHAR(200),
  LocationParent INT,
  RootID INT,
  OUPath VARCHAR(1000)
);

CREATE TABLE loganalyzer_customlogsettings (
  ID INT NOT NULL,
  SiteID INT NOT NULL,
  Title VARCHAR(200)
);

CREATE TABLE loganalyzer_filtersettings (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE loganalyzer_notification_details (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  alertID INT NOT NULL,
  table_type INT NOT NULL,
  macro_id VARCHAR(100),
  macro_Value TEXT
);

CREATE TABLE loganalyzer_outputsettings (
  SiteID INT NOT NULL PRIMARY KEY,
  loganalyzerstate INT DEFAULT 0,
  eshostname VARCHAR(200),
  esclustername VARCHAR(200),
  esclusterPort VARCHAR(10),
  SSLEnabled INT DEFAULT 0,
  purgeinterval INT DEFAULT 30,
  lastpurgedate VARCHAR(20) NOT NULL DEFAULT '',
  dailybackupstate INT DEFAULT 0,
  lastbackupdate VARCHAR(20) NOT NULL DEFAULT ''
);

CREATE TABLE loganalyzer_processmaster (
  ProcessType INT NOT NULL,
  ProbeType INT NOT NULL,
  Port INT,
  PRIMARY KEY (ProcessType, ProbeType)
);

CREATE TABLE loganalyzer_thresoldactiondetails (
  SiteID INT NOT NULL,
  RuleID INT NOT NULL,
  ThresholdNo INT NOT NULL,
  CalculationCriteria INT,
  ConditionValue DOUBLE,
  ToleranceCount INT DEFAULT 0,
  ConditionInterval INT DEFAULT 5,
  NotificationID INT DEFAULT 0,
  NotificationTemplate TEXT,
  TicketGenID INT DEFAULT 0,
  Tolerated INT DEFAULT 0,
  MaxNetworkTransSpeed DOUBLE DEFAULT 0,
  Severity INT,
  PollState INT DEFAULT 0,
  PollStartTime DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',
  PollFinishTime DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',
  PRIMARY KEY (SiteID, RuleID, ThresholdNo)
);

CREATE TABLE loganalyzer_thresoldmaster (
  SiteID INT NOT NULL,
  RuleID INT NOT NULL,
  RuleName VARCHAR(200),
  Type INT NOT NULL,
  IsDefault INT DEFAULT 0,
  ProfileStatus INT DEFAULT 1,
  AlertCriteria INT,
  Port VARCHAR(1000) NOT NULL DEFAULT '',
  IP VARCHAR(2000) NOT NULL DEFAULT '',
  IPType INT DEFAULT 0,
  PRIMARY KEY (SiteID, RuleID)
);

CREATE TABLE loganalyzer_thresoldsystemdetails (
  SiteID INT NOT NULL,
  RuleID INT NOT NULL,
  SystemID INT NOT NULL,
  PRIMARY KEY (SiteID, RuleID, SystemID)
);

CREATE TABLE logmonlocationmaster (
  CollectorID INT NOT NULL PRIMARY KEY,
  EventLogEnabled INT DEFAULT 0,
  ArchivalPath VARCHAR(1000)
);

CREATE TABLE lookuptablesdetail (
  TableID INT,
  Value INT,
  Meaning VARCHAR(500) DEFAULT '',
  Description VARCHAR(200),
  PRIMARY KEY (TableID, Value, Meaning)
);

CREATE TABLE macro_static_grid (
  MacroID INT NOT NULL,
  ColumnID INT NOT NULL,
  RowID INT NOT NULL,
  Query VARCHAR(2000),
  QueryBased INT DEFAULT 0,
  Editable INT DEFAULT 0,
  Colour VARCHAR(50),
  Style VARCHAR(200)
);

CREATE TABLE macrodetails_calendarevent_griddata (
  MacroId INT NOT NULL,
  ColumnOrder INT NOT NULL,
  ColumnName VARCHAR(200),
  ColumnType VARCHAR(50),
  ColumnMacroId INT DEFAULT 0,
  ColumnWidth VARCHAR(20)
);

CREATE TABLE macrodetails_griddata (
  MacroId INT NOT NULL,
  ColumnOrder INT NOT NULL,
  ColumnName VARCHAR(200),
  ColumnType VARCHAR(50),
  ColumnMacroId INT DEFAULT 0,
  ColumnWidth VARCHAR(20)
);

CREATE TABLE macromaster (
  MACROID INT NOT NULL PRIMARY KEY,
  MACRO_NAME VARCHAR(200),
  MACRO_HTML_TYPE INT DEFAULT 1,
  IscalendarEventColumn INT DEFAULT 0,
  Macro_Asset_Module_ID INT DEFAULT 0
);

CREATE TABLE mappedagents (
  SiteID INT,
  MasterAgentID INT,
  SystemID INT,
  MasterConnectivity INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE masteragent (
  MasterAgentID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  IPAddress VARCHAR(100),
  Bandwidth VARCHAR(50)
);

CREATE TABLE mcafee_agent (
  ProfileID INT NOT NULL,
  AgentName VARCHAR(255),
  AgentIPAddress VARCHAR(64),
  Version VARCHAR(64),
  GUID VARCHAR(64),
  LastUpdatedTime DATETIME,
  IsUptoDate INT,
  KEY (ProfileID)
);

CREATE TABLE mcafee_agentdetails (
  ProfileID INT NOT NULL,
  GUID VARCHAR(64),
  ProductName VARCHAR(255),
  Version VARCHAR(64),
  DATDate VARCHAR(64),
  InstalledDate DATETIME,
  ExpiredDate DATETIME,
  InstalledPath VARCHAR(512),
  KEY (ProfileID)
);

CREATE TABLE mcafee_config (
  ProfileID INT NOT NULL PRIMARY KEY,
  IPAddress VARCHAR(255),
  Port VARCHAR(10),
  DBName VARCHAR(128),
  UserName VARCHAR(128),
  Password VARCHAR(512)
);

CREATE TABLE mcafee_server (
  profileID INT NOT NULL,
  DNSName VARCHAR(255),
  ServerIPAddress VARCHAR(64),
  ePOVersion VARCHAR(64),
  LastUpdatedTime DATETIME,
  KEY (profileID)
);

CREATE TABLE mcafee_server_details (
  ProfileID INT NOT NULL,
  ProductName VARCHAR(255),
  Version VARCHAR(64),
  KEY (ProfileID)
);

CREATE TABLE mcafeeconfig_master (
  ProfileID INT NOT NULL PRIMARY KEY,
  Status INT DEFAULT 0,
  LastCollectionTime DATETIME,
  LastAttemptTime DATETIME,
  TimeInterval INT DEFAULT 86400,
  IsEnabled INT DEFAULT 1,
  ErrorDescription VARCHAR(500)
);

CREATE TABLE method_mapping (
  MappingID INT NOT NULL PRIMARY KEY,
  MethodName VARCHAR(200)
);

-- Lists of named values by list (MID): 3 the asset projects, 7 the asset sites (PurchaseDetails_List).
CREATE TABLE misc_details (
  MID INT NOT NULL,
  CategoryID INT NOT NULL,
  CategoryValue VARCHAR(255),
  PRIMARY KEY (MID, CategoryID)
);

CREATE TABLE mobile_dashboard (
  chartID VARCHAR(100) NOT NULL PRIMARY KEY,
  chartName VARCHAR(200),
  query VARCHAR(2000)
);

CREATE TABLE msp_userdetails (
  userName VARCHAR(100) NOT NULL PRIMARY KEY,
  Password VARCHAR(500)
);

CREATE TABLE networkadapter (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Caption VARCHAR(300),
  Alias VARCHAR(300)
);

CREATE TABLE nodediscoveryerrors (
  SiteID INT,
  SystemID INT,
  RuleID INT,
  DataCollectionType INT,
  ProfileID INT,
  Error TEXT
);

CREATE TABLE notify_packagedetails (
  NotifyID INT NOT NULL,
  SiteID INT NOT NULL,
  PackageName VARCHAR(200)
);

CREATE TABLE password_vault_configuration (
  siteId INT,
  ipAddress VARCHAR(100),
  port INT,
  isSSL INT DEFAULT 0,
  auth_key VARCHAR(500),
  auth_token VARCHAR(500)
);

CREATE TABLE password_vault_integration (
  profileId INT,
  vault_profileId INT,
  profile_type INT
);

CREATE TABLE password_vault_mapping (
  reference_id INT,
  response_field VARCHAR(200),
  Profile_Type INT,
  PRIMARY KEY (Profile_Type, reference_id)
);

CREATE TABLE password_vault_profile (
  profileId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  timeOut INT DEFAULT 30,
  profile_type INT DEFAULT 0
);

CREATE TABLE patch_customizecolumns (
  UserName VARCHAR(100) NOT NULL PRIMARY KEY,
  ColumnNames VARCHAR(1000)
);

CREATE TABLE patch_details (
  PatchID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  BulletinID VARCHAR(100),
  KBArticleID VARCHAR(255),
  UpdateID VARCHAR(255),
  Title VARCHAR(1000),
  Description TEXT,
  Product VARCHAR(500) DEFAULT '',
  UpdateClassification VARCHAR(200) DEFAULT '',
  Severity VARCHAR(100) DEFAULT '',
  InfoURL VARCHAR(1000),
  SupportURL VARCHAR(1000),
  RebootBehavior VARCHAR(100),
  UninstallNotes TEXT,
  SizeInBytes VARCHAR(50),
  Size VARCHAR(50),
  ApprovalStatus INT DEFAULT 0,
  DatePosted VARCHAR(50),
  OSType VARCHAR(100) DEFAULT '',
  IsThirdParty INT DEFAULT 0,
  IsTPPM INT DEFAULT 0,
  modifiedTime VARCHAR(30)
);

CREATE TABLE patch_downloads (
  PatchID INT NOT NULL,
  DownloadURL VARCHAR(2000),
  Size VARCHAR(50),
  DownloadLocation VARCHAR(1000),
  Comments VARCHAR(1000)
);

CREATE TABLE patch_jobdetails (
  Sno INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  PatchID INT,
  ParentSchedularID INT DEFAULT 0,
  InternalStatus INT DEFAULT 0,
  Status VARCHAR(500),
  ScheduleTime DATETIME,
  StartTime DATETIME,
  InitiatedTime DATETIME,
  CompletionTime DATETIME,
  RebootRequired INT DEFAULT 0,
  Retries INT DEFAULT 0,
  IsMasterAgentDownload INT DEFAULT 0,
  FinishTime VARCHAR(50),
  ErrorDescription VARCHAR(2000),
  Time VARCHAR(50)
);

CREATE TABLE patch_report (
  SiteID INT DEFAULT 1,
  SystemID INT,
  PatchID INT,
  Installed INT DEFAULT 0,
  Status VARCHAR(100) DEFAULT 0,
  UNIQUE KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE patch_scan (
  SiteID INT DEFAULT 1,
  SystemID INT,
  PatchID INT,
  Time VARCHAR(50),
  UNIQUE KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE patch_summary (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ProfileID INT DEFAULT 0,
  Status INT DEFAULT 0,
  ScanResult VARCHAR(1000),
  LastScanned DATETIME,
  InitiatedTime DATETIME,
  Retries INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE perf_instance (
  SiteID INT,
  UID INT,
  InstanceName VARCHAR(255),
  Enabled INT DEFAULT 1
);

CREATE TABLE perf_poller (
  SiteID INT,
  SystemID INT,
  PollerID INT,
  UID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  PollInterval INT
);

CREATE TABLE perfcollectiondetails (
  SystemID INT,
  PollerID INT,
  CurrentPollStatus INT DEFAULT 0,
  PerfCollectionStatus INT DEFAULT 0,
  PerfErrorDescription VARCHAR(1000),
  PerfLastCollectionTime DATETIME,
  PerfLastCollectionAttemptTime DATETIME,
  SiteID INT  DEFAULT 1,
  PRIMARY KEY (SiteID, SystemID, PollerID)
);

CREATE TABLE perfcumulativediskio (
  SiteID INT NOT NULL,
  ResourceID INT NOT NULL,
  ParamCode INT NOT NULL,
  IsCustom INT NOT NULL DEFAULT 0,
  Instance VARCHAR(200) NOT NULL,
  CumulativeValue DOUBLE NOT NULL,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, ResourceID, ParamCode, IsCustom, Instance)
);

CREATE TABLE perfinstance_collectiondetails (
  SiteID INT,
  SystemID INT,
  PollerID INT,
  UniqueParameter VARCHAR(500),
  CollectionStatus INT DEFAULT 0,
  ErrorDescription VARCHAR(1000),
  LastCollectionTime DATETIME,
  LastCollectionAttemptTime DATETIME,
  PollInterval INT,
  CurrentPollStatus INT DEFAULT 0
);

CREATE TABLE performanceattributeschema (
  PollerID INT,
  AttributeName VARCHAR(200),
  QueryColumns VARCHAR(500),
  DerivationLevel TINYINT(1) DEFAULT 0,
  DataDerivationQuery VARCHAR(4000),
  SummarizationLevel INT DEFAULT 0,
  IsFormulaRequired INT DEFAULT 0,
  IsRequiredforDC INT DEFAULT 1,
  ParamID INT,
  UniqueID INT DEFAULT 0,
  ClassName VARCHAR(200),
  IsDataInsertionReq INT DEFAULT 1,
  KEY (ParamID, PollerID)
);

CREATE TABLE performanceattributeschema_retrieval (
  PollerID INT,
  MacroName VARCHAR(100),
  ClassName VARCHAR(500),
  QueryColumnName VARCHAR(200),
  OperationType INT DEFAULT 0,
  IsComposite INT DEFAULT 0,
  CompositeColumn VARCHAR(200),
  WhereCondition VARCHAR(500),
  Value VARCHAR(200)
);

CREATE TABLE physicalmemory (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Capacity BIGINT
);

CREATE TABLE pingcollectiondetails (
  SystemID INT NOT NULL PRIMARY KEY,
  IsNodeDead INT DEFAULT 0,
  LastResponseTime DATETIME,
  SiteID INT,
  PingCollectionAttemptTime DATETIME,
  PingCollectionStatus INT DEFAULT 0,
  PingCollectionPollInterval INT DEFAULT 0,
  DeadNodeTimeInterval INT DEFAULT 0,
  DeleteNodeResetTime DATETIME,
  ReversePingStatus INT DEFAULT 0
);

CREATE TABLE plannedmaintenance (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  StartTime DATETIME NOT NULL,
  EndTime DATETIME NOT NULL
);

CREATE TABLE pm_deploysummary (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  DeployStatus INT DEFAULT 0,
  DeployResult VARCHAR(1000),
  RetryCount INT DEFAULT 0,
  DeployInitiatedTime VARCHAR(50),
  DeployCompletionTime DATETIME,
  Priority INT DEFAULT 0
);

CREATE TABLE pm_mappedostype (
  SiteID INT,
  SystemID INT,
  OSID INT,
  SubProfileID INT DEFAULT 0,
  ProxyProfileID INT DEFAULT 0,
  InitFlag INT DEFAULT 0,
  IsSubscribed INT DEFAULT 0,
  OSVersion VARCHAR(100),
  IsCriticalSystem INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE pm_patch_dependencies (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  UrlID INT NOT NULL
);

CREATE TABLE pm_patch_urls (
  UrlID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  Package_URL VARCHAR(2000)
);

CREATE TABLE pm_patchdetails (
  PatchID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  OSID INT,
  PackageName VARCHAR(500),
  Version VARCHAR(200),
  isApproved INT DEFAULT 0
);

CREATE TABLE pm_scandetails (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  IsInstalled INT DEFAULT 0
);

CREATE TABLE pm_scansummary (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ScanResult INT,
  ScanStatus VARCHAR(1000),
  ScanInitiatedTime VARCHAR(50),
  LastScannedTime DATETIME,
  LastSuccessfulScanTime DATETIME,
  MissingPatches INT,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE policyanalyzerpackage (
  SiteID INT,
  OSType INT,
  FileName VARCHAR(255),
  CheckSum VARCHAR(100)
);

CREATE TABLE policycustommapping (
  SiteID INT,
  SystemID INT,
  PolicyID INT
);

CREATE TABLE policycustompackage (
  PolicyID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  PolicyName VARCHAR(300)
);

CREATE TABLE policydata (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PCID INT NOT NULL,
  CollectionID INT,
  Status INT,
  IsCustomPolicy INT DEFAULT 0,
  PolicyID INT DEFAULT 0
);

CREATE TABLE policystatus (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PolicyID INT NOT NULL,
  IsCustomPolicy INT DEFAULT 0,
  CollectionStatus INT,
  Description VARCHAR(1000),
  TotalRules INT DEFAULT 0,
  PassedRules INT DEFAULT 0,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, PolicyID)
);

CREATE TABLE pollercategorydetails (
  PollerID INT,
  PollerCategoryID INT,
  PollerGroupID INT,
  PRIMARY KEY (PollerID, PollerCategoryID)
);

CREATE TABLE pollercategorymaster (
  PollerCategoryID INT NOT NULL PRIMARY KEY,
  PollerName VARCHAR(100)
);

CREATE TABLE pollerconfigdetail (
  PollerConfigID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  PollerID INT,
  ConfigParams VARCHAR(200)
);

CREATE TABLE pollerdetail (
  PollerID INT,
  SiteID INT,
  ParamID INT NOT NULL AUTO_INCREMENT,
  Parameter VARCHAR(255),
  UnitsType VARCHAR(100),
  IsParamInstanceBased INT DEFAULT 0,
  KEY (ParamID)
);

CREATE TABLE pollermaster (
  PollerID INT NOT NULL,
  SiteID INT,
  PollerType VARCHAR(200),
  IsInstanceBased INT DEFAULT 0,
  IsSchemaRequired TINYINT(1) DEFAULT 0,
  PollerName VARCHAR(200),
  PRIMARY KEY (PollerID, SiteID)
);

CREATE TABLE prevent_jobslist (
  JobTypeID INT NOT NULL PRIMARY KEY,
  TimeInterval INT
);

CREATE TABLE probemaster (
  ProbeID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  ProbeName VARCHAR(255)
);

CREATE TABLE probescheduledetail (
  ProbeID INT,
  TaskTypeID INT,
  TaskCategoryID INT DEFAULT 0,
  ProbeSchedulerID INT,
  MonitoringID INT DEFAULT 0,
  Scheduletime DATETIME,
  SiteID INT
);

CREATE TABLE processor (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Name VARCHAR(300),
  AddressWidth INT,
  DeviceID VARCHAR(50),
  NumberOfCores INT,
  NumberOfLogicalProcessors INT
);

CREATE TABLE productkeyconfiguration (
  ProductConfigID INT,
  RegClassName VARCHAR(500),
  ProductName VARCHAR(255),
  ProductKeyParam VARCHAR(255),
  Version VARCHAR(100),
  RootName VARCHAR(255),
  CollectionType INT,
  EncryptionType INT,
  UseRegEx INT DEFAULT 0,
  IsPredefiened INT DEFAULT 0,
  Conditions VARCHAR(1000),
  Status INT DEFAULT 1
);

CREATE TABLE registryinventoryinfo (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ConfigProfileID INT,
  KeyName VARCHAR(1000),
  KeyValue VARCHAR(300),
  KeyData VARCHAR(2000)
);

CREATE TABLE report_accesscontrol (
  ReportID INT NOT NULL,
  ReportType INT NOT NULL,
  AccessCategory INT NOT NULL,
  AccessTo VARCHAR(100) NOT NULL
);

CREATE TABLE report_table (
  ReportTemplete VARCHAR(200) NOT NULL PRIMARY KEY,
  ParamID VARCHAR(100),
  PollerID INT
);

CREATE TABLE reportinstances (
  ReportID INT NOT NULL,
  PollerID INT,
  InstanceName VARCHAR(500),
  Type INT
);

CREATE TABLE reporttable_lookup (
  ReportID INT NOT NULL,
  ScopeID INT,
  SiteID VARCHAR(100),
  Report_Values VARCHAR(2000)
);

CREATE TABLE resource_details (
  ResourceID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ResourceName VARCHAR(255),
  SiteID INT DEFAULT 1,
  PollerCategoryID INT,
  PollStatus INT DEFAULT 0,
  PollCollectionStatus INT DEFAULT 0,
  PollCollectionAttemptTime DATETIME,
  PollCollectionTime DATETIME,
  ErrorDescription VARCHAR(1000)
);

CREATE TABLE resourceconfigdetail (
  ResourceID INT,
  PollerConfigID INT,
  ConfigValue VARCHAR(1000),
  PRIMARY KEY (ResourceID, PollerConfigID)
);

CREATE TABLE resourceoperation (
  ResourceOperationID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  DataID INT,
  ResourceName VARCHAR(1000),
  ResourceType INT,
  SensorID INT,
  PollerID INT,
  Status INT DEFAULT 0,
  TimePeriod DATETIME
);

CREATE TABLE resourceoperationdetails (
  SiteID INT,
  SystemID INT,
  ResourceOperationID INT,
  `Key` VARCHAR(255),
  Value VARCHAR(1000)
);

CREATE TABLE resourcepollermapping (
  ResourceID INT,
  PollerID INT,
  PRIMARY KEY (ResourceID, PollerID)
);

CREATE TABLE saved_reports (
  SNo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ParamID VARCHAR(500),
  ReportTemplete VARCHAR(200),
  Report_Type VARCHAR(100),
  report_desc VARCHAR(2000),
  Systems TEXT,
  TimePeriod VARCHAR(200),
  Create_Time VARCHAR(50),
  Create_By VARCHAR(100),
  ReportTitle VARCHAR(500),
  FilterBy VARCHAR(500),
  ReportCategory INT DEFAULT 0,
  DisplayType INT DEFAULT 0,
  Multiple_ReportTemplate TEXT,
  dataType INT DEFAULT 0,
  OverrideReportID VARCHAR(50)
);

-- One schedule as rows of CategoryID/CategoryValue: 1 the start time, 2 the repeat interval in
-- minutes (read by GetNextScheduleTime), 9 whether an on-demand run counts as the scheduled one (1).
CREATE TABLE schedulardetails (
  SiteID INT NOT NULL,
  SchedularInfoID INT NOT NULL,
  CategoryID INT NOT NULL,
  CategoryValue VARCHAR(100),
  PRIMARY KEY (SiteID, SchedularInfoID, CategoryID)
);

CREATE TABLE sd_additionalparams (
  FIELDID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  FIELD_DISPLAYNAME VARCHAR(200),
  IsAssetField INT DEFAULT 0,
  AssetColumn VARCHAR(100) DEFAULT '',
  MACROID INT DEFAULT 0,
  FIELD_STORAGE_TYPE INT DEFAULT 0,
  GridControlFieldID INT DEFAULT 0,
  Status INT DEFAULT 0
);

CREATE TABLE sd_additionalparams_access_details (
  FIELDID INT NOT NULL,
  FieldAccessCategory INT NOT NULL,
  AccessID INT DEFAULT 0,
  AccessPermission INT DEFAULT 0
);

CREATE TABLE sd_attachmentdetails (
  ProblemID INT NOT NULL,
  Attachment VARCHAR(500)
);

CREATE TABLE sd_autoreports_master (
  AutoReportID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  UserID INT,
  Name VARCHAR(200),
  ReportTitle VARCHAR(200),
  NextScheduleTime DATETIME,
  IntervalTime VARCHAR(50) DEFAULT '',
  ReportMode VARCHAR(50)
);

CREATE TABLE sd_categorymaster (
  CategoryID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  CategoryName VARCHAR(200),
  Status INT DEFAULT 0
);

CREATE TABLE sd_configsettings (
  SettingKey VARCHAR(200) NOT NULL,
  ProjectID INT NOT NULL,
  ServiceID INT DEFAULT 0,
  SettingValue VARCHAR(2000)
);

CREATE TABLE sd_customreports (
  ReportID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  NodeID VARCHAR(50),
  ReportTitle VARCHAR(200),
  Description VARCHAR(1000),
  ReportTemplate VARCHAR(100),
  CreatedBy INT,
  CreationTime DATETIME,
  LastAccessedTime DATETIME,
  Access INT DEFAULT 0
);

CREATE TABLE sd_dependent_master (
  DependentFieldID INT NOT NULL PRIMARY KEY,
  ModuleID INT,
  DependentFieldName VARCHAR(200),
  Status INT DEFAULT 0
);

CREATE TABLE sd_emailfailures (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  FromAddress VARCHAR(200),
  Subject VARCHAR(500),
  MailSentTime DATETIME,
  FailureDescription VARCHAR(1000)
);

CREATE TABLE sd_emailrequests (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProjectID INT,
  Title VARCHAR(500),
  Description TEXT,
  CategoryID INT DEFAULT 0,
  SubCategoryID INT DEFAULT 0,
  SubmittedBy INT DEFAULT 0,
  EmailAddress VARCHAR(200),
  ServiceID INT DEFAULT 0,
  CreationTime DATETIME,
  MailSentTime DATETIME
);

CREATE TABLE sd_encldetails (
  ProblemID INT NOT NULL,
  Enclosure TEXT,
  Access INT DEFAULT 0
);

CREATE TABLE sd_fixedfileds_permissions (
  ProjectID INT NOT NULL,
  FieldID INT NOT NULL,
  AccessToRole INT NOT NULL,
  displayName VARCHAR(200),
  isvisible INT DEFAULT 1
);

CREATE TABLE sd_inbuiltreports (
  ReportID INT NOT NULL PRIMARY KEY,
  ProjectID INT DEFAULT 0,
  ReportTemplate VARCHAR(100),
  ReportTitle VARCHAR(200),
  Description VARCHAR(1000)
);

CREATE TABLE sd_kbaccess (
  KBID INT NOT NULL,
  AccessType INT NOT NULL,
  AccessValue VARCHAR(50)
);

CREATE TABLE sd_kbarticles (
  KBID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  CategoryID INT DEFAULT 0,
  SubCategoryID INT DEFAULT 0,
  Topic VARCHAR(500),
  SubmittedBy INT,
  CreationTime DATETIME,
  Keywords VARCHAR(500) DEFAULT '',
  Views INT DEFAULT 0,
  IsApproved INT DEFAULT 0,
  Status INT DEFAULT 0,
  ArticleType INT DEFAULT 1,
  BaseType INT DEFAULT 1,
  KBArticleType INT DEFAULT 0
);

CREATE TABLE sd_kbhistory (
  KBID INT NOT NULL,
  TimePeriod DATETIME,
  NatureOfChange VARCHAR(200),
  ActionPerformedBy INT,
  ChangeFrom VARCHAR(500),
  ChangeTo VARCHAR(500)
);

CREATE TABLE sd_multiapproval_details (
  AppRuleID INT NOT NULL,
  AppOrder INT NOT NULL,
  InputType INT NOT NULL,
  InputValue VARCHAR(200)
);

CREATE TABLE sd_multiapproval_master (
  AppRuleID INT NOT NULL PRIMARY KEY,
  StateID INT,
  NoOfApp INT DEFAULT 1,
  AppType INT DEFAULT 0
);

CREATE TABLE sd_notification_template (
  TemplateID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TemplateName VARCHAR(200),
  Description VARCHAR(2000),
  TemplateBody TEXT,
  ProjectID INT,
  IsSummaryIncluded VARCHAR(5) DEFAULT '0',
  IsStateUpdatesIncluded VARCHAR(5) DEFAULT '0',
  FieldType INT DEFAULT 0
);

CREATE TABLE sd_notification_template_details (
  TemplateDetailsID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TemplateID INT NOT NULL,
  FieldType INT,
  FieldValue VARCHAR(1000),
  DisplayOrder INT DEFAULT 0
);

CREATE TABLE sd_offlinereports (
  OfflineReportID INT NOT NULL PRIMARY KEY,
  AutoReportID INT,
  ReportName VARCHAR(200),
  ReportTitle VARCHAR(200),
  FileName VARCHAR(500),
  CreationTime DATETIME,
  GeneratedBy INT,
  ScheduleType INT DEFAULT 0
);

CREATE TABLE sd_ownerchange_history (
  ProblemID INT NOT NULL,
  ChangeType INT NOT NULL,
  AssignFrom INT,
  AssignTo INT,
  ModifiedBy INT,
  TimePeriod DATETIME
);

CREATE TABLE sd_prioritymetrics (
  PriorityID INT NOT NULL,
  ServiceID INT,
  UrgencyID INT,
  ImpactID INT
);

CREATE TABLE sd_project_master (
  ProjectID INT NOT NULL PRIMARY KEY,
  ProjectName VARCHAR(200),
  Status INT DEFAULT 0
);

CREATE TABLE sd_project_roles (
  ProjectRoleID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  RoleName VARCHAR(100),
  RoleDisplayName VARCHAR(200)
);

CREATE TABLE sd_project_roles_details (
  ProjectRoleID INT NOT NULL,
  UserID INT NOT NULL
);

CREATE TABLE sd_project_roles_privileges (
  ProjectRoleID INT NOT NULL,
  PrivilegeType INT NOT NULL,
  PrivilegeValue VARCHAR(50)
);

CREATE TABLE sd_quickcalltemplates (
  QuickCallTemplateID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProjectID INT,
  Category VARCHAR(50) DEFAULT '0',
  Sub_Category VARCHAR(50) DEFAULT '0',
  Title VARCHAR(500),
  Description TEXT,
  TemplateCategory VARCHAR(50) DEFAULT '0',
  ServiceID VARCHAR(50) DEFAULT '0',
  DerivedField1 VARCHAR(50) DEFAULT '0',
  DerivedField2 VARCHAR(50) DEFAULT '0',
  DerivedField3 VARCHAR(50) DEFAULT '0',
  Intent VARCHAR(500)
);

CREATE TABLE sd_quickcalltemplates_details (
  TemplateCategoryID INT NOT NULL PRIMARY KEY,
  TemplateID INT,
  CategoryName VARCHAR(200)
);

CREATE TABLE sd_quickcalltemplates_master (
  TemplateID INT NOT NULL PRIMARY KEY,
  TemplateName VARCHAR(200)
);

CREATE TABLE sd_quicktemplate_additionalfieldvalues (
  QuickCallTemplateID INT NOT NULL,
  projectId INT,
  fieldId INT,
  fieldName VARCHAR(200),
  fieldValueId VARCHAR(200),
  fieldValue TEXT,
  fieldMacroId INT DEFAULT 0,
  fieldHtmlType VARCHAR(50)
);

CREATE TABLE sd_quicktemplate_attachmentdetails (
  QuickCallTemplateID INT NOT NULL,
  projectId INT,
  fieldId INT,
  AttachmentName VARCHAR(500),
  Attachment VARCHAR(500),
  Comment TEXT,
  Access INT DEFAULT 0,
  UserID INT,
  status INT DEFAULT 0
);

CREATE TABLE sd_quicktemplate_fieldvalues (
  QuickCallTemplateID INT NOT NULL,
  projectId INT,
  fieldId INT,
  fieldName VARCHAR(200),
  fieldValue TEXT,
  fieldValueId VARCHAR(200)
);

CREATE TABLE sd_quicktemplate_gridvalues (
  QuickCallTemplateID INT NOT NULL,
  projectId INT,
  gridId INT,
  gridHtmlType VARCHAR(50),
  fieldId INT,
  fieldValue TEXT
);

CREATE TABLE sd_reports_tree (
  NodeID VARCHAR(50) NOT NULL PRIMARY KEY,
  ParentID VARCHAR(50),
  ProjectID INT,
  NodeName VARCHAR(200)
);

CREATE TABLE sd_savedrequests (
  RequestID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  UserID INT,
  Title VARCHAR(500) DEFAULT '',
  ProbDescription TEXT,
  CreationTime DATETIME
);

CREATE TABLE sd_scheduledrequests (
  AutoRequestID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  UserID INT,
  Title VARCHAR(500),
  ProbDescription TEXT,
  NextScheduleTime DATETIME,
  IntervalTime VARCHAR(50) DEFAULT '',
  ScheduleStatus SMALLINT DEFAULT 0
);

CREATE TABLE sd_scheduledrequests_history (
  AutoRequestID INT NOT NULL,
  RequestID VARCHAR(50),
  CreationTime DATETIME
);

CREATE TABLE sd_scheduletypes (
  TypeID INT NOT NULL PRIMARY KEY,
  TypeName VARCHAR(100)
);

CREATE TABLE sd_searchprofiles_details (
  Sno INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProfileID INT NOT NULL,
  ParameterID INT NOT NULL,
  ParameterValue VARCHAR(2000)
);

CREATE TABLE sd_searchprofiles_master (
  ProfileID INT NOT NULL PRIMARY KEY,
  ProfileName VARCHAR(200),
  ProjectID INT DEFAULT 0,
  ProfileType INT,
  ModuleID INT DEFAULT 0,
  UserID INT,
  Access INT DEFAULT 1,
  IsDefault INT DEFAULT 0,
  ColLookup VARCHAR(2000) DEFAULT '',
  AssetColLookup VARCHAR(2000) DEFAULT '',
  CIColLookup VARCHAR(2000) DEFAULT ''
);

CREATE TABLE sd_service (
  ServiceID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  ServiceName VARCHAR(200),
  Status INT DEFAULT 0
);

CREATE TABLE sd_service_parameters_details (
  ServiceID INT NOT NULL,
  ParameterID INT NOT NULL,
  ParameterValue VARCHAR(200)
);

CREATE TABLE sd_servicereq_additionalparams (
  ParamID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProblemID INT NOT NULL,
  FIELDID INT NOT NULL,
  Data VARCHAR(2000),
  KEY problemid (ProblemID)
);

CREATE TABLE sd_servicereqmaster (
  ProblemId INT NOT NULL PRIMARY KEY,
  RequestID VARCHAR(50),
  ProjectID INT,
  Title VARCHAR(500),
  ProbDescription TEXT,
  SubmittedBy INT DEFAULT 0,
  ProxySubmittedBy INT DEFAULT 0,
  Owner INT DEFAULT 0,
  ApprovalManager INT DEFAULT 0,
  CurrentStatus INT DEFAULT 0,
  Category INT DEFAULT 0,
  SubCategory INT DEFAULT 0,
  ServiceID INT DEFAULT 0,
  LocationID INT DEFAULT 0,
  DepartmentID INT DEFAULT 0,
  GroupID INT DEFAULT 0,
  AssetNumber INT DEFAULT 0,
  ParentID INT DEFAULT 0,
  CreationTime DATETIME,
  LastOperatedTime DATETIME,
  ExpectedClosureTime VARCHAR(50) DEFAULT '',
  DelegatedFrom_Owner INT DEFAULT 0,
  DelegatedFrom_ApprovalManager INT DEFAULT 0
);

CREATE TABLE sd_servicereqmasterarchive (
  ProblemId INT NOT NULL PRIMARY KEY,
  RequestID VARCHAR(50),
  ProjectID INT,
  Title VARCHAR(500),
  ProbDescription TEXT,
  SubmittedBy INT DEFAULT 0,
  ProxySubmittedBy INT DEFAULT 0,
  Owner INT DEFAULT 0,
  ApprovalManager INT DEFAULT 0,
  CurrentStatus INT DEFAULT 0,
  Category INT DEFAULT 0,
  SubCategory INT DEFAULT 0,
  ServiceID INT DEFAULT 0,
  LocationID INT DEFAULT 0,
  DepartmentID INT DEFAULT 0,
  GroupID INT DEFAULT 0,
  AssetNumber INT DEFAULT 0,
  ParentID INT DEFAULT 0,
  CreationTime DATETIME,
  LastOperatedTime DATETIME,
  ExpectedClosureTime VARCHAR(50) DEFAULT '',
  DelegatedFrom_Owner INT DEFAULT 0,
  DelegatedFrom_ApprovalManager INT DEFAULT 0
);

CREATE TABLE sd_servicerequest_history (
  HistoryID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProblemId INT NOT NULL,
  ParentID INT DEFAULT 0,
  ChildOf INT DEFAULT 0,
  NatureOfChange VARCHAR(200),
  Parameter VARCHAR(200) DEFAULT '',
  OldValue TEXT,
  NewValue TEXT,
  ActionPerformedBy INT,
  CurrentTime DATETIME,
  Access INT DEFAULT 0,
  NewStateID INT DEFAULT 0
);

CREATE TABLE sd_servicerequest_historyarchive (
  HistoryID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProblemId INT NOT NULL,
  ParentID INT DEFAULT 0,
  ChildOf INT DEFAULT 0,
  NatureOfChange VARCHAR(200),
  Parameter VARCHAR(200) DEFAULT '',
  OldValue TEXT,
  NewValue TEXT,
  ActionPerformedBy INT,
  CurrentTime DATETIME,
  Access INT DEFAULT 0
);

CREATE TABLE sd_servicerequest_multiapproval (
  ProblemID INT NOT NULL,
  StateID INT,
  Owner INT,
  Status INT DEFAULT 0,
  DelegatedFrom_Owner INT DEFAULT 0
);

CREATE TABLE sd_settingoperation_history (
  HistoryID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  module_id INT,
  detail_id INT,
  project_id INT,
  activitytime DATETIME,
  actionperformedby VARCHAR(100),
  ipaddress VARCHAR(100),
  natureofchange INT,
  parameter VARCHAR(200),
  oldvalue TEXT,
  newvalue TEXT,
  modeofoperation INT DEFAULT 0,
  childof INT DEFAULT 0
);

CREATE TABLE sd_sms_notification_template (
  TemplateID INT NOT NULL PRIMARY KEY,
  TemplateName VARCHAR(200)
);

CREATE TABLE sd_sourcefilter (
  sourceFilterId INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  FilterName VARCHAR(200)
);

CREATE TABLE sd_state_roles (
  StateID INT NOT NULL,
  Parameter INT,
  ParameterValue VARCHAR(200)
);

CREATE TABLE sd_states_fixedfields (
  StateID INT NOT NULL,
  Input VARCHAR(100),
  InputId INT
);

CREATE TABLE sd_statesmaster (
  StateID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  StateName VARCHAR(200),
  ColorCode VARCHAR(50) DEFAULT '',
  Status INT DEFAULT 0
);

CREATE TABLE sd_subcategorymaster (
  SubCategoryID INT NOT NULL PRIMARY KEY,
  CategoryID INT,
  ProjectID INT,
  SubCategoryName VARCHAR(200),
  Status INT DEFAULT 0
);

CREATE TABLE sd_uip_details (
  Id INT NOT NULL,
  ParameterID INT,
  ParameterValue VARCHAR(200)
);

CREATE TABLE sd_uip_master (
  ID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  Name VARCHAR(200),
  Type INT,
  Status INT DEFAULT 0,
  DisplayOrder INT DEFAULT 0
);

CREATE TABLE sd_userspecializations (
  userId INT NOT NULL,
  projectId INT NOT NULL,
  specializationType INT NOT NULL,
  specializationValue VARCHAR(2000)
);

CREATE TABLE sd_workgroupdetails (
  WorkGroupID INT NOT NULL,
  UserID INT NOT NULL
);

CREATE TABLE sd_workgroupmaster (
  WorkGroupID INT NOT NULL PRIMARY KEY,
  ProjectID INT,
  WorkGroupName VARCHAR(200),
  WorkGroupStatus INT DEFAULT 0
);

CREATE TABLE servicedesk_emails_sent (
  ProblemID INT NOT NULL,
  NotificationFor VARCHAR(50),
  ForState VARCHAR(200),
  EmailAddress VARCHAR(200),
  SentTime DATETIME,
  TemplateID INT DEFAULT 0
);

CREATE TABLE servicedesk_emails_sent_archive (
  ProblemID INT NOT NULL,
  NotificationFor VARCHAR(50),
  ForState VARCHAR(200),
  EmailAddress VARCHAR(200),
  SentTime DATETIME,
  TemplateID INT DEFAULT 0
);

CREATE TABLE servicedesk_sms_sent_log (
  ProblemID INT NOT NULL,
  NotificationFor VARCHAR(50),
  ForState VARCHAR(200),
  MessageContent TEXT,
  CellNo VARCHAR(50),
  SmsTime DATETIME,
  UserID INT DEFAULT 0,
  TemplateID INT DEFAULT 0
);

CREATE TABLE servicedesk_sms_sent_log_archive (
  ProblemID INT NOT NULL,
  NotificationFor VARCHAR(50),
  ForState VARCHAR(200),
  MessageContent TEXT,
  CellNo VARCHAR(50),
  SmsTime DATETIME,
  UserID INT DEFAULT 0,
  TemplateID INT DEFAULT 0
);

CREATE TABLE servicedesklocationmaster (
  LocationID INT NOT NULL PRIMARY KEY,
  LocationName VARCHAR(200)
);

CREATE TABLE servicedesksla_ruledetails (
  SLA_ID INT NOT NULL,
  RuleDetail VARCHAR(1000)
);

CREATE TABLE servicereqmaster_lookup (
  UserName VARCHAR(100) NOT NULL PRIMARY KEY,
  Language VARCHAR(20),
  AssetColLookup VARCHAR(2000) DEFAULT '',
  CIColLookup VARCHAR(2000) DEFAULT '',
  InvColLookup VARCHAR(2000) DEFAULT ''
);

CREATE TABLE sh_timers_status_detail (
  SiteID INT,
  ProbeID INT,
  Type INT,
  TimerID INT,
  LastResponseTime DATETIME,
  PRIMARY KEY (SiteID, ProbeID, Type, TimerID)
);

CREATE TABLE sims_plugin_install_status (
  SiteID INT NOT NULL,
  ProbeID INT NOT NULL,
  ModuleID INT NOT NULL,
  PRIMARY KEY (SiteID, ProbeID, ModuleID)
);

CREATE TABLE site_privilege_details (
  RuleID INT NOT NULL,
  AccessCategory INT NOT NULL,
  AccessTo VARCHAR(100) NOT NULL
);

CREATE TABLE sitedetail (
  siteID INT NOT NULL PRIMARY KEY,
  SiteName VARCHAR(255),
  IsRegistered INT DEFAULT 0,
  isServer INT DEFAULT 0
);

CREATE TABLE sitemaster (
  SiteID INT NOT NULL PRIMARY KEY,
  Status INT DEFAULT 1,
  SiteName VARCHAR(200),
  isVirtualProbe INT DEFAULT 0
);

CREATE TABLE sla_master (
  SlaID INT NOT NULL,
  SiteID INT NOT NULL,
  Name VARCHAR(200),
  BSMRuleID INT
);

CREATE TABLE slaprofile_businesshrs_master (
  profileid INT NOT NULL PRIMARY KEY,
  profileName VARCHAR(200)
);

CREATE TABLE slaprofile_holidays_master (
  profileid INT NOT NULL PRIMARY KEY,
  profileName VARCHAR(200)
);

CREATE TABLE software_executable_details (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  FileCode INT NOT NULL,
  SourceID INT,
  FilePath VARCHAR(1000),
  FileSize VARCHAR(50),
  User VARCHAR(200),
  CommandLine VARCHAR(2000),
  PID VARCHAR(50),
  CreationDate VARCHAR(50),
  TimeGenerated VARCHAR(50),
  Type INT,
  InstallerType INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, FileCode)
);

CREATE TABLE software_executable_master (
  FileCode INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SoftwareCode INT DEFAULT 0,
  FileName VARCHAR(500),
  FileVersion VARCHAR(100),
  FileDescription VARCHAR(500),
  ProductName VARCHAR(300),
  ProductVersion VARCHAR(100),
  Manufacturer VARCHAR(300),
  OriginalFileName VARCHAR(300),
  LegalTrademark VARCHAR(500),
  LegalCopyright VARCHAR(500),
  FileHash VARCHAR(200),
  VerifiedPublisher VARCHAR(300),
  KEY SoftwareCode_index (SoftwareCode)
);

CREATE TABLE software_management_details (
  DetailsID INT NOT NULL PRIMARY KEY,
  ManagementValue VARCHAR(200)
);

CREATE TABLE software_meter_policy_details (
  SiteID INT,
  Policy_ID INT,
  Process_Name VARCHAR(255),
  Version VARCHAR(100),
  Installer_Type INT,
  Is_Metering_Enabled INT DEFAULT 1
);

CREATE TABLE software_meter_policy_master (
  SiteID INT,
  Policy_ID INT,
  Type INT,
  IsUserAccount INT DEFAULT 0
);

CREATE TABLE softwaremaster (
  SiteID INT NOT NULL,
  Code VARCHAR(100) NOT NULL DEFAULT '',
  Description VARCHAR(300),
  ProductID INT,
  SoftwareSeq INT NOT NULL AUTO_INCREMENT,
  KEY (SoftwareSeq)
);

CREATE TABLE softwaremeterdetail (
  SiteID INT,
  SystemID INT,
  CollectionAttemptTime DATETIME,
  LastCollectionTime DATETIME,
  CollectionStatus INT DEFAULT 0,
  PolicySyncTime VARCHAR(30),
  MeterStartTime VARCHAR(30) DEFAULT '0000-00-00 00:00:00',
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE softwaremeterstatusrecord (
  SiteID INT,
  SystemID INT,
  ProfileID INT
);

CREATE TABLE storagedetails (
  SiteID INT,
  SystemID INT,
  SubSystemName VARCHAR(255),
  SubSystemWWI VARCHAR(255),
  SysInterface VARCHAR(255),
  RaidLevel VARCHAR(255),
  NumOfDrives VARCHAR(32),
  SysCapacity VARCHAR(32),
  ConfigCap VARCHAR(32),
  UsedCap VARCHAR(32),
  FreeCap VARCHAR(32)
);

CREATE TABLE storagediskarrayenclosure (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  DriveType VARCHAR(64),
  CurrentSpeed VARCHAR(32),
  MaxSpeed VARCHAR(32),
  PowerAState VARCHAR(64),
  PowerBState VARCHAR(64),
  LCCARevision VARCHAR(64),
  LCCBRevision VARCHAR(64),
  LCCASerial VARCHAR(64),
  LCCBSerial VARCHAR(64)
);

CREATE TABLE storagediskdrive (
  SiteID INT,
  SystemID INT,
  ElementName VARCHAR(255)
);

CREATE TABLE storagediskgroup (
  SiteID INT,
  SystemID INT,
  DiskName VARCHAR(255),
  Vendor VARCHAR(255),
  Model VARCHAR(255),
  Manufacturer VARCHAR(255),
  FirewareVer VARCHAR(255),
  ProductDesc VARCHAR(255),
  SerialNo VARCHAR(255),
  Status VARCHAR(255)
);

CREATE TABLE storagegroup (
  SiteID INT,
  SystemID INT,
  GroupName VARCHAR(255),
  DriveType VARCHAR(64),
  LogicalCapcity VARCHAR(32),
  FreeCapacity VARCHAR(32),
  MaxNumOfLuns VARCHAR(32),
  MaxNumOfDisks VARCHAR(32),
  LunExpansionEnabled VARCHAR(32)
);

CREATE TABLE storagegrouphbaportmap (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  LinkID VARCHAR(255),
  HBAID VARCHAR(255),
  SP VARCHAR(32),
  Port VARCHAR(32)
);

CREATE TABLE storagegrouphlualumap (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  LinkID VARCHAR(255),
  HLU VARCHAR(32),
  ALU VARCHAR(32)
);

CREATE TABLE storagegroupprocessors (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  UID VARCHAR(255),
  Shareable VARCHAR(32),
  hluAluLink VARCHAR(1000)
);

CREATE TABLE storagehostportmap (
  SiteID INT,
  SystemID INT,
  DisplayName VARCHAR(255),
  HBAPortWWN VARCHAR(255),
  ServerName VARCHAR(255),
  ServerIP VARCHAR(64),
  HbaModel VARCHAR(255),
  HbaVendor VARCHAR(255),
  HbaDeviceDriver VARCHAR(255),
  StorageGroupName VARCHAR(255)
);

CREATE TABLE storagelunsinfo (
  SiteID INT,
  SystemID INT,
  GroupName VARCHAR(255),
  LUNNum VARCHAR(32),
  LUNName VARCHAR(255),
  RaidType VARCHAR(64),
  WWN VARCHAR(255),
  Capacity VARCHAR(32),
  State VARCHAR(64),
  DriveType VARCHAR(64),
  AutoTresPass VARCHAR(32),
  AutoAssign VARCHAR(32)
);

CREATE TABLE storagepool (
  SiteID INT,
  SystemID INT,
  PoolID VARCHAR(32),
  Name VARCHAR(255),
  ElementName VARCHAR(255),
  NumberOfSpares VARCHAR(32),
  TotalDisks VARCHAR(32),
  UsedCap VARCHAR(32),
  ConsumedCap VARCHAR(32),
  RemainingManagedSpace VARCHAR(32),
  TotalManagedSpace VARCHAR(32),
  TotalCap VARCHAR(32),
  PercentSubscribed VARCHAR(32),
  OperationalStatus VARCHAR(64),
  DiskType VARCHAR(64)
);

CREATE TABLE storageport (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  PortIndex INT,
  Status VARCHAR(64),
  Speed VARCHAR(32),
  Unit VARCHAR(32),
  FCID VARCHAR(64),
  Type VARCHAR(64),
  WWN VARCHAR(255),
  PortName VARCHAR(255),
  NodeType VARCHAR(64)
);

CREATE TABLE storageprocessorenclosure (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  DriveType VARCHAR(64),
  CurrentSpeed VARCHAR(32),
  MaxSpeed VARCHAR(32),
  SPAState VARCHAR(64),
  SPBState VARCHAR(64),
  PowerA0State VARCHAR(64),
  PowerA1State VARCHAR(64),
  PowerB0State VARCHAR(64),
  PowerB1State VARCHAR(64)
);

CREATE TABLE storageprocessorinfo (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  ElementName VARCHAR(255),
  Status VARCHAR(64),
  NumOfPorts VARCHAR(32),
  PSStatus VARCHAR(64),
  BatteryStatus VARCHAR(64),
  RaidGroups VARCHAR(255),
  Location VARCHAR(255)
);

CREATE TABLE storagevolume (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  OperationalStatus VARCHAR(64),
  Capacityrequested VARCHAR(32),
  DiskGroupID VARCHAR(64),
  RaidLevel VARCHAR(32),
  WriteCachePolicy VARCHAR(32),
  ReadCachePolicy VARCHAR(32)
);

CREATE TABLE swid_component_details (
  SiteID INT NOT NULL,
  Swid_Code INT NOT NULL,
  ComponentOrComplexID VARCHAR(200) NOT NULL,
  ComponentOrComplex INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, Swid_Code, ComponentOrComplexID)
);

CREATE TABLE swid_master (
  Swid_Code INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  ProductTitle VARCHAR(300),
  ProductVersion VARCHAR(100),
  Entitlement INT,
  SoftwareCreatorName VARCHAR(300),
  SoftwareID VARCHAR(300),
  SoftwareLicensorName VARCHAR(300),
  SoftwareLicensorRegID VARCHAR(300),
  TagCreatorName VARCHAR(300),
  TagCreatorRegID VARCHAR(300),
  ComponentID VARCHAR(300)
);

CREATE TABLE swid_usage (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Swid_Code INT NOT NULL,
  ActivationStatus VARCHAR(100),
  ChannelType VARCHAR(100),
  CustomerType VARCHAR(100)
);

CREATE TABLE swinformer (
  SoftwareID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  MasterAgentID INT,
  UUID VARCHAR(100),
  Patchid INT DEFAULT 0,
  FileName VARCHAR(500),
  SoftwareType INT DEFAULT 0,
  CheckSum VARCHAR(100) DEFAULT '',
  Priority INT DEFAULT 0,
  SlaveNotifyStatus INT DEFAULT 0,
  Status INT DEFAULT 0,
  RetryCount INT DEFAULT 0,
  InProgress INT DEFAULT 0,
  StartTime DATETIME,
  FinishedTime DATETIME,
  SchedularID INT,
  Bandwidth INT DEFAULT 0,
  NonWorkingHrBandwidth INT DEFAULT 0,
  CredentialProfileID INT DEFAULT 0
);

CREATE TABLE systempath (
  Winpath VARCHAR(1000)
);

CREATE TABLE sysuptimecoredata (
  SiteID INT NOT NULL,
  DataID INT NOT NULL,
  Data DOUBLE,
  TimePeriod DATETIME,
  Day INT
);

CREATE TABLE tblloganalyzer_eventlogsdaily (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartDate DATETIME,
  EndDate DATETIME,
  CategoryID INT,
  CategoryName VARCHAR(200),
  ProductCount INT
);

CREATE TABLE tblloganalyzer_eventlogshourly (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartDate DATETIME,
  EndDate DATETIME,
  CategoryID INT,
  CategoryName VARCHAR(200),
  ProductCount INT
);

CREATE TABLE tblloganalyzer_snmplogsdaily (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartDate DATETIME,
  EndDate DATETIME,
  CategoryID INT,
  CategoryName VARCHAR(200),
  ProductCount INT
);

CREATE TABLE tblloganalyzer_snmplogshourly (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartDate DATETIME,
  EndDate DATETIME,
  CategoryID INT,
  CategoryName VARCHAR(200),
  ProductCount INT
);

CREATE TABLE tblloganalyzer_syslogsdaily (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartDate DATETIME,
  EndDate DATETIME,
  CategoryID INT,
  CategoryName VARCHAR(200),
  ProductCount INT
);

CREATE TABLE tblloganalyzer_syslogshourly (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartDate DATETIME,
  EndDate DATETIME,
  CategoryID INT,
  CategoryName VARCHAR(200),
  ProductCount INT
);

CREATE TABLE temp_jobdetails (
  JobID INT,
  ProbeID INT,
  TaskCategoryID INT
);

CREATE TABLE tempbuff_installedapps (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Code INT,
  Description VARCHAR(500),
  UnInstallString VARCHAR(2000),
  Status INT,
  Version VARCHAR(100),
  Vendor VARCHAR(300),
  InstalledDate VARCHAR(50),
  SystemComponent VARCHAR(20),
  WindowsInstaller VARCHAR(20),
  ReleaseType VARCHAR(100),
  ParentKeyName VARCHAR(300),
  ParentDisplayName VARCHAR(300),
  IsSoftwarePatch VARCHAR(20),
  IsOptionalFeature VARCHAR(20),
  OptionalFeatureStatus VARCHAR(50),
  InstallLocation VARCHAR(1000),
  EstimatedSize VARCHAR(50),
  GUID VARCHAR(200),
  ProductCodes VARCHAR(2000),
  LanguageCode VARCHAR(50),
  install_source_path VARCHAR(1000),
  software_architecture VARCHAR(20),
  IsSoftwareAddOn VARCHAR(20)
);

CREATE TABLE tempbuff_software_executable (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  SourceID INT,
  SoftwareCode INT DEFAULT 0,
  FileName VARCHAR(500),
  FileSize VARCHAR(50),
  FileVersion VARCHAR(100),
  FileDescription VARCHAR(500),
  ProductName VARCHAR(300),
  ProductVersion VARCHAR(100),
  Manufacturer VARCHAR(300),
  OriginalFileName VARCHAR(300),
  LegalTrademark VARCHAR(500),
  LegalCopyright VARCHAR(500),
  FilePath VARCHAR(1000),
  User VARCHAR(200),
  CommandLine VARCHAR(2000),
  PID VARCHAR(50),
  CreationDate VARCHAR(50),
  TimeGenerated VARCHAR(50),
  Type INT,
  InstallerType INT,
  FileHash VARCHAR(200),
  VerifiedPublisher VARCHAR(300)
);

CREATE TABLE thinclient_template (
  Type INT NOT NULL,
  Manufacturer VARCHAR(200),
  Model VARCHAR(200)
);

CREATE TABLE third_party_package_mapping (
  PackageName VARCHAR(255),
  SoftwareDescription VARCHAR(500)
);

CREATE TABLE thresholddetail (
  SiteID INT,
  ThresholdID INT,
  ThresholdNumber INT,
  Formula VARCHAR(10),
  Error VARCHAR(100),
  Warning VARCHAR(100),
  Info VARCHAR(100),
  ThresholdPriority INT DEFAULT 0,
  IsDynamicBaseline INT DEFAULT 0,
  ThresholdCaption VARCHAR(500),
  ErrorNotifyID INT DEFAULT 0,
  ErrorTicketGenID INT DEFAULT 0,
  AlertTag VARCHAR(500),
  UnResolved_Template VARCHAR(2000),
  TolerenceCount INT DEFAULT 0,
  ToleranceInterval INT DEFAULT 0,
  Consecutive INT DEFAULT 1,
  SuppressInterval INT DEFAULT 0,
  KEY (SiteID, ThresholdID)
);

CREATE TABLE thresholdmaster (
  SiteID INT,
  ThresholdID INT NOT NULL AUTO_INCREMENT,
  PollID INT,
  ParamID INT,
  PRIMARY KEY (SiteID, ThresholdID),
  KEY (ThresholdID)
);

CREATE TABLE thresholdscope (
  ScopeID INT NOT NULL PRIMARY KEY,
  Scope VARCHAR(100)
);

CREATE TABLE time_table (
  Templete VARCHAR(100) NOT NULL PRIMARY KEY,
  Query VARCHAR(1000),
  TimeZoneFromandToTimes VARCHAR(1000),
  Type INT DEFAULT 0,
  Sno INT,
  FromandToTimes VARCHAR(1000)
);

CREATE TABLE time_zone_mapping (
  id VARCHAR(100) NOT NULL PRIMARY KEY,
  canonical_id VARCHAR(100)
);

CREATE TABLE tppm_patch_summary (
  SiteID INT,
  SystemID INT,
  InitiatedTime VARCHAR(30),
  LastScanned VARCHAR(30),
  Status INT DEFAULT 0,
  ScanResult VARCHAR(1000)
);

CREATE TABLE uni_alertdetails (
  SiteID INT NOT NULL,
  Uni_Number INT NOT NULL,
  Uni_Name VARCHAR(200),
  NotifyID INT DEFAULT 0,
  TicketGenID INT DEFAULT 0,
  AlarmMsg TEXT,
  OutputAlrtSeverity INT,
  ToleranceCount INT DEFAULT 0,
  ToleranceInterval INT DEFAULT 0,
  Suppress INT DEFAULT 1,
  SuppressInterval INT DEFAULT 0,
  PRIMARY KEY (SiteID, Uni_Number)
);

CREATE TABLE uni_sysdetails (
  SiteID INT NOT NULL,
  Uni_Number INT NOT NULL,
  ScopeInfo INT
);

CREATE TABLE unialertlisttemp (
  SiteID INT NOT NULL,
  Uni_Number INT NOT NULL,
  SystemID INT NOT NULL,
  ToleratedVal INT NOT NULL DEFAULT 0,
  LastTolerated DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',
  SuppressedVal INT NOT NULL DEFAULT 0,
  PRIMARY KEY (SiteID, Uni_Number, SystemID)
);

CREATE TABLE userdetails (
  UserID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userName VARCHAR(100),
  Password VARCHAR(500),
  UserStatus INT DEFAULT 0
);

CREATE TABLE userformattributedetails (
  SiteID INT,
  AttributeID INT,
  Type VARCHAR(50),
  Options VARCHAR(2000)
);

CREATE TABLE userformdata (
  SiteID INT,
  SystemID INT,
  FormID INT,
  AttributeID INT,
  Data VARCHAR(4000),
  JobID INT,
  IsWrong INT DEFAULT 0
);

CREATE TABLE userformdetails (
  SiteID INT,
  FormID INT,
  AttributeID INT,
  FieldName VARCHAR(255),
  IsMandatory INT DEFAULT 0,
  DefaultValue VARCHAR(1000) DEFAULT '',
  OrderID INT DEFAULT 0
);

CREATE TABLE userformmaster (
  SiteID INT,
  FormID INT,
  Name VARCHAR(255),
  Description VARCHAR(1000)
);

CREATE TABLE userformpublishinfo (
  SiteID INT,
  SystemID INT,
  JobID INT,
  Status INT DEFAULT 0,
  ErrorDescription VARCHAR(2000) DEFAULT '',
  FinishedTime DATETIME,
  FormID INT
);

CREATE TABLE userformpublishinfomaster (
  JobID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  ReferenceID INT DEFAULT 0,
  IsRepublished INT DEFAULT 0,
  FormID INT,
  JobName VARCHAR(255),
  TranslationText TEXT,
  FinishedTime DATETIME,
  IsDeleted INT DEFAULT 0,
  AnnouncementTitle VARCHAR(255),
  AnnouncementDesc TEXT
);

CREATE TABLE usermgmt_master (
  UserID INT NOT NULL PRIMARY KEY,
  FullName VARCHAR(200),
  LocationID INT DEFAULT 0,
  DepartmentID INT DEFAULT 0,
  DefaultProjectID INT DEFAULT 0,
  EmailAddress VARCHAR(200)
);

-- A quick-call template's utterances go with the template.
CREATE TABLE utterance_quicktemplate (
  QID INT NOT NULL,
  Utterance VARCHAR(1000),
  FOREIGN KEY (QID) REFERENCES sd_quickcalltemplates (QuickCallTemplateID) ON DELETE CASCADE
);

CREATE TABLE validationscript_custommethods (
  MethodID INT NOT NULL PRIMARY KEY,
  MethodNames VARCHAR(500),
  Arguments VARCHAR(500),
  Actions VARCHAR(500)
);

CREATE TABLE validationscript_mapping (
  MappingID INT,
  FieldID INT,
  FieldType INT DEFAULT 0,
  ProjectID INT,
  CustomMethod INT DEFAULT 0
);

CREATE TABLE vmapplicationinfo (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Build VARCHAR(100),
  Name VARCHAR(200),
  Vendor VARCHAR(200),
  Version VARCHAR(100)
);

CREATE TABLE vmclusterdatastoreinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  ClusterID INT NOT NULL,
  Name VARCHAR(200),
  URL VARCHAR(500),
  Type VARCHAR(50),
  OverAllStatus INT,
  IsAccessible INT,
  TotalCapacity BIGINT,
  UsedSpace BIGINT,
  FreeSpace BIGINT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmclusternetworkinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  ClusterID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  IsAccessible INT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmdatacenterclusterinfo (
  ClusterID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  HostCount INT,
  TotalProcessor INT,
  TotalCPUResource INT,
  TotalMemory BIGINT,
  EffectiveCPU BIGINT,
  CPUThreads BIGINT,
  NetworkCount INT,
  DatastoreCount INT,
  ResourcePoolCount INT,
  isNewCluster INT DEFAULT 1
);

CREATE TABLE vmdatacenterdatastoreinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  Name VARCHAR(200),
  URL VARCHAR(500),
  Type VARCHAR(50),
  OverAllStatus INT,
  IsAccessible INT,
  TotalCapacity BIGINT,
  UsedSpace BIGINT,
  FreeSpace BIGINT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmdatacenterinfo (
  DatacenterID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  Networkcount INT,
  Datastorecount INT,
  clustercount INT,
  isNewDatacenter INT DEFAULT 1
);

CREATE TABLE vmdatacenternetworkinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  IsAccessible INT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmdiscovery (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  IPAddress VARCHAR(50),
  Credentials VARCHAR(200) DEFAULT '-1',
  Status INT DEFAULT 0,
  VirtualizationType INT DEFAULT 0,
  SubmissionTime DATETIME,
  DiscoveredTime DATETIME,
  ErrorDescription VARCHAR(1000),
  InventoryStatus INT DEFAULT 0,
  InventoryAttemptTime DATETIME DEFAULT '0000-00-00 00:00:00',
  InventoryCollectionTime DATETIME DEFAULT '0000-00-00 00:00:00',
  isNewHost INT DEFAULT 1,
  VcenterSystemID INT DEFAULT -1,
  DatacenterID INT DEFAULT -1,
  ClusterID INT DEFAULT -1,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE vmguestdiscovery (
  GuestSystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  GUUID VARCHAR(100),
  GuestIPAddress VARCHAR(50),
  GuestHostName VARCHAR(200),
  GuestMACAddress VARCHAR(50),
  GuestOS VARCHAR(200),
  GuestName VARCHAR(200),
  PowerStatus VARCHAR(50),
  UPTime VARCHAR(100),
  GuestDeleted INT DEFAULT 0,
  isNewGuest INT DEFAULT 1
);

CREATE TABLE vmhostcpu (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Model VARCHAR(200),
  MHz VARCHAR(50),
  CPUCount INT,
  CoreCount INT,
  ThreadCount INT,
  Manufacturer VARCHAR(200)
);

CREATE TABLE vmhostdatastore (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Name VARCHAR(200),
  Location VARCHAR(500),
  Capacity VARCHAR(50),
  FreeSpace VARCHAR(50)
);

CREATE TABLE vmhostinfo (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  HostName VARCHAR(200),
  OSArch VARCHAR(100),
  GuestOSCount INT
);

CREATE TABLE vmhostmemory (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  MemorySize VARCHAR(50)
);

CREATE TABLE vmhostnics (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  NICName VARCHAR(100),
  NICKey VARCHAR(200),
  IPAddress VARCHAR(50),
  SUBNetMask VARCHAR(50),
  MACAddress VARCHAR(50)
);

CREATE TABLE vmhosttoguestmap (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  GuestSystemID INT NOT NULL,
  InventorySystemID INT DEFAULT -1,
  PRIMARY KEY (SiteID, SystemID, GuestSystemID)
);

-- Views: the letter cases the code uses for the tables above.
CREATE TABLE windowsstoreapps (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  SoftwareCode INT DEFAULT 0,
  Name VARCHAR(300),
  DisplayName VARCHAR(300),
  Publisher VARCHAR(300),
  Architecture VARCHAR(20),
  Version VARCHAR(100),
  PackageFullName VARCHAR(500),
  InstallLocation VARCHAR(1000),
  PackageFamilyName VARCHAR(300),
  Dependencies VARCHAR(2000)
);

CREATE VIEW ac_AlertList AS SELECT * FROM ac_alertlist;

CREATE VIEW ac_Alertlist AS SELECT * FROM ac_alertlist;

CREATE VIEW ADDM_Application_details_data AS SELECT * FROM addm_application_details_data;

CREATE VIEW ADDM_RESOURCE AS SELECT * FROM addm_resource;

CREATE VIEW Addm_Resource AS SELECT * FROM addm_resource;

CREATE VIEW Agent_Data_Details AS SELECT * FROM agent_data_details;

CREATE VIEW AgentJobsmaster AS SELECT * FROM agentjobsmaster;

CREATE VIEW AgentJobsMaster AS SELECT * FROM agentjobsmaster;

CREATE VIEW Agentjobsmaster AS SELECT * FROM agentjobsmaster;

CREATE VIEW AgentTaskData AS SELECT * FROM agenttaskdata;

CREATE VIEW AgentTimerProfileMapping AS SELECT * FROM agenttimerprofilemapping;

CREATE VIEW AgentUploadinformer AS SELECT * FROM agentuploadinformer;

CREATE VIEW AlertList AS SELECT * FROM alertlist;

CREATE VIEW Alertlist AS SELECT * FROM alertlist;

CREATE VIEW AssetAMC_Warranty AS SELECT * FROM assetamc_warranty;

CREATE VIEW AssetHardware_OSComponents AS SELECT * FROM assethardware_oscomponents;

CREATE VIEW Asset_Module_Master AS SELECT * FROM asset_module_master;

CREATE VIEW Assetmake_manufacturer AS SELECT * FROM assetmake_manufacturer;

CREATE VIEW Assetroles AS SELECT * FROM assetroles;

CREATE VIEW Assetusers AS SELECT * FROM assetusers;

CREATE VIEW BackupJobApproval AS SELECT * FROM backupjobapproval;

CREATE VIEW BackupJobDetails AS SELECT * FROM backupjobdetails;

CREATE VIEW Changelog AS SELECT * FROM changelog;

CREATE VIEW Changelog_details AS SELECT * FROM changelog_details;

CREATE VIEW changelogInfo AS SELECT * FROM changeloginfo;

CREATE VIEW Configsettings AS SELECT * FROM configsettings;

CREATE VIEW ConfigSettings AS SELECT * FROM configsettings;

CREATE VIEW Coredatapoints AS SELECT * FROM coredatapoints;

CREATE VIEW CustomClassInventoryInfo AS SELECT * FROM customclassinventoryinfo;

CREATE VIEW CustomQueriesMapping AS SELECT * FROM customqueriesmapping;

CREATE VIEW DataMaster AS SELECT * FROM datamaster;

CREATE VIEW Datamaster AS SELECT * FROM datamaster;

CREATE VIEW DeviceDetails AS SELECT * FROM devicedetails;

CREATE VIEW imsAgentDetails AS SELECT * FROM imsagentdetails;

CREATE VIEW Imsprofilevalues AS SELECT * FROM imsprofilevalues;

CREATE VIEW ImsProfileValues AS SELECT * FROM imsprofilevalues;

CREATE VIEW InstalledApps AS SELECT * FROM installedapps;

CREATE VIEW Installedapps AS SELECT * FROM installedapps;

CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;

CREATE VIEW Inventorymaster AS SELECT * FROM inventorymaster;

CREATE VIEW JobDetails AS SELECT * FROM jobdetails;

CREATE VIEW Jobdetails AS SELECT * FROM jobdetails;

CREATE VIEW MACROMASTER AS SELECT * FROM macromaster;

CREATE VIEW Mobile_DashBoard AS SELECT * FROM mobile_dashboard;

CREATE VIEW Patch_Details AS SELECT * FROM patch_details;

CREATE VIEW Patch_jobdetails AS SELECT * FROM patch_jobdetails;

CREATE VIEW Patch_report AS SELECT * FROM patch_report;

CREATE VIEW Patch_Scan AS SELECT * FROM patch_scan;

CREATE VIEW PerfInstance_collectiondetails AS SELECT * FROM perfinstance_collectiondetails;

CREATE VIEW PhysicalMemory AS SELECT * FROM physicalmemory;

CREATE VIEW PingCollectionDetails AS SELECT * FROM pingcollectiondetails;

CREATE VIEW POLICYANALYZERPACKAGE AS SELECT * FROM policyanalyzerpackage;

CREATE VIEW PolicyAnalyzerPackage AS SELECT * FROM policyanalyzerpackage;

CREATE VIEW ProbeScheduleDetail AS SELECT * FROM probescheduledetail;

CREATE VIEW reportInstances AS SELECT * FROM reportinstances;

CREATE VIEW ResourceOperation AS SELECT * FROM resourceoperation;

CREATE VIEW ResourceOperationdetails AS SELECT * FROM resourceoperationdetails;

CREATE VIEW sd_priorityMetrics AS SELECT * FROM sd_prioritymetrics;

CREATE VIEW sd_quicktemplate_additionalFieldValues AS SELECT * FROM sd_quicktemplate_additionalfieldvalues;

CREATE VIEW sd_quicktemplate_AttachmentDetails AS SELECT * FROM sd_quicktemplate_attachmentdetails;

CREATE VIEW sd_quicktemplate_fieldValues AS SELECT * FROM sd_quicktemplate_fieldvalues;

CREATE VIEW sd_quicktemplate_gridValues AS SELECT * FROM sd_quicktemplate_gridvalues;

CREATE VIEW Sd_Userspecializations AS SELECT * FROM sd_userspecializations;

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;

CREATE VIEW SoftwareMaster AS SELECT * FROM softwaremaster;

CREATE VIEW Softwaremaster AS SELECT * FROM softwaremaster;

CREATE VIEW SoftwareMeterDetail AS SELECT * FROM softwaremeterdetail;

CREATE VIEW StorageDetails AS SELECT * FROM storagedetails;

CREATE VIEW StorageDiskArrayEnclosure AS SELECT * FROM storagediskarrayenclosure;

CREATE VIEW StorageDiskDrive AS SELECT * FROM storagediskdrive;

CREATE VIEW StorageDiskGroup AS SELECT * FROM storagediskgroup;

CREATE VIEW StorageGroup AS SELECT * FROM storagegroup;

CREATE VIEW StorageGroupHBAPortMap AS SELECT * FROM storagegrouphbaportmap;

CREATE VIEW StorageGroupHLUALUMap AS SELECT * FROM storagegrouphlualumap;

CREATE VIEW StorageGroupProcessors AS SELECT * FROM storagegroupprocessors;

CREATE VIEW StorageHostPortMap AS SELECT * FROM storagehostportmap;

CREATE VIEW StoragelunsInfo AS SELECT * FROM storagelunsinfo;

CREATE VIEW StoragePool AS SELECT * FROM storagepool;

CREATE VIEW StoragePort AS SELECT * FROM storageport;

CREATE VIEW StorageProcessorEnclosure AS SELECT * FROM storageprocessorenclosure;

CREATE VIEW StorageProcessorInfo AS SELECT * FROM storageprocessorinfo;

CREATE VIEW StorageVolume AS SELECT * FROM storagevolume;

CREATE VIEW Swid_Component_Details AS SELECT * FROM swid_component_details;

CREATE VIEW Swid_Master AS SELECT * FROM swid_master;

CREATE VIEW Swid_Usage AS SELECT * FROM swid_usage;

CREATE VIEW SWInformer AS SELECT * FROM swinformer;

CREATE VIEW Systempath AS SELECT * FROM systempath;

CREATE VIEW SysUpTimeCoreData AS SELECT * FROM sysuptimecoredata;

CREATE VIEW UserDetails AS SELECT * FROM userdetails;

CREATE VIEW UserFormPublishInfo AS SELECT * FROM userformpublishinfo;

CREATE VIEW UserFormPublishInfoMaster AS SELECT * FROM userformpublishinfomaster;

CREATE VIEW WindowsStoreApps AS SELECT * FROM windowsstoreapps;

-- A datamaster row inserted without its site (017 SimsDBI.GetPollDataID) takes the install's site.
CREATE TRIGGER datamaster_site BEFORE INSERT ON datamaster FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT siteID FROM sitedetail ORDER BY siteID LIMIT 1));

-- Numbers of the software codes softwaremaster_code gives (routines below).
CREATE SEQUENCE softwaremaster_code NOCACHE;

DELIMITER //

-- Routines
-- Alerts inserted without a site get the install's site (sitedetail), as the connection reads it.
CREATE TRIGGER ac_alertlist_site BEFORE INSERT ON ac_alertlist FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail LIMIT 1))//

-- ADDM mapping: discovered applications still waiting for their resource (ResourceStatus 0)
-- that carry no credential profile get the profiles mapped to their application
-- (addm_profiletocomponentmap), comma-separated.
CREATE PROCEDURE Addm_Mapping()
BEGIN
  UPDATE addm_application_details det
     SET det.ProfileID = (SELECT GROUP_CONCAT(DISTINCT map.ProfileID ORDER BY map.ProfileID)
                            FROM addm_profiletocomponentmap map WHERE map.AppCode = det.ApplicationID)
   WHERE det.ResourceStatus = 0 AND IFNULL(det.ProfileID, '') = ''
     AND EXISTS (SELECT 1 FROM addm_profiletocomponentmap map WHERE map.AppCode = det.ApplicationID);
END //

CREATE TRIGGER alertlist_site BEFORE INSERT ON alertlist FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail LIMIT 1))//

-- Files a system's uploaded executables (tempbuff_software_executable, Inventory.InsertExecutableData):
-- each distinct file gets its software_executable_master row (kept across systems), and the
-- system's details of source p_SourceID (2 executable inventory, 3 software metering) are
-- replaced by the uploaded ones. The system's buffered rows are then removed.
CREATE PROCEDURE Calculate_Software_Executables(IN p_SiteID INT, IN p_SystemID INT, IN p_SourceID INT)
BEGIN
  INSERT INTO software_executable_master (SiteID, SoftwareCode, FileName, FileVersion, FileDescription, ProductName, ProductVersion,
      Manufacturer, OriginalFileName, LegalTrademark, LegalCopyright, FileHash, VerifiedPublisher)
  SELECT t.SiteID, MAX(t.SoftwareCode), t.FileName, t.FileVersion, MAX(t.FileDescription), t.ProductName, MAX(t.ProductVersion),
      t.Manufacturer, MAX(t.OriginalFileName), MAX(t.LegalTrademark), MAX(t.LegalCopyright), t.FileHash, MAX(t.VerifiedPublisher)
    FROM tempbuff_software_executable t
   WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID
     AND NOT EXISTS (SELECT 1 FROM software_executable_master m WHERE m.SiteID = t.SiteID AND m.FileName <=> t.FileName
                     AND m.FileVersion <=> t.FileVersion AND m.ProductName <=> t.ProductName AND m.Manufacturer <=> t.Manufacturer
                     AND m.FileHash <=> t.FileHash)
   GROUP BY t.SiteID, t.FileName, t.FileVersion, t.ProductName, t.Manufacturer, t.FileHash;
  DELETE FROM software_executable_details WHERE SiteID = p_SiteID AND SystemID = p_SystemID AND SourceID = p_SourceID;
  INSERT IGNORE INTO software_executable_details (SiteID, SystemID, FileCode, SourceID, FilePath, FileSize, User, CommandLine, PID,
      CreationDate, TimeGenerated, Type, InstallerType, TimePeriod)
  SELECT t.SiteID, t.SystemID, m.FileCode, t.SourceID, t.FilePath, t.FileSize, t.User, t.CommandLine, t.PID, t.CreationDate,
      t.TimeGenerated, t.Type, t.InstallerType, NOW()
    FROM tempbuff_software_executable t
    INNER JOIN software_executable_master m ON m.SiteID = t.SiteID AND m.FileName <=> t.FileName AND m.FileVersion <=> t.FileVersion
       AND m.ProductName <=> t.ProductName AND m.Manufacturer <=> t.Manufacturer AND m.FileHash <=> t.FileHash
   WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID;
  DELETE FROM tempbuff_software_executable WHERE SiteID = p_SiteID AND SystemID = p_SystemID;
END //

-- Makes a system's uploaded software list (tempbuff_installedapps, Inventory.insertInstalledApp)
-- its installed software: p_Type 0 and 1 the applications (IsOptionalFeature 0), 2 and 3 the
-- optional features. Types 1 and 3 (changelog bit already set: the system sent a list before) first
-- write a changelog row (TableID 0 applications, 76 features) for every software added (AlertType 1)
-- or gone (AlertType 0), with its name in changelog_details. Rows of other sources (Oracle 3, App-V
-- 4) stay.
CREATE PROCEDURE CalculateInstalledApps(IN p_SystemID INT, IN p_SiteID INT, IN p_Type INT)
BEGIN
  DECLARE v_Feature VARCHAR(1) DEFAULT IF(p_Type >= 2, '1', '0');
  DECLARE v_TableID INT DEFAULT IF(p_Type >= 2, 76, 0);
  DECLARE v_Done INT DEFAULT 0;
  DECLARE v_Code VARCHAR(100);
  DECLARE v_Name VARCHAR(500);
  DECLARE v_Alert INT;
  DECLARE cur CURSOR FOR
    SELECT t.Code, t.Description, 1 FROM tempbuff_installedapps t
     WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID AND IF(t.IsOptionalFeature = '1', '1', '0') = v_Feature
       AND NOT EXISTS (SELECT 1 FROM installedapps i WHERE i.SiteID = t.SiteID AND i.SystemID = t.SystemID AND i.Code = t.Code
                       AND IF(i.IsOptionalFeature = '1', '1', '0') = v_Feature)
    UNION ALL
    SELECT i.Code, sm.Description, 0 FROM installedapps i
      LEFT JOIN softwaremaster sm ON sm.SiteID = i.SiteID AND sm.Code = i.Code
     WHERE i.SiteID = p_SiteID AND i.SystemID = p_SystemID AND IF(i.IsOptionalFeature = '1', '1', '0') = v_Feature
       AND IFNULL(i.detected_source, 0) NOT IN (3, 4)
       AND NOT EXISTS (SELECT 1 FROM tempbuff_installedapps t WHERE t.SiteID = i.SiteID AND t.SystemID = i.SystemID AND t.Code = i.Code
                       AND IF(t.IsOptionalFeature = '1', '1', '0') = v_Feature);
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_Done = 1;
  IF p_Type IN (1, 3) THEN
    OPEN cur;
    changes: LOOP
      FETCH cur INTO v_Code, v_Name, v_Alert;
      IF v_Done = 1 THEN
        LEAVE changes;
      END IF;
      INSERT INTO changelog (SiteID, SystemID, TableID, Code, SuiteCode, AlertType, IsAlertRequired, timeperiod)
      VALUES (p_SiteID, p_SystemID, v_TableID, v_Code, 0, v_Alert, 1, NOW());
      INSERT INTO changelog_details (SiteID, ChangelogID, ParamName, ParamValue, ChangeLogStatus)
      VALUES (p_SiteID, LAST_INSERT_ID(), 'Name', v_Name, 1);
    END LOOP;
    CLOSE cur;
  END IF;
  DELETE FROM installedapps WHERE SiteID = p_SiteID AND SystemID = p_SystemID
     AND IF(IsOptionalFeature = '1', '1', '0') = v_Feature AND IFNULL(detected_source, 0) NOT IN (3, 4);
  INSERT INTO installedapps (SiteID, SystemID, Code, UnInstallString, Classification, Status, TimePeriod, Version, Vendor,
      InstalledDate, SystemComponent, WindowsInstaller, ReleaseType, ParentKeyName, ParentDisplayName, IsSoftwarePatch, IsOptionalFeature,
      OptionalFeatureStatus, InstallLocation, EstimatedSize, GUID, ProductCodes, LanguageCode, detected_source, install_source_path,
      software_architecture, IsSoftwareAddon)
  SELECT SiteID, SystemID, Code, UnInstallString, 0, 1, NOW(), Version, Vendor, InstalledDate, SystemComponent, WindowsInstaller,
      ReleaseType, ParentKeyName, ParentDisplayName, IsSoftwarePatch, IsOptionalFeature, OptionalFeatureStatus, InstallLocation, EstimatedSize,
      GUID, ProductCodes, LanguageCode, 0, install_source_path, software_architecture, IsSoftwareAddOn
    FROM tempbuff_installedapps WHERE SiteID = p_SiteID AND SystemID = p_SystemID AND IF(IsOptionalFeature = '1', '1', '0') = v_Feature;
END //

-- The policy analyser's result of one system (PolicyAnalyzer.setPolicyStatus): p_Status 1 the
-- collection arrived (its rules are counted from policydata: all, and those whose Status is 1),
-- -1 it failed (p_Description tells why). One row per system and policy (0 the default policy).
CREATE PROCEDURE CalculatePolicyStatus(IN p_SiteID INT, IN p_SystemID INT, IN p_Status INT, IN p_Description VARCHAR(1000),
                                       IN p_IsCustomPolicy INT, IN p_PolicyID INT)
BEGIN
  INSERT INTO policystatus (SiteID, SystemID, PolicyID, IsCustomPolicy, CollectionStatus, Description, TotalRules, PassedRules, TimePeriod)
  SELECT p_SiteID, p_SystemID, p_PolicyID, p_IsCustomPolicy, p_Status, p_Description, COUNT(pd.PCID), IFNULL(SUM(pd.Status = 1), 0), NOW()
    FROM (SELECT 1) one
    LEFT JOIN policydata pd ON pd.SiteID = p_SiteID AND pd.SystemID = p_SystemID AND pd.PolicyID = p_PolicyID AND p_Status = 1
  ON DUPLICATE KEY UPDATE IsCustomPolicy = VALUES(IsCustomPolicy), CollectionStatus = VALUES(CollectionStatus),
    Description = VALUES(Description), TotalRules = VALUES(TotalRules), PassedRules = VALUES(PassedRules), TimePeriod = VALUES(TimePeriod);
END //

-- Fills cpdatacalulation_master for one rule and system: Type 0, the hourly averages of the
-- system's monitored parameter (cp_sysinfo) over the rule's last HistoryDays days, per source
-- DataID, for event 0 (all hours) and for each business event of the rule (only the hours inside
-- its business_event_details windows); Type 1, one wanted point a day at this hour for the next
-- ForecastDays days, per DataID and event that has observed points. The rule's earlier points and
-- forecasts for the system are removed first.
CREATE PROCEDURE CapacityPlanningForecaster(IN p_SiteID INT, IN p_MonitoringID INT, IN p_RuleID INT)
BEGIN
  DECLARE v_HistoryDays INT DEFAULT 30;
  DECLARE v_ForecastDays INT DEFAULT 7;
  DECLARE v_Profile VARCHAR(500) DEFAULT '';
  DECLARE v_RuleName VARCHAR(255);
  DECLARE v_Day INT DEFAULT 1;
  SELECT IFNULL(HistoryDays, 30), IFNULL(ForecastDays, 7), IFNULL(REPLACE(BusinessHourProfile, ' ', ''), ''), RuleName
    INTO v_HistoryDays, v_ForecastDays, v_Profile, v_RuleName
    FROM cp_master WHERE RuleID = p_RuleID AND siteID = p_SiteID;
  DELETE cp FROM cp_coredatapoints cp INNER JOIN datamaster dm ON dm.DataID = cp.DataID
   WHERE cp.siteID = p_SiteID AND dm.MonitoringID = p_MonitoringID AND dm.ParamID = 1007
     AND dm.IsCustomPoller = 1 AND dm.UniqueParameter = v_RuleName;
  DELETE FROM cpdatacalulation_master WHERE siteID = p_SiteID AND RuleID = p_RuleID AND SystemID = p_MonitoringID;
  INSERT INTO cpdatacalulation_master (siteID, RuleID, SystemID, DataID, EventID, Type, CollectionTime, CoreData)
  SELECT p_SiteID, p_RuleID, p_MonitoringID, c.DataID, e.EventID, 0, DATE_FORMAT(c.TimePeriod, '%Y-%m-%d %H:00:00'), AVG(c.Data)
    FROM cp_sysinfo cs
    INNER JOIN datamaster dm ON dm.SiteID = cs.SiteID AND dm.MonitoringID = cs.MonitoringID AND dm.ParamID = cs.ParamID
      AND dm.IsCustomPoller = cs.IsCustomPoller AND (cs.UniqueParameter = 'ALL' OR dm.UniqueParameter = cs.UniqueParameter)
    INNER JOIN coredatapoints c ON c.SiteID = dm.SiteID AND c.DataID = dm.DataID
    INNER JOIN (SELECT 0 AS EventID UNION SELECT EventID FROM business_event_details WHERE FIND_IN_SET(EventID, v_Profile)) e
   WHERE cs.RuleID = p_RuleID AND cs.SiteID = p_SiteID AND cs.MonitoringID = p_MonitoringID
     AND c.TimePeriod >= NOW() - INTERVAL v_HistoryDays DAY
     AND (e.EventID = 0 OR EXISTS (SELECT 1 FROM business_event_details b WHERE b.EventID = e.EventID
          AND (b.DayOfWeek IS NULL OR b.DayOfWeek = DAYOFWEEK(c.TimePeriod)) AND TIME(c.TimePeriod) BETWEEN b.StartTime AND b.EndTime))
   GROUP BY c.DataID, e.EventID, DATE_FORMAT(c.TimePeriod, '%Y-%m-%d %H:00:00');
  -- the observed series are read once into a session table: an INSERT that reads its own table
  -- locks it whole, and two rules forecast at once then deadlock
  DROP TEMPORARY TABLE IF EXISTS cp_observed;
  CREATE TEMPORARY TABLE cp_observed SELECT DISTINCT DataID, EventID FROM cpdatacalulation_master
   WHERE siteID = p_SiteID AND RuleID = p_RuleID AND SystemID = p_MonitoringID AND Type = 0;
  WHILE v_Day <= v_ForecastDays DO
    INSERT INTO cpdatacalulation_master (siteID, RuleID, SystemID, DataID, EventID, Type, ForecastTime, ForecastData)
    SELECT p_SiteID, p_RuleID, p_MonitoringID, DataID, EventID, 1, DATE_FORMAT(NOW(), '%Y-%m-%d %H:00:00') + INTERVAL v_Day DAY, 0
      FROM cp_observed;
    SET v_Day = v_Day + 1;
  END WHILE;
  DROP TEMPORARY TABLE cp_observed;
END //

-- The session's table ConfigIDsforSystemIDs (SiteID, SystemID, ConfigID): for every agent task
-- configuration of the task, the systems its profile (ConfigParamID 1: profile ids) covers, as
-- GetSystembasedschedularid expands them.
CREATE PROCEDURE GetConfigIDforSystem(IN p_SiteID INT, IN p_TaskID INT)
BEGIN
  DECLARE v_Done INT DEFAULT 0;
  DECLARE v_ConfigID INT;
  DECLARE v_Profiles TEXT;
  DECLARE v_Systems TEXT;
  DECLARE cur CURSOR FOR
    SELECT cm.TaskConfigID, cd.ConfigParamValue FROM agenttaskconfigmaster cm
      INNER JOIN agenttaskconfigdetails cd ON cd.TaskConfigID = cm.TaskConfigID AND cd.ConfigParamID = 1
     WHERE cm.TaskID = p_TaskID;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET v_Done = 1;
  DROP TEMPORARY TABLE IF EXISTS ConfigIDsforSystemIDs;
  CREATE TEMPORARY TABLE ConfigIDsforSystemIDs (SiteID INT, SystemID INT, ConfigID INT);
  OPEN cur;
  read_loop: LOOP
    FETCH cur INTO v_ConfigID, v_Profiles;
    IF v_Done = 1 THEN
      LEAVE read_loop;
    END IF;
    CALL GetSystembasedschedularid(4, p_SiteID, v_Profiles, 0, '00', v_Systems);
    INSERT INTO ConfigIDsforSystemIDs (SiteID, SystemID, ConfigID)
      SELECT p_SiteID, i.SystemID, v_ConfigID FROM inventorymaster i
       WHERE i.SiteID = p_SiteID AND FIND_IN_SET(i.SystemID, IFNULL(v_Systems, ''));
  END LOOP;
  CLOSE cur;
END //

-- Mode 1: gives the configuration profile of a managed system and populates its inventory
-- scheduler data (isdt): a row in inventoryschedulerdatatable for each inventory type of the data
-- collection type, and the inventory schedule (task type 1) on the probe the system is mapped to.
-- Unmanaged and unlicensed systems get nothing and 0.
CREATE FUNCTION GetConfigProfileIDAndPopulate_Isdt(p_Mode INT, p_SiteID INT, p_SystemID INT, p_DataCollectionType INT)
RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_ProfileID INT;
  SET v_ProfileID = (SELECT ConfigProfileID FROM inventorymaster
    WHERE SiteID = p_SiteID AND SystemID = p_SystemID AND ManageNode = 1 LIMIT 1);
  IF v_ProfileID IS NULL THEN
    RETURN 0;
  END IF;
  IF p_Mode = 1 THEN
    INSERT INTO inventoryschedulerdatatable (SiteID, SystemID, InventoryType, DataCollectionStatus)
      SELECT DISTINCT p_SiteID, p_SystemID, ias.InventoryType, 0 FROM inventoryattributeschema ias
      WHERE ias.DataCollectionType = p_DataCollectionType AND ias.IsAttributeConsiderForDC = 1
        AND NOT EXISTS (SELECT 1 FROM inventoryschedulerdatatable t
          WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID AND t.InventoryType = ias.InventoryType);
    INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, MonitoringID, ScheduleTime)
      SELECT d.DCID, p_SystemID, 1, t.InventoryType, now() FROM inventoryschedulerdatatable t
      JOIN dcsystemmapping d ON d.SiteID = t.SiteID AND d.SystemID = t.SystemID AND d.IsCustomPoller = 0
      WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID
        AND NOT EXISTS (SELECT 1 FROM probescheduledetail p
          WHERE p.ProbeSchedulerID = p_SystemID AND p.TaskTypeID = 1 AND p.MonitoringID = t.InventoryType);
  END IF;
  RETURN v_ProfileID;
END //

-- The next run of a schedule (schedulardetails: 1 start time, 2 interval in minutes) after
-- p_LastTime: the start itself while p_LastTime is before it, else the first start + k * interval
-- after p_LastTime. '-1' for no such schedule. p_Format 0 gives the time; p_Format 1 gives
-- "time|flag", flag 1 when that time has come, 0 when a whole interval more has passed too (runs
-- were missed; one run catches up), -1 when it has not come yet.
CREATE FUNCTION GetNextScheduleTime(p_SchedularInfoID INT, p_LastTime DATETIME, p_Format INT, p_SiteID INT) RETURNS VARCHAR(50)
READS SQL DATA
BEGIN
  DECLARE v_Start DATETIME;
  DECLARE v_Interval INT;
  DECLARE v_Next DATETIME;
  SELECT MAX(CASE WHEN CategoryID = 1 THEN CategoryValue END), MAX(CASE WHEN CategoryID = 2 THEN CategoryValue END)
    INTO v_Start, v_Interval
    FROM schedulardetails WHERE SchedularInfoID = p_SchedularInfoID AND SiteID = p_SiteID;
  IF v_Start IS NULL OR IFNULL(v_Interval, 0) <= 0 THEN
    RETURN '-1';
  END IF;
  IF p_LastTime IS NULL OR p_LastTime < v_Start THEN
    SET v_Next = v_Start;
  ELSE
    SET v_Next = v_Start + INTERVAL (FLOOR(TIMESTAMPDIFF(MINUTE, v_Start, p_LastTime) / v_Interval) + 1) * v_Interval MINUTE;
  END IF;
  IF p_Format = 0 THEN
    RETURN DATE_FORMAT(v_Next, '%Y-%m-%d %H:%i:%s');
  END IF;
  RETURN CONCAT(DATE_FORMAT(v_Next, '%Y-%m-%d %H:%i:%s'), '|',
    CASE WHEN v_Next > NOW() THEN -1 WHEN v_Next + INTERVAL v_Interval MINUTE <= NOW() THEN 0 ELSE 1 END);
END //

-- The location and every location below it in locationviewmaster, comma-separated.
CREATE FUNCTION GetSubLocationIDs(pLocationID VARCHAR(20)) RETURNS TEXT READS SQL DATA
BEGIN
  DECLARE vResult TEXT DEFAULT pLocationID;
  DECLARE vLevel TEXT DEFAULT pLocationID;
  WHILE vLevel IS NOT NULL DO
    SELECT GROUP_CONCAT(LocationID) INTO vLevel FROM locationviewmaster
      WHERE FIND_IN_SET(LocationParent, vLevel) AND NOT FIND_IN_SET(LocationID, vResult);
    IF vLevel IS NOT NULL THEN
      SET vResult = CONCAT(vResult, ',', vLevel);
    END IF;
  END WHILE;
  RETURN vResult;
END //

-- The systems of the site that profiles (p_Values: profile ids, comma-separated) cover, as a
-- comma list: a profile names systems (imsprofilevalues column 145), locations (146, through
-- locationviewdetails) and domains (150); type 4 is the profile form, the only one its callers
-- use. NULL when none.
CREATE PROCEDURE GetSystembasedschedularid(IN p_Type INT, IN p_SiteID INT, IN p_Values TEXT, IN p_Reserved INT,
                                           IN p_Option VARCHAR(10), OUT p_Result TEXT)
BEGIN
  SELECT GROUP_CONCAT(DISTINCT s.SystemID ORDER BY s.SystemID) INTO p_Result FROM (
    SELECT CAST(pv.ProfileValues AS UNSIGNED) AS SystemID FROM imsprofilevalues pv
     WHERE pv.SiteID = p_SiteID AND pv.ColumnID = 145 AND FIND_IN_SET(pv.ProfileID, p_Values)
    UNION
    SELECT l.SystemID FROM imsprofilevalues pv
      INNER JOIN locationviewdetails l ON l.SiteID = pv.SiteID AND l.LocationID = pv.ProfileValues AND l.Type = 0
     WHERE pv.SiteID = p_SiteID AND pv.ColumnID = 146 AND FIND_IN_SET(pv.ProfileID, p_Values)
    UNION
    SELECT i.SystemID FROM imsprofilevalues pv
      INNER JOIN inventorymaster i ON i.SiteID = pv.SiteID AND i.DomainName = pv.ProfileValues
     WHERE pv.SiteID = p_SiteID AND pv.ColumnID = 150 AND FIND_IN_SET(pv.ProfileID, p_Values)) s
   WHERE p_Type = 4;
END //

-- The configurations of an agent task (p_TaskID) that apply to a system, comma-separated ('' for
-- none): those whose profile covers the system.
CREATE PROCEDURE GetTaskConfigid(IN p_SiteID INT, IN p_SystemID INT, IN p_Reserved INT, IN p_TaskID INT, OUT p_Result TEXT)
BEGIN
  CALL GetConfigIDforSystem(p_SiteID, p_TaskID);
  SELECT IFNULL(GROUP_CONCAT(DISTINCT ConfigID ORDER BY ConfigID), '') INTO p_Result
    FROM ConfigIDsforSystemIDs WHERE SystemID = p_SystemID;
  DROP TEMPORARY TABLE IF EXISTS ConfigIDsforSystemIDs;
END //

-- Places newly discovered systems (mode 5, a comma list of SystemIDs) in the root of the site's
-- location view, where the web screens and the role-based lists find them.
CREATE PROCEDURE OUandMasterAgentMapper(IN pMode INT, IN pSystemIDs TEXT)
BEGIN
  IF pMode = 5 THEN
    INSERT IGNORE INTO locationviewdetails (SiteID, SystemID, Type, RootID, LocationID)
      SELECT SiteID, SystemID, 0, 0, 0 FROM inventorymaster WHERE FIND_IN_SET(SystemID, pSystemIDs) > 0;
  END IF;
END //

-- Patches and a system's patch scan rows inserted without their site (SyroTra.InsertPatchDeatil) take
-- the install's site.
CREATE TRIGGER patch_details_site BEFORE INSERT ON patch_details FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

CREATE TRIGGER patch_report_site BEFORE INSERT ON patch_report FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

CREATE TRIGGER patch_scan_site BEFORE INSERT ON patch_scan FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

-- Turns a VMware disk I/O rate sample into the running total kept per resource, parameter and
-- instance: the first sample starts the total, later ones add to it. A value that is no
-- non-negative number is answered with REJECT and changes nothing.
CREATE FUNCTION Perf_Val_DiskIO(pValue VARCHAR(100), pResourceID INT, pSiteID INT, pParamCode INT, pIsCustom INT, pInstance VARCHAR(200))
RETURNS VARCHAR(100)
MODIFIES SQL DATA
BEGIN
  DECLARE dTotal DOUBLE DEFAULT NULL;
  IF pValue IS NULL OR pValue NOT REGEXP '^[0-9]+(\\.[0-9]+)?$' THEN
    RETURN 'REJECT';
  END IF;
  SELECT CumulativeValue INTO dTotal FROM perfcumulativediskio
    WHERE SiteID = pSiteID AND ResourceID = pResourceID AND ParamCode = pParamCode AND IsCustom = pIsCustom AND Instance = pInstance;
  SET dTotal = IFNULL(dTotal, 0) + pValue;
  INSERT INTO perfcumulativediskio (SiteID, ResourceID, ParamCode, IsCustom, Instance, CumulativeValue, TimePeriod)
    VALUES (pSiteID, pResourceID, pParamCode, pIsCustom, pInstance, dTotal, now())
    ON DUPLICATE KEY UPDATE CumulativeValue = dTotal, TimePeriod = now();
  RETURN dTotal;
END //

CREATE FUNCTION PlanMaintainEval(p_SystemID INT, p_SiteID INT) RETURNS TINYINT(1)
  READS SQL DATA
  RETURN EXISTS (SELECT 1 FROM plannedmaintenance p WHERE p.SystemID = p_SystemID AND p.SiteID = p_SiteID
                 AND NOW() BETWEEN p.StartTime AND p.EndTime)//

-- Makes the active thresholds of a new DataID (p_Type 1, the only type its callers use): every
-- thresholddetail row of the site's thresholds on the DataID's parameter, for that DataID and its
-- unique parameter. Earlier rows of the DataID are replaced.
CREATE PROCEDURE PopulateActivethresholddetails(IN p_Type INT, IN p_DataID INT, IN p_SiteID INT)
BEGIN
  IF p_Type = 1 THEN
    DELETE FROM activethresholddetails WHERE SiteID = p_SiteID AND DataID = p_DataID;
    INSERT INTO activethresholddetails (SiteID, DataID, ThresholdID, ThresholdNumber, UniqueParameter, Formula, Error, Warning, Info, ThresholdPriority, IsDynamicBaseline)
    SELECT dm.SiteID, dm.DataID, td.ThresholdID, td.ThresholdNumber, dm.UniqueParameter, td.Formula, td.Error, td.Warning, td.Info, td.ThresholdPriority, td.IsDynamicBaseline
      FROM datamaster dm
      INNER JOIN thresholdmaster tm ON tm.SiteID = dm.SiteID AND tm.ParamID = dm.ParamID
      INNER JOIN thresholddetail td ON td.SiteID = tm.SiteID AND td.ThresholdID = tm.ThresholdID
     WHERE dm.DataID = p_DataID AND dm.SiteID = p_SiteID;
  END IF;
END //

-- Fills temp_jobdetails for one probe and task category with the new jobs (status 0) that are
-- scheduled on the probe (task type 3).
CREATE PROCEDURE PopulateJobsforCategory(IN p_TaskCategoryID INT, IN p_ProbeID INT)
BEGIN
  DELETE FROM temp_jobdetails WHERE ProbeID = p_ProbeID AND TaskCategoryID = p_TaskCategoryID;
  INSERT INTO temp_jobdetails (JobID, ProbeID, TaskCategoryID)
    SELECT DISTINCT p.ProbeSchedulerID, p.ProbeID, p.TaskCategoryID FROM probescheduledetail p
    JOIN jobdetails j ON j.JobID = p.ProbeSchedulerID
    WHERE p.TaskTypeID = 3 AND p.TaskCategoryID = p_TaskCategoryID AND p.ProbeID = p_ProbeID AND j.Status = 0;
END //

-- Gives a new system to every user who already sees systems of the site in the role-based list.
CREATE PROCEDURE Rolebasedsystemsaddition(IN pSystemID INT, IN pSiteID INT, IN pType INT)
BEGIN
  IF pType = 1 THEN
    INSERT IGNORE INTO bsmrolebasedsystem_info (SiteID, SystemID, UserID, CustomPoller, RootID)
      SELECT DISTINCT pSiteID, pSystemID, UserID, 2, 0 FROM bsmrolebasedsystem_info
      WHERE SiteID = pSiteID AND CustomPoller = 2 AND RootID = 0;
  END IF;
END //

-- The agent consumer inserts software names without a code and takes the generated key as the
-- code (Inventory.getSoftwareCode): every insert advances SoftwareSeq and the sequence together,
-- so a row without a code gets the number its generated key reports.
CREATE TRIGGER softwaremaster_code BEFORE INSERT ON softwaremaster FOR EACH ROW
BEGIN
  DECLARE v_Code BIGINT DEFAULT NEXTVAL(softwaremaster_code);
  IF IFNULL(NEW.Code, '') = '' THEN
    SET NEW.Code = v_Code;
  END IF;
END //

DELIMITER ;

-- The product's own definitions. Pollers (pollermaster, pollerconfigdetail: the settings a resource
-- gives in resourceconfigdetail; pollerdetail: the parameters whose values are stored, ParamID =
-- PollerID * 1000 + n): ServMon (category 1) 5 HTTP, 6 FTP, 7 E-mail; VMPerformance (category 3)
-- 66 VMware, 72 Xen; AppMon (category 6) 38 JBoss (JMX, MBean domain jboss.web), 40 Tomcat (JMX,
-- domain Catalina), 88 Apache (server-status), with the JMX schema of 38 and 40 (no session count:
-- sessions are a web app's, so the user defines that attribute with the web app in Value).
INSERT INTO pollercategorymaster (PollerCategoryID, PollerName) VALUES (1, 'ServMon'), (3, 'VMPerformance'), (6, 'AppMon');
INSERT INTO pollercategorydetails (PollerCategoryID, PollerID) VALUES (1, 5), (1, 6), (1, 7), (3, 66), (3, 72), (6, 38), (6, 40), (6, 88);
INSERT INTO pollermaster (PollerID, SiteID, PollerType, IsSchemaRequired) VALUES (5, 1, 'HTTP', 0), (6, 1, 'FTP', 0), (7, 1, 'E-Mail', 0),
 (66, 1, 'VMware', 0), (72, 1, 'Xen', 0), (38, 1, 'JBoss', 1), (40, 1, 'Tomcat', 1), (88, 1, 'Apache', 0);
INSERT INTO pollerconfigdetail (PollerConfigID, PollerID, ConfigParams) VALUES
 (501, 5, 'URL'), (502, 5, 'Enable Hostname Verification'), (503, 5, 'Allow Trusted Authority Signed Certificates Only'),
 (504, 5, 'Custom Content Search'), (505, 5, 'No Authentication'), (506, 5, 'Basic Authentication'), (507, 5, 'Login Authentication'),
 (508, 5, 'Username'), (509, 5, 'Password'), (510, 5, 'Element Name (Username)'), (511, 5, 'Element Type (Username)'),
 (512, 5, 'Element Name (Password)'), (513, 5, 'Element Type (Password)'), (514, 5, 'Element Name (Login)'), (515, 5, 'Element Type (Login)'),
 (516, 5, 'Element Name (Logout)'), (517, 5, 'Element Type (Logout)'), (518, 5, 'Content to Verify Login'),
 (601, 6, 'FTP Server Hostname/IP Address'), (602, 6, 'FTP Port'), (603, 6, 'Username'), (604, 6, 'Password'),
 (605, 6, 'Specify File For FTP Transaction'), (606, 6, 'Specify Directory Location On Server For FTP Transaction'),
 (607, 6, 'Connection Mode'), (608, 6, 'Transfer Type'), (609, 6, 'Use Secured Connection For FTP'),
 (701, 7, 'SMTP Server'), (702, 7, 'SMTP Port'), (703, 7, 'POP3 Server'), (704, 7, 'POP3 Port'), (705, 7, 'E-mail Address'),
 (706, 7, 'Username'), (707, 7, 'Password'), (708, 7, 'Enable SMTP Authentication'), (709, 7, 'Mail Size'),
 (710, 7, 'Use Secured Connection For SMTP'), (711, 7, 'Use Secured Connection For POP3'),
 (661, 66, 'Host Machine'), (662, 66, 'Host Machine URL'), (663, 66, 'Username'), (664, 66, 'Password'), (665, 66, 'DomainName'),
 (721, 72, 'Host Machine'), (722, 72, 'Host Machine URL'), (723, 72, 'Username'), (724, 72, 'Password'),
 (381, 38, 'Server Hostname/IP Address'), (382, 38, 'JMX Port'), (383, 38, 'Username'), (384, 38, 'Password'),
 (401, 40, 'Server Hostname/IP Address'), (402, 40, 'JMX Port'), (403, 40, 'Username'), (404, 40, 'Password'),
 (881, 88, 'Server Hostname/IP Address'), (882, 88, 'Port'), (883, 88, 'SSL is enabled'), (884, 88, 'Authentication is enabled'),
 (885, 88, 'Modify Apache Status URL'), (886, 88, 'Server Status URL'), (887, 88, 'Username'), (888, 88, 'Password');
INSERT INTO pollerdetail (PollerID, SiteID, ParamID, Parameter, UnitsType) VALUES
 (5, 1, 5001, 'HTTP Server Availability', 'Percentage'), (5, 1, 5002, 'HTTP Transaction Health', 'Percentage'), (5, 1, 5003, 'HTTP Total Download Size', 'KB'),
 (5, 1, 5004, 'HTTP Total Download Time', 'sec'), (5, 1, 5005, 'HTTP First File Download Size', 'KB'), (5, 1, 5006, 'HTTP First File Download Time', 'sec'),
 (5, 1, 5007, 'HTTP Total Component Size', 'KB'), (5, 1, 5008, 'HTTP Throughput', 'KB/sec'), (5, 1, 5009, 'HTTP Custom Content', 'Percentage'), (5, 1, 5010, 'Login Status', 'Percentage'),
 (6, 1, 6001, 'FTP Server Availability', 'Percentage'), (6, 1, 6002, 'FTP Transaction Health', 'Percentage'), (6, 1, 6003, 'FTP Login Time', 'sec'),
 (6, 1, 6004, 'FTP Upload File Size', 'KB'), (6, 1, 6005, 'FTP File Upload Time', 'sec'), (6, 1, 6006, 'FTP Download File Size', 'KB'),
 (6, 1, 6007, 'FTP File Download Time', 'sec'), (6, 1, 6008, 'FTP Upload Throughput', 'KB/sec'), (6, 1, 6009, 'FTP Download Throughput', 'KB/sec'),
 (7, 1, 7001, 'SMTP Server Availability', 'Percentage'), (7, 1, 7002, 'SMTP Transaction Health ', 'Percentage'), (7, 1, 7003, 'SMTP Send Mail Size', 'KB'),
 (7, 1, 7004, 'SMTP Sent Time', 'sec'), (7, 1, 7005, 'SMTP Throughput', 'KB/sec'), (7, 1, 7006, 'POP3 Server Availability', 'Percentage'), (7, 1, 7007, 'POP3 Transaction Health', 'Percentage'),
 (7, 1, 7008, 'POP3 Login Time', 'sec'), (7, 1, 7009, 'POP3 Download Time', 'sec'), (7, 1, 7010, 'POP3 Download Size', 'KB'), (7, 1, 7011, 'POP3 Throughput', 'KB/sec'),
 (7, 1, 7012, 'E-Mail Server Availability', 'Percentage'), (7, 1, 7013, 'E-Mail Transaction Health', 'Percentage'),
 (38, 1, 38001, 'JBoss Availability', 'Percentage'), (38, 1, 38003, 'Connectors', 'Text'), (38, 1, 38004, 'Request Count', 'Count'),
 (40, 1, 40001, 'Tomcat Availability', 'Percentage'), (40, 1, 40002, 'Heap Memory Used (MB)', 'MB'), (40, 1, 40003, 'Thread Count', 'Count'),
 (40, 1, 40004, 'Deployed Applications', 'Text'),
 (88, 1, 88001, 'Apache Availability', 'Percentage'), (88, 1, 88002, 'Host Name', 'Text'), (88, 1, 88003, 'Version', 'Text'), (88, 1, 88004, 'Host OS', 'Text'),
 (88, 1, 88005, 'Last Restart Time', 'Text'), (88, 1, 88006, 'Apache UP Time', 'Text'), (88, 1, 88007, 'Total Accesses', 'Count'), (88, 1, 88008, 'Total kBytes', 'MB'),
 (88, 1, 88009, 'ReqPerSec', 'Requests/sec'), (88, 1, 88010, 'BytesPerSec', 'Bytes/sec'), (88, 1, 88011, 'BytesPerReq', 'Bytes'), (88, 1, 88012, 'BusyWorkers', 'Count'),
 (88, 1, 88013, 'IdleWorkers', 'Count'),
 (66, 1, 66001, 'VMWare host availability', 'Percentage'), (66, 1, 66002, 'Product name', 'Text'), (66, 1, 66003, 'HostName', 'Text'), (66, 1, 66004, 'OS Architecture', 'Text'),
 (66, 1, 66005, 'Version', 'Text'), (66, 1, 66006, 'Build', 'Text'), (66, 1, 66007, 'Vendor', 'Text'), (66, 1, 66008, 'Number of GuestOS Installed', 'Count'),
 (66, 1, 66009, 'Memory', 'Bytes'), (66, 1, 66010, 'CPU', 'Text'), (66, 1, 66011, 'VMWare disk total size', 'GB'), (66, 1, 66012, 'VMWare disk space utilization', 'Percentage'),
 (66, 1, 66013, 'VMWare disk free space', 'GB'), (66, 1, 66014, 'VMWare disk used space', 'GB'), (66, 1, 66015, 'Virtual Machine Name', 'Text'),
 (66, 1, 66016, 'Virtual Machine State', 'Text'), (66, 1, 66017, 'Virtual Machine OverallStatus', 'Text'), (66, 1, 66018, 'Virtual Machine Availability', 'Percentage'),
 (66, 1, 66019, 'VMWare host cpu utilization', 'Percentage'), (66, 1, 66020, 'VMWare host cpu usage measured in megahertz', 'MHz'),
 (66, 1, 66021, 'VMWare host network usage average', 'KB/sec'), (66, 1, 66022, 'VMWare host network throughput for received traffic', 'KB/sec'),
 (66, 1, 66023, 'VMWare host network throughput for transmitted traffic', 'KB/sec'), (66, 1, 66024, 'VMWare host consumed memory', 'KB'),
 (66, 1, 66025, 'VMWare host active memory', 'KB'), (66, 1, 66026, 'VMWare host granted memory', 'KB'), (66, 1, 66027, 'VMWare host swap used memory', 'KB'),
 (66, 1, 66028, 'VMWare host memory overhead average', 'KB'), (66, 1, 66029, 'VMWare host memory balloon', 'KB'), (66, 1, 66030, 'VMWare host diskIO read rate', 'KB/sec'),
 (66, 1, 66031, 'VMWare host cumulative diskIO read rate', 'KB/sec'), (66, 1, 66032, 'VMWare host diskIO write rate', 'KB/sec'),
 (66, 1, 66033, 'VMWare host cumulative diskIO write rate', 'KB/sec'), (66, 1, 66034, 'VMWare host diskIO usage', 'KB/sec'),
 (66, 1, 66035, 'VMWare host cumulative diskIO usage', 'KB/sec'),
 (72, 1, 72001, 'XEN Server host availability', 'Percentage'), (72, 1, 72002, 'Host IPAddress', 'Text'), (72, 1, 72003, 'Version', 'Text'), (72, 1, 72004, 'Product name', 'Text'),
 (72, 1, 72005, 'Build', 'Text'), (72, 1, 72006, 'Host Name', 'Text'), (72, 1, 72007, 'Vendor', 'Text'), (72, 1, 72008, 'Company', 'Text'), (72, 1, 72009, 'License Expiry', 'Text'),
 (72, 1, 72010, 'Number of GuestOS Installed', 'Count'), (72, 1, 72011, 'Total Physical Memory', 'MB'), (72, 1, 72012, 'Free Physical Memory', 'MB'),
 (72, 1, 72013, 'Physical Memory Utilisation', 'Percentage'), (72, 1, 72014, 'CPU', 'Text'), (72, 1, 72015, 'Individual Load Percentage(CPU)', 'Percentage'),
 (72, 1, 72016, 'Average Load Percentage(CPU)', 'Percentage'), (72, 1, 72017, 'Network Interface Read Throughput', 'MB/sec'),
 (72, 1, 72018, 'Network Interface Write Throughput', 'MB/sec'), (72, 1, 72019, 'Network Interface Average Usage', 'MB/sec'), (72, 1, 72020, 'Disk Total Size', 'GB'),
 (72, 1, 72021, 'Disk Used space', 'GB'), (72, 1, 72022, 'Disk Free Space', 'GB'), (72, 1, 72023, 'Disk Space Utilization', 'Percentage'), (72, 1, 72024, 'GUID', 'Text'),
 (72, 1, 72025, 'Display Name', 'Text'), (72, 1, 72026, 'State', 'Text'), (72, 1, 72027, 'Virtual Machine Availability', 'Percentage');
INSERT INTO performanceattributeschema_retrieval (PollerID, MacroName, ClassName, QueryColumnName, OperationType, IsComposite, CompositeColumn, WhereCondition, Value) VALUES
 (38, 'MACRO_JB_CONNECTORS', 'jboss.web:type=ThreadPool,*', '', 2, 0, 'name', 'type=ThreadPool', ''),
 (38, 'MACRO_JB_REQUESTS', 'jboss.web:type=GlobalRequestProcessor,*', 'requestCount', 3, 0, 'name', 'type=GlobalRequestProcessor', 'http'),
 (40, 'MACRO_HEAP', 'java.lang:type=Memory', 'HeapMemoryUsage', 0, 1, 'used', '', ''),
 (40, 'MACRO_THREADS', 'java.lang:type=Threading', 'ThreadCount', 0, 0, '', '', ''),
 (40, 'MACRO_CONTEXTS', 'Catalina:type=Manager,*', 'context', 1, 0, '', '', '');
INSERT INTO performanceattributeschema (PollerID, AttributeName, QueryColumns, DataDerivationQuery, IsFormulaRequired) VALUES
 (38, 'Connectors', 'name', 'MACRO_JB_CONNECTORS', 0),
 (38, 'Request Count', 'requestCount', 'MACRO_JB_REQUESTS', 0),
 (40, 'Heap Memory Used (MB)', 'used', 'select round(MACRO_HEAP/1048576,2)', 1),
 (40, 'Thread Count', 'ThreadCount', 'MACRO_THREADS', 0),
 (40, 'Deployed Applications', 'context', 'MACRO_CONTEXTS', 0);

-- The SAN storage collector's catalogue (CLI data collection, type 10): the arrays it knows, the
-- inventory schema it fills (configuration 54), its performance parameters (pollers 73 disk, 74 IO,
-- 79 storage processor, 86 LUN) and its job type.
INSERT INTO devicetypes (DeviceID, DeviceName, DeviceFilterID) VALUES (2308, 'EMC Clariion RAID', 11), (2309, 'EMC VNX Block RAID', 11), (2310, 'IBM DS Series RAID', 11);
INSERT INTO inventorytablesdetails (AttributeID, AttributeName) VALUES (1, 'SubSystemName'), (2, 'Model'), (3, 'GroupName'), (4, 'ElementName'), (5, 'LUNName'),
  (6, 'Name'), (7, 'DisplayName');
INSERT INTO inventoryattributeschema (SchemaID, AttributeID, TableName, InventoryTableID, InventoryType, DataCollectionType, IsEnableForChangelog) VALUES
  (1, 1, 'storagedetails', 167, 1, 10, 0), (2, 2, 'devicedetails', 40, 1, 10, 0), (3, 3, 'storagegroup', 169, 1, 10, 1),
  (4, 4, 'storagediskgroup', 170, 1, 10, 1), (5, 5, 'storagelunsinfo', 171, 1, 10, 1), (6, 6, 'storagepool', 110, 1, 10, 0),
  (7, 6, 'storagegroupprocessors', 174, 1, 10, 0), (8, 6, 'storageprocessorenclosure', 176, 1, 10, 0),
  (9, 6, 'storagediskarrayenclosure', 177, 1, 10, 0), (10, 7, 'storagehostportmap', 178, 1, 10, 0),
  (11, 6, 'storageprocessorinfo', 122, 1, 10, 1), (12, 6, 'storageport', 180, 1, 10, 1), (13, 6, 'storagevolume', 102, 1, 10, 1);
INSERT INTO inventoryconfigdetails (ConfigID, SchemaID, IsRequiredForCollection) SELECT 54, SchemaID, 1 FROM inventoryattributeschema WHERE DataCollectionType = 10;
INSERT INTO pollerdetail (ParamID, PollerID, Parameter, UnitsType) VALUES (7301, 73, 'Disk Utilization', 'Percentage'), (7302, 73, 'Disk Total Throughput', 'Count'), (7401, 74, 'Total IO', 'Count'),
  (7402, 74, 'Current IO Per Second', 'IO/sec'), (7901, 79, 'SP Utilization', 'Percentage'), (7902, 79, 'SP Total Throughput', 'Count'), (7903, 79, 'SC Total IO', 'Count'),
  (8601, 86, 'LUN Utilization', 'Percentage'), (8602, 86, 'LUN Total Throughput', 'Count');
INSERT INTO jobtypemaster (JobTypeID, ConsiderSelectedSystemsForJobs, DCType, IsMapProfileTabRequired, ProfileTypeIDs) VALUES (18001, 0, 10, 0, '');

-- The job types the programs name (DCType 1 Windows agent, 4 Linux/Mac agent; ConsiderSelectedSystemsForJobs
-- 0, so a job is sent with its retry count) and the parameters they read by number.
INSERT INTO jobtypemaster (JobTypeID, JobName, DCType) VALUES (10001, 'Software install', 1), (10010, NULL, 1), (10019, NULL, 1),
  (10021, 'Script execution', 1), (10025, 'Patch deploy', 1), (10027, 'Third party patch scan', 1), (10037, NULL, 1), (10058, NULL, 1),
  (10063, 'Backup', 1), (10064, 'Linux patch scan', 4), (10065, 'Linux patch deploy', 4), (10069, 'Software baseline', 1),
  (16004, 'Application discovery', 1), (17013, NULL, 1), (17014, 'Master agent job', 1);
INSERT INTO jobtypedetail (JobTypeID, JobParamID, ParamNames, ParamTypes) VALUES (10001, 1, 'InstallerPath', 'string'),
  (10025, 89, 'ProfileID', 'int'), (10025, 139, 'PatchID', 'int'), (10027, 564, 'ApprovalRequired', 'int'),
  (10064, 571, 'ApprovalRequired', 'int'), (10069, 596, 'FileExtensions', 'string');

-- The agent timers: a new agent gets the visible ones and the repeater switch (44), without the
-- connectivity ones (ConnectivitySettings 1; Type 1 primary, 2 secondary) and CONFIGURATION_TYPE.
-- 4 is the performance interval, 21 the download retry count, 45 the performance data retention.
INSERT INTO agenttimermaster (TimerID, TimerName, Type, IsVisible, ConnectivitySettings, RootKey, SectionID) VALUES
  (1, 'INVENTORY_CHECK_TIME', 1, 1, 0, 'Software\\Agent\\Timers', 1), (2, 'JOB_CHECK_TIME', 1, 1, 0, 'Software\\Agent\\Timers', 1),
  (4, 'PERFORMANCE_INTERVAL', 1, 1, 0, 'Software\\Agent\\Timers', 1), (21, 'DOWNLOAD_RETRY_COUNT', 1, 1, 0, 'Software\\Agent\\Timers', 1),
  (30, 'DOWNLOAD_BANDWIDTH', 1, 1, 0, 'Software\\Agent\\Timers', 1), (44, 'Enabled', 1, 0, 0, 'REPEATER', 1),
  (45, 'PERF_DATA_RETAIN', 1, 1, 0, 'Software\\Agent\\Timers', 1), (50, 'PRIMARY_SERVER_IP', 1, 1, 1, 'Software\\Agent\\Timers', 1),
  (60, 'CONFIGURATION_TYPE', 1, 1, 0, 'Software\\Agent\\Timers', 1);

-- The agent's global settings: 1 XMPP, 2 the repeater (SettingKey is the agent's section), with the
-- XMPP details read by id or key: 1 the server, 6 the on/off status, 10 its management (REST) port.
INSERT INTO agentglobalsettings_master (SettingID, SettingKey) VALUES (1, 'XMPP'), (2, 'REPEATER');
INSERT INTO agentglobalsettings_detail (SettingID, DetailID, DetailKey) VALUES (1, 1, 'Host'), (1, 6, 'Status'),
  (1, 10, 'ManagementPort'), (1, 11, 'InformerConnStatus');

-- The settings the programs read.
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('SIMS_INSTALL_TYPE', '1'), ('PASSWORDVAULT_INTEGRATION', '0'),
  ('RETRIES', '1'), ('GENERICPOLLERTHREADCOUNT', '5'), ('HOSTNAME_OPTION', '1'), ('MIVIVIK_AGENT_VERSION', '7.1.0'),
  ('EXTENDEDAGENT_JOB_CHECKTIME', '240'), ('BSMREPORTS_RAW_INTERVAL', '7'), ('DROP_ALARM_ON_LATEARRV_INTERVAL', '24'),
  ('SYSTEM_TIMEZONE_OFFSET', '(+0000)'), ('LOGANALYZER_NETFLOW_ALERTWORKER', '3'), ('LOGANALYZER_SYSLOG_THREADPOOLCOUNT', '2'),
  ('MULTILANGUAGE_SUPPORT_TYPE', '0'), ('START_MONTH_CALENDAR_YEAR', '4'), ('IMPACTED_ASSET_SOURCE', '1'),
  ('CMDB_ASSETNUMBER_DISABLE', '0'), ('CMDB_ASSETTYPES_DISPLAY', '2'), ('SERVICEDESK_SPECIAL_HANDLE', '0');

-- The agent consumer's definitions: a new agent's acknowledgement kinds (lookup 136), antivirus columns, bad BIOS serials.
INSERT INTO lookuptablesdetail (TableID, Value, Description) VALUES (136, 1, 'None'), (136, 3, 'Automation'), (136, 4, 'Patch'), (136, 25, 'Task agent');
INSERT INTO antivirusdetails (AntivirusColumnID, AVID, AntivirusColumnName) VALUES
  (1, 1, 'DisplayName'), (2, 1, 'Version'), (3, 1, 'ProductUptoDate'), (4, 1, 'AccessScanningEnable');
INSERT INTO imsprofilemaster (ProfileID, SiteID, TableID, ProfileName) VALUES (18, 1, 18, 'To be filled by O.E.M.');
