-- Data of the SAN storage collector's runs and tests: site 1 on probe 1, the CLI credential
-- profiles of the two arrays that stubs/arrays/arrays.json describes, the inventory schema of
-- CLI data collection (type 10) and the performance parameters. @EMC_PASSWORD@ and
-- @IBM_PASSWORD@ stand for the passwords encrypted with the install's key.
INSERT INTO sitedetail (SiteID, SiteName, IsRegistered) VALUES (1, 'Lab', 1);
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('PASSWORDVAULT_INTEGRATION', '0'), ('SIMS_INSTALL_TYPE', '1');
INSERT INTO devicetypes (DeviceID, DeviceName, DeviceFilterID) VALUES (2308, 'EMC Clariion RAID', 11), (2309, 'EMC VNX Block RAID', 11), (2310, 'IBM DS Series RAID', 11);
INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES
  (1, 11, 4, '10'), (1, 11, 5, 'admin'), (1, 11, 6, '@IBM_PASSWORD@'), (1, 11, 190, 'IBM'), (1, 11, 191, 'DS Series RAID'), (1, 11, 192, '10'),
  (1, 10, 4, '10'), (1, 10, 5, 'sysadmin'), (1, 10, 6, '@EMC_PASSWORD@'), (1, 10, 190, 'EMC'), (1, 10, 191, 'VNX-BLOCK RAID'), (1, 10, 192, '10');
INSERT INTO discoveryrulevalues (ProfileID, ColumnID, RuleValues) VALUES (5, 24, '11'), (5, 24, '10');
INSERT INTO inventorytablesdetails (AttributeID, AttributeName) VALUES (1, 'SubSystemName'), (2, 'Model'), (3, 'GroupName'), (4, 'ElementName'), (5, 'LUNName'),
  (6, 'Name'), (7, 'DisplayName');
INSERT INTO inventoryattributeschema (SchemaID, AttributeID, TableName, InventoryTableID, InventoryType, DataCollectionType, IsEnableForChangelog) VALUES
  (1, 1, 'storagedetails', 167, 1, 10, 0), (2, 2, 'devicedetails', 40, 1, 10, 0), (3, 3, 'storagegroup', 169, 1, 10, 1),
  (4, 4, 'storagediskgroup', 170, 1, 10, 1), (5, 5, 'storagelunsinfo', 171, 1, 10, 1), (6, 6, 'storagepool', 110, 1, 10, 0),
  (7, 6, 'storagegroupprocessors', 174, 1, 10, 0), (8, 6, 'storageprocessorenclosure', 176, 1, 10, 0),
  (9, 6, 'storagediskarrayenclosure', 177, 1, 10, 0), (10, 7, 'storagehostportmap', 178, 1, 10, 0),
  (11, 6, 'storageprocessorinfo', 122, 1, 10, 1), (12, 6, 'storageport', 180, 1, 10, 1), (13, 6, 'storagevolume', 102, 1, 10, 1);
INSERT INTO inventoryconfigdetails (ConfigID, SchemaID, IsRequiredForCollection) SELECT 54, SchemaID, 1 FROM inventoryattributeschema;
INSERT INTO pollerdetail (ParamID, PollerID, Parameter) VALUES (7301, 73, 'Disk Utilization'), (7302, 73, 'Disk Total Throughput'), (7401, 74, 'Total IO'),
  (7402, 74, 'Current IO Per Second'), (7901, 79, 'SP Utilization'), (7902, 79, 'SP Total Throughput'), (7903, 79, 'SC Total IO'),
  (8601, 86, 'LUN Utilization'), (8602, 86, 'LUN Total Throughput');
INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) VALUES (1, 1, 79, 7901), (1, 2, 86, 8601);
INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, Formula, Error) VALUES (1, 1, 1, '>', '90'), (1, 2, 1, '>', '90');
INSERT INTO jobtypemaster (JobTypeID, ConsiderSelectedSystemsForJobs, DCType, IsMapProfileTabRequired, ProfileTypeIDs) VALUES (18001, 0, 10, 0, '');
