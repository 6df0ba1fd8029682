-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

CREATE TABLE activethresholddetails (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  DataID INT,
  ThresholdID INT,
  ThresholdNumber INT,
  UniqueParameter VARCHAR(500),
  Formula VARCHAR(10),
  Error DOUBLE,
  Warning DOUBLE,
  Info DOUBLE,
  ThresholdPriority INT DEFAULT 0,
  IsDynamicBaseline INT DEFAULT 0,
  KEY (DataID)
);

CREATE TABLE configsettings (
  SettingKey VARCHAR(100) NOT NULL PRIMARY KEY,
  SettingValue VARCHAR(1000)
);

CREATE TABLE coredatapoints (
  SiteID INT,
  DataID INT,
  Data VARCHAR(1000),
  TimePeriod DATETIME,
  IndexID INT DEFAULT 0,
  Day INT,
  KEY (DataID, TimePeriod)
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
  SiteID INT,
  MonitoringID INT,
  ParamID INT,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0
);

CREATE TABLE lookuptablesdetail (
  TableID INT,
  Value INT,
  Meaning VARCHAR(200)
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
  Profile_Type INT
);

CREATE TABLE password_vault_profile (
  profileId INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  timeOut INT DEFAULT 30
);

CREATE TABLE performanceattributeschema (
  PollerID INT,
  AttributeName VARCHAR(200),
  QueryColumns VARCHAR(500),
  DerivationLevel TINYINT(1) DEFAULT 0,
  DataDerivationQuery VARCHAR(4000),
  SummarizationLevel INT DEFAULT 0,
  IsFormulaRequired INT DEFAULT 0,
  IsRequiredforDC INT DEFAULT 1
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

CREATE TABLE pollercategorydetails (
  PollerCategoryID INT,
  PollerID INT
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
  ParamID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  PollerID INT,
  Parameter VARCHAR(200)
);

CREATE TABLE pollermaster (
  PollerID INT NOT NULL PRIMARY KEY,
  SiteID INT,
  PollerType VARCHAR(100),
  IsSchemaRequired TINYINT(1) DEFAULT 0
);

CREATE TABLE probescheduledetail (
  ProbeID INT,
  TaskTypeID INT,
  TaskCategoryID INT,
  ProbeSchedulerID INT,
  MonitoringID INT,
  Scheduletime DATETIME
);

CREATE TABLE resource_details (
  ResourceID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  ResourceName VARCHAR(200),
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
  ConfigValue VARCHAR(1000)
);

CREATE TABLE resourcepollermapping (
  ResourceID INT,
  PollerID INT
);

CREATE TABLE sitedetail (
  SiteID INT NOT NULL PRIMARY KEY
);

CREATE TABLE thresholddetail (
  SiteID INT,
  ThresholdID INT,
  ThresholdNumber INT,
  ThresholdCaption VARCHAR(200),
  Formula VARCHAR(10),
  ErrorValue DOUBLE,
  WarningValue DOUBLE,
  InfoValue DOUBLE,
  ThresholdPriority INT DEFAULT 0
);

CREATE TABLE thresholdmaster (
  SiteID INT,
  ThresholdID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  PollID INT,
  ParamID INT
);

CREATE VIEW CustomQueriesMapping AS SELECT * FROM customqueriesmapping;

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;

DELIMITER //
-- Called with type 1 when a data point (datamaster row) is first created: its active thresholds
-- become the thresholds defined for its parameter on its site (thresholdmaster x thresholddetail).
CREATE PROCEDURE PopulateActivethresholddetails(IN nType INT, IN nDataID INT, IN nSiteID INT)
BEGIN
  IF nType = 1 THEN
    DELETE FROM activethresholddetails WHERE SiteID = nSiteID AND DataID = nDataID;
    INSERT INTO activethresholddetails (SiteID, DataID, ThresholdID, ThresholdNumber, UniqueParameter, Formula, Error, Warning, Info, ThresholdPriority)
      SELECT d.SiteID, d.DataID, tm.ThresholdID, td.ThresholdNumber, d.UniqueParameter, td.Formula, td.ErrorValue, td.WarningValue, td.InfoValue, td.ThresholdPriority
      FROM datamaster d
      INNER JOIN thresholdmaster tm ON tm.SiteID = d.SiteID AND tm.ParamID = d.ParamID
      INNER JOIN thresholddetail td ON td.SiteID = tm.SiteID AND td.ThresholdID = tm.ThresholdID
      WHERE d.DataID = nDataID AND d.SiteID = nSiteID;
  END IF;
END //
DELIMITER ;
