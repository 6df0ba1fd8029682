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
  AppLogID INT,
  AlarmStatus INT DEFAULT 0,
  SupressCount INT DEFAULT 0
);

CREATE TABLE ac_keys (
  SiteID INT NOT NULL PRIMARY KEY,
  StatusKey VARCHAR(10)
);

CREATE TABLE alertlist (
  AlertID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ThresholdNumber INT,
  SystemID INT,
  AlertMessage TEXT,
  TimePeriod DATETIME,
  AlertType INT,
  AlertSent INT,
  PollID INT,
  DataID INT,
  NotifyID INT,
  TicketGenID INT,
  Uni_Number INT,
  AppLogID INT,
  SupressCount INT DEFAULT 0,
  AC_AlertID INT
);

CREATE TABLE assetmaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  AssetNumber VARCHAR(100),
  UserID INT,
  Status INT DEFAULT 0
);

CREATE TABLE configsettings (
  SettingKey VARCHAR(100) NOT NULL PRIMARY KEY,
  SettingValue VARCHAR(1000)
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

CREATE TABLE inventorymaster (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  IPAddress VARCHAR(50),
  HostName VARCHAR(200),
  ManageNode INT DEFAULT 1,
  PRIMARY KEY (SiteID, SystemID)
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

CREATE TABLE plannedmaintenance (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  StartTime DATETIME NOT NULL,
  EndTime DATETIME NOT NULL
);

CREATE TABLE sitedetail (
  SiteID INT NOT NULL PRIMARY KEY,
  isServer INT DEFAULT 0
);

CREATE TABLE sitemaster (
  SiteID INT NOT NULL PRIMARY KEY,
  Status INT DEFAULT 1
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

CREATE TABLE unialertlisttemp (
  SiteID INT NOT NULL,
  Uni_Number INT NOT NULL,
  SystemID INT NOT NULL,
  ToleratedVal INT NOT NULL DEFAULT 0,
  LastTolerated DATETIME NOT NULL DEFAULT '0000-00-00 00:00:00',
  SuppressedVal INT NOT NULL DEFAULT 0,
  PRIMARY KEY (SiteID, Uni_Number, SystemID)
);

CREATE TABLE usermgmt_master (
  UserID INT NOT NULL PRIMARY KEY,
  FullName VARCHAR(200)
);

-- Views: the letter cases the code uses for the tables above.
CREATE VIEW ac_AlertList AS SELECT * FROM ac_alertlist;
CREATE VIEW ac_Alertlist AS SELECT * FROM ac_alertlist;
CREATE VIEW AlertList AS SELECT * FROM alertlist;
CREATE VIEW Alertlist AS SELECT * FROM alertlist;
CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;

-- Routines
DELIMITER //
-- Alerts inserted without a site get the install's site (sitedetail), as the connection reads it.
CREATE TRIGGER ac_alertlist_site BEFORE INSERT ON ac_alertlist FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail LIMIT 1))//
CREATE TRIGGER alertlist_site BEFORE INSERT ON alertlist FOR EACH ROW
  SET NEW.SiteID = IFNULL(NEW.SiteID, (SELECT SiteID FROM sitedetail LIMIT 1))//
-- True while a planned maintenance window of the system is open.
CREATE FUNCTION PlanMaintainEval(p_SystemID INT, p_SiteID INT) RETURNS TINYINT(1)
  READS SQL DATA
  RETURN EXISTS (SELECT 1 FROM plannedmaintenance p WHERE p.SystemID = p_SystemID AND p.SiteID = p_SiteID
                 AND NOW() BETWEEN p.StartTime AND p.EndTime)//
DELIMITER ;
