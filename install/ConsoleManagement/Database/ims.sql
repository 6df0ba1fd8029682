-- The schema of the install's MySQL database `ims` (also each customer's database when the
-- install is multi-tenant): every table, view, procedure and function a job uses, each table
-- once with the union of the columns its users read. Tables in alphabetical order, then views,
-- then routines in alphabetical order.

CREATE TABLE activethresholddetails (
  SiteID INT NOT NULL,
  DataID INT NOT NULL,
  ThresholdID INT NOT NULL,
  UniqueParameter VARCHAR(255),
  PRIMARY KEY (SiteID, DataID, ThresholdID)
);

CREATE TABLE changelog (
  ChangeLogID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SystemID INT,
  TableID BIGINT,
  ChangeDescription TEXT,
  ChangeTime TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE configsettings (
  SettingKey VARCHAR(100) NOT NULL PRIMARY KEY,
  SettingValue VARCHAR(1000)
);

CREATE TABLE coredatapoints (
  SiteID INT,
  DataID INT,
  Data VARCHAR(255),
  TimePeriod DATETIME,
  IndexID INT,
  Day INT,
  KEY (DataID)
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
  UniqueParameter VARCHAR(255),
  IsCustomPoller INT DEFAULT 0
);

CREATE TABLE dcsystemmapping (
  SiteID INT NOT NULL,
  SystemID INT NOT NULL,
  DCID INT,
  IsCustomPoller INT NOT NULL DEFAULT 0,
  MappedTime DATETIME,
  MappedBy INT,
  RuleID INT,
  TimePeriod DATETIME,
  PRIMARY KEY (SiteID, SystemID, IsCustomPoller)
);

CREATE TABLE devicedetails (
  SiteID INT,
  SystemID INT,
  Model VARCHAR(255),
  Manufacturer VARCHAR(255),
  firmware_version VARCHAR(255),
  DeviceDescription VARCHAR(255),
  serial_number VARCHAR(255),
  NVSRAMversion VARCHAR(255),
  AMWversion VARCHAR(255)
);

CREATE TABLE devicetypes (
  DeviceID INT NOT NULL PRIMARY KEY,
  DeviceName VARCHAR(255),
  DeviceFilterID INT DEFAULT 0
);

CREATE TABLE discoveryjobdetails (
  JobID INT,
  RuleID INT,
  ProbeID INT,
  IPAddress VARCHAR(64),
  Status INT DEFAULT 0,
  Description VARCHAR(1000),
  StartTime DATETIME,
  EndTime DATETIME
);

CREATE TABLE discoveryrulevalues (
  ProfileID INT,
  ColumnID INT,
  RuleValues VARCHAR(1000)
);

CREATE TABLE hostcredentials (
  SiteID INT,
  SystemID INT,
  DatacollectionType INT,
  CredentialProfileID INT
);

CREATE TABLE imsprofilevalues (
  SiteID INT DEFAULT 1,
  ProfileID INT,
  ColumnID INT,
  ProfileValues VARCHAR(1000)
);

CREATE TABLE inventoryattributeschema (
  SchemaID INT NOT NULL PRIMARY KEY,
  AttributeID INT,
  TableName VARCHAR(255),
  ClassName VARCHAR(255),
  NameSpace VARCHAR(255),
  QueryColumn VARCHAR(255),
  QueryColumnsType VARCHAR(255),
  TableColumnsType VARCHAR(255),
  InventoryTableID INT,
  InventoryType INT,
  DataCollectionType INT,
  IsAttributeConsiderForDC INT DEFAULT 1,
  IsEnableForChangelog INT DEFAULT 0,
  IsEnableForPartialData INT DEFAULT 0,
  IsUniqueIDForInstance INT DEFAULT 0
);

CREATE TABLE inventoryconfigdetails (
  ConfigID INT,
  SchemaID INT,
  IsRequiredForCollection INT DEFAULT 1
);

CREATE TABLE inventorymaster (
  SiteID INT NOT NULL DEFAULT 1,
  SystemID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  IPAddress VARCHAR(64),
  HostName VARCHAR(255),
  OriginalHostName VARCHAR(255),
  HostNameUpdateStatus INT DEFAULT 0,
  SystemName VARCHAR(255),
  DomainName VARCHAR(255),
  MacID VARCHAR(64),
  ProcessorID VARCHAR(255),
  DataCollectionType INT DEFAULT 0,
  SystemStatus INT DEFAULT 0,
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionAttemptTime VARCHAR(32),
  DataCollectionTime VARCHAR(32),
  ErrorDescription TEXT,
  ConfigPoll INT DEFAULT 0,
  InventoryPollInterval INT DEFAULT 0,
  ManageNode INT DEFAULT 0,
  OSType VARCHAR(255),
  IsIntelAMT INT DEFAULT 0,
  IntelAMTErrDesc VARCHAR(255),
  IntelAMTDataCollectionTime VARCHAR(32),
  IntelAMTDataCollectionAttemptTime VARCHAR(32),
  IntelAMTDataCollectionStatus INT DEFAULT 0,
  IsDHCPEnabled INT DEFAULT 0,
  DefaultGateway VARCHAR(64),
  DiscoveredTime DATETIME,
  LatestDiscoveredTime DATETIME,
  DeviceCategoryID INT DEFAULT 0,
  OriginalDevicecategoryID INT DEFAULT 0,
  DeviceID INT DEFAULT 0,
  IsDomainController INT DEFAULT 0,
  IsVirtualMachine INT DEFAULT 0,
  IsDeviceBootEnable INT DEFAULT 0,
  InventoryDataCollectionStatus INT DEFAULT 0,
  ScriptDel INT DEFAULT 0,
  BIOSSerialNo VARCHAR(255),
  FQDN VARCHAR(255),
  ISVPNClient INT NOT NULL DEFAULT 0,
  AddressWidth INT DEFAULT 0,
  ConfigProfileID INT DEFAULT 0,
  UserMappedProfile INT DEFAULT 0
);

CREATE TABLE inventorymasteroperations (
  SiteID INT,
  SystemID INT,
  OperationType INT,
  Statement TEXT,
  OpertionTime DATETIME
);

CREATE TABLE inventoryschedulerdatatable (
  SiteID INT,
  SystemID INT,
  InventoryType INT,
  DataCollectionStatus INT DEFAULT 0,
  DataCollectionTime VARCHAR(32),
  DataCollectionAttemptTime VARCHAR(32),
  ErrorDescription VARCHAR(1000)
);

CREATE TABLE inventorytablesdetails (
  AttributeID INT NOT NULL PRIMARY KEY,
  AttributeName VARCHAR(255)
);

CREATE TABLE jobdetails (
  JobID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  SiteID INT,
  SystemID INT,
  JobTypeID INT,
  JobPriority INT DEFAULT 0,
  SchedularID INT,
  TaskID INT DEFAULT 0,
  Status INT DEFAULT 0,
  StatusDescription VARCHAR(1000),
  ErrorLookupID INT DEFAULT 0,
  LastAttemptTime DATETIME,
  FinishedTime DATETIME
);

CREATE TABLE jobsmasterlookup (
  SiteID INT,
  SchedularID INT,
  TaskID INT DEFAULT 0,
  JobParamID INT,
  JobParamValue VARCHAR(1000)
);

CREATE TABLE jobtypedetail (
  JobTypeID INT,
  JobParamID INT,
  ParamNames VARCHAR(255),
  ParamTypes VARCHAR(255)
);

CREATE TABLE jobtypemaster (
  JobTypeID INT NOT NULL PRIMARY KEY,
  ConsiderSelectedSystemsForJobs INT DEFAULT 0,
  DCType INT,
  IsMapProfileTabRequired INT DEFAULT 0,
  ProfileTypeIDs VARCHAR(255)
);

CREATE TABLE nodediscoveryerrors (
  SiteID INT,
  SystemID INT,
  RuleID INT,
  DataCollectionType INT,
  ProfileID INT,
  Error TEXT
);

CREATE TABLE oumaster (
  SiteID INT NOT NULL,
  OUID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  OUName VARCHAR(255),
  ParentOUID INT NOT NULL DEFAULT 0
);

CREATE TABLE ousystemmapping (
  SiteID INT NOT NULL,
  OUID INT NOT NULL,
  SystemID INT NOT NULL,
  MappingType INT,
  MappedTime DATETIME,
  PRIMARY KEY (SiteID, SystemID)
);

CREATE TABLE perf_instance (
  SiteID INT,
  UID INT,
  InstanceName VARCHAR(255),
  Enabled INT DEFAULT 1
);

CREATE TABLE perf_poller (
  SiteID INT,
  SystemID INT,
  PollerID INT,
  UID INT
);

CREATE TABLE perfcollectiondetails (
  SystemID INT,
  PollerID INT,
  CurrentPollStatus INT DEFAULT 0,
  PerfCollectionStatus INT DEFAULT 0,
  PerfErrorDescription VARCHAR(1000),
  PerfLastCollectionTime DATETIME,
  PerfLastCollectionAttemptTime DATETIME
);

CREATE TABLE pingcollectiondetails (
  SiteID INT,
  SystemID INT,
  LastResponseTime DATETIME,
  PingCollectionAttemptTime DATETIME,
  PingCollectionStatus INT DEFAULT 0,
  PingCollectionPollInterval INT DEFAULT 0,
  DeadNodeTimeInterval INT DEFAULT 0,
  IsNodeDead INT DEFAULT 0,
  DeleteNodeResetTime DATETIME
);

CREATE TABLE pollerdetail (
  ParamID INT NOT NULL PRIMARY KEY,
  PollerID INT,
  Parameter VARCHAR(255)
);

CREATE TABLE probescheduledetail (
  ProbeID INT,
  ProbeSchedulerID INT,
  TaskTypeID INT,
  TaskCategoryID INT DEFAULT 0,
  MonitoringID INT,
  ScheduleTime DATETIME
);

CREATE TABLE sitedetail (
  SiteID INT NOT NULL PRIMARY KEY,
  SiteName VARCHAR(255),
  IsRegistered INT DEFAULT 0
);

CREATE TABLE storagedetails (
  SiteID INT,
  SystemID INT,
  SubSystemName VARCHAR(255),
  SubSystemWWI VARCHAR(255),
  SysInterface VARCHAR(255),
  RaidLevel VARCHAR(255),
  NumOfDrives VARCHAR(32),
  SysCapacity VARCHAR(32),
  ConfigCap VARCHAR(32),
  UsedCap VARCHAR(32),
  FreeCap VARCHAR(32)
);

CREATE TABLE storagediskarrayenclosure (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  DriveType VARCHAR(64),
  CurrentSpeed VARCHAR(32),
  MaxSpeed VARCHAR(32),
  PowerAState VARCHAR(64),
  PowerBState VARCHAR(64),
  LCCARevision VARCHAR(64),
  LCCBRevision VARCHAR(64),
  LCCASerial VARCHAR(64),
  LCCBSerial VARCHAR(64)
);

CREATE TABLE storagediskdrive (
  SiteID INT,
  SystemID INT,
  ElementName VARCHAR(255)
);

CREATE TABLE storagediskgroup (
  SiteID INT,
  SystemID INT,
  DiskName VARCHAR(255),
  Vendor VARCHAR(255),
  Model VARCHAR(255),
  Manufacturer VARCHAR(255),
  FirewareVer VARCHAR(255),
  ProductDesc VARCHAR(255),
  SerialNo VARCHAR(255),
  Status VARCHAR(255)
);

CREATE TABLE storagegroup (
  SiteID INT,
  SystemID INT,
  GroupName VARCHAR(255),
  DriveType VARCHAR(64),
  LogicalCapcity VARCHAR(32),
  FreeCapacity VARCHAR(32),
  MaxNumOfLuns VARCHAR(32),
  MaxNumOfDisks VARCHAR(32),
  LunExpansionEnabled VARCHAR(32)
);

CREATE TABLE storagegrouphbaportmap (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  LinkID VARCHAR(255),
  HBAID VARCHAR(255),
  SP VARCHAR(32),
  Port VARCHAR(32)
);

CREATE TABLE storagegrouphlualumap (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  LinkID VARCHAR(255),
  HLU VARCHAR(32),
  ALU VARCHAR(32)
);

CREATE TABLE storagegroupprocessors (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  UID VARCHAR(255),
  Shareable VARCHAR(32),
  hluAluLink VARCHAR(1000)
);

CREATE TABLE storagehostportmap (
  SiteID INT,
  SystemID INT,
  DisplayName VARCHAR(255),
  HBAPortWWN VARCHAR(255),
  ServerName VARCHAR(255),
  ServerIP VARCHAR(64),
  HbaModel VARCHAR(255),
  HbaVendor VARCHAR(255),
  HbaDeviceDriver VARCHAR(255),
  StorageGroupName VARCHAR(255)
);

CREATE TABLE storagelunsinfo (
  SiteID INT,
  SystemID INT,
  GroupName VARCHAR(255),
  LUNNum VARCHAR(32),
  LUNName VARCHAR(255),
  RaidType VARCHAR(64),
  WWN VARCHAR(255),
  Capacity VARCHAR(32),
  State VARCHAR(64),
  DriveType VARCHAR(64),
  AutoTresPass VARCHAR(32),
  AutoAssign VARCHAR(32)
);

CREATE TABLE storagepool (
  SiteID INT,
  SystemID INT,
  PoolID VARCHAR(32),
  Name VARCHAR(255),
  ElementName VARCHAR(255),
  NumberOfSpares VARCHAR(32),
  TotalDisks VARCHAR(32),
  UsedCap VARCHAR(32),
  ConsumedCap VARCHAR(32),
  RemainingManagedSpace VARCHAR(32),
  TotalManagedSpace VARCHAR(32),
  TotalCap VARCHAR(32),
  PercentSubscribed VARCHAR(32),
  OperationalStatus VARCHAR(64),
  DiskType VARCHAR(64)
);

CREATE TABLE storageport (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  PortIndex INT,
  Status VARCHAR(64),
  Speed VARCHAR(32),
  Unit VARCHAR(32),
  FCID VARCHAR(64),
  Type VARCHAR(64),
  WWN VARCHAR(255),
  PortName VARCHAR(255),
  NodeType VARCHAR(64)
);

CREATE TABLE storageprocessorenclosure (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  DriveType VARCHAR(64),
  CurrentSpeed VARCHAR(32),
  MaxSpeed VARCHAR(32),
  SPAState VARCHAR(64),
  SPBState VARCHAR(64),
  PowerA0State VARCHAR(64),
  PowerA1State VARCHAR(64),
  PowerB0State VARCHAR(64),
  PowerB1State VARCHAR(64)
);

CREATE TABLE storageprocessorinfo (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  ElementName VARCHAR(255),
  Status VARCHAR(64),
  NumOfPorts VARCHAR(32),
  PSStatus VARCHAR(64),
  BatteryStatus VARCHAR(64),
  RaidGroups VARCHAR(255),
  Location VARCHAR(255)
);

CREATE TABLE storagevolume (
  SiteID INT,
  SystemID INT,
  Name VARCHAR(255),
  OperationalStatus VARCHAR(64),
  Capacityrequested VARCHAR(32),
  DiskGroupID VARCHAR(64),
  RaidLevel VARCHAR(32),
  WriteCachePolicy VARCHAR(32),
  ReadCachePolicy VARCHAR(32)
);

CREATE TABLE temp_jobdetails (
  JobID INT,
  ProbeID INT,
  TaskCategoryID INT
);

CREATE TABLE thresholdmaster (
  SiteID INT NOT NULL,
  ThresholdID INT NOT NULL,
  PollID INT,
  ParamID INT,
  PRIMARY KEY (SiteID, ThresholdID)
);

CREATE VIEW DeviceDetails AS SELECT * FROM devicedetails;
CREATE VIEW InventoryMaster AS SELECT * FROM inventorymaster;
CREATE VIEW Inventorymaster AS SELECT * FROM inventorymaster;
CREATE VIEW SiteDetail AS SELECT * FROM sitedetail;
CREATE VIEW StorageDetails AS SELECT * FROM storagedetails;
CREATE VIEW StorageDiskArrayEnclosure AS SELECT * FROM storagediskarrayenclosure;
CREATE VIEW StorageDiskDrive AS SELECT * FROM storagediskdrive;
CREATE VIEW StorageDiskGroup AS SELECT * FROM storagediskgroup;
CREATE VIEW StorageGroup AS SELECT * FROM storagegroup;
CREATE VIEW StorageGroupHBAPortMap AS SELECT * FROM storagegrouphbaportmap;
CREATE VIEW StorageGroupHLUALUMap AS SELECT * FROM storagegrouphlualumap;
CREATE VIEW StorageGroupProcessors AS SELECT * FROM storagegroupprocessors;
CREATE VIEW StorageHostPortMap AS SELECT * FROM storagehostportmap;
CREATE VIEW StoragePool AS SELECT * FROM storagepool;
CREATE VIEW StoragePort AS SELECT * FROM storageport;
CREATE VIEW StorageProcessorEnclosure AS SELECT * FROM storageprocessorenclosure;
CREATE VIEW StorageProcessorInfo AS SELECT * FROM storageprocessorinfo;
CREATE VIEW StorageVolume AS SELECT * FROM storagevolume;
CREATE VIEW StoragelunsInfo AS SELECT * FROM storagelunsinfo;

DELIMITER //

-- Mode 1: gives the configuration profile of a managed system and populates its inventory
-- scheduler data (isdt): a row in inventoryschedulerdatatable for each inventory type of the data
-- collection type, and the inventory schedule (task type 1) on the probe the system is mapped to.
-- Unmanaged and unlicensed systems get nothing and 0.
CREATE FUNCTION GetConfigProfileIDAndPopulate_Isdt(p_Mode INT, p_SiteID INT, p_SystemID INT, p_DataCollectionType INT)
RETURNS INT
MODIFIES SQL DATA
BEGIN
  DECLARE v_ProfileID INT;
  SET v_ProfileID = (SELECT ConfigProfileID FROM inventorymaster
    WHERE SiteID = p_SiteID AND SystemID = p_SystemID AND ManageNode = 1 LIMIT 1);
  IF v_ProfileID IS NULL THEN
    RETURN 0;
  END IF;
  IF p_Mode = 1 THEN
    INSERT INTO inventoryschedulerdatatable (SiteID, SystemID, InventoryType, DataCollectionStatus)
      SELECT DISTINCT p_SiteID, p_SystemID, ias.InventoryType, 0 FROM inventoryattributeschema ias
      WHERE ias.DataCollectionType = p_DataCollectionType AND ias.IsAttributeConsiderForDC = 1
        AND NOT EXISTS (SELECT 1 FROM inventoryschedulerdatatable t
          WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID AND t.InventoryType = ias.InventoryType);
    INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, MonitoringID, ScheduleTime)
      SELECT d.DCID, p_SystemID, 1, t.InventoryType, now() FROM inventoryschedulerdatatable t
      JOIN dcsystemmapping d ON d.SiteID = t.SiteID AND d.SystemID = t.SystemID AND d.IsCustomPoller = 0
      WHERE t.SiteID = p_SiteID AND t.SystemID = p_SystemID
        AND NOT EXISTS (SELECT 1 FROM probescheduledetail p
          WHERE p.ProbeSchedulerID = p_SystemID AND p.TaskTypeID = 1 AND p.MonitoringID = t.InventoryType);
  END IF;
  RETURN v_ProfileID;
END //

-- Puts each listed system (comma-separated IDs) that belongs to no organisational unit yet into
-- the top unit of its site, recording the mapping type.
CREATE PROCEDURE OUandMasterAgentMapper(IN p_MappingType INT, IN p_SystemIDs VARCHAR(4000))
BEGIN
  INSERT INTO ousystemmapping (SiteID, OUID, SystemID, MappingType, MappedTime)
    SELECT i.SiteID, MIN(o.OUID), i.SystemID, p_MappingType, now() FROM inventorymaster i
    JOIN oumaster o ON o.SiteID = i.SiteID AND o.ParentOUID = 0
    WHERE FIND_IN_SET(i.SystemID, p_SystemIDs)
      AND NOT EXISTS (SELECT 1 FROM ousystemmapping m WHERE m.SiteID = i.SiteID AND m.SystemID = i.SystemID)
    GROUP BY i.SiteID, i.SystemID;
END //

-- Type 1, a new DataID: every threshold defined for its parameter on its site becomes active
-- for it.
CREATE PROCEDURE PopulateActivethresholddetails(IN p_Type INT, IN p_DataID INT, IN p_SiteID INT)
BEGIN
  IF p_Type = 1 THEN
    INSERT INTO activethresholddetails (SiteID, DataID, ThresholdID, UniqueParameter)
      SELECT d.SiteID, d.DataID, t.ThresholdID, d.UniqueParameter FROM datamaster d
      JOIN thresholdmaster t ON t.SiteID = d.SiteID AND t.ParamID = d.ParamID
      WHERE d.DataID = p_DataID AND d.SiteID = p_SiteID
        AND NOT EXISTS (SELECT 1 FROM activethresholddetails a
          WHERE a.SiteID = d.SiteID AND a.DataID = d.DataID AND a.ThresholdID = t.ThresholdID);
  END IF;
END //

-- Fills temp_jobdetails for one probe and task category with the new jobs (status 0) that are
-- scheduled on the probe (task type 3).
CREATE PROCEDURE PopulateJobsforCategory(IN p_TaskCategoryID INT, IN p_ProbeID INT)
BEGIN
  DELETE FROM temp_jobdetails WHERE ProbeID = p_ProbeID AND TaskCategoryID = p_TaskCategoryID;
  INSERT INTO temp_jobdetails (JobID, ProbeID, TaskCategoryID)
    SELECT DISTINCT p.ProbeSchedulerID, p.ProbeID, p.TaskCategoryID FROM probescheduledetail p
    JOIN jobdetails j ON j.JobID = p.ProbeSchedulerID
    WHERE p.TaskTypeID = 3 AND p.TaskCategoryID = p_TaskCategoryID AND p.ProbeID = p_ProbeID AND j.Status = 0;
END //

DELIMITER ;
