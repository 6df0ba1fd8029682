/*
 * Builds the ticket lists a user sees. It works out the project and saved search profile from the
 * request and session, and turns the profile's column list into a SQL select list of correlated
 * subqueries. It also turns the profile's stored filter rows into WHERE conditions and runs one
 * paged query against either the live or the archive request table. Columns that cannot be
 * computed inside that select keep their lookup SQL in a table keyed by column name, and that SQL
 * runs once per fetched row on secondary statements. The desktop list, search and dashboard pages
 * receive the rows and visible headers as session attributes keyed by project, followed by a
 * redirect to the matching JSP; the mobile "-Search" variants instead get the rows written
 * directly as an HTML fragment with a swipe script. getPrivilegeAccessQuery adds the
 * access-privilege conditions for free-text search, and escapeHtml encodes text placed into the
 * mobile markup.
 */
package sapphire.reports;

import IMSPackage.connection;

import com.Ostermiller.util.Base64;
import com.pririnia.settingsutil.ConfigSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;

import sapphire.servicedesk.utils.GetConfigurationData;
import sapphire.servicedesk.utils.GetUserData;
import sapphire.servicedesk.utils.SDProjectSettings;
import sapphire.ui.SapphireConfigsettings;

/**
 * Servlet implementation class SavedTickets
 */
public class SavedTickets extends HttpServlet {

    /**
     * @see HttpServlet#HttpServlet()
     */
    public SavedTickets() {
        super();
    }

    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        // GET takes exactly the same path as POST, so every parameter read below may arrive either
        // in the query string or in a form body.
        doPost(request, response);
    }

    /**
     * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        // These resources are shared by the whole request and are released in the finally block;
        // the connection and the three plain statements live for the full request, while the
        // prepared and callable statements are closed right after their single use.
        Connection conn = null;
        CallableStatement cstmt = null;
        // st runs the main query and all configuration lookups, st1 runs the per-row lookups and
        // st2 the nested approval-manager lookups. The split matters because re-executing a JDBC
        // Statement closes its open ResultSet, so the main rows on st would be lost if a per-row
        // lookup reused st.
        Statement st = null, st1 = null, st2 = null;
        ResultSet rs = null, rs1 = null, rs2 = null;
        // shownColumnNames collects the visible header text, and rowData collects one String[] per
        // fetched ticket holding only those visible cells; both end up either in the session or in
        // the mobile HTML.
        Vector shownColumnNames = null;
        Vector rowData = null;
        PreparedStatement ps = null;
        Map projectsList = null;
        Map settingKeyValues = null;
        ArrayList<String> settingKeys = null;
        // The content type and charset are set before getWriter is called, because the servlet
        // container picks the writer's encoding at that moment; setting them afterwards would
        // leave the output in the default encoding.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();

        Log logger = LogFactory.getLog("teckno.log");

        try {

            // All user context (schema name, login, time zone, allowed projects) comes from
            // session attributes set elsewhere; the request itself only chooses the project,
            // profile, list type, search text, chart and page.
            HttpSession session = request.getSession(true);
            conn = new connection().getConnection();
            st = conn.createStatement();
            st1 = conn.createStatement();
            st2 = conn.createStatement();
            shownColumnNames = new Vector();
            rowData = new Vector();
            // customerName is used as the schema prefix for every table below, so a customer value
            // c makes the request table c.sd_servicereqmaster.
            String customerName = (String) session.getAttribute("CUSTOMER");
            GetUserData getUserData = new GetUserData();
            SDProjectSettings projectSettings = new SDProjectSettings();
            SD_SearchProfiles searchProfile = new SD_SearchProfiles();
            SapphireConfigsettings sapphireConfig = new SapphireConfigsettings();

            String str_userID = (String) session.getAttribute("login");

            String userTimeZone = (String) session.getAttribute("USER_TIMEZONE");
            // requestTable and v_auaTable start on the live tables and are switched to their
            // archive counterparts when isArchived=1 is requested; every generated subquery refers
            // to whatever names these variables hold at the time it is built.
            String requestTable = customerName + ".sd_servicereqmaster";
            String v_auaTable = customerName + ".sd_servicereq_additionalparams";

            String loggeduser_userid = (String) session.getAttribute("LOGGEDUSERID");
            String defaultProjectID = (String) session.getAttribute("DEFAULTUSERPROJECT");
            // The keys of allowedProjectList are project IDs. The map is used both to validate an
            // explicit ProjectID and to pick a project when the selected one is "0".
            projectsList = (Map) session.getAttribute("allowedProjectList");

            String selectedProject = defaultProjectID;

            URLCodec codec = new URLCodec("UTF-8");

            // ProjectID arrives Base64-encoded. After decoding, it must be a key of the allowed
            // project map, otherwise the user is redirected to the error page and the method
            // returns before any query runs. Without the parameter, the session's default project
            // is used unchecked.
            if (request.getParameter("ProjectID") != null) {
                selectedProject = request.getParameter("ProjectID");
                selectedProject = Base64.decode(selectedProject);

                if (!projectsList.containsKey(selectedProject)) {
                    response.sendRedirect("./ExceptionView.jsp");
                    return;
                }
            }

            // Both maps are per-customer configuration held in static maps. settings supplies
            // IMPACTED_ASSET_SOURCE and SERVICEDESK_SPECIAL_HANDLE, and sdConfig supplies the
            // project's default column list.
            Map<String, String> settings = (Map) ConfigSettings.configMap.get(customerName);
            Map<String, String> sdConfig = (Map) ConfigSettings.sdConfigMap.get(customerName);
            // The string "0" means no saved profile. Later steps treat "0" and "-1" as "use the
            // user's own column list", and a profile ID of 0 finds no rows in the profile-detail
            // queries.
            String selectedProfileID = "0";
            // An explicit non-zero ProfileId is Base64-decoded, then parsed as a long and printed
            // back, which normalises it: a decoded " 012" becomes "12". Any text that is not a
            // whole number redirects to the error page.
            if (request.getParameter("ProfileId") != null && !request.getParameter("ProfileId").equals("0")) {
                selectedProfileID = request.getParameter("ProfileId");
                selectedProfileID = Base64.decode(selectedProfileID);
                try {
                    selectedProfileID = String.valueOf(Long.parseLong(selectedProfileID.trim()));
                } catch (NumberFormatException nfe) {
                    response.sendRedirect("./ExceptionView.jsp");
                    return;
                }
                // The decoded profile must belong to the profiles visible to this user in the
                // selected project. A null or empty profile map skips the membership check
                // entirely.
                if (!selectedProfileID.equals("0")) {
                    SDCustomViewProfile customViewProfiles = new SDCustomViewProfile();
                    Map profileList = customViewProfiles.getProjectBasedAllSearchProfiles(
                            conn, "" + selectedProject, loggeduser_userid, customerName);
                    if (profileList != null && !profileList.isEmpty()) {
                        if (!profileList.containsKey(selectedProfileID)) {
                            response.sendRedirect("./ExceptionView.jsp");
                            return;
                        }
                    }
                }
            } else {
                // With no explicit profile, the list type decides which default profile to ask
                // for: allrequest passes type "2", myworkrequest "3" and myrequest "1". The
                // "-Search" variants map to the same codes as their desktop counterparts.
                if (request.getParameter("allrequest") != null
                        || request.getParameter("allrequest-Search") != null) {
                    selectedProfileID = getUserData.getDefaultProfile(conn, "" + selectedProject, "2",
                            loggeduser_userid, "0", customerName) + "";
                } else if (request.getParameter("myworkrequest") != null
                        || request.getParameter("myworkrequest-Search") != null) {
                    selectedProfileID = getUserData.getDefaultProfile(conn, "" + selectedProject, "3",
                            loggeduser_userid, "0", customerName) + "";
                } else if (request.getParameter("myrequest") != null
                        || request.getParameter("myrequest-Search") != null) {
                    selectedProfileID = getUserData.getDefaultProfile(conn, "" + selectedProject, "1",
                            loggeduser_userid, "0", customerName) + "";
                }
            }

            // If no profile was found and this is neither a free-text search nor a dashboard
            // chart, the first profile of the same list type is used. searchProfileList stays null
            // when none of the three list parameters is present.
            if (selectedProfileID.equals("0") && request.getParameter("searchText") == null
                    && request.getParameter("chartID") == null) {
                Map searchProfileList = null;
                if (request.getParameter("allrequest") != null
                        || request.getParameter("allrequest-Search") != null) {
                    searchProfileList = new SDCustomViewProfile().getProjectBasedSearchProfiles(conn,
                            "" + selectedProject, 2, loggeduser_userid, 0, customerName);
                } else if (request.getParameter("myworkrequest") != null
                        || request.getParameter("myworkrequest-Search") != null) {
                    searchProfileList = new SDCustomViewProfile().getProjectBasedSearchProfiles(conn,
                            "" + selectedProject, 3, loggeduser_userid, 0, customerName);
                } else if (request.getParameter("myrequest") != null
                        || request.getParameter("myrequest-Search") != null) {
                    searchProfileList = new SDCustomViewProfile().getProjectBasedSearchProfiles(conn,
                            "" + selectedProject, 1, loggeduser_userid, 0, customerName);
                }
                Set set1 = searchProfileList.entrySet();
                Iterator itr = set1.iterator();
                int i = 1;
                // This is an if, not a loop, so only the first map entry is read and the counter i
                // has no further effect. Which profile counts as first depends on the iteration
                // order of the returned map.
                if (itr.hasNext()) {
                    if (i == 1) {
                        Map.Entry mEntry = (Map.Entry) itr.next();
                        selectedProfileID = (String) mEntry.getKey();
                    }
                    i++;
                }
            }
            // The role list feeds getAccessRoles, and the resulting fixed-field ID list is handed
            // to every getFieldDisplayName call when the header text is built.
            String listOfAccessIds = new GetUserData().getUserRoles(conn, loggeduser_userid, selectedProject, customerName);
            String listOfFixedFieldIds = new GetUserData().getAccessRoles(loggeduser_userid, selectedProject, listOfAccessIds, customerName);
            int isArchived = 0;
            // Only the exact value "1" switches to the archive tables. isArchived is kept as well,
            // because stored lookup SQL taken from the configuration tables must be rewritten to
            // the archive names later on.
            if (request.getParameter("isArchived") != null
                    && request.getParameter("isArchived").equals("1")) {
                requestTable = customerName + ".sd_servicereqmasterarchive";
                v_auaTable = customerName + ".sd_servicereq_additionalparamsarchive";
                isArchived = 1;
            }

            String str_impactedValue = "";
            // IMPACTED_ASSET_SOURCE chooses how the Assetnumber column is rendered: "1" shows the
            // asset number, "2" the inventory host name and "3" the asset's system name.
            str_impactedValue = settings.get("IMPACTED_ASSET_SOURCE");

            // A selected project of "0" is replaced by the first key of the allowed project map,
            // with the same first-entry-only pattern used for profiles.
            if (selectedProject.equals("0")) {
                Set set = projectsList.entrySet();
                Iterator itr = set.iterator();
                int i = 1;
                if (itr.hasNext()) {
                    if (i == 1) {
                        Map.Entry mEntry = (Map.Entry) itr.next();
                        selectedProject = (String) mEntry.getKey();
                    }
                    i++;
                }
                // This writes the unchanged original defaultProjectID back into the session, not
                // the project that was just picked.
                session.setAttribute("DEFAULTUSERPROJECT", defaultProjectID + "");
            }

            String columns = null;
            // The default column list is looked up per project; for project 4 the key would be
            // SERVICEDESK_VIEWREQUEST_COLUMNS_FOR_USERS_4.
            columns = sdConfig.get("SERVICEDESK_VIEWREQUEST_COLUMNS_FOR_USERS_"
                    + selectedProject);

            // Without a real profile, the user's own stored column list for this project
            // (specialization type 5) overrides the configured default. The last row read wins,
            // and with no rows the configured value is kept.
            if (selectedProfileID.equals("0") || selectedProfileID.equals("-1")) {
                ps = conn.prepareStatement("SELECT specializationValue FROM " + customerName
                        + ".Sd_Userspecializations where specializationType=5 and userId=? and projectId=?");
                ps.setString(1, loggeduser_userid);
                ps.setString(2, selectedProject);
                rs = ps.executeQuery();
                while (rs.next()) {
                    columns = rs.getString(1);
                }
                rs.close();
                ps.close();
            } else {
                // With a real profile, the profile's non-empty ColLookup replaces the column list
                // (last row wins). If the profile has none, the configured default remains.
                rs = st.executeQuery("Select ColLookup from " + customerName
                        + ".sd_searchprofiles_master where ColLookup<>'' and ProfileID="
                        + selectedProfileID);
                while (rs.next()) {
                    columns = rs.getString(1);
                }
                rs.close();

            }
            // A missing or empty list falls back to the single column ProblemId, so the select
            // list always has at least one expression.
            if (columns == null || columns.equals("")) {
                columns = "ProblemId";

            }
            // Every ProblemId gets RequestID inserted in front of it. For example,
            // "ProblemId,Title,12" becomes "RequestID,ProblemId,Title,12". When ProblemId is the
            // first configured column, this puts RequestID at position 1 and ProblemId at position
            // 2 of the result set, which the per-row lookups and the later swap rely on.
            columns = columns.replace("ProblemId", "RequestID,ProblemId");
            // SubmittedBy is appended so the mobile cards can always show the submitter. The test
            // is a substring check, so a list that already holds ProxySubmittedBy counts as
            // containing it.
            if (!columns.contains("SubmittedBy")) {
                columns = columns + ",SubmittedBy";
            }
            // arrcolumns drives three parallel structures: the select expressions in queryformul,
            // the per-row lookups in ht, and the shownColumns flags. Index i corresponds to
            // result-set column i+1 as long as each entry adds exactly one expression.
            String[] arrcolumns = columns.split("\\,");
            // ht maps a column name to SQL that is completed and run for each fetched row. An
            // empty string marks a column whose cell stays blank. For columns in ht, the main
            // select carries either '' or the raw column value for the per-row query to append.
            Hashtable ht = new Hashtable();

            // appManagerflag records the arrcolumns index of the ApprovalManager column. It stays
            // 0 when that column is absent, and the per-row code compares it against every column
            // index.
            int appManagerflag = 0;
            // queryformul accumulates the comma-separated select expressions. The first expression
            // is taken as is and each later one is prefixed with a comma.
            String queryformul = "";
            int isOlderVersion = 0;
            // The query returns 1 when the server's version string begins with 8 and 0 otherwise.
            // Only in the 0 case is group_concat_max_len raised for this session, so the
            // GROUP_CONCAT subqueries below are not cut off at the server's default length.
            rs = st.executeQuery("select left(version(),1) =8");
            while (rs.next()) {
                isOlderVersion = rs.getInt(1);
            }
            rs.close();
            if (isOlderVersion == 0) {
                st.execute("set session group_concat_max_len = 1000000");
            }
            // Numeric entries are custom fields; every other entry is handled in the catch block,
            // because parseInt fails on it.
            for (int i = 0; i < arrcolumns.length; i++) {
                String query = "";

                try {
                    // parseInt throws NumberFormatException for named columns such as Title. That
                    // exception is what routes the column into the catch branch. Any other
                    // exception thrown inside this try, for example from the lookup query, also
                    // ends up there.
                    int j = Integer.parseInt(arrcolumns[i]);

                    int customCol = 0, isAssetColumn = 0;
                    String assetStoredColumn = "";
                    // The custom field must exist for this project. Its display name replaces the
                    // numeric ID in arrcolumns, which becomes the header text and the ht key. If
                    // no row matches, customCol stays 0 and no select expression is added for that
                    // entry.
                    rs = st.executeQuery(
                            "SELECT FIELD_DISPLAYNAME,IsAssetField,AssetColumn FROM " + customerName
                            + ".sd_additionalparams where ProjectID=" + selectedProject
                            + " and  FIELDID=" + j);
                    if (rs.next()) {
                        arrcolumns[i] = rs.getString(1);
                        customCol = 1;
                        isAssetColumn = rs.getInt(2);
                        assetStoredColumn = rs.getString(3);
                    }
                    rs.close();
                    if (customCol != 0) {
                        // Plain custom fields read Data from the additional-parameter table of the
                        // current request row. For field 12 the expression is ifnull((Select
                        // GROUP_CONCAT(Data) from c.sd_servicereq_additionalparams use
                        // index(problemid) where ProblemID=c.sd_servicereqmaster.ProblemId and
                        // FIELDID=12 ...),''), so a request without a value yields '' instead of
                        // NULL.
                        if (isAssetColumn == 0) {
                            query = "ifnull((Select GROUP_CONCAT(Data) from " + v_auaTable
                                    + " use index(problemid) where ProblemID=" + requestTable
                                    + ".ProblemId and FIELDID=" + j
                                    + " order by ParamID desc limit 1),'')";

                        } else if (assetStoredColumn.trim().contains("CUSTOMFIELD")) {
                            // For an asset field whose stored column is CUSTOMFIELD-7, the
                            // "CUSTOMFIELD-" prefix is stripped and 7 is used as the ItemDetailsId
                            // of assetdetails; the field's Data holds the AssetID to join on.
                            query = "ifnull((Select GROUP_CONCAT(ad.AssetValue) from "
                                    + v_auaTable
                                    + " sa, assetdetails ad where sa.ProblemID="
                                    + requestTable
                                    + ".ProblemId and sa.Data=ad.AssetID and ad.ItemDetailsId="
                                    + assetStoredColumn.replace("CUSTOMFIELD-", "")
                                    + " and sa.FIELDID="
                                    + j
                                    + " order by sa.ParamID desc limit 1),'')";

                        } else if (assetStoredColumn.trim().equalsIgnoreCase("AssetNumber")) {
                            // An asset field stored as AssetNumber joins Data to
                            // assetmaster.AssetID and shows the asset number. Any other asset
                            // storage leaves query empty, yet the empty text is still appended
                            // below.
                            query = "ifnull((Select GROUP_CONCAT(AssetNumber) from "
                                    + v_auaTable
                                    + " sa, assetmaster where sa.ProblemID="
                                    + requestTable
                                    + ".ProblemId and sa.Data=assetmaster.AssetID and sa.FIELDID="
                                    + j + " order by sa.ParamID desc limit 1),'')";
                        }

                        // Only custom fields that were found reach this point, so unknown numeric
                        // IDs add nothing to queryformul.
                        if (queryformul.equals("")) {
                            queryformul = query;
                        } else {
                            queryformul = queryformul + "," + query;
                        }
                    }
                } catch (Exception e) {
                    // A column such as time-5 refers to row Sno 5 of the "Call Summary" report
                    // configuration. Its stored SQL is kept in ht for the per-row pass and the
                    // main select only gets an empty placeholder. Without a matching row the
                    // stored query is the empty string.
                    if (arrcolumns[i].contains("time-")) {
                        String[] sub_string = arrcolumns[i].split("\\-");
                        rs = st.executeQuery(
                                "select Query,Return_Type from  " + customerName
                                + ".report_table_configparams" + " where Sno="
                                + sub_string[1]
                                + " and Report_Type=0 and ReportTemplete = 'Call Summary'");
                        String str_Query = "";
                        String Return_Type = "";
                        while (rs.next()) {
                            str_Query = rs.getString(1);
                        }
                        rs.close();
                        // The stored SQL might already name the archive tables. The first replace
                        // turns archive names back into live names, and the second turns every
                        // live name into an archive name. Without the first step,
                        // c.sd_servicereqmasterarchive would become
                        // c.sd_servicereqmasterarchivearchive, because the live name is a prefix
                        // of the archive name.
                        if (isArchived == 1) {
                            str_Query = str_Query
                                    .replace(customerName + ".sd_servicereqmasterarchive",
                                            customerName + ".sd_servicereqmaster")
                                    .replace(customerName + ".sd_servicereqmaster",
                                            customerName + ".sd_servicereqmasterarchive");
                            str_Query = str_Query
                                    .replace(customerName
                                            + ".sd_servicereq_additionalparamsarchive",
                                             customerName + ".sd_servicereq_additionalparams")
                                    .replace(customerName + ".sd_servicereq_additionalparams",
                                             customerName
                                             + ".sd_servicereq_additionalparamsarchive");
                        }
                        // The placeholder '' keeps the select list aligned with arrcolumns, so
                        // column i+1 still belongs to this entry even though its value is computed
                        // later.
                        query = "''";
                        ht.put(arrcolumns[i], str_Query);
                    } else if (arrcolumns[i].equalsIgnoreCase("SubmittedBy")) {
                        // The built-in columns below all follow one pattern: a correlated subquery
                        // turns the ID stored on the current request row into display text, and
                        // ifnull turns a missing lookup into '' so the cell is never NULL.
                        query = "ifnull((SELECT FullName FROM " + customerName
                                + ".usermgmt_master where UserID=" + requestTable
                                + ".SubmittedBy),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("ProxySubmittedBy")) {
                        query = "ifnull((SELECT FullName FROM " + customerName
                                + ".usermgmt_master where UserID=" + requestTable
                                + ".ProxySubmittedBy),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Owner")) {
                        // Owner shows the owner's full name followed by " (Delegated from X)" when
                        // DelegatedFrom_Owner is set on the request. concat_ws skips NULL
                        // arguments, so without a delegation only the name remains.
                        query = "ifnull((SELECT concat_ws('',FullName,(Select concat_ws('',' (Delegated from ',FullName,')') from "
                                + customerName
                                + ".usermgmt_master where UserID=(Select DelegatedFrom_Owner from "
                                + requestTable + " where ProblemId=" + requestTable
                                + ".ProblemID limit 1)),'') FROM " + customerName
                                + ".usermgmt_master where UserID=" + requestTable
                                + ".Owner),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("CurrentStatus")) {
                        query = "ifnull((SELECT concat(StateName) FROM " + customerName
                                + ".sd_statesmaster where Stateid=" + requestTable
                                + ".CurrentStatus),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Category")) {
                        query = "ifnull((SELECT CategoryName FROM " + customerName
                                + ".sd_categorymaster where Categoryid=" + requestTable
                                + ".Category),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("SubCategory")) {
                        query = "ifnull((SELECT SubCategoryName FROM " + customerName
                                + ".sd_subcategorymaster where SubCategoryid=" + requestTable
                                + ".SubCategory),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Platform")) {
                        query = "ifnull((SELECT PlatformName FROM " + customerName
                                + ".Platformmaster where Platformid=" + requestTable
                                + ".Platform),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Severity")) {
                        query = "ifnull((SELECT SeverityName FROM " + customerName
                                + ".severitymaster where severityid=" + requestTable
                                + ".Severity),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("UrgencyID")) {
                        // Urgency, impact and priority share sd_uip_master and differ only by the
                        // type value in the lookup: 1 for UrgencyID, 2 for ImpactID and 3 for
                        // Priority.
                        query = "ifnull((SELECT Name FROM " + customerName
                                + ".sd_uip_master where type=1 and ID=" + requestTable
                                + ".UrgencyID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("ImpactID")) {
                        query = "ifnull((SELECT Name FROM " + customerName
                                + ".sd_uip_master where type=2 and ID=" + requestTable
                                + ".ImpactID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Priority")) {
                        query = "ifnull((SELECT Name FROM " + customerName
                                + ".sd_uip_master where type=3 and ID=" + requestTable
                                + ".Priority),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Resolution_CauseID")) {
                        query = "ifnull((select ResolutionCause from "
                                + customerName
                                + ".resolutioncause_master where ResolutionCauseID="
                                + requestTable + ".Resolution_CauseID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("SubmittedThrough")) {
                        // Source names are looked up per project, so the same sourceFilterId can
                        // map to different names in different projects.
                        query = "ifnull((select FilterName from " + customerName
                                + ".sd_sourcefilter where ProjectID=" + selectedProject
                                + " and sourceFilterId=" + requestTable
                                + ".SubmittedThrough),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("LocationID")) {
                        query = "ifnull((select LocationName from " + customerName
                                + ".servicedesklocationmaster where LocationID="
                                + requestTable + ".LocationID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("DepartmentID")) {
                        query = "ifnull((select departmentname from  " + customerName
                                + ".departmentmaster where DepartmentID=" + requestTable
                                + ".DepartmentID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Resolution time")) {
                        // Resolution time is the CurrentTime of the newest history entry whose
                        // NewValue contains RESOLVE; requests without such an entry show ''.
                        query = "ifnull((select CurrentTime from " + customerName
                                + ".sd_servicerequest_history where ProblemId="
                                + requestTable
                                + ".ProblemId and NewValue like '%RESOLVE%' order by CurrentTime desc limit 1),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Resolution Effort")) {
                        query = "''";
                        // Resolution Effort is computed per row. The stored query reads the latest
                        // resolving history entry together with the request's stored days, hours
                        // and minutes, and MACRO_PROBLEMID is replaced by the row's ProblemId
                        // before it runs.
                        ht.put(arrcolumns[i], "select sh.CurrentTime,srm.Resolution_Days," +
                                "srm.Resolution_Hours,srm.Resolution_Minutes from " +
                                customerName + ".sd_servicerequest_history sh, " +
                                requestTable + " srm where sh.ProblemId=MACRO_PROBLEMID and " +
                                "sh.ProblemId=srm.ProblemId and sh.NewValue like '%RESOLVE%' " +
                                "order by CurrentTime desc limit 1");
                    } else if (arrcolumns[i].equalsIgnoreCase("ServiceID")) {
                        query = "ifnull((SELECT ServiceName FROM " + customerName
                                + ".sd_service where ServiceID=" + requestTable
                                + ".ServiceID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("ProjectID")) {
                        query = "ifnull((SELECT ProjectName FROM " + customerName
                                + ".sd_project_master where ProjectID=" + requestTable
                                + ".ProjectID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("ApprovalManager")) {
                        // The main select returns the raw ApprovalManager user ID. The ht prefix
                        // ends with "UserID=" so that the ID can be appended per row, and
                        // appManagerflag lets the per-row code replace that prefix with a
                        // multi-approval lookup.
                        query = arrcolumns[i];
                        ht.put(arrcolumns[i],
                               "SELECT FullName FROM " + customerName
                               + ".usermgmt_master where UserID=");
                        appManagerflag = i;
                    } else if (arrcolumns[i].equalsIgnoreCase("GroupID")) {
                        query = "ifnull((SELECT WorkGroupName FROM " + customerName
                                + ".sd_workgroupmaster where WorkGroupID=" + requestTable
                                + ".GroupID),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("Assetnumber")) {
                        // When IMPACTED_ASSET_SOURCE is anything other than "1", "2" or "3", query
                        // stays empty and an empty item is appended to the select list.
                        if (str_impactedValue.equalsIgnoreCase("1")) {
                            query = "ifnull((SELECT AssetNumber FROM " + customerName
                                    + ".assetmaster where AssetID=" + requestTable
                                    + ".AssetNumber),'')";
                        } else if (str_impactedValue.equalsIgnoreCase("2")) {
                            query = "ifnull((select im.HostName from " + customerName
                                    + ".inventorymaster im," + customerName
                                    + ".assetmaster am where im.SystemID=am.SystemID and "
                                    + "im.SiteID=am.SiteID and am.AssetID=" + requestTable
                                    + ".AssetNumber),'')";
                        } else if (str_impactedValue.equalsIgnoreCase("3")) {
                            query = "ifnull((select SystemName from " + customerName
                                    + ".assetmaster where AssetID=" + requestTable
                                    + ".AssetNumber),'')";
                        }
                    } else if (arrcolumns[i].equalsIgnoreCase("SLA status")) {
                        // SLA status is decided per row from escalation_lookup by the row's
                        // ProblemId, so the select only gets a placeholder.
                        ht.put(arrcolumns[i], "SELECT ProblemID,IsSLA_Breached from "
                                + customerName + ".escalation_lookup where ProblemID = MACRO_PROBLEMID");
                        query = "''";
                    } else if (arrcolumns[i].equalsIgnoreCase("StateCategory")) {
                        // StateCategory resolves the request's current state to its category name
                        // through the state and category mapping tables; limit 1 keeps one name
                        // when a state belongs to several categories.
                        query = "ifnull((Select DISTINCT scm.StateCategoryName from "
                                + customerName + ".sd_servicereqmaster rm, " + customerName
                                + ".sd_statesmaster sm," + customerName
                                + ".sd_statecategory_master scm," + customerName
                                + ".sd_statecategory_details scd " + "where ProblemID="
                                + requestTable
                                + ".ProblemId and rm.CurrentStatus=sm.Stateid and "
                                + "sm.StateId=scd.StateID and scd.StateCategoryID=scm.StateCategoryID limit 1),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("DerivedField1")
                            || arrcolumns[i].equalsIgnoreCase("DerivedField2")
                            || arrcolumns[i].equalsIgnoreCase("DerivedField3")) {
                        // DerivedField1, 2 and 3 read sd_dependent_master with ModuleID 1, 2 and 3
                        // respectively, matching the field's own number.
                        if (arrcolumns[i].equalsIgnoreCase("DerivedField1")) {
                            query = "ifnull((SELECT DependentFieldName FROM "
                                    + customerName
                                    + ".sd_dependent_master where ModuleID=1 and DependentFieldID="
                                    + requestTable + ".DerivedField1),'')";
                        } else if (arrcolumns[i].equalsIgnoreCase("DerivedField2")) {
                            query = "ifnull((SELECT DependentFieldName FROM "
                                    + customerName
                                    + ".sd_dependent_master where ModuleID=2 and DependentFieldID="
                                    + requestTable + ".DerivedField2),'')";
                        } else if (arrcolumns[i].equalsIgnoreCase("DerivedField3")) {
                            query = "ifnull((SELECT DependentFieldName FROM "
                                    + customerName
                                    + ".sd_dependent_master where ModuleID=3 and DependentFieldID="
                                    + requestTable + ".DerivedField3),'')";
                        }
                    } else if (arrcolumns[i].equalsIgnoreCase("IncidentType")) {
                            query = "ifnull((Select Name from " + customerName +
                                    ".sd_requesttype where ID=" + requestTable +
                                    ".IncidentType),'')";
                    } else if (arrcolumns[i].equalsIgnoreCase("EmailConversations") || arrcolumns[i].equalsIgnoreCase("Attachments")) {
                        // The empty ht entry makes the per-row pass leave these cells blank
                        // without running anything, and their headers are excluded from the
                        // visible columns below.
                        ht.put(arrcolumns[i], "");
                        query = "''";
                    } else {
                        // Any other name is used as a raw column of the request table, for example
                        // Title or CreationTime. An unknown name therefore reaches the database as
                        // is.
                        query = arrcolumns[i];
                    }
                    if (queryformul.equals("")) {
                        queryformul = query;
                    } else {
                        queryformul = queryformul + "," + query;
                    }
                }
            }
            int conf_owner = 0;

            try {
                // A missing or non-numeric SERVICEDESK_SPECIAL_HANDLE is treated as 0 by the
                // catch. Only the value 1 renames the Owner header.
                conf_owner = Integer.parseInt(settings.get("SERVICEDESK_SPECIAL_HANDLE"));
            } catch (Exception e3) {
                conf_owner = 0;
            }
            // shownColumns[i] marks which arrcolumns entries become visible columns. It is used to
            // compact every fetched row down to the visible cells in header order.
            boolean[] shownColumns = new boolean[arrcolumns.length];
            for (int i = 0; i < arrcolumns.length; i++) {
                String str_tempVariable = arrcolumns[i];

                // Report-based columns take their header from DisplayName of the same "Call
                // Summary" configuration row; with no row the header stays time-N.
                if (str_tempVariable.contains("time-")) {
                    String[] sub_string = arrcolumns[i].split("\\-");
                    rs = st.executeQuery(
                            "select DisplayName from  " + customerName
                            + ".report_table_configparams" + " where Sno="
                            + sub_string[1]
                            + " and Report_Type=0 and ReportTemplete = 'Call Summary'");
                    while (rs.next()) {
                        str_tempVariable = rs.getString(1);
                    }
                    rs.close();
                } else {
                    // Known column names are mapped to readable headers. ProblemId becomes
                    // "Request&nbsp;ID", which is the header the mobile renderer looks for.
                    if (str_tempVariable.equalsIgnoreCase("ProblemId")) {
                        str_tempVariable = "Request&nbsp;ID";
                    }

                    if (str_tempVariable.equalsIgnoreCase("ProbDescription")) {
                        str_tempVariable = "Description";
                    }

                    if (str_tempVariable.equalsIgnoreCase("Resolution_CauseID")) {
                        str_tempVariable = "Resolution Cause";
                    }

                    if (str_tempVariable.equalsIgnoreCase("DepartmentID")) {
                        str_tempVariable = "Department";
                    }

                    if (str_tempVariable.equalsIgnoreCase("LocationID")) {
                        str_tempVariable = "Location";
                    }

                    if (str_tempVariable.equalsIgnoreCase("SubmittedThrough")) {
                        str_tempVariable = "Source";
                    }

                    if (str_tempVariable.equalsIgnoreCase("ApprovalManager")) {
                        // ApprovalManager, ServiceID, the derived fields, GroupID, UrgencyID,
                        // ImpactID, Priority and IncidentType take their headers from the
                        // project's field configuration through getFieldDisplayName, each with its
                        // own fixed field number.
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 16, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }
                    // Only with SERVICEDESK_SPECIAL_HANDLE equal to 1 is the Owner header shown as
                    // Engineer. The check is case-insensitive, so "owner" and "Owner" both match.
                    if (str_tempVariable.equalsIgnoreCase("owner") && conf_owner == 1) {
                        str_tempVariable = "Engineer";
                    }

                    if (str_tempVariable.equalsIgnoreCase("CreationTime")) {
                        str_tempVariable = "Submitted&nbsp;Time";
                    }

                    if (str_tempVariable.equalsIgnoreCase("LastOperatedTime")) {
                        str_tempVariable = "Last&nbsp;Modified&nbsp;Time";
                    }

                    if (str_tempVariable.equalsIgnoreCase("ExpectedClosureTime")) {
                        str_tempVariable = "Expected&nbsp;Closure&nbsp;Time";
                    }

                    if (str_tempVariable.equalsIgnoreCase("ServiceID")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 11, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("DerivedField1")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 13, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("DerivedField2")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 14, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("DerivedField3")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 15, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("GroupID")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 17, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("UrgencyID")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 31, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("ImpactID")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 32, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("Priority")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 33, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("IncidentType")) {
                        str_tempVariable = Sapphire.getFieldDisplayName(conn, 34, "" + selectedProject, customerName, listOfFixedFieldIds);
                    }

                    if (str_tempVariable.equalsIgnoreCase("ProxySubmittedBy")) {
                        str_tempVariable = "Proxy Submitter";
                    }
                }

                // Spaces become &nbsp; so a header such as "Resolution Cause" renders as a single
                // non-breaking unit in HTML.
                str_tempVariable = str_tempVariable.replace(" ", "&nbsp;");
                // The comparison runs after the &nbsp; replacement and is case-sensitive. Empty
                // headers and SLAViolationStatus, IsRead, EmailConversations and Attachments are
                // left out. Their values are still fetched but are dropped when each row is
                // compacted.
                if (!str_tempVariable.equals("") && !str_tempVariable.equals("SLAViolationStatus")
                        && !str_tempVariable.equals("IsRead")
                        && !str_tempVariable.equals("EmailConversations")
                        && !str_tempVariable.equals("Attachments")) {
                    shownColumnNames.add(str_tempVariable);
                    shownColumns[i] = true;
                }
            }
            // Each filter accumulator starts at "0", which means no rows read yet. The first
            // profile row replaces it and later rows are appended with commas, so values 3 and 5
            // give "3,5". If no rows exist the value stays "0".
            String serviceId = "0";
            String subCategoryId = "0";
            String owner = "0";
            String approval = "0";
            String stateId = "0";
            String departmentId = "0";
            String locationId = "0";
            String submittedById = "0";
            String slaId = "0";
            String listType = "0";
            String timeScale = "All";
            String fromTime = "0";
            String toTime = "0";
            String recordType = "0";

            String filterBy = "0";
            String conditionQuery = "";
            String timeCondition = "";
            String filterByCondition = "";
            String specializationIDs = "";
            String workGroupSubQuery = "";
            String profileName = "Profile Based Records";
            String previlegeList = "";

            // limit to the user's work groups
            if (request.getParameter("myworkrequest") != null
                    || request.getParameter("myworkrequest-Search") != null) {

                // Every work group key of the user in this project is collected. Keys 4 and 9 give
                // " and GroupID in (4,9)", which is appended to the profile query only.
                GetConfigurationData configurationData = new GetConfigurationData();
                Map workGroupList = configurationData.getWorkGroupList(conn,
                                                                       "" + selectedProject, loggeduser_userid, customerName);
                Set set = workGroupList.entrySet();
                Iterator itr = set.iterator();
                while (itr.hasNext()) {
                    Map.Entry mEntry = (Map.Entry) itr.next();
                    String key = (String) mEntry.getKey();
                    if (specializationIDs.equals("")) {
                        specializationIDs = key;
                    } else {
                        specializationIDs = specializationIDs + "," + key;
                    }
                }
                workGroupSubQuery = " and GroupID in (" + specializationIDs + ")";

            }

            // The profile name defaults to "Profile Based Records" when the profile has no master
            // row.
            rs = st.executeQuery("select profilename from " + customerName
                    + ".sd_searchprofiles_master where profileid=" + selectedProfileID);
            if (rs.next()) {
                profileName = rs.getString(1);
            }
            rs.close();

            // Each profile filter lives in sd_searchprofiles_details under a parameterid;
            // parameterid 1 holds the services, possibly spread over several rows.
            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=1");
            while (rs.next()) {
                if (serviceId.equals("0")) {
                    serviceId = rs.getString(1);
                } else {
                    serviceId = serviceId + "," + rs.getString(1);
                }
            }
            rs.close();

            // For all-request and work-group lists, the profile's services are merged with the
            // user's type-4 access privileges by getConditionQuery. For the user's own list they
            // become a plain IN condition unless the value is All.
            if (request.getParameter("allrequest") != null || request.getParameter("myworkrequest") != null
                || request.getParameter("allrequest-Search") != null || request.getParameter("myworkrequest-Search") != null) {

                previlegeList = getUserData.getAccessPrivilegeList(conn, loggeduser_userid, selectedProject, 4, customerName);
                conditionQuery = getUserData.getConditionQuery("serviceId", previlegeList, serviceId, conditionQuery);
            } else {
                if (!serviceId.equalsIgnoreCase("All")) {
                    // With no service rows, serviceId is still "0", so the condition becomes
                    // "serviceId in(0)".
                    conditionQuery = " and serviceId in(" + serviceId + ") ";
                }
            }
            // parameterid 2 holds the subcategories. In the own-request list, an empty value is
            // skipped as well as All.
            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=2");
            while (rs.next()) {
                if (subCategoryId.equals("0")) {
                    subCategoryId = rs.getString(1);
                } else {
                    subCategoryId = subCategoryId + "," + rs.getString(1);
                }
            }
            rs.close();
            if (request.getParameter("allrequest") != null || request.getParameter("myworkrequest") != null
                || request.getParameter("allrequest-Search") != null || request.getParameter("myworkrequest-Search") != null) {
                previlegeList = getUserData.getAccessPrivilegeList(conn, loggeduser_userid, selectedProject, 3, customerName);
                conditionQuery = getUserData.getConditionQuery("subcategory", previlegeList, subCategoryId, conditionQuery);
            } else {
                if (!subCategoryId.equalsIgnoreCase("All") && !subCategoryId.trim().equals("")) {
                    conditionQuery = conditionQuery + " and subcategory in(" + subCategoryId + ") ";
                }
            }
            // Location (parameterid 3), department (4) and owner (5) filters apply only to the
            // all-request and work-group lists. Location and department are combined with
            // privilege types 1 and 2.
            if (request.getParameter("allrequest") != null || request.getParameter("myworkrequest") != null
                    || request.getParameter("allrequest-Search") != null || request.getParameter("myworkrequest-Search") != null) {
                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=3");
                while (rs.next()) {
                    if (locationId.equals("0")) {
                        locationId = rs.getString(1);
                    } else {
                        locationId = locationId + "," + rs.getString(1);
                    }
                }
                rs.close();
                previlegeList = getUserData.getAccessPrivilegeList(conn, loggeduser_userid, selectedProject, 1, customerName);
                conditionQuery = getUserData.getConditionQuery("LocationID", previlegeList, locationId, conditionQuery);

                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=4");
                while (rs.next()) {
                    if (departmentId.equals("0")) {
                        departmentId = rs.getString(1);
                    } else {
                        departmentId = departmentId + "," + rs.getString(1);
                    }
                }
                rs.close();

                previlegeList = getUserData.getAccessPrivilegeList(conn, loggeduser_userid, selectedProject, 2, customerName);
                conditionQuery = getUserData.getConditionQuery("DepartmentID", previlegeList, departmentId, conditionQuery);

                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=5");
                while (rs.next()) {
                    if (owner.equals("0")) {
                        owner = rs.getString(1);
                    } else {
                        owner = owner + "," + rs.getString(1);
                    }
                }
                rs.close();
                // Owner adds a condition only when it is neither All, "0" nor empty, so a profile
                // without owner rows places no restriction on owner.
                if (!owner.equalsIgnoreCase("All") && !owner.equalsIgnoreCase("0")
                        && !owner.isEmpty()) {
                    conditionQuery = conditionQuery + " and owner in(" + owner + ") ";
                }
            }

            // The state filter (parameterid 6) applies to every list type. Only All skips it, so a
            // profile without state rows produces "currentstatus in(0)".
            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=6");
            while (rs.next()) {
                if (stateId.equals("0")) {
                    stateId = rs.getString(1);
                } else {
                    stateId = stateId + "," + rs.getString(1);
                }
            }
            rs.close();
            if (!stateId.equalsIgnoreCase("All")) {
                conditionQuery = conditionQuery + " and currentstatus in(" + stateId + ") ";
            }
            // Submitter (parameterid 7) and SLA (parameterid 8) filters again apply only to the
            // all-request and work-group lists.
            if (request.getParameter("allrequest") != null || request.getParameter("myworkrequest") != null
                || request.getParameter("allrequest-Search") != null || request.getParameter("myworkrequest-Search") != null) {
                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=7");
                while (rs.next()) {
                    if (submittedById.equals("0")) {
                        submittedById = rs.getString(1);
                    } else {
                        submittedById = submittedById + "," + rs.getString(1);
                    }
                }
                rs.close();
                if (!submittedById.equalsIgnoreCase("All") && !submittedById.equalsIgnoreCase("0")
                        && !submittedById.isEmpty()) {
                    conditionQuery = conditionQuery + " and SubmittedBy in(" + submittedById
                            + ") ";
                }

                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=8");
                while (rs.next()) {
                    if (slaId.equals("0")) {
                        slaId = rs.getString(1);
                    } else {
                        slaId = slaId + "," + rs.getString(1);
                    }
                }
                rs.close();
                // The SLA filter keeps requests that have an escalation_lookup row for one of the
                // chosen SLAs. With no SLA rows it becomes "SlaID in (0)".
                if (!slaId.equalsIgnoreCase("All")) {
                    conditionQuery = conditionQuery + "  and ProblemId in (SELECT ProblemID from "
                            + customerName
                            + ".escalation_lookup where SlaID in (" + slaId + ")) ";
                }
            }

            // parameterid 10 holds the list type, which picks the time column; parameterid 9 holds
            // the time scale. Each is a single row, and only the first row is read.
            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=10");
            if (rs.next()) {
                listType = rs.getString(1);
            }
            rs.close();

            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=9");
            if (rs.next()) {
                timeScale = rs.getString(1);
            }
            rs.close();
            // CustomTime reads the bounds from parameterids 11 and 12 and builds "between 'from'
            // and 'to'". A missing bound stays "0".
            if (timeScale.equalsIgnoreCase("CustomTime")) {
                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=11");
                if (rs.next()) {
                    fromTime = rs.getString(1);
                }
                rs.close();

                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=12");
                if (rs.next()) {
                    toTime = rs.getString(1);
                }
                rs.close();
                timeCondition = "between '" + fromTime + "' and '" + toTime + "'";
            } else {
                // All covers everything from '1970-01-02 00:00:00' up to now(). Any other scale is
                // a template name whose SQL fragment comes from time_table; if no template
                // matches, timeCondition stays empty and no time condition is added.
                if (timeScale.equalsIgnoreCase("All")) {
                    timeCondition = "between '1970-01-02 00:00:00' and now()";
                } else {
                    rs = st.executeQuery(
                            "select query from " + customerName + ".time_table where templete='"
                            + timeScale + "'");
                    if (rs.next()) {
                        timeCondition = rs.getString(1);
                    }
                }
            }
            // List type "0" filters on CreationTime and "1" on LastOperatedTime. Any other value
            // filters on ExpectedClosureTime and skips requests where that column is empty.
            if (!timeCondition.trim().equals("")) {
                if (listType.equals("0")) {
                    conditionQuery = conditionQuery + " and CreationTime " + timeCondition + " ";
                } else if (listType.equals("1")) {
                    conditionQuery = conditionQuery + " and LastOperatedTime " + timeCondition
                            + " ";
                } else {
                    conditionQuery = conditionQuery + " and ExpectedClosureTime <> '' and "
                            + "ExpectedClosureTime " + timeCondition + " ";
                }
            }

            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=15");
            if (rs.next()) {
                recordType = rs.getString(1);
            }
            rs.close();
            // parameterid 15 selects child records ("1", parentid<>0) or top-level records ("2",
            // parentid=0). Any other value applies no parent filter.
            if (recordType.equals("1")) {
                conditionQuery = conditionQuery + " and parentid<>0 ";
            } else if (recordType.equals("2")) {
                conditionQuery = conditionQuery + " and parentid=0 ";
            }
            // Approval-manager filtering (parameterid 17) is limited to the all-request and
            // work-group lists and follows the same rule as owner: All, "0" and empty add nothing.
            if (request.getParameter("allrequest") != null || request.getParameter("myworkrequest") != null
                    || request.getParameter("allrequest-Search") != null
                    || request.getParameter("myworkrequest-Search") != null) {
                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=17");
                while (rs.next()) {
                    if (approval.equals("0")) {
                        approval = rs.getString(1);
                    } else {
                        approval = approval + "," + rs.getString(1);
                    }
                }
                rs.close();
                if (!approval.equalsIgnoreCase("All") && !approval.equalsIgnoreCase("0")
                        && !approval.isEmpty()) {
                    conditionQuery = conditionQuery + " and ApprovalManager in(" + approval
                            + ") ";
                }

            }

            // For the user's own list, parameterid 16 chooses the relations to the user that
            // qualify a request; the comments mark the codes 1 to 4.
            if (request.getParameter("myrequest") != null
                    || request.getParameter("myrequest-Search") != null) {
                rs = st.executeQuery("select parametervalue  from " + customerName
                        + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                        + " and parameterid=16");

                while (rs.next()) {

                    // A row holding All sets filterBy to All. A later row is appended to it,
                    // though, which would give "All,2" and no longer match the exact All test
                    // below.
                    if (rs.getString(1).equalsIgnoreCase("All")) {
                        filterBy = rs.getString(1);
                    } else if (filterBy.equals("0")) {
                        filterBy = rs.getString(1);
                    } else {
                        filterBy = filterBy + "," + rs.getString(1);
                    }
                }
                rs.close();

                // A profile without relation rows means every relation qualifies.
                if (filterBy.equals("0")) {
                    filterBy = "All";
                }

                // Wrapping the list in commas makes the contains checks exact. "1,12" becomes
                // ",1,12,", which contains ",1," but not ",2,", so 12 never matches 1 or 2.
                if (!filterBy.equalsIgnoreCase("All")) {
                    filterBy = "," + filterBy + ",";

                }

                if (filterBy.contains(",1,")) //submitted by
                {
                    filterByCondition = " SubmittedBy=" + loggeduser_userid + " ";
                }
                if (filterBy.contains(",2,")) //owner
                {
                    if (filterByCondition.trim().equals("")) {
                        filterByCondition = " owner=" + loggeduser_userid + " ";
                    } else {
                        filterByCondition = filterByCondition + " or owner="
                                + loggeduser_userid + " ";
                    }
                }
                if (filterBy.contains(",3,")) //appr_manager
                {
                    if (filterByCondition.trim().equals("")) {
                        filterByCondition = " ApprovalManager=" + loggeduser_userid + " ";
                    } else {
                        filterByCondition = filterByCondition + " or ApprovalManager="
                                + loggeduser_userid + " ";
                    }

                    // Requests where the user is one of several approvers are added by ID. The
                    // fragment starts directly with "or" and relies on the trailing space of the
                    // previous condition.
                    String problemIdsStr = getUserData.getMultiApprovalProblemIds(conn,
                            customerName, loggeduser_userid);
                    if (!problemIdsStr.equals("")) {
                        filterByCondition = filterByCondition + "or ProblemId in( " + problemIdsStr
                                + ")";
                    }
                }
                if (filterBy.contains(",4,")) //ProxySubmittedBy
                {
                    if (filterByCondition.trim().equals("")) {
                        filterByCondition = "  ProxySubmittedBy=" + loggeduser_userid + " ";
                    } else {
                        filterByCondition = filterByCondition + " or ProxySubmittedBy="
                                + loggeduser_userid + " ";
                    }
                }

                // All ORs every relation together and adds the multi-approval requests only when
                // there are any, so an empty ID list never produces "ProblemId in( )".
                if (filterBy.equalsIgnoreCase("All")) {
                    String problemIdsStr = getUserData.getMultiApprovalProblemIds(conn,
                            customerName, loggeduser_userid);
                    if (!problemIdsStr.equals("")) {
                        filterByCondition = " SubmittedBy=" + loggeduser_userid + "  or owner="
                                + loggeduser_userid + " or ApprovalManager="
                                + loggeduser_userid + " or ProblemId in( " + problemIdsStr
                                + ") or ProxySubmittedBy=" + loggeduser_userid;
                    } else {
                        filterByCondition = " SubmittedBy=" + loggeduser_userid + "  or owner="
                                + loggeduser_userid + " or ApprovalManager="
                                + loggeduser_userid + " or ProxySubmittedBy="
                                + loggeduser_userid;
                    }
                }
                // The relations are wrapped in " and ( ... )" so their ORs cannot widen the other
                // conditions. With no relation, only whitespace is added.
                if (!filterByCondition.trim().equals("")) {
                    filterByCondition = " and (" + filterByCondition + ") ";
                } else {
                    filterByCondition = "  ";
                }
            }

            String[] arrparam = null;
            String additionalParam = "";

            // parameterid 13 holds conditions on additional fields. All rows are joined with
            // commas, and each item has the form fieldID|==|criteria|==|value.
            rs = st.executeQuery("select parametervalue  from " + customerName
                    + ".sd_searchprofiles_details where profileid=" + selectedProfileID
                    + " and parameterid=13");
            while (rs.next()) {
                if (additionalParam.equals("")) {
                    additionalParam = rs.getString(1);
                } else {
                    additionalParam = additionalParam + "," + rs.getString(1);
                }
            }
            rs.close();

            String ContextQuery = "";
            if (!additionalParam.equals("")) {
                arrparam = additionalParam.split(",");
                for (int m = 0; m < arrparam.length; m++) {
                    // The split pattern escapes the pipes and equals signs so the literal
                    // separator "|==|" is matched. "45|==|=|==|Open" gives field 45, criteria "="
                    // and value "Open". An item with fewer than three parts throws, which ends the
                    // request in the outer catch.
                    String[] Arr = arrparam[m].split("\\|\\=\\=\\|");
                    String SDAddParamID = Arr[0];
                    String Criteria = Arr[1];
                    String Value = Arr[2];
                    String SubCriteria = "";

                    // "=" and "<>" compare Data with the quoted value.
                    if (Criteria.equalsIgnoreCase("=")) {
                        SubCriteria = "= '" + Value + "'";
                    } else if (Criteria.equalsIgnoreCase("<>")) {
                        SubCriteria = "<> '" + Value + "'";
                    } else if (Criteria.equalsIgnoreCase("<")) {
                        // The symbolic operators compare Data without quotes, while Less,
                        // LessEqual, Greater and GreaterEqual quote the value. Each is prefixed
                        // with "<> ''", which follows "Data " in the subquery, so "<" with 5
                        // yields "Data <> '' and Data < 5" and requests with an empty value are
                        // excluded.
                        SubCriteria = " <> '' and Data < " + Value + "";
                    } else if (Criteria.equalsIgnoreCase("<=")) {
                        SubCriteria = " <> '' and Data <= " + Value + "";
                    } else if (Criteria.equalsIgnoreCase(">")) {
                        SubCriteria = " <> '' and Data > " + Value + "";
                    } else if (Criteria.equalsIgnoreCase(">=")) {
                        SubCriteria = " <> '' and Data >= " + Value + "";
                    } else if (Criteria.equalsIgnoreCase("Less")) {
                        SubCriteria = " <> '' and Data < '" + Value + "'";
                    } else if (Criteria.equalsIgnoreCase("LessEqual")) {
                        SubCriteria = " <> '' and Data <= '" + Value + "'";
                    } else if (Criteria.equalsIgnoreCase("Greater")) {
                        SubCriteria = " <> '' and Data > '" + Value + "'";
                    } else if (Criteria.equalsIgnoreCase("GreaterEqual")) {
                        SubCriteria = " <> '' and Data >= '" + Value + "'";
                    } else {
                        // Any other criteria is used verbatim before a wildcard pattern, so "like"
                        // with value x gives "Data like '%x%'".
                        SubCriteria = Criteria + " '%" + Value + "%'";
                    }

                    // Items whose field ID contains DF filter on a derived field. "DF_2" checks
                    // DerivedField2, and an ID without an underscore part defaults to
                    // DerivedField1.
                    if (SDAddParamID.contains("DF")) {
                        String[] derivedFieldsArr = SDAddParamID.split("\\_");
                        String derivedFieldType = "1";
                        if (derivedFieldsArr.length > 1) {
                            derivedFieldType = derivedFieldsArr[1];
                        }

                        if (ContextQuery.equalsIgnoreCase("")) {
                            // The if(... is NULL,0,1) wrapper turns "a matching dependent-field
                            // row exists" into 1 or 0, so each item works as an AND-ed existence
                            // test on the current request.
                            ContextQuery = " and (if((Select dm.DependentFieldID from " + customerName
                                    + ".sd_dependent_master dm where dm.DependentFieldID=" + requestTable
                                    + ".DerivedField" + derivedFieldType + " and dm.DependentFieldName "
                                    + SubCriteria
                                    + " ) is NULL,0,1)) ";
                        } else {
                            ContextQuery = ContextQuery
                                    + " and (if((Select dm.DependentFieldID from " + customerName
                                    + ".sd_dependent_master dm where dm.DependentFieldID=" + requestTable
                                    + ".DerivedField" + derivedFieldType + " and dm.DependentFieldName "
                                    + SubCriteria
                                    + " ) is NULL,0,1)) ";
                        }
                    } else {
                        // A custom field with FIELD_STORAGE_TYPE 1 is stored under its MACROID, so
                        // that ID is searched instead of the field ID. If there is no row, the
                        // type stays 0 and the original ID is used.
                        int MACROID = 0;
                        int FIELD_STORAGE_TYPE = 0;
                        rs = st.executeQuery("Select MACROID, FIELD_STORAGE_TYPE from " + customerName
                                + ".sd_additionalparams where FIELDID=" + SDAddParamID);
                        while (rs.next()) {
                            MACROID = rs.getInt(1);
                            FIELD_STORAGE_TYPE = rs.getInt(2);
                        }
                        rs.close();
                        if (FIELD_STORAGE_TYPE == 1) {
                            SDAddParamID = MACROID + "";
                        }
                        if (ContextQuery.equalsIgnoreCase("")) {
                            // For field 45 with "= 'Open'", the condition is true only when the
                            // request has an additional-parameter row with FIELDID=45 and Data =
                            // 'Open'.
                            ContextQuery = " and (if((select am.ProblemID from "
                                    + v_auaTable
                                    + "  am where am.ProblemID=" + requestTable + ".ProblemID "
                                    + "and FIELDID=" + SDAddParamID + " and Data " + SubCriteria
                                    + " ) is NULL,0,1)) ";
                        } else {
                            ContextQuery = ContextQuery + " and (if((select am.ProblemID from "
                                    + v_auaTable
                                    + "  am where am.ProblemID=" + requestTable + ".ProblemID "
                                    + "and FIELDID=" + SDAddParamID + " and Data " + SubCriteria
                                    + " ) is NULL,0,1)) ";
                        }
                    }
                }
            }

            // Pages are fixed at 10 rows. Without a Page parameter the first page is returned.
            String strPage = "0";
            int nStartIndex = 0;
            int nEndIndex = 10;

            if (request.getParameter("Page") != null) {
                strPage = request.getParameter("Page");
                // The offset is the page number times 10, so Page=3 gives "limit 30 , 10". A
                // non-numeric Page throws NumberFormatException and ends in the outer catch.
                nStartIndex = Integer.valueOf(strPage).intValue() * nEndIndex;
            }

            String selectQuery = "";
            String searchText = "";
            String chartID = "0";
            // A dashboard chart's stored query decides which request IDs are listed. Those IDs
            // then feed the standard column select, so dashboard results show the same columns as
            // the other lists.
            if (request.getParameter("chartID") != null) {
                chartID = request.getParameter("chartID");
                // chartID is URL-decoded as UTF-8 and bound as a parameter, so its text is matched
                // exactly.
                chartID = codec.decode(chartID);
                String query = "";
                String problemIDs = "";
                String frontSelect = "";
                String queryReplace = "";
                ps = conn.prepareStatement("select query from " + customerName
                        + ".Mobile_DashBoard where chartID=?");
                ps.setString(1, chartID);
                rs = ps.executeQuery();
                while (rs.next()) {
                    query = rs.getString(1);
                }
                rs.close();
                ps.close();
                // replaceAll treats "schema" as a regex and replaces every occurrence, including
                // inside longer words, with the customer's schema name.
                query = query.replaceAll("schema", customerName);
                logger.info(
                        " In MobileApp SavedTickets.java :: query from dashboard table = " + query);

                // A stored procedure call must start with "call" and end with ");", in any case.
                // Only then is it run as a callable statement; everything else is treated as a
                // SELECT.
                if (query.toLowerCase().startsWith("call")
                        && query.toLowerCase().endsWith(");")) {

                    if (query.contains("MACRO_PROJECTID")) {
                        query = query.replace("MACRO_PROJECTID", selectedProject);
                    }
                    if (query.contains("MACRO_USERID")) {
                        query = query.replace("MACRO_USERID", loggeduser_userid);
                    }
                    query = query.replaceAll("V_SCHEMA", customerName);
                    // A 'count' argument is changed to 'id', so the procedure returns the request
                    // IDs instead of a count.
                    if (query.toLowerCase().contains("'count'")) {
                        query = query.replace("'count'", "'id'");
                    }
                    // The first column of the last row that is non-null becomes the ID list, so
                    // the procedure is expected to return a comma-separated ID string.
                    cstmt = conn.prepareCall(query);

                    rs = cstmt.executeQuery();
                    while (rs.next()) {
                        if (rs.getString(1) != null) {
                            problemIDs = rs.getString(1);
                        }
                    }
                    rs.close();
                    cstmt.close();

                } else {
                    // The select list between position 13 and the first ")" is reused inside
                    // GROUP_CONCAT. For "select count(distinct ProblemId) from X", the text
                    // "select count(" is 13 characters long, so the piece is "distinct ProblemId"
                    // and frontSelect becomes "select group_concat( distinct ProblemId ) ".
                    if (query.contains("from") || query.contains("From") || query.contains("FROM")) {
                        frontSelect = "select group_concat( "
                                + query.substring(13, query.indexOf(")"))
                                + " ) ";
                        // queryReplace holds the same piece without "distinct" and is only used in
                        // the logged preview query.
                        queryReplace = query.substring(13, query.indexOf(")"));
                        queryReplace = queryReplace.replace("distinct", "");
                        // The query is cut to start at its FROM clause, so frontSelect plus this
                        // tail returns all matching IDs as one comma-separated value instead of a
                        // count.
                        if (query.contains("from")) {
                            query = query.substring(query.indexOf("from"));
                        } else if (query.contains("From")) {
                            query = query.substring(query.indexOf("From"));
                        } else if (query.contains("FROM")) {
                            query = query.substring(query.indexOf("FROM"));
                        }
                    }

                    if (query.contains("MACRO_PROJECTID")) {
                        query = query.replace("MACRO_PROJECTID", selectedProject);
                    }
                    if (query.contains("MACRO_USERID")) {
                        query = query.replace("MACRO_USERID", loggeduser_userid);
                    }
                    if (query.contains("V_SCHEMA")) {
                        query = query.replace("V_SCHEMA", customerName);
                    }
                    logger.info(" In MobileApp SavedTickets.java :: query to fetch problem IDs = "
                            + frontSelect + query);

                    // The 'count' literal is blanked before execution; the first column of the
                    // first row is the ID list.
                    rs = st.executeQuery(frontSelect + query.replace("'count'", "''"));
                    if (rs.next()) {
                        problemIDs = rs.getString(1);
                    }
                    rs.close();
                }
                // No IDs become "0", so the IN list below stays valid and matches no request with
                // ID 0.
                if (problemIDs == null || problemIDs.trim().isEmpty()) {
                    problemIDs = "0";
                }
                logger.info(" In MobileApp SavedTickets.java :: query after macros replaced = "
                        + query);
                logger.info(" In MobileApp SavedTickets.java :: query of selected columns  = "
                        + queryformul);
                logger.info(
                        " In MobileApp SavedTickets.java :: value of queryReplace = " + queryReplace);

                // This preview is only logged; the next assignment replaces it with the query that
                // actually runs.
                selectQuery = "select " + queryformul.replaceAll(",ProblemId", "," + queryReplace)
                        + " "
                        + query + "  order by ProblemId desc limit " + (nStartIndex) + " , "
                        + nEndIndex;

                logger.info(
                        " In MobileApp SavedTickets.java :: value of selectQuery (without problemID condition) = "
                        + selectQuery);

                // The executed query selects the configured columns for the collected IDs,
                // restricted to the selected project and paged like the other lists.
                selectQuery = "select " + queryformul + " from " + requestTable + " where "
                        + requestTable + ".ProjectID in (" + selectedProject + ") and "
                        + requestTable
                        + ".problemID in(" + problemIDs + ")  order by ProblemId desc limit "
                        + (nStartIndex)
                        + " , " + nEndIndex;

                logger.info(
                        " In MobileApp SavedTickets.java :: value of selectQuery (with problemID condition) = "
                        + selectQuery);

            } else if (request.getParameter("searchText") != null) {
                searchText = request.getParameter("searchText");
                // The search text is URL-decoded as UTF-8 before use; the decoded value is also
                // re-encoded for the redirect later.
                searchText = codec.decode(searchText);
                // escape backslashes and quotes before embedding the text in the LIKE clauses
                String searchTextSql = searchText.replace("\\", "\\\\").replace("'", "''");

                // A non-empty privilege query means the user's location, department, subcategory
                // or service access is restricted, and it is then included in the search.
                selectQuery = getPrivilegeAccessQuery(conn, loggeduser_userid, selectedProject,
                        customerName);
              
                if (!selectQuery.trim().equalsIgnoreCase("")) {
                    // The search matches RequestID, Title or ProbDescription anywhere in the text.
                    // filterByCondition is empty for search requests, because it is only filled
                    // for the own-request lists.
                    selectQuery = "select " + queryformul + " from " + requestTable + " where "
                            + requestTable + ".ProjectID in (" + selectedProject + ") "
                            + getPrivilegeAccessQuery(conn, loggeduser_userid,
                                    selectedProject, customerName) + " and ((RequestID like '%"
                            + searchTextSql + "%' or  "
                            + "(Title like '%" + searchTextSql + "%' or"
                            + " ProbDescription like '%" + searchTextSql + "%' )) " + filterByCondition
                            + ") order by ProblemId desc limit " + nStartIndex + " , "
                            + nEndIndex;

                } else {
                  
                    // Without privilege restrictions the same search runs across the whole
                    // project.
                    selectQuery = "select " + queryformul + " from " + requestTable + " where "
                            + requestTable + ".ProjectID in (" + selectedProject
                            + ") and ((RequestID like '%" + searchTextSql + "%' or  "
                            + "(Title like '%" + searchTextSql + "%' or"
                            + " ProbDescription like '%" + searchTextSql + "%' )) " + filterByCondition
                            + ") order by ProblemId desc limit " + nStartIndex + " , "
                            + nEndIndex;
                }
            } else {
                // The profile query joins the collected pieces in order: profile conditions,
                // relation filter, additional-field conditions and work-group filter. Each piece
                // begins with " and" or is empty, so any of them may be missing.
                selectQuery = "SELECT  " + queryformul + "  FROM " + requestTable + "  where "
                        + "Projectid=" + selectedProject + " "
                        + conditionQuery + filterByCondition + ContextQuery + workGroupSubQuery
                        + "  order by ProblemId desc limit " + nStartIndex + " , " + nEndIndex;

            }
            {
                logger.info(
                        " In MobileApp SavedTickets.java :: value of query before execution  = "
                        + selectQuery);
                // The main rows stay open on st while the per-row lookups use st1 and st2.
                rs = st.executeQuery(selectQuery);
                // These counters hold the Resolution Effort parts. They are reset after each
                // formatted value, so they do not carry over to the next row.
                String str_hours = "", str_minuts = "", str_days = "";
                int count_rows = 0, days = 0, hours = 0, minuts = 0;
                String res_date_time = new String("");
                // nGotData tells the mobile branch whether any row came back at all.
                int nGotData = 0;
                while (rs.next()) {
                    nGotData = 1;
                    String status = "";
                    int numberOfColumns = arrcolumns.length;
                    // arrRs2 holds one cell per arrcolumns entry and is compacted to the visible
                    // cells after the column loop.
                    String[] arrRs2 = new String[numberOfColumns];
                    for (int i = 0; i < numberOfColumns; i++) {

                        // Columns that have an ht entry are computed with a separate query for
                        // this row. All others take their value straight from result-set column
                        // i+1.
                        if (ht.get(arrcolumns[i]) != null) {
                            String Query = "", Values = "";

                            if (arrcolumns[i].equalsIgnoreCase("SLA Status")) {
                                Query = ht.get(arrcolumns[i]) + "";
                                // Column 2 of the main row holds ProblemId when the configured
                                // list started with ProblemId, since RequestID was inserted in
                                // front of it.
                                Query = Query.replace("MACRO_PROBLEMID", rs.getString(2));
                                rs1 = st1.executeQuery(Query);
                                int IsSLAMatched = 0;
                                int IsBreached = 0;
                                // The loop stops at the first breached SLA row. Breached counts
                                // are only ever 0 or 1 when the loop exits.
                                while (rs1.next()) {
                                    if (rs1.getInt(2) == 1) {
                                        IsBreached++;
                                    }
                                    IsSLAMatched++;
                                    if (IsBreached != 0) {
                                        break;
                                    }
                                }
                                rs1.close();
                                // A breach anywhere gives "SLA violated", matching rows without a
                                // breach give "Not Violated", and no rows give "No SLA match
                                // found".
                                if (IsBreached != 0) {
                                    Values = "SLA violated";
                                } else if (IsSLAMatched != 0) {
                                    Values = "Not Violated";
                                } else {
                                    Values = "No SLA match found";
                                }
                            } else if (arrcolumns[i].equalsIgnoreCase("StateCategory")) {
                                // This branch runs only when ht holds an entry under a
                                // StateCategory name. The row's value is appended and the last
                                // returned row wins.
                                Query = ht.get(arrcolumns[i]) + rs.getString(i + 1).trim();
                                Query = Query.replace("MACRO_PROBLEMID", rs.getString(2));
                                rs1 = st1.executeQuery(Query);
                                while (rs1.next()) {
                                    Values = rs1.getString(1);
                                }
                                rs1.close();
                            } else if (arrcolumns[i].equalsIgnoreCase("Resolution Effort")) {
                                // The select placeholder for this column is '', so appending it
                                // adds nothing, and MACRO_PROBLEMID carries the row's ProblemId.
                                // Only the first history row is used.
                                Query = ht.get(arrcolumns[i]) + rs.getString(i + 1).trim();
                                Query = Query.replace("MACRO_PROBLEMID", rs.getString(2));
                                rs1 = st1.executeQuery(Query);
                                if (rs1.next()) {
                                    try {
                                        // Each part is parsed separately. A blank, null or
                                        // non-numeric part is logged and left at 0, so the other
                                        // parts are still counted.
                                        if (!rs1.getString(2).trim().equalsIgnoreCase("")) {
                                            days = Integer.parseInt(rs1.getString(2));
                                        }
                                    } catch (Exception e) {

                                        StackTraceElement[] stackTrace = null;
                                        stackTrace = e.getStackTrace();
                                        logger.error("****  SavedTickets.java :::: " + e.getMessage());
                                        for (int j = 0; j < stackTrace.length; j++) {
                                            logger.error(" -- " + stackTrace[j].toString());
                                        }
                                    }

                                    try {
                                        if (!rs1.getString(3).trim().equalsIgnoreCase("")) {
                                            hours = Integer.parseInt(rs1.getString(3));
                                        }

                                        // Hours beyond a day roll into days: 30 hours become 1 day
                                        // and 6 hours.
                                        if (hours >= 24) {
                                            days += hours / 24;
                                            hours %= 24;
                                        }
                                    } catch (Exception e) {

                                        StackTraceElement[] stackTrace = null;
                                        stackTrace = e.getStackTrace();
                                        logger.error("****  SavedTickets.java :::: " + e.getMessage());
                                        for (int j = 0; j < stackTrace.length; j++) {
                                            logger.error(" -- " + stackTrace[j].toString());
                                        }
                                    }

                                    try {
                                        if (!rs1.getString(4).trim().equalsIgnoreCase("")) {
                                            minuts = Integer.parseInt(rs1.getString(4));
                                        }
                                        // Minutes roll into hours and possibly days. With 23 hours
                                        // and 130 minutes, hours become 25, then 1 day and 1 hour,
                                        // and minutes become 10.
                                        if (minuts >= 60) {
                                            hours += minuts / 60;

                                            if (hours >= 24) {
                                                days += hours / 24;
                                                hours %= 24;
                                            }

                                            minuts %= 60;
                                        }
                                    } catch (Exception e) {

                                        StackTraceElement[] stackTrace = null;
                                        stackTrace = e.getStackTrace();
                                        logger.error("****  SavedTickets.java :::: " + e.getMessage());
                                        for (int j = 0; j < stackTrace.length; j++) {
                                            logger.error(" -- " + stackTrace[j].toString());
                                        }
                                    }

                                    // The effort is shown as days:hours:minutes with two-digit
                                    // parts. 0 days, 5 hours and 7 minutes gives "00:05:07", and
                                    // an all-zero effort gives a single space.
                                    if (days == 0 & hours == 0 && minuts == 0) {
                                        res_date_time = " ";
                                    } else if (days == 0 && hours != 0) {
                                        if (hours < 10) {
                                            str_hours = "0" + hours;
                                        } else {
                                            str_hours = hours + "";
                                        }

                                        if (minuts < 10) {
                                            str_minuts = "0" + minuts;
                                        } else {
                                            str_minuts = minuts + "";
                                        }
                                        res_date_time = "00:" + str_hours + ":" + str_minuts;
                                    } else if (days == 0 && hours == 0) {
                                        if (minuts < 10) {
                                            str_minuts = "0" + minuts;
                                        } else {
                                            str_minuts = minuts + "";
                                        }
                                        res_date_time = "00:00:" + str_minuts;
                                    } else {

                                        if (days < 10) {
                                            str_days = "0" + days;
                                        } else {
                                            str_days = days + "";
                                        }

                                        if (hours < 10) {
                                            str_hours = "0" + hours;
                                        } else {
                                            str_hours = hours + "";
                                        }

                                        if (minuts < 10) {
                                            str_minuts = "0" + minuts;
                                        } else {
                                            str_minuts = minuts + "";
                                        }
                                        res_date_time = str_days + ":" + str_hours + ":" + str_minuts;
                                    }

                                    // The value is stored and every accumulator is cleared,
                                    // because these variables are declared outside the row loop.
                                    Values = res_date_time;
                                    str_hours = "";
                                    str_minuts = "";
                                    str_days = "";
                                    res_date_time = "";
                                    days = 0;
                                    hours = 0;
                                    minuts = 0;
                                }
                            } else {
                                Query = (String) ht.get(arrcolumns[i]);
                                // An empty ht entry leaves the cell blank without querying;
                                // continue skips the date and description handling for this cell.
                                if (Query.equals("")) {
                                    arrRs2[i] = "";
                                    continue;
                                }
                                
                                // Stored SQL that reads Data from the additional-parameter table
                                // gets a field ID appended. The row's value is used unless that
                                // field is stored under a MACROID, in which case the MACROID is
                                // used.
                                if (Query.contains(v_auaTable) && Query.contains("FIELDID") && Query.contains("Data")) {
                                    int FIELD_STORAGE_TYPE = 0;
                                    int MACROID = 0;
                                    rs1 = st1.executeQuery("Select FIELD_STORAGE_TYPE,MACROID from " + customerName + ".sd_additionalparams where FIELDID=" + rs.getString(i + 1).trim());
                                    while (rs1.next()) {
                                        FIELD_STORAGE_TYPE = rs1.getInt(1);
                                        MACROID = rs1.getInt(2);
                                    }
                                    rs1.close();
                                    if (FIELD_STORAGE_TYPE == 0) {
                                        Query = Query + rs.getString(i + 1).trim();
                                    } else {
                                        Query = Query + MACROID;
                                    }
                                } else {
                                    // The row's raw value completes the stored prefix. For
                                    // ApprovalManager this gives "...usermgmt_master where
                                    // UserID=" followed by the manager's ID.
                                    Query = Query + rs.getString(i + 1).trim();

                                    if (appManagerflag == i) {
                                        String multiAppUserIds = "0";
                                        // For the approval-manager column, the prefix is replaced
                                        // by a query over the request's single manager plus every
                                        // active multi-approval approver whose approval type or
                                        // status qualifies. With no approvers the list stays "0".
                                        rs1 = st1.executeQuery("SELECT DISTINCT ud.UserID FROM " + customerName + ".sd_servicerequest_multiapproval sm," + customerName + ".userdetails ud," + customerName + ".sd_multiapproval_master am where sm.ProblemID=" + rs.getString(2) + " and sm.StateID=am.StateID and (if((am.AppType<>0),1,(if(sm.Status<>0,1,0)))) and sm.Owner=ud.UserID and ud.UserStatus =0");
                                        while (rs1.next()) {
                                            if (multiAppUserIds.equalsIgnoreCase("0")) {
                                                multiAppUserIds = rs1.getString(1);
                                            } else {
                                                multiAppUserIds = multiAppUserIds + "," + rs1.getString(1);
                                            }
                                        }
                                        rs1.close();
                                        // The second select column is 1 when the user has a
                                        // non-status-3 multi-approval row for this request, and 0
                                        // otherwise. It decides where the delegation note is read
                                        // from.
                                        Query = "SELECT u.UserID,if((Select DISTINCT Owner from " + customerName + ".sd_servicerequest_multiapproval where Status<>3 and Owner=u.UserID and Problemid=MACRO_PROBLEMID limit 1) is NULL,0,1) FROM " + customerName + ".usermgmt_master u where UserID in(" + rs.getString(i + 1).trim() + "," + multiAppUserIds + ")";
                                    }
                                }

                                // Any MACRO_PROBLEMID left in stored SQL is bound to this row's
                                // ProblemId.
                                Query = Query.replace("MACRO_PROBLEMID", rs.getString(2));

                                // The same two-step rewrite as for report columns points stored
                                // SQL at the archive tables without doubling the archive suffix.
                                if (isArchived == 1) {
                                    Query = Query.replace(customerName
                                            + ".sd_servicereqmasterarchive",
                                                          customerName
                                            + ".sd_servicereqmaster").
                                            replace(customerName + ".sd_servicereq_additionalparamsarchive", customerName + ".sd_servicereq_additionalparams");
                                    Query = Query.replace(customerName + ".sd_servicereqmaster", customerName + ".sd_servicereqmasterarchive").replace(customerName + ".sd_servicereq_additionalparams", customerName + ".sd_servicereq_additionalparamsarchive");
                                }

                                rs1 = st1.executeQuery(Query);
                                while (rs1.next()) {
                                    if (appManagerflag == i) {
                                        // A 0 flag reads the delegation from the request row and a
                                        // 1 flag from the multi-approval row. Each approver's
                                        // name, with any " (Delegated from X)" note, is joined
                                        // with commas.
                                        if (rs1.getInt(2) == 0) {
                                            rs2 = st2.executeQuery("SELECT concat_ws('',FullName,(Select concat_ws('',' (Delegated from ',FullName,')') from " + customerName + ".usermgmt_master where UserID in(Select DelegatedFrom_ApprovalManager from " + requestTable + " where ProblemId=" + rs.getString(2) + ")),'') FROM " + customerName + ".usermgmt_master where UserID=" + rs1.getString(1));
                                        } else {
                                            rs2 = st2.executeQuery("SELECT concat_ws('',FullName,(Select concat_ws('',' (Delegated from',FullName,')') from " + customerName + ".usermgmt_master where UserID in(Select DISTINCT DelegatedFrom_Owner from " + customerName + ".sd_servicerequest_multiapproval where ProblemId=" + rs.getString(2) + " and Status<>3 and Owner=u.UserID)),'') FROM " + customerName + ".usermgmt_master u where UserID=" + rs1.getString(1));
                                        }
                                        while (rs2.next()) {
                                            if (Values.equalsIgnoreCase("")) {
                                                Values = rs2.getString(1);
                                            } else {
                                                Values = Values + "," + rs2.getString(1);
                                            }
                                        }
                                        rs2.close();
                                    } else {
                                        // Other lookups join all returned values with commas. The
                                        // time-zone formatting is applied to the accumulated value
                                        // after every row.
                                        if (Values.equalsIgnoreCase("")) {
                                            Values = rs1.getString(1);
                                        } else {
                                            Values = Values + "," + rs1.getString(1);
                                        }
                                        Values = getUserData.getFormatedTimeZoneDate(Values, userTimeZone, loggeduser_userid);
                                    }
                                }
                                rs1.close();
                            }
                            // Date columns coming from ht are reformatted and then shifted to the
                            // user's time zone. Date columns from the main select are only
                            // shifted.
                            if (arrcolumns[i].equalsIgnoreCase("CreationTime")
                                    || arrcolumns[i].equalsIgnoreCase("LastOperatedTime")
                                    || arrcolumns[i].equalsIgnoreCase("ExpectedClosureTime")) {
                                arrRs2[i] = getUserData.getFormatedTimeZoneDate(Sapphire.getFormatedDate(Values), userTimeZone, loggeduser_userid);
                            } else {
                                arrRs2[i] = Values;
                            }
                        } else if (arrcolumns[i].equalsIgnoreCase("CreationTime")
                                || arrcolumns[i].equalsIgnoreCase("LastOperatedTime")
                                || arrcolumns[i].equalsIgnoreCase("ExpectedClosureTime")) {
                            arrRs2[i] = getUserData.getFormatedTimeZoneDate(rs.getString(i + 1), userTimeZone, loggeduser_userid);
                        } else {
                            arrRs2[i] = rs.getString(i + 1);
                        }

                        // Descriptions may contain HTML; Jsoup reduces them to their visible text.
                        if (arrcolumns[i].equalsIgnoreCase("ProbDescription")) {
                           arrRs2[i] = Jsoup.parse(arrRs2[i]).text();
                        }
                    }
                    // Only the visible cells are kept, in header order, so each stored row lines
                    // up with shownColumnNames.
                    String[] shownRs2 = new String[shownColumnNames.size()];
                    int shownCount = 0;
                    for (int c = 0; c < numberOfColumns; c++) {
                        if (shownColumns[c]) {
                            shownRs2[shownCount++] = arrRs2[c];
                        }
                    }
                    arrRs2 = shownRs2;
                    // The first two visible cells are swapped. With the default list
                    // RequestID,ProblemId,..., the row starts with the ProblemId value followed by
                    // the RequestID value, which the mobile renderer reads as ticket ID and
                    // display ID.
                    String strTemp = arrRs2[0];
                    arrRs2[0] = arrRs2[1];
                    arrRs2[1] = strTemp;
                    rowData.add(arrRs2);
                    count_rows++;
                }
                rs.close();

                int pageType = 0;

                // pageType is passed through to the list pages unchanged. A non-numeric value
                // throws and ends in the outer catch.
                if (request.getParameter("pageType") != null)
                    pageType = Integer.parseInt(request.getParameter("pageType"));

                // The first matching parameter decides the output. The desktop list types store
                // headers and rows under a project-specific session key, for example
                // ALLREQUESTDATA4 for project 4, and redirect so the JSP can read them.
                if (request.getParameter("allrequest") != null) {
                    session.setAttribute("ALLREQUESTCOLUMN" + selectedProject, shownColumnNames);
                    session.setAttribute("ALLREQUESTDATA" + selectedProject, rowData);
                    response.sendRedirect(
                            "./viewAllRequest.jsp?selectedProject=" + selectedProject
                            + "&profileId=" + selectedProfileID + "&pageType=" + pageType);
                } else if (request.getParameter("myworkrequest") != null) {
                    session.setAttribute("WORKREQUESTCOLUMN" + selectedProject, shownColumnNames);
                    session.setAttribute("WORKREQUESTDATA" + selectedProject, rowData);
                    response.sendRedirect(
                            "./viewWorkgroup.jsp?selectedProject=" + selectedProject + "&profileId="
                            + selectedProfileID + "&pageType=" + pageType);
                } else if (request.getParameter("myrequest") != null) {
                    session.setAttribute("MYREQUESTCOLUMN" + selectedProject, shownColumnNames);
                    session.setAttribute("MYREQUESTDATA" + selectedProject, rowData);
                    response.sendRedirect(
                            "./viewRequest.jsp?selectedProject=" + selectedProject + "&profileId="
                            + selectedProfileID + "&pageType=" + pageType);
                } else if (request.getParameter("searchText") != null
                        && request.getParameter("searchText-Search") == null) {

                    session.setAttribute("SEARCHREQUESTCOLUMN" + selectedProject, shownColumnNames);
                    session.setAttribute("SEARCHREQUESTDATA" + selectedProject, rowData);
                    response.sendRedirect(
                            "./viewSearchRequest.jsp?selectedProject=" + selectedProject
                            + "&searchText=" + codec.encode(searchText) + "&pageType=3");
                } else if (request.getParameter("chartID") != null
                        && request.getParameter("DashBoard-Search") == null) {

                    session.setAttribute("DASHBOARDREQUESTCOLUMN" + selectedProject, shownColumnNames);
                    session.setAttribute("DASHBOARDREQUESTDATA" + selectedProject, rowData);

                    String chartName = "Dashboard Results";

                    // chartName is taken from the request and placed in the redirect URL without
                    // encoding.
                    if (request.getParameter("chartName") != null) {
                        chartName = request.getParameter("chartName");
                    }

                    response.sendRedirect(
                            "./viewDashBoardResult.jsp?selectedProject=" + selectedProject
                            + "&chartID=" + chartID + "&pageType=" + pageType + "&chartName="
                            + chartName);

                } else if (request.getParameter("myrequest-Search") != null
                        || request.getParameter("allrequest-Search") != null
                        || request.getParameter("myworkrequest-Search") != null
                        || request.getParameter("searchText-Search") != null
                        || request.getParameter("DashBoard-Search") != null) {
                    // Mobile
                    String Response = "";
                    // Mobile requests receive an HTML fragment when rows exist, or the literal
                    // marker NONODATADATA when none do.
                    if (nGotData != 0) {
                        // Each mobile list type passes its own page type to EditRequest: all
                        // requests 4, work group 5, own requests 3. Search and dashboard use 1.
                        int pagetype = 1;
                        if (request.getParameter("allrequest-Search") != null) {
                            pagetype = 4;
                        } else if (request.getParameter("myworkrequest-Search") != null) {
                            pagetype = 5;
                        } else if (request.getParameter("myrequest-Search") != null) {
                            pagetype = 3;
                        }

                        // columnList and columnDataList are the same objects as shownColumnNames
                        // and rowData, not copies, so the removal below changes both.
                        Vector columnList = shownColumnNames;
                        Vector columnDataList = rowData;

                        if (columnList != null) {
                            // The first header is dropped. With the default layout that is the
                            // RequestID header, which leaves "Request&nbsp;ID" first. After that,
                            // header j describes cell j+1 of each stored row, while cell 0 holds
                            // the ProblemId.
                            columnList.remove(0);
                        }
                        String[] dataArray = null;
                        ArrayList<DomainsVector> list = new ArrayList<DomainsVector>();
                        // Cards are built only when a header remains and at least one row was
                        // read. Otherwise nothing at all is written.
                        if (!(columnList.get(0).toString().trim()).equalsIgnoreCase("")
                                && count_rows > 0) {
                            for (int i = 0; i < columnDataList.size(); i++) {
                                String requestID = "", submittedBy = "", submittedTime = "",
                                        stateName = "";
                                String colorCode = "", strOwner = "", title = "", description = "";
                                String violated = "0";

                                dataArray = (String[]) columnDataList.get(i);
                                String ProblemID = "";
                                int showMultiApprovalInfo = 0;
                                String approvalStatus = "";
                                for (int j = 0; j < columnList.size(); j++) {

                                    // Cell 0 is the ProblemId, and under the default layout the
                                    // display request ID sits one cell to the right of its header.
                                    if (j == 0) {
                                        ProblemID = dataArray[j];
                                        if (((String) columnList.get(j))
                                                .equalsIgnoreCase("Request&nbsp;ID")) {
                                            requestID = dataArray[j + 1];
                                        }
                                    } else if (j == 1) {
                                        // The header at index 1 only has its name read, so that
                                        // column is not added to the detail list.
                                        String columnName = (String) columnList.get(j);
                                    } else {
                                        if (((String) columnList.get(j))
                                                .equalsIgnoreCase("Request&nbsp;ID")) {
                                            requestID = dataArray[j + 1];
                                        } else {
                                            DomainsVector bean = null;

                                            // Every other column becomes a name and value pair for
                                            // the card details, except the headers listed here.
                                            // Title, ProbDescription, Owner and CurrentStatus are
                                            // compared by their raw names, and the submitted time
                                            // by its &nbsp; form.
                                            if (!((String) columnList.get(j)).equalsIgnoreCase("Title") && !((String) columnList.get(j)).equalsIgnoreCase("ProbDescription")
                                                    && !((String) columnList.get(j)).equalsIgnoreCase("Owner") && !((String) columnList.get(j)).equalsIgnoreCase("Submitted&nbsp;Time")
                                                    && !((String) columnList.get(j)).equalsIgnoreCase("CurrentStatus")) {
                                                bean = new DomainsVector((String) columnList.get(j), dataArray[j + 1]);
                                                list.add(bean);
                                            }

                                        }
                                    }
                                }

                                // submittedBy, submittedTime and stateName are still empty at this
                                // point, so these details are fetched for every ticket. The third
                                // value is turned into the state's colour code.
                                if (submittedBy.equals("") || submittedTime.equals("")
                                        || stateName.equals("")) {
                                    SDRequestDetails requestDetails = new SDRequestDetails();
                                    DomainsVector detailsBean = requestDetails.getDetailsForList(conn,
                                                                                                 ProblemID, customerName);
                                    submittedTime = detailsBean.getVar1();
                                    stateName = detailsBean.getVar2();
                                    colorCode = getUserData.getColorCode(conn,detailsBean.getVar3(), customerName);
                                }
                                // Title, description and owner come from a separate per-ticket
                                // lookup rather than from the list columns.
                                SDRequestDetails titleDetails = new SDRequestDetails();
                                DomainsVector titleBean = titleDetails.getTicketTitleAndDescription(
                                        conn, ProblemID, customerName);
                                title = titleBean.getVar1();
                                description = titleBean.getVar2();
                                strOwner = titleBean.getVar3();

                                String strViolated = "0";
                                SDRequestDetails slaViolationDetails = new SDRequestDetails();
                                // Any result other than "0" from isSlaViolated colours the ticket
                                // ID red; otherwise the fixed teal colour is used.
                                strViolated = slaViolationDetails.isSlaViolated(conn, ProblemID, customerName);
                                String ticketColor = "rgb(0, 147, 167)";
                                if (!strViolated.equals("0")) {
                                    ticketColor = "red";
                                }

                                /*
                                 * approval manager icon status
                                 */
                                showMultiApprovalInfo = getUserData.getApprovalInfo(ProblemID, customerName);
                                // approvalStatus "0", "1" or "2" later selects the pending,
                                // approved or rejected icon when multi-approval info is shown.
                                approvalStatus = getUserData.getApprovalStatus(loggeduser_userid, ProblemID, customerName);

                                /*
                                 * attachments count
                                 */

                                int attachCount = 0;
                                // Attachment counts are fetched per ticket and only decide whether
                                // the paperclip link is rendered.
                                attachCount = getUserData.getAttachmentsCount(conn, ProblemID, loggeduser_userid, selectedProject, customerName);

                                /*
                                 * check whether the user is an app manager or a technician
                                 */
                                int isAppManager = getUserData.isAppManager(conn, loggeduser_userid, selectedProject, customerName);
                                // Either role counts as technician. This only affects which person
                                // fields the own-request mobile list shows.
                                int isTechnician = getUserData.isTechnician(conn, loggeduser_userid, selectedProject, customerName);
                                int isTechn = 0;
                                if (isAppManager == 1 || isTechnician == 1) {
                                    isTechn = 1;
                                }

                                /*
                                 * ui display options for mobile on basis of my request
                                 */
                                int showSubmittedBy = 0; // 1 = hide , 0 = show
                                // Outside the own-request mobile list, both submitter and owner
                                // are shown.
                                int showOwner = 0; // 1 = hide , 0 = show
                                /* mobile my request ui according to technician permission */
                                if (request.getParameter("myrequest-Search") != null) {
                                    // In the own-request list, technicians see the submitter but
                                    // not the owner, and everyone else sees the owner but not the
                                    // submitter.
                                    if (isTechn == 1) {
                                        showSubmittedBy = 0;
                                        showOwner = 1;
                                    }

                                    if (isTechn == 0) {
                                        showOwner = 0;
                                        showSubmittedBy = 1;
                                    }
                                }

                                // ProblemID is used in class names and element IDs so client
                                // script can address each ticket card.
                                Response += "<div class=\"callout " + ProblemID + " newticket newView\">";
                                Response += "<div class=\"tickTopSection\">";
                                Response += "<i class=\"fa fa-ticket\" style=\"margin-right: 2px;\"></i>";
                                // The edit link carries the approval state, the list's page type
                                // and the profile, so the edit page can return to the same list.
                                Response += "<a href=\"EditRequest.jsp?approvalStatus="
                                        + approvalStatus
                                        + "&showMultiApprovalInfo="
                                        + showMultiApprovalInfo
                                        + "&ticketID="
                                        + ProblemID
                                        + "&pageType="
                                        + pagetype
                                        + "&selectedProfileId="
                                        + selectedProfileID
                                        + "\" style=\"width: 35%;display: inline-block;\">";
                                // Text taken from the database goes through escapeHtml before it
                                // is placed in the markup.
                                Response += "<font style=\"color: " + ticketColor + "\">" + escapeHtml(requestID) + "</font>";
                                Response += "</a>";
                                Response += "<span class=\"currStatus approve " + ProblemID + "\" style=\"background: "
                                        + colorCode + "\">" + escapeHtml(stateName) + "</span>";
                                Response += "<span style=\"color: #2c89be;font-size: 91%;margin: 1px 5px 0;float: right;\"><i class=\"fa fa-clock-o new\" aria-hidden=\"true\" style=\"margin-right:5px\"></i>";
                                Sapphire sapphire = new Sapphire();
                                // The submitted time is reformatted by getFormatedDate without the
                                // time-zone shift applied to list cells.
                                Response += Sapphire.getFormatedDate(submittedTime) + "</span>";
                                Response += "</div>";
                                Response += "<div class=\"tickBottomSection\">";
                                // A null description becomes an empty span, because escapeHtml
                                // returns "" for null. Otherwise the HTML is reduced to its text
                                // before escaping.
                                Response += "<p style=\"border-bottom: 1px dashed #dedede;\"><strong class=\"text\">"
                                        + escapeHtml(title)
                                        + "</strong><span>"
                                        + escapeHtml(description == null ? null : Jsoup.parse(description).text()) + "</span></p>";

                                /*
                                 * approval manager icon status
                                 */
                                if (showMultiApprovalInfo == 1 && approvalStatus.equals("0")) {
                                    // Each approval state gets its own icon and element ID prefix,
                                    // and every icon calls showApprovalManagerInfo with the ticket
                                    // ID.
                                    Response += "<a href='javascript:void(0);' class='multiApprStat "
                                            + ProblemID
                                            + "' id='pending"
                                            + ProblemID
                                            + "' onclick='showApprovalManagerInfo("
                                            + ProblemID
                                            + ")'><img src='assets/images/pending.png' alt=''/></a>";
                                } else if (showMultiApprovalInfo == 1 && approvalStatus.equals("1")) {
                                    Response += "<a href='javascript:void(0);' class='multiApprStat "
                                            + ProblemID
                                            + "' id='approved"
                                            + ProblemID
                                            + "' onclick='showApprovalManagerInfo("
                                            + ProblemID
                                            + ")'><img src='assets/images/Security_Approved.png' alt=''/></a>";
                                } else if (showMultiApprovalInfo == 1 && approvalStatus.equals("2")) {
                                    Response += "<a href='javascript:void(0);' class='multiApprStat "
                                            + ProblemID
                                            + "' id='rejected"
                                            + ProblemID
                                            + "' onclick='showApprovalManagerInfo("
                                            + ProblemID
                                            + ")'><img src='assets/images/reject.png' alt=''/></a>";
                                }

                                // When multi-approval info exists, clicking the attachment link
                                // also runs showApprovalManagerInfoForEdit for this ticket and
                                // project.
                                String approvalMethod = "";
                                if (showMultiApprovalInfo == 1) {
                                    approvalMethod = "showApprovalManagerInfoForEdit(" + ProblemID + "," + selectedProject + ")";
                                }

                                /*
                                 * attachment info
                                 */
                                Response += "<span class=\"attachIco\">";
                                // The paperclip link is rendered only when there is at least one
                                // attachment; it opens the edit page with isAttachmentList=yes.
                                if (attachCount > 0) {
                                    Response += "<a href=\"EditRequest.jsp?isAttachmentList=yes&approvalStatus=" + approvalStatus + "&showMultiApprovalInfo=" + showMultiApprovalInfo + "&ticketID=" + ProblemID + "&pageType=" + pagetype + "&selectedProfileId=" + selectedProfileID + "\" onclick=\"" + approvalMethod + "\" class=\"listAttachIco\"><i class=\"glyphicon glyphicon-paperclip\"></i></a>";
                                }
                                Response += "</span>";

                                /*
                                 * submitted by ui for mobile
                                 */
                                String submittedBY = "";

                                // The submitter comes from the detail pair whose header is exactly
                                // "SubmittedBy"; if several match, the last one wins.
                                for (DomainsVector d : list) {
                                    if (d.getVar1().equals("SubmittedBy")) {
                                        submittedBY = d.getVar2();
                                    }
                                }

                                // The detail list is shared across tickets and is cleared here, so
                                // the next ticket's pairs don't mix with this one's.
                                list.clear();

                                // The submitter value is placed in the markup without escaping.
                                if (showSubmittedBy == 0) {
                                    Response += "<div class=\"reqAction  " + ProblemID + " tickDetailBlk\">"
                                            + "<div><span>Submitted By<strong>" + submittedBY
                                            + "</strong></span></div>"
                                            + "</div>";
                                }

                                /*
                                 * owner details
                                 */
                                if (!strOwner.equals("") && showOwner == 0) {
                                    // The owner block appears only when an owner name exists and
                                    // the list allows it.
                                    Response += "<div class=\"reqAction  " + ProblemID + " tickDetailBlk\">"
                                            + "<div><span>Owner<strong>" + strOwner
                                            + "</strong></span></div>"
                                            + "</div>";
                                }

                                Response += "</div>";

                                Response += "<div class=\"changeStatBlk\"><a href=\"javascript:void(0)\" class=\"changeStatusIco\"></a></div>";
                                // The hidden inputs carry the project, ticket, profile and page
                                // type that the swipe handler reads from inside the card.
                                Response += "<input type='hidden' name='projectFilter' id='projectFilter' value='"
                                        + selectedProject + "'/>";
                                Response += "<input type='hidden' name='problemID' id='problemID' value='"
                                        + ProblemID + "'/>";
                                Response += "<input type='hidden' name='stateProfileId' id='stateProfileId' value='"
                                        + selectedProfileID + "'/>";
                                Response += "<input type='hidden' name='statepageType' id='statepageType' value='"
                                        + pagetype + "'/>";
                                Response += "</div>";
                                Response += "<div class=\"approvalBlk approval" + ProblemID + "\" style=\"display: none;\">"
                                        + "<a href=\"javascript:void(0)\" class=\"closeChangeBlk\"><i class=\"fa fa-times\"></i></a>"
                                        + "<h1>Approval Info</h1>"
                                        + "<div id=\"multiApprovalInfo" + ProblemID + "\"></div>"
                                        + "</div>";

                            }

                            // The swipe handler is destroyed first and then rebound on every
                            // .newticket card, so cards added by an earlier fragment do not end up
                            // with two handlers.
                            Response += "<script>";
                            Response += "$(\".newticket\").swipe('destroy');";

                            Response += "$(\".newticket\").swipe( {";
                            Response += "swipe:function(event, direction, distance) {";
                            // Only a right swipe longer than 49 pixels opens the state-change
                            // block. The handler loads it with swipeRightForStateChange, shows the
                            // mask and locks page scrolling.
                            Response += "if(direction=='right' && distance >49){";
                            Response += "$(\".newTicket\").removeClass(\"moveRight\");";
                            Response += "$(this).addClass(\"moveRight\"); ";
                            Response += "$(\".mask\").show();";
                            Response += "var data = swipeRightForStateChange($(this).find(\"input[name=problemID]\").val(),$(this).find(\"input[name=stateProfileId]\").val(),$(this).find(\"input[name=statepageType]\").val());";
                            Response += "$(\".mask\").after(data);";
                            Response += "$(\".changeStateBlk\").show();";
                            Response += "$(\"body\").css(\"overflow\",\"hidden\");";
                            Response += "}";
                            Response += "},";
                            Response += "allowPageScroll: \"vertical\"";
                            Response += "});";
                            Response += "</script>";
                            // The fragment is written in one piece after all cards are built, and
                            // the shared header and row vectors are then emptied.
                            out.write(Response);
                            columnList.clear();
                            columnDataList.clear();
                            shownColumnNames.clear();
                            rowData.clear();
                        }
                    } else {
                        // The fixed marker NONODATADATA is what the mobile client receives when
                        // the query returned no rows.
                        Response = "NONODATADATA";
                        out.write(Response);
                    }

                }
            }
        } catch (Exception e) {
            // Any failure in the request is logged with its full stack trace.
            StackTraceElement[] stackTrace = null;
            stackTrace = e.getStackTrace();
            logger.error("**** SavedTickets.java(doPost) :::: " + e.getMessage());
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(" -- " + stackTrace[i].toString());
            }
            // Once a redirect or body has been committed, a 500 can no longer be sent, so it is
            // sent only when the response is still uncommitted.
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {

            // The result sets, the three statements, the connection and the writer are released in
            // one try. The first exception here skips the remaining closes and is silently
            // ignored.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }

                connection.close(st);
                connection.close(st1);
                connection.close(st2);

                connection.close(conn);

                out.close();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds the AND conditions that limit free-text search to the user's access privileges: type
     * 3 subcategory, type 1 location, type 2 department and type 4 service line, in that order.
     * All removes a restriction. For example, subcategory "3,4", location "0" with the user's own
     * location 7, and All for the rest give " and SubCategory in (3,4) and LocationID in (7)". Any
     * failure returns "", so the search runs unrestricted.
     */
    public String getPrivilegeAccessQuery(Connection conn, String user_id, String projectId, String customerName) {
        Statement st = null, st1 = null;
        ResultSet rs = null, rs1 = null;
        Log logger = LogFactory.getLog("teckno.log");
        String privilegeQuery = new String("");
        try {
            st = conn.createStatement();
            st1 = conn.createStatement();

            int privilegeFlag = 0, privilegeID = 0;
            String subcategoryPrivilege = new String("");
            String locationPrivilege = new String("");
            String departmentPrivilege = new String("");
            String approvalManagerPrivilege = new String("0");
            String servicelinePrivilege = new String("");
            GetUserData userData = new GetUserData();
            // Each call returns a privilege list for one dimension. The value "0" for location or
            // department means the user's own value is used.
            locationPrivilege = userData.getAccessPrivilegeList(conn, user_id, projectId, 1, customerName);
            departmentPrivilege = userData.getAccessPrivilegeList(conn, user_id, projectId, 2, customerName);
            subcategoryPrivilege = userData.getAccessPrivilegeList(conn, user_id, projectId, 3, customerName);
            servicelinePrivilege = userData.getAccessPrivilegeList(conn, user_id, projectId, 4, customerName);

            // A subcategory or service list of All is cleared, so it adds no condition.
            if (subcategoryPrivilege.trim().equalsIgnoreCase("All")) {
                subcategoryPrivilege = "";
            }

            if (servicelinePrivilege.trim().equalsIgnoreCase("All")) {
                servicelinePrivilege = "";
            }

            // A location privilege of "0" falls back to the user's own LocationID; if the user has
            // no row, the "0" stays and becomes "LocationID in (0)".
            if ((locationPrivilege.trim()).equalsIgnoreCase("0")) {
                rs = st.executeQuery(
                        "SELECT LocationID FROM " + customerName + ".usermgmt_master where UserID="
                        + user_id);
                while (rs.next()) {
                    locationPrivilege = rs.getString(1);
                }
                rs.close();
            } else if ((locationPrivilege.trim()).equalsIgnoreCase("All")) {
                locationPrivilege = "";
            }

            // Department follows the same rule as location, using the user's own DepartmentID.
            if ((departmentPrivilege.trim()).equalsIgnoreCase("0")) {
                rs = st.executeQuery(
                        "SELECT DepartmentID FROM " + customerName
                        + ".usermgmt_master where UserID=" + user_id);
                while (rs.next()) {
                    departmentPrivilege = rs.getString(1);
                }
                rs.close();
            } else if ((departmentPrivilege.trim()).equalsIgnoreCase("All")) {
                departmentPrivilege = "";
            }

            // Only non-empty lists produce a condition, and each condition starts with " and" so
            // the result can be appended directly after the project condition.
            if (!(subcategoryPrivilege.trim()).equalsIgnoreCase("")) {
                privilegeQuery = " and SubCategory in (" + subcategoryPrivilege + ")";
            }
            if (!(locationPrivilege.trim()).equalsIgnoreCase("")) {
                privilegeQuery = privilegeQuery + " and LocationID in (" + locationPrivilege + ")";
            }
            if (!(departmentPrivilege.trim()).equalsIgnoreCase("")) {
                privilegeQuery = privilegeQuery + " and DepartmentID in (" + departmentPrivilege + ")";
            }
            if (!(servicelinePrivilege.trim()).equalsIgnoreCase("")) {
                privilegeQuery = privilegeQuery + " and ServiceID in (" + servicelinePrivilege + ")";
            }

        } catch (Exception ex) {
            logger.error("**** SavedTickets.java(getPrivilegeAccessQuery) :::: " + ex.getMessage());
            StackTraceElement[] stackTrace = null;
            stackTrace = ex.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                logger.error(" --" + stackTrace[i].toString());
            }
            // Errors return an empty string, and an empty string is exactly the value the caller
            // reads as "no restriction".
            privilegeQuery = "";
        } finally {
            // Only the statements are closed; the connection belongs to the caller and stays open.
            connection.close(st);
            connection.close(st1);
        }
        return privilegeQuery;
    }

    /**
     * Encodes a value for HTML text or attribute content, returning "" for null so callers can
     * concatenate the result without a null check.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        // & is replaced first so the entities added afterwards are not encoded again. "a<b & 'c'"
        // becomes "a&lt;b &amp; &#39;c&#39;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
