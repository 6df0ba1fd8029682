/*
 * Serves the patch management pages by building SQL over a tenant database's agent tables. It
 * returns grid maps, filter choices, profile lists and a tab bar, and it writes redeploy requests
 * and profile records. Nearly every query goes through rows, column or update: each call opens a
 * connection to the named tenant (null means the session's tenant, else ims), binds values by
 * position, and logs and swallows any SQLException, so failures look like empty lists or zero
 * counts. Grid methods collect their conditions and the matching values in one list, in
 * placeholder order, then run a count query and a sorted, paged select with that same list. Column
 * decisions travel in the caller's parameter map: determineColumnsToDisplay and
 * determiningColumnsNamesforPatchScan store dynamicColumns, dynamicFields and dynamicSeverities
 * there for the calls that follow.
 */
package com.pririnia.itam.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.xnap.commons.i18n.I18n;

import com.mivivik.ims.model.Locationviewmaster;
import com.mivivik.itam.dto.PatchProfile;

import IMSPackage.connection;
import SyroTra.PatchUtil;
import net.sf.json.JSONObject;

/**
 * The data of the patch management pages, from what the agents report (patch_details,
 * patch_report, patch_scan, patch_summary, patch_jobdetails) in the tenant's database. A site's
 * patch profile (imsprofilemaster TableID 15 Windows, 16 Linux) names its inclusion (TableID 12),
 * exclusion (13) and critical (14) profiles in its columns 69, 70 and 71; custom grid profiles are
 * TableID 43 (patch scan) and 44 (patch deploy), their values under PatchProfile's column IDs.
 * Windows patches have no OSType, Linux packages their distribution's; third party patches
 * IsThirdParty 1. Grid rows are maps of JSON fields; a grid answer is {total, rows}.
 */
@Service
public class SyroTraService {

	private static final Log logger = LogFactory.getLog("teckno.log");

	static final int INCLUSION = 12, EXCLUSION = 13, CRITICAL = 14, WINDOWS_SITE_PROFILE = 15, LINUX_SITE_PROFILE = 16, SCAN_PROFILE = 43, DEPLOY_PROFILE = 44;

	/**
	 * Each entry is the label (as stored in patch_customizecolumns and shown translated), the grid
	 * field name and the SQL expression. Labels match without regard to case, and the field names
	 * are the extra sort keys getPatchDeployDetails accepts.
	 */
	private static final String[][] DEPLOY_CUSTOM_SQL = { { "Title", "title", "pd.Title" }, { "Schedule Time", "scheduleTime", "pjd.ScheduleTime" },
			{ "Initiated Time", "initiatedTime", "pjd.InitiatedTime" }, { "Completion Time", "completionTime", "pjd.CompletionTime" }, { "Severity", "severity", "pd.Severity" },
			{ "Product", "product", "pd.Product" }, { "Bulletin ID", "bulletinId", "pd.BulletinID" } };

	/** The tenant of the request's session (ims without one). */
	private static String tenant() {
		// Outside a request thread there are no request attributes, so the lookup falls back to
		// ims instead of failing.
		RequestAttributes request = RequestContextHolder.getRequestAttributes();
		Object tenant = request == null ? null : request.getAttribute("TELANTNAME", RequestAttributes.SCOPE_SESSION);
		return tenant == null ? "ims" : (String) tenant;
	}

	private static Connection open(String tenant) throws SQLException {
		// A null connection is turned into an SQLException, so the callers' catch blocks handle it
		// like any other database failure.
		Connection conn = new connection().getConnection(tenant == null ? tenant() : tenant);
		if (conn == null)
			throw new SQLException("No connection to the database " + tenant);
		return conn;
	}

	/** The rows of the query as maps of their column labels. */
	private static List<Map<String, Object>> rows(String tenant, String sql, Object... values) {
		List<Map<String, Object>> rows = new ArrayList<>();
		// Each call opens and closes its own connection, so statements from separate calls never
		// share a transaction.
		try (Connection conn = open(tenant); PreparedStatement pst = conn.prepareStatement(sql)) {
			// Values bind in order to the question marks, so callers must add values in the same
			// order as they append placeholders.
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int c = 1; c <= meta.getColumnCount(); c++)
						row.put(meta.getColumnLabel(c), rs.getObject(c));
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			// Only the error is logged, and whatever rows were read so far are returned, so a
			// caller cannot tell a failed query from an empty result.
			logger.error("SyroTraService :: " + e.getMessage() + " in " + sql);
		}
		return rows;
	}

	private static List<String> column(String tenant, String sql, Object... values) {
		List<String> list = new ArrayList<>();
		for (Map<String, Object> row : rows(tenant, sql, values))
			list.add(String.valueOf(row.values().iterator().next()));
		return list;
	}

	private static int update(String tenant, String sql, Object... values) {
		try (Connection conn = open(tenant); PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			// Returns the affected row count. A failure returns 0, the same as an update that
			// matches nothing.
			return pst.executeUpdate();
		} catch (SQLException e) {
			logger.error("SyroTraService :: " + e.getMessage() + " in " + sql);
		}
		return 0;
	}

	private static Map<String, Object> grid(List<Map<String, Object>> rows, int total) {
		Map<String, Object> grid = new LinkedHashMap<>();
		grid.put("total", total);
		grid.put("rows", rows);
		return grid;
	}

	/** " limit start,limit" of the grid's page; none for an export (mode 2) or a request without one. */
	private static String page(Map<String, String> params, int mode) {
		// No limit parameter means the whole result. Example: start 50 with limit 25 gives " limit
		// 50,25"; a non-numeric start becomes 0 and a non-numeric limit becomes 25.
		if (mode == 2 || params.get("limit") == null)
			return "";
		return " limit " + NumberUtils.toInt(params.get("start"), 0) + "," + NumberUtils.toInt(params.get("limit"), 25);
	}

	/** " order by field dir" when the grid asks for one of its own fields, else the default. */
	private static String order(Map<String, String> params, List<String> fields, String otherwise) {
		String sort = params.get("sort");
		// Any dir other than desc, in any case, becomes asc.
		String dir = "desc".equalsIgnoreCase(params.get("dir")) ? "desc" : "asc";
		// The sort key is put into the SQL only when it is one of the caller's allowed select
		// aliases; otherwise the default ordering applies. Example: sort=title with fields
		// [hostName] gives the default.
		return sort != null && fields.contains(sort) ? " order by " + sort + " " + dir : " order by " + otherwise;
	}

	private static boolean linux(Map<String, String> params) {
		return "LinPatch".equalsIgnoreCase(params.get("type"));
	}

	/** The conditions every patch grid shares (aliases pd patch_details, im inventorymaster) and their values. */
	private static String patchConditions(Map<String, String> params, List<Object> values, boolean withSystems) {
		// Windows rows have an empty OSType and Linux rows any non-empty one; a NULL OSType
		// matches neither.
		StringBuilder where = new StringBuilder(linux(params) ? " and pd.OSType <> ''" : " and pd.OSType = ''");
		where.append(" and pd.IsThirdParty = ?");
		// This is always the first value added, and getInstalledPatchesDetails relies on that when
		// it overwrites index 0.
		values.add("thirdPartyPatches".equalsIgnoreCase(params.get("patchType1")) ? 1 : 0);
		if (params.get("siteID") != null) {
			where.append(" and find_in_set(im.SiteID, ?)");
			// Spaces are removed because find_in_set compares items exactly; "1, 2" becomes "1,2".
			values.add(params.get("siteID").replace(" ", ""));
		}
		if (withSystems && params.get("systems") != null && !params.get("systems").isEmpty()) {
			where.append(" and find_in_set(im.SystemID, ?)");
			values.add(params.get("systems"));
		}
		// categoryValue and classification both filter UpdateClassification, so when both are
		// given both conditions apply. An empty value or All adds no condition.
		String[][] filters = { { "product", "pd.Product" }, { "categoryValue", "pd.UpdateClassification" }, { "classification", "pd.UpdateClassification" },
				{ "severity", "pd.Severity" }, { "osType", "im.OSType" } };
		for (String[] filter : filters) {
			String value = params.get(filter[0]);
			if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("All")) {
				where.append(" and ").append(filter[1]).append(" = ?");
				// A plus sign is read as a space, so Office+2016 matches Office 2016.
				values.add(value.replace("+", " "));
			}
		}
		String search = params.get("searchFilterValue");
		if (search != null && !search.isEmpty()) {
			where.append(" and (im.HostName like ? or pd.KBArticleID like ? or pd.Title like ?)");
			for (int i = 0; i < 3; i++)
				values.add("%" + search + "%");
		}
		return where.toString();
	}

	private static String locations(String locationIds, List<Object> values) {
		if (locationIds == null || locationIds.trim().isEmpty())
			return "";
		// As with siteID, the IDs are stripped of spaces. A system matches when any of its
		// locationviewdetails rows has a listed location.
		values.add(locationIds.replace(" ", ""));
		return " and exists (select 1 from locationviewdetails lv where lv.SiteID = im.SiteID and lv.SystemID = im.SystemID and find_in_set(lv.LocationID, ?))";
	}

	// ---------------------------------------------------------------- patch deploy

	/** The patch deploy grid's columns the user chose (patch_customizecolumns), else the usual four. */
	public String getcustomizeColumns(String userName, I18n i18n) {
		// Only the first stored row counts. No row, or a blank value, gives the default four
		// labels.
		List<String> columns = column(null, "select ColumnNames from patch_customizecolumns where UserName = ?", userName);
		return columns.isEmpty() || columns.get(0).trim().isEmpty() ? "Schedule Time,Initiated Time,Completion Time,Title" : columns.get(0);
	}

	/**
	 * The chosen columns as the grid's column model (gridColumns), as select expressions named by
	 * their fields, times in the user's MySQL time zone (queryColumns), or as their fields
	 * (columnIndex).
	 */
	public String getcustomizeColumnsGridFormation(String columnNames, I18n i18n, String mysqlTimeZone, String formation) {
		List<String> parts = new ArrayList<>();
		// Output follows the order of the chosen names, and a name matching no DEPLOY_CUSTOM_SQL
		// entry is dropped. Example: "Title, Severity" in queryColumns form gives "pd.Title as
		// title,pd.Severity as severity".
		for (String name : columnNames.split(",")) {
			for (String[] column : DEPLOY_CUSTOM_SQL) {
				if (!column[0].equalsIgnoreCase(name.trim()))
					continue;
				if (formation.equals("gridColumns"))
					parts.add("{header:'" + i18n.tr(column[0]).replace("'", "\\'") + "',dataIndex:'" + column[1] + "'}");
				else if (formation.equals("queryColumns"))
					parts.add((column[2].startsWith("pjd.") && mysqlTimeZone != null && mysqlTimeZone.matches("[+-]\\d{1,2}:\\d{2}|[A-Za-z_/]+")
							? "date_format(convert_tz(" + column[2] + ", @@session.time_zone, '" + mysqlTimeZone + "'), '%Y-%m-%d %H:%i')"
							: column[2].startsWith("pjd.") ? "date_format(" + column[2] + ", '%Y-%m-%d %H:%i')" : column[2]) + " as " + column[1]);
				else
					parts.add(column[1]);
			}
		}
		// gridColumns is wrapped as a JavaScript array literal; the other two forms are plain
		// comma lists.
		return formation.equals("gridColumns") ? "[" + String.join(",", parts) + "]" : String.join(",", parts);
	}

	/**
	 * The deploy jobs (patch_jobdetails) of the site's systems in the locations: ID, host, KB
	 * article, status and the chosen columns. Filters: internalstatus, errorDescription, the
	 * patch filters, timeScale (a time_table template over the schedule time).
	 */
	public Map<String, Object> getPatchDeployDetails(Map<String, String> params, String customizedColumns, I18n i18n, String userID, String locationIds, String tenant,
			String mysqlTimeZone) {
		List<Object> values = new ArrayList<>();
		// Values collect in placeholder order: patch conditions, then locations, then the status
		// filters below. The same list serves both the count query and the page query.
		StringBuilder where = new StringBuilder(" where 1=1").append(patchConditions(params, values, true)).append(locations(locationIds, values));
		if (params.get("internalstatus") != null && !params.get("internalstatus").isEmpty() && !params.get("internalstatus").equalsIgnoreCase("All")) {
			where.append(" and pjd.InternalStatus = ?");
			// A non-numeric status becomes 0.
			values.add(NumberUtils.toInt(params.get("internalstatus")));
		}
		if (params.get("errorDescription") != null && !params.get("errorDescription").isEmpty() && !params.get("errorDescription").equalsIgnoreCase("All")) {
			where.append(" and pjd.Status = ?");
			values.add(params.get("errorDescription"));
		}
		where.append(timeCondition(tenant, params.get("timeScale"), "pjd.ScheduleTime"));
		String from = " from patch_jobdetails pjd inner join patch_details pd on pd.PatchID = pjd.PatchID inner join inventorymaster im on im.SiteID = pjd.SiteID and im.SystemID = pjd.SystemID";
		// The total counts every matching job, not just the page, so the grid can page through
		// them.
		int total = NumberUtils.toInt(column(tenant, "select count(*)" + from + where, values.toArray()).get(0));
		// Sort keys allowed: the three fixed fields plus the field names of DEPLOY_CUSTOM_SQL.
		List<String> fields = new ArrayList<>(Arrays.asList("hostName", "kbArticle", "status"));
		for (String[] column : DEPLOY_CUSTOM_SQL)
			fields.add(column[1]);
		String select = "select pjd.Sno as patchSystemID, im.HostName as hostName, pd.KBArticleID as kbArticle, pjd.Status as status, pjd.InternalStatus as internalStatus"
				+ (customizedColumns == null || customizedColumns.isEmpty() ? "" : ", " + customizedColumns);
		// By default the newest job comes first, by Sno descending.
		return grid(rows(tenant, select + from + where + order(params, fields, "pjd.Sno desc") + page(params, 1), values.toArray()), total);
	}

	/** The time_table template's condition over the column ("" for none or All). */
	private static String timeCondition(String tenant, String timeScale, String column) {
		if (timeScale == null || timeScale.isEmpty() || timeScale.equalsIgnoreCase("All"))
			return "";
		List<String> query = column(tenant, "select Query from time_table where Templete = ?", timeScale);
		// The stored Query text is appended after the column as it is. For a template whose Query
		// were ">= curdate()", this gives " and pjd.ScheduleTime >= curdate()"; an unknown
		// template adds nothing.
		return query.isEmpty() ? "" : " and " + column + " " + query.get(0);
	}

	/** Sets failed deploy jobs (by patch_jobdetails.Sno) of Windows systems to be deployed again. */
	public void performWindowsPatchDeployOnDemandOperation(String[] patchSystemIDs, String tenant) {
		redeploy(patchSystemIDs, tenant, "not like '%Linux%'");
	}

	/** Sets failed deploy jobs of Linux systems to be deployed again. */
	public void performLinuxPatchDeployOnDemandOperation(String[] patchSystemIDs, String tenant) {
		redeploy(patchSystemIDs, tenant, "like '%Linux%'");
	}

	private static void redeploy(String[] ids, String tenant, String osCondition) {
		for (String id : ids) {
			// IDs that are not all digits are skipped without notice.
			if (!id.trim().matches("\\d+"))
				continue;
			// Only failed jobs (InternalStatus below 0) on a system whose OSType matches are
			// reset. Status 0 and a new ScheduleTime queue the job again, and the old times are
			// cleared. A NULL OSType counts as not Linux.
			int changed = update(tenant, "update patch_jobdetails pjd inner join inventorymaster im on im.SiteID = pjd.SiteID and im.SystemID = pjd.SystemID"
					+ " set pjd.InternalStatus = 0, pjd.Status = 'Redeploy initiated.', pjd.ScheduleTime = now(), pjd.InitiatedTime = null, pjd.CompletionTime = null"
					+ " where pjd.Sno = ? and pjd.InternalStatus < 0 and ifnull(im.OSType, '') " + osCondition, Integer.parseInt(id.trim()));
			// A count of 1 means the reset happened. A count of 0 covers a job that was not
			// failed, not of that OS, absent, or an update that failed.
			logger.info("SyroTraService :: redeploy of patch job " + id + (changed == 1 ? " initiated" : " not needed"));
		}
	}

	/** The failure texts of the page's jobs (deploy: failed jobs' Status; scan: failed scans' ScanResult). */
	public List<String> getErrorDescriptions(Map<String, String> params) {
		String tenant = params.get("tenantName");
		// Any pageType other than scan lists the deploy failures.
		if ("scan".equals(params.get("pageType")))
			return column(tenant, "select distinct ScanResult from patch_summary where Status < 0 order by ScanResult");
		return column(tenant, "select distinct Status from patch_jobdetails where InternalStatus < 0 order by Status");
	}

	/** The time scales (time_table templates) of the filters. */
	public Map<String, String> getTimeScale() {
		Map<String, String> scales = new LinkedHashMap<>();
		// All comes first, and LinkedHashMap keeps the table's order after it.
		scales.put("All", "All");
		for (String template : column(null, "select Templete from time_table order by Sno, Templete"))
			scales.put(template, template);
		return scales;
	}

	/** The choices of the scan (page scan) or schedule time filter: the time scales, scans also "Never". */
	public Map<String, String> getScanTime(String page, String type) {
		Map<String, String> times = getTimeScale();
		// Never lets the scan grid pick systems with no scan at all; getPatchScanGridData turns it
		// into LastScanned is null.
		if (page.equals("scan"))
			times.put("Never", "Never");
		return times;
	}

	// ---------------------------------------------------------------- installed and missing patches

	/** The installed patches (patch_report Installed 1) of the site's systems in the locations. */
	public Map<String, Object> getInstalledPatchesDetails(Map<String, String> params, I18n i18n, String userID, String locationIds, String tenant) {
		List<Object> values = new ArrayList<>();
		// Value order: the IsThirdParty flag first, then sites, systems, field filters, search and
		// locations.
		String where = " where pr.Installed = 1" + patchConditions(params, values, true) + locations(locationIds, values);
		if (params.get("productType") != null && !params.get("productType").isEmpty() && !params.get("productType").equalsIgnoreCase("All")) {
			// the product type decides the pd.IsThirdParty condition, whose value patchConditions adds first
			values.set(0, "thirdParty".equalsIgnoreCase(params.get("productType")) ? 1 : 0);
		}
		String from = " from patch_report pr inner join patch_details pd on pd.PatchID = pr.PatchID inner join inventorymaster im on im.SiteID = pr.SiteID and im.SystemID = pr.SystemID";
		int total = NumberUtils.toInt(column(tenant, "select count(*)" + from + where, values.toArray()).get(0));
		// Rows sort only by the five listed aliases; the default is by host name, then KB article.
		return grid(rows(tenant, "select im.HostName as hostName, pd.KBArticleID as kbArticle, pd.Title as title, pd.Product as product, pd.UpdateClassification as classification,"
				+ " im.OSType as osType" + from + where + order(params, Arrays.asList("hostName", "kbArticle", "title", "product", "classification"), "im.HostName, pd.KBArticleID")
				+ page(params, 1), values.toArray()), total);
	}

	/**
	 * The missing patches grid's columns beyond the fixed ones: Product and Classification unless
	 * the request filters on them, then the missing and installed counts.
	 */
	public void determineColumnsToDisplay(Map<String, String> params) {
		List<String> names = new ArrayList<>(), fields = new ArrayList<>();
		// A column fixed by a filter is left out because every row would show the same value.
		// Example: product=Office with no classification filter gives "Classification,Missing
		// Systems,Installed Systems".
		if (params.get("product") == null || params.get("product").equalsIgnoreCase("All")) {
			names.add("Product");
			fields.add("product");
		}
		if ((params.get("classification") == null || params.get("classification").equalsIgnoreCase("All"))
				&& (params.get("categoryValue") == null || params.get("categoryValue").equalsIgnoreCase("All"))) {
			names.add("Classification");
			fields.add("classification");
		}
		names.addAll(Arrays.asList("Missing Systems", "Installed Systems"));
		fields.addAll(Arrays.asList("missingSystems", "installedSystems"));
		// The result is written into the caller's map, and getDynamicColumnNamesForMissingPatches
		// reads it back, so this must run first on the same map.
		params.put("dynamicColumns", String.join(",", names));
		params.put("dynamicFields", String.join(",", fields));
	}

	public String getDynamicColumnNamesForMissingPatches(Map<String, String> params) {
		return params.get("dynamicColumns");
	}

	/** The patches missing on the site's systems (patch_report Installed 0), with how many systems miss and have each. */
	public Map<String, Object> getMissingPatchesGridData(Map<String, String> params, int mode, I18n i18n) {
		String tenant = params.get("tenantName");
		List<Object> values = new ArrayList<>();
		String where = patchConditions(params, values, true);
		String from = " from patch_details pd inner join patch_report pr on pr.PatchID = pd.PatchID inner join inventorymaster im on im.SiteID = pr.SiteID and im.SystemID = pr.SystemID"
				+ " where 1=1" + where;
		// Gives one row per patch. Summing the boolean comparisons counts the systems missing and
		// having it, and having drops patches no system misses. Example: Installed 0 on 3 systems
		// and 1 on 2 gives missingSystems 3 and installedSystems 2.
		String select = "select pd.KBArticleID as kbArticle, pd.Title as title, pd.Severity as severity, if(pd.ApprovalStatus = 1, 'Approved', 'Not Approved') as approvalStatus,"
				+ " pd.Product as product, pd.UpdateClassification as classification, max(pd.OSType) as osType, sum(pr.Installed = 0) as missingSystems, sum(pr.Installed = 1) as installedSystems"
				+ from + " group by pd.PatchID having missingSystems > 0";
		// The whole grouped result is read only so its rows can be counted for the total.
		List<Map<String, Object>> all = rows(tenant, select, values.toArray());
		// The page query wraps the same select as a derived table, so the sort can use its
		// aliases, such as missingSystems.
		List<Map<String, Object>> rows = rows(tenant, "select * from (" + select + ") missing"
				+ order(params, Arrays.asList("kbArticle", "title", "severity", "missingSystems"), "missingSystems desc, kbArticle") + page(params, mode), values.toArray());
		return grid(rows, all.size());
	}

	/** The classifications of the known patches. */
	public Map<String, String> getClassification(I18n i18n) {
		return choices("select distinct UpdateClassification from patch_details where UpdateClassification <> '' order by 1", i18n);
	}

	public Map<String, String> getProductList(I18n i18n) {
		return choices("select distinct Product from patch_details where Product <> '' order by 1", i18n);
	}

	public Map<String, String> getDateTemplates(I18n i18n) {
		return choices("select Templete from time_table order by Sno, Templete", i18n);
	}

	/** The Linux distributions of the managed systems. */
	public Map<String, String> getLinuxOSTypes(I18n i18n) {
		return choices("select distinct OSType from inventorymaster where OSType like '%Linux%' order by 1", i18n);
	}

	private static Map<String, String> choices(String sql, I18n i18n) {
		Map<String, String> choices = new LinkedHashMap<>();
		// All heads each list. Every value is its own key, with its translation as the label.
		choices.put("All", i18n.tr("All"));
		for (String value : column(null, sql))
			choices.put(value, i18n.tr(value));
		return choices;
	}

	// ---------------------------------------------------------------- patch scan

	/** The patch scan grid's columns beyond the fixed ones: the last scan, its result, then the missing patches of each severity found. */
	public void determiningColumnsNamesforPatchScan(Map<String, String> params) {
		// Names and fields are kept in parallel: each "Missing <severity>" pairs with missing0,
		// missing1 and so on, in the query's severity order.
		List<String> names = new ArrayList<>(Arrays.asList("Last Scanned", "Scan Result")), fields = new ArrayList<>(Arrays.asList("lastScanned", "scanResult"));
		List<Object> values = new ArrayList<>();
		// The systems filter is left out, so the severity columns come from every matching system
		// of the sites.
		String where = patchConditions(params, values, false);
		int i = 0;
		for (String severity : column(params.get("tenantName"), "select distinct pd.Severity from patch_details pd inner join patch_report pr on pr.PatchID = pd.PatchID"
				+ " inner join inventorymaster im on im.SiteID = pr.SiteID and im.SystemID = pr.SystemID where pr.Installed = 0" + where + " order by pd.Severity", values.toArray())) {
			names.add("Missing " + severity);
			fields.add("missing" + (i++));
		}
		params.put("dynamicColumns", String.join(",", names));
		params.put("dynamicFields", String.join(",", fields));
		// Drops the two fixed names and the Missing prefix. Example: "Last Scanned,Scan
		// Result,Missing Critical,Missing Low" gives "Critical,Low", which getPatchScanGridData
		// binds as the severities of missing0 and missing1.
		params.put("dynamicSeverities", String.join(",", names.subList(2, names.size())).replace("Missing ", ""));
	}

	public String getDynamicColumnsNamesForPatchScan(Map<String, String> params) {
		return params.get("dynamicColumns");
	}

	/** The scanned systems (patch_summary) of the site: host, status, type, agent, scan and the decided columns. */
	public Map<String, Object> getPatchScanGridData(Map<String, String> params, int mode, I18n i18n) {
		String tenant = params.get("tenantName");
		// The columns are decided here only when the caller has not already done so, which keeps
		// an earlier decision stored in the same map.
		if (params.get("dynamicFields") == null)
			determiningColumnsNamesforPatchScan(params);
		List<Object> values = new ArrayList<>();
		StringBuilder select = new StringBuilder("select im.SystemID as systemID, im.HostName as hostName, if(im.SystemStatus = 1, 'Up', 'Down') as systemStatus,"
				+ " if(find_in_set(im.SystemID, ?), 'Critical', 'Normal') as systemType, ifnull(im.AgentVersion, '') as agentVersion, im.OSType as osType,"
				+ " date_format(ps.LastScanned, '%Y-%m-%d %H:%i') as lastScanned, ps.ScanResult as scanResult,"
				+ " (select count(*) from patch_report pr where pr.SiteID = ps.SiteID and pr.SystemID = ps.SystemID and pr.Installed = 0) as missingCount");
		// This value binds to the systemType placeholder, so it must be added before the severity
		// values and the where values.
		values.add(criticalSystems(tenant, params.get("siteID")));
		// An empty list gives no severity columns, because splitting an empty string would yield
		// one empty item.
		String[] severities = params.get("dynamicSeverities").isEmpty() ? new String[0] : params.get("dynamicSeverities").split(",");
		for (int i = 0; i < severities.length; i++) {
			select.append(", (select count(*) from patch_report pr inner join patch_details pd on pd.PatchID = pr.PatchID where pr.SiteID = ps.SiteID and pr.SystemID = ps.SystemID")
					.append(" and pr.Installed = 0 and pd.Severity = ?) as missing").append(i);
			values.add(severities[i]);
		}
		StringBuilder where = new StringBuilder(" from patch_summary ps inner join inventorymaster im on im.SiteID = ps.SiteID and im.SystemID = ps.SystemID where")
				.append(linux(params) ? " im.OSType like '%Linux%'" : " ifnull(im.OSType, '') not like '%Linux%'");
		// The where values are kept apart because the count query uses only the from and where
		// part, while the page query needs the select's values first.
		List<Object> whereValues = new ArrayList<>();
		if (params.get("siteID") != null) {
			where.append(" and find_in_set(ps.SiteID, ?)");
			whereValues.add(params.get("siteID").replace(" ", ""));
		}
		if (params.get("systems") != null && !params.get("systems").isEmpty()) {
			where.append(" and find_in_set(ps.SystemID, ?)");
			whereValues.add(params.get("systems"));
		}
		if (params.get("status") != null && !params.get("status").isEmpty() && !params.get("status").equalsIgnoreCase("All")) {
			where.append(" and ps.Status = ?");
			whereValues.add(NumberUtils.toInt(params.get("status")));
		}
		if (params.get("errorDescription") != null && !params.get("errorDescription").isEmpty() && !params.get("errorDescription").equalsIgnoreCase("All")) {
			where.append(" and ps.ScanResult = ?");
			whereValues.add(params.get("errorDescription"));
		}
		if (params.get("searchFilterValue") != null && !params.get("searchFilterValue").isEmpty()) {
			where.append(" and im.HostName like ?");
			whereValues.add("%" + params.get("searchFilterValue") + "%");
		}
		where.append("Never".equals(params.get("scanTime")) ? " and ps.LastScanned is null" : timeCondition(tenant, params.get("scanTime"), "ps.LastScanned"));
		int total = NumberUtils.toInt(column(tenant, "select count(*)" + where, whereValues.toArray()).get(0));
		values.addAll(whereValues);
		return grid(rows(tenant, select.toString() + where + order(params, Arrays.asList("hostName", "lastScanned", "missingCount"), "im.HostName") + page(params, mode),
				values.toArray()), total);
	}

	/** The critical systems of the sites: those of the critical profiles their Windows patch profiles name (PatchUtil). */
	private static String criticalSystems(String tenant, String siteIDs) {
		List<String> systems = new ArrayList<>();
		try (Connection conn = open(tenant)) {
			// Each numeric site ID is handled on its own; a null or non-numeric entry adds
			// nothing.
			for (String site : (siteIDs == null ? "" : siteIDs).split(",")) {
				if (!site.trim().matches("\\d+"))
					continue;
				// Column 71 of the site's Windows patch profile holds the critical profile IDs;
				// when there are none, "0" is passed instead.
				String profiles = String.join(",", column(tenant, "select v.ProfileValues from imsprofilevalues v inner join imsprofilemaster m on m.ProfileID = v.ProfileID and m.SiteID = v.SiteID"
						+ " where m.SiteID = ? and m.TableID = ? and v.ColumnID = 71 and v.ProfileValues <> ''", site.trim(), WINDOWS_SITE_PROFILE));
				// The connection opened above is passed to getCriticalList, while column opens its
				// own for the lookup. The per-site results are joined with commas into the set the
				// grid binds to find_in_set.
				systems.add(new PatchUtil().getCriticalList(Integer.parseInt(site.trim()), profiles.isEmpty() ? "0" : profiles, conn));
			}
		} catch (SQLException e) {
			logger.error("SyroTraService :: (criticalSystems) " + e.getMessage());
		}
		return String.join(",", systems);
	}

	/** The value of the configsettings key the request names (settingKeyValue). */
	public String gettingPatchScanStatusValue(Map<String, String> params) {
		List<String> value = column(params.get("tenantName"), "select SettingValue from configsettings where SettingKey = ?", params.get("settingKeyValue"));
		// A key with no stored setting gives "0".
		return value.isEmpty() ? "0" : value.get(0);
	}

	/** The tabs of the patch management pages, the type's links. */
	public String getSubNavigationBar(I18n i18n, String type) {
		String[][] tabs = { { "Patch Scan", "syroTraScan" }, { "Missing Patches", "syroTraMissingPatches" }, { "Patch Deploy", "patchDeployListView" },
				{ "Installed Patches", "InstalledPatchesListView" } };
		StringBuilder bar = new StringBuilder("<ul class='subNav'>");
		for (String[] tab : tabs)
			bar.append("<li><a href='").append(tab[1]).append("?type=").append(urlParam(type)).append("'>").append(i18n.tr(tab[0])).append("</a></li>");
		return bar.append("</ul>").toString();
	}

	private static String urlParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The location of the tree; the tree's root location when it has no such one; null without either. */
	public Locationviewmaster getLocationData(int rootID, int locationID) {
		// The order by puts locationID's row first when it belongs to the tree (its RootID is
		// rootID) or is the root itself; otherwise the root's row is returned. Example: rootID 2
		// and locationID 7 of another tree give location 2.
		List<Map<String, Object>> rows = rows(null, "select LocationID, LocationName from locationviewmaster where (LocationID = ? and (RootID = ? or LocationID = ?)) or LocationID = ? order by LocationID = ? desc limit 1",
				locationID, rootID, rootID, rootID, locationID);
		if (rows.isEmpty())
			return null;
		// The returned row's ID is paired with the rootID that was asked for, not with the row's
		// own RootID.
		return new Locationviewmaster(new Locationviewmaster.LocationviewmasterId(((Number) rows.get(0).get("LocationID")).intValue(), rootID), (String) rows.get(0).get("LocationName"));
	}

	// ---------------------------------------------------------------- patch profile wizard

	public Map<String, String> getProfileTypes(I18n i18n) {
		Map<String, String> types = new LinkedHashMap<>();
		// The keys are the imsprofilemaster table IDs as text.
		types.put(String.valueOf(INCLUSION), i18n.tr("Inclusion"));
		types.put(String.valueOf(EXCLUSION), i18n.tr("Exclusion"));
		types.put(String.valueOf(CRITICAL), i18n.tr("Critical"));
		return types;
	}

	/** The domains of the site's managed systems. */
	public List<Map<String, String>> getInclusionDomains(String siteID) {
		List<Map<String, String>> domains = new ArrayList<>();
		// Only managed systems (ManageNode 1) with a non-empty domain count.
		for (String domain : column(null, "select distinct DomainName from inventorymaster where SiteID = ? and ManageNode = 1 and ifnull(DomainName, '') <> '' order by 1", siteID)) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("domainName", domain);
			domains.add(row);
		}
		return domains;
	}

	/** The locations of the tree (rootID, default 2) with their parents and paths. */
	public List<Map<String, String>> getOUTreeForSyroTra(Map<String, String> params, I18n i18n) {
		List<Map<String, String>> locations = new ArrayList<>();
		// rootID defaults to 2 when it is missing or not a number, and the root's own row is
		// included. A NULL path becomes empty for the ordering and the output.
		for (Map<String, Object> row : rows(null, "select LocationID, LocationName, LocationParent, ifnull(OUPath, '') as OUPath from locationviewmaster where RootID = ? or LocationID = ? order by OUPath, LocationID",
				NumberUtils.toInt(params.get("rootID"), 2), NumberUtils.toInt(params.get("rootID"), 2))) {
			Map<String, String> location = new LinkedHashMap<>();
			location.put("id", String.valueOf(row.get("LocationID")));
			location.put("name", i18n.tr(String.valueOf(row.get("LocationName"))));
			location.put("parent", String.valueOf(row.get("LocationParent")));
			location.put("path", String.valueOf(row.get("OUPath")));
			locations.add(location);
		}
		return locations;
	}

	private static List<Map<String, String>> profiles(Map<String, String> params, int tableId) {
		List<Map<String, String>> profiles = new ArrayList<>();
		for (Map<String, Object> row : rows(params.get("tenantName"), "select ProfileID, ProfileName from imsprofilemaster where TableID = ? and SiteID = ? order by ProfileName", tableId,
				params.getOrDefault("selectedSite", params.get("SelectedSite")))) {
			Map<String, String> profile = new LinkedHashMap<>();
			profile.put("profileId", String.valueOf(row.get("ProfileID")));
			profile.put("profileName", String.valueOf(row.get("ProfileName")));
			profiles.add(profile);
		}
		return profiles;
	}

	public List<Map<String, String>> getInclusionProfiles(Map<String, String> params) {
		return profiles(params, INCLUSION);
	}

	public List<Map<String, String>> getExclusionProfiles(Map<String, String> params) {
		return profiles(params, EXCLUSION);
	}

	public List<Map<String, String>> getCriticalProfiles(Map<String, String> params) {
		return profiles(params, CRITICAL);
	}

	/** The profiles of a kind (column 69, 70 or 71) that the site's patch profile (queryType 0 Windows, 1 Linux) names. */
	private static String selected(String profileId, String siteID, int queryType, int columnId) {
		// Several values are joined with commas; no values gives an empty string.
		return String.join(",", column(null, "select v.ProfileValues from imsprofilevalues v inner join imsprofilemaster m on m.ProfileID = v.ProfileID and m.SiteID = v.SiteID"
				+ " where m.ProfileID = ? and m.SiteID = ? and m.TableID = ? and v.ColumnID = ? and v.ProfileValues <> ''", profileId, siteID,
				queryType == 1 ? LINUX_SITE_PROFILE : WINDOWS_SITE_PROFILE, columnId));
	}

	public String getSelectedInclusionProfiles(String profileId, String siteID, int queryType) {
		return selected(profileId, siteID, queryType, 69);
	}

	public String getSelectedExclusionProfiles(String profileId, String siteID, int queryType) {
		return selected(profileId, siteID, queryType, 70);
	}

	public String getSelectedCriticalProfiles(String profileId, String siteID, int queryType) {
		return selected(profileId, siteID, queryType, 71);
	}

	/**
	 * Sets a site's patch profile (profileID of SelectedSite; type WinPatch/ThirdPartyPatch or
	 * LinPatch): its status (status, 1 on) and the inclusion, exclusion and critical profiles it
	 * names (inclusion, exclusion, critical: comma separated IDs of the site's profiles of that kind).
	 */
	public boolean updatePatchProfileStatus(Map<String, String> params) {
		String tenant = params.get("tenantName");
		String profileId = params.get("profileID"), siteID = params.get("SelectedSite");
		int tableId = "LinPatch".equalsIgnoreCase(params.get("type")) ? LINUX_SITE_PROFILE : WINDOWS_SITE_PROFILE;
		// When the update reports no row, a lookup checks whether the profile exists, so false
		// means the site has no such profile of that type.
		if (update(tenant, "update imsprofilemaster set Status = ? where ProfileID = ? and SiteID = ? and TableID = ?", NumberUtils.toInt(params.get("status"), 1), profileId, siteID,
				tableId) == 0 && column(tenant, "select ProfileID from imsprofilemaster where ProfileID = ? and SiteID = ? and TableID = ?", profileId, siteID, tableId).isEmpty())
			return false;
		String[][] kinds = { { "inclusion", "69", String.valueOf(INCLUSION) }, { "exclusion", "70", String.valueOf(EXCLUSION) }, { "critical", "71", String.valueOf(CRITICAL) } };
		for (String[] kind : kinds) {
			// A kind absent from the request keeps its stored values; a kind that is present, even
			// when empty, replaces them.
			if (params.get(kind[0]) == null)
				continue;
			update(tenant, "delete from imsprofilevalues where ProfileID = ? and SiteID = ? and ColumnID = ?", profileId, siteID, kind[1]);
			// Each ID is stored only if it is a profile of the same site and of that kind.
			// Example: inclusion "5,9", where 9 is an exclusion profile, stores only 5; an empty
			// value just clears the kind.
			for (String id : params.get(kind[0]).split(","))
				if (!column(tenant, "select ProfileID from imsprofilemaster where ProfileID = ? and SiteID = ? and TableID = ?", id.trim(), siteID, kind[2]).isEmpty())
					update(tenant, "insert into imsprofilevalues (ProfileID, ColumnID, ProfileValues, SiteID) values (?, ?, ?, ?)", profileId, kind[1], id.trim(), siteID);
		}
		return true;
	}

	// ---------------------------------------------------------------- custom grid profiles

	private static int tableOf(String pageType) {
		// Any page type other than scan maps to the deploy table.
		return "scan".equals(pageType) ? SCAN_PROFILE : DEPLOY_PROFILE;
	}

	/** The custom profile's columns: page type, patch type value, access, creator, patch type and the kept filters, by the page's enum. */
	private static int[] columnIds(String pageType) {
		// Filled from the page's column enum in declaration order, which must line up with
		// PROFILE_KEYS and the values array of savePatchProfileDetails. An enum of more than 11
		// constants would overrun the array.
		int[] ids = new int[11];
		int i = 0;
		if ("scan".equals(pageType))
			for (PatchProfile.PATCH_SUMMARY_COLUMNIDS column : PatchProfile.PATCH_SUMMARY_COLUMNIDS.values())
				ids[i++] = column.getColumnId();
		else
			for (PatchProfile.PATCH_DEPLOY_COLUMNIDS column : PatchProfile.PATCH_DEPLOY_COLUMNIDS.values())
				ids[i++] = column.getColumnId();
		return ids;
	}

	/**
	 * Index i names the parameter for column ids[i]; index 0 is the page type and index 3 the
	 * creator's user name.
	 */
	private static final String[] PROFILE_KEYS = { "pageType", "patchType1", "accessType", "userId", "type", "scanTime", "timeScale", "errorDescription", "searchFilter",
			"searchFilterValue", "criteriaArr" };

	/**
	 * Puts the site's custom profiles of the page (tableId) that the user may use (shared ones,
	 * access 0, and the user's own) for the patch type into the model as profilesMap (ID to name).
	 */
	public void getConfiguredProfiles(Model model, int siteID, int tableId, int pageTypeColumn, String pageType, int typeValueColumn, int accessColumn, int createdByColumn, String userName,
			int typeColumn, String type) {
		Map<String, String> profiles = new LinkedHashMap<>();
		// A profile is listed when its stored page type and patch type match and it is either
		// shared (access 0) or created by this user. A null type counts as WinPatch.
		for (Map<String, Object> row : rows(null, "select m.ProfileID, m.ProfileName from imsprofilemaster m where m.TableID = ? and m.SiteID = ?"
				+ " and exists (select 1 from imsprofilevalues v where v.ProfileID = m.ProfileID and v.ColumnID = ? and v.ProfileValues = ?)"
				+ " and exists (select 1 from imsprofilevalues v where v.ProfileID = m.ProfileID and v.ColumnID = ? and v.ProfileValues = ?)"
				+ " and exists (select 1 from imsprofilevalues a where a.ProfileID = m.ProfileID and ((a.ColumnID = ? and a.ProfileValues = '0') or (a.ColumnID = ? and a.ProfileValues = ?)))"
				+ " order by m.ProfileName", tableId, siteID, pageTypeColumn, pageType, typeColumn, type == null ? "WinPatch" : type, accessColumn, createdByColumn, userName))
			profiles.put(String.valueOf(row.get("ProfileID")), String.valueOf(row.get("ProfileName")));
		model.addAttribute("profilesMap", profiles);
	}

	/** Puts the kept filters of the custom profile (profileId) into the parameters. */
	public void getCustomPatchDetails(Map<String, String> params) {
		String pageType = params.getOrDefault("pageType", "patchDeploy");
		int[] ids = columnIds(pageType);
		// Index 0, the page type, is skipped since it is already known. Each stored value whose
		// column ID matches overwrites that key in params; the timeScale column's value, for
		// example, becomes params' timeScale.
		for (Map<String, Object> row : rows(params.get("tenantName"), "select ColumnID, ProfileValues from imsprofilevalues where ProfileID = ?", NumberUtils.toInt(params.get("profileId")))) {
			int columnId = ((Number) row.get("ColumnID")).intValue();
			for (int i = 1; i < ids.length; i++)
				if (ids[i] == columnId && row.get("ProfileValues") != null)
					params.put(PROFILE_KEYS[i], String.valueOf(row.get("ProfileValues")));
		}
	}

	/** Fills the profile from the grid's state (JSON: profileId, profileName, siteID, pageType and the filters); a stored profile's name, access and creator from the database. */
	public void setProfileDetails(PatchProfile profile, String parameters) {
		// Fields missing from the JSON get defaults, such as pageType patchDeploy, type WinPatch
		// and patchType1 osPatches.
		JSONObject json = parameters == null ? new JSONObject() : JSONObject.fromObject(parameters);
		profile.setProfileId(json.optInt("profileId", 0));
		profile.setProfileName(json.optString("profileName", ""));
		profile.setSiteId(json.optInt("siteID", 0));
		profile.setPageType(json.optString("pageType", "patchDeploy"));
		profile.setType(json.optString("type", "WinPatch"));
		profile.setPatchType1(json.optString("patchType1", "osPatches"));
		profile.setScanTime(json.optString("scanTime", ""));
		profile.setTimeScale(json.optString("timeScale", ""));
		profile.setErrorDescription(json.optString("errorDescription", ""));
		profile.setSearchFilter(json.optString("searchFilter", ""));
		profile.setSearchFilterValue(json.optString("searchFilterValue", ""));
		profile.setCriteriaArr(json.optString("criteriaArr", ""));
		// For a stored profile, its stored name, access and creator replace what the JSON gave.
		// The other stored filters are read into the local map, but only these three are used.
		if (profile.getProfileId() != 0) {
			Map<String, String> stored = new LinkedHashMap<>();
			stored.put("profileId", String.valueOf(profile.getProfileId()));
			stored.put("pageType", profile.getPageType());
			getCustomPatchDetails(stored);
			List<String> name = column(null, "select ProfileName from imsprofilemaster where ProfileID = ?", profile.getProfileId());
			if (!name.isEmpty())
				profile.setProfileName(name.get(0));
			profile.setAccessType(stored.getOrDefault("accessType", "0"));
			profile.setCreatedBy(stored.get("userId"));
		}
	}

	/** Stores the custom profile (insert: a new one, its ID set in the profile; update: its name and filters anew). */
	public void savePatchProfileDetails(PatchProfile profile, String type) {
		// The order must match columnIds and PROFILE_KEYS, since value i is stored under column
		// ids[i].
		String[] values = { profile.getPageType(), profile.getPatchType1(), profile.getAccessType(), profile.getCreatedBy(), profile.getType(), profile.getScanTime(),
				profile.getTimeScale(), profile.getErrorDescription(), profile.getSearchFilter(), profile.getSearchFilterValue(), profile.getCriteriaArr() };
		int[] ids = columnIds(profile.getPageType());
		// An update must name an existing profile of the same site and page table; otherwise it is
		// logged and nothing changes.
		if (!type.equals("insert") && column(null, "select ProfileID from imsprofilemaster where ProfileID = ? and SiteID = ? and TableID = ?", profile.getProfileId(),
				profile.getSiteId(), tableOf(profile.getPageType())).isEmpty()) {
			logger.error("SyroTraService :: (savePatchProfileDetails) no custom profile " + profile.getProfileId() + " of the site " + profile.getSiteId());
			return;
		}
		try (Connection conn = open(null)) {
			// The master row and all value rows form one transaction, so a failure rolls back and
			// leaves no half-written profile.
			conn.setAutoCommit(false);
			try {
				if (type.equals("insert")) {
					try (PreparedStatement pst = conn.prepareStatement("insert into imsprofilemaster (SiteID, TableID, ProfileName, Status) values (?, ?, ?, 1)", Statement.RETURN_GENERATED_KEYS)) {
						pst.setInt(1, profile.getSiteId());
						pst.setInt(2, tableOf(profile.getPageType()));
						pst.setString(3, profile.getProfileName());
						pst.executeUpdate();
						try (ResultSet rs = pst.getGeneratedKeys()) {
							// The generated key becomes the profile's ID before the values are
							// inserted, so the value rows attach to the new master row.
							rs.next();
							profile.setProfileId(rs.getInt(1));
						}
					}
				} else {
					try (PreparedStatement pst = conn.prepareStatement("update imsprofilemaster set ProfileName = ? where ProfileID = ? and SiteID = ? and TableID = ?")) {
						pst.setString(1, profile.getProfileName());
						pst.setInt(2, profile.getProfileId());
						pst.setInt(3, profile.getSiteId());
						pst.setInt(4, tableOf(profile.getPageType()));
						pst.executeUpdate();
					}
					// On update, all value rows of the profile are deleted and every column is
					// written again, so no stale filter remains.
					try (PreparedStatement pst = conn.prepareStatement("delete from imsprofilevalues where ProfileID = ?")) {
						pst.setInt(1, profile.getProfileId());
						pst.executeUpdate();
					}
				}
				try (PreparedStatement pst = conn.prepareStatement("insert into imsprofilevalues (ProfileID, ColumnID, ProfileValues, SiteID) values (?, ?, ?, ?)")) {
					for (int i = 0; i < ids.length; i++) {
						pst.setInt(1, profile.getProfileId());
						pst.setInt(2, ids[i]);
						// A null field is stored as an empty string.
						pst.setString(3, values[i] == null ? "" : values[i]);
						pst.setInt(4, profile.getSiteId());
						pst.executeUpdate();
					}
				}
				conn.commit();
			} catch (SQLException | RuntimeException e) {
				// After the rollback the error is thrown again. An SQLException reaches the outer
				// handler, which logs it and throws IllegalStateException; a RuntimeException
				// passes straight up.
				conn.rollback();
				throw e;
			} finally {
				// Autocommit is switched back on before the connection closes, whatever the
				// outcome.
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			logger.error("SyroTraService :: (savePatchProfileDetails) " + e.getMessage(), e);
			throw new IllegalStateException("SyroTraService :: (savePatchProfileDetails) " + e.getMessage(), e);
		}
	}

	/** Deletes the site's custom profile (scan or deploy) with its values; false when there is no such profile. */
	public boolean deleteCustomPatchProfile(int siteId, int profileId) {
		// The values are deleted only when a master row of this site existed as a scan or deploy
		// profile. The two deletes run on separate connections, not in one transaction.
		if (update(null, "delete from imsprofilemaster where ProfileID = ? and SiteID = ? and TableID in (?, ?)", profileId, siteId, SCAN_PROFILE, DEPLOY_PROFILE) == 0)
			return false;
		update(null, "delete from imsprofilevalues where ProfileID = ? and SiteID = ?", profileId, siteId);
		return true;
	}

	/** True when the site has no custom profile of the page (scan or patchDeploy) of that name yet. */
	public boolean PatchManProfileNameValidation(int siteId, String profileName, String pageType) {
		// Names compare after trimming, with null taken as empty. The page type picks table 43
		// (scan) or 44 (anything else).
		return column(null, "select ProfileID from imsprofilemaster where SiteID = ? and TableID = ? and ProfileName = ?", siteId, tableOf(pageType), profileName == null ? "" : profileName.trim())
				.isEmpty();
	}
}
