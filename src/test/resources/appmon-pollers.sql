-- AppMon's sample rows (its pollers 38/40/88 ship in ims.sql): the probe's site and the shop
-- context as the one whose active sessions the JMX pollers read.
INSERT INTO sitedetail (SiteID) VALUES (1);
UPDATE performanceattributeschema_retrieval SET Value = '/shop' WHERE MacroName IN ('MACRO_JB_SESSIONS', 'MACRO_SESSIONS');
-- A threshold on Tomcat's active sessions: every new data point of that parameter gets it.
INSERT INTO thresholdmaster (SiteID, ThresholdID, PollID, ParamID) SELECT 1, 1, 40, ParamID FROM pollerdetail WHERE PollerID = 40 AND Parameter = 'Active Sessions';
INSERT INTO thresholddetail (SiteID, ThresholdID, ThresholdNumber, ThresholdCaption, Formula, Error, Warning, Info, ThresholdPriority) VALUES
 (1, 1, 4001, 'Too many sessions', '>', 100, 50, 10, 1);
