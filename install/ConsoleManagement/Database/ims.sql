-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

CREATE TABLE bsmrolebasedsystem_info (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  UserID INT NOT NULL,
  CustomPoller INT NOT NULL DEFAULT 2,
  RootID INT NOT NULL DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, UserID, CustomPoller, RootID)
);

CREATE TABLE changelog (
  ChangelogId BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT,
  TableID BIGINT,
  Alerttype INT,
  TimePeriod DATETIME
);

CREATE TABLE changelog_details (
  SiteId INT NOT NULL DEFAULT 1,
  ChangelogId BIGINT,
  ParamName VARCHAR(100),
  ParamValue VARCHAR(1000),
  ChangeLogStatus INT
);

CREATE TABLE configsettings (
  SettingKey VARCHAR(100) NOT NULL PRIMARY KEY,
  SettingValue VARCHAR(1000)
);

CREATE TABLE coredatapoints (
  SiteID INT NOT NULL DEFAULT 1,
  DataID INT NOT NULL,
  Data VARCHAR(1000),
  TimePeriod DATETIME,
  IndexID INT DEFAULT 0,
  Day INT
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
  SiteID INT NOT NULL DEFAULT 1,
  MonitoringID INT,
  ParamID INT,
  UniqueParameter VARCHAR(500),
  IsCustomPoller INT DEFAULT 0
);

CREATE TABLE dcsystemmapping (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  DCID INT,
  IsCustomPoller INT DEFAULT 0,
  MappedTime DATETIME,
  MappedBy INT DEFAULT 0,
  RuleID INT DEFAULT 0,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, IsCustomPoller)
);

CREATE TABLE devicecategorypollinterval (
  SiteID INT NOT NULL DEFAULT 1,
  DeviceCategoryID INT NOT NULL,
  InventoryPollInterval INT DEFAULT 86400,
  PRIMARY KEY (SiteID, DeviceCategoryID)
);

CREATE TABLE guestcdromdetails (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(500),
  Label VARCHAR(200),
  DeviceStatus VARCHAR(50),
  DeviceConnected VARCHAR(10),
  AllowedGuestControl VARCHAR(10)
);

CREATE TABLE guestcpualloc (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  CPUCount INT
);

CREATE TABLE guestdatastore (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Vmxpath VARCHAR(500),
  LogDirectory VARCHAR(500),
  SnapshotDirectory VARCHAR(500),
  SuspendDirectory VARCHAR(500)
);

CREATE TABLE guestharddisk (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(200),
  Label VARCHAR(200)
);

CREATE TABLE guestinfo (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  GuestName VARCHAR(200),
  OSType VARCHAR(200),
  LocationID VARCHAR(100)
);

CREATE TABLE guestmemoryalloc (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  MemoryAllocation BIGINT
);

CREATE TABLE guestnic (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(500),
  Label VARCHAR(200),
  MACAddressType VARCHAR(50),
  MACAddress VARCHAR(50),
  DeviceStatus VARCHAR(50),
  DeviceConnected VARCHAR(10),
  AllowedGuestControl VARCHAR(10)
);

CREATE TABLE guestvideocard (
  SiteID INT NOT NULL DEFAULT 1,
  GuestSystemID INT NOT NULL,
  Summary VARCHAR(500),
  Label VARCHAR(200),
  Supported3d VARCHAR(10),
  NoDisplaySupported INT,
  VideoRamSize BIGINT
);

CREATE TABLE hostcredentials (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  DatacollectionType INT NOT NULL,
  CredentialProfileID INT,
  PRIMARY KEY (SiteID, SystemID, DatacollectionType)
);

CREATE TABLE imsprofilevalues (
  ProfileID INT NOT NULL,
  ColumnID INT NOT NULL,
  ProfileValues VARCHAR(1000),
  PRIMARY KEY (ProfileID, ColumnID)
);

CREATE TABLE inventorymaster (
  SystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  IPAddress VARCHAR(50),
  HostName VARCHAR(200),
  OriginalHostName VARCHAR(200),
  FQDN VARCHAR(200) DEFAULT '',
  MACID VARCHAR(50) DEFAULT '',
  ManageNode INT DEFAULT 0,
  InventoryPollInterval INT DEFAULT 86400,
  DataCollectionType INT DEFAULT -1,
  IsVPNClient INT DEFAULT 0
);

CREATE TABLE inventorymasteroperations (
  OperationID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL,
  SystemID INT,
  OperationType INT,
  Statement TEXT,
  OpertionTime DATETIME
);

CREATE TABLE locationviewdetails (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Type INT NOT NULL DEFAULT 0,
  RootID INT NOT NULL DEFAULT 0,
  LocationID INT NOT NULL DEFAULT 0,
  PRIMARY KEY (SiteID, SystemID, Type, RootID)
);

CREATE TABLE lookuptablesdetail (
  TableID INT NOT NULL,
  Value INT NOT NULL,
  Meaning VARCHAR(200),
  PRIMARY KEY (TableID, Value, Meaning)
);

CREATE TABLE password_vault_configuration (
  siteId INT NOT NULL PRIMARY KEY,
  auth_key VARCHAR(500),
  auth_token VARCHAR(500),
  ipAddress VARCHAR(100),
  isSSL INT DEFAULT 0,
  port INT
);

CREATE TABLE password_vault_integration (
  profileId INT NOT NULL PRIMARY KEY,
  vault_profileId INT NOT NULL
);

CREATE TABLE password_vault_mapping (
  Profile_Type INT NOT NULL,
  reference_id INT NOT NULL,
  response_field VARCHAR(100),
  PRIMARY KEY (Profile_Type, reference_id)
);

CREATE TABLE password_vault_profile (
  profileId INT NOT NULL PRIMARY KEY,
  profile_type INT DEFAULT 0,
  timeOut INT DEFAULT 30
);

CREATE TABLE perfcumulativediskio (
  SiteID INT NOT NULL,
  ResourceID INT NOT NULL,
  ParamCode INT NOT NULL,
  IsCustom INT NOT NULL DEFAULT 0,
  Instance VARCHAR(200) NOT NULL,
  CumulativeValue DOUBLE NOT NULL,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, ResourceID, ParamCode, IsCustom, Instance)
);

CREATE TABLE plannedmaintenance (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  StartTime DATETIME NOT NULL,
  EndTime DATETIME NOT NULL
);

CREATE TABLE pollerconfigdetail (
  PollerConfigID INT NOT NULL PRIMARY KEY,
  PollerID INT NOT NULL,
  ConfigParams VARCHAR(200)
);

CREATE TABLE pollerdetail (
  ParamID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  PollerID INT NOT NULL,
  Parameter VARCHAR(200)
);

CREATE TABLE pollermaster (
  PollerID INT NOT NULL PRIMARY KEY,
  PollerName VARCHAR(200),
  IsSchemaRequired INT DEFAULT 0
);

CREATE TABLE probescheduledetail (
  ProbeID INT NOT NULL,
  MonitoringID INT NOT NULL,
  TaskCategoryID INT,
  TaskTypeID INT NOT NULL,
  ProbeSchedulerID INT,
  Scheduletime DATETIME
);

CREATE TABLE resource_details (
  ResourceID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  ResourceName VARCHAR(200),
  PollerCategoryID INT,
  PollStatus INT DEFAULT 0,
  PollCollectionStatus INT DEFAULT 0,
  ErrorDescription VARCHAR(1000),
  PollCollectionTime DATETIME,
  PollCollectionAttemptTime DATETIME
);

CREATE TABLE resourceconfigdetail (
  ResourceID INT NOT NULL,
  PollerConfigID INT NOT NULL,
  ConfigValue VARCHAR(1000),
  PRIMARY KEY (ResourceID, PollerConfigID)
);

CREATE TABLE resourcepollermapping (
  ResourceID INT NOT NULL,
  PollerID INT NOT NULL,
  PRIMARY KEY (ResourceID, PollerID)
);

CREATE TABLE sitedetail (
  SiteID INT NOT NULL PRIMARY KEY,
  SiteName VARCHAR(200)
);

CREATE TABLE vmapplicationinfo (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Build VARCHAR(100),
  Name VARCHAR(200),
  Vendor VARCHAR(200),
  Version VARCHAR(100)
);

CREATE TABLE vmclusterdatastoreinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  ClusterID INT NOT NULL,
  Name VARCHAR(200),
  URL VARCHAR(500),
  Type VARCHAR(50),
  OverAllStatus INT,
  IsAccessible INT,
  TotalCapacity BIGINT,
  UsedSpace BIGINT,
  FreeSpace BIGINT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmclusternetworkinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  ClusterID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  IsAccessible INT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmdatacenterclusterinfo (
  ClusterID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  HostCount INT,
  TotalProcessor INT,
  TotalCPUResource INT,
  TotalMemory BIGINT,
  EffectiveCPU BIGINT,
  CPUThreads BIGINT,
  NetworkCount INT,
  DatastoreCount INT,
  ResourcePoolCount INT,
  isNewCluster INT DEFAULT 1
);

CREATE TABLE vmdatacenterdatastoreinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  Name VARCHAR(200),
  URL VARCHAR(500),
  Type VARCHAR(50),
  OverAllStatus INT,
  IsAccessible INT,
  TotalCapacity BIGINT,
  UsedSpace BIGINT,
  FreeSpace BIGINT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmdatacenterinfo (
  DatacenterID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  Networkcount INT,
  Datastorecount INT,
  clustercount INT,
  isNewDatacenter INT DEFAULT 1
);

CREATE TABLE vmdatacenternetworkinfo (
  SiteID INT NOT NULL DEFAULT 1,
  DatacenterID INT NOT NULL,
  Name VARCHAR(200),
  OverAllStatus INT,
  IsAccessible INT,
  HostCount INT,
  VmCount INT
);

CREATE TABLE vmdiscovery (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  IPAddress VARCHAR(50),
  Credentials VARCHAR(200) DEFAULT '-1',
  Status INT DEFAULT 0,
  VirtualizationType INT DEFAULT 0,
  SubmissionTime DATETIME,
  DiscoveredTime DATETIME,
  ErrorDescription VARCHAR(1000),
  InventoryStatus INT DEFAULT 0,
  InventoryAttemptTime DATETIME DEFAULT '0000-00-00 00:00:00',
  InventoryCollectionTime DATETIME DEFAULT '0000-00-00 00:00:00',
  isNewHost INT DEFAULT 1,
  VcenterSystemID INT DEFAULT -1,
  DatacenterID INT DEFAULT -1,
  ClusterID INT DEFAULT -1,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE vmguestdiscovery (
  GuestSystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT NOT NULL DEFAULT 1,
  GUUID VARCHAR(100),
  GuestIPAddress VARCHAR(50),
  GuestHostName VARCHAR(200),
  GuestMACAddress VARCHAR(50),
  GuestOS VARCHAR(200),
  GuestName VARCHAR(200),
  PowerStatus VARCHAR(50),
  UPTime VARCHAR(100),
  GuestDeleted INT DEFAULT 0,
  isNewGuest INT DEFAULT 1
);

CREATE TABLE vmhostcpu (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Model VARCHAR(200),
  MHz VARCHAR(50),
  CPUCount INT,
  CoreCount INT,
  ThreadCount INT,
  Manufacturer VARCHAR(200)
);

CREATE TABLE vmhostdatastore (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  Name VARCHAR(200),
  Location VARCHAR(500),
  Capacity VARCHAR(50),
  FreeSpace VARCHAR(50)
);

CREATE TABLE vmhostinfo (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  HostName VARCHAR(200),
  OSArch VARCHAR(100),
  GuestOSCount INT
);

CREATE TABLE vmhostmemory (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  MemorySize VARCHAR(50)
);

CREATE TABLE vmhostnics (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  NICName VARCHAR(100),
  NICKey VARCHAR(200),
  IPAddress VARCHAR(50),
  SUBNetMask VARCHAR(50),
  MACAddress VARCHAR(50)
);

CREATE TABLE vmhosttoguestmap (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL,
  GuestSystemID INT NOT NULL,
  InventorySystemID INT DEFAULT -1,
  PRIMARY KEY (SiteID, SystemID, GuestSystemID)
);

CREATE VIEW Changelog AS SELECT * FROM changelog;

CREATE VIEW Changelog_details AS SELECT * FROM changelog_details;

CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;

CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;

DELIMITER //

-- Places newly discovered systems (mode 5, a comma list of SystemIDs) in the root of the site's
-- location view, where the web screens and the role-based lists find them.
CREATE PROCEDURE OUandMasterAgentMapper(IN pMode INT, IN pSystemIDs TEXT)
BEGIN
  IF pMode = 5 THEN
    INSERT IGNORE INTO locationviewdetails (SiteID, SystemID, Type, RootID, LocationID)
      SELECT SiteID, SystemID, 0, 0, 0 FROM inventorymaster WHERE FIND_IN_SET(SystemID, pSystemIDs) > 0;
  END IF;
END //

-- Turns a VMware disk I/O rate sample into the running total kept per resource, parameter and
-- instance: the first sample starts the total, later ones add to it. A value that is no
-- non-negative number is answered with REJECT and changes nothing.
CREATE FUNCTION Perf_Val_DiskIO(pValue VARCHAR(100), pResourceID INT, pSiteID INT, pParamCode INT, pIsCustom INT, pInstance VARCHAR(200))
RETURNS VARCHAR(100)
MODIFIES SQL DATA
BEGIN
  DECLARE dTotal DOUBLE DEFAULT NULL;
  IF pValue IS NULL OR pValue NOT REGEXP '^[0-9]+(\\.[0-9]+)?$' THEN
    RETURN 'REJECT';
  END IF;
  SELECT CumulativeValue INTO dTotal FROM perfcumulativediskio
    WHERE SiteID = pSiteID AND ResourceID = pResourceID AND ParamCode = pParamCode AND IsCustom = pIsCustom AND Instance = pInstance;
  SET dTotal = IFNULL(dTotal, 0) + pValue;
  INSERT INTO perfcumulativediskio (SiteID, ResourceID, ParamCode, IsCustom, Instance, CumulativeValue, TimePeriod)
    VALUES (pSiteID, pResourceID, pParamCode, pIsCustom, pInstance, dTotal, now())
    ON DUPLICATE KEY UPDATE CumulativeValue = dTotal, TimePeriod = now();
  RETURN dTotal;
END //

-- 1 while the system is inside one of its planned maintenance windows, else 0.
CREATE FUNCTION PlanMaintainEval(pSystemID INT, pSiteID INT)
RETURNS INT
READS SQL DATA
BEGIN
  RETURN EXISTS (SELECT 1 FROM plannedmaintenance
    WHERE SiteID = pSiteID AND SystemID = pSystemID AND now() BETWEEN StartTime AND EndTime);
END //

-- Gives a new system to every user who already sees systems of the site in the role-based list.
CREATE PROCEDURE Rolebasedsystemsaddition(IN pSystemID INT, IN pSiteID INT, IN pType INT)
BEGIN
  IF pType = 1 THEN
    INSERT IGNORE INTO bsmrolebasedsystem_info (SiteID, SystemID, UserID, CustomPoller, RootID)
      SELECT DISTINCT pSiteID, pSystemID, UserID, 2, 0 FROM bsmrolebasedsystem_info
      WHERE SiteID = pSiteID AND CustomPoller = 2 AND RootID = 0;
  END IF;
END //

DELIMITER ;
