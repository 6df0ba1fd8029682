package com.pririnia.itam.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.xnap.commons.i18n.I18n;

/**
 * The patch management pages' columns, headers and filters. The grids' fixed columns come first;
 * the columns SyroTraService decides on a request's data follow, kept in the request's parameters
 * as display names (dynamicColumns) and JSON fields (dynamicFields), comma separated.
 */
@Component
public class SyroTraUtil {

	/** Display names and JSON fields of the patch deploy grid's columns a user may add. */
	static final String[][] DEPLOY_CUSTOM_COLUMNS = { { "Title", "title" }, { "Schedule Time", "scheduleTime" }, { "Initiated Time", "initiatedTime" },
			{ "Completion Time", "completionTime" }, { "Severity", "severity" }, { "Product", "product" }, { "Bulletin ID", "bulletinId" } };

	private static final String[][] DEPLOY_COLUMNS = { { "Host Name", "hostName" }, { "KB Article", "kbArticle" }, { "Status", "status" } };
	private static final String[][] INSTALLED_COLUMNS = { { "Host Name", "hostName" }, { "KB Article", "kbArticle" }, { "Title", "title" }, { "Product", "product" },
			{ "Classification", "classification" } };
	private static final String[][] LINUX_INSTALLED_COLUMNS = { { "Host Name", "hostName" }, { "Package", "kbArticle" }, { "Title", "title" }, { "OS Type", "osType" } };
	private static final String[][] LINUX_MISSING_COLUMNS = { { "Package", "kbArticle" }, { "Title", "title" }, { "Classification", "classification" }, { "OS Type", "osType" },
			{ "Missing Systems", "missingSystems" } };
	private static final String[][] WINDOWS_MISSING_COLUMNS = { { "KB Article", "kbArticle" }, { "Title", "title" }, { "Severity", "severity" } };
	private static final String[][] WINDOWS_SCAN_COLUMNS = { { "Host Name", "hostName" }, { "Scan Result", "scanResult" } };
	private static final String[][] LINUX_SCAN_COLUMNS = { { "Host Name", "hostName" }, { "System Status", "systemStatus" }, { "OS Type", "osType" }, { "Last Scanned", "lastScanned" },
			{ "Scan Result", "scanResult" }, { "Missing Patches", "missingCount" } };

	static String field(String[][] columns, String name) {
		for (String[] column : columns)
			if (column[0].equalsIgnoreCase(name.trim()))
				return column[1];
		return null;
	}

	private static String[] names(String[][] columns, int index, I18n i18n) {
		String[] names = new String[columns.length];
		for (int i = 0; i < columns.length; i++)
			names[i] = index == 0 ? i18n.tr(columns[i][0]) : columns[i][1];
		return names;
	}

	private static String[][] pageColumns(String type, String page) {
		boolean linux = "LinPatch".equalsIgnoreCase(type);
		if ("Installed Patches".equals(page))
			return linux ? LINUX_INSTALLED_COLUMNS : INSTALLED_COLUMNS;
		return DEPLOY_COLUMNS;
	}

	/** The options of the page's search box: the grid's text columns. */
	public String getSearchDropDownFilters(String type, String page, I18n i18n) {
		boolean linux = "LinPatch".equalsIgnoreCase(type);
		String[][] columns = "Missing Patches".equals(page) ? (linux ? LINUX_MISSING_COLUMNS : WINDOWS_MISSING_COLUMNS)
				: "Patch Scan".equals(page) ? (linux ? LINUX_SCAN_COLUMNS : WINDOWS_SCAN_COLUMNS) : pageColumns(type, page);
		StringBuilder options = new StringBuilder();
		for (String[] column : columns)
			if (!column[1].endsWith("Count") && !column[1].equals("missingSystems"))
				options.append("<option value='").append(column[1]).append("'>").append(i18n.tr(column[0])).append("</option>");
		return options.toString();
	}

	public Map<String, String> getPatchTypeValue(I18n i18n) {
		Map<String, String> types = new LinkedHashMap<>();
		types.put("osPatches", i18n.tr("OS Patches"));
		types.put("thirdPartyPatches", i18n.tr("Third Party Patches"));
		return types;
	}

	/** The export's headers: the page's fixed columns, then (patch deploy) the user's columns. */
	public String[] getHeaderNames(String customColumnNames, String type, I18n i18n, String page) {
		List<String> headers = new ArrayList<>();
		for (String header : names(pageColumns(type, page), 0, i18n))
			headers.add(header);
		if ("Patch Deploy".equals(page))
			for (String name : customColumnNames.split(","))
				if (field(DEPLOY_CUSTOM_COLUMNS, name) != null)
					headers.add(i18n.tr(name.trim()));
		return headers.toArray(new String[0]);
	}

	/** The export's JSON fields, in the order of getHeaderNames; columnIndex: the user's columns' fields. */
	public String[] getColumnNames(String columnIndex, String type, I18n i18n, String page) {
		List<String> fields = new ArrayList<>();
		for (String field : names(pageColumns(type, page), 1, i18n))
			fields.add(field);
		if ("Patch Deploy".equals(page))
			for (String field : columnIndex.split(","))
				if (!field.trim().isEmpty())
					fields.add(field.trim());
		return fields.toArray(new String[0]);
	}

	/** The Linux missing patches grid's fields (1) or headers (2). */
	public String[] getLinuxColumnAndHeaderNames(I18n i18n, int which) {
		return names(LINUX_MISSING_COLUMNS, which == 2 ? 0 : 1, i18n);
	}

	/** The Linux patch scan grid's fields (1) or headers (2). */
	public static String[] getPatchScanPageColumnAndHeaderNamesForLinux(I18n i18n, int which) {
		return names(LINUX_SCAN_COLUMNS, which == 2 ? 0 : 1, i18n);
	}

	/** The filters a custom profile of the page may keep. */
	public static Map<String, String> getSyroTraCustomFilters(I18n i18n, String page) {
		Map<String, String> filters = new LinkedHashMap<>();
		filters.put("timeScale", i18n.tr("Time Scale"));
		filters.put("scanTime", i18n.tr(page.equals("PATCHSCAN") ? "Scan Time" : "Schedule Time"));
		filters.put("errorDescription", i18n.tr("Error Description"));
		filters.put("searchFilterValue", i18n.tr("Search"));
		return filters;
	}

	/** The grid's column model of the columns decided on the data: [{header:'..',dataIndex:'..'},...]. */
	public static String replaceDynamicColumns(Map<String, String> params) {
		String[] names = params.getOrDefault("dynamicColumns", "").split(",");
		String[] fields = params.getOrDefault("dynamicFields", "").split(",");
		List<String> columns = new ArrayList<>();
		for (int i = 0; i < names.length && i < fields.length; i++)
			if (!fields[i].isEmpty())
				columns.add("{header:'" + jsString(names[i]) + "',dataIndex:'" + jsString(fields[i]) + "'}");
		return "[" + String.join(",", columns) + "]";
	}

	/** The value as the content of a single quoted script string. */
	private static String jsString(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
	}

	private static Map<String, String> dynamicOrder(Map<String, String> params, I18n i18n) {
		Map<String, String> order = new LinkedHashMap<>();
		String[] names = params.getOrDefault("dynamicColumns", "").split(",");
		String[] fields = params.getOrDefault("dynamicFields", "").split(",");
		for (int i = 0; i < names.length && i < fields.length; i++)
			if (!fields[i].isEmpty())
				order.put(fields[i], i18n.tr(names[i]));
		return order;
	}

	public static Map<String, String> getDynamicColumnOrderForMissingPatches(Map<String, String> params, I18n i18n) {
		return dynamicOrder(params, i18n);
	}

	public static Map<String, String> getDynamicColumnOrderForPatchScan(Map<String, String> params, I18n i18n) {
		return dynamicOrder(params, i18n);
	}

	/** The Windows missing patches export's fields: the fixed ones, then the decided ones. */
	public static String getMissingPatchesColumnNames(Map<String, String> params) {
		return "kbArticle,title,severity,approvalStatus," + params.getOrDefault("dynamicFields", "");
	}

	/** The Windows patch scan export's fields: the fixed ones, then the decided ones. */
	public static String getmissingColumnsNamesForPatchScan(Map<String, String> params) {
		return "hostName,systemStatus,systemType,agentVersion," + params.getOrDefault("dynamicFields", "");
	}

	private static final String[] ADVANCE_SEARCH = { "product", "categoryValue", "classification", "severity", "osType", "status", "searchFilterValue" };

	/** The advanced search's fields that the request gives a value (other than All). */
	public static Map<String, String> getSelectedFields(Map<String, String> params) {
		Map<String, String> selected = new LinkedHashMap<>();
		for (String field : ADVANCE_SEARCH)
			if (params.get(field) != null && !params.get(field).isEmpty() && !params.get(field).equalsIgnoreCase("All"))
				selected.put(field, params.get(field).replace("+", " "));
		return selected;
	}

	/** The advanced search's fields: name, label and the request's value of each. */
	public static List<Object> getAdvanceSearchFields(I18n i18n, Map<String, String> params) {
		String[] labels = { "Product", "Category", "Classification", "Severity", "OS Type", "Status", "Search" };
		List<Object> fields = new ArrayList<>();
		for (int i = 0; i < ADVANCE_SEARCH.length; i++) {
			Map<String, String> field = new LinkedHashMap<>();
			field.put("name", ADVANCE_SEARCH[i]);
			field.put("label", i18n.tr(labels[i]));
			field.put("value", params.getOrDefault(ADVANCE_SEARCH[i], "All"));
			fields.add(field);
		}
		return fields;
	}

	public static Map<String, String> getSeverityMap(I18n i18n) {
		Map<String, String> severities = new LinkedHashMap<>();
		for (String severity : new String[] { "All", "Critical", "Important", "Moderate", "Low", "Unspecified" })
			severities.put(severity, i18n.tr(severity));
		return severities;
	}

	/** The system types of the patch profiles: All, Normal (included) and Critical systems. */
	public static List<Map<String, String>> getSystemTypes(I18n i18n) {
		List<Map<String, String>> types = new ArrayList<>();
		for (String type : new String[] { "All", "Normal", "Critical" }) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("id", type);
			row.put("name", i18n.tr(type));
			types.add(row);
		}
		return types;
	}
}
