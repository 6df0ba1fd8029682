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

CREATE TABLE agentglobalprofile_detail (
  ProfileID INT NOT NULL,
  DetailID INT NOT NULL,
  Profilevalue VARCHAR(1000),
  PRIMARY KEY (ProfileID, DetailID)
);

CREATE TABLE agentglobalprofile_master (
  ProfileID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SettingID INT NOT NULL,
  ProbeID INT
);

CREATE TABLE agentglobalsettings_detail (
  SettingID INT NOT NULL,
  DetailID INT NOT NULL,
  DetailKey VARCHAR(100),
  PRIMARY KEY (SettingID, DetailID)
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

CREATE TABLE asset_additionalfields_master (
  FieldID INT NOT NULL PRIMARY KEY,
  FieldName VARCHAR(200)
);

CREATE TABLE asset_module_master (
  ModuleID INT NOT NULL PRIMARY KEY,
  ModuleName VARCHAR(100)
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

CREATE TABLE ci_relationship (
  sno INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ParentID INT,
  ChildID INT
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

CREATE TABLE datamaster (
  DataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  MonitoringID INT,
  ParamID INT,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0,
  KEY (SiteID, MonitoringID, ParamID)
);

CREATE TABLE dcsystemmapping (
  DCID INT NOT NULL,
  SystemID INT NOT NULL,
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

CREATE TABLE devicetypes (
  DeviceID INT NOT NULL PRIMARY KEY,
  ImageName VARCHAR(200)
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

CREATE TABLE groupdetail (
  GroupID INT NOT NULL,
  UserID INT NOT NULL
);

CREATE TABLE holidaysdetail (
  SLAID INT NOT NULL,
  HolidayDate DATE
);

CREATE TABLE imsagentdetails (
  SystemID INT NOT NULL PRIMARY KEY,
  XMPPUserStatus INT DEFAULT 0
);

CREATE TABLE imsprofilemaster (
  ProfileID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  TableID INT,
  ProfileName VARCHAR(200),
  Status INT DEFAULT 1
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
  IsSoftwareAddon INT DEFAULT 0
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
  AgentVersion VARCHAR(50)
);

CREATE TABLE ipbreakdownlist (
  SiteID INT,
  ProfileID INT,
  IPAddress VARCHAR(100)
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

CREATE TABLE notify_packagedetails (
  NotifyID INT NOT NULL,
  SiteID INT NOT NULL,
  PackageName VARCHAR(200)
);

CREATE TABLE patch_customizecolumns (
  UserName VARCHAR(100) NOT NULL PRIMARY KEY,
  ColumnNames VARCHAR(1000)
);

CREATE TABLE patch_details (
  PatchID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT DEFAULT 1,
  BulletinID VARCHAR(100),
  KBArticleID VARCHAR(100),
  UpdateID VARCHAR(100),
  Title VARCHAR(1000),
  Description TEXT,
  Product VARCHAR(200) DEFAULT '',
  UpdateClassification VARCHAR(100) DEFAULT '',
  Severity VARCHAR(50) DEFAULT '',
  InfoURL VARCHAR(500),
  SupportURL VARCHAR(500),
  RebootBehavior VARCHAR(50),
  UninstallNotes TEXT,
  SizeInBytes BIGINT,
  Size VARCHAR(50),
  ApprovalStatus INT DEFAULT 0,
  DatePosted VARCHAR(50),
  OSType VARCHAR(100) DEFAULT '',
  IsThirdParty INT DEFAULT 0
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
  RebootRequired INT DEFAULT 0
);

CREATE TABLE patch_report (
  SiteID INT DEFAULT 1,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  Installed INT DEFAULT 0,
  Status INT DEFAULT 0
);

CREATE TABLE patch_scan (
  SiteID INT DEFAULT 1,
  SystemID INT NOT NULL,
  PatchID INT NOT NULL,
  Time DATETIME
);

CREATE TABLE patch_summary (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  ProfileID INT DEFAULT 0,
  Status INT DEFAULT 0,
  ScanResult VARCHAR(500),
  LastScanned DATETIME,
  InitiatedTime DATETIME,
  Retries INT DEFAULT 0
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

CREATE TABLE processor (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Name VARCHAR(300),
  AddressWidth INT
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
  CIColLookup VARCHAR(2000) DEFAULT ''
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

CREATE TABLE software_management_details (
  DetailsID INT NOT NULL PRIMARY KEY,
  ManagementValue VARCHAR(200)
);

CREATE TABLE softwaremaster (
  SiteID INT NOT NULL,
  Code VARCHAR(100) NOT NULL,
  Description VARCHAR(300),
  ProductID INT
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
  Type INT DEFAULT 0,
  Sno INT,
  FromandToTimes VARCHAR(1000)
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
  Password VARCHAR(500),
  UserStatus INT DEFAULT 0
);

CREATE TABLE usermgmt_master (
  UserID INT NOT NULL PRIMARY KEY,
  FullName VARCHAR(200),
  LocationID INT DEFAULT 0,
  DepartmentID INT DEFAULT 0,
  DefaultProjectID INT DEFAULT 0,
  EmailAddress VARCHAR(200)
);

CREATE TABLE utterance_quicktemplate (
  QID INT NOT NULL,
  Utterance VARCHAR(1000)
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

-- Views: the letter cases the code uses for the tables above.
CREATE VIEW ac_AlertList AS SELECT * FROM ac_alertlist;

CREATE VIEW ac_Alertlist AS SELECT * FROM ac_alertlist;

CREATE VIEW AlertList AS SELECT * FROM alertlist;

CREATE VIEW Alertlist AS SELECT * FROM alertlist;

CREATE VIEW Asset_Module_Master AS SELECT * FROM asset_module_master;

CREATE VIEW Assetroles AS SELECT * FROM assetroles;

CREATE VIEW Assetusers AS SELECT * FROM assetusers;

CREATE VIEW DataMaster AS SELECT * FROM datamaster;

CREATE VIEW imsAgentDetails AS SELECT * FROM imsagentdetails;

CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;

CREATE VIEW MACROMASTER AS SELECT * FROM macromaster;

CREATE VIEW Mobile_DashBoard AS SELECT * FROM mobile_dashboard;

CREATE VIEW PhysicalMemory AS SELECT * FROM physicalmemory;

CREATE VIEW PingCollectionDetails AS SELECT * FROM pingcollectiondetails;

CREATE VIEW reportInstances AS SELECT * FROM reportinstances;

CREATE VIEW sd_priorityMetrics AS SELECT * FROM sd_prioritymetrics;

CREATE VIEW sd_quicktemplate_additionalFieldValues AS SELECT * FROM sd_quicktemplate_additionalfieldvalues;

CREATE VIEW sd_quicktemplate_AttachmentDetails AS SELECT * FROM sd_quicktemplate_attachmentdetails;

CREATE VIEW sd_quicktemplate_fieldValues AS SELECT * FROM sd_quicktemplate_fieldvalues;

CREATE VIEW sd_quicktemplate_gridValues AS SELECT * FROM sd_quicktemplate_gridvalues;

CREATE VIEW Sd_Userspecializations AS SELECT * FROM sd_userspecializations;

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;

CREATE VIEW UserDetails AS SELECT * FROM userdetails;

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
