/*
 * Answers AJAX requests with HTML fragments (select lists, option groups, inputs and small form
 * tables) filled from the tenant's database. doGet hands over to doPost, which opens one
 * connection for the tenant named in the session and then picks a branch by which request
 * parameter is present. The mail-routing parameter is checked on its own; the remaining parameters
 * form one else-if chain, so at most one of them runs after it. Each branch appends markup to a
 * single buffer, which is written to the response only after the branch finishes, so any exception
 * leaves the body empty and is only logged. The statement, prepared-statement and result-set
 * variables are shared by all branches and are closed again in the finally block along with the
 * connection.
 */
package ajax.servlet;

import IMSPackage.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

import sapphire.reports.GenericNotification;
import sapphire.reports.Sapphire;
import sapphire.reports.ServiceDeskReportsDBUtil;
import sapphire.servicedesk.utils.GetUserData;
import sapphire.ui.SapphireConfigsettings;

/**
 * Keeps no instance state; every value lives in locals of doPost, so concurrent requests on the
 * one servlet instance share nothing through fields.
 */
public class EditableSelectHtml extends HttpServlet {

	/**
	 * Prepares sql and binds each value as a string, in order, to placeholders 1 to n. For
	 * example, prepare(conn, "... where a=? and b=?", "5", "7") binds "5" to the first placeholder
	 * and "7" to the second. The values must match the placeholders in number and order, and the
	 * caller owns the returned statement and must close it.
	 */
	private PreparedStatement prepare(Connection conn, String sql,
			String... values) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(sql);
		// JDBC parameter indexes start at 1, hence i + 1.
		for (int i = 0; i < values.length; i++)
			statement.setString(i + 1, values[i]);
		return statement;
	}

	/**
	 * Hands GET to the POST handler, so both methods return the same fragment for the same
	 * parameters.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		doPost(request, response);
	}

	/**
	 * Builds the fragment for whichever recognised parameter is present; a request carrying none
	 * of them gets the headers and an empty body.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		// Declared outside the try so the finally block can close whatever the last branch left
		// open. Branches reassign rs, pst, rs1 and pst1 freely and close each one before reusing
		// it, and closing an already closed JDBC object again has no effect.
		Connection conn = null;
		Statement st = null;
		Statement st1 = null;
		PreparedStatement pst = null;
		PreparedStatement pst1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;

		// Logger used by the catch and finally blocks to record failures.
		Log logger = LogFactory.getLog("teckno.log");
		try {
			// getSession(true) creates a session when none exists, so the attribute reads below
			// return null instead of failing when the user has no session yet.
			HttpSession session = request.getSession(true);
			String telantName = (String) session.getAttribute("TELANTNAME");
			// The tenant name from the session is passed in to obtain the connection; every query
			// in this method runs on this one connection.
			conn = new connection().getConnection(telantName);
			// st carries the queries that are assembled by string concatenation. It is reused for
			// many consecutive queries, and each of its result sets is closed before the next
			// executeQuery.
			st = conn.createStatement();
			st1 = conn.createStatement();
			// Translator chosen by the session's language key. Only the grid, static grid,
			// calendar event, asset module and asset pre-notification branches call tr on it, so
			// those branches need the key to be present in the map.
			I18n i18n = Sapphire.LANGUAGE_MAP.get((String) session
					.getAttribute("LANGUAGE_UNICODE"));

			// An Expires date of 0 marks the fragment as already expired, so browsers and proxies
			// fetch it again on every AJAX call instead of reusing a cached copy.
			response.setDateHeader("Expires", 0);

			// Declares UTF-8 before any output; the content type is set again just before writing.
			response.setContentType("text/html;charset=utf-8");
			// Collects the generated HTML
			StringBuffer htmlContents = new StringBuffer();

			// Handled separately from the chain below: its select or text box is appended first,
			// and a request that also carries one of the later parameters gets both fragments in
			// one body.
			if (request.getParameter("MailRoutingSelectListParams") != null) {
				// Expects "fieldType,projectID". Fewer than two parts throws an index error, which
				// the outer catch logs, leaving the body empty. For example, "SDFIXED_9,12"
				// selects the category query bound to project 12.
				String[] params = request
						.getParameter("MailRoutingSelectListParams").split(
								"\\,");
				String fieldType = params[0];
				String projectID = params[1];
				String query = "";
				boolean fieldTypeSelect = true;
				boolean paramExists = false;
				// Each recognised field type maps to a query that returns the same column twice,
				// so every option's value equals its label. paramExists marks the queries that
				// carry a single placeholder for the project ID. Type matching ignores case.
				if (fieldType.equalsIgnoreCase("SDFIXED_1")
						|| fieldType.equalsIgnoreCase("ASSETFIXED_1")) {
					// These location types, like the department types and SDFIXED_4 below, read
					// the whole table without a project filter, so projectID is not bound for
					// them.
					query = "Select locationname,locationname from servicedesklocationmaster";
				} else if (fieldType.equalsIgnoreCase("SDFIXED_2")
						|| fieldType.equalsIgnoreCase("ASSETFIXED_2")) {
					query = "Select departmentname,departmentname from departmentmaster";
				} else if (fieldType.equalsIgnoreCase("SDFIXED_3")) {
					// Source filters are per project, so this type binds projectID.
					query = "select filtername,filtername from sd_sourcefilter where projectid =?";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_4")) {
					query = "select assetnumber,assetnumber from assetmaster";
				} else if (fieldType.equalsIgnoreCase("SDFIXED_9")) {
					query = "select categoryname,categoryname from sd_categorymaster where projectid =?";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_10")) {
					query = "select subcategoryname,subcategoryname from sd_subcategorymaster where projectid =?";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_11")) {
					query = "select servicename,servicename from sd_service where projectid =?";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_13")) {
					// The three dependent-field types differ only in the two module IDs they join
					// on. Each groups by DependentFieldID, so a field reached through several
					// subcategories is listed once.
					query = "SELECT DependentFieldName,DependentFieldName FROM sd_dependent_master dm,sd_onaction sdo,sd_subcategorymaster sm where dm.ModuleID=1 and dm.Status=0 and dm.DependentFieldID=sdo.ValuesToLoad and sdo.ModuleID=4 and sdo.LoadOn=sm.SubCategoryId and sm.Status=0 and sm.ProjectID=? group by DependentFieldID";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_14")) {
					query = "SELECT DependentFieldName,DependentFieldName FROM sd_dependent_master dm,sd_onaction sdo,sd_subcategorymaster sm where dm.ModuleID=2 and dm.Status=0 and dm.DependentFieldID=sdo.ValuesToLoad and sdo.ModuleID=5 and sdo.LoadOn=sm.SubCategoryId and sm.Status=0 and sm.ProjectID=? group by DependentFieldID";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_15")) {
					query = "SELECT DependentFieldName,DependentFieldName FROM sd_dependent_master dm,sd_onaction sdo,sd_subcategorymaster sm where dm.ModuleID=3 and dm.Status=0 and dm.DependentFieldID=sdo.ValuesToLoad and sdo.ModuleID=6 and sdo.LoadOn=sm.SubCategoryId and sm.Status=0 and sm.ProjectID=? group by DependentFieldID";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_16")) {
					// Lists active users holding the named project role in the project, one row
					// per user through the GROUP BY, sorted by full name. SDFIXED_30 below runs
					// the same query for the Technician role.
					query = "SELECT usermgmt_master.FullName,usermgmt_master.FullName FROM userdetails,usermgmt_master,groupdetail,sd_project_roles_details sprd,sd_project_roles spr where userdetails.UserID=usermgmt_master.UserID and userdetails.UserStatus=0 and usermgmt_master.UserID=groupdetail.UserID and userdetails.UserID = sprd.UserID and spr.ProjectRoleID = sprd.ProjectRoleID and spr.ProjectID=? and spr.RoleName='Approval Manager' group by userdetails.UserID order by usermgmt_master.FullName";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_17")) {
					query = "select sw.workGroupName, sw.workGroupName from Sd_Workgroupmaster sw where sw.workGroupStatus=0 and sw.projectId=? order by sw.workGroupName";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_31")) {
					// SDFIXED_31, 32 and 33 read sd_uip_master with type 1, 2 and 3 respectively;
					// DISTINCT drops repeated names.
					query = "select distinct name,name from sd_uip_master sup inner join sd_uip_details sud on sup.Id = sud.Id where sup.projectid =? and sup.status =0 and sup.type=1 and sud.parameterID=1";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_30")) {
					query = "SELECT usermgmt_master.FullName,usermgmt_master.FullName FROM userdetails,usermgmt_master,groupdetail,sd_project_roles_details sprd,sd_project_roles spr where userdetails.UserID=usermgmt_master.UserID and userdetails.UserStatus=0 and usermgmt_master.UserID=groupdetail.UserID and userdetails.UserID = sprd.UserID and spr.ProjectRoleID = sprd.ProjectRoleID and spr.ProjectID=? and spr.RoleName='Technician' group by userdetails.UserID order by usermgmt_master.FullName";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_32")) {
					query = "select distinct name,name from sd_uip_master sup inner join sd_uip_details sud on sup.Id = sud.Id where sup.projectid =? and sup.status =0 and sup.type=2 and sud.parameterID=1";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_33")) {
					query = "select distinct name,name from sd_uip_master sup inner join sd_uip_details sud on sup.Id = sud.Id where sup.projectid =? and sup.status =0 and sup.type=3 and sud.parameterID=1";
					paramExists = true;
				} else if (fieldType.equalsIgnoreCase("SDFIXED_0")) {
					// Only the active SLA rule names of the project, each listed once.
					query = "select distinct Name,Name from escalation_details where ProjectID=? and IsSLARuleActive=1";
					paramExists = true;
				} else {
					// Any other field type gets a free-text box with the same name and id as the
					// select, so the page reads fieldvalue1 the same way whichever control it
					// received.
					fieldTypeSelect = false;
					htmlContents
							.append("<input type='text' name='fieldvalue1' style='width: 250px;' id='fieldvalue1' />");
				}

				if (fieldTypeSelect) {
					// The leading option has value 0 and is preselected, so a form submitted
					// without a choice sends 0.
					htmlContents
							.append("<select name='fieldvalue1' id='fieldvalue1' style=\"width: 250px;\" ><option value='0' selected >"
									+ "-- Choose --" + "</option>");
					// Queries without a placeholder leave projectID unbound; only those flagged by
					// paramExists bind it as parameter 1.
					pst = conn.prepareStatement(query);
					if (paramExists) {
						pst.setString(1, projectID);
					}
					rs = pst.executeQuery();
					// Column 1 becomes the option value and column 2 the label. Because both are
					// the same column here, a location named Annex yields an option whose value
					// and text are both Annex.
					while (rs.next())
						htmlContents.append("<option value='"
								+ rs.getString(1)
								+ "' >"
								+ rs.getString(2)
								+ "</option>");
					rs.close();
					pst.close();
					// The closing tag is appended only when the select was opened, so the text-box
					// case stays a single element.
					htmlContents.append("</select>");
				}
			}

			if (request.getParameter("AssetSelectListParams") != null) {

				// Expects "impactedAsset,projectID,serviceID". All three parts are required, so a
				// shorter value throws into the outer catch.
				String[] params = request
						.getParameter("AssetSelectListParams").split("\\,");
				String ImpactedAsset = params[0];
				String projectID = params[1];
				String serviceID = params[2];

				// Default exclusion list, replaced below by the configured value for this service
				// and project.
				String BlockedAssets = "0";
				String query = "";
				Sapphire Sapobj = new Sapphire();

				htmlContents
						.append("<div><select name='AssetNumberEditable' id='AssetNumberEditable' ><option value='' selected >------choose------</option>");

				// The configured blocked item types are spliced into a NOT IN list, so the setting
				// is expected to be a comma-separated list of IDs such as 4,9.
				BlockedAssets = new SapphireConfigsettings().getSettingValue(
						"SERVICEDESK_BLOCKED_ASSETS", serviceID, projectID,
						telantName);
				// Check User is privileged for Site
				String SiteAccess = Sapobj.getSiteAccess(
						(String) session.getAttribute("LOGGEDUSERID"),
						telantName);

				// The impacted-asset flag mainly changes which name labels each option. "1" uses
				// the asset number of assets whose item type belongs to asset module 0. "2" uses
				// the inventory host name of assets linked to a system. Any other value uses the
				// system name. Every variant returns the same five-column shape, ordered by the
				// label, with active, unarchived assets only.
				if (ImpactedAsset.equalsIgnoreCase("1"))
					query = "Select AssetNumber,Location,Department,am.SiteID, am.assetid from assetmaster am,assetitemtype_master where am.ItemTypeID=assetitemtype_master.ItemTypeID and assetitemtype_master.AssetModule_ID=0 and am.ItemTypeID not in("
							+ BlockedAssets
							+ ") and am.SiteID not in("
							+ SiteAccess
							+ ") and am.status=0 and am.IsArchived=0 order by AssetNumber";
				else if (ImpactedAsset.equalsIgnoreCase("2"))
					query = "Select im.HostName,am.Location,am.Department,im.SiteID, am.assetid from inventorymaster im,assetmaster am where im.SystemID=am.SystemID and im.SiteID=am.SiteID and am.SystemID !=0 and am.ItemTypeID not in ("
							+ BlockedAssets
							+ ") and am.SiteID not in("
							+ SiteAccess
							+ ") and am.status=0 and am.IsArchived=0 order by im.HostName";
				else
					query = "Select SystemName,Location,Department,SiteID, assetid from assetmaster where ItemTypeID not in ("
							+ BlockedAssets
							+ ") and SiteID not in("
							+ SiteAccess
							+ ") and status=0 and IsArchived=0 order by SystemName";
				int i = 0;
				// Runs on the plain statement because the query is assembled by concatenation.
				rs = st.executeQuery(query);
				while (rs.next()) {
					// The value packs the site ID and asset ID with the |@@| separator, so site 3
					// and asset 41 give 3|@@|41. The label is column 1, as chosen above.
					htmlContents.append("<option value='" + rs.getString(4)
							+ "|@@|" + rs.getString(5) + "' >"
							+ rs.getString(1) + "</option>");
					i++;
				}
				rs.close();
				htmlContents.append("</select></div>");

			} else if (request.getParameter("UsersSelectListParams") != null) {

				// Expects "projectID[,selectedUserID[,changeUser[,problemID]]]". Missing trailing
				// parts keep the defaults set below, so only the project ID is required.
				String[] params = request
						.getParameter("UsersSelectListParams").split("\\,");
				String projectID = params[0];
				// -1 is the default preselection, used when the request names no user.
				String selectedUserID = "-1";
				String changeUser = "";
				String problemID = "0";
				String roleQuery = "";
				String workGroupQuery = "";
				String stateInputValue = "";
				String stateID = "0";
				int roleFilterExists = 0;
				String loggedInUserID = (String) session
						.getAttribute("LOGGEDUSERID");

				if (params.length > 1)
					selectedUserID = params[1];
				if (params.length > 2)
					changeUser = params[2];
				if (params.length > 3)
					problemID = params[3];

				// Owner maps to the Technician role and Approval Manager to its own role; each
				// also names the state input label looked up in sd_states_fixedfields. Any other
				// value leaves both empty.
				if (changeUser.trim().equalsIgnoreCase("Owner")) {
					roleQuery = "Technician";
					stateInputValue = "User ID";
				} else if (changeUser.trim()
						.equalsIgnoreCase("Approval Manager")) {
					roleQuery = "Approval Manager";
					stateInputValue = "App ID";
				}

				String query = "";
				// Collects bind values in placeholder order; each query variant below adds exactly
				// the values its SQL needs.
				List queryParams = new ArrayList();
				htmlContents
						.append("<div><select name='UsersListEditable' id='UsersListEditable'"
								+ " ><option value='' selected >------choose------</option>");
				// Owner and Approval Manager both go through three lookups on the request: its
				// work group, the latest qualifying state, and whether that state restricts roles.
				if (changeUser.trim().equalsIgnoreCase("Owner")
						|| changeUser.trim()
								.equalsIgnoreCase("Approval Manager")) {

					// Reads the request's group. A group other than "0" appends a UNION that also
					// offers holders of the chosen role assigned to that work group, and that
					// UNION carries one placeholder for the problem ID.
					pst = prepare(conn,
							"select groupid from sd_servicereqmaster where problemid=?",
							problemID);
					rs = pst.executeQuery();
					if (rs.next()) {
						if (!rs.getString(1).equalsIgnoreCase("0")) {
							workGroupQuery = " UNION  select distinct sprd.userid, um.FullName, um.LocationID, um.DepartmentID  from sd_servicereqmaster srm, sd_workgroupdetails wd,  sd_project_roles spr,sd_project_roles_details sprd,  usermgmt_master um, userdetails ud  where srm.problemid=?"
									+ " and wd.workgroupid=srm.groupid and wd.workgrouptype=6  and wd.workgroupvalue=spr.projectroleid and spr.projectroleid=sprd.projectroleid and spr.RoleName='"
									+ roleQuery
									+ "'  and sprd.userid=um.userid  and um.userid=ud.userid and ud.userstatus=0";
						}
					}
					rs.close();
					pst.close();
					// Finds the most recent State change in the request's history whose new state
					// has a fixed-field input with the chosen label. The descending order and
					// LIMIT 1 pick the newest history row, and stateID stays "0" when none
					// matches.
					pst = prepare(conn,
							"Select sh.NewStateID from sd_servicerequest_history sh where problemid=?"
							+ " and Parameter='State' "
							+ " and ifnull((select InputId from sd_states_fixedfields sf where sf.stateid=sh.newstateid and Input='"
							+ stateInputValue
							+ "') ,0) > 0  order by historyid desc limit 1",
							problemID);
					rs = pst.executeQuery();
					if (rs.next())
						stateID = rs.getString(1);
					rs.close();
					pst.close();

					// A state counts as role-restricted when it has a role row whose value is not
					// 'All'; roleFilterExists records just that yes or no.
					rs = st.executeQuery("Select StateID from sd_state_roles where StateID="
							+ stateID
							+ " and Parameter=1 and ParameterValue<>'All'");
					if (rs.next())
						roleFilterExists = 1;
					rs.close();

					// IF state has roles assigned to it ,then they need to be
					// populated, else, based on project roles and groups
					// assignment
					if (roleFilterExists == 1)
						query = "Select DISTINCT um.UserID, um.FullName, um.LocationID, um.DepartmentID from sd_state_roles sr,sd_project_roles_details sprd,usermgmt_master um,userdetails ud where "
								+ " sr.StateId="
								+ stateID
								+ " and sr.Parameter=1 and sr.ParameterValue<>'All' and sr.ParameterValue=sprd.ProjectRoleID and sprd.UserID=ud.UserID and ud.UserStatus=0 and ud.UserID=um.UserID "
								+ workGroupQuery;
					else {
						// Without a state restriction, the list holds active users who share the
						// chosen role with the logged-in user in this project, and projectID is
						// the first bound value. The role-filtered query above has no placeholder
						// of its own, so it binds nothing before the UNION.
						query = " select distinct um.UserID, um.FullName, um.LocationID, um.DepartmentID  from sd_project_roles_details sprd, sd_project_roles spr, sd_project_roles_details sprd1, usermgmt_master um, userdetails ud  where spr.projectroleid=sprd.projectroleid and sprd.userid="
								+ loggedInUserID
								+ " and spr.projectid=?"
								+ " and spr.RoleName='"
								+ roleQuery
								+ "'  and sprd1.projectroleid=spr.projectroleid and sprd1.userid=um.userid and um.userid=ud.userid and ud.userstatus=0 "
								+ workGroupQuery;
						queryParams.add(projectID);
					}
					// The UNION's placeholder comes last in the SQL, so the problem ID is added
					// last. Without a state restriction and with group 5, for example, the values
					// are [projectID, problemID].
					if (workGroupQuery.length() > 0)
						queryParams.add(problemID);
				} else if (changeUser.trim().equalsIgnoreCase(
						"MultiApproval Manager")) {
					// Lists every active approval manager of the project, one row per user through
					// the GROUP BY; the request and its state play no part.
					query = "SELECT ud.UserID, um.FullName , um.LocationID, um.DepartmentID FROM userdetails ud,usermgmt_master um,sd_project_roles_details srd,sd_project_roles sr where ud.UserStatus=0 and ud.UserID=um.UserID and ud.UserID=srd.UserID and srd.UserID=um.UserID and RoleName='Approval Manager' "
							+ " and srd.ProjectRoleID=sr.ProjectRoleID and sr.ProjectID=?"
							+ " group by ud.UserID order by um.FullName";
					queryParams.add(projectID);
				} else {
					// roleQuery is empty here, so the filter keeps every active user who holds any
					// role in the project.
					String subQuery = "userdetails.UserID=sprd.userid and sprd.ProjectRoleID=spr.ProjectRoleID and  spr.ProjectID=?"
							+ " " + roleQuery;
					query = "SELECT distinct userdetails.UserID, FullName, LocationID, DepartmentID FROM usermgmt_master,userdetails, sd_project_roles_details sprd, sd_project_roles spr where userdetails.UserID=usermgmt_master.UserID and userdetails.UserStatus=0 and "
							+ subQuery + " order by FullName";
					queryParams.add(projectID);
				}

				// Turns the collected values into the varargs array; an empty list binds nothing,
				// which fits a query without placeholders.
				pst = prepare(conn, query, (String[]) queryParams
						.toArray(new String[queryParams.size()]));
				rs = pst.executeQuery();
				while (rs.next()) {
					String userID = rs.getString(1);
					// A case-insensitive match on the requested user ID preselects that option.
					// The value joins user ID, location ID and department ID with |@@|, for
					// example 17|@@|2|@@|5.
					if (selectedUserID.equalsIgnoreCase(userID))
						htmlContents.append("<option value='" + userID + "|@@|"
								+ rs.getString(3) + "|@@|" + rs.getString(4)
								+ "' selected>" + rs.getString(2) + "</option>");
					else
						htmlContents.append("<option value='" + userID + "|@@|"
								+ rs.getString(3) + "|@@|" + rs.getString(4)
								+ "' >" + rs.getString(2) + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select></div>");

			} else if (request.getParameter("MultiApprovalManagersList") != null) {

				// Expects "count,=projectID,=stateID", split on the literal ",=" pair. For
				// example, "3,=12,=40" asks for three approver panels for state 40 of project 12.
				int noOfManagers = 0;
				String projectID = "-1";
				String stateId = "";
				String appRuleId = "0";

				// Any parse or lookup failure is swallowed here. A bad count leaves noOfManagers
				// at 0, so nothing is rendered; a failure after the count was read leaves
				// appRuleId at "0".
				try {
					String[] listArr = request.getParameter(
							"MultiApprovalManagersList").split("\\,\\=");
					noOfManagers = Integer.parseInt(listArr[0]);
					projectID = listArr[1];
					stateId = listArr[2];
					int noOfApp = 0;
					pst = prepare(conn,
							"select AppRuleID,NoOfApp from sd_multiapproval_master where StateID=?",
							stateId);
					rs = pst.executeQuery();
					// If several rules exist for the state, the last row read decides the rule ID.
					while (rs.next()) {
						appRuleId = rs.getString(1);
						noOfApp = rs.getInt(1);
					}
					rs.close();
					pst.close();
				} catch (Exception e) {
				}

				// A count of zero or less renders nothing for this branch.
				if (noOfManagers > 0) {
					String inputText = "Select Approval Manager";
					htmlContents
							.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
					// Builds one bordered panel per approval order 1..count. Each setting below is
					// read from sd_multiapproval_details by order, input type and rule; the last
					// row found is kept, and a default applies when there is none. The input types
					// are 1 role, 2 user ID, 3 caption, 4 approve label, 5 reject label and 6
					// editable flag.
					for (int i = 1; i <= noOfManagers; i++) {
						htmlContents.append("<tr><td colspan='2'>");
						htmlContents.append("<div id='xsnazzy'>");
						htmlContents
								.append("<div class='networkheader' style='width :100px'>");
						htmlContents.append("<font class='hinnerfont'>"
								+ "App Manager" + i + "</font>");
						htmlContents
								.append("<span class='sinnerfont1'></span>");
						htmlContents
								.append("<span class='sinnerfont2'></span>");
						htmlContents.append("</div>");
						htmlContents
								.append("<b class='xtop'><b class='xb1'></b><b class='xb2'></b><b class='xb3'></b><b class='xb4'></b></b>");
						htmlContents.append("<div class='xboxcontent'>");
						htmlContents
								.append("<table border='0' width='99%' align='center' cellpadding='0' cellspacing='0'>");
						htmlContents
								.append("<tr><td colspan='2' class='mtoptablebotfull'><table border='0' width='100%' align='center' cellpadding='0' cellspacing='0'>");

						// Fetch Roles form DB
						String roleId = "All";
						// The role defaults to All, which preselects the All option when no role
						// was stored.
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=1 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							roleId = rs.getString(1);
						}
						rs.close();

						htmlContents
								.append("<tr><td colspan='2' height='30'><table width='100%' cellspacing='0' cellpadding='0'><tr><td class='domains' align='right' width='15%'>"
										+ "Roles" + "&nbsp;&nbsp;</td>");

						// Field ids and names carry the order number, such as roles2 for the
						// second approver, so the submitted form can be read back per order.
						htmlContents
								.append("<td class='domains' width='25%'><select id='roles"
										+ i
										+ "' name='roles"
										+ i
										+ "' class='mcopy' style='width:170' onchange='resetValues("
										+ i + ")'>");

						if (roleId.equalsIgnoreCase("All"))
							htmlContents
									.append("<option value='All' selected>All</option>");
						else
							htmlContents
									.append("<option value='All'>All</option>");
						// Offers every Approval Manager role of the project. The stored role ID,
						// compared without case, decides which option is preselected.
						pst = prepare(conn,
								"select ProjectRoleID,RoleDisplayName from sd_project_roles where projectid=?"
								+ " and RoleName = 'Approval Manager'", projectID);
						rs = pst.executeQuery();
						while (rs.next()) {
							if (roleId.equalsIgnoreCase(rs.getString(1)))
								htmlContents.append("<option value='"
										+ rs.getString(1) + "' selected>"
										+ rs.getString(2) + "</option>");
							else
								htmlContents.append("<option value='"
										+ rs.getString(1) + "'>"
										+ rs.getString(2) + "</option>");
						}
						rs.close();
						pst.close();
						htmlContents.append("</select></td>");

						// Fetch Selected User ID to show in text area

						String appId = "";
						String appName = "";
						// The stored approver user ID goes into the hidden approvalManagerValue
						// field; an empty ID skips the name lookup.
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=2 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							appId = rs.getString(1);
						}
						rs.close();
						if (!appId.equalsIgnoreCase("")) {
							rs = st.executeQuery("SELECT FullName FROM usermgmt_master where UserID="
									+ appId);
							while (rs.next()) {
								appName = rs.getString(1);
							}
							rs.close();
						}
						// The text div is written empty for each order; only the hidden field
						// below carries the stored user.
						htmlContents
								.append("<td class='domains' width='15%' align='right'>"
										+ "Users"
										+ "&nbsp;&nbsp;</td><td class='domains'>"
										+ "<div id='approvalManagerText"
										+ i
										+ "'></div>");

						htmlContents
								.append("<input type='hidden' id='approvalManagerValue"
										+ i
										+ "' name='approvalManagerValue"
										+ i + "' value='" + appId + "'/></td>");
						htmlContents.append("</tr></table></td></tr>");

						// Caption, approve label and reject label fall back to the defaults
						// written here when no row exists for this order.
						String appCaption = "Select Approval Manager";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=3 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							appCaption = rs.getString(1);
						}
						rs.close();

						// Include text box for app caption
						htmlContents
								.append("<tr><td class='domains' width='15%' height='30' align='right'>"
										+ "Caption"
										+ "&nbsp;&nbsp;</td><td class='domains'>"
										+ "<input type='text' class='mcopy' id='appCaption"
										+ i
										+ "' name='appCaption"
										+ i
										+ "' size='30' value='"
										+ appCaption
										+ "' /></td></tr>");

						String appLabel = "Approve";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=4 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							appLabel = rs.getString(1);
						}
						rs.close();

						String rejLabel = "Reject";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=5 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							rejLabel = rs.getString(1);
						}
						rs.close();
						htmlContents
								.append("<tr><td colspan='2' class='domains' height='30'><table width='100%' cellspacing='0' cellpadding='0'><tr><td class='domains' width='15%' align='right'>"
										+ "Approve Label"
										+ "&nbsp;&nbsp;</td>");
						htmlContents
								.append("<td class='domains' width='25%'><input type='text' id='approveLabel"
										+ i
										+ "' class='mcopy' name='approveLabel"
										+ i
										+ "' size='30' value='"
										+ appLabel + "' /></td>");
						htmlContents
								.append("<td class='domains' width='15%' align='right'>"
										+ "Reject Label"
										+ "&nbsp;&nbsp;</td><td class='domains'>"
										+ "<input type='text' class='mcopy' size='30' id='rejectLabel"
										+ i
										+ "' name='rejectLabel"
										+ i
										+ "' value='" + rejLabel + "'/></td>");
						htmlContents.append("</tr></table></td></tr>");

						// The editable flag defaults to "1", so an approver without a stored flag
						// gets a checked box; any value other than 1 leaves it unchecked.
						String editlabel = "1";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=6 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							editlabel = rs.getString(1);
						}
						rs.close();

						if (editlabel.equalsIgnoreCase("1"))
							editlabel = "checked";
						else
							editlabel = "";
						htmlContents
								.append("<tr><td class='domains' width='15%' height='30' align='right'>"
										+ "Is Editable"
										+ "&nbsp;&nbsp;</td><td class='domains'>"
										+ "<input type='checkbox' id='isEditable"
										+ i
										+ "' name='isEditable"
										+ i
										+ "'value='1' " + editlabel + "/></td></tr>");

						htmlContents.append("</table></td></tr>");
						htmlContents.append("</table>");
						htmlContents.append("</div>");
						htmlContents
								.append("<b class='xbottom'><b class='xb4'></b><b class='xb3'></b><b class='xb2'></b><b class='xb1'></b></b>");
						htmlContents.append("</div>");
						htmlContents.append("</td></tr>");
					}
					htmlContents.append("</table>");
				}

			} else if (request.getParameter("RuntimeMultiApprovalManagersList") != null) {

				// Same ",=" format as the configuration branch, but renders the form used while
				// filling in approvers. The stored settings decide the defaults and whether the
				// role can be changed.
				int noOfManagers = 0;
				String projectID = "-1";
				String stateId = "";
				String appRuleId = "0";

				// Errors are swallowed as above: a bad count renders nothing, and a failed rule
				// lookup leaves the rule ID at "0".
				try {
					String[] listArr = request.getParameter(
							"RuntimeMultiApprovalManagersList").split("\\,\\=");
					noOfManagers = Integer.parseInt(listArr[0]);
					projectID = listArr[1];
					stateId = listArr[2];
					pst = prepare(conn,
							"select AppRuleID from sd_multiapproval_master where StateID=?",
							stateId);
					rs = pst.executeQuery();
					while (rs.next()) {
						appRuleId = rs.getString(1);
					}
					rs.close();
					pst.close();
				} catch (Exception e) {
				}

				if (noOfManagers > 0) {
					htmlContents
							.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
					// One row per approval order; settings are read per order with the same input
					// types as the configuration panels.
					for (int i = 1; i <= noOfManagers; i++) {
						String roleId = "All";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=1 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							roleId = rs.getString(1);
						}
						rs.close();

						String isEditable = "1";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=6 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							isEditable = rs.getString(1);
						}
						rs.close();
						// Here only a stored "0" disables the role select; the default "1" and any
						// other value leave it enabled. The resulting word also travels in the
						// hidden approvalManagerEditable field.
						if (isEditable.equalsIgnoreCase("0"))
							isEditable = "disabled";
						else
							isEditable = "";
						htmlContents
								.append("<tr><td colspan='2' height='30'><table width='100%' cellspacing='0' cellpadding='0'><tr><td class='formtext' align='right' width='15%'>"
										+ "Roles" + "&nbsp;</td>");

						htmlContents
								.append("<td class='formfield' width='25%'><select id='roles"
										+ i
										+ "' name='roles"
										+ i
										+ "' class='mcopy' style='width:170' onchange='resetValues("
										+ i + ")' " + isEditable + ">");

						if (roleId.equalsIgnoreCase("All"))
							htmlContents
									.append("<option value='All' selected>All</option>");
						else
							htmlContents
									.append("<option value='All'>All</option>");
						// Same role list as the configuration panel, ordered by display name, with
						// the stored role preselected.
						pst = prepare(conn,
								"select ProjectRoleID,RoleDisplayName from sd_project_roles where projectid=?"
								+ " and RoleName = 'Approval Manager' order By RoleDisplayName",
								projectID);
						rs = pst.executeQuery();
						while (rs.next()) {
							if (roleId.equalsIgnoreCase(rs.getString(1)))
								htmlContents.append("<option value='"
										+ rs.getString(1) + "' selected>"
										+ rs.getString(2) + "</option>");
							else
								htmlContents.append("<option value='"
										+ rs.getString(1) + "'>"
										+ rs.getString(2) + "</option>");
						}
						rs.close();
						pst.close();
						htmlContents.append("</select></td>");

						// Fetch Caption and Selected User ID to show in text
						// area
						String appCaption = "Select Approval Manager";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=3 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							appCaption = rs.getString(1);
						}
						rs.close();

						String appId = "";
						String appName = "";
						rs = st.executeQuery("SELECT InputValue FROM sd_multiapproval_details where AppOrder="
								+ i + " and InputType=2 and AppRuleID=" + appRuleId);
						while (rs.next()) {
							appId = rs.getString(1);
						}
						rs.close();
						if (!appId.equalsIgnoreCase("")) {
							rs = st.executeQuery("SELECT FullName FROM usermgmt_master where UserID="
									+ appId);
							while (rs.next()) {
								appName = rs.getString(1);
							}
							rs.close();
						}
						// The stored caption labels the row with a required-field star. The
						// approver's name and ID, plus the caption, go out in hidden fields for
						// the page.
						htmlContents
								.append("<td class='formtext' width='25%' align='right'>"
										+ appCaption
										+ "<font color='red'>*</font>"
										+ "&nbsp;</td><td class='formfield'>"
										+ "<div id='approvalManagerText"
										+ i
										+ "'></div><input type='hidden' id='approvalManagerName"
										+ i
										+ "' name='approvalManagerName"
										+ i
										+ "' value='"
										+ appName + "'/>");
						htmlContents
								.append("<input type='hidden' id='approvalManagerCaption"
										+ i
										+ "' name='approvalManagerCaption"
										+ i
										+ "' value='"
										+ appCaption
										+ "' />");
						htmlContents
								.append("<input type='hidden' id='approvalManagerValue"
										+ i
										+ "' name='approvalManagerValue"
										+ i
										+ "' value='"
										+ appId
										+ "'/>"
										+ "<input type='hidden' id='approvalManagerEditable"
										+ i
										+ "' name='approvalManagerEditable"
										+ i + "' value='" + isEditable + "'/>"
										+ "</td>");
						htmlContents.append("</tr></table></td></tr>");
					}
					htmlContents.append("</table>");
				}

			} else if (request.getParameter("submittedUser") != null) {

				// Expects "projectID||scope", and the scope part is required. Only allRequests
				// fetches the location and department privilege lists; other scopes keep "All",
				// which adds no filter.
				String[] paramValues = request.getParameter("submittedUser")
						.split("\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String locationPrivilege = new String("All");
				String departmentPrivilege = new String("All");
				String locationids = new String("0");
				String departmentids = new String("0");
				String locCondition = "";
				String deptCondition = "";
				int privilegeFlag = 0;
				String privilegeID = "0";

				if (paramValues[1].trim().equalsIgnoreCase("allRequests")) {
					locationPrivilege = new GetUserData().getAccessPrivilegeList(
							userID, projectID, 1, telantName);
					departmentPrivilege = new GetUserData().getAccessPrivilegeList(
							userID, projectID, 2, telantName);
				} else if (paramValues[1].trim().equalsIgnoreCase(
						"myWorkGroupRequests")) {
				}

				// Privilege "0" restricts the list to the logged-in user's own location, read from
				// the user record, and keeps "0" if the record is missing. Any other value except
				// All is used as the ID list itself, so "4,7" gives "and um.LocationID in(4,7)".
				if (locationPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT LocationID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						locationids = rs.getString(1);
					rs.close();
					locCondition = "and um.LocationID in(" + locationids + ")";
				} else if (!locationPrivilege.trim().equalsIgnoreCase("All")) {
					locationids = locationPrivilege;
					locCondition = "and um.LocationID in(" + locationids + ")";
				}

				// Departments follow the same three cases as locations.
				if (departmentPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT DepartmentID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						departmentids = rs.getString(1);
					rs.close();
					deptCondition = "and um.DepartmentID in(" + departmentids
							+ ")";
				} else if (!departmentPrivilege.trim().equalsIgnoreCase("All")) {
					departmentids = departmentPrivilege;
					deptCondition = "and um.DepartmentID in(" + departmentids
							+ ")";
				}

				// A multi-select whose preselected All option stands for no user filter.
				htmlContents
						.append("<select id='submittedUser' name='submittedUser' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				// The location and department conditions are spliced in before the project
				// placeholder, so projectID remains the only bound value. GROUP BY keeps one row
				// per user even when a user holds several project roles.
				pst = prepare(conn, "SELECT um.UserID,um.FullName FROM usermgmt_master um,userdetails ud,sd_project_roles rm, sd_project_roles_details rd where ud.UserID=um.UserID "
						+ locCondition
						+ " "
						+ deptCondition
						+ " and um.UserID = rd.UserID and um.UserID=ud.UserID and ud.UserStatus=0 and rd.ProjectRoleID=rm.ProjectRoleID and rm.ProjectID=?"
						+ " group by um.UserID order by um.FullName", projectID);
				rs = pst.executeQuery();

				while (rs.next()) {
					String userId = rs.getString(1);
					String userName = rs.getString(2);
					htmlContents.append("<option value=" + userId + ">"
							+ userName + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("owner") != null) {

				// Same "projectID||scope" format and privilege filtering as the submitted-user
				// list.
				String[] paramValues = request.getParameter("owner").split(
						"\\|\\|");
				String projectID = paramValues[0];
				// The per-project setting must parse as an integer; a non-numeric value throws
				// into the outer catch, and the body stays empty.
				int serviceDeskUserFlag = Integer
						.parseInt(new SapphireConfigsettings().getSettingValue(
								"SERVICEDESK_ALL_REQUEST_FLAG", "0", projectID,
								telantName));
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String locationPrivilege = new String("All");
				String departmentPrivilege = new String("All");
				String locationids = new String("0");
				String departmentids = new String("0");
				String locCondition = "";
				String deptCondition = "";
				int privilegeFlag = 0;
				String privilegeID = "0";

				if (paramValues[1].trim().equalsIgnoreCase("allRequests")) {
					locationPrivilege = new GetUserData().getAccessPrivilegeList(
							userID, projectID, 1, telantName);
					departmentPrivilege = new GetUserData().getAccessPrivilegeList(
							userID, projectID, 2, telantName);
				} else if (paramValues[1].trim().equalsIgnoreCase(
						"myWorkGroupRequests")) {
				}

				if (locationPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT LocationID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						locationids = rs.getString(1);
					rs.close();
					locCondition = "and um.LocationID in(" + locationids + ")";
				} else if (!locationPrivilege.trim().equalsIgnoreCase("All")) {
					locationids = locationPrivilege;
					locCondition = "and um.LocationID in(" + locationids + ")";
				}

				if (departmentPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT DepartmentID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						departmentids = rs.getString(1);
					rs.close();
					deptCondition = "and um.DepartmentID in(" + departmentids
							+ ")";
				} else if (!departmentPrivilege.trim().equalsIgnoreCase("All")) {
					departmentids = departmentPrivilege;
					deptCondition = "and um.DepartmentID in(" + departmentids
							+ ")";
				}

				htmlContents
						.append("<select id='owner' name='owner' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				String query = "";
				// With the flag at 1, any active holder of a project role is listed; otherwise
				// only Technician role holders are.
				if (serviceDeskUserFlag == 1) {
					query = "SELECT um.UserID,um.FullName FROM usermgmt_master um,userdetails ud,sd_project_roles rm, sd_project_roles_details rd where ud.UserID=um.UserID "
							+ locCondition
							+ " "
							+ deptCondition
							+ " and um.UserID = rd.UserID and um.UserID=ud.UserID and ud.userStatus=0 and rd.ProjectRoleID=rm.ProjectRoleID and rm.ProjectID=?"
							+ " group by um.UserID order by um.FullName";
				} else {
					query = "SELECT um.UserID,um.FullName FROM usermgmt_master um,userdetails ud,sd_project_roles rm, sd_project_roles_details rd where ud.UserID=um.UserID "
							+ locCondition
							+ " "
							+ deptCondition
							+ " and um.UserID = rd.UserID and um.UserID=ud.UserID and ud.userStatus=0 and rd.ProjectRoleID=rm.ProjectRoleID and rm.RoleName='Technician' and rm.ProjectID=?"
							+ " group by um.UserID order by um.FullName";
				}

				pst = prepare(conn, query, projectID);
				rs = pst.executeQuery();

				while (rs.next()) {
					String userId = rs.getString(1);
					String userName = rs.getString(2);
					htmlContents.append("<option value=" + userId + ">"
							+ userName + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			}

			else if (request.getParameter("approvalManager") != null) {

				// Same format and privilege filtering again, restricted to holders of the Approval
				// Manager role.
				String[] paramValues = request.getParameter("approvalManager")
						.split("\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String locationPrivilege = new String("All");
				String departmentPrivilege = new String("All");
				String locationids = new String("0");
				String departmentids = new String("0");
				String locCondition = "";
				String deptCondition = "";
				if (paramValues[1].trim().equalsIgnoreCase("allRequests")) {
					locationPrivilege = new GetUserData().getAccessPrivilegeList(
							userID, projectID, 1, telantName);
					departmentPrivilege = new GetUserData().getAccessPrivilegeList(
							userID, projectID, 2, telantName);
				} else if (paramValues[1].trim().equalsIgnoreCase(
						"myWorkGroupRequests")) {
				}

				if (locationPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT LocationID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						locationids = rs.getString(1);
					rs.close();
					locCondition = "and um.LocationID in(" + locationids + ")";
				} else if (!locationPrivilege.trim().equalsIgnoreCase("All")) {
					locationids = locationPrivilege;
					locCondition = "and um.LocationID in(" + locationids + ")";
				}

				if (departmentPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT DepartmentID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						departmentids = rs.getString(1);
					rs.close();
					deptCondition = "and um.DepartmentID in(" + departmentids
							+ ")";
				} else if (!departmentPrivilege.trim().equalsIgnoreCase("All")) {
					departmentids = departmentPrivilege;
					deptCondition = "and um.DepartmentID in(" + departmentids
							+ ")";
				}

				htmlContents
						.append("<select id='approvalManager' name='approvalManager' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				String query = "";
				query = "SELECT um.UserID,um.FullName FROM usermgmt_master um,userdetails ud,sd_project_roles rm, sd_project_roles_details rd where ud.UserID=um.UserID "
						+ locCondition
						+ " "
						+ deptCondition
						+ " and um.UserID = rd.UserID and um.UserID=ud.UserID and ud.UserStatus=0  and rd.ProjectRoleID=rm.ProjectRoleID and rm.RoleName='Approval Manager' and rm.ProjectID=?"
						+ " group by um.UserID order by um.FullName";

				pst = prepare(conn, query, projectID);
				rs = pst.executeQuery();

				while (rs.next()) {
					String userId = rs.getString(1);
					String userName = rs.getString(2);
					htmlContents.append("<option value=" + userId + ">"
							+ userName + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("subCategoryFilter") != null) {

				// Expects "projectID||scope". The list groups subcategories under their category
				// as optgroups; with the subcategory privilege at All, neither query is limited by
				// subcategory ID.
				String[] paramValues = request.getParameter("subCategoryFilter")
						.split("\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String subCategoryPrivilege = new String("All");
				String subCategoryIds = new String("0");
				int privilegeFlag = 0;
				String privilegeID = "0";
				htmlContents
						.append("<select id='subCategoryFilter' name='subCategoryFilter' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				if (paramValues[1].trim().equalsIgnoreCase("myWorkGroupRequests")) {
				}

				if (!subCategoryPrivilege.trim().equalsIgnoreCase("All")) {
					subCategoryIds = subCategoryPrivilege;
				}

				// Active categories of the project, ordered by name, become the outer groups.
				if (subCategoryPrivilege.trim().equalsIgnoreCase("All")) {
					pst = prepare(conn, "SELECT CategoryId, CategoryName FROM sd_categorymaster where Status=0 and ProjectID=?"
							+ " order by CategoryName", projectID);
					rs = pst.executeQuery();
				} else {
					pst = prepare(conn, "SELECT cm.CategoryId, cm.CategoryName FROM sd_categorymaster cm,sd_subcategorymaster sm where cm.Status=0 and cm.ProjectID=?"
							+ " and cm.CategoryId=sm.CategoryId and sm.SubCategoryId in("
							+ subCategoryIds
							+ ") group by cm.CategoryName order by cm.CategoryName",
							projectID);
					rs = pst.executeQuery();
				}

				while (rs.next()) {

					String categoryID = rs.getString(1);
					String categoryName = rs.getString(2);

					htmlContents.append("<optgroup label='" + categoryName
							+ "'>");

					// For each category, a fresh prepared statement lists its subcategories. The
					// outer result set stays open meanwhile, so the connection has two result sets
					// open at once.
					if (subCategoryPrivilege.trim().equalsIgnoreCase("All")) {
						pst1 = prepare(conn, "SELECT SubCategoryId,SubCategoryName FROM sd_subcategorymaster where CategoryId=?"
								+ " and Status=0 and ProjectID=?"
								+ " order by SubCategoryName", categoryID, projectID);
						rs1 = pst1.executeQuery();
					} else {
						pst1 = prepare(conn, "SELECT SubCategoryId,SubCategoryName FROM sd_subcategorymaster where CategoryId=?"
								+ " and Status=0 and ProjectID=?"
								+ " and SubCategoryId in("
								+ subCategoryIds
								+ ") order by SubCategoryName", categoryID, projectID);
						rs1 = pst1.executeQuery();
					}

					while (rs1.next()) {
						String subCategoryID = rs1.getString(1);
						String subCategoryName = rs1.getString(2);

						htmlContents.append("<option value=" + subCategoryID
								+ ">" + subCategoryName + "</option>");
					}
					rs1.close();
					// Closing the inner statement per category keeps only one inner statement
					// alive at a time.
					pst1.close();
					htmlContents.append("</optgroup>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("locationfilter") != null) {

				// Expects "projectID||scope"; the project ID is not used by the location queries.
				// With the privilege at All, every location is listed.
				String[] paramValues = request.getParameter("locationfilter")
						.split("\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String locationPrivilege = new String("All");
				String locationids = new String("0");
				int privilegeFlag = 0;
				String privilegeID = "0";

				htmlContents
						.append("<select id='locationfilter' name='locationfilter' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				if (paramValues[1].trim().equalsIgnoreCase("myWorkGroupRequests")) {
				}

				// Privilege "0" reads the user's own location, and any other value except All is
				// used as an ID list, matching the user lists above.
				if (locationPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT LocationID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						locationids = rs.getString(1);
					rs.close();
				} else if (!locationPrivilege.trim().equalsIgnoreCase("All")) {
					locationids = locationPrivilege;
				}

				String query = "";
				if (locationPrivilege.trim().equalsIgnoreCase("All")) {
					query = "SELECT LocationID,LocationName FROM servicedesklocationmaster";
				} else {
					query = "SELECT LocationID,LocationName FROM servicedesklocationmaster where LocationID in ("
							+ locationids + ")";
				}

				rs = st.executeQuery(query);
				while (rs.next()) {
					String locationID = rs.getString(1);
					String locationName = rs.getString(2);
					htmlContents.append("<option value=" + locationID + ">"
							+ locationName + "</option>");
				}
				rs.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("departmentfilter") != null) {

				// Mirrors the location filter for departments, sorted by name.
				String[] paramValues = request.getParameter("departmentfilter")
						.split("\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String departmentPrivilege = new String("All");
				String departmentids = new String("0");
				int privilegeFlag = 0;
				String privilegeID = "0";

				htmlContents
						.append("<select id='departmentfilter' name='departmentfilter' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				if (paramValues[1].trim().equalsIgnoreCase("myWorkGroupRequests")) {
				}

				if (departmentPrivilege.trim().equalsIgnoreCase("0")) {
					rs = st.executeQuery("SELECT DepartmentID FROM usermgmt_master where UserID="
							+ userID);
					while (rs.next())
						departmentids = rs.getString(1);
					rs.close();
				} else if (!departmentPrivilege.trim().equalsIgnoreCase("All")) {
					departmentids = departmentPrivilege;
				}

				String query = "";
				if (departmentPrivilege.trim().equalsIgnoreCase("All")) {
					query = "SELECT DepartmentID, DepartmentName FROM departmentmaster order by DepartmentName";
				} else {
					query = "SELECT DepartmentID, DepartmentName FROM departmentmaster where DepartmentID in("
							+ departmentids + ") order by DepartmentName";
				}

				rs = st.executeQuery(query);

				while (rs.next()) {
					String departmentID = rs.getString(1);
					String departmentName = rs.getString(2);
					htmlContents.append("<option value=" + departmentID + ">"
							+ departmentName + "</option>");
				}
				rs.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("organizationUnitFilter") != null) {

				// Lists organisational units whose parent is not 0, by name. The parameter is
				// split, but its parts do not affect the query.
				String[] paramValues = request.getParameter(
						"organizationUnitFilter").split("\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");

				htmlContents
						.append("<select id='organizationUnit' name='organizationUnit' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				String query = "Select LocationID,LocationName from locationviewmaster where LocationParent<>0 order by LocationName";

				rs = st.executeQuery(query);
				while (rs.next()) {
					String ouID = rs.getString(1);
					String ouName = rs.getString(2);
					htmlContents.append("<option value=" + ouID + ">" + ouName
							+ "</option>");
				}
				rs.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("currentStatus") != null) {

				// The parameter holds only the project ID; active states of that project are
				// listed by name.
				String projectID = request.getParameter("currentStatus");

				htmlContents
						.append("<select id='cur_status' name='cur_status' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				pst = prepare(conn, "SELECT StateId,StateName FROM sd_statesmaster where Status=0 and ProjectID=?"
						+ " order By StateName", projectID);
				rs = pst.executeQuery();
				while (rs.next()) {
					String stateID = rs.getString(1);
					String stateName = rs.getString(2);
					htmlContents.append("<option value=" + stateID + ">"
							+ stateName + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("SLARules") != null) {

				// The project ID is parsed as an integer and bound with setInt, so a non-numeric
				// value throws into the outer catch and nothing is written.
				String projectID = request.getParameter("SLARules");

				htmlContents
						.append("<select id='SLARules' name='SLARules' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				pst = conn
						.prepareStatement("select SLA_ID,Name from escalation_details where IsSLARuleActive = 1 and ProjectID=? order By Name");
				pst.setInt(1, Integer.parseInt(projectID));
				rs = pst.executeQuery();
				while (rs.next()) {
					String slaID = rs.getString(1);
					String slaName = rs.getString(2);
					htmlContents.append("<option value=" + slaID + ">"
							+ slaName + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("Service") != null) {

				// Expects "projectID||scope". With the service privilege at All, every active
				// service of the project is listed by name.
				String[] paramValues = request.getParameter("Service").split(
						"\\|\\|");
				String projectID = paramValues[0];
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String servicePrivilege = new String("All");
				String serviceIds = new String("0");
				int privilegeFlag = 0;
				String privilegeID = "0";
				htmlContents
						.append("<select id='ServiceID' name='ServiceID' class='mcopy' align='left' multiple size='5' style='width:200px' onChange='profileChange()'>");
				htmlContents.append("<option value='All' selected>All</option>");

				if (paramValues[1].trim().equalsIgnoreCase("myWorkGroupRequests")) {
				}

				if (!servicePrivilege.trim().equalsIgnoreCase("All")) {
					serviceIds = servicePrivilege;
				}

				String query = "";
				if (servicePrivilege.trim().equalsIgnoreCase("All")) {
					query = "SELECT ServiceID, ServiceName FROM sd_service where Status=0 and ProjectID=?"
							+ " order By ServiceName";
				} else {
					query = "SELECT ServiceID, ServiceName FROM sd_service where Status=0 and ProjectID=?"
							+ " and ServiceID in("
							+ serviceIds
							+ ") order By ServiceName";
				}

				pst = prepare(conn, query, projectID);
				rs = pst.executeQuery();
				while (rs.next()) {
					String serviceID = rs.getString(1);
					String serviceName = rs.getString(2);

					htmlContents.append("<option value=" + serviceID + ">"
							+ serviceName + "</option>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("contextFields") != null) {

				// The parameter is the project ID. The user's role list, returned as a string, is
				// spliced into an IN list to find the additional fields the user may pick.
				String projectID = request.getParameter("contextFields");
				String userID = (String) session.getAttribute("LOGGEDUSERID");
				String listOfAccessIDs = new String("0");
				listOfAccessIDs = new GetUserData().getUserRoles(userID,
						projectID, telantName);

				htmlContents
						.append("<select id='contextFields' name='contextFields' class='mcopy' align='left' onchange='criteriareload()' style='width:250px'>");
				htmlContents.append("<option value='' selected>"
						+ "----choose----" + "</option>");

				htmlContents.append("<optgroup label='" + "Additional&nbsp;Fields"
						+ "'>");

				// Keeps active additional fields of the project whose macro HTML type is not 8 or
				// 9. Each kept field also needs an access row of category 1 that either has
				// AccessID 0 or matches one of the user's roles. GROUP BY lists each field once.
				pst = prepare(conn, "SELECT am.FIELDID, am.FIELD_DISPLAYNAME FROM sd_additionalparams am,sd_additionalparams_access_details ad,macromaster mm where am.Status=0 and am.ProjectID=?"
						+ " and am.MACROID=mm.MACROID and mm.MACRO_HTML_TYPE not in(8,9)"
						+ " and am.FIELDID=ad.FIELDID and ad.FieldAccessCategory=1 and (AccessID=0 or ad.AccessID in ("
						+ listOfAccessIDs
						+ ")) group by am.FIELDID order by am.FIELD_DISPLAYNAME",
						projectID);
				rs = pst.executeQuery();
				while (rs.next()) {
					String fieldID = rs.getString(1);
					String fieldName = rs.getString(2);
					htmlContents.append("<option value=" + fieldID + ">"
							+ fieldName + "</option>");
				}
				rs.close();
				pst.close();

				htmlContents
						.append("</optgroup><optgroup label='" + "Derived&nbsp;Fields"
								+ "'>");
				// Three derived fields follow, with fixed values DF_1 to DF_3; their labels come
				// from the display-name lookup for IDs 13, 14 and 15 of the project.
				htmlContents.append("<option value='DF_1'>"
						+ Sapphire.getFieldDisplayName(13,
								projectID, telantName) + "</option>");
				htmlContents.append("<option value='DF_2'>"
						+ Sapphire.getFieldDisplayName(
								14, projectID, telantName)
						+ "</option>");
				htmlContents.append("<option value='DF_3'>"
						+ Sapphire.getFieldDisplayName(
								15, projectID, telantName)
						+ "</option>");
				htmlContents.append("</optgroup>");

				htmlContents.append("</select>");

			} else if (request.getParameter("criteriaFields") != null) {

				// The parameter is a field ID or a DF_ value from the context field list; an empty
				// ID yields a select holding only the choose option.
				String fieldID = request.getParameter("criteriaFields");
				htmlContents.append("<select id='criteria' name='criteria' class='mcopy' >");

				if (!fieldID.equals("")) {
					// Is and Is Not are offered for every non-empty field, and Contains and Not
					// Contains are appended at the end.
					htmlContents.append("<option value='=' selected>"
							+ "Is" + "</option>");
					htmlContents.append("<option value='<>' >"
							+ "Is Not" + "</option>");

					// Derived DF_ fields get only the equality and contains operators; other
					// fields are checked for ordering operators.
					if (!fieldID.contains("DF_")) {
						int dateFlag = 0;
						// Fields whose macro HTML type is 3 or 15 (the types criteriavalue gives a
						// calendar control) get the word-valued ordering operators Less,
						// LessEqual, Greater and GreaterEqual. dateFlag then skips the numeric
						// checks.
						pst = prepare(conn, "select sds.macroid from sd_additionalparams sds,macromaster mm"
								+ " where mm.macroid= sds.macroid and MACRO_HTML_TYPE in(3,15) and sds.fieldid=?",
								fieldID);
						rs = pst.executeQuery();
						if (rs.next()) {
							htmlContents.append("<option value='Less'>"
									+ "Less than" + "</option>");
							htmlContents
									.append("<option value='LessEqual'>"
											+ "Less than or Equal" + "</option>");
							htmlContents.append("<option value='Greater'>"
									+ "Greater than" + "</option>");
							htmlContents
									.append("<option value='GreaterEqual'>"
											+ "Greater than or Equal" + "</option>");
							dateFlag = 1;
						}
						rs.close();
						pst.close();

						// Other fields may still get the symbol-valued operators <, <=, > and >=,
						// so code reading the submitted criteria sees both spellings.
						if (dateFlag == 0) {
							// return comparison operators for grid fields also
							// of number type
							String gridFlag = "";
							int macroID = 0;
							// A field that is a grid column has a non-zero GridControlFieldID, and
							// its display name holds the column name after the first "--", so
							// "Items--Qty" gives Qty. A display name without "--" throws an index
							// error into the outer catch.
							pst = prepare(conn, "select FIELD_DISPLAYNAME,GridControlFieldID from sd_additionalparams where fieldid = ?"
									+ " and GridControlFieldID <> 0", fieldID);
							rs = pst.executeQuery();
							if (rs.next()) {
								gridFlag = rs.getString(1).split("--")[1];
								macroID = rs.getInt(2);
							}
							rs.close();
							pst.close();

							// A field outside any grid gets the ordering operators when it has an
							// access row of category 6 with permission 1.
							if (macroID == 0) {
								pst = prepare(conn, "SELECT AccessPermission FROM sd_additionalparams_access_details where fieldid = ?"
										+ " and  FieldAccessCategory = 6 and AccessPermission = 1",
										fieldID);
								rs = pst.executeQuery();
								if (rs.next()) {
									htmlContents.append("<option value='<'>"
											+ "Less than" + "</option>");
									htmlContents
											.append("<option value='<='>"
													+ "Less than or Equal"
													+ "</option>");
									htmlContents.append("<option value='>'>"
											+ "Greater than" + "</option>");
									htmlContents
											.append("<option value='>='>"
													+ "Greater than or Equal"
													+ "</option>");
								}
								rs.close();
								pst.close();
							} else {
								// A grid column gets them when the parent grid field's macro
								// defines that column name with type number or float. The parent
								// field ID is concatenated into the SQL, and the column name is
								// bound.
								pst = prepare(conn, "SELECT mgd.macroid FROM sd_additionalparams sds ,macrodetails_griddata mgd where sds.fieldid = "
										+ macroID
										+ " and mgd.macroid = sds.macroid"
										+ " and mgd.columnname = ?"
										+ " and mgd.columntype in ('number','float')",
										gridFlag);
								rs = pst.executeQuery();
								if (rs.next()) {
									htmlContents.append("<option value='<'>"
											+ "Less than" + "</option>");
									htmlContents
											.append("<option value='<='>"
													+ "Less than or Equal"
													+ "</option>");
									htmlContents.append("<option value='>'>"
											+ "Greater than" + "</option>");
									htmlContents
											.append("<option value='>='>"
													+ "Greater than or Equal"
													+ "</option>");
								}
								rs.close();
								pst.close();
							}
						}
					}
					htmlContents.append("<option value='Like'>"
							+ "Contains" + "</option>");
					htmlContents.append("<option value='Not Like'>"
							+ "Not Contains" + "</option>");
				} else {
					htmlContents.append("<option value='' selected>"
							+ "----choose----" + "</option>");
				}

				htmlContents.append("</select>");

			} else if (request.getParameter("criteriavalue") != null) {

				// Returns a single text input. Non-derived fields of macro HTML type 3 or 15 get
				// one that opens a calendar control on focus; DF_ fields and all other fields get
				// the plain one.
				String fieldID = request.getParameter("criteriavalue");
				String valueField = "<input type='text' id='criteriavalue' name='criteriavalue' class='gen'  value=''/>";

				if (!fieldID.contains("DF_")) {
					pst = prepare(conn, "select sds.macroid from sd_additionalparams sds,macromaster mm "
							+ "where mm.macroid= sds.macroid and MACRO_HTML_TYPE in(3,15) and sds.fieldid=?",
							fieldID);
					rs = pst.executeQuery();
					if (rs.next()) {
						valueField = "<input type='text' id='criteriavalue' name='criteriavalue' class='gen' onfocus='showCalendarControl(this);'  value=''/>";
					}
					rs.close();
					pst.close();
				}

				htmlContents.append(valueField);

			} else if (request.getParameter("priorityValidation") != null) {
				// Expects "serviceID,urgencyID,impactID,projectID", and all four parts are
				// required.
				String values = request.getParameter("priorityValidation");
				String service = values.split(",")[0];
				String urgency = values.split(",")[1];
				String impact = values.split(",")[2];
				String projectID = values.split(",")[3];
				String fieldID = "";
				String fieldName = "";
				boolean displayflag = false;
				String mappingID = "";
				Map customMethodNames = new HashMap();
				Map customArguments = new HashMap();
				Map customActions = new HashMap();
				String methodName = "";

				// Looks up the fixed-field validation of field 33 in this project; the last row
				// read supplies the mapping ID and the event attribute name.
				pst = conn
						.prepareStatement("select vm.mappingid,mm.methodname from validationscript_mapping vm inner join method_mapping "
								+ " mm on mm.mappingid = vm.mappingid where fieldid =33"
								+ " and fieldtype =0"
								+ " and projectid = ?");
				pst.setString(1, projectID);
				rs1 = pst.executeQuery();
				while (rs1.next()) {
					mappingID = rs1.getString(1);
					methodName = rs1.getString(2);
				}
				rs1.close();
				pst.close();

				// Custom validation methods for field 33 are stored keyed by trimmed field ID.
				// Method names are comma-separated, while arguments and actions are separated by
				// ||.
				pst = conn
						.prepareStatement("select vm.fieldid, vc.MethodNames, vc.Arguments, vc.Actions from validationscript_mapping vm inner join validationscript_custommethods vc on vm.custommethod = vc.methodid and vm.custommethod !=0 and vm.fieldtype =0"
								+ " and vm.fieldid =33"
								+ " and vm.projectid =? ");
				pst.setString(1, projectID);
				rs1 = pst.executeQuery();
				while (rs1.next()) {
					customMethodNames.put(rs1.getString(1).trim(),
							rs1.getString(2));
					customArguments.put(rs1.getString(1).trim(),
							rs1.getString(3));
					customActions.put(rs1.getString(1).trim(), rs1.getString(4));
				}
				rs1.close();
				pst.close();

				// A custom method takes precedence over the fixed-field validation, which in turn
				// takes precedence over a bare select.
				if (customMethodNames.containsKey("33")) {
					String[] custommethods = customMethodNames
							.get("33").toString().split(",");
					String[] Arguments = customArguments.get("33")
							.toString().split("\\|\\|");
					String[] Actions = customActions.get("33")
							.toString().split("\\|\\|");
					htmlContents
							.append("<select id='priorityID' name='priorityID' class='mcopy'  ");
					// Each method j is attached to event Actions[j] with Arguments[j] when that
					// argument exists. Names "a,b", arguments "x||y" and actions
					// "onchange||onblur" produce onchange='a(x);'onblur='b(y);'. Methods beyond
					// the argument list are called with no arguments.
					for (int j = 0; j < custommethods.length; j++) {
						if (Arguments.length > j && Arguments[j] != null)
							htmlContents.append(Actions[j] + "='"
									+ custommethods[j] + "(" + Arguments[j]
									+ ");'");
						else
							htmlContents.append(Actions[j] + "='"
									+ custommethods[j] + "();'");
					}
					htmlContents.append("style='width:250px' >");
				} else if (!mappingID.equals("") && !methodName.equalsIgnoreCase("")) {
					// The stored method name is used as the attribute name, wiring that event to
					// the fixed handler clientsideFixedValidation33().
					htmlContents
							.append("<select id='priorityID' name='priorityID' class='mcopy' style='width:250px'  "
									+ methodName + " ='clientsideFixedValidation33()'>");

				} else
					htmlContents
							.append("<select id='priorityID' name='priorityID' class='mcopy' style='width:250px'>");

				// Reads the priority mapped to this service, urgency and impact combination among
				// active entries. With several rows, the last one wins, and displayflag records
				// whether any was found.
				pst = prepare(conn, "select PriorityId,Name from sd_priorityMetrics sp,sd_uip_master sd "
						+ "where sd.Status=0 and sp.PriorityID=sd.ID and serviceID=?"
						+ " and urgencyID=? and impactID=?", service, urgency, impact);
				rs = pst.executeQuery();
				while (rs.next()) {
					fieldID = rs.getString(1);
					fieldName = rs.getString(2);
					displayflag = true;
				}
				rs.close();
				pst.close();
				// A found priority is preselected; otherwise a choose option with value 0 is.
				if (displayflag) {
					htmlContents.append("<option value='" + fieldID
							+ "' selected>" + fieldName + "</option>");
					// When the service's SERVICEDESK_PRIORITY_VALUES setting is 1, the other
					// active priorities linked to the service are appended in display order,
					// excluding the one already shown. The setting must parse as an integer, or
					// the outer catch takes over.
					if (Integer.parseInt(new SapphireConfigsettings()
							.getSettingValue("SERVICEDESK_PRIORITY_VALUES",
									service, projectID, telantName)) == 1) {
						pst = prepare(conn, "select sm.ID,sm.Name from sd_uip_master sm,sd_uip_details sd "
								+ "where sm.ID=sd.Id and sm.Status=0 and sm.Type=3 and sd.ParameterID=1 "
								+ "and sd.ParameterValue=?"
								+ " and sm.ProjectID=?"
								+ " and sm.Id not in (?"
								+ ") order by sm.DisplayOrder", service, projectID, fieldID);
						rs = pst.executeQuery();
						while (rs.next())
							htmlContents.append("<option value='"
									+ rs.getString(1) + "'>" + rs.getString(2)
									+ "</option>");
						rs.close();
						pst.close();
					}
				} else {
					htmlContents.append("<option value='0' selected>------choose------</option>");
					// Same extra list as above, with nothing to exclude because no priority was
					// found.
					if (Integer.parseInt(new SapphireConfigsettings()
							.getSettingValue("SERVICEDESK_PRIORITY_VALUES",
									service, projectID, telantName)) == 1) {
						pst = prepare(conn, "select sm.ID,sm.Name from sd_uip_master sm,sd_uip_details sd "
								+ "where sm.ID=sd.Id and sm.Status=0 and sm.Type=3 and sd.ParameterID=1 "
								+ "and sd.ParameterValue=?"
								+ " and sm.ProjectID=?"
								+ " order by sm.DisplayOrder", service, projectID);
						rs = pst.executeQuery();
						while (rs.next())
							htmlContents.append("<option value='"
									+ rs.getString(1) + "'>" + rs.getString(2)
									+ "</option>");
						rs.close();
						pst.close();
					}
				}
				htmlContents.append("</select>");

			} else if (request.getParameter("gridControl") != null) {

				// Expects "columnCount,=macroID"; a parse failure leaves the count at 0, and
				// nothing is rendered.
				int noOfColumns = 0;
				int MacroId = 0;
				try {
					String[] listArr = request.getParameter("gridControl").split(
							"\\,\\=");
					noOfColumns = Integer.parseInt(listArr[0]);
					MacroId = Integer.parseInt(listArr[1]);
				} catch (Exception e) {
				}

				if (noOfColumns > 0) {
					htmlContents
							.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
					// One panel per column order 1..count. A stored name, type, field macro and
					// width override the defaults of empty name, no type, field type "1" and width
					// 150; the last matching row wins.
					for (int i = 1; i <= noOfColumns; i++) {
						String columnName = "";
						String columnType = "";
						String fieldType = "1";
						String columnWidth = "150";
						rs = st.executeQuery("Select ColumnName, ColumnType, ColumnMacroId, ColumnWidth from macrodetails_griddata where MacroId="
								+ MacroId + " and ColumnOrder=" + i);
						while (rs.next()) {
							columnName = rs.getString(1);
							columnType = rs.getString(2);
							fieldType = rs.getString(3);
							columnWidth = rs.getString(4);
						}
						rs.close();
						htmlContents.append("<tr><td colspan='2'>");
						htmlContents.append("<div id='xsnazzy'>");
						htmlContents
								.append("<div class='networkheader' style='width :100px'>");
						htmlContents.append("<font class='hinnerfont'>"
								+ i18n.tr("Column") + i + "</font>");
						htmlContents
								.append("<span class='sinnerfont1'></span>");
						htmlContents
								.append("<span class='sinnerfont2'></span>");
						htmlContents.append("</div>");
						htmlContents
								.append("<b class='xtop'><b class='xb1'></b><b class='xb2'></b><b class='xb3'></b><b class='xb4'></b></b>");
						htmlContents.append("<div class='xboxcontent'>");
						htmlContents
								.append("<table border='0' width='99%' align='center' cellpadding='0' cellspacing='0'>");
						htmlContents
								.append("<tr><td colspan='2' class='mtoptablebotfull'><table border='0' width='100%' align='center' cellpadding='0' cellspacing='0'>");

						htmlContents
								.append("<tr><td colspan='2' class='domains' height='30'><table width='100%' cellspacing='0' cellpadding='0'><tr><td class='domains' width='20%' align='right'>"
										+ i18n.tr("Name")
										+ "&nbsp;&nbsp;</td>");
						htmlContents
								.append("<td class='domains' width='25%'><input type='text' id='columnName"
										+ i
										+ "' class='gen' name='columnName"
										+ i
										+ "' size='50' value='"
										+ columnName
										+ "' /></td>");
						htmlContents
								.append("<td class='domains' width='20%' align='right'>"
										+ i18n.tr("Type")
										+ "&nbsp;&nbsp;</td><td class='domains' width='35%'><select id='columnType"
										+ i
										+ "' name='columnType"
										+ i
										+ "' class='mcopy' style='width:170'>");
						// Each of the six column types is written once, with the stored type
						// preselected, compared trimmed and without case. An unknown or empty type
						// preselects none, so the browser shows the first.
						if (columnType.trim().equalsIgnoreCase("string"))
							htmlContents.append("<option value='string' selected>"
									+ i18n.tr("String") + "</option>");
						else
							htmlContents.append("<option value='string'>"
									+ i18n.tr("String") + "</option>");

						if (columnType.trim().equalsIgnoreCase("number"))
							htmlContents.append("<option value='number' selected>"
									+ i18n.tr("Integer") + "</option>");
						else
							htmlContents.append("<option value='number'>"
									+ i18n.tr("Integer") + "</option>");

						if (columnType.trim().equalsIgnoreCase("float"))
							htmlContents.append("<option value='float' selected>"
									+ i18n.tr("Float") + "</option>");
						else
							htmlContents.append("<option value='float'>"
									+ i18n.tr("Float") + "</option>");

						if (columnType.trim().equalsIgnoreCase("date"))
							htmlContents.append("<option value='date' selected>"
									+ i18n.tr("Date") + "</option>");
						else
							htmlContents.append("<option value='date'>"
									+ i18n.tr("Date") + "</option>");

						if (columnType.trim().equalsIgnoreCase("bool"))
							htmlContents.append("<option value='bool' selected>"
									+ i18n.tr("Boolean") + "</option>");
						else
							htmlContents.append("<option value='bool'>"
									+ i18n.tr("Boolean") + "</option>");

						if (columnType.trim().equalsIgnoreCase("dateandtime"))
							htmlContents.append("<option value='dateandtime' selected>"
									+ i18n.tr("Date/Time") + "</option>");
						else
							htmlContents.append("<option value='dateandtime'>"
									+ i18n.tr("Date/Time") + "</option>");

						htmlContents.append("</select></td>");
						htmlContents.append("</tr></table></td></tr>");
						htmlContents
								.append("<tr><td colspan='2' class='domains' height='30'><table width='100%' cellspacing='0' cellpadding='0'><td class='domains' width='20%' height='30' align='right'>"
										+ i18n.tr("Field Type")
										+ "&nbsp;&nbsp;</td>"
										+ "<td width='25%' class='domains'><Select id='fieldType"
										+ i
										+ "' name='fieldType"
										+ i
										+ "'"
										+ " class='mcopy' style='width:260px'>");
						// The field-type choices are read again for every column; the stored
						// ColumnMacroId is compared as trimmed text with each macro ID to pick the
						// selected one.
						rs = st.executeQuery("Select MACROID ,MACRO_NAME  from MACROMASTER where MACRO_HTML_TYPE in(1,2,15,7,3,21) and IscalendarEventColumn=0");
						while (rs.next()) {
							if (rs.getString(1).trim().equals(fieldType))
								htmlContents.append("<option value='"
										+ rs.getString(1) + "' selected>"
										+ rs.getString(2) + "</option>");
							else
								htmlContents.append("<option value='"
										+ rs.getString(1) + "'>"
										+ rs.getString(2) + "</option>");
						}
						rs.close();

						htmlContents.append("</select></td>");

						htmlContents
								.append("<td class='domains' width='20%' align='right'>"
										+ i18n.tr("Width")
										+ "&nbsp;&nbsp;</td><td class='domains' width='35%'><input type='text' id='columnWidth"
										+ i
										+ "' class='gen' name='columnWidth"
										+ i
										+ "' size='20' value='" + columnWidth + "' /></td>");
						htmlContents.append("</tr></table></td></tr>");
						htmlContents.append("</table></td></tr>");
						htmlContents.append("</table>");

						htmlContents.append("</div>");
						htmlContents
								.append("<b class='xbottom'><b class='xb4'></b><b class='xb3'></b><b class='xb2'></b><b class='xb1'></b></b>");
						htmlContents.append("</div>");
						htmlContents.append("</td></tr>");
					}
					// After the panels, one hidden htmlType<macroID> input per offered macro
					// carries its HTML type, so the HTML type of whichever field type is picked
					// can be looked up on the page.
					rs = st.executeQuery("Select MACROID ,MACRO_HTML_TYPE  from MACROMASTER where MACRO_HTML_TYPE in(1,2,15,7,3,21) and IscalendarEventColumn=0");
					while (rs.next()) {
						htmlContents.append("<input type='hidden' id='htmlType"
								+ rs.getString(1)
								+ "' name='htmlType"
								+ rs.getString(1)
								+ "' value='" + rs.getString(2) + "' />");
					}
					rs.close();

					htmlContents.append("</table>");
				}
			} else if (request.getParameter("staticGridControl") != null) {
				// Expects "columns,rows,macroID" separated by plain commas. A parse failure keeps
				// 0 for every value not yet read, so a bad row count gives an empty grid.
				int noOfColumns = 0;
				int noOfrows = 0;
				int MacroId = 0;
				try {
					String[] listArr = request.getParameter("staticGridControl")
							.split("\\,");
					noOfColumns = Integer.parseInt(listArr[0]);
					noOfrows = Integer.parseInt(listArr[1]);
					MacroId = Integer.parseInt(listArr[2]);
				} catch (Exception e) {
				}

				htmlContents.append("<div id='staticGridDynamic'>");
				htmlContents
						.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
				htmlContents
						.append("<tr><td width='5%'></td><td width='90%' style='border:1px solid #686868;background:#EFF4FB repeat-x;'>");
				htmlContents
						.append("<table width='100%' cellspacing='0' cellpadding='0' >");

				// Rows are i and columns are j. With a macro ID, each cell is read from
				// macro_static_grid with columnid set to the row index i and rowid set to the
				// column index j.
				for (int i = 0; i < noOfrows; i++) {
					htmlContents.append("<tr height='30' >");
					for (int j = 0; j < noOfColumns; j++) {
						String cellData = "";
						String cellDataQuery = "";
						String cellEditable = "";
						String cellQuery = "";
						String cellColour = "#FFFFFF";
						String cellStyle = "0";

						// Without a macro ID, cells start empty and white, with style "0".
						if (MacroId != 0) {
							rs = st.executeQuery("select query ,QueryBased,Editable,colour,style from macro_static_grid where "
									+ "macroid="
									+ MacroId
									+ " and columnid="
									+ i
									+ " and rowid=" + j);
							if (rs.next()) {
								cellDataQuery = rs.getString(1);
								// QueryBased 1 checks the Queryable box and shows the stored text
								// itself. Otherwise the stored text is run as SQL and the first
								// column of its first row becomes the cell value; an empty query
								// is replaced by select '' so the cell comes out empty.
								if (rs.getInt(2) == 1)
									cellQuery = "checked";
								if (rs.getInt(3) == 1)
									cellEditable = "checked";
								cellColour = rs.getString(4);
								cellStyle = rs.getString(5);
							}
							rs.close();
							if (cellQuery.equals("")) {
								if (cellDataQuery.equals(""))
									cellDataQuery = "select ''";
								rs = st.executeQuery(cellDataQuery);
								if (rs.next())
									cellData = rs.getString(1);
								rs.close();
							} else {
								cellData = cellDataQuery;
							}

						}

						// Widths use integer division: with 3 columns, each cell is 33% wide with
						// an input size of 40. The division runs only inside the column loop, so a
						// column count of 0 never divides.
						htmlContents
								.append("<td width='"
										+ (100 / noOfColumns)
										+ "%' align='center' style='border:1px solid #686868;'>");
						// Input ids join the row and column indexes with no separator, so row 1,
						// column 2 gives staticDataColumn12.
						htmlContents
								.append("&nbsp;&nbsp;<input type='text' id='staticDataColumn"
										+ i
										+ ""
										+ j
										+ "' class='gen' "
										+ "size=\""
										+ (120 / noOfColumns)
										+ "\" "
										+ "name='staticDataColumn"
										+ i
										+ ""
										+ j
										+ "'  value=\""
										+ cellData
										+ "\" />");
						htmlContents
								.append("&nbsp;&nbsp;<input title='Queryable' type='checkbox' id='staticQueryColumn"
										+ i
										+ ""
										+ j
										+ "' class='gen' "
										+ "name='staticQueryColumn"
										+ i
										+ ""
										+ j
										+ "' value='1' " + cellQuery + " />");
						htmlContents
								.append("&nbsp;&nbsp;<input title='Editable' type='checkbox' id='staticEditableColumn"
										+ i
										+ ""
										+ j
										+ "' class='gen' "
										+ "name='staticEditableColumn"
										+ i
										+ ""
										+ j
										+ "' value='1' "
										+ cellEditable
										+ " />");
						htmlContents
								.append("<input type='hidden' id='staticColour"
										+ i
										+ ""
										+ j
										+ "' "
										+ "name='staticColour"
										+ i
										+ ""
										+ j
										+ "' value='"
										+ cellColour
										+ "'  />");
						htmlContents
								.append("<input type='hidden' id='staticStyle"
										+ i
										+ ""
										+ j
										+ "' "
										+ "name='staticStyle"
										+ i
										+ ""
										+ j
										+ "' value='"
										+ cellStyle
										+ "'  />");
						// The style icon passes the row and column indexes to stylePicker.
						htmlContents
								.append("&nbsp;&nbsp;<img style='cursor:pointer;' src='forms.png' title='"
										+ i18n.tr("Style")
										+ "' onclick='stylePicker("
										+ i + " ," + j + ")' />");

						htmlContents.append("</td>");
					}
					htmlContents.append("</tr>");
				}

				htmlContents.append("</table>");
				htmlContents
						.append("</td><td width='5%'></td> </tr>");

				htmlContents.append("</table>");

				htmlContents.append("</div>");

			} else if (request.getParameter("categoryListing") != null) {
				// Expects "projectID|,|serviceIDs|,|services|,|allCategories", split on the
				// literal |,| sequence; only the project part is required. An empty project
				// becomes "0", and an empty service list becomes "-1".
				String[] parameterList = request.getParameter("categoryListing")
						.split("\\|\\,\\|");
				String projectID = parameterList[0];
				String serviceIds = "0";
				String allCategories = "";
				String services = "0";

				if (parameterList.length > 1) {
					serviceIds = parameterList[1];
				}

				if (projectID.trim().equals("")) {
					projectID = "0";
				}

				if (serviceIds.trim().equals("")) {
					serviceIds = "-1";
				}

				if (parameterList.length > 3) {
					allCategories = parameterList[3];
				}

				if (parameterList.length > 2) {
					services = parameterList[2];
				}

				htmlContents
						.append("<table width='100%' cellspacing='0'><tr class='ctrlGroup'>");

				// The allCategories marker switches to a five-row list with an All option of value
				// 0; otherwise the list is labelled as required.
				if (allCategories != null && allCategories.equals("allCategories")) {
					htmlContents
							.append("<td align='right' bgcolor='#FFFFFF' width='20%' class='formtext'>"
									+ "Sub Category" + "</td>");
					htmlContents
							.append("<td width='80%' height='35' bgcolor='#FFFFFF' class='formfield'>");
					htmlContents
							.append("<select id='categoryList' name='categoryList'  class='mcopy' align='left' multiple size='5' style='width:250px' onchange='loadACCSubCategory()'>");
				} else {
					htmlContents
							.append("<td align='right' bgcolor='#FFFFFF' width='20%' class='formtext'>"
									+ "Select Category" + "<font color='red'>*</font></td>");
					htmlContents
							.append("<td width='80%' height='35' bgcolor='#FFFFFF' class='formfield'>");
					htmlContents
							.append("<select id='categoryList' name='categoryList'  class='mcopy' align='left' multiple size='7' style='width:200px' onchange='loadACCSubCategory()'>");
				}

				if (allCategories != null && allCategories.equals("allCategories")) {
					htmlContents.append("<option value='0'>All</option>");
				}

				// A service list of "0" is looked up within the project, and any other list across
				// all projects. Either way, "0," is prepended for FIND_IN_SET, so "3,8" becomes
				// "0,3,8" and matches services 0, 3 and 8.
				if (serviceIds.trim().equals("0")) {
					pst = conn
							.prepareStatement("select serviceID,serviceName from sd_service where Status=0 and ProjectID=? and " +
									" find_in_set (ServiceID,?) order by serviceName");
					pst.setString(1, projectID);
					pst.setString(2, "0," + serviceIds);
					rs = pst.executeQuery();
				} else {
					pst = conn
							.prepareStatement("select serviceID,serviceName from sd_service where Status=0 and " +
									" find_in_set (ServiceID,?)  order by serviceName");
					pst.setString(1, "0," + serviceIds);
					rs = pst.executeQuery();
				}

				while (rs.next()) {
					String serviceid = rs.getString(1);
					String group_name = rs.getString(2);

					// Each service becomes an option group. Spaces in the service name become
					// &nbsp; because the label attribute is written without quotes.
					htmlContents.append("<OPTGROUP LABEL=" + group_name.replaceAll(" ", "&nbsp;") + ">");

					// Categories of the project linked to this service, or to service 0, through
					// parameter 1 in the service parameter details.
					pst1 = conn.prepareStatement("SELECT categoryID,categoryName from sd_categorymaster sc " +
							"inner join sd_service_parameters_details spd on sc.categoryid = spd.ParameterValue " +
							"where spd.ParameterID=1 and (spd.ServiceID = ? or spd.ServiceID = 0) " +
							"and sc.Status=0 and sc.ProjectID=? order by sc.categoryName");
					pst1.setString(1, serviceid);
					pst1.setString(2, projectID);
					rs1 = pst1.executeQuery();
					while (rs1.next()) {
						String CategoryID = rs1.getString(1);
						String CategoryName = rs1.getString(2);

						htmlContents.append("<option value=" + CategoryID + ">"
								+ CategoryName + "</option>");
					}
					rs1.close();
					pst1.close();
					htmlContents.append("</OPTGROUP>");
				}
				rs.close();
				pst.close();
				htmlContents.append("</select></td></tr></table>");

			} else if (request.getParameter("subCategoryListing") != null) {
				// Same |,| format, with category IDs in the second part; an empty project becomes
				// "0", and an empty category list becomes "-1".
				String[] parameterList = request.getParameter("subCategoryListing")
						.split("\\|\\,\\|");
				String projectID = parameterList[0];
				String categoryIds = "0";
				String allSubCategories = "";
				String services = "0";

				if (parameterList.length > 1) {
					categoryIds = parameterList[1];
				}

				if (projectID.trim().equals("")) {
					projectID = "0";
				}

				if (categoryIds.trim().equals("")) {
					categoryIds = "-1";
				}

				if (parameterList.length > 3) {
					allSubCategories = parameterList[3];
				}

				if (parameterList.length > 2) {
					services = parameterList[2];
				}

				htmlContents
						.append("<table width='100%' cellspacing='0'><tr  class='ctrlGroup'>");

				if (allSubCategories != null && allSubCategories.equals("allSubCategories")) {
					htmlContents
							.append("<td align='right' bgcolor='#FFFFFF' width='20%' class='formtext'>"
									+ "Sub Category" + "</td>");
					htmlContents
							.append("<td width='80%' height='35' bgcolor='#FFFFFF' class='formfield'>");
					htmlContents
							.append("<select id='subcat' name='subcat'  class='mcopy' align='left' multiple size='5' style='width:250px' onchange='loadDerivedField1()'>");
				} else {
					htmlContents
							.append("<td align='right' bgcolor='#FFFFFF' width='20%' class='formtext'>"
									+ "Select Sub Category" + "<font color='red'>*</font></td>");
					htmlContents
							.append("<td width='80%' height='35' bgcolor='#FFFFFF' class='formfield'>");
					htmlContents
							.append("<select id='subcat' name='subcat'  class='mcopy' align='left' multiple size='7' style='width:200px' onchange='loadaccesscontrolsubcatchange()'>");
				}

				if (allSubCategories != null && allSubCategories.equals("allSubCategories")) {
					htmlContents.append("<option value='0'>All</option>");
				}

				// A category list of "0" means the categories linked through parameter 1 to the
				// services in "0," plus services. Otherwise the listed category IDs of the project
				// are used directly.
				if (categoryIds.trim().equals("0")) {
					pst = conn.prepareStatement("select sc.CategoryID,sc.CategoryName from sd_categorymaster sc " +
							"inner join sd_service_parameters_details sspd on sspd.ParameterValue = sc.CategoryID " +
							"where sc.Status=0 and sc.ProjectID=? and sspd.ParameterID=1 " +
							"and find_in_set(sspd.ServiceID ,?) order by sc.CategoryName");
					pst.setString(1, projectID);
					pst.setString(2, "0," + services);
					rs = pst.executeQuery();
				} else {
					pst = conn
							.prepareStatement("SELECT CategoryId, CategoryName FROM sd_categorymaster where " +
									"Status=0 and ProjectID=? and  find_in_set(CategoryId,?) order by CategoryName");
					pst.setString(1, projectID);
					pst.setString(2, categoryIds);
					rs = pst.executeQuery();
				}

				// Prepared once and rebound for each category; rs1 is closed each time and pst1
				// after the loop, so one statement serves every group. It lists subcategories
				// linked through parameter 2 to the chosen services.
				pst1 = conn.prepareStatement("select ss.SubCategoryId,ss.SubCategoryName from sd_subcategorymaster ss " +
						"inner join sd_service_parameters_details sspd on sspd.ParameterValue = ss.SubCategoryID " +
						"where ss.CategoryID=? and ss.Status=0 and ss.ProjectID=? and sspd.ParameterID=2 " +
						"and  find_in_set (sspd.serviceID,?) order by ss.SubCategoryName");
				while (rs.next()) {
					String categoryid = rs.getString(1);
					String group_name = rs.getString(2);

					// Unlike the category listing, the label here is quoted, so spaces need no
					// replacement.
					htmlContents.append("<OPTGROUP LABEL=\"" + group_name + "\">");
					pst1.setString(1, categoryid);
					pst1.setString(2, projectID);
					pst1.setString(3, "0," + services);
					rs1 = pst1.executeQuery();

					while (rs1.next()) {
						String subCategoryID = rs1.getString(1);
						String subCategoryName = rs1.getString(2);

						htmlContents.append("<option value=" + subCategoryID + ">"
								+ subCategoryName + "</option>");
					}
					rs1.close();
					htmlContents.append("</OPTGROUP>");
				}
				rs.close();
				pst.close();
				pst1.close();
				htmlContents.append("</select></td></tr></table>");

			} else if (request.getParameter("getAssetModuleList") != null) {
				// GROUP_CONCAT gives a single row holding the user's asset role IDs as one
				// comma-separated string, so the list holds that one string.
				List assetRoles = new ArrayList();
				pst1 = conn.prepareStatement("select group_concat(ar.assetroleid)  from assetusers au,assetroles ar "
						+ "where au.userid=? and au.assetroleid=ar.assetroleid");
				pst1.setString(1, (String) session.getAttribute("LOGGEDUSERID"));
				rs1 = pst1.executeQuery();

				while (rs1.next()) {
					assetRoles.add(rs1.getString(1));
				}
				rs1.close();
				pst1.close();

				// The second comma-separated part is a macro ID, so a value without a comma throws
				// an index error. NumberUtils.toInt yields 0 for text that is not a number, which
				// skips the macro lookup.
				String[] assetModuleListArr = request.getParameter("getAssetModuleList").split("\\,");
				int macroId = 0;
				int macroAssetModuleId = 0;

				if (assetModuleListArr[1] != null && !(assetModuleListArr[1].isEmpty())) {
					macroId = NumberUtils.toInt(assetModuleListArr[1]);
				}

				// The macro's asset module decides which module option is preselected.
				if (macroId != 0) {
					pst = conn.prepareStatement(" select macro_asset_module_id from macromaster where macroId = ? ");
					pst.setInt(1, macroId);
					rs = pst.executeQuery();
					if (rs.next())
						macroAssetModuleId = rs.getInt(1);
					rs.close();
					pst.close();
				}

				// Asset modules reachable through the user's asset roles, for active users only,
				// each listed once.
				pst = conn
						.prepareStatement(" select distinct amm.moduleId, amm.modulename from Assetusers sdrd, Assetroles sdr, UserDetails ud ,Asset_Module_Master amm where sdrd.userId=ud.userId and ud.userStatus=0 and sdrd.assetRoleId=sdr.assetRoleId and sdr.moduleId=amm.moduleId  and sdrd.userId = ? ");
				pst.setString(1, (String) session.getAttribute("LOGGEDUSERID"));
				rs = pst.executeQuery();

				htmlContents
						.append("<select id='assetModuleIds' name='assetModuleIds' class='mcopy' style='width=255px;'>");
				htmlContents
						.append("<option value='0'>").append("---").append(i18n.tr("choose"))
						.append("---").append("</option>");
				while (rs.next()) {
					String InheritedFrom = "";

					// Gathers the InheritedFrom values of the user's roles in this module into one
					// comma-separated string.
					pst1 = conn
							.prepareStatement("select InheritedFrom from assetroles  where assetroleid in("
									+ StringUtils.join(assetRoles, ',') + ") and moduleid=?");
					pst1.setString(1, rs.getString(1));
					rs1 = pst1.executeQuery();
					while (rs1.next()) {
						if (InheritedFrom.equals("")) {
							InheritedFrom = rs1.getString(1);
						} else {
							InheritedFrom = InheritedFrom + "," + rs1.getString(1);
						}
					}
					rs1.close();
					pst1.close();

					// A module is offered only when that string contains the character 1 or 2
					// anywhere, since contains matches substrings: "0,2" passes and "0,0" does
					// not.
					if (InheritedFrom.contains("1") || InheritedFrom.contains("2")) {
						if (macroAssetModuleId == rs.getInt(1)) {
							htmlContents
									.append("<option value='").append(rs.getInt(1))
									.append("' selected>").append(i18n.tr(rs.getString(2)))
									.append("</option>");
						} else {
							htmlContents
									.append("<option value='").append(rs.getInt(1))
									.append("'>").append(i18n.tr(rs.getString(2)))
									.append("</option>");
						}
					}
				}
				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("calendarEvent") != null) {
				// Only the second comma-separated part, the macro ID, is read; a parse failure
				// leaves 0.
				int MacroId = 0;
				try {
					String[] listArr = request.getParameter("calendarEvent").split("\\,");
					MacroId = Integer.parseInt(listArr[1]);
				} catch (Exception e) {
				}

				htmlContents
						.append("<table width='100%' border='0' cellspacing='0' cellpadding='0'>");
				// The calendar grid has exactly four columns: start date, end date, title and
				// description. The translated default names apply unless a stored row for this
				// macro and order overrides them.
				for (int i = 1; i <= 4; i++) {
					String columnName = "";
					String columnType = "";
					String fieldType = "1";
					String columnWidth = "150";
					if(i == 1 ){ columnName = i18n.tr("Start Date") ; }else if(i == 2){ columnName = i18n.tr("End Date"); }else if(i == 3){ columnName = i18n.tr("Title"); }else if(i == 4){ columnName = i18n.tr("Description"); }
					
					rs = st
							.executeQuery("Select ColumnName, ColumnType, ColumnMacroId, ColumnWidth from macrodetails_calendarevent_griddata where MacroId="
									+ MacroId + " and ColumnOrder=" + i);
					while (rs.next()) {
						columnName = rs.getString(1);
						columnType = rs.getString(2);
						fieldType = rs.getString(3);
						columnWidth = rs.getString(4);
					}
					rs.close();
					htmlContents.append("<tr><td colspan='2'>");
					htmlContents.append("<div id='xsnazzy'>");
					htmlContents
							.append("<div class='networkheader' style='width :100px'>");
					htmlContents.append("<font class='hinnerfont'>"
							+ i18n.tr("Column") + i + "</font>");
					htmlContents.append("<span class='sinnerfont1'></span>");
					htmlContents.append("<span class='sinnerfont2'></span>");
					htmlContents.append("</div>");
					htmlContents
							.append("<b class='xtop'><b class='xb1'></b><b class='xb2'></b><b class='xb3'></b><b class='xb4'></b></b>");
					htmlContents.append("<div class='xboxcontent'>");
					htmlContents
							.append("<table border='0' width='99%' align='center' cellpadding='0' cellspacing='0'>");
					htmlContents
							.append("<tr><td colspan='2' class='mtoptablebotfull'><table border='0' width='100%' align='center' cellpadding='0' cellspacing='0'>");

					htmlContents
							.append("<tr><td colspan='2' class='domains' height='30'><table width='100%' cellspacing='0' cellpadding='0'><tr><td class='domains' width='20%' align='right'>"
									+ i18n.tr("Name") + "&nbsp;&nbsp;</td>");
					// The hidden type fields are written empty for each column.
					htmlContents.append("<input type='hidden' id='htmlFieldType"
									+ i + "' name='htmlFieldType" + i
									+ "' value='' />");
					htmlContents.append("<input type='hidden' id='htmlColumnType"
									+ i + "' name='htmlColumnType" + i
									+ "' value='' />");
					htmlContents
							.append("<td class='domains' width='25%'><input type='text' id='columnName"
									+ i
									+ "' class='gen' name='columnName"
									+ i
									+ "' size='50' value='"
									+ columnName
									+ "' /></td>");
					// The type and field-type selects are disabled, so the browser leaves them out
					// of a form submission. The first two columns offer only date, and the last
					// two only string.
					htmlContents
							.append("<td class='domains' width='20%' align='right'>"
									+ i18n.tr("Type")
									+ "&nbsp;&nbsp;</td><td class='domains' width='35%'><select id='columnType"
									+ i
									+ "' name='columnType"
									+ i
									+ "' class='mcopy' style='width:170' disabled>");
					
					if (i == 1 || i == 2) {

						if (columnType.trim().equalsIgnoreCase("date"))
							htmlContents.append("<option value='date' selected>"
									+ i18n.tr("Date") + "</option>");
						else
							htmlContents.append("<option value='date'>"
									+ i18n.tr("Date") + "</option>");

					}

					else if (i == 3 || i == 4) {

						if (columnType.trim().equalsIgnoreCase("string"))
							htmlContents.append("<option value='string' selected>"
									+ i18n.tr("String") + "</option>");
						else
							htmlContents.append("<option value='string'>"
									+ i18n.tr("String") + "</option>");
					}

					htmlContents.append("</select></td>");
					htmlContents.append("</tr></table></td></tr>");
					htmlContents
							.append("<tr><td colspan='2' class='domains' height='30'><table width='100%' cellspacing='0' cellpadding='0'><td class='domains' width='20%' height='30' align='right'>"
									+ i18n.tr("Field Type")
									+ "&nbsp;&nbsp;</td>"
									+ "<td width='25%' class='domains'><Select id='fieldType"
									+ i
									+ "' name='fieldType"
									+ i
									+ "'"
									+ " class='mcopy' style='width:260px' disabled>");
					// Each column reads its own fixed macro by name, and every row found is
					// written as a selected option.
					if (i == 1)
						rs = st
								.executeQuery("Select MACROID ,MACRO_NAME  from MACROMASTER where MACRO_HTML_TYPE  and iscalendareventcolumn=1 and Macro_name='CalendarEvent StartDate'");
					else if (i == 2)
						rs = st
								.executeQuery("Select MACROID ,MACRO_NAME  from MACROMASTER where MACRO_HTML_TYPE  and iscalendareventcolumn=1 and Macro_name='CalendarEvent EndDate'");
					else if (i == 3)
						rs = st
								.executeQuery("Select MACROID ,MACRO_NAME  from MACROMASTER where MACRO_HTML_TYPE  and iscalendareventcolumn=1 and Macro_name='CalendarEvent Title'");
					else if (i == 4)
						rs = st
								.executeQuery("Select MACROID ,MACRO_NAME  from MACROMASTER where MACRO_HTML_TYPE  and iscalendareventcolumn=1 and Macro_name='CalendarEvent Description'");

					while (rs.next()) {
							htmlContents.append("<option value='"+rs.getString(1)+"' selected>"+ i18n.tr(rs.getString(2))+"</option>");
						
					}
					rs.close();

					htmlContents.append("</select></td>");

					htmlContents
							.append("<td class='domains' width='20%' align='right'>"
									+ i18n.tr("Width")
									+ "&nbsp;&nbsp;</td><td class='domains' width='35%'><input type='text' id='columnWidth"
									+ i
									+ "' class='gen' name='columnWidth"
									+ i
									+ "' size='20' value='" + columnWidth + "' /></td>");
					htmlContents.append("</tr></table></td></tr>");
					htmlContents.append("</table></td></tr>");
					htmlContents.append("</table>");

					htmlContents.append("</div>");
					htmlContents
							.append("<b class='xbottom'><b class='xb4'></b><b class='xb3'></b><b class='xb2'></b><b class='xb1'></b></b>");
					htmlContents.append("</div>");
					htmlContents.append("</td></tr>");
				}

				htmlContents.append("</table>");
			} else if (request.getParameter("projectID") != null) {

				// Lists the project's roles by role ID after an All option valued -1.
				String projectID = request.getParameter("projectID");

				htmlContents
						.append("<select id='role' name='role' class='mcopy' style='width:250px'>");
				pst = prepare(conn, "select ProjectRoleID, RoleDisplayName from sd_project_roles where ProjectID=?"
						+ " order by ProjectRoleID", projectID);
				rs = pst.executeQuery();

				htmlContents.append("<option value='-1'>All</option>");
				while (rs.next()) {
					htmlContents.append("<option value='" + rs.getString(1) + "'>"
							+ rs.getString(2) + "</option>");
				}

				rs.close();
				pst.close();
				htmlContents.append("</select>");

			} else if (request.getParameter("SDteamOrganizationUnit") != null) {

				String query = "";
				// The root ID must be an integer, or the outer catch takes over. Root 1 lists
				// every unit except unit 1 by path; any other root lists the units with that root
				// and binds it as the only parameter.
				int rootid = Integer.parseInt(request
						.getParameter("SDteamOrganizationUnit"));

				query = " Select locationid,oupath,locationname from locationviewmaster where rootid = ? ";
				if (rootid == 1)
					query = "Select locationid,oupath,locationname from locationviewmaster where locationid <> 1 order by oupath";
				pst = conn.prepareStatement(query);
				if (rootid != 1)
					pst.setInt(1, rootid);
				rs = pst.executeQuery();

				// Each unit is wrapped in its own optgroup labelled with its name, with the path
				// as option text and tooltip. No select element is written, so these options go
				// into one already on the page.
				while (rs.next()) {
					htmlContents.append("<optgroup label='" + rs.getString(3) + "'>");
					htmlContents.append("<option title='" + rs.getString(2)
							+ "' value='" + rs.getString(1) + "'>" + rs.getString(2)
							+ "</option>");
					htmlContents.append("</optgroup>");
				}
				rs.close();
				pst.close();
			} else if (request.getParameter("GENERIC_ASSET_PRENOTIFICATION") != null) {

				// Expects "assetType,moduleID,moduleName", and all three parts are required. An
				// asset type of "0" is treated as no type.
				String[] paramArray = request.getParameter(
						"GENERIC_ASSET_PRENOTIFICATION").split("\\,");
				String assetType = "";
				String moduleId = "0";
				String moduleName = "Asset Management";

				if (paramArray != null) {
					if (paramArray[0] != null) {
						assetType = paramArray[0];
					}
					if (assetType.equals("0")) {
						assetType = "";
					}
					if (paramArray[1] != null) {
						moduleId = paramArray[1];
					}
					if (paramArray[2] != null) {
						// The module name is HTML-escaped and its apostrophes turned into &#39;
						// because it lands inside single-quoted label attributes.
						moduleName = StringEscapeUtils.escapeHtml(paramArray[2])
								.replace("'", "&#39;");
					}
				}

				String key = "";
				String value = "";

				// With a type, option values get "_" plus the type appended, so type 5 gives
				// assetmaster.AssetID_5; without a type, values stay bare.
				String assetTypeForAssetNumber = assetType.equals("") ? ""
						: "_" + assetType;

				htmlContents.append("<option value=''>--------"
						+ i18n.tr("Select Filter")
						+ " ---------</option>"
						+ "<optgroup label='" + moduleName + " Fixed Fields'>");
				htmlContents
						.append("<option value='assetmaster.AssetID"
								+ assetTypeForAssetNumber
								+ "'>Asset Number</option>"
								+ "<option value='assetmaster.ItemTypeID'>Asset Type</option>");

				// Fixed fields come from the report field map for the module, and their keys also
				// get the type suffix. The custom, lifecycle and preshipped groups below use their
				// keys as returned.
				Map assetFixedFields = (new GenericNotification())
						.getAssetDBFields("Asset Management Report", NumberUtils
								.toInt(moduleId), telantName, assetType);
				Set set = assetFixedFields.entrySet();
				Iterator itr = set.iterator();
				while (itr.hasNext()) {

					Map.Entry mEntry = (Map.Entry) itr.next();
					key = (String) mEntry.getKey();
					value = (String) mEntry.getValue();
					if (assetType.equals("")) {
						htmlContents.append("<option value='" + key + "'>" + value
								+ "</option>");
					} else {
						htmlContents.append("<option value='" + key + "_"
								+ assetType + "'>" + value + "</option>");
					}
				}
				htmlContents.append("</optgroup>");

				htmlContents
						.append("<optgroup label='" + moduleName + " Custom Fields'>");
				Map assetCustomFields = (new ServiceDeskReportsDBUtil())
						.getAssetCustomFields("", assetType, moduleId, telantName);
				set = assetCustomFields.entrySet();
				itr = set.iterator();
				while (itr.hasNext()) {

					Map.Entry mEntry = (Map.Entry) itr.next();
					key = (String) mEntry.getKey();
					value = (String) mEntry.getValue();
					htmlContents
							.append("<option value='" + key + "'>" + value + "</option>");

				}
				htmlContents.append("</optgroup>");

				htmlContents.append("<optgroup label='" + moduleName
						+ " LifeCycle Fields'>");
				Map assetLyfeCycleFields = (new ServiceDeskReportsDBUtil())
						.getAssetLifeCycleFields("", moduleId, telantName);
				set = assetLyfeCycleFields.entrySet();
				itr = set.iterator();
				while (itr.hasNext()) {

					Map.Entry mEntry = (Map.Entry) itr.next();
					key = (String) mEntry.getKey();
					value = (String) mEntry.getValue();
					htmlContents
							.append("<option value='" + key + "'>" + value + "</option>");

				}
				htmlContents.append("</optgroup>");

				htmlContents.append("<optgroup label='" + moduleName
						+ " Preshipped Fixed Fields'>");
				assetCustomFields = (new ServiceDeskReportsDBUtil())
						.getAssetFixedFields("", assetType, moduleId, telantName);
				set = assetCustomFields.entrySet();
				itr = set.iterator();
				while (itr.hasNext()) {

					Map.Entry mEntry = (Map.Entry) itr.next();
					key = (String) mEntry.getKey();
					value = (String) mEntry.getValue();
					htmlContents
							.append("<option value='" + key + "'>" + value + "</option>");

				}
				htmlContents.append("</optgroup>");

			}

			// Sets the content type once more, this time without a charset, and writes the whole
			// fragment in one call.
			response.setContentType("text/html");
			response.getWriter().write(htmlContents.toString());

		} catch (Exception e) {
			// A failure anywhere above lands here before anything is written, so the client
			// receives an empty body; the message and each stack frame are logged.
			logger.info("In EditableSelectHtml.java ***** " + e.getMessage());
			StackTraceElement[] stackTrace = null;
			stackTrace = e.getStackTrace();
			for (int i = 0; i < stackTrace.length; i++) {
				logger.error("---- " + stackTrace[i].toString());
			}
		} finally {
			// Closes the result sets, then the statements, then the connection.
			try {
				if (rs != null)
					rs.close();
				if (rs1 != null)
					rs1.close();
				if (pst != null)
					pst.close();
				if (pst1 != null)
					pst1.close();
				if (st != null)
					st.close();
				if (st1 != null)
					st1.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				logger.error("In finally catch EditableSelectHtml.java ***** "
						+ e.getMessage());
			}
		}
	}
}
