-- Data of the SAN storage collector's runs and tests: site 1 on probe 1, the CLI credential
-- profiles of the two arrays that stubs/arrays/arrays.json describes and thresholds on the SP and
-- LUN utilization (the collector's catalogue ships in ims.sql). @EMC_PASSWORD@ and
-- @IBM_PASSWORD@ stand for the passwords encrypted with the install's key.
INSERT INTO sitedetail (SiteID, SiteName, IsRegistered) VALUES (1, 'Lab', 1);
INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES
  (1, 11, 4, '10'), (1, 11, 5, 'admin'), (1, 11, 6, '@IBM_PASSWORD@'), (1, 11, 190, 'IBM'), (1, 11, 191, 'DS Series RAID'), (1, 11, 192, '10'),
  (1, 10, 4, '10'), (1, 10, 5, 'sysadmin'), (1, 10, 6, '@EMC_PASSWORD@'), (1, 10, 190, 'EMC'), (1, 10, 191, 'VNX-BLOCK RAID'), (1, 10, 192, '10');
INSERT INTO discoveryrulevalues (ProfileID, ColumnID, RuleValues) VALUES (5, 24, '11'), (5, 24, '10');
INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) VALUES (1, 1, 79, 7901), (1, 2, 86, 8601);
INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, Formula, Error) VALUES (1, 1, 1, '>', '90'), (1, 2, 1, '>', '90');
