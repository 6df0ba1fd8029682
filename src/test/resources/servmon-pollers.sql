-- ServMon's pollers as the product defines them: 5 HTTP, 6 FTP, 7 E-mail; their settings and parameters.
INSERT INTO configsettings (SettingKey, SettingValue) VALUES ('RETRIES', '1'), ('GENERICPOLLERTHREADCOUNT', '5'), ('PASSWORDVAULT_INTEGRATION', '0'),
 ('HTTP_USERAGENT_HEADER', 'ServMon-Probe/1.0');
INSERT INTO sitedetail (SiteID) VALUES (1);
INSERT INTO pollercategorymaster (PollerCategoryID, PollerName) VALUES (1, 'ServMon');
INSERT INTO pollercategorydetails (PollerCategoryID, PollerID) VALUES (1, 5), (1, 6), (1, 7);
INSERT INTO pollermaster (PollerID, SiteID, PollerType, IsSchemaRequired) VALUES (5, 1, 'HTTP', 0), (6, 1, 'FTP', 0), (7, 1, 'E-Mail', 0);
INSERT INTO pollerconfigdetail (PollerConfigID, PollerID, ConfigParams) VALUES
 (501, 5, 'URL'), (502, 5, 'Enable Hostname Verification'), (503, 5, 'Allow Trusted Authority Signed Certificates Only'),
 (504, 5, 'Custom Content Search'), (505, 5, 'No Authentication'), (506, 5, 'Basic Authentication'), (507, 5, 'Login Authentication'),
 (508, 5, 'Username'), (509, 5, 'Password'), (510, 5, 'Element Name (Username)'), (511, 5, 'Element Type (Username)'),
 (512, 5, 'Element Name (Password)'), (513, 5, 'Element Type (Password)'), (514, 5, 'Element Name (Login)'), (515, 5, 'Element Type (Login)'),
 (516, 5, 'Element Name (Logout)'), (517, 5, 'Element Type (Logout)'), (518, 5, 'Content to Verify Login'),
 (601, 6, 'FTP Server Hostname/IP Address'), (602, 6, 'FTP Port'), (603, 6, 'Username'), (604, 6, 'Password'),
 (605, 6, 'Specify File For FTP Transaction'), (606, 6, 'Specify Directory Location On Server For FTP Transaction'),
 (607, 6, 'Connection Mode'), (608, 6, 'Transfer Type'), (609, 6, 'Use Secured Connection For FTP'),
 (701, 7, 'SMTP Server'), (702, 7, 'SMTP Port'), (703, 7, 'POP3 Server'), (704, 7, 'POP3 Port'), (705, 7, 'E-mail Address'),
 (706, 7, 'Username'), (707, 7, 'Password'), (708, 7, 'Enable SMTP Authentication'), (709, 7, 'Mail Size'),
 (710, 7, 'Use Secured Connection For SMTP'), (711, 7, 'Use Secured Connection For POP3');
INSERT INTO pollerdetail (SiteID, PollerID, Parameter) VALUES
 (1, 5, 'HTTP Server Availability'), (1, 5, 'HTTP Transaction Health'), (1, 5, 'HTTP Total Download Size'), (1, 5, 'HTTP Total Download Time'),
 (1, 5, 'HTTP First File Download Size'), (1, 5, 'HTTP First File Download Time'), (1, 5, 'HTTP Total Component Size'),
 (1, 5, 'HTTP Throughput'), (1, 5, 'HTTP Custom Content'), (1, 5, 'Login Status'),
 (1, 6, 'FTP Server Availability'), (1, 6, 'FTP Transaction Health'), (1, 6, 'FTP Login Time'), (1, 6, 'FTP Upload File Size'),
 (1, 6, 'FTP File Upload Time'), (1, 6, 'FTP Download File Size'), (1, 6, 'FTP File Download Time'), (1, 6, 'FTP Upload Throughput'),
 (1, 6, 'FTP Download Throughput'),
 (1, 7, 'SMTP Server Availability'), (1, 7, 'SMTP Transaction Health '), (1, 7, 'SMTP Send Mail Size'), (1, 7, 'SMTP Sent Time'),
 (1, 7, 'SMTP Throughput'), (1, 7, 'POP3 Server Availability'), (1, 7, 'POP3 Transaction Health'), (1, 7, 'POP3 Login Time'),
 (1, 7, 'POP3 Download Time'), (1, 7, 'POP3 Download Size'), (1, 7, 'POP3 Throughput'), (1, 7, 'E-Mail Server Availability'),
 (1, 7, 'E-Mail Transaction Health');
