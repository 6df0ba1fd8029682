-- Stands in for the McAfee ePO database on SQL Server: the tables and columns the 003 collector
-- reads, in plain MariaDB syntax, for the SQLServerDriver stand-in to reach. Load it into one
-- database per ePO server (the DBName of ims.mcafee_config).

CREATE TABLE EPOAgentHandlers (
  AutoID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  DNSName VARCHAR(255),
  LastKnownTCPIP VARCHAR(64),
  epoServerVersion VARCHAR(64),
  LastUpdate DATETIME
);

CREATE TABLE EPOAssignedPolicy (
  AutoID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  AgentGUID VARCHAR(64),
  upToDate INT
);

CREATE TABLE EPOComputerProperties (
  AutoID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ParentID INT,
  ComputerName VARCHAR(255),
  IPAddress VARCHAR(64)
);

CREATE TABLE EPOLeafNode (
  AutoID INT NOT NULL PRIMARY KEY,
  AgentGUID VARCHAR(64),
  AgentVersion VARCHAR(64),
  LastUpdate DATETIME
);

CREATE TABLE EPOMasterCatalog (
  AutoID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ProductCode VARCHAR(64),
  ProductName VARCHAR(255),
  ProductVersion VARCHAR(64)
);

CREATE TABLE EPOProductProperties (
  AutoID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ParentID INT,
  ProductCode VARCHAR(64),
  ProductVersion VARCHAR(64),
  DATDate VARCHAR(64),
  LastInstalled DATETIME,
  ExpirationDate DATETIME,
  InstalledPath VARCHAR(512)
);
