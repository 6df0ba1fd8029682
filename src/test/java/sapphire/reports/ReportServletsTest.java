package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.WebApp;

import static com.brilador.sims.testsupport.WebApp.*;
import com.pririnia.settingsutil.ConfigSettings;

import IMSPackage.connection;
import sapphire.performance.BusinessServiceReportDAO;
import sapphire.softwaremanagement.ITAMDAO;

/**
 * The report servlets as the web host joins them (src/main/webapp/WEB-INF/web.xml under Jetty),
 * behind the sign-in, on the sample tenant ims of report-servlets-data.sql.
 */
class ReportServletsTest {

	private static HttpClient admin;

	@BeforeAll
	static void start() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, new File(ReportServletsTest.class.getResource("report-servlets-data.sql").toURI()));
		WebApp.start("admin", "admin123", "operator", "oper123");
		admin = signedIn("admin", "admin123");
	}

	@AfterAll
	static void stop() throws Exception {
		WebApp.stop();
	}

	/** The rows of a grid answer "({total:N,rows:[...]})", after checking N. */
	private static JSONArray grid(HttpResponse<String> response, int total) {
		String body = response.body();
		assertTrue(body.startsWith("({total:" + total + ",rows:"), body);
		return new JSONArray(body.substring(body.indexOf("rows:") + 5, body.length() - 2));
	}

	private static List<String> column(JSONArray rows, String field) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++)
			values.add(rows.getJSONObject(i).optString(field));
		return values;
	}

	private static List<String> sorted(List<String> values) {
		values.sort(null);
		return values;
	}

	private static final String[] LIST_VIEW = { "AlarmsListView", "1", "pagecount", "1", "timeScale", "Last 24 Hours", "from", "", "to", "", "pollercategory", "All", "CategoryID",
			"All", "DomainName", "All", "OSType", "All", "baselinerules", "All", "rootlocation", "2", "start", "0", "limit", "10" };

	private static HttpResponse<String> listView(String... more) throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		for (String[] pairs : new String[][] { LIST_VIEW, { "type", "1", "search", "Hostname", "Severity", "All", "LocationID", "All", "site", "All" }, more })
			for (int i = 0; i < pairs.length; i += 2)
				params.put(pairs[i], pairs[i + 1]);
		List<String> flat = new ArrayList<>();
		params.forEach((k, v) -> flat.addAll(Arrays.asList(k, v)));
		return get(admin, "Get_Alarms", flat.toArray(new String[0]));
	}

	@Test
	void signInChecksTheStoredHash() throws Exception {
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
		assertEquals(401, post(client, "LoginServlet", "username", "admin", "password", "admin124").statusCode());
		assertEquals(401, post(client, "LoginServlet", "username", "nobody", "password", "admin123").statusCode());
		assertEquals(401, post(client, "LoginServlet", "username", "admin", "password", "admin123", "customer", "unknown").statusCode());
		assertEquals(500, get(client, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1", "totalSize", "1").statusCode());
		HttpResponse<String> signIn = post(client, "LoginServlet", "username", "admin", "password", "admin123");
		assertTrue(signIn.headers().firstValue("Location").get().endsWith("/InventoryViewList"));
		assertEquals(2, grid(get(client, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1,2", "totalSize", "2"), 2).length());
		// a disabled (1) or deleted (2) user is refused
		for (String status : new String[] { "1", "2", "0" }) {
			update("update userdetails set UserStatus = ? where userName = 'operator'", status);
			assertEquals(status.equals("0") ? 302 : 401, post(client, "LoginServlet", "username", "operator", "password", "oper123").statusCode());
		}
	}

	@Test
	void signingInAgainStartsANewSession() throws Exception {
		CookieManager jar = new CookieManager();
		HttpClient client = HttpClient.newBuilder().cookieHandler(jar).followRedirects(HttpClient.Redirect.NEVER).build();
		assertEquals(302, post(client, "LoginServlet", "username", "admin", "password", "admin123").statusCode());
		// a second browser holding the session id of that first sign-in
		CookieManager oldJar = new CookieManager();
		for (java.net.HttpCookie cookie : jar.getCookieStore().getCookies())
			oldJar.getCookieStore().add(java.net.URI.create(base), (java.net.HttpCookie) cookie.clone());
		HttpClient old = HttpClient.newBuilder().cookieHandler(oldJar).followRedirects(HttpClient.Redirect.NEVER).build();
		assertEquals(2, grid(get(old, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1,2", "totalSize", "2"), 2).length());
		// the operator signs in at the first browser: the old session id no longer passes
		assertEquals(302, post(client, "LoginServlet", "username", "operator", "password", "oper123").statusCode());
		assertTrue(!get(old, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1,2", "totalSize", "2").body().startsWith("({total:"));
		assertTrue(get(client, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1,2", "totalSize", "2").body().startsWith("({total:"));
	}

	@Test
	void signInThatFailsAfterThePasswordLeavesNoSession() throws Exception {
		// a page size setting stored without a value makes the session setup fail after the password check
		update("insert into configsettings (SettingKey, SettingValue) values ('DEFAULT_PAGINATION_DISPLAY_COUNT', NULL)");
		try {
			HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
			assertEquals(401, post(client, "LoginServlet", "username", "admin", "password", "admin123").statusCode());
			assertTrue(!get(client, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1,2", "totalSize", "2").body().startsWith("({total:"));
		} finally {
			update("delete from configsettings where SettingKey = 'DEFAULT_PAGINATION_DISPLAY_COUNT'");
			signedIn("admin", "admin123"); // reloads the tenant's settings
		}
	}

	@Test
	void inventoryListShowsTheManagedHostsOfTheUsersRole() throws Exception {
		JSONArray rows = grid(get(admin, "InventoryViewList", "getjsonobject", "1", "site", "All"), 3);
		assertEquals(Arrays.asList("desk-01", "srv-db01", "srv-app01"), column(rows, "SNo"));
		// the sign-in gave the grid ims.sql's default columns: OS, Processor, Model, Hard Disk(GB), RAM (MB), Status
		JSONObject app = rows.getJSONObject(2);
		assertEquals("Intel Xeon|PowerEdge R640|500.00|16384", app.getString("when") + "|" + app.getString("id") + "|" + app.getString("id1") + "|" + app.getString("id2"));
		assertEquals(Arrays.asList("--", "AMD EPYC", "Intel Xeon"), column(rows, "when"));
		assertEquals(Arrays.asList("srv-db01"), column(grid(get(admin, "InventoryViewList", "getjsonobject", "1", "site", "1", "search", "db"), 1), "SNo"));
		assertEquals(Arrays.asList("desk-01"), column(grid(get(admin, "InventoryViewList", "getjsonobject", "1", "site", "All", "LocationID", "4"), 1), "SNo"));
		HttpClient operator = signedIn("operator", "oper123");
		assertEquals(Arrays.asList("srv-app01"), column(grid(get(operator, "InventoryViewList", "getjsonobject", "1", "site", "All"), 1), "SNo"));
		HttpResponse<String> page = get(operator, "InventoryViewList", "site", "1");
		assertTrue(page.headers().firstValue("Location").get().contains("/InventoryViewList.jsp?search=Host/IP Address&site=1&"));
	}

	@Test
	void alarmsPopupGivesCurrentAndAcknowledgedAlarms() throws Exception {
		String current = "All||All||CurrentAlarms||1,2||All||0||2020-01-01 00:00||2099-01-01 00:00||All||1||0||0||0||0||All||All";
		JSONArray rows = grid(get(admin, "Get_Alarms", "UniqueAlarmsPopup", "1", "make", current, "sort", "TimePeriod", "dir", "DESC"), 4);
		assertEquals(Arrays.asList("srv-app01", "srv-db01", "HTTP Portal", "desk-01"), column(rows, "DomainName"));
		assertTrue(rows.getJSONObject(0).getString("AlertMessage").endsWith("Error.png' height='12' width='12'/></span> CPU usage above 90%"));
		rows = grid(get(admin, "Get_Alarms", "UniqueAlarmsPopup", "1", "make", current.replace("CurrentAlarms||1,2", "AcknowledgeAlarms||All"), "sort", "AckUser"), 2);
		assertEquals(Arrays.asList("admin", "operator"), column(rows, "AckUser"));
		assertEquals("0 Day(s) 1 Hour(s) 30 Minute(s) 0 Second(s)", rows.getJSONObject(0).getString("ResolveDuration"));
		assertEquals("Disk /tmp back to normal", rows.getJSONObject(1).getString("AckAlertMessage"));
	}

	@Test
	void alarmsListViewFiltersAndFeedsTheExport() throws Exception {
		assertEquals(Arrays.asList("HTTP Portal", "desk-01", "srv-app01", "srv-db01"), sorted(column(grid(listView(), 4), "picName")));
		assertEquals(Arrays.asList("HTTP Portal", "srv-db01"), sorted(column(grid(listView("Severity", "YELLOW"), 2), "picName")));
		assertEquals(Arrays.asList("desk-01"), column(grid(listView("LocationID", "4"), 1), "picName"));
		assertEquals(Arrays.asList("srv-db01"), column(grid(listView("search", "srv-db01"), 1), "picName"));
		HttpResponse<String> export = get(admin, "Get_Alarms", "FaultListView", "1", "type", "1", "pageType", "ListView", "fileName", "recent", "params", "Host_domainName");
		assertEquals("./ExtExportServlet?data=RECENT_ALARMS&filename=recent&columns=Host_domainName", export.headers().firstValue("Location").get().replaceAll("^.*/ExtExport", "./ExtExport"));
		JSONArray actual = grid(listView("actuAlalarms", "yes"), 1);
		assertTrue(actual.getJSONObject(0).getString("app").contains("green_dot.gif"));
		JSONArray acknowledged = grid(listView("type", "2"), 2);
		assertEquals(Arrays.asList("admin", "operator"), sorted(column(acknowledged, "when")));
		assertEquals(Arrays.asList("Disk /tmp back to normal", "Memory back to normal"), sorted(column(acknowledged, "who")));
	}

	@Test
	void jobViewsJoinJobsToTheirAlarms() throws Exception {
		JSONArray blocked = grid(get(admin, "Get_Alarms", "SoftwareBlockListJobStatus", "1", "SiteID", "All", "Severity", "0"), 2);
		assertEquals(Arrays.asList("desk-01", "srv-app01"), sorted(column(blocked, "SNo")));
		assertEquals(Arrays.asList("Blocked P2P", "Blocked P2P"), column(blocked, "id2"));
		assertEquals(Arrays.asList("srv-app01"), column(grid(get(admin, "Get_Alarms", "SoftwareBlockListJobStatus", "1", "Severity", "3"), 1), "SNo"));
		String from = InstallTree.rows("select now() - interval 1 day").get(0), to = InstallTree.rows("select now()").get(0);
		JSONArray jobs = grid(get(admin, "Get_Alarms", "AlarmJobStatus", "1", "SiteID", "All", "pollercategory", "All", "fromTime", from, "toTime", to), 2);
		assertEquals(Arrays.asList("RestartService", "ClearTemp"), column(jobs, "SNo"));
		assertTrue(jobs.getJSONObject(0).getString("id").contains("CPU usage above 90%"));
		assertTrue(jobs.getJSONObject(1).getString("os").contains("Disk /tmp back to normal"));
	}

	@Test
	void logCountsAndDashboards() throws Exception {
		String from = InstallTree.rows("select date_format(now() - interval 3 hour, '%Y-%m-%d %H:%i')").get(0), to = InstallTree.rows("select date_format(now(), '%Y-%m-%d %H:%i')").get(0);
		JSONArray logs = grid(get(admin, "Get_Alarms", "logsdetail", "1", "systemid", "All", "site", "1", "from", from, "to", to, "pageType", "Event Logs"), 2);
		JSONObject app = logs.getJSONObject(column(logs, "domainName").indexOf("srv-app01"));
		assertEquals(Arrays.asList("srv-app01", "srv-db01"), sorted(column(logs, "domainName")));
		assertEquals(Arrays.asList("Chennai DC", "10", "4", "6"), Arrays.asList(app.getString("SNo"), app.getString("title"), app.getString("who"), app.getString("when")));
		JSONArray dashboards = grid(get(admin, "Get_Alarms", "ForMyDashBoard", "1", "SiteID", "1,2", "totalSize", "2"), 2);
		assertEquals(Arrays.asList("Chennai DC --> Data centre health", "Mumbai DC --> Branch health"), sorted(column(dashboards, "domainName")));
	}

	@Test
	void hostInstanceFilterListsTheInstancesOfTheSelectedHosts() throws Exception {
		String html = get(admin, "HtmlContentInsServlet", "make", "NetworkUtilization=InterfaceErrors,1,Site Level,All,x,5").body();
		assertTrue(html.contains("data :[['All','All'],['2==eth0','eth0'],['3==101|@@|Intel Ethernet 1','srv-app01 LAN']]"), html);
		assertTrue(html.contains("value:['2==eth0']") && html.contains("disabled : false"), html);
		html = get(admin, "HtmlContentInsServlet", "make", "NetworkUtilization=InterfaceErrors,1,Operating System,Windows Server 2019,x,12").body();
		assertTrue(html.contains("data :[['All','All'],['3==101|@@|Intel Ethernet 1','srv-app01 LAN']]") && html.contains("disabled : true"), html);
		// a report not yet saved has no sixth value
		html = get(admin, "HtmlContentInsServlet", "make", "Availability,All,All,All,x").body();
		assertTrue(html.contains("<input type='hidden' name='unique' id='unique' value='All'/>"), html);
	}

	@Test
	void notificationTemplatesAreInsertedUpdatedAndDeletedWithHistory() throws Exception {
		HttpResponse<String> insert = post(admin, "SD_NotificationTemplates", "operation", "insert", "project", "3", "templatename", "Ticket created", "description", "On open",
				"templatebody", "Hello $user", "notificationTypeVal", "1", "mailSubjectKb", "KB out", "sendMailOnKb", "1,3");
		assertTrue(insert.headers().firstValue("Location").get().endsWith("SD_NotificatificationTemplates.jsp?project=3&module=templates"));
		String id = InstallTree.rows("select TemplateID from sd_notification_template where TemplateName = 'Ticket created'").get(0);
		assertEquals(Arrays.asList("5|16", "6|1", "7|2"), InstallTree.rows("select FieldType, count(*) from sd_notification_template_details where TemplateID = " + id + " group by FieldType"));
		post(admin, "SD_NotificationTemplates", "operation", "update", "id", id, "project", "3", "templatename", "Ticket opened", "description", "On open", "templatebody",
				"Hello $user", "notificationTypeVal", "0", "mailSubject", "KB out", "includesummary", "on");
		assertEquals(Arrays.asList("Ticket opened|1|0"), InstallTree.rows("select TemplateName, IsSummaryIncluded, FieldType from sd_notification_template where TemplateID = " + id));
		assertEquals(Arrays.asList("1|--|Ticket created", "2|Template Name|Ticket opened", "2|Include Message Summary|Yes"),
				InstallTree.rows("select natureofchange, ifnull(parameter, '--'), newvalue from sd_settingoperation_history where detail_id = " + id + " order by HistoryID"));
		post(admin, "SD_NotificationTemplates", "operation", "delete", "project", "3", "check", id + "||3");
		assertEquals("0|0", InstallTree.rows("select (select count(*) from sd_notification_template), (select count(*) from sd_notification_template_details)").get(0));
		assertEquals(Arrays.asList("3|Ticket opened"), InstallTree.rows("select natureofchange, newvalue from sd_settingoperation_history where natureofchange = 3"));
	}

	@Test
	void reportDefinitionsAreSavedAndUpdated() throws Exception {
		HttpResponse<String> saved = post(admin, "Save_Report", "title", "Server CPU", "desc", "CPU", "category", "CPU", "FROM", "2026-12-01 00:00", "ToTime",
				"2026-12-02 00:00", "charttype", "line", "time", "", "unique", "2==eth0,3==101|@@|LAN", "filterBy", "All", "displayType", "1", "reportTemplates", "CPU",
				"site_value", "2", "scope_value", "Host Level", "node_value", "201", "accessUsers", "2");
		assertTrue(saved.headers().firstValue("Location").get().endsWith("/Report_List"));
		String sno = InstallTree.rows("select SNo from saved_reports where ReportTitle = 'Server CPU'").get(0);
		assertEquals(Arrays.asList("2|eth0|1", "3|101|@@|Intel Ethernet 1|1"), InstallTree.rows("select PollerID, InstanceName, Type from reportinstances where ReportID = " + sno));
		assertEquals(Arrays.asList("6|2|201"), InstallTree.rows("select ScopeID, SiteID, Report_Values from reporttable_lookup where ReportID = " + sno));
		assertEquals(Arrays.asList("3|2"), InstallTree.rows("select AccessCategory, AccessTo from report_accesscontrol where ReportID = " + sno));
		post(admin, "Update_Report", "sno", sno, "slareports", "0", "title", "Server CPU weekly", "desc", "CPU", "category", "CPU", "FROM", "", "ToTime", "",
				"charttype", "bar", "time", "Last 24 Hours", "unique", "All", "filterBy", "Top 5", "displayType", "2", "reportTemplates", "CPU", "site_value", "1",
				"scope_value", "Operating System", "node_value", "Linux");
		assertEquals(Arrays.asList("Server CPU weekly|bar|Last 24 Hours|Top 5"), InstallTree.rows("select ReportTitle, Report_Type, TimePeriod, FilterBy from saved_reports where SNo = " + sno));
		assertEquals(Arrays.asList("0|All|1"), InstallTree.rows("select PollerID, InstanceName, Type from reportinstances where ReportID = " + sno));
		assertEquals(Arrays.asList("4|1|Linux"), InstallTree.rows("select ScopeID, SiteID, Report_Values from reporttable_lookup where ReportID = " + sno));
		assertEquals(Arrays.asList("3|2"), InstallTree.rows("select AccessCategory, AccessTo from report_accesscontrol where ReportID = " + sno));
	}

	@Test
	void siteAccessAndScopesFollowTheUsersPrivileges() throws Exception {
		InstallTree.mysql("ims", "delete from site_privilege_details; insert into site_privilege_details (RuleID, AccessCategory, AccessTo) values (5,3,'2'),(5,1,'2')", null);
		Sapphire sapphire = new Sapphire();
		try (Connection conn = new connection().getConnection("ims")) {
			// user 2 is in no group: the group rule matches nothing and his own rule still blocks site 2
			assertEquals("2", sapphire.getSiteAccess("2", conn, "ims"));
			assertEquals("1,3", sapphire.getAllSitesList("2", true, "ims"));
			assertEquals("1,2", sapphire.getAllSitesList("1", false, "ims"));
			assertEquals("2,3,4", new ITAMDAO().getSubLocationIDs("2", "ims").toString());
			String[][] scopes = { { "0", "" }, { "1", "BRANCH" }, { "2", "3" }, { "3", "Linux" }, { "4", "2" } };
			List<String> found = new ArrayList<>();
			for (String[] scope : scopes) {
				ArrayList<Integer> sites = new ArrayList<>(), systems = new ArrayList<>();
				sapphire.getSiteSystemIDs(Integer.parseInt(scope[0]), "1,2", "1", scope[1], sites, systems, conn);
				found.add(systems.toString());
			}
			assertEquals(Arrays.asList("[101, 102, 201]", "[201]", "[101, 102]", "[102]", "[201]"), found);
			String[] india = sapphire.getSystemTimeZoneDate("+05:30", "2026-01-01 10:00", "2026-01-01 12:00", conn).split(",");
			String[] utc = sapphire.getSystemTimeZoneDate("+00:00", "2026-01-01 10:00", "2026-01-01 12:00", conn).split(",");
			assertEquals("-19800|-19800", InstallTree.rows("select timestampdiff(second, '" + utc[0] + "', '" + india[0] + "'), timestampdiff(second, '" + utc[1] + "', '" + india[1] + "')").get(0));
		} finally {
			InstallTree.mysql("ims", "delete from site_privilege_details", null);
		}
	}

	@Test
	void licenceCheckRefusesAndSettingsReachTheProbesOnlyInADistributedInstall() throws Exception {
		ConfigSettings.configMap.put("ims", new java.util.HashMap<>(Map.of("SIMS_INSTALL_TYPE", "1")));
		try (Connection conn = new connection().getConnection("ims")) {
			assertEquals("0", Sapphire.GetLicense(conn, InstallTree.ROOT.toString(), 8, "1", "ims"));
		}
		new ITAMDAO().setSettingValue("5", "PATCH_DOWNLOAD_RETRIES", "ims");
		assertEquals("0", InstallTree.rows("select count(*) from config_replication").get(0));
		ConfigSettings.configMap.get("ims").put("SIMS_INSTALL_TYPE", "2");
		new ITAMDAO().setSettingValue("6", "PATCH_DOWNLOAD_RETRIES", "ims");
		assertEquals(Arrays.asList("1|update configsettings set SettingValue=\"6\" where SettingKEY=\"PATCH_DOWNLOAD_RETRIES\"", "2|", "3|"),
				InstallTree.rows("select SiteID, if(SiteID = 1, Query, '') from config_replication order by SiteID"));
		assertNull(new connection().getConnection("no_such_tenant"));
		ConfigSettings.configMap.get("ims").put("SIMS_INSTALL_TYPE", "1");
	}

	@Test
	void listsAnswerForAnEmptySelectionASecondColumnSortAndAHostWithoutOS() throws Exception {
		assertEquals(Arrays.asList("desk-01", "srv-app01", "srv-db01"), column(grid(get(admin, "InventoryViewList", "getjsonobject", "1", "site", "All", "sort", "title"), 3), "SNo"));
		String html = get(admin, "HtmlContentInsServlet", "make", "NetworkUtilization,1,Operating System,Solaris,x,12").body();
		assertTrue(html.contains("data :[]}") && html.contains("disabled : true"), html);
		HttpResponse<String> delete = post(admin, "SD_NotificationTemplates", "operation", "delete", "project", "3");
		assertTrue(delete.headers().firstValue("Location").get().endsWith("SD_NotificatificationTemplates.jsp?project=3&module=templates"));
		try {
			update("update inventorymaster set OSType = null where SystemID = 201");
			update("update networkadapter set Alias = 'Bob''s LAN' where SystemID = 101");
			assertEquals(3, grid(get(admin, "InventoryViewList", "getjsonobject", "1", "site", "All"), 3).length());
			html = get(admin, "HtmlContentInsServlet", "make", "NetworkUtilization=InterfaceErrors,1,Site Level,All,x,5").body();
			assertTrue(html.contains("['3==101|@@|Intel Ethernet 1','srv-app01 Bob\\u0027s LAN']"), html);
		} finally {
			update("update inventorymaster set OSType = 'Windows 10' where SystemID = 201");
			update("update networkadapter set Alias = 'LAN' where SystemID = 101");
		}
	}

	@Test
	void logDetailsCountOnlyTheRowsInsideThePeriod() throws Exception {
		String from = InstallTree.rows("select date_format(now() - interval 90 minute, '%Y-%m-%d %H:%i')").get(0), to = InstallTree.rows("select date_format(now(), '%Y-%m-%d %H:%i')").get(0);
		// an empty grid still gives total 1
		assertEquals(0, grid(get(admin, "Get_Alarms", "logsdetail", "1", "systemid", "All", "site", "1", "from", from, "to", to, "pageType", "Event Logs"), 1).length());
	}

	@Test
	void aReportSaveOrUpdateThatFailsLeavesTheStoredReportAsItWas() throws Exception {
		String[] report = { "desc", "CPU", "category", "CPU", "FROM", "2026-12-01 00:00", "ToTime", "2026-12-02 00:00", "charttype", "line", "time", "", "filterBy", "All", "displayType", "1",
				"reportTemplates", "CPU", "site_value", "1", "scope_value", "Host Level", "node_value", "101" };
		List<String> save = new ArrayList<>(Arrays.asList(report));
		save.addAll(Arrays.asList("title", "Disk weekly", "unique", "2==C:"));
		post(admin, "Save_Report", save.toArray(new String[0]));
		String sno = InstallTree.rows("select SNo from saved_reports where ReportTitle = 'Disk weekly'").get(0);
		// an instance entry without its separator fails after the old rows were deleted
		List<String> change = new ArrayList<>(Arrays.asList(report));
		change.addAll(Arrays.asList("sno", sno, "slareports", "0", "title", "Disk weekly", "unique", "2"));
		assertEquals(500, post(admin, "Update_Report", change.toArray(new String[0])).statusCode());
		assertEquals(Arrays.asList("2|C:|1"), InstallTree.rows("select PollerID, InstanceName, Type from reportinstances where ReportID = " + sno));
		assertEquals(Arrays.asList("6|1|101"), InstallTree.rows("select ScopeID, SiteID, Report_Values from reporttable_lookup where ReportID = " + sno));
		save.set(save.indexOf("Disk weekly"), "Disk daily");
		save.set(save.size() - 1, "2");
		String stored = InstallTree.rows("select (select count(*) from saved_reports), (select count(*) from report_accesscontrol)").get(0);
		assertEquals(500, post(admin, "Save_Report", save.toArray(new String[0])).statusCode());
		assertEquals(stored, InstallTree.rows("select (select count(*) from saved_reports), (select count(*) from report_accesscontrol)").get(0));
	}

	@Test
	void minimumAndMaximumOfABusinessServiceWithoutDataPointsAreZero() {
		assertEquals("0|0", new BusinessServiceReportDAO().getMinMaxAvgValue(new LinkedHashMap<>(), 1) + "|" + new BusinessServiceReportDAO().getMinMaxAvgValue(new LinkedHashMap<>(), 2));
	}

	@Test
	void averageOfABusinessServiceIsRoundedToTwoDecimals() {
		Map<String, Double> points = new LinkedHashMap<>(Map.of("10:00", 1.0, "10:05", 2.0, "10:10", 2.0));
		assertEquals("1.67", new BusinessServiceReportDAO().getMinMaxAvgValue(points, 3));
	}
}
