-- Sample rows for the agent data consumer apps (AgentWSApplication, DmartRabbitConsumerApplication):
-- the site, the acknowledgement values of lookup table 136 and a bad BIOS serial number. The RabbitMQ rows of itom_property_details are
-- added by the README's commands and by the test (the password is encrypted with the install's key).
INSERT INTO sitedetail (siteID, SiteName, IsRegistered) VALUES (1, 'Main', 1);
INSERT INTO sitemaster (SiteID, SiteName) VALUES (1, 'Main');
INSERT INTO lookuptablesdetail (TableID, Value, Description) VALUES (136, 1, 'None'), (136, 3, 'Automation'), (136, 4, 'Patch'), (136, 25, 'Task agent');
INSERT INTO imsprofilemaster (ProfileID, SiteID, TableID, ProfileName) VALUES (18, 1, 18, 'To be filled by O.E.M.');
INSERT INTO antivirusdetails (AntivirusColumnID, AVID, AntivirusColumnName) VALUES
  (1, 1, 'DisplayName'), (2, 1, 'Version'), (3, 1, 'ProductUptoDate'), (4, 1, 'AccessScanningEnable');
INSERT INTO policycustompackage (PolicyID, SiteID, PolicyName) VALUES (1, 1, 'Password policy');
