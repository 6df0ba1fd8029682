-- Sample tenant for the patch management pages (SyroTraController): site 1 with three Windows
-- systems and a Linux one, all patch-managed (bsmrolebasedsystem_info of admin); the site's Windows
-- patch profile 10 includes the domain CORP (inclusion profile 1), excludes printer host 104
-- (exclusion profile 2) and treats srv-db01 as critical (critical profile 3). Patches, their
-- report, scans and deploy jobs; a MeshCentral server at the stand-in's address. The test sets the
-- password and the MeshCentral port.
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('PATCH_SCAN_STATUS','1'),
 ('LINUX_PATCH_SCAN_AND_DEPLOY_STATUS','0'),('THIRDPARTY_SYROTRA_STATUS','1'),('MESH_SERVER_URL','http://127.0.0.1:22010'),('MESH_SERVER_TOKEN','tk-site1');
INSERT INTO userdetails (UserID, userName, Password, UserStatus) VALUES (1,'admin',NULL,0),(2,'operator',NULL,0);
INSERT INTO usermgmt_master (UserID, FullName) VALUES (1,'Admin User'),(2,'Olga Operator');
INSERT INTO time_zone_mapping (id, canonical_id) VALUES ('UTC','+00:00'),('Etc/UTC','+00:00'),('GMT','+00:00');
INSERT INTO sitemaster (SiteID, SiteName, Status, isVirtualProbe) VALUES (1,'Chennai DC',1,0),(2,'Mumbai DC',1,0);
INSERT INTO time_table (Templete, Query, Sno) VALUES ('Last 7 Days','between now() - interval 7 day and now()',3),('Last 30 Days','between now() - interval 30 day and now()',4);
INSERT INTO locationviewmaster (LocationID, LocationName, LocationParent, RootID, OUPath) VALUES (1,'Root',0,0,'/'),(2,'Organization',1,2,'/Organization'),
 (3,'Servers',2,2,'/Organization/Servers'),(4,'Desktops',2,2,'/Organization/Desktops');
INSERT INTO inventorymaster (SiteID, SystemID, HostName, IPAddress, DomainName, OSType, ManageNode, SystemStatus, DataCollectionType, AgentVersion) VALUES
 (1,101,'srv-app01','10.0.0.11','CORP','Windows Server 2019',1,1,1,'7.1'),(1,102,'srv-db01','10.0.0.12','CORP','Windows Server 2016',1,0,1,'7.0'),
 (1,103,'desk-01','10.0.0.21','CORP','Windows 10',1,1,1,'7.1'),(1,104,'printer-host','10.0.0.30','CORP','Windows 10',1,1,1,'6.9'),
 (1,105,'web-lx01','10.0.0.40','LAB','Ubuntu Linux 22.04',1,1,1,'2.3');
INSERT INTO locationviewdetails (SiteID, SystemID, LocationID, RootID, Type) VALUES (1,101,3,2,0),(1,102,3,2,0),(1,103,4,2,0),(1,104,4,2,0),(1,105,3,2,0);
INSERT INTO bsmrolebasedsystem_info (UserID, SiteID, SystemID, RootID, CustomPoller) VALUES (1,1,101,0,2),(1,1,102,0,2),(1,1,103,0,2),(1,1,104,0,2),(1,1,105,0,2);
INSERT INTO imsprofilemaster (ProfileID, SiteID, TableID, ProfileName, Status) VALUES (1,1,12,'Corporate domain',1),(2,1,13,'No printers',1),(3,1,14,'Database servers',1),
 (4,1,12,'Lab',1),(10,1,15,'Site 1 Windows patching',1),(11,1,16,'Site 1 Linux patching',1);
INSERT INTO imsprofilevalues (ProfileID, ColumnID, ProfileValues, SiteID) VALUES (1,58,'CORP',1),(2,48,'104',1),(3,54,'102',1),(4,58,'LAB',1),
 (10,69,'1',1),(10,69,'4',1),(10,70,'2',1),(10,71,'3',1),(11,69,'4',1);
INSERT INTO patch_details (PatchID, SiteID, BulletinID, KBArticleID, Title, Product, UpdateClassification, Severity, ApprovalStatus, OSType, IsThirdParty) VALUES
 (1,1,'MS24-001','KB500001','Cumulative Update for Windows Server','Windows Server','Security Updates','Critical',1,'',0),
 (2,1,'MS24-002','KB500002','Servicing Stack Update','Windows Server','Updates','Important',0,'',0),
 (3,1,'','KB500003','Windows 10 Feature Pack','Windows 10','Feature Packs','Moderate',1,'',0),
 (4,1,'','TP-7ZIP-23','7-Zip 23.01','7-Zip','Third Party','Important',1,'',1),
 (5,1,'','openssl','openssl 3.0.2-0ubuntu1.15','openssl','security','Critical',1,'Ubuntu Linux 22.04',0);
INSERT INTO patch_report (SiteID, SystemID, PatchID, Installed, Status) VALUES (1,101,1,0,0),(1,102,1,0,0),(1,103,1,1,0),(1,101,2,1,0),(1,102,2,0,0),(1,103,3,0,0),(1,104,1,0,0),
 (1,101,4,0,0),(1,105,5,0,0);
INSERT INTO patch_summary (SiteID, SystemID, Status, ScanResult, LastScanned) VALUES (1,101,1,'Job completed successfully.',now() - interval 1 day),
 (1,102,1,'Job completed successfully.',now() - interval 2 day),(1,103,-1,'Agent not reachable.',now() - interval 40 day),(1,105,1,'Job completed successfully.',now() - interval 1 day);
INSERT INTO patch_jobdetails (Sno, SiteID, SystemID, PatchID, InternalStatus, Status, ScheduleTime, InitiatedTime, CompletionTime) VALUES
 (1,1,101,1,6,'Patch deploy completed successfully.',now() - interval 2 day,now() - interval 2 day,now() - interval 2 day),
 (2,1,102,1,-6,'Unknown error.',now() - interval 1 day,now() - interval 1 day,now() - interval 1 day),
 (3,1,103,3,-6,'Download failed.',now() - interval 3 day,now() - interval 3 day,now() - interval 3 day),
 (4,1,105,5,-6,'Unknown error.',now() - interval 1 day,now() - interval 1 day,now() - interval 1 day);
INSERT INTO patch_customizecolumns (UserName, ColumnNames) VALUES ('operator','Title,Severity');
