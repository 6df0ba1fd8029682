/*
 * Calls the patch management controller over HTTP in the web app that WebApp starts, with ims
 * loaded from patch-data.sql and a Python remote-management server running on a free port. start
 * lets the system pick the port, launches the script on it, writes its URL into configsettings,
 * starts the app with an admin and an operator account, and keeps a signed-in admin client. Tests
 * go through send and get, then compare grid JSON through column, Excel workbooks through POI, or
 * database rows through InstallTree.rows. All tests share one database, and some of them write to
 * it: job statuses, profile values, and a custom profile they create and delete.
 */
package com.pririnia.itam.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.context.WebApplicationContext;

import com.brilador.sims.testsupport.InstallTree;
import com.brilador.sims.testsupport.WebApp;
import com.mivivik.itsm.Util.ApplicationContextUtils;

import static com.brilador.sims.testsupport.WebApp.*;

/**
 * The patch management controller under its DispatcherServlet (web.xml under Jetty), behind the
 * sign-in, on patch-data.sql, with the MeshCentral stand-in.
 */
class SyroTraControllerTest {

	/**
	 * The remote-management script's process, destroyed in stop.
	 */
	private static Process mesh;
	/**
	 * HTTP client signed in as admin, which get and most send calls use.
	 */
	private static HttpClient admin;

	@BeforeAll
	static void start() throws Exception {
		InstallTree.setUp();
		InstallTree.freshDatabase("ims");
		InstallTree.mysql("ims", null, new File(SyroTraControllerTest.class.getResource("patch-data.sql").toURI()));
		int meshPort;
		// Binding port 0 makes the system pick a free port. The socket is closed so the script can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			meshPort = free.getLocalPort();
		}
		// The script runs from this directory, so its relative "mesh.json" argument resolves
		// there.
		File stubs = InstallTree.ROOT.resolve("../stubs/meshcentral").normalize().toFile();
		mesh = new ProcessBuilder("python3", "meshcentral.py", String.valueOf(meshPort), "mesh.json").directory(stubs).redirectErrorStream(true)
				.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "meshcentral-test.log")).start();
		// Points the app's MESH_SERVER_URL setting at the script on the chosen port.
		update("update configsettings set SettingValue = ? where SettingKey = 'MESH_SERVER_URL'", "http://127.0.0.1:" + meshPort);
		// Two accounts, admin and operator, which signedIn uses later, for example in the creator
		// check.
		WebApp.start("admin", "admin123", "operator", "oper123");
		admin = signedIn("admin", "admin123");
	}

	@AfterAll
	static void stop() throws Exception {
		WebApp.stop();
		mesh.destroy();
	}

	/**
	 * pairs alternate parameter name and value. post decides between a POST and a GET through
	 * WebApp.
	 */
	private static HttpResponse<String> send(HttpClient client, String path, boolean post, String... pairs) throws Exception {
		return post ? post(client, path, pairs) : WebApp.get(client, path, pairs);
	}

	private static String get(String path, String... pairs) throws Exception {
		return send(admin, path, false, pairs).body();
	}

	/**
	 * Turns each row's field into a string with String.valueOf, so numeric fields compare as text:
	 * a count of 2 becomes "2". A row without the field makes getJSONObject().get throw.
	 */
	private static List<String> column(JSONObject grid, String field) {
		List<String> values = new ArrayList<>();
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++)
			values.add(String.valueOf(rows.getJSONObject(i).get(field)));
		return values;
	}

	@Test
	void gridsShowTheSitesPatchManagedSystems() throws Exception {
		// the site's profile includes CORP and LAB, excludes printer-host and makes srv-db01 critical
		JSONObject deploy = new JSONObject(get("getPatchDeployGridData", "type", "WinPatch", "siteID", "1", "IsExcel", "false", "systemType", "ALL"));
		// Row order comes from the controller: desk-01, then srv-db01, then srv-app01.
		assertEquals(Arrays.asList("desk-01", "srv-db01", "srv-app01"), column(deploy, "hostName"));
		// Row index 1 is srv-db01.
		assertEquals("Unknown error.", deploy.getJSONArray("rows").getJSONObject(1).getString("status"));
		// Limiting to Critical systems with internal status -6 leaves only srv-db01.
		JSONObject critical = new JSONObject(get("getPatchDeployGridData", "type", "WinPatch", "siteID", "1", "IsExcel", "false", "systemType", "Critical", "internalstatus", "-6"));
		assertEquals(Arrays.asList("srv-db01"), column(critical, "hostName"));
		JSONObject scan = new JSONObject(get("getPatchScanListGridData", "type", "WinPatch", "siteID", "1", "systemType", "ALL"));
		// Joins host, system type and missing count of the first three rows with '|'. For example,
		// the first row becomes "desk-01|Normal|1".
		assertEquals(Arrays.asList("desk-01|Normal|1", "srv-app01|Normal|2", "srv-db01|Critical|2"),
				Arrays.asList(0, 1, 2).stream().map(i -> scan.getJSONArray("rows").getJSONObject(i)).map(r -> r.get("hostName") + "|" + r.get("systemType") + "|" + r.get("missingCount")).toList());
		JSONObject missing = new JSONObject(get("getMissingPatchesGridData", "type", "WinPatch", "siteID", "1", "systemType", "ALL"));
		assertEquals(Arrays.asList("KB500001", "KB500002", "KB500003"), column(missing, "kbArticle"));
		// The number of systems missing each KB, in the same order as the kbArticle column above.
		assertEquals(Arrays.asList("2", "1", "1"), column(missing, "missingSystems"));
		assertEquals(Arrays.asList("KB500001", "KB500002"), column(new JSONObject(get("getinstalledPatchesGridData", "type", "WinPatch", "siteID", "1", "IsExcel", "false",
				"systemType", "ALL", "sort", "kbArticle")), "kbArticle"));
		// patchType1=thirdPartyPatches switches the missing list to the third-party entry.
		assertEquals(Arrays.asList("TP-7ZIP-23"), column(new JSONObject(get("getMissingPatchesGridData", "type", "WinPatch", "siteID", "1", "systemType", "ALL", "patchType1",
				"thirdPartyPatches")), "kbArticle"));
		assertEquals(Arrays.asList("openssl"), column(new JSONObject(get("getMissingPatchesGridData", "type", "LinPatch", "siteID", "1", "systemType", "ALL")), "kbArticle"));
	}

	@Test
	void excelExportsTheGridsRows() throws Exception {
		// Reads the raw bytes because isExcel=1 is expected to return an xlsx workbook rather than
		// JSON.
		byte[] body = admin.send(HttpRequest.newBuilder(URI.create(base + "/getMissingPatchesGridData?type=WinPatch&siteID=1&systemType=ALL&isExcel=1&product=Windows+Server")).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body();
		List<String> rows = new ArrayList<>();
		try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(body))) {
			// DataFormatter gives each cell the text it displays, so numeric counts come out as
			// "2" and "1".
			for (Row row : workbook.getSheet("WindowsMissingPatchesList")) {
				List<String> cells = new ArrayList<>();
				row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
				rows.add(String.join("|", cells));
			}
		}
		// filtered on the product, the product column is left out
		assertEquals(Arrays.asList("KB Article|Title|Severity|Approval Status|Classification|Missing Systems|Installed Systems",
				"KB500001|Cumulative Update for Windows Server|Critical|Approved|Security Updates|2|1", "KB500002|Servicing Stack Update|Important|Not Approved|Updates|1|1"), rows);
	}

	@Test
	void redeployRestartsFailedJobsOnly() throws Exception {
		// Windows OS and third party patches: the Linux system's job stays
		send(admin, "performOnDemendRedeploy", true, "patchsystemIDS", "4", "type", "WinPatch", "patchType1", "osPatches");
		assertEquals(Arrays.asList("4|-6"), InstallTree.rows("select Sno, InternalStatus from patch_jobdetails where Sno = 4"));
		// "4,x" includes an id that is not a number. Afterwards job 1 is still 6 and jobs 2–4 are
		// still -6.
		send(admin, "performOnDemendRedeploy", true, "patchsystemIDS", "4,x", "type", "WinPatch", "patchType1", "thirdPartyPatches");
		assertEquals(Arrays.asList("1|6", "2|-6", "3|-6", "4|-6"), InstallTree.rows("select Sno, InternalStatus from patch_jobdetails order by Sno"));
		// Of jobs 1 and 4, only job 4 (at -6) is reset to 0 with "Redeploy initiated.". Job 1
		// completed (6) and stays. Jobs 2 and 3 were not named.
		HttpResponse<String> answer = send(admin, "performOnDemendRedeploy", true, "patchsystemIDS", "1,4", "type", "LinPatch", "patchType1", "osPatches");
		assertEquals("200|", answer.statusCode() + "|" + answer.body());
		assertEquals(Arrays.asList("1|6|Patch deploy completed successfully.", "2|-6|Unknown error.", "3|-6|Download failed.", "4|0|Redeploy initiated."),
				InstallTree.rows("select Sno, InternalStatus, Status from patch_jobdetails order by Sno"));
	}

	@Test
	void wizardListsAndSetsTheSitesProfiles() throws Exception {
		// Only profiles 1 and 4 are listed for site 1.
		assertEquals("{\"rows\":[{\"profileId\":\"1\",\"profileName\":\"Corporate domain\"},{\"profileId\":\"4\",\"profileName\":\"Lab\"}]}", get("getInclusionProfiles", "selectedSite", "1"));
		assertEquals("{\"total\":2,\"rows\":[{\"domainName\":\"CORP\"},{\"domainName\":\"LAB\"}]}", get("getDomainsForInclusionProfile", "selectedSite", "1"));
		assertEquals(3, new JSONObject(get("getOUTreeForSyroTra", "rootID", "2")).getInt("total"));
		// Inclusion "1,3,99" with critical "3" for profile 11 is expected to leave two value rows,
		// (69, 1) and (71, 3), and status 0 in the master row.
		send(admin, "syroTraStatusUpdate", true, "profileID", "11", "SelectedSite", "1", "type", "LinPatch", "status", "0", "inclusion", "1,3,99", "critical", "3");
		assertEquals(Arrays.asList("69|1", "71|3"), InstallTree.rows("select ColumnID, ProfileValues from imsprofilevalues where ProfileID = 11 order by ColumnID, ProfileValues"));
		assertEquals(Arrays.asList("0"), InstallTree.rows("select Status from imsprofilemaster where ProfileID = 11"));
		// With inclusion empty and no status parameter, profile 10 is expected to keep four value
		// rows.
		send(admin, "syroTraStatusUpdate", true, "profileID", "10", "SelectedSite", "2", "type", "WinPatch", "inclusion", "");
		assertEquals(4, InstallTree.rows("select * from imsprofilevalues where ProfileID = 10").size());
	}

	@Test
	void customProfilesAreValidatedSavedForTheirCreatorAndDeleted() throws Exception {
		// Parameters shared by the admin's save and by the operator's attempt below.
		String[] profile = { "siteId", "1", "pageType", "scan", "type", "WinPatch", "patchType1", "osPatches", "accessType", "1", "scanTime", "Last 7 Days" };
		// Validation answers "true" while the name is unused for site 1 scan pages and "false"
		// once the profile is saved.
		assertEquals("true", get("PatchManProfileNameValidation.do", "siteId", "1", "profileName", "Failed scans", "pageType", "scan"));
		List<String> saved = new ArrayList<>(Arrays.asList(profile));
		// With profileId 0 the save is expected to add a profile created by admin.
		saved.addAll(Arrays.asList("profileId", "0", "profileName", "Failed scans", "createdBy", "admin"));
		HttpResponse<String> answer = send(admin, "savePatchProfileDetails.do", true, saved.toArray(new String[0]));
		// The new profile's ID is read back as the first row with TableID 43.
		String id = InstallTree.rows("select ProfileID from imsprofilemaster where TableID = 43").get(0);
		// After saving, the controller redirects, and the Location header carries the message and
		// the new ID.
		assertTrue(answer.headers().firstValue("Location").get().contains("PopupSuccess.jsp?tabName=Configuration&message=Profile added successfully&paramValue=syroTra&profileId=" + id));
		assertEquals("false", get("PatchManProfileNameValidation.do", "siteId", "1", "profileName", "Failed scans", "pageType", "scan"));
		// the scan pages opened on all sites list the profiles of the user's default site; the Jetty here has no
		// JSP, so a servlet in place of the pages' views answers the profiles they are given
		ServletHolder view = new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				// Prints the attribute through Map.toString, which gives "{id=name}" for a single
				// profile.
				response.getWriter().print(request.getAttribute("profilesMap"));
			}
		});
		((ServletContextHandler) ContextHandler.getContextHandler(((WebApplicationContext) ApplicationContextUtils.getApplicationContext()).getServletContext()))
				.getServletHandler().addServletWithMapping(view, "/WEB-INF/syrotra/*");
		// A holder added to a running handler is started here so it can serve requests.
		view.start();
		for (String page : new String[] { "syroTraScan", "getLinuxPatchScan" })
			assertEquals("{" + id + "=Failed scans}", get(page, "siteID", "all", "type", "WinPatch"), page);
		// the profile's scan time applies to the grid: two systems were scanned in the last 7 days
		assertEquals(2, new JSONObject(get("getPatchScanListGridData", "type", "WinPatch", "siteID", "1", "systemType", "ALL", "profileId", id)).getInt("total"));
		// The operator posts the admin's profile ID, renames it and claims to be its creator.
		List<String> other = new ArrayList<>(Arrays.asList(profile));
		other.addAll(Arrays.asList("profileId", id, "createdBy", "operator", "profileName", "Renamed"));
		// another user posting the admin's profile with the creator set to himself is refused
		assertTrue(send(signedIn("operator", "oper123"), "savePatchProfileDetails.do", true, other.toArray(new String[0])).headers().firstValue("Location").get()
				.contains("other than creator"));
		// The refused save leaves the name as it was.
		assertEquals(Arrays.asList("Failed scans"), InstallTree.rows("select ProfileName from imsprofilemaster where ProfileID = " + id));
		// The first delete answers "true". The second answers "false" because the profile is gone,
		// and its value rows are removed as well.
		assertEquals("true", get("deleteCustomPatchProfile.do", "siteId", "1", "profileId", id));
		assertEquals("false", get("deleteCustomPatchProfile.do", "siteId", "1", "profileId", id));
		assertEquals(0, InstallTree.rows("select * from imsprofilevalues where ProfileID = " + id).size());
	}

	@Test
	void meshCentralAnswersThroughTheController() throws Exception {
		// The node ID the script returns for srv-app01 is passed through unchanged.
		assertEquals("node//k3Nq8ZpLw2", new JSONObject(get("getMeshCentralUrlValue", "hostName", "srv-app01")).getString("nodeId"));
		JSONObject admin1 = new JSONObject(get("getMeshcentralTokenIdAdmin", "adminTokenId", "admin-1"));
		JSONObject viewer1 = new JSONObject(get("getMeshcentralTokenIdViwer", "viewerTokenId", "viewer-1"));
		// Each token is expected to be 64 characters long, and the admin and viewer tokens to
		// differ.
		assertEquals(64, admin1.getString("token").length());
		assertTrue(!admin1.getString("token").equals(viewer1.getString("token")));
		// An unknown viewer token ID makes the endpoint answer 500.
		assertEquals(500, send(admin, "getMeshcentralTokenIdViwer", false, "viewerTokenId", "nobody").statusCode());
	}
}
