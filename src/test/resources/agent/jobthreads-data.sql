-- Sample rows of the agent job threads (site 3, systems 7 web01 and 8 db01), for AgentJobThreadsTest.
INSERT INTO sitedetail (siteID, SiteName, IsRegistered) VALUES (3, 'Main', 1);
INSERT INTO probemaster (ProbeID, SiteID, ProbeName) VALUES (1, 3, 'Probe 1');
INSERT INTO sitemaster (SiteID, SiteName) VALUES (3, 'Main');
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('IS_INVENTORY_SCHEMA_FILLING_REQUIRED','2024-05-01 10:00:00'),
 ('SOFTWARE_METER_STATUS','1'),('PREV_SUM_HOUR','2024-05-01 10:00:00');
INSERT INTO inventorymaster (SystemID, SiteID, hostname, OriginalHostName, IPAddress, DomainName, managenode, SystemStatus, IsVPNClient, DataCollectionType, DeviceCategoryID, DeviceID, ConfigPoll)
 VALUES (7, 3, 'web01', 'web01', '127.0.0.1', 'lab', 1, 1, 1, 1, 1, 1, 1), (8, 3, 'db01', 'db01', '127.0.0.2', 'lab', 1, 1, 1, 1, 1, 1, 1);
INSERT INTO imsagentdetails (SystemID, SiteID) VALUES (7, 3), (8, 3);
-- pending agent jobs: hardware inventory for 7 and 8; an automation job (scheduler 12) for 7
INSERT INTO agentjobsmaster (AgentJobMasterID, SiteID, SystemID, Type) VALUES (1, 3, 7, 2), (2, 3, 8, 2), (3, 3, 7, 10), (4, 3, 8, 10);
INSERT INTO agentjobsdetails (AgentJobMasterID, AgentRefID, Status) VALUES (1, '0', 0), (2, '0', 0);
INSERT INTO jobsmaster (SchedularID, SiteID, JobName, JobScheduledType, ScheduledTime) VALUES (12, 3, 'Clean temp', 0, NOW()), (14, 3, 'TPPM scan', 0, NOW());
INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, JobTypeID, Status, JobPriority) VALUES (101, 3, 12, 7, 10021, 0, 1), (102, 3, 14, 8, 10027, 0, 1);
INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, TaskCategoryID, MonitoringID) VALUES (1, 101, 3, 1, 1), (1, 102, 3, 1, 1);
INSERT INTO jobtypedetail (JobTypeID, JobParamID, ParamNames, ParamTypes) VALUES (10021, 41, 'ScriptName', 'string');
INSERT INTO jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue) VALUES (3, 12, 41, 'cleanup.ps1'), (3, 14, 564, '1');
-- registration answers waiting for their agents
INSERT INTO agent_data_details (SiteID, SystemID, RefGUID, Data) VALUES (3, 5, 'guid-5', '{"nSystemID":5,"nDeviceID":2}'), (3, 6, 'guid-6', '{"nSystemID":6,"nDeviceID":2}');
INSERT INTO agenttimerprofiledetails (SiteID, ProfileID, TimerID, TimerValue) VALUES (3, 1, 4, '300'), (3, 1, 45, '3');
-- ADDM: Tomcat (application 40) found on web01 with its JMX port; profile 5 holds the JMX login
INSERT INTO pollermaster (PollerID, SiteID, PollerType) VALUES (40, 3, 'Tomcat');
INSERT INTO addm_profiletocomponentmap (ProfileID, PollerID, AppCode) VALUES (5, 40, 40);
INSERT INTO addm_application_details (DataID, SiteID, SystemID, ApplicationID, ApplicationName, Status, InstallationPath, ProfileID, ResourceStatus)
 VALUES (1, 3, 7, 40, 'Tomcat', 1, '/opt/tomcat', '', 0), (2, 3, 8, 40, 'Tomcat', 1, '/opt/tomcat2', '', 0);
INSERT INTO addm_application_details_data (SiteID, SystemID, DataID, KeyName, KeyValue) VALUES (3, 7, 1, 'JMX Port', '21902'), (3, 8, 2, 'JMX Port', '21909');
INSERT INTO application_profilevalues (SiteID, ProfileID, PollerID, PollerConfigID, ConfigParams, ProfileValues, ADDMQuery) VALUES
 (3, 5, 40, 11, 'Server Hostname/IP Address', '', 'IPAddress'), (3, 5, 40, 12, 'JMX Port', '', 'JMX Port'),
 (3, 5, 40, 13, 'Username', 'monitor', ''), (3, 5, 40, 14, 'Password', 'am14LXNlY3JldA==', '');
INSERT INTO applicationdiscmaster (AppCode, SensorName, nTimeOut) VALUES (40, 'TomcatSensor', 30);
INSERT INTO connectiondetails (AppCode, Port) VALUES (40, '8080'), (40, '8443');
-- task agent: a custom form (jobs 61 and 63, form 3) published to web01 and an announcement (job 62) with
-- no configuration left; a folder backup of db01 (scheduler 20, FTP credentials in profile 9)
INSERT INTO userformmaster (SiteID, FormID, Name, Description) VALUES (3, 3, 'Asset survey', 'Where is the machine?');
INSERT INTO userformattributedetails (SiteID, AttributeID, Type, Options) VALUES (3, 31, 'select', 'Office,Home'), (3, 32, 'string', '');
INSERT INTO userformdetails (SiteID, FormID, AttributeID, FieldName, IsMandatory, DefaultValue) VALUES (3, 3, 31, 'Location', 1, ''), (3, 3, 32, 'Room', 0, 'A1');
INSERT INTO userformpublishinfomaster (SiteID, JobID, FormID, JobName, TranslationText, FinishedTime, IsRepublished, IsDeleted, ReferenceID) VALUES
 (3, 61, 3, 'Survey May', '', NOW() + INTERVAL 2 DAY, 0, 0, 0), (3, 62, 4, 'Old survey', '', NOW() + INTERVAL 2 DAY, 0, 0, 0),
 (3, 63, 3, 'Survey June', '', NOW() + INTERVAL 2 DAY, 0, 0, 0);
INSERT INTO userformpublishinfo (SiteID, JobID, FormID, SystemID, Status) VALUES (3, 61, 3, 7, 0), (3, 62, 4, 8, 0), (3, 63, 3, 7, 0);
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('CUSTOMFORM_IMAGE', 'logo.png');
INSERT INTO backupjobdetails (SiteID, SchedularID, SystemID) VALUES (3, 20, 8);
INSERT INTO jobsmasterlookup (SiteID, SchedularID, JobParamID, JobParamValue) VALUES (3, 20, 368, '0'), (3, 20, 369, 'D:/data'), (3, 20, 375, '127.0.0.1'), (3, 20, 376, '9'), (3, 20, 373, '1');
INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES (3, 9, 5, 'ftpuser'), (3, 9, 6, 'ftppass'), (3, 9, 31, '21');
-- metering: profile 20 is on (210), includes the systems of profile 30 (209: web01) and meters
-- policy 3 (131: excel.exe)
INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES (3, 20, 210, '1'), (3, 20, 209, '30'), (3, 20, 131, '3|Office'), (3, 30, 145, '7');
INSERT INTO software_meter_policy_master (SiteID, Policy_ID, Type, IsUserAccount) VALUES (3, 3, 1, 0);
INSERT INTO software_meter_policy_details (SiteID, Policy_ID, Process_Name, Version, Installer_Type, Is_Metering_Enabled) VALUES (3, 3, 'excel.exe', '16.0', 1, 1);
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('SWMETERING_PROFILE_LAST_UPDATED_TIME', '2024-05-02 09:00:00'), ('SWMETERING_POLICY_LAST_UPDATED_TIME', '2024-05-02 09:30:00');
INSERT INTO systempath (Winpath) VALUES ('C:/Program Files'), ('D:/Apps');
-- proactive alarm: no agent data for three poll intervals; web01 last sent an hour ago, db01 now
INSERT INTO agenttimerprofilemapping (SiteID, ProfileID, SystemID, Status, MappingID) VALUES (3, 1, 7, 0, 1), (3, 1, 8, 0, 1);
INSERT INTO agenttimerstatus (SiteID, ProfileID, TimerID, SystemID, Status, MappingID) VALUES (3, 1, 45, 7, 1, 1);
INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) VALUES (3, 50, 94, 1330);
INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, Info, ErrorNotifyID, ErrorTicketGenID, AlertTag, ThresholdCaption, UnResolved_Template, TolerenceCount, Consecutive)
 VALUES (3, 50, 1, 'all', 0, 0, 'agent', 'No agent data', '$$Hostname$$: $$Unique Parameter$$', 0, 1);
INSERT INTO perfcollectiondetails (SiteID, SystemID, PollerID, PerfLastCollectionTime) VALUES (3, 7, 1, NOW() - INTERVAL 1 HOUR), (3, 8, 1, NOW());
-- third-party patch scan of db01 (job 102): 7-Zip is installed
INSERT INTO softwaremaster (SiteID, Code, Description) VALUES (3, 'C1', '7-Zip');
INSERT INTO installedapps (SiteID, SystemID, Code, software_architecture, Version, OSType) VALUES (3, 8, 'C1', 64, '19.00', 0);
INSERT INTO third_party_package_mapping (PackageName, SoftwareDescription) VALUES ('7zip', '7-Zip');
INSERT INTO tppm_patch_summary (SiteID, SystemID, Status) VALUES (3, 8, 0);
-- systems that answered the ping (UpdateIMOperationThread)
INSERT INTO pingcollectiondetails (SystemID, SiteID, IsNodeDead, LastResponseTime) VALUES (7, 3, 0, NOW() - INTERVAL 10 MINUTE), (8, 3, 0, NOW() - INTERVAL 5 MINUTE);
-- self-health heartbeats of the threads
INSERT INTO sh_timers_status_detail (Type, TimerID, ProbeID, SiteID) VALUES (2, 2007, 1, 3), (2, 2008, 1, 3), (2, 2009, 1, 3), (2, 3006, 1, 3), (2, 4009, 1, 3);
-- a patch deploy job (10065, scheduler 15) of db01 with its subscription (21) and proxy (22) profiles
INSERT INTO jobsmaster (SchedularID, SiteID, JobName) VALUES (15, 3, 'Deploy');
INSERT INTO jobdetails (JobID, SiteID, SchedularID, SystemID, JobTypeID, Status, JobPriority) VALUES (103, 3, 15, 8, 10065, 0, 2);
INSERT INTO probescheduledetail (ProbeID, ProbeSchedulerID, TaskTypeID, TaskCategoryID, MonitoringID) VALUES (1, 103, 3, 1, 1);
INSERT INTO pm_mappedostype (SiteID, SystemID, OSID, SubProfileID, ProxyProfileID) VALUES (3, 8, 1, 21, 22);
INSERT INTO imsprofilevalues (SiteID, ProfileID, ColumnID, ProfileValues) VALUES (3, 21, 157, 'subuser'), (3, 21, 160, 'ops@lab'),
 (3, 22, 153, '127.0.0.1'), (3, 22, 154, '3128'), (3, 22, 155, 'proxyuser');
-- the probe's XMPP profile (setting 1): its server, switched on
INSERT INTO agentglobalprofile_master (ProfileID, SettingID, ProbeID, SiteID) VALUES (1, 1, 1, 3);
INSERT INTO agentglobalprofile_detail (ProfileID, DetailID, Profilevalue, SiteID) VALUES (1, 1, 'xmpp.lab', 3), (1, 6, '1', 3);
