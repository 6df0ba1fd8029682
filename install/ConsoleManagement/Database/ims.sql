-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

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
