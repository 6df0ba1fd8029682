-- AppMon's sample rows (its pollers 38/40/88 ship in ims.sql): the probe's site and, as a user
-- defines it, the shop web app's active sessions on the JMX pollers.
INSERT INTO sitedetail (SiteID) VALUES (1);
INSERT INTO performanceattributeschema_retrieval (PollerID, MacroName, ClassName, QueryColumnName, OperationType, IsComposite, CompositeColumn, WhereCondition, Value) VALUES
 (38, 'MACRO_SHOP_SESSIONS', 'jboss.web:type=Manager,*', 'activeSessions', 3, 0, 'context', 'type=Manager', '/shop'),
 (40, 'MACRO_SHOP_SESSIONS', 'Catalina:type=Manager,*', 'activeSessions', 3, 0, 'context', 'type=Manager', '/shop');
INSERT INTO performanceattributeschema (PollerID, AttributeName, QueryColumns, DataDerivationQuery, IsFormulaRequired) VALUES
 (38, 'Active Sessions', 'activeSessions', 'MACRO_SHOP_SESSIONS', 0), (40, 'Active Sessions', 'activeSessions', 'MACRO_SHOP_SESSIONS', 0);
INSERT INTO pollerdetail (PollerID, SiteID, ParamID, Parameter, UnitsType) VALUES (38, 1, 38005, 'Active Sessions', 'Count'), (40, 1, 40006, 'Active Sessions', 'Count');
-- A threshold on Tomcat's active sessions: every new data point of that parameter gets it.
INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) SELECT 1, 1, 40, ParamID FROM pollerdetail WHERE PollerID = 40 AND Parameter = 'Active Sessions';
INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, ThresholdCaption, Formula, Error, Warning, Info, ThresholdPriority) VALUES
 (1, 1, 4001, 'Too many sessions', '>', 100, 50, 10, 1);
