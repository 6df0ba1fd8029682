-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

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
  AlertMessage VARCHAR(1000),
  PollID INT,
  DataID INT,
  ThresholdNumber INT,
  AssystAlertSent INT DEFAULT 0
);

CREATE TABLE alertlistarchive (
  AlertID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  AlertType INT,
  TimePeriod DATETIME,
  AlertMessage VARCHAR(1000),
  PollID INT,
  DataID INT,
  ThresholdNumber INT,
  AssystAlertSent INT DEFAULT 0,
  AckUser VARCHAR(100)
);

CREATE TABLE changelog (
  ChangeLogID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  timeperiod DATETIME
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
  MonitoringID INT,
  IsCustomPoller INT DEFAULT 0,
  UniqueParameter VARCHAR(500)
);

CREATE TABLE dcsystemmapping (
  DCID INT NOT NULL,
  SystemID INT NOT NULL,
  PRIMARY KEY (DCID, SystemID)
);

CREATE TABLE imsagentdetails (
  SystemID INT NOT NULL PRIMARY KEY,
  XMPPUserStatus INT DEFAULT 0
);

CREATE TABLE inventorymaster (
  SystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  hostname VARCHAR(255),
  managenode INT DEFAULT 0,
  DataCollectionTime DATETIME,
  IsInvNotified INT DEFAULT 0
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

CREATE TABLE jobtypemaster (
  JobTypeID INT NOT NULL PRIMARY KEY,
  JobName VARCHAR(200)
);

CREATE TABLE pingcollectiondetails (
  SystemID INT NOT NULL PRIMARY KEY,
  IsNodeDead INT DEFAULT 0,
  LastResponseTime DATETIME
);

CREATE TABLE pollercategorydetails (
  PollerID INT NOT NULL,
  PollerCategoryID INT NOT NULL,
  PRIMARY KEY (PollerID, PollerCategoryID)
);

CREATE TABLE pollerdetail (
  ParamID INT NOT NULL PRIMARY KEY,
  Parameter VARCHAR(200)
);

CREATE TABLE pollermaster (
  PollerID INT NOT NULL PRIMARY KEY,
  PollerType VARCHAR(200)
);

CREATE TABLE resource_details (
  ResourceID INT NOT NULL PRIMARY KEY,
  ResourceName VARCHAR(255)
);

CREATE TABLE thresholddetail (
  ThresholdNumber INT NOT NULL PRIMARY KEY,
  ThresholdID INT
);

CREATE TABLE thresholdmaster (
  ThresholdID INT NOT NULL PRIMARY KEY,
  ParamID INT
);

CREATE VIEW imsAgentDetails AS SELECT * FROM imsagentdetails;
