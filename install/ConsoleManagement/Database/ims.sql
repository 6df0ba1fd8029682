-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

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
  Description VARCHAR(1000)
);

CREATE TABLE ac_keys (
  SiteID INT NOT NULL PRIMARY KEY,
  StatusKey VARCHAR(10)
);

CREATE TABLE activethresholddetails (
  SiteID INT NOT NULL,
  DataID INT NOT NULL,
  ThresholdID INT,
  ThresholdNumber INT,
  UniqueParameter VARCHAR(500),
  Formula VARCHAR(10),
  Error VARCHAR(100),
  Warning VARCHAR(100),
  Info VARCHAR(100),
  ThresholdPriority INT DEFAULT 0,
  IsDynamicBaseline INT DEFAULT 0,
  KEY (SiteID, DataID)
);

CREATE TABLE agent_data_details (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  RefGUID VARCHAR(100),
  Data TEXT,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE agent_xmpp_ackdetail (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Value INT NOT NULL,
  AgentType INT,
  Status INT DEFAULT 0,
  XMPPAckTime DATETIME,
  PRIMARY KEY (SiteID, SystemID, Value)
);

CREATE TABLE agentglobalprofile_detail (
  ProfileID INT NOT NULL,
  DetailID INT NOT NULL,
  Profilevalue VARCHAR(1000),
  SiteID INT,
  PRIMARY KEY (ProfileID, DetailID)
);

CREATE TABLE agentglobalprofile_master (
  ProfileID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SettingID INT NOT NULL,
  ProbeID INT,
  SiteID INT
);

CREATE TABLE agentglobalsettings_detail (
  SettingID INT NOT NULL,
  DetailID INT NOT NULL,
  DetailKey VARCHAR(100),
  PRIMARY KEY (SettingID, DetailID)
);

CREATE TABLE agentjobinfo (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  TimerID INT NOT NULL,
  Status INT DEFAULT 0,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, TimerID)
);

CREATE TABLE agentjobsdetails (
  AgentJobDetailID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  AgentJobMasterID INT NOT NULL,
  AgentRefID VARCHAR(100),
  Status INT DEFAULT 0
);

CREATE TABLE agentjobsmaster (
  AgentJobMasterID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Type INT NOT NULL
);

CREATE TABLE agenttaskconfigmaster (
  TaskConfigID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  TaskID INT,
  TaskName VARCHAR(300)
);

CREATE TABLE agenttaskdata (
  TaskDataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  TaskID INT NOT NULL,
  TaskConfigID INT NOT NULL,
  SystemID INT NOT NULL,
  Status VARCHAR(50),
  Description VARCHAR(2000),
  TimePeriod VARCHAR(50),
  UNIQUE KEY (SiteID, TaskID, TaskConfigID, SystemID)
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

CREATE TABLE agenttimermaster (
  TimerID INT NOT NULL PRIMARY KEY,
  TimerName VARCHAR(100),
  Type INT DEFAULT 1,
  IsVisible INT DEFAULT 1,
  ConnectivitySettings INT DEFAULT 0
);

CREATE TABLE agenttimerprofiledetails (
  SiteID INT NOT NULL,
  ProfileID INT NOT NULL,
  TimerID INT NOT NULL,
  TimerValue VARCHAR(200),
  PRIMARY KEY (SiteID, ProfileID, TimerID)
);

CREATE TABLE agenttimerprofilemapping (
  SiteID INT NOT NULL,
  ProfileID INT NOT NULL,
  SystemID INT NOT NULL,
  Status INT DEFAULT 0,
  MappingID INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE agenttimerstatus (
  SiteID INT NOT NULL,
  ProfileID INT NOT NULL,
  TimerID INT NOT NULL,
  SystemID INT NOT NULL,
  Status INT DEFAULT 0,
  MappingID INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, TimerID)
);

CREATE TABLE agentupgradedetails (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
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
  AckUser VARCHAR(100)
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

CREATE TABLE assetmaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  AssetNumber VARCHAR(100),
  UserID INT,
  Status INT DEFAULT 0
);

CREATE TABLE backupjobdetails (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Schedularid INT,
  BackupStatus INT,
  ErrorDesc VARCHAR(2000),
  TimePeriod DATETIME DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE backupsummary (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  CurrentUsage DOUBLE,
  IsThresholdBreached VARCHAR(20),
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE barcode_userdetails (
  userName VARCHAR(100) NOT NULL PRIMARY KEY,
  Password VARCHAR(500)
);

CREATE TABLE bsmrolebasedsystem_info (
  UserID INT NOT NULL,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  RootID INT NOT NULL DEFAULT 0,
  CustomPoller INT NOT NULL DEFAULT 2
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
  SiteID INT,
  SystemID INT,
  timeperiod DATETIME,
  TableID INT,
  Code INT,
  SuiteCode INT DEFAULT 0,
  AlertType INT,
  IsAlertRequired INT DEFAULT 0
);

CREATE TABLE changelog_details (
  SiteID INT NOT NULL,
  ChangelogID INT NOT NULL,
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

CREATE TABLE coredatapoints (
  SiteID INT NOT NULL,
  DataID INT NOT NULL,
  Data DOUBLE,
  TimePeriod DATETIME,
  Day INT,
  KEY (SiteID, DataID, TimePeriod)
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

CREATE TABLE datamaster (
  DataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  MonitoringID INT,
  ParamID INT,
  TimePeriod DATETIME,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0,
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
  DCID INT NOT NULL,
  SystemID INT NOT NULL,
  SiteID INT,
  IsCustomPoller INT DEFAULT 0,
  MappedTime DATETIME,
  MappedBy INT DEFAULT 0,
  RuleID INT DEFAULT 0,
  TimePeriod DATETIME,
  PRIMARY KEY (DCID, SystemID)
);

CREATE TABLE devicecategorymaster (
  DeviceCategoryID INT NOT NULL PRIMARY KEY,
  DeviceCategoryName VARCHAR(200),
  DeviceCategoryIcon VARCHAR(200)
);

CREATE TABLE devicecategorypollinterval (
  SiteID INT NOT NULL,
  DeviceCategoryID INT NOT NULL,
  InventoryPollInterval INT,
  PingCollectionPollInterval INT,
  DeadNodeTimeInterval INT,
  PRIMARY KEY (SiteID, DeviceCategoryID)
);

CREATE TABLE devicetypes (
  DeviceID INT NOT NULL PRIMARY KEY,
  ImageName VARCHAR(200),
  Model VARCHAR(200),
  Description VARCHAR(200)
);

CREATE TABLE diskdrive (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Size BIGINT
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

CREATE TABLE imsagentdetails (
  SystemID INT NOT NULL PRIMARY KEY,
  XMPPUserStatus INT DEFAULT 0,
  SiteID INT,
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
  ProfileID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  ProfileName VARCHAR(200),
  TableID INT
);

CREATE TABLE imsprofilevalues (
  ProfileID INT NOT NULL,
  ColumnID INT NOT NULL,
  ProfileValues VARCHAR(1000),
  SiteID INT DEFAULT 1
);

CREATE TABLE installedapps (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Code VARCHAR(100),
  IsSoftwareAddon INT DEFAULT 0,
  Description VARCHAR(500),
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
  software_architecture VARCHAR(20),
  SuiteCode INT DEFAULT 0,
  ProductIdentificationCode VARCHAR(50)
);

CREATE TABLE inventorydevicetypemapping (
  ConfigID INT,
  DeviceID INT NOT NULL,
  DeviceCategoryID INT NOT NULL
);

CREATE TABLE inventorymaster (
  SystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  hostname VARCHAR(255),
  managenode INT DEFAULT 0,
  DataCollectionTime VARCHAR(50),
  IsInvNotified INT DEFAULT 0,
  IPAddress VARCHAR(100),
  DomainName VARCHAR(200),
  OSType VARCHAR(200),
  DeviceCategoryID INT,
  DeviceID INT,
  ConfigPoll INT DEFAULT 1,
  SystemStatus INT,
  BIOSSerialNo VARCHAR(100),
  DataCollectionType INT DEFAULT 0,
  DiscoveredTime DATETIME,
  SystemName VARCHAR(255),
  OriginalHostName VARCHAR(255),
  HostNameUpdateStatus INT DEFAULT 0,
  MacID VARCHAR(100),
  ProcessorID VARCHAR(200),
  IsDHCPEnabled INT DEFAULT 0,
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionAttemptTime VARCHAR(50),
  ErrorDescription VARCHAR(2000),
  InventoryPollInterval INT,
  IsIntelAMT INT DEFAULT 0,
  IntelAMTErrDesc VARCHAR(1000),
  IntelAMTDataCollectionTime VARCHAR(50),
  IntelAMTDataCollectionAttemptTime VARCHAR(50),
  IntelAMTDataCollectionStatus INT DEFAULT 0,
  DefaultGateway VARCHAR(100),
  LatestDiscoveredTime DATETIME,
  OriginalDevicecategoryID INT,
  IsDomainController INT DEFAULT 0,
  IsVirtualMachine INT DEFAULT 0,
  IsDeviceBootEnable INT DEFAULT 0,
  InventoryDataCollectionStatus INT DEFAULT 0,
  ScriptDel INT DEFAULT 0,
  FQDN VARCHAR(255),
  IsVPNClient INT DEFAULT 0,
  AddressWidth INT,
  ConfigProfileID INT,
  UserMappedProfile INT DEFAULT 0,
  UUID VARCHAR(100),
  Manufacturer VARCHAR(200),
  Model VARCHAR(200)
);

CREATE TABLE inventorymasteroperations (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  OperationType INT NOT NULL,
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
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  InventoryType INT NOT NULL,
  ConfigID INT,
  DataCollectionTime VARCHAR(50),
  DataCollectionAttemptTime VARCHAR(50),
  DataCollectionStatus INT DEFAULT 0,
  ErrorDescription VARCHAR(2000),
  InProgress INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, InventoryType)
);

CREATE TABLE itom_property_details (
  PropertyID INT NOT NULL,
  PropertyName VARCHAR(100) NOT NULL,
  PropertyValue VARCHAR(1000),
  PRIMARY KEY (PropertyID, PropertyName)
);

CREATE TABLE jobdetails (
  JobID INT NOT NULL,
  SiteID INT NOT NULL,
  SchedularID INT NOT NULL,
  SystemID INT,
  JobTypeID INT,
  Status INT,
  StatusDescription VARCHAR(1000),
  FinishedTime DATETIME,
  ErrorLookupID INT DEFAULT 0,
  RetryCount INT DEFAULT 0,
  ScheduleTime VARCHAR(50),
  SubmissionTime VARCHAR(50),
  InventoryType INT,
  PRIMARY KEY (SiteID, SchedularID, JobID)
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

CREATE TABLE jobtypemaster (
  JobTypeID INT NOT NULL PRIMARY KEY,
  JobName VARCHAR(200)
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
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  LocationID INT NOT NULL,
  RootID INT NOT NULL,
  Type INT NOT NULL DEFAULT 0
);

CREATE TABLE locationviewmaster (
  LocationID INT NOT NULL PRIMARY KEY,
  LocationName VARCHAR(200),
  LocationParent INT,
  RootID INT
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
  TableID INT NOT NULL,
  Value INT NOT NULL,
  Description VARCHAR(200),
  Meaning VARCHAR(500),
  PRIMARY KEY (TableID, Value)
);

CREATE TABLE mappedagents (
  SiteID INT NOT NULL,
  MasterAgentID INT NOT NULL,
  SystemID INT NOT NULL,
  MasterConnectivity INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE masteragent (
  MasterAgentID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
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

CREATE TABLE notify_packagedetails (
  NotifyID INT NOT NULL,
  SiteID INT NOT NULL,
  PackageName VARCHAR(200)
);

CREATE TABLE patch_details (
  PatchID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  UpdateID VARCHAR(200),
  SiteID INT,
  BulletinID VARCHAR(100),
  KBArticleID VARCHAR(100),
  Title VARCHAR(1000),
  Description TEXT,
  Product VARCHAR(500),
  UpdateClassification VARCHAR(200),
  Severity VARCHAR(100),
  InfoURL VARCHAR(1000),
  SupportURL VARCHAR(1000),
  RebootBehavior VARCHAR(100),
  UninstallNotes VARCHAR(1000),
  SizeInBytes VARCHAR(50),
  Size VARCHAR(50),
  ApprovalStatus INT DEFAULT 0,
  DatePosted VARCHAR(50),
  IsTPPM INT DEFAULT 0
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
  InternalStatus INT,
  Status VARCHAR(500),
  Retries INT DEFAULT 0,
  IsMasterAgentDownload INT DEFAULT 0,
  FinishTime VARCHAR(50),
  RebootRequired INT DEFAULT 0,
  ErrorDescription VARCHAR(2000),
  InitiatedTime VARCHAR(50),
  CompletionTime VARCHAR(50),
  Time VARCHAR(50)
);

CREATE TABLE patch_report (
  SiteID INT,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  Installed INT DEFAULT 0,
  Status VARCHAR(100),
  UNIQUE KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE patch_scan (
  SiteID INT,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  Time VARCHAR(50),
  UNIQUE KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE patch_summary (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ProfileID INT,
  Status INT,
  ScanResult VARCHAR(1000),
  InitiatedTime VARCHAR(50),
  LastScanned VARCHAR(50),
  Retries INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE perf_poller (
  UID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PollerID INT NOT NULL
);

CREATE TABLE perfcollectiondetails (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PollerID INT NOT NULL,
  PerfCollectionStatus INT DEFAULT 0,
  PerfLastCollectionTime DATETIME,
  PerfLastCollectionAttemptTime DATETIME,
  PRIMARY KEY (SiteID, SystemID, PollerID)
);

CREATE TABLE perfinstance_collectiondetails (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PollerID INT NOT NULL,
  UniqueParameter VARCHAR(500) NOT NULL,
  CollectionStatus INT DEFAULT 0,
  ErrorDescription VARCHAR(1000),
  LastCollectionTime DATETIME,
  LastCollectionAttemptTime DATETIME
);

CREATE TABLE performanceattributeschema (
  ParamID INT NOT NULL,
  PollerID INT NOT NULL,
  UniqueID INT DEFAULT 0,
  ClassName VARCHAR(200),
  IsDataInsertionReq INT DEFAULT 1,
  PRIMARY KEY (ParamID, PollerID)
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
  SiteID INT NOT NULL,
  PingCollectionAttemptTime DATETIME,
  PingCollectionStatus INT DEFAULT 0,
  PingCollectionPollInterval INT,
  DeadNodeTimeInterval INT,
  DeleteNodeResetTime DATETIME,
  ReversePingStatus INT DEFAULT 0
);

CREATE TABLE plannedmaintenance (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartTime DATETIME NOT NULL,
  EndTime DATETIME NOT NULL
);

CREATE TABLE pm_deploysummary (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  DeployStatus INT,
  DeployResult VARCHAR(1000),
  RetryCount INT DEFAULT 0,
  DeployInitiatedTime VARCHAR(50),
  DeployCompletionTime DATETIME
);

CREATE TABLE pm_mappedostype (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  OSID INT,
  SubProfileID INT,
  ProxyProfileID INT,
  InitFlag INT DEFAULT 0,
  IsSubscribed INT DEFAULT 0,
  OSVersion VARCHAR(100),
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
  PackageName VARCHAR(300),
  Version VARCHAR(200)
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

CREATE TABLE pollerdetail (
  PollerID INT NOT NULL,
  SiteID INT NOT NULL,
  ParamID INT NOT NULL,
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
  PRIMARY KEY (PollerID, SiteID)
);

CREATE TABLE probescheduledetail (
  SiteID INT,
  ProbeID INT,
  ProbeSchedulerID INT NOT NULL,
  TaskTypeID INT NOT NULL,
  MonitoringID INT DEFAULT 0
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
  SiteID INT,
  PollerCategoryID INT
);

CREATE TABLE resourcepollermapping (
  ResourceID INT,
  PollerID INT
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

CREATE TABLE servicereqmaster_lookup (
  UserName VARCHAR(100) NOT NULL PRIMARY KEY,
  Language VARCHAR(20)
);

CREATE TABLE sh_timers_status_detail (
  SiteID INT NOT NULL,
  ProbeID INT NOT NULL,
  Type INT NOT NULL,
  TimerID INT NOT NULL,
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

CREATE TABLE softwaremaster (
  SiteID INT NOT NULL,
  Code VARCHAR(100) NOT NULL DEFAULT '',
  Description VARCHAR(300),
  ProductID INT,
  SoftwareSeq INT NOT NULL AUTO_INCREMENT,
  KEY (SoftwareSeq)
);

CREATE TABLE softwaremeterdetail (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  CollectionAttemptTime DATETIME,
  LastCollectionTime DATETIME,
  CollectionStatus INT DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID)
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
  SoftwareType INT,
  CheckSum VARCHAR(100),
  Priority INT,
  SlaveNotifyStatus INT DEFAULT 0,
  Status INT DEFAULT 0,
  RetryCount INT DEFAULT 0,
  InProgress INT DEFAULT 0,
  StartTime DATETIME,
  FinishedTime DATETIME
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

CREATE TABLE thresholddetail (
  SiteID INT NOT NULL,
  ThresholdID INT,
  ThresholdNumber INT NOT NULL,
  Formula VARCHAR(10),
  Error VARCHAR(100),
  Warning VARCHAR(100),
  Info VARCHAR(100),
  ThresholdPriority INT DEFAULT 0,
  IsDynamicBaseline INT DEFAULT 0,
  KEY (SiteID, ThresholdID)
);

CREATE TABLE thresholdmaster (
  SiteID INT NOT NULL,
  ThresholdID INT NOT NULL,
  PollID INT,
  ParamID INT,
  PRIMARY KEY (SiteID, ThresholdID)
);

CREATE TABLE thresholdscope (
  ScopeID INT NOT NULL PRIMARY KEY,
  Scope VARCHAR(100)
);

CREATE TABLE time_table (
  Templete VARCHAR(100) NOT NULL PRIMARY KEY,
  Query VARCHAR(1000),
  TimeZoneFromandToTimes VARCHAR(1000),
  Type INT DEFAULT 0
);

CREATE TABLE time_zone_mapping (
  id VARCHAR(100) NOT NULL PRIMARY KEY,
  canonical_id VARCHAR(100)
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
  Password VARCHAR(500)
);

CREATE TABLE userformdata (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  FormID INT NOT NULL,
  AttributeID INT NOT NULL,
  Data VARCHAR(4000),
  JobID INT,
  IsWrong INT DEFAULT 0
);

CREATE TABLE userformpublishinfo (
  SiteID INT,
  SystemID INT NOT NULL,
  JobID INT NOT NULL,
  Status INT DEFAULT 0,
  ErrorDescription VARCHAR(2000),
  FinishedTime DATETIME
);

CREATE TABLE userformpublishinfomaster (
  JobID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  ReferenceID INT DEFAULT 0,
  IsRepublished INT DEFAULT 0
);

CREATE TABLE usermgmt_master (
  UserID INT NOT NULL PRIMARY KEY,
  FullName VARCHAR(200)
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

CREATE VIEW Agent_Data_Details AS SELECT * FROM agent_data_details;

CREATE VIEW AgentJobsmaster AS SELECT * FROM agentjobsmaster;

CREATE VIEW AgentTaskData AS SELECT * FROM agenttaskdata;

CREATE VIEW AgentTimerProfileMapping AS SELECT * FROM agenttimerprofilemapping;

CREATE VIEW AgentUploadinformer AS SELECT * FROM agentuploadinformer;

CREATE VIEW AlertList AS SELECT * FROM alertlist;

CREATE VIEW Alertlist AS SELECT * FROM alertlist;

CREATE VIEW BackupJobDetails AS SELECT * FROM backupjobdetails;

CREATE VIEW Changelog AS SELECT * FROM changelog;

CREATE VIEW Changelog_details AS SELECT * FROM changelog_details;

CREATE VIEW changelogInfo AS SELECT * FROM changeloginfo;

CREATE VIEW Configsettings AS SELECT * FROM configsettings;

CREATE VIEW Coredatapoints AS SELECT * FROM coredatapoints;

CREATE VIEW CustomClassInventoryInfo AS SELECT * FROM customclassinventoryinfo;

CREATE VIEW DataMaster AS SELECT * FROM datamaster;

CREATE VIEW Datamaster AS SELECT * FROM datamaster;

CREATE VIEW imsAgentDetails AS SELECT * FROM imsagentdetails;

CREATE VIEW Imsprofilevalues AS SELECT * FROM imsprofilevalues;

CREATE VIEW InstalledApps AS SELECT * FROM installedapps;

CREATE VIEW Installedapps AS SELECT * FROM installedapps;

CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;

CREATE VIEW Inventorymaster AS SELECT * FROM inventorymaster;

CREATE VIEW JobDetails AS SELECT * FROM jobdetails;

CREATE VIEW Jobdetails AS SELECT * FROM jobdetails;

CREATE VIEW Patch_jobdetails AS SELECT * FROM patch_jobdetails;

CREATE VIEW PerfInstance_collectiondetails AS SELECT * FROM perfinstance_collectiondetails;

CREATE VIEW PhysicalMemory AS SELECT * FROM physicalmemory;

CREATE VIEW PingCollectionDetails AS SELECT * FROM pingcollectiondetails;

CREATE VIEW reportInstances AS SELECT * FROM reportinstances;

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;

CREATE VIEW SoftwareMaster AS SELECT * FROM softwaremaster;

CREATE VIEW Softwaremaster AS SELECT * FROM softwaremaster;

CREATE VIEW SoftwareMeterDetail AS SELECT * FROM softwaremeterdetail;

CREATE VIEW Swid_Component_Details AS SELECT * FROM swid_component_details;

CREATE VIEW Swid_Master AS SELECT * FROM swid_master;

CREATE VIEW Swid_Usage AS SELECT * FROM swid_usage;

CREATE VIEW SWInformer AS SELECT * FROM swinformer;

CREATE VIEW SysUpTimeCoreData AS SELECT * FROM sysuptimecoredata;

CREATE VIEW WindowsStoreApps AS SELECT * FROM windowsstoreapps;

-- Numbers of the software codes softwaremaster_code gives (routines below).
CREATE SEQUENCE softwaremaster_code NOCACHE;

-- A datamaster row inserted without its site (017 SimsDBI.GetPollDataID) takes the install's site.
CREATE TRIGGER datamaster_site BEFORE INSERT ON datamaster FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT siteID FROM sitedetail ORDER BY siteID LIMIT 1));

DELIMITER //

-- Routines
-- Alerts inserted without a site get the install's site (sitedetail), as the connection reads it.
CREATE TRIGGER ac_alertlist_site BEFORE INSERT ON ac_alertlist FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail LIMIT 1))//

CREATE TRIGGER alertlist_site BEFORE INSERT ON alertlist FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail LIMIT 1))//

-- Patches and a system's patch scan rows inserted without their site (SyroTra.InsertPatchDeatil) take
-- the install's site.
CREATE TRIGGER patch_details_site BEFORE INSERT ON patch_details FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

CREATE TRIGGER patch_report_site BEFORE INSERT ON patch_report FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

CREATE TRIGGER patch_scan_site BEFORE INSERT ON patch_scan FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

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

-- A software download entry inserted without its site (JobProcessor.InformSW) takes the install's site.
CREATE TRIGGER swinformer_site BEFORE INSERT ON swinformer FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail ORDER BY SiteID LIMIT 1))//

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
    SELECT i.Code, IFNULL(i.Description, sm.Description), 0 FROM installedapps i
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
  INSERT INTO installedapps (SiteID, SystemID, Code, Description, UnInstallString, Classification, Status, TimePeriod, Version, Vendor,
      InstalledDate, SystemComponent, WindowsInstaller, ReleaseType, ParentKeyName, ParentDisplayName, IsSoftwarePatch, IsOptionalFeature,
      OptionalFeatureStatus, InstallLocation, EstimatedSize, GUID, ProductCodes, LanguageCode, detected_source, install_source_path,
      software_architecture, IsSoftwareAddon)
  SELECT SiteID, SystemID, Code, Description, UnInstallString, 0, 1, NOW(), Version, Vendor, InstalledDate, SystemComponent, WindowsInstaller,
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
  WHILE v_Day <= v_ForecastDays DO
    INSERT INTO cpdatacalulation_master (siteID, RuleID, SystemID, DataID, EventID, Type, ForecastTime, ForecastData)
    SELECT DISTINCT p_SiteID, p_RuleID, p_MonitoringID, DataID, EventID, 1, DATE_FORMAT(NOW(), '%Y-%m-%d %H:00:00') + INTERVAL v_Day DAY, 0
      FROM cpdatacalulation_master WHERE siteID = p_SiteID AND RuleID = p_RuleID AND SystemID = p_MonitoringID AND Type = 0;
    SET v_Day = v_Day + 1;
  END WHILE;
END //

-- The inventory configuration profile of a discovered system (p_Type 1, the only type its callers
-- use): the ConfigID that inventorydevicetypemapping maps to the system's device and category, or
-- profile 1, the default. The system also gets its inventoryschedulerdatatable rows under that
-- profile, one per inventory type (1 hardware, 2 software, 3 custom, 4 file, 5 extended) it lacks.
CREATE FUNCTION GetConfigProfileIDAndPopulate_Isdt(p_Type INT, p_SiteID INT, p_SystemID INT, p_CollectionType INT) RETURNS VARCHAR(20)
  MODIFIES SQL DATA
BEGIN
  DECLARE v_ConfigID INT DEFAULT NULL;
  SELECT idm.ConfigID INTO v_ConfigID FROM inventorymaster im
   INNER JOIN inventorydevicetypemapping idm ON idm.DeviceID = im.DeviceID AND idm.DeviceCategoryID = im.DeviceCategoryID
   WHERE im.SiteID = p_SiteID AND im.SystemID = p_SystemID AND idm.ConfigID IS NOT NULL LIMIT 1;
  SET v_ConfigID = IFNULL(v_ConfigID, 1);
  INSERT IGNORE INTO inventoryschedulerdatatable (SiteID, SystemID, InventoryType, ConfigID)
  SELECT p_SiteID, p_SystemID, t.n, v_ConfigID
    FROM (SELECT 1 AS n UNION ALL SELECT 2 UNION ALL SELECT 3 UNION ALL SELECT 4 UNION ALL SELECT 5) t;
  RETURN v_ConfigID;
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

-- True while a planned maintenance window of the system is open.
-- Maps a newly registered agent (p_Type 5, the only type its caller uses; p_SystemIDs its system
-- id) to the master agent of its logical group when one exists in its site: a master agent of a
-- system whose imsagentdetails row has the same non-empty LogicalGroup. Already mapped systems are
-- left alone; AgentInfo.UpdateMasterAgent then finds the mapping or makes the system its own master.
CREATE PROCEDURE OUandMasterAgentMapper(IN p_Type INT, IN p_SystemIDs VARCHAR(1000))
BEGIN
  IF p_Type = 5 THEN
    INSERT INTO mappedagents (SiteID, MasterAgentID, SystemID)
    SELECT a.SiteID, MIN(ma.MasterAgentID), a.SystemID
      FROM imsagentdetails a
      INNER JOIN imsagentdetails g ON g.SiteID = a.SiteID AND g.LogicalGroup = a.LogicalGroup AND g.SystemID <> a.SystemID
      INNER JOIN masteragent ma ON ma.SiteID = g.SiteID AND ma.SystemID = g.SystemID
     WHERE FIND_IN_SET(a.SystemID, p_SystemIDs) > 0 AND IFNULL(a.LogicalGroup, '') <> ''
       AND NOT EXISTS (SELECT 1 FROM mappedagents m WHERE m.SiteID = a.SiteID AND m.SystemID = a.SystemID)
     GROUP BY a.SiteID, a.SystemID;
  END IF;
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

DELIMITER ;
