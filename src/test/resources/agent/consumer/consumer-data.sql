-- Sample rows for the agent data consumer apps (AgentWSApplication, DmartRabbitConsumerApplication):
-- the site and a policy. The RabbitMQ rows of itom_property_details are
-- added by the README's commands and by the test (the password is encrypted with the install's key).
INSERT INTO sitedetail (siteID, SiteName, IsRegistered) VALUES (1, 'Main', 1);
INSERT INTO sitemaster (SiteID, SiteName) VALUES (1, 'Main');
INSERT INTO policycustompackage (PolicyID, SiteID, PolicyName) VALUES (1, 1, 'Password policy');
