-- A log analyzer install with one site: Elasticsearch at 127.0.0.1:21100 (HTTP), syslog intake on
-- UDP 21105, three systems with log filters (192.0.2.2 under planned maintenance), netflow and
-- sflow threshold rules (rule 13 has a malformed IP range), unification rules 1-3.
INSERT INTO sitedetail (SiteID, isServer) VALUES (1, 0);
INSERT INTO loganalyzer_outputsettings (SiteID, loganalyzerstate, eshostname, esclustername, esclusterPort, SSLEnabled,
  purgeinterval, lastpurgedate, dailybackupstate, lastbackupdate)
  VALUES (1, 1, '127.0.0.1', 'sapphirees', '21100', 0, 3, DATE_FORMAT(UTC_DATE() - INTERVAL 10 DAY, '%Y-%m-%d'),
  1, DATE_FORMAT(UTC_DATE() - INTERVAL 3 DAY, '%Y-%m-%d'));
INSERT INTO loganalyzer_processmaster (ProcessType, ProbeType, Port) VALUES (2, 1, 21105);
INSERT INTO ac_keys (SiteID, StatusKey) VALUES (1, '0');
INSERT INTO inventorymaster (SiteID, SystemID, IPAddress, HostName, ManageNode) VALUES (1, 101, '192.0.2.1', 'web01', 1), (1, 102, '192.0.2.2', 'db01', 1), (1, 103, '192.0.2.3', 'mail01', 1);
INSERT INTO loganalyzer_filtersettings (SiteID, SystemID) VALUES (1, 101), (1, 102), (1, 103);
INSERT INTO plannedmaintenance (SiteID, SystemID, StartTime, EndTime) VALUES (1, 102, NOW() - INTERVAL 1 HOUR, NOW() + INTERVAL 1 HOUR);
INSERT INTO usermgmt_master (UserID, FullName) VALUES (7, 'Jane Admin');
INSERT INTO assetmaster (SiteID, SystemID, AssetNumber, UserID, Status) VALUES (1, 101, 'AST-101', 7, 0);
INSERT INTO uni_alertdetails (SiteID, Uni_Number, Uni_Name, NotifyID, TicketGenID, AlarmMsg, OutputAlrtSeverity,
  ToleranceCount, ToleranceInterval, Suppress, SuppressInterval) VALUES
  (1, 1, 'Auth failures', 2, 0, '$Name on $HostName ($Asset Number, $Allocated To): $Message', 3, 0, 0, 0, 30),
  (1, 2, 'Disk errors', 2, 0, '$Name on $HostName: $Message', 2, 2, 10, 1, 0),
  (1, 3, 'App errors', 2, 0, '$Name in $ApplicationName: $Description', 3, 0, 0, 1, 0);
INSERT INTO loganalyzer_thresoldmaster (SiteID, RuleID, RuleName, Type, IsDefault, ProfileStatus, AlertCriteria, Port, IP, IPType) VALUES
  (1, 10, 'Web inbound volume', 1, 0, 1, 1, '80,443,8000-8002', '', 0),
  (1, 11, 'Silent hosts', 1, 1, 1, 3, '', '', 0),
  (1, 12, 'Sflow volume', 6, 0, 1, 3, '', '', 0),
  (1, 13, 'Bad range', 1, 0, 1, 1, '', '3221225985-x', 1);
INSERT INTO loganalyzer_thresoldactiondetails (SiteID, RuleID, ThresholdNo, CalculationCriteria, ConditionValue,
  ToleranceCount, ConditionInterval, NotificationID, NotificationTemplate, TicketGenID, Severity) VALUES
  (1, 10, 1, 2, 1000, 0, 5, 4, 'MACRO_Rule_Name: MACRO_Traffic_Value MACRO_Units over MACRO_Threshold_Value MACRO_Traffic_Flow', 0, 3),
  (1, 11, 1, 3, 0, 0, 5, 0, 'MACRO_Rule_Name: no flows from MACRO_Host', 0, 2),
  (1, 12, 1, 2, 5000, 0, 5, 0, 'MACRO_Rule_Name: MACRO_Traffic_Value MACRO_Units', 0, 2),
  (1, 13, 1, 2, 10, 0, 5, 0, 'MACRO_Rule_Name', 0, 1);
INSERT INTO loganalyzer_thresoldsystemdetails (SiteID, RuleID, SystemID) VALUES (1, 10, 101), (1, 10, 102), (1, 12, 101), (1, 13, 101);
