/*
 * Saves a report definition built from request parameters into the tenant's database as one
 * transaction. It first inserts a saved_reports row and reads its generated key, and every later
 * write refers to that report ID: access control, the chosen instances and resources in
 * reportInstances, and scope/site/value rows in reporttable_lookup for three parallel parameter
 * groups. Everything is committed together, then the browser is redirected to the report list. Any
 * exception rolls back all writes and sends HTTP 500 if the response is still open.
 */
package sapphire.reports;

import IMSPackage.UserMgmtCheck;
import IMSPackage.connection;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Save_Report extends HttpServlet {
	private static final Log logger = LogFactory.getLog("teckno.log");                             /* for logging purpose */
	private static final long serialVersionUID = 1L;


	/**
	 * GET is handled exactly like POST, so a report can be saved through either method.
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doPost(request, response);
	}

	/**
	 * The JDBC objects are declared before the try so the finally block can close whichever of
	 * them were opened before a failure.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		Connection conn = null;
		Statement st = null, st1 = null;

		PreparedStatement pst = null, pst1 = null, pst2 = null, pst3 = null, pst4 = null, pst5 = null;
		ResultSet rs = null, rs1 = null, rs2 = null;
		String business_event_profile_id = "";
		new UserMgmtCheck();
		try {
			HttpSession session = request.getSession(true);
			String telantName = (String) session.getAttribute("TELANTNAME");
			// The connection is picked by the tenant name stored in the session, and auto-commit
			// is turned off so every insert below commits or rolls back as a unit.
			conn = new connection().getConnection(telantName);
			conn.setAutoCommit(false);
			st = conn.createStatement();
			st1 = conn.createStatement();
			Sapphire sapp = new Sapphire();
			String mysqlTimezone = (String) session.getAttribute("MYSQL_USER_TIMEZONE");
			String username = (String) session.getAttribute("login");
			String title = (request.getParameter("title")).trim();

			// A request whose session has no login is recorded as created by "admin".
			if (username == null)
				username = "admin";

			// Line breaks in the title become spaces and double quotes become single quotes, so a
			// title like say "hi" is stored as say 'hi'.
			title = title.replaceAll("\r", " ");
			title = title.replaceAll("\n", " ");
			if (title.contains("\""))
				title = title.replaceAll("\"", "'");

			String category = request.getParameter("category");
			String desc = request.getParameter("desc");
			String from = request.getParameter("FROM");
			String to = request.getParameter("ToTime");
			request.getParameterValues("model");
			String charttype = request.getParameter("charttype");
			String time = request.getParameter("time");
			String rep_category = new String();
			String move = request.getParameter("move");
			String uinque2 = request.getParameter("unique");
			String[] unique = {};
			// The selections arrive as one comma-separated string; null or blank gives an empty
			// array, so the loops below do nothing and the batch guard sees length 0.
			if (uinque2 == null || uinque2.trim().length() == 0)
				unique = new String[0];
			else
				unique = uinque2.split(",");
			String uniqueRes = request.getParameter("resourceUnique");
			String[] uniqueResource = {};
			if (uniqueRes == null || uniqueRes.trim().length() == 0)
				uniqueResource = new String[0];
			else
				uniqueResource = uniqueRes.split(",");

			if (request.getParameter("businessEventId") != null)
				business_event_profile_id = request.getParameter("businessEventId");
			String unique1 = "";

			String filterBy = request.getParameter("filterBy");
			int reportInsertState = 0;
			String str_table_names = "";
			String reportTemplateFilter = request.getParameter("reporttempletefilter");
			String displayType = request.getParameter("displayType");
			String str_reportCategories = "";
			// The chosen templates are joined with "||&&||", e.g. ["A","B"] gives "A||&&||B". A
			// category containing INV_ or UDF_ is replaced by a template and keeps being replaced
			// only while the new value still contains one of those markers. With exactly one
			// template, the category is always that template.
			String[] reportCategories = request.getParameterValues("reportTemplates");
			if (reportCategories != null) {
				for (int j = 0; j < reportCategories.length; j++) {
					if (j == 0) {
						str_reportCategories = reportCategories[j];
					} else {
						str_reportCategories += "||&&||" + reportCategories[j];
					}
					if (category != null && (category.contains("INV_") || category.contains("UDF_"))) {
						category = reportCategories[j];
					}

				}
				if (reportCategories.length == 1) {
					category = reportCategories[0];
				}
			}

			if (desc.contains("\""))
				desc = desc.replaceAll("\"", "'");

			Date date_created = new Date();
			// Create_Time uses the server's default time zone at minute precision.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String str_date = df.format(date_created);
			// The converted range is split at the comma and its first two parts are joined, e.g.
			// "x,y" gives "x and y". This runs even when FROM is blank, though the value is used
			// only when FROM is set.
			String fromTo = sapp.getSystemTimeZoneDate(mysqlTimezone, from, to, conn);
			String time_date = fromTo.split(",")[0] + " and " + fromTo.split(",")[1];

			// Setting this as default to "All"
			unique1 = "All";
			// ReportCategory is "3" whenever an slareports parameter is present and "0" otherwise;
			// dataType defaults to "0".
			String reportCategory = "0";
			if (request.getParameter("slareports") != null) {
				reportCategory = "3";
			}
			String dataType = "0";
			if (request.getParameter("dataType") != null) {
				dataType = request.getParameter("dataType");
			}
			// For template filter "12" only the text before "=" is kept, e.g. category "Q7=abc"
			// gives ParamID "CustomQuery=Q7" and template GENERIC_BSM_CUSTOM. Charts other than
			// listview store their axis labels as "x||&&||y".
			if (reportTemplateFilter != null && reportTemplateFilter.equals("12")) {
				//Customdashboard
				category = category.split("=")[0];
				unique1 = "CustomQuery=" + category;
				category = "GENERIC_BSM_CUSTOM";
				if (!charttype.equalsIgnoreCase("listview")) {
					str_reportCategories = request.getParameter("xAxisLabel") + "||&&||"
							+ request.getParameter("yAxisLabel");
				}
			}
			

			// Generated keys are requested because the new report's ID is needed by every child
			// row written later.
			pst = conn.prepareStatement(
					"insert into saved_reports(ParamID,ReportTemplete,Report_Type,report_desc,Systems,TimePeriod,Create_Time,Create_By,ReportTitle,FilterBy,ReportCategory,DisplayType, Multiple_ReportTemplate,dataType,OverrideReportID) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS);
			pst.setString(1, unique1);
			pst.setString(2, category);
			pst.setString(3, charttype);
			pst.setString(4, desc);
			pst.setString(5, str_table_names);

			pst.setString(7, str_date);
			pst.setString(8, username);
			pst.setString(9, title);
			pst.setString(10, filterBy);
			pst.setString(11, reportCategory);
			pst.setString(12, displayType);
			pst.setString(13, str_reportCategories);
			pst.setString(14, dataType);
			pst.setString(15, business_event_profile_id);

			// TimePeriod takes the raw "time" parameter when FROM is null, empty or a single
			// space, and otherwise the converted "start and end" range.
			if (from == null || from.equals(" ") || from.equals(""))
				pst.setString(6, time);
			else
				pst.setString(6, time_date);
			reportInsertState = pst.executeUpdate();
			int reportID = 0;
			// If the driver returns no key, reportID stays 0 and the child rows are written
			// against 0.
			rs = pst.getGeneratedKeys();
			if (rs.next()) {
				reportID = rs.getInt(1);
			}
			rs.close();
			pst.close();
			// The access-control call gets the same connection, so any writes it makes through it
			// fall inside this uncommitted transaction.
			Sapphire1.reportsAccessControlOperation(true, reportID, 1, request, conn);
			// inserting the reportInstances and reporttable_lookup for multiple reports

			pst = conn.prepareStatement(
					"insert into reportInstances(ReportID, PollerID, InstanceName,Type) Values(?, ?, ?, ?)");
			// Each entry has the form "pollerId==instance" and becomes a Type 1 row. An "All"
			// entry adds one row with poller 0 and ends the loop, so entries after it are not
			// stored.
			if (unique != null) {
				for (int i = 0; i < unique.length; i++) {
					unique1 = unique[i];
					if (unique1.equalsIgnoreCase("All")) {
						pst.setInt(1, reportID);
						pst.setInt(2, 0);
						pst.setString(3, "All");
						pst.setInt(4, 1);
						pst.addBatch();
						break;
					}
					String[] uniqueArr = unique1.split("==");
					// replace the network adapter alias with its caption
					if(uniqueArr[0].equalsIgnoreCase("3")) {
						pst5 = conn.prepareStatement("select caption from networkadapter n inner join inventorymaster i on i.siteid=n.siteid and i.systemid=n.systemid  where n.alias=? and i.systemID=? ");
						pst5.setString(1, uniqueArr[1].split("\\|\\@\\@\\|")[1]);
						pst5.setString(2, uniqueArr[1].split("\\|\\@\\@\\|")[0]);
						rs2=pst5.executeQuery();
						if(rs2.next()) {
							uniqueArr[1] = uniqueArr[1].split("\\|\\@\\@\\|")[0] + "|@@|"	+ rs2.getString(1);
						}
						rs2.close();
						pst5.close();
					}
					pst.setInt(1, reportID);
					// A poller id that is not numeric throws NumberFormatException, which reaches
					// the catch block and rolls back the saved report.
					pst.setInt(2, Integer.parseInt(uniqueArr[0]));
					pst.setString(3, uniqueArr[1]);
					pst.setInt(4, 1);
					pst.addBatch();
				}
			}

			// Resource entries use the same "id==value" form but are stored as Type 2, with no
			// caption lookup.
			if (uniqueResource != null) {
				for (int i = 0; i < uniqueResource.length; i++) {
					unique1 = uniqueResource[i];
					if (unique1.equalsIgnoreCase("All")) {
						pst.setInt(1, reportID);
						pst.setInt(2, 0);
						pst.setString(3, "All");
						pst.setInt(4, 2);
						pst.addBatch();
						break;
					}
					String[] uniqueArr = unique1.split("==");
					pst.setInt(1, reportID);
					pst.setInt(2, Integer.parseInt(uniqueArr[0]));
					pst.setString(3, uniqueArr[1]);
					pst.setInt(4, 2);
					pst.addBatch();
				}
			}
			// SLA reports always get an extra Type 2 row for poller 21 covering "All".
			if (request.getParameter("slareports") != null) {
				pst.setInt(1, reportID);
				pst.setInt(2, 21);
				pst.setString(3, "All");
				pst.setInt(4, 2);
				pst.addBatch();
			}
			// The one reportInstances statement batches rows from all three sources above and is
			// executed only when at least one of them can have added a row.
			if (unique.length > 0 || uniqueResource.length > 0 || request.getParameter("slareports") != null)
				pst.executeBatch();

			pst.close();
			// site_value, scope_value and node_value are parallel arrays read at the same index.
			// Each scope name is turned into its ScopeID, which is 0 when the name is not in
			// thresholdscope, and the ID is stored as text.
			if (request.getParameterValues("site_value") != null) {
				pst = conn.prepareStatement("SELECT ScopeID FROM thresholdscope where Scope=?");
				pst1 = conn.prepareStatement(
						"insert into reporttable_lookup(ReportID, ScopeID, SiteID, Report_Values) Values(?, ?, ?, ?)");
				String[] siteVals = request.getParameterValues("site_value");
				String[] scopeVals = request.getParameterValues("scope_value");
				String[] paramVals = request.getParameterValues("node_value");
				for (int p = 0; p < siteVals.length; p++) {
					int scope_id = 0;
					pst.setString(1, scopeVals[p]);
					rs1 = pst.executeQuery();
					if (rs1.next()) {
						scope_id = rs1.getInt(1);
					}
					rs1.close();
					pst1.setInt(1, reportID);
					pst1.setString(2, scope_id + "");
					pst1.setString(3, siteVals[p]);
					pst1.setString(4, paramVals[p]);
					pst1.addBatch();
				}
				if (siteVals.length > 0)
					pst1.executeBatch();
				pst.close();
				pst1.close();

			}
			if (request.getParameterValues("rsite_value") != null) {
				String[] siteVals = request.getParameterValues("rsite_value");
				String[] scopeVals = request.getParameterValues("rscope_value");
				String[] paramVals = request.getParameterValues("resource_value");
				pst = conn.prepareStatement("SELECT PollerID FROM pollermaster where PollerType=?");
				pst1 = conn.prepareStatement(
						"SELECT ResourceID FROM resource_details where ResourceName=? and SiteID=?");
				pst2 = conn.prepareStatement("SELECT SlaID FROM sla_master where Name=? and SiteID=?");
				pst3 = conn.prepareStatement("SELECT ScopeID FROM thresholdscope where Scope=?");
				pst4 = conn.prepareStatement(
						"insert into reporttable_lookup(ReportID, ScopeID, SiteID, Report_Values) Values(?,?,?,?)");

				// Scope names are mapped before the ScopeID lookup. "All" and "Site Level" gain a
				// "Resource " prefix, and "Organization Unit Level" becomes "Resource Organization
				// Unit". Poller Level with "Business SLA" stores value "21", and Sla Level turns
				// the SLA name into that site's SlaID.
				for (int p = 0; p < siteVals.length; p++) {
					int scope_id = 0;
					String tempval = "", paramval = "";
					tempval = scopeVals[p];
					paramval = paramVals[p];
					if (tempval.equalsIgnoreCase("All") || tempval.equalsIgnoreCase("Site Level")) {
						tempval = "Resource " + tempval;
					} else if (tempval.equalsIgnoreCase("Poller Level")
							&& paramval.equalsIgnoreCase("Business SLA")) {
						paramval = "21";
					} else if (tempval.equalsIgnoreCase("Organization Unit Level")) {
						tempval = "Resource Organization Unit";
					} else if (tempval.equalsIgnoreCase("Resource Level")) {
					} else if (tempval.equalsIgnoreCase("Sla Level")) {
						pst2.setString(1, paramval);
						pst2.setInt(2, Integer.parseInt(siteVals[p]));
						rs1 = pst2.executeQuery();
						if (rs1.next()) {
							paramval = rs1.getString(1);
						}
						rs1.close();
					}
					pst3.setString(1, tempval);
					rs1 = pst3.executeQuery();
					if (rs1.next()) {
						scope_id = rs1.getInt(1);
					}
					rs1.close();
					pst4.setInt(1, reportID);
					pst4.setString(2, scope_id + "");
					pst4.setString(3, siteVals[p]);
					pst4.setString(4, paramval);
					pst4.addBatch();

				}
				if (siteVals.length > 0)
					pst4.executeBatch();

				pst.close();
				pst1.close();
				pst2.close();
				pst3.close();
				pst4.close();

			}
			if (request.getParameterValues("slasite_value") != null) {
				pst = conn.prepareStatement("SELECT PollerID FROM pollermaster where PollerType=?");
				pst1 = conn.prepareStatement("SELECT SlaID FROM sla_master where Name=? and SiteID=?");
				pst2 = conn.prepareStatement("SELECT ScopeID FROM thresholdscope where Scope=?");
				pst3 = conn.prepareStatement(
						"Select count(ReportID) from reporttable_lookup where ReportID=? and ScopeID=? and siteID=? and Report_Values=?");
				pst4 = conn.prepareStatement(
						"insert into reporttable_lookup(ReportID, ScopeID, SiteID, Report_Values) Values(?,?,?,?)");
				String[] slasiteVals = request.getParameterValues("slasite_value");
				String[] slascopeVals = request.getParameterValues("slascope_value");
				String[] slaparamVals = request.getParameterValues("sla_value");
				// The SLA group uses the same mapping, except that a "Business SLA" scope name is
				// looked up as "Sla Level".
				for (int k = 0; k < slasiteVals.length; k++) {
					int scope_id = 0;
					String tempval = "", paramval = "";
					tempval = slascopeVals[k];
					paramval = slaparamVals[k];
					if (tempval.equalsIgnoreCase("All") || tempval.equalsIgnoreCase("Site Level")) {
						tempval = "Resource " + tempval;
					} else if (tempval.equalsIgnoreCase("Poller Level")
							&& paramval.equalsIgnoreCase("Business SLA")) {
						paramval = "21";
					} else if (tempval.equalsIgnoreCase("Organization Unit Level")) {
						tempval = "Resource Organization Unit";
					} else if (tempval.equalsIgnoreCase("Sla Level")) {
						pst1.setString(1, paramval);
						pst1.setInt(2, Integer.parseInt(slasiteVals[k]));
						rs1 = pst1.executeQuery();
						if (rs1.next()) {
							paramval = rs1.getString(1);
						}
						rs1.close();
					}
					if (tempval.equalsIgnoreCase("Business SLA"))
						tempval = "Sla Level";
					pst2.setString(1, tempval);
					rs1 = pst2.executeQuery();
					// When several thresholdscope rows share the name, the ScopeID of the last row
					// read is used.
					while (rs1.next()) {
						scope_id = rs1.getInt(1);
					}
					rs1.close();
					int count = 0;
					pst3.setInt(1, reportID);
					pst3.setString(2, scope_id + "");
					pst3.setString(3, slasiteVals[k]);
					pst3.setString(4, paramval);
					rs1 = pst3.executeQuery();
					if (rs1.next()) {
						count = rs1.getInt(1);
					}
					rs1.close();
					// Rows are inserted one at a time rather than batched, so the count check also
					// sees rows added earlier in this loop. An identical report/scope/site/value
					// row is therefore never written twice.
					if (count == 0) {
						pst4.setInt(1, reportID);
						pst4.setString(2, scope_id + "");
						pst4.setString(3, slasiteVals[k]);
						pst4.setString(4, paramval);
						pst4.executeUpdate();
					}
				}
				pst.close();
				pst1.close();
				pst2.close();
				pst3.close();
				pst4.close();

			}
			// Commit happens only after every group is written; SLA reports return to the list
			// with the SLAReports=yes flag.
			conn.commit();
			if (request.getParameter("slareports") != null) {
				response.sendRedirect("./Report_List?SLAReports=yes");
			} else {
				response.sendRedirect("./Report_List");
			}

		} catch (Exception e) {
			// The message and each stack frame are logged as separate lines before the rollback is
			// attempted.
			logger.error("Save_Report.java ::" +e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error("---- " +stackTrace[i].toString());
			}
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception re) {
				logger.error("Save_Report.java ::" + re.getMessage());
			}
			// No error is sent if a redirect or other output has already committed the response.
			if (!response.isCommitted())
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			try {
				if (st != null)
					st.close();
				if (st1 != null)
					st1.close();
				if (pst != null)
					pst.close();
				if (pst1 != null)
					pst1.close();
				if (pst2 != null)
					pst2.close();
				if (pst3 != null)
					pst3.close();
				if (pst4 != null)
					pst4.close();
				if (pst5 != null)
					pst5.close();
				if (rs != null)
					rs.close();
				if (rs1 != null)
					rs1.close();
				// Auto-commit is restored before the connection is closed, and the inner finally
				// still closes it if that reset fails. Errors during cleanup are ignored.
				if (conn != null) {
					try {
						conn.setAutoCommit(true);
					} finally {
						conn.close();
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
