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

CREATE TABLE dcsystemmapping (
  DCID INT NOT NULL,
  SystemID INT NOT NULL,
  PRIMARY KEY (DCID, SystemID)
);

CREATE TABLE imsagentdetails (
  SystemID INT NOT NULL PRIMARY KEY,
  XMPPUserStatus INT DEFAULT 0
);

CREATE VIEW imsAgentDetails AS SELECT * FROM imsagentdetails;
