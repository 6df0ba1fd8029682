/*
 * Starts the web app under Jetty on a fresh "ims" database loaded from servicedesk-data.sql and
 * drives the service desk and asset servlets over HTTP as a signed-in admin, with a few calls as
 * the operator. Each test checks redirect targets, response bodies, parsed xlsx exports or the
 * database rows read back through InstallTree.rows. The static admin client and the attachments
 * directory are shared by all tests, and so are the database rows, so tests that change seed data
 * put it back where later checks depend on it. The ATTACHMENTSPATH row is written before
 * WebApp.start and before admin signs in.
 */
package sapphire.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.util.DefaultTempFileCreationStrategy;
import org.apache.poi.util.TempFile;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.WebApp;

import static com.brilador.sims.testsupport.WebApp.*;

import sapphire.servicedesk.utils.GetUserData;

/**
 * The service desk and asset servlets of 004 as the web host joins them (web.xml under Jetty,
 * with the service desk's Spring context), behind the sign-in, on servicedesk-data.sql.
 */
class ServiceDeskServletsTest {

	/**
	 * Client signed in as admin once in start; the tests that use it all share that one session.
	 */
	private static HttpClient admin;
	/**
	 * Temporary directory stored as the ATTACHMENTSPATH setting; the quick call test reads the NLP
	 * training files written under it.
	 */
	private static Path attachments;

	@BeforeAll
	static void start() throws Exception {
		// Order matters: the install tree and an empty database come first, then the seed script,
		// then the settings row, and only then the web app and the sign-in.
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, new File(ServiceDeskServletsTest.class.getResource("servicedesk-data.sql").toURI()));
		attachments = Files.createTempDirectory("servicedesk-attachments");
		// Bound as a parameter, so the path is stored as given whatever characters it holds.
		update("insert into configsettings (SettingKey, SettingValue) values ('ATTACHMENTSPATH', ?)", attachments.toString());
		WebApp.start("admin", "admin123", "operator", "oper123");
		admin = signedIn("admin", "admin123");
	}

	@AfterAll
	static void stop() throws Exception {
		WebApp.stop();
	}

	private static String location(HttpResponse<String> response) {
		return response.headers().firstValue("Location").orElse("").replaceAll("^https?://[^/]+", "");
	}

	/** The rows of the export's sheet (cells joined with |), its sheet named. */
	private static List<String> export(String sheet, String... pairs) throws Exception {
		// The body is read as bytes because the export is an xlsx workbook; uri is given the
		// servlet name and the name-value pairs.
		byte[] body = admin.send(HttpRequest.newBuilder(uri("NewUIExcelExport", pairs)).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
		List<String> rows = new ArrayList<>();
		// DataFormatter renders each cell as shown in the sheet, so dates and numbers compare as
		// text such as 2026-02-09 10:00.
		DataFormatter format = new DataFormatter();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(body))) {
			// A null name takes the first sheet; getSheet gives null for an unknown name and the
			// loop below then throws, failing the test.
			Sheet sh = sheet == null ? workbook.getSheetAt(0) : workbook.getSheet(sheet);
			for (Row row : sh) {
				List<String> cells = new ArrayList<>();
				// Only cells present in the row are visited, so a cell never written does not
				// leave an empty field between the separators.
				for (Cell cell : row)
					cells.add(format.formatCellValue(cell));
				rows.add(String.join("|", cells));
			}
		}
		return rows;
	}

	@Test
	void deleteSLAActivatesDeactivatesAndDeletesWithHistory() throws Exception {
		// With activate=1 and deactivate=1 the checked rule 1 is switched off, as the 1|0 row
		// below shows.
		assertEquals("/SLA_list.jsp?project=1", location(get(admin, "DeleteSLA", "chkcount", "1", "activate", "1", "deactivate", "1", "project", "1", "check", "1")));
		// With activate and deactivate both 0, each repeated check value (3 and 4) ends active.
		assertEquals("/SLA_list.jsp?project=1", location(get(admin, "DeleteSLA", "chkcount", "2", "activate", "0", "deactivate", "0", "project", "1", "check", "3", "check", "4")));
		assertEquals(Arrays.asList("1|0", "2|1", "3|1", "4|1"), InstallTree.rows("select SLA_ID, IsSLARuleActive from escalation_details order by SLA_ID"));
		// activate=1 with deactivate=0 deletes rule 3 instead of switching it.
		assertEquals("/SLA_list.jsp?project=1", location(get(admin, "DeleteSLA", "chkcount", "1", "activate", "1", "deactivate", "0", "project", "1", "check", "3")));
		assertEquals(Arrays.asList("1", "2", "4"), InstallTree.rows("select SLA_ID from escalation_details order by SLA_ID"));
		// Deleting a rule also removes its time slots, holidays and escalation history rows.
		assertEquals(Arrays.asList("0|0|0"), InstallTree.rows("select (select count(*) from escalation_timeslots where SLA_ID = 3), (select count(*) from holidaysdetail where SLAID = 3),"
				+ " (select count(*) from escalation_history where SLA_ID = 3)"));
		// the other project's rule 4 is not touched; the deleted rule leaves its values in the history
		assertEquals(Arrays.asList("5|P1 resolve", "4|Mail", "3|Mail"), InstallTree.rows("select natureofchange, newvalue from sd_settingoperation_history where module_id = 28 and childof = 0 order by HistoryID"));
		// The child rows under the delete entry (natureofchange 3) keep the deleted rule's
		// parameter values.
		assertEquals(Arrays.asList("Description|Mail in 2 days", "SLA Time|2880", "Grace Time|0", "Business Hours Profile|Office hours", "Holiday Profile|India holidays"),
				InstallTree.rows("select parameter, newvalue from sd_settingoperation_history where childof = (select HistoryID from sd_settingoperation_history where natureofchange = 3) order by HistoryID"));
		// A project value that is not a plain number leads to the failure page, and the next check
		// shows no rule was removed.
		assertEquals("/HelpDeskFailure.jsp?file=SLA_list&isFromSDNewUI=yes", location(get(admin, "DeleteSLA", "chkcount", "1", "activate", "1", "deactivate", "0", "project", "1 or 1=1", "check", "2")));
		assertEquals(Arrays.asList("1", "2", "4"), InstallTree.rows("select SLA_ID from escalation_details order by SLA_ID"));
		// a rule whose name holds an apostrophe is deactivated and its history written
		update("update escalation_details set Name = ? where SLA_ID = 2", "Manager's call");
		// The apostrophe in the name must not stop the update or the history row that compares its
		// newvalue to Name.
		assertEquals("/SLA_list.jsp?project=1", location(get(admin, "DeleteSLA", "chkcount", "1", "activate", "1", "deactivate", "1", "project", "1", "check", "2")));
		assertEquals(Arrays.asList("2|0|1"), InstallTree.rows("select SLA_ID, IsSLARuleActive, (select count(*) from sd_settingoperation_history where natureofchange = 5 and newvalue = Name)"
				+ " from escalation_details where SLA_ID = 2"));
		// Restores rule 2's name and active flag so later checks against the seed data still hold.
		update("update escalation_details set Name = 'P2 resolve', IsSLARuleActive = 1 where SLA_ID = 2");
	}

	@Test
	void quickCallTemplatesAreSavedEditedDeletedAndTrainTheIntents() throws Exception {
		// TrainedUtterances is a comma-separated list; each entry becomes one training line.
		assertEquals("/QuickCall?action=list&project=1", location(get(admin, "QuickCall", "action", "save", "project", "1", "quickTitle", "Reset password", "quickDesc", "Use the portal",
				"quickCategory", "2", "quickSubCategory", "Email", "QuickTemplateCategory", "6", "ServiceLine", "2", "newRowAdded", "yes", "TrainedUtterances", "Forgot my password,Password expired")));
		String id = InstallTree.rows("select QuickCallTemplateID from sd_quickcalltemplates where Title = 'Reset password'").get(0);
		// The intent is stored as the title with _1 appended, and category 2 carries sub category
		// 2.
		assertEquals(Arrays.asList("2|2|Reset password_1"), InstallTree.rows("select Category, Sub_Category, Intent from sd_quickcalltemplates where QuickCallTemplateID = " + id));
		Path training = attachments.resolve("NLP/utternaces.txt");
		// The seeded lines keep their ids 1 and 2; the new utterances are lowercased and prefixed
		// with the new template id.
		assertEquals(Arrays.asList("1 laptop is dead", "1 my laptop does not boot", "2 mailbox is full", "2 cannot receive mail", id + " forgot my password", id + " password expired"),
				Files.readAllLines(training));
		// A non-empty model file shows the intents were trained after the save.
		assertTrue(Files.size(attachments.resolve("NLP/intent-model.bin")) > 0);

		get(admin, "QuickCall", "action", "edit", "project", "1", "quickTemplateID", id, "quickTitle", "Reset password", "quickDesc", "Use the self service portal", "quickCategory", "2",
				"quickSubCategory", "Email", "QuickTemplateCategory", "6", "ServiceLine", "1", "newRowAdded", "yes", "TrainedUtterances", "Locked out");
		// Only changed fields get history rows: the description, and the service shown by name
		// (Mail to Desktop Support) rather than by id 2 to 1.
		assertEquals(Arrays.asList("Description|Use the portal|Use the self service portal", "Service|Mail|Desktop Support"),
				InstallTree.rows("select parameter, oldvalue, newvalue from sd_settingoperation_history where module_id = 30 and natureofchange = 2 order by HistoryID"));
		// After the edit, the earlier utterance is still keyed by the template id.
		assertEquals(id + " forgot my password", Files.readAllLines(training).get(4));
		// The utterance added by the edit is keyed by Reset_password__1, not by the id.
		assertEquals("Reset_password__1 locked out", Files.readAllLines(training).get(6));

		// A delete with no check value still redirects to the list but removes nothing, as the
		// next line shows.
		assertEquals("/QuickCall?action=list&project=1", location(get(admin, "QuickCall", "action", "delete", "project", "1")));
		assertEquals(1, InstallTree.rows("select * from sd_quickcalltemplates where QuickCallTemplateID = " + id).size());
		assertEquals("/QuickCall?action=list&project=1", location(get(admin, "QuickCall", "action", "delete", "project", "1", "check", id)));
		assertEquals(0, InstallTree.rows("select * from sd_quickcalltemplates where QuickCallTemplateID = " + id).size());
		// its utterances go with it, and the intents are trained again without them
		assertEquals(0, InstallTree.rows("select * from utterance_quicktemplate where QID = " + id).size());
		// The retrained file no longer holds any line of the deleted template.
		assertFalse(Files.readString(training).contains("password"), Files.readString(training));
		assertEquals(Arrays.asList("Reset password"), InstallTree.rows("select newvalue from sd_settingoperation_history where module_id = 30 and natureofchange = 3 and detail_id = " + id));
		// The list action redirects to the JSP with both category filters set to All.
		assertEquals("/QuickCallList.jsp?stateCategory=All&stateSubCategory=All&project=1", location(get(admin, "QuickCall", "action", "list", "project", "1")));
		// the line breaks of a description typed in a form are kept as <br>
		get(admin, "QuickCall", "action", "save", "project", "1", "quickTitle", "Printer toner", "quickDesc", "Open the tray\r\nReplace the toner", "quickCategory", "1",
				"quickSubCategory", "Printer", "QuickTemplateCategory", "5", "ServiceLine", "1");
		// The CRLF pair in the description is stored as a single <br>.
		assertEquals(Arrays.asList("Open the tray<br>Replace the toner"), InstallTree.rows("select Description from sd_quickcalltemplates where Title = 'Printer toner'"));
	}

	@Test
	void aQuickCallEditWhoseFieldListFailsKeepsTheStoredFieldValues() throws Exception {
		String[] template = { "project", "1", "quickTitle", "Laptop swap", "quickDesc", "Swap the laptop", "quickCategory", "1", "quickSubCategory", "Laptop", "QuickTemplateCategory", "5",
				"ServiceLine", "1" };
		List<String> save = new ArrayList<>(Arrays.asList(template));
		// A fieldValuesList entry holds field id, field name, value and value id, split by |$|;
		// here 13, Model, T14 and 7 are stored as 13|T14|7.
		save.addAll(Arrays.asList("action", "save", "fieldValuesList", "13|$|Model|$|T14|$|7"));
		get(admin, "QuickCall", save.toArray(new String[0]));
		String id = InstallTree.rows("select QuickCallTemplateID from sd_quickcalltemplates where Title = 'Laptop swap'").get(0);
		assertEquals(Arrays.asList("13|T14|7"), InstallTree.rows("select fieldId, fieldValue, fieldValueId from sd_quicktemplate_fieldvalues where QuickCallTemplateID = " + id));
		// a field entry without its value id fails after the old values were deleted
		List<String> edit = new ArrayList<>(Arrays.asList(template));
		// This entry stops after the value, so it has no value id.
		edit.addAll(Arrays.asList("action", "edit", "quickTemplateID", id, "fieldValuesList", "13|$|Model|$|T16"));
		assertEquals(500, get(admin, "QuickCall", edit.toArray(new String[0])).statusCode());
		// The old row survives the 500, so the delete of old values and the insert of new ones
		// succeed or fail together.
		assertEquals(Arrays.asList("13|T14|7"), InstallTree.rows("select fieldId, fieldValue, fieldValueId from sd_quicktemplate_fieldvalues where QuickCallTemplateID = " + id));
	}

	@Test
	void savedTicketsListsTheProfilesRequests() throws Exception {
		// With no profile given, the redirect carries profileId 1.
		assertEquals("/viewAllRequest.jsp?selectedProject=1&profileId=1&pageType=0", location(get(admin, "SavedTickets", "allrequest", "1")));
		// The search answer is an HTML fragment with one ticketID= link per request of the
		// profile.
		String mine = get(admin, "SavedTickets", "myrequest-Search", "1").body();
		for (String ticket : new String[] { "ticketID=1&", "ticketID=2&", "ticketID=3&" })
			assertTrue(mine.contains(ticket), mine);
		assertFalse(mine.contains("ticketID=4&"));
		assertTrue(mine.contains("Submitted By<strong>Olga Operator</strong>"), mine);
		// NONODATADATA is the whole body when no request matches the text.
		assertEquals("NONODATADATA", get(admin, "SavedTickets", "searchText-Search", "1", "searchText", "no such words").body());
		assertEquals("/viewDashBoardResult.jsp?selectedProject=1&chartID=open&pageType=0&chartName=Open", location(get(admin, "SavedTickets", "chartID", "open", "chartName", "Open")));
		// ProjectID Mw== is answered with a redirect to ExceptionView.jsp.
		assertEquals("/ExceptionView.jsp", location(get(admin, "SavedTickets", "ProjectID", "Mw==", "allrequest", "1")));
		// a stored HTML description is shown as its text
		assertTrue(mine.contains("<span>Black screen</span>"), mine);
		// the operator's text search keeps to his location, department and sub category
		String found = get(signedIn("operator", "oper123"), "SavedTickets", "ProjectID", "MQ==", "searchText-Search", "1", "searchText", "IT-").body();
		// Only ticket 1 lies within the operator's location, department and sub category.
		assertTrue(found.contains("ticketID=1&") && !found.contains("ticketID=2&") && !found.contains("ticketID=3&"), found);
		// a profile with the attachments column lists the other columns under their own names
		update("insert into sd_searchprofiles_master (ProfileID, ProfileName, ProjectID, ProfileType, ModuleID, UserID, Access, IsDefault, ColLookup) values (5, 'With attachments', 1, 2, 0, 1, 0, 0, ?)",
				"ProblemId,Attachments,Title");
		// Sets parameters 6, 8 and 9 of the new profile 5 to All.
		update("insert into sd_searchprofiles_details (ProfileID, ParameterID, ParameterValue) values (5, 6, 'All'), (5, 8, 'All'), (5, 9, 'All')");
		// ProfileId NQ== selects profile 5 in the redirect.
		assertEquals("/viewAllRequest.jsp?selectedProject=1&profileId=5&pageType=0", location(get(admin, "SavedTickets", "allrequest", "1", "ProfileId", "NQ==")));
		String all = get(admin, "SavedTickets", "allrequest-Search", "1", "ProfileId", "NQ==").body();
		// With Attachments in ColLookup, the submitter column still shows a user name, not the
		// title of another column.
		assertTrue(all.contains("Submitted By<strong>Admin User</strong>") && !all.contains("Submitted By<strong>Printer jam</strong>"), all);
	}

	/**
	 * Collects the title field of each row, which holds the asset number.
	 */
	private static List<String> assets(JSONArray rows) {
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++)
			numbers.add(rows.getJSONObject(i).getString("title"));
		return numbers;
	}

	/**
	 * Builds the query from defaults: a key in more that is also a default replaces it, so dir
	 * desc overrides asc, while any other key is added as is, so typefilter 2 and typefilter 3 are
	 * both sent.
	 */
	private static JSONArray assetGrid(HttpClient client, int total, String... more) throws Exception {
		java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
		String[] defaults = { "IsCiMgmt", "0", "moduleId", "1", "start", "0", "limit", "10", "dir", "asc", "site", "1" };
		for (int i = 0; i < defaults.length; i += 2)
			params.put(defaults[i], defaults[i + 1]);
		List<String> pairs = new ArrayList<>();
		for (int i = 0; i < more.length; i += 2) {
			if (params.containsKey(more[i]))
				params.put(more[i], more[i + 1]);
			else
				pairs.addAll(Arrays.asList(more[i], more[i + 1]));
		}
		// The defaults follow the extra pairs in the query, in the order they were inserted.
		params.forEach((k, v) -> pairs.addAll(Arrays.asList(k, v)));
		String body = get(client, "PurchaseDetails_List", pairs.toArray(new String[0])).body();
		// Checks the total first; the rows are cut out of "({total:N,rows:[...]})" by skipping
		// "rows:" (5 characters) and dropping the closing "})".
		assertTrue(body.startsWith("({total:" + total + ",rows:"), body);
		return new JSONArray(body.substring(body.indexOf("rows:") + 5, body.length() - 2));
	}

	@Test
	void assetListAppliesProfilesFiltersAndAssetRoles() throws Exception {
		// With the default profile only LT-0001 is listed; noprofile=1 lists all three.
		assertEquals(Arrays.asList("LT-0001"), assets(assetGrid(admin, 1)));
		JSONArray all = assetGrid(admin, 3, "noprofile", "1");
		assertEquals(Arrays.asList("LT-0001", "PR-0001", "SV-0001"), assets(all));
		// The id field holds the assigned user's name.
		assertEquals("Olga Operator", all.getJSONObject(0).getString("id"));
		// Two typefilter values combine, and dir desc puts SV-0001 before PR-0001.
		assertEquals(Arrays.asList("SV-0001", "PR-0001"), assets(assetGrid(admin, 2, "noprofile", "1", "dir", "desc", "typefilter", "2", "typefilter", "3")));
		// Allparamvalue holds a detail name, its id, an operator and a value, split by |&&| and
		// |==|.
		assertEquals(Arrays.asList("LT-0001"), assets(assetGrid(admin, 1, "noprofile", "1", "Allparamvalue", "Memory|&&|1|==|like|==|16")));
		// the global search looks through the assets' numbers, users, locations, sites and details
		assertEquals(Arrays.asList("LT-0001"), assets(assetGrid(admin, 1, "noprofile", "1", "frmGlobalSearch", "1", "footerSearchText", "Olga")));
		// A search with no match gives no rows while the total still reads 1.
		assertEquals(Arrays.asList(), assets(assetGrid(admin, 1, "noprofile", "1", "frmGlobalSearch", "1", "footerSearchText", "no such asset")));
		// A typefilter value that is not a list of numbers gets an empty body, not a grid.
		assertEquals("", get(admin, "PurchaseDetails_List", "IsCiMgmt", "0", "moduleId", "1", "limit", "10", "noprofile", "1", "typefilter", "1) or (1=1").body());
		// the operator's asset role grants laptops and printers only
		assertEquals(Arrays.asList("LT-0001", "PR-0001"), assets(assetGrid(signedIn("operator", "oper123"), 2, "noprofile", "1")));
	}

	@Test
	void editableSelectListsFollowTheParameterGiven() throws Exception {
		// SDFIXED_9 gives a select of its stored values with the choose option selected.
		assertEquals("<select name='fieldvalue1' id='fieldvalue1' style=\"width: 250px;\" ><option value='0' selected >-- Choose --</option><option value='Hardware' >Hardware</option>"
				+ "<option value='Software' >Software</option></select>", get(admin, "EditableSelectHtml", "MailRoutingSelectListParams", "SDFIXED_9,1").body());
		// SDFIXED_99 gives a text input instead of a select.
		assertTrue(get(admin, "EditableSelectHtml", "MailRoutingSelectListParams", "SDFIXED_99,1").body().startsWith("<input type='text' name='fieldvalue1'"));
		String owners = get(admin, "EditableSelectHtml", "owner", "1||allRequests").body();
		assertTrue(owners.contains("<option value=1>Admin User</option>") && owners.contains("<option value=3>Tom Tech</option>"), owners);
		// the operator may see his own location and department only
		String submitters = get(signedIn("operator", "oper123"), "EditableSelectHtml", "submittedUser", "1||allRequests").body();
		// The operator's list holds users of his own location and department only.
		assertTrue(submitters.contains("<option value=2>Olga Operator</option>") && !submitters.contains("Admin User"), submitters);
		// For service 1 the priority list holds P1 and P2, with P1 selected.
		assertEquals("<select id='priorityID' name='priorityID' class='mcopy' style='width:250px'><option value='3' selected>P1</option><option value='4'>P2</option></select>",
				get(admin, "EditableSelectHtml", "priorityValidation", "1,1,2,1").body());
		// service 2 has no priority of its own and the project's setting lists none
		assertEquals("<select id='priorityID' name='priorityID' class='mcopy' style='width:250px'><option value='0' selected>------choose------</option></select>",
				get(admin, "EditableSelectHtml", "priorityValidation", "2,1,2,1").body());
		// SLARules lists the rules of project 1 by name.
		assertTrue(get(admin, "EditableSelectHtml", "SLARules", "1").body().contains("<option value=1>P1 resolve</option><option value=2>P2 resolve</option></select>"));
		String filters = get(admin, "EditableSelectHtml", "GENERIC_ASSET_PRENOTIFICATION", "2,1,Asset").body();
		// Only the fields of asset type 2 are listed; Memory belongs to another type.
		assertTrue(filters.contains("<option value='assetmaster.SystemName_2'>Printer Name</option>"), filters);
		assertTrue(filters.contains("<option value='Pages per minute|&&|2'>Pages per minute</option>") && !filters.contains("Memory"), filters);
		// The field kinds differ by separator in the option value: |&&|, |--| and |$$|.
		assertTrue(filters.contains("<option value='Warranty End|--|1'>") && filters.contains("<option value='Vendor|$$|1'>"), filters);
		// A service value that is not a number gives an empty body.
		assertEquals("", get(admin, "EditableSelectHtml", "MultiApprovalManagersList", "two,=1,=1").body());
	}

	@Test
	void excelExportsReadTheirRows() throws Exception {
		// The first sheet holds a header row and one row per inbuilt report of project 1.
		assertEquals(Arrays.asList("Title|Description", "Requests by state|Open, resolved and closed requests", "Requests by owner|Requests of each technician"),
				export(null, "type", "inbuiltReports", "projectId", "1", "fileName", "reports.xlsx"));
		// The fileName parameter is returned in the Content-disposition header.
		assertTrue(get(admin, "NewUIExcelExport", "type", "inbuiltReports", "projectId", "1", "fileName", "reports.xlsx").headers().firstValue("Content-disposition").orElse("").contains("filename=\"reports.xlsx"));
		// subList(3, 4) takes the fourth row, the first ownership change after the heading rows.
		assertEquals(Arrays.asList("Admin User|Tom Tech|Admin User|2026-02-09 10:00"),
				export(null, "type", "ticketOwnerShipChangeHistory", "problemId", "1", "changeType", "1", "fileName", "IT-1 owners 2026/02/09 by Admin User.xlsx").subList(3, 4));
		assertEquals(Arrays.asList("Pareto"), export(null, "type", "customReports", "projectId", "1", "nodeId", "n2").subList(1, 2).stream().map(r -> r.split("\\|")[0]).toList());
		// A schedule with no next run shows -- in its last cell.
		assertEquals(Arrays.asList("Once only|Done already|--", "Monthly backup check|Verify the backups|2026-03-01 06:00:00"),
				export(null, "type", "scheduleRecords", "projectId", "1").subList(1, 3));
		// the lookups of the e-mail requests are HQL queries of the service desk's entities
		assertEquals("1|VPN down|Cannot connect|Software|Email|Olga Operator|Available|olga@corp.example|Mail|2026-02-05 10:00:00|2026-02-05 09:59:00|Mumbai|Finance",
				export(null, "type", "emailRequests", "projectId", "1").get(2));
		assertEquals("bounce@else.example|'=SUM(A1)|2026-02-07 10:00:00|Mailbox unknown", export(null, "type", "emailRequests", "isFailureMessage", "yes").get(1));
		// The regex below keeps the first five cells of each row.
		List<String> summary = export(null, "type", "allProjectSummaryNewUi", "timeScale", "Last 7 Days", "projectList", "1", "stateList", "1", "orderBy", "title", "sort", "ASC");
		assertEquals(Arrays.asList("IT-1|IT Support|Laptop does not boot|Desktop Support|Olga Operator", "IT-3|IT Support|Printer jam|Desktop Support|Admin User"),
				Arrays.asList(summary.get(1).replaceAll("^((?:[^|]*\\|){4}[^|]*).*", "$1"), summary.get(2).replaceAll("^((?:[^|]*\\|){4}[^|]*).*", "$1")));
		// The last four cells are the state, owner, submitter and SLA status.
		assertTrue(summary.get(1).endsWith("|Open|Tom Tech|Admin User|SLA violated"), summary.get(1));
		// Rows 3 to 7 are the history entries, newest first; the regex keeps their first four
		// cells.
		List<String> history = export(null, "type", "TicketHistory", "problemId", "1", "projectId", "1", "requestId", "IT-1", "fileName", "IT-1 audit log 2026/02/09 10:00.xlsx");
		assertEquals(Arrays.asList("Attachment Added|Attachment|--|screen.png", "Enclosure Added|Enclosure|--|call back later (Private)", "Request Updated|State|Open|Resolved",
				"Request Updated|Owner|Admin User|Tom Tech", "Request Created|--|--|IT-1"), history.subList(3, 8).stream().map(r -> r.replaceAll("^((?:[^|]*\\|){3}[^|]*).*", "$1")).toList());
		// The OnUpdate sheet is read by name, and the last cell of the row is dropped.
		assertEquals(Arrays.asList("Updated|Tom Tech|tom@corp.example|--"),
				export("OnUpdate", "type", "emailHistory", "problemId", "1", "requestId", "IT-1").subList(3, 4).stream().map(r -> r.replaceAll("\\|[^|]*$", "")).toList());
		assertEquals(Arrays.asList("PR-0001|Printer|In Stock|--"), export(null, "type", "advanceSearch", "problemId", "2").subList(1, 2));
		// a project that is no number, and a session that has expired, are answered with an error, not an empty file
		assertEquals(500, get(admin, "NewUIExcelExport", "type", "inbuiltReports", "projectId", "one").statusCode());
		// A client without a session cookie also gets a 500.
		assertEquals(500, get(HttpClient.newHttpClient(), "NewUIExcelExport", "type", "inbuiltReports", "projectId", "1").statusCode());
	}

	@Test
	void excelExportsLeaveNoTemporaryFiles() throws Exception {
		Path poiFiles = Files.createTempDirectory("poifiles");
		// Points POI's temporary files at a fresh directory; the strategy is process-wide and
		// stays set after this test.
		TempFile.setTempFileCreationStrategy(new DefaultTempFileCreationStrategy(poiFiles.toFile()));
		export(null, "type", "inbuiltReports", "projectId", "1");
		get(admin, "NewUIExcelExport", "type", "inbuiltReports", "projectId", "one");
		// After a good export and a failing one the directory is empty.
		assertEquals(Arrays.asList(), Arrays.asList(poiFiles.toFile().list()));
	}

	@Test
	void conditionsKeepTheProfilesChoiceWithinThePrivileges() {
		GetUserData userData = new GetUserData();
		// "All" as the second value leaves the base condition unchanged.
		assertEquals(" and x", userData.getConditionQuery("LocationID", "All", "0", " and x"));
		// "All" as the third value appends the second list: in(1,2).
		assertEquals(" and x and LocationID in(1,2) ", userData.getConditionQuery("LocationID", "1,2", "All", " and x"));
		// Otherwise the two lists intersect: 1,2 and 2,3 give in(2).
		assertEquals(" and LocationID in(2) ", userData.getConditionQuery("LocationID", "1,2", "2,3", ""));
		// An empty intersection gives in(-1), which matches no id.
		assertEquals(" and LocationID in(-1) ", userData.getConditionQuery("LocationID", "1", "3", ""));
		// A second value of 0 takes the third list as is.
		assertEquals(" and LocationID in(3) ", userData.getConditionQuery("LocationID", "0", "3", ""));
		// "Open" is not a date and comes back unchanged; with an empty zone the date only loses
		// its seconds.
		assertEquals("Open|2026-01-01 10:00", new GetUserData().getFormatedTimeZoneDate("Open", "UTC", "1") + "|" + userData.getFormatedTimeZoneDate("2026-01-01 10:00:00", "", "1"));
		// mySqlTimeZone is static and shared, so it is restored in finally whatever the assertion
		// does.
		String dbZone = TimezoneUtils.mySqlTimeZone;
		TimezoneUtils.mySqlTimeZone = "+05:30";
		try {
			// 10:00 at +05:30 is 04:30 in UTC.
			assertEquals("2026-01-01 04:30", userData.getFormatedTimeZoneDate("2026-01-01 10:00:00", "UTC", "1"));
		} finally {
			TimezoneUtils.mySqlTimeZone = dbZone;
		}
	}
}
