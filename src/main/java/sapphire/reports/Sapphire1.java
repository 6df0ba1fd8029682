package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.ui.Model;
import org.xnap.commons.i18n.I18n;

/**
 * Helpers of the report and inventory screens that stand beside Sapphire.
 */
public class Sapphire1 {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/**
	 * Stores who may open a saved report (report_accesscontrol: AccessCategory 2 a group, 3 a user,
	 * as in site_privilege_details). The groups and users come from the request parameters
	 * accessGroups and accessUsers (repeated or comma-separated). A new report with neither is
	 * given to the logged-in user; an update with neither keeps the stored access.
	 */
	public static void reportsAccessControlOperation(boolean isNewReport, int reportID, int reportType, HttpServletRequest request, Connection conn) {
		List<String[]> access = new ArrayList<>();
		for (String[] category : new String[][] { { "2", "accessGroups" }, { "3", "accessUsers" } }) {
			String[] values = request.getParameterValues(category[1]);
			if (values != null) {
				for (String value : String.join(",", values).split(",")) {
					if (!value.trim().isEmpty())
						access.add(new String[] { category[0], value.trim() });
				}
			}
		}
		try {
			if (access.isEmpty()) {
				if (!isNewReport)
					return;
				access.add(new String[] { "3", (String) request.getSession().getAttribute("LOGGEDUSERID") });
			}
			boolean autoCommit = conn.getAutoCommit();
			if (autoCommit)
				conn.setAutoCommit(false);
			try {
				try (PreparedStatement pst = conn.prepareStatement("delete from report_accesscontrol where ReportID = ? and ReportType = ?")) {
					pst.setInt(1, reportID);
					pst.setInt(2, reportType);
					pst.executeUpdate();
				}
				try (PreparedStatement pst = conn.prepareStatement("insert into report_accesscontrol (ReportID, ReportType, AccessCategory, AccessTo) values (?, ?, ?, ?)")) {
					for (String[] entry : access) {
						pst.setInt(1, reportID);
						pst.setInt(2, reportType);
						pst.setString(3, entry[0]);
						pst.setString(4, entry[1]);
						pst.executeUpdate();
					}
				}
				if (autoCommit)
					conn.commit();
			} catch (Exception e) {
				if (autoCommit)
					conn.rollback();
				throw e;
			} finally {
				if (autoCommit)
					conn.setAutoCommit(true);
			}
		} catch (Exception e) {
			logger.error("Sapphire1.java (reportsAccessControlOperation) :: " + e.getMessage());
		}
	}

	/** The exportFormats attribute of a FusionCharts chart element, its menu texts translated. */
	public static String getFusionChartExportFormat(I18n i18n) {
		return "exportFormats='PNG=" + i18n.tr("Export as PNG") + "|JPG=" + i18n.tr("Export as JPG") + "|PDF=" + i18n.tr("Export as PDF") + "'";
	}

	/** Whether one of the sites (a comma-separated list) is a virtual probe (sitemaster.isVirtualProbe = 1). */
	public boolean isVirtualProbe(Connection conn, String siteIds) {
		try (PreparedStatement pst = conn.prepareStatement("select count(*) from sitemaster where isVirtualProbe = 1 and find_in_set(SiteID, ?)")) {
			pst.setString(1, siteIds == null ? "" : siteIds.replace(" ", ""));
			try (ResultSet rs = pst.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (Exception e) {
			logger.error("Sapphire1.java (isVirtualProbe) :: " + e.getMessage());
		}
		return false;
	}

	/**
	 * The alarm condition of selected resources: the list holds the resource IDs and, beside them,
	 * their site IDs. Gives "subQuery", one "(a.SiteID = ? and a.SystemID in (?,...))" a site joined
	 * with or, and its values under "queryParam".
	 */
	public Map<String, Object> getResourceSubquery(ArrayList selected) {
		Map<String, Object> map = new HashMap<>();
		Map<String, List<String>> bySite = new LinkedHashMap<>();
		List ids = (List) selected.get(0);
		List sites = (List) selected.get(1);
		for (int i = 0; i < ids.size(); i++) {
			bySite.computeIfAbsent(String.valueOf(sites.get(i)), k -> new ArrayList<>()).add(String.valueOf(ids.get(i)));
		}
		StringBuilder subQuery = new StringBuilder();
		ArrayList<String> params = new ArrayList<>();
		for (Map.Entry<String, List<String>> site : bySite.entrySet()) {
			subQuery.append(subQuery.length() == 0 ? "(" : " or ").append("(a.SiteID = ? and a.SystemID in (").append(String.join(",", java.util.Collections.nCopies(site.getValue().size(), "?"))).append("))");
			params.add(site.getKey());
			params.addAll(site.getValue());
		}
		map.put("subQuery", subQuery.length() == 0 ? "1=0" : subQuery.append(")").toString());
		map.put("queryParam", params);
		return map;
	}

	/** Binds the values to the statement's markers from the first on. */
	public void setParams(PreparedStatement pst, String[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			pst.setString(i + 1, params[i]);
		}
	}

	/**
	 * Writes a text cell so that a spreadsheet can't take it for a formula: a value starting with
	 * =, +, @, a tab or a carriage return, or with - before a formula's first character, is stored
	 * behind a single quote (the "--" that stands for no value stays as it is).
	 */
	public static void encodeCSVInjection(String content, Cell cell, CellStyle style, Workbook wb) {
		String value = content == null ? "" : content;
		if (value.matches("(?s)[=+@\t\r].*|-[^-\\s].*"))
			value = "'" + value;
		cell.setCellValue(wb.getCreationHelper().createRichTextString(value));
		cell.setCellStyle(style);
	}

	/**
	 * The site a screen shows: the one asked for while it is a site the user may open, else the
	 * user's default site; the model gets it as siteID.
	 */
	public String validateSiteId(Model model, HttpSession session, String siteID) {
		String userId = (String) session.getAttribute("LOGGEDUSERID");
		String tenant = (String) session.getAttribute("TELANTNAME");
		Sapphire sapphire = new Sapphire();
		String allowed = sapphire.getAllSitesList(userId, true, tenant);
		if (siteID == null || !siteID.trim().matches("\\d+") || !("," + allowed + ",").contains("," + siteID.trim() + ","))
			siteID = sapphire.getDefaultSelectedSite(userId, tenant);
		model.addAttribute("siteID", siteID.trim());
		return siteID.trim();
	}
}
