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

CREATE TABLE sitedetail (
  SiteID INT NOT NULL PRIMARY KEY,
  IsRegistered INT DEFAULT 0
);

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;
