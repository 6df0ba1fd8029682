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
  Data TEXT
);

CREATE TABLE agent_xmpp_ackdetail (
  SiteID INT,
  SystemID INT,
  Value INT,
  Status INT DEFAULT 1,
  XmppAckTime DATETIME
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

CREATE TABLE agentjobinfo (
  SiteID INT,
  SystemID INT,
  TimerID INT,
  Status INT DEFAULT 0,
  ProfileID VARCHAR(255)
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
  TaskID INT
);

CREATE TABLE agenttaskdata (
  TaskDataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  TaskID INT,
  TaskConfigID INT,
  SystemID INT,
  Status INT DEFAULT 0,
  Description VARCHAR(1000),
  TimePeriod DATETIME
);

CREATE TABLE agenttaskdetails (
  ConfigParamID INT NOT NULL PRIMARY KEY,
  ConfigKey VARCHAR(100)
);

CREATE TABLE agenttaskmaster (
  TaskID INT NOT NULL PRIMARY KEY,
  Version VARCHAR(50)
);

CREATE TABLE agenttimermaster (
  TimerID INT NOT NULL PRIMARY KEY,
  TimerName VARCHAR(100),
  RootKey VARCHAR(255),
  SectionID INT,
  IsVisible INT DEFAULT 0,
  ConnectivitySettings INT DEFAULT 0,
  IsServiceCheckRequired INT DEFAULT 0,
  IsAgentServiceRestartRequired INT DEFAULT 0
);

CREATE TABLE agenttimerprofiledetails (
  SiteID INT,
  ProfileID INT,
  TimerID INT,
  TimerValue VARCHAR(1000)
);

CREATE TABLE agenttimerprofilemapping (
  SiteID INT,
  ProfileID INT,
  SystemID INT,
  Status INT DEFAULT 0,
  MappingID INT,
  TimePeriod DATETIME
);

CREATE TABLE agenttimerstatus (
  SiteID INT,
  ProfileID INT,
  TimerID INT,
  SystemID INT,
  Status INT DEFAULT 0,
  MappingID INT,
  TimePeriod DATETIME
);

CREATE TABLE agentupgradedetails (
  SiteID INT,
  SystemID INT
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

CREATE TABLE assetmaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  AssetNumber VARCHAR(100),
  UserID INT,
  Status INT DEFAULT 0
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
  SchedularID INT,
  SystemID INT
);

CREATE TABLE backupsummary (
  SiteID INT,
  SystemID INT,
  StorageQuota VARCHAR(50) DEFAULT '',
  CurrentUsage VARCHAR(50) DEFAULT '',
  IsThresholdBreached INT DEFAULT 0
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
  timeperiod DATETIME
);

CREATE TABLE computersystem (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Model VARCHAR(200),
  UserName VARCHAR(200)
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

CREATE TABLE datamaster (
  DataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  MonitoringID INT,
  ParamID INT,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0,
  TimePeriod DATETIME,
  KEY (SiteID, MonitoringID, ParamID)
);

CREATE TABLE dcsystemmapping (
  DCID INT NOT NULL,
  SystemID INT NOT NULL,
  SiteID INT DEFAULT 1,
  IsCustomPoller INT DEFAULT 0,
  PRIMARY KEY (DCID, SystemID)
);

CREATE TABLE devicecategorymaster (
  DeviceCategoryID INT NOT NULL PRIMARY KEY,
  DeviceCategoryName VARCHAR(200),
  DeviceCategoryIcon VARCHAR(200)
);

CREATE TABLE devicetypes (
  DeviceID INT NOT NULL PRIMARY KEY,
  ImageName VARCHAR(200)
);

CREATE TABLE diskdrive (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Size BIGINT
);

CREATE TABLE groupdetail (
  GroupID INT NOT NULL,
  UserID INT NOT NULL
);

CREATE TABLE imsagentdetails (
  SystemID INT NOT NULL PRIMARY KEY,
  XMPPUserStatus INT DEFAULT 0,
  SiteID INT DEFAULT 1
);

CREATE TABLE imsprofilemaster (
  SiteID INT,
  ProfileID INT,
  TableID INT,
  ProfileName VARCHAR(255)
);

CREATE TABLE imsprofilevalues (
  ProfileID INT NOT NULL,
  ColumnID INT NOT NULL,
  ProfileValues VARCHAR(1000),
  SiteID INT DEFAULT 1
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
  software_architecture INT DEFAULT 0,
  Version VARCHAR(100),
  OSType INT DEFAULT 0
);

CREATE TABLE inventoryattributeschema (
  SchemaID INT,
  AttributeID INT,
  InventoryTableID INT,
  DataCollectionType INT,
  TableName VARCHAR(255),
  ClassName VARCHAR(255),
  NameSpace VARCHAR(255),
  QueryColumn VARCHAR(255),
  QueryColumnsType VARCHAR(255),
  IsAttributeConsiderForDC INT DEFAULT 1
);

CREATE TABLE inventoryconfigdetails (
  ConfigID INT,
  SchemaID INT,
  IsVisible INT DEFAULT 1,
  IsRequiredForCollection INT DEFAULT 1
);

CREATE TABLE inventoryconfigmaster (
  ConfigID INT NOT NULL PRIMARY KEY,
  ConfigurationName VARCHAR(255),
  ConfigurationDescription VARCHAR(1000)
);

CREATE TABLE inventorydevicetypemapping (
  DeviceID INT,
  ConfigID INT,
  DeviceCategoryID INT
);

CREATE TABLE inventorymaster (
  SystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  hostname VARCHAR(255),
  managenode INT DEFAULT 0,
  DataCollectionTime DATETIME,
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
  IsVPNClient INT DEFAULT 0,
  OriginalHostName VARCHAR(255),
  HostNameUpdateStatus INT DEFAULT 0,
  SystemName VARCHAR(255),
  MacID VARCHAR(100),
  ProcessorID VARCHAR(100),
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionAttemptTime VARCHAR(50),
  ErrorDescription VARCHAR(1000),
  InventoryPollInterval INT DEFAULT 86400,
  IsIntelAMT INT DEFAULT 0,
  IntelAMTErrDesc VARCHAR(1000),
  IntelAMTDataCollectionTime VARCHAR(50),
  IntelAMTDataCollectionAttemptTime VARCHAR(50),
  IntelAMTDataCollectionStatus INT DEFAULT 0,
  IsDHCPEnabled INT DEFAULT 0,
  DefaultGateway VARCHAR(100),
  LatestDiscoveredTime DATETIME,
  OriginalDeviceCategoryID INT,
  IsDomainController INT DEFAULT 0,
  IsVirtualMachine INT DEFAULT 0,
  IsDeviceBootEnable INT DEFAULT 0,
  InventoryDataCollectionStatus INT DEFAULT 0,
  ScriptDel INT DEFAULT 0,
  FQDN VARCHAR(255),
  AddressWidth INT DEFAULT 64,
  ConfigProfileID INT DEFAULT 0,
  UserMappedProfile VARCHAR(255)
);

CREATE TABLE inventorymasteroperations (
  SiteID INT,
  SystemID INT,
  OperationType INT,
  Statement TEXT,
  OpertionTime DATETIME
);

CREATE TABLE inventoryschedulerdatatable (
  SiteID INT,
  SystemID INT,
  InventoryType INT,
  InProgress INT DEFAULT 0,
  ErrorDescription VARCHAR(1000),
  DataCollectionTime VARCHAR(50),
  DataCollectionAttemptTime VARCHAR(50),
  DataCollectionStatus INT
);

CREATE TABLE inventorytablesdetails (
  AttributeID INT,
  InventoryTableID INT,
  AttributeName VARCHAR(255),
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

CREATE TABLE jobcategorydetails (
  JobCategoryID INT,
  JobTypeID INT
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
  JobPriority INT DEFAULT 0,
  TaskID INT DEFAULT 0,
  ScheduleTime DATETIME,
  RetryCount INT DEFAULT 0,
  LastAttemptTime DATETIME,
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
  ParamTypes VARCHAR(100),
  HtmlContentType INT DEFAULT 0
);

CREATE TABLE jobtypemaster (
  JobTypeID INT NOT NULL PRIMARY KEY,
  JobName VARCHAR(200),
  DCType INT DEFAULT 0,
  ConsiderSelectedSystemsForJobs INT DEFAULT 0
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

CREATE TABLE mappedagents (
  SiteID INT,
  MasterAgentID INT,
  SystemID INT,
  MasterConnectivity INT DEFAULT 0
);

CREATE TABLE masteragent (
  MasterAgentID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  IPAddress VARCHAR(100)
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
  SiteID INT,
  Title VARCHAR(500),
  UpdateID VARCHAR(255),
  KBArticleID VARCHAR(255),
  InfoURL VARCHAR(1000),
  SupportURL VARCHAR(1000),
  Size VARCHAR(50),
  SizeInBytes BIGINT,
  Product INT,
  UninstallNotes VARCHAR(1000),
  Description TEXT,
  isTPPM INT DEFAULT 0,
  modifiedTime VARCHAR(30),
  DatePosted VARCHAR(30),
  ApprovalStatus INT DEFAULT 0
);

CREATE TABLE patch_jobdetails (
  SNo INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  PatchID INT,
  ParentSchedularID INT,
  StartTime DATETIME,
  FinishTime DATETIME,
  IsMasterAgentDownload INT DEFAULT 0,
  Status VARCHAR(500),
  InternalStatus INT DEFAULT 0
);

CREATE TABLE patch_report (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  Installed INT DEFAULT 0,
  Status INT DEFAULT 0,
  UNIQUE KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE patch_scan (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  Time DATETIME,
  UNIQUE KEY (SiteID, SystemID, PatchID)
);

CREATE TABLE perf_instance (
  SiteID INT,
  UID INT,
  InstanceName VARCHAR(255),
  Enabled INT DEFAULT 1
);

CREATE TABLE perf_poller (
  SiteID INT,
  UID INT,
  SystemID INT,
  PollerID INT,
  PollInterval INT
);

CREATE TABLE perfcollectiondetails (
  SiteID INT,
  SystemID INT,
  PollerID INT,
  PerfCollectionStatus INT,
  PerfLastCollectionTime DATETIME,
  PerfLastCollectionAttemptTime DATETIME
);

CREATE TABLE perfinstance_collectiondetails (
  SiteID INT,
  SystemID INT,
  PollerID INT,
  UniqueParameter VARCHAR(500),
  PollInterval INT,
  CurrentPollStatus INT DEFAULT 0,
  LastCollectionTime DATETIME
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
  SiteID INT NOT NULL
);

CREATE TABLE plannedmaintenance (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartTime DATETIME NOT NULL,
  EndTime DATETIME NOT NULL
);

CREATE TABLE pm_deploysummary (
  SiteID INT,
  SystemID INT,
  PatchID INT,
  DeployStatus INT DEFAULT 0,
  Priority INT DEFAULT 0
);

CREATE TABLE pm_mappedostype (
  SiteID INT,
  SystemID INT,
  OSID INT,
  SubProfileID INT DEFAULT 0,
  ProxyProfileID INT DEFAULT 0,
  IsSubscribed INT DEFAULT 0,
  InitFlag INT DEFAULT 0,
  IsCriticalSystem INT DEFAULT 0,
  osversion VARCHAR(100)
);

CREATE TABLE pm_patchdetails (
  SiteID INT,
  PatchID INT,
  PackageName VARCHAR(500),
  isApproved INT DEFAULT 0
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
  SiteID INT,
  PolicyID INT,
  PolicyName VARCHAR(255)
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
  ProbeSchedulerID INT,
  TaskTypeID INT,
  TaskCategoryID INT,
  MonitoringID INT
);

CREATE TABLE processor (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Name VARCHAR(300),
  AddressWidth INT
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
  Type INT,
  TimerID INT,
  ProbeID INT,
  SiteID INT,
  LastResponseTime DATETIME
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
  Code VARCHAR(100) NOT NULL,
  Description VARCHAR(300),
  ProductID INT
);

CREATE TABLE softwaremeterdetail (
  SiteID INT,
  SystemID INT,
  PolicySyncTime VARCHAR(30),
  MeterStartTime VARCHAR(30) DEFAULT '0000-00-00 00:00:00'
);

CREATE TABLE softwaremeterstatusrecord (
  SiteID INT,
  SystemID INT,
  ProfileID INT
);

CREATE TABLE swinformer (
  SoftwareID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  MasterAgentID INT,
  SystemID INT,
  SchedularID INT,
  UUID VARCHAR(100),
  FileName VARCHAR(500),
  Priority INT DEFAULT 0,
  Status INT DEFAULT 0,
  InProgress INT DEFAULT 0,
  RetryCount INT DEFAULT 0,
  CheckSum VARCHAR(100) DEFAULT '',
  SoftwareType INT DEFAULT 0,
  PatchID INT DEFAULT 0,
  Bandwidth INT DEFAULT 0,
  NonWorkingHrBandwidth INT DEFAULT 0,
  CredentialProfileID INT DEFAULT 0,
  SlaveNotifyStatus INT DEFAULT 0,
  StartTime DATETIME,
  FinishedTime DATETIME
);

CREATE TABLE systempath (
  Winpath VARCHAR(1000)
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

CREATE TABLE third_party_package_mapping (
  PackageName VARCHAR(255),
  SoftwareDescription VARCHAR(500)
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
  ErrorNotifyID INT DEFAULT 0,
  ErrorTicketGenID INT DEFAULT 0,
  AlertTag VARCHAR(500),
  ThresholdCaption VARCHAR(500),
  UnResolved_Template VARCHAR(2000),
  TolerenceCount INT DEFAULT 0,
  ToleranceInterval INT DEFAULT 0,
  Consecutive INT DEFAULT 1,
  SuppressInterval INT DEFAULT 0,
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
  Password VARCHAR(500)
);

CREATE TABLE userformattributedetails (
  SiteID INT,
  AttributeID INT,
  Type VARCHAR(50),
  Options VARCHAR(2000)
);

CREATE TABLE userformdata (
  SiteID INT,
  FormID INT,
  JobID INT,
  SystemID INT,
  AttributeID INT,
  Data VARCHAR(2000),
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
  JobID INT,
  FormID INT,
  SystemID INT,
  Status INT DEFAULT 0,
  ErrorDescription VARCHAR(1000) DEFAULT ''
);

CREATE TABLE userformpublishinfomaster (
  SiteID INT,
  JobID INT,
  FormID INT,
  JobName VARCHAR(255),
  TranslationText TEXT,
  FinishedTime DATETIME,
  IsRepublished INT DEFAULT 0,
  IsDeleted INT DEFAULT 0,
  ReferenceID INT DEFAULT 0,
  AnnouncementTitle VARCHAR(255),
  AnnouncementDesc TEXT
);

CREATE TABLE usermgmt_master (
  UserID INT NOT NULL PRIMARY KEY,
  FullName VARCHAR(200)
);

-- Views: the letter cases the code uses for the tables above.
CREATE VIEW ac_AlertList AS SELECT * FROM ac_alertlist;

CREATE VIEW ac_Alertlist AS SELECT * FROM ac_alertlist;

CREATE VIEW ADDM_Application_details_data AS SELECT * FROM addm_application_details_data;

CREATE VIEW ADDM_RESOURCE AS SELECT * FROM addm_resource;

CREATE VIEW Addm_Resource AS SELECT * FROM addm_resource;

CREATE VIEW Agent_Data_Details AS SELECT * FROM agent_data_details;

CREATE VIEW AgentJobsMaster AS SELECT * FROM agentjobsmaster;

CREATE VIEW Agentjobsmaster AS SELECT * FROM agentjobsmaster;

CREATE VIEW AgentTaskData AS SELECT * FROM agenttaskdata;

CREATE VIEW AgentTimerProfileMapping AS SELECT * FROM agenttimerprofilemapping;

CREATE VIEW AlertList AS SELECT * FROM alertlist;

CREATE VIEW Alertlist AS SELECT * FROM alertlist;

CREATE VIEW BackupJobApproval AS SELECT * FROM backupjobapproval;

CREATE VIEW BackupJobDetails AS SELECT * FROM backupjobdetails;

CREATE VIEW ConfigSettings AS SELECT * FROM configsettings;

CREATE VIEW DataMaster AS SELECT * FROM datamaster;

CREATE VIEW imsAgentDetails AS SELECT * FROM imsagentdetails;

CREATE VIEW ImsProfileValues AS SELECT * FROM imsprofilevalues;

CREATE VIEW Imsprofilevalues AS SELECT * FROM imsprofilevalues;

CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;

CREATE VIEW Inventorymaster AS SELECT * FROM inventorymaster;

CREATE VIEW Jobdetails AS SELECT * FROM jobdetails;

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

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;

CREATE VIEW SoftwareMeterDetail AS SELECT * FROM softwaremeterdetail;

CREATE VIEW SWInformer AS SELECT * FROM swinformer;

CREATE VIEW Systempath AS SELECT * FROM systempath;

CREATE VIEW UserFormPublishInfo AS SELECT * FROM userformpublishinfo;

CREATE VIEW UserFormPublishInfoMaster AS SELECT * FROM userformpublishinfomaster;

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

-- True while a planned maintenance window of the system is open.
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
