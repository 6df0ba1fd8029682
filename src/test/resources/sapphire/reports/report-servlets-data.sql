-- Sample tenant for the report servlets: two sites and a virtual probe, three managed hosts and a
-- resource, alarms current, acknowledged and actual, jobs, log counts, a dashboard. User 1 (admin)
-- sees every system of his role, user 2 (operator) only srv-app01. The tests set the passwords.
INSERT INTO userdetails (UserID, userName, Password) VALUES (1,'admin',NULL),(2,'operator',NULL);
INSERT INTO time_zone_mapping (id, canonical_id) VALUES ('UTC','+00:00'),('Etc/UTC','+00:00'),('GMT','+00:00'),('Asia/Calcutta','+05:30');
INSERT INTO sitemaster (SiteID, SiteName, Status, isVirtualProbe) VALUES (1,'Chennai DC',1,0),(2,'Mumbai DC',1,0),(3,'Cloud Probe',1,1);
INSERT INTO locationviewmaster (LocationID, LocationName, LocationParent, RootID) VALUES (1,'Root',0,0),(2,'Organization',1,2),(3,'Servers',2,2),(4,'Desktops',2,2);
INSERT INTO devicecategorymaster (DeviceCategoryID, DeviceCategoryName, DeviceCategoryIcon) VALUES (1,'Server','server.png'),(2,'Desktop','desktop.png');
INSERT INTO devicetypes (DeviceID, ImageName) VALUES (1,'windows.png'),(2,'linux.png');
INSERT INTO inventorymaster (SiteID, SystemID, HostName, IPAddress, DomainName, OSType, DeviceCategoryID, DeviceID, ManageNode, ConfigPoll, SystemStatus, BIOSSerialNo, DataCollectionType, DiscoveredTime) VALUES
 (1,101,'srv-app01','10.0.0.11','CORP','Windows Server 2019',1,1,1,1,1,'SN-101',0,now() - interval 30 day),
 (1,102,'srv-db01','10.0.0.12','CORP','Linux',1,2,1,1,0,'SN-102',0,now() - interval 20 day),
 (1,103,'printer-01','10.0.0.13','CORP','Unknown',2,1,0,1,1,'',0,now() - interval 10 day),
 (2,201,'desk-01','10.1.0.21','BRANCH','Windows 10',2,1,1,1,1,'SN-201',0,now() - interval 5 day);
INSERT INTO locationviewdetails (SiteID, SystemID, LocationID, RootID, Type) VALUES (1,101,3,2,0),(1,102,3,2,0),(2,201,4,2,0),(1,501,3,2,2);
INSERT INTO bsmrolebasedsystem_info (UserID, SiteID, SystemID, RootID, CustomPoller) VALUES
 (1,1,101,0,2),(1,1,102,0,2),(1,2,201,0,2),(1,1,101,2,2),(1,1,102,2,2),(1,2,201,2,2),(1,1,501,0,1),(1,1,501,2,3),
 (2,1,101,0,2),(2,1,101,2,2);
INSERT INTO processor (SiteID, SystemID, Name, AddressWidth) VALUES (1,101,'Intel Xeon',64),(1,102,'AMD EPYC',64);
INSERT INTO computersystem (SiteID, SystemID, Model, UserName) VALUES (1,101,'PowerEdge R640','CORP\\alice'),(1,102,'ProLiant DL380','');
INSERT INTO pingcollectiondetails (SiteID, SystemID, IsNodeDead, LastResponseTime) VALUES (1,101,0,now()),(1,102,1,now());
INSERT INTO diskdrive (SiteID, SystemID, Size) VALUES (1,101,536870912000),(1,102,1073741824000);
INSERT INTO physicalmemory (SiteID, SystemID, Capacity) VALUES (1,101,17179869184),(1,102,34359738368);
INSERT INTO networkadapter (SiteID, SystemID, Caption, Alias) VALUES (1,101,'Intel Ethernet 1','LAN'),(1,102,'eth0','');
INSERT INTO resource_details (ResourceID, SiteID, ResourceName, PollerCategoryID) VALUES (501,1,'HTTP Portal',5);
INSERT INTO resourcepollermapping (ResourceID, PollerID) VALUES (501,20);
INSERT INTO pollermaster (PollerID, SiteID, PollerType) VALUES (2,1,'CPU'),(3,1,'Disk'),(20,1,'HTTP');
INSERT INTO pollercategorymaster (PollerCategoryID, PollerName) VALUES (2,'System');
INSERT INTO pollercategorydetails (PollerCategoryID, PollerID, PollerGroupID) VALUES (2,2,1),(2,3,1);
INSERT INTO datamaster (DataID, SiteID, MonitoringID, ParamID, UniqueParameter, IsCustomPoller) VALUES (1,1,101,10,'Intel Ethernet 1',0),(2,1,101,11,'C:',0),(3,1,102,11,'/var',0),(4,1,501,20,'',1),(5,1,102,12,'eth0',0);
INSERT INTO report_table (ReportTemplete, ParamID, PollerID) VALUES ('NetworkUtilization','10',3),('DiskUsage','11',2),('InterfaceErrors','12',2),('Availability','GENERIC',0);
INSERT INTO reportinstances (ReportID, PollerID, InstanceName, Type) VALUES (5,2,'eth0',1);
INSERT INTO thresholdscope (ScopeID, Scope) VALUES (1,'Site Level'),(2,'Domain Level'),(3,'Organization Unit'),(4,'Operating System'),(5,'Device Category'),
 (6,'Host Level'),(7,'Resource Site Level'),(8,'Resource Level'),(9,'Resource Organization Unit'),(10,'Resource All'),(11,'Sla Level'),(12,'Poller Level');
INSERT INTO sla_master (SlaID, SiteID, Name, BSMRuleID) VALUES (21,1,'Portal SLA',1);
INSERT INTO businessservicemaster (RuleID, SiteID, ResourceID) VALUES (1,1,501);
INSERT INTO time_table (Templete, Query, TimeZoneFromandToTimes, Type) VALUES ('Last 24 Hours','between now() - interval 1 day and now()',
 'convert_tz(now() - interval 1 day,@@global.time_zone,''MACRO_TIME_ZONE''), convert_tz(now(),@@global.time_zone,''MACRO_TIME_ZONE'')',0);
INSERT INTO alertlist (AlertID,SiteID,SystemID,AlertMessage,TimePeriod,AlertType,PollID,DataID,NotifyID) VALUES
 (1,1,101,'CPU usage above 90%',now() - interval 1 hour,3,2,2,1),
 (2,1,102,'Disk /var above 80%',now() - interval 2 hour,2,3,3,0),
 (3,1,501,'Portal response slow',now() - interval 3 hour,2,20,4,0),
 (4,2,201,'Agent stopped',now() - interval 4 hour,1,2,0,0);
INSERT INTO alertlistarchive (AlertID,SiteID,SystemID,AlertMessage,TimePeriod,AlertType,PollID,DataID,AckUser,ResolveID,ResolveDuration) VALUES
 (10,1,101,'Memory above 95%',now() - interval 6 hour,3,2,2,NULL,11,5400),
 (11,1,101,'Memory back to normal',now() - interval 5 hour,1,2,2,'admin',0,5400),
 (12,1,102,'Disk /tmp above 90%',now() - interval 3 hour,2,3,3,NULL,13,600),
 (13,1,102,'Disk /tmp back to normal',now() - interval 170 minute,1,3,3,'operator',0,600);
UPDATE alertlistarchive SET ParentID = 20 WHERE AlertID = 12;
INSERT INTO ac_alertlist (AlertID, SiteID, SystemID, AlertMessage, TimePeriod, AlertType, PollID, DataID, AppLogID, DependentResourceStatus, AlarmStatus, Description) VALUES (7,1,101,'Service restarted by rule',now() - interval 90 minute,2,2,2,0,'',1,'Rule ran');
INSERT INTO notify_packagedetails (NotifyID, SiteID, PackageName) VALUES (1,1,'RestartService');
INSERT INTO installedapps (SiteID, SystemID, Code, IsSoftwareAddon) VALUES (1,101,'APP-TOR',0),(2,201,'APP-TOR',0);
INSERT INTO softwaremaster (SiteID, Code, Description, ProductID) VALUES (1,'APP-TOR','uTorrent',7),(2,'APP-TOR','uTorrent',7);
INSERT INTO software_management_details (DetailsID, ManagementValue) VALUES (7,'Blocked P2P');
INSERT INTO jobstatusinfo (AlertID, SiteID, SystemID, Type, PackageName, SoftwareName, ScheduleTime, FinishedTime, Status, AlertMessage, StatusDescription, IsCustomPoller) VALUES
 (1,1,101,1,'RestartService',NULL,now() - interval 55 minute,now() - interval 50 minute,1,NULL,'Service restarted',0),
 (20,1,102,1,'ClearTemp',NULL,now() - interval 175 minute,now() - interval 172 minute,2,NULL,'Partly cleared',0),
 (0,1,101,2,'Uninstall uTorrent','uTorrent',now() - interval 40 minute,now() - interval 30 minute,-1,'Uninstall failed','Access denied',0),
 (0,2,201,2,'Uninstall uTorrent','uTorrent',now() - interval 40 minute,NULL,0,NULL,NULL,0);
INSERT INTO tblloganalyzer_eventlogshourly (SiteID, SystemID, StartDate, EndDate, CategoryID, CategoryName, ProductCount) VALUES
 (1,101,now() - interval 2 hour,now() - interval 1 hour,1,'Error',4),(1,101,now() - interval 2 hour,now() - interval 1 hour,1,'Warning',6),
 (1,102,now() - interval 2 hour,now() - interval 1 hour,1,'Error',1);
INSERT INTO bsmuserdashboardmapping (MappingID, SiteID, UserID, DashboardName, RefreshInterval, MappedUsers, CreatedTime) VALUES (1,1,1,'Data centre health',300,'2',now() - interval 1 day),(2,2,1,'Branch health',600,'',now()),(3,1,2,'Operator view',60,'',now());
