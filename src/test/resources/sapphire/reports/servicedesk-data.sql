-- Sample tenant for the service desk and asset servlets (004): project 1 "IT Support" with its
-- roles, states, categories, services, SLA rules, quick-call templates, requests and their
-- history, notifications, reports and knowledge base; assets of two types. User 1 (admin) is a
-- technician and approval manager of project 1, user 2 (operator) a requester limited to his own
-- location and department, user 3 (tom) a technician. The tests set the passwords.
INSERT INTO userdetails (UserID, userName, Password, UserStatus) VALUES (1,'admin',NULL,0),(2,'operator',NULL,0),(3,'tom',NULL,0),(4,'gone',NULL,2);
INSERT INTO usermgmt_master (UserID, FullName, LocationID, DepartmentID, DefaultProjectID, EmailAddress) VALUES
 (1,'Admin User',1,1,1,'admin@corp.example'),(2,'Olga Operator',2,2,0,'olga@corp.example'),(3,'Tom Tech',1,1,0,'tom@corp.example'),(4,'Gone User',1,1,0,'gone@corp.example');
INSERT INTO time_zone_mapping (id, canonical_id) VALUES ('UTC','+00:00'),('Etc/UTC','+00:00'),('GMT','+00:00');
INSERT INTO sitemaster (SiteID, SiteName, Status, isVirtualProbe) VALUES (1,'Chennai DC',1,0);
INSERT INTO servicedesklocationmaster (LocationID, LocationName) VALUES (1,'Chennai'),(2,'Mumbai');
INSERT INTO departmentmaster (DepartmentID, DepartmentName) VALUES (1,'IT'),(2,'Finance');
INSERT INTO sd_project_master (ProjectID, ProjectName, Status) VALUES (1,'IT Support',0),(2,'Facilities',0),(3,'Retired',1);
INSERT INTO sd_project_roles (ProjectRoleID, ProjectID, RoleName) VALUES (10,1,'Technician'),(11,1,'Approval Manager'),(12,1,'Requester'),(20,2,'Technician');
INSERT INTO sd_project_roles_details (ProjectRoleID, UserID) VALUES (10,1),(11,1),(20,1),(12,2),(10,3);
INSERT INTO sd_project_roles_privileges (ProjectRoleID, PrivilegeType, PrivilegeValue) VALUES (12,1,'0'),(12,2,'0'),(12,3,'1'),(12,4,'All');
INSERT INTO sd_fixedfileds_permissions (ProjectID, FieldID, AccessToRole, displayName, isvisible) VALUES (1,11,10,'Service Line',1),(1,16,10,'Approver',1),(1,13,10,'Model',1);
INSERT INTO sd_configsettings (SettingKey, ProjectID, SettingValue) VALUES ('SERVICEDESK_ENHANCED_HTML_DESCRIPTION',1,'0'),('SERVICEDESK_VIEWREQUEST_COLUMNS_FOR_USERS',1,'ProblemId,Title,CurrentStatus,Owner,CreationTime'),
 ('SERVICEDESK_BLOCKED_ASSETS',1,'3'),('SERVICEDESK_ALL_REQUEST_FLAG',1,'0');
INSERT INTO sd_configsettings (SettingKey, ProjectID, ServiceID, SettingValue) VALUES ('SERVICEDESK_PRIORITY_VALUES',1,1,'1'),('SERVICEDESK_PRIORITY_VALUES',1,0,'0');
INSERT INTO sd_statesmaster (StateID, ProjectID, StateName, ColorCode) VALUES (1,1,'Open','#2e7d32'),(2,1,'Resolved','#1565c0'),(3,1,'Closed','#616161');
INSERT INTO sd_categorymaster (CategoryID, ProjectID, CategoryName, Status) VALUES (1,1,'Hardware',0),(2,1,'Software',0),(3,2,'Building',0);
INSERT INTO sd_subcategorymaster (SubCategoryID, CategoryID, ProjectID, SubCategoryName, Status) VALUES (1,1,1,'Laptop',0),(2,2,1,'Email',0),(3,1,1,'Printer',0);
INSERT INTO sd_service (ServiceID, ProjectID, ServiceName, Status) VALUES (1,1,'Desktop Support',0),(2,1,'Mail',0);
INSERT INTO sd_dependent_master (DependentFieldID, ModuleID, DependentFieldName, Status) VALUES (1,1,'ThinkPad X1',0),(2,2,'Outlook',0);
INSERT INTO sd_workgroupmaster (WorkGroupID, ProjectID, WorkGroupName, WorkGroupStatus) VALUES (1,1,'Desk L1',0),(2,1,'Desk L2',0);
INSERT INTO sd_workgroupdetails (WorkGroupID, UserID) VALUES (1,1),(2,3);
INSERT INTO sd_servicereqmaster (ProblemId, RequestID, ProjectID, Title, ProbDescription, SubmittedBy, Owner, ApprovalManager, CurrentStatus, Category, SubCategory, ServiceID, LocationID, DepartmentID, GroupID, AssetNumber, CreationTime, LastOperatedTime) VALUES
 (1,'IT-1',1,'Laptop does not boot','<p>Black screen</p>',2,3,1,1,1,1,1,2,2,1,1,now() - interval 3 day,now() - interval 1 day),
 (2,'IT-2',1,'Mailbox full','Quota reached',2,1,1,2,2,2,2,2,2,1,0,now() - interval 2 day,now() - interval 2 day),
 (3,'IT-3',1,'Printer jam','Tray 2',1,3,0,1,1,3,1,1,1,2,2,now() - interval 1 day,now() - interval 1 hour),
 (4,'FAC-1',2,'Air conditioning','Too cold',1,1,0,1,3,0,0,1,1,0,0,now() - interval 1 day,now());
INSERT INTO sd_servicereq_additionalparams (ProblemID, FIELDID, Data) VALUES (2,50,'2');
INSERT INTO sd_additionalparams (FIELDID, ProjectID, FIELD_DISPLAYNAME, IsAssetField, AssetColumn) VALUES (50,1,'Affected asset',1,'AssetNumber');
INSERT INTO sd_servicerequest_multiapproval (ProblemID, StateID, Owner, Status) VALUES (2,1,1,1);
INSERT INTO sd_attachmentdetails (ProblemID, Attachment) VALUES (1,'1_IT-1_screen.png'),(1,'2_IT-1_log.txt');
INSERT INTO escalation_lookup (SlaID, ProblemID, IsSLA_Breached) VALUES (1,1,1),(2,2,0);
INSERT INTO escalation_details (SLA_ID, ProjectID, Name, Description, BusinessHrs_Profile, Holidays_Profile, ResolveTime, GraceTime, IsSLARuleActive) VALUES
 (1,1,'P1 resolve','Priority 1 in 4 hours',1,1,'240','30',1),(2,1,'P2 resolve','Priority 2 in a day',1,1,'1440','60',1),(3,1,'Mail','Mail in 2 days',1,1,'2880','0',0),(4,2,'Facilities','Other project',1,1,'100','0',1);
INSERT INTO escalation_timeslots (SLA_ID, TimeSlot) VALUES (1,'09:00-18:00'),(3,'09:00-18:00');
INSERT INTO escalation_history (SLA_ID, ProblemID) VALUES (1,1),(3,2);
INSERT INTO servicedesksla_ruledetails (SLA_ID, RuleDetail) VALUES (1,'Priority=1'),(3,'Service=Mail');
INSERT INTO holidaysdetail (SLAID, HolidayDate) VALUES (3,'2026-01-26');
INSERT INTO slaprofile_businesshrs_master (profileid, profileName) VALUES (1,'Office hours');
INSERT INTO slaprofile_holidays_master (profileid, profileName) VALUES (1,'India holidays');
INSERT INTO sd_searchprofiles_master (ProfileID, ProfileName, ProjectID, ProfileType, ModuleID, UserID, Access, IsDefault, ColLookup, AssetColLookup) VALUES
 (1,'Open requests',1,2,0,1,0,1,'ProblemId,Title,CurrentStatus,SubmittedBy,CreationTime',''),(2,'My requests',1,1,0,1,1,1,'',''),(3,'Work group',1,3,0,1,1,1,'ProblemId,Title,GroupID',''),
 (4,'Laptops',0,4,1,1,0,1,'','AssetNumber,ItemTypeID,UserID');
INSERT INTO sd_searchprofiles_details (ProfileID, ParameterID, ParameterValue) VALUES (1,6,'1'),(1,8,'All'),(1,9,'All'),(2,1,'All'),(2,2,'All'),(2,6,'All'),(2,16,'All'),(2,9,'All'),
 (3,6,'All'),(3,8,'All'),(3,9,'All'),(4,1,'1');
INSERT INTO time_table (Templete, Query, Sno, FromandToTimes) VALUES ('Last 7 Days','between now() - interval 7 day and now()',3,'now() - interval 7 day, now()');
INSERT INTO sd_quickcalltemplates_master (TemplateID, TemplateName) VALUES (1,'Hardware'),(2,'Mail');
INSERT INTO sd_quickcalltemplates_details (TemplateCategoryID, TemplateID, CategoryName) VALUES (5,1,'Laptops'),(6,2,'Mailbox');
INSERT INTO sd_quickcalltemplates (QuickCallTemplateID, ProjectID, Category, Sub_Category, Title, Description, TemplateCategory, ServiceID, Intent) VALUES
 (1,1,'1','1','Laptop will not start','Check the power','5','1','Laptop will not start_1'),(2,1,'2','2','Mailbox full','Archive old mail','6','2','Mailbox full_1');
INSERT INTO utterance_quicktemplate (QID, Utterance) VALUES (1,'laptop is dead'),(1,'my laptop does not boot'),(2,'mailbox is full'),(2,'cannot receive mail');
INSERT INTO asset_module_master (ModuleID, ModuleName) VALUES (1,'Asset'),(3,'CI');
INSERT INTO assetitemtype_master (ItemTypeID, ItemType, ModuleID, AssetModule_ID) VALUES (1,'Laptop',1,1),(2,'Printer',1,1),(3,'Server',1,1),(4,'Monitor',1,0);
INSERT INTO assetflowdetails (FlowDetailsID, Value) VALUES (1,'In Use'),(2,'In Stock');
INSERT INTO assetmaster (AssetID, SiteID, SystemID, AssetNumber, UserID, Status, ItemTypeID, FilterID, SystemName, Location, Department) VALUES
 (1,1,101,'LT-0001',2,0,1,1,'olga-laptop',2,2),(2,1,0,'PR-0001',0,0,2,2,'',1,1),(3,1,102,'SV-0001',1,0,3,1,'db-server',1,1),(4,1,0,'MN-0001',2,0,4,1,'',2,2);
INSERT INTO assetdetails (AssetID, SiteID, ItemDetailsID, AssetValue) VALUES (1,1,1,'16 GB'),(3,1,1,'256 GB');
INSERT INTO assetitemtype_details (ItemDetailsID, ItemTypeID, ModuleID, FieldName) VALUES (1,1,1,'Memory'),(2,2,1,'Pages per minute');
INSERT INTO assetfixedfields (ModuleID, FieldID, ItemTypeID, FieldName, ColumnName) VALUES (1,1,0,'System Name','SystemName'),(1,4,0,'Linked Inventory',''),(1,23,0,'Status','FilterID'),(1,1,2,'Printer Name','SystemName');
INSERT INTO asset_additionalfields_master (FieldID, FieldName) VALUES (1,'Allocated To');
INSERT INTO assetcontrolflow_master (AssetDetailsID, ModuleID, FieldName) VALUES (1,1,'Warranty End');
INSERT INTO assetcomponents (ComponentID, ModuleID, ItemTypeID, TableName) VALUES (1,1,0,'assetpurchase');
INSERT INTO assetcomponentfixedfields (FieldId, ComponentID, FieldName, ColumnName) VALUES (1,1,'Vendor','vendor');
INSERT INTO assetroles (AssetRoleID, RoleName, InheritedFrom) VALUES (1,'Asset admin','1'),(2,'Asset viewer','2');
INSERT INTO assetusers (AssetRoleID, UserID) VALUES (1,1),(2,2);
INSERT INTO assetroleprivileges (AssetRoleID, ModuleID, AccessType, ItemTypeID) VALUES (2,1,1,1),(2,1,1,2);
INSERT INTO sd_multiapproval_master (AppRuleID, StateID, NoOfApp) VALUES (1,1,2);
INSERT INTO sd_multiapproval_details (AppRuleID, AppOrder, InputType, InputValue) VALUES (1,1,1,'11'),(1,1,2,'1'),(1,2,1,'All');
UPDATE sd_project_roles SET RoleDisplayName = RoleName;
INSERT INTO macromaster (MACROID, MACRO_NAME, MACRO_HTML_TYPE, IscalendarEventColumn, Macro_Asset_Module_ID) VALUES (1,'Text',1,0,0),(2,'Asset list',3,0,1),(3,'Grid',8,0,0),
 (4,'CalendarEvent StartDate',1,1,0),(5,'CalendarEvent EndDate',1,1,0),(6,'CalendarEvent Title',1,1,0),(7,'CalendarEvent Description',1,1,0);
INSERT INTO sd_additionalparams (FIELDID, ProjectID, FIELD_DISPLAYNAME, MACROID, Status) VALUES (51,1,'Cost centre',1,0),(52,1,'Order lines',3,0);
INSERT INTO sd_additionalparams_access_details (FIELDID, FieldAccessCategory, AccessID, AccessPermission) VALUES (51,1,0,1),(52,1,0,1);
INSERT INTO macrodetails_griddata (MacroId, ColumnOrder, ColumnName, ColumnType, ColumnMacroId, ColumnWidth) VALUES (3,1,'Item','text',1,'100'),(3,2,'Quantity','number',1,'50');
INSERT INTO macrodetails_calendarevent_griddata (MacroId, ColumnOrder, ColumnName, ColumnType, ColumnMacroId, ColumnWidth) VALUES (3,1,'Start','text',4,'100'),(3,2,'Title','text',6,'100');
INSERT INTO macro_static_grid (MacroID, ColumnID, RowID, Query, QueryBased, Editable, Colour, Style) VALUES (3,1,1,'select count(*) from sd_servicereqmaster',1,0,'',''),(3,2,1,'Total',0,0,'','');
INSERT INTO sd_uip_master (ID, ProjectID, Name, Type, Status, DisplayOrder) VALUES (1,1,'High',1,0,1),(2,1,'Wide',2,0,1),(3,1,'P1',3,0,1),(4,1,'P2',3,0,2);
INSERT INTO sd_uip_details (Id, ParameterID, ParameterValue) VALUES (1,1,'1'),(2,1,'1'),(3,1,'1'),(4,1,'1');
INSERT INTO sd_prioritymetrics (PriorityID, ServiceID, UrgencyID, ImpactID) VALUES (3,1,1,2);
INSERT INTO sd_service_parameters_details (ServiceID, ParameterID, ParameterValue) VALUES (1,1,'1'),(1,2,'1'),(2,1,'2'),(2,2,'2');
INSERT INTO locationviewmaster (LocationID, LocationName, LocationParent, RootID, OUPath) VALUES (1,'Root',0,0,'/'),(2,'Organization',1,2,'/Organization'),(3,'Servers',2,2,'/Organization/Servers');
INSERT INTO mobile_dashboard (chartID, chartName, query) VALUES ('open','Open requests','select count(ProblemId) from schema.sd_servicereqmaster where ProjectID=MACRO_PROJECTID and CurrentStatus=1');
INSERT INTO sd_inbuiltreports (ReportID, ProjectID, ReportTemplate, ReportTitle, Description) VALUES (1,0,'Call Summary','Requests by state','Open, resolved and closed requests'),
 (2,1,'Call Summary','Requests by owner','Requests of each technician'),(3,2,'Call Summary','Facilities load','Other project');
INSERT INTO sd_reports_tree (NodeID, ParentID, ProjectID, NodeName) VALUES ('n1','0',1,'Reports'),('n2','n1',1,'Monthly'),('n3','0',1,'Other');
INSERT INTO sd_customreports (ReportID, ProjectID, NodeID, ReportTitle, Description, ReportTemplate, CreatedBy, CreationTime, LastAccessedTime, Access) VALUES
 (1,1,'n1','Weekly load','Requests a week','GENERIC',1,'2026-01-05 10:00:00','2026-02-01 09:30:00',1),(2,1,'n2','Pareto','Top categories','PARETO_ANALYSIS',3,'2026-01-06 11:00:00',NULL,0),
 (3,1,'n3','Private of Tom','Not shared','TREND_ANALYSIS',3,'2026-01-07 12:00:00',NULL,1);
INSERT INTO sd_autoreports_master (AutoReportID, ProjectID, UserID, Name, ReportTitle, NextScheduleTime, IntervalTime, ReportMode) VALUES
 (1,1,1,'Daily open','Open requests','2026-03-01 08:00:00','Daily','Mail'),(2,1,1,'One off','Backlog','2026-03-02 08:00:00','','Offline');
INSERT INTO sd_scheduletypes (TypeID, TypeName) VALUES (1,'Once'),(2,'Daily');
INSERT INTO sd_offlinereports (OfflineReportID, AutoReportID, ReportName, ReportTitle, FileName, CreationTime, GeneratedBy, ScheduleType) VALUES
 (1,1,'Daily open','Open requests','daily_open.xlsx','2026-02-01 08:00:00',1,2),(2,2,'One off','Backlog','backlog.pdf','2026-02-02 08:00:00',3,1);
INSERT INTO sd_savedrequests (RequestID, ProjectID, UserID, Title, ProbDescription, CreationTime) VALUES (1,1,1,'Draft laptop','Needs a charger','2026-02-03 10:00:00'),(2,1,1,' ','','2026-02-04 10:00:00');
INSERT INTO sd_scheduledrequests (AutoRequestID, ProjectID, UserID, Title, ProbDescription, NextScheduleTime, IntervalTime, ScheduleStatus) VALUES
 (1,1,1,'Monthly backup check','Verify the backups','2026-03-01 06:00:00','Monthly',0),(2,1,1,'Once only','Done already','2026-01-01 06:00:00','Once',1);
INSERT INTO sd_scheduledrequests_history (AutoRequestID, RequestID, CreationTime) VALUES (1,'IT-2','2026-02-01 06:00:00'),(1,'IT-1','2026-01-01 06:00:00');
INSERT INTO sd_kbarticles (KBID, ProjectID, CategoryID, SubCategoryID, Topic, SubmittedBy, CreationTime, Keywords, Views, IsApproved, Status, ArticleType, BaseType) VALUES
 (1,1,1,1,'Laptop <b>does</b> not boot',3,'2026-01-10 09:00:00','boot,power',12,1,0,1,1),(2,1,2,2,'Mailbox quota',1,'2026-01-11 09:00:00','',3,0,0,1,1),
 (3,1,1,3,'Old printer driver',3,'2026-01-12 09:00:00','printer',1,1,2,1,1),(4,1,1,1,'Docking stations',3,'2026-01-13 09:00:00','dock',5,1,0,1,1);
INSERT INTO sd_kbaccess (KBID, AccessType, AccessValue) VALUES (4,1,'2');
INSERT INTO sd_kbhistory (KBID, TimePeriod, NatureOfChange, ActionPerformedBy, ChangeFrom, ChangeTo) VALUES (1,'2026-01-20 10:00:00','Approved',1,'Unpublished','Published');
INSERT INTO sd_emailrequests (ID, ProjectID, Title, Description, CategoryID, SubCategoryID, SubmittedBy, EmailAddress, ServiceID, CreationTime, MailSentTime) VALUES
 (1,1,'VPN down','<p>Cannot connect</p>',2,2,2,'olga@corp.example',2,'2026-02-05 10:00:00','2026-02-05 09:59:00'),(2,1,'Unknown sender','Hello',0,0,0,'stranger@else.example',0,'2026-02-06 10:00:00','2026-02-06 09:58:00');
INSERT INTO sd_emailfailures (ID, FromAddress, Subject, MailSentTime, FailureDescription) VALUES (1,'bounce@else.example','=SUM(A1)','2026-02-07 10:00:00','<b>Mailbox</b> unknown');
INSERT INTO servicedesk_emails_sent (ProblemID, NotificationFor, ForState, EmailAddress, SentTime, TemplateID) VALUES
 (1,'states','Open','olga@corp.example','2026-02-08 10:00:00',1),(1,'onupdate','Updated','tom@corp.example','2026-02-08 11:00:00',0);
INSERT INTO sd_notification_template (TemplateID, TemplateName, ProjectID) VALUES (1,'New request',1);
INSERT INTO servicedesk_sms_sent_log (ProblemID, NotificationFor, ForState, MessageContent, CellNo, SmsTime, UserID, TemplateID) VALUES (1,'states','Open','IT-1 opened','919876543210','2026-02-08 10:00:00',2,1);
INSERT INTO sd_sms_notification_template (TemplateID, TemplateName) VALUES (1,'SMS open');
INSERT INTO sd_ownerchange_history (ProblemID, ChangeType, AssignFrom, AssignTo, ModifiedBy, TimePeriod) VALUES (1,1,1,3,1,'2026-02-09 10:00:00'),(1,2,0,1,3,'2026-02-09 11:00:00');
INSERT INTO sd_servicerequest_history (HistoryID, ProblemId, ParentID, ChildOf, NatureOfChange, Parameter, OldValue, NewValue, ActionPerformedBy, CurrentTime, Access) VALUES
 (1,1,0,0,'Request Created','','','IT-1',2,'2026-02-09 09:00:00',0),(2,1,0,1,'Request Updated','State','Open','Resolved',3,'2026-02-09 12:00:00',0),
 (3,1,2,0,'Request Updated','Owner','Admin User','Tom Tech',3,'2026-02-09 12:00:00',0),(4,1,0,0,'Enclosure Added','Enclosure','','call back later',3,'2026-02-09 13:00:00',1),
 (5,1,0,0,'Attachment Added','Attachment','','7_IT-1_screen.png',2,'2026-02-09 14:00:00',0);
INSERT INTO sd_encldetails (ProblemID, Enclosure, Access) VALUES (1,'call back later',1);
