-- ServMon's sample rows (its pollers 5/6/7 ship in ims.sql): the probe's site and the User-Agent
-- header its HTTP monitor sends.
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('HTTP_USERAGENT_HEADER', 'ServMon-Probe/1.0');
INSERT INTO sitedetail (SiteID) VALUES (1);
