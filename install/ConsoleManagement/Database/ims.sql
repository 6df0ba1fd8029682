-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

CREATE TABLE ac_alertlist (
  AlertID INT NOT NULL,
  SiteID INT NOT NULL,
  SystemID INT,
  AlertMessage VARCHAR(2000),
  TimePeriod DATETIME,
  AlertType INT,
  PollID INT,
  DataID INT DEFAULT 0,
  AppLogID INT DEFAULT 0,
  DependentResourceStatus VARCHAR(1000) DEFAULT '',
  AlarmStatus INT DEFAULT 0,
  Description VARCHAR(1000),
  PRIMARY KEY (SiteID, AlertID)
);

CREATE TABLE alertlist (
  AlertID INT NOT NULL,
  SiteID INT NOT NULL,
  SystemID INT,
  AlertMessage VARCHAR(2000),
  InfoVal INT DEFAULT 0,
  AdditionalInfo VARCHAR(2000),
  TimePeriod DATETIME,
  AlertType INT,
  PollID INT,
  DataID INT DEFAULT 0,
  DependentResourceStatus VARCHAR(1000) DEFAULT '',
  AC_ID INT DEFAULT 0,
  AC_AlertID INT DEFAULT 0,
  AppLogID INT DEFAULT 0,
  AckStatus INT DEFAULT 0,
  AckUser VARCHAR(100),
  NotifyID INT DEFAULT 0,
  PRIMARY KEY (SiteID, AlertID)
);

CREATE TABLE alertlistarchive (
  AlertID INT NOT NULL,
  SiteID INT NOT NULL,
  SystemID INT,
  AlertMessage VARCHAR(2000),
  InfoVal INT DEFAULT 0,
  AdditionalInfo VARCHAR(2000),
  TimePeriod DATETIME,
  AlertType INT,
  PollID INT,
  DataID INT DEFAULT 0,
  DependentResourceStatus VARCHAR(1000) DEFAULT '',
  AC_ID INT DEFAULT 0,
  AC_AlertID INT DEFAULT 0,
  AppLogID INT DEFAULT 0,
  AckUser VARCHAR(100),
  ResolveID INT DEFAULT 0,
  ResolveDuration INT DEFAULT 0,
  ParentID INT DEFAULT 0,
  PRIMARY KEY (SiteID, AlertID)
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

CREATE TABLE businessservicemaster (
  RuleID INT NOT NULL,
  SiteID INT NOT NULL,
  ResourceID INT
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

CREATE TABLE customermaster (
  CustomerID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  CustomerName VARCHAR(200),
  AliasName VARCHAR(200),
  DBName VARCHAR(100),
  warfilename VARCHAR(200),
  CustomerStatus INT DEFAULT 0,
  AddonId INT DEFAULT 0
);

CREATE TABLE datamaster (
  DataID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  MonitoringID INT,
  ParamID INT,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0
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

CREATE TABLE installedapps (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Code VARCHAR(100),
  IsSoftwareAddon INT DEFAULT 0
);

CREATE TABLE inventorymaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  HostName VARCHAR(200),
  IPAddress VARCHAR(100),
  DomainName VARCHAR(200),
  OSType VARCHAR(200),
  DeviceCategoryID INT,
  DeviceID INT,
  ManageNode INT DEFAULT 1,
  ConfigPoll INT DEFAULT 1,
  SystemStatus INT,
  BIOSSerialNo VARCHAR(100),
  DataCollectionType INT DEFAULT 0,
  DiscoveredTime DATETIME,
  PRIMARY KEY (SiteID, SystemID)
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

CREATE TABLE loganalyzer_thresoldmaster (
  RuleID INT NOT NULL,
  SiteID INT NOT NULL,
  RuleName VARCHAR(200)
);

CREATE TABLE loganalyzer_thresoldsystemdetails (
  RuleID INT NOT NULL,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL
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

CREATE TABLE physicalmemory (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  Capacity BIGINT
);

CREATE TABLE pingcollectiondetails (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  IsNodeDead INT DEFAULT 0,
  LastResponseTime DATETIME
);

CREATE TABLE pollercategorydetails (
  PollerCategoryID INT,
  PollerID INT,
  PollerGroupID INT
);

CREATE TABLE pollercategorymaster (
  PollerCategoryID INT NOT NULL PRIMARY KEY,
  PollerName VARCHAR(100)
);

CREATE TABLE pollermaster (
  PollerID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  PollerType VARCHAR(100)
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
  SiteID INT,
  ResourceName VARCHAR(200),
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

CREATE TABLE site_privilege_details (
  RuleID INT NOT NULL,
  AccessCategory INT NOT NULL,
  AccessTo VARCHAR(100) NOT NULL
);

CREATE TABLE sitemaster (
  SiteID INT NOT NULL PRIMARY KEY,
  SiteName VARCHAR(200),
  Status INT DEFAULT 1,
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
  Uni_Name VARCHAR(200)
);

CREATE TABLE uni_sysdetails (
  SiteID INT NOT NULL,
  Uni_Number INT NOT NULL,
  ScopeInfo INT
);

CREATE TABLE userdetails (
  UserID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  userName VARCHAR(100),
  Password VARCHAR(500)
);

CREATE VIEW PhysicalMemory AS SELECT * FROM physicalmemory;

CREATE VIEW PingCollectionDetails AS SELECT * FROM pingcollectiondetails;

CREATE VIEW reportInstances AS SELECT * FROM reportinstances;

DELIMITER //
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
DELIMITER ;
