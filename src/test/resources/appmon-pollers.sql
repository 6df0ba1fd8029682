-- AppMon's pollers as the product defines them: 38 JBoss (JMX, MBean domain jboss.web), 40 Tomcat
-- (JMX, domain Catalina), 88 Apache (server-status), their settings, parameters and JMX schema.
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('RETRIES', '2'), ('GENERICPOLLERTHREADCOUNT', '5'), ('PASSWORDVAULT_INTEGRATION', '0');
INSERT INTO sitedetail (SiteID) VALUES (1);
INSERT INTO pollercategorymaster (PollerCategoryID, PollerName) VALUES (6, 'AppMon');
INSERT INTO pollercategorydetails (PollerCategoryID, PollerID) VALUES (6, 38), (6, 40), (6, 88);
INSERT INTO pollermaster (PollerID, SiteID, PollerType, IsSchemaRequired) VALUES (38, 1, 'JBoss', 1), (40, 1, 'Tomcat', 1), (88, 1, 'Apache', 0);
INSERT INTO pollerconfigdetail (PollerConfigID, PollerID, ConfigParams) VALUES
 (381, 38, 'Server Hostname/IP Address'), (382, 38, 'JMX Port'), (383, 38, 'Username'), (384, 38, 'Password'),
 (401, 40, 'Server Hostname/IP Address'), (402, 40, 'JMX Port'), (403, 40, 'Username'), (404, 40, 'Password'),
 (881, 88, 'Server Hostname/IP Address'), (882, 88, 'Port'), (883, 88, 'SSL is enabled'), (884, 88, 'Authentication is enabled'),
 (885, 88, 'Modify Apache Status URL'), (886, 88, 'Server Status URL'), (887, 88, 'Username'), (888, 88, 'Password');
INSERT INTO pollerdetail (SiteID, PollerID, Parameter) VALUES
 (1, 38, 'JBoss Availability'), (1, 38, 'Active Sessions'), (1, 38, 'Connectors'), (1, 38, 'Request Count'),
 (1, 40, 'Tomcat Availability'), (1, 40, 'Heap Memory Used (MB)'), (1, 40, 'Thread Count'), (1, 40, 'Deployed Applications'), (1, 40, 'Active Sessions'),
 (1, 88, 'Apache Availability'), (1, 88, 'Host Name'), (1, 88, 'Version'), (1, 88, 'Host OS'), (1, 88, 'Last Restart Time'), (1, 88, 'Apache UP Time'),
 (1, 88, 'Total Accesses'), (1, 88, 'Total kBytes'), (1, 88, 'ReqPerSec'), (1, 88, 'BytesPerSec'), (1, 88, 'BytesPerReq'), (1, 88, 'BusyWorkers'), (1, 88, 'IdleWorkers');
INSERT INTO performanceattributeschema_retrieval (PollerID, MacroName, ClassName, QueryColumnName, OperationType, IsComposite, CompositeColumn, WhereCondition, Value) VALUES
 (38, 'MACRO_JB_SESSIONS', 'jboss.web:type=Manager,*', 'activeSessions', 3, 0, 'context', 'type=Manager', '/shop'),
 (38, 'MACRO_JB_CONNECTORS', 'jboss.web:type=ThreadPool,*', '', 2, 0, 'name', 'type=ThreadPool', ''),
 (38, 'MACRO_JB_REQUESTS', 'jboss.web:type=GlobalRequestProcessor,*', 'requestCount', 3, 0, 'name', 'type=GlobalRequestProcessor', 'http'),
 (40, 'MACRO_HEAP', 'java.lang:type=Memory', 'HeapMemoryUsage', 0, 1, 'used', '', ''),
 (40, 'MACRO_THREADS', 'java.lang:type=Threading', 'ThreadCount', 0, 0, '', '', ''),
 (40, 'MACRO_CONTEXTS', 'Catalina:type=Manager,*', 'context', 1, 0, '', '', ''),
 (40, 'MACRO_SESSIONS', 'Catalina:type=Manager,*', 'activeSessions', 3, 0, 'context', 'type=Manager', '/shop');
INSERT INTO performanceattributeschema (PollerID, AttributeName, QueryColumns, DataDerivationQuery, IsFormulaRequired) VALUES
 (38, 'Active Sessions', 'activeSessions', 'MACRO_JB_SESSIONS', 0),
 (38, 'Connectors', 'name', 'MACRO_JB_CONNECTORS', 0),
 (38, 'Request Count', 'requestCount', 'MACRO_JB_REQUESTS', 0),
 (40, 'Heap Memory Used (MB)', 'used', 'select round(MACRO_HEAP/1048576,2)', 1),
 (40, 'Thread Count', 'ThreadCount', 'MACRO_THREADS', 0),
 (40, 'Deployed Applications', 'context', 'MACRO_CONTEXTS', 0),
 (40, 'Active Sessions', 'activeSessions', 'MACRO_SESSIONS', 0);
-- A threshold on Tomcat's active sessions: every new data point of that parameter gets it.
INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) SELECT 1, 1, 40, ParamID FROM pollerdetail WHERE PollerID = 40 AND Parameter = 'Active Sessions';
INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, ThresholdCaption, Formula, Error, Warning, Info, ThresholdPriority) VALUES
 (1, 1, 4001, 'Too many sessions', '>', 100, 50, 10, 1);
